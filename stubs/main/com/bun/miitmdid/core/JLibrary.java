// Stand-in for the MSA device-identifier SDK's library loader: there is no native library to load here.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static boolean initialized;

    public static void InitEntry(Context context) {
        initialized = true;
    }
}
