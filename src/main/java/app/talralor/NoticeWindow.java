/*
 * Shows notices over the host Activity in a PopupWindow that holds a WebView, and lets the page
 * inside set its own size, placement, touch handling and navigation. Callers hand HTML or a URL to
 * showHtml, showUrl or showOrQueue. Starting a load clears the ready flag, and when
 * NoticeChromeClient sees progress reach 100 it calls updateLayout, which sizes and shows the
 * popup. While a notice is loading or showing, showOrQueue appends new content to pendingQueue,
 * and closeOrShowNext dismisses the popup and then either acts on the mode or shows the next
 * queued item. The page calls back through JsBridge, whose methods post view work to the UI
 * thread, while NoticeWebViewClient routes links and dismisses the popup on main-page load errors.
 */
package app.talralor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.pritedex.sdk.base.BaseSDKImpl;
import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Context passed in must be an Activity, because init, updateLayout and every bridge callback
 * cast it to one.
 */
class NoticeWindow {

    /**
     * Fractions of the screen width and height that updateLayout turns into the popup's x and y
     * offset. Only showModel2 sets them and resetState zeroes them. The centred branch ignores
     * them, and the default-size branches overwrite them.
     */
    private float offsetXRatio;
    private float offsetYRatio;

    /**
     * Read by closeOrShowNext after dismissal. SERVER_CLOSE fires the SDK exit callback and
     * EXIT_APP opens ExitConfirmDialog. Every other value, LOGIN_SUCCESS included, moves on to the
     * pending queue.
     */
    enum NoticeMode {
        LOGIN_SUCCESS,
        EXIT_APP,
        SERVER_CLOSE,
        DEFAULT,
        DEFAULT_LIST
    }


    /**
     * Built once in init and reused for every notice. dismissAndClear blanks the page rather than
     * rebuilding the view.
     */
    private PopupWindow popup;
    private WebView webView;

    private Context context;

    private NoticeMode mode;

    /**
     * Last HTML given to showHtml, kept so that shouldOverrideUrlLoading can reload it when an
     * mqqwpa: link has no handler. showUrl leaves it unchanged.
     */
    private String content;

    private WindowManager windowManager;

    /**
     * Refreshed at the top of updateLayout, so a rotation between notices is picked up before
     * sizes are computed.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Layout requested by the page through showModel or showModel2. A width or height ratio of 0
     * or less means "use the default size" in updateLayout.
     */
    private boolean fullScreen = false;
    private float widthRatio = 0;
    private float heightRatio = 0;
    private int gravity = Gravity.CENTER;
    private int animMode = 0;//0->不要动画 1->左滑动  2->右滑动
    private boolean inputEnabled = true;//是否接收触摸输入

    /**
     * First-in, first-out list of notices that arrived while another was busy. Each entry carries
     * either a URL or HTML, and closeOrShowNext drains it one entry at a time.
     */
    private List<PendingNotice> pendingQueue = new ArrayList<>();
    /**
     * True when no notice is loading or shown. showHtml and showUrl clear it when they actually
     * start a load, and dismissal sets it back. showOrQueue reads it to choose between showing and
     * queuing.
     */
    private boolean ready = true;

    /**
     * Installed on the popup by updateLayout and setInput only while inputEnabled is true.
     */
    private View.OnTouchListener touchListener;

    public NoticeWindow(Context context) {
        this.context = context;
        init();
    }

