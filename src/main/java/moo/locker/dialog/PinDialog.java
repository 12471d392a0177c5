/*
 * Runs the PIN screen: when no PIN is stored it asks for a new 4-digit PIN twice and saves it,
 * otherwise it checks the entry against the stored PIN and offers fingerprint unlock. The
 * on-screen keyboard edits the EditText, afterTextChanged hands a full 4-character entry to
 * onPinEntered, and onPinEntered advances pinState from create to confirm or reports the result.
 * The listener is static, so all instances share the one from the latest newInstance call.
 * Keyboard and text listeners are active only between onResume and onPause, and fingerprint
 * listening stops with the view.
 */
package moo.locker.dialog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import moo.locker.R;
import moo.locker.base.Logger2;
import moo.locker.backend.LockRules;
import moo.locker.common.FingerprintHelper;
import moo.locker.keyboard.KeyButton;
import moo.locker.listener.KeyboardListener;
import moo.locker.util.AppPrefs;
import moo.locker.util.ResourceUtils;
import moo.locker.view.KeyboardView;

public class PinDialog extends AppCompatDialogFragment implements TextWatcher, FingerprintHelper.FingerprintCallback, KeyboardListener {
    /**
     * Static, so it outlives any single instance; each newInstance call overwrites it for every
     * dialog.
     */
    private static PinListener listener;

    private EditText pinEditText;
    private KeyboardView keyboard;

    private TextView tutorialText;
    private ImageView fingerprintIcon;
    private TextView fingerprintText;
    private FingerprintHelper fingerprintHelper;

    /**
     * Holds the create-step entry until the confirm step compares against it.
     */
    private String firstPin;
    private LockRules pinRepository;

    private AppPrefs appPrefs;
    private int pinState; // 0 create / 1 confirm / 2 validate

