/*
 * Posts the supplement status parameters; a successful response only writes an "onSuccess"
 * error-level log under tag "TT", and failures are ignored.
 */
package app.talralor;

import android.util.Log;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;

import org.json.JSONObject;

public class SupplementApi {
    /**
     * AchievementApi calls this with a null callback after handling supplement data.
     */
    public static void reportSupplement(final Mgyu666SDKCallback callback) {
        HttpRequest.postRequest(Constant.VSG_SUPPLEMENT, RequestParams.supplementStatusParams(), new Mgyu666SDKCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject result) {
                Log.e("TT", "onSuccess");
            }

            @Override
            public void onFailure(JSONObject result) {

            }
        });
    }
}
