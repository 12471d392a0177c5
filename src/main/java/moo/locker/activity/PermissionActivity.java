/*
 * Guides the user through three permission steps: each button tries to open a vendor
 * security-center screen or the system screen for setting a new password, and does nothing if that
 * screen is missing. Click listeners are attached in onResume and removed in onPause, so clicks
 * are handled only while the activity is in front. The done menu item registers LockscreenReceiver
 * and closes the screen.
 */
package moo.locker.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import moo.locker.R;
import moo.locker.util.ResourceUtils;
import moo.locker.receiver.LockscreenReceiver;

public class PermissionActivity extends AppCompatActivity implements View.OnClickListener{

    private Button step1Button;
    private Button step2Button;
    private Button step3Button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_permission_xiaomi);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Must run before the getString and getColor calls below.
        ResourceUtils.init(this);

        toolbar.setTitle(ResourceUtils.getString(R.string.xiaomi_permission_toolbar_title));
        toolbar.setTitleTextColor(ResourceUtils.getColor(R.color.primary));
        setSupportActionBar(toolbar);

        step1Button = (Button) findViewById(R.id.step1_button);
        step2Button = (Button) findViewById(R.id.step2_button);
        step3Button = (Button) findViewById(R.id.step3_button);
    }

    @Override
    protected void onResume() {
        super.onResume();

        step1Button.setOnClickListener(this);
        step2Button.setOnClickListener(this);
        step3Button.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        step1Button.setOnClickListener(null);
        step2Button.setOnClickListener(null);
        step3Button.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.step1_button) {
            Intent intent = new Intent();

            // Names an explicit activity in the vendor security-center package and passes this
            // app's package name, so that screen opens for this app; on devices without it the
            // ActivityNotFoundException is ignored.
            try {
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.SettingsAcitivty");
                intent.putExtra("extra_pkgname", getPackageName());
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }

        } else if (v.getId() == R.id.step2_button) {
            try {
                Intent intent = new Intent();
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", getPackageName());
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }

        } else if (v.getId() == R.id.step3_button) {
            try {
                // Opens the system screen for choosing a screen lock method.
                startActivity(new Intent("android.app.action.SET_NEW_PASSWORD"));
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_permission, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only this menu item registers the lock screen receiver, so the lock screen is enabled by
        // finishing the walkthrough.
        if (id == R.id.menu_permission_done) {
            LockscreenReceiver.register(this);
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
