package torvito.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import torvito.fragment.CashbackWebViewFragment;
import torvito.fragment.FaqWebViewFragment;
import torvito.fragment.LuckyDrawWebViewFragment;
import torvito.fragment.PromotionFragment;
import torvito.fragment.RedeemWebViewFragment;
import torvito.fragment.SpinWheelWebViewFragment;
import torvito.fragment.WebviewFragment;

import common.EarnTab.ui.PeanutLabsFragment;
import common.Gigs.ui.GigsWebFragment;

/**
 * Hosts the page named by the extra "webview.type.page"; the intent's extras become the
 * fragment's arguments.
 */
public class WebviewActivity extends AppCompatActivity {

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
            return;
        }

        Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        switch (args.getString("webview.type.page", "")) {
            case "cashback_page":
                fragment = CashbackWebViewFragment.newInstance(args);
                break;
            case "redeem.type.page":
                args.putString("url", args.getString("tracking_url"));
                fragment = RedeemWebViewFragment.newInstance(args);
                break;
            case "lucky_draw_page":
                fragment = LuckyDrawWebViewFragment.newInstance(args);
                break;
            case "gigs":
                fragment = GigsWebFragment.newInstance(args);
                break;
            case "spin_page":
                fragment = SpinWheelWebViewFragment.newInstance(args);
                break;
            case "faq.page":
                fragment = FaqWebViewFragment.newInstance(args);
                break;
            case "promotion_page":
                fragment = PromotionFragment.newInstance(args);
                break;
            case "image_viewer":
                args.putString("url", args.getString("image_url"));
                fragment = WebviewFragment.newInstance(args);
                break;
            case "peanutlabs_page":
                fragment = PeanutLabsFragment.newInstance(args);
                break;
            default: // other_page
                args.putString("url", args.getString("tracking_url", args.getString("other_url")));
                fragment = WebviewFragment.newInstance(args);
                break;
        }
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (fragment instanceof CashbackWebViewFragment && ((CashbackWebViewFragment) fragment).navigateBack()) {
            return;
        }
        if (fragment instanceof LuckyDrawWebViewFragment && ((LuckyDrawWebViewFragment) fragment).navigateBack()) {
            return;
        }
        if (fragment instanceof GigsWebFragment && ((GigsWebFragment) fragment).handleBackPressed()) {
            return;
        }
        super.onBackPressed();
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
