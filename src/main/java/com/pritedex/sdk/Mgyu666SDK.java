/*
 * Exposes the SDK to the game as static calls that each forward to the BaseSDKImpl singleton. Most
 * then send a tag to DebugReporter with a level: 1 for user actions such as login and pay, 2 for
 * activity lifecycle events and 3 for callback registration. The javadoc names init's activity as
 * the entry activity. Each report is sent only after the forwarded call returns, so an exception
 * from BaseSDKImpl skips that report.
 */
package com.pritedex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import app.talralor.DebugReporter;

import com.pritedex.sdk.base.BaseSDKImpl;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;
import com.pritedex.sdk.callback.Mgyu666SDKLogoutCallback;
import com.pritedex.sdk.callback.Mgyu666SDKSwitchAccountCallback;
import com.pritedex.sdk.model.Mgyu666AchievementModel;

public class Mgyu666SDK {
    /**
     * SDK初始化
     *
     * @param activity 入口Activity
     */
    public static void init(Activity activity) {
        // An empty game version is passed when the caller supplies none.
        init(activity, "");
    }

    /**
     * The pop-menu position is set on the singleton before init, which then continues with an
     * empty game version, as the one-argument overload does.
     */
    public static void init(Activity activity, int popMenuPosition) {
        setPopMenuPosition(popMenuPosition);
        init(activity, "");
    }

    /**
     * SDK初始化
     *
     * @param activity 入口Activity
     * @param gameVersion 游戏版本
     */
    public static void init(Activity activity, String gameVersion) {
        // Every init overload ends here, the only call into BaseSDKImpl.init, so gameVersion is an
        // empty string unless this or the three-argument form is used.
        BaseSDKImpl.getInstance().init(activity, gameVersion);
    }

    /**
     * Same order as the two-argument position overload: position first, then the init with a game
     * version.
     */
    public static void init(Activity activity, String gameVersion, int popMenuPosition) {
        setPopMenuPosition(popMenuPosition);
        init(activity, gameVersion);
    }

    /**
     * 开始登录
     */
    public static void login() {
        BaseSDKImpl.getInstance().login();
        DebugReporter.report(1, "login");
    }

    /**
     * 开始账号切换
     */
    public static void login(boolean switchAccount) {
        // Follows the same path as login(), passing the flag through, but is reported under the
        // separate tag switch.
        BaseSDKImpl.getInstance().login(switchAccount);
        DebugReporter.report(1, "switch");
    }

    /**
     * 开始支付
     *
     * @param payInfo 支付信息
     */
    public static void pay(String payInfo) {
        // payInfo is handed on unchanged; this method neither parses nor checks it.
        BaseSDKImpl.getInstance().pay(payInfo);
        DebugReporter.report(1, "pay");
    }

    /**
     * 退出游戏
     */
    public static void exitApp() {
        BaseSDKImpl.getInstance().exitApp();
        DebugReporter.report(1, "exitApp");
    }

    /**
     * 成就上报
     *
     * @param pro 数据
     */
    public static void achievement(Mgyu666AchievementModel pro) {
        BaseSDKImpl.getInstance().achievement(pro);
        // Unlike the other reports, the achievement model itself goes to reportWithModel along
        // with the tag.
        DebugReporter.reportWithModel(1, "achievement", pro);
    }

    /**
     * 显示弹出菜单
     */
    public static void showPopMenu() {
        // The show, hide and position calls only forward to the singleton and send no debug
        // report.
        BaseSDKImpl.getInstance().showPopMenu();
    }

    /**
     * 隐藏弹出菜单
     */
    public static void hidePopMenu() {
        BaseSDKImpl.getInstance().hidePopMenu();
    }

    /**
     * 设置弹出菜单位置
     */
    public static void setPopMenuPosition(int position) {
        BaseSDKImpl.getInstance().setPopMenuPosition(position);
    }

    public static void onCreate(Activity activity) {
        // Each lifecycle forwarder passes its arguments unchanged to the singleton, then reports
        // at level 2, using the method's own name as the tag.
        BaseSDKImpl.getInstance().onCreate(activity);
        //上报日志
        DebugReporter.report(2, "onCreate");
    }

