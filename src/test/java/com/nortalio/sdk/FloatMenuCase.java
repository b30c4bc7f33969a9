package com.nortalio.sdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.nortalio.sdk.callback.GBConstants.GBCallbackType;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.floatwindow.FloatWindowOpen;
import com.nortalio.sdk.util.ResourceUtil;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** A game with a logged-in player and the float menu: init, login, back in the game. */
public abstract class FloatMenuCase extends SdkTestCase {
    protected MainAc main;
    /** The e-mail account of the last login (each test makes its own, the server is shared). */
    protected String account;

    /** Init as a game does, in the given modes, with the agreement already given. */
    protected MainAc start(boolean googleMode, boolean is666) {
        // The agreement is stored before the game screen starts, so init does not open the
        // agreement screen.
        app.getSharedPreferences("GBDemo", 0).edit().putBoolean("user_agree", true).commit();
        main = startMain();
        GBSdkAPI.getInstance().init(main, "YOUR_APP_ID", "YOUR_APP_SECRET", "KWU", "", 0, googleMode, is666);
        waitFor(() -> GBHttpHelper.getInstance().isInit);
        return main;
    }

    /** Logs in (a guest when name is null, else a new e-mail account) and returns to the game. */
    protected void login(String name) {
        // Cleared so the wait below sees only this login.
        results.clear();
        if (name == null) {
            GBHttpHelper.getInstance().touristInRequest(main);
        } else {
            // nanoTime keeps the address unique on the server the tests share.
            account = name + System.nanoTime() + "@example.com";
            GBHttpHelper.getInstance().signInRequest(main, account, "abc12345", "", "");
        }
        waitFor(() -> last(GBCallbackType.LOGIN) != null);
        // Drops the activities the login started, so the next() and peek checks see only what the
        // test opens, then resumes as the game would.
        shadowOf(app).clearNextStartedActivities();
        GBSdkAPI.getInstance().onResume(main);
    }

    /** A phone number no other test has. */
    protected static String phone() {
        // (nanoTime / 1000) % 90000000 is 0..89999999; plus 10000000 gives 8 digits, e.g. 12345
        // gives "0910012345".
        return "09" + (10000000 + (System.nanoTime() / 1000) % 90000000);
    }

    /** The next activity, once a request in flight has started it. */
    protected <T extends android.app.Activity> T opened(Class<T> cls) {
        // The activity is started by a request in flight, so it may appear only after some
        // waiting.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return next(cls);
    }

    /** The float panel on screen, or null. */
    protected FloatWindowOpen panel() {
        // The panel goes through the window manager, not into the game's view tree, so it is
        // looked up among the window manager's views.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
        for (View v : wm.getViews()) {
            if (v instanceof FloatWindowOpen) {
                return (FloatWindowOpen) v;
            }
        }
        return null;
    }

    /** Opens the panel with the float button and taps one of its entries. */
    protected void menu(String idName) {
        // The float button toggles the panel, so it is tapped only while the panel is closed.
        if (panel() == null) {
            tap(main, "gb_float_view");
        }
        View entry = panel().findViewById(ResourceUtil.getId(main, idName));
        // The id name is the failure message, naming the entry that is missing from the panel.
        assertNotNull(idName, entry);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        entry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
