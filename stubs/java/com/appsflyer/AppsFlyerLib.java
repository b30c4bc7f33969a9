// Stand-in for the AppsFlyer SDK's AppsFlyerLib: keeps the tracked events here, sends nothing.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    /** Every event name tracked, in order; EVENT_VALUES holds each one's values (null when none) at the same index. */
    public static final List<String> EVENTS = new ArrayList<>();
    public static final List<Map<String, Object>> EVENT_VALUES = new ArrayList<>();
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * The listener is never called; the SDK reports conversion data to it.
     */
    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        Log.d("CH_log", "AppsFlyerLib init : " + key);
        return this;
    }

    public void startTracking(Activity activity) {
        Log.d("CH_log", "AppsFlyerLib startTracking");
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d("CH_log", "AppsFlyerLib trackEvent : " + eventName + " " + eventValues);
        EVENTS.add(eventName);
        EVENT_VALUES.add(eventValues);
    }
}
