/*
 * Static entry points tie the app to several ad SDKs: startup initialisation, rewarded video from
 * two providers, native ads, and an install report. Fyber readiness lives in the shared static
 * fyberIntent. MoPub readiness is queried from the SDK by Config.adKey, and its events arrive
 * through one globally registered listener. A load call must finish with onAdReady before
 * showRewardedVideo can play anything, and showing also needs the cached notice to enable the
 * chosen provider. Load results reach callers through RewardedVideoAdListener on the UI thread,
 * except onAdClosed.
 */
package torvito.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.AdItem;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.ProfileResponse;
import torvito.core.Config;
import torvito.core.Http;
import torvito.core.Logger;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.applovin.sdk.AppLovinSdk;
import com.torvito.TorvitoAdTrackingService;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Ad {
    /**
     * Holds the intent delivered by the last successful Fyber request, and null after a failed
     * one. A non-null value is the only Fyber readiness signal, and the last request to answer
     * wins.
     */
    private static Intent fyberIntent;


    public static void initSdk(Activity activity) {
        // The SDK is given the application context, not the activity itself.
        AppLovinSdk.initializeSdk(activity.getApplicationContext());

        //Make sure to add AdSettings.addTestDevice line before you create banner views or Ad Requests.
        AdSettings.addTestDevice("0b8734991501799d6a7c25ee1883ce29");
    }

    /**
     * Requests a Fyber rewarded video and reports the outcome to the listener on the activity's UI
     * thread. The active flag is sampled once here, at request time. If the activity was already
     * finishing, the listener is never called, but fyberIntent is still updated.
     */
    public static void loadFyberOffers(final Activity activity, final RewardedVideoAdListener listener) {
        final boolean active = !activity.isFinishing();
        RewardedVideoRequester.create(new RequestCallback() {

                    @Override
                    public void onAdAvailable(Intent intent) {
                        // The intent is stored before onAdReady is posted, so
                        // isRewardedVideoAvailable is already true when the listener runs.
                        fyberIntent = intent;
                        // Call when offer list is available to show
                        Logger.info("Fyber Offers are available");
                        if (active) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onAdReady();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdNotAvailable(AdFormat fyberReturnStatus) {
                        fyberIntent = null;
                        Logger.info("Fyber Offers No ad available");
                        if (active) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onAdFailed("Fyber Arg=Fyber Offers No ad available", "fyberAd");
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onRequestError(RequestError fyberException) {
                        // A request error is reported with the same message and tag as "no ad
                        // available", so callers cannot tell the two apart.
                        fyberIntent = null;
                        Logger.info("Something went wrong with the request: " +  fyberException.getDescription());
                        if (active) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onAdFailed("Fyber Arg=Fyber Offers No ad available", "fyberAd");
                                    }
                                }
                            });
                        }
                    }
                })
                .addParameter("pub0", Utils.getCountryCode())
                .addParameter("pub1", Utils.getUserIdentifier())
                .addParameter("pub2", "fyber_video")
                .addParameter("pub3", "android")
                .addParameter("pub4", Config.getAppName())
                .request(activity);
    }

    /**
     * Starts a MoPub rewarded video load for Config.adKey. adItem must be non-null, because its
     * enable flag is read even on the early-exit path. A null activity or a disabled item fails at
     * once through the listener with the "mopubAd" tag.
     */
    public static void loadMopubVideo(final Activity activity, AdItem adItem, final RewardedVideoAdListener listener) {
        if (activity == null || !adItem.enable) {
            if (listener != null) {
                listener.onAdFailed("aerServ activity=" + activity + ", adItem.enable=" + adItem.enable, "mopubAd");
            }
            return;
        }

        // MoPub keeps a single static listener. Each call replaces the previous one, so only the
        // latest caller receives load, close and error events.
        MoPubRewardedVideos.setRewardedVideoListener(null);
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            boolean started = false;
            // The finishing state is captured when the listener is created. Later events are
            // skipped only if the activity was already finishing at that moment.
            boolean active = !activity.isFinishing();

            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                Log.e("MoPub", "onRewardedVideoLoadSuccess");
                if (active) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAdReady();
                            }
                        }
                    });
                }
            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, final MoPubErrorCode errorCode) {
                // Load failures are posted to the UI thread only while the active flag holds;
                // otherwise they are just logged.
                Log.e("MoPub", "onRewardedVideoLoadFailure:" + errorCode.toString());
                if (active) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAdFailed("Mopub Arg=" + errorCode.toString(), "mopubAd");
                            }
                        }
                    });
                }
            }

            @Override
            public void onRewardedVideoStarted(String adUnitId) {
                Log.e("MoPub", "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoPlaybackError(String adUnitId, final MoPubErrorCode errorCode) {
                Log.e("MoPub", "onRewardedVideoPlaybackError");
                if (active) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAdFailed("Mopub Arg=" + errorCode.toString(), "mopubAd");
                            }
                        }
                    });
                }
            }

            @Override
            public void onRewardedVideoClosed(String adUnitId) {
                // Unlike the other events, close is neither gated by active nor posted to the UI
                // thread. It runs on whatever thread the SDK uses for the callback.
                Log.e("MoPub", "onRewardedVideoClosed:" + started);
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                // Completion and reward are only logged. Callers are told nothing until
                // onAdClosed.
                Log.e("MoPub", "onRewardedVideoCompleted:" + reward.isSuccessful());
            }

            @Override
            public void onRewardedVideoClicked(String adUnitId) {
            }


        });
        // The SDK is given the current activity before the load that will later show the video.
        MoPubRewardedVideoManager.updateActivity(activity);
        // The same Config.adKey is used by isMopubVideoReady and showRewardedVideo. The profile
        // uid is passed as the final request parameter.
        MoPubRewardedVideos.loadRewardedVideo(Config.adKey, new MoPubRewardedVideoManager.RequestParameters("", null, null, ProfileBackend.getUid()));
    }


    /**
     * True when either provider holds content. showRewardedVideo also requires the cached notice
     * to enable that provider, so true here does not guarantee that a show call plays anything.
     */
    public static boolean isRewardedVideoAvailable() {
        return isMopubVideoReady() || isFyberOfferReady();
    }

    private static boolean isMopubVideoReady(){
        return MoPubRewardedVideos.hasRewardedVideo(Config.adKey);
    }

    private static boolean isFyberOfferReady() {
        return fyberIntent != null;
    }

    public static void showRewardedVideo(Activity activity) {
        NoticeResponse noticeResponse = NoticeBackend.getCachedNotice();
        // MoPub takes precedence. For example, if MoPub is ready but mopub_video.enable is false,
        // and Fyber is ready and enabled, Fyber is launched. With no cached notice, nothing is
        // shown.
        if (isMopubVideoReady() && noticeResponse != null && noticeResponse.mopub_video.enable) {
            MoPubRewardedVideos.showRewardedVideo(Config.adKey);
        } else if (isFyberOfferReady() && noticeResponse != null && noticeResponse.fyber_video.enable) {
            // fyberIntent is not cleared after launching, so Fyber keeps reporting ready until the
            // next Fyber request callback. The activity receives the outcome in onActivityResult
            // with request code 1234.
            activity.startActivityForResult(fyberIntent, 1234);
        }
    }

    /**
     * Does nothing unless isNewInstall is true. On a new install it resets the referral flag and
     * stored invitation code, then starts TorvitoAdTrackingService with a query string and session
     * extras.
     */
    public static void sendInvitationData(Context context, boolean isNewInstall) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The code is read before it is cleared below, so the value being sent is the one stored
        // before the reset.
        String invitationCode = prefs.getString("pref_invitation_code", "");
        SharedPreferencesUtil util = new SharedPreferencesUtil(context);

        if (isNewInstall) {
            //clear invitation data
            util.putInt("enable_referral", 0);
            prefs.edit().putString("pref_invitation_code", "").apply();

            //send data to TorvitoAdTrackingService
            Intent intent = new Intent(context, TorvitoAdTrackingService.class);

            List<String> params = new ArrayList<>();
            ProfileResponse profileResponse = ProfileBackend.loadProfile();
            // The email parameter is added only when a profile loaded and its u_mail is set.
            // profileResponse.profile itself is assumed non-null.
            if (profileResponse != null && profileResponse.profile.u_mail != null) {
                params.add("em=" + profileResponse.profile.u_mail);
            }
            // ivc is always present and is an empty value when no code was stored.
            params.add("ivc=" + invitationCode);
            params.add("phm=" + Build.MODEL); //phone_model

            String countryCode = Utils.getCountryCode();
            if (countryCode != null) {
                params.add("cc=" + countryCode); //country_code
            }
            params.add("grp=mc");
            NoticeResponse noticeResponse = NoticeBackend.getCachedNotice();

            // The parameters are joined in insertion order. For example, with no email, code X1
            // and country US, the result is "ivc=X1&phm=<model>&cc=US&grp=mc".
            String query = TextUtils.join("&", params);
            Logger.debug("torvito:query:" + query);
            intent.putExtra("moolocker_data", query);
            intent.putExtra("moolocker_cookie", Http.getCookieHeader());
            intent.putExtra("moolocker_app_hash", Utils.getEncryptedTimestamp());

            if (noticeResponse != null) {
                // Without a cached notice the app key extra is simply absent from the intent.
                intent.putExtra("moolocker_app_key", noticeResponse.app_key);
            }

            intent.putExtra("moolocker_debug", Config.isUploadHub());
            context.startService(intent);
        }
    }

    /**
     * onAdFailed receives a text description plus a provider tag, "fyberAd" or "mopubAd".
     * onAdClosed is raised only by the MoPub path.
     */
    public interface RewardedVideoAdListener {
        void onAdReady();
        void onAdFailed(String error, String adName);
        void onAdClosed();
    }

    /**
     * Loads Facebook native ads for Config.facebookPageId. When no id is configured, it returns
     * without calling the listener at all.
     */
    public static void loadNativeAds(final Context context, final NativeAdsListener listener) {
        if (Config.facebookPageId == null) {
            return;
        }

        AdSettings.addTestDevice("62c1d2fc44a80ce44b2f78a34ff108e4");
        // The final argument asks the manager for one ad.
        final NativeAdsManager manager = new NativeAdsManager(context, Config.facebookPageId, 1);
        manager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                Logger.debug("Facebook native ad onAdsLoaded:");
                if (listener != null) {
                    //filter duplicate native ad
                    Map<String, NativeAd> adList = new HashMap<>();
                    // The bound of 1 matches the count requested from the manager, so at most one
                    // ad is delivered. The id map drops repeats, and the array passed on may be
                    // empty if nextNativeAd returns null.
                    for (int i = 0; i < 1; i ++) {
                        NativeAd ad = manager.nextNativeAd();
                        if (ad != null && !adList.keySet().contains(ad.getId())) {
                            adList.put(ad.getId(), ad);
                        }
                    }
                    listener.onAdsLoaded(adList.values().toArray(new NativeAd[adList.values().size()]));
                }
            }

            @Override
            public void onAdError(AdError e) {
                Logger.debug("Facebook native ad onError:" + e.getErrorMessage());
                if (listener != null) {
                    listener.onAdError();
                }
            }
        });
        // MediaCacheFlag.ALL asks the SDK to cache all ad media as part of the load.
        manager.loadAds(NativeAd.MediaCacheFlag.ALL);
    }
    /**
     * onAdError carries no detail. The error message is only logged inside loadNativeAds.
     */
    public interface NativeAdsListener {
        void onAdsLoaded(NativeAd[] nativeAds);
        void onAdError();
    }

}
