package torvito.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import torvito.util.SharedPreferencesUtil;

import com.moo.joy.cronus.R;

import moo.locker.AdLauncher;
import moo.locker.backend.LockRules;
import moo.locker.dialog.PinDialog;

/**
 * Settings: the lock-screen switch (pref setting_enable_lockscreen, as ProfileActivity reads it),
 * the lock screen's PIN switch (through PinDialog) and logout, which ProfileActivity performs on
 * the setting_activit_logout broadcast.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PinDialog.PinListener {

    private SharedPreferencesUtil prefs;
    private SwitchCompat pinSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setSupportActionBar((Toolbar) findViewById(R.id.settings_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        prefs = new SharedPreferencesUtil(this);

        SwitchCompat lockScreenSwitch = (SwitchCompat) findViewById(R.id.setting_lockscreen);
        lockScreenSwitch.setChecked(prefs.getBoolean("setting_enable_lockscreen", false));
        lockScreenSwitch.setOnCheckedChangeListener(this);

        pinSwitch = (SwitchCompat) findViewById(R.id.setting_pin);
        showPinState();
        pinSwitch.setOnCheckedChangeListener(this);

        findViewById(R.id.setting_logout).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.setting_pin) {
            // PinDialog creates a PIN when none is stored, else asks for the stored one
            if (isChecked != (new LockRules(this).getLockType() == 1)) {
                PinDialog.newInstance(null, this).show(getSupportFragmentManager(), "pin_dialog");
            }
            return;
        }
        prefs.putBoolean("setting_enable_lockscreen", isChecked);
        if (isChecked) {
            AdLauncher.start(this);
        } else {
            AdLauncher.stop(this);
        }
    }

    private void showPinState() {
        pinSwitch.setChecked(new LockRules(this).getLockType() == 1);
    }

    @Override
    public void onPinSuccess() {
        showPinState();
    }

    /**
     * PinDialog calls this once the stored PIN (or the fingerprint) is given: the PIN is removed.
     */
    @Override
    public void onPinValidated() {
        new LockRules(this).setPin("");
        showPinState();
    }

    @Override
    public void onClick(View v) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("setting_activit_logout"));
        finish();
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
