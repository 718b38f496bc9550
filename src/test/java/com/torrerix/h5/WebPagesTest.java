package com.torrerix.h5;

import static com.torrerix.h5.FloatButtonTest.call;
import static com.torrerix.h5.FloatButtonTest.game;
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

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import app.talralor.PopupManager;
import app.talralor.ResourceUtil;
import app.talralor.SdkCacheManager;

import com.pritedex.sdk.Mgyu666SDK;
import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.view.VsgWebViewActivity;
import com.torrerix.h5.host.AppHost;
import com.torrerix.h5.host.SdkServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** Job 17: the JS bridges of the account popup (WebPopup) and of the web activity. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebPagesTest {

    private SdkServer server;
    private MainActivity main;

    private void loggedIn() {
        server = Fresh.reset();
        main = Fresh.launch();
        login(main);
    }

    /** The web activity that PopupManager.startWebActivity asked the game activity to start. */
    private VsgWebViewActivity webActivity() {
        // Takes the next activity started for a result and checks that it is the web activity.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(VsgWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VsgWebViewActivity.class, intent).setup().get();
    }

    private static WebView pageOf(Activity page) {
        return page.findViewById(ResourceUtil.getResId(page, "id", "sdk_main_webview"));
    }

    private static Object bridge(WebView web) {
        return shadowOf(web).getJavascriptInterface(RunConfig.SDK_WEB_JS_CALL_ACTIVITY);
    }

    private VsgWebViewActivity openPage() {
        Bundle page = new Bundle();
        page.putString("url", server.base() + "/passport/index.php/cps/user/info");
        PopupManager.getInstance().startWebActivity(page);
        return webActivity();
    }

    /** The page finishes with a result, which goes back to the game activity. */
    private void handBack(VsgWebViewActivity page) {
        assertTrue(page.isFinishing());
        // Finishing the page clears PopupManager.busy.
        assertFalse(PopupManager.busy);
        shadowOf(main).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        AppHost.settle();
    }

    /** A web activity's page calls JS with a url, and its result goes back to the game. */
    private void pageReturns(String method, String url) {
        VsgWebViewActivity page = openPage();
        call(bridge(pageOf(page)), method, url);
        handBack(page);
    }

    @Test
    public void accountPopupCopiesJumpsToThePersonCenterWhoseSwitchReachesTheGame() throws Exception {
        loggedIn();
        inWindow("FloatView").performClick();
        AppHost.settle();
        Object popup = shadowOf(popupWeb(main)).getJavascriptInterface(RunConfig.SDK_WEB_JS_CALL_POP);

        // The copied text must land on the system clipboard as the first item of its primary clip.
        call(popup, "clickOnCopy", "400-000-0000");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("400-000-0000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪切板！", ShadowToast.getTextOfLatestToast());

        String center = server.base() + "/passport/index.php/cps/user/info";
        // With closeAfterJum(true) the popup hides (GONE) once the jump opens the web activity.
        call(popup, "closeAfterJum", true);
        call(popup, "showInWebViewWithJump", center, false);
        AppHost.settle();
        assertEquals(View.GONE, popupWeb(main).getVisibility());
        VsgWebViewActivity page = webActivity();
        // busy stays set while the web activity is open.
        assertTrue(PopupManager.busy);
        // jumpTarget takes the target out of the jump page's address; the target gets the player's
        // uid appended.
        assertTrue(jumpTarget(shadowOf(pageOf(page)).getLastLoadedUrl()).startsWith(center + "?uid=" + RunConfig.userUID));

        call(bridge(pageOf(page)), "switchAccount");
        handBack(page);
        assertEquals("javascript:cb.onSwitchAccount();", shadowOf(game(main)).getLastLoadedUrl());
        assertEquals("", RunConfig.userToken);
        assertFalse(PopupManager.busy);
        js(main).showBar();
        assertNull(inWindow("FloatView")); // logged out: no float
    }

    @Test
    public void results101And102ClearTheSavedLoginBeforeTheGameIsTold() {
        loggedIn();
        List<String> told = new ArrayList<>();
        // Each callback records both saved tokens at the moment the game is told. An empty suffix
        // means both were cleared before the call.
        Mgyu666SDK.setSwitchAccountCallback(() -> told.add("switch " + RunConfig.userToken
                + SdkCacheManager.getInstance().getLoginUser().getToken()));
        Mgyu666SDK.setLogoutCallBack(() -> told.add("logout " + RunConfig.userToken
                + SdkCacheManager.getInstance().getLoginUser().getToken()));
        inWindow("FloatView").performClick();
        call(shadowOf(popupWeb(main)).getJavascriptInterface(RunConfig.SDK_WEB_JS_CALL_POP), "logout");
        // The popup's logout closes the popup, so busy is already off.
        assertFalse(PopupManager.busy); // the popup closed itself
        login(main);
        VsgWebViewActivity page = openPage();
        call(bridge(pageOf(page)), "switchAccount");
        handBack(page);
        assertEquals(List.of("logout ", "switch "), told);
    }

    @Test
    public void results110To113OpenThePersonCenterPanelOrANoticeWithOrWithoutAJump() throws Exception {
        loggedIn();
        String url = server.base() + "/passport/index.php/cps/question";

        pageReturns("showInPersonCenter", url); // 111: as given
        WebView panel = (WebView) inWindow("sdk_web_panel_web");
        assertEquals(url, shadowOf(panel).getLastLoadedUrl());
        pageReturns("showInPersonCenterWithJump", url); // 110: through the jump page
        assertTrue(jumpTarget(shadowOf(panel).getLastLoadedUrl()).startsWith(url + "?uid=" + RunConfig.userUID));
        inWindow("sdk_web_panel_arrow").performClick(); // the panel slides away, the float menu comes up
        // 400 ms lets the panel's slide-out finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(panel.isAttachedToWindow());
        assertTrue(inWindow("sdk_pop_menu_btn_big").isAttachedToWindow());

        pageReturns("showInNotice", url); // 112: as given
        WebView notice = NoticesTest.noticeWeb();
        assertEquals(url, shadowOf(notice).getLastLoadedUrl());
        pageReturns("showInNoticeWithJump", url); // 113: through the jump page
        assertTrue(jumpTarget(shadowOf(notice).getLastLoadedUrl()).startsWith(url + "?uid="));
    }

    @Test
    public void linksToOtherSitesLoadWithoutTheBridgeAndTheSdksOwnPagesGetItBack() throws Exception {
        loggedIn();
        String own = server.base() + "/passport/index.php/cps/question";
        inWindow("FloatView").performClick();
        AppHost.settle();
        WebView popup = popupWeb(main);
        Object bridge = shadowOf(popup).getJavascriptInterface(RunConfig.SDK_WEB_JS_CALL_POP);
        // Drains the activities already started for a result, so the null check below sees only
        // what the market link would start.
        while (shadowOf(main).getNextStartedActivityForResult() != null) { } // the start's permission request
        call(bridge, "closeAfterJum", true);
        call(bridge, "showInWebViewActivity", "market://details?id=com.torrerix.h5", false);
        AppHost.settle();
        assertNull(shadowOf(main).getNextStartedActivityForResult()); // not a web address: nothing opens
        // Loading another site in the popup removes its bridge; loading the SDK's own page puts it
        // back.
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "http://news.example/today");
        assertNull(shadowOf(popup).getJavascriptInterface(RunConfig.SDK_WEB_JS_CALL_POP));
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, own);
        call(shadowOf(popup).getJavascriptInterface(RunConfig.SDK_WEB_JS_CALL_POP), "clickOnClose");

        WebView web = pageOf(openPage());
        // false: the web view loads both links itself, dropping the bridge for the other site and
        // restoring it for the SDK's own page.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.example/today"));
        assertNull(bridge(web));
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, own));
        assertNotNull(bridge(web));
    }

    @Test
    public void downloadLinksGoToTheDownloadManagerAndAnApkOpensForInstall() throws Exception {
        loggedIn();
        WebView web = pageOf(openPage());
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);

        shadowOf(web).getDownloadListener().onDownloadStart(server.base() + "/dl/manual.pdf", "", "", "", 0);
        shadowOf(web).getDownloadListener().onDownloadStart(server.base() + "/dl/game.apk", "", "", "", 0);
        shadowOf(web).getDownloadListener().onDownloadStart(server.base() + "/dl/latest?channel=7", "", "", "", 0);
        assertEquals(3, shadowOf(downloads).getRequestCount());
        // The first request id is not known, so the search starts at 0. The three requests then
        // follow in the order the downloads started.
        long id = 0;
        while (shadowOf(downloads).getRequest(id) == null) id++;
        String pdf = shadowOf(shadowOf(downloads).getRequest(id)).getTitle().toString();
        String apk = shadowOf(shadowOf(downloads).getRequest(++id)).getTitle().toString();
        assertTrue(pdf, pdf.matches("pritedex_\\d+\\.pdf"));
        assertTrue(apk, apk.matches("pritedex_\\d+\\.apk"));
        String latest = shadowOf(shadowOf(downloads).getRequest(id + 1)).getTitle().toString();
        // The .apk title is given even though the path ends in "latest".
        assertTrue(latest, latest.matches("pritedex_\\d+\\.apk")); // no file name in the path: an app
        assertEquals(server.base() + "/dl/game.apk", shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());

        // Creates the file where the finished apk is looked for, so the completion broadcast finds
        // it.
        File done = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apk);
        done.getParentFile().mkdirs();
        done.createNewFile();
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppHost.settle();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the apk through a content URI, not a file path.
        assertEquals("content", install.getData().getScheme());
        assertTrue(install.getData().getPath().endsWith("/" + apk));
    }
}
