/*
 * Wraps ToutiaoSdk and ToutiaoReporter. initToutiao reads app name, channel, app id and tag from
 * metadata keyed by the upper-cased RunConfig.SDK_PRE_NAME, falls back to a bundled JSON params
 * file, and sets the static initialized flag. Apart from onChargeSuccess, the reporting methods
 * return early until that flag is set, so initToutiao must run first. storePayInfo stages a
 * payment in pendingBundle and pendingJson; flushPendingPay sends it at once or after
 * PlanApi.fetch succeeds, and whichever path reports first clears the stage so the other finds
 * nothing.
 */
package app.talralor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ToutiaoManager {
    /**
     * Set only by initToutiao; stays false when neither metadata nor the params file gives
     * complete values.
     */
    public static boolean initialized = false;
    public static String tag = "";
    /**
     * reportRegister reports only while this is true and then clears it, so each setting yields at
     * most one register report.
     */
    public static boolean registerPending = false;
    private static String pendingJson = "";
    private static Bundle pendingBundle = null;

    public static void initToutiao(Context context) {
        Log.i("xxxxxx", "toutiao init");
        String prefix = RunConfig.SDK_PRE_NAME.toUpperCase();
        String appName = DeviceInfo.getMetaString(context, prefix + "_TT_APP_Name");
        String channel = DeviceInfo.getMetaString(context, prefix + "_TT_Channel");
        String appId = DeviceInfo.getMetaString(context, prefix + "_TT_appId");
        int appIdInt = DeviceInfo.getMetaInt(context, prefix + "_TT_appId");
        tag = DeviceInfo.getMetaString(context, prefix + "_TT_TAG");
        // -1 counts as a missing app id.
        boolean valid = !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(channel) && appIdInt != -1
                && !TextUtils.isEmpty(tag);
        // If any of the four values is missing, all four are reread from the file, whose keys
        // match the metadata names.
        if (!valid) {
            // Fall back to a bundled params file when the values are not configured
            String filename = RunConfig.SDK_PRE_NAME + "_toutiao_params.json";
            String content = JsonResourceUtils.readMetaInfoFile(context, filename);
            if (TextUtils.isEmpty(content)) {
                Logger.log("ToutiaoChannel", "----------------------------没有META-INF TT数据");
                initialized = false;
                return;
            }
            try {
                JSONObject json = new JSONObject(content);
                appName = json.getString(prefix + "_TT_APP_Name");
                channel = json.getString(prefix + "_TT_Channel");
                appIdInt = json.getInt(prefix + "_TT_appId");
                tag = json.getString(prefix + "_TT_TAG");
                Logger.log("ToutiaoChannel", "----------------------------成功读取META-INF TT数据");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            valid = !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(channel) && appIdInt != -1
                    && !TextUtils.isEmpty(tag);
            if (!valid) {
                initialized = false;
                return;
            }
        }
        Logger.log("ToutiaoChannel", "----------------------------启动TT统计");
        initialized = true;
        // The numeric id is passed as text, e.g. 123456 becomes "123456".
        ToutiaoConfig config = new ToutiaoConfig(String.valueOf(appIdInt), channel);
        config.setCategory(0);
        config.setDebug(true);
        ToutiaoSdk.setDebug(false);
        ToutiaoSdk.init(context, config);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void trackEvent(String eventName) {
        if (!initialized) return;
        ToutiaoSdk.onEvent(eventName);
    }

    public static void reportRegister(boolean success) {
        if (!initialized) return;
        if (registerPending) {
            Logger.log("ToutiaoChannel", "----------------------------register");
            registerPending = false;
            ToutiaoReporter.register(tag, success);
        }
    }

    /**
     * Only the latest payload is kept, so a second call before a flush replaces the first. Keys
     * whose value cannot be read are skipped silently; unparseable JSON is logged and leaves any
     * earlier stage in place.
     */
    public static void storePayInfo(String rawJson) {
        if (!initialized) return;
        try {
            JSONObject json = new JSONObject(rawJson);
            Bundle bundle = new Bundle();
            Iterator<?> it = json.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                if (key != null && !"".equals(key)) {
                    try {
                        bundle.putString(key, json.getString(key));
                    } catch (JSONException ignored) {
                    }
                }
            }
            pendingBundle = bundle;
            pendingJson = rawJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With awaitCallback false the payment is reported at once with the flag false and no
     * OcpcReporter call; with true it waits for PlanApi.fetch, then reports with the flag true and
     * sends the stored raw JSON to OcpcReporter. Both paths need RunConfig.SDK_PLAN_AD_PUT; when
     * it is false the stage stays.
     */
    public static void flushPendingPay(boolean awaitCallback) {
        if (!initialized || pendingBundle == null) return;
        if (!awaitCallback) {
            if (RunConfig.SDK_PLAN_AD_PUT) {
                String goodsName = pendingBundle.getString("goodsName");
                String goodsId = pendingBundle.getString("goodsID");
                // The amount text is parsed as a double and cast to int, so "6.99" reports 6.
                // pendingBundle is cleared before reporting, so a later flush does not send the
                // same payment again.
                double amount = Double.valueOf(pendingBundle.getString("amount"));
                pendingBundle = null;
                ToutiaoReporter.reportPay("支付", goodsName, goodsId, 1, "未知", "人民币", false, (int) amount);
                pendingJson = "";
            }
            return;
        }
        PlanApi.fetch(new Mgyu666SDKCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject res) {
                // An earlier flush's reply may already have taken the pending pay.
                if (RunConfig.SDK_PLAN_AD_PUT && pendingBundle != null) {
                    String goodsName = pendingBundle.getString("goodsName");
                    String goodsId = pendingBundle.getString("goodsID");
                    double amount = Double.valueOf(pendingBundle.getString("amount"));
                    pendingBundle = null;
                    ToutiaoReporter.reportPay("支付", goodsName, goodsId, 1, "未知", "人民币", true, (int) amount);
                    // pendingJson is read here before the next line resets it.
                    OcpcReporter.reportOcpc(null, "charge", pendingJson, 0);
                    pendingJson = "";
                }
            }

            @Override
            public void onFailure(JSONObject res) {
            }
        });
    }

    /**
     * RunConfig.supplement_id is set before the other fields are read, so it changes even when a
     * later key is missing. The OcpcReporter call runs whether or not the pay report did, with the
     * whole object as text and 1 as the last argument.
     */
    public static void onChargeSuccess(JSONObject json) {
        String goodsName = null;
        String goodsId = null;
        double amount = 0.0D;
        try {
            RunConfig.supplement_id = json.getString("supplement_id");
            goodsName = json.getString("goodsName");
            goodsId = json.getString("goodsID");
            amount = Double.valueOf(json.getString("amount"));
            // Reported only once every field is read, so a missing one sends no empty payment.
            ToutiaoReporter.reportPay("支付", goodsName, goodsId, 1, "未知", "人民币", true, (int) amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OcpcReporter.reportOcpc(null, "charge", json.toString(), 1);
    }

    /**
     * Type 0 reports role creation and type 2 a level change; any other type sends nothing.
     */
    public static void reportRoleInfo(int type, String roleId, int level) {
        if (!initialized) return;
        if (type == 0) {
            reportCreateRole(roleId, level);
        } else if (type == 2) {
            reportUpdateLevel(roleId, level);
        }
    }

    /**
     * Sends ToutiaoReporter.createRole plus a "create_gamerole" event carrying gamerole_id and
     * level; a JSON error skips only the event.
     */
    private static void reportCreateRole(String roleId, int level) {
        ToutiaoReporter.createRole(roleId);
        try {
            JSONObject json = new JSONObject();
            json.put("gamerole_id", roleId);
            json.put("level", level);
            ToutiaoSdk.onEvent("create_gamerole", json);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Same pattern as role creation: ToutiaoReporter.updateLevel, then an "update_level" event
     * with gamerole_id and level.
     */
    private static void reportUpdateLevel(String roleId, int level) {
        ToutiaoReporter.updateLevel(level);
        try {
            JSONObject json = new JSONObject();
            json.put("gamerole_id", roleId);
            json.put("level", level);
            ToutiaoSdk.onEvent("update_level", json);
        } catch (JSONException ignored) {
        }
    }
}
