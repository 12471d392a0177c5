/*
 * Stand-in for the Facebook SDK (shared by LoginManager and AccountKit): in place of the SDK's own
 * sign-in screen, which finishes with a result, this hands that result to the calling activity's
 * onActivityResult on the main thread, as the system would when that screen closes.
 */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public final class ResultDelivery {

    public static void deliver(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, requestCode, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not return the sign-in result", e);
                }
            }
        });
    }
}
