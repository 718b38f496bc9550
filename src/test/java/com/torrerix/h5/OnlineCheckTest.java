package com.torrerix.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pritedex.sdk.base.RunConfig;
import com.torrerix.h5.host.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job 20: after login, the online check every minute and the online-time check every 5 minutes. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OnlineCheckTest {

    /**
     * The login notice is shown at login and hidden, so later notice counts are compared against
     * the count taken right after.
     */
    @Test
    public void antiAddictionTimeBringsTheRealNameNoticeAndAnOfflineAccountTheSwitchCallback() throws Exception {
        SdkServer server = Fresh.reset();
        server.notice("login", "<p>请完成实名认证，否则将限制游戏时长</p>");
        LoggedInGame game = LoggedInGame.launch();
        String token = RunConfig.userToken;
        LoggedInGame.callJs(LoggedInGame.noticeWeb(), RunConfig.SDK_WEB_JS_CALL_NOTICE, "hideWindow");
        int loginNotices = server.received("/sdk_notify_box/show").size();

        // One online-time period without the indulge flag sends exactly one /online/time request
        // with the login token, and no new notice.
        game.idle(300);
        assertEquals(1, server.received("/online/time").size());
        assertEquals(token, server.received("/online/time").get(0).data().getString("token"));
        assertEquals(loginNotices, server.received("/sdk_notify_box/show").size());
        assertNull(LoggedInGame.shownNotice());

        // With indulge set, the next period shows the login notice again. After that no further
        // /online/time request goes out.
        server.indulge = true;
        game.idle(300);
        assertEquals(2, server.received("/online/time").size());
        assertEquals(loginNotices + 1, server.received("/sdk_notify_box/show").size());
        assertEquals("<p>请完成实名认证，否则将限制游戏时长</p>", LoggedInGame.shownNotice());
        game.idle(300);
        assertEquals(2, server.received("/online/time").size());

        // /online/record has run since login, so the count is read here rather than fixed.
        int checks = server.received("/online/record").size();
        assertEquals(token, server.received("/online/record").get(checks - 1).data().getString("token"));
        server.offline = true;
        // An offline reply calls the game's switch-account callback and clears the token.
        game.idle(60);
        assertEquals("javascript:onLogin.onSwitchAccount();", game.lastCall());
        assertEquals("", RunConfig.userToken);
        // Only the check from the offline reply is counted; no record checks follow once the token
        // is empty.
        game.idle(120);
        assertEquals(checks + 1, server.received("/online/record").size());
    }
}
