/*
 * Base dialog that keeps its context as an Activity and owns one lazily created progress dialog,
 * which showProgress and dismissProgress share and reuse.
 */
package app.talralor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

class BaseDialog extends Dialog {
    protected Context context;
    protected Activity activity;
    private ProgressDialog progress;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        this.activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置该窗口不能被点击以外的区域取消
        setCanceledOnTouchOutside(false);
    }

    /**
     * 显示一条Toast提示内容
     */
    protected void showToast(String message) {
        ToastUtil.show(context, message);
    }

    /**
     * 显示进度对应的消息
     */
    public void showProgress(String message) {
        // Created on first use only; dismissProgress cancels it without clearing the field, so
        // later calls reuse the same instance.
        if (progress == null) {
            progress = new ProgressDialog(context);
        }
        progress.showWithMessage(message);

    }

    /**
     * 取消显示进度
     */
    public void dismissProgress() {
        if (progress != null) {
            progress.cancel();
        }
    }

}
