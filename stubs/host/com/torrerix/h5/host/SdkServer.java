// Stand-in for the SDK's passport, www and pay servers: one loopback JDK HTTP server for the start and the tests.
package com.torrerix.h5.host;

import app.talralor.DataEncryptor;
import app.talralor.Md5Util;

import com.pritedex.sdk.base.RunConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers each path of com.pritedex.sdk.base.Constant in the form its caller parses:
 * {"result":..,"msg":..,"data":..}, with "data" encrypted by DataEncryptor where the caller
 * decrypts it. Accounts, tokens, SMS codes, captchas and bindings live in memory. The public
 * fields are the switches a test or the start sets.
 */
public class SdkServer {

    // ---- switches ----
    /** Captcha before one-key and account registration (game start "is_scode"). */
    public volatile boolean captcha = false;
    /** Server state answers result -6 with this html. */
    public volatile boolean serverClosed = false;
    public volatile String serverClosedHtml = "<h3>服务器维护中</h3><p>预计两小时后开服</p>";
    /** Game start "sdkdebug", monitor state "monitor", plan status "plan_ad_put". */
    public volatile boolean debugMode = false, monitorMode = false, planAdPut = true;
    /** Forced update: model "2" (null: no update), with the patch file this server serves. */
    public volatile String updateModel = null;
    public volatile String updateVersion = "v1.2.6", updateBody = "发现新版本，请更新后继续游戏";
    /** Typed notices (level, login, create_order, recharge, redLevel, redRecharge). */
    public final List<Notice> notices = new CopyOnWriteArrayList<>();
    public volatile long noticeRetrySeconds = 1200;
    /** Notice config answered "busy" (result -1) while set. */
    public volatile boolean noticeConfigDown = false;
    /** A path ending with this is answered with a page that is no JSON (a gateway's error page). */
    public volatile String unreadablePath = null;
    /** Game notice shown after login and on exit (null: none). */
    public volatile String gameStartNotice = null, gameEndNotice = null;
    /** Online check "offline" and online-time "is_indulge" (for accounts without real name). */
    public volatile boolean offline = false, indulge = false;
    /** New messages: unread count, one text message (null: none) of a type whose icon is served. */
    public volatile int unreadCount = 0;
    public volatile String textMessage = null, textMessageType = "system";
    public final List<String> messageIconKeys = new CopyOnWriteArrayList<>(List.of("system"));
    public volatile long msgIntervalMs = 60 * 1000;
    /** Reports (op logs, app state, debug, monitor) answered "busy" (result -1) while set. */
    public volatile boolean reportsDown = false;
    /** An order to re-report (supplementData JSON: supplement_id, goodsName, goodsID, amount). */
    public volatile String pendingSupplement = null;

    /** The code in the captcha image drawn last (null before any), and the served patch's MD5. */
    public volatile String lastCaptcha;
    public String patchHash;

