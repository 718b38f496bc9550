package com.torrerix.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import app.talralor.ResourceUtil;

import com.pritedex.sdk.base.RunConfig;
import com.torrerix.h5.host.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: the game's exitApp() and the back key, through the end notice or the exit dialog. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ExitTest {

    @Test
    public void exitShowsTheServersEndNoticeThenTheExitDialogWhoseOkEndsTheGame() {
        SdkServer server = Fresh.reset();
        // A non-empty end notice makes exitApp show it before the exit dialog.
        server.gameEndNotice = "<h3>明日登录领取大礼包</h3>";
        LoggedInGame game = LoggedInGame.launch();

        game.js.exitApp();
        assertEquals("<h3>明日登录领取大礼包</h3>", LoggedInGame.shownNotice());
        // Hiding the notice through its own JS bridge is what brings up the exit dialog.
        LoggedInGame.callJs(LoggedInGame.noticeWeb(), RunConfig.SDK_WEB_JS_CALL_NOTICE, "hideWindow");

        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("ExitConfirmDialog", exit.getClass().getSimpleName());
        game.click("sdk_txt_dialog_btn_ok_2");
        assertFalse(exit.isShowing());
        assertTrue(game.main.isFinishing());
        // Confirming exit also clears the token to an empty string.
        assertEquals("", RunConfig.userToken);
    }

    @Test
    public void backWithoutAnEndNoticeAsksFirstAndCancelKeepsTheGame() {
        Fresh.reset();
        // With no end notice set, back goes straight to the exit dialog.
        LoggedInGame game = new LoggedInGame(Fresh.launch());

        game.main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        TextView info = exit.findViewById(ResourceUtil.getResId(game.main, "id", "sdk_txt_dialog_info"));
        assertEquals(game.main.getString(ResourceUtil.getResId(game.main, "string", "sdk_string_tip_exit_app")),
                info.getText().toString());
        // Cancel dismisses the dialog and leaves the activity running.
        game.click("sdk_txt_dialog_btn_cancel_2");
        assertFalse(exit.isShowing());
        assertFalse(game.main.isFinishing());
    }
}
