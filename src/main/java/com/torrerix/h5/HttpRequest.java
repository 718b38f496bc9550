/*
 * Fetches a game URL for one game id on a background thread and hands it to a callback on the UI
 * thread. The constructor appends the id to a fixed base URL, and request() builds a task and runs
 * it. doInBackground sends a GET and returns the body only on HTTP 200, otherwise null.
 * onPostExecute expects a body like {"result":0,"data":{"url":"..."}} and passes that url to
 * onSuccess. A null body, a nonzero result or a JSON parse error each end in onFail.
 */
package com.torrerix.h5;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest extends AsyncTask<String, Void, String> {

    private String requestURL = "https://passport.h5game.example/sdkv2/h5game?game_id=";
    private HttpRequestCallBack callBack;
    public HttpRequest(String gameId, HttpRequestCallBack callBack) {
        this.callBack = callBack;
        // The id is appended as it is, so "42" gives a URL ending in game_id=42, and each instance
        // fetches only that one URL.
        requestURL = requestURL + gameId;
    }

    public static void request(String gameId, HttpRequestCallBack callBack) {
        HttpRequest request = new HttpRequest(gameId, callBack);
        // execute() is called with no arguments, so the params array in doInBackground is empty
        // and is never read.
        request.execute();
    }

    @Override
    protected String doInBackground(String[] params) {
        String backValue = null;

        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            // 发送请求的URL
            URL url = new URL(requestURL);
            // 打开和URL之间的连接
            connection = (HttpURLConnection) url.openConnection();
            // 设置通用的请求属性
            connection.setDoOutput(false);
            connection.setUseCaches(false);
            // 设置请求格式
            connection.setRequestProperty("Content-type", "application/json");
            // 设置请求方式
            connection.setRequestMethod("GET");
            // Connect and read each wait up to 5000 ms; a timeout throws, is caught below, and
            // leaves backValue null.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // 建立实际的连接
            connection.connect();
            int responseCode = connection.getResponseCode();

            // Any status other than 200 leaves backValue null, which onPostExecute reports as
            // onFail.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // 读取响应
                is = connection.getInputStream();
                // This can still be null if reading fails, and that also reaches onFail.
                backValue = StreamUtil.inputStreamToString(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed before disconnect, and a failure to close is only logged.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }

        }

        return backValue;
    }

    @Override
    protected void onPostExecute(String response) {
        // Null covers thrown exceptions, non-200 responses and read errors alike.
        if (response == null) {
            callBack.onFail();
        } else {
            try {
                JSONObject object = new JSONObject(response);
                // getInt throws JSONException if "result" is absent or not numeric, and a missing
                // data or url does the same; all of these land in the catch and call onFail.
                int resultCode = object.getInt("result");
                if (resultCode == 0) {
                    JSONObject data = object.getJSONObject("data");
                    callBack.onSuccess(data.getString("url"));
                } else {
                    callBack.onFail();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callBack.onFail();
            }
        }
    }


    /**
     * Both methods are called from onPostExecute, so they run on the UI thread.
     */
    interface HttpRequestCallBack {
        void onSuccess(String url);
        void onFail();
    }
}
