/*
 * Lets the current user attach a username and password, or a phone number with an SMS code and
 * password, to the account tied to RunConfig.userToken. Two layouts share one dialog. The user
 * form starts visible and its link to the phone form is hidden, and the link buttons swap the
 * forms and clear the fields left behind. Every click, focus and eye-icon tap also records a
 * position log, with phone or user codes chosen by which layout is visible. A bind button
 * validates trimmed input and then calls submitBind, whose request is kept in bindRequest so the
 * close button can stop it.
 */
package app.talralor;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritedex.sdk.base.BaseSDKImpl;
import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;
import com.sdk.gson.help.MyDrawableEditText;
import com.sdk.gson.models.OPLogEnums;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class BindAccountDialog extends SingleDialog implements View.OnClickListener, View.OnFocusChangeListener, MyDrawableEditText.OnDrawableRightListener {
    private ImageButton closeButton;
    private View phoneLayout, userLayout;

    private MyDrawableEditText phoneInput, codeInput, phonePasswordInput;
    private Button sendCodeButton, bindPhoneButton;
    private TextView bindByNameText;
    /**
     * Drives the send-code button; it is created in onCreate once sendCodeButton exists.
     */
    private CountdownButton codeHelper;


    private MyDrawableEditText userInput, userPasswordInput;
    private Button bindUserButton;
    private TextView bindByPhoneText;

    /**
     * The pending bind request. The close button closes it, and the callbacks check it before they
     * update the UI.
     */
    private HttpRequest bindRequest;


    public BindAccountDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceId(context, "layout", "sdk_bind_account"));
        initBindViews();

        // Must follow initBindViews, because sendCodeButton is null until the views are found.
        codeHelper = new CountdownButton(context, sendCodeButton);
    }

    private void initBindViews() {
        this.closeButton = findViewById(ResourceUtil.getResourceId(context, "id", "sdk_top_bar_btn_close_bind"));
        this.phoneLayout = findViewById(ResourceUtil.getResourceId(context, "id", "sdk_bind_account_layout_phone"));
        this.userLayout = findViewById(ResourceUtil.getResourceId(context, "id", "sdk_bind_account_layout_user"));
        // The dialog opens on the username form.
        this.phoneLayout.setVisibility(View.GONE);
        this.userLayout.setVisibility(View.VISIBLE);

        this.phoneInput = findViewById(ResourceUtil.getResourceId(context, "id", "sdk_bind_phone_input_phone"));
        this.codeInput = findViewById(ResourceUtil.getResourceId(context, "id", "sdk_bind_phone_input_code"));
        this.sendCodeButton = findViewById(ResourceUtil.getResourceId(context, "id", "sdk_bind_phone_btn_code"));
        this.phonePasswordInput = findViewById(ResourceUtil.getResourceId(context, "id", "sdk_bind_phone_input_psw"));
        this.bindPhoneButton = findViewById(ResourceUtil.getResourceId(context, "id", "sdk_bind_phone_btn_bind_phone"));
        this.bindByNameText = findViewById(ResourceUtil.getResourceId(context, "id", "sdk_bind_phone_btn_bind_by_name"));

        this.userInput = findViewById(ResourceUtil.getResourceId(context, "id", "sdk_bind_account_u_input_user"));
        this.userPasswordInput = findViewById(ResourceUtil.getResourceId(context, "id", "sdk_bind_account_u_input_psw"));
        this.bindUserButton = findViewById(ResourceUtil.getResourceId(context, "id", "sdk_bind_account_u_btn_bind_user"));
        this.bindByPhoneText = findViewById(ResourceUtil.getResourceId(context, "id", "sdk_bind_account_u_btn_bind_by_phone"));
        this.bindByPhoneText.setVisibility(View.GONE);

        this.closeButton.setOnClickListener(this);
        this.sendCodeButton.setOnClickListener(this);
        this.bindPhoneButton.setOnClickListener(this);
        this.bindByNameText.setOnClickListener(this);
        this.bindUserButton.setOnClickListener(this);
        this.bindByPhoneText.setOnClickListener(this);

        this.phoneInput.setOnFocusChangeListener(this);
        this.codeInput.setOnFocusChangeListener(this);
        this.phonePasswordInput.setOnFocusChangeListener(this);
        this.userInput.setOnFocusChangeListener(this);
        this.userPasswordInput.setOnFocusChangeListener(this);

        // Only the two password fields report icon taps, which onDrawableRightClick relies on when
        // it casts the view.
        this.phonePasswordInput.setOnDrawableRightListener(this);
        this.userPasswordInput.setOnDrawableRightListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Logs only when a field gains focus, not when it loses it.
        if (!hasFocus) return;

        // Ids are looked up by name on each call, so they are not compile-time constants; that is
        // why an if-chain is used rather than a switch.
        if (v.getId() == ResourceUtil.getResourceId(context, "id", "sdk_bind_phone_input_phone"))
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_BP.btp);
        else if (v.getId() == ResourceUtil.getResourceId(context, "id", "sdk_bind_phone_input_code"))
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_BP.btc);
        else if (v.getId() == ResourceUtil.getResourceId(context, "id", "sdk_bind_phone_input_psw"))
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_BP.btpw);
        else if (v.getId() == ResourceUtil.getResourceId(context, "id", "sdk_bind_account_u_input_user"))
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_BU.cta);
        else if (v.getId() == ResourceUtil.getResourceId(context, "id", "sdk_bind_account_u_input_psw"))
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_BU.ctpw);
    }

    @Override
    public void onDrawableRightClick(View view) {
        // The cast holds because only the two password fields are registered for this callback.
        EditText editText = (EditText) view;
        // Toggles between showing and masking the password. The check compares the whole input
        // type to the text class with the visible-password variation, so any other value counts
        // as masked.
        if (editText.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            // HideReturnsTransformationMethod shows the text as typed, and the masked branch
            // restores dots with PasswordTransformationMethod.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // The log code follows whichever form is on screen, since both forms share this handler.
        if (phoneLayout.getVisibility() == View.VISIBLE)
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_BP.bbe);
        else
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_BU.cbe);

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getResourceId(context, "id", "sdk_top_bar_btn_close_bind")) {
            if (phoneLayout.getVisibility() == View.VISIBLE)
                OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_BP.bbcl);
            else
                OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_BU.cbcl);
            // Stops an open bind request before the dialog is cancelled.
            if (bindRequest != null) {
                bindRequest.close();
            }
            cancel();
        } else if (v.getId() == ResourceUtil.getResourceId(context, "id", "sdk_bind_phone_btn_code")) {
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_BP.bbc);
            String phone = phoneInput.getText().toString().trim();
            // A code is sent only for a non-empty, well-formed number; otherwise checkPhone shows
            // the toast.
            if (checkPhone(phone))
                codeHelper.sendCode(phone, CountdownButton.CodeType.RegCode);
        } else if (v.getId() == ResourceUtil.getResourceId(context, "id", "sdk_bind_phone_btn_bind_phone")) {
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_BP.bbb);
            String phone = phoneInput.getText().toString().trim();
            String password = phonePasswordInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            // Checks the number format, then the code, then the password, and submits only when
            // all pass.
            if (checkPhoneBind(phone, password, code))
                submitBind(phone, password, code);
        } else if (v.getId() == ResourceUtil.getResourceId(context, "id", "sdk_bind_account_u_btn_bind_user")) {
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_BU.cbb);
            String user = userInput.getText().toString().trim();
            String password = userPasswordInput.getText().toString().trim();
            // The user path passes an empty code, so submitBind leaves vcode out of the payload.
            if (checkUserBind(user, password))
                submitBind(user, password, "");
        } else if (v.getId() == ResourceUtil.getResourceId(context, "id", "sdk_bind_phone_btn_bind_by_name")) {
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_BP.bbsu);
            // Switching forms clears the inputs of the form being hidden and stops any running
            // code countdown.
            phoneInput.setText("");
            codeInput.setText("");
            phonePasswordInput.setText("");
            phoneLayout.setVisibility(View.GONE);
            userLayout.setVisibility(View.VISIBLE);
            codeHelper.cancelCountdown();
        } else if (v.getId() == ResourceUtil.getResourceId(context, "id", "sdk_bind_account_u_btn_bind_by_phone")) {
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_BU.cbsp);
            userInput.setText("");
            userPasswordInput.setText("");
            // Restores the send-code button's default label and enables it, so the phone form
            // opens ready to send a code.
            sendCodeButton.setText(ResourceUtil.getResourceId(context, "string", "sdk_string_btn_code"));
            sendCodeButton.setEnabled(true);
            phoneLayout.setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.GONE);
            codeHelper.cancelCountdown();
        }
    }

    private boolean checkPhone(String phone) {
        // An empty number gets its own prompt before the format check; the caller has already
        // trimmed it.
        if (phone.equalsIgnoreCase("")) {
            showToast("请输入手机号");
            return false;
        } else if (!PhoneUtil.isPhoneNumber(phone)) {
            showToast("请输入正确格式手机号");
            return false;
        } else {
            return true;
        }
    }

    private boolean checkPhoneBind(String phone, String password, String code) {
        // Checks run in order and stop at the first failure, so only one toast is shown.
        if (!PhoneUtil.isPhoneNumber(phone)) {
            showToast("请输入正确的手机号");
            return false;
        } else if (code.equalsIgnoreCase("")) {
            showToast("请输入短信验证码");
            return false;
        } else if (password.equalsIgnoreCase("")) {
            showToast("请输入密码");
            return false;
        } else if (password.length() < 6 || password.length() > 20) {
            showToast("密码为6-20位的字母和数字组合");
            return false;
        } else
            return true;
    }

    private boolean checkUserBind(String user, String password) {
        // A username that passes the phone-number test is refused first. An empty name then fails
        // the 6 to 20 length check.
        if (PhoneUtil.isPhoneNumber(user)) {
            showToast("抱歉不能用手机号作为账号");
            return false;
        } else if (user.length() < 6 || user.length() > 20) {
            showToast("帐号为6-20位的字母或数字组合");
            return false;
        } else if (password.equalsIgnoreCase("")) {
            showToast("请输入密码");
            return false;
        } else if (password.length() < 6 || password.length() > 20) {
            showToast("密码为6-20位的字母和数字组合");
            return false;
        } else
            return true;
    }

    /**
     * Builds the JSON by string concatenation; JSONObject.quote escapes the typed account and code.
     * The password is encoded first, and the whole payload is encrypted before it is sent.
     */
    private void submitBind(final String account, final String password, String validateCode) {
        // Only the encoded password goes into the payload; the plain text stays in this method.
        String encryptPassword = Md5Util.encode(password);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // appID and timestamp are sent as plain parameters next to the encrypted data field.
        String timestamp = Long.toString(DeviceInfo.getTimestamp());
        params.add(new KeyValue("appID", RunConfig.appID));
        params.add(new KeyValue("timestamp", timestamp));
        String data;
        // A username bind carries the keys username, pwd and token; a phone bind adds vcode after
        // username.
        if (TextUtils.isEmpty(validateCode))
            data = "{\"username\":" + JSONObject.quote(account) + ",\"pwd\":\"" + encryptPassword + "\",\"token\":\"" + RunConfig.userToken + "\"}";
        else
            data = "{\"username\":" + JSONObject.quote(account) + ",\"vcode\":" + JSONObject.quote(validateCode) + ",\"pwd\":\"" + encryptPassword + "\",\"token\":\"" + RunConfig.userToken + "\"}";

        params.add(new KeyValue("data", DataEncryptor.encrypt(data)));
        Logger.debug("onBind():" + params.toString());
        bindRequest = HttpRequest.postRequest(Constant.HTTP_BIND_ACCOUNT, params, new Mgyu666SDKCallback() {
            @Override
            public void onStart() {
                showProgress("正在提交信息...");
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The callbacks act only while bindRequest is non-null.
                if (bindRequest != null) {
                    dismissProgress();
                    try {
                        // The reply's content field holds a JSON string that is parsed a second
                        // time. A result of 0 means bound; any other value shows the server's msg.
                        String contentStr = response.getString("content");
                        Logger.info("content:" + contentStr);
                        JSONObject dataObj = new JSONObject(contentStr);
                        if (dataObj.getInt("result") != 0)
                            showToast(dataObj.getString("msg"));
                        else {
                            // On success the new account name and the existing token are passed to
                            // upgradeAccount before the dialog closes.
                            BaseSDKImpl.getInstance().upgradeAccount(account, RunConfig.userToken);
                            showToast("账号绑定成功");
                            cancel();
                        }
                    } catch (JSONException e) {
                        showToast("数据解析失败，请联系示例科技客服");
                        Logger.info("账号绑定出错:" + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(JSONObject error) {
                if (bindRequest != null) {
                    dismissProgress();
                    Logger.debug("账号绑定失败:" + error.toString());
                    try {
                        // Uses the error's msg when present and falls back to a plain failure
                        // toast otherwise.
                        String msg = error.getString("msg");
                        showToast("账号绑定失败, " + msg);
                    } catch (JSONException e) {
                        showToast("账号绑定失败!");
                        e.printStackTrace();
                    }
                }
            }
        });
    }


}
