package com.torrerix.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import app.talralor.PopupManager;
import app.talralor.ResourceUtil;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;
import com.torrerix.h5.host.AppHost;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Job 16: the float button after login, placed by the game, hidden, shown, dragged and tapped. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatButtonTest {

    // ---- steps shared by the game-side tests (jobs 16 to 21) ----

    static WebView game(MainActivity main) {
        return main.findViewById(ResourceUtil.getResId(main, "id", "game_h5_web"));
    }

    static MainActivity.JavaScriptSDK js(MainActivity main) {
        // The game page's bridge, registered under the name TalraLor.
        return (MainActivity.JavaScriptSDK) shadowOf(game(main)).getJavascriptInterface("TalraLor");
    }

    /** The player logs in from the game: JS login, then one-key sign-up on the main or login page. */
    static void login(MainActivity main) {
        js(main).login("cb");
        AppHost.settle();
        // The login call opens either the main page or the login page, so the one-key button is
        // looked up on the main page first.
        View oneKey = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getResId(main, "id", "sdk_main_page_btn_one_key"));
        if (oneKey == null) {
            oneKey = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getResId(main, "id", "sdk_login_btn_one_key"));
        }
        oneKey.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.settle();
        // Login counts as done only once the cb.onSuccess call has been loaded into the game page.
        assertTrue(shadowOf(game(main)).getLastLoadedUrl().startsWith("javascript:cb.onSuccess("));
    }

    /** A view added to a window of its own (float, menu, panel), found by id or by class name. */
    static View inWindow(String idOrClass) {
        // The float, the menu and the panel each sit in a window of their own, so every root is
        // matched by class name first and then by id.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getClass().getSimpleName().equals(idOrClass)) return root;
            View found = root.findViewById(ResourceUtil.getResId(root.getContext(), "id", idOrClass));
            if (found != null) return found;
        }
        return null;
    }

    /** The WebView a popup added straight to the activity's window root (WebPopup). */
    static WebView popupWeb(MainActivity main) {
        // Only direct children of the decor view are checked, since the popup adds its WebView
        // there.
        ViewGroup root = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof WebView) return (WebView) root.getChildAt(i);
        }
        return null;
    }

    /** Calls a page's JS bridge method as the page's script would. */
    static Object call(Object bridge, String name, Object... args) {
        for (Method m : bridge.getClass().getMethods()) {
            // Matched by name and argument count only; the first overload found with that count is
            // used.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(bridge, args);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new AssertionError("no JS method " + name);
    }

    /** Where the server's jump page sends a jump URL (it checks the token inside). */
    static String jumpTarget(String url) throws Exception {
        assertTrue(url, url.startsWith(Constant.HTTP_JUMP + "?"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302's Location header can be read; any other status
        // fails.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void floatSitsWhereTheGameSetsItHidesShowsDragsAndATapOpensTheAccountPopup() throws Exception {
        Fresh.reset();
        MainActivity main = Fresh.launch();
        assertNull(inWindow("FloatView"));
        login(main);

        View icon = inWindow("FloatView");
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) icon.getLayoutParams();
        int width = main.getWindowManager().getDefaultDisplay().getWidth();
        int height = main.getWindowManager().getDefaultDisplay().getHeight();
        assertEquals(0, lp.x); // default: left edge, centred
        // Default: left edge, centred vertically; a height of 800 with an 80 px button gives y =
        // 360.
        assertEquals((height - lp.height) / 2, lp.y);

        // The position is set while the float is hidden and takes effect when it is shown again.
        js(main).setPopPosition(Gravity.RIGHT | Gravity.TOP);
        js(main).hideBar();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(icon.isAttachedToWindow());
        js(main).showBar();
        AppHost.settle();
        assertTrue(icon.isAttachedToWindow());
        // RIGHT | TOP gives x = width minus button width and y = 0.
        assertEquals(width - lp.width, lp.x);
        assertEquals(0, lp.y);
        System.out.println("Float screenshot: " + AppHost.screenshot(icon, "float"));

        // From (300, 10) to (100, 150) moves 200 left and 140 down, so y ends at 0 + 140 and x
        // snaps to the left edge.
        touch(icon, MotionEvent.ACTION_DOWN, 300, 10); // drag to the left half, lower down
        touch(icon, MotionEvent.ACTION_MOVE, 100, 150);
        touch(icon, MotionEvent.ACTION_UP, 100, 150);
        assertEquals(0, lp.x); // let go: it sticks to the nearer edge
        assertEquals(140, lp.y);
        // A drag is not a tap, so no popup page becomes visible.
        assertTrue(popupWeb(main) == null || popupWeb(main).getVisibility() != View.VISIBLE);

        touch(icon, MotionEvent.ACTION_DOWN, 20, 160); // a tap
        touch(icon, MotionEvent.ACTION_UP, 20, 160);
        AppHost.settle();
        assertFalse(icon.isAttachedToWindow());
        // While the popup is open PopupManager.busy is set and the float is off its window.
        assertTrue(PopupManager.busy);
        WebView page = popupWeb(main);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The jump URL carries a token the server checks; it must redirect to the popup page for
        // this uid.
        assertTrue(jumpTarget(shadowOf(page).getLastLoadedUrl())
                .startsWith(Constant.HTTP_POP_WEBVIEW_NORMAL + "?uid=" + RunConfig.userUID + "&"));

        // Closing from the page's own bridge is what clears busy.
        call(shadowOf(page).getJavascriptInterface(RunConfig.SDK_WEB_JS_CALL_POP), "clickOnClose");
        assertFalse(PopupManager.busy); // closed by its page: the float may come back
        js(main).showBar();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(icon.isAttachedToWindow());
    }
}
