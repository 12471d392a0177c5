/*
 * Shows one full-screen promotion (rate the app, contact support, or invite friends), picked by
 * the "promotion_type" argument, and finishes the host activity once the user acts on it or closes
 * it. onCreate reads the type and loads the cached profile. onCreateView finds the views, sizes
 * the image and calls bindPromotion, which fills the texts and image and stores a tag on each
 * clickable view. onClick dispatches first on the view id and then on that tag, so the tags are
 * the only link between binding and handling. Declining the rate prompt rebinds the same screen as
 * the contact prompt instead of finishing.
 */
package torvito.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import torvito.activity.WebviewActivity;
import torvito.backend.ProfileBackend;
import torvito.backend.model.ProfileResponse;
import torvito.core.App;
import torvito.core.Config;
import torvito.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.moo.joy.cronus.R;

import io.intercom.android.sdk.Intercom;

public class PromotionFragment extends Fragment implements View.OnClickListener {

    /**
     * Expected values are "rate", "contact_us", "invite", "no_earn" and "double_coin". Empty or
     * null becomes "invite" in onCreateView; any other value matches no case in bindPromotion, so
     * the views keep their layout defaults.
     */
    private String promotionType;

    private ImageView imageView;
    private TextView titleText;
    private TextView contentText;
    private TextView secondaryText;
    private Button actionButton;
    private View closeButton;

    private SharedPreferencesUtil prefs;
    /**
     * Loaded once in onCreate and possibly null. When null, the invite content text stays unset
     * and contact_us falls back to the Facebook page.
     */
    private ProfileResponse profile;

    /**
     * A null bundle is replaced by an empty one, so onCreate always finds arguments and the
     * missing type is read as "".
     */
    public static PromotionFragment newInstance(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        PromotionFragment f = new PromotionFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            promotionType = bundle.getString("promotion_type", "");
        }

        // This cached profile feeds both the invite text and the Intercom choice in onClick.
        profile = ProfileBackend.loadProfile();
        prefs = new SharedPreferencesUtil(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_promotion, container, false);

        imageView = (ImageView) rootView.findViewById(R.id.image);
        titleText = (TextView) rootView.findViewById(R.id.title);
        contentText = (TextView) rootView.findViewById(R.id.content);
        secondaryText = (TextView) rootView.findViewById(R.id.content_2);
        actionButton = (Button) rootView.findViewById(R.id.button);
        closeButton = rootView.findViewById(R.id.close);

        // Small screen define size for image
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The threshold is in raw pixels, not dp: a display 800 px tall gets the fixed 210x350 dp
        // image, while 801 px and up lets the image size itself.
        if(metrics.heightPixels <= 800){
            imageView.getLayoutParams().width = Utils.dpToPx(210);
            imageView.getLayoutParams().height = Utils.dpToPx(350);
        }else{
            imageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // This default must be applied before bindPromotion, because switching on a null string
        // would throw.
        if (promotionType == null || promotionType.isEmpty()) {
            promotionType = "invite";
        }

        bindPromotion();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners exist only between onResume and onPause, so a click cannot reach onClick and
        // finish the activity while the fragment is not in the foreground.
        secondaryText.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        secondaryText.setOnClickListener(null);
        actionButton.setOnClickListener(null);
        closeButton.setOnClickListener(null);
    }

