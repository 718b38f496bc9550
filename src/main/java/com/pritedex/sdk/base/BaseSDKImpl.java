/*
 * Implements the game-facing SDK calls using the view shower, stored-data manager, context and
 * callbacks inherited from BaseSDkSupport. Login first checks the server state, then picks a popup
 * from the update mode, a saved token or saved accounts, and isDoLogin keeps two login flows from
 * overlapping. Payment and achievement calls ask NoticeConfigService for notices, then hand the
 * data to several reporting helpers and, for payment, to a web page. A successful login fetches
 * game notices and keeps the end notice for exitApp. downloadPatch writes an update file on a
 * worker thread and reports the result with a toast on the UI thread.
 */
package com.pritedex.sdk.base;

import android.os.Bundle;

import app.talralor.AchievementApi;
import app.talralor.AppMonitorReporter;
import app.talralor.BaiduActionHelper;
import app.talralor.DataEncryptor;
import app.talralor.GameNoticeService;
import app.talralor.GdtActionHelper;
import app.talralor.KuaishouActionHelper;
import app.talralor.Logger;
import app.talralor.NoticeConfigService;
import app.talralor.PermissionManager;
import app.talralor.PopupManager;
import app.talralor.RequestParams;
import app.talralor.ServerStateService;
import app.talralor.ToastUtil;
import app.talralor.ToutiaoManager;

