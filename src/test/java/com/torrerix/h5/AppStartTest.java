package com.torrerix.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import app.talralor.BaiduActionHelper;
import app.talralor.GdtActionHelper;
import app.talralor.KuaishouActionHelper;
import app.talralor.ResourceUtil;
import app.talralor.ToutiaoManager;

import com.pritedex.sdk.base.RunConfig;
import com.torrerix.h5.host.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job 1: the launcher's path brings up the game page with the SDK initialised against the server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {

    @Test
    public void launchInitialisesTheSdkAndAppliesTheGameStartSwitches() {
        // reset comes before the switches and launch, because launch reads them during start-up.
        SdkServer server = Fresh.reset();
        server.captcha = true;
        MainActivity main = Fresh.launch();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        WebView web = main.findViewById(ResourceUtil.getResId(main, "id", "game_h5_web"));
        assertTrue(shadowOf(web).getJavascriptInterface("TalraLor") instanceof MainActivity.JavaScriptSDK);
        assertEquals("10001", RunConfig.appID);
        assertFalse(RunConfig.uuid.isEmpty());
        // Each start-up request must arrive exactly once; a repeated call during launch fails the
        // count.
        for (String path : new String[]{"member_stay/boot", "plan_status", "msg_api/resources/",
                "game_monitor/boot", "sdk_notify_box/get_config"}) {
            assertEquals(path, 1, server.received(path).size());
        }
        // The captcha switch set on the server before launch reaches RunConfig.
        assertTrue(RunConfig.SDK_CAPTCHA_SWITCH);
        // All four ad helpers are initialised by launch alone.
        assertTrue(BaiduActionHelper.initialized && GdtActionHelper.initialized);
        assertTrue(ToutiaoManager.initialized && KuaishouActionHelper.initialized);
    }
}
