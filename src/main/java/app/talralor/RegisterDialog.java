/*
 * Registration dialog with two modes on one screen: an account form, shown first, and a phone form
 * that needs an SMS code sent through CountdownButton. The two links swap the visible layout,
 * clear the fields of the form being left and cancel any running countdown. Each submit button
 * validates its own fields and calls register. register builds request parameters and passes them
 * to the inherited login, or, for account registration with the captcha switch on, opens
 * CaptchaDialog. The support, guest and login buttons hand off to other flows. The visible layout
 * decides whether RP or RU position logs are written.
 */
package app.talralor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;
import com.sdk.gson.help.MyDrawableEditText;
import com.sdk.gson.models.OPLogEnums;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterDialog extends BaseLoginDialog implements
        View.OnClickListener,
        View.OnFocusChangeListener,
        MyDrawableEditText.OnDrawableRightListener{

    private Button loginUserButton, loginGuestButton;

    private Button codeButton, regPhoneButton, regUserButton;

    private TextView regByNameLink, regByPhoneLink, agreementText;

    private CheckBox agreeCheckBox;

    private MyDrawableEditText phoneInput;
    private MyDrawableEditText codeInput;
    private MyDrawableEditText phonePswInput;

    private MyDrawableEditText userNameInput;
    private MyDrawableEditText userPswInput;

    /**
     * Sends SMS codes for the phone form; every mode switch cancels its countdown.
     */
    private CountdownButton captchaSender;

    private ImageButton csButton;

    /**
     * Exactly one of the two is visible at a time. Many handlers test phoneLayout's visibility to
     * choose between the RP and RU log values.
     */
    private View phoneLayout, userLayout;

    /**
     * Account prefilled into the account field. The one-argument constructor leaves it null, so
     * nothing is prefilled.
     */
    private String presetAccount;

    public RegisterDialog(Context mContext) {

        super(mContext, LoginMode.REGISTER);

    }

    public RegisterDialog(Context mContext, String presetAccount) {

        super(mContext, LoginMode.REGISTER);

        this.presetAccount = presetAccount;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getResId(context, "layout", "sdk_account_reg"));

        initViews();

        // Created after initViews because it wraps codeButton, which is only bound there.
        captchaSender = new CountdownButton(context, codeButton);

    }

    private void initViews() {

        csButton = findViewById(ResourceUtil.getResId(context, "id", "sdk_top_bar_csc"));

        phoneLayout = findViewById(ResourceUtil.getResId(context, "id", "sdk_reg_layout_phone"));
        userLayout = findViewById(ResourceUtil.getResId(context, "id", "sdk_reg_layout_user"));

        // The dialog always opens in account mode, whatever the layout file sets.
        phoneLayout.setVisibility(View.GONE);
        userLayout.setVisibility(View.VISIBLE);

        phoneInput = findViewById(ResourceUtil.getResId(context, "id", "sdk_reg_input_phone"));
        codeInput = findViewById(ResourceUtil.getResId(context, "id", "sdk_reg_input_code"));
        codeButton = findViewById(ResourceUtil.getResId(context, "id", "sdk_reg_btn_code"));

        phonePswInput = findViewById(ResourceUtil.getResId(context, "id", "sdk_reg_input_psw"));
        regPhoneButton = findViewById(ResourceUtil.getResId(context, "id", "sdk_reg_btn_reg_phone"));
        regByNameLink = findViewById(ResourceUtil.getResId(context, "id", "sdk_reg_btn_reg_by_name"));
        // setFlags replaces all paint flags, so anti-aliasing is switched back on afterwards; the
        // same applies to the second link.
        regByNameLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        regByNameLink.getPaint().setAntiAlias(true);

        loginGuestButton = findViewById(ResourceUtil.getResId(context, "id", "sdk_reg_btn_login_guest"));
        loginUserButton = findViewById(ResourceUtil.getResId(context, "id", "sdk_reg_btn_login_user"));

        userNameInput = findViewById(ResourceUtil.getResId(context, "id", "sdk_reg_u_input_user"));
        userPswInput = findViewById(ResourceUtil.getResId(context, "id", "sdk_reg_u_input_psw"));
        regUserButton = findViewById(ResourceUtil.getResId(context, "id", "sdk_reg_u_btn_reg_user"));
        regByPhoneLink = findViewById(ResourceUtil.getResId(context, "id", "sdk_reg_u_btn_reg_by_phone"));
        regByPhoneLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        regByPhoneLink.getPaint().setAntiAlias(true);

        agreeCheckBox = findViewById(ResourceUtil.getResId(context, "id", "sdk_reg_check_box_agree"));
        agreementText = findViewById(ResourceUtil.getResId(context, "id", "sdk_reg_agreement_txt"));

        csButton.setOnClickListener(this);

        codeButton.setOnClickListener(this);
        regPhoneButton.setOnClickListener(this);
        regByNameLink.setOnClickListener(this);
        loginGuestButton.setOnClickListener(this);
        loginUserButton.setOnClickListener(this);

        regUserButton.setOnClickListener(this);
        regByPhoneLink.setOnClickListener(this);
        agreeCheckBox.setOnClickListener(this);
        agreementText.setOnClickListener(this);

        phoneInput.setOnFocusChangeListener(this);
        codeInput.setOnFocusChangeListener(this);
        phonePswInput.setOnFocusChangeListener(this);

        userNameInput.setOnFocusChangeListener(this);
        userPswInput.setOnFocusChangeListener(this);

        phonePswInput.setOnDrawableRightListener(this);
        userPswInput.setOnDrawableRightListener(this);

        //输入框预设值
        if(presetAccount != null){
            // The prefill targets the account form, which is the one visible at start.
            userNameInput.setText(presetAccount);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if(!hasFocus)
            return;

        // Phone-form fields log RP values and account-form fields log RU values; only gaining
        // focus is logged.
        if(v.getId() == ResourceUtil.getResId(context, "id", "sdk_reg_input_phone")) {
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RP.rtp);
        }
        else if(v.getId() == ResourceUtil.getResId(context, "id", "sdk_reg_input_code")) {
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RP.rtc);
        }
        else if(v.getId() == ResourceUtil.getResId(context, "id", "sdk_reg_input_psw")) {
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RP.rtpw);
        }
        else if(v.getId() == ResourceUtil.getResId(context, "id", "sdk_reg_u_input_user")) {
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RU.ota);
        }
        else if(v.getId() == ResourceUtil.getResId(context, "id", "sdk_reg_u_input_psw")) {
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RU.otpw);
        }

    }

    /**
     * Toggles password visibility. A field whose input type is exactly the visible-password one
     * set in the first branch becomes hidden, and any other input type becomes visible.
     */
    @Override
    public void onDrawableRightClick(View v) {

        EditText editText = (EditText) v;

        if(editText.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // The same toggle serves both password fields, so the log value is chosen by which form is
        // visible.
        if(phoneLayout.getVisibility() == View.VISIBLE)
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RP.rbe);
        else
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RU.obe);

    }

    @Override
    public void onClick(View view) {

        if(view.getId() == ResourceUtil.getResId(context, "id", "sdk_top_bar_csc")) {

            // Logged before the support dialog opens and this one is cancelled.
            if(phoneLayout.getVisibility() == View.VISIBLE)
                OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RP.rbs);
            else
                OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RU.obs);

            // Opens the support text with the configured phone number, passing RegisterView as its
            // ReturnView.
            new TextDialog(context, RunConfig.Customer_Call_Phone, TextDialog.ReturnView.RegisterView).show();

            cancel();

        }
        else if(view.getId() == ResourceUtil.getResId(context, "id", "sdk_reg_btn_code")) {
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RP.rbc);

            String phone = phoneInput.getText().toString().trim();

            // A code is requested only for a phone that passes checkPhone, and it is sent as a
            // RegCode.
            if(checkPhone(phone)) {
                captchaSender.sendCode(phone, CountdownButton.CodeType.RegCode);
            }
        }
        else if (view.getId() == ResourceUtil.getResId(context, "id", "sdk_reg_btn_reg_phone")) {
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RP.rbr);

            String phone = phoneInput.getText().toString().trim();
            String psw = phonePswInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();

            // checkPhoneRegister requires a non-empty code, so register always takes its SMS
            // branch from here.
            if(checkPhoneRegister(phone, psw, code)) {
                //用户通过验证码注册，该用户名为手机号，密码为用户输入的密码
                register(phone, psw, code);
            }

        }
        else if(view.getId() == ResourceUtil.getResId(context, "id", "sdk_reg_u_btn_reg_user")) {
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RU.obr);

            String account = userNameInput.getText().toString().trim();
            String psw = userPswInput.getText().toString().trim();

            // The empty code passed below is what routes register to account registration.
            if(checkUserRegister(account, psw)) {
                //用户通过账号注册，该用户名为用户输入的账号，密码为用户输入的密码
                register(account, psw, "");
            }

        }
        else if(view.getId() == ResourceUtil.getResId(context, "id", "sdk_reg_btn_reg_by_name")) {

            // Switches to account mode. The phone fields are cleared, so a later return to phone
            // mode starts empty.
            regByNameLink.setVisibility(View.GONE);
            regByPhoneLink.setVisibility(View.VISIBLE);

            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RP.rbsu);

            phoneInput.setText("");
            codeInput.setText("");
            phonePswInput.setText("");

            phoneLayout.setVisibility(View.GONE);
            userLayout.setVisibility(View.VISIBLE);

            captchaSender.cancelCountdown();

        }
        else if(view.getId() == ResourceUtil.getResId(context, "id", "sdk_reg_u_btn_reg_by_phone")) {

            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RU.obsp);

            regByNameLink.setVisibility(View.VISIBLE);
            regByPhoneLink.setVisibility(View.GONE);

            userNameInput.setText("");
            userPswInput.setText("");

            // The code button gets its default label and is enabled again before the countdown is
            // cancelled.
            codeButton.setText(ResourceUtil.getResId(context, "string", "sdk_string_btn_code"));
            codeButton.setEnabled(true);

            phoneLayout.setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.GONE);

            captchaSender.cancelCountdown();

        }
        else if(view.getId() == ResourceUtil.getResId(context, "id", "sdk_reg_btn_login_guest")) {

            // With isShanYan set, OneKeyLoginHelper handles the guest button. Success cancels this
            // dialog; failure only logs msg and leaves the dialog open.
            if (RunConfig.isShanYan) {

                OneKeyLoginHelper.login(context, new Mgyu666SDKCallback(){

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {

                        cancel();

                    }

                    @Override
                    public void onFailure(JSONObject jsonObject) {

                        try {
                            Log.e("yx3x", jsonObject.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });

            }
            else {
                // Otherwise the guest button logs for the visible mode, opens AutoLoginDialog in
                // LOGIN_ONE_KEY mode and cancels this dialog.
                if(phoneLayout.getVisibility() == View.VISIBLE)
                    OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RP.rbsg);
                else
                    OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RU.obsg);

                new AutoLoginDialog(context, LoginMode.LOGIN_ONE_KEY).show();

                cancel();
            }

        }
        else if(view.getId() == ResourceUtil.getResId(context, "id", "sdk_reg_btn_login_user")) {

            if(phoneLayout.getVisibility() == View.VISIBLE)
                OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RP.rbsl);
            else
                OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RU.obsl);

            // The login dialog is shown before this one is cancelled, so the screen never goes
            // empty in between.
            new LoginDialog(context).show();

            cancel();

        }
        else if(view.getId() == ResourceUtil.getResId(context, "id", "sdk_reg_check_box_agree")) {

            // A click here only writes a log. The checked state is read at submit time by
            // checkPhoneRegister and checkUserRegister.
            if(phoneLayout.getVisibility() == View.VISIBLE)
                OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RP.rcua);
            else
                OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RU.ocua);

        }
        else if(view.getId() == ResourceUtil.getResId(context, "id", "sdk_reg_agreement_txt")) {

            if(phoneLayout.getVisibility() == View.VISIBLE)
                OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RP.rbua);
            else
                OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RU.obua);

            // The agreement popup opens over this dialog, which stays open.
            PopupManager.getInstance().showRegAgreement();

        }
    }

    /**
     * The phone number must be non-empty and pass isPhoneNumber.
     */
    private boolean checkPhone(String phone) {

        // An empty phone gets its own toast before the format test runs.
        if (phone.equalsIgnoreCase("")) {

            showToast("请输入手机号");

            return false;
        } else if (!PhoneUtil.isPhoneNumber(phone)) {

            showToast("请输入正确格式手机号");
            return false;
        }

        return true;
    }

    /**
     * Stops at the first failure, in this order: phone format, non-empty code, non-empty password,
     * password length, agreement ticked. Unlike checkPhone, an empty phone gets the format
     * message.
     */
    private boolean checkPhoneRegister(String phone, String psw, String code) {

        if(!PhoneUtil.isPhoneNumber(phone)) {
            showToast("请输入正确的手机号");

            return false;
        }
        else if(code.equalsIgnoreCase("")) {
            showToast("请输入短信验证码");

            return false;
        }
        else if(psw.equalsIgnoreCase("")) {
            showToast("请输入密码");

            return false;
        }
        else if(psw.length()<6||psw.length() > 20) {
            showToast("密码为6-20位的字母和数字组合");
            return false;
        }
        else if(!agreeCheckBox.isChecked()) {
            showToast("请先阅读《示例平台用户服务协议》");
            return false;
        }

        return true;
    }

    private boolean checkUserRegister(String uname, String psw) {

        // An account that passes isPhoneNumber is refused first, so phone numbers register only
        // through the SMS form.
        if(PhoneUtil.isPhoneNumber(uname)) {
            showToast("抱歉不能用手机号注册");
            return false;
        }
        else if(uname.length()<6||uname.length() > 20) {
            showToast("帐号为6-20位的字母或数字组合");
            return false;
        }

        if(psw.equalsIgnoreCase("")) {
            showToast("请输入密码");
            return false;
        }
        else if(psw.length()<6||psw.length() > 20) {
            showToast("密码为6-20位的字母和数字组合");
            return false;
        }
        else if(!agreeCheckBox.isChecked()) {
            showToast("请先阅读《示例平台用户服务协议》");
            return false;
        }

        return true;
    }


    /**
     * A non-empty sms_code selects phone registration; an empty one selects account registration.
     */
    private void register(final String account, final String psw, String sms_code) {

        //手机验证码注册
        if (!TextUtils.isEmpty(sms_code)) {
            // Note the argument order: account, code, then password, unlike register's own order.
            List<NameValuePair> pairs = RequestParams.phoneLoginParams(account, sms_code,psw);
            login(Constant.HTTP_REGISTER, pairs, account);


        }
        //账号注册
        else {

            // With the captcha switch on, the account registration is handed to CaptchaDialog
            // together with the account and password. If the response has no data field, getString
            // throws, no dialog is shown and a toast says the data could not be read.
            if(RunConfig.SDK_CAPTCHA_SWITCH){
                loginWithCallback(new Mgyu666SDKCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            jsonObject.getString("data");
                            jsonObject.put("account",account);
                            jsonObject.put("psw",psw);
                            Dialog dialog = new CaptchaDialog(context, LoginMode.REGISTER, jsonObject);
                            dialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("数据解析失败，请联系示例公司客服");
                        }



                    }

                    // Failures are not reported here: no toast is shown and the dialog stays open.
                    @Override
                    public void onFailure(JSONObject jsonObject) {


                    }
                });
            }else {
                // Uses the same endpoint as the phone branch; only the parameter builder differs,
                // and it gets two empty trailing arguments.
                List<NameValuePair> pairs = RequestParams.registerAndLoginParams(account, psw, "", "");
                login(Constant.HTTP_REGISTER, pairs, account);
            }

        }

    }

}
