package moo.locker.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import moo.locker.base.AppContext;

/**
 * Strings and colours by resource id, from the context given to init (else the app's).
 */
public class ResourceUtils {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private static Context get() {
        return context != null ? context : AppContext.getContext();
    }

    public static String getString(int resId) {
        return get().getString(resId);
    }

    public static CharSequence getText(int resId) {
        return get().getText(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(get(), resId);
    }
}
