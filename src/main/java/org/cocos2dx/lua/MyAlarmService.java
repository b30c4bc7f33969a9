/*
 * Bound service whose AIDL binder lets a client schedule a one-shot wake-up alarm or relaunch
 * AppActivity. When the alarm fires, it broadcasts the title and message to MyReceiver, which
 * turns them into a notification. onCreate must run before RestartMainApp, since that call uses
 * the static instance as its context.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.Calendar;

public class MyAlarmService extends Service {
	/**
	 * Set in onCreate and read by RestartMainApp as the context for its launch intent; it stays
	 * null until the service has been created.
	 */
	protected static MyAlarmService instance = null;
	MyAIDLService.Stub myBinder = new MyAIDLService.Stub() {
		public void AddLocalNtf(String _title, String _msg, int time,
				String tag, int dayinterval) throws RemoteException {
			createArm(_title, _msg, time);
		}

		public void DelLocalNtf(String tag) throws RemoteException {

		}

		public void RestartMainApp() throws RemoteException {
			Intent intent = new Intent(instance, AppActivity.class);
			// Starting an activity from a service context, which is not an activity, needs a new
			// task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	};

	public IBinder onBind(Intent mIntent) {
		return myBinder;
	}

	/**
	 * Schedules one alarm _time seconds from now; for example, 3600 makes it fire an hour after
	 * the call.
	 */
	public void createArm(String _title, String _msg, int _time) {
		Log.d("MyAlarmService", "createArm");
		AlarmManager mAM = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(this, MyReceiver.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The action is the title, so each distinct title gets its own PendingIntent and alarm;
		// scheduling the same title again replaces the pending alarm and its message.
		intent.setAction(_title);

		Bundle extras = new Bundle();
		extras.putString("PTitle", _title);
		extras.putString("PMsg", _msg);
		intent.putExtras(extras);
		// Request code 0 with FLAG_UPDATE_CURRENT means a matching intent reuses the existing
		// PendingIntent and its extras are replaced.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, _time);

		// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
		mAM.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}

	@SuppressLint("WrongConstant")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("MyAlarmService", "onStartCommand");
		// The incoming flags are replaced by this fixed value before the base implementation is
		// called.
		int newflags = 1;
		return super.onStartCommand(intent, newflags, startId);
	}

	public void onCreate() {
		Log.d("MyAlarmService", "onCreate");
		instance = this;
		super.onCreate();
	}

	public void onDestroy() {
		Log.d("MyAlarmService", "onDestroy");
		super.onDestroy();
	}
}
