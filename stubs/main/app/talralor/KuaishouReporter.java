// Stand-in for the Kuaishou ad reporting SDK: hands its config to SdkContext and keeps what it is given so a test can read it.
package app.talralor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KuaishouReporter {
    public static KuaishouConfig config;
    /** Reported events, and the arguments of each at the same index. */
    public static final List<String> events = new ArrayList<>();
    public static final List<List<Object>> params = new ArrayList<>();

    private static void record(String event, Object... args) {
        events.add(event);
        params.add(Arrays.asList(args));
    }

    public static void init(KuaishouConfig config) {
        KuaishouReporter.config = config;
        SdkContext.init(config);
    }

    public static void onActivate() {
        record("activate");
    }

    public static void onRegister() {
        record("register");
    }

    public static void onCheckout(double amount) {
        record("checkout", amount);
    }

    public static void onPurchase(double amount) {
        record("purchase", amount);
    }

    public static void onCreateRole(String roleId) {
        record("createRole", roleId);
    }

    public static void onEnterGame() {
        record("enterGame");
    }

    public static void onUpgrade(int level) {
        record("upgrade", level);
    }
}
