package app.talralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.pritedex.sdk.base.RunConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkContextTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(SdkContext.class, "prefs", null); // a static kept from an earlier test's app
        KuaishouConfig config = KuaishouConfig.Builder.with(app).appId("ks-1").appName("Game").appChannel("ch-9").build();
        // The proxy is the fallback used while RunConfig.oaid is null, as the oaid assertions
        // below show.
        config.oaidProxy = () -> "proxy-oaid";
        KuaishouReporter.init(config);
    }

    @Test
    public void infoMapGivesConfigDeviceValuesEncodedImeiAndOaidFallback() {
        // getInfo returns a 32-hex-digit encoding of this device id, not the id itself.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        assertEquals("ks-1", SdkContext.getInfo("appId"));
        assertEquals("Game", SdkContext.getInfo("appName"));
        assertEquals("ch-9", SdkContext.getInfo("appChannel"));
        assertEquals(app.getPackageName(), SdkContext.getInfo("packageName"));
        assertEquals("40bab137c0b007a222fa3fa1782c5ea7", SdkContext.getInfo("imei"));
        // An unknown key gives null.
        assertNull(SdkContext.getInfo("nothing"));
        RunConfig.oaid = null;
        assertEquals("proxy-oaid", SdkContext.getInfo("oaid"));
        // RunConfig.oaid is a static shared by all tests, so finally resets it even if the
        // assertion fails. A set value wins over the proxy.
        RunConfig.oaid = "sdk-oaid";
        try {
            assertEquals("sdk-oaid", SdkContext.getInfo("oaid"));
        } finally {
            RunConfig.oaid = null;
        }
    }

    @Test
    public void globalIdRefreshesEveryThreeDaysUntilStoredAndRegisterFlagSticks() {
        SharedPreferences prefs = app.getSharedPreferences("ks_turbo_sdk_pref", 0);
        assertFalse(SdkContext.needsGlobalIdRefresh()); // starts the clock
        assertFalse(SdkContext.needsGlobalIdRefresh());
        // 259200000 ms is three days (3 × 24 × 3600 × 1000). Adding 60000 puts the stamp one
        // minute inside the window.
        prefs.edit().putLong("ks_register_get_global_id_time", System.currentTimeMillis() - 259200000L + 60000).commit();
        assertFalse(SdkContext.needsGlobalIdRefresh()); // a minute short of three days
        prefs.edit().putLong("ks_register_get_global_id_time", System.currentTimeMillis() - 259200000L).commit();
        // Exactly three days is enough, and a true answer restarts the clock, so the next call is
        // false.
        assertTrue(SdkContext.needsGlobalIdRefresh());
        assertFalse(SdkContext.needsGlobalIdRefresh()); // next window opened
        // 300000000 ms is about 3.5 days, past the limit, yet a stored global id stops any further
        // refresh.
        prefs.edit().putLong("ks_register_get_global_id_time", System.currentTimeMillis() - 300000000L).commit();
        SdkContext.setGlobalId("global-7");
        assertFalse(SdkContext.needsGlobalIdRefresh());
        assertEquals("global-7", SdkContext.getInfo("globalId"));

        // The register flag starts false and stays true once set.
        assertFalse(SdkContext.isRegisterSuccess());
        SdkContext.setRegisterSuccess();
        assertTrue(SdkContext.isRegisterSuccess());
    }
}
