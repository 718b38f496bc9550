/*
 * Builds the SDK's server URLs and local storage paths as constants by appending fixed paths to
 * the pay, passport and www base addresses and the prefix held in RunConfig, and recognises SDK
 * pages by host. Every constant is computed once, when this class is first initialized, from
 * whatever RunConfig holds at that moment. Changing RunConfig's base fields later leaves these
 * values unchanged, so any override of the bases has to happen before this class is first touched.
 * isSdkPage compares a url only against the scheme and host of the three bases.
 */
package com.pritedex.sdk.base;

import android.net.Uri;
import android.os.Environment;

public class Constant {

    /**
     * SDK服务器参数
     */
    public static final String HTTP_PAY = RunConfig.HTTP_PAY;
    public static final String VSG_SDK_PASSPOR = RunConfig.VSG_SDK_PASSPOR;
    /**
     * Passport routes come in two forms, some through '/index.php/...' and some directly under
     * '/sdkv2' or '/api'. Each constant keeps exactly the form shown.
     */
    public static final String HTTP_POP_WEBVIEW_NORMAL = VSG_SDK_PASSPOR + "/index.php/sdkv3/user/index";
    //客服和玩家中心地址
    public static final String HTTP_USER_CENTER = VSG_SDK_PASSPOR + "/index.php/cps/user/info";
    public static final String HTTP_KEFU = VSG_SDK_PASSPOR + "/index.php/cps/question";

    public static final String HTTP_RED_BAG_WEBVIEW_NORMAL = VSG_SDK_PASSPOR + "/sdkv3/gact/money_index";//红包活动地址V3
    public static final String HTTP_VERIFCODE = VSG_SDK_PASSPOR + "/sdkv2/member/code";//获取验证码
    public static final String HTTP_LOGIN = VSG_SDK_PASSPOR + "/sdkv2/member/login";//账号登录
    public static final String HTTP_AUTO_LOGIN = VSG_SDK_PASSPOR + "/sdkv2/member/token";//App启动时timeToken自动登录
    public static final String SMS_LOGIN = VSG_SDK_PASSPOR + "/sdkv2/member/vlogin";//手机号登录
    public static final String ONE_KEY_LOGIN = VSG_SDK_PASSPOR + "/sdkv2/member/randreg";//一键登录
    public static final String ONE_KEY_SHANYAN_LOGIN = VSG_SDK_PASSPOR + "/sdkv2/member/chuanlanlogin";//一键登录——闪验
    public static final String HTTP_REGISTER = VSG_SDK_PASSPOR + "/sdkv2/member/reg";//注册
    public static final String HTTP_RSESET_PASSWD_V2_CHECK = VSG_SDK_PASSPOR + "/sdkv2/forgetypwd/check_forgetypwd";//找回密码校验接口
    public static final String HTTP_RSESET_PASSWD_V2 = VSG_SDK_PASSPOR + "/sdkv2/forgetypwd/forgetypwd2";//找回密码提交接口
    public static final String HTTP_SUBMIT_REAL_NAME = VSG_SDK_PASSPOR + "/sdkv2/member/identity";//实名制认证
    public static final String HTTP_GET_HISTOTY_ACCOUNT = VSG_SDK_PASSPOR + "/sdkv2/member/back_username";//获取历史账号
    public static final String HTTP_UPLOAD_OP_DATA = VSG_SDK_PASSPOR + "/sdkv2/record/index";//记录登录、注册等一些操作
    public static final String HTTP_UPLOAD_APP_STATE_DATA = VSG_SDK_PASSPOR + "/api/sdk_action/add";//上报APP状态数据
    public static final String HTTP_BIND_ACCOUNT = VSG_SDK_PASSPOR + "/sdkv2/member/upgrade";//绑定/升级 用户名
    public static final String HTTP_JUMP = VSG_SDK_PASSPOR + "/sdkv2/member/jump";//获取游戏登录之后的弹窗
    public static final String HTTP_ACHIEVEMENT = VSG_SDK_PASSPOR + "/sdkv2/member/achievement";//成就报备
    /**
     * This address ends in a '#sdk' fragment, so query parameters appended after it become part of
     * the fragment rather than the query.
     */
    public static final String HTTP_UPGRADE_ACCOUNT = VSG_SDK_PASSPOR + "/sdk/user/upgrade/#sdk";//游客登录时，提交PC的注册信息
    public static final String VSG_HOTFIX_STATISTICS =  VSG_SDK_PASSPOR + "/sdkv2/renewal_plan_log/index";//安全热修复启动上报接口
    public static final String VSG_CAPTCHA = VSG_SDK_PASSPOR + "/sdkv2/code";//获取验证码
    public static final String VSG_ONLINE = VSG_SDK_PASSPOR + "/sdkv2/online/record";//累计在线时长上报
    public static final String VSG_SUPPLEMENT = VSG_SDK_PASSPOR + "/sdkv2/member/supplement";//实名制认证
    public static final String VSG_PLAN_STATUS = VSG_SDK_PASSPOR + "/sdkv2/member/plan_status";//获取广告转化状态
    public static final String VSG_OCPC = VSG_SDK_PASSPOR + "/sdkv2/member/ocpc";//获取OCPC对接
    public static final String VSG_CHECK_ONLINE_TIME = VSG_SDK_PASSPOR + "/sdkv2/online/time";//实名剩余时间参数
    public static final String VSG_GAME_START = VSG_SDK_PASSPOR + "/sdkv2/member_stay/boot";//game开始
    public static final String VSG_GAME_END = VSG_SDK_PASSPOR + "/sdkv2/member_stay/quit";//game退出
    public static final String VSG_GAME_LOGIN_CALLBACK_START = VSG_SDK_PASSPOR + "/sdkv2/member_login_success/boot";//游戏登录回调开始
    public static final String VSG_GAME_LOGIN_CALLBACK_END = VSG_SDK_PASSPOR + "/sdkv2/member_login_success/quit";//游戏登录回调结束


