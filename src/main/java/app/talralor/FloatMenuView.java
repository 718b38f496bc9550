package app.talralor;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 悬浮菜单：一排菜单项，居中显示在画面上。点一项时先收起再执行它，点菜单以外也收起
 */
class FloatMenuView extends LinearLayout {
    private final FloatManager manager;
    private final WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private boolean opened;

    FloatMenuView(Activity activity, FloatManager manager, FloatMenuConfig config) {
        super(activity);
        this.manager = manager;
        layoutParams = WindowLayouts.createLayoutParams(activity);
        // CENTER overrides any gravity createLayoutParams set, so the menu always sits in the
        // middle of the window.
        layoutParams.gravity = Gravity.CENTER;
    }

    public void removeAllItems() {
        removeAllViews();
    }

    public void addItem(final FloatMenuItem item) {
        View itemView = new View(getContext());
        itemView.setBackground(item.drawable);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is removed before the item runs, so the item's action starts with the
                // menu closed.
                collapse();
                item.onClick();
            }
        });
        // Each item is a square the size of the float icon, taken from the manager when it is
        // added.
        addView(itemView, new LayoutParams(manager.getFloatSize(), manager.getFloatSize()));
    }

    public void open(WindowManager wm) {
        // This guard keeps the view from being added to the window twice.
        if (opened) {
            return;
        }
        windowManager = wm;
        wm.addView(this, layoutParams);
        opened = true;
    }

    public void close(WindowManager wm) {
        if (!opened) {
            return;
        }
        wm.removeView(this);
        opened = false;
    }

    public void collapse() {
        // Before the first open there is no window manager, so collapse does nothing.
        if (windowManager != null) {
            close(windowManager);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the menu close it. The event is consumed.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            collapse();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
