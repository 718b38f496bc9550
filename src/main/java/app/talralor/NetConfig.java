package app.talralor;

/**
 * HttpUtil timeouts in milliseconds; 0 or less means HttpUtil's own 3000 ms.
 */
public class NetConfig {
    /**
     * Static and unset until assigned, so both start at 0 and HttpUtil's own value applies.
     */
    public static int connectTimeout;
    public static int readTimeout;
}
