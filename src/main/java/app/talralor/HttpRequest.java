/*
 * Sends a GET request or a form-encoded POST request on an AsyncTask and reports the result to an
 * SDK callback as JSON. The static getRequest and postRequest create an instance, add the sv and
 * gv version parameters, and execute a GetTask or PostTask. Each task calls onStart, fetches on a
 * background thread and, in onPostExecute, passes the body and status code to dispatchResponse.
 * dispatchResponse calls onSuccess with result 0 and the body, or onFailure with result -5000 and
 * the code. The connection, the input stream and the HTTPS flag are instance fields shared by the
 * task and close(), which each fetch calls in its finally block.
 */
package app.talralor;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 请求
 *
 */
public class HttpRequest {

    /**
     * Used as both the connect timeout and the read timeout by both tasks, in milliseconds (60000
     * is one minute). The field is public, static and writable, so a change applies to every
     * request started afterwards.
     */
    public static int TIMEOUT_MS = 60000;

    /**
     * Set by the running task's background thread and released and cleared by close(). This is why
     * each instance carries only one request at a time.
     */
    private URLConnection connection = null;
    private InputStream inputStream = null;
    private boolean isHttps = false;

    /**
     * Returns as soon as the task is queued, before any response arrives. The returned instance
     * can be used to call close().
     */
    public static HttpRequest postRequest(String url, List<NameValuePair> params, Mgyu666SDKCallback callback) {
        HttpRequest request = new HttpRequest();
        request.doPost(url, params, callback);
        return request;
    }

    /**
     * Adds sv and gv to the caller's list itself, so posting the same list a second time sends
     * those parameters twice. A null list is replaced by a fresh one.
     */
    private void doPost(String postUrl, List<NameValuePair> params, Mgyu666SDKCallback callback) {
        String sdkVersion = SdkCacheManager.getInstance().getPatchVersion();
        // getPatchVersion returns "" when no patch version is cached or when the cache is not
        // ready. In that case the built-in SDK version is sent.
        sdkVersion = sdkVersion.equals("") ? RunConfig.SDK_VERSION : sdkVersion;
        String gameVersion = RunConfig.GAME_VERSION;

        if(params==null){
            params = new ArrayList<NameValuePair>();
        }

        params.add(new KeyValue("sv", sdkVersion));
        params.add(new KeyValue("gv", gameVersion));

        // 打印url
        Logger.info("               postUrl: " + postUrl);

        PostTask postTask = new PostTask(params, callback);

        postTask.execute(postUrl);
    }

    public static HttpRequest getRequest(String getUrl, String getParams, Mgyu666SDKCallback callback) {
        HttpRequest request = new HttpRequest();
        request.doGet(getUrl, getParams, callback);
        return request;
    }

    private void doGet(String getUrl, String getParams, Mgyu666SDKCallback callback) {
        GetTask getTask = new GetTask(callback);
        String versionParams = "";
        if (getParams != null && getParams.length() != 0) {
            versionParams = getParams + "&sv=" + RunConfig.SDK_VERSION + "&gv=" + RunConfig.GAME_VERSION;
        } else {
            // Unlike doPost, GET always sends RunConfig.SDK_VERSION and never the cached patch
            // version.
            versionParams = "sv=" + RunConfig.SDK_VERSION + "&gv=" + RunConfig.GAME_VERSION;
        }

        if (getUrl.contains("?")) {
            getUrl = getUrl + "&" + versionParams;
        } else {
            getUrl = getUrl + "?" + versionParams;
        }

        // 打印url
        Logger.info("               getUrl: " + getUrl);

        getTask.execute(getUrl);
    }

    class GetTask extends AsyncTask<String, Integer, String> {

        private Mgyu666SDKCallback callback;
        /**
         * Starts at 200, so when fetch skips an empty URL the failure message reports code 200.
         */
        private int responseCode = HttpURLConnection.HTTP_OK;

        public GetTask(Mgyu666SDKCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (null != callback) {
                callback.onStart();
            }
        }

        protected String fetch(String... params) {
            String response = null;
            try {
                String url = params[0];

                // An empty or null URL sends nothing and returns null, which dispatchResponse
                // reports as a failure.
                if (!TextUtils.isEmpty(url)) {
                    isHttps = url.toLowerCase().startsWith("https://");
                    URL requestUrl = new URL(url);

                    connection = requestUrl.openConnection();
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // HttpsURLConnection extends HttpURLConnection, so both casts call the same
                    // setRequestMethod; the cast is chosen by the scheme recorded in isHttps.
                    if(isHttps) {
                        ((HttpsURLConnection)connection).setRequestMethod("GET");
                    } else {
                        ((HttpURLConnection)connection).setRequestMethod("GET");
                    }

                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.connect();

                    if(isHttps) {
                        responseCode = ((HttpsURLConnection)connection).getResponseCode();
                    } else {
                        responseCode = ((HttpURLConnection)connection).getResponseCode();
                    }
                    // Only status 200 reads the body. Any other status leaves response null, so
                    // the callback gets onFailure with that status in "msg", for example
                    // "网络错误,错误码:404".
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        inputStream = connection.getInputStream();
                        response = readStream(inputStream);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // As in PostTask, any failure is reported to the callback as code -1001.
                responseCode = -1001;
            } finally {
                // Runs on the background thread, so the stream and connection are already released
                // when onPostExecute delivers the result.
                close();
            }
            return response;
        }

        @Override
        protected String doInBackground(String... params) {
            return fetch(params);
        }

        /**
         * AsyncTask calls this on the UI thread after doInBackground returns, so responseCode
         * holds the value fetch left in it.
         */
        protected void deliver(String rsp) {
            dispatchResponse(rsp, responseCode, callback);
        }

        @Override
        protected void onPostExecute(String response) {
            deliver(response);
        }
    }

