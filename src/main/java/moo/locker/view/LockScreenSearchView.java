/*
 * A lock-screen search panel: a floating search bar over a grid of suggestions, built once in the
 * constructor. Each change in the query goes to SearchService, whose callback fills the
 * SuggestionAdapter. Submitting a query or tapping a suggestion builds a search URL or offer and
 * hands it to the host activity. That host must be a LockScreenActivity, since every navigation
 * call casts to it. A home-key receiver is held only between attach and detach. The
 * suggestionsEnabled flag, set from notice changes, is forwarded with every suggestion query and
 * gates the history shown on focus.
 */
package moo.locker.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.arlib.floatingsearchview.util.Util;
import com.arlib.floatingsearchview.util.adapter.GestureDetectorListenerAdapter;
import com.arlib.floatingsearchview.util.adapter.OnItemTouchListenerAdapter;

import java.util.List;

import moo.locker.R;
import moo.locker.activity.LockScreenActivity;
import moo.locker.adapter.SuggestionAdapter;
import moo.locker.adapter.layout.SpanSizeLookup;
import moo.locker.base.Analytics2;
import moo.locker.base.AppContext;
import moo.locker.backend.ConfigRepository;
import moo.locker.backend.SearchService;
import moo.locker.backend.SearchUrls;
import moo.locker.backend.model.AppSuggestion;
import moo.locker.backend.model.NoticeResponse;
import moo.locker.backend.model.Search;
import torvito.common.CustomGridLayoutManager;
import moo.locker.common.NoticeChecker;
import moo.locker.common.SystemDialogReceiver;
import moo.locker.listener.HomeKeyListener;
import moo.locker.util.DeviceInfo;
import moo.locker.service.LogSearchService;

/**
 * The view is its own suggestion-click listener for the adapter and its own notice callback for
 * NoticeChecker.
 */
public class LockScreenSearchView extends RelativeLayout implements SuggestionAdapter.OnSuggestionClickListener, NoticeChecker.NoticeCallback {


    private FloatingSearchView searchView;
    private RecyclerView resultsList;

    private SearchService searchService;
    private SuggestionAdapter resultsAdapter;

    private SystemDialogReceiver homeKeyReceiver;

    /**
     * Host activity; every back, home and navigation path casts it to LockScreenActivity, so the
     * constructor must be given that type.
     */
    private Activity activity;
    /**
     * Read once in setUpViews; onNoticeChanged reads its force flags, and NoticeChecker.check is
     * started only when it is non-null.
     */
    private NoticeResponse notice;

    /**
     * Starts true, and only onNoticeChanged changes it.
     */
    private boolean suggestionsEnabled = true;
    private boolean initialized = false;

    public LockScreenSearchView(Activity context) {
        super(context);
        activity = context;
        setUpViews();
    }

    /**
     * true requests focus on the bar; false clears it, which in turn runs the onFocusCleared
     * handler set up below.
     */
    public void setSearchFocus(boolean focus) {
        if (focus) {
            searchView.setSearchFocused(true);
        } else {
            searchView.clearSearchFocus();
        }
    }

