package app.talralor;

import android.graphics.drawable.Drawable;

/**
 * 悬浮菜单中的一项：显示为一张图片，点击时执行 onClick
 */
public abstract class FloatMenuItem {
    final Drawable drawable;

    /**
     * The constructor is package-private, so subclasses can only be made in this package.
     */
    FloatMenuItem(Drawable drawable) {
        this.drawable = drawable;
    }

    public abstract void onClick();
}
