package app.talralor;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.pritedex.sdk.base.RunConfig;

/**
 * 可拖动的悬浮图标。每次进入窗口时按 RunConfig.popPosition 放置：它是 android.view.Gravity 的值
 * （如 Gravity.RIGHT | Gravity.TOP），0 表示未设置，用图标样式的默认位置。松手后贴到较近的左右边缘，
 * 点击交给 FloatManager.onIconClick()。
 */
class FloatView extends View {
    private final FloatManager manager;
    private final FloatIconConfig config;
    private final WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private boolean attached;
    private float touchX, touchY;
    private boolean moved;

    FloatView(Activity activity, FloatManager manager, FloatIconConfig config) {
        super(activity);
        this.manager = manager;
        this.config = config;
        setBackground(config.drawable);
        layoutParams = WindowLayouts.createLayoutParams(activity);
        layoutParams.width = config.size;
        layoutParams.height = config.size;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatView.this.manager.onIconClick();
            }
        });
    }

    public int getSize() {
        return config.size;
    }

    public void attach(WindowManager wm) {
        if (attached) {
            return;
        }
        windowManager = wm;
        // The view is added before the animation, which returns early unless attached is set.
        wm.addView(this, layoutParams);
        attached = true;
        replayEnterAnimation();
    }

    public void detach(WindowManager wm) {
        if (!attached) {
            return;
        }
        // Any running slide-in is stopped before the view leaves the window.
        animate().cancel();
        wm.removeView(this);
        attached = false;
    }

    /**
     * 重新按当前位置设置放置图标，并从它所在的边缘滑入
     */
    public void replayEnterAnimation() {
        if (!attached) {
            return;
        }
        // popPosition is read on each entry, so a new value takes effect the next time the icon
        // enters.
        int gravity = RunConfig.popPosition != 0 ? RunConfig.popPosition : config.position.gravity;
        Rect placed = new Rect();
        // The icon is placed inside the screen area below the status bar, so a TOP gravity never
        // covers it.
        Gravity.apply(gravity, config.size, config.size,
                new Rect(0, manager.getStatusBarHeight(), manager.screenWidth, manager.screenHeight), placed);
        moveTo(placed.left, placed.top);
        // The icon starts one full size past its nearer edge and slides to translation 0 over 300
        // ms.
        setTranslationX(onLeftHalf() ? -config.size : config.size);
        animate().translationX(0).setDuration(300);
    }

    /**
     * 立即完整显示图标，结束尚未播完的入场动画
     */
    public void expand() {
        animate().cancel();
        setTranslationX(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getRawX();
                touchY = event.getRawY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once moving, dx and dy are measured from the previous event, because touchX and
                // touchY are reset each move.
                int dx = (int) (event.getRawX() - touchX);
                int dy = (int) (event.getRawY() - touchY);
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Until the finger leaves the touch slop, the gesture can still count as a tap.
                if (!moved && Math.abs(dx) <= slop && Math.abs(dy) <= slop) {
                    break;
                }
                moved = true;
                touchX = event.getRawX();
                touchY = event.getRawY();
                moveTo(layoutParams.x + dx, layoutParams.y + dy);
                break;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    // A drag snaps to the nearer side edge and keeps its height. A tap goes
                    // through performClick to the listener.
                    moveTo(onLeftHalf() ? 0 : manager.screenWidth - config.size, layoutParams.y);
                } else {
                    performClick();
                }
                break;
        }
        // Every event is consumed, so clicks arrive only through performClick above.
        return true;
    }

    private boolean onLeftHalf() {
        // This compares the icon's centre with the screen's centre: size 100 at x 400 on width
        // 1080 gives 450 < 540, so the left half.
        return layoutParams.x + config.size / 2 < manager.screenWidth / 2;
    }

    private void moveTo(int x, int y) {
        // x stays within [0, screenWidth - size] and y within [status bar height, screenHeight -
        // size], so the icon stays fully on screen.
        layoutParams.x = Math.max(0, Math.min(x, manager.screenWidth - config.size));
        layoutParams.y = Math.max(manager.getStatusBarHeight(), Math.min(y, manager.screenHeight - config.size));
        // windowManager is set only in attach, so this must not run before the first attach.
        windowManager.updateViewLayout(this, layoutParams);
    }
}
