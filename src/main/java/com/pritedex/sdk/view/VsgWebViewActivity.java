/*
 * Shows a portrait WebView that loads the intent's "url" extra and lets the page call back through
 * a JavaScript bridge. Bridge calls end the activity with numeric result codes, some with a "url"
 * extra, while non-http links are handed to other apps. One static progress dialog appears on each
 * page start and goes away when a page finishes, when the current page fails, on finish, or after
 * a 30-second handler message. When the "tag" extra is "pay", Back reports 103 or 104 depending on
 * the last status sent through chargeDone.
 */
package com.pritedex.sdk.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.talralor.DownloadHelper;
import app.talralor.Logger;
import app.talralor.PopupManager;
import app.talralor.ProgressDialog;
import app.talralor.RequestParams;
import app.talralor.ResourceUtil;
import app.talralor.DeviceInfo;
import app.talralor.ToastUtil;

import com.pritedex.sdk.base.BaseSDKImpl;
import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;

import java.lang.ref.WeakReference;

public class VsgWebViewActivity extends Activity {
	/**
	 * First URL loaded, and also the page reloaded when an external link cannot be opened.
	 */
	private String payUrl;
	private WebView webView;
	/**
	 * Static, so one dialog is shared by every instance; all access locks on ProgressDialog.class.
	 */
	private static ProgressDialog progressDlg;
	/**
	 * Last value the page reported through chargeDone; read only by onBackPressed.
	 */
	private boolean mPayStatus = false;
	/**
	 * Set in onCreate when the tag extra is "pay"; only then does Back set a result.
	 */
	private boolean isPayView = false;
	/**
	 * Carries the 30-second timeout message that removes the dialog.
	 */
	private final Handler handler = new ActivityHandler(this);

	// Dismisses the progress dialog when the loading timeout expires
	static class ActivityHandler extends Handler {
		/**
		 * Weak, so a pending delayed message does not keep a finished activity in memory.
		 */
		private WeakReference<VsgWebViewActivity> activityRef;

