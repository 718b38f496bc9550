/*
 * Submits one achievement record to the server and reacts to the decrypted reply. The params are
 * built from the model and posted. The anonymous callback then unwraps the JSON "content" string,
 * checks its result code and decrypts "data". From that data it may call the bind listener or
 * forward supplement data. When the model's data type is 0 it also feeds the monitor with op 21 on
 * start, 22 on a zero result and 23 on any failure path.
 */
package app.talralor;

import android.text.TextUtils;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;
import com.pritedex.sdk.model.Mgyu666AchievementModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementApi {

    /**
     * Callback the caller supplies; it fires when the decrypted reply has is_binding equal to 0.
     */
    public interface BindListener {
        void hasToBind();
    }

    public static void submitAchievement(Mgyu666AchievementModel model, final BindListener bindListener) {

        List<NameValuePair> list = RequestParams.achievementParams(model);
        Logger.log("提交成就数据:" + list.toString());
        // Captured as final so the anonymous callback can gate every monitor report on the model's
        // data type.
        final int dataType = model.getDataType();
        HttpRequest.postRequest(Constant.HTTP_ACHIEVEMENT, list, new Mgyu666SDKCallback() {
            @Override
            public void onStart() {
                if (dataType == 0)
                    MonitorReporter.enableAndReport(21);
                Logger.info("开始提交成就数据");
            }

            @Override
            public void onSuccess(JSONObject result) {
                // Set once op 22 is sent, so a later failure decrypting or parsing "data" does not
                // also send op 23 for the same submission.
                boolean successReported = false;
                try {
                    // getString throws JSONException when "content" is missing, which lands in the
                    // catch below and reports op 23.
                    String res = result.getString("content");
                    if (TextUtils.isEmpty(res)) {
                        Logger.info("成就数据发送失败：" + result);
                        if (dataType == 0)
                            MonitorReporter.enableAndReport(23);
                        return;
                    }
                    Logger.info("成就数据发送成功：" + result);
                    JSONObject content = new JSONObject(res);
                    int code = content.getInt("result");
                    if (code != 0) {
                        if (dataType == 0)
                            MonitorReporter.enableAndReport(23);
                        Logger.error("统计数据请求-数据错误, code:" + code + " | 数据:" + content.toString());
                    } else {
                        if (dataType == 0) {
                            MonitorReporter.enableAndReport(22);
                            successReported = true;
                        }

                        String desData = content.getString("data");
                        String decData = DataEncryptor.decrypt(desData);
                        JSONObject dataContent = new JSONObject(decData);

                        int isBinding = dataContent.getInt("is_binding");

                        if (isBinding == 0) {
                            if (bindListener != null) {
                                bindListener.hasToBind();
                            }
                        }

                        // Read only after a zero result; a missing field throws and is caught
                        // after the bind check has already run.
                        int supplement = dataContent.getInt("supplement");
                        if (supplement == 1) {
                            JSONObject supplementData = new JSONObject(dataContent.getString("supplementData"));
                            // Supplement data goes to the charge-success handler, then the
                            // supplement status is posted with no callback.
                            ToutiaoManager.onChargeSuccess(supplementData);
                            SupplementApi.reportSupplement(null);
                        }

                    }
                } catch (JSONException e) {
                    Logger.error("成就提交请求解析错误:" + e.toString());
                    if (dataType == 0 && !successReported)
                        MonitorReporter.enableAndReport(23);
                } catch (Exception e) {
                    Logger.error("成就提交请求解析错误2:" + e.toString());
                    if (dataType == 0 && !successReported)
                        MonitorReporter.enableAndReport(23);
                }
            }

            @Override
            public void onFailure(JSONObject result) {
                if (dataType == 0)
                    MonitorReporter.enableAndReport(23);
                Logger.error("统计数据发送失败:" + result.toString());
            }
        });
    }

}
