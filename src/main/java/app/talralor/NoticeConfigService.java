/*
 * Keeps a per-type cache of notice endpoints, filled by config fetches, and shows notices by
 * calling each cached endpoint and passing the returned url or html to a callback. The map is
 * touched by HTTP callbacks and callers alike, so every access is synchronized on it. A dispatch
 * takes a type's list out, and entries come back one by one after their requests finish.
 * fetchNoticeConfig is throttled by lastFetchTime and retryInterval, and each dispatch calls it
 * first.
 */
package app.talralor;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取通知配置，并按类型请求通知
 */
public class NoticeConfigService {
	/**
	 * Maps a notice type to its endpoint entries. A type missing from the map either has no
	 * notices or has its list out on a dispatch.
	 */
	private static Map<String, List<NoticeEntry>> noticeCache = new HashMap<String, List<NoticeEntry>>();

	/**
	 * Only these keys are read from a config reply's data object; any other keys are ignored.
	 */
	private static String[] noticeTypes = new String[] { "level", "login",
		"create_order", "recharge", "redLevel", "redRecharge" };

	/**
	 * -1 means never fetched: now minus -1 exceeds any interval, so the first fetch goes ahead.
	 */
	private static long lastFetchTime = -1;
	/**
	 * Starts at 20 minutes; a successful fetch replaces it with the server's retry_time, which is
	 * given in seconds.
	 */
	private static long retryInterval = 20 * 60 * 1000;
	private static boolean fetching = false;

	/**
	 * After a failed fetch, this allows the next attempt within at most 10 minutes. With a
	 * 20-minute interval, lastFetchTime becomes now minus 10 minutes, so the check passes 10
	 * minutes later; an interval under 10 minutes simply restarts from now.
	 */
	private static void scheduleNextFetch() {
		fetching = false;
		if (retryInterval < 10 * 60 * 1000) {
			lastFetchTime = System.currentTimeMillis();
		} else {
			lastFetchTime = System.currentTimeMillis() - retryInterval + 10 * 60 * 1000;
		}
	}

