/*
 * Checks how SDK events reach the Facebook and AppsFlyer loggers, whose static EVENTS lists record
 * each event name (AppsFlyer also records values). The first test logs each kind of event after a
 * guest login and compares the recorded order. That order shows which events both loggers get and
 * which only AppsFlyer gets. It also shows that once-per-install events are sent only after server
 * confirmation and not a second time. The second test checks that an event logged before init does
 * not stop init's open-app event.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class EventsTest extends SdkTestCase {

    @Test
    public void eventsReachFacebookAndAppsFlyerUnderTheirNamesAndOnceWhereOnce() {
        MainAc main = initAgreed();
        GBHttpHelper.getInstance().touristInRequest(main);
        waitFor(() -> AppsFlyerLib.EVENTS.contains("af_event4_after_login"));
        assertTrue(AppsFlyerLib.EVENTS.contains("af_event1_open_app"));
        // Clearing the recorders leaves only the events this test logs.
        AppsFlyerLib.EVENTS.clear();
        AppsFlyerLib.EVENT_VALUES.clear();
        AppEventsLogger.EVENTS.clear();

        GBSdkAPI sdk = GBSdkAPI.getInstance();
        // Unconfirmed by the server, a once-per-install event waits for a later call.
        System.setProperty("nortalio.server.url", "http://127.0.0.1:1");
        try {
            sdk.event2BeforeLoading();
            settle();
        } finally {
            System.setProperty("nortalio.server.url", server.baseUrl());
        }
        assertTrue(AppsFlyerLib.EVENTS.isEmpty());
        // The create role button produces the first entry in both lists.
        view(main, "btn_create_role").performClick();
        sdk.logAchievedLevelEvent("3");
        sdk.logFirstUserTypeEvent(7);
        sdk.logFirstPurchase();
        sdk.logFirstPurchase5000();
        sdk.logFirstPurchase10000();
        sdk.logPurchase("GPA.1", 30);
        sdk.logPurchase("GPA.2", 60);
        // The every-time open event is logged twice on purpose and is recorded twice.
        sdk.eventStartAppEveryTime();
        sdk.eventStartAppEveryTime();
        sdk.event2BeforeLoading();
        sdk.event3AfterLoading();
        // 14 is the 12 events in fixed order plus event2 and event3, which are compared below as a
        // set because their order can vary.
        waitFor(() -> AppsFlyerLib.EVENTS.size() == 14);
        // Sent once per install: asked again, they stay unsent.
        sdk.event2BeforeLoading();
        sdk.event3AfterLoading();
        settle();

        // Facebook gets six events: none for logPurchase and none for the every-time open event.
        assertEquals(Arrays.asList("FBSDKAppEventNameCreateRole", "FBSDKAppEventNameAchievedLevel_3",
                "FBSDKAppEventNameFirstUserType_Line", "FBSDKAppEventNameFirstPurchase", "FBSDKAppEventNamePurchase5000",
                "FBSDKAppEventNamePurchase10000"), AppEventsLogger.EVENTS);
        // logFirstUserTypeEvent(7) gives the Line name in both loggers, and AppsFlyer also gets
        // af_first_all_user_type. Only the first logPurchase is followed by
        // af_event6_after_purchase.
        assertEquals(Arrays.asList("af_create_role", "af_level_achieved_3", "af_first_user_type_line", "af_first_all_user_type",
                "af_first_purchase", "af_purchase_5000", "af_purchase_10000", AFInAppEventType.PURCHASE, "af_event6_after_purchase",
                AFInAppEventType.PURCHASE, "af_open_app_event_every_time", "af_open_app_event_every_time"),
                AppsFlyerLib.EVENTS.subList(0, 12));
        assertEquals(new HashSet<>(Arrays.asList("af_event2_before_loading", "af_event3_after_loading")),
                new HashSet<>(AppsFlyerLib.EVENTS.subList(12, AppsFlyerLib.EVENTS.size())));
        // Index 7 is the first PURCHASE entry, so its values are those of GPA.1: revenue 30 in
        // TWD.
        Map<String, Object> purchase = AppsFlyerLib.EVENT_VALUES.get(7);
        assertEquals("GPA.1", purchase.get(AFInAppEventParameterName.CONTENT_ID));
        assertEquals("TWD", purchase.get(AFInAppEventParameterName.CURRENCY));
        assertEquals(30, purchase.get(AFInAppEventParameterName.REVENUE));
    }

    @Test
    public void anEventBeforeInitLeavesInitTheGamesActivity() {
        app.getSharedPreferences("GBDemo", 0).edit().putBoolean("user_agree", true).commit();
        // From the game's onCreate: the SDK knows no activity yet.
        MainAc main = Robolectric.buildActivity(MainAc.class).create().get();
        GBSdkAPI.getInstance().eventStartAppEveryTime();
        GBSdkAPI.getInstance().init(main, "YOUR_APP_ID", "YOUR_APP_SECRET", "KWU", "", 0, true, true);
        // af_event1_open_app comes from init; its arrival shows that the event logged before init
        // did not stop init from using main.
        waitFor(() -> AppsFlyerLib.EVENTS.contains("af_event1_open_app"));
    }
}
