// Stand-in for the GDT (Tencent ads) action SDK: keeps what it is given so a test can read it.
package com.qq.gdt.action;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GDTAction {
    public static String appId;
    public static String appKey;
    /** Logged action names. */
    public static final List<String> actions = new ArrayList<>();

    public static void init(Context context, String appId, String appKey) {
        GDTAction.appId = appId;
        GDTAction.appKey = appKey;
    }

    public static void logAction(String action) {
        actions.add(action);
    }
}
