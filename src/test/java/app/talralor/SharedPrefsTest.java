package app.talralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPrefsTest {

    @Test
    public void valuesKeepTheirTypeAndAWrongTypeDefaultGivesNull() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPrefs.saveValue(app, "s", "text");
        SharedPrefs.saveValue(app, "i", 7);
        SharedPrefs.saveValue(app, "b", true);
        SharedPrefs.saveValue(app, "f", 1.5f);
        SharedPrefs.saveValue(app, "l", 9L);
        // This is not one of the five typed values; it reads back as its text, "built", through a
        // String default.
        SharedPrefs.saveValue(app, "o", new StringBuilder("built"));
        assertEquals("text", SharedPrefs.getValue(app, "s", ""));
        assertEquals(7, SharedPrefs.getValue(app, "i", 0));
        assertEquals(true, SharedPrefs.getValue(app, "b", false));
        assertEquals(1.5f, SharedPrefs.getValue(app, "f", 0f));
        assertEquals(9L, SharedPrefs.getValue(app, "l", 0L));
        assertEquals("built", SharedPrefs.getValue(app, "o", ""));
        // A missing key returns the default.
        assertEquals("none", SharedPrefs.getValue(app, "missing", "none"));
        // The default's type picks the reader: a String default on an int key gives null rather
        // than an exception.
        assertNull(SharedPrefs.getValue(app, "i", ""));
        // A null default gives null, even for a stored String.
        assertNull(SharedPrefs.getValue(app, "s", null));
    }
}
