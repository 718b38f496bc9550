package com.torrerix.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;

import app.talralor.DataEncryptor;
import app.talralor.PopupManager;

import com.pritedex.sdk.base.RunConfig;
import com.torrerix.h5.host.AppHost;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job 2: the game page's login call, through the server-state check, to the game's callback. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginFromGameTest {

    @Test
    public void loginChecksTheServerOpensTheMainPageAndHandsTheGameAnEncryptedResult() throws Exception {
        SignIn s = new SignIn().launch();
        s.game.login("onLogin");
        // The progress dialog stays up while the server-state check is pending.
        assertEquals("ProgressDialog", SignIn.shown());
        AppHost.settle();
        // The login makes one server-state check.
        assertEquals(1, s.server.received("/www/sdk/notice/close").size());
        assertEquals("AccountMainDialog", SignIn.shown());
        // There is no float button before anyone is signed in.
        assertNull(s.floatButton());

        s.click("sdk_main_page_btn_one_key");
        // Holding the server's lock keeps its answer back: the game has heard only onStart.
        synchronized (s.server) {
            // Two seconds runs the delayed one-key step, but the server's answer stays blocked
            // behind the held lock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("javascript:onLogin.onStart();", s.lastCall());
        }
        // With the lock released, the answer comes through and the login callback follows.
        AppHost.settle();
        JSONObject result = s.lastResult("onLogin.onSuccess");
        assertEquals(0, result.getInt("result"));
        assertEquals(RunConfig.gameID, result.getString("gameID"));
        // The data field is encrypted. Once decrypted, it must carry the token the SDK saved and
        // this device's uuid.
        JSONObject data = new JSONObject(DataEncryptor.decrypt(result.getString("data")));
        assertEquals(s.savedToken(), data.getString("accessToken"));
        assertEquals(RunConfig.uuid, data.getString("uuid"));
        assertNotNull(s.floatButton());
    }

    @Test
    public void aClosedServerShowsItsNoticeAndALaterLoginGoesOnOnce() throws Exception {
        SignIn s = new SignIn();
        // Set before launch so that the very first check already sees the server as closed.
        s.server.serverClosed = true;
        s.launch();
        s.game.login("onLogin");
        AppHost.settle();
        // A closed server opens no dialog; its html goes to the notice window instead.
        assertNull(SignIn.shown());
        Object notice = SignIn.field(PopupManager.getInstance(), "noticeManager");
        WebView web = (WebView) SignIn.field(notice, "webView");
        assertEquals(s.server.serverClosedHtml, shadowOf(web).getLastLoadData().data);
        // The notice window shows only once its page reports it has loaded.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertTrue(((PopupWindow) SignIn.field(notice, "popup")).isShowing());

        // Open again; a second call while the first check runs asks nothing more.
        s.server.serverClosed = false;
        s.game.login("onLogin");
        s.game.login("onLogin");
        AppHost.settle();
        // The total is two: one from the closed attempt, and one shared by both later calls.
        assertEquals(2, s.server.received("/www/sdk/notice/close").size());
        assertEquals("AccountMainDialog", SignIn.shown());
    }
}
