package com.torrerix.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import app.talralor.DataEncryptor;

import com.torrerix.h5.host.AppHost;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** Job 6: a saved token logs in by itself after a 2 s card. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AutoLoginTest {

    /**
     * Finishing and relaunching the activity shows that the saved token outlives it, so this login
     * call gets the auto-login card.
     */
    @Test
    public void afterARestartTheSavedTokenLogsInWhenTheCardHasShownTwoSeconds() throws Exception {
        SignIn s = new SignIn().launch();
        String name = s.oneKeySignUp();
        String token = s.savedToken();
        s.main.finish();
        s.launch();

        s.game.login("onLogin");
        AppHost.settle();
        assertEquals("AutoLoginDialog", SignIn.shown());
        assertEquals(name, ((TextView) s.view("sdk_auto_txt_account")).getText().toString());
        // At 1.9 s the card is still counting, so no token request may have gone out yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        AppHost.settle();
        assertEquals(0, s.server.received("/sdkv2/member/token").size());

        // One more second takes the total past 2 s, so the first token request must now carry the
        // saved token.
        SignIn.waitSeconds(1);
        assertEquals(token, s.server.received("/sdkv2/member/token").get(0).data().getString("token"));
        assertNull(SignIn.shown());
        // The onSuccess payload's data field is encrypted; decrypted, its accessToken must equal
        // the saved token.
        JSONObject data = new JSONObject(DataEncryptor.decrypt(s.lastResult("onLogin.onSuccess").getString("data")));
        assertEquals(token, data.getString("accessToken"));
    }

    @Test
    public void switchOnTheCardOrARefusedTokenLeadsToTheLoginPageOrTheMainPage() throws Exception {
        SignIn s = new SignIn().launch();
        // The one-key card with no saved account: switch goes back to the main page.
        s.game.login("onLogin");
        AppHost.settle();
        s.click("sdk_main_page_btn_one_key");
        assertEquals("AutoLoginDialog", SignIn.shown());
        // With no saved account there is no login page to switch to, so switch falls back to the
        // main page, and no one-key sign-up follows.
        s.click("sdk_auto_btn_switch");
        assertEquals("AccountMainDialog", SignIn.shown());
        SignIn.waitSeconds(2);
        assertEquals(0, s.server.received("/sdkv2/member/randreg").size());

        // With a saved account: switch goes to the login page and no token login follows.
        s.click("sdk_main_page_btn_one_key");
        SignIn.waitSeconds(2);
        String name = s.savedAccount();
        s.game.login("onLogin");
        AppHost.settle();
        // Switch here cancels the countdown: the 2 s wait below must end with no token request at
        // all.
        s.click("sdk_auto_btn_switch");
        assertEquals("LoginDialog", SignIn.shown());
        SignIn.waitSeconds(2);
        assertEquals(0, s.server.received("/sdkv2/member/token").size());

        // A token the server refuses: its message, and the login page with the account filled.
        s.server.reset();
        s.game.login("onLogin");
        AppHost.settle();
        SignIn.waitSeconds(2);
        assertEquals(1, s.server.received("/sdkv2/member/token").size());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("LoginDialog", SignIn.shown());
        assertEquals(name, ((TextView) s.view("sdk_login_u_input_user")).getText().toString());
        // After the refusal the game is told that login started again, not that it failed.
        assertEquals("javascript:onLogin.onStart();", s.lastCall());
    }
}
