/*
 * Sets up process-wide state when the app starts. attachBaseContext runs first and passes the base
 * context to JLibrary. onCreate then stores the instance and package name in static fields and
 * loads the patch jar. It then initialises the action helpers, reports startup, configures
 * UMConfigure and MobclickAgent, and lastly initialises one-key login.
 */
package com.pritedex.sdk;

import android.app.Application;
import android.content.Context;

import app.talralor.BaiduActionHelper;
import app.talralor.DebugReporter;
import app.talralor.GdtActionHelper;
import app.talralor.OneKeyLoginHelper;
import app.talralor.PatchLoader;

import com.bun.miitmdid.core.JLibrary;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class Mgyu666Application extends Application {
    /**
     * Both static fields hold null and an empty string until onCreate runs.
     */
    public static Mgyu666Application context;
    public static String packageName = "";

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        packageName = getPackageName();

        PatchLoader.loadPatchJar(this);
        BaiduActionHelper.init(Mgyu666Application.this);
        GdtActionHelper.init(Mgyu666Application.this);
        DebugReporter.report(1, "Application");

        UMConfigure.init(getApplicationContext(),"YOUR_UMENG_APP_KEY"
                , "Umeng", UMConfigure.DEVICE_TYPE_PHONE,null);

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        //一键登录
        OneKeyLoginHelper.init(context);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // An exception from JLibrary is printed and swallowed, so attaching the base context still
        // completes.
        try {
            JLibrary.InitEntry(base);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
