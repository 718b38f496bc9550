/*
 * Stores and reads single values in the private "share_data" preferences file. The typed
 * SharedPreferences accessor is chosen from the runtime class of the value or the default.
 * EditorCompat finishes each write with apply, found by reflection, and falls back to commit when
 * apply is missing or fails. Both public methods catch exceptions, print them and return normally.
 */
package app.talralor;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPrefs {

    /**
     * Types other than String, Integer, Boolean, Float and Long are stored as their toString text,
     * so a Double 1.5 becomes "1.5". A null value throws in toString; the exception is caught and
     * nothing is saved.
     */
    public static void saveValue(Context context, String key, Object value) {
        try {
            SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
            android.content.SharedPreferences.Editor editor = sp.edit();
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                editor.putString(key, value.toString());
            }
            EditorCompat.applyOrCommit(editor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default's class selects the getter, so it must match the stored type. Reading an int
     * entry with a Long default throws ClassCastException, which is caught and yields null. A null
     * default, or a default of any other type, also returns null.
     */
    public static Object getValue(Context context, String key, Object defaultValue) {

        try {
            SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
            if (defaultValue instanceof String) {
                return sp.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return sp.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Float) {
                return sp.getFloat(key, (Float) defaultValue);
            } else if (defaultValue instanceof Long) {
                return sp.getLong(key, (Long) defaultValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    static class EditorCompat {
        /**
         * Looked up once, when EditorCompat is first used; null if Editor has no public apply
         * method.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            return null;
        }

        // Uses apply() via reflection when available, otherwise falls back to commit().
        static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e2) {
                e2.printStackTrace();
            } catch (InvocationTargetException e3) {
                e3.printStackTrace();
            }
            // Reached when apply is unavailable or its reflective call failed; commit writes
            // synchronously on the calling thread.
            editor.commit();
        }
    }
}
