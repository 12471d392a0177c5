/*
 * Plain holder of server-driven settings with public fields and no logic. Unset fields keep Java
 * defaults: 0, false or null. In the shown code, common.Ad reads mopub_video and fyber_video,
 * whose enable flags decide which rewarded video showRewardedVideo plays. It also reads app_key,
 * which goes to the tracking service as an extra.
 */
package torvito.backend.model;

public class NoticeResponse {
    public String version;
    public String app;
    public String upgrade;
    public String update;
    public int passive_video_interval;
    public int retention_coin_delay;
    public int bg_click_min;
    public int bg_click_max;
    public int bg_click_duration;
    public int coin_delay;
    public int moo_exchange;
    public boolean shutdown;
    public boolean allow_emulator;
    public boolean allow_root;
    public String[] moobucks_id;
    public String[] moocash_id;
    public String[] uninstall;
    public boolean allow_daily_gem;
    public boolean allow_invite;
    public int fb_interval;
    public boolean allow_fb_ads;
    public boolean allow_gambling_ads;
    public int luck_max_double_coin_purchase;
    public int lockscreen_app_priority;
    public String[] lockscreen_priority;
    public boolean allow_lockscreen_app_priority;
    public boolean allow_avocarrot;
    public boolean allow_vpn;
    public String requested_with;
    public boolean webview_app_click;
    public boolean is_police;
    public boolean is_staff;
    public AdItem supersonic_video;
    public AdItem mopub_video;
    public AdItem hyprmx_video;
    public AdItem adcolony_video;
    public AdItem fyber_video;
    public AdItem leadbolt_video;
    public AdItem aerserv_video;
    public AdItem adscendmedia;
    public AdItem torvito;
    public AdItem peanutlab;
    public AdItem trialpay;
    public AdItem cashback;
    public AdItem fb;
    public AdItem video;
    public boolean in_store;
    public String app_key;
    public AdItem code;
    public AdItem gig;
    public String migrate;
    public boolean force_upgrade;
    public LuckyDrawBonusGem lucky_draw_bonus_gem;
    /**
     * Boxed Boolean, unlike the other flags, so it can be null and a caller can tell an unset
     * value from false.
     */
    public Boolean force_migrate;
}
