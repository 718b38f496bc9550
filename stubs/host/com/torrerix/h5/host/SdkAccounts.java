// Stand-in for the account part of the SDK's passport server: accounts, tokens, SMS codes, captchas, bindings.
package com.torrerix.h5.host;

import static com.torrerix.h5.host.SdkServer.answer;
import static com.torrerix.h5.host.SdkServer.enc;
import static com.torrerix.h5.host.SdkServer.obj;
import static com.torrerix.h5.host.SdkServer.png;

import app.talralor.Md5Util;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The sign-in paths of SdkServer. Passwords are kept as the client sends them (Md5Util
 * digests) and compared like with like; tokens are random and checked on every call carrying one.
 */
class SdkAccounts {

    static class Account {
        String name, pwd, phone, realName, pid;
        boolean guest;

        Account(String name, String pwd) {
            this.name = name;
            this.pwd = pwd;
        }
    }

    private final SdkServer server;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, List<String>> devices = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> resetHashes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    SdkAccounts(SdkServer server) {
        this.server = server;
    }

    Account byName(String name) {
        return name == null ? null : accounts.get(name);
    }

    Account byToken(String token) {
        return tokens.get(token);
    }

    void clear() {
        accounts.clear();
        tokens.clear();
        devices.clear();
        smsCodes.clear();
        captchas.clear();
        resetHashes.clear();
    }

    /** The answer for a sign-in path, null for any other path. */
    String route(String path, JSONObject d) throws Exception {
        switch (path) {
            case "/passport/sdkv2/member/code": return sms(d);
            case "/passport/sdkv2/code": return captchaImage(d);
            case "/passport/sdkv2/member/reg": return register(d);
            case "/passport/sdkv2/member/login": return login(d);
            case "/passport/sdkv2/member/token": return tokenLogin(d);
            case "/passport/sdkv2/member/vlogin": return smsLogin(d);
            case "/passport/sdkv2/member/randreg": return oneKey(d);
            case "/passport/sdkv2/member/back_username": return history(d);
            case "/passport/sdkv2/forgetypwd/check_forgetypwd": return checkPhone(d);
            case "/passport/sdkv2/forgetypwd/forgetypwd2": return resetPassword(d);
            case "/passport/sdkv2/member/identity": return realName(d);
            case "/passport/sdkv2/member/upgrade": return bind(d);
        }
        return null;
    }

    private String sms(JSONObject d) throws Exception {
        String phone = d.optString("username"), type = d.optString("temp");
        if (!phone.matches("1[3-9]\\d{9}")) return answer(-1, "手机号格式错误", null);
        boolean known = byPhone(phone) != null;
        if (known && ("RegCode".equals(type) || "BindMobileCode".equals(type))) return answer(-1, "该手机号已被注册", null);
        if (!known && "ForgetCode".equals(type)) return answer(-1, "该手机号未绑定任何账号", null);
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        // Instead of sending a text message, the code is only printed and kept in smsCodes, so a
        // test reads it from here or through SdkServer.smsCode.
        System.out.println("SMS to " + phone + ": code " + code);
        return answer(0, "验证码已发送", null);
    }

    private boolean useSms(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    private String captchaImage(JSONObject d) throws Exception {
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(device(d), code);
        server.lastCaptcha = code;
        return answer(0, "ok", enc(obj("data", "data:image/png;base64,"
                + Base64.getEncoder().encodeToString(png(4 * 32 + 8, 56, 0xFFFFFF, code)))));
    }

    /** Null when the captcha is off or matches (then used up), else the refusal. */
    private String checkCaptcha(JSONObject d) throws Exception {
        if (!server.captcha) return null;
        String code = captchas.get(device(d));
        if (code == null || !code.equals(d.optString("scode"))) return answer(-10, "图形验证码错误", null);
        captchas.remove(device(d));
        return null;
    }

    private String register(JSONObject d) throws Exception {
        String name = d.optString("username");
        if (d.has("vcode")) {
            if (byPhone(name) != null) return answer(-1, "该手机号已被注册", null);
            if (!useSms(name, d.optString("vcode"))) return answer(-1, "短信验证码错误", null);
            Account a = new Account(name, d.optString("npwd"));
            a.phone = name;
            accounts.put(name, a);
            return loggedIn(a, d, null);
        }
        String refused = checkCaptcha(d);
        if (refused != null) return refused;
        if (name.isEmpty() || d.optString("pwd").isEmpty()) return answer(-1, "账号和密码不能为空", null);
        if (accounts.containsKey(name)) return answer(-1, "该账号已被注册", null);
        Account a = new Account(name, d.optString("pwd"));
        accounts.put(name, a);
        return loggedIn(a, d, null);
    }

    private String oneKey(JSONObject d) throws Exception {
        String refused = checkCaptcha(d);
        if (refused != null) return refused;
        String name;
        do {
            name = "yk" + String.format("%08d", random.nextInt(100000000));
        } while (accounts.containsKey(name));
        String pwd = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
        Account a = new Account(name, Md5Util.encode(pwd));
        a.guest = true;
        accounts.put(name, a);
        return loggedIn(a, d, pwd);
    }

    private String login(JSONObject d) throws Exception {
        Account a = accounts.get(d.optString("username"));
        if (a == null) return answer(-1, "账号不存在", null);
        if (a.pwd == null || !a.pwd.equals(d.optString("pwd"))) return answer(-2, "密码错误", null);
        return loggedIn(a, d, null);
    }

    private String tokenLogin(JSONObject d) throws Exception {
        String token = d.optString("token");
        Account a = tokens.get(token);
        if (a == null) return answer(-1, "登录已失效，请重新登录", null);
        remember(d, a);
        return answer(0, "登录成功", enc(user(a, token)));
    }

    private String smsLogin(JSONObject d) throws Exception {
        String phone = d.optString("username");
        if (!useSms(phone, d.optString("vcode"))) return answer(-1, "短信验证码错误", null);
        Account a = byPhone(phone);
        if (a == null) {
            a = new Account(phone, null);
            a.phone = phone;
            accounts.put(phone, a);
        }
        return loggedIn(a, d, null);
    }

    private String loggedIn(Account a, JSONObject d, String newPassword) throws Exception {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, a);
        remember(d, a);
        JSONObject o = user(a, token);
        if (newPassword != null) obj(o, "pwd", newPassword, "rand", 1);
        return answer(0, "登录成功", enc(o));
    }

