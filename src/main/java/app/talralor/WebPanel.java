/*
 * Shows a web page in an overlay window that slides in from the left in landscape or from the
 * bottom in portrait, with an arrow button to close it. showUrl adds the container to the
 * WindowManager once, sizes the views for the current orientation, slides the WebView in and loads
 * the URL. hide and the arrow slide the panel out and then remove the window, while dismiss
 * removes it at once. The shown flag records whether the container is in the window, and a delayed
 * Handler message stands in for the animation end callback.
 */
package app.talralor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

class WebPanel implements View.OnClickListener {
	private Context context;
	private FrameLayout panelContainer;
	private View panelRoot;
	private ImageButton arrowButton;
	private WebView webView;

	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;

	private int screenWidth, screenHeight;

	/**
	 * True while the container is in the window; it is set after addView succeeds and cleared on
	 * each removal.
	 */
	private boolean shown;
	/**
	 * Direction of the latest slide. The UI-thread runnable and the end callback read this field
	 * when they run, so a newer slide call changes what an earlier pending one does.
	 */
	private boolean opening;
	/**
	 * Decides what a finished closing slide does: remove the window when true, or only hide the
	 * container when false.
	 */
	private boolean removeOnHide;
	/**
	 * Lets the animation end logic run once per slide, whether the real callback or the Handler
	 * fallback arrives first.
	 */
	private boolean animationEnded;
	private Animation.AnimationListener animationListener;
	private Handler handler;
	private WebPanelListener listener;
	private String url;

