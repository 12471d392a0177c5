/*
 * A lock-screen unlock view whose layout is chosen at construction from the stored lock type: 0
 * shows a plain layout, 1 a PIN pad, and any other value adds nothing. On the PIN layout,
 * on-screen key presses edit a field that ignores the system keyboard. The text watcher checks the
 * entry once it reaches four characters. A match against the stored PIN, or a fingerprint success,
 * calls the unlock listener. Fields for the PIN layout stay null on the default layout, and
 * startFingerprint checks for that.
 */
package moo.locker.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import moo.locker.R;
import moo.locker.base.Logger2;
import moo.locker.backend.LockRules;
import moo.locker.common.FingerprintHelper;
import moo.locker.listener.KeyboardListener;
import moo.locker.keyboard.KeyButton;
import moo.locker.util.AppPrefs;
import moo.locker.util.ResourceUtils;

/**
 * Lockscreen display when the password type is pin
 */
public class PinLockView extends RelativeLayout implements KeyboardListener, TextWatcher, FingerprintHelper.FingerprintCallback {

    /**
     * Called on a correct PIN and on fingerprint success.
     */
    public interface OnPinUnlockListener {
        void onUnlock();
    }

    private final LockRules pinStore;
    /**
     * Used without a null check, so setListener must be called before a PIN can be completed or a
     * fingerprint read.
     */
    private OnPinUnlockListener pinListener;

    /**
     * These four views are only assigned by showPinLayout and stay null when the default layout is
     * shown.
     */
    private TextView pinTutorial;
    private EditText pinField;

    private ImageView fingerprintIcon;
    private TextView fingerprintText;

    private AppPrefs appPrefs;

    public PinLockView(Context context) {
        this(context, null, 0);
    }

    public PinLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        appPrefs = new AppPrefs(context);
        pinStore = new LockRules(context);

        // There is no default branch, so an unknown lock type leaves the view empty.
        switch (pinStore.getLockType()) {
            case 0:
                showDefaultLayout();
                break;
            case 1:
                showPinLayout();
                break;
        }
    }

    private void showDefaultLayout() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_lockscreen_default, this, false);
        addView(view);
    }

    private void showPinLayout() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_pin_lockscreen, this, false);

        pinTutorial = (TextView) view.findViewById(R.id.pin_tutorial);
        pinTutorial.setText(ResourceUtils.getString(R.string.pin_code_validate));

        KeyboardView keyboard = (KeyboardView) view.findViewById(R.id.pin_keyboard);
        keyboard.setKeyboardButtonClickedListener(this);

        //自定义输入框
        pinField = (EditText) view.findViewById(R.id.pin_password);

        int textColor = ResourceUtils.getColor(R.color.white);
        // SRC_IN tints the field's background drawable white.
        pinField.getBackground().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        // Without a key listener the field ignores the system keyboard. Digits arrive only through
        // onKeyboardClick.
        pinField.setKeyListener(null);
        pinField.addTextChangedListener(this);

        // Fingerprint
        fingerprintIcon = (ImageView) view.findViewById(R.id.pin_code_fingerprint_imageview);
        fingerprintText = (TextView) view.findViewById(R.id.pin_code_fingerprint_textview);

        addView(view);

    }


    /**
     * Set unlock event callback
     *
     * @param listener event callback
     */
    public void setListener(OnPinUnlockListener listener) {
        pinListener = listener;
    }


    /**
     * Verify and unlock Pin
     *
     * @param code verify Pin code to check unlock
     */
    private void checkPin(String code) {
        // Read on every attempt rather than cached, so a PIN changed elsewhere applies at once.
        String storePasscode = pinStore.getPin();

        // Only whether a stored PIN exists is logged.
        Logger2.debug("storedPass:" + (storePasscode == null ? "null" : "***"));
        // The field is cleared before comparing, whatever the result. The resulting length-0 text
        // change matches neither case in afterTextChanged.
        pinField.setText("");

        // A null or empty stored PIN never unlocks, even against an empty entry.
        if (storePasscode != null
                && !storePasscode.isEmpty()
                && storePasscode.equals(code)) {

            pinListener.onUnlock();
        } else {
            // On a mismatch the prompt turns into a red error; afterTextChanged restores it when
            // the next digit is typed.
            pinTutorial.setText(ResourceUtils.getString(R.string.pin_code_incorrect));
            pinTutorial.setTextColor(ResourceUtils.getColor(R.color.red));
        }
    }

    // Shows the fingerprint hint and starts listening when the device supports it
    public void startFingerprint() {

        // Null on the default layout, where there is nothing to show the hint in.
        if ((null == fingerprintIcon) || (null == fingerprintText)) {
            return;
        }
        // The fingerprint API needs API level 23 (M), so older devices just hide the hint.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            fingerprintIcon.setVisibility(GONE);
            fingerprintText.setVisibility(GONE);

            return;
        }

        FingerprintManager manager = (FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE);
        // The helper is built before the try, so a SecurityException thrown while building it is
        // not caught below.
        FingerprintHelper helper = new FingerprintHelper.Builder(manager).build(this.fingerprintIcon, this.fingerprintText, this);

        try {
            // Listening starts only with a manager, detected hardware, and a helper reporting
            // fingerprint auth available; otherwise the hint is hidden.
            if ((null != manager) && manager.isHardwareDetected() && (null != helper) && helper.isFingerprintAuthAvailable()) {
                fingerprintIcon.setVisibility(View.VISIBLE);
                fingerprintText.setVisibility(View.VISIBLE);
                helper.startListening();
            } else {
                fingerprintIcon.setVisibility(View.GONE);
                fingerprintText.setVisibility(View.GONE);
            }
        } catch (SecurityException e) {
            fingerprintIcon.setVisibility(View.GONE);
            fingerprintText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAuthenticated() {
        pinListener.onUnlock();
    }

    @Override
    public void onKeyboardClick(KeyButton button) {
        // A value of -1 means delete; any other value is inserted as its decimal text.
        if (button.getValue() == -1) {
            // Delete
            int length = pinField.getText().length();
            if (length > 0) {
                // Deletes the last character regardless of the cursor position.
                pinField.getText().delete(length - 1, length);
            }
        } else {
            //Add new number
            int cursorPosition = pinField.getSelectionStart();

            pinField.getText().insert(cursorPosition, button.getValue() + "");
        }
    }

    @Override
    public void onAuthenticationError() {

    }

    @Override
    public void onRippleAnimationEnd() {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The first digit after a failed try resets the red error prompt back to the white
        // validate prompt.
        if (pinField.length() == 1) {
            pinTutorial.setText(ResourceUtils.getString(R.string.pin_code_validate));
            pinTutorial.setTextColor(ResourceUtils.getColor(R.color.white));
        }
        // For example, after the keys 1, 2, 3, 4, the fourth insert makes the length 4 and
        // checkPin("1234") runs. The field is then cleared either way.
        if (pinField.length() == 4 ) {
            if (!pinField.getText().toString().isEmpty()) {
                checkPin(pinField.getText().toString());
            }

        }

    }
}
