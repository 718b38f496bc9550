package app.talralor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pritedex.sdk.base.RunConfig;

/**
 * Shown after a one-key sign-up: the new account (RunConfig.userName, set by saveLoginInfo) and
 * the file RegisterImageMaker wrote its account card to.
 */
class AccountInfoDialog extends SingleDialog {

    public AccountInfoDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are looked up by name at runtime, so they must exist in the host
        // app's resources under exactly these names.
        setContentView(ResourceUtil.getResId(context, "layout", "sdk_account_info"));

        ((TextView) findViewById(ResourceUtil.getResId(context, "id", "sdk_info_txt_account")))
                .setText("账号：" + RunConfig.userName);
        // The same path RegisterImageMaker.createRegisterImage saves to.
        ((TextView) findViewById(ResourceUtil.getResId(context, "id", "sdk_info_txt_path")))
                .setText("账号密码图片已保存到：" + BackgroundFileSaver.getBasePath() + "/"
                        + RunConfig.SDK_PRE_NAME + "/" + RunConfig.userName + ".jpg");
        // OK only closes this dialog. BaseLoginDialog shows it after saveLoginInfo has already
        // run, so closing changes no login state.
        findViewById(ResourceUtil.getResId(context, "id", "sdk_info_btn_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

}
