/*
 * Part of the stand-in for the app's own web server: the lock screen's routes (moo.locker).
 * /lockscreen/ads hands the signed-in member's lock screen the offers it has not taken (icon and
 * tracking link made absolute); /lockscreen/unlock counts an unlock as an ad impression of the
 * member (the session's, else the uid sent); /lockscreen/suggestions answers the search page's
 * text with the offers whose title holds it (type "offer") and then the web searches of
 * WEB_SEARCHES that hold it (type "web"), up to limit; /lockscreen/log_search counts an installed
 * app opened from the search page on its offer ("opens"). An offer's tracking link (GET or the
 * HEAD request of HeadRequestService) counts a click on the offer ("clicks") and of the member,
 * and redirects to the offer's store URL.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

public class LockerRoutes {
    static final String[] WEB_SEARCHES = {
            "weather today", "news", "football scores", "easy dinner recipes", "movies near me",
            "currency converter", "translate", "puzzle games"};

    public static void register(StubServer server) {
        final State state = server.state();

        server.route("/lockscreen/ads", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                State.Member m = call.member();
                if (m == null) {
                    return Reply.fail(AppRoutes.NOT_SIGNED_IN);
                }
                JsonArray ads = new JsonArray();
                synchronized (state) {
                    for (JsonObject offer : state.offers) {
                        if (AppRoutes.install(m, offer.get("ad_id").getAsString()) == null) {
                            JsonObject ad = offer.deepCopy();
                            ad.addProperty("icon", AppRoutes.absolute(call, ad.get("icon").getAsString()));
                            ad.addProperty("tracking_link", AppRoutes.absolute(call, ad.get("tracking_link").getAsString()));
                            ads.add(ad);
                        }
                    }
                }
                JsonObject json = new JsonObject();
                json.add("ads", ads);
                return Reply.ok("OK", json);
            }
        });

        server.route("/lockscreen/unlock", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                State.Member m = call.member();
                if (m == null) {
                    m = state.member(call.intParam("uid", 0));
                }
                if (m == null) {
                    return Reply.fail(AppRoutes.NOT_SIGNED_IN);
                }
                JsonObject json = new JsonObject();
                synchronized (state) {
                    m.impressions++;
                    json.addProperty("impressions", m.impressions);
                }
                return Reply.ok("Unlock recorded", json);
            }
        });

        server.route("/lockscreen/suggestions", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                String q = call.param("q") == null ? "" : call.param("q").trim().toLowerCase(Locale.US);
                int limit = call.intParam("limit", 5);
                JsonArray list = new JsonArray();
                if (!q.isEmpty()) {
                    synchronized (state) {
                        for (JsonObject offer : state.offers) {
                            String title = offer.get("title").getAsString();
                            if (list.size() < limit && title.toLowerCase(Locale.US).contains(q)) {
                                list.add(suggestion(title, offer.get("app_id").getAsString(), "offer"));
                            }
                        }
                    }
                    for (String search : WEB_SEARCHES) {
                        if (list.size() < limit && search.contains(q)) {
                            list.add(suggestion(search, null, "web"));
                        }
                    }
                }
                JsonObject json = new JsonObject();
                json.add("suggestions", list);
                return Reply.ok("OK", json);
            }
        });

        server.route("/lockscreen/log_search", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                JsonObject offer = offerOfApp(state, call.param("app_id"));
                if (offer == null) {
                    return Reply.fail("No offer for app " + call.param("app_id"));
                }
                synchronized (state) {
                    count(offer, "opens");
                }
                return Reply.ok("Opened " + offer.get("title").getAsString() + " from search", null);
            }
        });

        for (final JsonObject offer : state.offers) {
            server.route(offer.get("tracking_link").getAsString(), new StubServer.Route() {
                @Override
                public Reply handle(Call call) {
                    State.Member m = call.member();
                    synchronized (state) {
                        count(offer, "clicks");
                        if (m != null) {
                            m.clicks++;
                        }
                    }
                    return Reply.redirect(offer.get("url").getAsString());
                }
            });
        }
    }

    static JsonObject suggestion(String title, String appId, String type) {
        JsonObject s = new JsonObject();
        s.addProperty("title", title);
        s.addProperty("app_id", appId);
        s.addProperty("type", type);
        return s;
    }

    static JsonObject offerOfApp(State state, String appId) {
        synchronized (state) {
            for (JsonObject offer : state.offers) {
                if (offer.get("app_id").getAsString().equals(appId)) {
                    return offer;
                }
            }
        }
        return null;
    }

    static void count(JsonObject offer, String name) {
        JsonElement n = offer.get(name);
        offer.addProperty(name, n == null ? 1 : n.getAsInt() + 1);
    }
}
