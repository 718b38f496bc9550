/*
 * Forwards app start, registration, role and order events to the GDT action SDK. init needs app
 * id, key and channel meta-data; unless all three are present, the initialized flag stays false
 * and every method returns without reporting. onCheckout stores the order fields that onPurchase
 * later reads, so a purchase is reported only after a checkout has been recorded.
 */
package app.talralor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritedex.sdk.base.RunConfig;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广点通 API
 */
public class GdtActionHelper {
	public static boolean initialized = false;
	//  是否等待注册
	public static boolean pendingRegister;
	private static Bundle purchaseParams = null;

	public static void init(Context context) {
		String appid = DeviceInfo.getMetaString(context, RunConfig.META_DATA_GUANG_DIAN_TONG_APPID);
		String appKey = DeviceInfo.getMetaString(context, RunConfig.META_DATA_GUANG_DIAN_TONG_APPKEY);
		String appChannel = DeviceInfo.getMetaString(context, RunConfig.META_DATA_GUANG_DIAN_TONG_APPCHANNEL);
		// The channel must be present even though only the id and key are passed to
		// GDTAction.init.
		if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appKey)
				|| TextUtils.isEmpty(appChannel)) {
			return;
		}
		GDTAction.init(context, appid, appKey);
		initialized = true;
	}

	public static void startApp() {
		if (!initialized) {
			return;
		}
		GDTAction.logAction("START_APP");
	}

	public static void onRegister(boolean flag) {
		// pendingRegister is cleared before reporting, so later successful registrations are not
		// reported again until it is set once more.
		if (initialized && flag && pendingRegister) {
			pendingRegister = false;
			ActionUtils.onRegister("", true);
		}
	}

	/**
	 * 角色创建和升级
	 * @param type
	 * @param role_id
	 * @param level
	 */
	public static void onRoleEvent(int type, String role_id, int level) {
		if (!initialized) {
			return;
		}

		if (type == 0) {
			createRole(role_id);
		}else if (type == 2){
			// Level-ups send only the level; the role id is not passed.
			updateLevel(level);
		}
	}

	private static void createRole(String role_id) {
		if (!initialized) {
			return;
		}
		ActionUtils.onCreateRole(role_id);

	}

	private static void updateLevel(int level) {
		if (!initialized) {
			return;
		}
		ActionUtils.onUpdateLevel(level);
	}

	public static void onCheckout(String params) {
		if (initialized) {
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
						Object value = jsonObject.getString(key);
						bundle.putString(key, value.toString());
					} catch (JSONException e) {
					}
				}
				purchaseParams = bundle;
				// A missing game_trade_no field passes null, since Bundle.getString returns null
				// for an absent key.
				ActionUtils.onCheckout("", "",   bundle.getString("game_trade_no"),
						1, true, "", "CNY", true);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static void onPurchase(boolean isSuccess) {
		if (purchaseParams == null || !initialized) {
			return;
		}
		// amount in yuan is rounded to whole fen: "9.99" times 100 gives 998.999... and rounds to
		// 999.
		if (isSuccess) {
			//单位是分
			int money = (int) Math.round(Double.valueOf(purchaseParams.getString("amount"))
					* 100);
			ActionUtils.onPurchase("", "",  purchaseParams.getString("game_trade_no"),
					1, "channel", "CNY", money, true);
		}
	}

}
