/*
 * Caches SDK state in a PrefStore file named "VSG_CACHE_FILE": the current login, a
 * recent-accounts list, the patch version and hash, a uuid, per-uid real-name notice times, and
 * URL/path pairs for message icons. It is a lazily created singleton, and init(Context) must run
 * before any accessor. Before that, readers return empty or default values and writers do nothing.
 * isCacheReady also drops the store once the Activity passed to init is finishing, and after that
 * every accessor falls back the same way until init runs again. The account list is kept as two
 * parallel comma-joined strings, one of names and one of tokens, matched by index with the newest
 * entry first.
 */
package app.talralor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pritedex.sdk.model.Mgyu666User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 登录信息缓存
 *
 */
public class SdkCacheManager {
    private PrefStore cache;
    private Context context;
    /**
     * Created on first getInstance call using double-checked locking on the class.
     */
    private static SdkCacheManager instance;

    public static SdkCacheManager getInstance() {

        if (instance == null) {
            synchronized (SdkCacheManager.class) {
                if (instance == null) {
                    instance = new SdkCacheManager();
                }
            }
        }
        return instance;
    }

    private SdkCacheManager() {
    }

    public void init(Context context) {
        this.context = context;
        // Calling init again replaces both the context and the store. The context must be an
        // Activity, because isCacheReady casts it on every accessor call.
        cache = new PrefStore(context, "VSG_CACHE_FILE");
    }

    private boolean isCacheReady() {
        if(cache == null) {
            return false;
        }
        // instance is this object, so this reads the context stored by init. Setting cache to null
        // makes the finished state stick until the next init.
        if(((Activity)instance.context).isFinishing()) {
            cache = null;
            return false;
        }
        return true;
    }

    /**
     * Never returns null. When the cache is not ready, the user comes back with its account and
     * token unset.
     */
    public Mgyu666User getLoginUser() {

        Mgyu666User user = new Mgyu666User();

        if(!isCacheReady()) {
            return user;
        }

        user.setAccount(cache.getString("VSG_SDK_SP_LOGIN_ACCOUNT"));
        user.setToken(cache.getString("VSG_SDK_SP_LOGIN_TOKEN"));
        return user;
    }

    public void saveLogin(String account, String uid) {
        saveLogin(account, uid, true);
    }

    /**
     * When needSave2List is false, only the current login is replaced and the recent-accounts list
     * is left unchanged. An empty account or uid is ignored.
     */
    public void saveLogin(String account, String uid, boolean needSave2List) {

        if(!isCacheReady()) {
            return;
        }

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(uid)) {
            return;
        }

        cache.putString("VSG_SDK_SP_LOGIN_ACCOUNT", account);
        cache.putString("VSG_SDK_SP_LOGIN_TOKEN", uid);

