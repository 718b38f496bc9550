package com.torrerix.h5;

import static com.torrerix.h5.AccountScreens.click;
import static com.torrerix.h5.AccountScreens.name;
import static com.torrerix.h5.AccountScreens.text;
import static com.torrerix.h5.AccountScreens.type;
import static com.torrerix.h5.AccountScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import app.talralor.ResourceUtil;
import app.talralor.SdkCacheManager;

import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.model.Mgyu666User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the login page logs in by account and password and keeps the saved accounts. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PasswordLoginTest {

    /**
     * Wrong-password login keeps the same dialog open, shows the server's message and stores no
     * token.
     */
    @Test
    public void wrongPasswordShowsTheServersMessageThenTheRightOneLogsIn() {
        AccountScreens app = AccountScreens.launch();
        app.register("player01", "secret01");

        Dialog login = app.login(true, "onLogin");
        assertEquals("LoginDialog", name(login));
        type(login, "sdk_login_u_input_user", "player01");
        type(login, "sdk_login_u_input_psw", "secret02");
        assertSame(login, click(login, "sdk_login_u_btn_login"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", RunConfig.userToken);

        type(login, "sdk_login_u_input_psw", "secret01");
        click(login, "sdk_login_u_btn_login");
        assertFalse(login.isShowing());
        assertTrue(app.lastCall().startsWith("javascript:onLogin.onSuccess("));
        assertEquals("player01", RunConfig.userName);
        // A successful login stores the same token in RunConfig and in the cached login user.
        assertEquals(RunConfig.userToken, SdkCacheManager.getInstance().getLoginUser().getToken());
    }

    @Test
    public void savedAccountListPicksAndDeletesAccounts() {
        AccountScreens app = AccountScreens.launch();
        app.register("player01", "secret01");
        app.register("player02", "secret02");
        Dialog login = app.login(true, "onLogin");
        ListView list = (ListView) view(login, "sdk_login_u_list_account");

        // Accounts are listed newest first, so row 0 is player02 and row 1 is player01. Picking a
        // row fills the user field and hides the list.
        click(login, "sdk_login_u_btn_list");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getChildCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("player01", text(login, "sdk_login_u_input_user"));
        assertEquals(View.GONE, list.getVisibility());

        click(login, "sdk_login_u_btn_list");
        // The close button of row 0 asks about player02. Cancel returns to the login dialog and
        // deletes nothing.
        int close = ResourceUtil.getResId(app.main, "id", "sdk_login_item_btn_close");
        Dialog confirm = click(list.getChildAt(0).findViewById(close));
        assertEquals("确定删除账号 player02 的登录记录吗？", text(confirm, "sdk_txt_dialog_info"));
        assertSame(login, click(confirm, "sdk_txt_dialog_btn_cancel"));
        assertEquals(2, list.getAdapter().getCount());

        confirm = click(list.getChildAt(0).findViewById(close));
        // Confirming deletes player02 from both the adapter and the cache, leaving only player01.
        assertSame(login, click(confirm, "sdk_txt_dialog_btn_ok"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("player01", SdkCacheManager.getInstance().getAccountList().get(0).getAccount());
        assertEquals(1, SdkCacheManager.getInstance().getAccountList().size());
    }

    /** The order the login page and the main-page choice rest on: newest first, tokens paired. */
    @Test
    public void savedAccountsKeepTheNewestFirstWithTheirTokens() {
        AccountScreens.launch();
        SdkCacheManager cache = SdkCacheManager.getInstance();
        // Saving "anna01" a second time moves it to the front with the new token, with no
        // duplicate entry.
        cache.saveLogin("anna01", "t1");
        cache.saveLogin("bert02", "t2");
        cache.saveLogin("anna01", "t3");
        assertEquals("[anna01:t3, bert02:t2]", pairs(cache.getAccountList()));

        // The false flag sets the login user without adding it to the account list.
        cache.saveLogin("carl03", "t4", false);
        assertEquals("carl03", cache.getLoginUser().getAccount());
        assertEquals("[anna01:t3, bert02:t2]", pairs(cache.getAccountList()));

        // Clearing an account other than the login user leaves the login token as it is. Clearing
        // the login user's account empties the token.
        cache.clearLoginAccount("anna01");
        assertEquals("t4", cache.getLoginUser().getToken());
        cache.clearLoginAccount("carl03");
        assertEquals("", cache.getLoginUser().getToken());

        // A saved empty list counts as no list.
        cache.saveAccountList(new ArrayList<>());
        assertFalse(cache.hasAccountList());
        assertTrue(cache.getAccountList().isEmpty());
    }

    /**
     * Formats "account:token" pairs in list order, e.g. "[anna01:t3, bert02:t2]".
     */
    private static String pairs(List<Mgyu666User> users) {
        List<String> out = new ArrayList<>();
        for (Mgyu666User u : users) out.add(u.getAccount() + ":" + u.getToken());
        return out.toString();
    }
}
