/*
 * Downloads a list of URLs into one directory on an AsyncTask and reports the outcome to an SDK
 * callback. download creates a DownloadTask. onPreExecute calls onStart on the UI thread, and
 * doInBackground runs fetch, which calls downloadFile for each URL and retries once on failure.
 * onPostExecute hands the url-to-path map to deliver, which builds a JSON object and calls
 * onSuccess if at least one file was saved, otherwise onFailure. The cancelled flag belongs to the
 * downloader, so every task it started checks it between URLs and between buffer reads.
 */
package app.talralor;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;

import com.pritedex.sdk.Mgyu666Application;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载类
 *
 */
public class FileDownloader {

    /**
     * Read by fetch before each URL and by downloadFile after each buffer write; once it is true,
     * the remaining URLs are skipped.
     */
    private boolean cancelled = false;

    public void download(List<String> urls, final String targetBasePath, Mgyu666SDKCallback callback) {
        DownloadTask dlTask = new DownloadTask(urls, targetBasePath, callback);
        dlTask.execute();
    }

    class DownloadTask extends AsyncTask<Object, Integer, Map<String, String>> {

        private Mgyu666SDKCallback callback;
        private List<String> urls;
        private String targetDir;

        public DownloadTask(List<String> urls, final String dir, Mgyu666SDKCallback callback) {
            this.callback = callback;
            this.urls = urls;
            // Replaces every literal "{{packageName}}" in the directory with
            // Mgyu666Application.packageName. For example "a/{{packageName}}/b" becomes "a/" +
            // packageName + "/b". The replacement happens once, when the task is built.
            this.targetDir = dir.replaceAll("(\\{\\{packageName\\}\\})", Mgyu666Application.packageName);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (null != callback) {
                callback.onStart();
            }
        }

        /**
         * The varargs are ignored; the task's own urls list drives the loop, and only URLs whose
         * download returned true end up in the map.
         */
        protected Map<String, String> fetch(String... params) {
            Map<String, String> res = new HashMap<String, String>();
            for (String url : urls) {
                if (cancelled) break;
                // Computed once per URL, so the retry below writes to the same path as the first
                // attempt.
                String dest = buildTargetPath(url, targetDir);

                if (downloadFile(url, dest)) {
                    res.put(url, dest);
                    continue;
                }

                // one retry
                if (downloadFile(url, dest)) {
                    res.put(url, dest);
                }
            }

            return res;
        }

        @Override
        protected Map<String, String> doInBackground(Object... params) {
            return fetch();
        }

        /**
         * Runs on the UI thread. "urls" always lists every requested URL, including failed ones,
         * while "urls_to_path" holds only the successes, in HashMap key order rather than request
         * order. If a JSONException is thrown, the stack trace is printed and the callback is not
         * called.
         */
        protected void deliver(Map<String, String> res) {
            try {
                JSONObject jo = new JSONObject();
                JSONArray urlArray = new JSONArray();

                for (String url : urls) {
                    urlArray.put(url);
                }

                jo.put("urls", urlArray);

                // An empty map means no file was saved, including when cancellation happened
                // before the first URL; the callback then receives only the "urls" array.
                if (res.size() > 0) {
                    JSONArray result = new JSONArray();

                    for (String url : res.keySet()) {

                        JSONObject obj = new JSONObject();
                        obj.put("url", url);
                        obj.put("path", res.get(url));
                        result.put(obj);
                    }

                    jo.put("urls_to_path", result);

                    if (null != callback) {
                        callback.onSuccess(jo);
                    }

                } else {
                    if (null != callback) {
                        callback.onFailure(jo);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            deliver(result);
        }
    }

    /**
     * Returns false without touching the network when external storage is not mounted, and returns
     * false when BackgroundFileSaver.createFile gives null. On a malformed URL or an I/O error it
     * deletes whatever was written at path before returning false.
     */
    private boolean downloadFile(String url, String path) {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            String sdStatus = Environment.getExternalStorageState();

            if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                return false;
            }

            URL sourceUrl = new URL(url);
            conn = (HttpURLConnection) sourceUrl.openConnection();

            conn.connect();
            conn.getContentLength();

            is = conn.getInputStream();
            File file = BackgroundFileSaver.createFile(path);

            if (file == null) {
                return false;
            }

            fos = new FileOutputStream(file);
            // Copies 1024 bytes at a time until read returns -1, which marks the end of the
            // stream.
            byte[] buffer = new byte[1024];
            int count = -1;

            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);

                if (cancelled) {
                    break;
                }
            }

            fos.close();
            is.close();

            return true;

        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Removes any partly written file, so a failed attempt leaves no file at the
            // destination before the retry.
            BackgroundFileSaver.deleteFile(path);
        } catch (IOException e) {
            e.printStackTrace();
            BackgroundFileSaver.deleteFile(path);
        } finally {
            // Closing again after the copy loop's own closes does nothing.
            try {
                if (fos != null) fos.close();
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) conn.disconnect();
        }

        return false;
    }

    private String buildTargetPath(String url, String dir) {
        String filename = url.substring(url.lastIndexOf("/") + 1);
        filename = Uri.encode(filename, "UTF-8");
        long stamp = SystemClock.elapsedRealtime();
        return dir + File.separator + stamp + filename;
    }
}
