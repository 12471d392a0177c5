package torvito.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import torvito.adapter.LuckyDrawAdapter;
import torvito.core.App;

import com.moo.joy.cronus.R;

/**
 * Lucky draw screen: the draws, winners and my-draw tabs. An "other_url" extra also opens that
 * draw page.
 */
public class LuckyDrawActivity extends AppCompatActivity {

    /**
     * A tab's page attached a notification tag: every draw tab reloads ("webview.receiver").
     */
    public static void notifyTagAttached() {
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(new Intent("webview.receiver"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_draw);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.lucky_draw);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new LuckyDrawAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        String otherUrl = getIntent().getStringExtra("other_url");
        if (savedInstanceState == null && otherUrl != null) {
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("webview.type.page", "lucky_draw_page");
            intent.putExtra("lucky_draw_link", otherUrl);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
