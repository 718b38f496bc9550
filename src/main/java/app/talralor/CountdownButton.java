/*
 * Drives a verification-code button. sendCode posts the request and disables the button while it
 * is in flight. On success it starts a 180-step countdown, run by a Handler that relabels the
 * button once per second. The handler reschedules itself until the counter drops below zero, then
 * re-enables the button, and cancelCountdown stops the ticks. Every path that ends without a
 * countdown enables the button and restores its default label.
 */
package app.talralor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class CountdownButton {

    private Context context;
    private Button button;
    private int countdown = 0;

    public CountdownButton(Context context, Button btn) {
        this.context = context;
        this.button = btn;
    }

    /**
     * Created as a field, so it binds to the Looper of the thread that builds this object; that
     * thread needs a Looper, and the button is relabelled there. Tick trace: countdown 180 shows
     * "重新获取 180", then 179 down to 0, and the tick after 0 finds -1 and re-enables the button,
     * about 181 seconds in all.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (countdown < 0) {
                button.setEnabled(true);
                button.setText("重新发送");
            } else {
                button.setText("重新获取 " + countdown);
                countdown--;
                handler.sendEmptyMessageDelayed(0, 1000);
            }
            return true;
        }
    });

    /**
     * Drops pending ticks only; the button keeps its disabled state and last label.
     */
    public void cancelCountdown() {
        handler.removeMessages(0);
    }

    public enum CodeType {
        LoginCode, RegCode, ForgetCode, BindMobileCode
    }

    public void sendCode(String mobile, CodeType codeType) {
        HttpRequest.postRequest(Constant.HTTP_VERIFCODE,
                RequestParams.phoneTempLoginParams(mobile, codeType + ""), new Mgyu666SDKCallback() {
                    @Override
                    public void onStart() {
                        button.setEnabled(false);
                        button.setText(ResourceUtil.getResource(context, "string",
                                "sdk_string_btn_code_sending"));
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        JSONObject content = null;
                        try {
                            content = new JSONObject(result.getString("content"));
                            String msg = content.getString("msg");
                            int code = content.getInt("result");
                            if (code != 0) {
                                showToast(msg);
                                button.setEnabled(true);
                                button.setText(ResourceUtil.getResource(context, "string", "sdk_string_btn_code"));
                            } else {
                                showToast("验证码发送成功");
                                countdown = 180;
                                button.setEnabled(false);
                                handler.sendEmptyMessage(0);
                            }
                        } catch (JSONException e) {
                            Logger.error("认证码请求解析错误:" + e.toString());
                            // Parse errors fall back to the local onFailure, so the user sees the
                            // failure toast and the button comes back.
                            onFailure(result);
                        } catch (Exception e) {
                            Logger.error("认证码请求解析错误2:" + e.toString());
                            onFailure(result);
                        }
                    }

                    @Override
                    public void onFailure(JSONObject result) {
                        showToast("验证码发送失败");
                        button.setEnabled(true);
                        button.setText(ResourceUtil.getResource(context, "string", "sdk_string_btn_code"));
                    }
                });
    }

    protected void showToast(String msg) {
        ToastUtil.show(context, msg);
    }

}
