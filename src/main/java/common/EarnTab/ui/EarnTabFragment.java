/*
 * Builds the earn tab: a 12-column grid RecyclerView fed by an OfferFeedAdapter, with
 * pull-to-refresh handed to the hosting ProfileActivity. onAttach creates one BackgroundWorker and
 * registers the backends under string keys. refreshOffers reads the cached notice and profile,
 * then queues keyed tasks: runTask maps each key to a backend call, and onTaskFinished takes the
 * Result for the same key and pushes it into the adapter. pendingCount tracks the loads still
 * outstanding, so finishLoading can stop the refresh spinner when it reaches zero. Many adapter
 * actions first show a one-time MooDialog gated by a preference flag, and keep pending state in
 * fields that onConfirm later uses.
 */
package common.EarnTab.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import torvito.activity.PassiveVideoActivity;
import torvito.activity.ProfileActivity;
import torvito.activity.WebviewActivity;
import torvito.backend.InstalledBackend;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.AdsResponse;
import torvito.backend.model.Cashback;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.ProfileResponse;
import torvito.backend.model.Response;
import torvito.common.Ad;
import torvito.common.CustomGridLayoutManager;
import torvito.common.Update;
import torvito.core.BackgroundWorker;
import torvito.core.Config;
import torvito.core.Logger;
import torvito.core.Result;
import torvito.dialog.MooDialog;
import torvito.dialog.PlayDialog;
import torvito.receiver.DailyGemReceiver;
import torvito.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.facebook.ads.NativeAd;
import com.moo.joy.cronus.R;

import common.EarnTab.backend.AdBackend;
import common.EarnTab.backend.Affiliate;
import common.EarnTab.backend.AffiliatesResponse;
import common.EarnTab.backend.ThirdPartyOfferwall;
import common.Gigs.backend.GigsBackend;
import common.Gigs.backend.GigsCatResponse;
import common.Gigs.ui.GigsActivity;

import io.intercom.android.sdk.Intercom;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import moo.locker.base.AppContext;
import moo.locker.service.HeadRequestService;
import moo.locker.util.LockerUtils;
import moo.locker.util.ResourceUtils;

/**
 * The fragment is the listener for clicks, native ad loads, worker task callbacks, dialog
 * confirmations and every adapter action, so all flows come back into this one instance.
 */
