/*
 * Buffers file writes on one lazily created shared instance and writes them out in a background
 * loop. Each static save method adds its data to a per-kind buffer under that buffer's own lock,
 * then calls start(). run() drains every buffer through FileUtils, one flush method per kind,
 * until all are empty, and rechecks after a 5 second pause, two passes per start. New, renamed and
 * history accounts all go to the same account file, flushed in that order in each iteration. The
 * static read helpers bypass the buffers entirely.
 */
package app.talralor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.pritedex.sdk.base.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 后台保存文件类,单线程
 */
public class BackgroundFileSaver extends BackgroundTask {
    private static final String tag = BackgroundFileSaver.class.getSimpleName();
    /**
     * 保存文件单线程
     */
    private static BackgroundFileSaver instance = null;

    /**
     * 写文件相关
     */
    private volatile boolean oldLogDeletePending = false;
    /**
     * 临时保存log信息
     */
    private List<List<String>> operationLogs = new ArrayList<List<String>>();
    /**
     * 保存的APP状态日志
     */
    private List<List<String>> appMonitorLogs = new ArrayList<>();
    /**
     * 临时保存头像
     */
    private Map<String, Bitmap> avatarBitmaps = new HashMap<String, Bitmap>();
    /**
     * 头像缓存
     */
    private List<String> avatarPaths = new ArrayList<String>();
    /**
     * Set by each saveAvatar call; the last context given is used for the media scan broadcast of
     * every queued avatar.
     */
    private Context context;
    /**
     * 保存urltopath
     */
    private Map<String, String> urlToPathMap = new HashMap<String, String>();
    /**
     * 临时保存升级改名账号
     */
    private Map<String, String> renamedAccounts = new HashMap<String, String>();
    /**
     * 临时保存新建
     */
    private Map<String, String> newAccounts = new HashMap<String, String>();
    /**
     * 临时保存历史账号列表
     */
    private Map<String, String> historyAccounts = new HashMap<String, String>();
    /**
     * 自检计数器
     */
    private int checkCount = 0;

    /**
     * Start of the current pass, or of the last throttle pause; run() measures iteration time
     * against it.
     */
    private Long lastActiveTime = -1L;

    /**
     * 读文件操作为同步操作
     */
    public static List<String> readList(String fileName) {
        // These helpers call FileUtils directly and don't wait for buffered writes. A read right
        // after a save call can still see the file's previous contents.
        return FileUtils.readLines(fileName);
    }

    /**
     * 读文件操作为同步操作
     */
    public static Map<String, String> readMap(String fileName) {
        return FileUtils.readMap(fileName);
    }

    /**
     * 检测某文件是否存在
     */
    public static boolean fileExists(String fileName) {
        return FileUtils.fileExists(fileName);
    }

    /**
     * 删除指定文件
     */
    public static boolean deleteFile(String fileName) {
        return FileUtils.deleteFile(fileName);
    }

    /**
     * 创建文件
     */
    public static File createFile(String fileName) {
        return FileUtils.createFile(fileName);
    }

    public static String getBasePath() {
        return FileUtils.getExternalStoragePath();
    }

    /**
     * 启动写线程
     * 清空operationLogs
     */
    public static void startWorker() {
        if (instance == null) {
            instance = new BackgroundFileSaver();
        }
        // Clearing here drops any operation logs queued before the worker starts. Because the loop
        // condition tests the flag, run() deletes the previous log file even when nothing else is
        // queued.
        synchronized (instance.operationLogs) {
            instance.operationLogs.clear();
            instance.oldLogDeletePending = true;
        }
        instance.start();
    }

    /**
     * 每次程序开始后第一次写操作时删除上次的逻辑
     */
    private void deleteOldOperationLogIfPending() {
        // Deletes the old operation log at most once per startWorker(). Any saveOperationLog call
        // clears oldLogDeletePending first, so the new log is written without being deleted afterwards.
        if (oldLogDeletePending) {
            oldLogDeletePending = false;
            deleteFile(Constant.PRITEDEX_SDK_LF_FILE_OPERATE_LOG);
        }
    }

