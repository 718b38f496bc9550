package app.talralor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 窗口里一条不可见、不可触的全高竖条。它在屏幕上的顶端就是状态栏的下沿（全屏时为 0），
 * 记入 FloatManager.statusBarHeight，悬浮图标不会被拖到它上面
 */
class StatusBarView extends View {
    private final FloatManager manager;
    private boolean attached;

    StatusBarView(Activity activity, FloatManager manager) {
        super(activity);
        this.manager = manager;
    }

    public int getStatusBarHeight() {
        return manager.statusBarHeight;
    }

    public void attach(WindowManager wm) {
        // Guarded so that a second attach does not add the view to the window twice.
        if (attached) {
            return;
        }
        WindowManager.LayoutParams lp = WindowLayouts.createLayoutParams(getContext());
        // Taps pass through the view. Clearing LAYOUT_NO_LIMITS keeps the window inside the screen
        // decor, so its top sits under the status bar.
        lp.flags = (lp.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                & ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // One pixel wide so it takes no room, and full height so its top is meaningful.
        lp.width = 1;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wm.addView(this, lp);
        attached = true;
    }

    public void detach(WindowManager wm) {
        if (!attached) {
            return;
        }
        wm.removeView(this);
        attached = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Read on every layout, so the value follows the status bar as it shows or hides.
        manager.statusBarHeight = location[1];
    }
}
