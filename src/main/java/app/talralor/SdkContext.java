/*
 * Holds process-wide static state for the SDK and answers named lookups for app, device, locale
 * and network attributes. init must run first: it stores the application context, the app
 * identifiers, an optional OAID provider and the logging flag, and every getter that uses the
 * context depends on it. getInfo maps a string key to one private getter. A SharedPreferences
 * file, opened lazily by whichever method first needs it, keeps the global id, a
 * registration-success flag and the time of the last global-id check.
 */
package app.talralor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.pritedex.sdk.base.RunConfig;

import java.util.Locale;

public class SdkContext {

    /**
     * The application context is stored, so this static field does not keep a caller's Activity
     * alive.
     */
    private static Context appContext;
    private static String appId;
    /**
     * Opened on first use by any of the preference methods and reused afterwards; init does not
     * reset it.
     */
    private static SharedPreferences prefs;
    private static String appName;
    private static String appChannel;

    /**
     * May be null. In that case getOaid relies only on the RunConfig value.
     */
    private static OaidProvider oaidProxy;

    /**
     * Must run before any other method here; a null params.context throws NullPointerException.
     * Calling it again overwrites every field except prefs.
     */
    public static void init(KuaishouConfig params){
        appContext = params.context.getApplicationContext();
        appId = params.appId;
        appName = params.appName;
        appChannel = params.appChannel;
        oaidProxy = params.oaidProxy;
        Logger.init(params.debug);
    }

    public static Context getContext(){
        return appContext;
    }

    private static int getSdkVersion() {
        return 1;
    }

    private static String getSdkVersionName() {
        return "1.0.4";
    }

    private static String getOsType() {
        return "Android";
    }

    private static String getAppId() {
        return appId;
    }

    private static String getAppName() {
        return appName;
    }

    private static String getAppChannel() {
        return appChannel;
    }

    /**
     * The raw IMEI goes only to the debug log; callers receive just the Md5Util.encode result.
     */
    private static String getImei() {
        String imei = DeviceInfo.getImei(appContext);
        Logger.debug("TurboHelper","imei:" + imei);
        return Md5Util.encode(imei);
    }

    /**
     * The value from RunConfig.oaid takes precedence. The proxy is asked only when that value is
     * empty. An empty proxy result becomes "". Without a proxy, the RunConfig.oaid value is returned
     * unchanged, including a null.
     */
    private static String getOaid() {
        String oaid = RunConfig.oaid;
        //fallback oaid
        if (TextUtils.isEmpty(oaid) && oaidProxy != null) {
            oaid = oaidProxy.getOaid();
            Logger.debug("TurboHelper","getOAID by OAIDProxy: " + oaid);
            if (TextUtils.isEmpty(oaid)) {
                oaid = "";
            }
        }

        Logger.debug("TurboHelper","oaid:" + oaid);
        return oaid;
    }

    private static String getMac() {
        return DeviceInfo.getMacAddress(appContext);
    }


    private static String getClientIp(){
        return DeviceInfo.getIpAddress();
    }

    private static String getAndroidId() {
        return DeviceInfo.getAndroidId(appContext);
    }

    private static String getPackageName() {
        return appContext.getPackageName();
    }

    private static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private static String getDeviceModel() {
        return Build.MODEL;
    }

    private static String getDeviceBrand() {
        return Build.BRAND;
    }

    private static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    private static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    private static int getDensityDpi() {
        return DeviceInfo.getDensityDpi(appContext);
    }

    private static int getDisplayW() {
        return DeviceInfo.getDisplayWidth(appContext);
    }

    private static int getDisplayH() {
        return DeviceInfo.getDisplayHeight(appContext);
    }

    private static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    private static String getRegion() {
        return Locale.getDefault().getCountry();
    }

    private static int getTimezone() {
        return DeviceInfo.getTimezone();
    }

    /**
     * The name and version are joined with one space, so "X" and "1.2" give "X 1.2"; a null part
     * shows up as the text null.
     */
    private static String getRom() {
        return RomInfo.getRomName() + " " + RomInfo.getRomVersion();
    }

