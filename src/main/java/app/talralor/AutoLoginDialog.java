/*
 * Shows a short waiting screen before logging in with saved or one-key credentials, and gives the
 * user two seconds to switch accounts instead. initViews binds the views and posts a delayed
 * message. When that message fires, delayHandler calls startLogin unless the switch button was
 * pressed first. The switchClicked flag and loginRequest are shared between the click handler and
 * the login path, so a switch can stop a pending timer or an open request. The mode passed to the
 * constructor decides which login request is sent.
 */
package app.talralor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritedex.sdk.base.BaseSDKImpl;
import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;
import com.pritedex.sdk.model.Mgyu666User;
import com.sdk.gson.models.OPLogEnums;

import org.json.JSONObject;


class AutoLoginDialog extends BaseLoginDialog{

    /**
     * Set only in LOGIN_AUTO mode, from the saved login user; it stays null in other modes.
     */
    private Mgyu666User currentUser;
    /**
     * Once true it stays true; it blocks the delayed login and any later captcha reply.
     */
    private boolean switchClicked = false;

    private ImageButton topBarButton;
    private Button switchButton;
    private TextView accountText;
    private TextView noticeText;

    /**
     * Built on the looper of the thread that constructs the dialog. Any message it receives starts
     * the login, and returning true marks the message handled.
     */
    Handler delayHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(!switchClicked){
                startLogin();
            }
            return true;
        }
    });

    /**
     * Holds the request returned by login() so the switch button can close it; it is null until
     * startLogin runs and after a switch.
     */
    private HttpRequest loginRequest;

    public AutoLoginDialog(Context context, LoginMode mode) {
        super(context,mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getResourceId(context,"layout","sdk_account_login_auto"));
        initViews();
    }

    private void initViews(){
        topBarButton = findViewById(ResourceUtil.getResourceId(context,"id","sdk_top_bar_csc"));
        switchButton = findViewById(ResourceUtil.getResourceId(context,"id","sdk_auto_btn_switch"));
        accountText = findViewById(ResourceUtil.getResourceId(context,"id","sdk_auto_txt_account"));
        noticeText = findViewById(ResourceUtil.getResourceId(context,"id","sdk_auto_txt_notice"));

        topBarButton.setVisibility(View.GONE);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchClicked = true;
                // Removes the pending message with what 0, so a tap within the first 2000 ms means
                // no login request is sent at all.
                delayHandler.removeMessages(0);
                // Only the request kept in loginRequest can be cancelled here. The captcha path in
                // startLogin does not store one; its reply is dropped once switchClicked is set.
                if(loginRequest != null){
                    loginRequest.close();
                    loginRequest = null;
                }

                OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_G.gbc);
                // Saved login info is cleared before choosing the next dialog. hasAccountList is
                // read after the clear, so the choice reflects what remains afterwards.
                BaseSDKImpl.getInstance().clearLoginInfo();
                if(BaseSDKImpl.getInstance().getSpDataManager().hasAccountList()){
                    new LoginDialog(context).show();
                }
                else{
                    new AccountMainDialog(context).show();
                }
                cancel();
            }
        });

        // Only auto mode fills the account text. This needs a saved login user, since a null one
        // would throw on getAccount.
        if(getMode() == LoginMode.LOGIN_AUTO){
            currentUser = BaseSDKImpl.getInstance().getSpDataManager().getLoginUser();
            accountText.setText( currentUser.getAccount());
            noticeText.setVisibility(View.VISIBLE);
        }

        // Starts the 2000 ms window. Example: a tap at 1.5 s removes this message, while a tap at
        // 2.5 s finds loginRequest set and closes it.
        delayHandler.sendEmptyMessageDelayed(0, 2000);

    }

    private void startLogin(){
        // Auto mode logs in with the saved token and passes the saved account, while one-key mode
        // sends empty fields. Any other mode sends nothing.
        if(getMode() == LoginMode.LOGIN_AUTO){
            Logger.debug("auto_login:"+Constant.HTTP_AUTO_LOGIN);
            loginRequest = login(Constant.HTTP_AUTO_LOGIN,RequestParams.registerAndLoginParams("","",currentUser.getToken(),""),currentUser.getAccount());
        }
        else if(getMode() == LoginMode.LOGIN_ONE_KEY){
            if(RunConfig.SDK_CAPTCHA_SWITCH){
                // With the captcha switch on, a reply opens CaptchaDialog with the returned JSON.
                // Start and failure are ignored, and this request is not kept in loginRequest.
                loginWithCallback(new Mgyu666SDKCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(final JSONObject content) {
                        if(switchClicked) return;
                        new CaptchaDialog(context,LoginMode.LOGIN_ONE_KEY,content).show();
                    }

                    @Override
                    public void onFailure(JSONObject err_msg) {

                    }
                });
            }
            else{
                loginRequest = login(Constant.ONE_KEY_LOGIN,RequestParams.registerAndLoginParams("","","",""));
            }

        }
    }


    /**
     * Left empty so the back key cannot dismiss the dialog while the timer or the login runs.
     */
    @Override
    public void onBackPressed() {

    }



}
