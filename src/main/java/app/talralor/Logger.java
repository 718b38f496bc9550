package app.talralor;

import android.util.Log;

/**
 * The SDK's log, through android.util.Log. Messages without a tag go under "SDK". log and info
 * are info-level traces, d and debug are debug-level, e and error are error-level.
 */
public class Logger {

    private static final String TAG = "SDK";

    /**
     * Starts true so that messages logged before init still print.
     */
    private static boolean enabled = true;

    /**
     * Turns the whole log on or off (on until this is called).
     */
    public static void init(boolean debug) {
        // Passing false silences every level, errors included.
        enabled = debug;
    }

    public static void e(String msg) {
        print(Log.ERROR, TAG, msg);
    }

    public static void d(String msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void log(String msg) {
        print(Log.INFO, TAG, msg);
    }

    public static void log(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void debug(String msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void info(String msg) {
        print(Log.INFO, TAG, msg);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void error(String msg) {
        print(Log.ERROR, TAG, msg);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        // The stack trace goes on the lines after the message.
        print(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(e));
    }

    private static void print(int priority, String tag, String msg) {
        if (enabled) {
            // String.valueOf makes a null message print as the text null.
            Log.println(priority, tag, String.valueOf(msg));
        }
    }
}
