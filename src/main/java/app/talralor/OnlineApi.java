/*
 * Fetches online data by posting the token verification parameters, then unwraps the reply. The
 * JSON "content" string is parsed and its result code checked. On 0 the encrypted "data" field is
 * decrypted and parsed before reaching the caller's onSuccess.
 */
package app.talralor;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineApi {

    /**
     * callback is called without a null check, so it must not be null. A nonzero result hands the
     * parsed content object to onFailure, and a network failure forwards the raw response.
     */
    public static void fetch(final Mgyu666SDKCallback callback) {
        HttpRequest.postRequest(Constant.VSG_ONLINE, RequestParams.tokenVerifyParams(), new Mgyu666SDKCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONObject orgResult = new JSONObject(result.getString("content"));
                    int code = orgResult.getInt("result");
                    String msg = orgResult.getString("msg");
                    if (code == 0) {
                        String decData = DataEncryptor.decrypt(orgResult.getString("data"));
                        // If decryption yields null, onFailure gets the response body; a JSON
                        // parse error gives onFailure the raw response.
                        if (decData == null) {
                            callback.onFailure(orgResult);
                            return;
                        }
                        JSONObject orgData = new JSONObject(decData);
                        callback.onSuccess(orgData);
                    } else {
                        callback.onFailure(orgResult);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(result);
                }
            }

            @Override
            public void onFailure(JSONObject result) {
                callback.onFailure(result);
            }
        });
    }
}
