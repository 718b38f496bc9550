package com.torrerix.h5;

import static com.torrerix.h5.AccountScreens.click;
import static com.torrerix.h5.AccountScreens.fileWhen;
import static com.torrerix.h5.AccountScreens.name;
import static com.torrerix.h5.AccountScreens.text;
import static com.torrerix.h5.AccountScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.talralor.FileUtils;
import app.talralor.ResourceUtil;

import com.pritedex.sdk.base.Constant;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job 10: the login page's history lists the device's accounts with avatars, and a pick fills it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HistoryAccountsTest {

    @Test
    public void historyComesFromTheServerThenFromTheFile() throws Exception {
        AccountScreens app = AccountScreens.launch();
        app.register("player01", "secret01");
        app.register("player02", "secret02");
        // The account file is lost (the server still knows the device's accounts).
        AccountScreens.fileSaversDone();
        // The background saves finish first, so none of them can write these files back after they
        // are deleted.
        FileUtils.deleteFile(AccountScreens.file(Constant.PRITEDEX_SDK_LF_FILE_ACCOUNT_TO_URL));
        FileUtils.deleteFile(AccountScreens.file(Constant.PRITEDEX_SDK_LF_FILE_URL_TO_PATH));

        Dialog history = click(app.login(true, "onLogin"), "sdk_login_btn_history");
        assertEquals("AccountHistoryDialog", name(history));
        // With the file gone, the device's accounts come from exactly one server request.
        assertEquals(1, app.server.received("member/back_username").size());
        assertEquals("[player01, player02]", rows(history).toString());
        // The lookup rebuilds both files: two accounts, and an avatar map that includes the
        // default head icon.
        fileWhen(Constant.PRITEDEX_SDK_LF_FILE_ACCOUNT_TO_URL, m -> m.size() == 2);
        fileWhen(Constant.PRITEDEX_SDK_LF_FILE_URL_TO_PATH, m -> m.containsKey(Constant.PRITEDEX_SDK_DEFAULT_HEAD_ICON));

        // Closing and reopening still leaves only one request, so this second list comes from the
        // rebuilt file.
        history = click(click(history, "sdk_top_bar_btn_close_his_acc"), "sdk_login_btn_history");
        assertEquals(1, app.server.received("member/back_username").size());
        assertEquals("[player01, player02]", rows(history).toString());

        ViewGroup list = (ViewGroup) view(history, "sdk_his_acc_layout");
        View pick = list.getChildAt(0);
        Dialog login = click(pick);
        assertEquals("LoginDialog", name(login));
        // Each row's tag holds its account name, and picking a row writes that name into the login
        // page's user field.
        assertEquals(pick.getTag(), text(login, "sdk_login_u_input_user"));
    }

    /** The rows' accounts, each checked to show its downloaded avatar. */
    private static Set<String> rows(Dialog history) {
        ViewGroup list = (ViewGroup) view(history, "sdk_his_acc_layout");
        // A TreeSet sorts the names, so the comparison does not depend on row order: the result
        // always reads "[player01, player02]".
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ImageView avatar = row.findViewById(ResourceUtil.getResId(history.getContext(), "id", "sdk_his_acc_item_img"));
            // A BitmapDrawable shows the avatar image was actually loaded into the row.
            assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
            names.add((String) row.getTag());
        }
        return names;
    }
}
