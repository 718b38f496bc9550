package app.talralor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value store over the SharedPreferences file of the given name.
 */
public class PrefStore {
    private SharedPreferences sp;

    public PrefStore(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The stored string, or "" when the key is absent.
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background; reads right after already see the new value.
        sp.edit().putString(key, value).apply();
    }

    /**
     * value must not be null, because it is unboxed for putLong.
     */
    public void putLong(String key, Long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    /**
     * The stored long, or -1 when the key is absent.
     */
    public Long getLong(String key) {
        // Because -1 marks a missing key, a stored -1 cannot be told apart from no value.
        return sp.getLong(key, -1L);
    }
}
