/*
 * Drives public GBSdkAPI calls from MainAc in the shared Robolectric setup and checks what each
 * one reports to the registered listener or shows on screen. The calls covered are the Facebook id
 * lookup with its sign-in screen, the permission explanation dialog, the advertising id, the
 * version toast, the exit dialog and the GBGooglePlay web page. The private getFbID helper acts as
 * the user on the sign-in screen and feeds that screen's result back into NortalioFBID. It then
 * reads the newest FBID result from the results list that SdkTestCase fills.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.webkit.WebView;
import android.widget.TextView;

import com.nortalio.sdk.callback.FBIDResult;
import com.nortalio.sdk.callback.GBConstants.GBCallbackType;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.other.GBGooglePlay;
import com.nortalio.sdk.other.NortalioFBID;
import com.nortalio.stubs.SignInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SdkCallsTest extends SdkTestCase {

    /** Calls getFbID and answers its sign-in screen with the account id ("": Cancel); null: expects no screen. */
    private FBIDResult getFbID(MainAc main, String account) {
        GBSdkAPI.getInstance().getFbID(main);
        // next runs the looper and requires the next started activity to be NortalioFBID. The
        // intent taken on the following line is whatever NortalioFBID itself started while it was
        // being set up, or null if it started nothing.
        NortalioFBID fbid = next(NortalioFBID.class);
        Intent asked = shadowOf(app).getNextStartedActivity();
        if (account != null) {
            assertEquals(SignInActivity.class.getName(), asked.getComponent().getClassName());
            SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, asked).setup().get();
            type(screen, "stub_account", account);
            view(screen, account.isEmpty() ? "stub_cancel" : "stub_ok").performClick();
            // Robolectric does not carry an activity's result back to its caller by itself, so the
            // sign-in screen's result code and intent are handed to NortalioFBID here.
            shadowOf(fbid).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        } else {
            assertNull(asked);
        }
        // Both paths expect NortalioFBID to finish itself, whether it showed a sign-in screen or
        // answered at once.
        assertTrue(fbid.isFinishing());
        // last returns null when no FBID result was reported, so the cast yields null and the
        // caller's getCode then throws.
        return (FBIDResult) last(GBCallbackType.FBID);
    }

    @Test
    public void getFbIdSignsInUntilAnIdIsKnownThenAnswersAtOnce() {
        MainAc main = startMain();
        // An empty account id presses Cancel, and the test expects code 1 for that cancelled
        // sign-in.
        assertEquals(1, getFbID(main, "").getCode());
        FBIDResult signedIn = getFbID(main, "fb42");
        assertEquals(0, signedIn.getCode());
        assertEquals("fb42", signedIn.getFacebookID());
        // The results are cleared so the FBID result read next can only come from the third call,
        // not the second.
        results.clear();
        // With null the helper asserts that no sign-in screen opens, so the id signed in by the
        // second call must be answered straight away.
        FBIDResult cached = getFbID(main, null);
        assertEquals(0, cached.getCode());
        assertEquals("fb42", cached.getFacebookID());
    }

    @Test
    public void permissionsAreExplainedOnceThenOnlyTheMissingOnesRequested() {
        MainAc main = startMain();
        GBSdkAPI sdk = GBSdkAPI.getInstance();
        // Only CAMERA is granted. Of the two wanted permissions, the request is therefore expected
        // to carry just RECORD_AUDIO.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        String[] wanted = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        sdk.appleSelfPermission(main, wanted, "需要相機與麥克風");
        Dialog explain = ShadowDialog.getLatestDialog();
        assertEquals("需要相機與麥克風", ((TextView) explain.findViewById(id("gb_dialog_msg"))).getText().toString());
        // Nothing may be requested while the explanation dialog is showing; the request is
        // expected only after OK.
        assertNull(shadowOf(main).getLastRequestedPermission());
        explain.findViewById(id("gb_dialog_ok")).performClick();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // Once both permissions are granted, the second call must show no new dialog and must
        // report code 0.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        sdk.appleSelfPermission(main, wanted, "需要相機與麥克風");
        assertSame(explain, ShadowDialog.getLatestDialog());
        assertEquals(0, last(GBCallbackType.PERMISSION).getCode());
    }

    @Test
    public void advertisingIdVersionToastExitDialogAndPlayPage() {
        // Answers any transaction on the Play services advertising id interface. It checks the
        // interface token, then writes no exception and the string ad-1234.
        Binder idService = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                reply.writeString("ad-1234");
                return true;
            }
        };
        // Robolectric hands this binder to any bindService call whose intent has this action and
        // package.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), idService);
        MainAc main = initAgreed();
        GBSdkAPI sdk = GBSdkAPI.getInstance();
        // The id shows up in the public ADID field only some time after init, so the test polls
        // for it.
        waitFor(() -> "ad-1234".equals(sdk.ADID));

        sdk.getSDKVersion(main);
        // Runs whatever getSDKVersion queued on the main looper before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.0.0", ShadowToast.getTextOfLatestToast());

        sdk.showExitDialog(main);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("是否退出遊戲？", ((TextView) exit.findViewById(id("gb_dialog_msg"))).getText().toString());
        // Cancel is expected only to close the dialog, leaving MainAc running.
        exit.findViewById(id("gb_dialog_cancel")).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        sdk.showExitDialog(main);
        // OK is expected to end the process with System.exit. A security manager that allows
        // everything except exit turns that call into a SecurityException carrying the status,
        // which the test catches.
        SecurityManager was = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(id("gb_dialog_ok")).performClick();
            // Reached only if OK returned without calling System.exit.
            throw new AssertionError("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is restored even when an assertion fails, so exits are not
            // blocked for the rest of the run.
            System.setSecurityManager(was);
        }
        // Besides exiting with status 0, OK is expected to have finished MainAc.
        assertTrue(main.isFinishing());

        String url = server.baseUrl() + "/notice";
        // GBGooglePlay is built directly with a url extra, and its WebView must load exactly that
        // url.
        GBGooglePlay page = Robolectric.buildActivity(GBGooglePlay.class,
                new Intent(app, GBGooglePlay.class).putExtra("url", url)).setup().get();
        assertEquals(url, shadowOf((WebView) view(page, "gb_play_webview")).getLastLoadedUrl());
    }

    /**
     * Looks up a view id by name through ResourceUtil against the application's resources.
     */
    private int id(String name) {
        return com.nortalio.sdk.util.ResourceUtil.getId(app, name);
    }
}
