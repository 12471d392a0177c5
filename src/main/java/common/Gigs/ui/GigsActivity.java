/*
 * Hosts the gigs list screen: a toolbar with a coin total, a tab strip and a pager of web-view
 * tabs, plus a create button that is shown to staff or when no cached notice exists. Launch extras
 * are read by onNewIntent before the pager is built, so a start tab and filter link take effect,
 * and link extras open WebviewActivity on top straight away. The adapter is kept in a static field
 * so that refreshTabs, called from the detail page's bridge, can retry tabs of the live screen.
 * onDestroy clears that field, after which refreshTabs does nothing.
 */
package common.Gigs.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import torvito.activity.WebviewActivity;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.ProfileResponse;
import torvito.dialog.MooDialog;
import torvito.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;

import com.moo.joy.cronus.R;

import java.util.Arrays;
import java.util.List;

public class GigsActivity extends AppCompatActivity implements View.OnClickListener, MooDialog.Listener {
    /**
     * Static so the static refreshTabs can reach this screen's tabs; it is set in onCreate and
     * nulled in onDestroy.
     */
    private static GigsPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private FloatingActionButton fab;
    private ViewPager viewPager;
    private String gigsLink;
    private int startTab = 0;
    private int gigsId;
    private String filterLink;
    private View coinContainer;
    private TextView totalCoin;
    private ActionBar actionBar;

    /**
     * Maps each comma-separated key, case-insensitively, to a tab index: open is 0 and submitted
     * is 1, while created (2) and ended (3) apply to staff only. It then calls onRetry on that
     * tab's fragment. For "open,submitted" it retries tab 0, then tab 1. A null string throws on
     * split.
     */
    public static void refreshTabs(String types) {
        List<String> tabList = Arrays.asList(types.split(","));
        // Staff status comes from the cached notice, as in the adapter; with no cached notice the
        // staff-only keys change nothing, and the adapter then has only two tabs.
        NoticeResponse notice = NoticeBackend.getCachedNotice();
        // position and flag carry over to later entries of the list
        int tabPosition = 0;
        boolean refreshEnabled = false;
        for (String tabKey : tabList) {
            switch (tabKey.toLowerCase()) {
                case "open":
                    tabPosition = 0;
                    refreshEnabled = true;
                    break;
                case "submitted":
                    tabPosition = 1;
                    refreshEnabled = true;
                    break;
                case "created":
                    if (notice != null && notice.is_staff) {
                        tabPosition = 2;
                        refreshEnabled = true;
                    }
                    break;
                case "ended":
                    if (notice != null && notice.is_staff) {
                        tabPosition = 3;
                        refreshEnabled = true;
                    }
                    break;
            }
            // getItem returns the fragment the adapter holds now, which after a recreate is the
            // restored instance that instantiateItem swapped in.
            if (refreshEnabled && pagerAdapter != null){
                ((GigsTabFragment) pagerAdapter.getItem(tabPosition)).onRetry();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        // The status bar colour and the secure flag are applied only on API 21 and up; FLAG_SECURE
        // keeps the window out of screenshots and off non-secure displays.
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ResourcesUtil.getColor(R.color.secondary));
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_gigs);

        // Drops the window's background drawable, so only the layout's views paint behind the
        // content.
        window.setBackgroundDrawable(null);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        coinContainer = findViewById(R.id.coin_container);
        totalCoin = (TextView) findViewById(R.id.total_coin);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(ResourcesUtil.getString(R.string.gigs));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Must run before the adapter is built, because it fills filterLink and startTab from the
        // launch extras that the adapter and setCurrentItem below read.
        onNewIntent(getIntent());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new GigsPagerAdapter(getSupportFragmentManager(), filterLink);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        // There are at most four tabs, so a limit of 3 keeps every page's view attached wherever
        // the user is.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setCurrentItem(startTab);
        fab = (FloatingActionButton) findViewById(R.id.fab);

        // The create button is hidden only for a known non-staff user; with no cached notice it
        // stays visible.
        NoticeResponse notice = NoticeBackend.getCachedNotice();
        if (notice != null && !notice.is_staff) {
            fab.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("other_url")) {
                Intent webIntent = new Intent(GigsActivity.this, WebviewActivity.class);
                webIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                webIntent.putExtra("webview.type.page", "gigs");
                webIntent.putExtra("gigs_link", bundle.getString("other_url"));
                // Removed from the intent returned by getIntent() so that a later read of that
                // intent does not open the page a second time.
                getIntent().removeExtra("other_url");
                startActivity(webIntent);
            } else if (bundle.containsKey("gigs_link")) {
                // gigs_id defaults to 0 when absent; the page opens only when a link string is
                // present.
                gigsLink = bundle.getString("gigs_link");
                gigsId = bundle.getInt("gigs_id");
                if (gigsLink != null) {
                    Intent webIntent = new Intent(GigsActivity.this, WebviewActivity.class);
                    webIntent.putExtra("webview.type.page", "gigs");
                    webIntent.putExtra("gigs_link", gigsLink);
                    webIntent.putExtra("gigs_id", gigsId);
                    startActivity(webIntent);
                }
            }

            // Read after the link handling, so a tab and a filter can arrive together with a link.
            // Once onCreate has run, these only update the fields, and the built pager keeps its
            // tab and filter.
            if (bundle.containsKey("gigs")) {
                startTab = bundle.getInt("gigs");
            }

            if (bundle.containsKey("filter_link")) {
                filterLink = bundle.getString("filter_link");
            }
        }
    }

    @Override
    protected void onStart() {
        // Attached here and removed in onStop, so the button acts only while the screen is
        // started.
        super.onStart();
        this.fab.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Posted so it runs after the tab strip has its tab views. Child 0 of the TabLayout is
        // that strip, and weight 1 on each tab splits the width evenly; each tab's params must be
        // LinearLayout params.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    View tab = slidingTabStrip.getChildAt(i);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
                    layoutParams.weight = 1;
                    tab.setLayoutParams(layoutParams);
                }
            }
        });

        SharedPreferencesUtil preferences = new SharedPreferencesUtil(this);
        // The intro dialog shows on every resume until the "dialog_gigs" preference is true, and
        // never on a finishing activity.
        if (!preferences.getBoolean("dialog_gigs", false)) {
            if (!this.isFinishing()) {
                Bundle bundle = new Bundle();
                bundle.putString("dialog_type", "dialog_gigs");
                MooDialog mooDialog = MooDialog.newInstance(this, bundle);
                mooDialog.show(getSupportFragmentManager(), "gigs_dialog");
            }
        }

        ProfileResponse profileResponse = ProfileBackend.loadProfile();
        if (profileResponse != null) {
            coinContainer.setVisibility(View.VISIBLE);
            totalCoin.setText(profileResponse.profile.coin);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.fab.setOnClickListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pagerAdapter = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Opens the create page, passing only the new-gig title with no link or id.
        switch (v.getId()) {
            case R.id.fab:
                Intent webIntent = new Intent(GigsActivity.this, WebviewActivity.class);
                webIntent.putExtra("webview.type.page", "gigs");
                webIntent.putExtra("gigs_title", ResourcesUtil.getString(R.string.gigs_new));
                startActivity(webIntent);
                break;
        }
    }

    @Override
    public void onConfirm(String type) {

    }

    @Override
    public void onDismissed() {

    }
}
