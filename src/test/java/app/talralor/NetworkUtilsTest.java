package app.talralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkUtilsTest {

    /** Named as the platform names it (Robolectric's ShadowNetworkInfo leaves the name null). */
    private static NetworkInfo network(int type, String typeName, boolean available) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, type, 0, available, NetworkInfo.State.CONNECTED);
        // getNetType is expected to return this name, so it must be set for the WIFI assertion to
        // hold.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        return info;
    }

    @Test
    public void availabilityAndTypeFollowTheActiveNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));

        cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI", true));
        assertTrue(NetworkUtils.isNetworkAvailable(app));
        assertEquals("WIFI", NetworkUtils.getNetType(app));
        assertFalse(NetworkUtils.isMobileNetwork(app));

        // Connected but not available: isNetworkAvailable follows the available flag, while
        // isMobileNetwork follows the type alone.
        cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
        assertFalse(NetworkUtils.isNetworkAvailable(app));
        assertTrue(NetworkUtils.isMobileNetwork(app));

        // With no active network, the type reads NONE rather than null, and neither check is true.
        cm.setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkAvailable(app));
        assertEquals("NONE", NetworkUtils.getNetType(app));
        assertFalse(NetworkUtils.isMobileNetwork(app));
        // A null context gives false instead of throwing.
        assertFalse(NetworkUtils.isNetworkAvailable(null));
    }
}
