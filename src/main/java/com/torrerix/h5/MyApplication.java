/*
 * Calls QbSdk.initX5Environment with no callback before the parent class's onCreate runs.
 */
package com.torrerix.h5;

import com.pritedex.sdk.Mgyu666Application;

import com.tencent.smtt.sdk.QbSdk;

public class MyApplication extends Mgyu666Application {

    @Override
    public void onCreate() {
        QbSdk.initX5Environment(this, null);
        super.onCreate();
    }
}
