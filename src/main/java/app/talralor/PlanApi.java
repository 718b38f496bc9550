/*
 * Fetches the plan status and stores it in RunConfig.SDK_PLAN_AD_PUT, true only when the decrypted
 * "plan_ad_put" field equals "1".
 */
package app.talralor;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanApi {

    /**
     * callback may be null and gets onSuccess(null) only after the flag is stored. A nonzero
     * result, a null decryption, a parse error or a request failure leaves the flag unchanged and
     * never calls it.
     */
    public static void fetch(final Mgyu666SDKCallback callback) {
        HttpRequest.postRequest(Constant.VSG_PLAN_STATUS, RequestParams.mediaSupplementParams(), new Mgyu666SDKCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONObject orgResult = new JSONObject(result.getString("content"));
                    int code = orgResult.getInt("result");
                    if (code == 0) {
                        String decData = DataEncryptor.decrypt(orgResult.getString("data"));
                        if (decData == null) return;
                        JSONObject orgData = new JSONObject(decData);
                        RunConfig.SDK_PLAN_AD_PUT = orgData.getString("plan_ad_put").equals("1");
                        if (callback != null)
                            callback.onSuccess(null);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(JSONObject result) {
            }
        });
    }

}
