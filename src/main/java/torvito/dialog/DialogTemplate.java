/*
 * Renders a server-described dialog from a JSON string stored in the arguments under
 * "dialog_data", which onCreate parses with the app's Gson into a DialogResponse. onCreateView
 * fills an optional cover image, title, content, a table of keyed rows and a set of buttons,
 * making each section visible only when its data is present. When no response was parsed, it falls
 * back to the default fragment view. A pressed button with a non-empty callback passes that string
 * to the Listener given to newInstance, otherwise its type and message go to handleButtonAction,
 * and the dialog is dismissed either way.
 */
package torvito.dialog;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import torvito.backend.model.DialogButtonResponse;
import torvito.backend.model.DialogResponse;
import torvito.core.App;
import torvito.core.Logger;
import torvito.util.ResourcesUtil;
import torvito.util.ScreenSizeUtil;
import torvito.util.Utils;

import textformat.view.core.TextViewFormatter;

import com.moo.joy.cronus.R;

/**
 * Also serves as the click listener for the close image, the only view whose clicks reach onClick
 * below.
 */
public class DialogTemplate extends AppCompatDialogFragment implements View.OnClickListener {

    /**
     * Set only when the response has a cover. Otherwise it stays null, and onResume and onPause
     * skip it.
     */
    private ImageView closeImage;
    /**
     * Null when the arguments or their dialog_data string are missing. In that case onCreateView
     * shows none of the template content.
     */
    private DialogResponse response;
    /**
     * Held by this instance only, so it goes with the dialog. It is not stored in the arguments and
     * therefore is not restored with the fragment.
     */
    private Listener listener;

    /**
     * Receives the callback string of a pressed button. The dialog dismisses itself right after
     * this returns.
     */
    public interface Listener {
        void onCallback(String callback);
    }

