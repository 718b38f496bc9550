/*
 * Declares callbacks that mirror an Android Activity's lifecycle and result events so an
 * implementation can receive each stage. The stage methods get the Activity itself, while the
 * back-press, configuration, result, new-intent and permission callbacks carry only the event
 * data.
 */
package com.pritedex.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

interface ActivityLifecycle {
    void onCreate(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onStart(Activity activity);

    void onDestroy(Activity activity);

    void onBackPressed();

    void onConfigurationChanged(Configuration config);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
