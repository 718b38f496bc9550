package com.torrerix.h5;

import static com.torrerix.h5.AccountScreens.click;
import static com.torrerix.h5.AccountScreens.fileWhen;
import static com.torrerix.h5.AccountScreens.name;
import static com.torrerix.h5.AccountScreens.shown;
import static com.torrerix.h5.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.talralor.PopupManager;
import app.talralor.RequestParams;
import app.talralor.SdkCacheManager;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.model.Mgyu666User;
import com.torrerix.h5.host.AppHost;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** Job 12: a guest account is bound to a name, or upgraded by the account page, and renamed on the device. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BindAccountTest {

    /** Signs a one-key guest in from the page the login call opens. */
    private static String signIn(AccountScreens app) {
        Dialog start = app.login(true, "onLogin");
        // Which page the login call opens depends on whether an account is saved, so the one-key
        // button is taken from either page.
        click(start, name(start).equals("LoginDialog") ? "sdk_login_btn_one_key" : "sdk_main_page_btn_one_key");
        AccountScreens.idle(3);
        // One-key guest names start with yk; anything else means the sign-up did not finish.
        assertTrue(RunConfig.userName.startsWith("yk"));
        return RunConfig.userName;
    }

    /** A guest signed in, once its account file entry is written. */
    private static String guest(AccountScreens app) throws Exception {
        String guest = signIn(app);
        // The account file can be written after sign-in returns, so this waits until the guest's
        // entry is there.
        fileWhen(Constant.PRITEDEX_SDK_LF_FILE_ACCOUNT_TO_URL, m -> m.containsKey(guest));
        return guest;
    }

    /** The saved list, the saved login and the account file all carry the new name, not the old. */
    private static void renamed(String old, String now, String token) throws Exception {
        assertEquals(now, RunConfig.userName);
        List<Mgyu666User> saved = SdkCacheManager.getInstance().getAccountList();
        assertEquals(now, saved.get(0).getAccount());
        assertEquals(token, saved.get(0).getToken());
        // No saved entry may keep the old name, so a rename that adds a new entry instead of
        // replacing the old one fails here.
        for (Mgyu666User u : saved) assertFalse(old.equals(u.getAccount()));
        assertEquals(now, SdkCacheManager.getInstance().getLoginUser().getAccount());
        // The file must drop the old key as well as gain the new one.
        fileWhen(Constant.PRITEDEX_SDK_LF_FILE_ACCOUNT_TO_URL, m -> m.containsKey(now) && !m.containsKey(old));
    }

    /** The page reports the signed-in player's new role; the server's answer says whether the account is bound. */
    private static Dialog reportRole(AccountScreens app) {
        // openUID must be the signed-in user's name; the server's answer to this report decides
        // whether the bind popup opens.
        app.game.achievement("{\"openUID\":\"" + RunConfig.userName + "\",\"roleId\":\"R1\",\"roleName\":\"剑客\","
                + "\"serverID\":\"1\",\"serverName\":\"一区\",\"level\":1,\"dataType\":0}");
        AppHost.settle();
        return shown();
    }

    @Test
    public void aGuestsRoleReportOpensTheBindPopupWhichBindsAndRenamesIt() throws Exception {
        AccountScreens app = AccountScreens.launch();
        String guest = guest(app);
        String token = RunConfig.userToken;

        Dialog bind = reportRole(app);
        assertEquals("BindAccountDialog", name(bind));
        type(bind, "sdk_bind_account_u_input_user", "bound001");
        type(bind, "sdk_bind_account_u_input_psw", "boundpw1");
        click(bind, "sdk_bind_account_u_btn_bind_user");
        assertEquals("账号绑定成功", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isShowing());
        // The guest's token must carry over to the renamed entry.
        renamed(guest, "bound001", token);

        // A fresh login with the new name and password shows the server stored the binding.
        Dialog login = app.login(true, "onLogin2");
        type(login, "sdk_login_u_input_user", "bound001");
        type(login, "sdk_login_u_input_psw", "boundpw1");
        click(login, "sdk_login_u_btn_login");
        assertTrue(app.lastCall().startsWith("javascript:onLogin2.onSuccess("));
    }

    @Test
    public void aBoundPlayerIsNotAskedAndRefusedNamesKeepTheGuest() throws Exception {
        AccountScreens app = AccountScreens.launch();
        app.register("player01", "secret01");
        // A registered player's report opens no popup, yet the report still reaches the server
        // exactly once.
        assertNull(reportRole(app));
        assertEquals(1, app.server.received("member/achievement").size());
        String guest = guest(app);

        Dialog bind = reportRole(app);
        assertEquals("BindAccountDialog", name(bind));
        // A phone-shaped name is refused on the device, before any upgrade request is sent.
        type(bind, "sdk_bind_account_u_input_user", "13800138000");
        type(bind, "sdk_bind_account_u_input_psw", "boundpw1");
        click(bind, "sdk_bind_account_u_btn_bind_user");
        assertEquals("抱歉不能用手机号作为账号", ShadowToast.getTextOfLatestToast());
        assertTrue(app.server.received("member/upgrade").isEmpty());

        type(bind, "sdk_bind_account_u_input_user", "player01");
        // A name already taken keeps the same bind popup open and leaves the guest's name in
        // RunConfig and at the head of the saved list.
        assertSame(bind, click(bind, "sdk_bind_account_u_btn_bind_user"));
        assertEquals("该账号已被注册", ShadowToast.getTextOfLatestToast());
        assertEquals(guest, RunConfig.userName);
        assertEquals(guest, SdkCacheManager.getInstance().getAccountList().get(0).getAccount());
    }

    @Test
    public void accountPageUpgradeRightAfterSignInRenamesTheSavedAccount() throws Exception {
        AccountScreens app = AccountScreens.launch();
        // signIn skips the file wait, so the rename must still hold if the entry is written after
        // it.
        String guest = signIn(app); // its account file entry may still be waiting to be written
        String token = RunConfig.userToken;

        // The float button's tap opens the account page in the web popup.
        PopupManager.getInstance().openWebPage(RequestParams.popWebviewBundle());
        AppHost.settle();
        WebView page = accountPage(app);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("member/jump"));
        // The account page's bridge is reached by reflection and upgradeAccount is called as the
        // page's script would, with the new name and the current token.
        Object bridge = shadowOf(page).getJavascriptInterface("TalraLor");
        Method upgrade = bridge.getClass().getMethod("upgradeAccount", String.class, String.class);
        upgrade.setAccessible(true);
        upgrade.invoke(bridge, "upgraded01", token);
        renamed(guest, "upgraded01", token);
    }

    /** The web popup's page: the WebView on the game's window that is not the game page. */
    private static WebView accountPage(AccountScreens app) {
        // Breadth-first walk of the game window; the first WebView that is not the game page is
        // taken as the account page.
        Deque<View> views = new ArrayDeque<>();
        views.add(app.main.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v instanceof WebView && v != app.page) return (WebView) v;
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
            }
        }
        throw new AssertionError("no account page");
    }
}
