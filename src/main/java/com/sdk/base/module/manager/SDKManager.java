/*
 * Holds static SDK-wide state (an enabled flag, the application Context and an app key) and passes
 * debug and verbose-log switches on to SdkConfig. Both init overloads store the Context and hand
 * the keys to the SdkConfigurer singleton. The two-argument form passes a null app key, so only
 * the public key is saved.
 */
package com.sdk.base.module.manager;

import android.content.Context;

import com.sdk.base.api.CallBack;
import com.sdk.base.framework.config.SdkConfig;
import com.sdk.base.framework.utils.app.AppUtils;
import com.sdk.base.module.config.SdkConfigurer;

/**
 * 功能:sdk管理类
 */
public abstract class SDKManager {
    private static boolean enabled = true;
    protected static Context appContext;
    /**
     * Starts empty and changes only through setAppKey; neither init overload writes it.
     */
    private static String appKey = "";

    /**
     * 功能:设置日志打印
     *
     * @param flag whether verbose log is enabled
     */
    public static void setVerboseLog(boolean flag) {
        SdkConfig.verboseLog = flag;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static <T> void setAppKey(String cucc_key) {
        appKey = cucc_key;
    }

    public static <T> void notifyFailed(CallBack<T> cb, int requestCode, String errorMsg) {
        if (cb != null) {
            // The first argument to onFailed is always 1; with a null callback the failure is
            // dropped.
            cb.onFailed(1, requestCode, errorMsg);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * 保存publicKey，不保存appKey。
     */
    public static void init(Context context, String pubKey) {
        appContext = context;
        SdkConfigurer.getInstance(context).init(AppUtils.isFirstLogin(context), null, pubKey);
    }

    public static void init(Context context, String cucc_key, String pubKey) {
        appContext = context;
        SdkConfigurer.getInstance(context).init(AppUtils.isFirstLogin(context), cucc_key, pubKey);
    }

    /**
     * 功能,是否debug模式
     */
    public static void setDebug(boolean isOpen) {
        SdkConfig.debug = isOpen;
    }
}
