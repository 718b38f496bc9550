// Stand-in for the GDT (Tencent ads) action helpers: keeps what it is given so a test can read it.
package com.qq.gdt.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActionUtils {
    /** Called method names, and the arguments of each at the same index. */
    public static final List<String> events = new ArrayList<>();
    public static final List<List<Object>> params = new ArrayList<>();

    private static void record(String event, Object... args) {
        events.add(event);
        params.add(Arrays.asList(args));
    }

    public static void onRegister(String method, boolean isSuccess) {
        record("onRegister", method, isSuccess);
    }

    public static void onCreateRole(String roleName) {
        record("onCreateRole", roleName);
    }

    public static void onUpdateLevel(int level) {
        record("onUpdateLevel", level);
    }

    public static void onCheckout(String type, String name, String id, int num, boolean isVirtual,
            String virtualType, String currency, boolean isSuccess) {
        record("onCheckout", type, name, id, num, isVirtual, virtualType, currency, isSuccess);
    }

    public static void onPurchase(String type, String name, String id, int num, String channel,
            String currency, int value, boolean isSuccess) {
        record("onPurchase", type, name, id, num, channel, currency, value, isSuccess);
    }
}
