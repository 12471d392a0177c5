package moo.locker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import moo.locker.AdLauncher;
import moo.locker.activity.LockScreenActivity;

/**
 * Shows the lock screen when the screen goes off while AdLauncher runs, and closes it when a call
 * rings (the "phone.ringing" broadcast LockScreenActivity listens for).
 */
public class LockscreenReceiver extends BroadcastReceiver {
    private static LockscreenReceiver registered;
    private static Context registeredWith;

    public static synchronized void register(Context context) {
        if (registered == null || registeredWith != context.getApplicationContext()) {
            registered = new LockscreenReceiver();
            registeredWith = context.getApplicationContext();
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            registeredWith.registerReceiver(registered, filter);
        }
    }

    public static synchronized void unregister(Context context) {
        if (registered != null) {
            registeredWith.unregisterReceiver(registered);
            registered = null;
            registeredWith = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            if (AdLauncher.isRunning(context) && !LockScreenActivity.isActive) {
                Intent lock = new Intent(context, LockScreenActivity.class);
                lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(lock);
            }
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("phone.ringing"));
            }
        }
    }
}
