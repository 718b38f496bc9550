/*
 * Asks whether to call a support number. OK opens the dialer with the number filled in, and cancel
 * opens the login or register dialog named by viewType and closes this one. When no dialer can
 * start, the dialog stays open and shows the number as text instead.
 */
package app.talralor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

class TextDialog extends SingleDialog implements View.OnClickListener {
    private String phoneNumber;
    private ReturnView viewType;

    public enum ReturnView {
        LoginView,
        RegisterView
    }


    public TextDialog(Context context, String phoneNumber, ReturnView viewType) {
        super(context);
        this.phoneNumber = phoneNumber;
        this.viewType = viewType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getResourceId(context, "layout", "sdk_txt_dialog"));

        findViewById(ResourceUtil.getResourceId(context, "id", "sdk_txt_dialog_btn_ok")).setOnClickListener(this);
        findViewById(ResourceUtil.getResourceId(context, "id", "sdk_txt_dialog_btn_cancel")).setOnClickListener(this);
    }


    /**
     * A null viewType shows nothing.
     */
    private void showReturnView() {
        if (viewType == ReturnView.LoginView)
            new LoginDialog(context).show();
        else if (viewType == ReturnView.RegisterView)
            new RegisterDialog(context).show();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getResourceId(context, "id", "sdk_txt_dialog_btn_cancel")) {
            // The next dialog is shown first, so SingleDialog.show dismisses this one, and cancel
            // then finds it already dismissed.
            showReturnView();
            cancel();
        } else if (v.getId() == ResourceUtil.getResourceId(context, "id", "sdk_txt_dialog_btn_ok")) {
            try {
                Intent intent = new Intent(
                        Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                // NEW_TASK lets the dial screen start even from a context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                // Any exception, such as no app handling ACTION_DIAL, hides OK, puts the number in
                // the info text and renames cancel to close.
                v.setVisibility(View.GONE);
                ((TextView) findViewById(ResourceUtil.getResourceId(context, "id", "sdk_txt_dialog_info")))
                        .setText("您的设备没有拨号程序，如需联系客服\n" +
                                "请使用手机拨打：" + phoneNumber + "\n" +
                                "查看更多客服联系方式请到：\n" +
                                "悬浮菜单 —> 账号 —> 客服中心");
                ((Button) findViewById(ResourceUtil.getResourceId(context, "id", "sdk_txt_dialog_btn_cancel")))
                        .setText("关闭");
            }
        }
    }
}
