/*
 * Part of the stand-in for the app's own web server: everything it knows, in memory. Loaded from
 * seed.json beside this file; members, sessions, coins, gems, referrals, cashbacks, installs and
 * watched videos change as requests arrive. Tests reach it through the server to seed or inspect.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class State {
    public static final String SESSION_COOKIE = "session";

    /** Server-wide amounts. */
    public static class Settings {
        public int daily_gem;
        public int gem_reset_duration;
        public int referral_gem;
        /** Referral gem steps and the referrer's lifetime share of coins, e.g. "10%". */
        public int referral_gem_steps;
        public String referral_lifetime;
        public int invite_coin;
        public int video_gem;
        public int max_vpn_click;
        /** Most coins the day's double coin offer pays (0: no offer). */
        public int double_bonus_max_coin;
        /** Countries the top tier check accepts. */
        public String[] top_tier;
        /** Completed installs a weekly quest asks for (0: no quest) and its text. */
        public int quest_goal;
        public String quest_content;
    }

    public static class Member {
        public int uid;
        /** Social id the app signs in with (Facebook id or the phone sign-in id). */
        public String sid;
        public String phone;
        public String name;
        public String email;
        public String avatar;
        public int coins;
        public int gems;
        public boolean vip;
        public String invite_code;
        /** uid of the member whose invite code this one used, 0 for none. */
        public int referrer;
        /** Whether the referrer has claimed the gem for inviting this member. */
        public boolean referral_claimed;
        public int joined;
        /** When the daily gem was last claimed (seconds), 0 for never. */
        public int last_free_gem;
        public int videos_watched;
        public int videos_gem;
        public int impressions;
        public int clicks;
        /** Whether the app reaches this member through Intercom. */
        public boolean intercom;
        public List<String> watched = new ArrayList<>();
        public List<Cashback> cashbacks = new ArrayList<>();
        public List<Install> installs = new ArrayList<>();
    }

    public static class Cashback {
        public String title;
        public int coins;
        public int timestamp;
        /** "pending" or "completed". */
        public String status;
    }

    public static class Install {
        public String ad_id;
        public int timestamp;
        /** "pending" or "completed". */
        public String status;
    }

    public static class Video {
        public String gid;
        public int coin;
        public JsonObject video_info;
    }

    public Settings settings;
    public JsonObject notice;
    public List<Member> members = new ArrayList<>();
    public List<JsonObject> offers = new ArrayList<>();
    public JsonArray affiliates = new JsonArray();
    public JsonArray gig_categories = new JsonArray();
    public List<Video> videos = new ArrayList<>();
    /** Short link path -> where it leads. */
    public Map<String, String> redirects = new HashMap<>();

    private transient Map<String, Integer> sessions = new HashMap<>();
    /** Video gid -> the time it was handed out, per member uid. */
    private transient Map<String, Integer> issued = new HashMap<>();
    /** Seconds added to the clock, so a test can let time pass. */
    public transient int clockOffset;

    /** The state in seed.json (from the class path, else from stubs/server/server/seed.json). */
    public static State fromSeed() {
        try {
            InputStream in = State.class.getResourceAsStream("seed.json");
            if (in == null) {
                in = new FileInputStream(new File("stubs/server/server/seed.json"));
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                State state = new Gson().fromJson(reader, State.class);
                state.sessions = new HashMap<>();
                state.issued = new HashMap<>();
                return state;
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not readable", e);
        }
    }

    public int now() {
        return (int) (System.currentTimeMillis() / 1000) + clockOffset;
    }

    public synchronized Member member(int uid) {
        for (Member m : members) {
            if (m.uid == uid) {
                return m;
            }
        }
        return null;
    }

    public synchronized Member memberBySid(String sid) {
        for (Member m : members) {
            if (sid != null && sid.equals(m.sid)) {
                return m;
            }
        }
        return null;
    }

    public synchronized Member memberByInviteCode(String code) {
        for (Member m : members) {
            if (code != null && code.equalsIgnoreCase(m.invite_code)) {
                return m;
            }
        }
        return null;
    }

    /** A new member with the next uid and its own invite code. */
    public synchronized Member addMember(String sid, String name) {
        Member m = new Member();
        for (Member other : members) {
            m.uid = Math.max(m.uid, other.uid);
        }
        m.uid += 1;
        m.sid = sid;
        m.name = name;
        m.invite_code = "M" + m.uid;
        m.joined = now();
        members.add(m);
        return m;
    }

    public synchronized List<Member> referralsOf(Member referrer) {
        List<Member> out = new ArrayList<>();
        for (Member m : members) {
            if (m.referrer == referrer.uid) {
                out.add(m);
            }
        }
        return out;
    }

    public synchronized String openSession(Member m) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, m.uid);
        return token;
    }

    public synchronized void closeSession(String token) {
        sessions.remove(token);
    }

    public synchronized Member sessionMember(String token) {
        Integer uid = token == null ? null : sessions.get(token);
        return uid == null ? null : member(uid);
    }

    public synchronized JsonObject offer(String adId) {
        for (JsonObject o : offers) {
            if (adId != null && adId.equals(o.get("ad_id").getAsString())) {
                return o;
            }
        }
        return null;
    }

    public synchronized Video video(String gid) {
        for (Video v : videos) {
            if (v.gid.equals(gid)) {
                return v;
            }
        }
        return null;
    }

    /** Remembers when a video was handed to a member; verifying must name that time. */
    public synchronized void issue(Member m, Video v, int ts) {
        issued.put(m.uid + "/" + v.gid, ts);
    }

    public synchronized Integer issuedAt(Member m, String gid) {
        return issued.get(m.uid + "/" + gid);
    }
}