    /**
     * 保存和写入操作日志
     */
    public static synchronized BackgroundFileSaver saveOperationLog(List<String> operationLog) {
        if (instance == null) {
            instance = new BackgroundFileSaver();
        }
        synchronized (instance.operationLogs) {
            // Clears oldLogDeletePending so that the delete never runs after this log is queued and wipes it.
            instance.oldLogDeletePending = false;
            instance.operationLogs.add(operationLog);
        }
        Logger.d(tag, "-------操作日志保存启动");
        instance.start();
        return instance;
    }

    /**
     * 实际保存日志操作
     */
    private void flushOperationLogs() {
        // The size check runs outside the lock, while the copy and the clear happen together under
        // it, so nothing can be added between them.
        if (operationLogs.size() > 0) {
            List<String> log = new ArrayList<String>();
            synchronized (operationLogs) {
                // Only the most recently queued list is written. If lists A and B were queued
                // before this flush, B is saved and A is dropped by the clear.
                log.addAll(operationLogs.get(operationLogs.size() - 1));
                operationLogs.clear();
            }
            FileUtils.createFile(Constant.PRITEDEX_SDK_LF_FILE_OPERATE_LOG);
            FileUtils.saveLines(Constant.PRITEDEX_SDK_LF_FILE_OPERATE_LOG, log, false);
        }
    }


    /**
     * 保存和写入APP状态日志
     */
    public static synchronized BackgroundFileSaver saveAppStatusLog(List<String> statusLogList) {
        if (instance == null) {
            instance = new BackgroundFileSaver();
        }
        synchronized (instance.appMonitorLogs) {
            instance.appMonitorLogs.add(statusLogList);
        }
        Logger.d(tag, "-------APP状态日志保存启动");
        instance.start();
        return instance;
    }

    /**
     * 实际保存日志操作
     */
    private void flushAppMonitorLogs() {
        if (appMonitorLogs.size() > 0) {
            List<String> logList = new ArrayList<String>();
            synchronized (appMonitorLogs) {
                // Same rule as the operation logs: only the last queued status list reaches the
                // file.
                logList.addAll(appMonitorLogs.get(appMonitorLogs.size() - 1));
                appMonitorLogs.clear();
            }
            FileUtils.createFile(Constant.PRITEDEX_SDK_LF_FILE_APP_MONITOR_LOG);
            FileUtils.saveLines(Constant.PRITEDEX_SDK_LF_FILE_APP_MONITOR_LOG, logList, false);
        }
    }

    /**
     * 保存头像
     */
    public static synchronized BackgroundFileSaver saveAvatar(Context context, Bitmap avatar, String filePath) {
        if (instance == null) {
            instance = new BackgroundFileSaver();
        }
        instance.context = context;
        synchronized (instance.avatarBitmaps) {
            instance.avatarBitmaps.put(filePath, avatar);
            // Paths go into a list next to the bitmap map so avatars are written in queue order.
            // Saving the same path twice replaces the bitmap but lists the path twice.
            instance.avatarPaths.add(filePath);
        }
        Logger.d(tag, "-------账号信息保存启动");
        instance.start();
        return instance;
    }

    /**
     * 保存头像
     */
    private void flushAvatars() {
        while (avatarPaths.size() > 0) {
            String filePath = null;
            Bitmap avatarBitmap = null;
            synchronized (BackgroundFileSaver.instance.avatarBitmaps) {
                // Each entry is taken under the lock and written outside it, so saves can keep
                // queueing during the slow compress and write. For a path listed twice, the second
                // removal finds no bitmap, and writeAvatarFile returns false.
                filePath = avatarPaths.remove(0);
                avatarBitmap = avatarBitmaps.remove(filePath);
            }
            writeAvatarFile(context, avatarBitmap, filePath);
        }
    }

