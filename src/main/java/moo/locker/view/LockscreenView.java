package moo.locker.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

import java.util.List;

import moo.locker.R;
import moo.locker.activity.LockScreenActivity;
import moo.locker.backend.model.Ad;
import moo.locker.base.AppContext;
import moo.locker.common.ClickTracker;
import moo.locker.util.DeviceInfo;
import moo.locker.util.ResourceUtils;

/**
 * The lock screen's ad page: the time and one ad, a Facebook native ad when one fills, else the
 * next of the server's offers, else the app's own store page. The statics say which is showing,
 * for the lock screen to act on when the page is swiped away.
 */
public class LockscreenView extends LinearLayout implements LockScreenActivity.Resettable {
    public static String trackingLink;
    public static Ad torvitoAd;
    public static boolean fbAdShowing;
    public static boolean defaultAdShowing;

    private static int nextOffer;

    private final LinearLayout card;
    private final TextView title;
    private final TextView description;

    public LockscreenView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp(24);
        setPadding(padding, dp(64), padding, padding);

        TextClock clock = new TextClock(context);
        clock.setTextColor(ResourceUtils.getColor(R.color.white));
        clock.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);
        addView(clock);

        card = new LinearLayout(context);
        card.setOrientation(VERTICAL);
        card.setBackgroundColor(ResourceUtils.getColor(R.color.lockscreen_card));
        card.setPadding(padding, padding, padding, padding);
        LayoutParams cardParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        cardParams.topMargin = dp(48);
        addView(card, cardParams);

        title = new TextView(context);
        title.setTextColor(ResourceUtils.getColor(R.color.white));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        card.addView(title);

        description = new TextView(context);
        description.setTextColor(ResourceUtils.getColor(R.color.white));
        card.addView(description);

        TextView hint = new TextView(context);
        hint.setTextColor(ResourceUtils.getColor(R.color.white));
        hint.setText(ResourceUtils.getString(R.string.lockscreen_swipe_hint));
        LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintParams.topMargin = dp(24);
        addView(hint, hintParams);

        reset();
    }

    /**
     * Shows the next ad.
     */
    @Override
    public void reset() {
        trackingLink = null;
        torvitoAd = null;
        fbAdShowing = false;
        defaultAdShowing = false;
        card.setOnClickListener(null);

        ClickTracker.loadNativeAds(getContext(), new ClickTracker.AdLoadCallback() {
            @Override
            public void onLoaded(NativeAd[] ads) {
                if (ads.length > 0) {
                    showFacebookAd(ads[0]);
                } else {
                    showOffer();
                }
            }

            @Override
            public void onFailed() {
                showOffer();
            }
        });
    }

    private void showFacebookAd(NativeAd ad) {
        fbAdShowing = true;
        title.setText(ad.getAdTitle());
        description.setText(ad.getAdSubtitle());
        ad.registerViewForInteraction(card);
    }

    private void showOffer() {
        List<Ad> ads = AppContext.getInstance().getAds();
        if (ads != null && !ads.isEmpty()) {
            Ad ad = ads.get(nextOffer++ % ads.size());
            torvitoAd = ad;
            trackingLink = ad.tracking_link;
            title.setText(ad.title);
            description.setText(ad.description);
        } else {
            defaultAdShowing = true;
            title.setText(DeviceInfo.getAppName(getContext()));
            description.setText(ResourceUtils.getString(R.string.lockscreen_default_ad));
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
