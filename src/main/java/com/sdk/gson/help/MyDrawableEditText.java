/*
 * An EditText whose left compound drawable swaps its image as focus changes and whose right
 * compound drawable alternates between two images on each tap, with tap callbacks for either side.
 * Image ids and the two enabling flags come from XML attributes matched by name in init, or from
 * setters that resolve mipmap or drawable names through ResourceUtil. onTouchEvent claims an
 * ACTION_DOWN that lands over a side drawable and records the side in isClickRight or isClickLeft.
 * On the matching ACTION_UP it applies the image toggle and notifies the listeners, then clears
 * that flag. While an enabling flag is false, focus or taps leave that side's image unchanged.
 */
package com.sdk.gson.help;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.talralor.ResourceUtil;

public class MyDrawableEditText extends EditText {

    /**
     * There are three separate listeners; setting any one of them makes ACTION_DOWN hit-test that
     * side even when DROnClickEven is false.
     */
    private OnDrawableLeftListener mLeftListener;
    private OnDrawableRightListener mRightListener;
    private OnDrawableListener drawableListener; //左右DR点击监听
    /**
     * These are indices into the four-element array from getCompoundDrawables, which is ordered
     * left, top, right, bottom.
     */
    final int DRAWABLE_LEFT = 0;
    final int DRAWABLE_TOP = 1;
    final int DRAWABLE_RIGHT = 2;
    final int DRAWABLE_BOTTOM = 3;
    private boolean DLOnFocusEven = false; //DL是否能响应焦点事件，默认false不响应
    private boolean DROnClickEven = false; //DR是否能响应点击事件，默认false不响应
    /**
     * -1 means no image is set; changeDL and changeDR then keep the drawable currently shown.
     */
    private int DLImgOnFocusId = -1; //获得焦点DL图片id
    private int DLImgDefaultId = -1; //DL失去焦点时还原图片id
    private int DRImgOnClickId = -1; //DR点击时图片id
    private int DRImgDefaultId = -1; //DR未点击图片id
    /**
     * This does not describe the image now shown: true means the next tap shows the clicked image,
     * and changeDR flips it after every handled tap.
     */
    private boolean showDefaultDR = true; //默认显示未点击DR
    /**
     * Set on ACTION_DOWN over a side drawable and read on the following ACTION_UP; cleared on that
     * UP or on CANCEL.
     */
    private boolean isClickRight = false;
    private boolean isClickLeft = false;

    /**
     * Only this constructor skips init, so a view built in code starts with both features off and
     * every image id at -1 until the setters are called.
     */
    public MyDrawableEditText(final Context context) {
        super(context);
    }

    public MyDrawableEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MyDrawableEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public MyDrawableEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * getAttributeBooleanValue and getAttributeResourceValue fall back to false and -1 when the
     * value cannot be read as that type.
     */
    private void init(AttributeSet attrs) {
        int count = attrs.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attrName = attrs.getAttributeName(i);
            if ("DLOnFocusEven".equals(attrName)) {
                DLOnFocusEven = attrs.getAttributeBooleanValue(i, false);
            }
            if ("DROnClickEven".equals(attrName)) {
                DROnClickEven = attrs.getAttributeBooleanValue(i, false);
            }
            if ("DLImgOnFocusId".equals(attrName)) {
                DLImgOnFocusId = attrs.getAttributeResourceValue(i, -1);
            }
            if ("DLImgDefaultId".equals(attrName)) {
                DLImgDefaultId = attrs.getAttributeResourceValue(i, -1);
            }
            if ("DRImgOnClickId".equals(attrName)) {
                DRImgOnClickId = attrs.getAttributeResourceValue(i, -1);
            }
            if ("DRImgDefaultId".equals(attrName)) {
                DRImgDefaultId = attrs.getAttributeResourceValue(i, -1);
            }
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // This runs after the superclass has updated focus state, so every gain or loss of focus
        // re-evaluates the left image.
        changeDL(focused);
    }

    private void changeDL(boolean focused) {
        if (!DLOnFocusEven) { //如果DL不响应焦点，则直接返回
            return;
        }
        Drawable left;
        if (focused) {
            left = getDLImgOnFocusId() != -1 ? getResources().getDrawable(getDLImgOnFocusId()) : null;
        } else {
            left = getDLImgDefaultId() != -1 ? getResources().getDrawable(getDLImgDefaultId()) : null;
        }
        // When the chosen id is -1 nothing changes. Bounds are set to the minimum size because
        // setCompoundDrawables uses the bounds exactly as given.
        if (left != null) {
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
            // Top and bottom are passed as null, which removes any set elsewhere; the current
            // right drawable is kept.
            setCompoundDrawables(left, null, getCompoundDrawables()[DRAWABLE_RIGHT], null);
        }
    }