    /**
     * 保存url_to_path
     */
    public static synchronized BackgroundFileSaver saveUrlToPath(Map<String, String> urlToPath) {
        if (instance == null) {
            instance = new BackgroundFileSaver();
        }
        synchronized (instance.urlToPathMap) {
            instance.urlToPathMap.putAll(urlToPath);
        }
        Logger.d(tag, "-------历史账号列表信息保存启动");
        instance.start();
        return instance;
    }

    /**
     * 保存url_to_path
     */
    private void flushUrlToPathMap() {
        if (urlToPathMap.size() > 0) {
            Map<String, String> urlMap = new HashMap<String, String>();
            synchronized (urlToPathMap) {
                // The map handed to saveMap holds only entries queued since the last flush; it is
                // not merged here with what the file already holds.
                urlMap.putAll(urlToPathMap);
                urlToPathMap.clear();
            }
            FileUtils.createFile(Constant.PRITEDEX_SDK_LF_FILE_URL_TO_PATH);
            FileUtils.saveMap(Constant.PRITEDEX_SDK_LF_FILE_URL_TO_PATH, urlMap);
        }
    }

    /**
     * 保存和写入账号关系
     */
    public static synchronized BackgroundFileSaver saveRenamedAccount(String oldAccount, String newAccount) {
        if (instance == null) {
            instance = new BackgroundFileSaver();
        }
        synchronized (instance.renamedAccounts) {
            // A later rename of the same old account replaces the earlier target before the flush.
            instance.renamedAccounts.put(oldAccount, newAccount);
        }
        Logger.d(tag, "-------账号升级，修改历史账号列表信息启动");
        instance.start();
        return instance;
    }

    /**
     * 实际保存账号关系
     */
    private void flushRenamedAccounts() {
        if (renamedAccounts.size() > 0) {
            Map<String, String> temp = new HashMap<String, String>();
            synchronized (renamedAccounts) {
                temp.putAll(renamedAccounts);
                renamedAccounts.clear();
            }
            // A null read counts as an empty map. With an empty map no renames are applied and an
            // empty map is saved.
            Map<String, String> userMap = FileUtils.readMap(Constant.PRITEDEX_SDK_LF_FILE_ACCOUNT_TO_URL);
            if (userMap == null) {
                userMap = new HashMap<String, String>();
            }
            // New accounts are flushed first, so an account renamed before its creation was written
            // is in the file here. Each old key is moved to its new name; an old key absent from a
            // non-empty file ends up as newName -> null.
            if (userMap.size() > 0) {
                for (String key : temp.keySet()) {
                    userMap.put(temp.get(key), userMap.remove(key));
                }
            }
            FileUtils.createFile(Constant.PRITEDEX_SDK_LF_FILE_ACCOUNT_TO_URL);
            FileUtils.saveMap(Constant.PRITEDEX_SDK_LF_FILE_ACCOUNT_TO_URL, userMap);
        }
    }

    /**
     * 保存和写入新账号
     */
    public static synchronized BackgroundFileSaver saveNewAccount(String account, String url) {
        if (instance == null) {
            instance = new BackgroundFileSaver();
        }
        synchronized (instance.newAccounts) {
            // Saving the same account again before the flush keeps only the latest url.
            instance.newAccounts.put(account, url);
        }
        Logger.d(tag, "-------新建账号，修改历史账号列表信息启动");
        instance.start();
        return instance;
    }

