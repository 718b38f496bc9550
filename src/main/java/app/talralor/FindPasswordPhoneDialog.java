/*
 * Recovers a password by phone: the user requests an SMS code and enters it, and after a
 * successful check the accounts bound to that number open in AccountListDialog. onCreate sets the
 * layout, initViews finds and wires the widgets, and a CountdownButton then wraps the code button
 * to send codes. onClick dispatches by view id: close returns to LoginDialog, the code button
 * sends a code after validatePhone, and the find button runs validatePhoneVerify and then
 * submitPhoneVerify, which posts the encrypted phone and code. The request field is shared with
 * the HTTP callbacks, which act only while it is non-null.
 */
package app.talralor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;
import com.sdk.gson.help.MyDrawableEditText;
import com.sdk.gson.models.OPLogEnums;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FindPasswordPhoneDialog extends SingleDialog implements View.OnClickListener,
		View.OnFocusChangeListener {

	private MyDrawableEditText phoneInput;
	private MyDrawableEditText codeInput;
	private ImageButton closeButton;
	private Button codeButton;
	private Button findButton;
	private CountdownButton codeSender;
	private HttpRequest request;

	public FindPasswordPhoneDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(ResourceUtil.getResourceId(context, "layout",
				"sdk_account_find_psw_phone"));

		initViews();

		// Built after initViews, because codeButton has to be found before the countdown can wrap it.
		codeSender = new CountdownButton(context, codeButton);
	}

	private void initViews() {
		closeButton = findViewById(ResourceUtil.getResourceId(
				context, "id", "sdk_top_bar_btn_close_phone"));
		phoneInput = findViewById(ResourceUtil.getResourceId(
				context, "id", "sdk_find_psw_p_input_phone"));
		codeInput = findViewById(ResourceUtil.getResourceId(
				context, "id", "sdk_find_psw_p_input_code"));
		codeButton = findViewById(ResourceUtil.getResourceId(context,
				"id", "sdk_find_psw_p_btn_code"));
		findButton = findViewById(ResourceUtil.getResourceId(context,
				"id", "sdk_find_psw_p_btn_find"));

		closeButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);
		findButton.setOnClickListener(this);

		// Focus changes only feed position logging; they do no validation.
		phoneInput.setOnFocusChangeListener(this);
		codeInput.setOnFocusChangeListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus logs nothing; only gaining focus is recorded.
		if (!hasFocus) {
			return;
		}
		if (v.getId() == ResourceUtil.getResourceId(context, "id",
				"sdk_find_psw_p_input_phone")) {
			OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_FP.ftp);
		} else if (v.getId() == ResourceUtil.getResourceId(context, "id",
				"sdk_find_psw_p_input_code")) {
			OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_FP.ftc);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getResourceId(context, "id",
				"sdk_top_bar_btn_close_phone")) {
			// The request is closed and set to null, so the callbacks' null checks stop a late
			// reply from acting.
			if (request != null) {
				request.close();
				request = null;
			}
			OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_FP.fbcl);
			LoginDialog dialog = new LoginDialog(context); // 返回登陆界面
			dialog.show();
			this.cancel();
		} else if (v.getId() == ResourceUtil.getResourceId(context, "id",
				"sdk_find_psw_p_btn_code")) {
			OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_FP.fbc);
			String phone = phoneInput.getText().toString().trim();
			if (validatePhone(phone)) {
				// The ForgetCode type tells the countdown helper which kind of code to request for
				// this number.
				codeSender.sendCode(phone, CountdownButton.CodeType.ForgetCode);
			}
		} else if (v.getId() == ResourceUtil.getResourceId(context, "id",
				"sdk_find_psw_p_btn_find")) {
			OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_FP.fbf);
			String phone = phoneInput.getText().toString().trim();
			String vcode = codeInput.getText().toString().trim();
			if (validatePhoneVerify(phone, vcode)) {
				submitPhoneVerify(phone, vcode);
			}
		}
	}

	/**
	 * Checks for an empty number before the format, so each case gets its own message; comparing
	 * to "" ignoring case is just an emptiness test.
	 */
	private boolean validatePhone(String phone) {
		if (phone.equalsIgnoreCase("")) {
			showToast("请输入手机号");
			return false;
		}
		if (!PhoneUtil.isValidPhone(phone)) {
			showToast("请输入正确格式手机号");
			return false;
		}
		return true;
	}

	/**
	 * Has no separate empty-phone message: the format is checked first, then an empty code is
	 * rejected.
	 */
	private boolean validatePhoneVerify(String phone, String vcode) {
		if (!PhoneUtil.isValidPhone(phone)) {
			showToast("请输入正确的手机号");
			return false;
		}

		if (vcode.equalsIgnoreCase("")) {
			showToast("请输入短信验证码");
			return false;
		}
		return true;
	}

	private void submitPhoneVerify(String phone, String vcode) {
		List<NameValuePair> params = new ArrayList<>();
		String timestamp = Long.toString(DeviceInfo.getTimestamp());
		params.add(new KeyValue("appID", RunConfig.appID));
		params.add(new KeyValue("timestamp", timestamp));

		// JSONObject.quote adds quotes and escapes the input, so a code typed as 12"3 is sent as
		// "12\"3" and keeps the JSON valid.
		String data = "{\"username\":" + JSONObject.quote(phone) + ",\"vcode\":" + JSONObject.quote(vcode)
				+ "}";
		String encryptData = DataEncryptor.encrypt(data);
		params.add(new KeyValue("data", encryptData));
		Logger.info("post:" + params.toString());

		// Keeping the handle in request enables the null checks in the callbacks and lets the
		// close button cancel it.
		request = HttpRequest.postRequest(Constant.HTTP_RSESET_PASSWD_V2_CHECK, params, new Mgyu666SDKCallback() {
			@Override
			public void onStart() {
				showProgress("正在认证手机...");
			}
			@Override
			public void onSuccess(JSONObject response) {
				if (request != null) {
					dismissProgress();
					try {
						// A result of 0 means success; "data" then decrypts to an object holding a
						// hash string and a data array of username/pic objects.
						JSONObject content = new JSONObject(response.getString("content"));
						int result = content.getInt("result");
						if (result == 0) {
							String msg = null;
							String orgData = content.getString("data");
							orgData = DataEncryptor.decrypt(orgData);
							Logger.info("orgData===:" + orgData);
							JSONObject orgObj = new JSONObject(orgData);
							JSONArray array = null;
							// A missing hash throws JSONException and ends in the generic
							// parse-failure toast.
							String hash = orgObj.getString("hash");
							array = orgObj.getJSONArray("data");

							// An empty account list means the number has no usable accounts, and
							// the user is told so.
							if (array != null && array.length() != 0) {
								Map<String, String> accounts = parseAccounts(array);
								if (accounts == null) {
									msg = "数据解析出错，请联系客服人员";
									ToastUtil.show(context, msg);
								} else {
									AccountListDialog dialog = new AccountListDialog(context, hash, accounts);
									dialog.show();
									// The qualified this is needed here: inside the anonymous
									// callback, a plain this refers to the callback itself.
									FindPasswordPhoneDialog.this.cancel();
								}
							} else {
								msg = "当前账号数据异常，请联系客服人员";
								ToastUtil.show(context, msg);
							}
						} else {
							showToast(content.getString("msg"));
						}
					} catch (JSONException e) {
						showToast("数据解析失败，请联系示例公司客服");
						Logger.error("手机认证出错:" + e.toString());
					}
				}
			}

			// Builds the username-to-pic map; if a username appears twice, the later pic wins. Any
			// exception returns null, which the caller shows as a parse error.
			private Map<String, String> parseAccounts(JSONArray array) {
				try {
					Map<String, String> accounts = new HashMap<String, String>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						accounts.put(obj.getString("username"), obj.getString("pic"));
					}
					return accounts;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			// Shows the server's msg when the error object has one, and a fixed message otherwise.
			@Override
			public void onFailure(JSONObject error) {
				if (request != null) {
					dismissProgress();
					Logger.info("手机认证失败:" + error.toString());
					try {
						String msg = error.getString("msg");
						showToast("认证失败, " + msg);
					} catch (JSONException e) {
						showToast("手机认证失败!");
						e.printStackTrace();
					}
				}
			}

		});
	}

}
