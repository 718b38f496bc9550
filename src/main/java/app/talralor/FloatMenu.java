/*
 * Keeps a draggable floating button in its own overlay window; it sticks to the nearest screen
 * edge and shrinks to a compact edge form after a pause. show adds the inflated view to the
 * WindowManager when overlay drawing is allowed, then resetBounds, snapToEdge and scheduleCollapse
 * place it; hide removes it. One Handler drives the timed states: collapsing 3 s after the last
 * placement, hiding a message 10 s after it shows, and retrying a message 5 s later while the
 * compact form is not showing. Touches move layoutParams within bounds, and the attached flag
 * records whether the view is in the window.
 */
package app.talralor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

class FloatMenu implements View.OnClickListener, View.OnTouchListener {

	public interface FloatMenuListener {
		void onBigClick();

		void onHide();
	}

	private Context context;
	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;
	private View rootView;
	private View iconView;
	private LinearLayout menuLayout;
	private View rightIcon;
	private View leftIcon;
	private TextView topText;
	private TextView middleText;
	private TextView bottomText;
	private TextView infoText;
	/**
	 * True when the left side icon is shown; showMessage then puts the message icon on the right
	 * of the text.
	 */
	private boolean alignedLeft;
	private FloatMenuListener listener;
	/**
	 * Raw screen coordinates. touchX/Y hold the last move position for step deltas; downX/Y hold
	 * the press point for telling a drag from a tap.
	 */
	private float touchX, touchY, downX, downY;
	private boolean moved;
	/**
	 * Allowed range for layoutParams x and y, recomputed by resetBounds from the screen size and a
	 * view's measured size.
	 */
	private int minX, minY, maxX, maxY, screenWidth, screenHeight;
	/**
	 * Edge the button last snapped to, as a Gravity LEFT, RIGHT, TOP or BOTTOM value; it starts at
	 * 0 and falls to the default branches until the first snap.
	 */
	private int gravity;
	private Handler handler;
	/**
	 * Relative distances to the four edges, filled by snapToEdge at LEFT_INDEX to BOTTOM_INDEX.
	 */
	private double[] edgeRatios;
	private boolean attached;

