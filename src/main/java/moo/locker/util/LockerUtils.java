package moo.locker.util;

import android.content.Context;

import moo.locker.base.AppContext;

/**
 * The lock screen's context for code outside it.
 */
public class LockerUtils {
    public static Context getContext() {
        return AppContext.getContext();
    }
}
