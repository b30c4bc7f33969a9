/*
 * Shows a draggable edge button that opens and closes the expanded panel. FloatWindowManager adds
 * the button and passes in its WindowManager params with setParams; the view then edits those same
 * params in place to drag, resize and snap the window. A Handler runnable, posted 5 s after
 * construction and again after each drag, shrinks the button to 45 px, snaps it to the nearer
 * screen edge and dims it. Touching cancels that timer, and a tap that moves within 10 px toggles
 * the panel through openBigWindow. removeFloatWindowSamll stops the pending runnable when the
 * button is removed.
 */
package com.nortalio.sdk.usersystem.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.nortalio.sdk.core.GBSdkAPI;

import java.lang.reflect.Field;

public class FloatWindowSmall extends LinearLayout {

	private static final int HEIGHT_OFFEST = 100;//距离小浮窗高度

	private static final int WIDTH_OFFEST = 10;//距离小浮窗宽度

	/**
	 * Fixed pixel sizes used only in openBigWindow to leave room for the panel; they are not
	 * measured from the views.
	 */
	private static final int BIG_WIDTH = 540;//大悬浮窗宽度

	private static final int SMALL_WIDTH = 150;//小悬浮窗宽度


/**
     * 记录小悬浮窗的宽度
     */
public static int viewWidth;



/**
     * 记录小悬浮窗的高度
     */
public static int viewHeight;


/**
     * 记录系统状态栏的高度
     */

private static int statusBarHeight;

/**
     * 用于更新小悬浮窗的位置
     */
private WindowManager windowManager;

/**
 * Cast from the constructor's context; openBigWindow opens the panel only when this is non-null.
 */
private Activity mActivity;


/**
 * Built with no looper argument, so it is bound to the constructing thread and the auto-hide
 * runnable runs there.
 */
private Handler mHandler ;

/**
 * 用于控制是否停止自动动画的运行
 */
private boolean isStopUpdate = false;
/**
     * 小悬浮窗的参数
     * 用于更新小悬浮窗的位置
     */
private WindowManager.LayoutParams mParams;

/**
     * 记录当前手指位置在屏幕上的横坐标值
     */
private float xInScreen;

/**
 * 记录当前手指位置在屏幕上的纵坐标值
 */
private float yInScreen;

/**
 * 记录手指按下时在屏幕上的横坐标的值
 */
private float xDownInScreen;

/**
 * 记录手指按下时在屏幕上的纵坐标的值
 */
private float yDownInScreen;

/**
 * 记录手指按下时在小悬浮窗的View上的横坐标的值
 */
private float xInView;

/**
 * 记录手指按下时在小悬浮窗的View上的纵坐标的值
 */
private float yInView;

/**
 * mScreenWith ： 屏幕宽度
 */
private int mScreenWith;

/**
 * The gb_float_close_layout child. Its width, background and alpha change here, while the window
 * itself moves through mParams.
 */
private View mView;

/**
 * Auto-hide step: it shrinks the button, then snaps x to 0 or to mScreenWith depending on which
 * half holds the left edge. With a 1080 px screen, x = 500 goes to 0 and x = 600 goes to 1080. An
 * alpha of 100 out of 255 dims the icon. The runnable needs setParams to have run, which
 * createSmallWindow does right after construction.
 */
private Runnable mRunnable = new Runnable() {
    @Override
    public void run() {
        editViewSize(false);
        //判断view应该在左边还是右边半隐藏
        if (mParams.x <= mScreenWith / 2) {
            mParams.x = 0;
            mView.setBackgroundResource(GBSdkAPI.getInstance().getPicName(2));//靠左圖標
        } else {
            mParams.x = mScreenWith;
            mView.setBackgroundResource(GBSdkAPI.getInstance().getPicName(1));//靠右圖標
        }
        mView.getBackground().setAlpha(100);
        // Set by removeFloatWindowSamll, so a run already under way skips updating a window that
        // was removed.
        if(!isStopUpdate) {
            windowManager.updateViewLayout(FloatWindowSmall.this, mParams);
        }
    }
};

public FloatWindowSmall(Context context) {
    super(context);
    isStopUpdate = false;
    mActivity = (Activity) context;
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    mHandler = new Handler();
    LayoutInflater.from(context).inflate(getResources().getIdentifier("game_boss_float_close", "layout", context.getPackageName()), this);
    mView = findViewById(getResources().getIdentifier("gb_float_close_layout", "id", context.getPackageName()));
    viewWidth = mView.getLayoutParams().width;
    viewHeight = mView.getLayoutParams().height;
    // The first auto-hide is scheduled 5 s after creation.
    mHandler.postDelayed(mRunnable, 5000);
    mScreenWith = windowManager.getDefaultDisplay().getWidth();
    mView.setBackgroundResource(GBSdkAPI.getInstance().getPicName(0));
}

/**
 * Keeps the inner view width and the window width equal: 90 px while touched or when the panel
 * opens, and 45 px when half-hidden. Heights are left unchanged.
 */
private void editViewSize(boolean isTouchOrMove) {
    LayoutParams layoutParams = (LayoutParams) mView.getLayoutParams();//小浮窗寬度
    if(isTouchOrMove) {
        layoutParams.width = 90;
        mParams.width = 90;
    } else {
        layoutParams.width = 45;
        mParams.width = 45;
    }
    mView.setLayoutParams(layoutParams);
}

@Override
public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
            xInView = event.getX();
            yInView = event.getY();
            xDownInScreen = event.getRawX();
            // Y values leave out the status bar height, so they share an origin with the window's
            // y in updateViewPosition.
            yDownInScreen = event.getRawY() - getStatusBarHeight();
            xInScreen = event.getRawX();
            yInScreen = event.getRawY() - getStatusBarHeight();
            break;
        case MotionEvent.ACTION_MOVE:
            xInScreen = event.getRawX();
            yInScreen = event.getRawY() - getStatusBarHeight();
            // Any move restores full size, full opacity and the default icon, and cancels the
            // pending auto-hide.
            editViewSize(true);//放大
            mView.getBackground().setAlpha(255);
            mView.setBackgroundResource(GBSdkAPI.getInstance().getPicName(0));
            //滑動时移除自动半隐藏
            mHandler.removeCallbacks(mRunnable);
            updateViewPosition();
            break;
        case MotionEvent.ACTION_UP:
            // 手指离开屏幕时，若移动距离在10像素以内，则视为触发了单击事件。
            xInScreen = event.getRawX();
            yInScreen = event.getRawY() - getStatusBarHeight();
            int mDistanceX = (int) (xInScreen - xDownInScreen);
            int mDistanceY = (int) (yInScreen - yDownInScreen);
            // For example, down at (200, 300) and up at (208, 295) gives distances 8 and -5, both
            // within ±10, so the touch counts as a tap. A drift of 11 on either axis counts as a
            // drag and re-arms the auto-hide.
            boolean moved = (mDistanceX > 10 || mDistanceX < -10 || mDistanceY > 10 || mDistanceY < -10);
            if (!moved) {
                openBigWindow();
            }else {
                mHandler.postDelayed(mRunnable, 5000);
            }
            break;
        default:
            break;
    }
    // Consumes every event so the whole gesture stays with this view.
    return true;
}

