/*
 * Posts the notice request and passes the announcement HTML from the reply to the caller's
 * callback. The reply's content field is itself a JSON string, and its result code picks which of
 * data.html and data.endhtml are delivered, and in which order. Parse errors and network errors
 * are only logged, so the callback may never be called.
 */
package app.talralor;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class GameNoticeService {
	public interface GameNoticeCallback {
		/**
		 * 公告开始
		 */
		public void noticeOnStart(String html);

		/**
		 * 公告结束
		 */
		public void noticeOnEnd(String html);

	}

	public static void fetchGameNotice(final GameNoticeCallback callback) {

		// A null callback skips the request entirely.
		if (callback == null) {
			return;
		}
		HttpRequest.postRequest(Constant.VSG_GAME_NOTICE, RequestParams.noticeParams(),
			new Mgyu666SDKCallback() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(JSONObject response) {
					try {
						JSONObject jsonObject = new JSONObject(response.getString("content"));
						int state = jsonObject.getInt("result");
						Logger.debug("GameNotice", "===========notice onSuccess: " + jsonObject);
						// Result 0 delivers the start notice, 1 the end notice, and 2 both, with
						// start first; any other code calls nothing.
						switch (state) {

							case 0:
								String html0 = new JSONObject(
									jsonObject.get("data").toString()).get("html").toString();

								callback.noticeOnStart(html0);

								break;
							case 1:
								String html1 = new JSONObject(
									jsonObject.get("data").toString()).get("endhtml").toString();

								callback.noticeOnEnd(html1);

								break;
							case 2:
								String html2 = new JSONObject(
									jsonObject.get("data").toString()).get("html").toString();

								callback.noticeOnStart(html2);

								String html3 = new JSONObject(
									jsonObject.get("data").toString()).get("endhtml").toString();
								callback.noticeOnEnd(html3);

								break;
							default:
								break;
						}
					} catch (JSONException e) {
						Logger.error("游戏通知请求解析错误:" + e.toString());
						e.printStackTrace();
					} catch (Exception e) {
						Logger.error("游戏通知请求解析错误2:" + e.toString());
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(JSONObject response) {
					// Neither callback method runs on failure, so callers get no signal that the
					// request has ended.
					Logger.error("游戏通知请求网络错误:" + response);
				}
			});
	}
}
