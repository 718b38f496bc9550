package com.sdk.base.module.permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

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
    public void finishesWithoutAPermissionListAndStaysWithOne() {
        assertTrue(Robolectric.buildActivity(PermissionActivity.class).create().get().isFinishing());
        Intent withList = new Intent(RuntimeEnvironment.getApplication(), PermissionActivity.class)
                .putExtra("KEY_INPUT_PERMISSIONS", new String[]{"android.permission.READ_PHONE_STATE"});
        assertFalse(Robolectric.buildActivity(PermissionActivity.class, withList).create().get().isFinishing());
    }
}
