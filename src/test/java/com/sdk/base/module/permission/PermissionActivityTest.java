package com.sdk.base.module.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionActivityTest {

    @Test
    public void finishesWithoutAPermissionListAndAsksForOneThenFinishesWithTheAnswer() {
        // Started without the KEY_INPUT_PERMISSIONS extra, the activity finishes during create.
        assertTrue(Robolectric.buildActivity(PermissionActivity.class).create().get().isFinishing());
        String[] list = {"android.permission.READ_PHONE_STATE"};
        Intent withList = new Intent(RuntimeEnvironment.getApplication(), PermissionActivity.class)
                .putExtra("KEY_INPUT_PERMISSIONS", list);
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, withList).create().get();
        assertFalse(asking.isFinishing());
        // With a list, it asks for exactly those permissions and stays open while waiting.
        assertArrayEquals(list, shadowOf(asking).getLastRequestedPermission().requestedPermissions);
        // Delivering the answer with request code 1 makes the activity finish.
        asking.onRequestPermissionsResult(1, list, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(asking.isFinishing());
    }
}
