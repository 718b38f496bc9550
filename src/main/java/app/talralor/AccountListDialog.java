/*
 * Lists the accounts bound to a verified phone number, each with its avatar, and opens a
 * set-password dialog for the chosen one. The caller passes in the account-to-avatar-URL map and a
 * hash. onCreate sets the layout, loadUrlMap reads the saved URL-to-path map, and populateList
 * builds one clickable row per account, showing avatars found on disk and queueing the rest.
 * loadHeadImages downloads the queued avatars, merges and saves their paths, and redraws rows by
 * the URL kept in each image view's tag. The hash is passed unchanged to SetPasswordDialog
 * together with the chosen account.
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

public class AccountListDialog extends SingleDialog implements
		View.OnClickListener {

	/**
	 * The constructor replaces this map with the caller's; it must be non-null, because
	 * populateList iterates its keys.
	 */
	private Map<String, String> accounts = new HashMap<String, String>(); // 帐号对应账号对应的头像url
	private Map<String, String> urlToPath = new HashMap<String, String>(); // 头像url对应临时存储头像的文件路径
	private ImageButton closeButton;
	private LinearLayout accountListLayout;
	/**
	 * Not read here except to pass it on to SetPasswordDialog.
	 */
	private String hash;
	private HttpRequest request;

	/**
	 * Holds the avatar URLs that have no local file, each once, so shared URLs download once.
	 */
	private List<String> pendingImages = new ArrayList<String>();
	/**
	 * While true, loadHeadImages returns without starting another download.
	 */
	private boolean loadingImages = false;

	public AccountListDialog(Context context, String hash,
			Map<String, String> accounts) {
		super(context);
		this.accounts = accounts;
		this.hash = hash;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before initViews, because findViewById searches this layout.
		this.setContentView(ResourceUtil.getResourceId(context, "layout",
				"sdk_account_find_psw_list"));

		initViews();

		loadUrlMap();
	}

	private void initViews() {
		closeButton = findViewById(ResourceUtil.getResourceId(
				context, "id", "sdk_top_bar_btn_close_acc_list"));
		accountListLayout = findViewById(ResourceUtil
				.getResourceId(context, "id", "sdk_find_acc_list_layout"));
		// Leaves only the rows built by populateList, which the refresh loop expects to contain
		// the image view.
		accountListLayout.removeAllViews();
		closeButton.setOnClickListener(this);
	}

	private void loadUrlMap() {
		// 读取url to path信息
		urlToPath = BackgroundFileSaver
				.readMap(Constant.PRITEDEX_SDK_LF_FILE_URL_TO_PATH);
		// A null from readMap becomes an empty map, so every avatar URL is queued.
		urlToPath = urlToPath != null ? urlToPath : new HashMap<String, String>();
		populateList();
	}

	/**
	 * Reuses the history item layout and ids, so the refresh loop finds the same image view. For
	 * example, with one account whose URL has a saved, decodable file and another whose URL has
	 * none, the first row shows its avatar and pendingImages holds only the second URL.
	 */
	private void populateList() {
		LayoutInflater inflater = LayoutInflater.from(context);
		Iterator<String> itr = accounts.keySet().iterator();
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
			String url = accounts.get(account);
			itemTextView.setText(account);
			// The URL kept in the tag is how loadHeadImages matches this row to its downloaded
			// path.
			itemImage.setTag(url);
			String path = urlToPath.get(url);
			// A saved path whose file is gone counts as not downloaded.
			if (!TextUtils.isEmpty(path)
					&& BackgroundFileSaver.fileExists(path)) {
				image = null;
				try {
					FileInputStream in = new FileInputStream(path);
					image = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (image != null) {
					itemImage.setImageBitmap(image);
				}
			} else {
				// 没有本地图片，说明该帐号的头像没下载，加入列表
				if (!pendingImages.contains(url)) {
					pendingImages.add(url);
				}
			}

			// onClick reads this tag back as the account id to reset.
			itemLayout.setTag(account);
			itemLayout.setOnClickListener(this);
			accountListLayout.addView(itemLayout);
		}
		// Called after all rows are added, so the download refresh covers every row.
		loadHeadImages();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getResourceId(context, "id",
				"sdk_top_bar_btn_close_acc_list")) {
			if (request != null) {
				request.close();
				request = null;
			}
			OpLogReporter.getInstance().addPositionLog(
					OPLogEnums.OPPosition_FPA.jbcl);
			LoginDialog dialog = new LoginDialog(context);
			dialog.show();
			this.cancel();
		} else {
			OpLogReporter.getInstance().addPositionLog(
					OPLogEnums.OPPosition_FPA.jla);
			// The account id and the hash from the phone check together identify which password to
			// set.
			String accountId = (String) v.getTag();
			SetPasswordDialog dialog = new SetPasswordDialog(context, hash, accountId);
			dialog.show();
			this.cancel();
		}
	}

	/**
	 * Downloads the queued URLs, records each url/path pair from urls_to_path, saves the map, then
	 * redraws every row whose URL now has an existing file.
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

							for (int i = 0; i < accountListLayout
									.getChildCount(); i++) {
								View child = accountListLayout.getChildAt(i);
								ImageView imageView = (ImageView) child
										.findViewById(ResourceUtil
												.getResourceId(context, "id",
														"sdk_his_acc_item_img"));
								String url = (String) imageView.getTag();
								String path = urlToPath.get(url);
								if (!TextUtils.isEmpty(path)
										&& BackgroundFileSaver
												.fileExists(path)) {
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
						// Only logged; rows keep the image set by the layout.
						Logger.info("头像图片加载失败：" + response.toString());
					}

					@Override
					public void onStart() {
						
					}

				});
	}

}
