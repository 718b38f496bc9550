/*
 * Receives SDK log messages by tag, with or without a throwable.
 */
package app.talralor;

public interface SdkLogger {

    void log(String tag, String message);

    void log(String tag, String message, Throwable throwable);
}
