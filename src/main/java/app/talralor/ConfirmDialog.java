/*
 * Asks the user to confirm a message: the constructor's text is shown in the sdk_txt_dialog
 * layout, and either button reports to the listener and then closes the dialog.
 */
package app.talralor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ConfirmDialog extends SingleDialog implements View.OnClickListener {
    private String text;
    /**
     * May be null; either button then only closes the dialog.
     */
    private ConfirmListener listener;

    public interface ConfirmListener {

        void onConfirm();

        void onCancel();
    }

    public ConfirmDialog(Context context, ConfirmListener listener, String text) {
        super(context);
        this.text = text;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResId(context, "layout", "sdk_txt_dialog"));
        findViewById(ResourceUtil.getResId(context, "id", "sdk_txt_dialog_btn_ok")).setOnClickListener(this);
        findViewById(ResourceUtil.getResId(context, "id", "sdk_txt_dialog_btn_cancel")).setOnClickListener(this);
        ((TextView) findViewById(ResourceUtil.getResId(context, "id", "sdk_txt_dialog_info"))).setText(text);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getResId(context, "id", "sdk_txt_dialog_btn_cancel")) {
            // The listener is told of the choice before cancel runs, so anything it does happens
            // while this dialog is still showing.
            if (listener != null) {
                listener.onCancel();
            }
            cancel();
        } else if (v.getId() == ResourceUtil.getResId(context, "id", "sdk_txt_dialog_btn_ok")) {
            if (listener != null) {
                listener.onConfirm();
            }
            cancel();
        }
    }
}
