/*
 * Holds the SDK's process-wide configuration in mutable static fields: server base addresses,
 * polling intervals, manifest meta-data key names, device identifiers, session values, and update
 * and debug switches, plus promotion values behind accessors. Other classes read and write these
 * fields directly. Constant derives its URLs from the base addresses when it first initializes, so
 * a change to a base only takes effect if made before that. The static helpers create ids: a debug
 * id fixed when the class loads, and an MD5-based monitor id built on each call.
 */
package com.pritedex.sdk.base;

import app.talralor.Md5Util;

import com.pritedex.sdk.view.VsgWebViewActivity;

import java.util.Random;

public class RunConfig {
    public static String HTTP_PAY = "https://pay.sdk-portal.example/sdkv2/pay";//支付地址
    public static String VSG_SDK_PASSPOR = "https://passport.sdk-portal.example";//passport地址
    public static String PRITEDEX_SDK_WWW = "https://www.sdk-portal.example";//www地址
    //查询新消息的间隔时间
    public static long msgIntervalTime = 60 * 1000;//单位是毫秒
    public static long msgFailIntervalTime = 10 * 1000;//单位是毫秒
    public static boolean SDK_PLAN_AD_PUT = true;//默认开启表投放

    /**
     * 配置文件的配置
     */
    public static String SDK_PRE_NAME = "pritedex";//SDK的预前缀名
    //渠道名称
    public static String SDK_CHINA_NAME = "";
    /*----------------------------------------------------------------------------------------*/
    //官方appID
    public static String appID;//官方给予
    //官方appKey
    public static String appKey;//官方给予
    public static String userName;//用户名
    public static String gameID;//游戏id
    public static String GAME_VERSION = "";//当前游戏版本
    public static final String account_type = "1";

    public static String androidID;//设备的androidID
    public static String aaid,
    udid,
    vaid,
    oaid,
    uuid,
    serial,
    imei,
    imsi,
    ip,
    mac,
    pixel,
    client_ip,
    supplement_id;
    public static String openUID;//用户使用的openUID
    public static String userUID;//用户使用的UID
    public static String userToken;//用户的userToken
    public static int popPosition;//浮标位置
    public static boolean isShanYan = false;//默认没有闪验的渠道
    /**
     * A non-final Class value, so another Activity class can be assigned in its place. It defaults
     * to VsgWebViewActivity.
     */
    public static Class CLASS_ACTIVITY_WEB_VIEW = VsgWebViewActivity.class;//webview 页面
    public static boolean SDK_CAPTCHA_SWITCH = false;//SDK验证码开关，默认关闭

    //SDK版本
    public static String SDK_VERSION = "v1.2.5";


    /*-----------------------------------------文件存放名字------------------------------------*/
    //游戏设备上存储的gs信息文件
    public static String GS_INFO_FILE_NAME = "vsg_sdk_gs_info.json";
    public static String MEDIA_FILE_NAME = "promotion_data.json";
    public static String PIC_HORIZONTAL_NAME = "vsg_sdk_horizontal_";
    public static String PIC_VERTICAL_NAME = "vsg_sdk_vertical_";
    /**
     * The pop window and the activity page register under the same JavaScript name, "TalraLor".
     * Renaming one without the other makes the two pages expose different names.
     */
    public static String SDK_WEB_JS_CALL_POP = "TalraLor";
    /**
     * The notice page registers under a different name, 'FromSDK', from the pop and activity
     * pages.
     */
    public static String SDK_WEB_JS_CALL_NOTICE = "FromSDK";
    public static String SDK_WEB_JS_CALL_ACTIVITY = "TalraLor";

    /*-----------------------------------------AndroidManifest配置文件名字------------------------------------*/
    //固定的applicationID
    public static String META_DATA_NAME_APP_ID = "Vsg_appID";
    public static String META_DATA_NAME_APP_KEY = "Vsg_appKey";
    public static String META_DATA_NAME_GAME_ID = "Vsg_gameID";

    /* 联运 */
    public static String META_DATA_KUAI_SHOU_APPID = "KS_appId";
    public static String META_DATA_KUAI_SHOU_APPCHANNEL = "KS_appChannel";
    public static String META_DATA_KUAI_SHOU_APPNAME = "KS_appName";
    public static String META_DATA_SHAN_YAN_APPID = "SY_appId";
    public static String META_DATA_SHAN_YAN_APPKEY = "SY_appKey";
    public static String META_DATA_GUANG_DIAN_TONG_APPID = "GDT_appId";
    public static String META_DATA_GUANG_DIAN_TONG_APPKEY = "GDT_appKey";
    public static String META_DATA_GUANG_DIAN_TONG_APPCHANNEL = "GDT_appChannel";

    /*----------------------------------------------------------------------------------------------------------*/

    /*---------------------------------------------推广参数------------------------------------------*/
    private static String media;
    private static String promoter;
    public static String Customer_Call_Phone = "";
    /*---------------------------------------------推广参数------------------------------------------*/

    /*--------------------------------------------------SDK出异常了的问题反馈id-----------------------------------------------------------*/
    public static String SDK_DEBUG_ID = getDebugId();
    public static boolean SDK_DEBUG_MODE = false;
    /*--------------------------------------------------APP监控反馈id-----------------------------------------------------------*/
    public static String SDK_APP_MONITOR_ID;
    public static boolean SDK_MONITOR_MODE = false;

    public static String SDK_UPDATE_URL;
    public static String SDK_UPDATE_ID;
    public static String SDK_UPDATE_HASH;
    public static String SDK_UPDATE_VERSION;
    public static String SDK_UPDATE_MODEL;
    public static String SDK_UPDATE_BODY;
    public static boolean SDK_UPDATE_SWITCH = false;

    /**
     * Appends a four-digit number to the current time in milliseconds. nextInt(9999) yields 0 to
     * 9998, and taking it modulo 9000 and adding 1000 maps that into 1000 to 9999. For example,
     * 9500 becomes 500 and then 1500, so the suffix always has exactly four digits.
     */
    public static String getDebugId() {
        //随机生成四位数值
        int random = new Random().nextInt(9999);
        random = random % 9000 + 1000;
        return System.currentTimeMillis() + String.valueOf(random);
    }

    public static String getAppMonitorId() {
        // Hashes the current milliseconds concatenated with uuid, so each call gives a new value.
        // If uuid is still null, Java string concatenation inserts the text 'null', and the id
        // then varies only with the time.
        return Md5Util.encode(System.currentTimeMillis() + uuid);
    }

    /*---------------------------------------------推广id------------------------------------------*/
    public static String getPromoter() {
        return promoter == null ? "lost" : promoter;
    }

    public static void setPromoter(String promoter) {
        RunConfig.promoter = promoter;
    }

    /**
     * Uses the same 'lost' fallback as getPromoter, applied to the media value.
     */
    public static String getMedia() {
        return media == null ? "lost" : media;
    }

    public static void setMedia(String media) {
        RunConfig.media = media;
    }
}
