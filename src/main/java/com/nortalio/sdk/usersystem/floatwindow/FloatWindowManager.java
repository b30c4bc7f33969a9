/*
 * Keeps at most one small floating button and one expanded floating panel on screen as
 * process-wide static views, and adds and removes them through the system WindowManager.
 * createSmallWindow builds the small view and hands its overlay params to it through setParams, so
 * the view can later move itself by editing them. A tap on the small view calls createBigWindow
 * with its own position. The panel's logout button, or a second tap, calls removeBigWindow.
 * isWindowShowing and isOpenShow judge state only by whether the static references are non-null,
 * so a failed add resets the matching reference.
 */
package com.nortalio.sdk.usersystem.floatwindow;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class FloatWindowManager {
	private static FloatWindowSmall smallWindow ;// 小悬浮窗
	private static FloatWindowOpen openWindow ;// 大悬浮窗

	private static LayoutParams smallWindowParams;// 小悬浮窗的参数
	private static LayoutParams openWindowParams ;// 大悬浮窗的参数
	private static WindowManager mWindowManager;// 用于控制在屏幕上添加或移除悬浮窗
	private static ActivityManager mActivityManager;
	/**
	 * Initial top offset in pixels of the small window; only createSmallWindow reads it.
	 */
	private static int close_height = 100;//距离小浮窗高度


	// 创建一个小悬浮窗。初始位置为屏幕的左上方。
	public static void createSmallWindow(Context context) {
		Log.d("CH_log", "createSmallWindow");
		// Fetched directly instead of through getWindowManager, so this call does not fill the
		// mWindowManager cache.
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// While a small window exists, further calls do nothing, so only one instance is added at
		// a time.
		if (smallWindow == null) {
			smallWindow = new FloatWindowSmall(context);
			smallWindowParams = new LayoutParams();
			// Window type by API level: 26 and up use TYPE_APPLICATION_OVERLAY, 24–25 use
			// TYPE_PHONE, and anything older uses TYPE_TOAST.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0
				smallWindowParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
				Log.e("CH_log", "创建浮标：8.0");
			}else if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT  < Build.VERSION_CODES.O ) { // 7.0
				smallWindowParams.type = LayoutParams.TYPE_PHONE;
				Log.e("CH_log", "创建浮标：7.0");
			}else { // 低于7.0
				smallWindowParams.type = LayoutParams.TYPE_TOAST;
				Log.e("CH_log", "创建浮标：7.0以下");
			}
			smallWindowParams.format = PixelFormat.RGBA_8888;
			// The window takes no key focus and does not block touches outside its bounds, so the
			// activity underneath keeps receiving input.
			smallWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
			smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
			// The size comes from statics that the FloatWindowSmall constructor read from its
			// inflated layout, so the view must be constructed first, as it is above.
			smallWindowParams.width = smallWindow.viewWidth;
			smallWindowParams.height = smallWindow.viewHeight;
			smallWindowParams.x = 10;
			smallWindowParams.y = close_height;
			// This params object is shared with the view, which changes x, y and width in place
			// before calling updateViewLayout.
			smallWindow.setParams(smallWindowParams);
			Log.d("CH_log", "VERSION.SDK_INT : " + Build.VERSION.SDK_INT);
			Log.d("CH_log", "smallWindowParams.type : " + smallWindowParams.type);
			// A failed addView is only logged and clears smallWindow, so a later call retries the
			// add.
			try {
				windowManager.addView(smallWindow, smallWindowParams);
				Log.d("CH_log", "success add smallWindow");
			} catch (Exception e) {
				Log.d("CH_log", "Exception add smallWindow");
				smallWindow = null;
			}finally {
				Log.d("CH_log", "finally add smallWindow");
			}
		}
	}

    /**
     * 如果WindowManager还未创建，则创建一个新的WindowManager返回。
     * 否则返回当前已创建的WindowManager
     *
     * @return 一个WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗
     */
    private static WindowManager getWindowManager(Context context) {
    	Log.d("CH_log", "getWindowManager");
        // Cached on first use; later calls ignore their context argument.
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /**
     * 将小悬浮窗从屏幕上移除。
     */
    public static void removeSmallWindow(Context context) {
        if (smallWindow != null) {
            WindowManager windowManager = getWindowManager(context);
            // Detaches synchronously. removeFloatWindowSamll then cancels the pending auto-hide
            // runnable, so that runnable does not update a view that has been removed.
            windowManager.removeViewImmediate(smallWindow);
            smallWindow.removeFloatWindowSamll();
            smallWindow = null;
        }
        
    }
    
    /**
     * 显示大悬浮窗
     */
	public static void createBigWindow(Context context, int x, int y) {
		Log.d("CH_log", "createBigWindow");
		WindowManager windowManager = getWindowManager(context);
		// Only one panel exists at a time; while it is showing, further calls do nothing.
		if (openWindow == null) {
			openWindow = new FloatWindowOpen(context);
			// Params live only until removeBigWindow clears them, so each new panel is placed from
			// the latest x and y.
			if (openWindowParams == null) {
				openWindowParams = new LayoutParams();
				openWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
				// 获取当前 position
				openWindowParams.x = x +10 ;
				// Example: y = 200 and small height 90 give openWindowParams.y = 200 - 45 + 30 = 185.
				openWindowParams.y = y - FloatWindowSmall.viewHeight / 2 +30;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0
					openWindowParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
				}else if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT  < Build.VERSION_CODES.O ) { // 7.0
					openWindowParams.type = LayoutParams.TYPE_PHONE;
				}else { // 低于7.0
					openWindowParams.type = LayoutParams.TYPE_TOAST;
				}
				openWindowParams.format = PixelFormat.RGBA_8888;
				openWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				// Sizes come from the statics set by the FloatWindowOpen constructor just above.
				openWindowParams.width = FloatWindowOpen.viewWidth;
				openWindowParams.height = FloatWindowOpen.viewHeight;
			}
			// As with the small window, a failed addView clears openWindow, so a later call
			// retries the add.
			try {
				windowManager.addView(openWindow, openWindowParams);
			} catch (Exception e) {
				openWindow = null;
			}
		}
	}
    
    /**
     * 将大悬浮窗从屏幕上移除。
     */
    public static void removeBigWindow(Context context) {
        if (openWindow != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeViewImmediate(openWindow);
            openWindow = null;
            openWindowParams = null;
        }
    }

    /**
     * 清除小悬浮窗的参数。
     */
    public static void removeParams() {
            // Only drops the static reference. createSmallWindow always builds fresh params, and a
            // window already shown keeps its own reference through setParams.
            smallWindowParams = null;
    }
    

    /**
     * 判断悬浮窗是否显示
     * 
     * @return 如果小悬浮窗口或者大悬浮窗口有一个显示 返回true，否则返回false
     */
    public static boolean isWindowShowing() {
        // Judged only by the static references, not by whether the views are actually attached.
        return smallWindow != null || openWindow != null;
    }
    
    /**
     * 判断大悬浮窗是否显示
     * 
     * @return 如果大悬浮窗口也显示 返回true，否则返回false
     */
    public static boolean isOpenShow() {
        return openWindow != null;
    }

}
