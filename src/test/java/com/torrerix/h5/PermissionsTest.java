package com.torrerix.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.view.VsgIntentActivity;
import com.torrerix.h5.host.AppHost;
import com.torrerix.h5.host.SdkServer;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 23: the permissions the SDK asks for at init, granted or refused by the player. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PermissionsTest {

    /** The launch up to the game activity, whose permission request the player has not answered. */
    private static MainActivity launchAsking() {
        // The splash activity starts the game activity. Its setup asks for the permissions, which
        // stay unanswered.
        AppHost.server();
        Activity splash = Robolectric.buildActivity(VsgIntentActivity.class).setup().get();
        AppHost.settle();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    private static void answer(MainActivity main, int result) {
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Every requested permission gets the same result.
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, result);
        // Granting also marks the permissions as held app-wide, so later permission checks see
        // them.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        AppHost.settle();
    }

    @Test
    public void grantingThemReadsTheDeviceStartsTheSdkAndResumesTheLoginAskedMeanwhile() throws Exception {
        SdkServer server = Fresh.reset();
        // The uuid is emptied so that a non-empty uuid after granting shows the device was read.
        RunConfig.uuid = "";
        LoggedInGame game = new LoggedInGame(launchAsking());
        assertEquals(List.of(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(game.main).getLastRequestedPermission().requestedPermissions));
        // A login asked for before the answer shows nothing and sends no boot report. It is
        // resumed once the permissions are granted.
        game.js.login("onLogin");
        AppHost.settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, server.received("/member_stay/boot").size());

        answer(game.main, PackageManager.PERMISSION_GRANTED);
        assertFalse(RunConfig.uuid.isEmpty());
        // The boot report carries the uuid read after granting.
        assertEquals(RunConfig.uuid, server.received("/member_stay/boot").get(0).data().getString("uuid"));
        assertEquals("AccountMainDialog", ShadowDialog.getLatestDialog().getClass().getSimpleName());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusingThemShowsTheWarningWhoseSettingsOpenTheAppDetailsAndCancelEndsTheGame() {
        SdkServer server = Fresh.reset();
        MainActivity main = launchAsking();

        answer(main, PackageManager.PERMISSION_DENIED);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("使用警告", shadowOf(warning).getTitle().toString());
        assertTrue(shadowOf(warning).getMessage().toString().startsWith("不授予权限，应用无法正常运行。"));
        assertEquals(0, server.received("/member_stay/boot").size());
        // Settings opens this package's app details and closes the warning.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.torrerix.h5", settings.getDataString());
        assertFalse(warning.isShowing());

        // A second refusal shows the warning again; its cancel finishes the game activity.
        answer(main, PackageManager.PERMISSION_DENIED);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertTrue(main.isFinishing());

        MainActivity again = launchAsking(); // the game is started again in the same process
        answer(again, PackageManager.PERMISSION_DENIED);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertTrue(again.isFinishing());
    }
}
