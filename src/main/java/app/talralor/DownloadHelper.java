package app.talralor;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.sdk.gson.help.CustomFileProvider;

import java.io.File;

/**
 * 网页中的下载链接交给系统 DownloadManager，存入应用外部存储的 Download 目录；
 * 安装包下载完成后通过 CustomFileProvider 打开安装界面
 */
public class DownloadHelper {
    private static DownloadHelper instance;
    private final Context context;

    private DownloadHelper(Context context) {
        // The singleton outlives any activity, so only the application context is kept.
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadHelper getInstance(Context context) {
        // Only the first caller's context is used. Later contexts are ignored.
        if (instance == null) {
            instance = new DownloadHelper(context);
        }
        return instance;
    }

    public long downloadFile(String url, String name) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(name);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file keeps the given name, and downloadApk looks for it under the same directory and
        // name.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Logger.log("download " + url + " -> " + name);
        return manager.enqueue(request);
    }

    public void downloadApk(String url, final String name) {
        final long id = downloadFile(url, name);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The completion broadcast fires for every download, so only this request's id is
                // handled.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                    return;
                }
                // The receiver unregisters only after its own download completes. Until then it
                // stays registered.
                context.unregisterReceiver(this);
                File apk = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
                // Completion is broadcast on failure too. A missing file means there is nothing to
                // install.
                if (!apk.exists()) { // 下载失败
                    return;
                }
                // The authority must match the file provider declared in the manifest as
                // "<package>.fileprovider".
                Uri uri = CustomFileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                // NEW_TASK is needed to start an activity from the application context. The grant
                // lets the installer read the content URI.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(install);
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // On Android 13 and later an export flag must be given. The completion broadcast is sent
        // by the system download service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
