package torvito.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import torvito.fragment.HistoryTabFragment;
import torvito.fragment.InviteTabFragment;
import torvito.listener.OnHistoryListener;

import com.moo.joy.cronus.R;

/**
 * The full pending list a section header opens. Extra "type" is the header's type: 1 lists the
 * pending referrers (InviteAdapter's pending-only type), 3 the pending cashbacks (HistoryAdapter's
 * pending-only type).
 */
public class PendingActivity extends AppCompatActivity implements OnHistoryListener {
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending);
        Toolbar toolbar = (Toolbar) findViewById(R.id.pending_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.pending_activity_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        type = getIntent().getIntExtra("type", 3);
        if (savedInstanceState == null) {
            showList();
        }
    }

    private void showList() {
        Bundle args = new Bundle();
        args.putInt("type", type);
        Fragment fragment = type == 1 ? InviteTabFragment.newInstance(args) : HistoryTabFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.pending_container, fragment)
                .commit();
    }

    @Override
    public void refreshHistory() {
        showList();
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
