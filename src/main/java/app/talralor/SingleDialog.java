/*
 * Keeps at most one of its dialogs on screen and sizes each window to the display. show puts the
 * new dialog at the front of a static list and dismisses every older one. refreshTop then redraws
 * the current front dialog by hiding and showing it again.
 */
package app.talralor;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

class SingleDialog extends BaseDialog {
    /**
     * Index 0 is the newest dialog; after show, the list holds only that dialog.
     */
    private static List<SingleDialog> dialogStack = new ArrayList<>();
    /**
     * Guards dismiss so the window is dismissed at most once per show.
     */
    private boolean showing = false;

    public SingleDialog(Context context) {
        super(context, ResourceUtil.getResourceId(context, "style", "sdk_dialog"));
    }

    public static void refreshTop() {
        if (dialogStack.size() > 0) {
            if (dialogStack.get(0).isShowing()) {
                dialogStack.get(0).reshow();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Requires an Activity context; the cast throws otherwise.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // Landscape gets 60% of the width and portrait 90%: a 2400 by 1080 screen gives 1440. This
        // runs on each focus change and replaces the width set in setContentView.
        if (display.getWidth() > display.getHeight()) {
            lp.width = (int) (display.getWidth() * 0.6);
        } else {
            lp.width = (int) (display.getWidth() * 0.9);
        }
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.CENTER);
    }

    private void reshow() {
        // Calls the parent methods directly, so the stack and the showing flag are left as they
        // are.
        super.dismiss();
        super.show();
    }

    @Override
    public void show() {
        dialogStack.add(0, this);
        // Removes entries from the end, dismissing every older dialog.
        while (dialogStack.size() > 1) {
            dialogStack.get(dialogStack.size() - 1).dismiss();
            dialogStack.remove(dialogStack.size() - 1);
        }
        this.showing = true;
        super.show();
    }

    @Override
    public void dismiss() {
        if (showing) {
            showing = false;

            // Errors from the parent dismiss are swallowed.
            try {
                super.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Window window = getWindow();
        window.setWindowAnimations(ResourceUtil.getResourceId(context, "style", "sdk_dialog_anim"));
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();

        // Width is 90% of the display, capped at 1300: a width of 1080 gives 972, and 1600 gives
        // 1300.
        if (display.getWidth() > 1300)
            lp.width = 1300;
        else
            lp.width = (int) (display.getWidth() * 0.9);
        window.setAttributes(lp);
    }

    @Override
    public void onBackPressed() {
        // The back key does nothing.
        return;
    }
}
