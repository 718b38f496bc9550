package com.torrerix.h5;

import static com.torrerix.h5.AccountScreens.click;
import static com.torrerix.h5.AccountScreens.name;
import static com.torrerix.h5.AccountScreens.type;
import static com.torrerix.h5.AccountScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import app.talralor.PopupManager;
import app.talralor.ResourceUtil;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.view.VsgWebViewActivity;
import com.torrerix.h5.host.AppHost;
import com.torrerix.h5.host.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 7: registration from the main page and the login page, its checks, captcha and agreement. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RegisterTest {
    private static final String PHONE = "13700137000";

    @Test
    public void registersByAccountFromTheMainPageAndByPhoneFromTheLoginPage() {
        AccountScreens app = AccountScreens.launch();
        // login(false, …) leads to the main page, login(true, …) to the login dialog; both offer
        // registration.
        Dialog reg = click(app.login(false, "onLogin"), "sdk_main_page_btn_register");
        type(reg, "sdk_reg_u_input_user", "player01");
        type(reg, "sdk_reg_u_input_psw", "secret01");
        // The agreement box must be ticked, or the last device check refuses the registration.
        view(reg, "sdk_reg_check_box_agree").performClick();
        click(reg, "sdk_reg_u_btn_reg_user");
        assertFalse(reg.isShowing());
        assertTrue(app.lastCall().startsWith("javascript:onLogin.onSuccess("));
        assertEquals("player01", RunConfig.userName);

        Dialog login = app.login(true, "onLogin2");
        assertEquals("LoginDialog", name(login));
        reg = click(login, "sdk_login_btn_register");
        click(reg, "sdk_reg_u_btn_reg_by_phone");
        type(reg, "sdk_reg_input_phone", PHONE);
        click(reg, "sdk_reg_btn_code");
        // The SMS code is the one the server issued for this number after the code button was
        // pressed.
        type(reg, "sdk_reg_input_code", app.server.smsCode(PHONE));
        type(reg, "sdk_reg_input_psw", "phonepw1");
        view(reg, "sdk_reg_check_box_agree").performClick();
        click(reg, "sdk_reg_btn_reg_phone");
        assertTrue(app.lastCall().startsWith("javascript:onLogin2.onSuccess("));
        assertEquals(PHONE, RunConfig.userName);
        // Both the account and the phone registration reached member/reg.
        assertEquals(2, app.server.received("member/reg").size());
    }

    /** Each check refuses on the device, in order, and only then does the request go out. */
    @Test
    public void inputChecksRefuseBeforeAnyRequest() {
        AccountScreens app = AccountScreens.launch();
        Dialog reg = click(app.login(false, "onLogin"), "sdk_main_page_btn_register");
        // Each row passes every earlier check, so only its own check refuses. "abc12" has 5
        // characters and the passwords 5 and 21, just outside 6-20. The agreement check comes last
        // because the box is still unticked.
        String[][] account = {
                {"13800138000", "secret01", "抱歉不能用手机号注册"},
                {"abc12", "secret01", "帐号为6-20位的字母或数字组合"},
                {"player01", "", "请输入密码"},
                {"player01", "12345", "密码为6-20位的字母和数字组合"},
                {"player01", "123456789012345678901", "密码为6-20位的字母和数字组合"},
                {"player01", "secret01", "请先阅读《示例平台用户服务协议》"},
        };
        for (String[] c : account) {
            type(reg, "sdk_reg_u_input_user", c[0]);
            type(reg, "sdk_reg_u_input_psw", c[1]);
            click(reg, "sdk_reg_u_btn_reg_user");
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        click(reg, "sdk_reg_u_btn_reg_by_phone");
        // "1234" is never checked on the device, so these rows reach the agreement check. The
        // server refuses it below.
        String[][] phone = {
                {"23800138000", "1234", "phonepw1", "请输入正确的手机号"},
                {PHONE, "", "phonepw1", "请输入短信验证码"},
                {PHONE, "1234", "", "请输入密码"},
                {PHONE, "1234", "12345", "密码为6-20位的字母和数字组合"},
                {PHONE, "1234", "phonepw1", "请先阅读《示例平台用户服务协议》"},
        };
        for (String[] c : phone) {
            type(reg, "sdk_reg_input_phone", c[0]);
            type(reg, "sdk_reg_input_code", c[1]);
            type(reg, "sdk_reg_input_psw", c[2]);
            click(reg, "sdk_reg_btn_reg_phone");
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(app.server.received("member/reg").isEmpty());

        // A refusal from the server opens a new register page with the account filled in.
        view(reg, "sdk_reg_check_box_agree").performClick();
        Dialog again = click(reg, "sdk_reg_btn_reg_phone");
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("RegisterDialog", name(again));
        assertFalse(reg.isShowing());
        assertEquals(PHONE, AccountScreens.text(again, "sdk_reg_u_input_user"));
    }

    @Test
    public void captchaComesFirstWhenTheServerAsksForIt() {
        SdkServer server = Fresh.reset();
        server.captcha = true;
        AccountScreens app = new AccountScreens(server);
        Dialog reg = click(app.login(false, "onLogin"), "sdk_main_page_btn_register");
        type(reg, "sdk_reg_u_input_user", "player01");
        type(reg, "sdk_reg_u_input_psw", "secret01");
        view(reg, "sdk_reg_check_box_agree").performClick();
        Dialog captcha = click(reg, "sdk_reg_u_btn_reg_user");
        assertEquals("CaptchaDialog", name(captcha));
        assertTrue(server.received("member/reg").isEmpty());

        // Any code other than the real one; "1111" is used when the real one is "0000".
        type(captcha, "sdk_captcha_input_code", server.lastCaptcha.equals("0000") ? "1111" : "0000");
        // A wrong captcha keeps the same dialog open and sends no registration.
        assertSame(captcha, click(captcha, "sdk_captcha_dialog_btn_ok"));
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());

        // Clicking the image fetches a new captcha, so lastCaptcha is read after the click.
        click(captcha, "sdk_captcha_img");
        type(captcha, "sdk_captcha_input_code", server.lastCaptcha);
        click(captcha, "sdk_captcha_dialog_btn_ok");
        assertFalse(captcha.isShowing());
        assertTrue(app.lastCall().startsWith("javascript:onLogin.onSuccess("));
        assertEquals("player01", RunConfig.userName);
    }

    @Test
    public void agreementOpensInTheWebPageActivity() {
        AccountScreens app = AccountScreens.launch();
        Dialog reg = click(app.login(false, "onLogin"), "sdk_main_page_btn_register");
        click(reg, "sdk_reg_agreement_txt");

        ShadowActivity.IntentForResult started;
        // Other activities may be started before the web page, so they are skipped until the web
        // page's intent.
        do {
            started = shadowOf(app.main).getNextStartedActivityForResult();
        } while (!started.intent.getComponent().getClassName().equals(VsgWebViewActivity.class.getName()));
        assertEquals(65000, started.requestCode);
        Activity web = Robolectric.buildActivity(VsgWebViewActivity.class, started.intent).setup().get();
        WebView page = web.findViewById(ResourceUtil.getResId(web, "id", "sdk_main_webview"));
        assertEquals(Constant.PRITEDEX_USER_REG_AGREEMENT, shadowOf(page).getLastLoadedUrl());

        web.finish();
        // Delivering the cancelled result frees PopupManager and leaves the register dialog
        // showing.
        shadowOf(app.main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        AppHost.settle();
        assertFalse(PopupManager.busy);
        assertTrue(reg.isShowing());
    }
}
