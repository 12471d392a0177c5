package common.EarnTab.backend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import torvito.activity.WebviewActivity;

import com.trialpay.android.Trialpay;

/**
 * Opens the partner offerwalls of the earn tab: TrialPay through its SDK, Peanut Labs in
 * PeanutLabsFragment and AdscendMedia as a web page, both hosted by WebviewActivity.
 */
public class ThirdPartyOfferwall {
    private static final String TRIALPAY_APP_KEY = "moojoy";
    private static final String TRIALPAY_TOUCHPOINT = "earn_offerwall";
    private static final String PEANUTLABS_URL = "http://www.peanutlabs.example/userGreeting.php?userId=";
    private static final String ADSCENDMEDIA_URL = "http://offers.adscendmedia.example/wall/?subid1=";

    // Starts TrialPay for this member, so the offerwall opens for them later.
    public static void initTrialPayOfferWall(Activity activity, String uid) {
        Trialpay.initApp(activity, TRIALPAY_APP_KEY, uid);
    }

    public static void showTrialPayOfferWall() {
        Trialpay.open(TRIALPAY_TOUCHPOINT);
    }

    public static void showPeanutLabsOfferWall(Context context, String uid) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("webview.type.page", "peanutlabs_page");
        intent.putExtra("pl_url", PEANUTLABS_URL + uid);
        context.startActivity(intent);
    }

    public static void showAdscendMediaOfferWall(Activity activity, String uid) {
        Intent intent = new Intent(activity, WebviewActivity.class);
        intent.putExtra("webview.type.page", "other_page");
        intent.putExtra("other_url", ADSCENDMEDIA_URL + uid);
        intent.putExtra("extendWebViewFragment.title", "AdscendMedia");
        activity.startActivity(intent);
    }
}
