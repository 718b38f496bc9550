/*
 * Runs the login request for a dialog in one of four modes and reacts to each stage through a
 * listener. The mode decides whether a progress dialog shows, whether register results are
 * reported, and which dialog replaces this one on error. On success it saves the login, cancels
 * the dialog, and passes the SDK login callback an encrypted JSON result built from the token and
 * device fields. The mode is read on every listener event rather than captured, so setMode affects
 * a request already in flight.
 */
package app.talralor;

import android.content.Context;
import android.widget.Toast;

import com.pritedex.sdk.base.BaseSDKImpl;
import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account unified login-interface model
 */
class BaseLoginDialog extends SingleDialog {

    private String actionWord = "登陆";
    private LoginMode mode;

    public BaseLoginDialog(Context context, LoginMode mode) {
        super(context);
        setMode(mode);
        // actionWord only feeds the progress text, e.g. REGISTER gives "正在注册中..." and every other
        // mode "正在登陆中...".
        if (mode == LoginMode.REGISTER) {
            actionWord = "注册";
        } else {
            actionWord = "登陆";
        }
    }

    /**
     * 使用帐号密码进行登陆
     */
    public HttpRequest login(String url, List params) {
        // Passes a null account, which is then saved with the login info and used as the prefill
        // for RegisterDialog on error.
        return login(url, params, null);

    }

