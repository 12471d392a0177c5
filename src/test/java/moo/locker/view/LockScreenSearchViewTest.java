package moo.locker.view;

import static torvito.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import moo.locker.R;
import moo.locker.activity.LockScreenActivity;
import moo.locker.activity.LockScreens;
import moo.locker.adapter.SuggestionAdapter;
import moo.locker.backend.SearchService;
import moo.locker.backend.SearchUrls;
import moo.locker.service.LogSearchService;
import torvito.ServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockScreens.NoWallpaper.class)
public class LockScreenSearchViewTest {
    @Rule
    public ServerRule server = new ServerRule();

    private Application app;
    private ActivityController<LockScreenActivity> controller;
    private EditText field;
    private RecyclerView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        controller = LockScreens.start();
        LockScreens.pager().setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        View page = LockScreens.overlay().findViewWithTag("lockscreen0");
        field = (EditText) ((FloatingSearchView) page.findViewById(R.id.floating_search_view)).getChildAt(0);
        list = (RecyclerView) page.findViewById(R.id.search_results_list);
    }

    private SuggestionAdapter typeAndWait(String text) throws Exception {
        field.setText(text);
        final SuggestionAdapter adapter = (SuggestionAdapter) list.getAdapter();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItemCount() > 0;
            }
        });
        return adapter;
    }

    /** Types text, lays the list out and taps its first suggestion. */
    private void clickFirstSuggestion(String text) throws Exception {
        typeAndWait(text);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void typingShowsServerSuggestionsAndSearchingOpensTheSearchAfterClosing() throws Exception {
        SuggestionAdapter adapter = typeAndWait("puz");
        assertEquals("Puzzle Land", adapter.getItem(0).getBody());
        assertEquals("puzzle games", adapter.getItem(adapter.getItemCount() - 1).getBody());
        field.setText("");
        assertEquals(0, adapter.getItemCount());

        field.setText("weather");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        assertEquals(SearchUrls.SEARCH_URL + "type=web&search_query=weather", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("weather", new SearchService(app).getHistory().get(0).getBody());
    }

    @Test
    public void suggestionOfAnInstalledAppLaunchesItAndLogsTheSearch() throws Exception {
        ComponentName main = new ComponentName("com.example.puzzleland", "com.example.puzzleland.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        clickFirstSuggestion("puzzle l");
        Intent log = shadowOf(app).getNextStartedService();
        assertEquals(LogSearchService.class.getName(), log.getComponent().getClassName());
        assertEquals("com.example.puzzleland", log.getStringExtra("installed_app_id"));
        assertTrue(controller.get().isFinishing());

        controller.destroy();
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void searchTextWithCommasAndAmpersandsReachesTheSearchUrlWhole() {
        field.setText("salt & pepper, fish=cod");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        controller.destroy();
        Uri opened = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("web", opened.getQueryParameter("type"));
        assertEquals("salt & pepper, fish=cod", opened.getQueryParameter("search_query"));
    }

    @Test
    public void suggestionOfAnAppNotInstalledOpensItsTitleWholeInTheOfferUrl() throws Exception {
        JsonObject offer = new JsonObject();
        offer.addProperty("ad_id", "ad-9");
        offer.addProperty("app_id", "com.example.pets");
        offer.addProperty("title", "Cats, Dogs & More");
        server.state().offers.add(offer);

        clickFirstSuggestion("cats");
        // Without the rewards app the offer dialog shows; Cancel opens the offer's search URL.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
        Uri opened = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("offer", opened.getQueryParameter("type"));
        assertEquals("Cats, Dogs & More", opened.getQueryParameter("search_query_title"));
        assertEquals("com.example.pets", opened.getQueryParameter("search_query_app_id"));
    }
}
