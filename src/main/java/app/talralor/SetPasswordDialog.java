package app.talralor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;
import com.sdk.gson.models.OPLogEnums;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of password recovery: sets a new password for one account of the verified phone,
 * proving the check with the server's hash, then returns to the login page with that account.
 */
class SetPasswordDialog extends SingleDialog implements View.OnClickListener,
        View.OnFocusChangeListener {

    /**
     * Comes from the phone check step and is sent in the vcode field.
     */
    private String hash;
    private String account;
    private EditText pswInput, pswConfirmInput;
    /**
     * Set while a submit is pending and cleared by close. The callbacks act only while it is
     * non-null.
     */
    private HttpRequest request;

    public SetPasswordDialog(Context context, String hash, String account) {
        super(context);
        this.hash = hash;
        this.account = account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResId(context, "layout", "sdk_account_set_psw"));

        ((TextView) findViewById(ResourceUtil.getResId(context, "id", "sdk_set_psw_txt_account"))).setText("账号：" + account);
        pswInput = findViewById(ResourceUtil.getResId(context, "id", "sdk_set_psw_input_psw"));
        pswConfirmInput = findViewById(ResourceUtil.getResId(context, "id", "sdk_set_psw_input_confirm"));
        findViewById(ResourceUtil.getResId(context, "id", "sdk_top_bar_btn_close_set_psw")).setOnClickListener(this);
        findViewById(ResourceUtil.getResId(context, "id", "sdk_set_psw_btn_submit")).setOnClickListener(this);
        pswInput.setOnFocusChangeListener(this);
        pswConfirmInput.setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Both password fields log the same enum.
        if (hasFocus)
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_FPW.wtpw);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getResId(context, "id", "sdk_top_bar_btn_close_set_psw")) {
            // Dropping the request makes a late reply do nothing.
            if (request != null) {
                request.close();
                request = null;
            }
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_FPW.wbcl);
            new LoginDialog(context).show();
            // Reopens the login page without a preset account.
            cancel();
        } else if (v.getId() == ResourceUtil.getResId(context, "id", "sdk_set_psw_btn_submit")) {
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_FPW.wbcf);
            String psw = pswInput.getText().toString().trim();
            String confirm = pswConfirmInput.getText().toString().trim();
            // Checks run on the trimmed text. Length must be 6 to 20, so "abc12" (5 characters) is
            // refused.
            if (psw.equals("")) {
                showToast("请输入新密码");
            } else if (psw.length() < 6 || psw.length() > 20) {
                showToast("密码为6-20位的字母和数字组合");
            } else if (!psw.equals(confirm)) {
                showToast("两次输入的密码不一致");
            } else {
                submitPassword(psw);
            }
        }
    }

    /**
     * The hash goes in the vcode field, and the new password is encoded into npwd by the builder.
     */
    private void submitPassword(String psw) {
        // The returned request is kept so that closing the dialog can drop it.
        request = HttpRequest.postRequest(Constant.HTTP_RSESET_PASSWD_V2,
                RequestParams.phoneLoginParams(account, hash, psw), new Mgyu666SDKCallback() {
            @Override
            public void onStart() {
                showProgress("正在提交信息...");
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Null means the dialog was closed, so the reply is ignored and no dialog is
                // opened.
                if (request != null) {
                    dismissProgress();
                    try {
                        // content is a JSON string inside the reply and is parsed a second time. A
                        // result of 0 means success; any other value shows the server's msg.
                        JSONObject content = new JSONObject(response.getString("content"));
                        if (content.getInt("result") == 0) {
                            showToast("密码修改成功");
                            // The account is passed so the login page opens with it filled in.
                            new LoginDialog(context, account).show();
                            SetPasswordDialog.this.cancel();
                        } else {
                            showToast(content.getString("msg"));
                        }
                    } catch (JSONException e) {
                        showToast("数据解析失败，请联系示例公司客服");
                        Logger.error("密码修改出错:" + e.toString());
                    }
                }
            }

            @Override
            public void onFailure(JSONObject error) {
                if (request != null) {
                    dismissProgress();
                    try {
                        // A failure reply without msg falls back to the shorter text.
                        showToast("密码修改失败, " + error.getString("msg"));
                    } catch (JSONException e) {
                        showToast("密码修改失败!");
                    }
                }
            }
        });
    }

}
