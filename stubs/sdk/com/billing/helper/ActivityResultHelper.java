/*
 * Stand-in for the billing helper library (in-app purchases). init connects and then asks the
 * app to start its payment (Callbacks.startPayment); purchase answers unpaid (onPaymentFailed)
 * unless a test's own call to setTestPurchase has made that product paid, when it answers the
 * purchase's signature and payload. purchase without init (or after release) throws. Callbacks
 * come on the main thread.
 */
package com.billing.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.billing.helper.core.exception.BillingException;

import java.util.HashMap;
import java.util.Map;

public class ActivityResultHelper {

    public interface Callbacks {
        void onPaymentSignature(String signature, String payload);

        void onPaymentFailed(String message);

        void startPayment();

        void onRetryNoop();
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<String, String[]> paidProducts = new HashMap<>();
    private static Callbacks callbacks;

    /** For a test only: productId counts as paid, with this signature and payload. */
    public static synchronized void setTestPurchase(String productId, String signature, String payload) {
        paidProducts.put(productId, new String[]{signature, payload});
    }

    public static void init(Context context, final Callbacks appCallbacks, String publicKey, boolean debug) {
        synchronized (ActivityResultHelper.class) {
            callbacks = appCallbacks;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (current() == appCallbacks) {
                    appCallbacks.startPayment();
                }
            }
        });
    }

    public static void purchase(Activity activity, String productId) throws BillingException {
        final Callbacks target;
        final String[] paid;
        synchronized (ActivityResultHelper.class) {
            target = callbacks;
            paid = paidProducts.get(productId);
        }
        if (target == null) {
            throw new BillingException("Billing is not initialized");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (paid != null) {
                    target.onPaymentSignature(paid[0], paid[1]);
                } else {
                    target.onPaymentFailed("The item was not paid for");
                }
            }
        });
    }

    public static synchronized void release() {
        callbacks = null;
    }

    private static synchronized Callbacks current() {
        return callbacks;
    }
}
