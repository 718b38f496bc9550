/*
 * Shows a web page in a panel that slides over the current activity, with a transparent
 * click-catching mask and a back button beside it, and lets scripts in that page drive the host
 * through a JavaScript bridge. The constructor builds and attaches the views hidden; showUrl
 * slides them in and loads a page, and hide or any click on the mask or button slides them out.
 * The panelShown and animationDone flags are shared between slide, its animation listener and a
 * fallback handler, so that the views are hidden once the slide-out ends. Bridge calls report
 * account and payment results as fixed request and result codes, open links elsewhere, or reload
 * the panel.
 */
package app.talralor;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pritedex.sdk.base.BaseSDKImpl;
import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;

public class WebPopup implements View.OnClickListener {

	private FrameLayout rootLayout;
	private WebView webView;
	private ImageButton backButton;
	private String currentUrl;
	private int screenWidth;
	private int screenHeight;
	/**
	 * One-shot flag set by the page through the bridge; the next jump call hides the panel and
	 * clears it.
	 */
	private boolean closeAfterJump = false;

	private View maskView;

	private Activity activity;


	/**
	 * Created on the first slide and reused for every later one; its own instance is the lock that
	 * stops the end logic from running twice.
	 */
	private Animation.AnimationListener animListener = null;

	/**
	 * True while the panel is meant to be visible; read by the animation end logic to decide
	 * whether to hide the views.
	 */
	private boolean panelShown = false;

	/**
	 * Cleared when an animation starts and set by the first end call, so the real end callback and
	 * the fallback message cannot both act.
	 */
	private boolean animationDone = false;

	private CloseListener closeListener;

