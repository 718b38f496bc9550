/*
 * Shared base for the SDK's entry class: init records the activity, reads manifest meta-data,
 * channel and info files into RunConfig and ChannelInfo, and requests phone permissions. When
 * those are already granted, initPhoneInfo runs at once to gather device data and start the remote
 * fetches. Lifecycle hooks forward to the ad helpers, PopupManager and AppMonitorReporter, and
 * onActivityResult turns results for request code 65000 into pay, switch, logout and web-url
 * actions. The game's callbacks are kept in fields, and the login one is wrapped so that a
 * successful login starts three repeating Handler loops for messages, online status and online
 * time.
 */
package com.pritedex.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.talralor.BaiduActionHelper;
import app.talralor.GdtActionHelper;
import app.talralor.KuaishouActionHelper;
import app.talralor.NoticeConfigService;
import app.talralor.GameReporter;
import app.talralor.MsgIconManager;
import app.talralor.NewMsgFetcher;
import app.talralor.AppMonitorReporter;
import app.talralor.OnlineTimeApi;
import app.talralor.MonitorReporter;
import app.talralor.OnlineApi;
import app.talralor.PlanApi;
import app.talralor.BackgroundFileSaver;
import app.talralor.RequestParams;
import app.talralor.SdkCacheManager;
import app.talralor.ToutiaoManager;
import app.talralor.JsonResourceUtils;
import app.talralor.ChannelInfo;
import app.talralor.PermissionManager;
import app.talralor.DeviceInfo;
import app.talralor.Logger;
import app.talralor.Md5Util;
import app.talralor.PopupManager;

import com.baidu.mobads.action.BaiduAction;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;
import com.pritedex.sdk.callback.Mgyu666SDKLogoutCallback;
import com.pritedex.sdk.callback.Mgyu666SDKRealNameCallback;
import com.pritedex.sdk.callback.Mgyu666SDKSwitchAccountCallback;
import com.pritedex.sdk.model.Mgyu666User;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK内部共用控制类
 */

abstract class BaseSDkSupport implements ActivityLifecycle, CallbackSetting
{

    // region 参数和方法定义

    private Activity context;

    /**
     * These game-supplied callbacks stay null until their setters run. loginCallback is reached
     * only through loginCallbackWithNotice, which calls it directly, so it must be set before that
     * wrapper fires.
     */
    private Mgyu666SDKCallback loginCallback;
    private Mgyu666SDKCallback exitAPPCallback;
    private Mgyu666SDKCallback payCallback;
    private Mgyu666SDKCallback realNameCallback;
    private Mgyu666SDKSwitchAccountCallback switchCallback;
    private Mgyu666SDKLogoutCallback logoutCallback;

    /**
     * This is the only place the activity is stored, so it must run before the lifecycle hooks and
     * helpers that use context.
     */
    public void init(Activity context, String gameVersion)
    {
        MdidSdkHelper.InitSdk(context, true, new IIdentifierListener()
        {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier idSupplier)
            {
                // A null supplier leaves the earlier identifier values in RunConfig untouched.
                if (idSupplier == null)
                {
                    return;
                }
                String OAID = idSupplier.getOAID();
                String VAID = idSupplier.getVAID();
                String AAID = idSupplier.getAAID();
                // Null identifiers are stored as empty strings, so later readers need no null
                // checks.
                RunConfig.oaid = OAID == null ? "" : OAID;
                RunConfig.vaid = VAID == null ? "" : VAID;
                RunConfig.aaid = AAID == null ? "" : AAID;
            }
        });

        //保存activity对象
        this.context = context;

        //游戏参数
        RunConfig.GAME_VERSION = TextUtils.isEmpty(gameVersion) ? "" : gameVersion;
        // These come from manifest meta-data. Their values depend on DeviceInfo.getMetaDataValue, so
        // a missing entry is not replaced with a default here.
        RunConfig.appID = DeviceInfo.getMetaDataValue(context, RunConfig.META_DATA_NAME_APP_ID);
        RunConfig.appKey = DeviceInfo.getMetaDataValue(context, RunConfig.META_DATA_NAME_APP_KEY);
        RunConfig.gameID = DeviceInfo.getMetaDataValue(context, RunConfig.META_DATA_NAME_GAME_ID);

