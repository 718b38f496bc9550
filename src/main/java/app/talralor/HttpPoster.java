/*
 * Sends a JSON string as the body of a POST request and reports the outcome to an HttpCallback.
 * post gets a configured but unopened connection from openConnection, writes the body, then
 * branches on the status code. A 200 reads the whole response into one string for onSuccess. Any
 * other code becomes an ErrorResult with that code and its message. The finally block disconnects
 * and closes the writer and reader, whichever were created.
 */
package app.talralor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPoster {

    private static final String TAG = HttpPoster.class.getSimpleName();

    /**
     * Blocking call, so do not run it on the main thread. Exactly one callback fires per call:
     * onSuccess only for HTTP 200, and onError for any other code or any throwable before that
     * answer, with -1 as the code.
     */
    public void post(String url, String json, HttpCallback callback) {
        HttpURLConnection connection = null;
        BufferedWriter writer = null;
        BufferedReader reader = null;
        // Set right before either callback runs, so the catch block can tell whether the request
        // itself failed.
        boolean answered = false;
        try {
            // openConnection returns null when the URL cannot be parsed; connect() then throws a
            // NullPointerException, which the catch reports through onError with code -1.
            connection = openConnection(url, "POST");
            connection.connect();
            writer = new BufferedWriter(new OutputStreamWriter(
                    connection.getOutputStream()));
            writer.write(json);
            // The buffered JSON must reach the connection before getResponseCode, which completes
            // the request and waits for the reply.
            writer.flush();
            // Blocks until the status line arrives, or until the 5000 ms read timeout throws into
            // the catch block.
            int resultCode = connection.getResponseCode();
            if (resultCode == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // Reading goes on to the end of the stream; lines are joined without separators.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                answered = true;
                callback.onSuccess(sb.toString());
            } else {
                Logger.debug(TAG, "response code error:" + connection.getResponseCode());
                // Carries the HTTP status and reason phrase, for example 404 with "Not Found".
                ErrorResult errorResult = new ErrorResult(connection.getResponseCode(), connection.getResponseMessage());
                answered = true;
                callback.onError(errorResult);
            }
        } catch (Throwable ex) {
            Logger.debug(TAG, "postRequestByJson error:" + ex.getMessage());
            // A throwable from the caller's own callback is not reported as a second answer.
            if (!answered) {
                ErrorResult errorResult = new ErrorResult(-1, ex.getMessage());
                callback.onError(errorResult);
            }
            ex.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Any exception is logged and swallowed. The result can be null (bad URL) or a connection
     * whose setup stopped partway, for example before the request method was set.
     */
    private HttpURLConnection openConnection(String path, String method) {
        HttpURLConnection con = null;
        try {
            URL url = new URL(path);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod(method);
            con.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        } catch (Exception e) {
            Logger.debug(TAG, "getHttpURLConnection error:" + e.getMessage());
            e.printStackTrace();
        }
        return con;
    }
}
