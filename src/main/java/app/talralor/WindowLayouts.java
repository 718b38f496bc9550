/*
 * Builds WindowManager layout parameters for floating windows: one set sized to content at the
 * top-left, and a hidden 0x0 set. With an Activity context the window is an application window;
 * otherwise the overlay type is chosen by API level. The focusable flag of createLayoutParams
 * decides whether FLAG_NOT_FOCUSABLE stays in the flags.
 */
package app.talralor;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

public class WindowLayouts {

	public static boolean enabled;

	public static WindowManager.LayoutParams createLayoutParams(Context ctx) {
		return createLayoutParams(ctx, false);
	}

	/**
	 * Touches outside pass through to windows below, and the window may extend past the screen
	 * edges.
	 */
	public static WindowManager.LayoutParams createLayoutParams(Context ctx, boolean focusable) {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

		lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		if (focusable) {
			// Clears only the not-focusable bit and leaves the other three flags set.
			lp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}

		if (ctx != null && ctx instanceof Activity) {
			lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		} else {
			// Without an Activity: TYPE_TOAST from KitKat up to below N_MR1 (TYPE_PHONE on Xiaomi
			// devices), TYPE_PHONE below O and below KitKat, and TYPE_APPLICATION_OVERLAY from O
			// on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
					boolean blacklist = "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
					lp.type = blacklist ? WindowManager.LayoutParams.TYPE_PHONE :
							WindowManager.LayoutParams.TYPE_TOAST;
				} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
					lp.type = WindowManager.LayoutParams.TYPE_PHONE;
				} else {
					lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
				}
			} else {
				lp.type = WindowManager.LayoutParams.TYPE_PHONE;
			}
		}

		lp.format = PixelFormat.RGBA_8888;
		lp.gravity = Gravity.LEFT | Gravity.TOP;

		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		return lp;
	}

	/**
	 * A zero-sized, non-focusable window at the top-left with the same type rules, except that
	 * Xiaomi devices also get TYPE_TOAST before N_MR1; format is left at its default.
	 */
	public static WindowManager.LayoutParams createHiddenLayoutParams(Context ctx) {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

		lp.width = 0;
		lp.height = 0;
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		lp.gravity = Gravity.LEFT | Gravity.TOP;

		if (ctx != null && ctx instanceof Activity) {
			lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
					lp.type = WindowManager.LayoutParams.TYPE_TOAST;
				} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
					lp.type = WindowManager.LayoutParams.TYPE_PHONE;
				} else {
					lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
				}
			} else {
				lp.type = WindowManager.LayoutParams.TYPE_PHONE;
			}
		}

		return lp;
	}

}
