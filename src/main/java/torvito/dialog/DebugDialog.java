/*
 * Shows a debug screen in a dialog fragment that lets the user flip many global boolean flags,
 * held as static fields on Config, and edit four key strings. onCreateDialog builds the view and
 * looks up every widget once. onResume seeds each switch from its Config field and attaches this
 * fragment as the listener. onCheckedChanged writes each toggle straight back to the matching
 * field, and onPause detaches the listeners again. The key fields only reach Config when OK is
 * pressed, which then restarts the app's launch activity.
 */
package torvito.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import torvito.core.Config;
import torvito.util.Utils;

import com.moo.joy.cronus.R;

/**
 * Acts as the checked-change listener for every switch, so a single onCheckedChanged handles all
 * of them, told apart by view id.
 */
public class DebugDialog extends AppCompatDialogFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Text fields for the four keys. Each is filled from Config when the dialog is built and read
     * back only in the OK handler.
     */
    private EditText dbmEditText, getmoocashKeyEdit, uploadhubKeyEdit, torvitoKeyEdit;
    /**
     * One switch per Config flag. Each one must be looked up in onCreateDialog, seeded and wired
     * in onResume, unwired in onPause and given a case in onCheckedChanged. A switch missed in the
     * lookup stays null, and the first call on it in onResume throws.
     */
    private SwitchCompat updateSwitch, migrateSwitch, forceMigrateSwitch, forceSwitch,
        videoSwitch, facebookSwitch, facebookNoCoinSwitch, torvitoSwitch,
        inStoreSwitch, retentionSwitch, cashbackSwitch, sampleSwitch, dailyClaimSwitch,
        webviewClickSwitch, lockscreenPrioritySwitch, redeemSwitch,
        isPoliceSwitch, noticeControlSwitch, autoDownloadSwitch,
        doubleCoinSwitch, enableAdscendmediaSwitch, trialpaySwitch,
        peanutlabSwitch,  enableCashbackSwitch,  staffSwitch,
        enableGigSwitch,  enableInviteSwitch, mopubSwitch, fyberSwitch, adcolonySwitch,
            shutdownSwitch, enableSearchRedirectSwitch, gigsTaskSwitch, allowIntercomSwitch,
            moocodeSwitch, appUsageSwitch, enableGamblingSwitch, questSwitch, enableYoutubeViewSwitch;

    /**
     * Shows the package, version name and several ids. It is filled in onResume rather than here,
     * so it reflects Config each time the dialog comes back to the front.
     */
    private TextView versionText;

    /**
     * Always attaches a non-null arguments bundle, using an empty one when the caller passes null.
     * Nothing in this class reads the arguments back.
     */
    public static DebugDialog newInstance(Bundle bundle) {
        DebugDialog dialog = new DebugDialog();
        if (bundle == null) {
            bundle = new Bundle();
        }
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getContext is only non-null while the fragment is attached, which holds when the
        // framework calls onCreateDialog.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent because the AlertDialog built below hosts the view. Every widget
        // must be looked up here, before onResume first touches them.
        View view = inflater.inflate(R.layout.layout_debug, null);
        versionText = (TextView) view.findViewById(R.id.version);
        torvitoSwitch = (SwitchCompat) view.findViewById(R.id.torvito_switch);
        facebookSwitch = (SwitchCompat) view.findViewById(R.id.facebook_switch);
        facebookNoCoinSwitch = (SwitchCompat) view.findViewById(R.id.facebook_no_coin_switch);
        videoSwitch = (SwitchCompat) view.findViewById(R.id.video_switch);
        trialpaySwitch = (SwitchCompat) view.findViewById(R.id.trialpay_switch);
        peanutlabSwitch = (SwitchCompat) view.findViewById(R.id.peanutlab_switch);
        updateSwitch = (SwitchCompat) view.findViewById(R.id.update_switch);
        migrateSwitch = (SwitchCompat) view.findViewById(R.id.migrate_switch);
        forceMigrateSwitch = (SwitchCompat) view.findViewById(R.id.force_migrate_switch);
        forceSwitch = (SwitchCompat) view.findViewById(R.id.force_switch);
        inStoreSwitch = (SwitchCompat) view.findViewById(R.id.in_store_switch);
        retentionSwitch = (SwitchCompat) view.findViewById(R.id.retention_switch);
        cashbackSwitch = (SwitchCompat) view.findViewById(R.id.cashback_switch);
        sampleSwitch = (SwitchCompat) view.findViewById(R.id.sample_switch);
        dailyClaimSwitch = (SwitchCompat) view.findViewById(R.id.daily_claim_switch);
        webviewClickSwitch = (SwitchCompat) view.findViewById(R.id.webview_click_switch);
        lockscreenPrioritySwitch = (SwitchCompat) view.findViewById(R.id.lockscreen_priority_switch);
        redeemSwitch = (SwitchCompat) view.findViewById(R.id.redeem_switch);
        enableCashbackSwitch = (SwitchCompat) view.findViewById(R.id.enable_cashback_switch);
        staffSwitch = (SwitchCompat) view.findViewById(R.id.staff_switch);
        enableGigSwitch = (SwitchCompat) view.findViewById(R.id.enable_gig_switch);
        enableInviteSwitch = (SwitchCompat) view.findViewById(R.id.enable_invite_switch);
        mopubSwitch = (SwitchCompat) view.findViewById(R.id.mopub_switch);
        fyberSwitch = (SwitchCompat) view.findViewById(R.id.fyber_switch);
        adcolonySwitch = (SwitchCompat) view.findViewById(R.id.adcolony_switch);
        shutdownSwitch = (SwitchCompat) view.findViewById(R.id.shutdown_switch);
        enableSearchRedirectSwitch = (SwitchCompat) view.findViewById(R.id.enable_search_redirect);


        // The key fields are filled from Config once, when the dialog is created, and are not
        // reset on each resume. Text a user has typed therefore stays while the dialog is paused
        // and resumed.
        dbmEditText = (EditText) view.findViewById(R.id.dbm);
        torvitoKeyEdit = (EditText) view.findViewById(R.id.dbm_key_torvito);
        getmoocashKeyEdit = (EditText) view.findViewById(R.id.dbm_key_getmoocash);
        uploadhubKeyEdit = (EditText) view.findViewById(R.id.dbm_key_uploadhub);

        dbmEditText.setText(Config.dbmKey);
        getmoocashKeyEdit.setText(Config.dbmKeyGetmoocash);
        uploadhubKeyEdit.setText(Config.dbmKeyUploadhub);
        torvitoKeyEdit.setText(Config.dbmKeyTorvito);


        // This second block of lookups is no different from the first; order only matters in that
        // all of them finish before onResume runs.
        isPoliceSwitch = (SwitchCompat) view.findViewById(R.id.is_police_switch);
        noticeControlSwitch = (SwitchCompat) view.findViewById(R.id.notice_control_switch);
        autoDownloadSwitch = (SwitchCompat) view.findViewById(R.id.auto_download_switch);
        doubleCoinSwitch = (SwitchCompat) view.findViewById(R.id.double_coin_switch);
        enableAdscendmediaSwitch = (SwitchCompat) view.findViewById(R.id.enable_adscendmedia_switch);
        gigsTaskSwitch = (SwitchCompat) view.findViewById(R.id.gigs_task_switch);
        moocodeSwitch = (SwitchCompat) view.findViewById(R.id.moocode_switch);
        appUsageSwitch = (SwitchCompat) view.findViewById(R.id.app_usage_switch);
        enableGamblingSwitch = (SwitchCompat) view.findViewById(R.id.enable_gambling_switch);
        questSwitch = (SwitchCompat) view.findViewById(R.id.quest_switch);
        enableYoutubeViewSwitch = (SwitchCompat) view.findViewById(R.id.is_enable_youtube_view_switch);
        allowIntercomSwitch = (SwitchCompat) view.findViewById(R.id.enable_allow_intercom);

        // This only hides the gambling switch. It is still seeded from Config.enableGambling in
        // onResume.
        if (Config.IS_MOOBUCKS) {
            enableGamblingSwitch.setVisibility(View.GONE);
        }

        // The only button is OK. Switch changes are written the moment they happen, so closing the
        // dialog any other way keeps the flag changes but drops edits to the key fields.
        return new AlertDialog.Builder(this.getContext()).setView(view)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty field leaves the current Config value as it was. For example,
                    // clearing a key field and pressing OK keeps the old key rather than setting
                    // an empty one.
                    if (dbmEditText.getText().toString().length() > 0) {
                        Config.dbmKey = dbmEditText.getText().toString();
                    }
                    // Each key is checked on its own, so a blank in one field does not stop the
                    // others from being saved.
                    if (torvitoKeyEdit.getText().toString().length() > 0) {
                        Config.dbmKeyTorvito = torvitoKeyEdit.getText().toString();
                    }
                    if (getmoocashKeyEdit.getText().toString().length() > 0) {
                        Config.dbmKeyGetmoocash = getmoocashKeyEdit.getText().toString();
                    }
                    if (uploadhubKeyEdit.getText().toString().length() > 0) {
                        Config.dbmKeyUploadhub = uploadhubKeyEdit.getText().toString();
                    }
                    // Builds the app's own launch intent after all keys are written, so the
                    // restarted screen runs with the updated Config values.
                    Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
                    // FLAG_ACTIVITY_CLEAR_TOP means that if the launch activity is already in the
                    // task, the activities above it are finished and it is brought back to the
                    // front.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                }
            })
            .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume from Utils and Config, so an id changed elsewhere since the
        // dialog was created is shown. The package and version go on the first line, then one
        // labelled id per line, with the app id read through Config.getFacebookAppId rather than a
        // field.
        versionText.setText(Utils.getPackageName() + ", "
            + Utils.getVersionName()
            + "\nMain Analytics id:" + Config.analyticsId
            + "\nFyber id:" + Config.dbmId
            + "\nMoPub id:" + Config.adKey
            + "\nFb Analytics id:" + Config.getFacebookAppId()
            + "\nfb native id:" + Config.facebookPageId);

        // setChecked runs while the switch has no listener: none is attached yet on the first
        // resume, and onPause removes it before later ones. Seeding from Config therefore never
        // calls onCheckedChanged, and only user toggles made after the listener is attached reach
        // Config.
        torvitoSwitch.setChecked(Config.torvitoEnabled);
        torvitoSwitch.setOnCheckedChangeListener(this);
        facebookSwitch.setChecked(Config.facebookEnabled);
        facebookSwitch.setOnCheckedChangeListener(this);
        videoSwitch.setChecked(Config.videoEnabled);
        videoSwitch.setOnCheckedChangeListener(this);
        updateSwitch.setChecked(Config.updateEnabled);
        updateSwitch.setOnCheckedChangeListener(this);
        migrateSwitch.setChecked(Config.migrateEnabled);
        migrateSwitch.setOnCheckedChangeListener(this);
        forceMigrateSwitch.setChecked(Config.forceMigrateEnabled);
        forceMigrateSwitch.setOnCheckedChangeListener(this);
        forceSwitch.setChecked(Config.forceEnabled);
        forceSwitch.setOnCheckedChangeListener(this);
        inStoreSwitch.setChecked(Config.inStoreEnabled);
        inStoreSwitch.setOnCheckedChangeListener(this);
        retentionSwitch.setChecked(Config.retentionEnabled);
        retentionSwitch.setOnCheckedChangeListener(this);
        cashbackSwitch.setChecked(Config.cashbackEnabled);
        cashbackSwitch.setOnCheckedChangeListener(this);
        sampleSwitch.setChecked(Config.sampleEnabled);
        sampleSwitch.setOnCheckedChangeListener(this);
        dailyClaimSwitch.setChecked(Config.dailyClaimEnabled);
        dailyClaimSwitch.setOnCheckedChangeListener(this);
        webviewClickSwitch.setChecked(Config.webviewClickEnabled);
        webviewClickSwitch.setOnCheckedChangeListener(this);
        lockscreenPrioritySwitch.setChecked(Config.lockscreenPriorityEnabled);
        lockscreenPrioritySwitch.setOnCheckedChangeListener(this);
        facebookNoCoinSwitch.setChecked(Config.facebookNoCoinEnabled);
        facebookNoCoinSwitch.setOnCheckedChangeListener(this);
        trialpaySwitch.setChecked(Config.trialpayEnabled);
        trialpaySwitch.setOnCheckedChangeListener(this);
        peanutlabSwitch.setChecked(Config.peanutlabEnabled);
        peanutlabSwitch.setOnCheckedChangeListener(this);
        // Config field names do not follow one pattern. Some end in Enabled, others start with
        // enable or is, so pair each switch with its field by reading these lines and the matching
        // case, not by guessing from the name.
        enableCashbackSwitch.setChecked(Config.enableCashback);
        enableCashbackSwitch.setOnCheckedChangeListener(this);
        staffSwitch.setChecked(Config.isStaff);
        staffSwitch.setOnCheckedChangeListener(this);
        enableGigSwitch.setChecked(Config.enableGig);
        enableGigSwitch.setOnCheckedChangeListener(this);
        enableInviteSwitch.setChecked(Config.enableInvite);
        enableInviteSwitch.setOnCheckedChangeListener(this);
        mopubSwitch.setChecked(Config.mopubEnabled);
        mopubSwitch.setOnCheckedChangeListener(this);
        fyberSwitch.setChecked(Config.fyberEnabled);
        fyberSwitch.setOnCheckedChangeListener(this);
        adcolonySwitch.setChecked(Config.adcolonyEnabled);
        adcolonySwitch.setOnCheckedChangeListener(this);
        shutdownSwitch.setChecked(Config.shutdownEnabled);
        shutdownSwitch.setOnCheckedChangeListener(this);
        enableSearchRedirectSwitch.setChecked(Config.enableSearchRedirect);
        enableSearchRedirectSwitch.setOnCheckedChangeListener(this);

        // These switches come from the second lookup block in onCreateDialog and follow the same
        // order: seed first, then listen.
        redeemSwitch.setChecked(Config.redeemEnabled);
        redeemSwitch.setOnCheckedChangeListener(this);
        isPoliceSwitch.setChecked(Config.isPolice);
        isPoliceSwitch.setOnCheckedChangeListener(this);
        noticeControlSwitch.setChecked(Config.noticeControlEnabled);
        noticeControlSwitch.setOnCheckedChangeListener(this);
        autoDownloadSwitch.setChecked(Config.autoDownloadEnabled);
        autoDownloadSwitch.setOnCheckedChangeListener(this);
        doubleCoinSwitch.setChecked(Config.doubleCoinEnabled);
        doubleCoinSwitch.setOnCheckedChangeListener(this);
        enableAdscendmediaSwitch.setChecked(Config.enableAdscendmedia);
        enableAdscendmediaSwitch.setOnCheckedChangeListener(this);
        gigsTaskSwitch.setChecked(Config.gigsTaskEnabled);
        gigsTaskSwitch.setOnCheckedChangeListener(this);
        moocodeSwitch.setChecked(Config.moocodeEnabled);
        moocodeSwitch.setOnCheckedChangeListener(this);
        appUsageSwitch.setChecked(Config.appUsageEnabled);
        appUsageSwitch.setOnCheckedChangeListener(this);
        // Seeded and wired even when the switch is hidden. Its Config value is still read into it,
        // but a hidden switch cannot be toggled by the user, so the field is not changed from
        // here.
        enableGamblingSwitch.setChecked(Config.enableGambling);
        enableGamblingSwitch.setOnCheckedChangeListener(this);
        questSwitch.setChecked(Config.questEnabled);
        questSwitch.setOnCheckedChangeListener(this);
        enableYoutubeViewSwitch.setChecked(Config.isEnableYoutubeView);
        enableYoutubeViewSwitch.setOnCheckedChangeListener(this);
        allowIntercomSwitch.setChecked(Config.enableAllowIntercom);
        allowIntercomSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Listeners are detached here so that the setChecked calls in the next onResume do not trigger
     * writes. It also means changes to the switches while paused are not copied into Config.
     */
    @Override
    public void onPause() {
        // Must detach exactly the set of switches attached in onResume. One left attached would
        // write its Config field whenever its checked state is set in code while the dialog is
        // paused.
        super.onPause();

        torvitoSwitch.setOnCheckedChangeListener(null);
        facebookSwitch.setOnCheckedChangeListener(null);
        videoSwitch.setOnCheckedChangeListener(null);
        updateSwitch.setOnCheckedChangeListener(null);
        migrateSwitch.setOnCheckedChangeListener(null);
        forceMigrateSwitch.setOnCheckedChangeListener(null);
        forceSwitch.setOnCheckedChangeListener(null);
        inStoreSwitch.setOnCheckedChangeListener(null);
        retentionSwitch.setOnCheckedChangeListener(null);
        cashbackSwitch.setOnCheckedChangeListener(null);
        sampleSwitch.setOnCheckedChangeListener(null);
        dailyClaimSwitch.setOnCheckedChangeListener(null);
        webviewClickSwitch.setOnCheckedChangeListener(null);
        lockscreenPrioritySwitch.setOnCheckedChangeListener(null);
        facebookNoCoinSwitch.setOnCheckedChangeListener(null);
        trialpaySwitch.setOnCheckedChangeListener(null);
        peanutlabSwitch.setOnCheckedChangeListener(null);
        enableCashbackSwitch.setOnCheckedChangeListener(null);
        staffSwitch.setOnCheckedChangeListener(null);
        enableGigSwitch.setOnCheckedChangeListener(null);
        enableInviteSwitch.setOnCheckedChangeListener(null);
        mopubSwitch.setOnCheckedChangeListener(null);
        fyberSwitch.setOnCheckedChangeListener(null);
        adcolonySwitch.setOnCheckedChangeListener(null);
        shutdownSwitch.setOnCheckedChangeListener(null);
        enableSearchRedirectSwitch.setOnCheckedChangeListener(null);
        redeemSwitch.setOnCheckedChangeListener(null);
        isPoliceSwitch.setOnCheckedChangeListener(null);
        noticeControlSwitch.setOnCheckedChangeListener(null);
        autoDownloadSwitch.setOnCheckedChangeListener(null);
        doubleCoinSwitch.setOnCheckedChangeListener(null);
        enableAdscendmediaSwitch.setOnCheckedChangeListener(null);
        gigsTaskSwitch.setOnCheckedChangeListener(null);
        moocodeSwitch.setOnCheckedChangeListener(null);
        appUsageSwitch.setOnCheckedChangeListener(null);
        enableGamblingSwitch.setOnCheckedChangeListener(null);
        questSwitch.setOnCheckedChangeListener(null);
        enableYoutubeViewSwitch.setOnCheckedChangeListener(null);
        allowIntercomSwitch.setOnCheckedChangeListener(null);
    }

    /**
     * Dispatches on the id of the switch that changed, and each case copies the new state into
     * exactly one Config field. Ids with no case are ignored. Every switch wired in onResume needs
     * a case here, or toggling it has no effect. Using R.id values as case labels requires them to
     * be compile-time constants.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // getId returns the id given in the layout, which is the only thing that tells the
        // switches apart. For example, turning the quest switch on arrives here with isChecked
        // true and that switch's id, which sets Config.questEnabled to true and leaves every other
        // field unchanged.
        switch (buttonView.getId()) {
            // Each case ends in break, so one toggle never falls through into a second field. The
            // order of cases has no effect.
            case R.id.update_switch:  {
                Config.updateEnabled = isChecked;
                break;
            }
            case R.id.migrate_switch:  {
                Config.migrateEnabled = isChecked;
                break;
            }
            case R.id.force_migrate_switch:  {
                Config.forceMigrateEnabled = isChecked;
                break;
            }
            case R.id.force_switch:  {
                Config.forceEnabled = isChecked;
                break;
            }
            case R.id.in_store_switch:  {
                Config.inStoreEnabled = isChecked;
                break;
            }
            case R.id.retention_switch:  {
                Config.retentionEnabled = isChecked;
                break;
            }
            case R.id.cashback_switch:  {
                Config.cashbackEnabled = isChecked;
                break;
            }
            case R.id.sample_switch:  {
                Config.sampleEnabled = isChecked;
                break;
            }
            case R.id.daily_claim_switch:  {
                Config.dailyClaimEnabled = isChecked;
                break;
            }
            case R.id.webview_click_switch:  {
                Config.webviewClickEnabled = isChecked;
                break;
            }
            case R.id.lockscreen_priority_switch:  {
                Config.lockscreenPriorityEnabled = isChecked;
                break;
            }
            case R.id.torvito_switch:  {
                Config.torvitoEnabled = isChecked;
                break;
            }
            case R.id.facebook_switch:  {
                Config.facebookEnabled = isChecked;
                break;
            }
            case R.id.video_switch:  {
                Config.videoEnabled = isChecked;
                break;
            }
            case R.id.facebook_no_coin_switch:  {
                Config.facebookNoCoinEnabled = isChecked;
                break;
            }
            case R.id.trialpay_switch:  {
                Config.trialpayEnabled = isChecked;
                break;
            }
            case R.id.peanutlab_switch:  {
                Config.peanutlabEnabled = isChecked;
                break;
            }
            case R.id.shutdown_switch:  {
                Config.shutdownEnabled = isChecked;
                break;
            }
            case R.id.enable_search_redirect:  {
                Config.enableSearchRedirect = isChecked;
                break;
            }
            case R.id.enable_cashback_switch:  {
                Config.enableCashback = isChecked;
                break;
            }
            case R.id.staff_switch:  {
                Config.isStaff = isChecked;
                break;
            }
            case R.id.enable_invite_switch:  {
                Config.enableInvite = isChecked;
                break;
            }
            case R.id.enable_gig_switch:  {
                Config.enableGig = isChecked;
                break;
            }
            case R.id.mopub_switch:  {
                Config.mopubEnabled = isChecked;
                break;
            }
            case R.id.fyber_switch:  {
                Config.fyberEnabled = isChecked;
                break;
            }
            case R.id.adcolony_switch:  {
                Config.adcolonyEnabled = isChecked;
                break;
            }


            // The cases from here on cover the switches from the second lookup block in
            // onCreateDialog.
            case R.id.redeem_switch:  {
                Config.redeemEnabled = isChecked;
                break;
            }
            case R.id.is_police_switch:  {
                Config.isPolice = isChecked;
                break;
            }

            case R.id.notice_control_switch:  {
                Config.noticeControlEnabled = isChecked;
                break;
            }

            case R.id.auto_download_switch:  {
                Config.autoDownloadEnabled = isChecked;
                break;
            }

            case R.id.double_coin_switch:  {
                Config.doubleCoinEnabled = isChecked;
                break;
            }

            case R.id.enable_adscendmedia_switch:  {
                Config.enableAdscendmedia = isChecked;
                break;
            }
            case R.id.gigs_task_switch:  {
                Config.gigsTaskEnabled = isChecked;
                break;
            }
            case R.id.moocode_switch:  {
                Config.moocodeEnabled = isChecked;
                break;
            }
            case R.id.app_usage_switch:  {
                Config.appUsageEnabled = isChecked;
                break;
            }

            // Kept even in builds where the gambling switch is hidden. There it is never reached,
            // because the hidden switch cannot be toggled.
            case R.id.enable_gambling_switch:  {
                Config.enableGambling = isChecked;
                break;
            }

            case R.id.quest_switch:  {
                Config.questEnabled = isChecked;
                break;
            }

            case R.id.is_enable_youtube_view_switch:  {
                Config.isEnableYoutubeView = isChecked;
                break;
            }

            // This id and the search redirect id lack the _switch suffix the other ids use, so
            // search for the exact id when adding or renaming a case.
            case R.id.enable_allow_intercom:  {
                Config.enableAllowIntercom = isChecked;
                break;
            }
        }
    }
}