    class PostTask extends AsyncTask<String, Integer, String> {

        private Mgyu666SDKCallback callback;
        private List<NameValuePair> params;
        /**
         * Keeps 200 unless fetch records an actual status or -1001, so an empty URL is reported
         * with code 200.
         */
        private int responseCode = HttpURLConnection.HTTP_OK;

        public PostTask(List<NameValuePair> params, Mgyu666SDKCallback callback) {
            this.params = params;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (null != callback) {
                callback.onStart();
            }
        }

        protected String fetch(String... args) {
            String response = null;
            try {
                String url = args[0];

                if (!TextUtils.isEmpty(url)) {
                    isHttps = url.toLowerCase().startsWith("https://");
                    URL requestUrl = new URL(url);
                    connection = requestUrl.openConnection();
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    if(isHttps) {
                        ((HttpsURLConnection)connection).setRequestMethod("POST");
                    } else {
                        ((HttpURLConnection)connection).setRequestMethod("POST");
                    }
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);

                    StringBuilder builder = new StringBuilder();

                    // Builds "name=value" pairs joined by "&". Values are URL-encoded as UTF-8 and
                    // names are sent unencoded. For example, [("a","x y"), ("sv","1.0")] becomes
                    // "a=x+y&sv=1.0". A null value makes URLEncoder.encode throw, which the catch
                    // below turns into code -1001.
                    for (int i = 0; i < params.size(); i++) {
                        Logger.info("------------------------------------------" +
                                "  name:"+params.get(i).getName() +
                                "    value:"+params.get(i).getValue());
                        if(i>0) {
                            builder.append("&");
                        }
                        builder.append((params.get(i)).getName() + "=" + URLEncoder.encode(params.get(i).getValue(),"UTF-8"));
                    }

                    // getBytes() uses the platform default charset. After URL encoding the values
                    // are plain ASCII, so only non-ASCII names depend on that charset.
                    byte[] data = builder.toString().getBytes();
                    // getOutputStream opens the connection implicitly, so the body is written
                    // before connect(), which then has no further effect.
                    connection.getOutputStream().write(data);
                    connection.connect();

                    if(isHttps) {
                        responseCode = ((HttpsURLConnection)connection).getResponseCode();
                    } else {
                        responseCode = ((HttpURLConnection)connection).getResponseCode();
                    }

                    if (responseCode == HttpURLConnection.HTTP_OK) {

                        inputStream = connection.getInputStream();
                        response = readStream(inputStream);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseCode = -1001;
            } finally {
                close();
            }
            return response;
        }

        @Override
        protected String doInBackground(String... params) {
            return fetch(params);
        }

        protected void deliver(String response) {
            dispatchResponse(response, responseCode, callback);
        }

        @Override
        protected void onPostExecute(String response) {
            deliver(response);
        }
    }

    /**
     * Synchronized and safe to call repeatedly, because each resource is set to null once it is
     * released. Because it works on the shared fields, a call from another thread while a task is
     * fetching drops that task's connection. The stream field stays set if closing it throws.
     */
    public synchronized void close() {
        try {
            if (inputStream != null) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (connection != null) {
                if(isHttps) {
                    ((HttpsURLConnection)connection).disconnect();
                } else {
                    ((HttpURLConnection)connection).disconnect();
                }
                connection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty body always counts as a failure, even with status 200. A non-empty body
     * always counts as a success, and its text is passed unparsed under "content". If a
     * JSONException is thrown, the callback is not called.
     */
    private void dispatchResponse(String rsp, int responseCode, Mgyu666SDKCallback callback) {
        Logger.info("Response:" + rsp);

        if (TextUtils.isEmpty(rsp)) {
            JSONObject out = new JSONObject();
            try {
                out.put("result", -5000);
                out.put("msg", "网络错误,错误码:"+responseCode);

                if (null != callback) {
                    callback.onFailure(out);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONObject out = new JSONObject();
            try {
                out.put("result", 0);
                out.put("content", rsp);

                if (null != callback) {
                    callback.onSuccess(out);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // On a read error null is returned, which dispatchResponse reports as a failure
    private String readStream(InputStream in) {
        // Starts as "", so an UnsupportedEncodingException makes the method return "", which
        // dispatchResponse also treats as a failure.
        String line = "";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            StringBuffer buffer = new StringBuffer();
            // readLine strips line terminators, so the lines of a multi-line body are joined with
            // no separators between them.
            while ( (line = reader.readLine()) != null) {
                buffer.append(line);
            }
            return buffer.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            line = null;
        }

        return line;
    }
}