    /**
     * 实际保存账号关系
     */
    private void flushNewAccounts() {
        if (newAccounts.size() > 0) {
            // The file is read first and the queued entries are laid over it, so for a key in
            // both, the queued url wins. Example: file {a:u1} and queued {a:u2, b:u3} give {a:u2,
            // b:u3}.
            Map<String, String> temp = FileUtils.readMap(Constant.PRITEDEX_SDK_LF_FILE_ACCOUNT_TO_URL);
            if (temp == null) {
                temp = new HashMap<String, String>();
            }
            synchronized (instance.newAccounts) {
                temp.putAll(newAccounts);
                newAccounts.clear();
            }
            FileUtils.createFile(Constant.PRITEDEX_SDK_LF_FILE_ACCOUNT_TO_URL);
            FileUtils.saveMap(Constant.PRITEDEX_SDK_LF_FILE_ACCOUNT_TO_URL, temp);
        }
    }

    public static synchronized BackgroundFileSaver saveHistoryAccounts(Map<String, String> accounts) {
        if (instance == null) {
            instance = new BackgroundFileSaver();
        }
        synchronized (instance.historyAccounts) {
            instance.historyAccounts.putAll(accounts);
        }
        Logger.d(tag, "-------保存历史账号列表信息启动");
        instance.start();
        return instance;
    }

    private void flushHistoryAccounts() {
        if (historyAccounts.size() > 0) {
            Map<String, String> temp = new HashMap<String, String>();
            synchronized (instance.historyAccounts) {
                temp.putAll(instance.historyAccounts);
                instance.historyAccounts.clear();
            }
            FileUtils.createFile(Constant.PRITEDEX_SDK_LF_FILE_ACCOUNT_TO_URL);
            // Runs after new and renamed accounts in the same iteration, on the same file, passing
            // only the queued history map to saveMap.
            FileUtils.saveMap(Constant.PRITEDEX_SDK_LF_FILE_ACCOUNT_TO_URL, temp);
        }
    }

    @Override
    public boolean start() {
        // Resetting the pass counter lets a save that arrives while run() is active extend it.
        // With checkCount at 1, a reset to 0 buys two more passes.
        checkCount = 0;
        return super.start();
    }

    @Override
    public void run() {
        // Each pass drains all buffers and then sleeps 5000 ms, so after the last save the loop
        // keeps checking for about 10 s.
        while (checkCount < 2) {
            checkCount++;
            try {
                lastActiveTime = System.currentTimeMillis();
                // 处理所有待写入的数据
                while (oldLogDeletePending || operationLogs.size() > 0 || avatarPaths.size() > 0 || urlToPathMap.size() > 0
                        || renamedAccounts.size() > 0 || newAccounts.size() > 0 || appMonitorLogs.size() > 0
                        || historyAccounts.size() > 0) {
                    // The first iteration after startWorker deletes the old operation log before
                    // any new operation log is written, because the delete comes first in the
                    // order.
                    deleteOldOperationLogIfPending();
                    flushOperationLogs();
                    flushAvatars();
                    flushUrlToPathMap();
                    flushNewAccounts();
                    flushRenamedAccounts();
                    flushHistoryAccounts();
                    flushAppMonitorLogs();
                    // Throttle for long drains. A pass starting at t=0 whose iteration ends at
                    // t=5200 logs, sleeps 1 s, and measures the next check from 5200.
                    if ((System.currentTimeMillis() - lastActiveTime) > 5000) {
                        lastActiveTime = System.currentTimeMillis();
                        Log.e(tag, "-------单线程文件操作过度:");
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
            }
            // An exception in any flush ends this pass's drain without being rethrown; buffers not
            // yet flushed wait for the next pass.
            Logger.d(tag, "-------单线程文件操作自检 check:" + checkCount);
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存账号头像到指定路径
     */
    private static boolean writeAvatarFile(Context context, Bitmap avatar, String fileFullPath) {
        boolean ret = false;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Compresses to JPEG at quality 100 fully in memory before one write. A null bitmap
            // throws here, so the method returns false.
            avatar.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            ret = FileUtils.saveBytes(baos.toByteArray(), fileFullPath);
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (ret) {
                // Only after a successful write is the media scanner told about the file, so the
                // system media index picks it up.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(fileFullPath));
                intent.setData(uri);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
        }
        return ret;
    }

}
