/*
 * Collects an ID card number and a real name, checks them locally and posts them in encrypted form
 * to the real-name endpoint. onCreate inflates the layout and initViews binds the views and
 * listeners. The auth button runs checkInput and then submitRealName, whose callback parses the
 * reply and cancels the dialog on success. The close button first closes the pending request held
 * in the shared httpRequest field, then cancels. When built with isFromBind true, each call to
 * cancel reopens the bind-account popup, including the cancel after a successful submission.
 */
package app.talralor;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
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

class RealNameDialog extends SingleDialog implements View.OnClickListener, View.OnFocusChangeListener{

    private MyDrawableEditText idCodeInput, nameInput;
    private Button authButton;
    private ImageButton closeButton;
    private TextView explainText, tipText;

    /**
     * Set once in the constructor and read only by cancel, where it decides whether the
     * bind-account popup comes back.
     */
    private boolean fromBind = false;

    /**
     * Rendered through Html.fromHtml in initViews; the font tags give the two regulation titles a
     * different colour from the text around them.
     */
    private String explainHtml = "<font color=\"#000000\">尊敬的游戏用户：<br/>您好，根据中华人民共和国文化部</font>" +
            "<font color=\"#ff9797\">《互联网文化管理暂行规定》</font>" +
            "<font color=\"#000000\">和</font>" +
            "<font color=\"#ff9797\">《网络游戏管理暂行办法》</font>" +
            "<font color=\"#000000\">对于移动网络游戏市场的相关规定及要求，游戏用户需要登记如下个人信息：</font>";

    private String tipHtml = "实名注册资料一旦填写确认，无法随意更改。请您在填写实名制资料时谨慎操作！";

    public RealNameDialog(Context mContext, boolean isFromBind) {

        super(mContext);

        fromBind = isFromBind;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout and view ids are looked up by name through ResourceUtil, and initViews runs after
        // setContentView so those ids resolve in the inflated layout.
        setContentView(ResourceUtil.getResId(context, "layout", "sdk_account_real_name"));
        initViews();

    }

