/*
 * Holds one Activity and the popups built from it, and routes requests to show a dialog, web page,
 * notice or float icon through a single process-wide instance. init must run first: it creates the
 * float button, hint popup, notice window, float menu and web panel and wires their listeners to
 * each other, and several later methods use these fields without null checks. Many entry points
 * first call isActivityValid and do nothing once the activity is finishing. The static busy flag
 * allows one web page or web activity at a time and keeps the float button hidden while set.
 */
package app.talralor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritedex.sdk.base.BaseSDKImpl;
import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;

/**
 * 弹出界面管理器，负责弹出界面的显示和隐藏
 */
public class PopupManager {
    private static PopupManager instance;

    /**
     * Set while a web page or web activity is open. It blocks a second page and hides the float
     * button, and is cleared when the hint popup hides.
     */
    public static boolean busy = false;
    private Activity activity; // 绑定在初始化的activity
    private WebPopup hintPopup; // 网页弹出界面
    private WebPanel webPopup; // 网页加载弹出界面
    private FloatMenu floatPopup; // 悬浮菜单
    private ProgressDialog progressDialog; // 进度信息弹出界面
    private NoticeWindow noticeManager; // 公告管理

    private FloatManager floatButton;
    private String extra = "";

    private PopupManager() {

    }

    /**
     * <br>功能简述: 获取单例实例<br>
     */
    public static PopupManager getInstance() {
        // Lazily created under the class lock and checked again inside it, so two threads racing
        // here build only one instance.
        if (instance == null) {
            synchronized (PopupManager.class) {
                if (instance == null) {
                    instance = new PopupManager();
                }
            }
        }
        return instance;
    }

    /**
     * SDK初始化的时候调用
     */
    public void init(Activity activity) {
        this.activity = activity;

        // The float icon is 45 dp, converted to pixels for this activity's density, and sits at
        // the left center.
        int sizePixel = DensityUtil.dp2px(this.activity, 45.0F);
        Drawable backgroundDrawable = activity.getResources().getDrawable(ResourceUtil.getResId(activity, "mipmap", "sdk_on"));
        FloatIconConfig fic = new FloatIconConfig(sizePixel, backgroundDrawable, FloatIconConfig.Position.LEFT_CENTER);

        floatButton = new FloatManager(activity, fic);

        // Used only when the float menu has no items, since FloatManager.onIconClick calls the
        // listener in that case.
        floatButton.setClickListener(new FloatManager.ClickListener() {

            @Override
            public void onClick() {
                Bundle extras = RequestParams.popWebviewBundle();
                openWebPage(extras);
                AppMonitorReporter.report(AppMonitorReporter.EventType.POP_BUTTON);
            }
        });

        hintPopup = new WebPopup(this.activity);
        hintPopup.setCloseListener(new WebPopup.CloseListener() {
            @Override
            public void onClose() {
                // Clearing busy here is what lets openWebPage and startWebActivity run again.
                busy = false;
                floatButton.show();
            }
        });
        noticeManager = new NoticeWindow(this.activity);

        floatPopup = new FloatMenu(this.activity, new FloatMenu.FloatMenuListener() {
            @Override
            public void onBigClick() {
                loadWebUrl(RequestParams.popWebviewBundle());
            }

            @Override
            public void onHide() {
                // A tap on the shown message opens its target, kept in extra by setFloatIcon.
                if (!TextUtils.isEmpty(extra)) {
                    loadWebUrl(RequestParams.webUrlBundle(extra));
                }
            }
        });
        webPopup = new WebPanel(this.activity, new WebPanel.WebPanelListener() {
            @Override
            public void onClosed() {
                // Closing the web panel brings the float menu back.
                floatPopup.show();
            }
        });
    }

