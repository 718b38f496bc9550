/*
 * Modal progress dialog with one message line, styled from the sdk_dialog resources, ignoring
 * touches outside it and the back key.
 */
package app.talralor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 添加进度框
 */
public class ProgressDialog extends Dialog {

    protected Context context;

    private TextView messageView;

    public ProgressDialog(Context context) {
        super(context, ResourceUtil.getResId(context, "style", "sdk_dialog"));
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtil.getResId(context, "layout", "sdk_progress_dialog"));
        // messageView exists only after onCreate, which Dialog runs on the first show().
        messageView = findViewById(ResourceUtil.getResId(context, "id", "sdk_progress_msg"));
    }

    public void showWithMessage(String message) {
        try {
            // show() comes first so that onCreate has set messageView; any exception, such as a
            // window that cannot be added, is printed and swallowed.
            show();
            messageView.setText(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 忽略返回键
     */
    @Override
    public void onBackPressed() {

    }


}
