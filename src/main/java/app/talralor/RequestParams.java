/*
 * Builds parameter lists and web-page Bundles for the SDK's requests from static state in
 * RunConfig, ChannelInfo and DeviceInfo, read afresh on each call. Every list builder fills a
 * model, turns it into a JSON string (by JsonResourceUtils.toJson, or by hand in
 * achievementParams), encrypts it with DataEncryptor.encrypt and returns three KeyValue entries in
 * one order: appID, timestamp, data. The Bundle builders assemble a target URL and all pass
 * through jumpBundle, which folds the token and that URL into one encrypted, URL-encoded data
 * parameter on the jump endpoint. Called before login, a builder sends whatever RunConfig's token
 * and uid fields then hold.
 */
package app.talralor;

import android.os.Bundle;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.model.Mgyu666AchievementModel;
import com.sdk.gson.models.GetNewMsg;
import com.sdk.gson.models.LoginReport;
import com.sdk.gson.models.OcpcModel;
import com.sdk.gson.models.PhoneLogin;
import com.sdk.gson.models.RegisterAndLoginModel;
import com.sdk.gson.models.RegisterShanYanModel;
import com.sdk.gson.models.SupplementModel;
import com.sdk.gson.models.TimeReport;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class declares no fields, so calls do not depend on each other;
 * the only state read belongs to RunConfig, ChannelInfo, SdkCacheManager and DeviceInfo.
 */
public class RequestParams {

  //mac=xxx&serial=xxx&game_id=x
  public static String deviceQueryString() {
    // Values are appended exactly as RunConfig holds them, and string concatenation turns a null
    // into the text "null", so a null serial gives "mac=...&serial=null&game_id=...".
    StringBuilder sb = new StringBuilder();
    sb.append("mac=" + RunConfig.mac);
    sb.append("&serial=" + RunConfig.serial);
    sb.append("&game_id=" + RunConfig.gameID);
    return sb.toString();
  }

