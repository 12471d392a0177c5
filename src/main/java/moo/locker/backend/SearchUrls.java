package moo.locker.backend;

import torvito.core.Http;

/**
 * The search page's URLs, on the host the server setting names.
 */
public class SearchUrls {
    private static final String BASE = Http.getServerUrl().replaceAll("/+$", "");

    /**
     * The web search page; the query string follows.
     */
    public static final String SEARCH_URL = BASE + "/search/?";
    static final String SUGGESTIONS_URL = BASE + "/lockscreen/suggestions";
    public static final String LOG_SEARCH_URL = BASE + "/lockscreen/log_search";
}
