/*
 * Reports registration, purchase, role-creation and level-up events to the Baidu action SDK. init
 * reads the key and secret from manifest meta-data and sets the shared initialized flag. Every
 * reporting method checks that flag first, so nothing is sent until init has succeeded.
 * setPurchaseParams keeps an order's fields in a static Bundle, and onPurchase later reads the
 * amount from it, so an order must be stored before its purchase is reported.
 */
package app.talralor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.mobads.action.BaiduAction;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度 API
 */
public class BaiduActionHelper {
    public static boolean initialized = false;
    /**
     * Holds the last order stored by setPurchaseParams; it is replaced on each successful parse
     * and not cleared after a purchase is reported.
     */
    private static Bundle purchaseParams;

    public static void init(Context context) {
        int key = DeviceInfo.getMetaInt(context, "appkey_avscan");
        String seckey = DeviceInfo.getMetaString(context, "seckey_avscan");
        // A key of -1 or an empty secret leaves initialized false, so every later call in this
        // helper does nothing.
        if (key != -1 && !TextUtils.isEmpty(seckey)) {
            BaiduAction.init(context, key, seckey);
            // 激活上报间隔
            BaiduAction.setActivateInterval(context, 5);
            // 隐私授权状态：已同意
            BaiduAction.setPrivacyStatus(1);
            initialized = true;
        }
    }

    public static void onRegister(boolean isSuccess) {
        if (initialized) {
            JSONObject data = new JSONObject();
            try {
                data.put("isSuccess", isSuccess);
                BaiduAction.logAction("REGISTER", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setPurchaseParams(String params) {
        if (!initialized) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            Bundle bundle = new Bundle();
            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                if (key == null || "".equals(key)) {
                    continue;
                }

                try {
                    // Each top-level value is stored in its string form; a value that getString
                    // rejects is skipped by the empty catch, and the rest of the order is kept.
                    Object value = jsonObject.getString(key);
                    bundle.putString(key, value.toString());

                } catch (JSONException e) {
                }
            }
            // Assigned only after the whole string has parsed, so malformed JSON leaves the
            // previous order in place.
            purchaseParams = bundle;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onPurchase(boolean isSuccess) {
        if (initialized) {
            JSONObject data = new JSONObject();
            // amount is taken in yuan and multiplied by 100: "12.5" becomes 1250.0, which is sent
            // as a double without rounding.
            try {
                //单位是分
                data.put("purchase_money", Double.valueOf(
                        purchaseParams.getString("amount")) * 100);
                data.put("isSuccess", isSuccess);
                BaiduAction.logAction("PURCHASE", data);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void onRoleEvent(int type, String role_id,
                                      int level) {
        if (!initialized) {
            return;
        }

        // Only type 0 (create) and type 2 (upgrade) are reported; any other type is ignored.
        if (type == 0) {
            createRole(role_id, level);

        } else if (type == 2) {
            upgradeRole(role_id, level);
        }
    }

    private static void createRole(String role_id, int level) {
        if (initialized) {
            JSONObject data = new JSONObject();
            try {
                data.put("roleId", role_id);
                BaiduAction.logAction("CREATE_ROLE", data);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void upgradeRole(String role_id, int level) {
        if (initialized) {
            JSONObject data = new JSONObject();
            try {
                data.put("roleId", role_id);
                data.put("level", level);
                BaiduAction.logAction("UPGRADE", data);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
