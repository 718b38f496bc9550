/*
 * Hosts an H5 game page in a WebView and bridges it to Mgyu666SDK. onCreate registers the SDK
 * callbacks, configures and loads the page, and then initializes the SDK. The page calls the
 * object exposed as "TalraLor" to start login, payment, exit and reporting, and passes the name of
 * a JavaScript object. Later SDK results are delivered by loading "javascript:" URLs that call
 * onStart, onSuccess or onFailure on that stored name. Lifecycle events are forwarded to the SDK,
 * and pause, resume and destroy also go to the WebView.
 */
package com.torrerix.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritedex.sdk.Mgyu666SDK;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;
import com.pritedex.sdk.callback.Mgyu666SDKLogoutCallback;
import com.pritedex.sdk.callback.Mgyu666SDKSwitchAccountCallback;
import com.pritedex.sdk.model.Mgyu666AchievementModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private String loadUrl;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window format is set before super.onCreate and setContentView, so it is in place
        // before any content is attached.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at runtime, and VsgResFinder returns 0 when a
        // name is not found.
        setContentView(VsgResFinder.getId(this, "layout", "main_activity"));

        webView = findViewById(VsgResFinder.getId(getBaseContext(), "id", "game_h5_web"));

        // Callbacks are registered and the page load starts before Mgyu666SDK.init is called.
        setSDKCallBack();
        initWebView();
        Mgyu666SDK.init(this);
        Mgyu666SDK.onCreate(this);
    }

    private void initWebView() {
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // 添加js打开窗口权限
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 添加js交互权限
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置自适应屏幕，两者合用
        webView.getSettings().setUseWideViewPort(true); //将图片调整到适合webView的大小
        // Together with wide viewport this scales the page to fit the screen width.
        webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        // 设置缩放
        webView.getSettings().setBuiltInZoomControls(false);     //隐藏缩放按钮
        webView.getSettings().setSupportZoom(false);             //是否可以缩放

        //先阻塞图片加载，防止页面初次加载出现图片挤压和导致加载变慢的问题，
        //当网页加载完成后再设置false允许加载图片
        webView.getSettings().setBlockNetworkImage(true);

        //隐藏滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        //添加js交互接口类
        webView.addJavascriptInterface(new JavaScriptSDK(), "TalraLor");


        // 下载链接交给浏览器打开
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long len) {
                // Download links leave the WebView and go to an external browsable ACTION_VIEW
                // intent.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            /**
             * 监听加载进度
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Images are allowed again at 100% progress, which pairs with onPageStarted
                // blocking them again for every new page.
                if (newProgress == 100) {
                    //网页加载完成之后再加载图片
                    view.getSettings().setBlockNetworkImage(false);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        //添加webView监听类
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Both http and https pass and load in the WebView, while a URL such as "tel:123"
                // returns true and is dropped.
                if (!url.startsWith("http")) {
                    // 非http协议不在WebView中加载
                    return true;
                }
                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            // Images are blocked on the activity's webView field, not on the parameter, at the
            // start of every navigation.
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                //在开始加载网页时阻塞加载图片
                MainActivity.this.webView.getSettings().setBlockNetworkImage(true);
                super.onPageStarted(webView, url, favicon);
            }

            /**
             * 用assets中的文件替换js文件
             */
            private WebResourceResponse editResponse(String file) {
                // Serves the named asset as a UTF-8 JavaScript response, and returns null if the
                // asset cannot be opened.
                try {
                    Log.e("h5game====", file);
                    return new WebResourceResponse("application/x-javascript", "utf-8", getAssets().open(file));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Every request goes to the default handling.
                return super.shouldInterceptRequest(view, url);
            }
        });

        Map<String, String> extraHeaders = new HashMap<>();
        // This header goes only with this first load; later loads through loadUrl(String) carry no
        // extra headers.
        extraHeaders.put("xyx", "1");

        loadUrl = "https://www.h5game.example/h5/playv2/index/zzzh";
        webView.loadUrl(loadUrl, extraHeaders);
    }

    /**
     * These hold the JavaScript object names passed in by the page. They start empty, and each
     * login or pay call replaces them, so only the most recent name receives results.
     */
    private String loginCallbackJS = "";
    private String payCallbackJS = "";

    /**
     * Posts the load to the UI thread, where WebView calls must run; the login, switch-account and
     * exit callbacks go through here.
     */
    private void loadUrl(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }


    private void setSDKCallBack() {
        // login
        Mgyu666SDK.setLoginCallback(new Mgyu666SDKCallback() {
            @Override
            public void onStart() {
                loadUrl("javascript:" + loginCallbackJS + ".onStart();");
            }

            @Override
            public void onSuccess(JSONObject result) {
                // The result is inlined as a JSON literal argument, so name "cb" and {"a":1} give
                // javascript:cb.onSuccess({"a":1});.
                loadUrl("javascript:" + loginCallbackJS + ".onSuccess(" + result.toString() + ");");
            }

            @Override
            public void onFailure(JSONObject result) {
                loadUrl("javascript:" + loginCallbackJS + ".onFailure(" + result.toString() + ");");
            }
        });

        // logout
        Mgyu666SDK.setLogoutCallBack(new Mgyu666SDKLogoutCallback() {
            // A completed logout is not passed on to the page.
            @Override
            public void onLogout() {
                // 注销成功
            }
        });
        // switch account
        Mgyu666SDK.setSwitchAccountCallback(new Mgyu666SDKSwitchAccountCallback() {
            @Override
            public void onSwitchAccount() {
                // Account switches are reported to the object stored for login, not to a separate
                // name.
                loadUrl("javascript:" + loginCallbackJS + ".onSwitchAccount();");
            }
        });

        // exit app
        Mgyu666SDK.setExitAppCallback(new Mgyu666SDKCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject result) {
                // The activity closes only when the SDK reports a successful exit.
                finish();
            }

            @Override
            public void onFailure(JSONObject result) {

            }
        });
    }

    // pay
    private Mgyu666SDKCallback payCallback = new Mgyu666SDKCallback() {

        @Override
        public void onStart() {
            // Unlike the login callbacks, the pay callbacks call webView.loadUrl directly instead
            // of going through runOnUiThread.
            webView.loadUrl("javascript:" + payCallbackJS + ".onStart();");
        }

        @Override
        public void onSuccess(JSONObject result) {
            // 支付成功，客户端返回的支付信息
            webView.loadUrl("javascript:" + payCallbackJS + ".onSuccess(" + result.toString() + ");");
        }

        @Override
        public void onFailure(JSONObject result) {
            // 支付失败，客户端返回的支付信息
            webView.loadUrl("javascript:" + payCallbackJS + ".onFailure(" + result.toString() + ");");
        }
    };


    /**
     * Its annotated methods are callable from page script as TalraLor.login(...),
     * TalraLor.pay(...) and so on, and the WebView calls them on a background thread rather than
     * the UI thread.
     */
    class JavaScriptSDK {

        @JavascriptInterface
        public void login(final String callBack) {
            // The name is stored before login starts, so any callback fired during login already
            // finds it.
            loginCallbackJS = callBack;
            Mgyu666SDK.login();
        }

        @JavascriptInterface
        public void login(final boolean switchAccount, final String callBack) {
            loginCallbackJS = callBack;
            Mgyu666SDK.login(switchAccount);
        }

        @JavascriptInterface
        public void exitApp() {
            Mgyu666SDK.exitApp();
        }

        @JavascriptInterface
        public void pay(String payInfo, final String callBack) {
            payCallbackJS = callBack;
            // The pay callback is registered again on every pay call, just before the payment
            // starts.
            Mgyu666SDK.setPayCallback(payCallback);
            Mgyu666SDK.pay(payInfo);
        }

        @JavascriptInterface
        public void achievement(String info) {
            try {
                // 解析JSON
                JSONObject jsonInfo = new JSONObject(info);
                // Only keys present in the JSON are copied, and absent ones keep the model's
                // defaults; a non-numeric level or dataType throws, so nothing is reported at all.
                Mgyu666AchievementModel model = new Mgyu666AchievementModel();

                if (jsonInfo.has("openUID"))
                    model.setOpenUID(jsonInfo.getString("openUID"));
                if (jsonInfo.has("roleId"))
                    model.setRoleId(jsonInfo.getString("roleId"));
                if (jsonInfo.has("roleName"))
                    model.setRoleName(jsonInfo.getString("roleName"));
                if (jsonInfo.has("serverID"))
                    model.setServerID(jsonInfo.getString("serverID"));
                if (jsonInfo.has("serverName"))
                    model.setServerName(jsonInfo.getString("serverName"));
                if (jsonInfo.has("level"))
                    model.setLevel(jsonInfo.getInt("level"));
                if (jsonInfo.has("dataType"))
                    model.setDataType(jsonInfo.getInt("dataType"));
                if (jsonInfo.has("roleCTime"))
                    model.setRoleCTime(jsonInfo.getString("roleCTime"));
                if (jsonInfo.has("roleLevelMTime"))
                    model.setRoleLevelMTime(jsonInfo.getString("roleLevelMTime"));

                // If parsing fails earlier, this call is skipped and the error is only logged.
                Mgyu666SDK.achievement(model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 展示悬浮球
         */
        @JavascriptInterface
        public void showBar() {
            Mgyu666SDK.showPopMenu();
        }

        /**
         * 隐藏悬浮球
         */
        @JavascriptInterface
        public void hideBar() {
            Mgyu666SDK.hidePopMenu();
        }

        /**
         * 设置悬浮球位置
         */
        @JavascriptInterface
        public void setPopPosition(int position) {
            // The position value is passed through unchanged.
            Mgyu666SDK.setPopMenuPosition(position);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close the activity directly; it closes only through the exit callback's
        // onSuccess.
        Mgyu666SDK.exitApp();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Mgyu666SDK.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Mgyu666SDK.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is resumed and paused together with the activity.
        webView.onResume();
        Mgyu666SDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        Mgyu666SDK.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Mgyu666SDK.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy, before the SDK is told.
        webView.destroy();
        Mgyu666SDK.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Mgyu666SDK.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Mgyu666SDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Mgyu666SDK.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Mgyu666SDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 通过键从 meta-data 中取值
     *
     * @param context 上下文
     * @param key     键
     * @return 相应的值
     */
    public static String getMetaDataFromApplication(Context context, String key) {
        // A missing key makes get return null, which String.valueOf turns into the text "null",
        // while NameNotFoundException returns the empty string.
        String value = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            value = String.valueOf(appInfo.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return value;
        }
        return value;
    }
}