    private void changeDR() {
        if (!DROnClickEven) {
            return;
        }
        Drawable right;
        // Example: with showDefaultDR true, the first tap shows the DRImgOnClickId image and sets
        // the flag to false; the second tap shows DRImgDefaultId and sets it back to true.
        if (showDefaultDR) {
            right = getDRImgOnClickId() != -1 ? getResources().getDrawable(getDRImgOnClickId()) : null;
        } else {
            right = getDRImgDefaultId() != -1 ? getResources().getDrawable(getDRImgDefaultId()) : null;
        }
        if (right != null) {
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            setCompoundDrawables(getCompoundDrawables()[DRAWABLE_LEFT], null, right, null);
        }
        // The flag flips even when the chosen id is -1 and no image changed, so the alternation
        // keeps its phase.
        showDefaultDR = !showDefaultDR;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The right side is tested first. A down whose x lies within the drawable's width
                // of the right edge is consumed without reaching the superclass, for example x >=
                // 400 - 48 = 352 on a 400-pixel view with a 48-pixel icon.
                if (DROnClickEven || drawableListener != null || mRightListener != null) { //右边事件DR
                    Drawable rightDrawable = getCompoundDrawables()[DRAWABLE_RIGHT];
                    if (rightDrawable != null) {
                        if (event.getX() >= (getWidth() - rightDrawable.getBounds().width())) {
                            isClickRight = true;
                            return true;
                        }
                    }
                }
                // The left hit area runs from x = 0 to the left padding plus the drawable width,
                // for example 16 + 48 = 64 pixels.
                if (!isClickRight && (drawableListener != null || mLeftListener != null)) { //左边事件DL
                    Drawable leftDrawable = getCompoundDrawables()[DRAWABLE_LEFT];
                    if (leftDrawable != null) {
                        if (event.getX() <= (getPaddingLeft() + leftDrawable.getBounds().width())) {
                            isClickLeft = true;
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A right tap first toggles the image, then calls the right listener and then the
                // combined listener, each only if set.
                if (isClickRight) {
                    changeDR();
                    if (mRightListener != null) {
                        mRightListener.onDrawableRightClick(this);
                    }
                    if (drawableListener != null) {
                        drawableListener.onDrawableRightClick(this);
                    }
                    // Flags are reset here, and on CANCEL below, so the next gesture starts fresh.
                    isClickRight = false;
                    return true;
                }
                if (isClickLeft) {
                    if (mLeftListener != null) {
                        mLeftListener.onDrawableLeftClick(this);
                    }
                    if (drawableListener != null) {
                        drawableListener.onDrawableLeftClick(this);
                    }
                    isClickLeft = false;
                    return true;
                }
                break;
            // A cancelled gesture, such as one taken over by a scrolling parent, clears both flags
            // so a later UP does not fire a stale tap.
            case MotionEvent.ACTION_CANCEL:
                isClickRight = false;
                isClickLeft = false;
                break;
        }
        // Events not claimed above, including an UP when neither flag is set, get the normal
        // EditText handling.
        return super.onTouchEvent(event);
    }


    public void setOnDrawableLeftListener(OnDrawableLeftListener listener) {
        this.mLeftListener = listener;
    }

    public void setOnDrawableRightListener(OnDrawableRightListener listener) {
        this.mRightListener = listener;
    }

    public interface OnDrawableListener { //左右事件监听
        void onDrawableRightClick(View view);

        void onDrawableLeftClick(View view);
    }

    public interface OnDrawableRightListener {
        void onDrawableRightClick(View view);
    }


    public interface OnDrawableLeftListener {
        void onDrawableLeftClick(View view);
    }

    /**
     * The combined listener is called in addition to the left and right listeners, and after them.
     */
    public void setOnDrawableClickListener(OnDrawableListener listener) {
        this.drawableListener = listener;
    }

    public int getDLImgOnFocusId() {
        return DLImgOnFocusId;
    }

    public int getDLImgDefaultId() {
        return DLImgDefaultId;
    }

    /*******************DL图片、DR图片****************/

    /**
     * 设置DL图标，无焦点、获得焦点图片在mipmap下的名称
     */
    public void setDLMipmapImgName(String defaultName, String focusName) {
        // The new ids take effect only at the next focus change, and only while DLOnFocusEven is
        // true.
        DLImgDefaultId = ResourceUtil.getResId(getContext(), "mipmap", defaultName);
        DLImgOnFocusId = ResourceUtil.getResId(getContext(), "mipmap", focusName);
    }

    /**
     * 设置DL图标，无焦点、获得焦点图片在drawable下的名称
     */
    public void setDLDrawableImgName(String defaultName, String focusName) {
        DLImgDefaultId = ResourceUtil.getResId(getContext(), "drawable", defaultName);
        DLImgOnFocusId = ResourceUtil.getResId(getContext(), "drawable", focusName);
    }

    /**
     * 设置DR图标，默认、点击状态图片在mipmap下的名称
     */
    public void setDRMipmapImgName(String defaultName, String focusName) {
        // The second argument sets the clicked image despite its name; the images appear only
        // after taps once DROnClickEven is true.
        DRImgDefaultId = ResourceUtil.getResId(getContext(), "mipmap", defaultName);
        DRImgOnClickId = ResourceUtil.getResId(getContext(), "mipmap", focusName);
    }

    /**
     * 设置DR图标，默认、点击状态图片在drawable下的名称
     */
    public void setDRDrawableImgName(String defaultName, String focusName) {
        DRImgDefaultId = ResourceUtil.getResId(getContext(), "drawable", defaultName);
        DRImgOnClickId = ResourceUtil.getResId(getContext(), "drawable", focusName);
    }

    public int getDRImgOnClickId() {
        return DRImgOnClickId;
    }

    public int getDRImgDefaultId() {
        return DRImgDefaultId;
    }

    /**
     * Turning this on does not repaint anything; the left image changes at the next focus change.
     */
    public void setDLOnFocusEven(boolean DLOnFocusEven) {
        this.DLOnFocusEven = DLOnFocusEven;
    }

    public void setDROnClickEven(boolean DROnClickEven) {
        this.DROnClickEven = DROnClickEven;
    }
}
