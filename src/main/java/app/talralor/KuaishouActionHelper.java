/*
 * Forwards activation, registration, role and payment events to KuaishouReporter, which is built
 * from three manifest meta-data values with debug output on. onCheckout stores the order fields
 * and reports the amount. onPurchase reads that amount back and clears the stored order, so each
 * checkout yields at most one purchase report.
 */
package app.talralor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritedex.sdk.base.RunConfig;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class KuaishouActionHelper {
	public static boolean initialized = false;
	//  是否等待注册
	public static boolean pendingRegister;
	private static Bundle purchaseParams = null;

	public static void init(Context context) {
		String appId = DeviceInfo.getMetaString(context, RunConfig.META_DATA_KUAI_SHOU_APPID);
		String appName = DeviceInfo.getMetaString(context, RunConfig.META_DATA_KUAI_SHOU_APPNAME);
		String appChannel = DeviceInfo.getMetaString(context, RunConfig.META_DATA_KUAI_SHOU_APPCHANNEL);
		// Any empty value leaves initialized false, so no reporter calls are made.
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appName) || TextUtils.isEmpty(appChannel)) {
			return;
		}
		KuaishouReporter.init(KuaishouConfig.Builder.with(context)
				.appId(appId)
				.appName(appName)
				.appChannel(appChannel)
				.enableDebug(true)
				.build());
		initialized = true;
	}

	public static void startApp() {
		if (initialized) {
			KuaishouReporter.onActivate();
		}
	}

	public static void onRegister(boolean flag) {
		if (initialized && flag && pendingRegister) {
			pendingRegister = false;
			KuaishouReporter.onRegister();
		}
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
				// The amount is sent in yuan as parsed, without conversion to fen: "9.99" is sent
				// as 9.99.
				KuaishouReporter.onCheckout(Double.valueOf(bundle.getString("amount")));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static void onPurchase(boolean isSuccess) {
		// No initialized check is needed here, because purchaseParams is only set by onCheckout,
		// which stores it only after init has succeeded.
		if (purchaseParams == null) {
			return;
		}
		if (isSuccess) {
			double money = Double.valueOf(purchaseParams.getString("amount"));
			// Cleared before reporting, so a repeated success call for the same order sends
			// nothing; a failed result keeps the order for a later success.
			purchaseParams = null;
			KuaishouReporter.onPurchase(money);
		}
	}

	public static void onRoleEvent(int type, String role_id,
			int level) {
        if (!initialized) {
            return;
        }

        // Type 1 (entering the game) is reported here as well, unlike in the GDT and Baidu
        // helpers.
        switch (type) {
            case 0:
                KuaishouReporter.onCreateRole(role_id);
                break;
            case 1:
                KuaishouReporter.onEnterGame();
                break;
            case 2:
                KuaishouReporter.onUpgrade(level);
                break;
        }
    }
}
