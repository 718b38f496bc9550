package com.torrerix.h5;

import static com.torrerix.h5.FloatButtonTest.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.widget.TextView;

import app.talralor.Md5Util;
import app.talralor.PatchLoader;
import app.talralor.ResourceUtil;
import app.talralor.SdkCacheManager;

import com.torrerix.h5.host.AppHost;
import com.torrerix.h5.host.SdkServer;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 21: the server's forced update (model "2"), its patch and the patch's next start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ForcedUpdateTest {

    /** The next start of the process: statics dropped, the game launched again on the same files. */
    private static MainActivity nextStart() {
        // Pending work finishes first, so the next start sees everything the last run wrote.
        AppHost.settle();
        Fresh.reset();
        return Fresh.launch();
    }

    @Test
    public void loginShowsTheHotfixDialogWhoseButtonFetchesThePatchThatTheNextStartLoads() throws Exception {
        SdkServer server = Fresh.reset();
        // Model "2" is the forced update.
        server.updateModel = "2";
        MainActivity main = Fresh.launch();
        js(main).login("cb");
        AppHost.settle();
        Dialog hotfix = ShadowDialog.getLatestDialog();
        assertEquals(server.updateBody,
                ((TextView) hotfix.findViewById(ResourceUtil.getResId(main, "id", "sdk_hotfix_dialog_body"))).getText().toString());

        hotfix.findViewById(ResourceUtil.getResId(main, "id", "sdk_hotfix_dialog_btn")).performClick();
        AppHost.settle();
        assertFalse(hotfix.isShowing());
        assertEquals("更新已下载，重新启动游戏后生效", ShadowToast.getTextOfLatestToast());
        File patch = new File(main.getFilesDir(), "Yx3xPatch.jar");
        // The file's MD5 must equal both the server's hash and the one kept in the cache.
        assertEquals(server.patchHash, Md5Util.hashFile(patch.getPath()));
        assertEquals(server.patchHash, SdkCacheManager.getInstance().getPatchHash());

        // At the next start the application puts the patch before the app's own classes; the
        // device's app class loader is a PathClassLoader (the host's is not a dex loader).
        PathClassLoader device = new PathClassLoader("", main.getClassLoader());
        PatchLoader.loadPatchJar(new ContextWrapper(main.getApplication()) {
            @Override
            public ClassLoader getClassLoader() {
                return device;
            }
        });
        // The loader's string form lists its dex path, and the patch jar must appear in it.
        assertTrue(device.toString(), device.toString().contains("[[zip file \"" + patch.getPath() + "\""));
        nextStart();
        assertTrue(patch.exists()); // its hash still matches the kept one
        // The patch's version is recorded at the next start.
        assertEquals("v1.2.6", SdkCacheManager.getInstance().getPatchVersion());
    }

    @Test
    public void aPatchWhoseHashDiffersFromTheKeptOneIsDeletedAtTheNextStart() throws Exception {
        SdkServer server = Fresh.reset();
        server.updateModel = "2";
        MainActivity main = Fresh.launch();
        // The hash is kept when the game starts, before any download.
        assertEquals(server.patchHash, SdkCacheManager.getInstance().getPatchHash()); // kept at game start
        File patch = new File(main.getFilesDir(), "Yx3xPatch.jar");
        // A zip header alone: the file exists, but its hash cannot match.
        Files.write(patch.toPath(), new byte[]{'P', 'K', 3, 4}); // a broken download

        nextStart();
        assertFalse(patch.exists());
        // A mismatch also clears the kept hash and version to empty strings.
        assertEquals("", SdkCacheManager.getInstance().getPatchHash());
        assertEquals("", SdkCacheManager.getInstance().getPatchVersion());
    }
}
