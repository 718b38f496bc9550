package com.torrerix.h5;

import app.vsg3.com.talralor.proxy.VsgApplication;

import com.tencent.smtt.sdk.QbSdk;

public class MyApplication extends VsgApplication {

    @Override
    public void onCreate() {
        QbSdk.initX5Environment(this, null);
        super.onCreate();
    }
}
