package com.torrerix.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;

import app.talralor.KuaishouReporter;
import app.talralor.PopupManager;
import app.talralor.ResourceUtil;
import app.talralor.ToutiaoReporter;

import com.baidu.mobads.action.BaiduAction;
import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.view.VsgWebViewActivity;
import com.qq.gdt.action.ActionUtils;
import com.torrerix.h5.host.AppHost;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The running game as its player and the pages' JavaScript reach it (its page's TalraLor bridge,
 * the SDK's dialogs, notice window and web activity); launch() also signs a new player in.
 */
class LoggedInGame {
    final MainActivity main;
    final WebView web;
    final MainActivity.JavaScriptSDK js;
    private Intent pageIntent;

    LoggedInGame(MainActivity main) {
        this.main = main;
        web = main.findViewById(ResourceUtil.getResId(main, "id", "game_h5_web"));
        // The page reaches MainActivity through the interface registered under the name
        // "TalraLor".
        js = (MainActivity.JavaScriptSDK) shadowOf(web).getJavascriptInterface("TalraLor");
    }

    /** Launches the game and signs a new player in from its page: login(cb), main page, one-key. */
    static LoggedInGame launch() {
        LoggedInGame game = new LoggedInGame(Fresh.launch());
        game.js.login("onLogin");
        AppHost.settle();
        game.click("sdk_main_page_btn_one_key");
        // Three seconds lets the delayed sign-up step and its server answer reach the page.
        game.idle(3);
        // The SDK answers the page by loading a javascript: url, so the last url loaded carries
        // the result.
        assertTrue(game.lastCall().startsWith("javascript:onLogin.onSuccess("));
        assertFalse(RunConfig.userToken.isEmpty());
        return game;
    }

    /** Empties what the tracker stand-ins were given so far. */
    static void clearTrackers() {
        ToutiaoReporter.events.clear();
        ToutiaoReporter.params.clear();
        BaiduAction.actions.clear();
        BaiduAction.data.clear();
        ActionUtils.events.clear();
        KuaishouReporter.events.clear();
    }

    /** Clicks a view of the dialog on top. */
    void click(String id) {
        // The ids are resolved against the game's resources, and only the most recently shown
        // dialog is searched.
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getResId(main, "id", id)).performClick();
        AppHost.settle();
    }

    /** Runs the main looper's delayed messages for the given seconds, then lets the server settle. */
    void idle(int seconds) {
        // Settling first lets queued server work post its messages. Settling again finishes
        // whatever those messages start.
        AppHost.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        AppHost.settle();
    }

    /** Settles until the condition holds (reports go out one at a time from their own threads). */
    static void await(BooleanSupplier condition) {
        // At most 30 rounds; the assert afterwards turns a condition that never holds into a
        // failure instead of a hang.
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
            AppHost.settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The last url the game page was given: the SDK's callbacks reach it as javascript: urls. */
    String lastCall() {
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The notice window's web view (the window shows once its page has loaded). */
    static WebView noticeWeb() {
        return (WebView) field(field(PopupManager.getInstance(), "noticeManager"), "webView");
    }

    /** Lets the notice window's page load; the html it shows then, null when it shows none. */
    static String shownNotice() {
        WebView notice = noticeWeb();
        // Progress 100 marks the page as loaded, and only then may the window show.
        shadowOf(notice).getWebChromeClient().onProgressChanged(notice, 100);
        AppHost.settle();
        PopupWindow window = (PopupWindow) field(field(PopupManager.getInstance(), "noticeManager"), "popup");
        return window.isShowing() ? shadowOf(notice).getLastLoadData().data : null;
    }

    /** The web activity the SDK started for a result (pay and web pages), created. */
    VsgWebViewActivity webActivity() {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The test fails if the next activity started for a result used any other request code.
        assertEquals(65000, started.requestCode);
        // The intent is kept because receiveResult must be given the same intent the activity was
        // started with.
        pageIntent = started.intent;
        return Robolectric.buildActivity(VsgWebViewActivity.class, started.intent).setup().get();
    }

    /** Hands the finished web activity's result back to the game activity. */
    void returnFrom(VsgWebViewActivity page) {
        assertTrue(page.isFinishing());
        // The result code and data are those the page set before it finished.
        shadowOf(main).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        AppHost.settle();
    }

    /** A page's JavaScript calling a method of the bridge it was given under that name. */
    static void callJs(WebView page, String bridge, String method, Object... args) {
        Object target = shadowOf(page).getJavascriptInterface(bridge);
        // Methods are matched by name and argument count only. Argument types are not checked, so
        // a wrong type fails inside invoke.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    // Bridge classes may be non-public, which would otherwise block the call.
                    m.setAccessible(true);
                    m.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no " + method + " on " + bridge);
    }

    /**
     * Reads a field declared on the owner's own class, not on a superclass, ignoring its access
     * modifier.
     */
    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
