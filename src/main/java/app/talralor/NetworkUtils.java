/*
 * Static helpers that read the active network from ConnectivityManager. The first four answer from
 * the active NetworkInfo and fall back to null, false or "NONE" when there is none or the context
 * is null; the mobile-data check calls a hidden method by reflection and falls back to true.
 */
package app.talralor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Method;

public class NetworkUtils {

    private static final String TAG = NetworkUtils.class.getSimpleName();

    /**
     * 返回当前的已连接可用的网络已知信息，如果网络访问关闭或者断开连接，返回null
     *
     * @param context
     * @return null 或者 {@link android.net.NetworkInfo}
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        // A null context gives null, which the callers below treat as no active network.
        if (context == null) {
            return null;
        }

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo();
    }

    /**
     * 返回当前的活动的网络是可用的
     */
    public static boolean isNetworkAvailable(Context context) {

        NetworkInfo ni = getActiveNetworkInfo(context);

        // Requires both an active network and isAvailable() returning true.
        return ni != null && ni.isAvailable();
    }

    /**
     * The active network's type as ConnectivityManager names it ("WIFI", "MOBILE", ...), "NONE"
     * when there is none.
     */
    public static String getNetType(Context context) {
        NetworkInfo ni = getActiveNetworkInfo(context);
        return ni == null ? "NONE" : ni.getTypeName();
    }

    /**
     * 返回当前活动的网络是移动网络
     */
    public static boolean isMobileNetwork(Context context) {
        NetworkInfo ni = getActiveNetworkInfo(context);
        // Wi-Fi or any other type gives false; only TYPE_MOBILE counts.
        return ni != null && (ni.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    // 通过反射获取手机中的数据流量的开关状态，失败时返回true
    public static boolean isMobileDataEnabled(Context context) {
        // Defaults to true, so a missing method, a null context or any other Throwable reports
        // mobile data as enabled.
        boolean flag = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            // The method is hidden from the public API, so it is looked up by name and made
            // accessible before invoke.
            method.setAccessible(true);
            flag = (Boolean) method.invoke(cm);
        } catch (Throwable e) {
            Logger.error(TAG, "isMobileEnable error ", e);
        }
        return flag;
    }
}
