package com.torrerix.h5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.talralor.ResourceUtil;

import com.pritedex.sdk.base.RunConfig;
import com.torrerix.h5.host.AppHost;
import com.torrerix.h5.host.SdkServer;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The sign-in tests' player: the launched game page, its JS interface and the dialog on top. */
class SignIn {
    /**
     * Every new SignIn resets the server when it is built, before launch.
     */
    final SdkServer server = Fresh.reset();
    MainActivity main;
    WebView page;
    MainActivity.JavaScriptSDK game;

    /** Launches the game (again, keeping the saved data, when called twice). */
    SignIn launch() {
        main = Fresh.launch();
        page = main.findViewById(id("game_h5_web"));
        game = (MainActivity.JavaScriptSDK) shadowOf(page).getJavascriptInterface("TalraLor");
        return this;
    }

    int id(String name) {
        return ResourceUtil.getResId(main, "id", name);
    }

    /** The last shown dialog still showing, null when none shows. */
    static Dialog top() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks back from the newest dialog so that dialogs already dismissed are skipped.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    static String shown() {
        Dialog d = top();
        return d == null ? null : d.getClass().getSimpleName();
    }

    View view(String name) {
        // Throws NullPointerException when no dialog is showing.
        return top().findViewById(id(name));
    }

    void click(String name) {
        view(name).performClick();
        AppHost.settle();
    }

    void type(String name, String text) {
        ((TextView) view(name)).setText(text);
    }

    static void waitSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        AppHost.settle();
    }

    /** The game page's login call, then the main page's one-key button and its 2 s card. */
    String oneKeySignUp() {
        game.login("onLogin");
        AppHost.settle();
        click("sdk_main_page_btn_one_key");
        // Two seconds covers the card shown after one-key sign-up.
        waitSeconds(2);
        return RunConfig.userName;
    }

    /** The last callback the SDK handed to the game page. */
    String lastCall() {
        return shadowOf(page).getLastLoadedUrl();
    }

    /** The argument of the last callback, e.g. onSuccess({...}). */
    JSONObject lastResult(String callback) throws Exception {
        String call = lastCall(), head = "javascript:" + callback + "(";
        if (!call.startsWith(head)) throw new AssertionError(call);
        // Cut at the last ')' so that parentheses inside the JSON stay in the argument.
        return new JSONObject(call.substring(head.length(), call.lastIndexOf(')')));
    }

    /** The saved login ("" when none), as the SDK keeps it. */
    String savedToken() {
        return cache().getString("VSG_SDK_SP_LOGIN_TOKEN", "");
    }

    String savedAccount() {
        return cache().getString("VSG_SDK_SP_LOGIN_ACCOUNT", "");
    }

    SharedPreferences cache() {
        // Mode 0 is Context.MODE_PRIVATE.
        return main.getSharedPreferences("VSG_CACHE_FILE", 0);
    }

    /** The float button, when it is on the window manager. */
    View floatButton() {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews()) {
            // Matched by simple class name, so any class named FloatView counts.
            if (v.getClass().getSimpleName().equals("FloatView")) return v;
        }
        return null;
    }

    /** A JS bridge method, called as a page calls it. */
    static Object call(Object bridge, String name, Object... args) throws Exception {
        for (Method m : bridge.getClass().getMethods()) {
            // getMethods lists only public methods. The first one with this name and argument
            // count is used, whatever its parameter types.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, not its superclasses.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
