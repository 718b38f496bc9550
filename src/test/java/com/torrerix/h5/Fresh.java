package com.torrerix.h5;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;
import com.torrerix.h5.host.AppHost;
import com.torrerix.h5.host.SdkServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Starts each test on a new launch: Robolectric gives every test a new application but keeps the
 * SDK's static singletons, which a real process would start without. Each listed field goes back
 * to its type's default (null, 0, false).
 */
public class Fresh {

    /**
     * Each row is a class name followed by the static fields of it to clear; a class with several
     * such fields lists them all in one row.
     */
    private static final String[][] STATICS = {
            {"app.talralor.PermissionManager", "instance", "activity"},
            {"com.pritedex.sdk.base.BaseSDKImpl", "instance"},
            {"app.talralor.PopupManager", "instance"},
            {"app.talralor.SdkCacheManager", "instance"},
            {"app.talralor.OpLogReporter", "instance"},
            {"app.talralor.AppMonitorReporter", "instance"},
            {"app.talralor.MonitorReporter", "instance"},
            {"app.talralor.DebugReporter", "instance"},
            {"app.talralor.BackgroundFileSaver", "instance"},
            {"app.talralor.DownloadHelper", "instance"},
            {"com.pritedex.sdk.base.RunConfig", "SDK_UPDATE_MODEL"},
    };

    /** Static fields a new process starts with other values in: class, field, value. */
    private static final Object[][] VALUES = {
            {"app.talralor.NoticeConfigService", "lastFetchTime", -1L},
            {"app.talralor.NoticeConfigService", "retryInterval", 20 * 60 * 1000L},
            {"app.talralor.NoticeConfigService", "fetching", false},
            {"app.talralor.PopupManager", "busy", false},
            {"app.talralor.PermissionManager", "loginPending", false},
    };

    /** A new process's state: the SDK's singletons dropped and the server emptied. */
    public static SdkServer reset() {
        // The queue is emptied before STATICS nulls the instance, because that field is the only
        // way shown here to reach the old reporter.
        try {
            // A monitor worker left waiting by the last test wakes when any report ends (its flag is
            // static) and would send its old queue into this test; a new process has no queue.
            Field monitor = Class.forName("app.talralor.MonitorReporter").getDeclaredField("instance");
            monitor.setAccessible(true);
            Object oldMonitor = monitor.get(null);
            // Null when no earlier test created the reporter, so there is no queue to empty.
            if (oldMonitor != null) {
                Field queue = oldMonitor.getClass().getDeclaredField("pendingOps");
                queue.setAccessible(true);
                List<?> ops = (List<?>) queue.get(oldMonitor);
                // The list is cleared under its own lock, so a worker thread that also locks it
                // cannot run in the middle of the clear.
                synchronized (ops) {
                    ops.clear();
                }
            }
            for (String[] entry : STATICS) {
                Class<?> type = Class.forName(entry[0]);
                for (int i = 1; i < entry.length; i++) {
                    Field field = type.getDeclaredField(entry[i]);
                    field.setAccessible(true);
                    // A one-element array of the field's type starts with that type's default, so
                    // one call covers every field: an object gets null, an int 0, a boolean false.
                    field.set(null, Array.get(Array.newInstance(field.getType(), 1), 0));
                }
            }
            // These run after STATICS. PopupManager and PermissionManager appear in both tables,
            // but with different fields, so neither table overwrites the other.
            for (Object[] entry : VALUES) {
                Field field = Class.forName((String) entry[0]).getDeclaredField((String) entry[1]);
                field.setAccessible(true);
                field.set(null, entry[2]);
            }
            Field stack = Class.forName("app.talralor.SingleDialog").getDeclaredField("dialogStack");
            stack.setAccessible(true);
            ((List<?>) stack.get(null)).clear();
            Field notices = Class.forName("app.talralor.NoticeConfigService").getDeclaredField("noticeCache");
            notices.setAccessible(true);
            ((Map<?, ?>) notices.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A class or field that is not found fails the test here, rather than letting it run
            // on the previous test's state.
            throw new RuntimeException(e);
        }
        // The user fields become empty strings rather than null.
        RunConfig.userName = RunConfig.userToken = RunConfig.openUID = RunConfig.userUID = "";
        RunConfig.popPosition = 0;
        SdkServer server = AppHost.server();
        // The server is emptied only after the SDK's statics, so no old singleton is left to talk
        // to the emptied server.
        server.reset();
        // The SDK's files on external storage, whose root Constant keeps from its first load,
        // start empty as on a new device (the rest of the storage is new for each test).
        try (Stream<Path> files = Files.walk(new File(Constant.PRITEDEX_SDK_LF_BASE).getParentFile().toPath())) {
            // Reverse order places each file before the directory that holds it, so directories
            // are already empty when their turn comes. Results of delete are ignored.
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (NoSuchFileException e) {
            // nothing saved yet
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return server;
    }

    /** The launch: splash, MainActivity, the asked permissions granted. */
    public static MainActivity launch() {
        return AppHost.launch();
    }
}
