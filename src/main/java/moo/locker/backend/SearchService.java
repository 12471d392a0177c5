package moo.locker.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import moo.locker.backend.model.AppSuggestion;
import moo.locker.backend.model.Search;
import moo.locker.base.AppContext;
import torvito.core.Http;
import torvito.core.Result;

/**
 * The search page's suggestions (from the server) and its history (kept on the device).
 */
public class SearchService {
    private static final String KEY_HISTORY = "locker_search_history";
    private static final int HISTORY_SIZE = 10;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingQuery;
    private int querySequence;

    public SearchService(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Asks the server for up to limit suggestions for the text after delayMillis; a newer query
     * replaces one still waiting, and an answer to an older query is dropped. The callback gets the
     * suggestions on the main thread, an empty list when suggestions are turned off, or null when
     * the server could not be reached.
     */
    public void querySuggestions(Context context, final String query, final int limit, long delayMillis,
                                 final SuggestionCallback callback, boolean enabled) {
        if (pendingQuery != null) {
            handler.removeCallbacks(pendingQuery);
            pendingQuery = null;
        }
        final int sequence = ++querySequence;
        if (!enabled) {
            callback.onSuggestions(new ArrayList<AppSuggestion>());
            return;
        }
        pendingQuery = new Runnable() {
            @Override
            public void run() {
                pendingQuery = null;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<AppSuggestion> suggestions = fetchSuggestions(query, limit);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (sequence == querySequence) {
                                    callback.onSuggestions(suggestions);
                                }
                            }
                        });
                    }
                });
            }
        };
        handler.postDelayed(pendingQuery, delayMillis);
    }

    private static List<AppSuggestion> fetchSuggestions(String query, int limit) {
        Map<String, String> params = new HashMap<>();
        params.put("q", query);
        params.put("limit", String.valueOf(limit));
        Result result = Http.newRequest().url(SearchUrls.SUGGESTIONS_URL).param(params).execute();
        if (!result.isSuccess() || result.getData() == null) {
            return null;
        }
        try {
            SuggestionsResponse response = AppContext.getGson().fromJson((String) result.getData(), SuggestionsResponse.class);
            List<AppSuggestion> suggestions = new ArrayList<>();
            if (response != null && response.suggestions != null) {
                for (Search search : response.suggestions) {
                    suggestions.add(new AppSuggestion(search.title, AppContext.getGson().toJson(search)));
                }
            }
            return suggestions;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Puts the text first in the history (once); type says what kind of search it was, which the
     * Search JSON (null for a web search) already tells when the entry is opened again.
     */
    public void saveHistory(String text, String type, String json) {
        List<HistoryEntry> entries = readHistory();
        Iterator<HistoryEntry> it = entries.iterator();
        while (it.hasNext()) {
            if (it.next().body.equals(text)) {
                it.remove();
            }
        }
        HistoryEntry entry = new HistoryEntry();
        entry.body = text;
        entry.json = json;
        entries.add(0, entry);
        while (entries.size() > HISTORY_SIZE) {
            entries.remove(entries.size() - 1);
        }
        prefs.edit().putString(KEY_HISTORY, AppContext.getGson().toJson(entries)).apply();
    }

    /**
     * The searches made, newest first.
     */
    public List<AppSuggestion> getHistory() {
        List<AppSuggestion> history = new ArrayList<>();
        for (HistoryEntry entry : readHistory()) {
            history.add(new AppSuggestion(entry.body, entry.json));
        }
        return history;
    }

    private List<HistoryEntry> readHistory() {
        String json = prefs.getString(KEY_HISTORY, null);
        List<HistoryEntry> entries = null;
        if (json != null) {
            try {
                entries = AppContext.getGson().fromJson(json, new TypeToken<List<HistoryEntry>>() {
                }.getType());
            } catch (JsonSyntaxException ignored) {
            }
        }
        return entries != null ? entries : new ArrayList<HistoryEntry>();
    }

    /**
     * The search page's parameters: the kind of search, then the given ones.
     */
    public static Map<String, String> buildParams(String type, Bundle params) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("type", type);
        for (String key : params.keySet()) {
            map.put(key, params.getString(key));
        }
        return map;
    }

    /**
     * The parameters as a URL query string: "a=1&b=2", names and values URL-encoded.
     */
    public static String toQueryString(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue() != null ? entry.getValue() : "", "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    public interface SuggestionCallback {
        void onSuggestions(List<AppSuggestion> suggestions);
    }

    private static class SuggestionsResponse {
        List<Search> suggestions;
    }

    private static class HistoryEntry {
        String body;
        String json;
    }
}
