/*
 * Shows the account entry page and routes each of its four taps to a next step. Login, register
 * and the fallback one-key path log a position event, open the matching dialog and cancel this
 * one. The agreement text shows a popup and leaves this page open. Views and ids are looked up by
 * resource name at run time through ResourceUtil, so onClick repeats the same lookups to tell the
 * taps apart.
 */
package app.talralor;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;
import com.sdk.gson.models.OPLogEnums;

import org.json.JSONException;
import org.json.JSONObject;

class AccountMainDialog extends SingleDialog implements View.OnClickListener {

	public AccountMainDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getResId(context, "layout", "sdk_account_main_page"));
		// initViews must run after setContentView, since findViewById searches the layout set
		// there.
		initViews();
	}

	private void initViews() {
		findViewById(ResourceUtil.getResId(context, "id", "sdk_main_page_btn_one_key")).setOnClickListener(this);
		findViewById(ResourceUtil.getResId(context, "id", "sdk_main_page_btn_login")).setOnClickListener(this);
		findViewById(ResourceUtil.getResId(context, "id", "sdk_main_page_btn_register")).setOnClickListener(this);
		findViewById(ResourceUtil.getResId(context, "id", "sdk_main_page_agreement_txt")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getResId(context, "id", "sdk_main_page_btn_one_key")) {
			// With the RunConfig flag set, login is handed to OneKeyLoginHelper. This page closes
			// only in onSuccess, so a failure leaves it open for another choice.
			if (RunConfig.isShanYan) {
				OneKeyLoginHelper.login(context, new Mgyu666SDKCallback() {
					@Override
					public void onSuccess(JSONObject data) {
						AccountMainDialog.this.cancel();
					}

					@Override
					public void onFailure(JSONObject data) {
						try {
							// getString throws JSONException when the failure data has no msg key;
							// that exception is caught and printed instead of the message being
							// logged.
							Log.e("yx3x",data.getString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {

					}
				});
			} else {//非闪验登录：打开一键登录对话框
				OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_MP.mbsg);
				new AutoLoginDialog(context, BaseLoginDialog.LoginMode.LOGIN_ONE_KEY).show();
				cancel();
			}
		} else if (v.getId() == ResourceUtil.getResId(context, "id", "sdk_main_page_btn_login")) {
			OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_MP.mblg);
			new LoginDialog(context).show();
			cancel();
		} else if (v.getId() == ResourceUtil.getResId(context, "id", "sdk_main_page_btn_register")) {
			OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_MP.mbr);
			new RegisterDialog(context).show();
			cancel();
		} else if (v.getId() == ResourceUtil.getResId(context, "id", "sdk_main_page_agreement_txt")) {
			OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_MP.mbua);
			PopupManager.getInstance().showRegAgreement();
		}
	}
}
