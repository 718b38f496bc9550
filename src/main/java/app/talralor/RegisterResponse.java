/*
 * Parses a registration reply from JSON. Missing fields take the org.json opt defaults: 0 for
 * result and "" for errorMsg. data stays null unless a "data" object is present.
 */
package app.talralor;

import org.json.JSONObject;

public class RegisterResponse {

    public int result;
    public String errorMsg;
    public RegisterData data;

    public void parse(JSONObject obj) {

        result = obj.optInt("result");
        errorMsg = obj.optString("error_msg");
        JSONObject dataObj = obj.optJSONObject("data");
        if (null != dataObj) {
            data = new RegisterData();
            data.globalId = dataObj.optString("globalId");
            data.checkResult = dataObj.optBoolean("checkResult");
        }
    }

    public static class RegisterData {

        public String globalId;
        public boolean checkResult;
    }
}
