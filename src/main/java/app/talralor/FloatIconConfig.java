package app.talralor;

import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * 悬浮图标样式：尺寸、图片和默认位置
 */
public class FloatIconConfig {
    public final int size; // 图标边长，像素
    public final Drawable drawable;
    public final Position position; // RunConfig.popPosition 未设置(0)时使用

    public FloatIconConfig(int size, Drawable drawable, Position position) {
        this.size = size;
        this.drawable = drawable;
        this.position = position;
    }

    /**
     * 屏幕上的位置，以 android.view.Gravity 表示
     */
    public enum Position {
        LEFT_CENTER(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        public final int gravity;

        /**
         * FloatView.replayEnterAnimation uses this gravity when RunConfig.popPosition is 0.
         */
        Position(int gravity) {
            this.gravity = gravity;
        }
    }
}