    private JSONObject user(Account a, String token) throws Exception {
        return obj("username", a.name, "token", token, "is_identity", a.pid != null ? 1 : 0);
    }

    private void remember(JSONObject d, Account a) {
        List<String> names = devices.computeIfAbsent(d.optString("uuid"), k -> new ArrayList<>());
        names.remove(a.name);
        names.add(0, a.name);
    }

    private String history(JSONObject d) throws Exception {
        JSONArray list = new JSONArray();
        for (String name : devices.getOrDefault(d.optString("uuid"), List.of())) {
            list.put(obj("username", name, "pic", server.base() + "/www/theme/home/m/img/icon_user.png"));
        }
        return answer(0, "ok", enc(list));
    }

    private String checkPhone(JSONObject d) throws Exception {
        String phone = d.optString("username");
        if (!useSms(phone, d.optString("vcode"))) return answer(-1, "短信验证码错误", null);
        JSONArray list = new JSONArray();
        for (Account a : accounts.values()) {
            if (phone.equals(a.phone)) list.put(obj("username", a.name, "pic", server.base() + "/www/theme/home/m/img/icon_user.png"));
        }
        if (list.length() == 0) return answer(-1, "该手机号未绑定任何账号", null);
        String hash = Long.toHexString(random.nextLong());
        resetHashes.put(hash, phone);
        return answer(0, "ok", enc(obj("hash", hash, "data", list)));
    }

    private String resetPassword(JSONObject d) throws Exception {
        String hash = d.has("hash") ? d.optString("hash") : d.optString("vcode");
        String pwd = d.has("npwd") ? d.optString("npwd") : d.optString("pwd");
        Account a = accounts.get(d.optString("username"));
        String phone = resetHashes.get(hash);
        if (phone == null || a == null || !phone.equals(a.phone)) return answer(-1, "验证已失效，请重新验证手机", null);
        if (pwd.isEmpty()) return answer(-1, "密码不能为空", null);
        a.pwd = pwd;
        resetHashes.remove(hash);
        return answer(0, "密码修改成功", null);
    }

    private String realName(JSONObject d) throws Exception {
        Account a = tokens.get(d.optString("token"));
        if (a == null) return answer(-1, "登录已失效，请重新登录", null);
        String pid = d.optString("pid");
        if (!idCardValid(pid)) return answer(-1, "身份证号码有误", null);
        if (d.optString("real_name").isEmpty()) return answer(-1, "请输入真实姓名", null);
        a.pid = pid;
        a.realName = d.optString("real_name");
        return answer(0, "实名认证成功", null);
    }

    private static boolean idCardValid(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private String bind(JSONObject d) throws Exception {
        Account a = tokens.get(d.optString("token"));
        if (a == null) return answer(-1, "登录已失效，请重新登录", null);
        String name = d.optString("username");
        if (name.isEmpty() || d.optString("pwd").isEmpty()) return answer(-1, "账号和密码不能为空", null);
        Account other = accounts.get(name);
        if (other != null && other != a || d.has("vcode") && byPhone(name) != null && byPhone(name) != a) {
            return answer(-1, "该账号已被注册", null);
        }
        if (d.has("vcode")) {
            if (!useSms(name, d.optString("vcode"))) return answer(-1, "短信验证码错误", null);
            a.phone = name;
        }
        accounts.remove(a.name);
        for (List<String> names : devices.values()) names.replaceAll(n -> n.equals(a.name) ? name : n);
        a.name = name;
        a.pwd = d.optString("pwd");
        a.guest = false;
        accounts.put(name, a);
        return answer(0, "账号绑定成功", null);
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (phone.equals(a.phone) || phone.equals(a.name)) return a;
        }
        return null;
    }

    private static String device(JSONObject d) {
        return d.optString("uuid") + "|" + d.optString("random_uuid");
    }
}
