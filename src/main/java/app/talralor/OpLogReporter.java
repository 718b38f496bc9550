/*
 * Keeps a list of operation-log entries, each a name plus a timestamp string, and rewrites it to a
 * file as "name,time" lines after every add and every successful upload. The singleton's
 * constructor reloads the saved lines and tries an upload at once. addLog appends, saves, and
 * re-arms a 3-second handler message. The handler uploads only when no request is running and more
 * than 15 seconds have passed since the last upload started; otherwise it re-arms itself. On
 * result 0 the uploaded snapshot is removed from the list. Each finished request re-arms the
 * check, and the checking stops once upload() finds the list empty.
 */
package app.talralor;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;
import com.sdk.gson.models.OPLogEnums;
import com.sdk.gson.models.OPModel;
import com.sdk.gson.models.OPUploadModel;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OpLogReporter {

    private static OpLogReporter instance;

    /**
     * 上次上传的时间，这个值不是上次成功上传的时间，而是上次开始上传的时间，防止并发
     */
    private long lastUploadTime = -1;

    /**
     * Allows one request at a time; both callbacks clear it.
     */
    private boolean uploading = false;

    private List<OPModel> pendingOps = new ArrayList<>();

    /**
     * 行为日志开关
     */
    private boolean enabled = true;

    private OpLogReporter() {
        // Field initialisers, including handler, run before this body, so enabled is already true
        // here.
        if (!enabled) return;
        // parseLogs turns a null read into an empty list, so pendingOps is never null after this.
        pendingOps = parseLogs(BackgroundFileSaver.readList(Constant.PRITEDEX_SDK_LF_FILE_OPERATE_LOG));
        upload();
    }

    public static OpLogReporter getInstance() {
        if (instance == null) {
            synchronized (OpLogReporter.class) {
                if (instance == null) {
                    instance = new OpLogReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Each position enum is logged by its toString text, exactly as addLog would log a plain
     * string; the overloads below differ only in parameter type.
     */
    public void addPositionLog(OPLogEnums.OPPosition_G log) {
        addLog(log.toString());
    }

    public void addPositionLog(OPLogEnums.OPPosition_LP log) {
        addLog(log.toString());
    }

    public void addPositionLog(OPLogEnums.OPPosition_LU log) {
        addLog(log.toString());
    }

    public void addPositionLog(OPLogEnums.OPPosition_RP log) {
        addLog(log.toString());
    }

    public void addPositionLog(OPLogEnums.OPPosition_RU log) {
        addLog(log.toString());
    }

    public void addPositionLog(OPLogEnums.OPPosition_FP log) {
        addLog(log.toString());
    }

    public void addPositionLog(OPLogEnums.OPPosition_FPA log) {
        addLog(log.toString());
    }

    public void addPositionLog(OPLogEnums.OPPosition_FPW log) {
        addLog(log.toString());
    }

    public void addPositionLog(OPLogEnums.OPPosition_FA log) {
        addLog(log.toString());
    }

    public void addPositionLog(OPLogEnums.OPPosition_RN log) {
        addLog(log.toString());
    }

    public void addPositionLog(OPLogEnums.OPPosition_BP log) {
        addLog(log.toString());
    }

    public void addPositionLog(OPLogEnums.OPPosition_BU log) {
        addLog(log.toString());
    }

    public void addPositionLog(OPLogEnums.OPPosition_MP log) {
        addLog(log.toString());
    }

    /**
     * 新增行为日志，并立即写入日志文件，3秒后检查是否可以提交
     *
     * @param log 日志str
     */
    public void addLog(String log) {
        if (!enabled) return;

        OPModel entity = new OPModel();
        entity.N = log;
        // The timestamp is stored as a decimal string, the form serializeLogs and parseLogs
        // exchange with the file.
        entity.D = Long.toString(DeviceInfo.now());
        pendingOps.add(entity);

        BackgroundFileSaver.saveOperationLog(this.serializeLogs(this.pendingOps));

        // Dropping the pending message first makes bursts collapse: adds at 0 s, 1 s and 2 s give
        // a single check at 5 s.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 3 * 1000);
    }

    /**
     * 3秒后检查是否可以上传，可以则上传
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // lastUploadTime is when the last upload started, and its initial -1 always passes.
            // With an upload started at time t, a check at t+10 s re-arms, while a check at t+16 s
            // uploads if the previous request has finished.
            if (System.currentTimeMillis() - lastUploadTime > 15 * 1000 && !uploading) {
                upload();
            } else {
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 3 * 1000);
            }
            return false;
        }
    });

    /**
     * 上传的数据在这里备份，成功上传后用来清除pendingOps中的同样值
     */
    List<OPModel> uploadedOps = new ArrayList<>();

    /**
     * 上传op数据
     */
    private void upload() {
        if (uploading) return;
        if (pendingOps == null || pendingOps.size() == 0) return;

        uploading = true;
        lastUploadTime = System.currentTimeMillis();

        uploadedOps.clear();
        // A snapshot copy: entries added while the request is in flight are not in uploadedOps and
        // are not sent this time.
        uploadedOps.addAll(this.pendingOps);

        BackgroundFileSaver.startWorker();

        Logger.debug("动作提交操作==========================time:" + DateFormat.getInstance().format(lastUploadTime));

        List<NameValuePair> params = buildUploadParams(uploadedOps);
        HttpRequest.postRequest(Constant.HTTP_UPLOAD_OP_DATA, params, new Mgyu666SDKCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject content = new JSONObject(response.getString("content"));
                    content.getString("msg");
                    int result = content.getInt("result");
                    if (result == 0) {
                        Log.e("", "操作前---------------------   " + pendingOps.size());
                        // removeAll drops every element equal, by OPModel.equals, to one in the
                        // snapshot, so entries added during the request stay queued for the next
                        // upload.
                        pendingOps.removeAll(uploadedOps);
                        Log.e("", "操作后---------------------   " + pendingOps.size());

                        BackgroundFileSaver.saveOperationLog(serializeLogs(pendingOps));

                        Logger.debug("OpData上传成功:" + content.toString());
                    }
                } catch (JSONException e) {
                    Logger.error("OpData执行结果解析错误:" + e.toString());
                } catch (Exception e) {
                    Logger.error("OpData执行结果解析错误2:" + e.toString());
                }

                uploading = false;
                // Re-arming after every outcome keeps the check running; a failed batch stays in
                // pendingOps and is sent again, together with newer entries.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 3 * 1000);
            }

            @Override
            public void onFailure(JSONObject error) {
                uploading = false;
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 3 * 1000);
            }
        });
    }

    /**
     * 读取OperationLog文件时，反序列化日志
     *
     * @param logs 日志str数据
     * @return 行为日志有效实体List
     */
    private List<OPModel> parseLogs(List<String> logs) {
        List<OPModel> entities = new ArrayList<>();
        if (logs == null) return entities;

        for (String str : logs) {
            // Splits on every comma and keeps only the first two parts, so a stored line "a,b,c"
            // loads as name "a" and time "b". Lines with fewer than two parts are skipped.
            String[] array = str.split(",");
            if (array.length < 2) continue;

            OPModel entitiy = new OPModel();
            entitiy.N = array[0];
            entitiy.D = array[1];
            entities.add(entitiy);
        }
        return entities;
    }

    private List<String> serializeLogs(List<OPModel> entities) {
        List<String> logs = new ArrayList<>();
        if (entities == null) return logs;

        for (OPModel entity : entities) {
            // This must stay the inverse of parseLogs: a comma inside a name would be split apart
            // on the next load.
            logs.add(entity.N + "," + entity.D);
        }
        return logs;
    }


    /**
     * 构造动作上传参数，加密
     *
     * @return 网络请求参数列表
     */
    private List<NameValuePair> buildUploadParams(List<OPModel> entities) {
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new KeyValue("appID", RunConfig.appID));
        paramList.add(new KeyValue("timestamp", Long.toString(DeviceInfo.now())));

        // The user UID is sent as the username, and each null identifier is sent as an empty
        // string.
        String userName = RunConfig.userUID == null ? "" : RunConfig.userUID;
        String mac = RunConfig.mac == null ? "" : RunConfig.mac;
        String uuid = RunConfig.uuid == null ? "" : RunConfig.uuid;
        String imei = RunConfig.imei == null ? "" : RunConfig.imei;
        String imsi = RunConfig.imsi == null ? "" : RunConfig.imsi;
        String gameID = RunConfig.gameID == null ? "" : RunConfig.gameID;

        OPUploadModel opModel = new OPUploadModel();
        opModel.username = userName;
        opModel.mac = mac;
        opModel.uuid = uuid;
        opModel.imei = imei;
        opModel.imsi = imsi;
        opModel.gameid = gameID;
        opModel.promotion_data = RunConfig.getMedia();
        opModel.data = entities;
        Logger.error("动作提交操作==========================" + new Gson().toJson(opModel));

        // Gson serialises the whole model, entity list included, and only this data parameter is
        // encrypted.
        paramList.add(new KeyValue("data", DataEncryptor.encrypt(new Gson().toJson(opModel))));

        return paramList;
    }
}
