package torvito.util;

import torvito.core.App;

/**
 * Screen measures in pixels.
 */
public class ScreenSizeUtil {

    public static int getScreenWidth() {
        return App.getInstance().getResources().getDisplayMetrics().widthPixels;
    }
}
