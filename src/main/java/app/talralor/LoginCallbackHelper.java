package app.talralor;

import android.text.TextUtils;

import com.pritedex.sdk.callback.Mgyu666SDKCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCallbackHelper {

    /**
     * Success reaches the callback only when "pwd" is present; a missing token or username, or no
     * "pwd", ends the call without any callback.
     */
    public static void requestLoginWithCallback(String url, List params, final Mgyu666SDKCallback callback) {
        HttpRequest.postRequest(url, params, new Mgyu666SDKCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(JSONObject json) {
                // Starts as the raw response, so a parse error before "content" is read reports
                // the raw object to onFailure.
                JSONObject jb = json;
                try {
                    jb = new JSONObject(json.getString("content"));

                    Logger.debug("=========>>>login result:"+jb.toString());

                    int status = jb.getInt("result");
                    if (status != 0) {
                        jb.getString("msg");
                        callback.onFailure(jb);
                        return;
                    }

                    //登录成功
                    String orgData = DataEncryptor.decrypt(jb.getString("data"));
                    JSONObject userData = new JSONObject(orgData);

                    String tk = userData.getString("token");
                    String uid = userData.getString("username");
                    if(TextUtils.isEmpty(tk) || TextUtils.isEmpty(uid)){
                        //未能获得必要参数
                        return;
                    }

                    //账号密码返回
                    if (userData.has("pwd")) {
                       // The callback gets the decrypted user data, not the response wrapper.
                       callback.onSuccess(userData);
                    }
                } catch (JSONException e) {
                    Logger.error("请求解析错误:" + e.toString());
                    callback.onFailure(jb);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("请求解析错误2:" + e.toString());
                    callback.onFailure(jb);
                }
            }

            @Override
            public void onFailure(JSONObject json) {
                callback.onFailure(json);
            }
        });
    }
}