        if (needSave2List) {
            saveAccountPair(account, uid);
        }
    }

    public String getPatchVersion() {

        if(!isCacheReady()) {
            return "";
        }

        return cache.getString("VSG_SDK_SP_PATCH_VERSION");
    }

    public void setPatchVersion(String version) {

        if(!isCacheReady()) {
            return;
        }

        cache.putString("VSG_SDK_SP_PATCH_VERSION", version);
    }

    public String getPatchHash() {

        if(!isCacheReady()) {
            return "";
        }

        return cache.getString("VSG_SDK_SP_PATCH_HASH");
    }

    public void setPatchHash(String patchHash) {

        if(!isCacheReady()) {
            return;
        }

        cache.putString("VSG_SDK_SP_PATCH_HASH", patchHash);
    }

    public String getUuid() {

        if(!isCacheReady()) {
            return "";
        }

        return cache.getString("VSG_SDK_SP_UUID");
    }

    public void setUuid(String uuid) {

        if(!isCacheReady()) {
            return;
        }

        cache.putString("VSG_SDK_SP_UUID", uuid);
    }

    /**
     * Moves the account to the front of both lists. For example, names "a,b,c" with tokens
     * "1,2,3", after saving ("b","9"), become "b,a,c" and "9,1,3". Because the lists are stored
     * joined by commas, an account or token that contains a comma would split into extra entries
     * and shift the pairing.
     */
    private void saveAccountPair(String account, String uid) {

        if(!isCacheReady()) {
            return;
        }

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(uid)) {
            return;
        }

        List<String> accountList = getAccountNames();
        List<String> uidList = getAccountTokens();

        if (accountList == null) {
            cache.putString("VSG_SDK_SHARE_PROFERENCE_LIST_ACCOUNT", account);
            cache.putString("VSG_UID_PAIR_", uid);
        } else {

            if (accountList.contains(account)) {
                int index = accountList.indexOf(account);
                accountList.remove(index);
                uidList.remove(index);
            }

            accountList.add(0, account);
            uidList.add(0, uid);

            StringBuffer accountBuffer = new StringBuffer();
            StringBuffer uidBuffer = new StringBuffer();

            // Writes pairs only up to the shorter list's length, so the stored names and tokens
            // stay the same length.
            for (int i = 0; i < accountList.size() && i < uidList.size(); i++) {

                if (i == 0) {
                    accountBuffer.append(accountList.get(i));
                    uidBuffer.append(uidList.get(i));
                } else {
                    accountBuffer.append("," + accountList.get(i));
                    uidBuffer.append("," + uidList.get(i));
                }
            }

            cache.putString("VSG_SDK_SHARE_PROFERENCE_LIST_ACCOUNT", accountBuffer.toString());
            cache.putString("VSG_UID_PAIR_", uidBuffer.toString());
        }
    }

    /**
     * Pairs names and tokens by index and stops at the shorter list. It returns an empty list when
     * the cache is not ready or nothing is stored.
     */
    public List<Mgyu666User> getAccountList() {

        List<Mgyu666User> users = new ArrayList<Mgyu666User>();

        if(!isCacheReady()) {
            return users;
        }

        List<String> accountList = getAccountNames();
        List<String> uidList = getAccountTokens();

        if (accountList == null) {
            users = null;
        } else {

            for (int i = 0; i < accountList.size() && i < uidList.size(); i++) {
                Mgyu666User user = new Mgyu666User();
                user.setAccount(accountList.get(i));
                user.setToken(uidList.get(i));
                users.add(user);
            }
        }

        return users;
    }

    public boolean hasAccountList() {

        if(!isCacheReady()) {
            return false;
        }

        String accountStr = cache.getString("VSG_SDK_SHARE_PROFERENCE_LIST_ACCOUNT");
        // Checks only the raw names string, so after saveAccountList with an empty list this
        // returns false.
        if (accountStr == null || accountStr.length() == 0) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Overwrites both strings with the given users in the given order; there is no merging with
     * the existing list and no removal of duplicates.
     */
    public void saveAccountList(List<Mgyu666User> accountList) {

        if(!isCacheReady()) {
            return;
        }

        if (accountList == null) {
            return;
        }

        StringBuffer accountBuffer = new StringBuffer();
        StringBuffer uidBuffer = new StringBuffer();

        for (Mgyu666User account : accountList) {

            if (accountBuffer.length() == 0) {
                accountBuffer.append(account.getAccount());
                uidBuffer.append(account.getToken());
            } else {
                accountBuffer.append("," + account.getAccount());
                uidBuffer.append("," + account.getToken());
            }
        }

        cache.putString("VSG_SDK_SHARE_PROFERENCE_LIST_ACCOUNT", accountBuffer.toString());
        cache.putString("VSG_UID_PAIR_", uidBuffer.toString());
    }

    public void clearLogin() {

        if(!isCacheReady()) {
            return;
        }

        cache.remove("VSG_SDK_SP_LOGIN_ACCOUNT");
        cache.remove("VSG_SDK_SP_LOGIN_TOKEN");
    }

    /**
     * Clears the current login only if it belongs to the given account. The recent-accounts list
     * is not touched.
     */
    public void clearLoginAccount(String account) {

        if(!isCacheReady()) {
            return;
        }

        String accountStr = cache.getString("VSG_SDK_SP_LOGIN_ACCOUNT");
        if (accountStr != null && accountStr.equals(account)) {
            cache.remove("VSG_SDK_SP_LOGIN_ACCOUNT");
            cache.remove("VSG_SDK_SP_LOGIN_TOKEN");
        }
    }

    /**
     * An empty stored string gives an empty list. String.split drops trailing empty pieces, so
     * "a,b," reads as ["a","b"].
     */
    private List<String> getAccountNames() {

        List<String> accountList = new ArrayList<String>();

        if(!isCacheReady()) {
            return accountList;
        }

        String accountStr = cache.getString("VSG_SDK_SHARE_PROFERENCE_LIST_ACCOUNT");
        if (!accountStr.equalsIgnoreCase("")) {
            String[] accountArray = accountStr.split(",");
            for (String str : accountArray) {
                accountList.add(str);
            }
        }

        return accountList;
    }

    private List<String> getAccountTokens() {

        List<String> uidList = new ArrayList<String>();

        if(!isCacheReady()) {
            return uidList;
        }

        String uidStr = cache.getString("VSG_UID_PAIR_");
        if (!uidStr.equalsIgnoreCase("")) {
            String[] accountArray = uidStr.split(",");
            for (String str : accountArray) {
                uidList.add(str);
            }
        }

        return uidList;
    }

    public void saveRealNameNoticeTime(String uid) {

        if(!isCacheReady()) {
            return;
        }

        // One key per uid, for example "YX3X_SDK_SP_REAL_NAME_NOTICE_TIME_42". It holds the
        // wall-clock time in milliseconds at the moment of saving.
        cache.putLong("YX3X_SDK_SP_REAL_NAME_NOTICE_TIME_" + uid, Long.valueOf(System.currentTimeMillis()));
    }

    public Long getRealNameNoticeTime(String uid) {

        if(!isCacheReady()) {
            // -1 marks only the not-ready case. For a uid never saved, the value comes from
            // PrefStore.getLong.
            return -1L;
        }

        return cache.getLong("YX3X_SDK_SP_REAL_NAME_NOTICE_TIME_" + uid);
    }

    /**
     * Wraps one key, URL and path in two single-entry maps and passes them to saveMsgIconList.
     */
    public void saveMsgIcon(String key, String url, String path) {

        Map<String, String> urlMap = new HashMap<>();
        Map<String, String> pathMap = new HashMap<>();

        urlMap.put(key, url);
        pathMap.put(key, path);

        Logger.info("saveMsgIcon======================key："+key + "  url："+url + "  path："+path);

        saveMsgIconList(urlMap, pathMap);
    }

    /**
     * Each icon key maps to two entries, "icon-list-<key>-url" and "icon-list-<key>-path". Only
     * keys in urlMap are visited, so pathMap entries without a matching URL are ignored. For
     * example, if stored URL U1 has path P1 and U2 is saved without a path, the URL becomes U2 and
     * P1's entry is removed.
     */
    public void saveMsgIconList(Map<String, String> urlMap, Map<String, String> pathMap) {

        if(!isCacheReady()) {
            return;
        }

        if (urlMap == null) {
            return;
        }

        if (pathMap == null) {
            return;
        }

        Logger.info("saveMsgIconList======================："+urlMap.size());

        for (String key : urlMap.keySet()) {

            String urlKey = "icon-list-"+key+"-url";
            String pathKey = "icon-list-"+key+"-path";

            String preUrl = cache.getString(urlKey);
            String url = urlMap.get(key);

            Logger.info("saveMsgIconList======================urlKey："+urlKey + "  pathKey："+pathKey + "  preUrl："+preUrl + "  url："+url);

            if (TextUtils.isEmpty(preUrl)) {

                cache.putString(urlKey, url);

                if (pathMap.containsKey(key)) {

                    cache.putString(pathKey, pathMap.get(key));

                } else {

                    cache.remove(pathKey);
                }

            } else {

                // With the same URL, a missing path keeps the stored one, so saving again without
                // a path does not forget a file that was already downloaded.
                if (preUrl.equals(url)) {

                    if (pathMap.containsKey(key)) {

                        cache.putString(pathKey, pathMap.get(key));
                    }

                } else {

                    cache.putString(urlKey, url);

                    if (pathMap.containsKey(key)) {

                        cache.putString(pathKey, pathMap.get(key));

                    } else {

                        cache.remove(pathKey);
                    }
                }
            }
        }
    }

    /**
     * Returns key to URL for each icon that still needs downloading. Entries whose stored URL
     * matches and whose file still exists are left out. If the file is gone, its path entry is
     * cleared. If the URL has changed, both entries are cleared and the old file is deleted. For
     * example, a stored U1/P1 requested again as U2 deletes P1 and returns U2. Returns null when
     * the cache is not ready or urlMap is null.
     */
    public Map<String, String> getMsgIconsToLoad(Map<String, String> urlMap) {

        if(!isCacheReady()) {
            return null;
        }

        if (urlMap == null) {
            return null;
        }

        Logger.info("getHasToLoadMsgIconList======================：");

        Iterator iterator = urlMap.keySet().iterator();
        Map<String, String> toLoadMap = new HashMap<>();

        while (iterator.hasNext()) {
            String key = (String)iterator.next();

            String urlKey = "icon-list-"+key+"-url";
            String pathKey = "icon-list-"+key+"-path";

            String preUrl = cache.getString(urlKey);
            String prePath = cache.getString(pathKey);
            String url = urlMap.get(key);

            Logger.info("getHasToLoadMsgIconList======================urlKey："+urlKey + "  pathKey："+pathKey + "  preUrl："+preUrl + "  url："+url);

            if (!TextUtils.isEmpty(preUrl)) {

                if (preUrl.equals(url)) {

                    if (TextUtils.isEmpty(prePath)) {

                        toLoadMap.put(key, url);

                    } else {

                        if (!FileUtils.fileExists(prePath)) {

                            cache.remove(pathKey);
                            toLoadMap.put(key, url);
                        }
                    }

                } else {

                    // Also removing the URL entry means the next saveMsgIcon for this key takes
                    // the branch for a key with no stored URL.
                    cache.remove(urlKey);
                    cache.remove(pathKey);

                    if (!TextUtils.isEmpty(prePath)) {

                        FileUtils.deleteFile(prePath);
                    }

                    toLoadMap.put(key, url);
                }

            } else {

                cache.remove(pathKey);
                toLoadMap.put(key, url);
            }
        }

        return toLoadMap;
    }

    /**
     * Returns a path only when the file is still present. Otherwise it clears the path entry and
     * keeps the URL entry, so the next getMsgIconsToLoad reports the icon for download again.
     */
    public String getMsgIconPath(String key) {

        if(!isCacheReady()) {
            return null;
        }

        if (key == null) {
            return null;
        }

        String pathKey = "icon-list-"+key+"-path";
        String path = cache.getString(pathKey);

        Logger.info("getMsgIconPath======================key："+pathKey + "  path："+path);

        if (TextUtils.isEmpty(path)) {

            return null;

        } else {

            if (FileUtils.fileExists(path)) {

                return path;

            } else {

                Logger.info("getMsgIconPath======================remove："+pathKey + "  path："+path);
                cache.remove(pathKey);

                return null;
            }
        }
    }
}
