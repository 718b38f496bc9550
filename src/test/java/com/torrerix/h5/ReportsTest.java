package com.torrerix.h5;

import static java.util.Collections.frequency;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;

import app.talralor.ToutiaoReporter;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;
import com.torrerix.h5.host.AppHost;
import com.torrerix.h5.host.SdkServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job 22: the reports the SDK sends as a game session runs. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReportsTest {

    /**
     * A missing log file reads as "", so the waits below see "no line yet" instead of failing on
     * the read.
     */
    private static String opLog() throws Exception {
        File file = new File(Constant.PRITEDEX_SDK_LF_FILE_OPERATE_LOG.replace("{{packageName}}", "com.torrerix.h5"));
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    private static void achievement(LoggedInGame game, int dataType, int level) {
        game.js.achievement("{\"openUID\":\"" + RunConfig.userName + "\",\"roleId\":\"R9\",\"roleName\":\"法师\","
                + "\"serverID\":\"1\",\"serverName\":\"一区\",\"level\":" + level + ",\"dataType\":" + dataType + "}");
    }

    /** The values of one field in the requests to a path, from the request at index from on. */
    private static List<String> sent(SdkServer server, int from, String path, String field) {
        List<String> values = new ArrayList<>();
        // Only requests from index from on count, so reports made before a test step are left out.
        for (SdkServer.Request r : server.requests.subList(from, server.requests.size())) {
            // A field is looked up in the query parameters first, then in the JSON body, where
            // optString gives "" when it is absent.
            if (r.path.endsWith(path)) values.add(r.params.containsKey(field) ? r.params.get(field) : r.data().optString(field));
        }
        return values;
    }

    @Test
    public void aSessionsOpLogsAppStateMonitorDebugTimingSupplementAndGameEndReachTheServer() throws Exception {
        SdkServer server = Fresh.reset();
        server.debugMode = true;
        server.monitorMode = true;
        server.pendingSupplement = "{\"supplement_id\":\"S8\",\"goodsName\":\"月卡\",\"goodsID\":\"g30\",\"amount\":\"30\"}";
        LoggedInGame game = new LoggedInGame(Fresh.launch());
        assertTrue(sent(server, 0, "/api/sdk_action/add", "type").contains("1"));
        assertTrue(sent(server, 0, "/api/sdk_action/add", "uuid").contains(RunConfig.uuid));

        game.js.login("onLogin");
        AppHost.settle();
        game.click("sdk_main_page_btn_one_key");
        // Holds until the SDK has written the "mbsg," line to its operation log.
        LoggedInGame.await(() -> {
            try {
                return opLog().contains("mbsg,");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        game.idle(3);
        // The same line has to arrive in the first /record/index upload, as an entry whose N is
        // mbsg.
        assertTrue(server.received("/record/index").get(0).data().getJSONArray("data").toString().contains("\"N\":\"mbsg\""));
        // The line leaves the log only after that upload, so this second wait holds until the log
        // no longer has it.
        LoggedInGame.await(() -> {
            try {
                return !opLog().contains("mbsg,");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        JSONObject start = server.received("/member_login_success/boot").get(0).data();
        JSONObject end = server.received("/member_login_success/quit").get(0).data();
        assertEquals(RunConfig.userToken, start.getString("token"));
        // The quit report carries the boot report's dateline, so the two pair up as one session.
        assertEquals(start.getString("dateline"), end.getString("dateline"));
        assertTrue(end.getLong("az_time") >= 0);
        LoggedInGame.await(() -> sent(server, 0, "/game_monitor/index", "op_name").size() >= 4);
        // The first four monitor reports come in this order; later ones are not checked.
        assertEquals(List.of("1", "2", "11", "12"), sent(server, 0, "/game_monitor/index", "op_name").subList(0, 4));
        // Every monitor report of the session shares one ops_id.
        assertEquals(1, new java.util.HashSet<>(sent(server, 0, "/game_monitor/index", "ops_id")).size());
        LoggedInGame.await(() -> !server.received("/sdkdebug/index").isEmpty());
        SdkServer.Request debug = server.received("/sdkdebug/index").get(0);
        assertEquals(RunConfig.SDK_DEBUG_ID + " " + RunConfig.uuid, debug.params.get("debugid") + " " + debug.params.get("device"));

        // Cleared here so that the only tracker event left is the pay event from the pending
        // supplement.
        ToutiaoReporter.events.clear();
        achievement(game, 1, 1);
        AppHost.settle();
        JSONObject ocpc = server.received("/member/ocpc").get(0).data();
        assertEquals(1, ocpc.getInt("supplement"));
        assertEquals("S8", new JSONObject(ocpc.getString("data")).getString("supplement_id"));
        assertEquals("S8", server.received("/member/supplement").get(0).data().getString("supplement_id"));
        assertEquals(List.of("pay"), ToutiaoReporter.events);

        // Destroying the game activity is what sends the game-end report and action type 4.
        new Instrumentation().callActivityOnDestroy(game.main);
        AppHost.settle();
        JSONObject gameEnd = server.received("/member_stay/quit").get(0).data();
        assertTrue(gameEnd.getString("id").matches("\\d+"));
        assertEquals(RunConfig.userName, gameEnd.getString("uid"));
        LoggedInGame.await(() -> sent(server, 0, "/api/sdk_action/add", "type").contains("4"));
    }

    @Test
    public void refusedReportsStayAtTheHeadOfTheirQueuesAndAreSentAgain() {
        SdkServer server = Fresh.reset();
        server.monitorMode = true;
        LoggedInGame game = LoggedInGame.launch();
        LoggedInGame.await(() -> sent(server, 0, "/game_monitor/index", "op_name").contains("12"));

        server.reportsDown = true;
        // Requests from this index on are the ones made while the server refuses reports.
        int down = server.requests.size();
        achievement(game, 0, 12);
        achievement(game, 1, 13);
        // Level 12 and op 21 have each been tried at least twice before the check, so each refused
        // report has been sent again.
        LoggedInGame.await(() -> frequency(sent(server, down, "/api/sdk_action/add", "level"), "12") >= 2
                && frequency(sent(server, down, "/game_monitor/index", "op_name"), "21") >= 2);
        server.reportsDown = false;
        // Requests from this index on are the ones made after the server accepts reports again.
        int up = server.requests.size();
        // While the head report is refused, the one queued behind it is never sent.
        assertFalse(sent(server, down, "/api/sdk_action/add", "level").contains("13"));
        assertFalse(sent(server, down, "/game_monitor/index", "op_name").contains("22"));

        LoggedInGame.await(() -> sent(server, up, "/api/sdk_action/add", "level").contains("13")
                && sent(server, up, "/game_monitor/index", "op_name").contains("22"));
        List<String> levels = sent(server, up, "/api/sdk_action/add", "level");
        // After recovery, 13 comes right after 12, so queue order is kept.
        assertEquals(List.of("12", "13"), levels.subList(levels.indexOf("12"), levels.indexOf("12") + 2));
        List<String> ops = sent(server, up, "/game_monitor/index", "op_name");
        assertEquals(List.of("21", "22"), ops.subList(ops.indexOf("21"), ops.indexOf("21") + 2));
    }
}