    private void initViews() {

        closeButton = findViewById(ResourceUtil.getResId(context, "id", "sdk_top_bar_btn_close_real_name"));
        idCodeInput = findViewById(ResourceUtil.getResId(context, "id", "sdk_real_name_input_id_code"));
        nameInput = findViewById(ResourceUtil.getResId(context, "id", "sdk_real_name_input_name"));
        authButton = findViewById(ResourceUtil.getResId(context, "id", "sdk_real_name_btn_auth"));
        explainText = findViewById(ResourceUtil.getResId(context, "id", "sdk_real_name_txt_explain"));
        tipText = findViewById(ResourceUtil.getResId(context, "id", "sdk_real_name_txt_tip"));

        explainText.setText(Html.fromHtml(explainHtml));
        tipText.setText(Html.fromHtml(tipHtml));

        closeButton.setOnClickListener(this);
        authButton.setOnClickListener(this);
        idCodeInput.setOnFocusChangeListener(this);
        nameInput.setOnFocusChangeListener(this);

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Only gaining focus is logged, so each entry into a field writes one position log and
        // leaving it writes none.
        if(!hasFocus)
            return;

        if(v.getId() == ResourceUtil.getResId(context, "id", "sdk_real_name_input_id_code")) {
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RN.itic);
        }
        else if(v.getId() == ResourceUtil.getResId(context, "id", "sdk_real_name_input_name")) {
            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RN.itn);
        }


    }

    @Override
    public void cancel() {

        // With fromBind set, the bind-account popup is shown before this dialog goes away; this
        // holds for the close button and for a successful submission alike.
        if(fromBind)
            PopupManager.getInstance().showPopup(PopupManager.PopupType.BIND_ACCOUNT);

        super.cancel();

    }

    @Override
    public void onClick(View view) {

        if(view.getId() == ResourceUtil.getResId(context, "id", "sdk_top_bar_btn_close_real_name")) {

            // Closes a request that may still be running; the field stays null until the first
            // submission.
            if(httpRequest != null)
                httpRequest.close();

            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RN.ibcl);

            cancel();

        }
        else if(view.getId() == ResourceUtil.getResId(context, "id", "sdk_real_name_btn_auth")) {

            OpLogReporter.getInstance().addPositionLog(OPLogEnums.OPPosition_RN.ibau);

            // Both values are trimmed, so surrounding spaces neither fail validation nor get sent.
            String id_code = idCodeInput.getText().toString().trim();
            String player_name = nameInput.getText().toString().trim();

            if (checkInput(id_code, player_name))
                submitRealName(id_code, player_name);

        }

    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast: empty ID, ID
     * rejected by PhoneUtil.isIdCardNumber, then empty name. The name is only tested for being
     * non-empty.
     */
    private boolean checkInput(String id_code, String player_name) {
        if (id_code.equalsIgnoreCase("")) {

            showToast("请输入身份证号码");

            return false;
        } else if (!PhoneUtil.isIdCardNumber(id_code)) {
            Logger.e("======>>" + id_code);

            showToast("请输入正确的身份证号码");

            return false;
        } else if (player_name.equalsIgnoreCase("")) {

            showToast("请输入真实姓名");

            return false;
        }

        return true;
    }

    /**
     * Keeps the latest request so the close button can close it; the response callbacks act only
     * while it is non-null.
     */
    private HttpRequest httpRequest;

    private void submitRealName(String id_code, String player_name) {

        // The token of the stored login user goes inside the encrypted payload, not into a plain
        // pair.
        String token = BaseSDKImpl.getInstance().getSpDataManager().getLoginUser().getToken();

        List pairs = new ArrayList<>();

        String timestamp = Long.toString(DeviceInfo.getTimestamp());

        pairs.add(new KeyValue("appID", RunConfig.appID));
        pairs.add(new KeyValue("timestamp", timestamp));

        // The name goes through JSONObject.quote, so a double quote typed into it is escaped. The
        // whole string is then encrypted into the data pair, next to the plain appID and timestamp
        // pairs.
        String params = "{\"real_name\":"+JSONObject.quote(player_name)+",\"pid\":\""+id_code+"\",\"token\":\""+token+"\"}";

        pairs.add(new KeyValue("data", DataEncryptor.encrypt(params)));

        Logger.d("post:"+pairs.toString());

        httpRequest = HttpRequest.postRequest(Constant.HTTP_SUBMIT_REAL_NAME, pairs, new Mgyu666SDKCallback() {
            @Override
            public void onStart() {

                showProgress("正在提交信息...");
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (httpRequest != null) {

                    dismissProgress();

                    try {

                        // The content field holds JSON as a string and is parsed a second time
                        // here. A result of 0 means success; any other value shows the server's
                        // msg and leaves the dialog open for another try.
                        JSONObject content = new JSONObject(jsonObject.getString("content"));

                        if(content.getInt("result") != 0) {

                            showToast(content.getString("msg"));

                        }
                        else {

                            showToast("实名认证成功");

                            cancel();

                        }

                    } catch (JSONException e) {

                        // Reached when content is missing or is not JSON, or when result or msg is
                        // absent; the dialog stays open.
                        showToast("数据解析失败，请联系示例平台客服");

                        Logger.e("实名认证出错:" + e.toString());

                    }
                }
            }

            @Override
            public void onFailure(JSONObject jsonObject) {
                if (httpRequest != null) {

                    dismissProgress();

                    Logger.d("实名认证失败:"+jsonObject.toString());

                    try {
                        // Failure bodies are read for msg. Without it, the generic failure toast
                        // is shown instead.
                        String msg = jsonObject.getString("msg");

                        showToast("实名认证失败, " + msg);

                    } catch (JSONException e) {
                        showToast("实名认证失败!");
                        e.printStackTrace();
                    }
                }
            }
        });



    }


}
