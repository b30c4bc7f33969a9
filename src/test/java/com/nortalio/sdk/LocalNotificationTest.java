/*
 * Drives the game's local notification path. A binder from the alarm service schedules an alarm,
 * the receiver turns the fired intent into a notification, and the service can restart the game's
 * main activity. Robolectric's alarm, activity and notification managers take the system's place.
 * The test fires the alarm by handing its saved intent to a new receiver instead of waiting.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.MyAIDLService;
import org.cocos2dx.lua.MyAlarmService;
import org.cocos2dx.lua.MyReceiver;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Collections;
import java.util.List;

public class LocalNotificationTest extends SdkTestCase {

    @Test
    public void anAlarmSetThroughTheBinderPostsANotificationThatOpensTheGame() throws Exception {
        // onBind returns the binder, and asInterface wraps it in the AIDL interface so the test
        // calls it as a client would.
        MyAIDLService service = MyAIDLService.Stub.asInterface(
                Robolectric.buildService(MyAlarmService.class).create().get().onBind(new Intent(app, MyAlarmService.class)));
        // Taking the time before the call gives a lower bound for the trigger time.
        long before = System.currentTimeMillis();
        service.AddLocalNtf("Energy", "Your energy is full", 3600, "energy", 0);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        long due = alarm.getTriggerAtMs() - before;
        // 3600 is taken as seconds: the alarm must fall due 3600000 ms after the call, with up to
        // 5 s allowed for the test's own run time.
        assertTrue(String.valueOf(due), due >= 3600_000 && due < 3605_000);

        // It fires while another process of the game runs: no notification.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // A process of the same package with a different pid counts as the game running elsewhere.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid() + 1, null);
        shadowOf(am).setProcesses(Collections.singletonList(other));
        new MyReceiver().onReceive(app, fired);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // While that process is listed the receiver posts nothing.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // It fires with only the receiver's own process running.
        shadowOf(am).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), null)));
        new MyReceiver().onReceive(app, fired);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Energy", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your energy is full", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens AppActivity.
        assertEquals(AppActivity.class.getName(),
                shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // Set again under the same title, it shows the new message.
        service.AddLocalNtf("Energy", "Your energy is half full", 60, "energy", 0);
        // Set again for 60 s under the same title and fired at once, the first notification now
        // carries the new text.
        new MyReceiver().onReceive(app, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
        assertEquals("Your energy is half full",
                shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        // RestartMainApp starts AppActivity.
        service.RestartMainApp();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
    }
}
