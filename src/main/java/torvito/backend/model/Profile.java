/*
 * Holds a user's profile as public fields, with getters that return a field unchanged. Many
 * balances, such as u_credits, gems, coin and lifetime_earned, are kept as Strings, so callers
 * must parse them before doing arithmetic. The nested Quest, Stats and DoubleBonusResponse objects
 * stay null unless they are set. In the shown code, common.Ad reads u_mail from the profile
 * returned by ProfileBackend.loadProfile and sends it as the em parameter.
 */
package torvito.backend.model;

public class Profile {

    public String charge_credits;
    public String gems;
    public String u_credits;
    public String u_redeem_credit;
    public String u_currency;
    public String u_name;
    public String u_mail;
    public String u_avatar;
    public int sid;
    public int uid;
    public boolean redeem_before;
    public boolean redeem_ticket_before;
    public String coin;
    public String redeem_coin;
    public String fb_coin;
    public String invite_coin;
    public String invited_coin;
    public String aerserv_coin;
    public String mopub_coin;
    public String mopub_video_coin;
    public String geo;
    public Quest quest;
    public int videos_gem;
    public int videos_watched;
    public String share_url;
    public String invite_code;
    public String invite_url;
    public String claim_gem;
    public String default_referrer_coin;
    public String last_cashout;
    public String lifetime_earned;
    public String current_vpn_click;
    public String max_vpn_click;
    public int next_vpn_click_reset;
    public int joined;
    public int referral_gem;
    public int referral_gem_steps;
    public int postback_gem;
    public String last_free_gem;
    public int gem_reset_duration;
    public String share_bid;
    public Stats stats;
    public DoubleBonusResponse double_bonus_dialog;
    public boolean intercom;
    /**
     * Boxed Integer, so null can be told apart from 0.
     */
    public Integer enable_referral_sdk;
    public String last_spin_time;
    public boolean is_vip;

    public int getUid() {
        return uid;
    }

    public String getAvatar() {
        return u_avatar;
    }

    /**
     * Returns the raw string, with no parsing or formatting.
     */
    public String getCredits() {
        return u_credits;
    }

    public String getRedeemCredit() {
        return u_redeem_credit;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getCurrency() {
        return u_currency;
    }

    public String getCharge_credits() {
        return charge_credits;
    }

    public String getU_mail() {
        return u_mail;
    }
}
