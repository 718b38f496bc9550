// The start: Robolectric stands in for the Android device that hosts the app. Run with `mvn -q test -Dtest=AppHost`.
package com.torrerix.h5.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import app.talralor.ResourceUtil;

import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.view.VsgIntentActivity;
import com.torrerix.h5.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * Launches the app the way Android does on a device with its storage mounted: the manifest's
 * application, the launcher activity (the splash), then the game activity it starts, and the
 * player grants the permissions the SDK asks for. The server stand-in is started first and the SDK pointed at it before Constant loads.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private static SdkServer server;

    /** One server per class loader: Constant keeps the hosts it first sees. */
    public static synchronized SdkServer server() {
        if (server == null) {
            server = SdkServer.start();
            server.pointSdkAtMe();
        }
        return server;
    }

    /** Splash, then the game activity with the SDK initialised and the asked permissions granted. */
    public static MainActivity launch() {
        server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity splash = Robolectric.buildActivity(VsgIntentActivity.class).setup().get();
        settle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        if (asked != null) {
            // On a device the system shows a permission dialog and reports the player's choice
            // later. Here every asked permission is granted in the shadow application and
            // onRequestPermissionsResult is called at once with all grants, so a denial path is
            // never taken.
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        settle();
        return main;
    }

    /** Runs the main looper until the server has heard nothing for a while. */
    public static void settle() {
        long quiet = System.currentTimeMillis();
        int seen = server().requests.size();
        while (System.currentTimeMillis() - quiet < 400) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            if (server.requests.size() != seen) {
                seen = server.requests.size();
                quiet = System.currentTimeMillis();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a view (a window's decor view) into target/<name>.png. */
    public static File screenshot(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void start() throws Exception {
        System.out.println("Server stand-in: " + server().base());
        MainActivity main = launch();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Splash: " + VsgIntentActivity.class.getName() + " -> " + main.getClass().getName());
        System.out.println("Permissions asked and granted: "
                + Arrays.toString(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        ShadowWebView web = shadowOf((WebView) main.findViewById(ResourceUtil.getResId(main, "id", "game_h5_web")));
        System.out.println("Page loaded: " + web.getLastLoadedUrl());
        System.out.println("JS interface TalraLor: " + web.getJavascriptInterface("TalraLor").getClass().getName());
        System.out.println("SDK: appID=" + RunConfig.appID + " gameID=" + RunConfig.gameID + " uuid=" + RunConfig.uuid
                + " pixel=" + RunConfig.pixel);
        System.out.println("Game start applied: debug=" + RunConfig.SDK_DEBUG_MODE + " captcha=" + RunConfig.SDK_CAPTCHA_SWITCH
                + " update=" + RunConfig.SDK_UPDATE_SWITCH + " planAdPut=" + RunConfig.SDK_PLAN_AD_PUT
                + " monitor=" + RunConfig.SDK_MONITOR_MODE);
        System.out.println("Server received:");
        for (SdkServer.Request request : server.requests) {
            System.out.println("  " + request);
        }
        System.out.println("Screenshot: " + screenshot(main.getWindow().getDecorView(), "start"));
    }
}
