package com.torrerix.h5;

import static com.torrerix.h5.FloatButtonTest.call;
import static com.torrerix.h5.FloatButtonTest.inWindow;
import static com.torrerix.h5.FloatButtonTest.js;
import static com.torrerix.h5.FloatButtonTest.jumpTarget;
import static com.torrerix.h5.FloatButtonTest.login;
import static com.torrerix.h5.FloatButtonTest.popupWeb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import app.talralor.NoticeConfigService;
import app.talralor.PopupManager;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;
import com.torrerix.h5.host.AppHost;
import com.torrerix.h5.host.SdkServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Job 18: notices in the notice window, its queue and its page's JS (FromSDK). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoticesTest {

    /**
     * Reads a field declared on the owner's own class, throwing checked exceptions to the caller.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The notice window's page (NoticeWindow keeps it out of any window until it has loaded). */
    static WebView noticeWeb() throws ReflectiveOperationException {
        return (WebView) field(field(PopupManager.getInstance(), "noticeManager"), "webView");
    }

    /** The page finishes loading (the browser's part), which brings the window up. */
    private static WebView loaded() throws ReflectiveOperationException {
        WebView web = noticeWeb();
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        AppHost.settle();
        // The web view is attached only once loading has finished.
        assertTrue(web.isAttachedToWindow());
        return web;
    }

    private static String html(WebView web) {
        return shadowOf(web).getLastLoadData().data;
    }

    private static void hideWindow() throws ReflectiveOperationException {
        // The window is hidden through the notice bridge, just as the page's own script would do
        // it.
        call(shadowOf(noticeWeb()).getJavascriptInterface(RunConfig.SDK_WEB_JS_CALL_NOTICE), "hideWindow");
        AppHost.settle();
    }

    @Test
    public void loginShowsTheGameNoticeThenTheQueuedLoginNoticeEachUntilItsPageHidesIt() throws Exception {
        SdkServer server = Fresh.reset();
        server.gameStartNotice = "<p>开服公告</p>";
        server.notice("login", "<p>登录公告</p>");
        MainActivity main = Fresh.launch();
        login(main);
        // The game-start notice comes first; the login notice waits in the queue behind it.
        assertEquals("<p>开服公告</p>", html(loaded()));
        System.out.println("Notice screenshot: " + AppHost.screenshot(noticeWeb().getRootView(), "notice"));

        hideWindow();
        assertEquals("<p>登录公告</p>", html(loaded()));
        hideWindow();
        // After the last notice is hidden, no window holds the notice page.
        assertFalse(noticeWeb().isAttachedToWindow());
        assertTrue(main.findViewById(android.R.id.content).isShown()); // back to the game
    }

    @Test
    public void hidingTheServerClosedNoticeExitsAndHidingTheEndNoticeAsksToExit() throws Exception {
        SdkServer server = Fresh.reset();
        server.serverClosed = true;
        MainActivity main = Fresh.launch();
        js(main).login("cb");
        AppHost.settle();
        assertEquals(server.serverClosedHtml, html(loaded()));
        hideWindow();
        // Hiding the server-closed notice finishes the game activity.
        assertTrue(main.isFinishing());

        // A second reset and launch inside the same test start from a new process's state.
        server = Fresh.reset();
        server.gameEndNotice = "<p>明日再来</p>";
        main = Fresh.launch();
        login(main);
        js(main).exitApp();
        assertEquals("<p>明日再来</p>", html(loaded()));
        hideWindow();
        assertEquals("ExitConfirmDialog", ShadowDialog.getLatestDialog().getClass().getSimpleName());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The end-of-game notice leads to an exit confirmation, and the activity keeps running.
        assertFalse(main.isFinishing());
    }

    /** The notice config was last fetched this many more minutes ago. */
    private static void minutesPass(int minutes) throws ReflectiveOperationException {
        Field last = NoticeConfigService.class.getDeclaredField("lastFetchTime");
        last.setAccessible(true);
        // Moves the last fetch back in time. For example, 10 minutes is 600000 ms subtracted.
        last.set(null, (long) last.get(null) - minutes * 60 * 1000L);
    }

    @Test
    public void aRefusedConfigIsAskedAgainAndARefreshDuringANoticeKeepsItOnce() throws Exception {
        SdkServer server = Fresh.reset();
        // The config request made during launch is refused.
        server.noticeConfigDown = true;
        server.notice("login", "<p>登录公告</p>");
        Fresh.launch();
        server.noticeConfigDown = false;
        // Ten minutes later, the refused config is asked for again, which brings the count to 2.
        minutesPass(10);
        List<String> shown = new ArrayList<>();
        NoticeConfigService.requestLoginNotice(shown::add);
        AppHost.settle();
        assertEquals(2, server.received("sdk_notify_box/get_config").size()); // refused at the start, asked again

        // Twenty more minutes make a refresh due, so this request fetches the config a third time.
        minutesPass(20); // the next refresh is due while the login notice is asked for
        NoticeConfigService.requestLoginNotice(shown::add);
        AppHost.settle();
        assertEquals(3, server.received("sdk_notify_box/get_config").size());
        NoticeConfigService.requestLoginNotice(shown::add);
        AppHost.settle();
        // The first request shows nothing (null); each of the next two shows the login notice.
        assertEquals(Arrays.asList(null, "<p>登录公告</p>", "<p>登录公告</p>"), shown);
    }

    @Test
    public void aLinkToAnotherSiteLoadsWithoutTheBridgeWhichTheNextNoticeHasAgain() throws Exception {
        SdkServer server = Fresh.reset();
        login(Fresh.launch());
        PopupManager.getInstance().fireEvent(PopupManager.EventType.DEFAULT, "<a href=\"http://news.example/\">新闻</a>");
        WebView web = noticeWeb();
        // Returning false lets the WebView load the other site itself, with the bridge removed.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/"));
        assertNull(shadowOf(web).getJavascriptInterface(RunConfig.SDK_WEB_JS_CALL_NOTICE));
        PopupManager.getInstance().fireEvent(PopupManager.EventType.DEFAULT_URL, server.base() + "/www/sdk/notice/");
        // Loading the SDK's own notice url adds the bridge back.
        assertNotNull(shadowOf(web).getJavascriptInterface(RunConfig.SDK_WEB_JS_CALL_NOTICE));
    }

    @Test
    public void noticePageLaysOutItsWindowAndOpensTheRedBagAndJumpPagesAndLogsOut() throws Exception {
        SdkServer server = Fresh.reset();
        MainActivity main = Fresh.launch();
        login(main);
        PopupManager.getInstance().fireEvent(PopupManager.EventType.NOTICE_LIST, "<p>活动</p>");
        Object page = shadowOf(noticeWeb()).getJavascriptInterface(RunConfig.SDK_WEB_JS_CALL_NOTICE);

        // The arguments are width and height as fractions of the display, then gravity as text.
        call(page, "showModel2", false, 0.5f, 0.6f, 0f, 0f, "RIGHT|TOP");
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) noticeWeb().getRootView().getLayoutParams();
        int width = main.getWindowManager().getDefaultDisplay().getWidth();
        int height = main.getWindowManager().getDefaultDisplay().getHeight();
        assertEquals(Gravity.RIGHT | Gravity.TOP, lp.gravity);
        // The cast truncates: a 1080-pixel-wide display gives a width of 540.
        assertEquals((int) (width * 0.5f), lp.width);
        assertEquals((int) (height * 0.6f), lp.height);

        call(page, "openRedBagView");
        AppHost.settle();
        WebView redBag = popupWeb(main);
        assertEquals(View.VISIBLE, redBag.getVisibility());
        assertEquals(Constant.HTTP_RED_BAG_WEBVIEW_NORMAL, jumpTarget(shadowOf(redBag).getLastLoadedUrl()));
        call(shadowOf(redBag).getJavascriptInterface(RunConfig.SDK_WEB_JS_CALL_POP), "clickOnClose");

        String url = server.base() + "/passport/index.php/cps/question";
        // With true set here, the next jump closes the notice window, which is checked below.
        call(page, "closeAfterJum", true);
        call(page, "showInWebViewWithJump", url, false);
        AppHost.settle();
        assertFalse(noticeWeb().isAttachedToWindow());
        Intent jump = shadowOf(main).getNextStartedActivityForResult().intent;
        // The jump url gets the signed-in user's uid appended as its first query parameter.
        assertTrue(jumpTarget(jump.getStringExtra("url")).startsWith(url + "?uid=" + RunConfig.userUID));

        call(page, "logout");
        // Logging out clears the token and removes the float view.
        assertEquals("", RunConfig.userToken);
        assertNull(inWindow("FloatView"));
    }
}