  //注册和登录 参数
  public static List<NameValuePair> registerAndLoginParams(String account_id, String password,
      String credential, String scode) {
    // A null password stays null in the model's pwd field; otherwise only the Md5Util.encode
    // result is stored, since the parameter itself is reassigned before the model is filled.
    if (password != null) {
      password = Md5Util.encode(password);
    }
    // The timestamp is read once and reused for the model's timestamp and for the outer timestamp
    // entry, so both carry the same string within one request.
    String timeStamp = Long.toString(DeviceInfo.currentTimeMillis());
    String vsg_sdk_gs_info = RunConfig.getPromoter();
    String promotion_data = RunConfig.getMedia();
    RegisterAndLoginModel model = new RegisterAndLoginModel();
    model.username = account_id;
    model.pwd = password;
    // credential is stored in the model's token field, and scode further down is sent unchanged.
    model.token = credential;
    model.gameid = RunConfig.gameID;
    model.timestamp = timeStamp;
    model.mac = RunConfig.mac;
    // imei and imsi become empty strings when null, while mac, serial, ip, uuid, oaid, vaid and
    // aaid are copied as they are, null included.
    model.imei = RunConfig.imei == null ? "" : RunConfig.imei;
    model.imsi = RunConfig.imsi == null ? "" : RunConfig.imsi;
    model.serial = RunConfig.serial;
    model.ip = RunConfig.ip;
    model.uuid = RunConfig.uuid;
    model.promotion_data = promotion_data;
    model.vsg_sdk_gs_info = vsg_sdk_gs_info;
    model.scode = scode;
    model.oaid = RunConfig.oaid;
    model.vaid = RunConfig.vaid;
    model.aaid = RunConfig.aaid;
    model.device_version = DeviceInfo.getDeviceVersion();
    model.device_manufacturer = DeviceInfo.getDeviceManufacturer();
    model.device_model = DeviceInfo.getDeviceModel();
    model.pixel = RunConfig.pixel;
    model.random_uuid = SdkCacheManager.getInstance().getUuid();
    // hd and hdt are set only when ChannelInfo.hdEnabled is true; when it is false the two fields
    // keep whatever a new model holds.
    if(ChannelInfo.hdEnabled){
      model.hd = "1";
      model.hdt = ChannelInfo.hdType;
    }
    String data = JsonResourceUtils.toJson(model);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new KeyValue("appID", RunConfig.appID));
    params.add(new KeyValue("timestamp", timeStamp));
    // Only the data entry goes through DataEncryptor.encrypt; appID and timestamp travel as plain
    // values beside it, and KeyValue instances are accepted here because the list's element type
    // is NameValuePair.
    params.add(new KeyValue("data", DataEncryptor.encrypt(data)));
    return params;
  }

  //获取山验SDK的token 通知服务器返回账号信息
  public static List<NameValuePair> shanYanParams(JSONObject object) {
    String timeStamp = Long.toString(DeviceInfo.currentTimeMillis());
    String vsg_sdk_gs_info = RunConfig.getPromoter();
    String promotion_data = RunConfig.getMedia();
    RegisterShanYanModel model = new RegisterShanYanModel();
    model.gameid = RunConfig.gameID;
    model.timestamp = timeStamp;
    model.mac = RunConfig.mac;
    model.imei = RunConfig.imei == null ? "" : RunConfig.imei;
    model.imsi = RunConfig.imsi == null ? "" : RunConfig.imsi;
    model.serial = RunConfig.serial;
    model.ip = RunConfig.ip;
    model.uuid = RunConfig.uuid;
    model.promotion_data = promotion_data;
    model.vsg_sdk_gs_info = vsg_sdk_gs_info;
    model.oaid = RunConfig.oaid;
    model.vaid = RunConfig.vaid;
    model.aaid = RunConfig.aaid;
    model.device_version = DeviceInfo.getDeviceVersion();
    model.device_manufacturer = DeviceInfo.getDeviceManufacturer();
    model.device_model = DeviceInfo.getDeviceModel();
    model.pixel = RunConfig.pixel;
    model.random_uuid = SdkCacheManager.getInstance().getUuid();
    if(ChannelInfo.hdEnabled){
      model.hd = "1";
      model.hdt = ChannelInfo.hdType;
    }
    // A null object throws NullPointerException at the first getString, which this catch does not
    // handle; a missing key throws JSONException, which leaves that field and every later one in
    // this block unset while the request is still built and returned.
    try {
      model.appId = object.getString("appId");
      model.accessToken = object.getString("accessToken");
      model.telecom = object.getString("telecom");
      // This overwrites the timestamp set from DeviceInfo above, so the model sends the object's
      // timestamp while the outer timestamp entry still carries the local one.
      model.timestamp = object.getString("timestamp");
      model.randoms = object.getString("randoms");
      model.version = object.getString("version");
      model.sign = object.getString("sign");
      model.device = object.getString("device");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    String data = JsonResourceUtils.toJson(model);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new KeyValue("appID", RunConfig.appID));
    params.add(new KeyValue("timestamp", timeStamp));
    params.add(new KeyValue("data", DataEncryptor.encrypt(data)));
    return params;
  }

  //验证码登录 参数
  public static List<NameValuePair> phoneLoginParams(String login_username, String login_vcode,
      String login_npwd) {
    // The new-password argument is encoded only when present, so a null login_npwd reaches the
    // model's npwd as null.
    if (login_npwd != null) {
      login_npwd = Md5Util.encode(login_npwd);
    }
    String timeStamp = Long.toString(DeviceInfo.currentTimeMillis());
    String vsg_sdk_gs_info = RunConfig.getPromoter();
    String promotion_data = RunConfig.getMedia();
    PhoneLogin model = new PhoneLogin();
    model.username = login_username;
    model.vcode = login_vcode;
    model.npwd = login_npwd;
    // account_type is the fixed string "1" on every call of this method.
    model.account_type = "1";
    model.gameid = RunConfig.gameID;
    model.timestamp = timeStamp;
    model.mac = RunConfig.mac;
    model.serial = RunConfig.serial;
    model.imei = RunConfig.imei == null ? "" : RunConfig.imei;
    model.imsi = RunConfig.imsi == null ? "" : RunConfig.imsi;
    model.ip = RunConfig.ip;
    model.uuid = RunConfig.uuid;
    model.promotion_data = promotion_data;
    model.vsg_sdk_gs_info = vsg_sdk_gs_info;
    model.oaid = RunConfig.oaid;
    model.vaid = RunConfig.vaid;
    model.aaid = RunConfig.aaid;
    model.device_version = DeviceInfo.getDeviceVersion();
    model.device_manufacturer = DeviceInfo.getDeviceManufacturer();
    model.device_model = DeviceInfo.getDeviceModel();
    model.pixel = RunConfig.pixel;
    model.random_uuid = SdkCacheManager.getInstance().getUuid();
    if(ChannelInfo.hdEnabled){
      model.hd = "1";
      model.hdt = ChannelInfo.hdType;
    }
    String data = JsonResourceUtils.toJson(model);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new KeyValue("appID", RunConfig.appID));
    params.add(new KeyValue("timestamp", timeStamp));
    params.add(new KeyValue("data", DataEncryptor.encrypt(data)));
    return params;
  }

  //验证码内部临时登录
  public static List<NameValuePair> phoneTempLoginParams(String username, String time) {
    // The local timestamp is used only for the outer entry; the model itself gets no timestamp,
    // gameid or device fields, just temp, username and the two promotion strings.
    String timeStamp = Long.toString(DeviceInfo.currentTimeMillis());
    String vsg_sdk_gs_info = RunConfig.getPromoter();
    String promotion_data = RunConfig.getMedia();
    PhoneLogin model = new PhoneLogin();
    // The time argument is stored in temp as given, without any conversion.
    model.temp = time;
    model.username = username;
    model.promotion_data = promotion_data;
    model.vsg_sdk_gs_info = vsg_sdk_gs_info;
    String data = JsonResourceUtils.toJson(model);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new KeyValue("appID", RunConfig.appID));
    params.add(new KeyValue("timestamp", timeStamp));
    params.add(new KeyValue("data", DataEncryptor.encrypt(data)));
    return params;
  }

  //启动游戏日志 参数
  public static List<NameValuePair> gameStartedParams() {
    String timeStamp = Long.toString(DeviceInfo.currentTimeMillis());
    String vsg_sdk_gs_info = RunConfig.getPromoter();
    String promotion_data = RunConfig.getMedia();
    TimeReport model = new TimeReport();
    model.gameid = RunConfig.gameID;
    model.mac = RunConfig.mac;
    model.imei = RunConfig.imei == null ? "" : RunConfig.imei;
    model.imsi = RunConfig.imsi == null ? "" : RunConfig.imsi;
    model.serial = RunConfig.serial;
    model.ip = RunConfig.ip;
    model.uuid = RunConfig.uuid;
    model.timestamp = timeStamp;
    model.promotion_data = promotion_data;
    model.vsg_sdk_gs_info = vsg_sdk_gs_info;
    model.oaid = RunConfig.oaid;
    model.vaid = RunConfig.vaid;
    model.aaid = RunConfig.aaid;
    model.device_version = DeviceInfo.getDeviceVersion();
    model.device_manufacturer = DeviceInfo.getDeviceManufacturer();
    model.device_model = DeviceInfo.getDeviceModel();
    model.pixel = RunConfig.pixel;
    model.random_uuid = SdkCacheManager.getInstance().getUuid();
    if(ChannelInfo.hdEnabled){
      model.hd = "1";
      model.hdt = ChannelInfo.hdType;
    }
    String data = JsonResourceUtils.toJson(model);
    // Logger receives the JSON before it is encrypted, so the log shows the same field values that
    // the data entry carries in encrypted form.
    Logger.log("getStartedParams=============: data" + data);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new KeyValue("appID", RunConfig.appID));
    params.add(new KeyValue("timestamp", timeStamp));
    params.add(new KeyValue("data",DataEncryptor.encrypt(data)));
    return params;
  }

  //通知服务器验证token 参数
  public static List<NameValuePair> tokenVerifyParams() {
    // Only token, uuid, mac and gameid are set; the token is read from RunConfig.userToken at call
    // time, so a call before login sends whatever that field then holds.
    String timeStamp = Long.toString(DeviceInfo.currentTimeMillis());
    RegisterAndLoginModel model = new RegisterAndLoginModel();
    model.token = RunConfig.userToken;
    model.uuid = RunConfig.uuid;
    model.mac = RunConfig.mac;
    model.gameid = RunConfig.gameID;
    String data = JsonResourceUtils.toJson(model);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new KeyValue("appID", RunConfig.appID));
    params.add(new KeyValue("timestamp", timeStamp));
    params.add(new KeyValue("data", DataEncryptor.encrypt(data)));
    return params;
  }

  //客户端上报补发渠道状态参数
  public static List<NameValuePair> supplementStatusParams() {
    String timeStamp = Long.toString(DeviceInfo.currentTimeMillis());
    SupplementModel model = new SupplementModel();
    // status is the fixed string "1"; mediaSupplementParams builds the same model without status
    // or supplement_id.
    model.status = "1";
    model.supplement_id = RunConfig.supplement_id;
    model.promotion_data = RunConfig.getMedia();
    String data = JsonResourceUtils.toJson(model);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new KeyValue("appID", RunConfig.appID));
    params.add(new KeyValue("timestamp", timeStamp));
    params.add(new KeyValue("data",DataEncryptor.encrypt(data)));
    return params;
  }

  //媒量服务器补发查询上报参数
  public static List<NameValuePair> mediaSupplementParams() {
    String timeStamp = Long.toString(DeviceInfo.currentTimeMillis());
    // Only promotion_data is set, so this payload carries the media string and no device or user
    // fields.
    SupplementModel model = new SupplementModel();
    model.promotion_data = RunConfig.getMedia();
    String data = JsonResourceUtils.toJson(model);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new KeyValue("appID", RunConfig.appID));
    params.add(new KeyValue("timestamp", timeStamp));
    params.add(new KeyValue("data",DataEncryptor.encrypt(data)));
    return params;
  }

  //ocpc 相关 参数
  public static List<NameValuePair> ocpcParams(String type, String loginUid, int supplement) {
    // Unlike most builders here, the model gets no timestamp, no gameid and no hd or hdt fields,
    // whatever ChannelInfo.hdEnabled holds.
    String timeStamp = Long.toString(DeviceInfo.currentTimeMillis());
    OcpcModel model = new OcpcModel();

    String promotion_data = RunConfig.getMedia();
    String vsg_sdk_gs_info = RunConfig.getPromoter();
    model.type = type;
    // uid always comes from RunConfig.userUID; the loginUid argument goes into the data field
    // instead, and the int supplement is copied unchanged.
    model.uid = RunConfig.userUID;
    model.data = loginUid;
    model.supplement = supplement;
    model.promotion_data = promotion_data;
    model.mac = RunConfig.mac;
    model.serial = RunConfig.serial;
    model.imei = RunConfig.imei == null ? "" : RunConfig.imei;
    model.imsi = RunConfig.imsi == null ? "" : RunConfig.imsi;
    model.ip = RunConfig.ip;
    model.uuid = RunConfig.uuid;
    model.vsg_sdk_gs_info = vsg_sdk_gs_info;
    model.oaid = RunConfig.oaid;
    model.vaid = RunConfig.vaid;
    model.aaid = RunConfig.aaid;
    model.device_version = DeviceInfo.getDeviceVersion();
    model.device_manufacturer = DeviceInfo.getDeviceManufacturer();
    model.device_model = DeviceInfo.getDeviceModel();
    model.pixel = RunConfig.pixel;
    model.random_uuid = SdkCacheManager.getInstance().getUuid();
    String data = JsonResourceUtils.toJson(model);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new KeyValue("appID", RunConfig.appID));
    params.add(new KeyValue("timestamp", timeStamp));
    params.add(new KeyValue("data",DataEncryptor.encrypt(data)));
    return params;
  }

  //查询当前token时效 参数
  public static List<NameValuePair> tokenTimeParams() {
    String timeStamp = Long.toString(DeviceInfo.currentTimeMillis());
    RegisterAndLoginModel model = new RegisterAndLoginModel();
    model.token = RunConfig.userToken;
    model.uuid = RunConfig.uuid;
    model.mac = RunConfig.mac;
    // time is the fixed string "300" on every call, alongside the current token, uuid, mac and
    // gameid.
    model.time = "300";
    model.gameid = RunConfig.gameID;

    String data = JsonResourceUtils.toJson(model);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new KeyValue("appID", RunConfig.appID));
    params.add(new KeyValue("timestamp", timeStamp));
    params.add(new KeyValue("data", DataEncryptor.encrypt(data)));
    return params;
  }

  //登出发送日志
  public static List<NameValuePair> destroyParams(String startReportId) {
    String timeStamp = Long.toString(DeviceInfo.currentTimeMillis());
    String vsg_sdk_gs_info = RunConfig.getPromoter();
    String promotion_data = RunConfig.getMedia();
    TimeReport model = new TimeReport();
    // startReportId is sent as the model's id. gameid and device fields are not set for this report.
    model.id = startReportId;
    // uid is read from RunConfig.userUID when the report is built, not when the start report with
    // startReportId was made.
    model.uid = RunConfig.userUID;
    model.timestamp = timeStamp;
    model.promotion_data = promotion_data;
    model.vsg_sdk_gs_info = vsg_sdk_gs_info;
    if(ChannelInfo.hdEnabled){
      model.hd = "1";
      model.hdt = ChannelInfo.hdType;
    }
    String data = JsonResourceUtils.toJson(model);
    Logger.log("getDestroyParams=============: data" + data);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new KeyValue("appID", RunConfig.appID));
    params.add(new KeyValue("timestamp", timeStamp));
    params.add(new KeyValue("data",DataEncryptor.encrypt(data)));
    return params;
  }


  //获取公告信息
  public static List<NameValuePair> noticeParams() {
    String vsg_sdk_gs_info = RunConfig.getPromoter();
    String promotion_data = RunConfig.getMedia();
    String timeStamp = Long.toString(DeviceInfo.currentTimeMillis());
    // Same model as gameStartedParams but without oaid, vaid, aaid, the device version,
    // manufacturer and model, pixel or random_uuid.
    TimeReport model = new TimeReport();
    model.uuid = RunConfig.uuid;
    model.mac = RunConfig.mac;
    model.imei = RunConfig.imei == null ? "" : RunConfig.imei;
    model.imsi = RunConfig.imsi == null ? "" : RunConfig.imsi;
    model.serial = RunConfig.serial;
    model.ip = RunConfig.ip;
    model.gameid = RunConfig.gameID;
    model.timestamp = timeStamp;
    model.promotion_data = promotion_data;
    model.vsg_sdk_gs_info = vsg_sdk_gs_info;
    if(ChannelInfo.hdEnabled){
      model.hd = "1";
      model.hdt = ChannelInfo.hdType;
    }
    String data = JsonResourceUtils.toJson(model);
    Logger.log("getNoticeParams=============: data" + data);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new KeyValue("appID", RunConfig.appID));
    params.add(new KeyValue("timestamp", timeStamp));
    params.add(new KeyValue("data", DataEncryptor.encrypt(data)));
    return params;
  }

  //角色信息上报 参数
  public static List<NameValuePair> achievementParams(Mgyu666AchievementModel amodel){
    // amodel must not be null; a null throws NullPointerException at this first getter, before any
    // JSON is built.
    String roleId = amodel.getRoleId();//角色id
    String roleName = amodel.getRoleName(); //角色名称
    String serverID = amodel.getServerID(); //服务器ID
    String serverName = amodel.getServerName();
    String openUID = amodel.getOpenUID();
    String roleCTime = amodel.getRoleCTime();
    String roleLevelMTime = amodel.getRoleLevelMTime();
    int level = amodel.getLevel();   //角色等级
    int dataType = amodel.getDataType();

    Map<String, String> map = new HashMap<String, String>();
    map.put("角色等级", String.valueOf(level));
    map.put("角色所在服务器", serverID);

    String timeStamp = Long.toString(DeviceInfo.currentTimeMillis());
    // The JSON is assembled by hand; the game's and the user's strings are quoted with their escapes.
    // Non-string values such as level are also written as quoted strings.
    StringBuilder sb = new StringBuilder();
    sb.append("{");
    sb.append("\"uid\":").append("\"").append(RunConfig.userUID).append("\",");
    // String.valueOf turns a null into the text "null", so a missing userName or role field is
    // sent as the quoted string "null", never as JSON null.
    sb.append("\"userName\":").append(JSONObject.quote(String.valueOf(RunConfig.userName))).append(",");
    sb.append("\"roleID\":").append(JSONObject.quote(String.valueOf(roleId))).append(",");
    sb.append("\"roleName\":").append(JSONObject.quote(String.valueOf(roleName))).append(",");
    sb.append("\"gameID\":").append("\"").append(RunConfig.gameID).append("\",");
    sb.append("\"serverID\":").append(JSONObject.quote(String.valueOf(serverID))).append(",");
    sb.append("\"serverName\":").append(JSONObject.quote(String.valueOf(serverName))).append(",");
    sb.append("\"roleLevel\":").append("\"").append(level).append("\",");
    sb.append("\"timestamp\":").append("\"").append(timeStamp).append("\", ");
    sb.append("\"roleCTime\":").append(JSONObject.quote(String.valueOf(roleCTime))).append(", ");
    sb.append("\"roleLevelMTime\":").append(JSONObject.quote(String.valueOf(roleLevelMTime))).append(", ");
    // The int dataType is written inside quotes, e.g. dataType 2 gives "dataType":"2", in the same
    // way as roleLevel.
    sb.append("\"dataType\":").append("\"").append(dataType).append("\", ");
    // flattenJson gives the media's "key":"value" members with no leading comma, or "" when there
    // is no media data.
    String media = JsonResourceUtils.flattenJson(RunConfig.getMedia());
    // The comma after openUID is added only when media is non-empty, e.g. openUID "u1" with no
    // media ends the object as "openUID":"u1"}, so no trailing comma appears.
    sb.append("\"openUID\":").append(JSONObject.quote(String.valueOf(openUID))).append(media.isEmpty() ? "" : ",");
    sb.append(media);
    sb.append("}");
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new KeyValue("appID", RunConfig.appID));
    params.add(new KeyValue("timestamp", timeStamp));
    // The hand-built string, not JsonResourceUtils.toJson, is what gets encrypted, so any field
    // added to this payload has to be appended to sb above.
    params.add(new KeyValue("data", DataEncryptor.encrypt(sb.toString())));
    return params;
  }

  //加密后的支付地址
  public static Bundle payUrlBundle(String data) throws JSONException {
    // data must parse as a JSON object; otherwise JSONException leaves the method before any URL
    // or timestamp is made.
    JSONObject jsonObject = new JSONObject(data);
    Bundle arguments = JsonResourceUtils.jsonToBundle(jsonObject);
    String timeStamp = Long.toString(DeviceInfo.currentTimeMillis());
    StringBuilder sb = new StringBuilder();
    sb.append(Constant.HTTP_PAY);
    sb.append("?gid=").append(RunConfig.gameID);
    // openUID and game_trade_no are read from the converted Bundle and appended as they are; a
    // missing key makes Bundle.getString return null, which is appended as the text "null".
    sb.append("&openuid=").append(arguments.getString("openUID"));
    sb.append("&game_trade_no=").append(arguments.getString("game_trade_no"));

    Bundle payUrlBundle = jumpBundle(sb.toString(), timeStamp);
    // Only this builder sets tag, "pay"; every other Bundle here holds just the url key written by
    // jumpBundle.
    payUrlBundle.putString("tag", "pay");
    return payUrlBundle;
  }

  //弹窗页面
  public static Bundle popWebviewBundle() {
    String timeStamp = Long.toString(DeviceInfo.currentTimeMillis());
    StringBuilder sb = new StringBuilder();
    sb.append(Constant.HTTP_POP_WEBVIEW_NORMAL);
    // The time query value and the timestamp passed to jumpBundle are the same string, so the page
    // URL and the outer jump URL carry one moment.
    sb.append("?uid=").append(RunConfig.userUID);
    sb.append("&time=").append(timeStamp);
    sb.append("&game_id=").append(RunConfig.gameID);
    sb.append("&sdkvervion=").append(RunConfig.SDK_VERSION);
    return jumpBundle(sb.toString(), timeStamp);
  }

  //用户中心
  public static Bundle userCenterBundle() {
    String timeStamp = Long.toString(DeviceInfo.currentTimeMillis());
    StringBuilder sb = new StringBuilder();
    // Same query layout as popWebviewBundle: uid, time, game_id and sdkvervion; only the base URL
    // constant differs.
    sb.append(Constant.HTTP_USER_CENTER);
    sb.append("?uid=").append(RunConfig.userUID);
    sb.append("&time=").append(timeStamp);
    sb.append("&game_id=").append(RunConfig.gameID);
    sb.append("&sdkvervion=").append(RunConfig.SDK_VERSION);
    return jumpBundle(sb.toString(), timeStamp);
  }

  //客户服务
  public static Bundle customerServiceBundle() {
    String timeStamp = Long.toString(DeviceInfo.currentTimeMillis());
    StringBuilder sb = new StringBuilder();
    // Same query layout as popWebviewBundle and userCenterBundle, with Constant.HTTP_KEFU as the
    // base.
    sb.append(Constant.HTTP_KEFU);
    sb.append("?uid=").append(RunConfig.userUID);
    sb.append("&time=").append(timeStamp);
    sb.append("&game_id=").append(RunConfig.gameID);
    sb.append("&sdkvervion=").append(RunConfig.SDK_VERSION);
    return jumpBundle(sb.toString(), timeStamp);
  }

  //红包页面
  public static Bundle redBagBundle() {
    String timeStamp = Long.toString(DeviceInfo.currentTimeMillis());
    StringBuilder sb = new StringBuilder();
    // No uid, time or version parameters are appended, so the constant goes to jumpBundle as it is
    // and timeStamp appears only in the outer jump URL.
    sb.append(Constant.HTTP_RED_BAG_WEBVIEW_NORMAL);

    return jumpBundle(sb.toString(), timeStamp);
  }

  public static Bundle webUrlBundle(String url) {
    String timeStamp = Long.toString(DeviceInfo.currentTimeMillis());
    StringBuilder sb = new StringBuilder();
    sb.append(url);
    // Any "?" in url makes & the first separator, e.g. "h/p?a=1" becomes "h/p?a=1&uid=...", while
    // "h/p" becomes "h/p?uid=..."; no game_id is added on either path, and a null url throws
    // NullPointerException here.
    if(url.contains("?")){
      sb.append("&uid=").append(RunConfig.userUID);
      sb.append("&time=").append(timeStamp);
      sb.append("&sdkvervion=").append(RunConfig.SDK_VERSION);
    }else{
      sb.append("?uid=").append(RunConfig.userUID);
      sb.append("&time=").append(timeStamp);
      sb.append("&sdkvervion=").append(RunConfig.SDK_VERSION);
    }

    return jumpBundle(sb.toString(), timeStamp);
  }

  //将目标地址与token加密后拼成跳转页面地址
  private static Bundle jumpBundle(String url, String timeStamp) {
    Logger.log("===================跳转链接：" + url);
    // The target URL goes through JSONObject.quote, so a quote or backslash in it stays inside
    // the string. The token goes in unescaped.
    String json = "{\"token\":\"" + RunConfig.userToken + "\",\"jump_url\":" + JSONObject.quote(url) + "}";
    // The token and the target URL leave this method only in encrypted form inside data.
    String data = DataEncryptor.encrypt(json);
    try {
      // URL encoding keeps the encrypted text intact as one query value; UTF-8 is a standard Java
      // charset, so the catch is not reached in practice, but if it were, data would stay
      // unencoded and the URL would still be built.
      data = URLEncoder.encode(data, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    Logger.log("加密跳转参数：" + data);
    // The outer URL repeats the appID, timestamp and data trio used by the list builders, here as
    // query parameters on Constant.HTTP_JUMP.
    String jumpUrl = Constant.HTTP_JUMP + "?appID=" + RunConfig.appID + "&timestamp=" + timeStamp + "&data=" + data;
    Logger.log("跳转页面：" + jumpUrl);
    Bundle bundle = new Bundle();
    // Callers read the result under the key "url"; payUrlBundle adds "tag" to this same Bundle
    // afterwards.
    bundle.putString("url", jumpUrl);
    return bundle;
  }

  //客户端启动，上报登录结果
  public static List<NameValuePair> loginCallbackParams(int step, Long loginTime) {
    String timeStamp = Long.toString(DeviceInfo.currentTimeMillis());
    String vsg_sdk_gs_info = RunConfig.getPromoter();
    String promotion_data = RunConfig.getMedia();
    LoginReport model = new LoginReport();

    model.token = RunConfig.userToken;
    // A null loginTime gives dateline "null". In the else branch, a null loginTime throws a
    // NullPointerException when it is unboxed.
    model.dateline = String.valueOf(loginTime);
    // Step 1 sends the identity and promotion fields. Any other step sends only the elapsed time
    // now - loginTime in milliseconds. For example, loginTime 1000 read at 4500 gives az_time "3500".
    if (step == 1){

      model.gameid = RunConfig.gameID;
      model.mac = RunConfig.mac;
      model.uuid = RunConfig.uuid;
      // Unlike the other builders, imei and imsi are copied without the null-to-empty
      // substitution, so a null stays null in this payload.
      model.imei = RunConfig.imei;
      model.imsi = RunConfig.imsi;
      model.promotion_data = promotion_data;
      model.vsg_sdk_gs_info = vsg_sdk_gs_info;
      if(ChannelInfo.hdEnabled){
        model.hd = "1";
        model.hdt = ChannelInfo.hdType;
      }
    }else {
      // This uses System.currentTimeMillis rather than DeviceInfo, so it may not match the clock
      // behind the timestamp field.
      long now = System.currentTimeMillis();
      model.az_time = String.valueOf(now - loginTime);
    }
    String data = JsonResourceUtils.toJson(model);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new KeyValue("appID", RunConfig.appID));
    params.add(new KeyValue("timestamp", timeStamp));
    params.add(new KeyValue("data", DataEncryptor.encrypt(data)));
    // The log line serializes the outgoing list itself, so it shows the plain appID and timestamp
    // next to the already encrypted data.
    Logger.log("getLoginCallbackParams   json=============: " + JsonResourceUtils.toJson(params));
    return params;
  }

  //获取这个账号的未读消息  参数
  public static List<NameValuePair> newMsgParams() {
    String timeStamp = Long.toString(DeviceInfo.currentTimeMillis());
    String vsg_sdk_gs_info = RunConfig.getPromoter();
    String promotion_data = RunConfig.getMedia();
    GetNewMsg model = new GetNewMsg();

    // The token goes with gameid, device and promotion fields, but not oaid, vaid, aaid, the
    // device version, manufacturer and model, pixel or random_uuid.
    model.token = RunConfig.userToken;
    model.gameid = RunConfig.gameID;
    model.mac = RunConfig.mac;
    model.imei = RunConfig.imei == null ? "" : RunConfig.imei;
    model.imsi = RunConfig.imsi == null ? "" : RunConfig.imsi;
    model.serial = RunConfig.serial;
    model.ip = RunConfig.ip;
    model.uuid = RunConfig.uuid;

    model.timestamp = timeStamp;
    model.promotion_data = promotion_data;
    model.vsg_sdk_gs_info = vsg_sdk_gs_info;
    if(ChannelInfo.hdEnabled){
      model.hd = "1";
      model.hdt = ChannelInfo.hdType;
    }

    String data = JsonResourceUtils.toJson(model);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new KeyValue("appID", RunConfig.appID));
    params.add(new KeyValue("timestamp", timeStamp));
    params.add(new KeyValue("data", DataEncryptor.encrypt(data)));
    return params;
  }
}