import com.pritedex.sdk.callback.Mgyu666SDKAllCallbackImpl;
import com.pritedex.sdk.model.Mgyu666AchievementModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseSDKImpl extends BaseSDkSupport implements BaseSDK {
    /**
     * volatile is needed for the double-checked locking below, so a thread that skips the lock
     * sees the reference written by the thread that created the instance.
     */
    private static volatile BaseSDKImpl instance;

    /**
     * Lazily creates one shared instance, and the creating call wires a single
     * Mgyu666SDKAllCallbackImpl as the login, pay, switch-account, logout and exit callback, so
     * all five kinds of event reach the same object.
     */
    public static BaseSDKImpl getInstance() {
        if (instance == null) {
            synchronized (BaseSDKImpl.class) {
                if (instance == null) {
                    instance = new BaseSDKImpl();
                    Mgyu666SDKAllCallbackImpl sdkAllCallback = new Mgyu666SDKAllCallbackImpl();
                    instance.setLoginCallback(sdkAllCallback);
                    instance.setPayCallback(sdkAllCallback);
                    instance.setSwitchAccountCallback(sdkAllCallback);
                    instance.setLogoutCallBack(sdkAllCallback);
                    instance.setExitAppCallback(sdkAllCallback);
                }
            }
        }
        return instance;
    }

    // SDK使用的相关参数和状态
    boolean isDoLogin = false;

    /**
     * Returns at once while a login flow is running or phone permissions are missing. When the
     * check starts, the flow is marked as running and the floating menu is hidden. A closed server
     * ends the flow with a message, while a normal reply, a parse error and a request error all go
     * on to doLogin.
     */
    @Override
    public void login() {
        if (isDoLogin || !PermissionManager.hasPhonePermissions()) {
            return;
        }
        //1.请求服务器状态
        ServerStateService.checkServerState(new ServerStateService.ServerStateCallback() {
            @Override
            public void onRequestStart() {
                isDoLogin = true;
                hidePopMenu();
                getViewShower().showPopup(PopupManager.PopupType.PROGRESS, "正在检测服务状态...");
            }

            @Override
            public void onRequestEnd() {
                getViewShower().dismissPopup(PopupManager.PopupType.PROGRESS);
            }

            @Override
            public void onServerClose(String msg) {
                getViewShower().fireEvent(PopupManager.EventType.SERVER_CLOSE, msg);
                // Cleared here because doLogin is never reached on this path, so a later login()
                // call can start again.
                isDoLogin = false;
            }

            @Override
            public void onServerNormal() {
                doLogin();
            }

            @Override
            public void onDataParseError() {
                // Neither a parse failure nor a request failure blocks login; both continue
                // exactly like a normal server reply.
                doLogin();
            }

            @Override
            public void onRequestError() {
                doLogin();
            }

        });
    }

    /**
     * Chooses the first login screen. Update mode "2" shows the hotfix popup and returns early.
     * Otherwise a non-empty saved token leads to auto-login, saved accounts without a token lead
     * to manual login, and having neither leads to the main page.
     */
    private void doLogin() {
        //2.获取当前保存的登录模式，显示对应的界面
        if (RunConfig.SDK_UPDATE_MODEL != null && RunConfig.SDK_UPDATE_MODEL.equals("2")) {
            getViewShower().showPopup(PopupManager.PopupType.HOTFIX);
            return;
        } else {
            String userToken = getSpDataManager().getLoginUser().getToken();
            if (userToken != null && !userToken.equals("")) {
                getViewShower().showPopup(PopupManager.PopupType.AUTO_LOGIN);
            } else {
                if (getSpDataManager().hasAccountList()) {
                    //手动登录
                    getViewShower().showPopup(PopupManager.PopupType.LOGIN);
                } else {
                    getViewShower().showPopup(PopupManager.PopupType.MAIN_PAGE);
                }
            }
        }
        // Releases the login guard once one of the three login popups has been shown.
        isDoLogin = false;
    }


    /**
     * With switch_account true, the saved login info is cleared first, even if login() then
     * returns early because a flow is running or permissions are missing.
     */
    @Override
    public void login(boolean switch_account) {
        if (switch_account) {
            clearLoginInfoOnSwitch();
        }
        login();
    }

    /**
     * Asks for a "create_order" notice before paying. A non-null notice is shown as a notice list
     * and the payment goes no further. Only a null notice leads to decrypting data, passing the
     * plain order data to each reporting helper and opening the payment web page built from it.
     */
    @Override
    public void pay(String data) {
        NoticeConfigService.requestTypedNotice("create_order", new NoticeConfigService.NoticeCallback() {
            @Override
            public void onNotice(String notice) {
                if (notice != null) {
                    PopupManager.getInstance().fireEvent(PopupManager.EventType.NOTICE_LIST, notice);
                } else {
                    try {
                        String realData = DataEncryptor.decrypt(data);
                        ToutiaoManager.storePayInfo(realData);
                        BaiduActionHelper.setPurchaseParams(realData);
                        GdtActionHelper.onCheckout(realData);
                        KuaishouActionHelper.onCheckout(realData);
                        AppMonitorReporter.setPayData(realData);
                        Bundle bundle = RequestParams.payUrlBundle(realData);
                        getViewShower().startWebActivity(bundle);
                    } catch (NullPointerException | JSONException e) {
                        e.printStackTrace();
                        Logger.error("支付数据解析出错：" + e.toString());
                        Map<String, Object> map = new HashMap<>();
                        map.put("msg", "支付数据解析出错:" + e.toString());
                        getPayCallback().onFailure(new JSONObject(map));
                    }
                }
            }
        });
    }

    /**
     * End-notice HTML saved by onLoginSuccess; it stays empty until a notice fetch delivers one.
     */
    private String endNoticeHTML = "";

    /**
     * A stored non-empty end notice is shown through the exit event. An empty one, or a null one
     * from noticeOnEnd, falls back to the plain exit popup.
     */
    @Override
    public void exitApp() {
        if (endNoticeHTML != null && !endNoticeHTML.equals("")) {
            getViewShower().fireEvent(PopupManager.EventType.EXIT_APP, endNoticeHTML);
        } else {
            getViewShower().showPopup(PopupManager.PopupType.EXIT_APP);
        }
    }

    /**
     * dataType 1 requests the red envelope config for the user and role. dataType 2 requests two
     * notices, "redLevel" and "level", and each is shown only when non-null. For every dataType,
     * including any other value, the achievement is then submitted and the role event goes to each
     * reporting helper.
     */
    @Override
    public void achievement(Mgyu666AchievementModel achievementModel) {
        if (achievementModel.getDataType() == 1) {
            NoticeConfigService.requestRedEnvelopeConfig(achievementModel.getOpenUID(), achievementModel.getRoleId());
        } else if (achievementModel.getDataType() == 2) {
            NoticeConfigService.requestNotice("redLevel", achievementModel.getRoleId(), achievementModel.getLevel(), new NoticeConfigService.NoticeCallback() {
                @Override
                public void onNotice(String notice) {
                    if (notice != null) {
                        PopupManager.getInstance().fireEvent(PopupManager.EventType.NOTICE_LIST, notice);
                    }
                }
            });
            NoticeConfigService.requestNotice("level", achievementModel.getRoleId(), achievementModel.getLevel(), new NoticeConfigService.NoticeCallback() {
                @Override
                public void onNotice(String notice) {
                    if (notice != null) {
                        PopupManager.getInstance().fireEvent(PopupManager.EventType.NOTICE_LIST, notice);
                    }
                }
            });
        }
        // The server can answer the submission by asking for an account bind, which opens the
        // bind-account popup.
        AchievementApi.submitAchievement(achievementModel, new AchievementApi.BindListener() {
            @Override
            public void hasToBind() {
                getViewShower().showPopup(PopupManager.PopupType.BIND_ACCOUNT);
            }
        });
        AppMonitorReporter.reportAchievement(achievementModel);
        ToutiaoManager.reportRoleInfo(achievementModel.getDataType(), achievementModel.getRoleId(),
                achievementModel.getLevel());
        BaiduActionHelper.onRoleEvent(achievementModel.getDataType(), achievementModel.getRoleId(),
                achievementModel.getLevel());
        GdtActionHelper.onRoleEvent(achievementModel.getDataType(), achievementModel.getRoleId(),
                achievementModel.getLevel());
        KuaishouActionHelper.onRoleEvent(achievementModel.getDataType(), achievementModel.getRoleId(),
                achievementModel.getLevel());
    }

    @Override
    public void showPopMenu() {
        getViewShower().showFloatIfLoggedIn();
    }

    @Override
    public void hidePopMenu() {
        getViewShower().hideFloat();
    }

    /**
     * Only stores the position in RunConfig; this method does not move a menu that is already
     * shown.
     */
    @Override
    public void setPopMenuPosition(int position) {
        RunConfig.popPosition = position;
    }

    /**
     * Runs after login: the notice shown at start goes out with the login-success event, and the
     * end notice is kept in endNoticeHTML for exitApp.
     */
    @Override
    protected void onLoginSuccess() {
        GameNoticeService.fetchGameNotice(new GameNoticeService.GameNoticeCallback() {
            @Override
            public void noticeOnStart(String html) {
                getViewShower().fireEvent(PopupManager.EventType.LOGIN_SUCCESS, html);
            }

            @Override
            public void noticeOnEnd(String html) {
                endNoticeHTML = html;
            }
        });
    }

    /**
     * Fetches the forced-update patch to files/Yx3xPatch.jar, which PatchLoader loads at the next
     * start, and keeps the server's version and hash for it: initPhoneInfo drops a file whose hash
     * differs.
     */
    public void downloadPatch() {
        // The URL is read once here, so the worker uses the value current when this method was
        // called.
        final String url = RunConfig.SDK_UPDATE_URL;
        // The file is in the app's internal files directory, and each download overwrites it
        // because FileOutputStream truncates an existing file.
        final File patch = new File(getContext().getFilesDir(), "Yx3xPatch.jar");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays false on any IOException, which selects the failure toast.
                boolean done = false;
                try {
                    InputStream in = new URL(url).openConnection().getInputStream();
                    OutputStream out = new FileOutputStream(patch);
                    // Copies in 8 KB chunks until read() returns -1 at the end of the stream.
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    out.close();
                    in.close();
                    // Version and hash are saved only after the whole file is written and both
                    // streams are closed, so a failed download never records them.
                    getSpDataManager().setPatchVersion(RunConfig.SDK_UPDATE_VERSION);
                    getSpDataManager().setPatchHash(RunConfig.SDK_UPDATE_HASH);
                    done = true;
                } catch (IOException e) {
                    Logger.error("补丁下载失败：" + e);
                    // Deletes a partly written file after an I/O failure.
                    patch.delete();
                }
                final String msg = done ? "更新已下载，重新启动游戏后生效" : "更新下载失败，请重新启动游戏";
                // A toast has to be shown on the UI thread, so the worker posts it there; msg is
                // final so the inner Runnable can capture it.
                getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(getContext(), msg);
                    }
                });
            }
        }).start();
    }

}