	public static void fetchNoticeConfig() {
		if (fetching) {
			return;
		}
		if (retryInterval > System.currentTimeMillis() - lastFetchTime) {
			return;
		}

		fetching = true;
		HttpRequest.getRequest(Constant.HTTP_GET_All_NOTICE_CONFIG,
			"game_id=" + RunConfig.gameID, new Mgyu666SDKCallback() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(JSONObject response) {
					synchronized (noticeCache) {
						try {
							JSONObject jsonObject = new JSONObject(response.getString("content"));
							int result = jsonObject.getInt("result");
							Logger.debug("Mgyu666AllNoticeService",
								"getConfig=========== " + jsonObject);
							// A non-zero result retries like a failed fetch.
							if (result == 0) {
								JSONObject data = jsonObject.getJSONObject("data");

								// Each type present in data replaces its cached list wholesale;
								// types absent from the reply keep their current list.
								for (int index = 0; index < noticeTypes.length; index++) {
									if (data.has(noticeTypes[index])) {
										JSONArray array = data.getJSONArray(noticeTypes[index]);
										List<NoticeEntry> noticeArray = new ArrayList<NoticeEntry>();
										for (int j = 0; j < array.length(); j++) {
											JSONObject obj = array.getJSONObject(j);
											NoticeEntry entry = new NoticeEntry();
											entry.url = obj.getString("url");
											if (obj.has("level")) {
												entry.minLevel = obj.getInt("level");
											}
											if (obj.has("max_level")) {
												entry.maxLevel = obj.getInt("max_level");
											}
											if (obj.has("retry_time")) {
												// Per-entry cooldown, converted from seconds to
												// milliseconds: 300 becomes 300000.
												entry.retryInterval = obj.getLong("retry_time") * 1000;
											}
											noticeArray.add(entry);
										}

										noticeCache.put(noticeTypes[index], noticeArray);
									}
								}
								// data.retry_time is required. If it is missing, the exception
								// leads to scheduleNextFetch, but the lists stored above stay in
								// the cache.
								retryInterval = data.getLong("retry_time") * 1000;
								lastFetchTime = System.currentTimeMillis();
								fetching = false;
							} else {
								scheduleNextFetch();
							}
						} catch (JSONException e) {
							scheduleNextFetch();
							Logger.error("联系客服通知服务请求解析错误:" + e.toString());
							e.printStackTrace();
						} catch (Exception e) {
							scheduleNextFetch();
							Logger.error("联系客服通知服务请求解析错误2:" + e.toString());
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(JSONObject response) {
					scheduleNextFetch();
					Logger.error("联系客服通知服务请求网络错误:" + response);
				}
			});
	}

	/**
	 * Fills the same cache from the red-envelope endpoint, reading red level, priority, retry time
	 * and amount instead of a level range. It has no throttling, and failures are only logged.
	 */
	public static void requestRedEnvelopeConfig(String uid, String role_id) {
		HttpRequest.getRequest(Constant.HTTP_GET_RED_ENVELOPE_CONFIG.replace("passport", "gact"),
			"uid=" + uid +
				"&role_id=" + role_id + "&game_id=" + RunConfig.gameID,
			new Mgyu666SDKCallback() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(JSONObject response) {
					synchronized (noticeCache) {
						try {
							JSONObject jsonObject = new JSONObject(response.getString("content"));
							int result = jsonObject.getInt("result");
							if (result == 0) {
								JSONObject data = jsonObject.getJSONObject("data");

								for (int index = 0; index < noticeTypes.length; index++) {
									if (data.has(noticeTypes[index])) {
										JSONArray array = data.getJSONArray(noticeTypes[index]);
										List<NoticeEntry> noticeArray = new ArrayList<NoticeEntry>();
										for (int j = 0; j < array.length(); j++) {
											JSONObject obj = array.getJSONObject(j);
											NoticeEntry entry = new NoticeEntry();
											entry.url = obj.getString("url");
											if (obj.has("level")) {
												entry.redLevel = obj.getInt("level");
											}
											if (obj.has("priority")) {
												entry.priority = obj.getInt("priority");
											}
											if (obj.has("retry_time")) {
												entry.redRetryTime = obj.getInt("retry_time") * 1000;
											}
											if (obj.has("amount")) {
												entry.amount = obj.getInt("amount");
											}
											noticeArray.add(entry);
										}

										noticeCache.put(noticeTypes[index], noticeArray);
									}
								}
							}
						} catch (JSONException e) {
							Logger.error("联系客服通知服务请求解析错误:" + e.toString());
							e.printStackTrace();
						} catch (Exception e) {
							Logger.error("联系客服通知服务请求解析错误2:" + e.toString());
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(JSONObject response) {
					Logger.error("联系客服通知服务请求网络错误:" + response);
				}
			});
	}

	public interface NoticeCallback {
		public void onNotice(String url);
	}

	public static void requestTypedNotice(String type, NoticeCallback cb) {
		dispatchNotice(type, "", 0, cb);
	}

	public static void requestLoginNotice(NoticeCallback cb) {
		// 更新角色等级,确保登陆不处于等级的cd时间
		List<NoticeEntry> levels;
		// Resetting lastNoticeTime to -1 lets any cached level entry show again at once after
		// login; entries out on a dispatch keep their times.
		synchronized (noticeCache) {
			levels = noticeCache.get("level");
			if (levels != null) {
				for (int j = 0; j < levels.size(); j++) {
					NoticeEntry cache = levels.get(j);
					cache.lastNoticeTime = -1;
				}
			}
		}
		dispatchNotice("login", "", 0, cb);
	}

	public static void requestNotice(String type, String role_id, int level,
			NoticeCallback cb) {
		dispatchNotice(type, role_id, level, cb);
	}

	//	当成一个队列在使用,每次只使用一次
	private static void dispatchNotice(String type, String roleId, int level,
			NoticeCallback callback) {
		// May start a config refresh but does not wait for it; this dispatch uses the cache as it
		// currently stands.
		fetchNoticeConfig();
		List<NoticeEntry> entries;
		synchronized (noticeCache) {
			// Removing the list means that a second dispatch of the same type, while requests are
			// still out, finds nothing and gets onNotice(null).
			entries = noticeCache.remove(type);
		}
		if (entries == null) {
			// No notice of this type: the caller goes on as if none was shown (pay opens its page).
			callback.onNotice(null);
			return;
		}

		if (type.equals("level")) {
			long now = System.currentTimeMillis();
			for (int idx = 0; idx < entries.size(); idx++) {
				NoticeEntry cache = entries.get(idx);
				// An entry shows when minLevel <= level < maxLevel and its cooldown has passed.
				// With level 10, max_level 20 and a retry of 300000 ms, level 15 shows once five
				// minutes have passed since the last showing; level 20 never does.
				if (level >= cache.minLevel && level < cache.maxLevel && cache.retryInterval <= now - cache.lastNoticeTime) {
					cache.lastNoticeTime = now;
					// Stamped before the request, so the cooldown runs even if the request fails.
					// If no entry matches, or the list is empty, the callback is not called at
					// all.
					sendNoticeRequest(type, cache, roleId, level, callback);
				} else {
					cacheNoticeEntry(type, cache);
				}
			}

		} else {
			// Other types call every entry, so the callback may run once per entry.
			for (int i = 0; i < entries.size(); i++) {
				NoticeEntry entry = entries.get(i);
				sendNoticeRequest(type, entry, roleId, level,
					callback);
			}
		}
	}

	/**
	 * Calls one entry's endpoint with role, level, user name and game id. A url in the reply is
	 * preferred over html; a non-zero result passes null; a result of 0 with neither field calls
	 * nothing. retry 0 drops the entry until a config reply lists it again; every other outcome,
	 * including parse and network errors, puts it back.
	 */
	private static void sendNoticeRequest(final String type,
			final NoticeEntry cache, String role_id, int level,
			final NoticeCallback callback) {
		HttpRequest.getRequest(cache.url, "role_id=" + role_id +
			"&level=" + level + "&username=" + RunConfig.userName
			+ "&game_id=" + RunConfig.gameID, new Mgyu666SDKCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				try {
					JSONObject jsonObject = new JSONObject(response.getString("content"));
					int result = jsonObject.getInt("result");
					Logger.debug("Mgyu666AllNoticeService", "url:"
						+ cache.url + "   getNotice=========== " + jsonObject);

					if (result == 0) {
						JSONObject data = jsonObject.getJSONObject("data");
						if (data.has("url")) {
							callback.onNotice(data.getString("url"));
						} else if (data.has("html")) {
							callback.onNotice(data.getString("html"));
						}
						if (data.has("retry")) {
							if (data.getInt("retry") == 0) {
								return;
							}
						}
					} else {
						callback.onNotice(null);
					}
				} catch (JSONException e) {
					Logger.error("联系客服通知服务请求解析错误:" + e.toString());
					e.printStackTrace();
				} catch (Exception e) {
					Logger.error("联系客服通知服务请求解析错误2:" + e.toString());
					e.printStackTrace();
				}
				cacheNoticeEntry(type, cache);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(JSONObject response) {
				Logger.error("联系客服通知服务请求网络错误:" + response);
				cacheNoticeEntry(type, cache);
			}
		});
	}

	/**
	 * Appends to the type's list, creating it if a dispatch removed it. An entry whose url the list
	 * already holds (a config fetched meanwhile) is not added twice.
	 */
	private static void cacheNoticeEntry(String type, NoticeEntry cache) {
		synchronized (noticeCache) {
			if (noticeCache.get(type) == null) {
				List<NoticeEntry> entries = new ArrayList<NoticeEntry>();
				noticeCache.put(type, entries);
			}
			// Matching by url means that when a refreshed list already holds this endpoint, the
			// returned entry and its lastNoticeTime are dropped in favour of the new one.
			for (NoticeEntry entry : noticeCache.get(type)) {
				if (entry.url.equals(cache.url)) {
					return;
				}
			}

			noticeCache.get(type).add(cache);
		}
	}
}