    /**
     * Needs the views from onCreateView. onClick calls it again to turn the rate screen into the
     * contact screen, overwriting both tags.
     */
    private void bindPromotion() {

        switch (promotionType) {
            case "rate":
                App.getImageLoader().load(R.drawable.fsp_rate1).into(imageView);
                // The title format receives the app label as its single argument.
                titleText.setText(String.format(ResourcesUtil.getString(R.string.promotion_rate_title), Utils.getAppLabel()));
                contentText.setText(R.string.promotion_rate_content);
                secondaryText.setText(R.string.no_thanks);
                secondaryText.setTag("rate");
                actionButton.setText(R.string.promotion_rate_button);
                actionButton.setTag("rate");
                break;
            case "contact_us":
                App.getImageLoader().load(R.drawable.fsp_rate2).into(imageView);
                titleText.setText(R.string.promotion_contact_title);
                contentText.setText(R.string.promotion_contact_content);
                secondaryText.setText(R.string.no_thanks);
                secondaryText.setTag("contact_us");
                actionButton.setText(R.string.contact_us);
                actionButton.setTag("contact_us");
                break;
            case "invite":
            case "no_earn":
            case "double_coin":

                App.getImageLoader().load(R.drawable.fsp_invite).into(imageView);
                titleText.setText(R.string.promotion_invite_title);

                if (promotionType.equalsIgnoreCase("invite")) {
                    if (profile != null) {
                        // The shown reward is referral_gem times referral_gem_steps; for example,
                        // 50 and 3 give 150. It is followed by lifetime_earned as the second
                        // format argument.
                        contentText.setText(String.format(ResourcesUtil.getString(R.string.promotion_invite_content), profile.profile.referral_gem * profile.profile.referral_gem_steps, profile.profile.lifetime_earned));
                    }
                    actionButton.setText(R.string.notification_invite);
                    actionButton.setTag("invite");
                } else {
                    if (promotionType.equalsIgnoreCase("no_earn")) {
                        contentText.setText(R.string.promotion_invite_no_earn_content);
                    } else if (promotionType.equalsIgnoreCase("double_coin")) {
                        contentText.setText(R.string.promotion_invite_double_coin_content);
                    }
                    actionButton.setText(R.string.contact_us);
                    actionButton.setTag("contact_us");
                }
                // All three invite-like types tag the secondary text "invite", so tapping it opens
                // the FAQ page.
                secondaryText.setText(R.string.promotion_invite_content_2);
                secondaryText.setTag("invite");
                // Stores the current time in seconds each time one of the three invite-like
                // screens is bound, including by rebinding.
                prefs.putLong("pref_promotion_invite_timestamp", Utils.getCurrentSeconds());

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        // Each branch only sets this flag; the single finish at the end closes the activity.
        boolean isFinish = false;

        switch (view.getId()) {
            case R.id.button:
                // The tag is always set by bindPromotion for the types it handles, so toString
                // reads back one of the strings used below.
                switch (view.getTag().toString()) {
                    case "rate":
                        Utils.openPlayStore(getContext(), Utils.getPackageName());
                        isFinish = true;
                        break;
                    case "contact_us":
                        // If the profile enables Intercom, its conversation list opens; otherwise
                        // the configured Facebook page opens. Both paths finish.
                        if (profile != null && profile.profile.intercom) {
                            Intercom.client().displayConversationsList();
                            isFinish = true;
                        } else {
                            Utils.openFacebookPage(getActivity(), Config.getFacebookSdkId());
                            isFinish = true;
                        }
                        break;
                    case "invite":
                        Utils.shareProfile(getContext(), profile);
                        isFinish = true;
                        break;
                }
                break;
            case R.id.close:
                isFinish = true;
                break;
            case R.id.content_2:

                // The secondary text carries the "no thanks" or FAQ action, chosen by its tag.
                switch (view.getTag().toString()) {
                    case "rate":
                        // The activity stays open here; after the rebind, the tag is "contact_us",
                        // so a second "no thanks" finishes.
                        promotionType = "contact_us";
                        bindPromotion();
                        break;

                    case "contact_us":
                        isFinish = true;
                        break;
                    case "invite":

                        // Opens the web page screen in its FAQ mode, then finishes this promotion.
                        Intent intent = new Intent(getContext(), WebviewActivity.class);
                        intent.putExtra("webview.type.page", "faq.page");
                        startActivity(intent);
                        isFinish = true;
                        break;
                }

                break;
        }

        if (isFinish) {
            getActivity().finish();
        }
    }
}
