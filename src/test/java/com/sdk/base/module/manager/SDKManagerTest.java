package com.sdk.base.module.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.SharedPreferences;

import com.sdk.base.framework.handler.CrashHandler;
import com.sdk.base.module.config.SdkConfigurer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SDKManagerTest {

    @Test
    public void initSavesKeysSkipsAnEmptyApiKeyAndInstallsTheCrashHandler() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(SdkConfigurer.class, "instance", null); // it keeps the first context it is given
        SharedPreferences prefs = app.getSharedPreferences("sdk_base_config", 0);
        // The default handler is process-wide; finally restores it so later tests do not run
        // through CrashHandler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            SDKManager.init(app, "cucc-key", "pub-1");
            assertEquals("cucc-key", prefs.getString("api_key", null));
            assertEquals("pub-1", prefs.getString("public_key", null));
            // Neither this call nor the empty api key below replaces the stored api_key, while
            // public_key is still overwritten.
            SDKManager.init(app, "pub-2");
            SDKManager.init(app, "", "pub-3");
            assertEquals("cucc-key", prefs.getString("api_key", null));
            assertEquals("pub-3", prefs.getString("public_key", null));
            // Repeated init leaves CrashHandler installed as the default handler.
            assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
