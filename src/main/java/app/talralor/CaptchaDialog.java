/*
 * Shows a captcha image taken from a login reply and resends the register or one-key login with
 * the typed code. The constructor reads data, account and psw from the JSON in that order. The
 * account and password it finds decide which request the OK button sends. Tapping the image asks
 * for a new captcha and replaces the picture.
 */
package app.talralor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaDialog extends BaseLoginDialog {

    private EditText captchaInput;
    private ImageView captchaImage;
    private String captchaData, account, password;

    public CaptchaDialog(Context context, LoginMode mode, JSONObject jsonObject) {
        super(context, mode);
        // Reading stops at the first missing key, which leaves that field and the later ones null.
        // For example, a reply with data but no account keeps the image and takes the one-key
        // path.
        try {
            captchaData = jsonObject.getString("data");
            account = jsonObject.getString("account");
            password = jsonObject.getString("psw");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The layout is set in the constructor, so the views below exist before they are used.
        setContentView(ResourceUtil.getResourceId(context, "layout", "sdk_captcha_dialog"));
        captchaInput = findViewById(ResourceUtil.getResourceId(context, "id", "sdk_captcha_input_code"));
        captchaImage = findViewById(ResourceUtil.getResourceId(context, "id", "sdk_captcha_img"));
        Button okButton = findViewById(ResourceUtil.getResourceId(context, "id", "sdk_captcha_dialog_btn_ok"));

        captchaImage.setImageBitmap(RegisterImageMaker.decodeBase64Bitmap(captchaData));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = captchaInput.getText().toString();
                // Codes of four or more characters are sent; "abc" gets the format toast.
                if (code.length() > 3) {
                    // Both account and password are needed for the register request; otherwise the
                    // one-key login is resent with only the code.
                    if (account != null && password != null) {
                        login(Constant.HTTP_REGISTER, RequestParams.registerAndLoginParams(account, password, "", code), account);
                    } else {
                        login(Constant.ONE_KEY_LOGIN, RequestParams.registerAndLoginParams("", "", "", code));
                    }
                } else {
                    ToastUtil.show(context, "验证码格式有误");
                }
            }
        });

        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends a fresh request and decodes the reply's data field into the new image. A
                // failure leaves the old image in place.
                loginWithCallback(new Mgyu666SDKCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(JSONObject content) {
                        try {
                            Bitmap image = RegisterImageMaker.decodeBase64Bitmap(content.getString("data"));
                            captchaImage.setImageBitmap(image);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(JSONObject err_msg) {

                    }
                });
            }
        });
    }
}