    private void setUpViews() {
        // Inflated without attaching so the listeners and list can be wired before the tree is
        // added with addView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_lockscreen_search, this, false);

        searchView = (FloatingSearchView) view.findViewById(R.id.floating_search_view);
        resultsList = (RecyclerView) view.findViewById(R.id.search_results_list);

        // init variables
        searchService = new SearchService(getContext());

        // init view
        setupSearchListeners();
        setupRecyclerView();

        // add view to layout
        addView(view);

        // The search view is fully built before the notice check starts, because a notice change
        // can flip suggestionsEnabled.
        notice = ConfigRepository.getNotice();
        if (notice != null) {
            NoticeChecker.check(getContext(), notice, this);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new receiver is created on each attach, and the one held is unregistered in
        // onDetachedFromWindow.
        homeKeyReceiver = new SystemDialogReceiver(getContext());
        homeKeyReceiver.setListener(new HomeKeyListener() {
            @Override
            public void onHomeKey() {
                ((LockScreenActivity) activity).showAdPage();
                // Home and recent-apps both show the ad page and then drop search focus, so the
                // keyboard and suggestions do not stay open.
                searchView.clearSearchFocus();
            }

            @Override
            public void onRecentApps() {
                ((LockScreenActivity) activity).showAdPage();
                searchView.clearSearchFocus();
            }
        });
        homeKeyReceiver.register();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (homeKeyReceiver != null) {
            // The null check covers a detach without an earlier attach.
            homeKeyReceiver.unregister();
        }
        super.onDetachedFromWindow();
    }

    // 按返回键
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // The back key is only acted on while searchView.isSearchBarFocused() is false, and only on key-down, so
        // one press is handled once. The event still goes to super, so normal back handling
        // continues.
        if (!searchView.isSearchBarFocused()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    ((LockScreenActivity) activity).showAdPage();
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    private void setupRecyclerView() {
       // The grid layout manager set at the end of this method replaces this linear one.
       LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
       resultsList.setLayoutManager(layoutManager);
        resultsList.setItemAnimator(null);
        //提供手势识别
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetectorListenerAdapter() {//这里提供隐藏键盘
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (null != activity) {
                    Util.closeSoftKeyboard(activity);//开始滑动就隐藏
                }
                // Returning false leaves the scroll gesture unconsumed.
                return false;
            }
        });
        resultsList.addOnItemTouchListener(new OnItemTouchListenerAdapter() {//给竖直的结果添加这个手势的处理
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {//滑动时交给手势识别处理
                gestureDetector.onTouchEvent(e);
                // Returning false never intercepts, so the list still scrolls and items still get
                // their clicks; the detector only watches.
                return false;
            }
        });
        resultsAdapter = new SuggestionAdapter();//输入的时候调用这个方法来显示 app_name 及 icon(RecycleView 的item设置)
        resultsAdapter.setOnSuggestionClickListener(this);//设置点击事件的监听
        resultsList.setAdapter(resultsAdapter);

        //makes the recycler view use a grid layout
        SpanSizeLookup sizeLookup = new SpanSizeLookup(resultsAdapter);
        // The span count and per-item spans come from SpanSizeLookup, which is built over the
        // adapter.
        CustomGridLayoutManager gridLayoutManager = new CustomGridLayoutManager(getContext(), sizeLookup.getSpanCount());
        gridLayoutManager.setSpanSizeLookup(sizeLookup);
        // This replaces the linear manager set above, so the grid is what the list uses.
        resultsList.setLayoutManager(gridLayoutManager);

    }

