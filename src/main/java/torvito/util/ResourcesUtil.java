package torvito.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import torvito.core.App;

/**
 * The app's resources without a Context at hand: the one given to init, else the App.
 */
public class ResourcesUtil {
    private static Context context;

    public static void init(Context context) {
        ResourcesUtil.context = context.getApplicationContext();
    }

    private static Context context() {
        return context != null ? context : App.getInstance();
    }

    public static String getString(int id) {
        return context().getString(id);
    }

    public static CharSequence getText(int id) {
        return context().getText(id);
    }

    public static int getColor(int id) {
        return ContextCompat.getColor(context(), id);
    }

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(context(), id);
    }

    /**
     * The string resource with this name, or the name itself when there is none.
     */
    public static String getStringByName(String name) {
        Context c = context();
        int id = c.getResources().getIdentifier(name, "string", c.getPackageName());
        return id != 0 ? c.getString(id) : name;
    }
}