    /** Every request received, "data" decrypted. */
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    public static class Request {
        public final String method, path;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        /** The decrypted "data" JSON (empty when there is none). */
        public JSONObject data() {
            try {
                return new JSONObject(params.get("data"));
            } catch (Exception e) {
                return new JSONObject();
            }
        }

        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    public static class Notice {
        public final String type, html;
        /** Level range [level, maxLevel), -1 for none; retry seconds; again=false: shown once. */
        public int level = -1, maxLevel = -1;
        public long retrySeconds = 0;
        public boolean again = true;

        public Notice(String type, String html) {
            this.type = type;
            this.html = html;
        }
    }

    // ---- state ----
    private final SdkAccounts accounts = new SdkAccounts(this);
    private final Map<String, Long> stays = new HashMap<>();
    private int stayIds = 0;
    private byte[] patch;
    private HttpServer http;

    public static SdkServer start() {
        try {
            SdkServer s = new SdkServer();
            // Unlike the remote servers, this binds to loopback on a free port chosen by the
            // system, so base() differs on every run and the "ip" answered for the close check is
            // always a loopback address.
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.http.createContext("/", s::handle);
            // Started from a daemon thread, so its dispatcher thread is a daemon too and a run
            // that never calls stop() still ends.
            Thread starter = new Thread(s.http::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            s.makePatch();
            return s;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Must run before com.pritedex.sdk.base.Constant is first loaded. */
    public void pointSdkAtMe() {
        RunConfig.VSG_SDK_PASSPOR = base() + "/passport";
        RunConfig.PRITEDEX_SDK_WWW = base() + "/www";
        RunConfig.HTTP_PAY = base() + "/pay/sdkv2/pay";
    }

    public Notice notice(String type, String html) {
        Notice n = new Notice(type, html);
        notices.add(n);
        return n;
    }

    /** Requests whose path ends with the suffix, oldest first. */
    public List<Request> received(String pathSuffix) {
        List<Request> out = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.endsWith(pathSuffix)) out.add(r);
        }
        return out;
    }

    /** The last SMS code sent to the phone and not yet used (null if none). */
    public synchronized String smsCode(String phone) {
        return accounts.smsCodes.get(phone);
    }

    /** Forgets accounts, tokens, codes and requests and restores the switches. */
    public synchronized void reset() {
        accounts.clear();
        stays.clear();
        requests.clear();
        notices.clear();
        captcha = serverClosed = debugMode = monitorMode = offline = indulge = reportsDown = noticeConfigDown = false;
        planAdPut = true;
        updateModel = gameStartNotice = gameEndNotice = textMessage = pendingSupplement = unreadablePath = null;
        unreadCount = 0;
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> p = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("json")) p.put("body", body);
            else parse(body, p);
            String data = p.get("data");
            if (data != null && !data.startsWith("{") && !data.startsWith("[")) {
                String plain = DataEncryptor.decrypt(data);
                if (plain != null) p.put("data", plain);
            }
            Request r = new Request(ex.getRequestMethod(), path, p);
            requests.add(r);
            Object answer = route(path, p, r.data(), ex);
            if (answer == ex) return;
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "application/java-archive", (byte[]) answer);
            } else {
                String s = answer.toString();
                send(ex, 200, s.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                        s.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    private Object route(String path, Map<String, String> p, JSONObject d, HttpExchange ex) throws Exception {
        if (reportsDown && path.matches(".*/(record/index|sdk_action/add|sdkdebug/index|game_monitor/index)")) {
            return answer(-1, "服务繁忙，请稍后再试", null);
        }
        if (unreadablePath != null && path.endsWith(unreadablePath)) return "<html>502 Bad Gateway</html>";
        String signIn = accounts.route(path, d);
        if (signIn != null) return signIn;
        switch (path) {
            // start (job 1)
            case "/passport/sdkv2/member_stay/boot": return gameStart();
            case "/passport/sdkv2/member_stay/quit": return gameEnd(d);
            case "/passport/sdkv2/member/plan_status": return answer(0, "ok", enc(obj("plan_ad_put", planAdPut ? "1" : "0")));
            case "/passport/index.php/sdkv3/msg_api/resources/": return iconList();
            case "/www/sdk/game_monitor/boot": return answer(0, "ok", obj("monitor", monitorMode ? "1" : "0"));
            case "/passport/sdkv2/sdk_notify_box/get_config": return noticeConfig(false);
            case "/gact/api/main/select": return noticeConfig(true);
            case "/passport/sdkv2/sdk_notify_box/show": return showNotice(p);
            case "/www/sdk/notice/close": return serverClosed ? answer(-6, "服务器已关闭", obj("html", serverClosedHtml))
                    : answer(0, "ok", obj("ip", ex.getRemoteAddress().getAddress().getHostAddress()));
            // game-facing
            case "/passport/sdkv2/member/achievement": return achievement(d);
            case "/www/sdk/notice/": return gameNotice();
            case "/passport/sdkv2/online/record": return online(d, false);
            case "/passport/sdkv2/online/time": return online(d, true);
            case "/passport/index.php/sdkv3/msg_api/user_msg/": return newMessages(d);
            case "/passport/sdkv2/member/supplement": return supplement(d);
            case "/passport/sdkv2/member_login_success/boot":
            case "/passport/sdkv2/member_login_success/quit": return answer(0, "ok", enc(d));
            case "/passport/sdkv2/member/ocpc":
            case "/passport/api/sdk_action/add":
            case "/www/sdk/sdkdebug/index":
            case "/www/sdk/game_monitor/index": return answer(0, "ok", null);
            case "/passport/sdkv2/record/index": return answer(0, "received " + (d.has("data") ? d.getJSONArray("data").length() : 0), null);
            case "/passport/sdkv2/renewal_plan/Yx3xPatch.jar": return patch;
            case "/passport/sdkv2/member/jump": return jump(d, ex);
            // pages
            case "/pay/sdkv2/pay": return payPage(p);
            case "/passport/index.php/sdkv3/user/index": return page("账号", userLine(p)
                    + button("个人中心", "TalraLor.showInWebViewWithJump('" + base() + "/passport/index.php/cps/user/info', false)")
                    + button("切换账号", "TalraLor.switchAccount()") + button("注销", "TalraLor.logout()")
                    + button("关闭", "TalraLor.clickOnClose()"));
            case "/passport/index.php/cps/user/info": return page("个人中心", userLine(p)
                    + button("切换账号", "TalraLor.switchAccount()") + button("关闭", "TalraLor.clickOnClose()"));
            case "/passport/index.php/cps/question": return page("客服中心", "<p>客服电话 400-000-0000</p>"
                    + button("复制", "TalraLor.clickOnCopy('400-000-0000')") + button("关闭", "TalraLor.clickOnClose()"));
            case "/passport/sdkv3/gact/money_index": return page("红包活动", "<p>等级越高红包越多</p>" + button("关闭", "TalraLor.clickOnClose()"));
            case "/passport/index.php/sdkv3/msg_api/show": return page("消息", "<p>" + esc(textMessage) + "</p>" + button("关闭", "TalraLor.clickOnClose()"));
            case "/www/agreement/sdk/all.html": return page("用户服务协议", "<p>注册即表示同意本协议。账号仅限本人使用，请妥善保管密码。</p>");
            case "/www/theme/home/m/img/icon_user.png": return png(48, 48, 0x5B8DEF, null);
        }
        if (path.startsWith("/passport/index.php/sdkv3/msg_api/icon/") && path.endsWith(".png")) {
            return png(48, 48, 0xFF8000 ^ (path.hashCode() & 0x3F3F3F), null);
        }
        return null;
    }

    // ---- start, reports ----

    private String gameStart() throws Exception {
        String id = String.valueOf(++stayIds);
        stays.put(id, System.currentTimeMillis());
        JSONObject o = obj("id", id, "sdkdebug", debugMode ? "1" : "0", "is_scode", captcha ? "1" : "0",
                "renewal_plan_status", updateModel != null ? "1" : "0");
        if (updateModel != null) {
            obj(o, "renewal_plan_url", base() + "/passport/sdkv2/renewal_plan/Yx3xPatch.jar",
                    "renewal_plan_version", updateVersion, "renewal_plan_model", updateModel,
                    "renewal_plan_hash", patchHash, "renewal_plan_body", updateBody, "renewal_plan_id", "1");
        }
        return answer(0, "ok", enc(o));
    }

    private String gameEnd(JSONObject d) throws Exception {
        Long since = stays.remove(d.optString("id"));
        if (since == null) return answer(-1, "没有对应的启动记录", null);
        return answer(0, "ok", enc(obj("id", d.optString("id"), "stay", (System.currentTimeMillis() - since) / 1000)));
    }

    private void makePatch() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("META-INF/MANIFEST.MF");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(("Manifest-Version: 1.0\nPatch-Version: " + updateVersion + "\n").getBytes(StandardCharsets.UTF_8));
        }
        patch = bytes.toByteArray();
        File f = File.createTempFile("Yx3xPatch", ".jar");
        f.deleteOnExit();
        Files.write(f.toPath(), patch);
        patchHash = Md5Util.hashFile(f.getPath());
    }