		public ActivityHandler(VsgWebViewActivity activity) {
			activityRef = new WeakReference<VsgWebViewActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			VsgWebViewActivity activity = activityRef.get();
			// The activity may already be gone when the timeout fires; then nothing happens.
			if (activity != null) {
				activity.removeProgressDialog();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Log.e("TalraLor", "onCreate");
		this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Layout and view ids are resolved by name at runtime rather than through generated
		// constants.
		setContentView(ResourceUtil.getResId(this, "layout", "sdk_activity_web_view"));
		webView = findViewById(ResourceUtil.getResId(getBaseContext(), "id", "sdk_main_webview"));
		if (webView == null) {
			Log.e("TalraLor", "webView == null");
			Logger.log("webview null");
		} else {
			Logger.log("webview load ...");

			Bundle bundle = getIntent().getExtras();
			String url = bundle.getString("url");
			String payType = bundle.getString("tag");
			// Only the exact tag "pay" turns pay mode on; a missing tag leaves it off.
			if (payType != null && payType.equals("pay")) {
				isPayView = true;
			}
			showWebView(url);
		}
		
	}
	
	private void showWebView(String url) {
		// With no network a toast is shown and nothing loads, leaving the WebView empty.
		if (DeviceInfo.isNetworkAvailable(this) == false) {
			ToastUtil.show(this, "网络不可用，请检查网络状态");
			return;
		}

		this.payUrl = url;
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);
		webView.setHorizontalScrollBarEnabled(false);// 水平不显示
		webView.setVerticalScrollBarEnabled(false);// 垂直不显示
		// The bridge is exposed to whatever page loads first; later http navigations add or remove
		// it according to the URL.
		webView.addJavascriptInterface(new JsBridge(), RunConfig.SDK_WEB_JS_CALL_ACTIVITY);

		webView.getSettings().setTextZoom(100);
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				if (TextUtils.isEmpty(url)) {
					return;
				}
				// Splits the last path segment on dots to find an extension, e.g. /files/game.apk
				// gives [game, apk]; a null segment becomes the text "null" and so one part.
				String[] sp = String.valueOf(Uri.parse(url).getLastPathSegment()).split("\\.");
				// No extension: the file is saved as an APK named from the SDK prefix and the
				// current time in milliseconds.
				if (sp.length <= 1) {
					DownloadHelper.getInstance(VsgWebViewActivity.this).downloadApk(url,
							RunConfig.SDK_PRE_NAME + "_" + System.currentTimeMillis() + ".apk");
				} else {
					if (sp[sp.length - 1].equals("apk")) {
						DownloadHelper.getInstance(VsgWebViewActivity.this).downloadApk(url,
								RunConfig.SDK_PRE_NAME + "_" + System.currentTimeMillis() + ".apk");
					} else {
						// Other extensions keep their suffix, e.g. report.pdf is saved as
						// prefix_millis.pdf.
						DownloadHelper.getInstance(VsgWebViewActivity.this).downloadFile(url,
								RunConfig.SDK_PRE_NAME + "_" + System.currentTimeMillis() + "." + sp[sp.length - 1]);
					}
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			// Last http URL whose loading started; an error hides the dialog only when it is for
			// this URL.
			String currentUrl = "";

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// http and https links stay in the WebView, since returning false lets it load
				// them itself.
				if (url.startsWith("http")) {
					Logger.log("client:" + url);
					// only the SDK's own pages get the bridge; other sites load without it
					if (Constant.isSdkPage(url)) {
						view.addJavascriptInterface(new JsBridge(), RunConfig.SDK_WEB_JS_CALL_ACTIVITY);
					} else {
						view.removeJavascriptInterface(RunConfig.SDK_WEB_JS_CALL_ACTIVITY);
					}
					return false;
				}

				// Any other scheme is offered to the system as a VIEW intent, so an installed app
				// can handle it.
				try {
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
					startActivity(intent);
				} catch (Exception ex) {
					// When no app takes the link, the pay URL is reloaded, except for the two
					// alipay prefixes; weixin links also get a toast that the app must be
					// installed.
					if (!url.startsWith("alipays:") && !url.startsWith("alipay")) {
						if (url.startsWith("weixin:")) {
							ToastUtil.show(getBaseContext(), "使用微信支付必须安装微信APP");
						}
						webView.loadUrl(VsgWebViewActivity.this.payUrl);
					}
				}
				// true stops the WebView from loading the URL itself, whether or not the intent
				// started.
				return true;
			}

			// The 30-second message is left pending; when it fires it finds no dialog and does
			// nothing.
			public void onPageFinished(WebView view, String url) {
				removeProgressDialog();
				super.onPageFinished(view, url);
			}

			// Older callback form: a failing subresource leaves the dialog up, while a lost
			// network shows a toast and closes the activity.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (failingUrl.equals(currentUrl))
					removeProgressDialog();
				if (DeviceInfo.isNetworkAvailable(getBaseContext()) == false) {
					ToastUtil.show(getBaseContext(), "网络不可用，请检查网络状态");
					finish();
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Below Lollipop this overload is passed straight on, and the older overload above
				// handles errors there.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					super.onReceivedError(view, request, error);
				} else {
					if (request.getUrl().toString().equals(currentUrl))
						removeProgressDialog();
					if (DeviceInfo.isNetworkAvailable(getBaseContext()) == false) {
						ToastUtil.show(getBaseContext(), "网络不可用，请检查网络状态");
						finish();
					}
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each start shows the dialog if it is not already up and restarts the 30-second
				// timeout.
				showProgressDialog("正在加载...");
				// Non-http starts leave currentUrl unchanged, so their errors never match it.
				if (url.startsWith("http")) {
					currentUrl = url;
				}
				super.onPageStarted(view, url, favicon);
			}
		});

