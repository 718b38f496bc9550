package com.torrerix.h5;

import static org.junit.Assert.assertEquals;

import app.talralor.KuaishouReporter;
import app.talralor.ToutiaoReporter;

import com.baidu.mobads.action.BaiduAction;
import com.pritedex.sdk.base.RunConfig;
import com.qq.gdt.action.ActionUtils;
import com.torrerix.h5.host.SdkServer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job 15: the game's role report, achievement(json), and the level notices it brings. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoleReportTest {

    /**
     * One idle second after each report lets its requests and notices go out.
     */
    private static void report(LoggedInGame game, int dataType, int level) {
        game.js.achievement("{\"openUID\":\"" + RunConfig.userName + "\",\"roleId\":\"R7\",\"roleName\":\"剑客\","
                + "\"serverID\":\"3\",\"serverName\":\"三区\",\"level\":" + level + ",\"dataType\":" + dataType + "}");
        game.idle(1);
    }

    /** The levels at which the server was asked for the notice with this id. */
    private static List<String> asked(SdkServer server, int id) {
        List<String> levels = new ArrayList<>();
        for (SdkServer.Request r : server.received("/sdk_notify_box/show")) {
            // The assertions rely on id 0 being the first notice added to the server in a test and
            // id 1 the second.
            if (r.params.get("id").equals(String.valueOf(id))) levels.add(r.params.get("level"));
        }
        return levels;
    }

    @Test
    public void roleReportsReachTheServerTheTrackersTheMonitorAndBringTheirNotices() throws Exception {
        SdkServer server = Fresh.reset();
        server.monitorMode = true;
        server.notice("redLevel", "<p>12级红包已到账</p>");
        SdkServer.Notice level = server.notice("level", "<p>10级礼包</p>");
        level.level = 10;
        level.maxLevel = 20;
        LoggedInGame game = LoggedInGame.launch();
        // Cleared after launch so only the events of the role reports below are counted.
        LoggedInGame.clearTrackers();

        // Three reports at level 12 with dataType 0, 1 and 2, sent in that order.
        for (int type = 0; type <= 2; type++) report(game, type, 12);

        List<SdkServer.Request> sent = server.received("/member/achievement");
        assertEquals(3, sent.size());
        for (int type = 0; type <= 2; type++) {
            JSONObject role = sent.get(type).data();
            assertEquals(String.valueOf(type), role.getString("dataType"));
            assertEquals(RunConfig.userName + " R7 剑客 3 12", role.getString("userName") + " " + role.getString("roleID")
                    + " " + role.getString("roleName") + " " + role.getString("serverID") + " " + role.getString("roleLevel"));
        }
        SdkServer.Request red = server.received("/gact/api/main/select").get(0);
        assertEquals(RunConfig.userName + " R7", red.params.get("uid") + " " + red.params.get("role_id"));
        assertEquals(List.of("12"), asked(server, 0));
        assertEquals(List.of("12"), asked(server, 1));
        Set<String> shown = new HashSet<>();
        // Both notices are asked for at level 12 and show one at a time. Hiding the first brings
        // up the second, and a set leaves their order open.
        shown.add(LoggedInGame.shownNotice());
        LoggedInGame.callJs(LoggedInGame.noticeWeb(), RunConfig.SDK_WEB_JS_CALL_NOTICE, "hideWindow");
        shown.add(LoggedInGame.shownNotice());
        assertEquals(Set.of("<p>12级红包已到账</p>", "<p>10级礼包</p>"), shown);

        assertEquals(List.of("createRole", "updateLevel"), ToutiaoReporter.events);
        assertEquals(List.of("CREATE_ROLE", "UPGRADE"), BaiduAction.actions);
        assertEquals(List.of("onCreateRole", "onUpdateLevel"), ActionUtils.events);
        // Kuaishou gets an enterGame event besides the two that the other trackers get.
        assertEquals(List.of("createRole", "enterGame", "upgrade"), KuaishouReporter.events);
        // The last two of at least six monitor reports are the role ops 21 and 22.
        LoggedInGame.await(() -> server.received("/game_monitor/index").size() >= 6);
        List<String> ops = new ArrayList<>();
        for (SdkServer.Request r : server.received("/game_monitor/index")) ops.add(r.params.get("op_name"));
        assertEquals(List.of("21", "22"), ops.subList(ops.size() - 2, ops.size()));
        int roles = 0;
        // Every one of the three role reports, whatever its dataType, also goes out as action type
        // 5.
        for (SdkServer.Request r : server.received("/api/sdk_action/add")) {
            if (r.data().optString("type").equals("5") && r.data().optString("role_name").equals("剑客")) roles++;
        }
        assertEquals(3, roles);
    }

    @Test
    public void aRoleNameWithQuotesAndABackslashReachesTheServerAndTheMonitorWhole() throws Exception {
        SdkServer server = Fresh.reset();
        server.monitorMode = true;
        LoggedInGame game = LoggedInGame.launch();
        // Quotes and a backslash in the name. Building the payload with JSONObject escapes them,
        // so the payload stays valid JSON.
        String name = "\"剑\\客\"";
        game.js.achievement(new JSONObject().put("openUID", RunConfig.userName).put("roleId", "R7").put("roleName", name)
                .put("serverID", "3").put("serverName", "三区").put("level", 12).put("dataType", 0).toString());
        game.idle(1);
        assertEquals(name, server.received("/member/achievement").get(0).data().getString("roleName"));
        LoggedInGame.await(() -> {
            for (SdkServer.Request r : server.received("/api/sdk_action/add")) {
                if (r.data().optString("role_name").equals(name)) return true;
            }
            return false;
        });
    }

    @Test
    public void aLevelNoticeComesWithinItsLevelsOncePerRetryTimeAndNeverAgainWhenTheServerSaysSo() {
        SdkServer server = Fresh.reset();
        SdkServer.Notice ranged = server.notice("level", "<p>10至19级礼包</p>");
        ranged.level = 10;
        ranged.maxLevel = 20;
        ranged.retrySeconds = 3600;
        server.notice("level", "<p>首次升级公告</p>").again = false;
        LoggedInGame game = LoggedInGame.launch();

        // Ranged notice (level 10, maxLevel 20): 5 is below it, 15 falls within its 3600 s retry
        // time, and 20 is not asked for, so only 12 asks. The again=false notice asks at 5, the
        // first report, and never after.
        for (int level : new int[]{5, 12, 15, 20}) report(game, 2, level);
        assertEquals(List.of("12"), asked(server, 0));
        assertEquals(List.of("5"), asked(server, 1));

        // the real-name check of an anti-addiction answer asks for the login notice, which ends
        // the level notices' retry time
        server.indulge = true;
        // 300 s is far under 3600 s, so only the ended retry time lets level 15 ask again.
        game.idle(300);
        report(game, 2, 15);
        assertEquals(List.of("12", "15"), asked(server, 0));
        assertEquals(List.of("5"), asked(server, 1));
    }
}
