package app.talralor;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取验证码
 */
public class CaptchaApi {
    /**
     * On result 0, the callback gets the decrypted "data" object. If decryption returns null,
     * onFailure gets the content; if JSON parsing throws, it gets the raw response.
     */
    public static void requestCaptcha(final Mgyu666SDKCallback callback) {
        String url = Constant.VSG_CAPTCHA;
        List<NameValuePair> paramList = RequestParams.gameStartedParams();

        HttpRequest.postRequest(url, paramList, new Mgyu666SDKCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject content = new JSONObject(response.getString("content"));
                    int result = content.getInt("result");
                    // A missing "msg" field throws here, so onFailure gets the raw response even
                    // when result is 0.
                    content.getString("msg");

                    if (result == 0) {
                        String decodeStr = DataEncryptor.decrypt(content.getString("data"));
                        if (decodeStr == null) {
                            callback.onFailure(content);
                            return;
                        }
                        JSONObject data = new JSONObject(decodeStr);
                        callback.onSuccess(data);
                    } else {
                        // A non-zero result passes the whole content object to onFailure.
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