    /**
     * This URL and the next end in a slash, as does the notice address on the www host, so any
     * segment added to them must not start with one.
     */
    public static final String HTTP_GET_MSG_ICON_LIST = VSG_SDK_PASSPOR + "/index.php/sdkv3/msg_api/resources/";//获取系统消息列表
    public static final String HTTP_GET_NEW_MSG = VSG_SDK_PASSPOR + "/index.php/sdkv3/msg_api/user_msg/";//获取未读消息
    public static final String HTTP_GET_All_NOTICE_CONFIG = VSG_SDK_PASSPOR + "/sdkv2/sdk_notify_box/get_config";//获取通告配置 游戏公告、招聘公告、客服中心、玩家中心、渠道红包 等
    public static final String HTTP_GET_RED_ENVELOPE_CONFIG = VSG_SDK_PASSPOR + "/api/main/select";//获取红包配置



    /**
     * 官网专用参数
     */
    public static final String PRITEDEX_SDK_WWW = RunConfig.PRITEDEX_SDK_WWW;//官网接口存放地址
    public static final String HTTP_PERSONAL = PRITEDEX_SDK_WWW + "/sdk/user/center";//个人中心接口
    public static final String HTTP_ACT = PRITEDEX_SDK_WWW + "/sdk/act";//活动中心
    public static final String HTTP_GIT = PRITEDEX_SDK_WWW + "/sdk/user/card";//礼品卡中心
    public static final String VSG_GAME_NOTICE = PRITEDEX_SDK_WWW + "/sdk/notice/";//公告中心
    public static final String VSG_GAME_CLEARANCE = PRITEDEX_SDK_WWW + "/sdk/notice/close";//一键清档——需要携带特定参数，参数为游戏包名
    public static final String PRITEDEX_USER_REG_AGREEMENT = PRITEDEX_SDK_WWW + "/agreement/sdk/all.html";//用户协议
    public static final String HTTP_SDK_DEBUG = PRITEDEX_SDK_WWW + "/sdk/sdkdebug/index";//异常日志提交接口
    public static final String HTTP_SDK_MONITOR = PRITEDEX_SDK_WWW + "/sdk/game_monitor/index";//APP监控异常提交接口
    public static final String HTTP_SDK_MONITOR_STATE = PRITEDEX_SDK_WWW + "/sdk/game_monitor/boot";//APP监控进程状态提交接口

    /**
     * Built from external storage and RunConfig.SDK_PRE_NAME at class initialization. The
     * '{{packageName}}' segment stays in the string literally and nothing in this class
     * substitutes it, so every path derived from it carries the placeholder too, e.g.
     * '<external>/pritedex/{{packageName}}/DIR_ACCOUNT/HEAD_IMG'.
     */
    public static final String PRITEDEX_SDK_LF_BASE = Environment.getExternalStorageDirectory().getPath() + "/" + RunConfig.SDK_PRE_NAME + "/{{packageName}}";//平台存储目录
    public static final String PRITEDEX_SDK_LF_DIR_ACCOUNT = PRITEDEX_SDK_LF_BASE + "/DIR_ACCOUNT";//收集用户名信息的目录
    public static final String PRITEDEX_SDK_LF_DIR_HEAD_IMG = PRITEDEX_SDK_LF_DIR_ACCOUNT + "/HEAD_IMG";//头像图片的目录
    /**
     * Together the two .lf files resolve a head image in two steps: from the account to the image
     * url, then from that url to a local path.
     */
    public static final String PRITEDEX_SDK_LF_FILE_ACCOUNT_TO_URL = PRITEDEX_SDK_LF_DIR_ACCOUNT + "/ACCOUNT_TO_URL.lf";//收集账号与其头像地址映射的文件
    public static final String PRITEDEX_SDK_LF_FILE_URL_TO_PATH = PRITEDEX_SDK_LF_DIR_ACCOUNT + "/URL_TO_PATH.lf";//收集头像地址与其本地路径映射的文件
    public static final String PRITEDEX_SDK_LF_DIR_OPERATE_LOG = PRITEDEX_SDK_LF_BASE + "/DIR_OPERATE_LOG";//收集日志文件的文件夹
    public static final String PRITEDEX_SDK_LF_FILE_OPERATE_LOG = PRITEDEX_SDK_LF_DIR_OPERATE_LOG + "/OPERATE_LOG.lf";//运行日志文件
    public static final String PRITEDEX_SDK_LF_FILE_APP_MONITOR_LOG = PRITEDEX_SDK_LF_DIR_OPERATE_LOG + "/APP_MONITOR_LOG.lf";//APP监控日志文件

    public static final String PRITEDEX_SDK_DEFAULT_HEAD_ICON = PRITEDEX_SDK_WWW + "/theme/home/m/img/icon_user.png";//默认头像

    /**
     * Whether a url is one of the SDK's own pages (same scheme and host as the pay, passport or www
     * address). Only these keep the web views' JS bridges when a page follows a link.
     */
    public static boolean isSdkPage(String url) {
        for (String page : new String[]{HTTP_PAY, VSG_SDK_PASSPOR, PRITEDEX_SDK_WWW}) {
            Uri sdk = Uri.parse(page);
            Uri target = Uri.parse(url);
            // A url without a scheme, such as a relative path, parses to a null scheme, which
            // equals() rejects. The authority is then never checked, and the method ends with
            // false.
            if (sdk.getScheme().equals(target.getScheme()) && sdk.getAuthority().equals(target.getAuthority())) {
                return true;
            }
        }
        return false;
    }
}
