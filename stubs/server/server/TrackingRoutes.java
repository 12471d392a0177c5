/*
 * Part of the stand-in for the app's own web server: the ad routes. /tracking/ takes the
 * invitation data com.torvito.TorvitoAdTrackingService sends once after a new install (ivc, the
 * invitation code; em, phm, cc, grp, hash, app_key, debug): it credits the install to the member
 * whose code it names (the member's referrer, unless one is set) and answers the tracking URL;
 * a member's data is taken once. /video/ credits a rewarded video PassiveVideoActivity showed:
 * it counts as a watched video, and every notice video.per_gem watched ones give a gem.
 */
package server;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

public class TrackingRoutes {

    public static void register(StubServer server) {
        final State state = server.state();
        final Set<Integer> tracked = new HashSet<>();

        server.route("/tracking/", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                State.Member m = call.member();
                if (m == null) {
                    return Reply.fail(AppRoutes.NOT_SIGNED_IN);
                }
                State.Member inviter = state.memberByInviteCode(call.param("ivc"));
                if (inviter == null || inviter.uid == m.uid) {
                    return Reply.fail("Unknown invitation code: " + call.param("ivc"));
                }
                synchronized (state) {
                    if (!tracked.add(m.uid)) {
                        return Reply.fail("The invitation data of this member was already received");
                    }
                    if (m.referrer == 0) {
                        m.referrer = inviter.uid;
                    }
                }
                JsonObject json = new JsonObject();
                json.addProperty("tracking_url", call.base() + "/invite/?ivc=" + inviter.invite_code + "&mid=" + m.uid);
                return Reply.ok("Invitation recorded", json);
            }
        });

        server.route("/video/", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                State.Member m = call.member();
                if (m == null) {
                    return Reply.fail(AppRoutes.NOT_SIGNED_IN);
                }
                int perGem = Math.max(1, state.notice.getAsJsonObject("video").get("per_gem").getAsInt());
                JsonObject json = new JsonObject();
                String message;
                synchronized (state) {
                    m.watched.add("rewarded:" + call.param("network") + ":" + state.now());
                    int rewarded = 0;
                    for (String w : m.watched) {
                        if (w.startsWith("rewarded:")) {
                            rewarded++;
                        }
                    }
                    if (rewarded % perGem == 0) {
                        m.gems += 1;
                        m.videos_gem += 1;
                        message = "Video watched: 1 gem added";
                    } else {
                        message = "Video watched: " + (perGem - rewarded % perGem) + " more for a gem";
                    }
                    json.addProperty("videos_watched", m.watched.size());
                    json.addProperty("videos_gem", m.videos_gem);
                    json.addProperty("gems", m.gems);
                }
                return Reply.ok(message, json);
            }
        });
    }
}
