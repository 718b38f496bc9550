/*
 * Builds the floating icon, its menu and a status-bar helper view from one Activity and adds or
 * removes them from the WindowManager as a group. show and hide are guarded by the shown flag so
 * repeat calls do nothing, while reshow only resets the icon and closes the menu without touching
 * attachment. Menu items are kept in a list and copied into the menu view only when refresh runs.
 * Screen size is read at construction and must be refreshed on rotation, which
 * onConfigurationChanged does before reshowing.
 */
package app.talralor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮按钮及其菜单的窗口管理
 */
public class FloatManager {
    public int screenWidth; // 屏幕宽度
    public int screenHeight; // 屏幕高度
    public int statusBarHeight;
    public int offset;
    private WindowManager windowManager;
    private Context context;
    private Activity activity;
    private FloatView floatView; // 拖动覆盖图标
    private FloatMenuView menuView; // 选择窗口
    private FloatChecker checker; // 检查器。当activity为空且检查器不为空时，将根据canShow()返回的值决定是否显示浮动窗口。
    private boolean shown = false; // 是否显示
    private List<FloatMenuItem> items = new ArrayList<FloatMenuItem>();
    private StatusBarView statusBarHelper;
    private ClickListener clickListener;

    /**
     * 初始化管理器，生成各类控件内视图，但不添加至WindowManager种
     *
     * @param activity 上下文
     * @param fic      悬浮图标样式
     * @param fmc      菜单样式
     */
    public FloatManager(Activity activity, FloatIconConfig fic, FloatMenuConfig fmc) {
        this.activity = activity;
        WindowLayouts.enabled = true;
        // The WindowManager comes from the activity, so the constructor needs a non-null activity.
        windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        updateScreenSize();

        floatView = new FloatView(this.activity, this, fic);
        menuView = new FloatMenuView(this.activity, this, fmc);
        statusBarHelper = new StatusBarView(this.activity, this);
    }

    public FloatManager(Activity activity, FloatIconConfig fic) {
        // Passes a null menu config on to the menu view.
        this(activity, fic, null);
    }

    /**
     * 刷新一遍Item状态
     */
    public void refresh() {
        // Call after addItem; items added since the last refresh are not in the menu until then.
        renderItems();
    }

    /**
     * 添加一个Item
     */
    public FloatManager addItem(FloatMenuItem item) {
        // Returns this so additions can be chained; nothing is rendered yet.
        items.add(item);
        return this;
    }

    /**
     * 将全部Item添加至菜单视图中
     */
    private void renderItems() {
        // Clearing first keeps repeated refreshes from listing an item twice.
        menuView.removeAllItems();
        for (FloatMenuItem item : items) {
            menuView.addItem(item);
        }
    }

    /**
     * 获取悬浮按钮显示尺寸
     */
    public int getFloatSize() {
        return floatView.getSize();
    }

    /**
     * 更新屏幕尺寸信息，切换横竖屏时必须调用
     */
    public void updateScreenSize() {
        // Display.getSize exists from API 13; older devices use the deprecated width and height
        // getters.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {// 旧API
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            screenHeight = windowManager.getDefaultDisplay().getHeight();
        }
    }

    /**
     * 获取状态栏高度
     *
     * @return 系统状态栏像素高度
     */
    public int getStatusBarHeight() {
        return statusBarHelper.getStatusBarHeight();
    }

    public void expand() {
        floatView.expand();
    }

    /**
     * 显示浮动窗口。activity为空时，若未设置检查器或canShow()返回false，该浮动窗口不会显示。
     */
    public void show() {
        // With an activity set, the checker is never consulted.
        if (activity == null) {
            if (checker == null) {
                return;
            } else if (!checker.canShow(context)) {
                checker.onRejected();
                return;
            }
        }

        if (shown) {
            return;
        }
        // Set before the views are attached; hide() checks it to decide whether there is anything
        // to detach.
        shown = true;
        floatView.setVisibility(View.VISIBLE);

        // 添加到窗口管理器
        statusBarHelper.attach(windowManager);
        // Attach order is status-bar helper, then icon; hide detaches the icon first and the
        // helper last.
        floatView.attach(windowManager);
        menuView.close(windowManager);
    }

    /**
     * 仅隐藏菜单
     */
    public void hideMenu() {
        menuView.collapse();
    }

    /**
     * 重新显示浮动窗口，并缩回菜单部分
     */
    public void reshow() {
        floatView.setVisibility(View.VISIBLE);
        // Does not check shown or attach any view; it only resets the icon's visibility and entry
        // animation and closes the menu.
        floatView.replayEnterAnimation(); // 再初始化入场动画
        menuView.close(windowManager);
    }

    /**
     * 有Item时打开菜单，否则通知监听器
     */
    public void onIconClick() {
        // With no menu items, tapping the button fires the click listener instead of opening a
        // menu.
        if (items != null && items.size() > 0) {
            menuView.open(windowManager);
        } else {
            // 当前没有item，则点击监听
            if (clickListener != null) {
                clickListener.onClick();
            }
        }
    }

    /**
     * 隐藏浮动窗口
     */
    public void hide() {
        // Returns at once when not shown, so hide before show does not detach views that were
        // never attached.
        if (!shown) {
            return;
        }

        shown = false;
        floatView.detach(windowManager);
        menuView.close(windowManager);
        statusBarHelper.detach(windowManager);
    }

    /**
     * 当切换屏幕时
     *
     * @param newConfig Configuration
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // Screen size is refreshed before reshow so the public width and height fields already
        // hold the new orientation's values.
        updateScreenSize();
        reshow();
    }

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public interface ClickListener {
        void onClick();
    }

    /**
     * 控制浮动窗口是否能显示的检查器
     */
    public interface FloatChecker {
        /**
         * Called by show() only when no activity is set.
         */
        boolean canShow(Context context);

        /**
         * 当浮动窗口被拒绝显示时，执行该回调
         */
        boolean onRejected();
    }


}
