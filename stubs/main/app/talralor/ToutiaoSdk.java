// Stand-in for the Toutiao (Ocean Engine) reporting SDK: keeps what it is given so a test can read it.
package app.talralor;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ToutiaoSdk {
    public static boolean debug;
    public static ToutiaoConfig config;
    /** Event names, and the params of each at the same index (null when none were given). */
    public static final List<String> events = new ArrayList<>();
    public static final List<JSONObject> params = new ArrayList<>();

    public static void setDebug(boolean debug) {
        ToutiaoSdk.debug = debug;
    }

    public static void init(Context context, ToutiaoConfig config) {
        ToutiaoSdk.config = config;
    }

    public static void onEvent(String event) {
        onEvent(event, null);
    }

    public static void onEvent(String event, JSONObject params) {
        events.add(event);
        ToutiaoSdk.params.add(params);
    }
}