    /**
     * 显示网页弹出界面的加载状态
     */
    public void showHintPopup() {
        // Posted to the UI thread so callers on other threads can use it.
        if (!isActivityValid()) {
            return;
        }
        // 在UI线程中运行
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hintPopup.showLoading();
            }
        });

    }

    /**
     * 判断当前的activity是否可以使用，activity已结束时清除引用
     */
    private boolean isActivityValid() {
        if (activity == null) {
            return false;
        }
        // A finishing activity drops the reference, so every later check fails until init is
        // called with a new activity.
        if (instance.activity.isFinishing()) {
            activity = null;
            return false;
        }
        return true;
    }


    /**
     * <br>功能简述: 如果帐号已经登陆，显示悬浮框<br>
     */
    public void showFloatIfLoggedIn() {
        if (busy) {
            return;
        }

        // An empty token means not logged in, and the float button stays hidden.
        if (!TextUtils.isEmpty(RunConfig.userToken)) {
            floatButton.show();
        }
    }

    public void hideFloat() {
        floatButton.hide();
    }

    public void showPopup(PopupType newPopup) {
        showPopup(newPopup, null);
    }

    /**
     * 界面显示控制
     */
    public void showPopup(PopupType newPopup, String hint) {
        if (!isActivityValid()) {
            return;
        }

        // Types without a case here, such as POP_WEBVIEW or POP_NOTICE_NO_ROMOVE, do nothing.
        switch (newPopup) {
            case MAIN_PAGE:
                new AccountMainDialog(activity).show();
                break;
            case LOGIN: // 登陆页
                new LoginDialog(activity).show();
                break;
            case BIND_ACCOUNT: // 绑定帐号页
                new BindAccountDialog(activity).show();
                break;
            case AUTO_LOGIN:
                new AutoLoginDialog(activity, BaseLoginDialog.LoginMode.LOGIN_AUTO).show();
                break;
            case EXIT_APP: // 退出应用
                new ExitConfirmDialog(activity).show();
                break;
            case POP_VIEW:
                // Same guards as showFloatIfLoggedIn: nothing while a page is busy or before
                // login.
                if (busy) {
                    return;
                }

                if (TextUtils.isEmpty(RunConfig.userToken)) {
                    return;
                }
                // 直接显示
                if (webPopup != null && webPopup.isShown()) {
                    // When the web panel is already showing, it gets a null URL instead of the
                    // float menu opening over it.
                    webPopup.showUrl(null);
                } else {
                    floatPopup.show();
                }
                break;
            case PROGRESS:
                // Only one progress dialog is held; a second PROGRESS request, even with a new
                // hint, is ignored until dismissPopup(PROGRESS) clears the field.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.showWithMessage(hint);
                }
                break;
            case HOTFIX:
                new HotfixDialog(activity).show();
                break;
        }
    }

    public void dismissPopup(PopupType popup) {
        switch (popup) {
            case POP_VIEW:
                if (floatPopup != null) {
                    floatPopup.hide();
                }
                break;
            case PROGRESS:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    // Clearing the field lets the next showPopup(PROGRESS) create a fresh dialog.
                    progressDialog = null;
                }
                break;
            case POP_WEBVIEW: // 移除浮动窗口
                if (webPopup != null) {
                    webPopup.hide();
                }
                break;
            case POP_WEBVIEW_NOW: // 移除浮动窗口
                if (webPopup != null) {
                    webPopup.dismiss();
                }
                break;
            case POP_WEBVIEW_NO_ROMOVE: // 网页关闭后不会自动从WindowManager中移除
                if (webPopup != null) {
                    webPopup.setRemoveOnHide(false);
                }
                break;
        }
    }

    /**
     * webview的内容，或者参数变化的，进行数据的重新加载
     */
    public void loadWebUrl(Bundle extras) {
        if (!isActivityValid()) {
            return;
        }

        if (webPopup != null) {
            // extras must not be null; a bundle without "url" passes null to showUrl.
            webPopup.showUrl(extras.getString("url"));
        }
    }

    /**
     * 打开一个网页弹出界面
     */
    public void openWebPage(Bundle extra) {
        // A second page request while one is already open is ignored. busy is cleared when the hint
        // popup hides.
        if (busy) {
            return;
        }

        // Set before the page opens; in this file only the hint popup's close listener clears it.
        busy = true;

        // The float button stays hidden while the page is open and is shown again by that same
        // close listener.
        floatButton.hide();

        // extra must not be null, or getString throws before the page opens while busy is already
        // set.
        hintPopup.showUrl(extra.getString("url"));
    }

    /**
     * 启动一个webview的Activity
     */
    public void startWebActivity(Bundle extras) {
        if (!isActivityValid()) {
            return;
        }

        // With no web activity class configured, the request is dropped and busy stays unchanged.
        if (RunConfig.CLASS_ACTIVITY_WEB_VIEW == null) {
            return;
        }

        if (busy) {
            return;
        }

        // Set before the activity starts; the hint popup's close listener is the only place in
        // this file that clears it.
        busy = true;
        BaseSDKImpl.getInstance().hidePopMenu();
        Intent intent = new Intent(activity, RunConfig.CLASS_ACTIVITY_WEB_VIEW);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 65000);
    }

    /**
     * 各种事件触发，将其交给对应的实现层处理
     */
    public void fireEvent(EventType eventType) {
        fireEvent(eventType, null);
    }

    public void hideNotice() {
        if (!isActivityValid()) {
            return;
        }
        noticeManager.dismissAndClear();
    }

    public void fireEvent(EventType eventType, String extra) {
        if (!isActivityValid()) {
            return;
        }

        // The extra is passed on as HTML, a URL or a notice list depending on the type; RE_SHOW is
        // accepted and ignored.
        switch (eventType) {
            case LOGIN_SUCCESS:
                noticeManager.showHtml(NoticeWindow.NoticeMode.LOGIN_SUCCESS, extra);
                break;
            case EXIT_APP:
                noticeManager.showHtml(NoticeWindow.NoticeMode.EXIT_APP, extra);
                break;
            case SERVER_CLOSE:
                noticeManager.showHtml(NoticeWindow.NoticeMode.SERVER_CLOSE, extra);
                break;
            case DEFAULT:
                noticeManager.showHtml(NoticeWindow.NoticeMode.DEFAULT, extra);
                break;
            case DEFAULT_URL:
                noticeManager.showUrl(NoticeWindow.NoticeMode.DEFAULT, extra);
                break;
            case NOTICE_LIST:
                noticeManager.showOrQueue(extra);
                break;
            case RE_SHOW:
                break;
            default: // 默认用显示html
                noticeManager.showHtml(NoticeWindow.NoticeMode.DEFAULT, extra);
                break;
        }

    }

    /**
     * 退出SDK
     */
    public void exitSdk() {
        SingleDialog.refreshTop();
    }

    /**
     * 显示注册用户须知
     */
    public void showRegAgreement() {
        if (!isActivityValid()) {
            return;
        }

        Bundle extras = new Bundle();
        extras.putString("url", Constant.PRITEDEX_USER_REG_AGREEMENT);
        // Goes through startWebActivity, so the busy flag and web activity class checks apply to
        // the agreement page too.
        startWebActivity(extras);
    }

    /**
     * 通知提示消息
     */
    public void notifyPopup(int type) {
        if (!isActivityValid()) {
            return;
        }
        floatPopup.setCountdown(type);
    }

    public void setFloatIcon(String title, String url, String extra) {
        if (!isActivityValid()) {
            return;
        }

        // Kept for the float menu's onHide listener, which opens it as a URL when not empty.
        this.extra = extra;

        if (TextUtils.isEmpty(url)) {
            floatPopup.showMessage(title, null);
        } else {
            // A non-empty url is read as a local file path; if decoding fails, createFromPath
            // returns null and showMessage gets null as in the empty-url case.
            Drawable icon = BitmapDrawable.createFromPath(url);
            floatPopup.showMessage(title, icon);
        }
    }

    /**
     * 可显示或关闭的弹出界面类型
     */
    public enum PopupType {
        LOGIN, // 登陆页
        AUTO_LOGIN,
        BIND_ACCOUNT, // 绑定帐号
        EXIT_APP, // 退出应用
        /**
         * Opens the float menu in showPopup and hides it in dismissPopup.
         */
        POP_VIEW,
        PROGRESS, // 进度界面
        MAIN_PAGE,
        /**
         * POP_WEBVIEW, POP_WEBVIEW_NOW and POP_WEBVIEW_NO_ROMOVE act only through dismissPopup;
         * showPopup has no case for them.
         */
        POP_WEBVIEW, // 移除浮动网页窗口
        POP_WEBVIEW_NOW, // 立即移出webview
        POP_WEBVIEW_NO_ROMOVE, // 网页关闭后不会自动从WindowManager中移除
        POP_NOTICE_NO_ROMOVE,
        HOTFIX,
    }

    // 事件类型
    public enum EventType {
        LOGIN_SUCCESS, // 登陆成功
        EXIT_APP, // 退出应用
        SERVER_CLOSE, // 服务器关闭
        RE_SHOW, // 重新显示
        DEFAULT, // 其他默认html
        DEFAULT_URL, // 默认url
        NOTICE_LIST, // 公告列表
    }

}
