/*
 * Builds and drives the rows of a RecyclerView feed: gig categories, gem rewards, a native ad,
 * partner and affiliate entries, a block of up to six shuffled offers or a message in their place,
 * an optional quest row and a trailing spacer. Each data setter except setNativeAds stores its
 * input and calls rebuildItems, which posts one step to the main looper; that step clears the
 * items list and rebuilds it from whatever the fields hold when it runs. getItemViewType maps each
 * item's class to a number, createHolder turns that number into a layout and bindItem into a
 * renderer call. Clicks land in onClick, which finds the item through the view's position tag and
 * forwards to the OfferActionListener. clearItems stops all timers and drops that listener.
 */
package common.EarnTab.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import torvito.activity.LuckyDrawActivity;
import torvito.activity.WebviewActivity;
import torvito.backend.NoticeBackend;
import torvito.backend.model.Ad;
import torvito.backend.model.AdsResponse;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.ProfileResponse;
import torvito.core.Config;
import torvito.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.andexert.library.RippleView;
import com.facebook.ads.NativeAd;
import com.moo.joy.cronus.R;

import common.EarnTab.backend.Affiliate;
import common.EarnTab.backend.AffiliatesResponse;
import common.Gigs.backend.GigsCatResponse;
import common.Gigs.ui.GigsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class OfferFeedAdapter extends RecyclerView.Adapter implements View.OnClickListener, LinkTitleRenderer.ItemClickListener {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever returns an EarnTabViewHolder.
        bindItem((EarnTabViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
    /**
     * Set to null by clearItems, after which onClick returns early for every click.
     */
    private OfferActionListener listener;
    /**
     * Shuffled copy of adsResponse.ads. setData resets it to null so the next rebuild shuffles the
     * new list once.
     */
    private List<Ad> ads;
    /**
     * Rows in display order, each a renderer or item object. Only the steps posted by rebuildItems
     * and clearItems change it.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Kept across rebuilds so its timers keep running. It is dropped by stopSpin and by an enabled
     * spin click, so the next rebuild creates a fresh one.
     */
    private GemRewardRenderer spinItem;
    /**
     * Replaced by every rebuild that has offers, and the old instance's countdown is stopped
     * first.
     */
    private EarnCountdownRenderer bannerItem;
    private boolean ready;
    private QuestRenderer questItem;
    private AdsResponse adsResponse;
    private ProfileResponse profile;
    private NoticeResponse notice;
    private AffiliatesResponse affiliates;
    private Context context;
    private GigsCatResponse[] gigCats;
    private List<GigsCatResponse> gigCatList;
    /**
     * True from setData until the next shuffle, so later rebuilds keep the same order.
     */
    private boolean shuffleAds;
    private NativeAd[] nativeAds;
    private SharedPreferencesUtil prefs;
    private final Activity activity;

    public OfferFeedAdapter(Activity activity, OfferActionListener listener) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.listener = listener;
        // When the adapter is built on the main thread, the posted rebuild runs only after this
        // constructor returns, so prefs (set below) is ready when that step reads it.
        rebuildItems();
        ready = true;
        if (prefs == null) {
            prefs = new SharedPreferencesUtil(activity);
        }
    }

    public void setData(AdsResponse adsResponse, ProfileResponse profile, NoticeResponse notice) {
        this.adsResponse = adsResponse;
        this.profile = profile;
        this.notice = notice;
        this.shuffleAds = true;
        // Clearing ads together with setting shuffleAds forces exactly one new shuffle of the new
        // response.
        ads = null;
        rebuildItems();
    }

    /**
     * No rebuild here; the native ad appears at the next rebuild triggered by another setter.
     */
    public void setNativeAds(NativeAd[] nativeAds) { this.nativeAds = nativeAds; }

    public void setGigCats(GigsCatResponse[] cats) {
        this.gigCats = cats;
        rebuildItems();
    }

    /**
     * Unlike pauseSpin, this also drops the renderer, so the next rebuild creates a new one.
     */
    public void stopSpin() {
        if (spinItem != null) {
            spinItem.stopTimers();
            spinItem = null;
        }
    }

    public void setAffiliates(AffiliatesResponse affiliates) {
        this.affiliates = affiliates;
        rebuildItems();
    }

    private void rebuildItems() {
        // Posting keeps every change to items and every notify on the UI thread. Several setter
        // calls in a row each post their own full rebuild, and each reads the fields as they are
        // when it runs.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                items.clear();
                // Notifying right after clearing makes the view drop the old rows before new ones
                // are added.
                notifyDataSetChanged();

                // build items
                if (gigCats != null) {
                    // A null gigCats adds no gig section. An empty array adds the header plus a
                    // no-gigs link whose type 10 opens the gigs screen through onItemClick.
                    if (gigCats.length > 0) {
                        gigCatList = new ArrayList<>(Arrays.asList(gigCats));
                        items.add(new EarnHeaderRenderer(10, false));

                        List<GigCatItem> gigCatItems = new ArrayList<>();
                        for (GigsCatResponse cat : gigCatList) {
                            gigCatItems.add(new GigCatItem(cat));
                        }
                        items.addAll(gigCatItems);
                    } else {
                        items.add(new EarnHeaderRenderer(10, false));
                        items.add(new LinkTitleRenderer(OfferFeedAdapter.this, ResourcesUtil.getString(R.string.no_gigs), 10));
                    }
                }


                if (notice != null) {
                    // The header and gem row appear only when at least one of daily gem, video or
                    // code is enabled.
                    if (notice.allow_daily_gem || notice.video.enable || notice.code.enable) {
                        items.add(new EarnHeaderRenderer(7));
                        // Reusing the renderer keeps running timers alive; only its profile is
                        // refreshed.
                        if (spinItem == null) {
                            spinItem = new GemRewardRenderer(profile);
                        } else {
                            spinItem.updateProfile(profile);
                        }
                        items.add(spinItem);
                    }
                    // Only the first native ad is shown, and only within the notice section.
                    if ((nativeAds != null) && (nativeAds.length > 0)) {
                        NativeAdRenderer nativeAdRenderer = new NativeAdRenderer(context, nativeAds[0]);
                        items.add(nativeAdRenderer);
                    }
                    // Header 8 appears if any partner flag is on or at least one affiliate exists.
                    // Built-in partners follow in the order 3, 1, 2, then the affiliates in array
                    // order.
                    if (notice.trialpay.enable || notice.peanutlab.enable ||
                            notice.adscendmedia.enable ||
                            (affiliates != null && affiliates.affiliates != null && affiliates.affiliates.length > 0)) {
                        items.add(new EarnHeaderRenderer(8));
                        if (notice.adscendmedia != null && notice.adscendmedia.enable) {
                            items.add(new AffiliateRenderer(3));
                        }
                        if (notice.trialpay.enable) {
                            items.add(new AffiliateRenderer(1));
                        }
                        if (notice.peanutlab.enable) {
                            items.add(new AffiliateRenderer(2));
                        }
                        if (affiliates != null && affiliates.affiliates != null && affiliates.affiliates.length > 0) {
                            for (Affiliate aff : affiliates.affiliates) {
                                items.add(new AffiliateRenderer(aff));
                            }
                        }
                    }
                }
                if (adsResponse != null && adsResponse.ads != null) {
                    String moocashApp = null;
                    NoticeResponse cachedNotice = NoticeBackend.getCachedNotice();
                    if (cachedNotice != null) {
                        // The loop keeps the last listed id that is installed. Any match moves the
                        // whole offer block to the top.
                        for (String moocashId : cachedNotice.moocash_id) {
                            if (Utils.isAppInstalled(moocashId)) {
                                moocashApp = moocashId;
                            }
                        }
                    }
                    List<Object> offerItems = new ArrayList<>();
                    // Example: with five rows already built, offers go in at index 5 after the
                    // partners when no id is installed, and at index 0 when one is.
                    int insertIndex = moocashApp != null ? 0 : items.size();
                    // Stops the previous banner's countdown so no stale timer keeps running after
                    // it is replaced.
                    if (bannerItem != null) { bannerItem.stopCountdown(); }
                    bannerItem = new EarnCountdownRenderer(1);
                    offerItems.add(bannerItem);
                    if (adsResponse.ads.length > 0) {
                        // The panel shows the click counts, so it needs both.
                        if (Utils.getNetworkType().equals("vpn") && profile.profile.current_vpn_click != null && profile.profile.max_vpn_click != null) {
                            // Shown on a vpn network whenever both click counts exist, above any
                            // offers.
                            offerItems.add(new VipRoamingPanel(profile));
                        }
                        // Grouped as (both counts present and current below max) or is_staff or
                        // not on vpn, so offers show off vpn, for staff, or while vpn clicks
                        // remain. Example: on vpn, a current count of 3 against a max of 5 shows
                        // offers; 5 against 5 shows only the panel above.
                        if (profile.profile.current_vpn_click != null && profile.profile.max_vpn_click != null &&
                                Integer.parseInt(Utils.decryptString(profile.profile.current_vpn_click)) < Integer.parseInt(Utils.decryptString(profile.profile.max_vpn_click)) ||
                                notice.is_staff || !Utils.getNetworkType().equals("vpn")) {
                            // The shuffle runs once per setData; rebuilds from setGigCats or
                            // setAffiliates reuse the same order.
                            if (shuffleAds && ads == null) {
                                ads = new ArrayList<>(Arrays.asList(adsResponse.ads));
                                Collections.shuffle(ads);
                                shuffleAds = false;
                            }
                            List<OfferAdItem> wrapperOffers = new ArrayList<>();
                            for (Ad ad : ads) {
                                wrapperOffers.add(new OfferAdItem(ad));
                                // The size is checked after each add, so a list of 10 ads yields 6
                                // items.
                                if (wrapperOffers.size() >= 6) {
                                    break;
                                }
                            }
                            offerItems.addAll(wrapperOffers);
                        }
                    } else {
                        // Both click counts are decrypted and parsed only when present, as above.
                        if (Utils.getNetworkType().equals("vpn") && !adsResponse.no_offer && profile.profile.current_vpn_click != null && profile.profile.max_vpn_click != null
                                && Integer.parseInt(Utils.decryptString(profile.profile.current_vpn_click))
                                >= Integer.parseInt(Utils.decryptString(profile.profile.max_vpn_click))) {
                            // show vip roaming panel
                            offerItems.add(new VipRoamingPanel(profile));
                        } else {
                            // Messages are checked in order: vpn refused by the server, vpn click
                            // limit reached, reset-device notice, then plain no-ads. The
                            // vpn-refused link has type 0, which onItemClick ignores.
                            if (adsResponse.ads_reason != null && !adsResponse.ads_reason.isEmpty() && adsResponse.ads_reason.contains("not allow vpn")) {
                                offerItems.add(new LinkTitleRenderer(OfferFeedAdapter.this, ResourcesUtil.getString(R.string.no_offer_not_allowed_vpn), 0));
                            } else if (Utils.getNetworkType().equals("vpn") && !adsResponse.no_offer && profile.profile.current_vpn_click != null && profile.profile.max_vpn_click != null
                                    && Integer.parseInt(Utils.decryptString(profile.profile.current_vpn_click))
                                    >= Integer.parseInt(Utils.decryptString(profile.profile.max_vpn_click))) {
                                // show vip roaming panel
                                offerItems.add(new VipRoamingPanel(profile));
                            } else if (profile != null && profile.profile.stats != null && profile.profile.stats.installs > 0 && isResetCooldownActive()) {
                                // Shown when the user has installs and isResetCooldownActive
                                // reports that four days have passed since the stored timestamp.
                                // Type 5 opens the lucky draw.
                                offerItems.add(new LinkTitleRenderer(OfferFeedAdapter.this, ResourcesUtil.getString(R.string.no_offer_reset_device), 5));
                            } else if (prefs.getInt("no_offer_reset_device_timestamp", 0) == 0) {
                                // The first empty result stores the current seconds, which starts
                                // the four-day window that isResetCooldownActive measures.
                                prefs.putInt("no_offer_reset_device_timestamp", Utils.getCurrentSeconds());
                                offerItems.add(new LinkTitleRenderer(OfferFeedAdapter.this, ResourcesUtil.getString(R.string.no_ads), 5));
                            } else {
                                offerItems.add(new LinkTitleRenderer(OfferFeedAdapter.this, ResourcesUtil.getString(R.string.no_ads), 5));
                            }
                        }
                    }
                    // The banner plus the offers or message are inserted as one block at
                    // insertIndex.
                    items.addAll(insertIndex, offerItems);
                }
                // The quest row appears only while quest_end_time is in the future. Example: end
                // 1000 and now 900 give 100 > 0, so it is shown.
                if (profile != null && profile.profile != null && profile.profile.quest != null && profile.profile.quest.quest_end_time - Utils.getCurrentSeconds() > 0) {
                        if (questItem == null) {
                            questItem = new QuestRenderer(profile);
                        } else {
                            questItem.updateProfile(profile);
                        }
                        // Inserted at 0 after everything else, so the quest sits above even a
                        // top-placed offer block.
                        items.add(0, questItem);
                }
                // The spacer always closes the list and maps to view type 7.
                items.add(new EarnPlaceholder());
                // This second notify publishes the completed list.
                notifyDataSetChanged();
            }
        });
    }

    public EarnTabViewHolder createHolder(ViewGroup parent, int viewType) {
        int layoutResId = 0;
        // Cases must match the numbers from getItemViewType. Types 1 and 11 share the header
        // layout but bind different holders.
        switch (viewType) {
            case 1:
                layoutResId = R.layout.layout_history_header;
                break;
            case 2:
                layoutResId = R.layout.layout_offer_misc;
                break;
            case 5:
                layoutResId = R.layout.layout_offer_native_ad;
                break;
            case 6:
                layoutResId = R.layout.layout_offer_partner;
                break;
            case 7:
                layoutResId = R.layout.layout_spacer;
                break;
            case 8:
                layoutResId = R.layout.layout_loading;
                break;
            case 12:
                layoutResId = R.layout.layout_offer_gigs_cat;
                break;
            case 3:
                layoutResId = R.layout.layout_offer_ad_tall;
                break;
            case 9:
                layoutResId = R.layout.layout_offer_vip_roaming;
                break;
            case 11:
                layoutResId = R.layout.layout_history_header;
                break;
            case 13:
                layoutResId = R.layout.layout_offer_quest;
                break;
            default:
                break;
        }
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        final EarnTabViewHolder holder = new EarnTabViewHolder(itemView);

        // Listeners are attached once per holder and only for views its layout has. The item is
        // resolved at click time from the tag set in bind, so a recycled holder needs no new
        // listener.
        if (holder.gemHolder.container != null) {
            holder.gemHolder.container.setOnClickListener(this);
        }
        if (holder.gemHolder.spinButton != null) {
            // Ripple buttons forward to onClick only after the ripple animation completes.
            holder.gemHolder.spinButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    onClick(rippleView);
                }
            });
        }
        if (holder.gemHolder.watchButton != null) {
            holder.gemHolder.watchButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    onClick(rippleView);
                }
            });
        }
        if (holder.gemHolder.codeButton != null) {
            holder.gemHolder.codeButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    onClick(rippleView);
                }
            });
        }
        if (holder.headerHolder.container != null) {
            holder.headerHolder.container.setOnClickListener(this);
        }
        if (holder.affiliateHolder.card != null) {
            holder.affiliateHolder.card.setOnClickListener(this);
        }
        if (holder.gigsHolder.container != null) {
            holder.gigsHolder.container.setOnClickListener(this);
        }
        if (holder.offerAdHolder.card != null) {
            holder.offerAdHolder.card.setOnClickListener(this);
        }
        if (holder.vipHolder.container != null) {
            holder.vipHolder.container.setOnClickListener(this);
        }
        if (holder.offerAdHolder.optionsButton != null) {
            holder.offerAdHolder.optionsButton.setOnClickListener(this);
        }
        return holder;
    }

    public void bindItem(EarnTabViewHolder holder, int position) {
        Object item = getItem(position);
        // The type comes from the item's class, so each cast matches. Type 7, the spacer, needs no
        // binding.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                EarnHeaderRenderer header = (EarnHeaderRenderer) item;
                header.bind(holder.headerHolder, position);
                break;
            case 2:
                GemRewardRenderer spinItem = (GemRewardRenderer) item;
                spinItem.bind(holder.gemHolder, position);
                break;
            case 5:
                NativeAdRenderer nativeAdRenderer = (NativeAdRenderer) item;
                nativeAdRenderer.bind(holder.nativeAdHolder, position);
                break;
            case 6:
                AffiliateRenderer aff = (AffiliateRenderer) item;
                aff.bind(holder.affiliateHolder, position);
                break;
            case 8:
                LinkTitleRenderer link = (LinkTitleRenderer) item;
                link.bind(holder.loadingHolder, position);
                break;
            case 12:
                GigCatItem cat = (GigCatItem) item;
                cat.bind(holder.gigsHolder, position);
                break;
            case 3:
                OfferAdItem ad = (OfferAdItem) item;
                ad.bind(holder.offerAdHolder, position);
                break;
            case 9:
                VipRoamingPanel vip = (VipRoamingPanel) item;
                vip.bindView(holder.vipHolder, position);
                break;
            case 11:
                EarnCountdownRenderer timer = (EarnCountdownRenderer) item;
                timer.bind(holder.countdownHolder, position);
                break;
            case 13:
                QuestRenderer quest = (QuestRenderer) item;
                quest.bind(holder.questHolder, position);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each class maps to one fixed number that createHolder and bindItem must also handle.
        Object item = getItem(position);
        if (item instanceof EarnHeaderRenderer) {
            return 1;
        } else if (item instanceof GemRewardRenderer) {
            return 2;
        } else if (item instanceof NativeAdRenderer) {
            return 5;
        } else if (item instanceof AffiliateRenderer) {
            return 6;
        } else if (item instanceof EarnPlaceholder) {
            return 7;
        } else if (item instanceof LinkTitleRenderer) {
            return 8;
        } else if (item instanceof GigCatItem) {
            return 12;
        } else if (item instanceof OfferAdItem) {
            return 3;
        } else if (item instanceof VipRoamingPanel) {
            return 9;
        } else if (item instanceof EarnCountdownRenderer) {
            return 11;
        } else if (item instanceof QuestRenderer) {
            return 13;
        }
        return super.getItemViewType(position);
    }


    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        // Returns null for a position at or past the end, such as a stale tag after the list was
        // cleared.
        int count = items.size();
        if (count > 0 && position < count) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Stops the timers but keeps the renderer, so a later rebuild reuses it.
     */
    public void pauseSpin() {
        if (spinItem != null) {
            spinItem.stopTimers();
        }
    }

    /**
     * Stops every countdown; items are cleared and the adapter notified together in a posted step.
     * Nulling listener makes onClick ignore every later click.
     */
    public void clearItems() {
        if (questItem != null) {
            questItem.stopCountdown();
        }
        if (bannerItem != null) { bannerItem.stopCountdown(); }
        pauseSpin();
        VipRoamingPanel.cancelCountdown();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                items.clear();
                notifyDataSetChanged();
            }
        });
        // Nulled at once, before the posted clear runs, so clicks stop reaching the listener
        // immediately.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Views bound with no position tag are ignored; OfferAdItem.bind sets tags on its card and
        // options button.
        if (v.getTag() == null) {
            return;
        }
        // The tag holds the position at bind time and is looked up in the current items.
        final Object item = getItem((int) v.getTag());
        switch (v.getId()) {
            case R.id.card:
                if (item instanceof OfferAdItem) {
                    listener.onAdClicked(((OfferAdItem) item).getAd());
                } else if (item instanceof AffiliateRenderer) {
                    AffiliateRenderer aff = (AffiliateRenderer) item;
                    // A positive type marks a built-in partner (3, 1 or 2 from the rebuild);
                    // otherwise the renderer wraps an Affiliate.
                    if (aff.getType() > 0) {
                        listener.onPartnerIdClicked(aff.getType());
                    } else {
                        listener.onAffiliateClicked(aff.getAffiliate());
                    }
                }
                break;
            case R.id.moocode:
                if (item instanceof GemRewardRenderer) {
                    listener.onMooCodeClicked();
                }
                break;
            case R.id.offer_ad_options:
                if (item instanceof OfferAdItem) {
                    // The popup is anchored to the options button. Only skip_ad reaches the
                    // listener, and returning false leaves the menu event unconsumed.
                    final PopupMenu menu = new PopupMenu(activity, v);
                    menu.inflate(R.menu.menu_offer);
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            int id = menuItem.getItemId();
                            if (id == R.id.skip_ad) {
                                listener.onAdSkipped((OfferAdItem) item);
                            }
                            return false;
                        }
                    });
                    menu.show();
                }
                break;
            case R.id.spin:
                if (item instanceof GemRewardRenderer) {
                    GemRewardRenderer render = (GemRewardRenderer) item;
                    // Spin is enabled only when no time remains. It then stops the timers and
                    // drops spinItem so the next rebuild makes a new renderer.
                    boolean spinEnabled = render.getRemainingSpinMillis() <= 0;
                    listener.setSpinEnabled(spinEnabled);
                    if (spinEnabled) {
                        render.stopTimers();
                        spinItem = null;
                    }
                }
                break;
            case R.id.tap:
                if (item instanceof EarnHeaderRenderer) {
                    // Passes the header's own type, for example 10 for the gig header.
                    listener.onGigCategoryClicked(((EarnHeaderRenderer) item).getType());
                }
                break;
            case R.id.vip_container:
                if (item instanceof VipRoamingPanel) {
                    listener.onVipClicked();
                }
                break;
            case R.id.watch:
                if (item instanceof GemRewardRenderer) {
                    listener.onWatchClicked();
                }
                break;
            case R.id.gig_cat_container:
                if (item instanceof GigCatItem) {
                    listener.onUrlClicked(((GigCatItem) item).getUrl());
                }
                break;
            default:
                break;
        }
    }

    static public interface OfferActionListener {
        public void onAdClicked(Ad ad);
        public void onAffiliateClicked(Affiliate affiliate);
        public void onPartnerIdClicked(int partner);

        public void setSpinEnabled(boolean enabled);
        public void onVipClicked();
        public void onUrlClicked(String url);
        public void onGigCategoryClicked(int type);
        public void onWatchClicked();
        public void onAdSkipped(OfferAdItem item);
        public void onMooCodeClicked();
    }

    @Override
    public void onItemClick(int type) {
        // The type comes from LinkTitleRenderer rows: 5 from the no-offer messages opens the lucky
        // draw and 10 from the no-gigs row opens the gigs screen. Other types, such as 0, do
        // nothing.
        if (context != null) {
            switch (type) {
                case 5:
                    String luckyDrawUrl;
                    if (Config.isUploadHub()) {
                        luckyDrawUrl = "http://www.files-portal.example/app/redeem_draw/?op=redirect&pid=24";

                    } else {
                        luckyDrawUrl = "http://app.rewards-portal.example/redeem_draw/?op=redirect&pid=19";
                    }
                    // The current seconds are appended as the time parameter on every open.
                    luckyDrawUrl += "&time=" + Utils.getCurrentSeconds();
                    // With Config.IS_MOOLUCK the link opens in WebviewActivity as a lucky-draw
                    // page; otherwise LuckyDrawActivity receives it as other_url.
                    if (Config.IS_MOOLUCK) {
                        Intent intent = new Intent(context, WebviewActivity.class);
                        intent.putExtra("webview.type.page", "lucky_draw_page");
                        // context is the application context, and starting an activity from it
                        // requires FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("lucky_draw_link", luckyDrawUrl);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, LuckyDrawActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("other_url", luckyDrawUrl);
                        context.startActivity(intent);
                    }
                    break;
                case 10:
                    final Intent intent = new Intent(context, GigsActivity.class);
                    intent.putExtra("gigs", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                default:
                    break;
            }
        }
    }

    // True once four days have passed since the stored no-offer timestamp
    private boolean isResetCooldownActive() {
        // Lazily created from the application context if the constructor has not set it yet.
        if (prefs == null) {
            prefs = new SharedPreferencesUtil(context);
        }
        int timestamp = prefs.getInt("no_offer_reset_device_timestamp", 0);
        if (timestamp > 0) {
            Calendar c = Utils.secondsToCalendar(timestamp);
            // Example: a stored 1,000,000 gives a deadline of 1,345,600 seconds after adding 4 ×
            // 86,400, and the method returns true once now is past it.
            c.add(Calendar.SECOND, 86400*4);
            Calendar now = Calendar.getInstance();
            return now.after(c);
        } else {
            // No stored timestamp (0) means the four-day window has not started, so the result is
            // false.
            return false;
        }
    }
}
