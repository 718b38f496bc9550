package app.talralor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pritedex.sdk.base.BaseSDKImpl;
import com.pritedex.sdk.base.RunConfig;

/**
 * Forced update: shows the server's update text; its button downloads the patch, which is loaded
 * at the next start.
 */
class HotfixDialog extends SingleDialog implements View.OnClickListener {

	/**
	 * The layout and view ids are looked up by name in the app's package, so renaming them in the
	 * resources needs the same strings here.
	 */
	public HotfixDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceUtil.getResourceId(context, "layout", "sdk_hotfix_dialog"));

		((TextView) findViewById(ResourceUtil.getResourceId(context, "id", "sdk_hotfix_dialog_body")))
				.setText(RunConfig.SDK_UPDATE_BODY);
		findViewById(ResourceUtil.getResourceId(context, "id", "sdk_hotfix_dialog_btn")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog closes before the download starts, and nothing here waits for the patch.
		cancel();
		BaseSDKImpl.getInstance().downloadPatch();
	}

	/**
	 * The update is forced: the back key does not close the dialog.
	 */
	@Override
	public void onBackPressed() {
	}
}
