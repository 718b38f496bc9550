/*
 * Sends numbered monitor operations for the current session to the server, one at a time, from a
 * single background instance. enableAndReport stays silent until op 1 arrives. Op 1 also starts a
 * new session by generating a fresh opsId and forgetting which operations were already sent.
 * Within a session each data type and op pair is queued at most once, and only while
 * RunConfig.SDK_MONITOR_MODE is on, which fetchMonitorState sets from the server. run posts the
 * head of the queue, waits on the shared reporting flag, and removes the head only after the
 * server answers result 0.
 */
package app.talralor;

import android.text.TextUtils;

import com.pritedex.sdk.Mgyu666Application;
import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorReporter extends BackgroundTask {


    /**
     * Session id sent with every operation; it holds "-1" until the instance is created and is
     * replaced on each op 1.
     */
    public static String opsId = "-1";

    private static MonitorReporter instance;
    /**
     * Turned on by the first op 1 and never turned off in this class.
     */
    private static boolean enabled = false;

    /**
     * Keys of the form dataType_opName, e.g. "1_22", already queued in this session.
     */
    private List<String> reportedKeys = new ArrayList<String>();
    private List<Op> pendingOps = new ArrayList<Op>();
    private static volatile boolean reporting = false;

    private MonitorReporter() {
        opsId = generateOpsId();
    }

    private static String generateOpsId() {
        Random rand = new Random();
        // nextInt(9999) gives 0 to 9998; % 9000 folds 9000 to 9998 down to 0 to 998, and +1000
        // yields 1000 to 9999. For example 9500 becomes 500, then 1500, which is appended to the
        // millisecond clock to form the id.
        int retNum = rand.nextInt(9999) % 9000 + 1000;
        return System.currentTimeMillis() + String.valueOf(retNum);
    }

    /**
     * All operations sent through here use data type 1.
     */
    public static void enableAndReport(int opName) {
        if (opName == 1) {
            enabled = true;
        }
        if (enabled) {
            report(1, opName);
        }
    }

    public static void report(int dataType, int opName) {
        if (instance == null) {
            synchronized (MonitorReporter.class) {
                if (instance == null) {
                    instance = new MonitorReporter();
                }
            }
        }
        // When monitor mode is off the call is dropped entirely, not queued, and its key is not
        // recorded.
        if (RunConfig.SDK_MONITOR_MODE) {
            synchronized (instance.pendingOps) {
                if (opName == 1) {
                    // Done under the queue lock so the new id and the cleared key list change
                    // together. Ops already queued but not yet sent go out with the new id, since
                    // run reads opsId at send time.
                    opsId = generateOpsId();
                    instance.reportedKeys.clear();
                }
                if (!instance.reportedKeys.contains(dataType + "_" + opName)) {
                    instance.reportedKeys.add(dataType + "_" + opName);
                    instance.pendingOps.add(instance.createOp(dataType, opName));
                    instance.start();
                }
            }
        }

    }

    private Op createOp(int dataType, int opName) {
        Op op = new Op();
        op.dataType = dataType;
        op.opName = opName;
        return op;
    }

    @Override
    public void run() {

        // A failed or rejected head stays at index 0 and is sent again on the next iteration, so
        // later operations wait behind it.
        while (pendingOps.size() > 0) {
            reporting = true;
            List<NameValuePair> list = new ArrayList<>();
            list.add(new KeyValue("game_id", RunConfig.gameID));
            list.add(new KeyValue("ops_id", String.valueOf(opsId)));
            list.add(new KeyValue("data_type", String.valueOf(pendingOps.get(0).dataType)));
            list.add(new KeyValue("op_name", String.valueOf(pendingOps.get(0).opName)));
            list.add(new KeyValue("brand", DeviceInfo.getBrand()));
            list.add(new KeyValue("model", DeviceInfo.getModel()));
            list.add(new KeyValue("app_version", "" + DeviceInfo.getAppVersion(Mgyu666Application.context)));
            list.add(new KeyValue("sdk_version", "" + RunConfig.SDK_VERSION));
            list.add(new KeyValue("clienttime", "" + System.currentTimeMillis() / 1000));
            // user_name is added only when a user name is set.
            if(!TextUtils.isEmpty(RunConfig.userName)) {
                list.add(new KeyValue("user_name", RunConfig.userName));
            }

            Logger.debug("reportMonitor", "----------------------" + list.toString());
            HttpRequest.postRequest(Constant.HTTP_SDK_MONITOR, list, new Mgyu666SDKCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(JSONObject result) {
                    Logger.debug("reportMonitor", "----------------------onSuccess:" + result.toString());
                    try {
                        JSONObject orgResult = new JSONObject(result.getString("content"));
                        int status = orgResult.getInt("result");
                        if (status == 0) {
                            synchronized (instance.pendingOps) {
                                pendingOps.remove(0);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    reporting = false;
                }

                @Override
                public void onFailure(JSONObject result) {
                    Logger.debug("reportMonitor", "----------------------onFailure:" + result.toString());
                    reporting = false;
                }
            });

            // Wait until the callback has finished before sending the next operation
            while (reporting) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        }

    }

    /**
     * Asks the server whether monitoring is on for this game and SDK version. Only a result 0 with
     * a data object changes SDK_MONITOR_MODE, to true exactly when "monitor" is "1".
     */
    public static void fetchMonitorState() {
        HttpRequest.getRequest(Constant.HTTP_SDK_MONITOR_STATE, "game_id=" + RunConfig.gameID + "&sdk_version=" + RunConfig.SDK_VERSION, new Mgyu666SDKCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject result) {
                Logger.debug("getMonitorState", "----------------------onSuccess:" + result.toString());
                try {
                    JSONObject orgResult = new JSONObject(result.getString("content"));
                    int code = orgResult.getInt("result");
                    String msg = orgResult.getString("msg");
                    if (code == 0) {
                        JSONObject orgData = orgResult.getJSONObject("data");
                        Logger.log("getMonitorState============orgData:" + orgData.toString());
                        if (orgData == null) return;
                        RunConfig.SDK_MONITOR_MODE = "1".equals(orgData.getString("monitor"));
                    }
                } catch (JSONException e) {
                    Logger.error("getMonitorState=====上报时间请求解析错误:" + e.toString());
                }
            }

            // Failures only log; the monitor mode keeps its previous value.
            @Override
            public void onFailure(JSONObject result) {
                Logger.debug("getMonitorState", "----------------------onFailure:" + result.toString());
                try {
                    JSONObject orgResult = new JSONObject(result.getString("content"));
                    int code = orgResult.getInt("result");
                    String msg = orgResult.getString("msg");
                    Logger.log("getMonitorState============:" + msg + "status:" + code);
                } catch (JSONException e) {
                    Logger.error("getMonitorState========上报时间请求解析错误:" + e.toString());
                }

            }
        });
    }

    /**
     * One queued operation: data type and op number.
     */
    class Op {
        public int dataType;
        public int opName;

        private Op() {
        }
    }
}
