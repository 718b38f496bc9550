package com.torrerix.h5;

import com.pritedex.sdk.base.RunConfig;
import com.torrerix.h5.host.AppHost;
import com.torrerix.h5.host.SdkServer;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Starts each test on a new launch: Robolectric gives every test a new application but keeps the
 * SDK's static singletons, which a real process would start without. Each listed field goes back
 * to its type's default (null, 0, false).
 */
public class Fresh {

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
            {"app.talralor.NoticeConfigService", "lastFetchTime", "fetching"},
    };

    /** A new process's state: the SDK's singletons dropped and the server emptied. */
    public static SdkServer reset() {
        try {
            for (String[] entry : STATICS) {
                Class<?> type = Class.forName(entry[0]);
                for (int i = 1; i < entry.length; i++) {
                    Field field = type.getDeclaredField(entry[i]);
                    field.setAccessible(true);
                    field.set(null, Array.get(Array.newInstance(field.getType(), 1), 0));
                }
            }
            Field stack = Class.forName("app.talralor.SingleDialog").getDeclaredField("dialogStack");
            stack.setAccessible(true);
            ((List<?>) stack.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        RunConfig.userName = RunConfig.userToken = RunConfig.openUID = RunConfig.userUID = "";
        SdkServer server = AppHost.server();
        server.reset();
        return server;
    }

    /** The launch: splash, MainActivity, the asked permissions granted. */
    public static MainActivity launch() {
        return AppHost.launch();
    }
}
