package torvito.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import torvito.backend.NoticeBackend;
import torvito.backend.model.InviteResponse;
import torvito.backend.model.NoticeResponse;
import torvito.core.Analytics;
import torvito.core.App;
import torvito.util.ResourcesUtil;
import torvito.util.Utils;

import com.squareup.picasso.Callback;
import com.moo.joy.cronus.R;

/**
 * Welcome screen with the sign-in choices. Clicks go to the host activity only if it implements
 * Listener; otherwise they are dropped.
 */
public class WelcomeFragment extends Fragment implements View.OnClickListener {

    private ImageView mainImage;
    private View facebookButton;
    private View mobileNumberButton;
    private TextView titleView;

    private Button inviteLinkButton;
    /**
     * Starts true. showRedirectLink sets it to false, and onClick passes it to onInviteLinkClicked
     * as isShowingDialog.
     */
    private boolean inviteLinkEnabled = true;

    private View referralLayout;
    private ImageView referralAvatar;
    private ProgressBar referralAvatarProgress;

    private Listener listener;

    public interface Listener {
        void onFacebookClicked();

        void onMobileNumberClicked();

        void onInviteLinkClicked(boolean isShowingDialog);
    }

    /**
     * A null args is replaced by an empty Bundle, so this fragment always has arguments set.
     */
    public static WelcomeFragment newInstance(Bundle args) {
        WelcomeFragment fragment = new WelcomeFragment();
        if (args == null) {
            args = new Bundle();
        }
        fragment.setArguments(args);
        return fragment;
    }

    public WelcomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackScreen("WelcomeFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);

        mainImage = (ImageView) view.findViewById(R.id.main_image);

        // If the layout has no view with this id, titleView is null and showReferral leaves the
        // title alone.
        titleView = (TextView) view.findViewById(R.id.title);

        facebookButton = view.findViewById(R.id.btn_fb);
        mobileNumberButton = view.findViewById(R.id.btn_mobile_number);
        TextView subText = (TextView) view.findViewById(R.id.welcom_sub_text);
        subText.setText(ResourcesUtil.getText(R.string.welcome_sub));
        inviteLinkButton = (Button) view.findViewById(R.id.invite_link);

        referralLayout = view.findViewById(R.id.referral_layout);
        referralAvatar = (ImageView) view.findViewById(R.id.referral_avatar);
        referralAvatarProgress = (ProgressBar) view.findViewById(R.id.referral_avatar_progress);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Listener leaves listener null, and onClick then returns
        // at once.
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Click listeners are attached on every start, and onDestroy detaches them.
        facebookButton.setOnClickListener(this);
        mainImage.setOnClickListener(this);
        mobileNumberButton.setOnClickListener(this);
        inviteLinkButton.setOnClickListener(this);
        NoticeResponse noticeResponse = NoticeBackend.getCachedNotice();
        // The invite button shows only when a cached notice exists and is_police is false.
        // INVISIBLE keeps its space in the layout.
        if (noticeResponse != null && !noticeResponse.is_police) {
            inviteLinkButton.setVisibility(View.VISIBLE);
        } else {
            inviteLinkButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
        facebookButton.setOnClickListener(null);
        mobileNumberButton.setOnClickListener(null);
        inviteLinkButton.setOnClickListener(null);
        mainImage.setOnClickListener(null);
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_fb:
                listener.onFacebookClicked();
                break;
            case R.id.btn_mobile_number:
                listener.onMobileNumberClicked();
                break;
            case R.id.invite_link:
                listener.onInviteLinkClicked(inviteLinkEnabled);
                break;
            default:
                break;
        }
    }

    /**
     * If called before onCreateView, nothing changes, not even inviteLinkEnabled. The string takes
     * the app label as its only format argument.
     */
    public void showRedirectLink() {
        if (inviteLinkButton != null) {
            inviteLinkEnabled = false;
            String sentence = ResourcesUtil.getString(R.string.welcome_redirect_link);
            sentence = String.format(sentence, Utils.getAppLabel(getContext()));
            inviteLinkButton.setText(sentence);
        }
    }

    /**
     * The null checks let this run before or without the view. The main image is hidden and the
     * referral layout shown even when inviteResponse is null.
     */
    public void showReferral(InviteResponse inviteResponse) {
        if (mainImage != null) {
            mainImage.setVisibility(View.GONE);
        }
        if (referralLayout != null) {
            referralLayout.setVisibility(View.VISIBLE);
        }
        if (inviteResponse != null && inviteResponse.avatar != null && referralAvatar != null) {
            // show Avatar
            App.getImageLoader().load(inviteResponse.avatar)
                    .into(referralAvatar, new Callback() {
                        // Both callbacks hide the progress bar.
                        @Override
                        public void onSuccess() {
                            referralAvatarProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            referralAvatarProgress.setVisibility(View.GONE);
                        }
                    });
        }

        // The format takes fullname, then coin. A null fullname hides the title, and a null
        // inviteResponse leaves it untouched.
        if (titleView != null && inviteResponse != null) {
            if (inviteResponse.fullname != null) {
                titleView.setVisibility(View.VISIBLE);
                String title = ResourcesUtil.getString(R.string.login_referral_title);
                title = String.format(title, inviteResponse.fullname, inviteResponse.coin);
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }


}