    private static long getEventTimestamp() {
        return System.currentTimeMillis();
    }

    private static String getNetType() {
        return NetworkUtils.getNetType(appContext);
    }

    /**
     * Returns "" when no id has been stored, which needsGlobalIdRefresh treats as missing.
     */
    private static String getGlobalId() {
        if ( prefs == null ) {
            prefs = appContext.getSharedPreferences("ks_turbo_sdk_pref", Context.MODE_PRIVATE);
        }
        return prefs.getString("ks_global_id", "");
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so
     * later reads in this process already see the new id.
     */
    public static void setGlobalId(String globalId) {
        if ( prefs == null ) {
            prefs = appContext.getSharedPreferences("ks_turbo_sdk_pref", Context.MODE_PRIVATE);
        }
        prefs.edit().putString("ks_global_id", globalId).apply();
    }

    public static void setRegisterSuccess() {
        if ( prefs == null ) {
            prefs = appContext.getSharedPreferences("ks_turbo_sdk_pref", Context.MODE_PRIVATE);
        }
        prefs.edit().putBoolean("ks_register_success", true).apply();
    }

    public static boolean isRegisterSuccess() {
        if ( prefs == null ) {
            prefs = appContext.getSharedPreferences("ks_turbo_sdk_pref", Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("ks_register_success", false);
    }

    // Returns true at most once every three days while no global id is stored.
    public static boolean needsGlobalIdRefresh() {
        String globalId = getGlobalId();
        if (!TextUtils.isEmpty(globalId)) {
            return false;
        }
        if ( prefs == null ) {
            prefs = appContext.getSharedPreferences("ks_turbo_sdk_pref", Context.MODE_PRIVATE);
        }

        long lastTimeMillis = prefs.getLong("ks_register_get_global_id_time", 0);
        long currentTimeMillis = System.currentTimeMillis();
        // The first call with no stored time only records the current time and returns false. The
        // first true therefore comes at least three days after that call.
        if (0 == lastTimeMillis) {
            prefs.edit().putLong("ks_register_get_global_id_time", currentTimeMillis).apply();
            return false;
        } else if (currentTimeMillis - lastTimeMillis < 259200000L) {
            return false;
        }

        prefs.edit().putLong("ks_register_get_global_id_time", currentTimeMillis).apply();
        return true;
    }


    /**
     * Each call recomputes its value, so "eventTimestamp" gives the current time on every lookup.
     * Numeric results come back boxed as Integer or Long. Keys are case-sensitive, an unknown key
     * returns null, and a null key throws NullPointerException from the string switch.
     */
    public static Object getInfo(String key) {

        switch (key) {
            case "appId":
                return getAppId();
            case "appName":
                return getAppName();
            case "appChannel":
                return getAppChannel();
            case "imei":
                return getImei();
            case "oaid":
                return getOaid();
            case "mac":
                return getMac();
            case "clientIp":
                return getClientIp();
            case "androidId":
                return getAndroidId();
            case "sdkVersion":
                return getSdkVersion();
            case "sdkVersionName":
                return getSdkVersionName();
            case "packageName":
                return getPackageName();
            case "osType":
                return getOsType();
            case "osVersion":
                return getOsVersion();
            case "deviceModel":
                return getDeviceModel();
            case "deviceBrand":
                return getDeviceBrand();
            case "deviceManufacturer":
                return getDeviceManufacturer();
            case "densityDpi":
                return getDensityDpi();
            case "displayH":
                return getDisplayH();
            case "displayW":
                return getDisplayW();
            case "language":
                return getLanguage();
            case "timezone":
                return getTimezone();
            case "cpuAbi":
                return getCpuAbi();
            case "region":
                return getRegion();
            case "rom":
                return getRom();
            case "appList":
                return DeviceInfo.getAppList(appContext);
            case "eventTimestamp":
                return getEventTimestamp();
            case "netType":
                return getNetType();
            case "globalId":
                return getGlobalId();
            default:
                return null;
        }
    }
}