	WebPanel(Context context, WebPanelListener listener) {
		this.context = context;
		this.listener = listener;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = WindowLayouts.createLayoutParams(context, true);
		panelContainer = (FrameLayout) LayoutInflater.from(context).inflate(ResourceUtil.getResId(context, "layout", "sdk_web_panel"), null);
		panelRoot = panelContainer.findViewById(ResourceUtil.getResId(context, "id", "sdk_web_panel_root"));
		webView = panelContainer.findViewById(ResourceUtil.getResId(context, "id", "sdk_web_panel_web"));
		arrowButton = panelContainer.findViewById(ResourceUtil.getResId(context, "id", "sdk_web_panel_arrow"));
		arrowButton.setOnClickListener(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// Fallback in case the animation end callback is not delivered
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				if (!animationEnded) {
					// Reached 360 ms after a slide starts; if the animation already ended, this
					// does nothing.
					animationListener.onAnimationEnd(null);
				}
				return false;
			}
		});
	}

	public boolean isShown(){
		return shown;
	}

	public void showUrl(String url) {
		try {
			screenWidth = windowManager.getDefaultDisplay().getWidth();
			screenHeight = windowManager.getDefaultDisplay().getHeight();
			// Display size is re-read on each call, so layoutPanel uses the current orientation.
			if (!shown) {
				if (!PermissionManager.canDrawOverlays()) {
					return;
				}
				try {
					windowManager.addView(panelContainer, layoutParams);
				} catch (Exception ex) {
					ex.printStackTrace();
					// A failed addView leaves shown false, as without permission.
					return;
				}
				shown = true;
				layoutPanel();
			} else {
				layoutPanel();
			}
			panelContainer.setVisibility(View.VISIBLE);
			if (isLandscape()) {
				arrowButton.setBackgroundResource(ResourceUtil.getResId(context, "mipmap", "sdk_arrow_left"));
			} else {
				arrowButton.setBackgroundResource(ResourceUtil.getResId(context, "mipmap", "sdk_arrow_down"));
			}
			slide(true);
			// An empty URL still opens the panel and keeps the page already loaded.
			if (TextUtils.isEmpty(url)) {
				return;
			}
			this.url = url;
			webView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void slide(final boolean open) {
		// context must be an Activity, since the animation is posted to its UI thread.
		opening = open;
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FrameLayout.LayoutParams webViewParams = (FrameLayout.LayoutParams) webView.getLayoutParams();

				int fromXDelta = 0;
				int toXDelta = 0;
				int fromYDelta = 0;
				int toYDelta = 0;

				if (isLandscape()) {
					if (opening) {
						// Landscape slides on x by the WebView width and portrait slides on y by
						// its height; opening starts off screen and ends at 0.
						fromXDelta = -webViewParams.width;
						toXDelta = 0;
					} else {
						fromXDelta = 0;
						toXDelta = -webViewParams.width;
					}
				} else {
					if (!opening) {
						fromYDelta = 0;
						toYDelta = webViewParams.height;
					} else {
						fromYDelta = webViewParams.height;
						toYDelta = 0;
					}
				}
				TranslateAnimation slide = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
				slide.setDuration(350);
				// setFillAfter keeps the end position once the animation finishes, so a closed
				// WebView stays off screen.
				slide.setFillAfter(true);
				// The listener is built once and reused by every slide; it reads opening and
				// removeOnHide at the moment it ends.
				if (animationListener == null) {
					animationListener = new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							arrowButton.setVisibility(View.GONE);
							animationEnded = false;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Synchronizing on the listener itself keeps the real callback and the
							// fallback from both passing the animationEnded check.
							synchronized (animationListener) {
								if (animationEnded) {
									return;
								}
								animationEnded = true;
								if (!opening) {
									if (removeOnHide) {
										try {
											windowManager.removeView(panelContainer);
										} catch (Exception e) {

										}
										shown = false;
									} else {
										panelContainer.setVisibility(View.GONE);
									}
								} else {
									arrowButton.setVisibility(View.VISIBLE);
								}
							}
						}
					};
				}
				slide.setAnimationListener(animationListener);
				webView.clearAnimation();
				webView.startAnimation(slide);
				// The fallback fires 10 ms after the 350 ms duration.
				handler.sendEmptyMessageDelayed(0, 350 + 10);
			}
		});
	}

	public void setRemoveOnHide(boolean removeOnHide) {
		// Closes the panel if it is shown. With false, the container is only set GONE after the
		// slide, so it stays in the window with shown still true.
		this.removeOnHide = removeOnHide;
		if (shown) {
			slide(false);
		}
	}

	public void hide() {
		// hide always ends by removing the window once the slide finishes.
		removeOnHide = true;
		if (!shown) {
			return;
		}
		slide(false);
	}

	public void dismiss(){
		removeOnHide = true;
		if (!shown) {
			return;
		}
		// Unlike hide, this removes the container at once, with no slide.
		try {
			windowManager.removeView(panelContainer);
		}catch (Exception e){

		}
		shown = false;
	}

	@Override
	public void onClick(View v) {
		hide();
		if( listener != null ){
			listener.onClosed();
		}
	}

	private void layoutPanel() {
		if (isLandscape()) {
			// Landscape example at 1920x1080: half width 960, WebView 880 wide (11/12), and the
			// arrow 80 wide and 180 tall at the right.
			layoutParams.width = screenWidth / 2;
			layoutParams.height = screenHeight;
			layoutParams.x = 0;
			layoutParams.y = 0;
			FrameLayout.LayoutParams webViewParams = (FrameLayout.LayoutParams) webView
					.getLayoutParams();
			webViewParams.gravity = Gravity.LEFT | Gravity.TOP;
			webViewParams.width = (int) ((layoutParams.width * 11) / 12d);
			webViewParams.height = layoutParams.height;
			FrameLayout.LayoutParams arrowParams = (FrameLayout.LayoutParams) arrowButton
					.getLayoutParams();
			arrowParams.gravity = Gravity.RIGHT | Gravity.CENTER;
			arrowParams.width = layoutParams.width - webViewParams.width;
			arrowParams.height = layoutParams.height / 6;
			arrowParams.setMargins(0, 0, layoutParams.width, 0);
		} else {
			// Portrait example at 1080x1920: height 1536, WebView 1456 tall (91/96), the arrow 80
			// tall and 180 wide, and a top margin of 1920-1456-80 = 384.
			layoutParams.width = screenWidth;
			layoutParams.height = (screenHeight * 8) / 10;
			layoutParams.x = 0;
			layoutParams.y = screenHeight / 2;
			FrameLayout.LayoutParams webViewParams = (FrameLayout.LayoutParams) webView
					.getLayoutParams();
			webViewParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
			webViewParams.width = layoutParams.width;
			webViewParams.height = (layoutParams.height * 91) / 96;
			FrameLayout.LayoutParams arrowParams = (FrameLayout.LayoutParams) arrowButton
					.getLayoutParams();
			arrowParams.gravity = Gravity.CENTER | Gravity.TOP;
			arrowParams.width = layoutParams.width / 6;
			arrowParams.height = layoutParams.height - webViewParams.height;
			arrowParams.setMargins(0, screenHeight - webViewParams.height
					- arrowParams.height, 0, 0);
		}
		FrameLayout.LayoutParams viewParams = (FrameLayout.LayoutParams) panelRoot
				.getLayoutParams();
		viewParams.width = screenWidth;
		viewParams.height = screenHeight;
		// The window is then set to the full screen, overriding the sizes set above; those sizes
		// still fed the child view sizes.
		layoutParams.width = viewParams.width;
		layoutParams.height = viewParams.height;
		// Needs the container to be added already, which showUrl ensures before calling this.
		windowManager.updateViewLayout(panelContainer, layoutParams);
	}

	public boolean isLandscape() {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public interface WebPanelListener{
		void onClosed();
	}
}
