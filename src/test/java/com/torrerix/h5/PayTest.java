package com.torrerix.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import app.talralor.DataEncryptor;
import app.talralor.KuaishouReporter;
import app.talralor.ResourceUtil;
import app.talralor.ToutiaoReporter;

import com.baidu.mobads.action.BaiduAction;
import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.view.VsgWebViewActivity;
import com.qq.gdt.action.ActionUtils;
import com.torrerix.h5.host.AppHost;
import com.torrerix.h5.host.SdkServer;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

/** Job 13: the game's pay(info, cb) through the pay page to the game's pay callback. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PayTest {

    /**
     * The exact strings the game's callback receives. They are compared whole, including field
     * order.
     */
    private static final String SUCCESS = "javascript:onPay.onSuccess({\"result\":\"0\",\"msg\":\"支付成功\"});";
    private static final String FAILURE = "javascript:onPay.onFailure({\"result\":\"-1\",\"msg\":\"支付失败\"});";

    /** The game's pay info, as RequestParams.payUrlBundle and the trackers read it. */
    private static String order(String tradeNo) {
        // Reads RunConfig.userName, so this is called only after login. The amount "6" is the
        // figure the trackers report.
        return DataEncryptor.encrypt("{\"openUID\":\"" + RunConfig.userName + "\",\"game_trade_no\":\"" + tradeNo
                + "\",\"goodsName\":\"钻石\",\"goodsID\":\"g6\",\"amount\":\"6\"}");
    }

    private static VsgWebViewActivity payPage(LoggedInGame game, String tradeNo) {
        // A pay opens the web page activity tagged "pay".
        game.js.pay(order(tradeNo), "onPay");
        AppHost.settle();
        VsgWebViewActivity page = game.webActivity();
        assertEquals("pay", page.getIntent().getStringExtra("tag"));
        return page;
    }

    private static WebView web(VsgWebViewActivity page) {
        return page.findViewById(ResourceUtil.getResId(page, "id", "sdk_main_webview"));
    }

    /** The app-state record the server was last sent for a pay (type 6). */
    private static JSONObject payState(SdkServer server) {
        // Keeps the last type-6 record; null until one has been sent.
        JSONObject last = null;
        for (SdkServer.Request r : server.received("/api/sdk_action/add")) {
            if ("6".equals(r.data().optString("type"))) last = r.data();
        }
        return last;
    }

    @Test
    public void payOpensThePayPageWhoseSuccessReachesTheGameTheTrackersAndTheRechargeNotice() throws Exception {
        SdkServer server = Fresh.reset();
        server.notice("recharge", "<p>充值成功，礼包已发放</p>");
        LoggedInGame game = LoggedInGame.launch();
        // Tracker events from login are cleared, so each list holds only this pay's events.
        LoggedInGame.clearTrackers();

        VsgWebViewActivity page = payPage(game, "T1001");
        String url = shadowOf(web(page)).getLastLoadedUrl();
        assertTrue(url.startsWith(Constant.HTTP_JUMP + "?appID=10001&"));
        // The page is fetched from the jump URL and must show the logged-in account and the order
        // number.
        String served = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(served, served.contains("账号：" + RunConfig.userName) && served.contains("订单：T1001"));
        // The checkout events fire when the page opens, before any result.
        assertEquals(List.of("onCheckout"), ActionUtils.events);
        assertEquals(List.of("checkout"), KuaishouReporter.events);

        // chargeDone, then the success click; returnFrom hands the page's result back to the game
        // activity.
        LoggedInGame.callJs(web(page), "TalraLor", "chargeDone", true);
        LoggedInGame.callJs(web(page), "TalraLor", "clickOnSuccess");
        game.returnFrom(page);

        assertEquals(SUCCESS, game.lastCall());
        // Trackers and the state record are sent asynchronously, so the test waits for both.
        LoggedInGame.await(() -> ToutiaoReporter.events.size() == 1 && payState(server) != null);
        // Index 6 is the success flag and index 7 the amount, 6.
        assertEquals(List.of("支付", "钻石", "g6", 1, "未知", "人民币", true, 6), ToutiaoReporter.params.get(0));
        assertEquals(List.of("PURCHASE"), BaiduAction.actions);
        // The amount "6" reaches Baidu as 600.0, a hundredfold.
        assertEquals(600.0, BaiduAction.data.get(0).getDouble("purchase_money"), 0);
        assertEquals(List.of("onCheckout", "onPurchase"), ActionUtils.events);
        assertEquals(List.of("checkout", "purchase"), KuaishouReporter.events);
        assertEquals("T1001", payState(server).getString("trade_no"));
        assertEquals("1", payState(server).getString("pay_state"));
        JSONObject ocpc = server.received("/member/ocpc").get(0).data();
        assertEquals("charge", ocpc.getString("type"));
        assertEquals("T1001", new JSONObject(ocpc.getString("data")).getString("game_trade_no"));
        assertEquals("<p>充值成功，礼包已发放</p>", LoggedInGame.shownNotice());
    }

    @Test
    public void thePayPageFailsOnItsFailureAndOnBackUnlessItsChargeWasDone() throws Exception {
        SdkServer server = Fresh.reset();
        LoggedInGame game = LoggedInGame.launch();
        LoggedInGame.clearTrackers();

        VsgWebViewActivity page = payPage(game, "T2001");
        LoggedInGame.callJs(web(page), "TalraLor", "clickOnFailure");
        game.returnFrom(page);
        assertEquals(FAILURE, game.lastCall());
        // A failure still reports to Baidu and Toutiao with success false, but adds no purchase
        // event.
        assertEquals(false, BaiduAction.data.get(0).getBoolean("isSuccess"));
        assertEquals(false, ToutiaoReporter.params.get(0).get(6));
        assertEquals(List.of("onCheckout"), ActionUtils.events);
        LoggedInGame.await(() -> payState(server) != null);
        // The failed pay is recorded with pay_state "0"; the successful one gets "1".
        assertEquals("0", payState(server).getString("pay_state"));

        page = payPage(game, "T2002");
        // Back after chargeDone counts as success.
        LoggedInGame.callJs(web(page), "TalraLor", "chargeDone", true);
        page.onBackPressed();
        game.returnFrom(page);
        assertEquals(SUCCESS, game.lastCall());

        page = payPage(game, "T2003");
        // Back without chargeDone counts as failure.
        page.onBackPressed();
        game.returnFrom(page);
        assertEquals(FAILURE, game.lastCall());
    }

    @Test
    public void aCreateOrderNoticeOrBadPayDataStopsThePayBeforeItsPage() {
        SdkServer server = Fresh.reset();
        server.notice("create_order", "<p>充值前请先完成实名认证</p>").again = false;
        LoggedInGame game = new LoggedInGame(Fresh.launch());

        // The create_order notice stops the pay before its page is started.
        game.js.pay(order("T3001"), "onPay");
        AppHost.settle();
        assertEquals("<p>充值前请先完成实名认证</p>", LoggedInGame.shownNotice());
        assertFalse(pageStarted(game));

        // Pay info that cannot be decrypted fails at once with the parse-error message and starts
        // no page.
        game.js.pay("not the encrypted pay info", "onPay");
        AppHost.settle();
        assertTrue(game.lastCall(), game.lastCall().startsWith("javascript:onPay.onFailure({\"msg\":\"支付数据解析出错:"));
        assertFalse(pageStarted(game));
    }

    private static boolean pageStarted(LoggedInGame game) {
        // 65000 is the request code the web page activity is started with. peek leaves the intent
        // queued.
        ShadowActivity.IntentForResult started = shadowOf(game.main).peekNextStartedActivityForResult();
        return started != null && started.requestCode == 65000;
    }
}
