/*
 * Handles ad clicks and native ad loading. openTrackingUrl sends the tracking URL to
 * HeadRequestService, rebuilds it with device parameters and, unless the notice config turns on
 * webview clicks, opens it in a browser. loadNativeAds asks the Facebook SDK for one native ad and
 * reports the result through AdLoadCallback.
 */
package moo.locker.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import moo.locker.AdLauncher;
import moo.locker.backend.ConfigRepository;
import moo.locker.backend.model.Ad;
import moo.locker.backend.model.NoticeResponse;
import moo.locker.base.AppContext;
import moo.locker.base.Logger2;
import moo.locker.util.DeviceInfo;
import moo.locker.service.HeadRequestService;

public class ClickTracker {
    /**
     * The service gets the URL as passed in, and only the browser gets the rewritten one; url must
     * not be null, or replaceAll throws.
     */
    public static void openTrackingUrl(Context ctx, Ad ad, String url, boolean gotoApp) {
        if (ctx == null) {
            return;
        }
        // 执行第三方监测追踪
        Intent intent = new Intent(AppContext.getContext(), HeadRequestService.class);
        intent.putExtra("tracking_url", url);
        ctx.startService(intent);
        // Removes an icid parameter with a 32-character value (keeping the ? or & before it), so the
        // fresh one appended next is the only icid and the query still starts with ?.
        String stripped = url.replaceAll("([?&])icid=.{32}&?", "$1");
        String adId = DeviceInfo.getAdId();
        url = stripped + (stripped.endsWith("?") || stripped.endsWith("&") ? "" : stripped.contains("?") ? "&" : "?") + "icid="
                + DeviceInfo.getIcid()
                + "&app_type="
                + DeviceInfo.getAppType()
                + "&dst=1&adid=" + adId;
        NoticeResponse notice = ConfigRepository.getNotice();
        // A missing notice counts as webview clicks off, so by default the browser opens.
        if (notice == null || !notice.webview_app_click) {
            // 这里跳转到浏览器
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the activity start when ctx is not an Activity.
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ctx.startActivity(browserIntent);
        }
    }

    /**
     * Without an ads config in AppContext this fails at once; otherwise the result comes later
     * through the listener.
     */
    public static void loadNativeAds(Context context, final AdLoadCallback callback) {
        if (AppContext.getInstance().getAds() == null) {
            callback.onFailed();
            return;
        }
        // Requests one ad, which matches the single pass of the loop in onAdsLoaded.
        final NativeAdsManager manager = new NativeAdsManager(context, AdLauncher.getPlacementId(context), 1);
        manager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                if (callback != null) {
                    Map<String, NativeAd> newAds = new HashMap<>();
                    for (int i = 0; i < 1; i++) {
                        NativeAd ad = manager.nextNativeAd();
                        if (ad != null) {
                            Set<String> ids = newAds.keySet();
                            // Keying by ad id drops duplicates, so the array holds zero or one ad.
                            if (!ids.contains(ad.getId())) {
                                //选取非重复的NativeAd
                                newAds.put(ad.getId(), ad);
                            }
                        }
                    }
                    NativeAd[] ads = newAds.values().toArray(new NativeAd[newAds.values().size()]);
                    callback.onLoaded(ads);
                }
            }

            @Override
            public void onAdError(AdError adError) {
                Logger2.debug("adError:" + adError.getErrorMessage());
                callback.onFailed();
            }
        });
        manager.loadAds(NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * onLoaded may get an empty array; onFailed covers a missing config and SDK errors.
     */
    public interface AdLoadCallback {
        void onLoaded(NativeAd[] ads);

        void onFailed();
    }
}
