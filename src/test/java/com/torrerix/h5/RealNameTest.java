package com.torrerix.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrerix.h5.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** Job 11: the real-name dialog after a login of an unverified account, six hours on. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RealNameTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600 * 1000L;
    private static final String ID = "11010519491231002X";

    /** The time the SDK last noted for the account's real-name notice. */
    private static long noted(SignIn s, String name) {
        // -1 when no time is noted for the account.
        return s.cache().getLong("YX3X_SDK_SP_REAL_NAME_NOTICE_TIME_" + name, -1);
    }

    /** The device clock cannot be moved here, so the noted time is moved back instead. */
    private static void hoursPass(SignIn s, String name, long hours) {
        // Assumes a time is already noted; subtracting from the -1 default would give a
        // meaningless value.
        s.cache().edit().putLong("YX3X_SDK_SP_REAL_NAME_NOTICE_TIME_" + name, noted(s, name) - hours * HOUR).commit();
    }

    private static void autoLogin(SignIn s) {
        s.game.login("onLogin");
        AppHost.settle();
        // Gives the automatic login time to finish before the shown dialog is read.
        SignIn.waitSeconds(2);
    }

    @Test
    public void sixHoursAfterTheFirstLoginTheDialogAsksAndSubmitsTheIdAndName() throws Exception {
        SignIn s = new SignIn().launch();
        String name = s.oneKeySignUp();
        // Seven hours is past the six-hour wait.
        hoursPass(s, name, 7);
        autoLogin(s);
        assertEquals("RealNameDialog", SignIn.shown());

        s.type("sdk_real_name_input_id_code", ID);
        s.type("sdk_real_name_input_name", "张三");
        s.click("sdk_real_name_btn_auth");
        JSONObject sent = s.server.received("/sdkv2/member/identity").get(0).data();
        assertEquals(ID, sent.getString("pid"));
        assertEquals("张三", sent.getString("real_name"));
        // The request carries the saved login token with the ID and name.
        assertEquals(s.savedToken(), sent.getString("token"));
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertNull(SignIn.shown());

        // Verified now: the next login six hours on asks nothing.
        hoursPass(s, name, 7);
        autoLogin(s);
        assertNull(SignIn.shown());
    }

    @Test
    public void theFirstLoginOnlyNotesTheTimeAndTheDialogWaitsSixHours() throws Exception {
        SignIn s = new SignIn().launch();
        String name = s.oneKeySignUp();
        assertEquals("AccountInfoDialog", SignIn.shown());
        assertTrue(System.currentTimeMillis() - noted(s, name) < HOUR);

        // Five hours is under six: no dialog, and the noted time is not renewed.
        hoursPass(s, name, 5);
        long fiveHoursAgo = noted(s, name);
        autoLogin(s);
        assertNull(SignIn.shown());
        assertEquals(fiveHoursAgo, noted(s, name));

        // Two more hours make seven in total: the dialog shows and the noted time is renewed to
        // now.
        hoursPass(s, name, 2);
        autoLogin(s);
        assertEquals("RealNameDialog", SignIn.shown());
        assertTrue(System.currentTimeMillis() - noted(s, name) < HOUR);
    }

    @Test
    public void theIdNumberAndNameAreCheckedBeforeTheServerAndItsRefusalIsShown() throws Exception {
        SignIn s = new SignIn().launch();
        String name = s.oneKeySignUp();
        hoursPass(s, name, 7);
        autoLogin(s);

        // The checks run in order: empty ID, bad ID, then empty name. None of them reaches the
        // server.
        s.click("sdk_real_name_btn_auth");
        assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
        s.type("sdk_real_name_input_id_code", "110105194912310021");
        s.click("sdk_real_name_btn_auth");
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        s.type("sdk_real_name_input_id_code", ID);
        s.click("sdk_real_name_btn_auth");
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        assertEquals(0, s.server.received("/sdkv2/member/identity").size());

        s.type("sdk_real_name_input_name", "张三");
        // After the server reset, one request goes out. Its refusal is shown as a toast while the
        // dialog stays open, and the close button dismisses it.
        s.server.reset();
        s.click("sdk_real_name_btn_auth");
        assertEquals(1, s.server.received("/sdkv2/member/identity").size());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("RealNameDialog", SignIn.shown());
        s.click("sdk_top_bar_btn_close_real_name");
        assertNull(SignIn.shown());
    }
}