    public static void onStart(Activity activity) {
        BaseSDKImpl.getInstance().onStart(activity);
        //上报日志
        DebugReporter.report(2, "onStart");
    }

    public static void onRestart(Activity activity) {
        BaseSDKImpl.getInstance().onRestart(activity);
        //上报日志
        DebugReporter.report(2, "onRestart");
    }

    public static void onResume(Activity activity) {
        BaseSDKImpl.getInstance().onResume(activity);
        //上报日志
        DebugReporter.report(2, "onResume");
    }

    public static void onPause(Activity activity) {
        BaseSDKImpl.getInstance().onPause(activity);
        //上报日志
        DebugReporter.report(2, "onPause");
    }

    public static void onStop(Activity activity) {
        BaseSDKImpl.getInstance().onStop(activity);
        //上报日志
        DebugReporter.report(2, "onStop");
    }

    public static void onDestroy(Activity activity) {
        BaseSDKImpl.getInstance().onDestroy(activity);
        //上报日志
        DebugReporter.report(2, "onDestroy");
    }

    public static void onNewIntent(Intent intent) {
        // This forwarder and the remaining ones take no Activity, only the event's own data.
        BaseSDKImpl.getInstance().onNewIntent(intent);
        //上报日志
        DebugReporter.report(2, "onNewIntent");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseSDKImpl.getInstance().onActivityResult(requestCode, resultCode, data);
        //上报日志
        DebugReporter.report(2, "onActivityResult");
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BaseSDKImpl.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        //上报日志
        DebugReporter.report(2, "onRequestPermissionsResult");
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        BaseSDKImpl.getInstance().onConfigurationChanged(newConfig);
        //上报日志
        DebugReporter.report(2, "onConfigurationChanged");
    }

    public static void onBackPressed() {
        // Takes no argument, so the singleton sees a back press only when the game calls this from
        // its own back handling.
        BaseSDKImpl.getInstance().onBackPressed();
        //上报日志
        DebugReporter.report(2, "onBackPressed");
    }

    /**
     * 登录回调
     */
    public static void setLoginCallback(Mgyu666SDKCallback mgyu666SDKCallback) {
        // Each callback setter that reports hands the callback to the singleton first, then
        // reports at level 3.
        BaseSDKImpl.getInstance().setLoginCallback(mgyu666SDKCallback);
        //上报日志
        DebugReporter.report(3, "setLoginCallback");
    }

    /**
     * 支付回调
     */
    public static void setPayCallback(Mgyu666SDKCallback mgyu666SDKCallback) {
        // Of the six callback setters, only this one sends no debug report.
        BaseSDKImpl.getInstance().setPayCallback(mgyu666SDKCallback);
    }

    public static void setExitAppCallback(Mgyu666SDKCallback mgyu666SDKCallback) {
        BaseSDKImpl.getInstance().setExitAppCallback(mgyu666SDKCallback);
        //上报日志
        DebugReporter.report(3, "setExitAppCallback");
    }

    /**
     * 账号切换回调
     */
    public static void setSwitchAccountCallback(Mgyu666SDKSwitchAccountCallback mgyu666SDKSwitchAccountCallback) {
        BaseSDKImpl.getInstance().setSwitchAccountCallback(mgyu666SDKSwitchAccountCallback);
        //上报日志
        DebugReporter.report(3, "setSwitchAccountCallback");
    }

    /**
     * 登出回调
     */
    public static void setLogoutCallBack(Mgyu666SDKLogoutCallback mgyu666SDKLogoutCallback) {
        BaseSDKImpl.getInstance().setLogoutCallBack(mgyu666SDKLogoutCallback);
        //上报日志
        DebugReporter.report(3, "setLogoutCallBack");
    }

    public static void setRealNameCallback(Mgyu666SDKCallback mgyu666SDKCallback) {
        // The same Mgyu666SDKCallback type serves the login, pay, exit and real-name callbacks.
        BaseSDKImpl.getInstance().setRealNameCallback(mgyu666SDKCallback);
        //上报日志
        DebugReporter.report(3, "setRealNameCallback");
    }
}
