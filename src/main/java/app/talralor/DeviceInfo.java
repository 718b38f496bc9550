package app.talralor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The clock, the device's attributes and the app's manifest meta-data. A device value that cannot
 * be read (no permission, no service) is "".
 */
public class DeviceInfo {

    /**
     * Wall-clock milliseconds, as every request's timestamp carries it.
     */
    public static long currentTimeMillis() {
        // getTimestamp and now both delegate here, so they always agree.
        return System.currentTimeMillis();
    }

    public static long getTimestamp() {
        return currentTimeMillis();
    }

    public static long now() {
        return currentTimeMillis();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The app's versionName.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A package without a versionName gives "" rather than null.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return orEmpty(wifi.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        try {
            return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        try {
            // Without phone-state permission this throws, and the method returns "".
            return orEmpty(telephony(context).getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            return orEmpty(telephony(context).getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The first IPv4 address of an interface other than loopback.
     */
    public static String getIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // A 4-byte address is IPv4. IPv6 addresses are skipped even when no IPv4 one
                    // exists.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getSerialNumber() {
        try {
            // From Android O the serial comes from Build.getSerial(), which throws without
            // permission. The catch then returns "".
            return orEmpty(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A UUID made from the build's fixed attributes, so it is the same on every run of one device.
     */
    public static String getDeviceUuid() {
        // getBytes uses the platform charset. Devices whose build values are all equal get the
        // same UUID.
        String build = Build.BRAND + Build.MANUFACTURER + Build.MODEL + Build.DEVICE + Build.BOARD + Build.HARDWARE + Build.FINGERPRINT;
        // nameUUIDFromBytes is deterministic, so the same input always gives the same UUID.
        return UUID.nameUUIDFromBytes(build.getBytes()).toString();
    }

    /**
     * Width and height in pixels, for example "1080x1920".
     */
    public static String getScreenPixel(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The default time zone's offset from UTC in whole hours.
     */
    public static int getTimezone() {
        // The raw offset leaves out daylight saving, and integer division truncates: +5:30 gives
        // 5, -3:30 gives -3.
        return TimeZone.getDefault().getRawOffset() / 3600000;
    }

    /**
     * The package names of the installed apps.
     */
    public static List<String> getAppList(Context context) {
        List<String> names = new ArrayList<String>();
        // Flag 0 lists every package the system makes visible to this app, system ones included.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * A manifest meta-data value as text, "" when it is absent. Numbers come back as their digits.
     */
    public static String getMetaDataValue(Context context, String key) {
        Object value = getMetaData(context, key);
        // Booleans and floats are also turned into text, for example "true".
        return value == null ? "" : String.valueOf(value);
    }

    public static String getMetaString(Context context, String key) {
        return getMetaDataValue(context, key);
    }

    /**
     * A manifest meta-data value as a number, -1 when it is absent or not a number.
     */
    public static int getMetaInt(Context context, String key) {
        Object value = getMetaData(context, key);
        if (value instanceof Integer) {
            // Numeric meta-data usually comes back as Integer, so no parsing is needed.
            return (Integer) value;
        }
        try {
            // An absent key gives "null", which fails to parse and so returns -1. "1.5" also
            // returns -1.
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Object getMetaData(Context context, String key) {
        try {
            Bundle data = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // An app with no meta-data at all has a null Bundle, treated like a missing key.
            return data == null ? null : data.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static TelephonyManager telephony(Context context) {
        // This can be null on devices without telephony. The callers then catch the exception and
        // return "".
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
