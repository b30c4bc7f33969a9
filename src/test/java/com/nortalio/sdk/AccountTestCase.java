/*
 * Shared base for the login and account tests, built on SdkTestCase: it starts the demo game, runs
 * SDK init and drives the login screen, context menus and toasts through Robolectric. account()
 * registers a player on the test server through the same HTTP helper the SDK uses. It then logs
 * out and clears the recorded callbacks and queued activities, so a test starts logged out with a
 * known account. Several helpers idle the main looper or wait on SDK flags, so callers can assert
 * as soon as they return.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.nortalio.sdk.callback.GBConstants.GBCallbackType;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;
import com.nortalio.sdk.util.ResourceUtil;

import java.util.Random;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the login and account tests: the login screen, context menus, accounts made beforehand. */
abstract class AccountTestCase extends SdkTestCase {

    /** Init as a game does it, with the agreement given; is666 false gives the e-mail screens. */
    protected MainAc init(boolean is666) {
        // With is666 true the shared initAgreed path is used; otherwise the same steps run by
        // hand, with the init call's last flag false.
        if (is666) {
            return initAgreed();
        }
        // Storing the agreement first keeps init from stopping at the agreement screen.
        app.getSharedPreferences("GBDemo", 0).edit().putBoolean("user_agree", true).commit();
        MainAc main = startMain();
        GBSdkAPI.getInstance().init(main, "YOUR_APP_ID", "YOUR_APP_SECRET", "KWU", "", 0, true, false);
        // Init answers asynchronously; returning before isInit is set would let the next tap reach
        // an SDK that is not initialised.
        waitFor(() -> GBHttpHelper.getInstance().isInit);
        return main;
    }

    protected NortalioLoginActivity loginScreen(MainAc main) {
        tap(main, "btn_login");
        // The tap on btn_login must have started the login activity for next() to return it.
        return next(NortalioLoginActivity.class);
    }

    /** Picks entry n of the context menu that a tap opened. */
    protected void menu(int n) {
        // The tap must have left an AlertDialog as the latest dialog; any other dialog type fails
        // this cast.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // getChildAt(n) only returns rows the list has laid out, so n must be a visible entry; the
        // item id comes from the adapter.
        list.performItemClick(list.getChildAt(n), n, list.getAdapter().getItemId(n));
        // Idling runs the click handler and whatever it posts before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String string(String name) {
        return app.getString(ResourceUtil.getStringId(app, name));
    }

    protected String text(Activity activity, String idName) {
        return ((TextView) view(activity, idName)).getText().toString();
    }

    protected static String newPhone() {
        // nextInt(90000000) gives 0 to 89999999, so the suffix runs from 10000000 to 99999999 and
        // the number always has 10 digits; for example, 1234 gives "09" + 10001234 = 0910001234.
        return "09" + (10000000 + new Random().nextInt(90000000));
    }

    /** An account made on the server beforehand (a phone one: 886 and a 09... number); the player is left logged out. */
    protected void account(MainAc main, String account, String pwd) {
        String code = "";
        String smsId = "";
        // An account without @ is taken as a phone number and needs an SMS code first; an e-mail
        // account signs in with an empty code and SMS id.
        if (!account.contains("@")) {
            final Result[] sent = new Result[1];
            GBHttpHelper.getInstance().sentPhoneRequest(new IGBCallback() {
                @Override
                public void onResponse(Result result) {
                    sent[0] = result;
                }

                @Override
                public void onError(Exception e) {
                }
            }, "886", account, "", "", 1);
            // Waiting for the send response makes sure the server has issued the code before
            // lastSmsCode reads it.
            waitFor(() -> sent[0] != null);
            code = server.lastSmsCode();
            smsId = GBSdkAPI.getInstance().makeAccMobileID("886", account);
            // The raw number is replaced by the id that makeAccID builds from 886 and the number,
            // which signInRequest then takes as the account.
            account = GBSdkAPI.getInstance().makeAccID("886", account);
        }
        GBHttpHelper.getInstance().signInRequest(main, account, pwd, code, smsId);
        // A LOGIN callback and a non-null userId confirm the account exists. Logging out, dropping
        // queued activities and clearing results then leaves no trace of this setup for the test.
        waitFor(() -> last(GBCallbackType.LOGIN) != null);
        assertNotNull(GBHttpHelper.getInstance().userId);
        GBSdkAPI.getInstance().logout();
        shadowOf(app).clearNextStartedActivities();
        results.clear();
    }
}