    private void setupSearchListeners() {
        searchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(final String oldQuery, final String newQuery) {
                // Results are cleared only when text goes from non-empty to empty, e.g. "ab" to
                // ""; any other change, including "" to "a", runs a new query.
                if (!oldQuery.equals("") && (newQuery.equals("") || newQuery.length() == 0)) {
                    resultsAdapter.clear();
                } else {
                    // suggestionsEnabled is forwarded unchanged with the query and the other
                    // arguments.
                    searchService.querySuggestions(getContext(), newQuery, 5, 0L, new SearchService.SuggestionCallback() {
                        @Override
                        public void onSuggestions(final List<AppSuggestion> suggestions) {
                            // A null result leaves the previous suggestions on screen.
                            if (null != suggestions) {
                                // The query that produced the results is passed along with them.
                                resultsAdapter.setSuggestions(suggestions, newQuery);
                            }
                        }
                    }, suggestionsEnabled);
                }

            }
        });

        //listen for when suggestion list item is clicked
        searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSearchAction(String query) {
                // An empty submit does nothing; otherwise the query is saved to history as "web"
                // with no JSON, logged, and opened as a search URL.
                if (query.length() > 0) {
                    searchService.saveHistory(query, "web", null);
                    Bundle params = new Bundle();
                    params.putString("search_query", query);
                    // The result of buildParams is turned into a URL-encoded query string, e.g.
                    // "a=1&b=2".
                    String search_query = SearchService.toQueryString(SearchService.buildParams("web", params));
                    Analytics2.logEvent("Search", "web", query);
                    ((LockScreenActivity) activity).openUrl(SearchUrls.SEARCH_URL + search_query);
                    Log.d("SearchView", "onSearchAction():" + query);
                }
            }


            // Left empty; suggestion taps reach this class through the adapter listener set in
            // setupRecyclerView instead.
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
            }
        });


        //listen for when the search suggestions view gains and loses focus
        searchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
                //show suggestions when search bar gains focus
                animateValue(0, 150, null);
                // Saved history is shown only when the bar is empty and suggestions are enabled;
                // otherwise the current results stay.
                if (searchView.getQuery() != null && searchView.getQuery().length() == 0 && suggestionsEnabled) {//根据输入的内容是否为空
                    resultsAdapter.setHistory(searchService.getHistory());
                }

                Log.d("SearchView", "onFocus()");
            }

            @Override
            public void onFocusCleared() {

                animateValue(150, 0, null);

                // The input manager comes from the application context, and the token is this
                // view's window.
                InputMethodManager imm = (InputMethodManager) AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(),
                        0);
                // Clears Android view focus on the search view after hiding the keyboard.
                searchView.clearFocus();

                Log.d("SearchView", "onFocusCleared()");
            }

        });


        searchView.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {
            @Override
            public void onHomeClicked() {

                Log.d("SearchView", "onHomeClicked()");
            }
        });


    }

    /**
     * Runs a value animation between start and end; the animated value is not applied to any view.
     */

    private void animateValue(int start, int end, Animator.AnimatorListener listener) {
        // Each call creates and starts a new animator; earlier ones are not cancelled.
        ValueAnimator anim = ValueAnimator.ofInt(start, end);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
            }
        });
        if (listener != null) {
            anim.addListener(listener);
        }
        // Duration in milliseconds.
        anim.setDuration(350);
        anim.start();
    }

    //将suggestion点击操作操作定义在这里
    @Override
    public void onSuggestionClicked(SearchSuggestion appSuggestion) {
        // Focus is cleared first, so the bar closes whichever branch below runs.
        searchView.clearFocus();
        //detect the type
        AppSuggestion suggestion = (AppSuggestion) appSuggestion;
        // A suggestion with JSON is an app or offer entry; one without is a plain text query sent
        // to web search.
        if (suggestion.getJson() != null) {
            Search search = AppContext.getGson().fromJson(suggestion.getJson(), Search.class);
            // If parsing yields null, nothing happens beyond the focus clear above.
            if (search != null) {
                // Installed apps are saved as "installed", logged, reported to LogSearchService
                // with title and id, and opened by app id.
                if (DeviceInfo.isAppInstalled(search.app_id)) {
                    searchService.saveHistory(suggestion.getBody(), "installed", suggestion.getJson());
                    Analytics2.logEvent("Search", "installed_app", search.title);
                    //send log search
                    Intent service = new Intent(activity.getApplicationContext(), LogSearchService.class);
                    service.putExtra("installed_app_title", search.title);
                    service.putExtra("installed_app_id", search.app_id);
                    activity.startService(service);
                    ((LockScreenActivity) activity).openOffer(search.app_id, "installed");
                } else {
                    //只要点击就put
                    searchService.saveHistory(suggestion.getBody(), "web", suggestion.getJson());
                    Bundle params = new Bundle();
                    params.putString("search_query_title", search.title);
                    params.putString("search_query_app_id", search.app_id);
                    params.putString("search_query", search.title);
                    // The suggestion's own type is used both as the params type and as the
                    // analytics label, and is passed to openOffer.
                    String search_query = SearchService.toQueryString(SearchService.buildParams(search.type, params));
                    Analytics2.logEvent("Search", search.type, search.title);
                    ((LockScreenActivity) activity).openOffer(SearchUrls.SEARCH_URL + search_query, search.type);
                }
            }

        } else {
            //web_url json is null
            Bundle params = new Bundle();
            // This branch saves no history, unlike the two JSON branches.
            params.putString("search_query", appSuggestion.getBody());
            String search_query = SearchService.toQueryString(SearchService.buildParams("web", params));
            Analytics2.logEvent("Search", "web", appSuggestion.getBody());
            ((LockScreenActivity) activity).openUrl(SearchUrls.SEARCH_URL + search_query);
        }

    }

    /**
     * The first four NoticeCallback methods are left empty; only onNoticeChanged affects this
     * view.
     */
    @Override
    public void onAction(NoticeChecker.ActionCallback callback) {
    }

    @Override
    public void onDialog(NoticeChecker.DialogCallback callback) {
    }

    @Override
    public void onProgress(int action, int param, boolean isMigrate) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onNoticeChanged(boolean enabled, boolean isMigrate, boolean isUpgrade) {
        // Suggestions are turned off only for an enabled notice whose matching force flag is set:
        // enabled with isMigrate true and force_migrate true disables them, while enabled with
        // isMigrate false and force_upgrade false leaves them on.
        if (enabled && (isMigrate && notice.force_migrate || !isMigrate && notice.force_upgrade)) {
            suggestionsEnabled = false;
        } else {
            suggestionsEnabled = true;
        }
    }
}
