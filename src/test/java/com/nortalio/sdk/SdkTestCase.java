/*
 * Before each test, the SDK's static fields are reset as they would be in a fresh process. One
 * GameServer is shared by later tests, and its address is handed to the SDK through a system
 * property. BillingStandIn is registered, and every listener callback is appended to results. The
 * helpers pair Robolectric's paused main looper with real sleeps, because answers from the server
 * take real time to arrive. Subclasses chain them: initAgreed, then loginNewPlayer, then tap, type
 * and next to move through screens, and last to read what was reported.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.data.GBAppsFlyer;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.newFloatView.FloatingView;
import com.nortalio.sdk.newFloatView.GBFloatListener;
import com.nortalio.sdk.payment.GooglePay;
import com.nortalio.sdk.callback.PayResult;
import com.nortalio.sdk.usersystem.floatwindow.FloatWindowManager;
import com.nortalio.sdk.usersystem.welcome.NortalioWelcomeFragment;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.stubs.billing.BillingStandIn;
import com.nortalio.stubs.server.GameServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the SDK as a phone would: a fresh process state for each test, the server stand-in on
 * 127.0.0.1, the billing stand-in bound, and MainAc as the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    /**
     * This field is static, so newProcess starts a server only while it is still null; later tests
     * reuse the same one.
     */
    protected static GameServer server;
    protected Application app;
    protected BillingStandIn billing;
    /** Every result the SDK reports to its listeners, in order. */
    protected final List<Result> results = new ArrayList<>();

    @Before
    public void newProcess() throws Exception {
        // The old process's requests end with it: none answers into the new one.
        Field helper = GBHttpHelper.class.getDeclaredField("instance");
        // The old queue is cancelled before instance is nulled below, because once the singleton
        // is gone that queue can no longer be reached.
        Field queue = GBHttpHelper.class.getDeclaredField("queue");
        helper.setAccessible(true);
        queue.setAccessible(true);
        // The cancel is skipped when there is no helper or no queue yet, as happens in the first
        // test.
        if (helper.get(null) != null && queue.get(helper.get(null)) != null) {
            ((RequestQueue) queue.get(helper.get(null))).cancelAll(request -> true);
        }
        // A new process starts with no SDK singletons.
        for (Class<?> c : new Class<?>[] {GBSdkAPI.class, GBHttpHelper.class, GBAppsFlyer.class,
                FloatingView.class, GBFloatListener.class}) {
            // Each listed class must have a static field named exactly instance. Otherwise
            // setStatic throws NoSuchFieldException and every test fails in setup.
            setStatic(c, "instance", null);
        }
        setStatic(GooglePay.class, "googlePay", null);
        setStatic(GBAppsFlyer.class, "activity", null);
        setStatic(PayResult.class, "payResult", null);
        setStatic(FloatWindowManager.class, "smallWindow", null);
        setStatic(FloatWindowManager.class, "openWindow", null);
        setStatic(FloatWindowManager.class, "mWindowManager", null);
        setStatic(NortalioWelcomeFragment.class, "mFragment", null);
        // Events recorded by earlier tests are cleared, so event assertions see only this test's
        // events.
        AppEventsLogger.EVENTS.clear();
        AppsFlyerLib.EVENTS.clear();
        AppsFlyerLib.EVENT_VALUES.clear();
        // Ends any Facebook login session an earlier test left behind.
        LoginManager.getInstance().logOut();
        app = RuntimeEnvironment.getApplication();
        // Gives the app a package signature, which Robolectric's package info does not have on its
        // own.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0a")};
        if (server == null) {
            server = GameServer.start();
        }
        // The server address reaches the SDK only through this property, and it is set before any
        // SDK call of the test.
        System.setProperty("nortalio.server.url", server.baseUrl());
        billing = BillingStandIn.register(app);
        // Registered on the GBSdkAPI returned after instance was nulled above, so results from an
        // earlier test's instance do not land here.
        GBSdkAPI.getInstance().registeredCallback(new IGBCallback() {
            @Override
            public void onResponse(Result result) {
                results.add(result);
            }

            @Override
            public void onError(Exception e) {
                // An error is recorded as null, which keeps its place in the order. Readers must
                // therefore skip nulls, as last does.
                results.add(null);
            }
        });
    }

    /**
     * Writes a static field through reflection whatever its access level. Every call in this
     * document writes null.
     */
    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected MainAc startMain() {
        return Robolectric.buildActivity(MainAc.class).setup().get();
    }

    /** Runs the main looper, with short real sleeps, until the condition holds (requests take real time). */
    protected void waitFor(BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // 200 rounds with a 25 ms sleep each give up after 5000 ms of sleeping, plus the time
        // spent idling.
        for (int i = 0; i < 200; i++) {
            // idle runs only what is already queued on the paused main looper. Answers posted
            // later from network threads are picked up on a later round.
            looper.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Lets pending work and requests in flight finish. */
    protected void settle() {
        // The condition depends only on time, so settle idles the looper about every 25 ms for
        // roughly 700 ms and never reaches waitFor's limit.
        long end = System.currentTimeMillis() + 700;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The last result of the given type. */
    protected Result last(com.nortalio.sdk.callback.GBConstants.GBCallbackType type) {
        // Scans backwards so the newest match wins. Null entries from onError are skipped, and
        // null is returned when nothing matches.
        for (int i = results.size() - 1; i >= 0; i--) {
            if (results.get(i) != null && results.get(i).getType() == type) {
                return results.get(i);
            }
        }
        return null;
    }

    /**
     * Fails with the id name as the message when no view with that id is in the activity.
     */
    protected View view(Activity activity, String idName) {
        View v = activity.findViewById(ResourceUtil.getId(activity, idName));
        assertNotNull(idName, v);
        return v;
    }

    protected void tap(Activity activity, String idName) {
        // BaseFragment drops a second tap within a second.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // performClick returns true only when a click listener ran, so a view without one fails
        // here. The idle afterwards runs what the click posted.
        assertTrue(idName, view(activity, idName).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(Activity activity, String idName, String text) {
        ((TextView) view(activity, idName)).setText(text);
    }

    /** Brings up the next activity the code started, as the phone would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Class<T> cls) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // The class name must match exactly, so a subclass of cls fails, and the assertion message
        // shows which activity was started instead.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(cls.getName()));
        // setup takes the activity through create, start and resume. The idle afterwards runs what
        // those steps posted.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A new player registers by e-mail, which ends logged in (the welcome screen is not brought up). */
    protected void loginNewPlayer(Activity act) {
        // nanoTime gives a new e-mail address on each call, so every call registers a player the
        // server has not seen; the password is fixed.
        GBHttpHelper.getInstance().signInRequest(act, "p" + System.nanoTime() + "@example.com", "abc123", "", "");
        waitFor(() -> GBHttpHelper.getInstance().isLogin);
        // Drops any activity the registration started, so that a later next does not pick it up.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Init as MainAc does it, with the agreement already given. */
    protected MainAc initAgreed() {
        // commit writes synchronously, so the agreement is already stored when MainAc starts.
        app.getSharedPreferences("GBDemo", 0).edit().putBoolean("user_agree", true).commit();
        MainAc main = startMain();
        // Pressing btn_init is how MainAc starts init; the test then waits for GBHttpHelper's
        // isInit flag.
        view(main, "btn_init").performClick();
        waitFor(() -> GBHttpHelper.getInstance().isInit);
        return main;
    }
}
