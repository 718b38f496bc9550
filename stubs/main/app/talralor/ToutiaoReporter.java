// Stand-in for the Toutiao (Ocean Engine) game reporting: keeps what it is given so a test can read it.
package app.talralor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ToutiaoReporter {
    /** Reported events, and the arguments of each at the same index. */
    public static final List<String> events = new ArrayList<>();
    public static final List<List<Object>> params = new ArrayList<>();

    private static void record(String event, Object... args) {
        events.add(event);
        params.add(Arrays.asList(args));
    }

    public static void register(String method, boolean isSuccess) {
        record("register", method, isSuccess);
    }

    public static void reportPay(String type, String name, String id, int num, String channel,
            String currency, boolean isSuccess, int amount) {
        record("pay", type, name, id, num, channel, currency, isSuccess, amount);
    }

    public static void createRole(String roleId) {
        record("createRole", roleId);
    }

    public static void updateLevel(int level) {
        record("updateLevel", level);
    }
}
