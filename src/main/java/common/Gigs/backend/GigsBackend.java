/*
 * Wraps the server calls for gig tasks: fetching task categories, fetching a YouTube video task
 * and reporting a watched video. Each call first checks connectivity, sends a request whose query
 * comes from getParams keyed by the call's tag, and parses the body with the app's Gson into a
 * Result. Failures map to three codes: OFFLINE with no connection, NETWORK when the request fails
 * or has no body, DATA when parsing fails or yields nothing. The constructor picks the host once
 * from Config, and Config.flagAd sends both YouTube calls to a fixed JSON file instead.
 */
package common.Gigs.backend;

import android.content.Context;
import android.os.Bundle;

import torvito.core.App;
import torvito.core.Config;
import torvito.core.Http;
import torvito.core.Result;
import torvito.util.Utils;

import com.google.gson.JsonSyntaxException;

import common.Youtube.backend.YoutubeGigsResponse;

import java.util.HashMap;
import java.util.Map;

public class GigsBackend {
    /**
     * These are constant variables, which lets getParams use them as switch case labels even
     * though they are instance fields.
     */
    private final String TASK_GET_TASKS = "GigsBackend.getTasks";
    private final String TASK_GET_YOUTUBE = "GigsBackend.getYoutube";
    private final String TASK_VERIFY_YOUTUBE = "GigsBackend.verifiyYoutube";
    private String GIGS_TASKS_URL;
    private String GIGS_TASK_URL;

    /**
     * Bundle keys that callers fill for verifyWatchedYtVideo; "tid" is also the query parameter
     * name sent to the server.
     */
    public static final String YOUTUBE_GIGS_ID = "tid";
    public static final String YOUTUBE_TIMESTAMP = "ts";
    private final Context mContext;

    public GigsBackend(Context context) {
        if (Config.isAlternateHost()) {
            GIGS_TASKS_URL = "https://www.alt-host.example/app/tasks/?";
            GIGS_TASK_URL = "https://www.alt-host.example/app/task/?";
        } else {
            GIGS_TASKS_URL = "https://app.main-host.example/tasks/?";
            GIGS_TASK_URL = "https://app.main-host.example/task/?";
        }
        mContext = context;
    }

    public Result getTasks() {
        if (!Utils.isNetworkConnected()) {
            return new Result(torvito.core.Error.OFFLINE);
        }
        Result result = Http.newRequest()
                .url(GIGS_TASKS_URL)
                .params(getParams(TASK_GET_TASKS, null))
                .tag(TASK_GET_TASKS)
                .execute();

        String data;
        if (result.isSuccess() && (data = (String) result.getData()) != null) {
            GigsCatResponse[] responses = null;
            try {
                responses = App.getGson().fromJson(data, GigsCatResponse[].class);
            } catch (JsonSyntaxException e) {}
            // An empty array counts as bad data, so a successful Result always carries at least
            // one category.
            if (responses != null && responses.length > 0) {
                return new Result(null, responses);
            } else {
                return new Result(torvito.core.Error.DATA);
            }
        } else {
            return new Result(torvito.core.Error.NETWORK);
        }
    }

    public Result getYtVideo() {
        if (!Utils.isNetworkConnected()) {
            return new Result(torvito.core.Error.OFFLINE);
        }

        Result result;
        // With flagAd set the request goes to a fixed JSON file, without the task parameters or
        // tag.
        if (Config.flagAd) {
            result = Http.newRequest()
                    .url("https://files.example/s/sample/youtube_view_json.json?dl=1")
                    .execute();
        } else {
            result = Http.newRequest()
                    .url(GIGS_TASK_URL)
                    .params(getParams(TASK_GET_YOUTUBE, null))
                    .tag(TASK_GET_YOUTUBE)
                    .execute();
        }

        String data;
        if (result.isSuccess() && (data = (String) result.getData()) != null) {
            YoutubeGigsResponse response = null;
            try {
                response = App.getGson().fromJson(data, YoutubeGigsResponse.class);
            } catch (JsonSyntaxException e) {}
            if (response != null) {
                return new Result(null, response);
            } else {
                return new Result(torvito.core.Error.DATA);
            }
        } else {
            return new Result(torvito.core.Error.NETWORK);
        }
    }

    public Result verifyWatchedYtVideo(Bundle data) {
        if (!Utils.isNetworkConnected()) {
            return new Result(torvito.core.Error.OFFLINE);
        }
        Result result;
        // Under flagAd this reads the same fixed file as getYtVideo, so the data bundle is not
        // sent.
        if (Config.flagAd) {
            result = Http.newRequest()
                    .url("https://files.example/s/sample/youtube_view_json.json?dl=1")
                    .execute();
        } else {
            result = Http.newRequest()
                    .url(GIGS_TASK_URL)
                    .params(getParams(TASK_VERIFY_YOUTUBE, data))
                    .tag(TASK_VERIFY_YOUTUBE)
                    .execute();
        }

        String response;
        if (result.isSuccess() && (response = (String) result.getData()) != null) {
            YoutubeGigsResponse yt = null;
            try {
                yt = App.getGson().fromJson(response, YoutubeGigsResponse.class);
            } catch (JsonSyntaxException e) {}
            if (yt != null) {
                return new Result(null, yt);
            } else {
                return new Result(torvito.core.Error.DATA);
            }
        } else {
            return new Result(torvito.core.Error.NETWORK);
        }
    }

    private Map<String, String> getParams(String tag, Bundle data) {
        Map<String, String> params = new HashMap<>();
        params.put("view", "json");
        // There is no default case: an unknown tag gets only view=json.
        switch (tag) {
            case TASK_GET_TASKS:
                break;
            case TASK_GET_YOUTUBE:
                params.put("op", "get_video");
                break;
            case TASK_VERIFY_YOUTUBE:
                params.put("op", "watched");
                // Without a "tid" entry only view and op are sent, with no id or hash.
                if (data != null
                        && data.containsKey(YOUTUBE_GIGS_ID)) {
                    String gigId = data.getString(YOUTUBE_GIGS_ID);
                    params.put(YOUTUBE_GIGS_ID, gigId);
                    // The hash input is the id, a comma and the timestamp int, e.g. tid "42" and
                    // ts 1700 give "42,1700"; a missing ts reads as 0 from the Bundle.
                    params.put("hsh", Utils.encryptString(data.getString(YOUTUBE_GIGS_ID) + "," + data.getInt(YOUTUBE_TIMESTAMP)));
                }
                break;
        }
        return params;
    }
}
