// Stand-in for the carrier one-key sign-in service: it is not configured here, so a login fails with a message.
package app.talralor;

import android.content.Context;

import com.pritedex.sdk.callback.Mgyu666SDKCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyLoginHelper {
    public static boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }

    public static void login(Context context, Mgyu666SDKCallback callback) {
        callback.onStart();
        JSONObject error = new JSONObject();
        try {
            error.put("msg", "carrier one-key sign-in is not configured");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onFailure(error);
    }
}
