package com.nortalio.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Keeps one static Toast so a new message replaces the one on screen instead of queueing behind
 * it.
 */
public class CustomerToast {
	private static Toast	mToast;

	/**
	 * Empty or null text shows nothing; after the first call the same Toast is reused with new
	 * text and duration. It is made on the application context, so it holds no Activity.
	 */
	public static void showToast(Context mContext, CharSequence text, int duration) {
		if (!TextUtils.isEmpty(text)) {
			if (mToast == null) {
				mToast = Toast.makeText(mContext.getApplicationContext(), text, duration);
			} else {
				mToast.setText(text);
				mToast.setDuration(duration);
			}
			mToast.show();
		}
	}

	/**
	 * Builds a fresh Toast with a plain single-line TextView and always shows it long. It is not
	 * kept as the shared Toast, whose text showToast sets and a custom view can't take.
	 */
	public static void show(Context context, String text) {
		if (!TextUtils.isEmpty(text)) {
			Toast toast = new Toast(context);
			TextView tv = new TextView(context);
			tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tv.setBackgroundResource(android.R.color.transparent);
			tv.setSingleLine(true);
			tv.setText(text);
			tv.setPadding(12, 12, 12, 12);
			toast.setView(tv);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/** Toast消息提示 */
	public static void showToast(final Activity context, final int resId, final int duration) {
		if (null == context) {
			return;
		} else {
			// Posts to the UI thread so these helpers can be called from worker threads.
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CustomerToast.showToast(context, context.getString(resId), duration);
				}
			});
		}
	}

	public static void showToast(final Activity context, final int resId) {
		if (null == context) {
			return;
		} else {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CustomerToast.showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
				}
			});
		}

	}

	public static void showToast(final Activity context, final String message) {
		if (null == context) {
			return;
		} else {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CustomerToast.showToast(context, message, Toast.LENGTH_SHORT);
				}
			});
		}
	}

	public static void showToastLength(final Activity context, final String message) {
		if (null == context) {
			return;
		} else {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CustomerToast.showToast(context, message, Toast.LENGTH_LONG);
				}
			});
		}
	}
}
