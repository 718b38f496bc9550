package app.talralor;

import android.os.Build;

/**
 * The phone's system build: who made it and which build it is.
 */
public class RomInfo {

    public static String getRomName() {
        return Build.MANUFACTURER;
    }

    public static String getRomVersion() {
        // DISPLAY is the build's display id, not an Android version number.
        return Build.DISPLAY;
    }
}