public class EarnTabFragment extends Fragment implements View.OnClickListener, Ad.NativeAdsListener,
        BackgroundWorker.Callbacks, MooDialog.Listener, OfferFeedAdapter.OfferActionListener {

    private RelativeLayout container;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recycleView;
    private OfferFeedAdapter offerAdapter;
    private BackgroundWorker backgroundWorker;
    private AdBackend adBackend;
    private ProfileBackend profileBackend;
    private ProfileResponse profileResponse;
    private NoticeResponse notificationResponse;
    /**
     * True after onSaveInstanceState or onPause and false again in onResume; the play dialog and
     * no-offer dialog are only shown while this is false.
     */
    private boolean paused;
    /**
     * True once the latest offers were handed to the adapter; false when they arrived mid-scroll,
     * which tells the scroll listener to apply them when the list goes idle.
     */
    private boolean dataPending;
    /**
     * Number of loads started by refreshOffers that have not yet called finishLoading.
     */
    private int pendingCount;
    private AdsResponse adsResponse;
    private boolean scrolling;
    private Cashback cashback;
    private GigsBackend gigsBackend;
    private View errorView;
    private TextView errorLabel;
    private Button retryButton;
    /**
     * The alarm's PendingIntent and the AlarmManager are set up lazily by scheduleDailyGem.
     */
    private PendingIntent pendingIntent;
    private AlarmManager alarmManager;
    private Timer timer;
    private String userId;
    /**
     * Task and owner ids held for the dialog_gigs confirmation; openGigTask clears both after use.
     */
    private String pendingGigTaskId;
    private String pendingGigUid;
    /**
     * Set by onAdSkipped; startInstallTracking and the installed_backend.get_item task both read
     * them.
     */
    private OfferAdItem installItem;
    private InstalledBackend installedBackend;
    private torvito.backend.model.Ad installAd;
    private AffiliatesResponse affiliatesResponse;
    /**
     * Used by the default branch of showOfferWall to open this affiliate's click URL.
     */
    private Affiliate selectedAffiliate;
    /**
     * Partner id waiting on the third-party dialog; showOfferWall resets it to 0 after each use.
     */
    private int pendingThirdPartyType;
    private SharedPreferencesUtil sharedPreferences;

    /**
     * One of two cashout pages, chosen once at construction by Config.isUploadHub(); onVipClicked
     * opens it.
     */
    private final String cashoutUrl = Config.isUploadHub() ? "http://staging.example/app/cashout/" +
            "?ty=locker&cty=vip&shw=options" : "http://app.example/cashout/" +
            "?ty=locker&cty=vip&shw=options";
    /**
     * Set when a fresh registration triggered claimGem, so the success snackbar is skipped for
     * that claim; cleared after a successful claim.
     */
    private boolean loginRegistered;

    /**
     * A null args is replaced with an empty Bundle, so getArguments never returns null for
     * fragments made here.
     */
    public static EarnTabFragment newInstance(Bundle args) {
        EarnTabFragment fragment = new EarnTabFragment();
        if (args == null) {
            args = new Bundle();
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_earn_tab, container, false);
        this.container = (RelativeLayout) view.findViewById(R.id.container);
        recycleView = (RecyclerView) view.findViewById(R.id.recycle_view);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Newly inserted feed items fade in over one second instead of the default duration.
        itemAnimator.setAddDuration(1000);
        recycleView.setItemAnimator(itemAnimator);
        offerAdapter = new OfferFeedAdapter(getActivity(), this);
        recycleView.setAdapter(offerAdapter);
        // Each row has 12 columns; EarnSpanSizeLookup asks the adapter how many of them each item
        // takes.
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getContext(), 12);
        layoutManager.setSpanSizeLookup(new EarnSpanSizeLookup(offerAdapter));
        recycleView.setLayoutManager(layoutManager);
        // Adapter updates are deferred while the list is scrolling and applied once it settles.
        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolling = false;
                    // Deferred data is applied only if it is still waiting and both the profile
                    // and notice are loaded; adsResponse itself may still be null.
                    if (!dataPending && profileResponse != null && notificationResponse != null &&
                            offerAdapter != null) {
                        offerAdapter.setData(adsResponse, profileResponse, notificationResponse);
                        dataPending = true;
                    }
                } else {
                    scrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Views of type 0 are never pooled, so each such item always gets a freshly created
        // holder.
        recycleView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // The spinner shows from the start and is cleared only by finishLoading when pendingCount
        // reaches zero.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The cast requires the host activity to be a ProfileActivity.
                if (getActivity() != null) {
                    ((ProfileActivity) getActivity()).refresh();
                }
            }
        });
        sharedPreferences = new SharedPreferencesUtil(getContext());
        errorView = view.findViewById(R.id.error);
        errorLabel = (TextView) view.findViewById(R.id.error_label);
        retryButton = (Button) view.findViewById(R.id.retry);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Runs only on the first attach, so the worker and its backends survive a detach and
        // reattach of the same instance. For each key, a backend already registered with the
        // worker is reused; otherwise a new one is created and registered.
        if (backgroundWorker == null) {
            backgroundWorker = new BackgroundWorker(getActivity());

            adBackend = (AdBackend) backgroundWorker.getBackend("ad_backend.offer");
            if (adBackend == null) {
                adBackend = new AdBackend();
                backgroundWorker.putBackend("ad_backend.offer", adBackend);
            }

            profileBackend = (ProfileBackend) backgroundWorker.getBackend("profile_backend.offer");
            if (profileBackend == null) {
                profileBackend = new ProfileBackend(getContext());
                backgroundWorker.putBackend("profile_backend.offer", profileBackend);
            }

            gigsBackend = (GigsBackend) backgroundWorker.getBackend("gigs_backend.offer");
            if (gigsBackend == null) {
                gigsBackend = new GigsBackend(getContext());
                backgroundWorker.putBackend("gigs_backend.offer", gigsBackend);
            }

            installedBackend = (InstalledBackend) backgroundWorker.getBackend("installed_backend");
            if (installedBackend == null) {
                installedBackend = new InstalledBackend();
                backgroundWorker.putBackend("installed_backend", installedBackend);
            }

            backgroundWorker.execute("install_step_backend.get_apps_install_step", null, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Once state is saved, fragment transactions would throw IllegalStateException, so
        // flagging paused here stops the gated dialogs from being shown.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        com.trialpay.android.Trialpay.onResume(getActivity());
        paused = false;
        // The retry listener is attached only while the fragment is resumed; onPause detaches it.
        retryButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.trialpay.android.Trialpay.onPause();
        paused = true;
        retryButton.setOnClickListener(null);
        if (offerAdapter != null) {
            // Pauses the adapter's spin while the fragment is not visible.
            offerAdapter.pauseSpin();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (backgroundWorker != null) {
            // Unregisters these keys from the worker before dropping the reference.
            backgroundWorker.removeBackend("offer_wall_adapter");
            backgroundWorker.removeBackend("ad_backend.offer");
            backgroundWorker.removeBackend("profile_backend.offer");
            backgroundWorker = null;
        }

        if (offerAdapter != null) {
            // Items are cleared and the field is nulled; the many offerAdapter null checks then
            // turn late callbacks into no-ops.
            offerAdapter.clearItems();
            offerAdapter = null;
        }
    }

    /**
     * Does nothing until onCreateView has created the adapter or after onDestroy. Example with
     * offers and gigs enabled and a cached profile: pendingCount goes 0→1→2→3, the immediate
     * finishLoading brings it to 2, and the two task results bring it to 0, which hides the
     * spinner.
     */
    public void refreshOffers(FragmentActivity context) {
        if (offerAdapter == null) {
            return;
        }

        // The error view is hidden only when the feed has no items yet.
        if (offerAdapter.getItemCount() == 0) {
            errorView.setVisibility(View.GONE);
        }
        pendingCount = 0;

        // Both values come from local caches; nothing here fetches the notice or the profile over
        // the network.
        notificationResponse = NoticeBackend.getCachedNotice();
        profileResponse = ProfileBackend.loadProfile();

        if (notificationResponse != null) {
            if (notificationResponse.torvito.enable) {
                pendingCount++;
                backgroundWorker.execute("ad_backend.get_offers", null, this);
            }

            if (notificationResponse.gig.enable) {
                pendingCount++;
                backgroundWorker.execute("gigs_backend.get_tasks", null, this);
            }

            // The cached profile is drawn at once, and this load is counted and finished in the
            // same step so the counter stays balanced.
            if (profileResponse != null && offerAdapter != null) {
                pendingCount++;
                offerAdapter.setData(adsResponse, profileResponse, notificationResponse);
                finishLoading();
            }

            // userId comes from profile.uid; the offer walls opened by showOfferWall need it.
            if (profileResponse != null && profileResponse.profile != null) {
                scheduleDailyGem();
                userId = String.valueOf(profileResponse.profile.uid);
                if (notificationResponse != null && notificationResponse.trialpay != null &&
                        notificationResponse.trialpay.enable) {
                    ThirdPartyOfferwall.initTrialPayOfferWall(getActivity(), userId);
                }
            }

            // When every listed source is off, the method returns before affiliates, the
            // registration gem claim and native ads are requested.
            if (!notificationResponse.gig.enable &&
                    !notificationResponse.allow_daily_gem &&
                    !notificationResponse.video.enable &&
                    !notificationResponse.code.enable &&
                    !notificationResponse.trialpay.enable &&
                    !notificationResponse.peanutlab.enable &&
                    !notificationResponse.adscendmedia.enable) {
                retryButton.setVisibility(View.GONE);
                // No offer source is enabled, so show the generic empty message.
                errorLabel.setText(R.string.offer_tab_empty);
                errorView.setVisibility(View.VISIBLE);
                return;
            }
        }

        // With no cached notice, control comes straight here without starting any counted load.
        backgroundWorker.execute("ad_backend.get_affiliates", null, this);
        if (sharedPreferences == null) {
            sharedPreferences = new SharedPreferencesUtil(context);
        }
        // The flag is cleared before claiming, so a registration leads to at most one automatic
        // claim.
        if (sharedPreferences.getBoolean("loginActivity.registered", false)) {
            sharedPreferences.commitBoolean("loginActivity.registered", false);
            loginRegistered = true;
            claimGem();
        }
        // Results arrive in onAdsLoaded, or in onAdError, which does nothing.
        Ad.loadNativeAds(getContext(), this);
    }

    // 1: TrialPay, 2: Peanut Labs, 3: AdscendMedia, otherwise the selected affiliate.
    private void showOfferWall(int partnerId) {

        // Partners 2 and 3 need the userId set by refreshOffers; without it nothing opens, though
        // the pending id is still reset below.
        if (partnerId == 1) {
            ThirdPartyOfferwall.showTrialPayOfferWall();
        } else if (partnerId == 2) {
            if (userId != null) {
                ThirdPartyOfferwall.showPeanutLabsOfferWall(getContext(), userId);
            }
        } else if (partnerId == 3) {
            if (userId != null) {
                ThirdPartyOfferwall.showAdscendMediaOfferWall(getActivity(), userId);
            }
        } else if (selectedAffiliate != null) {
            Utils.openUrl(getContext(), selectedAffiliate.click_url);
        }
        pendingThirdPartyType = 0;
    }


    /**
     * Sends the task link to GigsActivity. gigs_id is the numeric task id only when gigsUid equals
     * the current uid, for example "42" gives 42 and otherwise 0. In the matching case, a
     * non-numeric taskId makes Integer.parseInt throw NumberFormatException.
     */
    private void openGigTask(String taskId, String gigsUid) {
        String gigTaskUrl = "http://app.example/task/?";
        if (Config.isUploadHub()) {
            gigTaskUrl = "http://staging.example/app/task/?";
        }
        Intent intent = new Intent(getContext(), GigsActivity.class);
        intent.putExtra("gigs_link", gigTaskUrl + "tid=" + taskId);
        intent.putExtra("gigs_id", gigsUid.equals(ProfileBackend.getUid()) ? Integer.parseInt(taskId) : 0);
        startActivity(intent);
        pendingGigTaskId = null;
        pendingGigUid = null;
    }

    private void openGigFilter(String gigFilterUrl) {
        Intent intent = new Intent(getContext(), GigsActivity.class);
        intent.putExtra("filter_link", gigFilterUrl);
        startActivity(intent);
    }

    private void openGigs() {
        Intent intent = new Intent(getContext(), GigsActivity.class);
        startActivity(intent);
    }

    private void openCashback() {
        Intent intent = new Intent(getContext(), WebviewActivity.class);
        intent.putExtra("webview.type.page", "cashback_page");
        startActivity(intent);
    }

    /**
     * Returns true when the one-time dialog was shown, so the caller does not open the page
     * directly; onConfirm opens it after confirmation.
     */
    private boolean showCashbackDialog() {
        if (!sharedPreferences.getBoolean("dialog_cashback", false)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_type", "dialog_cashback");
            MooDialog.newInstance(this, bundle)
                    .show(getActivity().getSupportFragmentManager(), "cashback_dialog");
            return true;
        }
        return false;
    }

    /**
     * Maps each key to one backend call. It returns null for unknown keys, and for update_gem when
     * no profile is loaded yet.
     */
    @Override
    public Result runTask(String key, Bundle bundle) {
        if (key.equals("ad_backend.get_offers")) {
            // The ad backend is recreated and re-registered when missing, so an offers fetch
            // always has a backend.
            if (adBackend == null) {
                adBackend = new AdBackend();
                backgroundWorker.putBackend("ad_backend.offer", adBackend);
            }
            return adBackend.getOffers();
        } else if (key.equals("profile_backend.update_gem")) {
            if (profileResponse != null) {
                return profileBackend.submitRequest(profileResponse.profile.claim_gem);
            }
        } else if (key.equals("profile_backend.get_item")) {
            return profileBackend.fetchProfile(null);
        } else if (key.equals("gigs_backend.get_tasks")) {
            return gigsBackend.getTasks();
        } else if (key.equals("installed_backend.get_item")) {
            // Uses installAd, which onAdSkipped stores before this task is queued.
            return InstalledBackend.getItem(installAd, LockerUtils.getContext());
        } else if (key.equals("ad_backend.get_affiliates")) {
            return adBackend.getAffiliates();
        }
        return null;
    }

    /**
     * Most cases call result.isSuccess() with no null check, so those keys expect a non-null
     * Result.
     */
    @Override
    public void onTaskFinished(String key, Result result) {
        switch (key) {
            case "ad_backend.get_offers":
                if (result.isSuccess()) {
                    adsResponse = (AdsResponse) result.getData();

                    if (offerAdapter == null && getActivity() != null) {
                        offerAdapter = new OfferFeedAdapter(getActivity(), this);
                    }

                    // While the list scrolls, the response is only stored, and dataPending=false
                    // leaves it for the scroll listener to apply.
                    if (!scrolling) {
                        offerAdapter.setData(adsResponse, profileResponse, notificationResponse);
                        dataPending = true;
                    } else {
                        dataPending = false;
                    }

                    // An empty ad list, seen while the fragment is visible and this source is
                    // enabled, is logged to Intercom with the server's reason. It also triggers a
                    // dialog that is shown at most once, because its flag is saved before the
                    // dialog is posted.
                    if (adsResponse != null && adsResponse.ads != null
                            && adsResponse.ads.length == 0 && !paused
                            && notificationResponse != null
                            && notificationResponse.torvito != null
                            && notificationResponse.torvito.enable) {
                        Map<String, Object> statusData = new HashMap<>();
                        statusData.put("reason", adsResponse.ads_reason);
                        Logger.debug("reason:" + adsResponse.ads_reason);
                        Intercom.client().logEvent("no_torvito_ad", statusData);

                        if (sharedPreferences != null && !sharedPreferences.getBoolean("dialog_no_app_offer", false)
                                && getActivity() != null && !getActivity().isFinishing()) {
                            sharedPreferences.commitBoolean("dialog_no_app_offer", true);
                            // Posting to a Handler shows the dialog after the current callback has
                            // returned.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("dialog_type", "dialog_no_app_offer");
                                    MooDialog.newInstance(EarnTabFragment.this, bundle)
                                            .show(getActivity().getSupportFragmentManager(), "no_app_offer_dialog");
                                }
                            });
                        }
                    }
                } else {
                    // The snackbar action uses this fragment as its listener; onClick treats the
                    // snackbar_action id as a retry.
                    Snackbar.make(container, result.getMessage(), Snackbar.LENGTH_LONG)
                            .setAction(R.string.try_again, this).show();
                }
                // Called after both success and failure, so each counted offers load is always
                // finished.
                finishLoading();
                break;

            case "ad_backend.get_cashback":
                if (!result.isSuccess()) {
                    Snackbar.make(container, result.getMessage(), Snackbar.LENGTH_LONG)
                            .setAction(R.string.try_again, this).show();
                }
                break;

            case "profile_backend.update_gem":
                // A claim succeeds only when both the Result and the server Response report
                // success.
                if (result != null && result.isSuccess() && ((Response) result.getData()).success) {
                    if (!loginRegistered) {
                        Utils.showSnackbar(ResourcesUtil.getString(R.string.claim_gem), getActivity());
                    }
                    // A visible VIP user with a rewarded video ready gets the play dialog;
                    // otherwise a local broadcast asks a receiver to prompt for VIP.
                    if (!paused && profileResponse.profile.is_vip &&
                            Ad.isRewardedVideoAvailable()) {
                        Bundle bundle = new Bundle();
                        PlayDialog.newInstance(bundle)
                                .show(getActivity().getSupportFragmentManager(), "play_dialog");
                    } else if (getContext() != null) {
                        Intent intent = new Intent("play_video_watched_receiver");
                        intent.putExtra("play_vip_dialog_prompt", true);
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }
                    // Fetches the profile again; its result redraws the adapter and updates the
                    // host activity.
                    backgroundWorker.execute("profile_backend.get_item", null, this);
                    loginRegistered = false;
                } else {
                    Utils.showSnackbar(ResourcesUtil.getString(R.string.fail_claim_gem), getActivity());
                }
                break;

            case "profile_backend.get_item":
                if (result.isSuccess()) {
                    // This local shadows the field, which is replaced only when the response
                    // succeeded and the adapter still exists.
                    ProfileResponse profileResponse = (ProfileResponse) result.getData();
                    if (profileResponse.success && offerAdapter != null) {
                        this.profileResponse = profileResponse;
                        offerAdapter.stopSpin();
                        offerAdapter.setData(adsResponse, profileResponse, notificationResponse);
                        if (getActivity() != null) {
                            ((ProfileActivity) getActivity()).updateProfile(profileResponse);
                        }
                    }
                    // The alarm check runs after every successful fetch, even when the adapter is
                    // gone.
                    scheduleDailyGem();
                }
                break;

            case "gigs_backend.get_tasks":
                if (result.isSuccess()) {
                    GigsCatResponse[] gigsCategories = (GigsCatResponse[]) result.getData();
                    // On failure an empty array is passed, so the adapter gets a gig category
                    // value either way before the load is finished.
                    offerAdapter.setGigCats(gigsCategories);
                } else {
                    offerAdapter.setGigCats(new GigsCatResponse[0]);
                }
                finishLoading();
                break;

            case "installed_backend.get_item":
                // Hides the item's loading state and reloads the offers so the feed reflects the
                // install check.
                if (installItem != null) {
                    installItem.setLoadingVisible(false);
                }
                backgroundWorker.execute("ad_backend.get_offers", null, this);
                break;

            case "ad_backend.get_affiliates":
                if (result.isSuccess()) {
                    affiliatesResponse = (AffiliatesResponse) result.getData();
                    // Only non-empty affiliate lists reach the adapter; an empty list leaves the
                    // previous one in place.
                    if (offerAdapter != null && affiliatesResponse.affiliates != null && affiliatesResponse.affiliates.length > 0) {
                        offerAdapter.setAffiliates(affiliatesResponse);
                    }
                }
                break;
        }
    }

    @Override
    public void onAdsLoaded(NativeAd[] nativeAds) {
        if (offerAdapter != null) {
            offerAdapter.setNativeAds(nativeAds);
        }
    }

    /**
     * A failed native ad load leaves the feed unchanged.
     */
    @Override
    public void onAdError() {

    }

    /**
     * Example: with pendingCount at 2, the first call leaves 1 and the spinner running; the second
     * reaches 0 and stops it. Only an exact zero triggers this.
     */
    private void finishLoading() {
        pendingCount--;
        if (pendingCount == 0 && swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void claimGem() {
        backgroundWorker.execute("profile_backend.update_gem", null, this);
    }


    /**
     * When enabled, the gem is claimed and the gem dialog is shown only once, gated by its flag.
     * When disabled, the dialog is shown on every call. Neither case shows it when
     * Config.IS_MOOJOY is set. dialog_gem_ready is set to false only when a cached notice
     * explicitly disallows the daily gem.
     */
    @Override
    public void setSpinEnabled(boolean enabled) {
        NoticeResponse noticeResponse = NoticeBackend.getCachedNotice();
        if (enabled) {
            backgroundWorker.execute("profile_backend.update_gem", null, this);

            if (!sharedPreferences.getBoolean("dialog_gem", false) && !Config.IS_MOOJOY && getActivity() != null) {
                Bundle bundle = new Bundle();
                if (noticeResponse != null && !noticeResponse.allow_daily_gem) {
                    bundle.putBoolean("dialog_gem_ready", false);
                }
                bundle.putString("dialog_type", "dialog_gem");
                MooDialog.newInstance(this, bundle)
                        .show(getActivity().getSupportFragmentManager(), "gem_dialog");
            }
        } else if (getActivity() != null && !Config.IS_MOOJOY) {
            Bundle bundle = new Bundle();
            if (noticeResponse != null && !noticeResponse.allow_daily_gem) {
                bundle.putBoolean("dialog_gem_ready", false);
            }
            bundle.putString("dialog_type", "dialog_gem");
            MooDialog.newInstance(this, bundle)
                    .show(getActivity().getSupportFragmentManager(), "gem_dialog");
        }

    }

    @Override
    public void onWatchClicked() {
        Intent intent = new Intent(getContext(), PassiveVideoActivity.class);
        startActivity(intent);
    }

    /**
     * The partner id is stored before the dialog so that confirming dialog_third_party can open
     * the same wall.
     */
    @Override
    public void onPartnerIdClicked(int partnerId) {
        pendingThirdPartyType = partnerId;
        if (!sharedPreferences.getBoolean("dialog_third_party", false)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_type", "dialog_third_party");
            MooDialog.newInstance(this, bundle)
                    .show(getActivity().getSupportFragmentManager(), "third_party_dialog");
            return;
        }
        showOfferWall(partnerId);
    }

    /**
     * Instructions get a dialog keyed per affiliate, for example id 7 gives
     * "dialog_third_party_7", shown until its flag is set. Affiliates without instructions open
     * directly, and pendingThirdPartyType 0 sends showOfferWall to the affiliate branch.
     */
    @Override
    public void onAffiliateClicked(Affiliate affiliate) {
        if (affiliate != null) {
            selectedAffiliate = affiliate;
            pendingThirdPartyType = 0;
            if (affiliate.instructions != null && affiliate.instructions.length() > 0) {
                String dialogKey = "dialog_third_party_" + affiliate.id;
                Logger.debug(dialogKey + ": " + !sharedPreferences.getBoolean(dialogKey, false));
                if (!sharedPreferences.getBoolean(dialogKey, false) && getActivity() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("dialog_type", dialogKey);
                    bundle.putString("dialog_title", affiliate.name);
                    bundle.putCharSequence("dialog_content", affiliate.instructions);
                    MooDialog.newInstance(this, bundle)
                            .show(getActivity().getSupportFragmentManager(), "third_party_dialog");
                    return;
                }
            }
            showOfferWall(0);
        }
    }

    @Override
    public void onGigCategoryClicked(int categoryId) {
        // Category 6 goes to cashback, through the one-time dialog first, and 10 opens the gig
        // list; other ids are ignored.
        if (categoryId == 6) {
            if (!showCashbackDialog()) {
                openCashback();
            }
        } else if (categoryId == 10) {
            openGigs();
        }
    }

    @Override
    public void onAdClicked(torvito.backend.model.Ad ad) {
        String moocashPackageInstalled = null;

        NoticeResponse notice = NoticeBackend.getCachedNotice();
        if (notice != null) {
            // Every listed package is checked, so when several are installed the last match in
            // moocash_id is used.
            for (String moocashId : notice.moocash_id) {
                if (Utils.isAppInstalled(moocashId)) {
                    moocashPackageInstalled = moocashId;
                }
            }
        }

        // The installed package's ProfileActivity is launched by explicit class name in a new,
        // cleared task, carrying the serialized ad and its tracking link; with no match, the
        // install prompt is shown.
        if (moocashPackageInstalled != null) {
            Intent intent = new Intent();
            intent.setClassName(moocashPackageInstalled, "torvito.activity.ProfileActivity");
            intent.putExtra("lockscreen_ad", AppContext.getInstance().serialize(ad));
            intent.putExtra("lockscreen_url", ad.tracking_link);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            showAppInstallDialog(ResourcesUtil.getString(R.string.lockscreen_offer_title_offer),
                    ResourceUtils.getString(R.string.lockscreen_offer_description),
                    "http://site.example");
        }

    }

    /**
     * The ad and its item are stored before the dialog so that confirming dialog_skip_ad can start
     * tracking the same ad.
     */
    @Override
    public void onAdSkipped(OfferAdItem adItem) {
        installAd = adItem.getAd();
        installItem = adItem;
        if (!sharedPreferences.getBoolean("dialog_skip_ad", false)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_type", "dialog_skip_ad");
            MooDialog.newInstance(this, bundle)
                    .show(getActivity().getSupportFragmentManager(), "skip_ad_dialog");
            return;
        }
        startInstallTracking();
    }


    /**
     * Requires installAd to be set. It shows the item's loading state, queues the install lookup
     * and starts HeadRequestService with the ad's tracking link.
     */
    private void startInstallTracking() {
        if (installItem != null) {
            installItem.setLoadingVisible(true);
        }
        backgroundWorker.execute("installed_backend.get_item", null, this);
        Intent intent = new Intent(getContext(), HeadRequestService.class);
        intent.putExtra("tracking_url", installAd.tracking_link);
        getContext().startService(intent);
    }

    @Override
    public void onVipClicked() {
        // The cashout page opens only when the profile is unknown or the user is not VIP; VIP
        // users' clicks do nothing.
        if (profileResponse == null || !profileResponse.profile.is_vip) {
            Intent intent = new Intent(getContext(), WebviewActivity.class);
            intent.putExtra("webview.type.page", "redeem.type.page");
            intent.putExtra("tracking_url", cashoutUrl);
            startActivity(intent);
        }
    }

    @Override
    public void onUrlClicked(String url) {
        openGigFilter(url);
    }

    @Override
    public void onMooCodeClicked() {
        String moocodeUrl = "http://app.example/code/";
        if (Config.isUploadHub()) {
            moocodeUrl = "http://staging.example/app/code/";
        }
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), WebviewActivity.class);
            // NEW_TASK starts the web view in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("webview.type.page", "other_page");
            intent.putExtra("other_url", moocodeUrl);
            intent.putExtra("extendWebViewFragment.title", "MooCode");
            startActivity(intent);
        }
    }

    /**
     * key is the dialog_type the dialog was opened with; types not listed here do nothing on
     * confirm.
     */
    @Override
    public void onConfirm(String key) {
        switch (key) {
            case "dialog_third_party":
                showOfferWall(pendingThirdPartyType);
                break;
            case "dialog_gem":
                Update.openUrl(getContext(), "http://site.example/get");
                break;
            case "dialog_cashback":
                if (cashback == null) {
                    openCashback();
                }
                break;
            case "dialog_gigs":
                // The gig task opens only when both pending ids are set.
                if (pendingGigTaskId != null && pendingGigUid != null) {
                    openGigTask(pendingGigTaskId, pendingGigUid);
                }
                break;
            case "dialog_skip_ad":
                if (installAd != null) {
                    startInstallTracking();
                }
                break;
        }
    }

    @Override
    public void onDismissed() {

    }


    @Override
    public void onClick(View v) {
        // Both the retry button and a snackbar action reload the offers.
        if (v.getId() == R.id.retry || v.getId() == R.id.snackbar_action) {
            refreshOffers(getActivity());
        }
    }

    private void scheduleDailyGem() {
        Intent dailyAlarm = new Intent(getContext(), DailyGemReceiver.class);
        // With FLAG_NO_CREATE, getBroadcast returns null when no matching PendingIntent exists, so
        // a new alarm is set only when none is pending under request code 333333.
        boolean isAlarmSet = (PendingIntent.getBroadcast(getContext(), 333333, dailyAlarm,
                PendingIntent.FLAG_NO_CREATE) != null);
        ProfileResponse profileResponse = ProfileBackend.loadProfile();

        // loadProfile must return a profile here. Example: a gem_reset_duration of 3600 sets a
        // one-shot RTC_WAKEUP alarm for one hour from now; a value of 0 or less sets none.
        if (!isAlarmSet && profileResponse.profile.gem_reset_duration > 0) {
            pendingIntent = PendingIntent.getBroadcast(getContext(), 333333,
                    dailyAlarm, 0);

            if (alarmManager == null) {
                alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.SECOND, profileResponse.profile.gem_reset_duration);
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(), pendingIntent);
        }
    }


    /**
     * Once the user has chosen to skip the dialog, later calls open the URL directly. The dialog
     * cannot be cancelled by tapping outside it, and the checkbox state is saved only when the
     * positive button is pressed.
     */
    private void showAppInstallDialog(String title, String message, String url) {
        if (sharedPreferences != null && sharedPreferences.getBoolean("no_moocash_app_skip", false)) {
            Utils.openUrl(getContext(), url);
            return;
        }
        View checkboxLayout = LayoutInflater.from(getContext()).inflate(R.layout.checkbox, null);
        final CheckBox checkBox = (CheckBox) checkboxLayout.findViewById(R.id.skip);
        AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialog))
                .setCancelable(false)
                .setView(checkboxLayout)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.get, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.openUrl(getContext(), url);
                        sharedPreferences.commitBoolean("no_moocash_app_skip", checkBox.isChecked());
                    }
                })
                .setNegativeButton(R.string.cancel, null).create();
        alertDialog.show();
    }
}