		webView.loadUrl(this.payUrl);
	}

	/**
	 * Posts the load to the UI thread, because WebView methods must run there.
	 */
	private void loadUrl(final String url) {
		VsgWebViewActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	/**
	 * The whole string must match Android's WEB_URL pattern; bridge methods ignore URLs that fail.
	 */
	private boolean isValidWebUrl(String url) {
		return Patterns.WEB_URL.matcher(url).matches();
	}

	@Override
	public void onBackPressed() {
		// Outside pay mode Back just finishes and the caller gets the default result.
		if (isPayView) {
			if (mPayStatus) {
				setResult(103, new Intent());
			} else {
				setResult(104, new Intent());
			}
		}
		finish();
	}

	@Override
	public void finish() {
		// Clears the shared busy flag before closing; onDestroy clears it again for paths that
		// skip finish.
		PopupManager.busy = false;
		removeProgressDialog();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		PopupManager.busy = false;

		// Detaches the WebView from its parent first, then stops loading and releases it.
		if (webView != null) {
			ViewParent parent = webView.getParent();
			if (parent != null)
				((ViewGroup) parent).removeView(webView);
			webView.stopLoading();
			webView.getSettings().setJavaScriptEnabled(false);
			webView.clearHistory();
			webView.clearView();
			webView.removeAllViews();
			webView.destroy();
		}
		removeProgressDialog();
		super.onDestroy();
	}

	public void showProgressDialog(String msg) {
		// The lock guards the shared static dialog between UI-thread callbacks and bridge calls
		// that reach finish.
		synchronized (ProgressDialog.class) {
			// Created lazily with this activity as context and kept until removeProgressDialog
			// clears it.
			if (progressDlg == null) {
				progressDlg = new ProgressDialog(this);
			}
			if (progressDlg.isShowing() == false)
				progressDlg.showWithMessage(msg);

			// Dropping any pending timeout first means only the latest start's countdown remains.
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 30 * 1000);
		}
	}

	public void removeProgressDialog() {
		synchronized (ProgressDialog.class) {
			if (progressDlg != null) {
				// Cancelling and clearing the field makes the next show build a fresh dialog.
				progressDlg.cancel();
				progressDlg = null;
			}
		}
	}
	/**
	 * Page JavaScript calls these methods on a WebView background thread, not the UI thread.
	 */
	class JsBridge {

		@JavascriptInterface
		public String version() {
			return RunConfig.SDK_VERSION;
		}

		@JavascriptInterface
		public void switchAccount() {
			// Each result-setting method pairs its code with finish, so the code reaches the
			// caller when the activity closes.
			setResult(101, new Intent());
			finish();
		}

		@JavascriptInterface
		public void logout() {
			setResult(102, new Intent());
			finish();
		}

		@JavascriptInterface
		public void clickOnClose() {
			// Closes without setting a result, so the caller sees the default.
			finish();
		}

		@JavascriptInterface
		public void clickOnSuccess() {
			Logger.log("pay:onsuccess");

			// 103 and 104 are the same codes Back uses in pay mode.
			setResult(103, new Intent());
			finish();
		}

		@JavascriptInterface
		public void clickOnFailure() {
			Logger.log("pay:onFailure");
			setResult(104, new Intent());
			finish();
		}

		@JavascriptInterface
		public void clickOnCopy(String text) {
			// Copies the text as plain clip data with an empty label, then confirms with a toast.
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("", text);
			clipboard.setPrimaryClip(clip);
			Toast.makeText(VsgWebViewActivity.this, "已复制到剪切板！", Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void chargeDone(boolean status) {
			Log.d("WebView", "=============chargeDone: " + status);
			// Only stored here; it takes effect when Back is pressed in pay mode.
			mPayStatus = status;
		}

		@JavascriptInterface
		public void upgradeAccount(String extUserId, String pwd) {
			// Passes the credentials to the SDK singleton; the activity stays open.
			BaseSDKImpl.getInstance().upgradeAccount(extUserId,pwd);
		}

		@JavascriptInterface
		public void showInPersonCenter(String url) {
			// 个人中心的弹框
			if(isValidWebUrl(url)){
				// A valid URL goes back to the caller in a url extra with code 111; an invalid one
				// is ignored and the page stays.
				Intent intent = new Intent();
				intent.putExtra("url", url);
				setResult(111, intent);
				finish();
			}
		}

		@JavascriptInterface
		public void showInPersonCenterWithJump(String url) {
			if(isValidWebUrl(url)){
				Intent intent = new Intent();
				intent.putExtra("url", url);
				// Same as showInPersonCenter but with code 110.
				setResult(110, intent);
				finish();
			}
		}

		@JavascriptInterface
		public void showInNotice(String url) {
			if(isValidWebUrl(url)){
				Intent intent = new Intent();
				intent.putExtra("url", url);
				// Code 112 here and 113 in the jump variant below.
				setResult(112, intent);
				finish();
			}
		}

		@JavascriptInterface
		public void showInNoticeWithJump(String url) {
			if(isValidWebUrl(url)){
				Intent intent = new Intent();
				intent.putExtra("url", url);
				setResult(113, intent);
				finish();
			}
		}

		@JavascriptInterface
		public void showWithJump(String url) {
			if(isValidWebUrl(url)){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Unlike the other show methods this stays in the activity, loading the
						// url from RequestParams.webUrlBundle on the UI thread.
						Bundle bundle = RequestParams.webUrlBundle(url);
						webView.loadUrl(bundle.getString("url"));
					}
				});
			}
		}
	}
}
