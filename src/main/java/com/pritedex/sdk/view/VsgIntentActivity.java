/*
 * When the splash ends, reads the class name stored under GAME_ACTIVITY_NAME in this activity's
 * manifest meta-data, starts that activity with the SDK's splash transition and then closes
 * itself.
 */
package com.pritedex.sdk.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import app.talralor.ResourceUtil;
import app.talralor.SplashActivity;

public class VsgIntentActivity extends SplashActivity {

    @Override
    public void onSplashFinish() {
        try {
            ActivityInfo activityInfo = getApplicationContext().getPackageManager()
                    .getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            String gameActName = String.valueOf(activityInfo.metaData.get("GAME_ACTIVITY_NAME"));
            Intent intent = new Intent();
            intent.setClassName(this, gameActName);
            startActivity(intent);
            // Both animation ids are looked up by resource name at runtime, so the anim resources
            // must be present in the packaged app.
            this.overridePendingTransition(
                    ResourceUtil.getResId(this, "anim", "sdk_splash_in"),
                    ResourceUtil.getResId(this, "anim", "sdk_splash_out"));
            // Finishing takes the splash off the back stack, so Back from the started activity
            // does not return here.
            this.finish();
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
    }

}
