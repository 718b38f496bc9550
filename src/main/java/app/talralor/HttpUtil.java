/*
 * Performs blocking HTTP GET and POST requests and returns the response body as a string. Both
 * methods open an HttpURLConnection, bound to the given Network when one is passed on API 21 or
 * later, and apply NetConfig timeouts. They follow a 302 by opening the Location URL and repeating
 * the request, and read the body only when the final status is 200. Any other status, or any
 * Throwable (which is logged), yields an empty string. Streams are closed in finally.
 */
package app.talralor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * http 封装。提供doGet和doPost。必须在子线程中使用，所有同步操作
 */
public class HttpUtil {
    private static final String tag = HttpUtil.class.getSimpleName();

    public static String doGet(Context context, String url, Network n) {
        String result = "";
        HttpURLConnection conn = null;
        InputStream is = null;
        InputStreamReader reader = null;
        BufferedReader in = null;
        // Timeouts of zero or below fall back to 3000 ms: a NetConfig.connectTimeout of 0 gives
        // 3000, and 8000 gives 8000.
        int connTimeout = NetConfig.connectTimeout > 0 ? NetConfig.connectTimeout : 3000;
        int readTimeout = NetConfig.readTimeout > 0 ? NetConfig.readTimeout : 3000;
        try {
            URL realUrl = new URL(url);
            // Network.openConnection sends the request over that specific network. Below API 21,
            // or with n null, the default route is used.
            if (n != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                conn = (HttpURLConnection) n.openConnection(realUrl);
            } else {
                conn = (HttpURLConnection) realUrl.openConnection();
            }
            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setUseCaches(false);
            conn.addRequestProperty("Accept-Charset", "UTF-8");
            // 建立实际的连接
            conn.connect();

            // Only 302 is followed, and only once: a second 302 from the new URL is not 200, so
            // the result stays empty. A 302 without Location makes new URL(null) throw, which is
            // caught and logged.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                String toURL = conn.getHeaderField("Location");
                // The first connection is disconnected before the redirect target is opened.
                conn.disconnect();
                //定义并使用新的URL重新连接
                URL newURL = new URL(toURL);
                // The new connection keeps nothing from the first, so routing, headers and
                // timeouts are all applied again below.
                if (n != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    conn = (HttpURLConnection) n.openConnection(newURL);
                } else {
                    conn = (HttpURLConnection) newURL.openConnection();
                }
                // 设置通用的请求属性
                conn.setRequestProperty("accept", "*/*");
                conn.setRequestProperty("connection", "Keep-Alive");
                conn.setRequestMethod("GET");
                conn.setDoOutput(false);
                conn.setDoInput(true);
                conn.setConnectTimeout(connTimeout);
                conn.setReadTimeout(readTimeout);
                conn.setUseCaches(false);
                conn.addRequestProperty("Accept-Charset", "UTF-8");
                // 建立实际的连接
                conn.connect();
            }
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                reader = new InputStreamReader(is);
                in = new BufferedReader(reader);
                String tempResult;
                // Lines are joined with no separator, so a body of "a\nb" comes back as "ab".
                while ((tempResult = in.readLine()) != null) {
                    result += tempResult;
                }
            }
        } catch (Throwable e) {
            Logger.error(tag, "doGet error", e);
        } finally {
            // All three closes share one try, so a failure closing one stream skips the closes
            // after it.
            try {
                // 使用finally块来关闭输入流
                if (in != null) {
                    in.close();
                }
                // 使用finally块来关闭输入流
                if (reader != null) {
                    reader.close();
                }
                // 使用finally块来关闭输入流
                if (is != null) {
                    is.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return result;
    }

    public static String doPost(Context context, String url, String param, Network n) {
        DataOutputStream dos = null;
        BufferedReader in = null;
        InputStream is = null;
        // 定义HttpUrlConnection对
        HttpURLConnection conn = null;
        String result = "";
        StringBuilder sb = new StringBuilder();
        // Same 3000 ms fallback as doGet.
        int connTimeout = NetConfig.connectTimeout > 0 ? NetConfig.connectTimeout : 3000;
        int readTimeout = NetConfig.readTimeout > 0 ? NetConfig.readTimeout : 3000;
        try {
            URL realUrl = new URL(url);
            if (n != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                conn = (HttpURLConnection) n.openConnection(realUrl);
            } else {
                conn = (HttpURLConnection) realUrl.openConnection();
            }
            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setUseCaches(false);
            // Below API 21, automatic redirects are turned off so a 302 reaches the code below and
            // the POST body is sent again to the new URL.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                conn.setInstanceFollowRedirects(false);
            }
            conn.addRequestProperty("Accept-Charset", "UTF-8");
            // 建立实际的连接
            if (!TextUtils.isEmpty(param)) {
                dos = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
                dos.write(param.getBytes("UTF-8"));
                dos.flush();
                dos.close();
            } else {
                conn.connect();
            }
            // Below API 21, a route to the redirect host is requested first when the high-priority
            // mobile network is connected, so the repeated POST can use that network. The int that
            // requestRouteToHost takes is derived from the host by UrlUtil.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    String toURL = conn.getHeaderField("Location");
                    //定义并使用新的URL重新连接
                    if (!TextUtils.isEmpty(toURL)) {
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo network = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
                        NetworkInfo.State state = network.getState();
                        if (state.compareTo(NetworkInfo.State.CONNECTED) == 0) {
                            String host = UrlUtil.getHost(toURL);
                            int hostAddress = UrlUtil.toIntAddress(host);
                            connectivityManager.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, hostAddress);
                        }
                    }
                    //定义并使用新的URL重新连接
                    URL newURL = new URL(toURL);
                    if (n != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        conn = (HttpURLConnection) n.openConnection(newURL);
                    } else {
                        conn = (HttpURLConnection) newURL.openConnection();
                    }
                    // 设置通用的请求属性
                    conn.setRequestProperty("accept", "*/*");
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setConnectTimeout(connTimeout);
                    conn.setReadTimeout(readTimeout);
                    conn.setUseCaches(false);
                    conn.addRequestProperty("Accept-Charset", "UTF-8");
                    // 建立实际的连接
                    if (!TextUtils.isEmpty(param)) {
                        dos = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
                        dos.write(param.getBytes("UTF-8"));
                        dos.flush();
                        dos.close();
                    } else {
                        conn.connect();
                    }
                }
            }
            // Runs on every API level. Below 21 it can follow a 302 from the first redirect
            // target, giving up to two hops. On 21 and later it handles a 302 the connection did
            // not follow itself.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                String toURL = conn.getHeaderField("Location");
                //定义并使用新的URL重新连接
                URL newURL = new URL(toURL);
                if (n != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    conn = (HttpURLConnection) n.openConnection(newURL);
                } else {
                    conn = (HttpURLConnection) newURL.openConnection();
                }
                // 设置通用的请求属性
                conn.setRequestProperty("accept", "*/*");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setConnectTimeout(connTimeout);
                conn.setReadTimeout(readTimeout);
                conn.setUseCaches(false);
                conn.addRequestProperty("Accept-Charset", "UTF-8");
                // 建立实际的连接
                if (!TextUtils.isEmpty(param)) {
                    dos = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
                    dos.write(param.getBytes("UTF-8"));
                    dos.flush();
                    dos.close();
                } else {
                    conn.connect();
                }
            }
            // Each line gets a trailing newline, unlike doGet: a body of "a\nb" returns "a\nb\n".
            // A non-200 status leaves the empty string.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                // 定义BufferedReader输入流来读取URL的响应
                in = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = in.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                result = sb.toString();
            }
        } catch (Throwable e) {
            Logger.error(tag, "doPost error", e);
        } finally {// 使用finally块来关闭流
            // Close failures are ignored, so whatever was read is still returned.
            try {
                if (in != null) {
                    in.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Throwable e2) {
            }
        }
        return result;
    }
}