    private String achievement(JSONObject d) throws Exception {
        SdkAccounts.Account a = accounts.byName(d.optString("userName"));
        if (a == null) return answer(-1, "用户不存在", null);
        JSONObject o = obj("is_binding", a.guest ? 0 : 1, "supplement", pendingSupplement != null ? 1 : 0);
        if (pendingSupplement != null) o.put("supplementData", pendingSupplement);
        return answer(0, "ok", enc(o));
    }

    private String supplement(JSONObject d) throws Exception {
        if (pendingSupplement == null || !"1".equals(d.optString("status"))
                || !d.optString("supplement_id").equals(new JSONObject(pendingSupplement).optString("supplement_id"))) {
            return answer(-1, "没有待补发的订单", null);
        }
        pendingSupplement = null;
        return answer(0, "ok", null);
    }

    private String online(JSONObject d, boolean time) throws Exception {
        SdkAccounts.Account a = accounts.byToken(d.optString("token"));
        if (time) {
            if (a == null) return answer(-1, "登录已失效，请重新登录", null);
            return answer(0, "ok", enc(obj("is_indulge", indulge && a.pid == null ? "1" : "0")));
        }
        return answer(0, "ok", enc(obj("offline", offline || a == null ? "1" : "0")));
    }

    // ---- notices and messages ----

    private String noticeConfig(boolean red) throws Exception {
        if (noticeConfigDown && !red) return answer(-1, "busy", null);
        JSONObject data = obj("retry_time", noticeRetrySeconds);
        for (int i = 0; i < notices.size(); i++) {
            Notice n = notices.get(i);
            if (n.type.startsWith("red") != red) continue;
            JSONObject e = obj("url", base() + "/passport/sdkv2/sdk_notify_box/show?id=" + i);
            if (n.level >= 0) e.put("level", n.level);
            if (n.maxLevel >= 0) e.put("max_level", n.maxLevel);
            if (n.retrySeconds > 0) e.put("retry_time", n.retrySeconds);
            if (!data.has(n.type)) data.put(n.type, new JSONArray());
            data.getJSONArray(n.type).put(e);
        }
        return answer(0, "ok", data);
    }