	// Fallback in case the animation end callback is not delivered
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if (!animationDone) {
				animListener.onAnimationEnd(null);
			}
			return false;
		}
	});

	public WebPopup(Activity activity) {
		this.activity = activity;
		initViews();
	}

	private void initViews() {

		// The decor root found here must be a FrameLayout; if the lookup fails it is null and the
		// addView calls below throw.
		rootLayout = findRootLayout(activity);

		backButton = new ImageButton(activity);
		maskView = new View(activity);
		maskView.setBackgroundColor(Color.parseColor("#00000000"));

		backButton.setBackgroundResource(ResourceUtil.getResourceId(activity, "mipmap", "sdk_arrow_left"));
		backButton.setOnClickListener(this);

		maskView.setOnClickListener(this);

		// Size is read once here, so updateLayout keeps using these values after a rotation.
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) (activity.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		webView = new WebView(activity);
		webView.setBackgroundColor(Color.WHITE);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		// The bridge is attached for the first page and again by showUrl; navigation below adds or
		// removes it by URL.
		webView.addJavascriptInterface(new JsBridge(), RunConfig.SDK_WEB_JS_CALL_POP);
		webView.getSettings().setTextZoom(100);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String user_agent, String content_disposition, String mimetype, long contentLength) {
				if (TextUtils.isEmpty(url)) {
					return;
				}
				// The file suffix comes from the last path segment: "/files/game.apk" splits into
				// "game" and "apk" and is saved as an APK, "/doc/report.pdf" is saved with ".pdf",
				// and a segment with no dot, or a null segment (which String.valueOf turns into
				// "null"), is treated as an APK.
				String[] suffixs = String.valueOf(Uri.parse(url).getLastPathSegment()).split("\\.");
				if (suffixs.length <= 1) {
					DownloadHelper.getInstance(activity).downloadApk(url, RunConfig.SDK_PRE_NAME + "_" + System.currentTimeMillis() + ".apk");
					return;
				}
				if (suffixs[suffixs.length - 1].equals("apk")) {
					DownloadHelper.getInstance(activity).downloadApk(url, RunConfig.SDK_PRE_NAME + "_" + System.currentTimeMillis() + ".apk");
				} else {
					DownloadHelper.getInstance(activity).downloadFile(url, RunConfig.SDK_PRE_NAME + "_" + System.currentTimeMillis() + "." + suffixs[suffixs.length - 1]);
				}

			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Both http and https links stay in this WebView (returning false); any other
				// scheme is handed to the system below and the WebView never loads it (returning
				// true).
				if (url.startsWith("http")) {
					Logger.log("client:" + url);
					// only the SDK's own pages get the bridge; other sites load without it
					if (Constant.isSdkPage(url)) {
						webView.addJavascriptInterface(new JsBridge(), RunConfig.SDK_WEB_JS_CALL_POP);
					} else {
						webView.removeJavascriptInterface(RunConfig.SDK_WEB_JS_CALL_POP);
					}
					return false;
				}
				// If no app takes the intent, non-Alipay schemes fall back to reloading the last
				// page given to showUrl, with a toast first for WeChat links; Alipay schemes just
				// leave the current page as is.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					activity.startActivity(intent);

				} catch (Exception e) {
					if (!url.startsWith("alipays:") && !url.startsWith("alipay")) {
						if (url.startsWith("weixin:")) {
							ToastUtil.show(activity, "使用微信支付必须安装微信APP");
						}
						WebPopup.this.webView.loadUrl(currentUrl);
					}
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
			}

			@Override
			public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
				super.onReceivedError(webView, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
				super.onPageStarted(webView, url, favicon);
			}
		});
		// All three views start hidden and are stacked mask, button, web view, so the web panel is
		// on top.
		backButton.setVisibility(View.GONE);
		maskView.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);

		rootLayout.addView(maskView);
		rootLayout.addView(backButton);
		rootLayout.addView(webView);
		// Runs after addView so that getLayoutParams returns the params the root layout created.
		updateLayout();


	}

	/**
	 * Views become visible before loading, so the page can load while the panel slides in.
	 */
	public void showUrl(String url) {
		slide(true);
		this.currentUrl = url;
		webView.addJavascriptInterface(new JsBridge(), RunConfig.SDK_WEB_JS_CALL_POP);
		webView.loadUrl(url);
	}

	/**
	 * Clears the manager's busy flag before sliding out; the views become GONE only when the
	 * slide-out ends.
	 */
	public void hide() {
		PopupManager.busy = false;
		slide(false);
	}

	/**
	 * Landscape gives the panel half the screen width, portrait 80 percent, both full height at
	 * the top-left corner. The back button sits at the panel's right edge, centred vertically: on
	 * a 1080x1920 portrait screen the panel is 864 wide, the button is 60x240 at x 864 and y 960 -
	 * 120 = 840.
	 */
	private void updateLayout() {
		ViewGroup.LayoutParams webParams = webView.getLayoutParams();
		ViewGroup.LayoutParams backParams = backButton.getLayoutParams();
		if (isLandscape()) {
			webParams.width = screenWidth / 2;
			webParams.height = screenHeight;
			webView.setX(0);
			webView.setY(0);

			backParams.width = 60;
			backParams.height = screenHeight / 6;
			backButton.setX(webParams.width);
			backButton.setY(screenHeight / 2 - backParams.height / 2);

		} else {
			webParams.width = (int) (screenWidth * 0.8);
			webParams.height = screenHeight;
			webView.setX(0);
			webView.setY(0);

			backParams.width = 60;
			backParams.height = screenHeight / 8;
			backButton.setX(webParams.width);
			backButton.setY(screenHeight / 2 - backParams.height / 2);

		}

		// Only the web view's params are pushed back to the layout; the button's width and height
		// were changed on its params object in place.
		rootLayout.updateViewLayout(webView, webParams);
		webView.setBackgroundColor(Color.TRANSPARENT);

	}

	public boolean isLandscape() {
		int orientation = activity.getResources().getConfiguration().orientation;
		return orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Shared by the mask and the back button, so tapping outside the panel closes it as well.
	 */
	@Override
	public void onClick(View v) {
		hide();
		if (null != closeListener) {
			closeListener.onClose();
		}
	}

	private boolean isWebUrl(String url) {
		return Patterns.WEB_URL.matcher(url).matches();
	}

	/**
	 * Replaces the current content with an inline page that shows a centred loading notice.
	 */
	public void showLoading() {
		if (webView != null) {
			webView.loadData("<!DOCTYPE html>\n" +
					"<html lang=\"en\">\n" +
					"<head>\n" +
					"\t<meta charset=\"UTF-8\">\n" +
					"\t<title>loading...</title>\n" +
					"\t<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0,maximum-scale=1.0,user-scalable=0\">\n" +
					"    <meta name=\"apple-mobile-web-app-capable\" content=\"yes\">\n" +
					"    <meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\">\n" +
					"    <meta name=\"format-detection\" content=\"telephone=no\">\n" +
					"</head>\n" +
					"<body>\n" +
					"\n" +
					"\t<style>\n" +
					"\t\t*{margin:0; padding:0;}\n" +
					"\t\t.loading-tips{\n" +
					"\t\t\twidth: 90%;\n" +
					"\t\t\theight: 40px;\n" +
					"\t\t\tfont-size: 16px;\n" +
					"\t\t\tline-height: 40px;\n" +
					"\t\t\ttext-align: center;\n" +
					"\t\t\tcolor: #000;\n" +
					"\t\t\tborder: 1px solid #ccc;\n" +
					"\t\t\tbackground: #fff;\n" +
					"\t\t\tposition: fixed;\n" +
					"\t\t\ttop: 50%;\n" +
					"\t\t\tmargin-top: -20px;\n" +
					"\t\t\tleft: 5%;\n" +
					"\t\t}\n" +
					"\t</style>\n" +
					"\t<div class=\"loading-tips\">\n" +
					"\t\t<p>正在加载中...</p>\n" +
					"\t</div>\n" +
					"</body>\n" +
					"</html>", "text/html; charset=UTF-8", "UTF-8");
		}
	}

	private void showViews() {
		maskView.setVisibility(View.VISIBLE);
		webView.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
	}

	/**
	 * The same TranslateAnimation runs on the button and the web view. Landscape slides on X
	 * between -width and 0 (in from the left, out to the left). In portrait, showing passes height
	 * as the start Y and 0 as the end, so the panel rises from below; hiding passes 0 then height,
	 * so it drops down.
	 */
	private void slide(boolean in) {
		if (in) {
			showViews();
		}
		panelShown = in;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FrameLayout.LayoutParams toParam = (FrameLayout.LayoutParams) webView.getLayoutParams();
				int fromX = 0, toX = 0, fromY = 0, toY = 0;
				if (isLandscape()) {
					if (panelShown) {
						fromX = -toParam.width;
					} else {
						toX = -toParam.width;
					}
				} else {
					if (!panelShown) {
						fromY = toParam.height;
					} else {
						toY = toParam.height;
					}
				}

				Animation anim = new TranslateAnimation(fromX, toX, toY, fromY);
				anim.setDuration(350);
				// Fill-after keeps the end position until the views are hidden and their
				// animations cleared.
				anim.setFillAfter(true);
				if (null == animListener) {
					animListener = new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							animationDone = false;
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Holds whether the end comes from the framework or from the handler's
							// fallback call with a null animation.
							synchronized (animListener) {
								if (animationDone) {
									return;
								}
								animationDone = true;
								// Only a slide-out hides the views; after a slide-in they stay
								// visible at their fill-after position.
								if (!panelShown) {
									backButton.clearAnimation();
									webView.clearAnimation();
									backButton.setVisibility(View.GONE);
									webView.setVisibility(View.GONE);
									maskView.setVisibility(View.GONE);
								}
							}
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					};
				}
				anim.setAnimationListener(animListener);
				backButton.startAnimation(anim);
				webView.startAnimation(anim);
				// Backup for when onAnimationEnd never arrives; the handler only acts if
				// animationDone is still false.
				handler.sendEmptyMessageDelayed(0, 360);
			}
		});

	}


	/**
	 * Returns the decor root view of the activity, cast to FrameLayout; any exception, including a
	 * failed cast, gives null.
	 */
	private FrameLayout findRootLayout(Activity activity) {
		if (activity == null) {
			return null;
		} else {
			try {
				return (FrameLayout) activity.findViewById(android.R.id.content).getRootView();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	public void setCloseListener(CloseListener closeListener) {
		this.closeListener = closeListener;
	}

	public interface CloseListener {
		void onClose();
	}

	/**
	 * Exposed to page scripts under the RunConfig name; calls come from the page's script, and
	 * those that touch views post their view work to the UI thread with runOnUiThread.
	 */
	class JsBridge {
		@JavascriptInterface
		public void switchAccount() {
			hide();
			BaseSDKImpl.getInstance().onActivityResult(65000, 101, new Intent());
		}

		@JavascriptInterface
		public void logout() {
			BaseSDKImpl.getInstance().onActivityResult(65000, 102, new Intent());
			hide();
		}

		@JavascriptInterface
		public void clickOnClose() {
			hide();
		}

		@JavascriptInterface
		public void clickOnSuccess() {
			Logger.log("pay:onsuccess");
			BaseSDKImpl.getInstance().onActivityResult(65000, 103, new Intent());
			hide();
		}

		@JavascriptInterface
		public void clickOnFailure() {
			Logger.log("pay:onFailure");
			BaseSDKImpl.getInstance().onActivityResult(65000, 104, new Intent());
			hide();
		}

		/**
		 * Copies the page's text to the clipboard with an empty label and confirms with a toast.
		 */
		@JavascriptInterface
		public void clickOnCopy(String textToCopy) {
			ClipboardManager clipboard = (ClipboardManager)
					activity.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("", textToCopy);
			clipboard.setPrimaryClip(clip);
			Toast.makeText(activity, "已复制到剪切板！", Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void chargeDone(boolean flag) {
			Log.d("WebView", "=============chargeDone: " + flag);
		}

		@JavascriptInterface
		public void upgradeAccount(String name, String password) {
			BaseSDKImpl.getInstance().upgradeAccount(name, password);
		}

		@JavascriptInterface
		public void unReadMsgNum(int count) {
			PopupManager.getInstance().notifyPopup(count);
		}

		/**
		 * Rejects anything Patterns.WEB_URL does not match. The URL is rewritten through
		 * RequestParams.webUrlBundle before use, unlike showInWebViewActivity, which passes it
		 * unchanged.
		 */
		@JavascriptInterface
		public void showInWebViewWithJump(String url, boolean external) {
			if (!isWebUrl(url)) {
				return;
			}

			if (closeAfterJump) {
				closeAfterJump = false;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hide();
					}
				});
			}
			// An external link opens only if some app can resolve the VIEW intent; otherwise
			// nothing happens.
			if (external) {
				Bundle bundle = RequestParams.webUrlBundle(url);
				String out = bundle.getString("url");
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri uri = Uri.parse(out);
				intent.setData(uri);
				if (intent.resolveActivity(activity.getPackageManager()) != null) {
					activity.startActivity(intent);
				}
			} else {
				PopupManager.getInstance().startWebActivity(RequestParams.webUrlBundle(url));
			}
		}

		@JavascriptInterface
		public void showInWebViewActivity(String url, boolean external) {
			if (!isWebUrl(url)) {
				return;
			}
			if (closeAfterJump) {
				closeAfterJump = false;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hide();
					}
				});
			}
			if (external) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri uri = Uri.parse(url);
				intent.setData(uri);
				if (intent.resolveActivity(activity.getPackageManager()) != null) {
					activity.startActivity(intent);
				}
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				PopupManager.getInstance().startWebActivity(bundle);
			}
		}

		/**
		 * Unlike the other jump calls, the pay URL is passed on without a format check.
		 */
		@JavascriptInterface
		public void payInWebViewActivity(String payUrl) {
			if (closeAfterJump) {
				closeAfterJump = false;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hide();
					}
				});
			}
			BaseSDKImpl.getInstance().pay(payUrl);
		}

		@JavascriptInterface
		public void showInNotice(final String url) {
			if (!isWebUrl(url)) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hide();
					PopupManager.getInstance().fireEvent(PopupManager.EventType.DEFAULT_URL, url);
				}
			});
		}

		@JavascriptInterface
		public void showInNoticeWithJump(final String url) {
			if (!isWebUrl(url)) {
				return;
			}

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hide();
					Bundle bundle = RequestParams.webUrlBundle(url);
					String out = bundle.getString("url");
					PopupManager.getInstance().fireEvent(PopupManager.EventType.DEFAULT_URL, out);
				}
			});
		}

		/**
		 * <p>
		 * 此方法设置是否点击跳转按钮时关闭悬浮窗。
		 * </p>
		 *
		 * @param closeAfterJum true 点击跳转关闭悬浮窗，false 点击跳转不关闭悬浮窗。
		 */
		@JavascriptInterface
		public void closeAfterJum(boolean closeAfterJum) {
			WebPopup.this.closeAfterJump = closeAfterJum;
		}

		/**
		 * Reloads this same panel with the rewritten URL instead of opening another screen.
		 */
		@JavascriptInterface
		public void showWithJump(final String url) {
			if (!isWebUrl(url)) {
				return;
			}

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bundle bundle = RequestParams.webUrlBundle(url);
					String out = bundle.getString("url");
					WebPopup.this.showUrl(out);
				}
			});
		}
	}

}
