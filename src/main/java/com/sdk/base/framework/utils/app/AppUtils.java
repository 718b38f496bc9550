package com.sdk.base.framework.utils.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.sdk.base.framework.utils.preference.PreferenceUtils;

public class AppUtils {

    /**
     * True the first time it is asked on this install, false after.
     */
    public static boolean isFirstLogin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PreferenceUtils.FILE_NAME, Context.MODE_PRIVATE);
        boolean first = prefs.getBoolean("first_login", true);
        if (first) {
            // apply() writes asynchronously, but the in-memory value changes at once, so a second
            // call in this process already gets false.
            prefs.edit().putBoolean("first_login", false).apply();
        }
        return first;
    }
}
