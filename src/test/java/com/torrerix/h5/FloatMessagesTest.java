package com.torrerix.h5;

import static com.torrerix.h5.FloatButtonTest.inWindow;
import static com.torrerix.h5.FloatButtonTest.jumpTarget;
import static com.torrerix.h5.FloatButtonTest.login;
import static com.torrerix.h5.FloatButtonTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import app.talralor.SdkCacheManager;

import com.pritedex.sdk.base.RunConfig;
import com.torrerix.h5.host.AppHost;
import com.torrerix.h5.host.SdkServer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job 19: messages polled after login show on the float menu, which rotation brings up. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatMessagesTest {

    private static void wait(int seconds) {
        // Main-looper time first, then settling for any work it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        AppHost.settle();
    }

    private static void rotate(MainActivity main) {
        // Turning to landscape and passing on the new configuration is what brings up the float
        // menu.
        RuntimeEnvironment.setQualifiers("+land");
        main.onConfigurationChanged(main.getResources().getConfiguration());
        AppHost.settle();
    }

    @Test
    public void aPolledMessageShowsWithItsCachedIconAndATapOpensItsTarget() throws Exception {
        SdkServer server = Fresh.reset();
        server.unreadCount = 2;
        server.textMessage = "新活动开启";
        MainActivity main = Fresh.launch();
        String icon = SdkCacheManager.getInstance().getMsgIconPath("system");
        // The icon must already be cached before login.
        assertTrue(new File(icon).length() > 0); // fetched with the icon list at start
        login(main);
        // The first poll follows login straight away.
        assertEquals(1, server.received("msg_api/user_msg/").size());
        assertNull(inWindow("sdk_pop_menu_info")); // the menu is not up yet

        rotate(main);
        assertEquals(View.VISIBLE, inWindow("sdk_pop_menu_btn_big").getVisibility());
        // The badge shows because the unread count of 2 is above zero.
        assertEquals(View.VISIBLE, inWindow("sdk_pop_menu_top_text").getVisibility()); // 2 unread
        wait(3); // folds to the edge
        View menu = inWindow("sdk_pop_menu_main_layout");
        assertEquals(View.VISIBLE, menu.getVisibility());

        // Polls are 60 s apart, so the second one comes only now.
        wait(60); // the next poll
        assertEquals(2, server.received("msg_api/user_msg/").size());
        TextView info = (TextView) inWindow("sdk_pop_menu_info");
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("新活动开启", info.getText().toString());
        // Compound drawables run left, top, right, bottom; index 2 is the right one, and it must
        // be 48 px wide.
        BitmapDrawable shown = (BitmapDrawable) info.getCompoundDrawables()[2]; // docked left: icon on the right
        assertEquals(48, shown.getBitmap().getWidth());
        System.out.println("Float menu screenshot: " + AppHost.screenshot(menu.getRootView(), "float_menu"));

        menu.performClick();
        AppHost.settle();
        // A tap hides the message and opens the panel on the message page's jump URL.
        assertNull(inWindow("sdk_pop_menu_info"));
        WebView panel = (WebView) inWindow("sdk_web_panel_web");
        assertTrue(jumpTarget(shadowOf(panel).getLastLoadedUrl())
                .startsWith(server.base() + "/passport/index.php/sdkv3/msg_api/show?uid=" + RunConfig.userUID + "&"));
    }

    @Test
    public void theMenuDraggedSlowlyToTheBottomIsNoTapAndStaysOnTheScreen() {
        Fresh.reset();
        MainActivity main = Fresh.launch();
        login(main);
        rotate(main);
        View icon = inWindow("sdk_pop_menu_btn_big");
        int width = main.getWindowManager().getDefaultDisplay().getWidth();
        int height = main.getWindowManager().getDefaultDisplay().getHeight();
        touch(icon, MotionEvent.ACTION_DOWN, 0, 0);
        // Steps of 2 px keep every move small; x is capped at half the width while y runs down to
        // the full height.
        for (int y = 2; y <= height; y += 2) touch(icon, MotionEvent.ACTION_MOVE, Math.min(y, width / 2), y);
        touch(icon, MotionEvent.ACTION_UP, width / 2, height);
        assertTrue(icon.isAttachedToWindow()); // a tap would have closed it for the account popup
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) icon.getRootView().getLayoutParams();
        // Dropped at the very bottom, y is held so the whole icon stays on screen: height minus
        // its height.
        assertEquals(height - icon.getMeasuredHeight(), at.y); // docked at the bottom, all of it showing
    }

    @Test
    public void theUnreadBadgeFollowsTheCountAndFailedPollsRetryThreeTimesQuicklyThenBackOff() {
        SdkServer server = Fresh.reset();
        server.unreadCount = 3;
        MainActivity main = Fresh.launch();
        login(main);
        rotate(main);
        View badge = inWindow("sdk_pop_menu_top_text");
        assertEquals(View.VISIBLE, badge.getVisibility());
        server.unreadCount = 0;
        wait(60);
        // With the count down to 0, the next poll hides the badge.
        assertEquals(View.GONE, badge.getVisibility());

        server.reset(); // the server forgets the session: polls now fail
        // After a failure come three quick retries 10 s apart, then back to 60 s; each gap is
        // checked one second early so its length is exact.
        int[] gaps = {60, 10, 10, 10, 60};
        for (int i = 0; i < gaps.length; i++) {
            wait(gaps[i] - 1);
            assertEquals("poll " + i + " early", 0, server.received("msg_api/user_msg/").size());
            wait(1);
            assertEquals("poll " + i, 1, server.received("msg_api/user_msg/").size());
            // Clearing the requests lets each gap be counted from zero.
            server.requests.clear();
        }
    }
}