    public static PinDialog newInstance(Bundle args, PinListener listener) {
        PinDialog fragment = new PinDialog();
        // A null bundle becomes an empty one, so setArguments always receives a bundle.
        if (args == null) {
            args = new Bundle();
        }
        PinDialog.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, keeping the current theme.
        setStyle(STYLE_NO_FRAME, getTheme());
        appPrefs = new AppPrefs(getContext());
        pinRepository = new LockRules(getContext());
        // onCreate only ever picks create (0) or validate (2); state 1 is reached later through
        // onPinEntered.
        if (pinRepository.getPin().isEmpty()) pinState = 0;
        else pinState = 2;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_pin, container, false);
        tutorialText = (TextView) view.findViewById(R.id.pin_tutorial);
        keyboard = (KeyboardView) view.findViewById(R.id.pin_keyboard);
        pinEditText = (EditText) view.findViewById(R.id.pin_password);
        // The underline is tinted and the key listener removed, so the system keyboard cannot type
        // and input comes only from the KeyboardView.
        pinEditText.getBackground().setColorFilter(ResourceUtils.getColor(R.color.primary),
                PorterDuff.Mode.SRC_IN);
        pinEditText.setKeyListener(null);
        // The fingerprint views are looked up only in validate state, which is also the only state
        // in which onViewCreated calls setupFingerprint.
        if (pinState == 2) {
            fingerprintIcon = (ImageView) view.findViewById(R.id.pin_code_fingerprint_imageview);
            fingerprintText = (TextView) view.findViewById(R.id.pin_code_fingerprint_textview);

        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        switch (pinState) {
            case 0: // create pin
                tutorialText.setText(R.string.pin_code_create);
                break;
            case 1:
                break;
            case 2:
                tutorialText.setText(R.string.pin_code_validate);
                setupFingerprint();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listeners are attached in onResume and detached in onPause.
        keyboard.setKeyboardButtonClickedListener(this);
        pinEditText.addTextChangedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        keyboard.setKeyboardButtonClickedListener(null);
        pinEditText.removeTextChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fingerprint listening started with the view stops with it.
        if (fingerprintHelper != null) {
            fingerprintHelper.stopListening();
        }
    }

    private void onPinEntered(String code) {
        // Clearing the text here re-enters afterTextChanged with length 0, which does nothing, so
        // there is no loop.
        if (pinState == 0) {
            firstPin = code;
            tutorialText.setText(ResourceUtils.getText(R.string.pin_code_confirm));
            pinEditText.setText("");
            pinState = 1;
        } else if (pinState == 1) { // confirm the new PIN
            // On a mismatch the state stays 1 and firstPin is kept, so the user retries only the
            // confirmation, not the first entry.
            if (firstPin.equals(code)) {
                pinRepository = new LockRules(getContext());
                pinRepository.setPin(code);
                dismiss();
                Logger2.debug("PinDialog:mListener:" + (listener != null));
                if (listener != null) {
                    listener.onPinSuccess();
                }
            } else {
                tutorialText.setText(ResourceUtils.getText(R.string.pin_code_incorrect));
                tutorialText.setTextColor(ResourceUtils.getColor(R.color.red));
                pinEditText.setText("");
            }
        } else if (pinState == 2) {
            // The stored PIN is read again on each attempt, and an empty stored PIN never matches.
            pinRepository = new LockRules(getContext());
            if (!pinRepository.getPin().isEmpty() &&
                    pinRepository.getPin().equals(code)) {
                dismiss();
                if (listener != null) {
                    listener.onPinValidated();
                }
            } else {
                tutorialText.setText(ResourceUtils.getText(R.string.pin_code_incorrect));
                tutorialText.setTextColor(ResourceUtils.getColor(R.color.red));
                pinEditText.setText("");
            }
        }
    }

    private void setupFingerprint() {
        // Fingerprint is offered only on API 23 and later, with hardware present and auth
        // available; a SecurityException hides the views, and the helper is kept only once
        // listening starts, so onDestroyView stops only a started helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager manager = (FingerprintManager) getContext()
                    .getSystemService(Context.FINGERPRINT_SERVICE);
            FingerprintHelper helper = new FingerprintHelper.Builder(manager)
                    .build(fingerprintIcon, fingerprintText, this);
            try {
                if (manager != null && manager.isHardwareDetected()
                        && helper != null
                        && helper.isFingerprintAuthAvailable()) {
                    fingerprintIcon.setVisibility(View.VISIBLE);
                    fingerprintText.setVisibility(View.VISIBLE);
                    helper.startListening();
                    fingerprintHelper = helper;
                } else {
                    fingerprintIcon.setVisibility(View.GONE);
                    fingerprintText.setVisibility(View.GONE);
                }
            } catch (SecurityException e) {
                fingerprintIcon.setVisibility(View.GONE);
                fingerprintText.setVisibility(View.GONE);
            }
        } else {
            fingerprintIcon.setVisibility(View.GONE);
            fingerprintText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onKeyboardClick(KeyButton buttonKey) {
        // Value -1 acts as backspace and removes the last character; any other value is inserted
        // at the cursor, e.g. "12" plus key 3 gives "123".
        if (buttonKey.getValue() == -1) {
            int length = pinEditText.getText().length();
            if (length > 0) {
                pinEditText.getText().delete(length - 1, length);
            }
        } else if (pinEditText != null && pinEditText.getText() != null) {
            pinEditText.getText().insert(pinEditText.getSelectionStart(),
                    String.valueOf(buttonKey.getValue()));
        }
    }

    @Override
    public void onAuthenticated() {
        // A fingerprint match counts the same as a correct PIN and reports onPinValidated.
        dismiss();
        if (listener != null) listener.onPinValidated();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // On the first digit after an error, the prompt and its normal colour come back in place
        // of the red error text.
        if (pinState == 1 && pinEditText.length() == 1) {
            tutorialText.setText(ResourceUtils.getText(R.string.pin_code_confirm));
            tutorialText.setTextColor(ResourceUtils.getColor(R.color.text_black));
        } else if (pinState == 2 && pinEditText.length() == 1) {
            tutorialText.setText(ResourceUtils.getText(R.string.pin_code_validate));
            tutorialText.setTextColor(ResourceUtils.getColor(R.color.text_black));
        }
        // Exactly four characters trigger a check, e.g. typing 1, 2, 3, 4 calls
        // onPinEntered("1234") on the fourth key.
        if (pinEditText.length() == 4
                && !pinEditText.getText().toString().isEmpty()) {
            onPinEntered(pinEditText.getText().toString());
        }
    }

    @Override
    public void onAuthenticationError() {
        // not do anything
    }

    /**
     * A failed fingerprint match leaves the dialog unchanged, and PIN entry stays available.
     */
    @Override
    public void onAuthenticationFailed() {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * onPinSuccess follows saving a newly confirmed PIN; onPinValidated follows a correct PIN or
     * fingerprint.
     */
    public interface PinListener {
        void onPinSuccess();
        void onPinValidated();
    }
}
