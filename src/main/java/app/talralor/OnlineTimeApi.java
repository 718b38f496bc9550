/*
 * Posts the token-time parameters to the online-time endpoint and reduces the answer to one
 * callback call. Result 0 gives onSuccess with the decrypted "data" object. A non-zero result or
 * data that cannot be decrypted gives onFailure with content. A parse error gives onFailure with
 * the raw response, and a transport error is passed straight on.
 */
package app.talralor;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineTimeApi {
    /**
     * 检查游戏在线时长
     */
    public static void checkOnlineTime(final Mgyu666SDKCallback callback) {
        HttpRequest.postRequest(Constant.VSG_CHECK_ONLINE_TIME, RequestParams.tokenTimeParams(), new Mgyu666SDKCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // "content" arrives as a JSON string inside the response and is parsed a
                    // second time.
                    JSONObject content = new JSONObject(response.getString("content"));
                    int result = content.getInt("result");

                    if (result == 0) {
                        String decodeStr = DataEncryptor.decrypt(content.getString("data"));
                        // Undecodable data is answered as a failure, so the caller's check goes on.
                        if (decodeStr == null) {
                            callback.onFailure(content);
                            return;
                        }
                        JSONObject data = new JSONObject(decodeStr);
                        callback.onSuccess(data);
                    } else {
                        callback.onFailure(content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(response);
                }
            }

            @Override
            public void onFailure(JSONObject error) {
                callback.onFailure(error);
            }
        });
    }
}
