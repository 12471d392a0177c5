/*
 * Fetches a notice/update payload from Link.noticeUrl(), caches the raw JSON in the default
 * SharedPreferences, and compares dotted version strings. fetchNotice stores the body under
 * "update_response", together with a timestamp in seconds, only after the body parses.
 * getCachedNotice reads that same key back.
 */
package torvito.backend;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import torvito.backend.model.NoticeResponse;
import torvito.core.App;
import torvito.core.Error;
import torvito.core.Http;
import torvito.core.Result;
import torvito.util.Utils;

import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

public class NoticeBackend {

    public static NoticeResponse getCachedNotice() {
        // Gson returns null for a null string, so an empty cache and an unparsable one both yield
        // null.
        String json = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("update_response", null);

        NoticeResponse response = null;
        try {
            response = App.getGson().fromJson(json, NoticeResponse.class);
        } catch (JsonSyntaxException ignored) {}

        return response;
    }

    public Result fetchNotice() {
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(App.getInstance());

        if (!Utils.isNetworkConnected()) {
            return new Result(Error.OFFLINE);
        }

        final String url = Link.noticeUrl();

        // The request carries an empty parameter map and the tag "NoticeBackend.get.tag".
        final Result result = Http.newRequest()
                .url(url)
                .param(new HashMap<String, String>())
                .tag(tagFor(GET))
                .execute();

        if (result.isSuccess()) {
            String json = (String) result.getData();
            if (json != null) {
                NoticeResponse noticeResponse = null;
                try {
                    noticeResponse = App.getGson().fromJson(json, NoticeResponse.class);
                } catch (JsonSyntaxException ignored) {
                }
                // The raw body is cached, not a re-serialized object, so a later getCachedNotice
                // parses exactly what the server sent.
                if (noticeResponse != null) {
                    prefs.edit()
                            .putString("update_response", json)
                            .putInt("update_timestamp", Utils.getCurrentSeconds())
                            .apply();
                    return toNoticeResult(noticeResponse);
                }

                return new Result(Error.DATA);
            }
        }

        return new Result(Error.NETWORK);
    }

    private static Result toNoticeResult(NoticeResponse response) {
        return new Result(null, response);
    }

    private static final int GET = 1;

    private String tagFor(int type) {
        StringBuilder builder = new StringBuilder(NoticeBackend.class.getSimpleName()).append(".");
        switch (type) {
            case GET:
                builder.append("get").append(".").append("tag");
                break;
        }

        return builder.toString();
    }

    /**
     * Compares the versions part by part as integers; for example, current "1.9" and update "1.10"
     * compare 10 > 9 and give true. A null or identical update gives false, and the first lower
     * part returns false at once. When the installed string has fewer parts, its missing parts
     * count as 0. When the update has fewer parts, the index error is thrown before the installed
     * part is parsed, so that position counts as equal.
     */
    public static boolean isNewerVersion(String currentVersion, String updateVersion) {
        if (updateVersion == null || updateVersion.equals(currentVersion))
            return false;

        String[] downloaded = updateVersion.split("\\.");
        String[] installed  = currentVersion.split("\\.");

        for (int t = 0; t < Math.max(installed.length, downloaded.length); ++t) {
            int d = 0;
            int i = 0;

            try {
                d = Integer.parseInt(downloaded[t]);
                i = Integer.parseInt(installed[t]);
            } catch (IndexOutOfBoundsException ignored) {}

            if (d > i) return true;
            else if (d < i) return false; // Roll Back
        }

        return false;
    }
}
