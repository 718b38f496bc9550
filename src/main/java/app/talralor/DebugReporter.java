/*
 * Queues debug reports keyed by name plus an optional data type and sends them one at a time from
 * a background task. It keeps a list of the keys the server has accepted. Callers on any thread go
 * through reportWithModel, which lazily creates the single instance; both the pending map and the
 * accepted-key list are guarded by locking on that list. run snapshots the pending map, posts each
 * record, and polls the shared reporting flag until the callback clears it. A record leaves the
 * pending map only when the server answers result 0, so rejected or failed ones are resent on the
 * next pass.
 */
package app.talralor;

import android.os.Looper;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;
import com.pritedex.sdk.model.Mgyu666AchievementModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugReporter extends BackgroundTask {

    private static DebugReporter instance;

    private List<String> reportedKeys = new ArrayList<String>();
    private Map<String, PendingReport> pendingReports = new HashMap<String, PendingReport>();
    /**
     * Set before each post and cleared by either callback; run polls it once per second to keep
     * posts strictly sequential.
     */
    private static volatile boolean reporting = false;

    public static void report(int type, String name) {
        reportWithModel(type, name, null);
    }

    public static void reportWithModel(int type, String name, Mgyu666AchievementModel model) {
        if (instance == null) {
            synchronized (DebugReporter.class) {
                if (instance == null) {
                    instance = new DebugReporter();
                }
            }
        }

        // With a model the data type is appended, e.g. name "login" with data type 2 gives key
        // "login2", so one name can be reported once per data type.
        String key = name;
        if(model != null) {
            key += model.getDataType();
        }
        // Outside debug mode the record is queued, replacing any earlier one with the same key,
        // but start is not called, so it waits until a later debug-mode call starts the task.
        if (!RunConfig.SDK_DEBUG_MODE) {
            synchronized (instance.reportedKeys) {
                instance.pendingReports.put(key, instance.createRecord(type, name, model));
            }
            return;
        }

        synchronized (instance.reportedKeys) {
            // contains scans the list, so each check is linear in the number of accepted keys.
            if (!instance.reportedKeys.contains(key)) {
                instance.pendingReports.put(key, instance.createRecord(type, name, model));
                instance.start();
            }
        }
    }

    private PendingReport createRecord(int type, String name, Mgyu666AchievementModel model) {
        PendingReport record = new PendingReport();
        // Seconds since the epoch, fixed when the report is queued rather than when it is sent.
        record.clientTime = String.valueOf(System.currentTimeMillis() / 1000);
        record.model = model;
        record.name = name;
        record.type = type;
        record.threadType = getThreadType();
        return record;
    }

    /**
     * Returns 1 on the main thread and 2 elsewhere; createRecord calls it on the reporting
     * caller's thread, not the worker.
     */
    public int getThreadType() {
        long mainThreadId = Looper.getMainLooper().getThread().getId();
        long currentThreadId = Thread.currentThread().getId();
        return mainThreadId == currentThreadId ? 1 : 2;
    }

    @Override
    public void run() {

        // Loops until every queued key has been accepted; records added during a pass are picked
        // up on the next one.
        while (pendingReports.size() > 0) {
            // Iterates over a copy so that entries removed or added by callers while a post is in
            // flight do not disturb the iterator. The copy is taken under the lock the puts and
            // removes hold.
            Map<String, PendingReport> reports = new HashMap<>();
            synchronized (reportedKeys) {
                reports.putAll(pendingReports);
            }
            Iterator<String> iterator = reports.keySet().iterator();
            while (iterator.hasNext()) {
                reporting = true;
                final String key = iterator.next();
                PendingReport record = reports.get(key);
                List<NameValuePair> list = new ArrayList<>();
                list.add(new KeyValue("debugid", RunConfig.SDK_DEBUG_ID));
                list.add(new KeyValue("gameid", RunConfig.gameID));
                list.add(new KeyValue("itype", String.valueOf(record.type)));
                list.add(new KeyValue("iname", record.name));
                list.add(new KeyValue("device", RunConfig.uuid));
                list.add(new KeyValue("clienttime", record.clientTime));
                list.add(new KeyValue("data", buildDataJson(record.model, record.threadType)));
                Logger.debug("Mgyu666SdkDebugReportService", "----------------------" + list.toString());
                HttpRequest.postRequest(Constant.HTTP_SDK_DEBUG, list, new Mgyu666SDKCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        Logger.debug("Mgyu666SdkDebugReportService", "----------------------onSuccess:" + result.toString());
                        try {
                            JSONObject content = new JSONObject(result.getString("content"));
                            int status = content.getInt("result");
                            // Accepted keys are remembered in reportedKeys, which makes later
                            // debug-mode calls with the same key no-ops.
                            if (status == 0) {
                                synchronized (instance.reportedKeys) {
                                    reportedKeys.add(key);
                                    pendingReports.remove(key);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        reporting = false;
                    }

                    @Override
                    public void onFailure(JSONObject result) {
                        reporting = false;
                    }
                });

                // Wait until the callback has finished before sending the next report
                while (reporting) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    /**
     * Builds the JSON by string concatenation. The role and server names go through
     * JSONObject.quote; the other model values are put in as they are.
     */
    private String buildDataJson(Mgyu666AchievementModel model, int threadType) {
        if (model != null) {
            return "{\"roleID\":\"" + model.getRoleId() + "\",\"roleName\":" + JSONObject.quote(String.valueOf(model.getRoleName())) + ",\"serverID\":\"" + model.getServerID() + "\",\"serverName\":" + JSONObject.quote(String.valueOf(model.getServerName()))
                    + ",\"roleLevel\":\"" + model.getLevel() + "\", \"roleCTime\":\"" + model.getRoleCTime() + "\", \"roleLevelMTime\":\"" + model.getRoleLevelMTime()
                    + "\", \"dataType\":\"" + model.getDataType() + "\", \"openUID\":\"" + model.getOpenUID() + "\", \"threadType\":\"" + threadType + "\"}";
        } else {
            // Without a model only the thread type is sent, e.g. {"threadType":"2"}.
            return "{\"threadType\":\"" + threadType + "\"}";
        }
    }

    /**
     * Snapshot of one call's arguments, plus the creation time and thread type.
     */
    class PendingReport {
        public int type;
        public String name;
        public Mgyu666AchievementModel model;
        public String clientTime;
        public int threadType;

        private PendingReport() {
        }
    }
}