	FloatMenu(Context context, FloatMenuListener listener) {
		this.context = context;
		this.listener = listener;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = WindowLayouts.createLayoutParams(context);
		edgeRatios = new double[4];
		rootView = LayoutInflater.from(context).inflate(ResourceUtil.getResId(context, "layout", "sdk_pop_menu"), null);
		iconView = rootView.findViewById(ResourceUtil.getResId(context, "id", "sdk_pop_menu_btn_big"));
		menuLayout = rootView.findViewById(ResourceUtil.getResId(context, "id", "sdk_pop_menu_main_layout"));
		leftIcon = rootView.findViewById(ResourceUtil.getResId(context, "id", "sdk_pop_menu_left_icon"));
		rightIcon = rootView.findViewById(ResourceUtil.getResId(context, "id", "sdk_pop_menu_right_icon"));
		topText = rootView.findViewById(ResourceUtil.getResId(context, "id", "sdk_pop_menu_top_text"));
		middleText = rootView.findViewById(ResourceUtil.getResId(context, "id", "sdk_pop_menu_middle_text"));
		bottomText = rootView.findViewById(ResourceUtil.getResId(context, "id", "sdk_pop_menu_bottom_text"));
		infoText = rootView.findViewById(ResourceUtil.getResId(context, "id", "sdk_pop_menu_info"));
		// Measured once here, so the first show already has the icon size for bounds and snapping.
		rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		iconView.setOnTouchListener(this);
		menuLayout.setOnClickListener(this);
		// Built on the constructing thread's looper. All three timed actions arrive here, so
		// removeMessages with one code cancels just that action.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_COLLAPSE: // 收起为贴边的小图标
						iconView.setVisibility(View.GONE);
						menuLayout.setVisibility(View.VISIBLE);
						break;
					case MSG_HIDE_INFO:
						hideMessage();
						break;
					case MSG_SHOW_INFO:
						showMessage(msg.getData().getString("msg"), (Drawable) msg.obj);
						break;
				}
				return true;
			}
		});
	}

	public void show() {
		try {
			// Display size is re-read on each show, so bounds and snapping follow a rotation made
			// since the last call.
			screenWidth = windowManager.getDefaultDisplay().getWidth();
			screenHeight = windowManager.getDefaultDisplay().getHeight();
			if (!attached) {
				// Without overlay permission nothing is added and attached stays false, so later
				// showMessage and hideMessage calls do nothing.
				if (!PermissionManager.canDrawOverlays()) {
					return;
				}

				try {
					windowManager.addView(rootView, layoutParams);

				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// attached is set only once addView worked; a failed add is tried again on the
				// next show.
				attached = true;
				menuLayout.setVisibility(View.GONE);
				iconView.setVisibility(View.VISIBLE);
				resetBounds(rootView);
				snapToEdge(iconView);
				scheduleCollapse();

			} else {
				resetBounds(rootView);
				snapToEdge(iconView);
				scheduleCollapse();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hide() {
		if (attached) {
			// Only the pending collapse is cancelled on hide.
			handler.removeMessages(MSG_COLLAPSE);
			try {
				// A failure to remove is swallowed, so the flag still clears.
				windowManager.removeView(rootView);
			} catch (Exception e) {

			}
			// Once this is false, any still-queued info message is ignored, since hideMessage and
			// showMessage check attached first.
			attached = false;
		}
	}

	/**
	 * A value of zero or below hides the countdown texts; otherwise they show, set to empty.
	 */
	public void setCountdown(final int timems) {
		if (timems <= 0) {
			hideCountdown();
			return;
		}
		topText.setVisibility(View.VISIBLE);
		middleText.setVisibility(View.VISIBLE);
		bottomText.setVisibility(View.VISIBLE);
		topText.setText("");
		middleText.setText("");
		bottomText.setText("");
	}

	public void hideCountdown() {
		topText.setVisibility(View.GONE);
		middleText.setVisibility(View.GONE);
		bottomText.setVisibility(View.GONE);
	}


	/**
	 * Has an effect only while attached and with a non-empty message.
	 */
	public void showMessage(final String message, Drawable icon) {
		if (!attached) {
			return;
		}

		if (!TextUtils.isEmpty(message)) {
			// Messages show only on the compact form; while the full icon is up, queueMessage
			// retries the message 5 s later.
			if (menuLayout.getVisibility() == View.VISIBLE) {
				menuLayout.setBackgroundResource(ResourceUtil.getResId(context, "drawable", "sdk_bg_min"));
				infoText.setVisibility(View.VISIBLE);
				infoText.setText(message);

				if (icon != null) {
					icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getMinimumHeight());
				}
				if (alignedLeft) {
					infoText.setCompoundDrawables(null, null, icon, null);
				} else {
					infoText.setCompoundDrawables(icon, null, null, null);
				}

				FrameLayout.LayoutParams textLP = (FrameLayout.LayoutParams) menuLayout.getLayoutParams();
				int w = leftIcon.getMeasuredWidth();
				int h = leftIcon.getMeasuredHeight();
				// Offsets the message panel by half the side icon: a left margin for the top and
				// bottom edges, and a top margin for the right edge, the left edge and the
				// not-yet-snapped state.
				switch (gravity) {
					case Gravity.TOP:
						textLP.setMargins(w/2, 0, 0, 0);
						break;
					case Gravity.RIGHT:
						textLP.setMargins(0,h/2,0,0);
						break;
					case Gravity.BOTTOM:
						textLP.setMargins(w/2,0,0,0);
						break;
					default:
						textLP.setMargins(0,h/2,0,0);
						break;
				}
				// Replaces any earlier hide timer, so the latest message stays up a full 10 s.
				scheduleMessageHide();
			} else {
				queueMessage(message, icon);
			}
		}
	}

	public void hideMessage() {
		if( !attached )
			return;
		handler.removeMessages(MSG_HIDE_INFO);
		infoText.setVisibility(View.GONE);
		menuLayout.setBackgroundResource(0);
		// Restores the panel margins for the current edge, which showMessage had changed.
		layoutForGravity(gravity);
	}

	private void showIcon() {
		iconView.setVisibility(View.VISIBLE);
		menuLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Also reached from onTouch on a tap without a drag, which passes iconView; that view
		// carries this id.
		if (v.getId() == ResourceUtil.getResId(context, "id", "sdk_pop_menu_btn_big")) {
			hideMessage();
			hide();
			if (listener != null) {
				listener.onBigClick();
			}
		} else if (v.getId() == ResourceUtil.getResId(context, "id", "sdk_pop_menu_main_layout")) {
			// A tap on the compact form while a message shows closes the whole menu. Without a
			// message, it expands back to the full icon, which collapses again after TIME_DELAY.
			if (infoText.getVisibility() == View.VISIBLE) {
				hideMessage();
				hide();
				if (listener != null) {
					listener.onHide();
				}
			} else {
				menuLayout.setVisibility(View.GONE);
				iconView.setVisibility(View.VISIBLE);
				scheduleCollapse();
			}

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Display size and bounds are refreshed at every press, and the bounds use the
				// touched icon's measured size.
				screenWidth = windowManager.getDefaultDisplay().getWidth();
				screenHeight = windowManager.getDefaultDisplay().getHeight();
				touchX = downX = event.getRawX();
				touchY = downY = event.getRawY();
				moved = false;
				resetBounds(v);
				// No collapse happens while the finger is down; after a drag, ACTION_UP restarts
				// the timer.
				handler.removeMessages(MSG_COLLAPSE);
				break;

			case MotionEvent.ACTION_MOVE:
				// Deltas are taken from the previous move event, not the press point, so each step
				// adds only the new distance.
				int disx = (int) (event.getRawX() - touchX);
				int disy = (int) (event.getRawY() - touchY);
				moveBy(disx, disy);
				// Movement above 3 px on either axis from the touch down marks a drag, so lifting
				// the finger does not count as a click.
				if (Math.abs(event.getRawX() - downX) > 3 || Math.abs(event.getRawY() - downY) > 3) {
					moved = true;
				}
				touchX = event.getRawX();
				touchY = event.getRawY();
				break;

			case MotionEvent.ACTION_UP:

				snapToEdge(v);
				if (!moved) {
					onClick(iconView);
				} else {
					scheduleCollapse();
				}
				break;
		}
		// Returning false lets the view's own touch handling run too; the click path here is the
		// direct onClick call on ACTION_UP.
		return false;
	}

	private void scheduleCollapse() {
		handler.removeMessages(MSG_COLLAPSE);
		// Restarting the timer makes the collapse happen TIME_DELAY (3000 ms) after the last
		// placement, not the first.
		handler.sendEmptyMessageDelayed(MSG_COLLAPSE, TIME_DELAY);
	}

	private void scheduleMessageHide() {
		handler.removeMessages(MSG_HIDE_INFO);
		handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, 10000);
	}

	private void queueMessage(String message, Drawable icon) {
		// Only the latest queued message survives, because any earlier pending one is removed
		// first.
		handler.removeMessages(MSG_SHOW_INFO);
		Message msg = new Message();
		msg.what = MSG_SHOW_INFO;
		msg.obj = icon;
		Bundle b = new Bundle();
		b.putString("msg", message);
		msg.setData(b);
		handler.sendMessageDelayed(msg, 5000);
	}

	private void resetBounds(View v) {
		minX = 0;
		// getTopOffset returns 0, so minY is 0.
		minY = getTopOffset();

		// Example: a screen width of 1080 and a 120 px wide view give maxX 960, which keeps the
		// view fully on screen.
		maxX = screenWidth - v.getMeasuredWidth();
		maxY = screenHeight - v.getMeasuredHeight();

	}

	private void moveBy(int disx, int disy) {
		layoutParams.x += disx;
		layoutParams.y += disy;

		// Each axis is clamped after the delta is added, so a drag past an edge holds the view at
		// that edge.
		layoutParams.x = layoutParams.x >= minX ? layoutParams.x : minX;
		layoutParams.x = layoutParams.x <= maxX ? layoutParams.x : maxX;
		layoutParams.y = layoutParams.y >= minY ? layoutParams.y : minY;
		layoutParams.y = layoutParams.y <= maxY ? layoutParams.y : maxY;

		windowManager.updateViewLayout(rootView, layoutParams);

	}

	private int getTopOffset() {
		return 0;
	}

	// snap to the screen edge with the smallest relative distance
	private void snapToEdge(View windowView) {
		// Each ratio is the view centre's distance to an edge as a share of the screen size.
		// Example: on a 1080x1920 screen, a 120 px view at x 200, y 900 gives left (200+60)/1080 ≈
		// 0.24, right ≈ 0.76, top (900+60)/1920 = 0.5 and bottom 0.5, so it snaps left with x set
		// to 0.
		edgeRatios[LEFT_INDEX] = (layoutParams.x + windowView.getMeasuredWidth() / 2.0d) / screenWidth;
		edgeRatios[RIGHT_INDEX] = 1.0d - edgeRatios[LEFT_INDEX];
		// With minY at 0, this is the absolute value of y.
		int _y = layoutParams.y > 0 ? layoutParams.y + Math.abs(minY) : Math.abs(minY - layoutParams.y);
		edgeRatios[TOP_INDEX] = (_y + windowView.getMeasuredHeight() / 2.0) / screenHeight;
		edgeRatios[BOTTOM_INDEX] = 1 - edgeRatios[TOP_INDEX];
		double minRatio = edgeRatios[LEFT_INDEX];
		for (double r : edgeRatios) {
			if (r < minRatio) {
				minRatio = r;
			}
		}
		// On a tie, the first index in left, right, top, bottom order wins, since the loop breaks
		// at the first match.
		for (int i = 0; i < edgeRatios.length; i++) {
			if (edgeRatios[i] == minRatio) {
				switch (i) {
					case LEFT_INDEX:
						layoutParams.x = 0;
						layoutForGravity(Gravity.LEFT);
						gravity = Gravity.LEFT;
						((FrameLayout.LayoutParams) bottomText.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.TOP;
						break;
					case RIGHT_INDEX:
						layoutParams.x = screenWidth - windowView.getMeasuredWidth();
						layoutForGravity(Gravity.RIGHT);
						gravity = Gravity.RIGHT;
						((FrameLayout.LayoutParams) bottomText.getLayoutParams()).gravity = Gravity.LEFT | Gravity.TOP;
						break;
					case TOP_INDEX:
						layoutParams.y = minY;
						layoutForGravity(Gravity.TOP);
						gravity = Gravity.TOP;
						((FrameLayout.LayoutParams) bottomText.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.BOTTOM;
						break;
					case BOTTOM_INDEX:
						layoutParams.y = maxY;
						layoutForGravity(Gravity.BOTTOM);
						gravity = Gravity.BOTTOM;
						((FrameLayout.LayoutParams) bottomText.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.TOP;
						break;

					default:
						break;
				}

				break;
			}
		}
		// Every snap shows the full icon, and updateViewLayout applies the new x or y.
		showIcon();
		updateCountdownLayout();
		windowManager.updateViewLayout(rootView, layoutParams);
	}

	private void layoutForGravity(int gravity) {
		// The side icons are half the big icon in each dimension, and the top and middle texts are
		// capped at a third of that half.
		int iconWidth = iconView.getMeasuredWidth() / 2;
		int iconHeight = iconView.getMeasuredHeight() / 2;
		LinearLayout.LayoutParams leftLP = (LinearLayout.LayoutParams) leftIcon.getLayoutParams();
		leftLP.width = iconWidth;
		leftLP.height = iconHeight;
		LinearLayout.LayoutParams rightLP = (LinearLayout.LayoutParams) rightIcon.getLayoutParams();
		rightLP.width = iconWidth;
		rightLP.height = iconHeight;
		FrameLayout.LayoutParams textLP = (FrameLayout.LayoutParams) menuLayout.getLayoutParams();
		topText.setMaxHeight((int) (iconHeight * (1 / 3.0)));
		topText.setMinWidth((int) (iconWidth * (1 / 3.0)));
		middleText.setMaxHeight((int) (iconHeight * (1 / 3.0)));
		middleText.setMinWidth((int) (iconWidth * (1 / 3.0)));
		// The side icon follows the horizontal half of the screen the window sits in, whatever
		// edge it snapped to; alignedLeft records the choice.
		if ( layoutParams.x > (screenWidth / 2) ) {
			leftIcon.setVisibility(View.GONE);
			rightIcon.setVisibility(View.VISIBLE);
			alignedLeft = false;
		} else {
			leftIcon.setVisibility(View.VISIBLE);
			rightIcon.setVisibility(View.GONE);
			alignedLeft = true;
		}

		switch (gravity) {
			default:
				// Any value not matched below, LEFT included, is treated as LEFT.
				gravity = Gravity.LEFT;
				textLP.setMargins(-iconWidth/2,iconHeight/2,0,0);
				((FrameLayout.LayoutParams) topText.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.TOP;
				break;
			case Gravity.RIGHT:
				textLP.setMargins(0,iconHeight/2,-iconWidth/2,0);
				((FrameLayout.LayoutParams) middleText.getLayoutParams()).gravity = Gravity.LEFT | Gravity.TOP;
				break;
			case Gravity.BOTTOM:
				textLP.setMargins(iconWidth/2,0,0,-iconHeight/2);
				((FrameLayout.LayoutParams) topText.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.TOP;
				((FrameLayout.LayoutParams) middleText.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.TOP;			
				break;
			case Gravity.TOP:
				textLP.setMargins(iconWidth/2,-iconHeight/2,0,0);
				((FrameLayout.LayoutParams) topText.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.BOTTOM;
				((FrameLayout.LayoutParams) middleText.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.BOTTOM;
				break;
		}
		// This uses the parameter rather than the field, so the default branch's LEFT is the value
		// applied.
		textLP.gravity = gravity;
	}

	private void updateCountdownLayout() {
		int iconHeight = iconView.getMeasuredHeight();
		bottomText.setMaxHeight((int) (iconHeight * (1 / 3.0)));
		bottomText.setMinWidth((int) (iconHeight * (1 / 3.0)));
		switch (gravity) {
			case Gravity.RIGHT:
				// Re-pins the window to the right or bottom edge using the icon's measured size.
				layoutParams.x = screenWidth - iconView.getMeasuredWidth();
				break;
			case Gravity.BOTTOM:
				layoutParams.y = maxY;
				break;
			default:
				break;
		}
		// Skipped before attach, since updateViewLayout needs the view to be in the window.
		if( attached )
			windowManager.updateViewLayout(rootView, layoutParams);
	}

	private static final int MSG_COLLAPSE = 0;
	private static final int MSG_HIDE_INFO = 1;
	private static final int MSG_SHOW_INFO = 2;
	/**
	 * Milliseconds before the full icon collapses to the compact edge form.
	 */
	private static final long TIME_DELAY = 3000;

	private static final int LEFT_INDEX = 0;
	private static final int RIGHT_INDEX = 1;
	private static final int TOP_INDEX = 2;
	private static final int BOTTOM_INDEX = 3;
}
