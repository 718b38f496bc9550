// Stand-in for the Tencent X5 browser kernel: there is no X5 kernel here, so the system WebView is used.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    public interface PreInitCallback {
        void onViewInitFinished(boolean isX5);
    }

    public static boolean initialized;

    public static void initX5Environment(Context context, PreInitCallback callback) {
        initialized = true;
        if (callback != null) {
            callback.onViewInitFinished(false);
        }
    }
}