    private String showNotice(Map<String, String> p) throws Exception {
        int id = Integer.parseInt(p.getOrDefault("id", "-1"));
        Notice n = id >= 0 && id < notices.size() ? notices.get(id) : null;
        if (n == null) return answer(-1, "公告不存在", null);
        int level = Integer.parseInt(p.getOrDefault("level", "0"));
        if (n.level >= 0 && level < n.level || n.maxLevel >= 0 && level >= n.maxLevel) {
            return answer(-1, "等级不在公告范围内", null);
        }
        return answer(0, "ok", obj(n.html.startsWith("http") ? "url" : "html", n.html, "retry", n.again ? 1 : 0));
    }

    private String gameNotice() throws Exception {
        if (gameStartNotice == null && gameEndNotice == null) return answer(-1, "暂无公告", null);
        int result = gameEndNotice == null ? 0 : gameStartNotice == null ? 1 : 2;
        JSONObject o = new JSONObject();
        if (gameStartNotice != null) o.put("html", gameStartNotice);
        if (gameEndNotice != null) o.put("endhtml", gameEndNotice);
        return answer(result, "ok", o);
    }

    private String iconList() throws Exception {
        JSONArray list = new JSONArray();
        for (String key : messageIconKeys) list.put(obj("key", key, "url", iconUrl(key)));
        return answer(0, "ok", list);
    }

    private String iconUrl(String key) {
        return base() + "/passport/index.php/sdkv3/msg_api/icon/" + key + ".png";
    }

    private String newMessages(JSONObject d) throws Exception {
        if (accounts.byToken(d.optString("token")) == null) return answer(-1, "登录已失效，请重新登录", null);
        JSONObject o = obj("num", unreadCount, "msec", msgIntervalMs);
        if (textMessage != null) {
            o.put("text_msg", obj("type", textMessageType, "message", textMessage, "img_url", iconUrl(textMessageType),
                    "url", base() + "/passport/index.php/sdkv3/msg_api/show"));
        }
        return answer(0, "ok", enc(o));
    }

    // ---- pages ----

    private Object jump(JSONObject d, HttpExchange ex) throws Exception {
        if (accounts.byToken(d.optString("token")) == null) return page("登录已失效", "<p>请重新登录</p>" + button("关闭", "TalraLor.clickOnClose()"));
        ex.getResponseHeaders().set("Location", d.optString("jump_url"));
        ex.sendResponseHeaders(302, -1);
        ex.close();
        return ex;
    }

    private String payPage(Map<String, String> p) {
        SdkAccounts.Account a = accounts.byName(p.get("openuid"));
        if (a == null) return page("支付", "<p>用户不存在</p>" + button("返回", "TalraLor.clickOnFailure()"));
        return page("支付", "<p>账号：" + esc(a.name) + "</p><p>订单：" + esc(p.get("game_trade_no")) + "</p>"
                + button("支付成功", "TalraLor.chargeDone(true);TalraLor.clickOnSuccess()")
                + button("取消支付", "TalraLor.chargeDone(false);TalraLor.clickOnFailure()"));
    }

    private String userLine(Map<String, String> p) {
        SdkAccounts.Account a = accounts.byName(p.get("uid"));
        return a == null ? "<p>未登录</p>" : "<p>账号：" + esc(a.name) + (a.pid != null ? "（已实名）" : "（未实名）") + "</p>";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private static String button(String label, String js) {
        return "<p><button onclick=\"" + js + "\">" + label + "</button></p>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A solid PNG, with the digits of text drawn in black when given (3x5 cells of 8 px). */
    static byte[] png(int w, int h, int rgb, String text) throws Exception {
        int[] font = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF};
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        }
        for (int i = 0; text != null && i < text.length(); i++) {
            int glyph = font[text.charAt(i) - '0'];
            for (int cell = 0; cell < 15; cell++) {
                if ((glyph >> (14 - cell) & 1) == 0) continue;
                int x0 = 8 + i * 32 + cell % 3 * 8, y0 = 8 + cell / 3 * 8;
                for (int y = y0; y < y0 + 8; y++) {
                    for (int x = x0; x < x0 + 8; x++) img.setRGB(x, y, 0x202020);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- JSON ----

    static String answer(int result, String msg, Object data) throws Exception {
        JSONObject o = obj("result", result, "msg", msg);
        if (data != null) o.put("data", data);
        return o.toString();
    }

    static String enc(Object json) {
        return DataEncryptor.encrypt(json.toString());
    }

    static JSONObject obj(Object... kv) throws Exception {
        return obj(new JSONObject(), kv);
    }

    static JSONObject obj(JSONObject o, Object... kv) throws Exception {
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }
}
