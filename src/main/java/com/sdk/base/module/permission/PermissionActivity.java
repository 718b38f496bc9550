/*
 * Requests the runtime permissions named in the launching Intent's KEY_INPUT_PERMISSIONS extra,
 * hands the result to a static callback, and then closes itself.
 */
package com.sdk.base.module.permission;

import android.app.Activity;
import android.os.Bundle;

public class PermissionActivity extends Activity {
    private static PermissionCallback pendingCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] permissions = getIntent().getStringArrayExtra("KEY_INPUT_PERMISSIONS");
        // With no extra there is nothing to request, so the activity closes at once.
        if (permissions == null) {
            finish();
            return;
        }
        requestPermissions(permissions, 1);
    }
    public interface PermissionCallback {
        void onPermissionResult(String[] permissions, int[] grantResults);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (pendingCallback != null) {
            pendingCallback.onPermissionResult(permissions, grantResults);
        }
        // The callback is cleared after one delivery so a later request does not report to it
        // again.
        pendingCallback = null;
        finish();
    }
}
