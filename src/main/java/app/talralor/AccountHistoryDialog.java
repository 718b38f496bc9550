/*
 * Shows a dialog listing accounts that logged in before, each with its avatar, and hands the
 * chosen account to a login dialog. onCreate sets the layout, then loadAccounts reads the saved
 * account-to-URL map. When that map is empty, requestHistory fetches the list over HTTP, saves it
 * and builds the rows; otherwise the saved URL-to-path map is read and the rows are built at once.
 * populateList shows avatars already on disk and queues the rest, and loadHeadImages downloads the
 * queued ones, records their paths and refreshes the rows. The close button sets the request field
 * to null, and the HTTP callbacks check it, so a late reply does nothing.
 */
package app.talralor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;
import com.sdk.gson.models.OPLogEnums;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AccountHistoryDialog extends SingleDialog implements View.OnClickListener {

	/**
	 * loadAccounts replaces this map with the saved one; requestHistory fills it from the server
	 * response. The keys become the row labels and the row click tags.
	 */
	private Map<String, String> accountToUrl = new HashMap<String, String>(); // 帐号对应账号对应的头像url
	/**
	 * Read from disk only when saved accounts exist. Otherwise it stays empty, so every avatar is
	 * queued, and it grows from the download results before being saved.
	 */
	private Map<String, String> urlToPath = new HashMap<String, String>(); // 头像url对应临时存储头像的文件路径
	private ImageButton closeButton;
	private LinearLayout accountListLayout;
	/**
	 * Set only by requestHistory. The HTTP callbacks treat a non-null value as permission to touch
	 * the UI.
	 */
	private HttpRequest request;

	/**
	 * Holds the avatar URLs that have no readable local file, each URL once, so two accounts that
	 * share one URL cause a single download.
	 */
	private List<String> pendingImages = new ArrayList<String>();
	/**
	 * Set true when a download starts; while it is true, loadHeadImages returns at once.
	 */
	private boolean loadingImages = false;

	public AccountHistoryDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The content view must be set before initViews, because findViewById searches this
		// layout.
		this.setContentView(ResourceUtil.getResourceId(context, "layout",
				"sdk_account_history_account"));

		initViews();

		loadAccounts();
	}

	private void initViews() {
		closeButton = findViewById(ResourceUtil.getResourceId(
				context, "id", "sdk_top_bar_btn_close_his_acc"));
		accountListLayout = findViewById(ResourceUtil
				.getResourceId(context, "id", "sdk_his_acc_layout"));

		// Clears any children declared in the layout, so the refresh loop in loadHeadImages meets
		// only rows built by populateList.
		accountListLayout.removeAllViews();

		closeButton.setOnClickListener(this);
	}

	private void loadAccounts() {
		// 读取曾经登陆的帐号头像信息，有则加载，无则拉取数据
		accountToUrl = BackgroundFileSaver
				.readMap(Constant.PRITEDEX_SDK_LF_FILE_ACCOUNT_TO_URL);
		// readMap can yield null; it is replaced with an empty map so that the size check below
		// works.
		accountToUrl = accountToUrl != null ? accountToUrl
				: new HashMap<String, String>();
		// No saved history means the list comes from the server. urlToPath is not read in that
		// case.
		if (accountToUrl.size() == 0) {
			requestHistory();
		} else {
			// 读取url to path信息
			urlToPath = BackgroundFileSaver
					.readMap(Constant.PRITEDEX_SDK_LF_FILE_URL_TO_PATH);
			urlToPath = urlToPath != null ? urlToPath
					: new HashMap<String, String>();
			populateList();
		}
	}

	/**
	 * Builds one row per account from the shared item layout. For example, accounts a and b share
	 * URL A, which has no file, and account c has URL B with a saved file: B is decoded at once,
	 * and pendingImages ends up as [A].
	 */
	private void populateList() {
		LayoutInflater inflater = LayoutInflater.from(context);
		Iterator<String> itr = accountToUrl.keySet().iterator();
		while (itr.hasNext()) {
			View itemLayout = inflater
					.inflate(
							ResourceUtil.getResourceId(context, "layout",
									"sdk_account_history_account_item"), null);
			ImageView itemImage = itemLayout.findViewById(ResourceUtil
					.getResourceId(context, "id", "sdk_his_acc_item_img"));
			TextView itemTextView = (TextView) itemLayout
					.findViewById(ResourceUtil.getResourceId(context, "id",
							"sdk_his_acc_item_txt"));
			Bitmap image;
			String account = itr.next();
			String url = accountToUrl.get(account);
			itemTextView.setText(account);
			// The URL kept in the tag lets loadHeadImages match this row to its downloaded path
			// later.
			itemImage.setTag(url);
			String path = urlToPath.get(url);
			// Both conditions are needed: a saved path whose file was deleted sends the URL back
			// to the download queue.
			if (!TextUtils.isEmpty(path) && BackgroundFileSaver.fileExists(path)) {
				image = null;
				try {
					FileInputStream in = new FileInputStream(path);
					image = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// decodeStream returns null for undecodable data; the image view then keeps the
				// image set by the layout.
				if (image != null) {
					itemImage.setImageBitmap(image);
				}
			} else {
				// 没有本地图片，说明该帐号的头像没下载，加入列表
				if (!pendingImages.contains(url)) {
					pendingImages.add(url);
				}
			}

			// onClick reads this tag back as the username to prefill the login dialog.
			itemLayout.setTag(account);
			itemLayout.setOnClickListener(this);
			accountListLayout.addView(itemLayout);
		}
		// Started only after all rows are added, so the refresh loop in the download callback
		// covers every row.
		loadHeadImages();
	}

	@Override
	public void onClick(View v) {
		// Only the close button is matched by id; any other view using this listener is an account
		// row.
		if (v.getId() == ResourceUtil.getResourceId(context, "id",
				"sdk_top_bar_btn_close_his_acc")) {
			// The request is closed and set to null so the null checks in the callbacks stop a
			// late reply from acting.
			if (request != null) {
				request.close();
				request = null;
			}
			OpLogReporter.getInstance().addPositionLog(
					OPLogEnums.OPPosition_FA.hbcl);
			
			 LoginDialog dialog = new LoginDialog(context); // 返回登陆界面
			 dialog.show();
			cancel();
		} else {
			OpLogReporter.getInstance().addPositionLog(
					OPLogEnums.OPPosition_FA.hla);
			// The row tag set in populateList holds the account name.
			String username = (String) v.getTag();
			LoginDialog dialog = new LoginDialog(context, username);
			dialog.show();
			cancel();
		}
	}

	/**
	 * Posts appID, a timestamp and an encrypted JSON body with uuid and gameid, then fills
	 * accountToUrl from the reply.
	 */
	private void requestHistory() {
		List<NameValuePair> params = new ArrayList<>();
		String timestamp = Long.toString(DeviceInfo.getTimestamp());
		params.add(new KeyValue("appID", RunConfig.appID));
		params.add(new KeyValue("timestamp", timestamp));

		String data = "{\"uuid\":\"" + RunConfig.uuid + "\",\"gameid\":\"" + RunConfig.gameID + "\"}";
		String encryptData = DataEncryptor.encrypt(data);
		params.add(new KeyValue("data", encryptData));
		Logger.info("post:" + params.toString());

		
		
		
		// The returned handle is kept in request; the callbacks below act only while it is
		// non-null.
		request = HttpRequest.postRequest(Constant.HTTP_GET_HISTOTY_ACCOUNT, params, new Mgyu666SDKCallback() {

			@Override
			public void onStart() {
				showProgress("正在获取信息...");
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (request != null) {
					dismissProgress();
					try {
						// The reply nests a JSON string under "content". A result of 0 means
						// success, and its "data" decrypts to an array of objects with username
						// and pic.
						JSONObject content = new JSONObject(response.getString("content"));
						int result = content.getInt("result");
						if (result == 0) {
							String orgData = content.getString("data");
							orgData = DataEncryptor.decrypt(orgData);
							Logger.info("orgData===>" + orgData);
							JSONArray array = new JSONArray(orgData);
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								// If a username appears twice, the later pic replaces the earlier
								// one.
								accountToUrl.put(obj.getString("username"),
										obj.getString("pic"));
							}

							// Saved before the rows are built, so the next opening of the dialog
							// reads from disk instead of the server.
							BackgroundFileSaver.saveHistoryAccounts(accountToUrl);
							populateList();
						} else {
							showToast(content.getString("msg"));
						}
					} catch (JSONException e) {
						showToast("数据解析失败，请联系示例公司客服");
						Logger.error("获取历史登录信息出错:" + e.toString());
					}
				}
			}

			@Override
			public void onFailure(JSONObject error) {
				if (request != null) {
					dismissProgress();
					Logger.info("历史登录信息获取失败:" + error.toString());
					try {
						String msg = error.getString("msg");
						showToast("历史登录信息获取失败, " + msg);
					} catch (JSONException e) {
						showToast("历史登录信息获取失败!");
						e.printStackTrace();
					}
				}
			}

		});
	}

	/**
	 * Downloads every queued URL into the avatar directory. The success reply carries a
	 * urls_to_path array of url/path pairs; these are merged into urlToPath and saved.
	 */
	private void loadHeadImages() {
		if (loadingImages || pendingImages.size() == 0) {
			return;
		}
		loadingImages = true;
		new FileDownloader().download(pendingImages,
				Constant.PRITEDEX_SDK_LF_DIR_HEAD_IMG,
				new Mgyu666SDKCallback() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(JSONObject response) {
						Logger.info("头像图片加载：" + response.toString());
						try {
							JSONArray array = response
									.getJSONArray("urls_to_path");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								urlToPath.put(obj.getString("url"),
										obj.getString("path"));
							}
							BackgroundFileSaver.saveUrlToPath(urlToPath);

							// Walks every row, not only the pending ones, and redraws any row
							// whose tagged URL now maps to an existing file.
							for (int i = 0; i < accountListLayout
									.getChildCount(); i++) {
								View child = accountListLayout.getChildAt(i);
								ImageView imageView = (ImageView) child
										.findViewById(ResourceUtil.getResourceId(context,
												"id", "sdk_his_acc_item_img"));
								String url = (String) imageView.getTag();
								String path = urlToPath.get(url);
								if (!TextUtils.isEmpty(path)&& BackgroundFileSaver.fileExists(path)) {
									Bitmap image = null;
									try {
										FileInputStream in = new FileInputStream(path);
										image = BitmapFactory.decodeStream(in);
										in.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
									// 更新头像
									if (image != null) {
										imageView.setImageBitmap(image);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(JSONObject response) {
						// Only logged; rows without a file keep the image set by the layout.
						Logger.info("头像图片加载失败：" + response.toString());
					}

				});
	}

}
