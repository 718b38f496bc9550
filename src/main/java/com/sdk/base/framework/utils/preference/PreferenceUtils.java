package com.sdk.base.framework.utils.preference;

import android.content.Context;

/**
 * The one-key login configuration's preferences file.
 */
public class PreferenceUtils {
    public static final String FILE_NAME = "sdk_base_config";

    public static void putString(Context context, String key, String value) {
        // apply() returns before the disk write; readers in this process see the new value at
        // once.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
