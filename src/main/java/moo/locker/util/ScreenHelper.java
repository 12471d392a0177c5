package moo.locker.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

/**
 * The window over other apps that holds the lock screen's view.
 */
public class ScreenHelper {
    private static ScreenHelper instance;

    private final Context context;
    private final WindowManager windowManager;
    private View view;
    private boolean shown;

    private ScreenHelper(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static synchronized ScreenHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ScreenHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The view to show; one still shown is taken down first.
     */
    public void setView(View view) {
        hide();
        this.view = view;
    }

    public void show() {
        if (view == null || shown) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                DeviceInfo.getOverlayWindowType(),
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(view, params);
        shown = true;
    }

    public void hide() {
        if (shown) {
            windowManager.removeView(view);
            shown = false;
        }
        view = null;
    }
}
