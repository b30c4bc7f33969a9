/*
 * Covers the float menu's customer service entry. It is refused until the player has entered the
 * game, and a guest is refused outright. Once the form is open, it only reaches the server with
 * the e-mail filled in as well. The sent question is read back from the test server's private list
 * through reflection and compared field by field with the form, the entered role and the account.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.nortalio.sdk.customerservice.CustomerActivity;
import com.nortalio.stubs.server.GameServer;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CustomerServiceTest extends FloatMenuCase {

    @SuppressWarnings("unchecked")
    private List<JSONObject> questions() throws Exception {
        // questions is a private field of the test server; reflection only reads it.
        Field f = GameServer.class.getDeclaredField("questions");
        f.setAccessible(true);
        return (List<JSONObject>) f.get(server);
    }

    @Test
    public void aPlayerInTheGameSendsAQuestionTheServerKeeps() throws Exception {
        start(true, true);
        login("ask");
        menu("lay_float_customer_services");
        assertEquals("尚未進入遊戲", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());

        tap(main, "btn_in_game");
        menu("lay_float_customer_services");
        CustomerActivity cs = next(CustomerActivity.class);
        // The size before sending lets the test find the new question by index on the shared
        // server.
        int kept = questions().size();
        type(cs, "customer_subject", "儲值問題");
        type(cs, "customer_content", "沒收到鑽石");
        tap(cs, "customer_send");
        settle();
        // Without the e-mail the send is refused with a toast, and the server's list does not
        // grow.
        assertEquals("欄位不得為空", ShadowToast.getTextOfLatestToast());
        assertEquals(kept, questions().size());

        type(cs, "customer_email", "me@example.com");
        tap(cs, "customer_send");
        // The form closing is taken as the sign that the request finished.
        waitFor(cs::isFinishing);
        JSONObject q = questions().get(kept);
        assertEquals("儲值問題", q.getString("subject"));
        assertEquals("沒收到鑽石", q.getString("content"));
        assertEquals("me@example.com", q.getString("email"));
        // 1001 and test1 are the server id and role name that btn_in_game sent a few steps
        // earlier.
        assertEquals("1001", q.getString("serverId"));
        assertEquals("test1", q.getString("roleName"));
        assertEquals(account, q.getString("account"));
    }

    @Test
    public void aGuestIsAskedToBindFirst() {
        start(true, false);
        login(null);
        tap(main, "btn_in_game");
        menu("lay_float_customer_services");
        assertEquals(main.getString(com.nortalio.sdk.util.ResourceUtil.getStringId(main, "gb_bind_account_first")),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}
