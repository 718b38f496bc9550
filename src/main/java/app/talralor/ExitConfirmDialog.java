/*
 * Asks whether to leave the app and reports the answer through the SDK's exit callback. onCreate
 * hides the default button row, shows the second one, wires its OK and cancel buttons and sets the
 * prompt text. onClick closes the dialog first; cancel then reports failure, while OK clears the
 * stored login info before reporting success. The back key does nothing, so one of the two buttons
 * must be pressed.
 */
package app.talralor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pritedex.sdk.base.BaseSDKImpl;

class ExitConfirmDialog extends SingleDialog implements View.OnClickListener {

	public ExitConfirmDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(ResourceUtil.getResourceId(context, "layout",
				"sdk_txt_dialog"));

		findViewById(
				ResourceUtil.getResourceId(context, "id",
						"sdk_txt_dialog_btn_ok_2")).setOnClickListener(this);
		findViewById(
				ResourceUtil.getResourceId(context, "id",
						"sdk_txt_dialog_btn_cancel_2"))
				.setOnClickListener(this);

		// Only the second button row holds the buttons wired above.
		findViewById(
				ResourceUtil.getResourceId(context, "id",
						"sdk_txt_dialog_btn_layout")).setVisibility(View.GONE);
		findViewById(
				ResourceUtil.getResourceId(context, "id",
						"sdk_txt_dialog_btn_layout_2")).setVisibility(
				View.VISIBLE);

		((TextView) findViewById(ResourceUtil.getResourceId(context, "id",
				"sdk_txt_dialog_info")))
				.setText(ResourceUtil.getResourceId(context, "string",
						"sdk_string_tip_exit_app"));
	}

	@Override
	public void onClick(View v) {
		// The dialog closes whichever view was clicked, before any callback runs.
		cancel();
		if (v.getId() == ResourceUtil.getResourceId(context, "id",
				"sdk_txt_dialog_btn_cancel_2")) {
			BaseSDKImpl.getInstance().getExitAppCallback().onFailure(null);
		} else if (v.getId() == ResourceUtil.getResourceId(context, "id",
				"sdk_txt_dialog_btn_ok_2")) {
			// 清理用户数据
			BaseSDKImpl.getInstance().clearLoginInfo();
			// 退出游戏
			BaseSDKImpl.getInstance().getExitAppCallback().onSuccess(null);
		}
	}

	@Override
	public void onBackPressed() {
		// 屏蔽返回键
	}

}
