/*
 * Sends game analytics events to AppsFlyer through one shared instance and one Activity held in
 * static fields. getIntance has to store an Activity before the other methods run: onCreate reads
 * the manifest through it, every tracking call passes it to AppsFlyerLib, and the event-flag
 * methods call getSharedPreferences on it directly. onCreate picks the dev key, registers a
 * conversion listener that only logs, and starts tracking. Events 1 to 5 each keep a one-time flag
 * and wait for a backend answer from GBHttpHelper before sending. Event 6 and the role, level,
 * user-type and purchase events go straight to AppsFlyerLib.
 */
package com.nortalio.sdk.data;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.http.GBHttpHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps AppsFlyerLib. Every tracking call below uses the Activity stored by the first getIntance
 * call that passes one.
 */
public class GBAppsFlyer extends Application{
    public String userid = "";
    public static final String LOG_TAG = "GBStatisticsAppsFlyer";

    /**
     * Static, so it survives across getIntance calls and is shared by every method, including
     * onCreate and the anonymous callbacks below.
     */
    private static Activity activity;

    private static GBAppsFlyer instance;

    /**
     * Private, so code outside this class can get an instance only through getIntance.
     */
    private GBAppsFlyer() {
    }

    /**
     * Only the first call with an Activity stores it. Later calls return the same instance and
     * ignore their argument.
     */
    public static synchronized GBAppsFlyer getIntance(Activity _activity) {
        // Creation runs under the class-level lock of this synchronized method, so two first calls
        // racing each other still produce a single instance.
        if (instance == null) {
            instance = new GBAppsFlyer();
        }
        if (activity == null) {
            activity = _activity;
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("CH_logs","GBAppsFlyer onCreate");

        // Fallback key, kept when the manifest lookup below throws or has no APPSFLYER_KEY entry.
        String appsFlyerKey = "YOUR_APPSFLYER_DEV_KEY";
        Log.d("CH_logs", "default appsFlyerKey:" + appsFlyerKey);
        try {
            // The key from the manifest meta-data overrides the default one
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, and the
            // NullPointerException that follows is caught below. getString with a default returns
            // that default when APPSFLYER_KEY is absent.
            Bundle bundle = appInfo.metaData;
            appsFlyerKey = bundle.getString("APPSFLYER_KEY", appsFlyerKey);
            Log.d("CH_logs", "appsFlyerKey:" + appsFlyerKey);
        } catch (Exception e) {
            // Any failure here, including a null stored activity, is only printed. Setup goes on
            // with whichever key was set last.
            e.printStackTrace();
        }

        // The listener only writes attribution data to the log; nothing from it is stored or
        // passed to the rest of the SDK.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }


            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };
        // The key and listener are registered with init before startTracking starts tracking for
        // the stored activity.
        AppsFlyerLib.getInstance().init(appsFlyerKey, conversionListener, activity);
        AppsFlyerLib.getInstance().startTracking(activity);
    }

    public void doGBCreateRole() {
        // Sends a fixed event name with no parameter map.
        AppsFlyerLib.getInstance().trackEvent(activity, "af_create_role", null);
    }

    public void doGBAchievedLevel(String level) {
        // The level string becomes part of the event name, so level "10" sends a separate event,
        // af_level_achieved_10, rather than one shared event with a level parameter.
        AppsFlyerLib.getInstance().trackEvent(activity, "af_level_achieved_" + level, null);
    }

    public void doGBFirstUserType(String userType) {
        // Two events per call: one named by the type, so "guest" gives af_first_user_type_guest,
        // and one shared name that counts every type together.
        AppsFlyerLib.getInstance().trackEvent(activity, "af_first_user_type_" + userType, null);
        AppsFlyerLib.getInstance().trackEvent(activity, "af_first_all_user_type", null);
    }

    /**
     * price is sent as the revenue value, and the currency is always "TWD". Every purchase
     * also goes through event6Purchase, which fires only on the first one.
     */
    public void doGBPurchase(String orderId, int price) {

        // For example, orderId "A1" and price 150 send CONTENT_ID A1, CURRENCY TWD and REVENUE
        // 150. The price goes into the map as an Integer, not a decimal.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, orderId);
        eventValue.put(AFInAppEventParameterName.CURRENCY, "TWD");
        eventValue.put(AFInAppEventParameterName.REVENUE, price);
        AppsFlyerLib.getInstance().trackEvent(activity, AFInAppEventType.PURCHASE, eventValue);

        // Runs after the purchase event has been sent, so the first purchase produces both events
        // and each later purchase produces only the purchase event.
        event6Purchase();
    }

