// Stand-in for the Baidu ad-action SDK: keeps what it is given so a test can read it.
package com.baidu.mobads.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BaiduAction {
    public static int appId;
    public static String secretKey;
    public static int activateInterval;
    public static int privacyStatus;
    /** Logged action names, and the data of each at the same index. */
    public static final List<String> actions = new ArrayList<>();
    public static final List<JSONObject> data = new ArrayList<>();
    public static int permissionResults;

    public static void init(Context context, int appId, String secretKey) {
        BaiduAction.appId = appId;
        BaiduAction.secretKey = secretKey;
    }

    public static void setActivateInterval(Context context, int days) {
        activateInterval = days;
    }

    public static void setPrivacyStatus(int status) {
        privacyStatus = status;
    }

    public static void logAction(String action, JSONObject data) {
        actions.add(action);
        BaiduAction.data.add(data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionResults++;
    }
}
