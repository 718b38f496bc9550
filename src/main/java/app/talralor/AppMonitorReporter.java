/*
 * Queues app lifecycle, achievement and payment events as hand-built JSON strings, and uploads
 * them one at a time from a background task. The static report methods create a lazily built
 * singleton, which first reloads any saved records. While RunConfig.SDK_APP_MONITOR_ID is empty,
 * only event types and success flags are held. Once the ID is set, the held events become records
 * ahead of the new one, the pending list is saved, and start() is called on the task. Its run()
 * posts the head record, removes it only when the server answers result 0, and polls a flag before
 * posting the next one. setPayData must come before reportPay, or no payment record is built.
 */
package app.talralor;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;
import com.pritedex.sdk.model.Mgyu666AchievementModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMonitorReporter extends BackgroundTask {

    /**
     * Volatile, so the unlocked first check in ensureInstance sees either null or a fully
     * constructed reporter.
     */
    private static volatile AppMonitorReporter instance;

    /**
     * 待上传的记录，上传成功后移除队列中的第一条
     */
    private List<String> pendingReports = new ArrayList<>();
    /**
     * 监控ID未设置时暂存的事件，设置后再生成记录
     */
    private List<EventType> queuedEvents = new ArrayList<>();
    /**
     * The success flag of each queued event, in the same order as queuedEvents
     */
    private List<Boolean> queuedSuccess = new ArrayList<>();

    /**
     * 支付数据，用于取出cp订单号
     */
    private String payData = "";
    /**
     * 是否正在提交记录
     */
    private static volatile boolean sending = false;

    private AppMonitorReporter() {
        // readList may return null; the next line replaces that with an empty list so later size()
        // and add() calls cannot throw.
        pendingReports = BackgroundFileSaver.readList(Constant.PRITEDEX_SDK_LF_FILE_APP_MONITOR_LOG);
        pendingReports = (pendingReports == null) ? new ArrayList<String>() : pendingReports;
    }

    private static void ensureInstance() {
        if (instance == null) {
            synchronized (AppMonitorReporter.class) {
                if (instance == null) {
                    instance = new AppMonitorReporter();
                }
            }
        }
    }

    /**
     * The stored string is read each time a PAY record is built, so it must be set before
     * reportPay; while it is empty, PAY events add nothing.
     */
    public static void setPayData(String payData) {
        ensureInstance();
        instance.payData = payData;
    }

    /**
     * NOTHING goes through the same path as every other event, so once the monitor ID is set it
     * still drains the held events and calls start(), although it builds no record of its own.
     */
    public static void reportNothing() {
        report(EventType.NOTHING, null, false);
    }

    public static void report(EventType event) {
        report(event, null, false);
    }

    public static void reportAchievement(Mgyu666AchievementModel model) {
        report(EventType.ACHIEVEMENT, model, false);
    }

    public static void reportPay(boolean success) {
        report(EventType.PAY, null, success);
    }


    public static void report(EventType event, Mgyu666AchievementModel model, boolean success) {
        ensureInstance();

        // Until the monitor ID is set, only the event type and its success flag are queued.
        // Achievement details are not kept, so queued achievements later produce no record.
        if (TextUtils.isEmpty(RunConfig.SDK_APP_MONITOR_ID)) {
            instance.queuedEvents.add(event);
            instance.queuedSuccess.add(success);
        } else {
            // Both lists lose index 0 together, so each held event stays paired with its own flag.
            // Drained entries are only added here; the record call below writes them to storage
            // along with the new entry. Their client_time is the drain time, not the time they
            // were reported.
            while (instance.queuedEvents.size() > 0) {
                instance.buildEntry(instance.queuedEvents.remove(0), null,
                        instance.queuedSuccess.remove(0));
            }
            instance.record(event, model, success);
            // Called on every report once the ID is set, even when the current event added
            // nothing.
            instance.start();
        }
    }

    private void record(EventType event, Mgyu666AchievementModel model, boolean success) {
        // The whole pending list is persisted after each build, which also covers entries that
        // were just drained without a save.
        buildEntry(event, model, success);
        BackgroundFileSaver.saveAppStatusLog(pendingReports);
    }

    private void buildEntry(EventType event, Mgyu666AchievementModel model, boolean success) {
        String entry = "";
        // The type written into each record is the enum ordinal, for example PAUSE gives 2 and PAY
        // gives 6. NOTHING, ACHIEVEMENT without a model, and PAY with empty payData return before
        // anything is added.
        switch (event) {
            case INIT:
                entry = new DeviceInfoRecord(event.ordinal()).toString();
                break;
            case NOTHING:
                return;
            case PAUSE:
                entry = new ReportRecord(event.ordinal()).toString();
                break;
            case RESUME:
                entry = new ReportRecord(event.ordinal()).toString();
                break;
            case DESTROY:
                entry = new ReportRecord(event.ordinal()).toString();
                break;
            case ACHIEVEMENT:
                if (model == null) return;
                entry = new AchievementRecord(event.ordinal(), model).toString();
                break;
            case PAY:
                if (TextUtils.isEmpty(payData)) return;
                entry = new PayRecord(event.ordinal(), payData, success).toString();
                break;
            case POP_BUTTON:
                entry = new ReportRecord(event.ordinal()).toString();
                break;
            case NOTICE:
                entry = new ReportRecord(event.ordinal()).toString();
                break;
        }
        // Uses the list object as the lock, the same lock onSuccess takes when it removes the
        // head.
        synchronized (pendingReports) {
            pendingReports.add(entry);
        }
    }

    @Override
    public void run() {
        // The head record is read but not removed. After a failure or a non-zero result, sending
        // is cleared and the next pass posts the same record again, so the loop runs until the
        // list is empty.
        while (pendingReports.size() > 0) {
            // Set before the post so the wait loop below blocks until one of the callbacks clears
            // it.
            sending = true;

            String url = Constant.HTTP_UPLOAD_APP_STATE_DATA;
            List<NameValuePair> paramList = new ArrayList<>();
            paramList.add(new KeyValue("appID", RunConfig.appID));
            paramList.add(new KeyValue("timestamp", JsonResourceUtils.currentTimeString()));

            String jsonData = pendingReports.get(0);

            // Only the record payload is encrypted; appID and timestamp go as plain parameters.
            paramList.add(new KeyValue("data", DataEncryptor.encrypt(jsonData)));
            Logger.log("Mgyu666SdkAppMonitorReportService", "----------------------" + paramList.toString());

            HttpRequest.postRequest(url, paramList, new Mgyu666SDKCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    Logger.log("Mgyu666SdkAppMonitorReportService", "----------------------onSuccess:" + response.toString());
                    try {
                        // The response carries "content" as a JSON string, which is parsed a
                        // second time here.
                        JSONObject content = new JSONObject(response.getString("content"));
                        int result = content.getInt("result");
                        if (result == 0) {
                            // This locks the list object itself, as the add in buildEntry does.
                            synchronized (instance.pendingReports) {
                                pendingReports.remove(0);
                                BackgroundFileSaver.saveAppStatusLog(pendingReports);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Cleared after any outcome of parsing, including a thrown exception, so run()
                    // always moves on to its next pass.
                    sending = false;
                }

                @Override
                public void onFailure(JSONObject error) {
                    sending = false;
                }
            });

            // 等待本条提交结束后再提交下一条
            while (sending) {
                try {
                    // Polls once a second. An interrupt is swallowed and the while condition is
                    // simply checked again.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * The ordinals are sent as the record type: NOTHING 0, INIT 1, PAUSE 2, RESUME 3, DESTROY 4,
     * ACHIEVEMENT 5, PAY 6, POP_BUTTON 7, NOTICE 8. Reordering the constants changes the codes the
     * server receives.
     */
    public enum EventType {NOTHING, INIT, PAUSE, RESUME, DESTROY, ACHIEVEMENT, PAY, POP_BUTTON, NOTICE}

    /**
     * The field initialisers read the monitor ID, the clock in milliseconds and the user name when
     * the record is built, not when it is sent.
     */
    class ReportRecord {
        public String run_code = RunConfig.SDK_APP_MONITOR_ID;
        public long client_time = System.currentTimeMillis();
        /**
         * A null user name becomes an empty string, so the quoted username is never the text
         * "null".
         */
        public String username = (RunConfig.userName == null) ? "" : RunConfig.userName;
        public int type = 0;

        public ReportRecord(int type) {
            this.type = type;
        }

        /**
         * The JSON is built by hand, with the user's and the game's strings quoted with their
         * escapes. Every value, numbers included, is sent as a string.
         */
        public String toString() {
            // run_code goes in between literal quotes with no escaping; only username passes
            // through JSONObject.quote.
            return "{\"run_code\":\"" + run_code +
                    "\",\"client_time\":\"" + client_time +
                    "\",\"type\":\"" + type +
                    "\", \"username\":" + JSONObject.quote(String.valueOf(username)) + "}";
        }
    }

    class AchievementRecord extends ReportRecord {
        public String roleName = "";
        public String serverId = "0";
        public String serverName = "0";
        public int level = 0;

        /**
         * Copies four values from the model at construction; buildEntry returns before this point
         * when the model is null.
         */
        public AchievementRecord(int type, Mgyu666AchievementModel model) {
            super(type);
            roleName = model.getRoleName();
            serverId = model.getServerID();
            serverName = model.getServerName();
            level = model.getLevel();
        }

        /**
         * String.valueOf turns a null role or server value into the text "null", which is then
         * quoted as a string rather than sent as a JSON null.
         */
        public String toString() {
            return "{\"run_code\":\"" + run_code +
                    "\",\"client_time\":\"" + client_time +
                    "\",\"type\":\"" + type +
                    "\",\"username\":" + JSONObject.quote(String.valueOf(username)) +
                    ",\"role_name\":" + JSONObject.quote(String.valueOf(roleName)) +
                    ",\"server_id\":" + JSONObject.quote(String.valueOf(serverId)) +
                    ",\"server_name\":" + JSONObject.quote(String.valueOf(serverName)) +
                    ", \"level\":\"" + level + "\"}";
        }
    }

    class PayRecord extends ReportRecord {
        public String tradeNo = "";
        public byte payState = 0;//支付状态

        /**
         * Any exception from parsing payData leaves tradeNo as "" and payState as 0, even when
         * success is true, because payState is assigned after the lookup. A missing game_trade_no
         * gives a null tradeNo, which toString writes as the text null.
         */
        public PayRecord(int type, String payJSONData, boolean success) {
            super(type);
            try {
                Bundle bundle = JsonResourceUtils.jsonToBundle(new JSONObject(payJSONData));
                tradeNo = bundle.getString("game_trade_no");
                // 1 marks a successful payment and 0 a failed one.
                payState = (byte) ((success) ? 1 : 0);
            } catch (Exception e) {
            }
        }

        /**
         * trade_no goes in unescaped between quotes, unlike username.
         */
        public String toString() {
            return "{\"run_code\":\"" + run_code +
                    "\",\"client_time\":\"" + client_time +
                    "\",\"type\":\"" + type +
                    "\",\"username\":" + JSONObject.quote(String.valueOf(username)) +
                    ",\"trade_no\":\"" + tradeNo +
                    "\", \"pay_state\":\"" + payState + "\"}";
        }
    }

    /**
     * Each Build and Build.VERSION value is read only when reflection finds that field at runtime,
     * so devices whose platform lacks a field, such as SECURITY_PATCH or BASE_OS on older
     * versions, get the default instead of a failed field access.
     */
    class DeviceInfoRecord extends ReportRecord {
        public String osVersion = SystemPropReader.readSystemProperty();
        public String uuid = RunConfig.uuid;
        public String mac = RunConfig.mac;
        public String androidId = RunConfig.androidID;
        public String ip = RunConfig.ip;
        public String serial = RunConfig.serial;
        public String imei = RunConfig.imei;
        public String imsi = RunConfig.imsi;

        /**
         * hasBuildField is a method of the enclosing reporter, called through the inner class's
         * outer reference, so every DeviceInfoRecord repeats one reflective lookup per field.
         */
        public String buildId = !hasBuildField("ID") ? "" : Build.ID;
        public String buildDisplay = !hasBuildField("DISPLAY") ? "" : Build.DISPLAY;
        public String buildProduct = !hasBuildField("PRODUCT") ? "" : Build.PRODUCT;
        public String buildDevice = !hasBuildField("DEVICE") ? "" : Build.DEVICE;
        public String buildBoard = !hasBuildField("BOARD") ? "" : Build.BOARD;
        public String buildCpuAbi = !hasBuildField("CPU_ABI") ? "" : Build.CPU_ABI;
        public String buildCpuAbi2 = !hasBuildField("CPU_ABI2") ? "" : Build.CPU_ABI2;
        public String buildManufacturer = !hasBuildField("MANUFACTURER") ? "" : Build.MANUFACTURER;
        public String buildBrand = !hasBuildField("BRAND") ? "" : Build.BRAND;
        public String buildModel = !hasBuildField("MODEL") ? "" : Build.MODEL;
        public String buildBootloader = !hasBuildField("BOOTLOADER") ? "" : Build.BOOTLOADER;
        public String buildRadio = !hasBuildField("RADIO") ? "" : Build.RADIO;
        public String buildHardware = !hasBuildField("HARDWARE") ? "" : Build.HARDWARE;
        public String buildSerial = !hasBuildField("SERIAL") ? "" : Build.SERIAL;
        public String buildType = !hasBuildField("TYPE") ? "" : Build.TYPE;
        public String buildTags = !hasBuildField("TAGS") ? "" : Build.TAGS;
        public String buildFingerprint = !hasBuildField("FINGERPRINT") ? "" : Build.FINGERPRINT;
        /**
         * Missing numeric fields default to 0 here, and to -1 for the two SDK integers below.
         */
        public long buildTime = !hasBuildField("TIME") ? 0 : Build.TIME;
        public String buildUser = !hasBuildField("USER") ? "" : Build.USER;
        public String buildHost = !hasBuildField("HOST") ? "" : Build.HOST;

        public String buildVersionIncremental = !hasBuildVersionField("INCREMENTAL") ? "" : Build.VERSION.INCREMENTAL;
        public String buildVersionRelease = !hasBuildVersionField("RELEASE") ? "" : Build.VERSION.RELEASE;
        public String buildVersionBaseOs = !hasBuildVersionField("BASE_OS") ? "" : Build.VERSION.BASE_OS;
        public String buildVersionSecurityPatch = !hasBuildVersionField("SECURITY_PATCH") ? "" : Build.VERSION.SECURITY_PATCH;
        public String buildVersionSdk = !hasBuildVersionField("SDK") ? "" : Build.VERSION.SDK;
        public int buildVersionSdkInt = !hasBuildVersionField("SDK_INT") ? -1 : Build.VERSION.SDK_INT;
        public int buildVersionPreviewSdkInt = !hasBuildVersionField("PREVIEW_SDK_INT") ? -1 : Build.VERSION.PREVIEW_SDK_INT;
        public String buildVersionCodename = !hasBuildVersionField("CODENAME") ? "" : Build.VERSION.CODENAME;


        public DeviceInfoRecord(int type) {
            super(type);
        }

        /**
         * Only username is escaped; the other values are concatenated raw, and a null RunConfig
         * value appears as the text null. Every value, including build_time and the SDK integers,
         * is sent as a quoted string.
         */
        public String toString() {
            return "{\"run_code\":\"" + run_code +
                    "\",\"client_time\":\"" + client_time +
                    "\",\"type\":\"" + type +
                    "\",\"username\":" + JSONObject.quote(String.valueOf(username)) +
                    ",\"os_version\":\"" + osVersion +
                    "\",\"uuid\":\"" + uuid +
                    "\",\"mac\":\"" + mac +
                    "\",\"android_id\":\"" + androidId +
                    "\",\"ip\":\"" + ip +
                    "\",\"serial\":\"" + serial +
                    "\",\"imei\":\"" + imei +
                    "\",\"imsi\":\"" + imsi +
                    "\",\"build_id\":\"" + buildId +
                    "\",\"build_display\":\"" + buildDisplay +
                    "\",\"build_product\":\"" + buildProduct +
                    "\",\"build_device\":\"" + buildDevice +
                    "\",\"build_board\":\"" + buildBoard +
                    "\",\"build_cpu_abi\":\"" + buildCpuAbi +
                    "\",\"build_cpu_abi2\":\"" + buildCpuAbi2 +
                    "\",\"build_manufacturer\":\"" + buildManufacturer +
                    "\",\"build_brand\":\"" + buildBrand +
                    "\",\"build_model\":\"" + buildModel +
                    "\",\"build_bootloader\":\"" + buildBootloader +
                    "\",\"build_radio\":\"" + buildRadio +
                    "\",\"build_hardware\":\"" + buildHardware +
                    "\",\"build_serial\":\"" + buildSerial +
                    "\",\"build_type\":\"" + buildType +
                    "\",\"build_tags\":\"" + buildTags +
                    "\",\"build_fingerprint\":\"" + buildFingerprint +
                    "\",\"build_time\":\"" + buildTime +
                    "\",\"build_user\":\"" + buildUser +
                    "\",\"build_host\":\"" + buildHost +
                    "\",\"build_version_incremental\":\"" + buildVersionIncremental +
                    "\",\"build_version_release\":\"" + buildVersionRelease +
                    "\",\"build_version_base_os\":\"" + buildVersionBaseOs +
                    "\",\"build_version_security_patch\":\"" + buildVersionSecurityPatch +
                    "\",\"build_version_sdk\":\"" + buildVersionSdk +
                    "\",\"build_version_sdk_int\":\"" + buildVersionSdkInt +
                    "\",\"build_version_preview_sdk_int\":\"" + buildVersionPreviewSdkInt +
                    "\", \"build_version_codename\":\"" + buildVersionCodename + "\"}";
        }
    }


    /**
     * 检测android.os.Build是否有这个字段
     */
    private boolean hasBuildField(String fieldName) {
        // getDeclaredField throws NoSuchFieldException when the field is absent, which leaves
        // found false; the stack trace is printed each time, so a device missing a field logs once
        // per record built.
        boolean found = false;
        try {
            Build.class.getDeclaredField(fieldName);
            found = true;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }

    /**
     * 检测android.os.Build$VERSION是否有这个字段
     */
    private boolean hasBuildVersionField(String fieldName) {
        // Same presence check as hasBuildField, made against the nested Build.VERSION class.
        boolean found = false;
        try {
            Build.VERSION.class.getDeclaredField(fieldName);
            found = true;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }
}
