package app.talralor;

import android.text.TextUtils;

import com.pritedex.sdk.callback.Mgyu666SDKCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequester {

    /**
     * onRequestFinish always comes before onError or onLoginSuccess in both outcomes.
     */
    public static HttpRequest requestLogin(String url, List params, final LoginListener listener) {
        return HttpRequest.postRequest(url, params, new Mgyu666SDKCallback() {
            @Override
            public void onStart() {
                listener.onRequestStart();
            }

            @Override
            public void onSuccess(JSONObject json) {
                listener.onRequestFinish();
                try {
                    JSONObject jb = new JSONObject(json.getString("content"));

                    Logger.debug("=========>>>login result:"+jb.toString());

                    int status = jb.getInt("result");
                    if (status != 0) {
                        String errorMsg = jb.getString("msg");
                        listener.onError(status,errorMsg);
                        return;
                    }

                    //登录成功
                    String orgData = DataEncryptor.decrypt(jb.getString("data"));
                    JSONObject userData = new JSONObject(orgData);

                    String tk = userData.getString("token");
                    String uid = userData.getString("username");
                    // An empty token or username counts as a failed login even with result 0.
                    if(TextUtils.isEmpty(tk) || TextUtils.isEmpty(uid)){
                        //未能获得必要参数
                        listener.onError(-6000,"登录授权错误，请联系客服人员");
                        return;
                    }

                    //账号密码返回
                    if (userData.has("pwd")) {
                        listener.onPwdSave(uid, userData.getString("pwd"));
                    }

                    if (userData.has("rand")) {
                        // Read only so that a non-integer "rand" throws and fails the login.
                        userData.getInt("rand");
                    }

                    //是否需要实名认证
                    int is_identity = userData.getInt("is_identity");
                    if (is_identity == 0) {
                        Long time = SdkCacheManager.getInstance().getRealNameNoticeTime(uid);
                        // The first unverified login only records the time; no notice is raised
                        // then.
                        if (time == -1) {
                            SdkCacheManager.getInstance().saveRealNameNoticeTime(uid);
                        } else {
                            // 6小时
                            Long delayTime = 21600000L;
                            // Here time is never -1, so only the elapsed-time test decides; a
                            // notice fires at most once per six hours per user.
                            boolean needDelayNotice = (time == -1) || (System.currentTimeMillis() - time > delayTime);
                            if (needDelayNotice) {
                                SdkCacheManager.getInstance().saveRealNameNoticeTime(uid);
                                listener.onCacheExpired(false);
                            }
                        }
                    }

                    // Reached for verified and unverified users alike; the real-name check never
                    // blocks login.
                    listener.onLoginSuccess(uid, tk);
                } catch (JSONException e) {
                    Logger.error("请求解析错误:" + e.toString());
                    listener.onError(-6000, "数据解析错误，请重试或联系客服人员");
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("请求解析错误2:" + e.toString());
                    listener.onError(-6000, "数据解析错误，请重试或联系客服人员");
                }
            }

            @Override
            public void onFailure(JSONObject json) {
                //请求失败后的操作
                listener.onRequestFinish();
                Logger.debug("请求失败:" + json.toString());
                // Used as is when the failure body lacks "result"; if "result" is read but "msg"
                // is missing, the status is the server's and the message stays the default.
                int status = -5000;
                String tipMsg = "请求失败：网络操作出错";
                try {
                    status = json.getInt("result");
                    tipMsg = json.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                listener.onError(status, tipMsg);
            }
        });
    }

    public interface LoginListener {

        public void onRequestStart();

        void onRequestFinish();

        void onLoginSuccess(String uid, String token);

        void onError(int errno, String errMsg);

        void onCancel();

        void onPwdSave(String uid, String pwd);

        void onCacheExpired( boolean force);
    }
}