        RunConfig.setPromoter(JsonResourceUtils.readMetaInfoFile(this.context, RunConfig.GS_INFO_FILE_NAME));
        RunConfig.setMedia(JsonResourceUtils.readMetaInfoFile(this.context, RunConfig.MEDIA_FILE_NAME));

        //初始化界面，数据实例
        SdkCacheManager.getInstance().init(context);
        // Both singletons are bound to the activity before initPhoneInfo reads and writes
        // SdkCacheManager, so this order matters.
        PopupManager.getInstance().init(context);

        //读取渠道信息
        if (ChannelInfo.hasChannelFile(this.context))
        {
            // channelLoaded records whether channelId came from the file. When no file is present,
            // channelId is left as it was.
            ChannelInfo.channelId = ChannelInfo.parseChannel(ChannelInfo.readChannelFile(this.context));
            ChannelInfo.channelLoaded = true;
        }
        else
        {
            ChannelInfo.channelLoaded = false;
        }

        //申请权限，以便读取手机信息
        if (PermissionManager.getInstance(context).requestPhonePermissions())
        {
            //权限已全部获取时直接读取手机信息
            initPhoneInfo();
        }

        // The INIT event is reported whether or not the permissions were granted, and before any
        // deferred initPhoneInfo call.
        AppMonitorReporter.report(AppMonitorReporter.EventType.INIT);
    }

    /**
     * Fills RunConfig with device data, then starts the network fetches. init calls it only when
     * requestPhonePermissions returns true, and does not call it otherwise.
     */
    public void initPhoneInfo()
    {
        //设备信息相关参数
        RunConfig.mac = DeviceInfo.getMacAddress(context);
        RunConfig.androidID = DeviceInfo.getAndroidId(context);
        RunConfig.imei = DeviceInfo.getImei(context);
        RunConfig.imsi = DeviceInfo.getImsi(context);
        RunConfig.ip = DeviceInfo.getIpAddress();
        RunConfig.serial = DeviceInfo.getSerialNumber();
        RunConfig.uuid = DeviceInfo.getDeviceUuid();
        RunConfig.SDK_APP_MONITOR_ID = RunConfig.getAppMonitorId();
        RunConfig.pixel = DeviceInfo.getScreenPixel(context);

        //设置一个UUID用以标识用户，如果本地存有则用本地的
        if (SdkCacheManager.getInstance().getUuid().equals(""))
        {
            // A new UUID is generated only when the cache holds an empty one, so a saved
            // identifier is reused on later runs.
            SdkCacheManager.getInstance().setUuid(UUID.randomUUID().toString());
        }

        //读取补丁版本信息
        File f = new File(context.getFilesDir(), "Yx3xPatch.jar");
        // If the patch file is missing, the stored version and hash are cleared. If it exists but
        // its MD5 differs from the stored hash, it is deleted and the record is cleared. A file
        // matching the stored hash is kept along with its version.
        if (!f.exists())
        {
            //补丁文件不存在则清空版本号和哈希值
            SdkCacheManager.getInstance().setPatchVersion("");
            SdkCacheManager.getInstance().setPatchHash("");
        }
        else if (!Md5Util.hashFile(f.getPath()).equals(SdkCacheManager.getInstance().getPatchHash()))
        {
            //补丁文件哈希不一致时删除文件并清空记录
            f.delete();
            SdkCacheManager.getInstance().setPatchVersion("");
            SdkCacheManager.getInstance().setPatchHash("");
        }

        //抓取方案
        PlanApi.fetch(null);

        //开量
        GameReporter.reportGameStart(new Mgyu666SDKCallback()
        {
            // The Toutiao and Kuaishou helpers are initialised only after the game-start report
            // succeeds. On failure nothing here retries, and they stay uninitialised.
            @Override
            public void onSuccess(JSONObject data)
            {
                //开量成功后再初始化广告回传
                ToutiaoManager.initToutiao(context);
                KuaishouActionHelper.init(context);
            }

            @Override
            public void onFailure(JSONObject data)
            {
            }

            @Override
            public void onStart()
            {
            }
        });

        //抓取图标和版本信息
        MsgIconManager.fetchMsgIconList();

        //抓取监测状态
        MonitorReporter.fetchMonitorState();

        //上报模块
        AppMonitorReporter.reportNothing();

        //抓取公告配置
        NoticeConfigService.fetchNoticeConfig();
    }

    public abstract void login();

    // endregion

    // region Activity 生命周期回调

    @Override
    public void onStart(Activity activity)
    {

    }

    @Override
    public void onCreate(Activity activity)
    {
        KuaishouActionHelper.startApp();
        PopupManager.getInstance().exitSdk();
    }

    @Override
    public void onResume(Activity activity)
    {
        GdtActionHelper.startApp();
        // The float button is shown on resume only for a logged-in user and is hidden again in
        // onPause.
        PopupManager.getInstance().showFloatIfLoggedIn();
        ToutiaoManager.onResume(activity);
        AppMonitorReporter.report(AppMonitorReporter.EventType.RESUME);
    }

    @Override
    public void onPause(Activity activity)
    {
        PopupManager.getInstance().hideFloat();
        ToutiaoManager.onPause(activity);
        AppMonitorReporter.report(AppMonitorReporter.EventType.PAUSE);
    }

    @Override
    public void onStop(Activity activity)
    {

    }

    @Override
    public void onRestart(Activity activity)
    {

    }

    @Override
    public void onDestroy(Activity activity)
    {
        // Game end is reported here, pairing with the game-start report sent from initPhoneInfo.
        GameReporter.reportGameEnd();
        AppMonitorReporter.report(AppMonitorReporter.EventType.DESTROY);
    }

    @Override
    public void onNewIntent(Intent intent)
    {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.log("==============>> requestCode:" + requestCode + " resultCode:" + resultCode);

        // Only request code 65000 is handled. Result codes not listed in the switch are ignored.
        if (requestCode == 65000)
        {
            switch (resultCode)
            {
                // 103 and 104 mirror each other: payCallback gets result "0" or "-1", and the four
                // ad helpers plus AppMonitorReporter get true or false.
                case 103:
                    //支付成功
                    try
                    {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("result", "0");
                        jsonObject.put("msg", "支付成功");
                        // A JSONException from put skips the game callback but not the ad reports
                        // below, which sit outside the try.
                        if (payCallback != null)
                        {
                            payCallback.onSuccess(jsonObject);
                        }
                    } catch (JSONException e)
                    {
                        Logger.log("支付失败，JSON异常");
                    }
                    ToutiaoManager.flushPendingPay(true);
                    BaiduActionHelper.onPurchase(true);
                    KuaishouActionHelper.onPurchase(true);
                    GdtActionHelper.onPurchase(true);
                    AppMonitorReporter.reportPay(true);

                    //增加红包充值公告弹出
                    NoticeConfigService.requestTypedNotice("redRecharge", new NoticeConfigService.NoticeCallback()
                    {
                        @Override
                        public void onNotice(String notice)
                        {
                            if (notice != null)
                            {
                                // Each of the two typed notice requests fires its own NOTICE_LIST
                                // event when it returns a non-null notice, so both may appear
                                // after one payment.
                                PopupManager.getInstance().fireEvent(PopupManager.EventType.NOTICE_LIST, notice);
                            }
                        }
                    });
                    //增加充值弹出公告
                    NoticeConfigService.requestTypedNotice("recharge", new NoticeConfigService.NoticeCallback()
                    {
                        @Override
                        public void onNotice(String notice)
                        {
                            if (notice != null)
                            {
                                PopupManager.getInstance().fireEvent(PopupManager.EventType.NOTICE_LIST, notice);
                            }
                        }
                    });
                    break;
                case 104:
                    //支付失败
                    try
                    {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("result", "-1");
                        jsonObject.put("msg", "支付失败");
                        if (payCallback != null)
                        {
                            payCallback.onFailure(jsonObject);
                        }
                    } catch (JSONException e)
                    {
                        Logger.log("支付失败，JSON异常");
                    }
                    ToutiaoManager.flushPendingPay(false);
                    BaiduActionHelper.onPurchase(false);
                    KuaishouActionHelper.onPurchase(false);
                    GdtActionHelper.onPurchase(false);
                    AppMonitorReporter.reportPay(false);
                    break;
                case 101:
                    // 101 and 102 clear both the in-memory and the cached login before telling the
                    // game, so a callback that starts a new login sees no old session.
                    clearLoginInfoOnSwitch();
                    if (switchCallback != null)
                    {
                        switchCallback.onSwitchAccount();
                    }
                    break;
                case 102:
                    clearLoginInfoOnSwitch();
                    if (logoutCallback != null)
                    {
                        logoutCallback.onLogout();
                    }
                    break;
                case 110:
                    PopupManager.getInstance().hideNotice();
                    // data is dereferenced without a null check, so these result codes require the
                    // returning Intent to be non-null.
                    // 110 passes the url through RequestParams.webUrlBundle, while 111 loads the
                    // raw url unchanged.
                    PopupManager.getInstance().loadWebUrl(RequestParams.webUrlBundle(data.getStringExtra("url")));
                    break;
                case 111:
                    PopupManager.getInstance().hideNotice();
                    Bundle pmgBundle = new Bundle();
                    pmgBundle.putString("url", data.getStringExtra("url"));
                    PopupManager.getInstance().loadWebUrl(pmgBundle);
                    break;
                case 112:
                    // 112 forwards the raw url as DEFAULT_URL, while 113 first runs it through
                    // webUrlBundle and forwards that bundle's "url" entry. Both close the current
                    // webview popup first.
                    String url = data.getStringExtra("url");
                    PopupManager.getInstance().dismissPopup(PopupManager.PopupType.POP_WEBVIEW_NOW);
                    PopupManager.getInstance().fireEvent(PopupManager.EventType.DEFAULT_URL, url);
                    break;
                case 113:
                    PopupManager.getInstance().dismissPopup(PopupManager.PopupType.POP_WEBVIEW_NOW);
                    Bundle bundle = RequestParams.webUrlBundle(data.getStringExtra("url"));
                    PopupManager.getInstance().fireEvent(PopupManager.EventType.DEFAULT_URL, bundle.getString("url"));
                    break;
            }
        }
    }

    @Override
    public void onBackPressed()
    {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // 权限回调
        // 百度接口的权限回调
        if (BaiduActionHelper.initialized)
        {
            // BaiduAction receives permission results only once its helper is initialised.
            // PermissionManager receives them only after init has stored the activity.
            BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // 自用接口的权限回调
        if (context != null)
        {
            PermissionManager.getInstance(context).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        //屏幕旋转
        PopupManager.getInstance().showPopup(PopupManager.PopupType.POP_VIEW);
        // After a configuration change, POP_VIEW is shown again and RE_SHOW is fired with no
        // payload.
        PopupManager.getInstance().fireEvent(PopupManager.EventType.RE_SHOW, null);
    }

    // endregion

    // region 回调接口

    @Override
    public void setLoginCallback(Mgyu666SDKCallback loginCallback)
    {
        this.loginCallback = loginCallback;
    }

    @Override
    public Mgyu666SDKCallback getLoginCallback()
    {
        // Returns the wrapper rather than the stored game callback, so login results reported
        // through it trigger the SDK's post-login work around the game's own handling.
        return loginCallbackWithNotice;
    }

    @Override
    public void setPayCallback(Mgyu666SDKCallback payCallback)
    {
        this.payCallback = payCallback;
    }

    @Override
    public Mgyu666SDKCallback getPayCallback()
    {
        return payCallback;
    }

    @Override
    public void setExitAppCallback(Mgyu666SDKCallback exitAPPCallback)
    {
        this.exitAPPCallback = exitAPPCallback;
    }

    @Override
    public Mgyu666SDKCallback getExitAppCallback()
    {
        return exitAPPCallback;
    }

    @Override
    public void setSwitchAccountCallback(Mgyu666SDKSwitchAccountCallback switchCallback)
    {
        this.switchCallback = switchCallback;
    }

    @Override
    public Mgyu666SDKSwitchAccountCallback getSwitchAccountCallback()
    {
        return switchCallback;
    }

    @Override
    public void setLogoutCallBack(Mgyu666SDKLogoutCallback logoutCallback)
    {
        this.logoutCallback = logoutCallback;
    }

    @Override
    public Mgyu666SDKLogoutCallback getLogoutCallBack()
    {
        return logoutCallback;
    }

    @Override
    public void setRealNameCallback(Mgyu666SDKCallback realNameCallback)
    {
        this.realNameCallback = realNameCallback;
    }

    @Override
    public Mgyu666SDKCallback getRealNameCallback()
    {
        return realNameCallback;
    }

    public Activity getContext()
    {
        return context;
    }

    protected PopupManager getViewShower()
    {
        return PopupManager.getInstance();
    }

    // endregion

    // region 内部数据交互

    public SdkCacheManager getSpDataManager()
    {
        return SdkCacheManager.getInstance();
    }

    /**
     * 执行实名检测
     *
     * @param callback 无需弹出公告时回调
     */
    public void checkRealName(Mgyu666SDKRealNameCallback callback)
    {
        //获取公告配置
        NoticeConfigService.requestLoginNotice(new NoticeConfigService.NoticeCallback()
        {
            @Override
            public void onNotice(String notice)
            {
                // The supplied callback runs only when no login notice comes back; otherwise the
                // notice is shown and the callback is skipped. Passing null is allowed, as the
                // login wrapper and the online-time loop both do.
                if (notice != null)
                {
                    PopupManager.getInstance().fireEvent(PopupManager.EventType.NOTICE_LIST, notice);
                }
                else if (callback != null)
                {
                    callback.onSuccess();
                }
            }
        });
    }

    /***
     * 登录成功时调用
     */
    protected abstract void onLoginSuccess();

    /***
     * 登录成功后保存登录账号
     */
    public void saveLoginInfo(String username, String token, String uid, String showUsername, boolean isSystemLogin)
    {
        // openUID and userUID both take the username, not uid. The uid only decides which key the
        // cache uses.
        RunConfig.userName = username;
        RunConfig.userToken = token;
        RunConfig.openUID = username;
        RunConfig.userUID = username;

        // If uid is empty, the login is cached under username using the three-argument saveLogin
        // with true. Otherwise it is cached under uid, using the three-argument form with true for
        // a system login and the two-argument form for any other login.
        if (TextUtils.isEmpty(uid))
        {
            SdkCacheManager.getInstance().saveLogin(username, token, true);
        }
        else
        {
            if (isSystemLogin)
            {
                SdkCacheManager.getInstance().saveLogin(uid, token, true);
            }
            else
            {
                SdkCacheManager.getInstance().saveLogin(uid, token);
            }
        }

        // The account file is updated with the username and display name on every path.
        BackgroundFileSaver.saveNewAccount(username, showUsername);
    }

    public void upgradeAccount(String newAccount, String newToken)
    {
        // oldAccount must be read before RunConfig is overwritten, because it is needed to drop
        // the old list entry and to rename the saved account.
        String oldAccount = RunConfig.userName;
        RunConfig.userName = newAccount;
        RunConfig.userToken = newToken;
        RunConfig.openUID = newAccount;
        RunConfig.userUID = newAccount;

        List<Mgyu666User> accounts = getSpDataManager().getAccountList();
        removeItemOnList(accounts, oldAccount);
        // The new account goes to the front of the list. If the old one was absent, nothing is
        // removed and the list grows by one. For example, [a, b] with old b and new c becomes [c,
        // a].
        accounts.add(0, new Mgyu666User(newAccount, newToken));
        getSpDataManager().saveAccountList(accounts);

        SdkCacheManager.getInstance().saveLogin(newAccount, newToken, false);
        BackgroundFileSaver.saveRenamedAccount(oldAccount, newAccount);
    }

    /**
     * 切换账号时清空账号信息
     */
    public void clearLoginInfoOnSwitch()
    {
        RunConfig.userName = "";
        RunConfig.userToken = "";
        RunConfig.openUID = "";
        RunConfig.userUID = "";

        SdkCacheManager.getInstance().clearLogin();
    }

    /**
     * 清空内存中的账号信息
     */
    public void clearLoginInfo()
    {
        // Does the same as clearLoginInfoOnSwitch but leaves the cached login in SdkCacheManager
        // untouched.
        RunConfig.userName = "";
        RunConfig.userToken = "";
        RunConfig.openUID = "";
        RunConfig.userUID = "";
    }

    private void removeItemOnList(List<Mgyu666User> list, String username)
    {
        for (int i = 0; i < list.size(); i++)
        {
            // Only the first matching account is removed. The break also stops iteration over
            // indices that the removal has shifted.
            if (list.get(i).getAccount().equals(username))
            {
                list.remove(i);
                break;
            }
        }
    }

    // endregion

    //原版登录回调增加获取公告和充值弹出信息
    private Mgyu666SDKCallback loginCallbackWithNotice = new Mgyu666SDKCallback() {
        @Override
        public void onStart() {
            loginCallback.onStart();
        }

        @Override
        public void onSuccess(JSONObject data) {

            // onLoginSuccess runs before the game callback, so the subclass's state is ready when
            // the game sees the result.
            onLoginSuccess();

            //启动消息轮询
            handler.removeMessages(0);
            // Removing queued message 0 before sending keeps a single polling chain even if login
            // succeeds more than once.
            handler.sendEmptyMessage(0);

            //登录用时统计（用时：当前系统时间 - loginTime）
            Long loginTime = System.currentTimeMillis();
            // Both reports share one timestamp: stage 1 is sent before the game callback and stage
            // 2 after it.
            GameReporter.reportLoginCallback(1, loginTime, 0);

            loginCallback.onSuccess(data);

            //统计上报
            GameReporter.reportLoginCallback(2, loginTime, 0);

            //检测登录公告及充值公告
            PopupManager.getInstance().showHintPopup();

            //显示浮动按钮
            PopupManager.getInstance().showFloatIfLoggedIn();

            checkRealName(null);

            //调度账号在线检测模块
            onLineHandler.removeCallbacks(task);
            // Each loop is removed before it is scheduled, so a repeat login does not start a
            // parallel copy. The online check starts at once, and the online-time check starts
            // after 5 * 60 * 1000 = 300000 ms.
            onLineHandler.post(task);

            //调度在线时长检测，间隔5分钟
            checkOnlineTimeHandler.removeCallbacks(checkTask);
            checkOnlineTimeHandler.postDelayed(checkTask, 5 * 60 * 1000);
        }

        @Override
        public void onFailure(JSONObject data) {
            loginCallback.onFailure(data);
        }
    };

    //账号是否下线检测模块，每60秒循环调用账号在线检测接口
    private final Handler onLineHandler = new Handler();
    /**
     * The Handler fields use the no-argument constructor, so this object must be built on a thread
     * with a Looper. All three loops then run on that thread.
     */
    private Runnable task = new Runnable()
    {
        @Override
        public void run()
        {
            OnlineApi.fetch(new Mgyu666SDKCallback()
            {
                @Override
                public void onSuccess(JSONObject data)
                {
                    try
                    {
                        // An offline value of "1" ends the loop: nothing is reposted, the session
                        // is cleared and the game gets onSwitchAccount. Any other value
                        // reschedules the check in 60000 ms. A JSONException is only printed and
                        // schedules nothing, so it also ends the loop.
                        if (data.getString("offline").equals("1"))
                        {
                            //账号下线需要清空原有在线账号
                            clearLoginInfoOnSwitch();

                            if (switchCallback != null)
                            {
                                switchCallback.onSwitchAccount();
                            }
                        }
                        else
                        {
                            //未下线，继续检测
                            onLineHandler.postDelayed(task, 1000 * 60);
                        }
                    }
                    catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(JSONObject data)
                {
                    // A failed request keeps polling at the same 60-second interval.
                    onLineHandler.postDelayed(task, 1000 * 60);
                }

                @Override
                public void onStart()
                {
                }
            });
        }
    };

    //在线时长检测，每5分钟调用一次，需要时执行实名检测
    private Handler checkOnlineTimeHandler = new Handler();
    private Runnable checkTask = new Runnable()
    {
        @Override
        public void run()
        {
            OnlineTimeApi.checkOnlineTime(new Mgyu666SDKCallback()
            {
                @Override
                public void onSuccess(JSONObject data)
                {
                    try
                    {
                        // An is_indulge value of "1" stops the five-minute loop and runs
                        // checkRealName with no callback. Any other value, and onFailure,
                        // reschedules the check in 300000 ms. A JSONException schedules nothing.
                        if (data.getString("is_indulge").equals("1"))
                        {
                            //检测是否需要弹出实名认证框
                            checkRealName(null);
                        }
                        else
                        {
                            //继续检测
                            checkOnlineTimeHandler.postDelayed(checkTask, 1000 * 60 * 5);
                        }
                    }
                    catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(JSONObject data)
                {
                    checkOnlineTimeHandler.postDelayed(checkTask, 1000 * 60 * 5);
                }

                @Override
                public void onStart()
                {

                }
            });
        }
    };

    //消息轮询处理器
    static class MyHandler extends Handler
    {

        /**
         * Counts failed fetches. A success does not change it; only the fourth failure in a count
         * resets it.
         */
        private int failCount = 0;

        private MyHandler()
        {
        }

        @Override
        public void handleMessage(Message msg)
        {
            NewMsgFetcher.fetchNewMsg(new NewMsgFetcher.NewMsgListener()
            {
                @Override
                public void onSuccess()
                {
                    // Removing pending polls before scheduling keeps at most one queued poll.
                    removeMessages(0);
                    sendEmptyMessageDelayed(0, RunConfig.msgIntervalTime);
                }

                @Override
                public void onGetMsgNum(int num)
                {
                    // The unread count and the text message are passed straight to PopupManager
                    // for display.
                    PopupManager.getInstance().notifyPopup(num);
                }

                @Override
                public void onGetTxtMsg(String title, String subTitle, String url)
                {
                    PopupManager.getInstance().setFloatIcon(title, subTitle, url);
                }

                @Override
                public void onFail()
                {
                    removeMessages(0);
                    // The first three failures retry after msgFailIntervalTime, and the next one
                    // resets the count and waits msgIntervalTime. For example, failures 1, 2 and 3
                    // set failCount to 1, 2 and 3 with short waits; failure 4 sees 3, resets to 0
                    // and uses the normal interval.
                    if (failCount < 3)
                    {
                        failCount++;
                        sendEmptyMessageDelayed(0, RunConfig.msgFailIntervalTime);
                    }
                    else
                    {
                        failCount = 0;
                        sendEmptyMessageDelayed(0, RunConfig.msgIntervalTime);
                    }
                }
            });
        }
    }

    /**
     * Only message 0 is used and its content is ignored. Each fetch outcome schedules the next
     * poll, so polling continues as long as fetches report back.
     */
    private final Handler handler = new MyHandler();
}