    public void doGBFirstPurchase() {

        AppsFlyerLib.getInstance().trackEvent(activity, "af_first_purchase", null);
    }

    public void doGBFirstPurchase5000() {

        // Fixed event names: nothing in this class checks whether spending reached 5000 or 10000,
        // so the caller decides when to send these.
        AppsFlyerLib.getInstance().trackEvent(activity, "af_purchase_5000", null);
    }

    public void doGBFirstPurchase10000() {

        AppsFlyerLib.getInstance().trackEvent(activity, "af_purchase_10000", null);
    }

    public void eventStartAppEveryTime() {
        Log.d("CH_log","GBAppsFlyer eventStartAppEveryTime");
        // Unlike events 1 to 6, this keeps no flag and sends on every call.
        AppsFlyerLib.getInstance().trackEvent(activity, "af_open_app_event_every_time", null);
    }

    /*
     * Events 1 to 5 are sent only once, after the backend has confirmed the backup call.
     */
    public void event1StartApp() {

        // Each of events 1 to 5 has its own preferences file, GBAppsFlyer_eventN, with one key,
        // isSendEvent. A missing key reads as true, so the first call with no saved flag sends.
        SharedPreferences prefs_appf_event1 = activity.getSharedPreferences("GBAppsFlyer_event1", MODE_PRIVATE);
        Boolean isSendEvent = prefs_appf_event1.getBoolean("isSendEvent",true);
        // The flag is only read here and is cleared inside the callback. A failed or rejected
        // backup request leaves it true, so the next call tries again.
        if(isSendEvent) {
            // The trailing argument is this event's number, 1, and each of the other flagged
            // methods passes its own number.
            GBHttpHelper.getInstance().af_event_backup(new IGBCallback() {
                @Override
                public void onResponse(Result result) {
                    Log.d("CH_log","event onResponse");
                    // Only result code 0 sends the AppsFlyer event and clears the flag; any other
                    // code changes nothing.
                    if(result.getCode() == 0)
                    {
                        Log.d("CH_log","GBAppsFlyer event1StartApp");
                        AppsFlyerLib.getInstance().trackEvent(activity, "af_event1_open_app", null);
                        SharedPreferences prefs = activity.getSharedPreferences("GBAppsFlyer_event1", MODE_PRIVATE);
                        // commit writes the cleared flag before returning, so later calls see
                        // false and skip the backend request.
                        prefs.edit().putBoolean("isSendEvent",false).commit();
                    }
                }

                @Override
                public void onError(Exception exception) {

                }
            },1);
        }
    }

    /**
     * Same flow as event1StartApp, using the file GBAppsFlyer_event2, backup number 2 and event
     * af_event2_before_loading.
     */
    public void event2BeforeLoading() {

        SharedPreferences prefs_appf_event2 = activity.getSharedPreferences("GBAppsFlyer_event2", MODE_PRIVATE);
        Boolean isSendEvent = prefs_appf_event2.getBoolean("isSendEvent",true);
        if(isSendEvent) {
            GBHttpHelper.getInstance().af_event_backup(new IGBCallback() {
                @Override
                public void onResponse(Result result) {
                    Log.d("CH_log","event onResponse");
                    if(result.getCode() == 0)
                    {
                        Log.d("CH_log","GBAppsFlyer event2BeforeLoading");
                        AppsFlyerLib.getInstance().trackEvent(activity, "af_event2_before_loading", null);
                        SharedPreferences prefs = activity.getSharedPreferences("GBAppsFlyer_event2", MODE_PRIVATE);
                        prefs.edit().putBoolean("isSendEvent",false).commit();
                    }
                }

                @Override
                public void onError(Exception exception) {

                }
            },2);
        }
    }

