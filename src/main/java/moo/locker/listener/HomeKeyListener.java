package moo.locker.listener;

/**
 * The home and recent-apps keys, as SystemDialogReceiver reports them.
 */
public interface HomeKeyListener {
    void onHomeKey();

    void onRecentApps();
}
