/*
 * Turns ACTION_CLOSE_SYSTEM_DIALOGS broadcasts into HomeKeyListener callbacks. The constructor
 * stores the context and builds the filter, setListener supplies the callbacks, register creates
 * and registers a new receiver, and unregister removes it. The inner receiver reads the reason
 * extra and calls onHomeKey or onRecentApps.
 */
package moo.locker.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import moo.locker.listener.HomeKeyListener;

public class SystemDialogReceiver {
    /**
     * Null until register runs; unregister does nothing while it is null.
     */
    private CloseDialogReceiver receiver;

    // 保存的Context
    private Context context;
    // IntentFilter对象，通过SystemDialogReceiver的构造方法创建
    private IntentFilter filter;
    // HomeKeyListener类型的home键监听器
    private HomeKeyListener listener;

    /**
     * 带初始化参数的构造方法
     */
    public SystemDialogReceiver(Context context) {
        this.context = context;
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * 暴露的set方法，以便设置自定义的listener
     */
    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    /**
     * 注册home键监听
     */
    public void register() {
        // The receiver field is assigned before registering, so it stays set even when
        // registerReceiver throws and the exception is swallowed.
        try {
            // 这里讲home键监听封装为广播，并进行注册
            receiver = new CloseDialogReceiver();
            context.registerReceiver(receiver, filter);
        } catch (IllegalArgumentException ignore) {
        }
    }

    /**
     * 注销home键监听
     */
    public void unregister() {
        // 这里讲home键的广播注销
        if (receiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is ignored, so a second unregister call has no effect.
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignore) {
            }
        }
    }

    class CloseDialogReceiver extends BroadcastReceiver {
        final String keyReason = "reason";
        final String keyGlobalActions = "globalactions";
        final String keyRecentApps = "recentapps";
        final String keyHomeKey = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // 接收到home键或Recent键广播的时候回调监听中对应的方法
                String reason = intent.getStringExtra(keyReason);
                // Broadcasts without a reason extra are neither logged nor passed on.
                if (reason != null) {
                    Log.e("hg", "action:" + action + ",reason:" + reason);
                    // The listener is read at receive time, so setting it after register still
                    // takes effect.
                    if (listener != null) {
                        // Only homekey and recentapps reach the listener; globalactions and any
                        // other reason are only logged.
                        if (reason.equals(keyHomeKey)) {
                            listener.onHomeKey();
                        } else if (reason.equals(keyRecentApps)) {
                            listener.onRecentApps();
                        }
                    }
                }
            }
        }
    }
}
