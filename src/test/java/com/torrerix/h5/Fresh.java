package com.torrerix.h5;

import com.pritedex.sdk.base.RunConfig;
import com.torrerix.h5.host.AppHost;
import com.torrerix.h5.host.SdkServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Starts each test on a new launch: Robolectric gives every test a new application but keeps the
 * SDK's static singletons, which a real process would start without.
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
        try {
            for (String[] entry : STATICS) {
                Class<?> type = Class.forName(entry[0]);
                for (int i = 1; i < entry.length; i++) {
                    Field field = type.getDeclaredField(entry[i]);
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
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
