/*
 * Posts the ocpc parameters built from place, openuid and supt in a single request; the response
 * handlers do nothing, so no outcome reaches the caller.
 */
package app.talralor;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;

import org.json.JSONObject;

public class OcpcReporter {
    public static void reportOcpc(Mgyu666SDKCallback callback, String place,String openuid, int supt){
        HttpRequest.postRequest(Constant.VSG_OCPC, RequestParams.ocpcParams(place, openuid, supt), new Mgyu666SDKCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject result) {

            }

            @Override
            public void onFailure(JSONObject result) {

            }
        });
    }
}