    /**
     * <br>功能简述: 帐号登陆<br>
     *
     * @param url      请求地址
     * @param params   传递的数据
     * @param account  帐号
     */
    public HttpRequest login(final String url, List params, final String account) {
        return LoginRequester.requestLogin(url, params, new LoginRequester.LoginListener() {

            @Override
            public void onRequestStart() {
                // Auto-login and one-key modes run without a progress dialog; onRequestFinish
                // still calls dismissProgress, which does nothing when no progress was ever
                // created.
                if (getMode() == LoginMode.LOGIN || getMode() == LoginMode.REGISTER) {
                    showProgress("正在" + actionWord + "中...");
                }

                // One-key and register modes set the pending-register flags and report checkpoint
                // 1 before the request goes out.
                if (getMode() == LoginMode.LOGIN_ONE_KEY || getMode() == LoginMode.REGISTER) {
                    ToutiaoManager.registerPending = true;
                    KuaishouActionHelper.pendingRegister = true;
                    MonitorReporter.enableAndReport(1);
                }

                BaseSDKImpl.getInstance().getLoginCallback().onStart();
            }

            @Override
            public void onRequestFinish() {
                dismissProgress();
            }

            @Override
            public void onLoginSuccess(String userName, String token) {
                MonitorReporter.enableAndReport(2);

                // Captured once so the saved login info and the early return below agree on the
                // mode.
                boolean autoLogin = getMode() == LoginMode.LOGIN_AUTO;

                BaseSDKImpl.getInstance().saveLoginInfo(userName, token, account,
                        Constant.PRITEDEX_SDK_DEFAULT_HEAD_ICON,
                        autoLogin);

                // 保存帐号密码
                if (getMode() == LoginMode.LOGIN_ONE_KEY) {
                    // Only one-key login shows the account-info dialog, and only after the login
                    // has been saved.
                    new AccountInfoDialog(context).show();
                }

                cancel();

                // The callback runs inside try so an exception from it cannot stop the tracking
                // and register reports that follow; checkpoint 11 is reported before it, 12 after
                // a normal return, 13 when it threw.
                boolean calledback = false;
                try {
                    MonitorReporter.enableAndReport(11);
                    BaseSDKImpl.getInstance().getLoginCallback().onSuccess(buildLoginResult(token));
                    calledback = true;
                    MonitorReporter.enableAndReport(12);
                } catch (Exception e) {

                } finally {
                    if (!calledback) {
                        MonitorReporter.enableAndReport(13);
                    }
                }

                ToutiaoManager.trackEvent(userName);
                // Every mode other than LOGIN_AUTO, plain LOGIN included, reports a successful
                // register after this point.
                if (autoLogin) {
                    // 自动登陆不上报注册成功
                    return;
                }
                ToutiaoManager.reportRegister(true);
                BaiduActionHelper.onRegister(true);
                KuaishouActionHelper.onRegister(true);
                GdtActionHelper.onRegister(true);
            }

            @Override
            public void onError(int errorCode, String msg) {
                MonitorReporter.enableAndReport(3);

                // The server message is shown in every mode before the mode-specific handling.
                showToast(msg);

                if (getMode() == LoginMode.LOGIN_AUTO) {
                    // This local account, read from the stored login user, shadows the method
                    // parameter; the LoginDialog opens prefilled with it.
                    String account = BaseSDKImpl.getInstance().getSpDataManager().getLoginUser().getAccount();
                    new LoginDialog(context, account).show();
                    cancel();

                } else if (getMode() == LoginMode.LOGIN_ONE_KEY) {
                    // Error code -10 leaves this dialog open and returns before the failure
                    // reports below.
                    if (errorCode == -10) {
                        return;
                    }
                    new LoginDialog(context).show();
                    cancel();

                } else if (getMode() == LoginMode.REGISTER) {
                    if (errorCode == -10) {
                        return;
                    }
                    // Plain LOGIN mode matches none of these branches, so its dialog stays open
                    // after the toast.
                    new RegisterDialog(context, account).show();
                    cancel();

                }
                // Auto-login has already swapped dialogs above and never reports register failure;
                // the other modes reach the four failure reports.
                if (getMode() == LoginMode.LOGIN_AUTO) {
                    return;
                }
                ToutiaoManager.reportRegister(false);
                BaiduActionHelper.onRegister(false);
                KuaishouActionHelper.onRegister(false);
                GdtActionHelper.onRegister(false);
            }

            @Override
            public void onCacheExpired(boolean autoLogin) {
                new RealNameDialog(context, autoLogin).show();
            }

            @Override
            public void onCancel() {
                PopupManager.getInstance().showPopup(PopupManager.PopupType.BIND_ACCOUNT);
            }

            @Override
            public void onPwdSave(String userName, String password) {
                if (getMode() == LoginMode.LOGIN_ONE_KEY) {
                    // Only one-key login saves the generated credentials as an image and tells the
                    // user the folder under RunConfig.SDK_PRE_NAME.
                    RegisterImageMaker.createRegisterImage(getContext(), userName, password);
                    Toast.makeText(context, "帐号密码已经保存在本地/" + RunConfig.SDK_PRE_NAME + "/目录下", Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    /**
     * Builds the success payload: token, timestamp and device fields are serialized to JSON,
     * encrypted, and wrapped in an outer object of the form {"data": encrypted, "gameID": ...,
     * "msg": "登陆成功", "result": 0}. A null imei or imsi is replaced by an empty string.
     */
    private JSONObject buildLoginResult(String token) {
        long timeStamp = DeviceInfo.getTimestamp();
        String currentTime = Long.toString(timeStamp);
        Map params = new HashMap();
        params.put("accessToken", token);
        params.put("timestamp", currentTime);
        params.put("gameID", RunConfig.gameID);
        params.put("third_channel_id", "0");
        params.put("mac", RunConfig.mac);
        params.put("ip", RunConfig.ip);
        params.put("client_ip", RunConfig.client_ip);
        params.put("serial", RunConfig.serial);
        params.put("uuid", RunConfig.uuid);
        params.put("imei", RunConfig.imei == null ? "" : RunConfig.imei);
        params.put("imsi", RunConfig.imsi == null ? "" : RunConfig.imsi);
        String data = new JSONObject(params).toString();
        String encryptedData = DataEncryptor.encrypt(data);
        Map loginResultParam = new HashMap();
        loginResultParam.put("data", encryptedData);
        loginResultParam.put("gameID", RunConfig.gameID);
        loginResultParam.put("msg", "登陆成功");
        loginResultParam.put("result", 0);
        return new JSONObject(loginResultParam);

    }

    public LoginMode getMode() {
        return mode;
    }

    public void setMode(LoginMode mode) {
        this.mode = mode;
    }

    /**
     * 登陆页中心
     */
    public void loginWithCallback(final Mgyu666SDKCallback callback) {
        // Fetches a captcha; success hands the JSON to the caller, while failure is handled here
        // and never reaches the caller, whose onStart is not called either.
        CaptchaApi.requestCaptcha(new Mgyu666SDKCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                callback.onSuccess(jsonObject);
            }

            @Override
            public void onFailure(JSONObject jsonObject) {
                try {
                    // A failure body without "msg" throws JSONException, which is printed and
                    // leaves the dialog open.
                    String msg = jsonObject.getString("msg");
                    ToastUtil.show(context, msg);
                    cancel();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 忽略返回键
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Compared on every listener event: LOGIN_ONE_KEY and REGISTER mark a register as pending,
     * LOGIN_AUTO skips register reports, and each mode picks its own fallback dialog on error.
     */
    public enum LoginMode {
        LOGIN_AUTO, // 自动登陆
        LOGIN_ONE_KEY,
        LOGIN,
        REGISTER,;
    }

}