    /**
     * The listener is stored on the instance, not in args. A fragment recreated by the system
     * therefore has a null listener, and its buttons with a callback take the handleButtonAction
     * path instead.
     */
    public static DialogTemplate newInstance(Bundle args, Listener listener) {
        DialogTemplate dialog = new DialogTemplate();
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Parsed once each time the fragment is created. Malformed JSON makes Gson throw here.
            String json = args.getString("dialog_data");
            if (json != null) {
                response = App.getGson().fromJson(json, DialogResponse.class);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_template, container);

        // With nothing to show, it returns the fragment's default view instead of the inflated
        // template.
        if (view == null || response == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        Logger.debug("json:" + App.getGson().toJson(response));
        boolean isTextMarkdown = response.isTextMarkdown;

        View coverContainer = view.findViewById(R.id.cover_container);

        // Only a cover makes the cover container visible and looks up the close image. Without a
        // cover, no close control is wired.
        if (response.cover != null) {
            ImageView coverView = (ImageView) view.findViewById(R.id.cover);

            App.getImageLoader().load(response.cover).into(coverView);
            coverContainer.setVisibility(View.VISIBLE);
            closeImage = (ImageView) view.findViewById(R.id.close);
        }
        TextView titleView = (TextView) view.findViewById(R.id.title);
        // An empty title, like a missing one, leaves the view with its layout's default
        // visibility. The content block below follows the same rule.
        if (response.title != null && !response.title.isEmpty()) {
            TextViewFormatter.setFormattedText(titleView , response.title);
            titleView.setVisibility(View.VISIBLE);
        }

        TextView contentView = (TextView) view.findViewById(R.id.content);
        if (response.content != null && !response.content.isEmpty()) {
            TextViewFormatter.setFormattedText(contentView, response.content);
            contentView.setVisibility(View.VISIBLE);
        }


        TableLayout listLayout = (TableLayout) view.findViewById(R.id.list);
        // Rows are added in the order of the map's keySet. A present but empty map is treated the
        // same as a missing one.
        if (response.list != null && response.list.size() > 0) {
            for (String key : response.list.keySet()) {
                TableRow row = new TableRow(getContext());

                TableRow rowView = (TableRow) LayoutInflater.from(getContext())
                        .inflate(R.layout.dialog_template_row, null, false);
                TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                // Each row gets an 8dp bottom margin through params, which is also what the
                // inflated row is added with below.
                params.setMargins(0, 0, 0, Utils.dpToPx(8));
                row.setLayoutParams(params);
                TextView numberView = (TextView) rowView.findViewById(R.id.number);
                TableRow numberContainer = (TableRow) rowView.findViewById(R.id.number_container);

                // A key made only of digits, such as "3", gets the red circle drawable behind it.
                // Any other key, such as "Tip", gets a wrap-content container filled with plain
                // red.
                if (key.matches("^[0-9]*$")) {
                    numberContainer.setBackground(ResourcesUtil.getDrawable(R.drawable.red_circle));
                } else {
                    TableRow.LayoutParams numberParams = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    numberContainer.setLayoutParams(numberParams);
                    numberContainer.setBackgroundColor(ResourcesUtil.getColor(R.color.red));
                }
                numberView.setText(key);

                TextView messageView  = (TextView) rowView.findViewById(R.id.message);
                TextViewFormatter.setFormattedText(messageView, response.list.get(key));
                // Only the inflated rowView is added to the table, with the params built above.
                listLayout.addView(rowView, params);
            }
            listLayout.setVisibility(View.VISIBLE);
        }


        ViewGroup buttonContainer = (ViewGroup) view.findViewById(R.id.buttons);

        // A response with no buttons, whether null or an empty array, still gets a single OK
        // button that only dismisses.
        if (response.buttons != null && response.buttons.length > 0) {
            for (final DialogButtonResponse buttonResponse : response.buttons) {
                Button button = (Button) LayoutInflater.from(getContext())
                        .inflate(R.layout.dialog_template_button, buttonContainer, false);
                button.setText(buttonResponse.name);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A callback wins over the type: a button with both a non-empty callback
                        // and the type "share" only calls the listener. The listener is checked at
                        // click time.
                        if (listener != null && buttonResponse.callback != null && !buttonResponse.callback.isEmpty()) {
                            listener.onCallback(buttonResponse.callback);
                            dismiss();
                        } else {
                            handleButtonAction(buttonResponse.type, buttonResponse.message);
                            dismiss();
                        }
                    }
                });
                buttonContainer.addView(button);
            }
        } else {
            Button button = (Button) LayoutInflater.from(getContext())
                    .inflate(R.layout.dialog_template_button, buttonContainer, false);
            button.setText(R.string.ok);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            buttonContainer.addView(button);
        }


        // Clears the default window background, so only what the layout itself draws shows around
        // the content.
        Window window=getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (closeImage != null) {
            closeImage.setOnClickListener(this);
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            // Sets the orientation on the hosting activity, so the lock affects the whole
            // activity, not only the dialog.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowManager.LayoutParams params = window.getAttributes();
            // The width is the screen width minus 20%, with the 20% truncated to an int first. For
            // example, 1080 px gives 1080 - 216 = 864, and 1081 px gives 1081 - 216.2 truncated,
            // so 1081 - 216 = 865.
            params.width = ScreenSizeUtil.getScreenWidth() - (int) (ScreenSizeUtil.getScreenWidth() * 0.2);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (closeImage != null) {
            closeImage.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close) {
            dismiss();
        }
    }

    /**
     * Only the type "share" maps to an action, which shares the message as text and does nothing
     * if the message is empty. Other types, and a missing one, have no effect.
     */
    private void handleButtonAction(String actionType, String message) {
        int action = -1;
        // A null type is switched on as "" because switching on a null String throws. The value -1
        // stands for no action.
        switch (actionType != null ? actionType : "") {
            case "share":
                action = 0 ;
                break;
        }
        switch (action) {
            case 0:
                if (message != null && !message.isEmpty()) {
                    Utils.shareText(getContext(), message);
                }
        }
    }
}
