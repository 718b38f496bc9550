package app.talralor;

import android.util.Log;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏启动/结束
 */
public class GameReporter {

    /**
     * Set only by a successful start report and cleared only by a successful end report; null
     * before any start or after an end.
     */
    private static String startReportId;

    /**
     * The listener is called only when the server result is 0 and the decrypted data is non-null;
     * on any other result or a parse error it is never called.
     */
    public static void reportGameStart(final Mgyu666SDKCallback callback){
        List list = RequestParams.gameStartedParams();
        HttpRequest.postRequest(Constant.VSG_GAME_START, list, new Mgyu666SDKCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    //请求成功后的操作
                    JSONObject jb = new JSONObject(json.getString("content"));
                    int status = jb.getInt("result");
                    // Reads "msg" only so that a response without it throws JSONException and
                    // skips the success path.
                    jb.getString("msg");
                    if(status == 0){
                        String userStr = jb.getString("data");
                        String orgData = DataEncryptor.decrypt(userStr);
                        Logger.debug("gameStartReport============orgData:"+orgData);
                        // A null decrypt result ends the handler quietly, leaving the startReportId and
                        // switches as they were.
                        if(orgData == null)return;

                        JSONObject userData = new JSONObject(orgData);
                        // String.valueOf keeps a numeric or string id usable as the same text when
                        // sent with the end report.
                        startReportId = String.valueOf(userData.get("id"));
                        Log.i("xxxxxx","userData"+userData);
                        // These three switches are true only for the exact string "1"; a missing
                        // key throws and leaves later fields unset.
                        RunConfig.SDK_DEBUG_MODE = userData.getString("sdkdebug").equals("1");
                        RunConfig.SDK_UPDATE_SWITCH = userData.getString("renewal_plan_status").equals("1");
                        RunConfig.SDK_CAPTCHA_SWITCH = userData.getString("is_scode").equals("1");

                        // Update fields are read only when the switch is on, so a server that
                        // omits them with the switch off still succeeds.
                        if (RunConfig.SDK_UPDATE_SWITCH) {
                            RunConfig.SDK_UPDATE_URL = userData.getString("renewal_plan_url");
                            RunConfig.SDK_UPDATE_VERSION = userData.getString("renewal_plan_version");
                            RunConfig.SDK_UPDATE_MODEL = userData.getString("renewal_plan_model");
                            RunConfig.SDK_UPDATE_HASH = userData.getString("renewal_plan_hash");
                            RunConfig.SDK_UPDATE_BODY = userData.getString("renewal_plan_body");
                            RunConfig.SDK_UPDATE_ID= userData.getString("renewal_plan_id");
                            SdkCacheManager.getInstance().setPatchVersion(RunConfig.SDK_UPDATE_VERSION);
                            SdkCacheManager.getInstance().setPatchHash(RunConfig.SDK_UPDATE_HASH);
                        }
                        // The listener receives the outer response object, not the decrypted user
                        // data.
                        callback.onSuccess(jb);
                    }
                } catch (JSONException e) {
                    Logger.error("gameStartReport====="+"上报时间请求解析错误:"+e.toString());
                    Log.i("gamesdk","gameStartReport====="+"上报时间请求解析错误:"+e.toString());
                }
                catch (Exception e) {
                    Logger.error("gameStartReport====="+"上报时间请求解析错误2:"+e.toString());
                    Log.i("gamesdk","gameStartReport====="+"上报时间请求解析错误:"+e.toString());
                }
            }

            @Override
            public void onFailure(JSONObject json) {
                //请求失败后的操作
                try {
                    JSONObject jb = new JSONObject(json.getString("content"));
                    int status = jb.getInt("result");

                    Logger.debug("gameStartReport============:"+jb.getString("msg")+"status:"+status);
                } catch (JSONException e) {
                    Logger.error("gameStartReport========"+"上报时间请求解析错误:"+e.toString());
                }
            }
        });
    }

    /**
     * If no start report succeeded, startReportId is still null when the end parameters are built.
     */
    public static void reportGameEnd(){
        List list = RequestParams.destroyParams(startReportId);
        HttpRequest.postRequest(Constant.VSG_GAME_END, list, new Mgyu666SDKCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    //请求成功后的操作
                    JSONObject jb = new JSONObject(json.getString("content"));
                    int status = jb.getInt("result");
                    jb.getString("msg");
                    if(status == 0){//请求成功
                        String orgData = DataEncryptor.decrypt(jb.getString("data"));
                        Logger.debug("gameEndReport:onSuccess============orgData:"+orgData);
                        // Clearing startReportId on success means a second end report without a new start
                        // sends a null id.
                        startReportId = null;
                    }

                } catch (JSONException e) {
                    Logger.error("gameEndReport====="+"上报时间请求解析错误:"+e.toString());
                }catch (Exception e) {
                    Logger.error("gameEndReport====="+"上报时间请求解析错误2:"+e.toString());
                }
            }

            @Override
            public void onFailure(JSONObject json) {
                //请求失败后的操作
                try {
                    JSONObject jb = new JSONObject(json.getString("content"));
                    int status = jb.getInt("result");

                    Logger.debug("gameEndReport:onFailure============:"+jb.getString("msg")+"status:"+status);
                } catch (JSONException e) {
                    Logger.error("gameEndReport=========="+"上报时间请求解析错误:"+e.toString());
                }
            }
        });
    }

    public static void reportLoginCallback(int type, Long time, final int retryTime){
        // Only retry counts 0, 1 and 2 are sent, so one call starting at 0 makes at most three
        // requests.
        if (retryTime < 0 || retryTime > 2) {
            // 不再重试
            return;
        }

        //启动上报 或 结束上报
        String path = type == 2 ? Constant.VSG_GAME_LOGIN_CALLBACK_END : Constant.VSG_GAME_LOGIN_CALLBACK_START;
        List list = RequestParams.loginCallbackParams(type, time);
        HttpRequest.postRequest(path, list, new Mgyu666SDKCallback()  {
            @Override
            public void onStart() {
                //开始请求
            }

            @Override
            public void onSuccess(JSONObject json) {//请求成功
                //请求成功后的操作
                Logger.debug("reportLoginCalback============json:"+json);
                try {
                    JSONObject jb = new JSONObject(json.getString("content"));
                    int status = jb.getInt("result");
                    jb.getString("msg");
                    if(status == 0){//请求成功
                        String orgData = DataEncryptor.decrypt(jb.getString("data"));
                        Logger.debug("reportLoginCalback============orgData:"+orgData);
                    }
                } catch (JSONException e) {
                    Logger.error("reportLoginCalback onSuccess()====="+"上报时间登录成功解析错误:"+e.toString());
                }catch (Exception e) {
                    Logger.error("reportLoginCalback onSuccess()====="+"上报时间登录成功解析错误2:"+e.toString());
                }
            }

            @Override
            public void onFailure(JSONObject json) {
                //请求失败后的操作
                try {
                    JSONObject jb = new JSONObject(json.getString("content"));
                    int status = jb.getInt("result");
                    Logger.debug("reportLoginCalback============:"+jb.getString("msg")+"status:"+status);
                } catch (JSONException e) {
                    Logger.error("reportLoginCalback onFailure()========"+"上报时间登录成功解析错误:"+e.toString());
                }
                // Retries happen only on request failure, after logging; a success response with a
                // nonzero result is not retried.
                reportLoginCallback(type, time, retryTime + 1);
            }
        });
    }
}
