/*
 * Asks the server whether the game is open and reports the answer through ServerStateCallback.
 * onRequestStart fires when the request begins. On success or failure, onRequestEnd runs first,
 * followed by onServerClose, onServerNormal, onDataParseError or onRequestError.
 */
package app.talralor;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerStateService {

	public interface ServerStateCallback {
		/**
		 * 请求开始时的回调
		 */
		public void onRequestStart();

		/**
		 * 请求结束时的回调
		 */
		public void onRequestEnd();

		/**
		 * 服务器正常
		 */
		public void onServerNormal();

		/**
		 * 服务器关闭
		 */
		public void onServerClose(String html);

		/**
		 * 请求失败
		 */
		public void onRequestError();

		/**
		 * 返回数据解析错误
		 */
		public void onDataParseError();
	}

	/**
	 * 检测游戏服务器是否开启关闭
	 * @param callback
	 */
	public static void checkServerState(final ServerStateCallback callback) {

		HttpRequest.getRequest(Constant.VSG_GAME_CLEARANCE, RequestParams.deviceQueryString(),
			new Mgyu666SDKCallback() {
				@Override
				public void onStart() {
					callback.onRequestStart();
				}

				@Override
				public void onSuccess(JSONObject response) {
					callback.onRequestEnd();
					try {

						JSONObject jsonObject = new JSONObject(response.getString("content"));
						// result is compared as text: "-6" means closed, and its data.html is
						// passed on; any other code counts as normal.
						String serverState = jsonObject.getString("result");
						Logger.log("===========Mgyu666CheckServerStateService: "
							+ jsonObject.toString());
						switch (serverState) {
							case "-6":
								String html = new JSONObject(
									jsonObject.get("data").toString()).get("html").toString();
								callback.onServerClose(html);
								break;

							default:
								// The normal branch also needs data: a reply without it throws and
								// ends in onDataParseError instead of onServerNormal.
								JSONObject obj = new JSONObject(
									jsonObject.get("data").toString());
								//	存储客户端ip
								if (obj.has("ip")) {
									RunConfig.client_ip = obj.get("ip").toString();
								}
								callback.onServerNormal();
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						callback.onDataParseError();
					} catch (Exception e) {
						// Exceptions thrown by the callback methods themselves also land here and
						// trigger onDataParseError.
						e.printStackTrace();
						callback.onDataParseError();
					}
				}

				@Override
				public void onFailure(JSONObject response) {
					callback.onRequestEnd();
					callback.onRequestError();
				}
			});
	}
}
