package app.talralor;

import android.content.Context;

/**
 * Resources looked up by type and name in the app's package; 0 when there is none.
 */
public class ResourceUtil {

    public static int getResId(Context context, String type, String name) {
        int resId = 0;
        try {
            resId = context.getResources().getIdentifier(name, type, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    /**
     * This and the following aliases all do the same lookup as getResId.
     */
    public static int getResourceId(Context context, String type, String name) {
        return getResId(context, type, name);
    }

    public static int getIdentifier(Context context, String type, String name) {
        return getResId(context, type, name);
    }

    public static int getResourceIdOfType(Context context, String type, String name) {
        return getResId(context, type, name);
    }

    public static int lookupResId(Context context, String type, String name) {
        return getResId(context, type, name);
    }

    /**
     * The text of a string resource.
     */
    public static String getResource(Context context, String type, String name) {
        // A name with no string resource gives id 0, and getString then throws
        // Resources.NotFoundException.
        return context.getResources().getString(getResId(context, type, name));
    }
}