    private void init() {

        // The popup starts sized to the whole display; updateLayout recomputes the real size
        // before each display.
        windowManager = ((Activity) context).getWindowManager();
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        popup = new PopupWindow(context);

        popup.setWidth(screenWidth);
        popup.setHeight(screenHeight);
        // Initial animation only; updateLayout replaces it according to animMode every time it
        // runs.
        popup.setAnimationStyle(ResourceUtil.getResourceId(context, "style", "sdk_left_anim"));
        popup.setContentView(createNoticeView());
        popup.setOutsideTouchable(false);
        popup.setFocusable(true);
        popup.setTouchable(true);


        popup.setBackgroundDrawable(null);
        // Resets ready however the popup is dismissed, so the next showOrQueue call displays
        // directly instead of queuing.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                ready = true;
            }
        });


        // Event coordinates are relative to the popup. A DOWN outside the 0..width by 0..height
        // box is re-dispatched to the Activity underneath and consumed. For example, with a
        // 900x1600 popup, a touch at y = -20 reaches the Activity. ACTION_OUTSIDE is swallowed,
        // and every other event returns false to get the popup's normal handling.
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 如果点击了popupwindow的外部
                int popupW = popup.getWidth();
                int popupH = popup.getHeight();

                int x = (int) event.getX();
                int y = (int) event.getY();

                if (event.getAction() == MotionEvent.ACTION_DOWN && (x < 0 || x >= popupW || y < 0 || y >= popupH)) {
                    //传递点击事件
                    ((Activity) context).dispatchTouchEvent(event);
                    return true;
                }
                //如果点击的是popupwindow的外部
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        };
    }


    /**
     * 创建提示界面
     */
    private View createNoticeView() {
        // The layout and the WebView id are both looked up by name through ResourceUtil, so the
        // resource names must exist in the host app.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(ResourceUtil.getResourceId(context, "layout", "sdk_all_notice"), null);
        webView = view.findViewById(ResourceUtil.getResourceId(context, "id", "sdk_all_notice"));

        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are on for the notice pages. A wide viewport with overview
        // mode scales the page to fit the view's width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Transparent so that only the page's own content covers the Activity behind it.
        webView.setBackgroundColor(Color.TRANSPARENT);

        //处理请求加载标题
        webView.setWebChromeClient(new NoticeChromeClient());
        //处理点击链接跳转
        webView.setWebViewClient(new NoticeWebViewClient());
        //自动下载
        webView.setDownloadListener(new DownloadListener() {
            // Downloads start straight from the page with no prompt, and each file is named with
            // the SDK prefix and the current millisecond time.
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                if (TextUtils.isEmpty(url)) {
                    return;
                }

                // The last path segment is split on dots. "download" has no dot, so it goes to
                // downloadApk as "<prefix>_<millis>.apk", and so does "game.apk". "report.pdf"
                // goes to downloadFile as "<prefix>_<millis>.pdf". A null segment becomes the text
                // "null", which has no dot, so it is treated as an APK. The "apk" match is
                // case-sensitive, so "GAME.APK" takes the downloadFile path.
                String nameParts[] = String.valueOf(Uri.parse(url).getLastPathSegment()).split("\\.");

                if (nameParts.length <= 1) {
                    DownloadHelper.getInstance(context).downloadApk(url, RunConfig.SDK_PRE_NAME + "_" + System.currentTimeMillis() + ".apk");
                } else if (nameParts[nameParts.length - 1].equals("apk")) {
                    DownloadHelper.getInstance(context).downloadApk(url, RunConfig.SDK_PRE_NAME + "_" + System.currentTimeMillis() + ".apk");
                } else {
                    DownloadHelper.getInstance(context).downloadFile(url, RunConfig.SDK_PRE_NAME + "_" + System.currentTimeMillis() + "." + nameParts[nameParts.length - 1]);
                }
            }
        });


        // Exposes JsBridge to page scripts under the name from RunConfig. The show methods
        // register it again, because link navigation may have removed it.
        webView.addJavascriptInterface(new JsBridge(), RunConfig.SDK_WEB_JS_CALL_NOTICE);

        return view;
    }

    /**
     * Returns every page-controlled layout setting to its default: centred, default size, no
     * animation, input on, no offset. It runs before each new notice and at the start of each
     * showModel call, so earlier requests never carry over.
     */
    private void resetState() {
        fullScreen = false;
        widthRatio = 0;
        heightRatio = 0;
        gravity = Gravity.CENTER;
        animMode = 0;
        inputEnabled = true;
        offsetXRatio = 0;
        offsetYRatio = 0;
    }


    /**
     * Applies the current layout fields and shows the popup. It runs on the UI thread, after a
     * load reaches 100% or after a showModel call, and the popup must already hold the loaded
     * page.
     */
    public void updateLayout() {


        // Input disabled means the popup is unfocusable and the outside-touch handling is removed.
        if (inputEnabled) {
            popup.setTouchInterceptor(touchListener);
            popup.setFocusable(true);
        } else {
            popup.setFocusable(false);
            popup.setTouchInterceptor(null);
        }

        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        Window window = ((Activity) context).getWindow();
        // 获取根View, 即包含整个屏幕的最顶层的View
        View rootView = window.getDecorView();

        // animMode 1 slides from the left and 2 from the right; any other value shows the popup
        // with no animation.
        if (animMode == 1) {
            popup.setAnimationStyle(ResourceUtil.getResourceId(context, "style", "sdk_left_anim"));
        } else if (animMode == 2) {
            popup.setAnimationStyle(ResourceUtil.getResourceId(context, "style", "sdk_right_anim"));
        } else {
            popup.setAnimationStyle(0);
        }

        // The cast requires the WebView's parent in the layout to be a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) webView.getLayoutParams();

        // Full screen: the popup covers the display and the page height wraps its content; the
        // ratios and gravity are ignored.
        if (fullScreen) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            popup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
            popup.update(0, 0, screenWidth, screenHeight);
        } else {
            // Ratios become pixels. For example, on a 1920x1080 screen, widthRatio 0.5 gives w =
            // 960 and offsetYRatio 0.1 gives y = 108.
            int w = (int) (screenWidth * widthRatio);
            int h = (int) (screenHeight * heightRatio);
            int x = (int) (screenWidth * offsetXRatio);
            int y = (int) (screenHeight * offsetYRatio);
            // Non-centred: the popup itself is the notice box and the WebView wraps inside it.
            // With no width ratio on a 1920x1080 screen, the shorter side 1080 gives w = 972 and x
            // = (1920 - 972) / 2 = 474. With no height ratio, the popup takes the full height at y
            // = 0.
            if (gravity != Gravity.CENTER) {
                // 非中心显示 只有WRAP_CONTENT
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                if (widthRatio <= 0) {
                    int d = screenWidth > screenHeight ? screenHeight : screenWidth;
                    w = (int) (d * 0.9);  //通知框的宽度
                    x = (screenWidth - w) / 2;
                }

                if (heightRatio <= 0) {
                    h = screenHeight;
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;//高度宽度
                    y = 0;
                } else {
                    lp.height = h;
                }
            } else {
                //中心显示 弹窗铺满屏幕, 内容居中
                if (widthRatio <= 0) {

                    int d = screenWidth > screenHeight ? screenHeight : screenWidth;
                    lp.width = (int) (d * 0.9);  //通知框的宽度高度
                } else {
                    lp.width = w;
                }

                if (heightRatio <= 0) {
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;//高度宽度
                } else {
                    lp.height = h;
                }
                w = screenWidth;
                h = screenHeight;
                x = 0;
                y = 0;
            }


            // update moves and resizes the shown popup to the computed x, y, w and h.
            popup.showAtLocation(rootView, gravity, x, y);
            popup.update(x, y, w, h);
        }

    }

    /**
     * Dismisses first, so ready is true again before any follow-up. For SERVER_CLOSE and EXIT_APP
     * the queue is left untouched. Otherwise, queued entries with neither a URL nor HTML are
     * dropped, and the loop stops after the first entry that starts showing.
     */
    public void closeOrShowNext() {
        dismissAndClear();
        if (mode == NoticeMode.SERVER_CLOSE) {
            BaseSDKImpl.getInstance().getExitAppCallback().onSuccess(null);
        } else if (mode == NoticeMode.EXIT_APP) {
            ExitConfirmDialog exitConfirmDialog = new ExitConfirmDialog(context);
            exitConfirmDialog.show();
        } else {
            while (pendingQueue.size() > 0) {
                PendingNotice pending = pendingQueue.remove(0);
                if (pending.url != null && pending.url.length() > 0) {
                    showUrl(NoticeMode.DEFAULT_LIST, pending.url);
                    break;
                } else if (pending.html != null && pending.html.length() > 0) {
                    showHtml(NoticeMode.DEFAULT_LIST, pending.html);
                    break;
                }
            }
        }
    }

    /**
     * ready is set before the blank page loads, so reaching 100% on that page does not make the
     * progress callback call updateLayout. The blank load also keeps the old page from appearing
     * on the next show.
     */
    public void dismissAndClear() {
        popup.dismiss();
        ready = true;
        webView.loadData("<!DOCTYPE html><html><head></head><body></body></html>", "text/html; charset=UTF-8", null);
    }

    /**
     * Null or empty HTML only resets the layout and stores the mode; nothing loads and ready keeps
     * its old value.
     */
    public void showHtml(NoticeMode mode, String html) {
        resetState();
        webView.addJavascriptInterface(new JsBridge(), RunConfig.SDK_WEB_JS_CALL_NOTICE);
        this.mode = mode;
        this.content = html;
        if (html == null || html.equals("")) {
            return;
        }
        ready = false;
        webView.loadData(html, "text/html; charset=UTF-8", null);
    }

    /**
     * A value that fails isWebUrl is ignored after the reset, so ready stays as it was and nothing
     * appears.
     */
    public void showUrl(NoticeMode mode, String url) {
        resetState();
        webView.addJavascriptInterface(new JsBridge(), RunConfig.SDK_WEB_JS_CALL_NOTICE);
        this.mode = mode;
        if (isWebUrl(url)) {
            ready = false;
            webView.loadUrl(url);
        }
    }

    /**
     * Null or empty values are ignored. URLs go through RequestParams.webUrlBundle, and its "url"
     * entry is what gets shown or queued; anything else is treated as HTML.
     */
    public void showOrQueue(String value) {

        if (value != null && value.length() > 0) {

            Bundle optBundle;

            if (ready) {
                if (isWebUrl(value)) {
                    optBundle = RequestParams.webUrlBundle(value);
                    value = optBundle.getString("url");
                    showUrl(NoticeMode.DEFAULT_LIST, value);
                } else {
                    showHtml(NoticeMode.DEFAULT_LIST, value);
                }
            } else {
                PendingNotice pending = new PendingNotice();
                if (isWebUrl(value)) {
                    optBundle = RequestParams.webUrlBundle(value);
                    value = optBundle.getString("url");
                    pending.url = value;
                } else {
                    pending.html = value;
                }
                pendingQueue.add(pending);
            }
        }
    }

    /**
     * Whole-string match against Android's WEB_URL pattern, so an HTML document that contains a
     * link is still treated as HTML.
     */
    private boolean isWebUrl(String content) {
        return Patterns.WEB_URL.matcher(content).matches();
    }


    /**
     * WebView calls these methods on a background thread, so each method that touches views posts
     * that work with runOnUiThread. closeAfterJump is a one-shot flag: the page sets it, and the
     * next jump or pay call consumes it.
     */
    class JsBridge {

        /**
         * Opens the URL with ACTION_VIEW only when it passes isWebUrl and some app can handle it;
         * otherwise it does nothing.
         */
        @JavascriptInterface
        public void openInBrowser(String url) {
            if (isWebUrl(url)) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
        }

        /**
         * In-browser jumps use the "url" entry that RequestParams.webUrlBundle produces; in-app
         * jumps pass the whole bundle to startWebActivity.
         */
        @JavascriptInterface
        public void showInWebViewWithJump(final String url, final boolean inBrowser) {

            if (isWebUrl(url)) {

                if (closeAfterJump) {
                    closeAfterJump = false;
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissAndClear();
                        }
                    });
                }
                if (inBrowser) {
                    //浏览器 打开
                    String jumpUrl = RequestParams.webUrlBundle(url).getString("url");
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(jumpUrl);
                    intent.setData(content_url);
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                } else {
                    PopupManager.getInstance().startWebActivity(RequestParams.webUrlBundle(url));
                }
            }
        }

        /**
         * Unlike showInWebViewWithJump, the URL is neither checked nor rewritten; it is passed to
         * the browser or the web activity as is.
         */
        @JavascriptInterface
        public void showInWebViewActivity(final String url, final boolean inBrowser) {
            if (closeAfterJump) {
                closeAfterJump = false;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissAndClear();
                    }
                });
            }

            if (inBrowser) {
                //系统默认浏览器
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                PopupManager.getInstance().startWebActivity(bundle);
            }
        }

        /**
         * Optionally closes the notice, then passes the page's JSON unchanged to the SDK pay call.
         */
        @JavascriptInterface
        public void payInWebViewActivity(String jsonStr) {
            if (closeAfterJump) {
                closeAfterJump = false;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissAndClear();
                    }
                });
            }
            BaseSDKImpl.getInstance().pay(jsonStr);
        }


        /**
         * Always closes the notice, then loads the URL rewritten by webUrlBundle through
         * PopupManager.loadWebUrl. showInPersonCenter below does the same with the raw URL.
         */
        @JavascriptInterface
        public void showInPersonCenterWithJump(final String url) {
            if (isWebUrl(url)) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissAndClear();
                        Bundle optBundle = RequestParams.webUrlBundle(url);
                        PopupManager.getInstance().loadWebUrl(optBundle);
                    }
                });
            }
        }

        @JavascriptInterface
        public void showInPersonCenter(final String url) {
            if (isWebUrl(url)) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissAndClear();
                        Bundle optBundle = new Bundle();
                        optBundle.putString("url", url);
                        PopupManager.getInstance().loadWebUrl(optBundle);
                    }
                });
            }
        }

        /**
         * Cleared as soon as one of showInWebViewWithJump, showInWebViewActivity or
         * payInWebViewActivity acts on it.
         */
        private boolean closeAfterJump = false;

        /**
         * Stores the page's choice; the next jump or pay call uses it.
         */
        @JavascriptInterface
        public void closeAfterJum(boolean isClose) {
            if (isClose) {
                closeAfterJump = true;
            } else {
                closeAfterJump = false;
            }
        }

        /**
         * Replaces the current page inside the same popup in DEFAULT mode without dismissing it.
         * updateLayout runs again once the new page finishes.
         */
        @JavascriptInterface
        public void showWithJump(final String value) {
            if (isWebUrl(value)) {

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle optBundle = RequestParams.webUrlBundle(value);
                        showUrl(NoticeMode.DEFAULT, optBundle.getString("url"));
                    }
                });
            }
        }

        /**
         * Behaves like the user closing the notice, including the mode-specific exit handling and
         * the queue.
         */
        @JavascriptInterface
        public void hideWindow() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeOrShowNext();
                }
            });
        }


        /**
         * Ends the whole process at once; no dismissal or callbacks run first.
         */
        @JavascriptInterface
        public void exitGame() {
            System.exit(0);
        }

        /**
         * Wraps the value as {"birthdayDate": data} and hands it to the real-name callback, but
         * only if one is registered.
         */
        @JavascriptInterface
        public void birthdayDate(String data) {
            JSONObject js = new JSONObject();

            try {
                js.put("birthdayDate", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (BaseSDKImpl.getInstance().getRealNameCallback() != null) {
                BaseSDKImpl.getInstance().getRealNameCallback().onSuccess(js);
            }
        }


        /**
         * Forwards a fixed request code, a fixed result code and an empty Intent to the SDK's
         * onActivityResult on the UI thread.
         */
        @JavascriptInterface
        public void logout() {

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseSDKImpl.getInstance().onActivityResult(65000, 102, new Intent());
                }
            });
        }

        /**
         * After the reset, gravity stays CENTER, there is no animation and input stays enabled;
         * only the full-screen flag and the size ratios come from the page.
         */
        @JavascriptInterface
        public void showModel(boolean full, float w, float h) {
            resetState();
            fullScreen = full;
            widthRatio = w;
            heightRatio = h;

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateLayout();
                }
            });
        }

        /**
         * Applies the same focus and interceptor settings as updateLayout does, immediately and
         * without recomputing the layout.
         */
        @JavascriptInterface
        public void setInput(boolean enabled) {
            inputEnabled = enabled;
            if (inputEnabled) {
                popup.setTouchInterceptor(touchListener);
                popup.setFocusable(true);
            } else {
                popup.setFocusable(false);
                popup.setTouchInterceptor(null);
            }
        }

        /**
         * align is a '|'-separated, case-insensitive list. For example, "left|top" gives
         * Gravity.LEFT | Gravity.TOP, left-slide animation and input disabled. Only a CENTER token
         * turns input back on. Unknown tokens are skipped, and when none match, gravity falls back
         * to CENTER. "center|top" is not equal to Gravity.CENTER, so updateLayout takes its
         * non-centred branch.
         */
        @JavascriptInterface
        public void showModel2(boolean full, float w, float h, float ox, float oy, String align) {
            resetState();
            fullScreen = full;
            widthRatio = w;
            heightRatio = h;
            offsetXRatio = ox;
            offsetYRatio = oy;

            String[] strings = align.split("\\|");
            int result = -1;
            animMode = 0;
            inputEnabled = false;
            for (int i = 0, length = strings.length; i < length; i++) {
                String item = strings[i].toUpperCase();
                switch (item) {
                    case "CENTER":
                        result = (result == -1 ? Gravity.CENTER : (result | Gravity.CENTER));
                        inputEnabled = true;
                        break;
                    case "LEFT":
                        //动画方式 左滑
                        animMode = 1;
                        result = (result == -1 ? Gravity.LEFT : (result | Gravity.LEFT));
                        break;
                    case "TOP":
                        result = (result == -1 ? Gravity.TOP : (result | Gravity.TOP));
                        break;
                    case "RIGHT":
                        //动画方式 右滑
                        animMode = 2;
                        result = (result == -1 ? Gravity.RIGHT : (result | Gravity.RIGHT));
                        break;
                    case "BOTTOM":
                        result = (result == -1 ? Gravity.BOTTOM : (result | Gravity.BOTTOM));
                        break;
                }
            }
            if (result == -1) {
                gravity = Gravity.CENTER;
            } else {
                gravity = result;
            }

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateLayout();
                }
            });
        }

        /**
         * Asks PopupManager to open the page described by RequestParams.redBagBundle; the notice
         * itself stays open.
         */
        @JavascriptInterface
        public void openRedBagView() {

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bundle optBundle = RequestParams.redBagBundle();
                    PopupManager.getInstance().openWebPage(optBundle);
                }
            });
        }
    }

    /**
     * currentUrl remembers the last http(s) page that started loading, so the error callbacks
     * react only to failures of that page and not of its sub-resources.
     */
    class NoticeWebViewClient extends WebViewClient {
        String currentUrl = "";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The "http" prefix also matches "https". Returning false lets the WebView load the
            // link itself.
            if (url.startsWith("http")) {
                // only the SDK's own pages get the bridge; other sites load without it
                if (Constant.isSdkPage(url)) {
                    view.addJavascriptInterface(new JsBridge(), RunConfig.SDK_WEB_JS_CALL_NOTICE);
                } else {
                    view.removeJavascriptInterface(RunConfig.SDK_WEB_JS_CALL_NOTICE);
                }
                return false;
            }

            // Non-web schemes are handed to the system with ACTION_VIEW. Returning true keeps the
            // WebView from trying to load them.
            try {
                if (url.startsWith("mqqwpa:")) {
                    dismissAndClear();
                }

                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);

            } catch (Exception e) {
                // When no app can take the link, startActivity throws. alipay links fail silently
                // and weixin: links get a toast. mqqwpa: links get a toast and the stored HTML is
                // shown again with the same mode, because the notice was already dismissed above.
                if (!url.startsWith("alipays:") && !url.startsWith("alipay")) {
                    if (url.startsWith("weixin:")) {//微信
                        ToastUtil.show(context, "使用微信必须安装微信APP");
                    }

                    if (url.startsWith("mqqwpa:")) {
                        ToastUtil.show(context, "联系QQ客服必须先安装手机QQ");
                        showHtml(mode, content);
                        return true;
                    }
                }
            }

            return true; //没有使用网页来加载
        }


        /**
         * Non-http starts, such as data loaded through loadData, leave currentUrl unchanged.
         */
        @Override
        public void onPageStarted(android.webkit.WebView view, String url, android.graphics.Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (url.startsWith("http")) {
                currentUrl = url;
            }
        }


        /**
         * Pure pass-through; the popup is laid out from the progress callback instead.
         */
        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
        }


        /**
         * Below Lollipop only the default runs. Otherwise an HTTP error for the main page closes
         * the notice and shows a failure toast on the UI thread.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {


            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                super.onReceivedHttpError(view, request, errorResponse);
            } else {
                if (request.getUrl().toString().equals(currentUrl)) {
                    Logger.log("SdkAllNotice", "http error2=========== " + currentUrl);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissAndClear();
                            ToastUtil.show(context, "内容加载失败!!!");
                        }
                    });
                }
            }
        }

        /**
         * Older error callback that supplies the failing URL as a string; it closes the notice
         * under the same main-page rule.
         */
        @Override
        public void onReceivedError(WebView view, final int errorCode, final String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            if (failingUrl.equals(currentUrl)) {
                Logger.log("SdkAllNotice", "http error3=========== " + currentUrl);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissAndClear();
                        ToastUtil.show(context, "内容加载失败!!!");
                    }
                });
            }
        }


        /**
         * Request-based error callback; it applies the same main-page rule as the HTTP error
         * handler.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                super.onReceivedError(view, request, error);
            } else {
                if (request.getUrl().toString().equals(currentUrl)) {
                    Logger.log("SdkAllNotice", "http error4=========== " + currentUrl);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissAndClear();
                            ToastUtil.show(context, "内容加载失败!!!");
                        }
                    });
                }
            }
        }


        /**
         * Pure pass-through with no SDK handling.
         */
        @Override
        public void onLoadResource(android.webkit.WebView view, String url) {
            super.onLoadResource(view, url);
        }

    }

    /**
     * Drives when the popup appears and, on older systems, detects error pages from their titles.
     */
    class NoticeChromeClient extends WebChromeClient {


        /**
         * While ready is false, every load that reaches 100% calls updateLayout. That call is what
         * first shows the popup, and it lays the popup out again after a showWithJump.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100 && !ready) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateLayout();
                    }
                });
            }
        }

        /**
         * Below Android M, a title containing "400", "404", "500" or "Error", such as "404 Not
         * Found", is taken as a failed load and closes the notice.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && (title.contains("400") || title.contains("404") || title.contains("500") || title.contains("Error"))) {
                Logger.log("SdkAllNotice", "http error=========== " + title);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissAndClear();
                        ToastUtil.show(context, "内容加载失败!!!");
                    }
                });
            }
        }

        /**
         * Pure pass-through; favicons are not used.
         */
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        /**
         * Pure pass-through; window.close from the page does not dismiss the popup here.
         */
        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        /**
         * Returns the default result, so requests from the page to open a new window do not create
         * another WebView here.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

    }


}
