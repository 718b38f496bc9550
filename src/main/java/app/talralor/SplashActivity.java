/*
 * Full-screen splash that loads a numbered run of raw images for the current orientation into a
 * ViewAnimator, steps through them every two seconds, then calls the subclass's onSplashFinish.
 * Images are found by appending 0, 1, 2 and so on to the configured prefix until a name has no
 * resource. A Handler drives the sequence, using the message's what as the step index and holding
 * the activity only weakly.
 */
package app.talralor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.pritedex.sdk.base.RunConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 闪屏界面
 */
public abstract class SplashActivity extends Activity {
    private static final long DURATION = 2000; // 默认显示时间
    /**
     * First message number; handleMessage treats what as the count of images already passed.
     */
    private static final int FIRST = 1; // StartPage
    private ViewAnimator mViewSwitcher;
    private Handler mHandler = new SplashHandler(this);
    private List<ImageView> mImageViews = new ArrayList<ImageView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must come before setContentView or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getResId(this, "layout", "sdk_activity_splash"));
        mViewSwitcher = findViewById(ResourceUtil.getResId(this, "id", "sdk_splash"));

        mViewSwitcher.setInAnimation(this,
                ResourceUtil.getResId(this, "anim", "sdk_splash_in"));
        mViewSwitcher.setOutAnimation(this,
                ResourceUtil.getResId(this, "anim", "sdk_splash_out"));

        boolean isLandscape = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (isLandscape) {
            // 加载所有横屏startpage图片
            mImageViews.clear();
            // mImageViews is empty here, so the first name tried is the prefix plus 0, then
            // prefix1 and so on; initSplash fills and returns the same list.
            mImageViews = initSplash(RunConfig.PIC_HORIZONTAL_NAME
                    + mImageViews.size(), RunConfig.PIC_HORIZONTAL_NAME);
        } else {
            // 加载所有竖屏Splashpage图片
            mImageViews.clear();
            mImageViews = initSplash(RunConfig.PIC_VERTICAL_NAME
                    + mImageViews.size(), RunConfig.PIC_VERTICAL_NAME);
        }

        if (mImageViews.size() > 0) {
            for (ImageView imageView : mImageViews) {
                mViewSwitcher.addView(imageView);
            }
            // Example with 3 images: at 2 s what=1 shows image 2, at 4 s what=2 shows image 3, at
            // 6 s what=3 is not below 3 and finishes, so each image stays 2 s.
            mHandler.sendEmptyMessageDelayed(FIRST, DURATION);
        } else {
            // With no images, what=1 is not below a child count of 0, so onSplashFinish runs at
            // once.
            mHandler.sendEmptyMessage(FIRST);
        }

    }

    private List<ImageView> initSplash(String picName,
                                       String namePrefix) {
        ImageView vImageView = new ImageView(this);
        int resId = ResourceUtil.lookupResId(this, "raw", picName);
        // lookupResId returns 0 for a missing name, which ends the recursion.
        if (resId == 0) {
            return mImageViews;
        }
        vImageView.setBackgroundResource(resId);
        vImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageViews.add(vImageView);

        /** 后面的循环 **/
        initSplash(namePrefix + mImageViews.size(), namePrefix);
        return mImageViews;
    }

    public abstract void onSplashFinish();

    @SuppressLint("HandlerLeak")
    static class SplashHandler extends Handler {
        /**
         * Weak so a pending delayed message does not keep a finished activity alive; if it was
         * collected, the message is dropped.
         */
        private WeakReference<SplashActivity> activityRef;

        SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = activityRef.get();
            if (activity != null) {
                if (msg.what < activity.mViewSwitcher.getChildCount()) {
                    activity.mViewSwitcher.showNext();
                    activity.mHandler.sendEmptyMessageDelayed(msg.what + 1, DURATION);
                } else {
                    activity.mImageViews.clear();
                    activity.onSplashFinish();
                }
            }
        }
    }

}
