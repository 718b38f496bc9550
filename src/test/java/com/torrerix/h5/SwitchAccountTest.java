package com.torrerix.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import app.talralor.PopupManager;

import com.pritedex.sdk.Mgyu666SDK;
import com.pritedex.sdk.base.BaseSDKImpl;
import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.callback.Mgyu666SDKLogoutCallback;
import com.pritedex.sdk.callback.Mgyu666SDKSwitchAccountCallback;
import com.pritedex.sdk.view.VsgWebViewActivity;
import com.torrerix.h5.host.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

/** Job 8: the session ends by the game's switch call, the account pages or the server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SwitchAccountTest {

    /** The game's switch and logout callbacks, counted on their way to the game. */
    private final List<String> told = new ArrayList<>();

    /**
     * Wraps the callbacks the launch set, so every call is recorded in told and still passed on to
     * the game.
     */
    private SignIn launch() {
        SignIn s = new SignIn().launch();
        Mgyu666SDKSwitchAccountCallback onSwitch = BaseSDKImpl.getInstance().getSwitchAccountCallback();
        Mgyu666SDKLogoutCallback onLogout = BaseSDKImpl.getInstance().getLogoutCallBack();
        Mgyu666SDK.setSwitchAccountCallback(() -> {
            told.add("switch");
            onSwitch.onSwitchAccount();
        });
        Mgyu666SDK.setLogoutCallBack(() -> {
            told.add("logout");
            onLogout.onLogout();
        });
        return s;
    }

    @Test
    public void theGameSwitchesToAnotherAccountAndLaterTheServerSendsItOffline() throws Exception {
        SignIn s = launch();
        String first = s.oneKeySignUp();
        // A switch call clears the saved token and opens the login dialog, while the first account
        // stays in the saved list.
        s.game.login(true, "onSwitch");
        AppHost.settle();
        assertEquals("", s.savedToken());
        assertEquals("LoginDialog", SignIn.shown());
        assertEquals(first, s.cache().getString("VSG_SDK_SHARE_PROFERENCE_LIST_ACCOUNT", ""));

        s.click("sdk_login_btn_one_key");
        SignIn.waitSeconds(2);
        assertNotEquals(first, RunConfig.userName);
        assertEquals(0, s.lastResult("onSwitch.onSuccess").getInt("result"));

        s.server.offline = true;
        // Being offline is noticed only as time passes; 60 s is what this test waits for the
        // switch callback.
        SignIn.waitSeconds(60);
        assertEquals(List.of("switch"), told);
        assertEquals("javascript:onSwitch.onSwitchAccount();", s.lastCall());
        assertEquals("", s.savedToken());
        assertEquals("", RunConfig.userToken);
    }

    @Test
    public void theAccountPagesSwitchAndLogOutThroughTheirBridges() throws Exception {
        SignIn s = launch();
        s.oneKeySignUp();
        s.floatButton().performClick();
        AppHost.settle();
        WebView popup = (WebView) SignIn.field(SignIn.field(PopupManager.getInstance(), "hintPopup"), "webView");
        assertTrue(shadowOf(popup).getLastLoadedUrl().contains("/sdkv2/member/jump?"));
        Object bridge = shadowOf(popup).getJavascriptInterface("TalraLor");
        SignIn.call(bridge, "switchAccount");
        assertEquals(List.of("switch"), told);
        assertEquals("javascript:onLogin.onSwitchAccount();", s.lastCall());
        assertEquals("", s.savedToken());

        s.game.login("onLogin");
        AppHost.settle();
        s.click("sdk_login_btn_one_key");
        SignIn.waitSeconds(2);
        s.floatButton().performClick();
        AppHost.settle();
        // closeAfterJum(true) before the jump call, as the popup's page makes it.
        SignIn.call(bridge, "closeAfterJum", true);
        SignIn.call(bridge, "showInWebViewWithJump", s.server.base() + "/passport/index.php/sdkv3/user/index", false);
        ShadowActivity.IntentForResult started;
        // Skips other activities started for a result until the one with request code 65000.
        do {
            started = shadowOf(s.main).getNextStartedActivityForResult();
        } while (started.requestCode != 65000);
        Activity page = Robolectric.buildActivity(VsgWebViewActivity.class, started.intent).setup().get();
        WebView pageWeb = page.findViewById(s.id("sdk_main_webview"));
        SignIn.call(shadowOf(pageWeb).getJavascriptInterface("TalraLor"), "logout");
        assertTrue(page.isFinishing());
        // Hands the page's result back to the game activity as the system would. That step brings
        // the logout callback.
        shadowOf(s.main).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(List.of("switch", "logout"), told);
        assertEquals("", s.savedToken());
        assertEquals("", RunConfig.userToken);
    }
}
