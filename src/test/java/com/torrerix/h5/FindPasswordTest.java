package com.torrerix.h5;

import static com.torrerix.h5.AccountScreens.click;
import static com.torrerix.h5.AccountScreens.name;
import static com.torrerix.h5.AccountScreens.text;
import static com.torrerix.h5.AccountScreens.type;
import static com.torrerix.h5.AccountScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;

import com.pritedex.sdk.base.RunConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** Job 9: forgot password, from the phone's code to a new password that then logs in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FindPasswordTest {
    private static final String PHONE = "13600136000";

    /** Registers the phone's account through the register page, then opens the forgot page. */
    private static Dialog forgotPage(AccountScreens app) {
        // The register button is on the main page this first login call opens.
        Dialog reg = click(app.login(false, "onLogin"), "sdk_main_page_btn_register");
        click(reg, "sdk_reg_u_btn_reg_by_phone");
        type(reg, "sdk_reg_input_phone", PHONE);
        click(reg, "sdk_reg_btn_code");
        // The code is read from the server's record for this phone, so the phone must be typed and
        // the code requested first.
        type(reg, "sdk_reg_input_code", app.server.smsCode(PHONE));
        type(reg, "sdk_reg_input_psw", "oldpass1");
        view(reg, "sdk_reg_check_box_agree").performClick();
        click(reg, "sdk_reg_btn_reg_phone");
        assertEquals(PHONE, RunConfig.userName);
        // The forget button is on the login page this call opens.
        return click(app.login(true, "onLogin"), "sdk_login_btn_forget");
    }

    @Test
    public void phoneCodeLeadsToANewPasswordThatLogsIn() {
        AccountScreens app = AccountScreens.launch();
        Dialog find = forgotPage(app);
        type(find, "sdk_find_psw_p_input_phone", PHONE);
        click(find, "sdk_find_psw_p_btn_code");
        type(find, "sdk_find_psw_p_input_code", app.server.smsCode(PHONE));
        Dialog list = click(find, "sdk_find_psw_p_btn_find");
        assertEquals("AccountListDialog", name(list));
        ViewGroup rows = (ViewGroup) view(list, "sdk_find_acc_list_layout");
        assertEquals(1, rows.getChildCount());
        // Each row is tagged with its account name; one phone registration gives exactly one row.
        assertEquals(PHONE, rows.getChildAt(0).getTag());

        Dialog set = click(rows.getChildAt(0));
        assertEquals("账号：" + PHONE, text(set, "sdk_set_psw_txt_account"));
        type(set, "sdk_set_psw_input_psw", "newpass1");
        type(set, "sdk_set_psw_input_confirm", "newpass1");
        Dialog login = click(set, "sdk_set_psw_btn_submit");
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("LoginDialog", name(login));
        // After the reset the login page opens with the account already filled in.
        assertEquals(PHONE, text(login, "sdk_login_u_input_user"));

        // The old password must now be refused and only the new one accepted.
        type(login, "sdk_login_u_input_psw", "oldpass1");
        click(login, "sdk_login_u_btn_login");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        type(login, "sdk_login_u_input_psw", "newpass1");
        click(login, "sdk_login_u_btn_login");
        assertTrue(app.lastCall().startsWith("javascript:onLogin.onSuccess("));
        assertEquals(PHONE, RunConfig.userName);
    }

    @Test
    public void refusalsKeepEachStep() {
        AccountScreens app = AccountScreens.launch();
        Dialog find = forgotPage(app);
        Button code = (Button) view(find, "sdk_find_psw_p_btn_code");
        type(find, "sdk_find_psw_p_input_phone", "13900139000");
        click(code);
        assertEquals("该手机号未绑定任何账号", ShadowToast.getTextOfLatestToast());
        // A refused phone starts no countdown: the code button stays enabled with its first label.
        assertTrue(code.isEnabled());
        assertEquals("获取验证码", code.getText().toString());

        type(find, "sdk_find_psw_p_input_phone", PHONE);
        click(code);
        // Picks a code that surely differs from the real one.
        type(find, "sdk_find_psw_p_input_code", "000000".equals(app.server.smsCode(PHONE)) ? "111111" : "000000");
        // A wrong code keeps the same find page open.
        assertSame(find, click(find, "sdk_find_psw_p_btn_find"));
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());

        type(find, "sdk_find_psw_p_input_code", app.server.smsCode(PHONE));
        Dialog list = click(find, "sdk_find_psw_p_btn_find");
        Dialog set = click(((ViewGroup) view(list, "sdk_find_acc_list_layout")).getChildAt(0));
        // Each case is password, confirmation, expected toast: empty, five characters (below the 6
        // minimum), and a mismatch.
        String[][] cases = {{"", "", "请输入新密码"}, {"12345", "12345", "密码为6-20位的字母和数字组合"},
                {"newpass1", "newpass2", "两次输入的密码不一致"}};
        for (String[] c : cases) {
            type(set, "sdk_set_psw_input_psw", c[0]);
            type(set, "sdk_set_psw_input_confirm", c[1]);
            assertSame(set, click(set, "sdk_set_psw_btn_submit"));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // The device's own checks stop every case before any reset request reaches the server.
        assertTrue(app.server.received("forgetypwd2").isEmpty());
    }
}
