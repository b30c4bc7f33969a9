// Stand-in for the Facebook SDK's appevents.AppEventsLogger: keeps the logged event names here, sends nothing.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    /** Every event name logged, in order. */
    public static final List<String> EVENTS = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.d("CH_log", "AppEventsLogger logEvent : " + eventName);
        EVENTS.add(eventName);
    }
}
