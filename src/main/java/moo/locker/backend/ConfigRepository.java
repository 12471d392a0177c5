package moo.locker.backend;

import android.preference.PreferenceManager;

import com.google.gson.JsonSyntaxException;

import moo.locker.backend.model.NoticeResponse;
import moo.locker.base.AppContext;

/**
 * The notice the app hands the lock screen (AdLauncher.setNotice), kept in the default
 * preferences so the lock screen finds it after a restart.
 */
public class ConfigRepository {
    private static final String KEY_NOTICE = "locker_notice";

    private static String cachedJson;
    private static NoticeResponse cached;

    public static void setNotice(String json) {
        PreferenceManager.getDefaultSharedPreferences(AppContext.getContext())
                .edit().putString(KEY_NOTICE, json).apply();
    }

    /**
     * The stored notice, or null when the app has not handed one over or it does not parse.
     */
    public static synchronized NoticeResponse getNotice() {
        String json = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext())
                .getString(KEY_NOTICE, null);
        if (json == null) {
            return null;
        }
        if (!json.equals(cachedJson)) {
            try {
                cached = AppContext.getGson().fromJson(json, NoticeResponse.class);
            } catch (JsonSyntaxException e) {
                cached = null;
            }
            cachedJson = json;
        }
        return cached;
    }
}
