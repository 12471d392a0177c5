package moo.locker.common;

import android.content.Context;

import moo.locker.backend.model.NoticeResponse;

/**
 * Reads the notice for a pending migration (notice.migrate) or upgrade (notice.upgrade) and tells
 * the lock screen's search page, which turns its suggestions off while one is forced.
 */
public class NoticeChecker {
    private static NoticeCallback callback;

    public static void check(Context context, NoticeResponse notice, NoticeCallback noticeCallback) {
        callback = noticeCallback;
        boolean isMigrate = notice.migrate != null && !notice.migrate.isEmpty();
        boolean isUpgrade = notice.upgrade != null && !notice.upgrade.isEmpty();
        callback.onNoticeChanged(isMigrate || isUpgrade, isMigrate, isUpgrade);
        callback.onFinish();
    }

    /**
     * Lets go of the lock screen's search page, so the closed lock screen is not kept.
     */
    public static void onLockscreenDestroyed() {
        callback = null;
    }

    public interface ActionCallback {
        void onLockscreenClosed();
    }

    public interface DialogCallback {
        void onLockscreenClosed();
    }

    public interface NoticeCallback {
        void onAction(ActionCallback callback);

        void onDialog(DialogCallback callback);

        void onProgress(int action, int param, boolean isMigrate);

        void onFinish();

        void onNoticeChanged(boolean enabled, boolean isMigrate, boolean isUpgrade);
    }
}
