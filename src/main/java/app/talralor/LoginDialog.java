package app.talralor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.model.Mgyu666User;
import com.sdk.gson.models.OPLogEnums;

import java.util.List;

/**
 * Login page with two layouts, account plus password (with the saved-account list) and phone plus
 * SMS code. Only one is visible at a time, and phoneLayout visibility decides which log enums are
 * recorded.
 */
class LoginDialog extends BaseLoginDialog implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Only one of these is visible at a time. The phone layout's visibility is what log() reads to
     * pick an enum.
     */
    private View phoneLayout, userLayout;

    private EditText userNameInput, userPswInput;
    private EditText phoneInput, codeInput;
    private Button codeButton;
    /**
     * Created in onCreate after initViews, because it needs codeButton.
     */
    private CountdownButton codeSender;

    private ListView accountListView;
    private AccountListAdapter accountAdapter;
    /**
     * This is the same list object the adapter shows, so removing from it changes the rows once
     * notifyDataSetChanged is called.
     */
    private List<Mgyu666User> accounts;

    /**
     * Null when the one-argument constructor was used.
     */
    private String presetAccount;

    public LoginDialog(Context context) {
        super(context, LoginMode.LOGIN);
    }

    /**
     * presetAccount is applied to the account field in initViews.
     */
    public LoginDialog(Context context, String presetAccount) {
        super(context, LoginMode.LOGIN);
        this.presetAccount = presetAccount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResId(context, "layout", "sdk_account_login"));
        initViews();
        // This must come after initViews, which finds codeButton; before that the button is still
        // null.
        codeSender = new CountdownButton(context, codeButton);
    }

    private void initViews() {
        phoneLayout = findViewById(ResourceUtil.getResId(context, "id", "sdk_login_layout_phone"));
        userLayout = findViewById(ResourceUtil.getResId(context, "id", "sdk_login_layout_user"));
        // The dialog always opens on the account layout.
        phoneLayout.setVisibility(View.GONE);
        userLayout.setVisibility(View.VISIBLE);

        userNameInput = findViewById(ResourceUtil.getResId(context, "id", "sdk_login_u_input_user"));
        userPswInput = findViewById(ResourceUtil.getResId(context, "id", "sdk_login_u_input_psw"));
        phoneInput = findViewById(ResourceUtil.getResId(context, "id", "sdk_login_p_input_phone"));
        codeInput = findViewById(ResourceUtil.getResId(context, "id", "sdk_login_p_input_code"));
        codeButton = findViewById(ResourceUtil.getResId(context, "id", "sdk_login_p_btn_code"));

        // Every id here is routed to onClick, which matches by id. A new button needs its name
        // both here and in onClick.
        String[] buttons = {"sdk_top_bar_csc", "sdk_login_u_btn_list", "sdk_login_u_btn_login",
                "sdk_login_u_btn_login_by_phone", "sdk_login_p_btn_code", "sdk_login_p_btn_login",
                "sdk_login_p_btn_login_by_name", "sdk_login_btn_register", "sdk_login_btn_forget",
                "sdk_login_btn_history", "sdk_login_btn_one_key"};
        for (String name : buttons) {
            findViewById(ResourceUtil.getResId(context, "id", name)).setOnClickListener(this);
        }
        userNameInput.setOnFocusChangeListener(this);
        userPswInput.setOnFocusChangeListener(this);
        phoneInput.setOnFocusChangeListener(this);
        codeInput.setOnFocusChangeListener(this);

        // Saved accounts, newest first. The adapter keeps this same list, so a delete below edits
        // both. Its close-button listener must be set before any row is created.
        accounts = SdkCacheManager.getInstance().getAccountList();
        accountAdapter = new AccountListAdapter(context, accounts);
        accountAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast expects each close button's tag to hold its row's Mgyu666User.
                confirmDelete((Mgyu666User) v.getTag());
            }
        });
        accountListView = findViewById(ResourceUtil.getResId(context, "id", "sdk_login_u_list_account"));
        accountListView.setAdapter(accountAdapter);
        // Hidden at first; the list button toggles it.
        accountListView.setVisibility(View.GONE);
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_LU.ula);
                userNameInput.setText(((Mgyu666User) accountAdapter.getItem(position)).getAccount());
                // The password is cleared so that one typed for another account is not sent with
                // the chosen one.
                userPswInput.setText("");
                accountListView.setVisibility(View.GONE);
            }
        });

        // SetPasswordDialog passes the account whose password was just reset, so the player lands
        // on it.
        if (presetAccount != null) {
            userNameInput.setText(presetAccount);
        }
    }

    /**
     * Removes the account from the saved list and, when it is the remembered login, that login
     * too. ConfirmDialog replaces this dialog while it shows, so both answers bring this one back.
     */
    private void confirmDelete(final Mgyu666User user) {
        // The deletion is logged when the close button is tapped, before the player answers.
        OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_LU.ubd);
        new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The list is saved after the removal and the adapter is told last, so the rows
                // match what was stored.
                accounts.remove(user);
                SdkCacheManager.getInstance().saveAccountList(accounts);
                SdkCacheManager.getInstance().clearLoginAccount(user.getAccount());
                accountAdapter.notifyDataSetChanged();
                // Both answers re-show this dialog, because it is cancelled while ConfirmDialog
                // shows.
                LoginDialog.this.show();
            }

            @Override
            public void onCancel() {
                LoginDialog.this.show();
            }
        }, "确定删除账号 " + user.getAccount() + " 的登录记录吗？").show();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus is logged; losing focus logs nothing.
        if (!hasFocus)
            return;

        if (v == userNameInput)
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_LU.uta);
        else if (v == userPswInput)
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_LU.utpw);
        else if (v == phoneInput)
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_LP.ltp);
        else if (v == codeInput)
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_LP.ltc);
    }

    /**
     * Logs the phone-side enum when the phone layout is visible, else the account-side one.
     */
    private void log(OPLogEnums.OPPosition_LP phoneLog, OPLogEnums.OPPosition_LU userLog) {
        if (phoneLayout.getVisibility() == View.VISIBLE)
            OpLogReporter.getInstance().addPositionLog(phoneLog);
        else
            OpLogReporter.getInstance().addPositionLog(userLog);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch looks its id up by name. A name with no resource gives 0, which matches no
        // registered button, so that branch is never taken.
        if (id == ResourceUtil.getResId(context, "id", "sdk_top_bar_csc")) {
            log(OPLogEnums.OPPosition_LP.lbs, OPLogEnums.OPPosition_LU.ubs);
            // Navigation shows the next dialog first and then cancels this one, as the other
            // branches do.
            new TextDialog(context, RunConfig.Customer_Call_Phone, TextDialog.ReturnView.LoginView).show();
            cancel();
        } else if (id == ResourceUtil.getResId(context, "id", "sdk_login_u_btn_list")) {
            accountListView.setVisibility(accountListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == ResourceUtil.getResId(context, "id", "sdk_login_u_btn_login")) {
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_LU.ublg);
            // Both fields are trimmed, so a blank entry counts as empty and " abc " is sent as
            // "abc".
            String account = userNameInput.getText().toString().trim();
            String psw = userPswInput.getText().toString().trim();
            if (account.equals("")) {
                showToast("请输入帐号");
            } else if (psw.equals("")) {
                showToast("请输入密码");
            } else {
                login(Constant.HTTP_LOGIN, RequestParams.registerAndLoginParams(account, psw, "", ""), account);
            }
        } else if (id == ResourceUtil.getResId(context, "id", "sdk_login_p_btn_code")) {
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_LP.lbc);
            String phone = phoneInput.getText().toString().trim();
            if (checkPhone(phone)) {
                // Only a number that passes checkPhone reaches sendCode.
                codeSender.sendCode(phone, CountdownButton.CodeType.LoginCode);
            }
        } else if (id == ResourceUtil.getResId(context, "id", "sdk_login_p_btn_login")) {
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_LP.lblg);
            String phone = phoneInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            // The phone number is checked before the code, so a bad number shows its message even
            // when the code is empty.
            if (checkPhone(phone)) {
                if (code.equals("")) {
                    showToast("请输入短信验证码");
                } else {
                    // A code login sets no password, so npwd stays null.
                    login(Constant.SMS_LOGIN, RequestParams.phoneLoginParams(phone, code, null), phone);
                }
            }
        } else if (id == ResourceUtil.getResId(context, "id", "sdk_login_u_btn_login_by_phone")) {
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_LU.ubsp);
            // Switching to phone login clears the account fields and hides the saved-account list.
            userNameInput.setText("");
            userPswInput.setText("");
            accountListView.setVisibility(View.GONE);
            // Resets the code button in case a cancelled countdown left it disabled.
            codeButton.setText(ResourceUtil.getResId(context, "string", "sdk_string_btn_code"));
            codeButton.setEnabled(true);
            phoneLayout.setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.GONE);
        } else if (id == ResourceUtil.getResId(context, "id", "sdk_login_p_btn_login_by_name")) {
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_LP.lbsu);
            phoneInput.setText("");
            codeInput.setText("");
            phoneLayout.setVisibility(View.GONE);
            userLayout.setVisibility(View.VISIBLE);
            // Stops a countdown that is still running when the player leaves the phone layout. The
            // button is re-enabled the next time the phone layout is shown.
            codeSender.cancelCountdown();
        } else if (id == ResourceUtil.getResId(context, "id", "sdk_login_btn_register")) {
            log(OPLogEnums.OPPosition_LP.lbr, OPLogEnums.OPPosition_LU.ubr);
            new RegisterDialog(context).show();
            cancel();
        } else if (id == ResourceUtil.getResId(context, "id", "sdk_login_btn_forget")) {
            log(OPLogEnums.OPPosition_LP.lbf, OPLogEnums.OPPosition_LU.ubf);
            new FindPasswordPhoneDialog(context).show();
            cancel();
        } else if (id == ResourceUtil.getResId(context, "id", "sdk_login_btn_history")) {
            log(OPLogEnums.OPPosition_LP.lbh, OPLogEnums.OPPosition_LU.ubh);
            new AccountHistoryDialog(context).show();
            cancel();
        } else if (id == ResourceUtil.getResId(context, "id", "sdk_login_btn_one_key")) {
            log(OPLogEnums.OPPosition_LP.lbsg, OPLogEnums.OPPosition_LU.ubsg);
            new AutoLoginDialog(context, LoginMode.LOGIN_ONE_KEY).show();
            cancel();
        }
    }

    /**
     * Shows its own toast on failure: empty input is reported before a bad format.
     */
    private boolean checkPhone(String phone) {
        if (phone.equals("")) {
            showToast("请输入手机号");
            return false;
        } else if (!PhoneUtil.isPhoneNumber(phone)) {
            showToast("请输入正确格式手机号");
            return false;
        }
        return true;
    }

}
