package moo.locker.base;

import android.content.Context;

import com.google.gson.Gson;

import java.util.List;

import moo.locker.backend.model.Ad;
import torvito.core.App;

/**
 * The lock screen's application context, its Gson and the ads it holds for the lock screen's ad
 * page (set by LockscreenBackend, null until the server has answered).
 */
public class AppContext {

    private static final AppContext instance = new AppContext();
    private static Context context;
    private static Gson gson;

    private List<Ad> ads;

    public static AppContext getInstance() {
        return instance;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * The app's context (the one given to init when the app has none).
     */
    public static Context getContext() {
        return App.getInstance() != null ? App.getInstance() : context;
    }

    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public String serialize(Object object) {
        return getGson().toJson(object);
    }

    public synchronized List<Ad> getAds() {
        return ads;
    }

    public synchronized void setAds(List<Ad> ads) {
        this.ads = ads;
    }
}
