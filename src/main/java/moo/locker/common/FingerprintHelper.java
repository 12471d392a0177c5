package moo.locker.common;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import moo.locker.R;
import moo.locker.util.ResourceUtils;

/**
 * Fingerprint unlock for the PIN screens: says whether a fingerprint can be used, listens for one
 * and shows the outcome in the given icon and text.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper {
    private final FingerprintManager manager;
    private final ImageView icon;
    private final TextView text;
    private final FingerprintCallback callback;
    private CancellationSignal cancellationSignal;

    private FingerprintHelper(FingerprintManager manager, ImageView icon, TextView text, FingerprintCallback callback) {
        this.manager = manager;
        this.icon = icon;
        this.text = text;
        this.callback = callback;
    }

    /**
     * Whether the device has a sensor and an enrolled fingerprint.
     */
    public boolean isFingerprintAuthAvailable() {
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public void startListening() {
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        text.setText(ResourceUtils.getString(R.string.fingerprint_hint));
        cancellationSignal = new CancellationSignal();
        manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                text.setText(ResourceUtils.getString(R.string.fingerprint_success));
                callback.onAuthenticated();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                icon.setVisibility(View.GONE);
                text.setText(errString);
                callback.onAuthenticationError();
            }

            @Override
            public void onAuthenticationFailed() {
                text.setText(ResourceUtils.getString(R.string.fingerprint_not_recognized));
                callback.onAuthenticationFailed();
            }
        }, null);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    public static class Builder {
        private final FingerprintManager manager;

        public Builder(FingerprintManager manager) {
            this.manager = manager;
        }

        public FingerprintHelper build(ImageView icon, TextView text, FingerprintCallback callback) {
            return new FingerprintHelper(manager, icon, text, callback);
        }
    }

    public interface FingerprintCallback {
        void onAuthenticated();

        void onAuthenticationError();

        /**
         * A finger that did not match; the helper keeps listening.
         */
        default void onAuthenticationFailed() {
        }
    }
}
