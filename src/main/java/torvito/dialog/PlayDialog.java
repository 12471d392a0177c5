/*
 * Shows a prompt that offers a rewarded video when one is available and a notice is cached, and
 * otherwise keeps the layout's default text with a learn-more button. onCreateView settles the
 * mode once in adEnabled, and onClick reads that flag to choose between starting
 * PassiveVideoActivity and opening the rewards site; the learn button opens a blog page in
 * WebviewActivity. Click listeners are attached in onResume and removed in onPause, and onResume
 * also sets the window to 80% of the screen width.
 */
package torvito.dialog;

import android.content.Intent;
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
import android.widget.TextView;

import torvito.activity.PassiveVideoActivity;
import torvito.activity.WebviewActivity;
import torvito.backend.NoticeBackend;
import torvito.backend.model.NoticeResponse;
import torvito.common.Ad;
import torvito.common.Update;
import torvito.core.App;
import torvito.util.ResourcesUtil;
import torvito.util.ScreenSizeUtil;

import com.moo.joy.cronus.R;

public class PlayDialog extends AppCompatDialogFragment implements View.OnClickListener {
    private Button    learnButton;
    private Button    getButton;
    private ImageView closeButton;
    private boolean   adEnabled;

    public static PlayDialog newInstance(Bundle bundle) {
        PlayDialog dialog = new PlayDialog();

        // A null bundle is replaced by an empty one, so the fragment always has arguments.
        if (bundle == null) {
            bundle = new Bundle();
        }

        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_play, container);

        // Read once when the view is built; if a video becomes available or runs out later, the
        // get button still follows this value.
        adEnabled = Ad.isRewardedVideoAvailable();
        learnButton = (Button) view.findViewById(R.id.learn_button);
        getButton = (Button) view.findViewById(R.id.get_button);
        closeButton = (ImageView) view.findViewById(R.id.close);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView content = (TextView) view.findViewById(R.id.content);
        TableLayout contentList = (TableLayout) view.findViewById(R.id.content_list);

        NoticeResponse notice = NoticeBackend.getCachedNotice();

        // In video mode the image, title and text are replaced, the list and the learn button are
        // hidden, and the get button takes the watch label.
        if (adEnabled && notice != null) {
            ImageView icon = (ImageView) view.findViewById(R.id.image);

            App.getImageLoader().load(R.drawable.img_dialogue_nogem).into(icon);
            title.setText(ResourcesUtil.getString(R.string.video_dialog_title));
            // The second number is limit divided by per_gem: limit 100 and per_gem 10 give 10.
            content.setText(String.format(ResourcesUtil.getString(R.string.video_dialog_content), notice.video.per_gem, notice.video.limit / notice.video.per_gem));

            contentList.setVisibility(View.GONE);
            learnButton.setVisibility(View.GONE);
            getButton.setText(ResourcesUtil.getString(R.string.watch));
        }

        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        learnButton.setOnClickListener(this);
        getButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Screen width minus 20%: 1080 px gives 864 px.
            params.width = ScreenSizeUtil.getScreenWidth() - (int) (ScreenSizeUtil.getScreenWidth() * .2);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        learnButton.setOnClickListener(null);
        getButton.setOnClickListener(null);
        closeButton.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;

            case R.id.learn_button:
                // The learn button opens the page but leaves the dialog open.
                Intent intentInstruction = new Intent(getActivity(), WebviewActivity.class);
                intentInstruction.putExtra("webview.type.page", "other_page");
                intentInstruction.putExtra("tracking_url", "http://www.rewards.example/blog/how-to-earn-money-playing-games/");
                intentInstruction.putExtra("extendWebViewFragment.title", ResourcesUtil.getString(R.string.blog));
                startActivity(intentInstruction);
                break;

            case R.id.get_button:
                if (adEnabled) {
                    // Started from the context with FLAG_ACTIVITY_NEW_TASK; both branches dismiss
                    // the dialog after launching.
                    Intent videoIntent = new Intent(getContext(), PassiveVideoActivity.class);
                    videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(videoIntent);
                    dismiss();
                } else {
                    Update.openUrl(getContext(), "http://rewards.example/");
                    dismiss();
                }
                break;

            default:
                break;
        }
    }
}