    /**
     * Same flow as event1StartApp, using the file GBAppsFlyer_event3, backup number 3 and event
     * af_event3_after_loading.
     */
    public void event3AfterLoading() {

        SharedPreferences prefs_appf_event3 = activity.getSharedPreferences("GBAppsFlyer_event3", MODE_PRIVATE);
        Boolean isSendEvent = prefs_appf_event3.getBoolean("isSendEvent",true);
        if(isSendEvent) {
            GBHttpHelper.getInstance().af_event_backup(new IGBCallback() {
                @Override
                public void onResponse(Result result) {
                    Log.d("CH_log","event onResponse");
                    if(result.getCode() == 0)
                    {
                        Log.d("CH_log","GBAppsFlyer event3AfterLoading");
                        AppsFlyerLib.getInstance().trackEvent(activity, "af_event3_after_loading", null);
                        SharedPreferences prefs = activity.getSharedPreferences("GBAppsFlyer_event3", MODE_PRIVATE);
                        prefs.edit().putBoolean("isSendEvent",false).commit();
                    }
                }

                @Override
                public void onError(Exception exception) {

                }
            },3);
        }
    }

    /**
     * Same flow as event1StartApp, using the file GBAppsFlyer_event4, backup number 4 and event
     * af_event4_after_login.
     */
    public void event4AfterLogin() {

        SharedPreferences prefs_appf_event4 = activity.getSharedPreferences("GBAppsFlyer_event4", MODE_PRIVATE);
        Boolean isSendEvent = prefs_appf_event4.getBoolean("isSendEvent",true);
        if(isSendEvent) {
            GBHttpHelper.getInstance().af_event_backup(new IGBCallback() {
                @Override
                public void onResponse(Result result) {
                    Log.d("CH_log","event onResponse");
                    if(result.getCode() == 0)
                    {
                        Log.d("CH_log","GBAppsFlyer event4AfterLogin");
                        AppsFlyerLib.getInstance().trackEvent(activity, "af_event4_after_login", null);
                        SharedPreferences prefs = activity.getSharedPreferences("GBAppsFlyer_event4", MODE_PRIVATE);
                        prefs.edit().putBoolean("isSendEvent",false).commit();
                    }
                }

                @Override
                public void onError(Exception exception) {

                }
            },4);
        }
    }

    /**
     * Same flow as event1StartApp, using the file GBAppsFlyer_event5, backup number 5 and event
     * af_event5_after_enter_game.
     */
    public void event5AfterEnterGame() {

        SharedPreferences prefs_appf_event5 = activity.getSharedPreferences("GBAppsFlyer_event5", MODE_PRIVATE);
        Boolean isSendEvent = prefs_appf_event5.getBoolean("isSendEvent",true);
        if(isSendEvent) {
            GBHttpHelper.getInstance().af_event_backup(new IGBCallback() {
                @Override
                public void onResponse(Result result) {
                    Log.d("CH_log","event onResponse");
                    if(result.getCode() == 0)
                    {
                        Log.d("CH_log","GBAppsFlyer event5AfterEnterGame");
                        AppsFlyerLib.getInstance().trackEvent(activity, "af_event5_after_enter_game", null);
                        SharedPreferences prefs = activity.getSharedPreferences("GBAppsFlyer_event5", MODE_PRIVATE);
                        prefs.edit().putBoolean("isSendEvent",false).commit();
                    }
                }

                @Override
                public void onError(Exception exception) {

                }
            },5);
        }
    }

    /*
     * Sent only once, on the first purchase.
     */
    public void event6Purchase() {

        // Unlike events 1 to 5, there is no backend request: the event is sent and the flag
        // cleared in the same call. Later calls find the flag false and send nothing.
        SharedPreferences prefs_appf_event6 = activity.getSharedPreferences("GBAppsFlyer_event6", MODE_PRIVATE);
        Boolean isSendEvent = prefs_appf_event6.getBoolean("isSendEvent",true);
        if(isSendEvent) {

            Log.d("CH_log","GBAppsFlyer event6Purchase");
            AppsFlyerLib.getInstance().trackEvent(activity, "af_event6_after_purchase", null);
            SharedPreferences prefs = activity.getSharedPreferences("GBAppsFlyer_event6", MODE_PRIVATE);
            prefs.edit().putBoolean("isSendEvent",false).commit();
        }
    }
}
