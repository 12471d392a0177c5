/*
 * Shows a prompt dialog with a message and close, cancel and upgrade buttons, and forwards each
 * press to a MigrateListener without dismissing itself. newInstance sets the listener, the frame
 * style and the arguments, and onCreate reads from those arguments the boolean that onCreateDialog
 * uses to pick the window type. onCreateView fills in default text. bindContent can later swap the
 * listener, replace the text with a message plus a clickable contact link, and show or hide the
 * cancel button. Button clicks are wired only between onResume and onPause, and onDestroy tells
 * the listener the dialog is gone.
 */
package moo.locker.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import moo.locker.R;
import moo.locker.util.DeviceInfo;
import moo.locker.util.ResourceUtils;
import moo.locker.util.ScreenUtils;

public class MigrateDialog extends AppCompatDialogFragment implements View.OnClickListener {

    /**
     * Key of the boolean argument read in onCreate; when it is missing or false, onCreateDialog
     * applies the overlay window type.
     */
    public static String DIALOG_TYPE_KEY = "dialog_type";

    /**
     * Set by newInstance or setListener and replaced by bindContent; onClick and the contact link
     * call it without a null check, so it must be set before the dialog can be clicked.
     */
    private MigrateListener listener;
    private ImageView closeButton;
    private Button upgradeButton;
    private Button cancelButton;
    private TextView contentView;

    private boolean dialogTypeFlag;

    /**
     * The listener lives only in a field, while the bundle carries the window-type flag; the theme
     * is the Material light dialog on Lollipop and later, the device-default light dialog below
     * it.
     */
    public static MigrateDialog newInstance(@NonNull MigrateListener listener, Bundle arguments) {
        MigrateDialog migrateDialog = new MigrateDialog();
        migrateDialog.setListener(listener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            migrateDialog.setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        } else {
            migrateDialog.setStyle(STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        }
        migrateDialog.setArguments(arguments);
        return migrateDialog;
    }

    public void setListener(MigrateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            dialogTypeFlag = args.getBoolean(DIALOG_TYPE_KEY, false);
        }
        // ResourceUtils gets the context here, before onCreateView and bindContent look up strings
        // and colours through it.
        ResourceUtils.init(getContext());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back presses and outside touches do not close the dialog, and the buttons only notify
        // the listener, so closing it is left to the listener.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // When the flag is true the default window type is kept. When it is false the type
            // from DeviceInfo.getOverlayWindowType() is used.
            if (!dialogTypeFlag) {
                window.setType(DeviceInfo.getOverlayWindowType());
            }
            // Lets the window lay out over the whole screen and hides the status bar while it is
            // shown.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_migrate, container);
        closeButton = (ImageView) view.findViewById(R.id.close);
        upgradeButton = (Button) view.findViewById(R.id.upgrade);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        contentView = (TextView) view.findViewById(R.id.migrate_content);
        if (getContext() != null) {
            // The app name is upper-cased into the format string, then every "++" becomes "+",
            // e.g. "A++B" gives "A+B" and "+++" gives "++".
            contentView.setText(String.format(ResourceUtils.getString(R.string.migrate_dialog_content),
                    DeviceInfo.getAppName(getContext()).toUpperCase()).replace("++", "+"));
        }
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // A transparent window background leaves only the inflated layout visible.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
        if (upgradeButton != null) {
            upgradeButton.setOnClickListener(this);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Width is 80% of the screen: 1080 gives 1080 - 216 = 864, and 1079 gives 1079 - 215 =
            // 864 because the cast truncates 215.8.
            layoutParams.width = ScreenUtils.getScreenWidth() - (int) (ScreenUtils.getScreenWidth() * 0.2);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (closeButton != null) {
            closeButton.setOnClickListener(null);
        }
        if (upgradeButton != null) {
            upgradeButton.setOnClickListener(null);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sent on every destroy, whichever button or path led to it.
        if (listener != null) {
            listener.onDestroyed();
        }
    }

    @Override
    public void onClick(View v) {
        // The close icon reports onClose(false), while the contact link in bindContent reports
        // onClose(true).
        int id = v.getId();
        if (id == R.id.close) {
            listener.onClose(false);
        } else if (id == R.id.cancel) {
            listener.onCancel();
        } else if (id == R.id.upgrade) {
            listener.onUpgrade();
        }
    }

    /**
     * Changes text and buttons only if onCreateView has already found the views; before that only
     * the listener is replaced, and message must not be null.
     */
    public void bindContent(boolean hideCancel, String message, final MigrateListener listener) {
        this.listener = listener;
        if (contentView != null && getContext() != null) {
            // Every "U" is lowercased and a space is put in front, with the span starting at index
            // 1 so the space stays unclickable, e.g. "Contact Us" becomes " Contact us" with the
            // span over indices 1 to 11.
            String contactUsText = " " + ResourceUtils.getString(R.string.contact_us).replace("U", "u");
            SpannableString spannableString = new SpannableString(contactUsText);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Reads the field at click time, so a later bindContent or setListener call
                    // decides who gets the click.
                    MigrateDialog.this.listener.onClose(true);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, 1, contactUsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            contentView.setText(message.replace("++", "+")+ " ");
            contentView.append(spannableString);
            // ClickableSpan only receives taps when the TextView has a LinkMovementMethod.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setLinkTextColor(ResourceUtils.getColor(R.color.primary));
        }
        // With hideCancel the button is GONE, so it takes no layout space; otherwise it is shown
        // with the "no thanks" text.
        if (cancelButton != null && !hideCancel) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(ResourceUtils.getString(R.string.no_thanks));
        } else if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }

        if (upgradeButton != null) {
            upgradeButton.setText(ResourceUtils.getString(R.string.upgrade));
        }
    }

    /**
     * onClose(needContact) is true from the contact link and false from the close icon.
     */
    public interface MigrateListener {
        void onClose(boolean needContact);
        void onCancel();
        void onUpgrade();
        void onDestroyed();
    }
}