/**
 * 将小悬浮窗的参数传入，用于更新小悬浮窗的位置。
 *
 * @param params
 *            小悬浮窗的参数
 */
public void setParams(WindowManager.LayoutParams params) {
    // This is the same object FloatWindowManager added the window with, so in-place edits take
    // effect on the next updateViewLayout.
    mParams = params;
}

/**
 * 更新小悬浮窗在屏幕中的位置。
 */
private void updateViewPosition() {
    // Window origin is the finger position minus the touch offset inside the view, so the button
    // stays under the same spot of the finger. While the panel is open, the params change but the
    // window is not laid out again.
    mParams.x = (int) (xInScreen - xInView);
    mParams.y = (int) (yInScreen - yInView);
    if (!FloatWindowManager.isOpenShow()) {
        windowManager.updateViewLayout(this, mParams);
    }
}

/**
 * 大悬浮窗已显示时将其关闭，
 * 否则打开大悬浮窗。
 */
private void openBigWindow() {
    // An open panel is closed and the auto-hide is re-armed; otherwise the button expands, stays
    // opaque and opens the panel.
    if (FloatWindowManager.isOpenShow()) {
        FloatWindowManager.removeBigWindow(getContext());
        mHandler.postDelayed(mRunnable, 5000);
    }else {
        editViewSize(true);
        mView.getBackground().setAlpha(255);
        mHandler.removeCallbacks(mRunnable);
        int height = windowManager.getDefaultDisplay().getHeight();
        int width = windowManager.getDefaultDisplay().getWidth();

        // Leaves room for the panel on the right. With width 1080 the threshold is 1080 - 540 -
        // 150 = 390, so x = 500 becomes 380. Then y is clamped into [100, height - 100].
        if (mParams.x >= width - BIG_WIDTH - SMALL_WIDTH) {
            mParams.x = width - WIDTH_OFFEST - BIG_WIDTH - SMALL_WIDTH;
        }
        if (mParams.y <= HEIGHT_OFFEST) {
            mParams.y = HEIGHT_OFFEST;
        }else {
            if (mParams.y > height - HEIGHT_OFFEST) {
                mParams.y = height - HEIGHT_OFFEST;
            }
        }
        // Shifts left by the button width plus 100 before laying out. With viewWidth 90, x = 380
        // becomes 190.
        mParams.x = mParams.x - viewWidth - HEIGHT_OFFEST;
        windowManager.updateViewLayout(this, mParams);

        // The edits after the layout call only position the panel; the window picks them up at its
        // next updateViewLayout. Continuing the example, x becomes 175 and the panel receives 265,
        // to which createBigWindow adds 10.
        if (mParams.x <= 0) {
            mParams.x = 10;
        }
        mParams.x = mParams.x - 15;
        mParams.y = mParams.y - 48;
        if (mActivity != null) {
            FloatWindowManager.createBigWindow(getContext(), mParams.x + viewWidth, mParams.y);}
    }
}

/**
 * 用于获取状态栏的高度。
 *
 * @return 返回状态栏高度的像素值。
 */
private int getStatusBarHeight() {
    // Reads the framework's internal status_bar_height dimension by reflection once and caches it
    // statically. If a step throws, it returns 0 and retries on the next touch.
    if (statusBarHeight == 0) {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = (Integer) field.get(o);
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    return statusBarHeight;
}
/**
 * Called by FloatWindowManager.removeSmallWindow after the view is detached. It blocks the layout
 * update of a run already in progress and cancels any pending run.
 */
public void removeFloatWindowSamll() {
    isStopUpdate = true;
    mHandler.removeCallbacks(mRunnable);
}

}
