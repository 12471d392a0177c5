/*
 * Part of the stand-in for the app's own web server: the routes of the app's backends
 * (torvito.backend.Link paths, the earn tab's offers and affiliates, gigs, games, installs, gem
 * claims, short links and the update APK). Each answer is computed from State and the request.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppRoutes {
    static final String NOT_SIGNED_IN = "Please sign in again";

    public static void register(StubServer server) {
        final State state = server.state();

        // Link.API: account operations by op, and the profile (act=profile, op=gui)
        server.route("/api/", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                return Reply.fail("Unknown operation: " + call.param("op"));
            }
        });
        server.route("/api/", "reg", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                return register(call);
            }
        });
        StubServer.Route login = new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                State.Member m = state.memberBySid(call.param("sid"));
                if (m == null) {
                    return Reply.fail("No member signed up with this account");
                }
                if (call.param("em") != null && m.email == null) {
                    m.email = call.param("em");
                }
                return Reply.ok("Welcome back, " + m.name, null)
                        .header("Set-Cookie", State.SESSION_COOKIE + "=" + state.openSession(m) + "; Path=/");
            }
        };
        server.route("/api/", "cr", login);
        server.route("/login/", "cr", login);
        // Link.API op=lo checks the session; Link.LOGIN_API op=lo ends it.
        server.route("/api/", "lo", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                return call.member() == null ? Reply.fail(NOT_SIGNED_IN) : Reply.ok("Signing out", null);
            }
        });
        server.route("/login/", "lo", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                if (call.member() == null) {
                    return Reply.fail(NOT_SIGNED_IN);
                }
                state.closeSession(call.cookies.get(State.SESSION_COOKIE));
                return Reply.ok("Signed out", null)
                        .header("Set-Cookie", State.SESSION_COOKIE + "=; Path=/; Max-Age=0");
            }
        });
        server.route("/login/", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                return Reply.fail("Unknown operation: " + call.param("op"));
            }
        });
        server.route("/api/", "civ", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                State.Member referrer = state.memberByInviteCode(call.param("ivc"));
                if (referrer == null) {
                    return Reply.fail("Unknown invitation code");
                }
                JsonObject json = new JsonObject();
                json.addProperty("fullname", referrer.name);
                json.addProperty("avatar", referrer.avatar == null ? null : absolute(call, referrer.avatar));
                json.addProperty("coin", state.settings.invite_coin);
                return Reply.ok("Invited by " + referrer.name, json);
            }
        });
        server.route("/api/", "cig", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                String cc = call.param("cc");
                for (String tier : state.settings.top_tier) {
                    if (tier.equalsIgnoreCase(cc)) {
                        return Reply.ok("Top tier country", null);
                    }
                }
                return Reply.fail("Not a top tier country: " + cc);
            }
        });
        server.route("/api/", "gui", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                State.Member m = call.member();
                if (m == null) {
                    return Reply.fail(NOT_SIGNED_IN);
                }
                JsonObject json = new JsonObject();
                json.add("profile", profile(call, m));
                json.addProperty("tos", call.base() + "/page/?ty=tos");
                return Reply.ok("OK", json);
            }
        });

        server.route("/notice/", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                JsonObject notice = state.notice.deepCopy();
                for (String key : new String[]{"update", "upgrade", "migrate"}) {
                    if (notice.has(key) && notice.get(key).isJsonPrimitive()) {
                        notice.addProperty(key, absolute(call, notice.get(key).getAsString()));
                    }
                }
                return Reply.json(notice);
            }
        });

        server.route("/history/", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                State.Member m = call.member();
                return m == null ? Reply.fail(NOT_SIGNED_IN) : history(call, m, call.param("htype"));
            }
        });
        // Config.sampleEnabled: the sample history is the first member's cashback history
        server.route("/sample_history.json", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                return history(call, state.members.get(0), "cashback");
            }
        });

        server.route("/affiliate/", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                State.Member m = call.member();
                if (m == null) {
                    return Reply.fail(NOT_SIGNED_IN);
                }
                String url = call.param("url");
                for (JsonElement a : state.affiliates) {
                    String click = a.getAsJsonObject().get("click_url").getAsString();
                    if (url != null && (url.equals(click) || url.endsWith(click))) {
                        synchronized (state) {
                            m.clicks++;
                        }
                        return Reply.ok(a.getAsJsonObject().get("name").getAsString(), null);
                    }
                }
                return Reply.fail("Unknown affiliate link");
            }
        });

        server.route("/email/", "uem", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                State.Member m = call.member();
                if (m == null) {
                    return Reply.fail(NOT_SIGNED_IN);
                }
                String email = call.param("em");
                if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return Reply.fail("Not an email address");
                }
                synchronized (state) {
                    m.email = email;
                }
                return Reply.ok("Email saved", null);
            }
        });

        // common.EarnTab.backend.AdBackend
        server.route("/offers/", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                State.Member m = call.member();
                if (m == null) {
                    return Reply.fail(NOT_SIGNED_IN);
                }
                JsonArray ads = new JsonArray();
                synchronized (state) {
                    for (JsonObject offer : state.offers) {
                        if (install(m, offer.get("ad_id").getAsString()) == null) {
                            JsonObject ad = offer.deepCopy();
                            ad.addProperty("icon", absolute(call, ad.get("icon").getAsString()));
                            ad.addProperty("tracking_link", absolute(call, ad.get("tracking_link").getAsString()));
                            ads.add(ad);
                        }
                    }
                    m.impressions += ads.size();
                }
                JsonObject json = new JsonObject();
                json.add("ads", ads);
                json.addProperty("no_offer", ads.size() == 0);
                if (ads.size() == 0) {
                    json.addProperty("reason", "all offers taken");
                }
                return Reply.ok("OK", json);
            }
        });
        server.route("/affiliates/", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                if (call.member() == null) {
                    return Reply.fail(NOT_SIGNED_IN);
                }
                JsonArray list = new JsonArray();
                for (JsonElement a : state.affiliates) {
                    JsonObject item = a.getAsJsonObject().deepCopy();
                    item.addProperty("image", absolute(call, item.get("image").getAsString()));
                    item.addProperty("click_url", absolute(call, item.get("click_url").getAsString()));
                    list.add(item);
                }
                JsonObject json = new JsonObject();
                json.add("affiliates", list);
                return Reply.ok("OK", json);
            }
        });

        // torvito.backend.InstalledBackend: the member starts an offer's install
        server.route("/installs/", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                State.Member m = call.member();
                if (m == null) {
                    return Reply.fail(NOT_SIGNED_IN);
                }
                String adId = call.param("aid");
                JsonObject offer = state.offer(adId);
                if (offer == null) {
                    return Reply.fail("Unknown offer");
                }
                synchronized (state) {
                    if (install(m, adId) != null) {
                        return Reply.fail("Offer already taken");
                    }
                    State.Install i = new State.Install();
                    i.ad_id = adId;
                    i.timestamp = state.now();
                    i.status = "pending";
                    m.installs.add(i);
                    m.clicks++;
                }
                return Reply.ok("Install of " + offer.get("title").getAsString() + " tracked", null);
            }
        });

        // Gigs: the task list, a YouTube video to watch, and its watched report
        StubServer.Route tasks = new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                JsonArray list = new JsonArray();
                for (JsonElement c : state.gig_categories) {
                    JsonObject item = c.getAsJsonObject().deepCopy();
                    item.addProperty("icon", absolute(call, item.get("icon").getAsString()));
                    item.addProperty("url", absolute(call, item.get("url").getAsString()));
                    list.add(item);
                }
                return Reply.json(list);
            }
        };
        StubServer.Route getVideo = new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                State.Member m = call.member();
                if (m == null) {
                    return Reply.fail(NOT_SIGNED_IN);
                }
                return nextVideo(state, m, "OK");
            }
        };
        StubServer.Route watched = new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                State.Member m = call.member();
                if (m == null) {
                    return Reply.fail(NOT_SIGNED_IN);
                }
                String tid = call.param("tid");
                String hash = decode(call.param("hsh"));
                Integer issued = state.issuedAt(m, tid);
                if (tid == null || issued == null || !(tid + "," + issued).equals(hash)) {
                    return Reply.fail("This video was not handed out to you");
                }
                State.Video video = state.video(tid);
                synchronized (state) {
                    if (m.watched.contains(tid)) {
                        return Reply.fail("This video is already credited");
                    }
                    m.watched.add(tid);
                    m.coins += video.coin;
                }
                return nextVideo(state, m, video.coin + " coins credited");
            }
        };
        for (String prefix : new String[]{"", "/app"}) {
            server.route(prefix + "/tasks/", tasks);
            server.route(prefix + "/task/", "get_video", getVideo);
            server.route(prefix + "/task/", "watched", watched);
            server.route(prefix + "/task/", new StubServer.Route() {
                @Override
                public Reply handle(Call call) {
                    return Reply.fail("Unknown operation: " + call.param("op"));
                }
            });
        }

        // Config.flagAd: the sample video file GigsBackend reads instead: the first video
        server.route("/s/sample/youtube_view_json.json", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                State.Video v = state.videos.get(0);
                JsonObject json = new JsonObject();
                json.addProperty("gid", v.gid);
                json.addProperty("ts", state.now());
                json.add("video_info", v.video_info);
                return Reply.ok("Sample video", json);
            }
        });

        // torvito.backend.GamesBackend: a game page's link, signed for the member
        server.route("/games/encrypt/", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                State.Member m = call.member();
                if (m == null) {
                    return Reply.fail(NOT_SIGNED_IN);
                }
                String link = call.param("link");
                JsonObject params;
                try {
                    params = new JsonParser().parse(decode(call.param("code"))).getAsJsonObject();
                } catch (RuntimeException e) {
                    return Reply.fail("Unreadable game code");
                }
                int t = params.has("t") ? params.get("t").getAsInt() : 0;
                String v = params.has("v") ? params.get("v").getAsString() : "";
                if (link == null || link.isEmpty() || v.isEmpty() || Math.abs(state.now() - t) > 600) {
                    return Reply.fail("Game code expired");
                }
                String key = encode(m.uid + "," + v + "," + t);
                JsonObject json = new JsonObject();
                json.addProperty("callback", "encryptCallback("
                        + new JsonPrimitive(link + (link.contains("?") ? "&" : "?") + "key=" + key) + ")");
                return Reply.ok("OK", json);
            }
        });

        // Profile.claim_gem: the daily gem, once per reset time
        server.route("/gem/claim/", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                State.Member m = call.member();
                if (m == null) {
                    return Reply.fail(NOT_SIGNED_IN);
                }
                synchronized (state) {
                    int left = resetLeft(state, m);
                    if (left > 0) {
                        return Reply.fail("Next gem in " + left + " seconds");
                    }
                    m.gems += state.settings.daily_gem;
                    m.last_free_gem = state.now();
                }
                return Reply.ok(state.settings.daily_gem + " gem claimed", null);
            }
        });
        // Referrer.gem_url: the gem for a member this one invited, once
        server.route("/gem/referral/", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                State.Member m = call.member();
                if (m == null) {
                    return Reply.fail(NOT_SIGNED_IN);
                }
                State.Member invited = state.member(call.intParam("uid", 0));
                synchronized (state) {
                    if (invited == null || invited.referrer != m.uid) {
                        return Reply.fail("Not a member you invited");
                    }
                    if (invited.referral_claimed) {
                        return Reply.fail("Gem already claimed");
                    }
                    invited.referral_claimed = true;
                    m.gems += state.settings.referral_gem;
                }
                return Reply.ok(state.settings.referral_gem + " gems claimed", null);
            }
        });

        // Short links (Link.checkRedirect follows them) and the update APK of the notice
        for (final Map.Entry<String, String> e : state.redirects.entrySet()) {
            server.route(e.getKey(), new StubServer.Route() {
                @Override
                public Reply handle(Call call) {
                    return Reply.redirect(e.getValue());
                }
            });
        }
        server.route("/download/", new StubServer.Route() {
            @Override
            public Reply handle(Call call) throws IOException {
                return new Reply(200, "application/vnd.android.package-archive", apk(state));
            }
        });
    }

    /** The member's referral ("referrer") or cashback ("cashback") history. */
    static Reply history(Call call, State.Member m, String type) {
        State state = call.state;
        JsonArray pending = new JsonArray();
        JsonArray completed = new JsonArray();
        if ("referrer".equals(type)) {
            for (State.Member r : state.referralsOf(m)) {
                JsonObject item = new JsonObject();
                item.addProperty("timestamp", r.joined);
                item.addProperty("name", r.name);
                // a claimed referral keeps the key, null: the app tells a Referrer by it
                item.add("gem_url", r.referral_claimed ? JsonNull.INSTANCE
                        : new JsonPrimitive(call.base() + "/gem/referral/?uid=" + r.uid));
                (r.referral_claimed ? completed : pending).add(item);
            }
        } else if ("cashback".equals(type)) {
            synchronized (state) {
                for (State.Cashback c : m.cashbacks) {
                    JsonObject item = new JsonObject();
                    item.addProperty("timestamp", String.valueOf(c.timestamp));
                    item.addProperty("title", c.title);
                    item.addProperty("coins", c.coins);
                    ("completed".equals(c.status) ? completed : pending).add(item);
                }
                for (State.Install i : m.installs) {
                    JsonObject offer = state.offer(i.ad_id);
                    if (offer != null) {
                        JsonObject item = offer.deepCopy();
                        item.addProperty("timestamp", i.timestamp);
                        ("completed".equals(i.status) ? completed : pending).add(item);
                    }
                }
            }
        } else {
            return Reply.fail("Unknown history type: " + type);
        }
        JsonObject json = new JsonObject();
        json.add("pending", pending);
        json.add("completed", completed);
        return Reply.ok("OK", json);
    }

    static Reply register(Call call) {
        State state = call.state;
        String sid = call.param("sid");
        String name = call.param("nm");
        if (sid == null || sid.isEmpty()) {
            return Reply.fail("An account id is needed to sign up");
        }
        if (name == null || name.isEmpty()) {
            // a phone sign-up sends no name: the member is known by the number
            name = call.param("phn") != null ? call.param("phn") : sid;
        }
        State.Member referrer = null;
        String code = call.param("ivc");
        if (code != null && !code.isEmpty()) {
            referrer = state.memberByInviteCode(code);
            if (referrer == null) {
                return Reply.fail("Unknown invitation code");
            }
        }
        synchronized (state) {
            State.Member m = state.memberBySid(sid);
            if (m != null) {
                return Reply.ok("Already a member", null);
            }
            m = state.addMember(sid, name);
            m.email = call.param("em");
            m.phone = call.param("phn");
            if (referrer != null && referrer != m) {
                m.referrer = referrer.uid;
                m.coins += state.settings.invite_coin;
            }
        }
        return Reply.ok("Welcome, " + name, null);
    }

    static JsonObject profile(Call call, State.Member m) {
        State state = call.state;
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        JsonObject p = new JsonObject();
        synchronized (state) {
            p.addProperty("uid", m.uid);
            p.addProperty("u_name", m.name);
            p.addProperty("u_mail", m.email);
            p.addProperty("u_avatar", m.avatar == null ? null : absolute(call, m.avatar));
            p.addProperty("coin", format.format(m.coins));
            p.addProperty("gems", format.format(m.gems));
            p.addProperty("is_vip", m.vip);
            p.addProperty("joined", m.joined);
            p.addProperty("invite_code", m.invite_code);
            p.addProperty("invite_url", call.base() + "/invite/?ivc=" + m.invite_code);
            p.addProperty("share_url", call.base() + "/invite/?ivc=" + m.invite_code);
            p.addProperty("invite_coin", String.valueOf(state.settings.invite_coin));
            p.addProperty("default_referrer_coin", format.format(state.settings.invite_coin));
            p.addProperty("referral_gem", state.settings.referral_gem);
            p.addProperty("referral_gem_steps", state.settings.referral_gem_steps);
            p.addProperty("lifetime_earned", state.settings.referral_lifetime);
            p.addProperty("geo", call.param("ct") == null ? "" : call.param("ct"));
            p.addProperty("intercom", m.intercom);
            if ("1".equals(call.param("sdk"))) {
                // the invitation data is asked for from a member who joined with an invitation code
                p.addProperty("enable_referral_sdk", m.referrer != 0 ? 1 : 0);
            }
            p.addProperty("claim_gem", call.base() + "/gem/claim/");
            if (m.last_free_gem > 0) {
                p.addProperty("last_free_gem", String.valueOf(m.last_free_gem));
            }
            p.addProperty("gem_reset_duration", resetLeft(state, m));
            p.addProperty("videos_watched", m.watched.size());
            p.addProperty("videos_gem", m.videos_gem);
            int installs = 0;
            for (State.Install i : m.installs) {
                if ("completed".equals(i.status)) {
                    installs++;
                }
            }
            JsonObject stats = new JsonObject();
            stats.addProperty("impression", m.impressions);
            stats.addProperty("click", m.clicks);
            stats.addProperty("installs", installs);
            p.add("stats", stats);
            int day = 24 * 60 * 60;
            p.addProperty("current_vpn_click", encode(String.valueOf(Math.min(m.clicks, state.settings.max_vpn_click))));
            p.addProperty("max_vpn_click", encode(String.valueOf(state.settings.max_vpn_click)));
            p.addProperty("next_vpn_click_reset", (state.now() / day + 1) * day);
            if (state.settings.double_bonus_max_coin > 0) {
                JsonObject bonus = new JsonObject();
                bonus.addProperty("countdown", day - state.now() % day);
                bonus.addProperty("max_coin", state.settings.double_bonus_max_coin);
                p.add("double_bonus_dialog", bonus);
            }
            if (state.settings.quest_goal > 0) {
                int week = 7 * day;
                JsonObject quest = new JsonObject();
                quest.addProperty("achievePercentage", Math.min(100, installs * 100 / state.settings.quest_goal));
                quest.addProperty("quest_end_time", (state.now() / week + 1) * week);
                quest.addProperty("content", state.settings.quest_content);
                p.add("quest", quest);
            }
        }
        return p;
    }

    /** Seconds until the member may claim the daily gem again, 0 when it can be claimed. */
    static int resetLeft(State state, State.Member m) {
        if (m.last_free_gem == 0) {
            return 0;
        }
        return Math.max(0, m.last_free_gem + state.settings.gem_reset_duration - state.now());
    }

    static State.Install install(State.Member m, String adId) {
        for (State.Install i : m.installs) {
            if (i.ad_id.equals(adId)) {
                return i;
            }
        }
        return null;
    }

    /** The first video the member has not watched yet, handed out now. */
    static Reply nextVideo(State state, State.Member m, String message) {
        synchronized (state) {
            for (State.Video v : state.videos) {
                if (!m.watched.contains(v.gid)) {
                    int ts = state.now();
                    state.issue(m, v, ts);
                    JsonObject json = new JsonObject();
                    json.addProperty("gid", v.gid);
                    json.addProperty("ts", ts);
                    json.add("video_info", v.video_info);
                    return Reply.ok(message, json);
                }
            }
        }
        return Reply.fail("No more videos to watch today");
    }

    /** A path of this server made whole with the address the app reached it by. */
    static String absolute(Call call, String url) {
        return url.startsWith("/") ? call.base() + url : url;
    }

    /** Utils.encryptString of the app: URL-safe Base64 of the UTF-8 text. */
    static String encode(String text) {
        return Base64.getUrlEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Utils.decryptString of the app; null when it is not that encoding. */
    static String decode(String text) {
        try {
            return text == null ? null : new String(Base64.getUrlDecoder().decode(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The update APK the notice names: a zip holding the app's version. */
    static byte[] apk(State state) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(state.notice.get("version").getAsString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
