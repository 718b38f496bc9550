package com.torrerix.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import app.talralor.BackgroundFileSaver;

import com.pritedex.sdk.base.RunConfig;
import com.torrerix.h5.host.AppHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** Job 3: a guest account from the main page's one-key button. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OneKeySignUpTest {

    @Test
    public void oneKeyCreatesAnAccountSavesItsCardShowsItAndLogsIn() throws Exception {
        SignIn s = new SignIn().launch();
        String name = s.oneKeySignUp();

        assertEquals(1, s.server.received("/sdkv2/member/randreg").size());
        assertTrue(name, name.startsWith("yk"));
        // The card is saved to the base path, under SDK_PRE_NAME, as "<name>.jpg".
        File card = new File(BackgroundFileSaver.getBasePath() + "/" + RunConfig.SDK_PRE_NAME + "/" + name + ".jpg");
        // The card is written on another thread. This polls up to 100 × 50 ms, about 5 s, until
        // the file is not empty.
        for (int i = 0; i < 100 && card.length() == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(card.getPath(), card.length() > 0);

        assertEquals("AccountInfoDialog", SignIn.shown());
        assertEquals("账号：" + name, ((TextView) s.view("sdk_info_txt_account")).getText().toString());
        assertTrue(((TextView) s.view("sdk_info_txt_path")).getText().toString().endsWith(card.getPath()));
        assertEquals(name, s.savedAccount());
        assertEquals(0, s.lastResult("onLogin.onSuccess").getInt("result"));
        s.click("sdk_info_btn_ok");
        assertNull(SignIn.shown());
    }

    @Test
    public void withTheCaptchaSwitchOnTheCodeIsCheckedFirstByLengthThenByTheServer() throws Exception {
        SignIn s = new SignIn();
        // Set before launch so the captcha switch is already on at the first login.
        s.server.captcha = true;
        s.launch();
        s.game.login("onLogin");
        AppHost.settle();
        s.click("sdk_main_page_btn_one_key");
        // Two seconds lets the delayed one-key step request the captcha.
        SignIn.waitSeconds(2);
        assertEquals("CaptchaDialog", SignIn.shown());
        assertNotNull(((ImageView) s.view("sdk_captcha_img")).getDrawable());
        String code = s.server.lastCaptcha;

        // A code one character short fails the length check on the device, so no sign-up request
        // is sent.
        s.type("sdk_captcha_input_code", code.substring(1));
        s.click("sdk_captcha_dialog_btn_ok");
        assertEquals("验证码格式有误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, s.server.received("/sdkv2/member/randreg").size());

        // The code plus one, kept to four digits, has the right format but is wrong: "9999"
        // becomes "0000".
        s.type("sdk_captcha_input_code", String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        s.click("sdk_captcha_dialog_btn_ok");
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("CaptchaDialog", SignIn.shown());
        // The game has still heard only onStart.
        assertEquals("javascript:onLogin.onStart();", s.lastCall());

        s.type("sdk_captcha_input_code", code);
        s.click("sdk_captcha_dialog_btn_ok");
        // Index 1 is the second request; the first carried the wrong code.
        assertEquals(code, s.server.received("/sdkv2/member/randreg").get(1).data().getString("scode"));
        assertEquals("AccountInfoDialog", SignIn.shown());
        assertEquals(0, s.lastResult("onLogin.onSuccess").getInt("result"));
    }
}
