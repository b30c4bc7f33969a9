/*
 * Checks SDK init from the demo game. On a first start, btn_init opens the agreement screen, which
 * fills its texts from the server and will not close until the player agrees. Agreeing lets init
 * finish, shows the token in the game and stores the agreement. Once the agreement is stored, init
 * goes straight to the server.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.nortalio.sdk.callback.GBConstants.GBCallbackType;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.AgreeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class InitTest extends SdkTestCase {

    @Test
    public void firstInitAsksForTheAgreementAndThenShowsTheToken() {
        MainAc main = startMain();
        tap(main, "btn_init");
        AgreeActivity agree = next(AgreeActivity.class);
        // The agreement texts arrive from the server after the screen opened.
        waitFor(() -> GBHttpHelper.getInstance().agreeBook1 != null);
        assertEquals(GBHttpHelper.getInstance().agreeBook1, ((TextView) view(agree, "textView_agree_book_1")).getText().toString());
        // Init waits on the agreement, so isInit stays false while the screen is open.
        assertFalse(GBHttpHelper.getInstance().isInit);

        tap(agree, "btn_no_agree");
        assertEquals("玩家須同意後才可進行遊戲", ShadowToast.getTextOfLatestToast());
        // Refusing shows a toast and keeps the screen open.
        assertFalse(agree.isFinishing());

        tap(agree, "btn_agree");
        assertTrue(agree.isFinishing());
        waitFor(() -> last(GBCallbackType.INIT) != null);
        Result init = last(GBCallbackType.INIT);
        assertEquals(0, init.getCode());
        String token = GBHttpHelper.getInstance().accessToken;
        assertFalse(token.isEmpty());
        assertEquals(token, ((TextView) view(main, "txtContent")).getText().toString());
        // This stored flag is the one the other tests set beforehand to skip the screen.
        assertTrue(main.getSharedPreferences("GBDemo", 0).getBoolean("user_agree", false));
    }

    @Test
    public void initAfterTheAgreementGoesStraightToTheServer() {
        initAgreed();
        // No queued activity means no agreement screen was opened.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, last(GBCallbackType.INIT).getCode());
    }
}
