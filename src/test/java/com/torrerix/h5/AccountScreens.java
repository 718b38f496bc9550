package com.torrerix.h5;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.talralor.FileUtils;
import app.talralor.ResourceUtil;

import com.torrerix.h5.host.AppHost;
import com.torrerix.h5.host.SdkServer;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.robolectric.shadows.ShadowDialog;

/** The launched game and the account screens its login call opens, driven through their views. */
class AccountScreens {
    final SdkServer server;
    final MainActivity main;
    final WebView page;
    final MainActivity.JavaScriptSDK game;

    /** Launches the game against the server, whose switches are already set. */
    AccountScreens(SdkServer server) {
        this.server = server;
        // Fresh.launch reads the server switches, so they must be set before this constructor
        // runs.
        main = Fresh.launch();
        page = main.findViewById(ResourceUtil.getResId(main, "id", "game_h5_web"));
        // The page's bridge is registered as TalraLor; the test calls it directly instead of
        // through JavaScript.
        game = (MainActivity.JavaScriptSDK) shadowOf(page).getJavascriptInterface("TalraLor");
    }

    static AccountScreens launch() {
        return new AccountScreens(Fresh.reset());
    }

    /** The game's login call; switchAccount drops the saved login first. */
    Dialog login(boolean switchAccount, String callback) {
        game.login(switchAccount, callback);
        // settle lets posted work and server answers finish, so shown() sees the dialog that
        // resulted.
        AppHost.settle();
        return shown();
    }

    /** Registers an account from the main page or the login page, whichever the login call opens. */
    void register(String name, String password) {
        Dialog d = login(true, "onLogin");
        // Either page may open, and their register buttons have different ids, so the click target
        // is chosen by dialog class.
        d = click(d, name(d).equals("LoginDialog") ? "sdk_login_btn_register" : "sdk_main_page_btn_register");
        type(d, "sdk_reg_u_input_user", name);
        type(d, "sdk_reg_u_input_psw", password);
        view(d, "sdk_reg_check_box_agree").performClick();
        click(d, "sdk_reg_u_btn_reg_user");
        // Success is read from the page's last loaded URL: the javascript: call on the callback
        // object.
        assertTrue(lastCall().startsWith("javascript:onLogin.onSuccess("));
    }

    /** The newest dialog still showing, the progress spinner aside. */
    static Dialog shown() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest so a dialog opened on top wins; dialogs no longer showing
        // are skipped.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && !name(d).equals("ProgressDialog")) return d;
        }
        // null when nothing, or only the spinner, is showing.
        return null;
    }

    static String name(Dialog d) {
        // Dialogs are matched by simple class name, so renaming a dialog class breaks these
        // lookups.
        return d == null ? null : d.getClass().getSimpleName();
    }

    static View view(Dialog d, String id) {
        return d.findViewById(ResourceUtil.getResId(d.getContext(), "id", id));
    }

    static String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    static void type(Dialog d, String id, String text) {
        ((TextView) view(d, id)).setText(text);
    }

    /** Clicks the view and returns the dialog showing once the server has answered. */
    static Dialog click(Dialog d, String id) {
        return click(view(d, id));
    }

    static Dialog click(View v) {
        v.performClick();
        AppHost.settle();
        return shown();
    }

    static void idle(int seconds) {
        // Advances the main looper's clock, so delayed main-thread work runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        AppHost.settle();
    }

    /** What the SDK last handed the game page: its callbacks arrive as javascript: urls. */
    String lastCall() {
        return shadowOf(page).getLastLoadedUrl();
    }

    /** A Constant file path on this device. */
    static String file(String path) {
        return path.replace("{{packageName}}", "com.torrerix.h5");
    }

    /** The map file once BackgroundFileSaver has written what the test waits for (its worker polls every 5 s). */
    static Map<String, String> fileWhen(String path, Predicate<Map<String, String>> written) throws Exception {
        // 60 tries 250 ms apart give 15 s, enough for three of the worker's 5 s polls.
        for (int i = 0; i < 60; i++) {
            Map<String, String> map = FileUtils.readMap(file(path));
            if (map != null && written.test(map)) return map;
            // This is real sleep, not looper time, because the worker runs on its own thread.
            Thread.sleep(250);
        }
        throw new AssertionError("not written: " + file(path));
    }

    /** Waits until no BackgroundFileSaver worker is left (one ends 10 s after its last save), so no late write lands. */
    static void fileSaversDone() throws Exception {
        // Polls every 250 ms until no thread has a BackgroundFileSaver frame. A worker can take 10
        // s after its last save to end, so this may wait that long.
        for (boolean running = true; running; Thread.sleep(250)) {
            running = false;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) running |= frame.getClassName().equals("app.talralor.BackgroundFileSaver");
            }
        }
    }
}
