/*
 * Handles the alarm broadcast that MyAlarmService schedules. It first checks whether another
 * process of this package is running; if one is, it only logs. Otherwise it shows a toast, reads
 * the title and message extras and posts a notification that opens AppActivity when tapped.
 */
package org.cocos2dx.lua;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.gamebosshk.google2.coh.R;

import java.util.List;

public class MyReceiver extends BroadcastReceiver {
	private NotificationManager manager;

	@Override
	public void onReceive(Context context, Intent intent) {
		// True means some other process of this package was found, so no notification is posted.
		boolean background = appIsBackgroundRunning(context,
				context.getPackageName());
		if (background) {

			Log.d("MyReceiver", "MainActivity is activity!");
		} else {
			Log.d("MyReceiver", "MainActivity not not not activity!");
			Toast.makeText(context, "\u93b4\u6a3b\u74d5\u9471\u65c7\u6093\u95ad\ufffd\u6d63\u7203igh", Toast.LENGTH_LONG).show();
			manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The keys read here match the ones createArm writes into the alarm intent.
			Bundle extras = intent.getExtras();
			String title = extras.getString("PTitle");
			String msg = extras.getString("PMsg");
			Log.d("onReceive PTitle", title);
			Log.d("onReceive PMsg", msg);
			Intent desIntent = new Intent(context, AppActivity.class);
			desIntent.putExtra("id", "0");
			// Request code 1 with FLAG_UPDATE_CURRENT means each notification reuses one
			// PendingIntent for AppActivity.
			PendingIntent piIntent = PendingIntent.getActivity(context, 1,
					desIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);
			builder.setContentTitle(title).setContentText(msg)
					.setSmallIcon(R.drawable.icon)
					.setDefaults(Notification.DEFAULT_ALL)
					.setContentIntent(piIntent).setAutoCancel(true)
					.setSubText("");
			Notification notification = builder.build();
			// The fixed id 1 means a new notification replaces any earlier one that is still
			// shown.
			manager.notify(1, notification);
		}
	}

	/**
	 * Checks whether a process other than this one, whose name starts with
	 * the given prefix, is running.
	 *
	 * @param context     context used to reach the activity manager
	 * @param packageName process name prefix to look for
	 * @return true if such a process is found, otherwise false
	 */
	public boolean appIsBackgroundRunning(Context context, String packageName) {

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The receiver's own pid is excluded, so the process handling this broadcast never counts
		// as a match.
		int pid = android.os.Process.myPid();

		List<RunningAppProcessInfo> list = am.getRunningAppProcesses();

		if (list != null) {
			for (RunningAppProcessInfo info : list) {
				// This is a prefix match, so process names such as the package name followed by
				// ":suffix" count too.
				if (!info.processName.startsWith(packageName))
					continue;
				if (pid != info.pid) {
					return true;
				}
			}
		}
		// Also returned when the system gives no process list.
		return false;
	}

}
