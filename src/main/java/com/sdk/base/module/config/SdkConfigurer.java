/*
 * Saves a public key and an app key to preferences and then initializes the crash handler, through
 * one shared instance built from the first Context it receives. init always writes the public key,
 * writes the app key only when it is not empty, and then starts CrashHandler with the stored
 * context.
 */
package com.sdk.base.module.config;

import android.content.Context;

import com.sdk.base.framework.config.SdkConfig;
import com.sdk.base.framework.handler.CrashHandler;
import com.sdk.base.framework.utils.preference.PreferenceUtils;
import com.sdk.base.framework.utils.string.StringHelper;

public class SdkConfigurer {
    private static SdkConfigurer instance;
    private static final String TAG = SdkConfigurer.class.getName();
    private static final Boolean debugFlag = SdkConfig.debug;

    private Context context;

    private SdkConfigurer(Context context) {
        this.context = context;
    }

    /**
     * The null check runs outside the lock and is not repeated inside it, so later calls get the
     * first instance and their Context is ignored.
     */
    public static SdkConfigurer getInstance(Context context) {
        if (instance == null) {
            synchronized (SdkConfigurer.class) {
                instance = new SdkConfigurer(context);
            }
        }
        return instance;
    }

    private void saveApiKey(String appKey) {
        if (StringHelper.isNotEmpty(appKey)) {
            PreferenceUtils.putString(context, "api_key", appKey);
        }
    }

    private void savePublicKey(String key) {
        PreferenceUtils.putString(context, "public_key", key);
    }

    public void init(Boolean isFirstLogin, String cucc_app_key, String pubKey) {
        savePublicKey(pubKey);
        saveApiKey(cucc_app_key);
        CrashHandler.getInstance().init(context);
    }
}
