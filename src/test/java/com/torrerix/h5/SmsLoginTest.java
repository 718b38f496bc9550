package com.torrerix.h5;

import static com.torrerix.h5.AccountScreens.click;
import static com.torrerix.h5.AccountScreens.idle;
import static com.torrerix.h5.AccountScreens.type;
import static com.torrerix.h5.AccountScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;

import com.pritedex.sdk.base.RunConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** Job 5: the login page's phone side sends a code, counts down and logs in with the code. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SmsLoginTest {
    private static final String PHONE = "13800138000";

    @Test
    public void codeSentCountsDownAndLogsIn() {
        AccountScreens app = AccountScreens.launch();
        Dialog login = click(app.login(false, "onLogin"), "sdk_main_page_btn_login");
        click(login, "sdk_login_u_btn_login_by_phone");
        Button code = (Button) view(login, "sdk_login_p_btn_code");
        // Ten digits, one short: rejected with a toast and no code request.
        type(login, "sdk_login_p_input_phone", "1380013800");
        click(code);
        assertEquals("请输入正确格式手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(app.server.received("member/code").isEmpty());

        type(login, "sdk_login_p_input_phone", PHONE);
        click(code);
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        // The countdown starts at 180 and the button stays disabled while it runs.
        assertEquals("重新获取 180", code.getText().toString());
        assertFalse(code.isEnabled());
        idle(1);
        // One idle second takes one off the count.
        assertEquals("重新获取 179", code.getText().toString());

        type(login, "sdk_login_p_input_code", app.server.smsCode(PHONE));
        click(login, "sdk_login_p_btn_login");
        assertFalse(login.isShowing());
        assertTrue(app.lastCall().startsWith("javascript:onLogin.onSuccess("));
        assertEquals(PHONE, RunConfig.userName);
        // The server forgets a code once it has been used to log in.
        assertNull(app.server.smsCode(PHONE));

        // 181 s passes the 180 s count, so the button comes back with the resend label.
        idle(181);
        assertTrue(code.isEnabled());
        assertEquals("重新发送", code.getText().toString());
    }

    @Test
    public void anUnreadableAnswerToTheCodeRequestLetsThePlayerAskAgain() {
        AccountScreens app = AccountScreens.launch();
        // The code request gets an unreadable answer: the button stays enabled with its first
        // label.
        app.server.unreadablePath = "member/code";
        Dialog login = click(app.login(false, "onLogin"), "sdk_main_page_btn_login");
        click(login, "sdk_login_u_btn_login_by_phone");
        Button code = (Button) view(login, "sdk_login_p_btn_code");
        type(login, "sdk_login_p_input_phone", PHONE);
        click(code);
        assertEquals("验证码发送失败", ShadowToast.getTextOfLatestToast());
        assertTrue(code.isEnabled());
        assertEquals("获取验证码", code.getText().toString());
    }
}
