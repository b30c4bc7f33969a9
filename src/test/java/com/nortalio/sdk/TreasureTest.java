/*
 * Tests the treasure page that the float menu opens, using start, login, menu and main from
 * FloatMenuCase. It covers the claimable list, the claimed list with its header row, claiming new
 * codes through the rules dialog and copy button, the web page used in 666 mode, and the toast a
 * guest gets instead of the page. Rows are read through the adapter, and dialogs are told apart by
 * comparing ShadowDialog's latest dialog before and after each step.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortalio.sdk.usersystem.NortalioLoginActivity;
import com.nortalio.sdk.util.ResourceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TreasureTest extends FloatMenuCase {

    private ListView list(NortalioLoginActivity a) {
        return (ListView) view(a, "treasureListView");
    }

    private String cell(ListView list, int row, String idName) {
        // Builds a fresh row view from the adapter rather than reading an on-screen child, so rows
        // can be read even when the ListView has not laid them out.
        TextView t = list.getAdapter().getView(row, null, list).findViewById(ResourceUtil.getId(main, idName));
        return t.getText().toString();
    }

    /** Presses a NortalioDialog's button, as the dialog shows it. */
    private void press(String idName) {
        Dialog d = ShadowDialog.getLatestDialog();
        // performClick is true only when a listener ran, so a button without one fails the test.
        assertTrue(d.findViewById(ResourceUtil.getId(main, idName)).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Claims the first row through the rules dialog; returns the code the copy button put on the clipboard. */
    private String claim(ListView list) {
        // The dialog showing before the claim is kept so the wait below can tell when a new one
        // has replaced it.
        Dialog shown = ShadowDialog.getLatestDialog();
        list.performItemClick(null, 0, 0);
        assertEquals("序號請於遊戲內兌換，每次領取發給新序號",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(main, "gb_dialog_msg"))).getText().toString());
        press("gb_dialog_ok");
        // The claim waits on the server, so the test polls until a different dialog is showing;
        // this is the one carrying the copy button.
        waitFor(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
        press("gb_dialog_ok2");
        // The copy button is expected to put the code in the first item of the primary clip.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void claimableListClaimsNewCodesAndTheClaimedListShowsThem() {
        start(true, false);
        login("gift");
        menu("lay_float_treasure");
        NortalioLoginActivity page = next(NortalioLoginActivity.class);
        waitFor(() -> list(page).getAdapter() != null);
        // Three claimable rows are expected for this player, and row 0's title, date and prize
        // texts are checked.
        assertEquals(3, list(page).getAdapter().getCount());
        assertEquals("新手禮包", cell(list(page), 0, "titleTextView"));
        assertEquals("【活動期間】2024-01-01 ~ 2030-12-31", cell(list(page), 0, "dateTextView"));
        assertEquals("【活動獎品】金幣 x100", cell(list(page), 0, "treasureTextView"));

        tap(page, "have_treasure_textview");
        // With nothing claimed yet, the claimed list is expected to hold a single header row and
        // to show a toast.
        waitFor(() -> list(page).getAdapter().getCount() == 1);
        assertEquals("無領取紀錄", ShadowToast.getTextOfLatestToast());
        assertEquals("活動名稱", cell(list(page), 0, "titleTextView"));
        Dialog shown = ShadowDialog.getLatestDialog();
        list(page).performItemClick(null, 0, 0);
        // The latest dialog is the same object before and after tapping the header row, which
        // proves the tap opened nothing.
        assertSame("the header row claims nothing", shown, ShadowDialog.getLatestDialog());

        tap(page, "show_treasure_textview");
        waitFor(() -> list(page).getAdapter().getCount() == 3);
        String first = claim(list(page));
        // Claiming the same first row twice must give two different codes.
        String second = claim(list(page));
        assertNotEquals(first, second);

        tap(page, "have_treasure_textview");
        // Three rows means one header plus two claims: row 0 is the header, and rows 1 and 2 hold
        // the codes in claim order.
        waitFor(() -> list(page).getAdapter().getCount() == 3);
        assertEquals("虛寶序號", cell(list(page), 0, "contentTextView"));
        assertEquals("新手禮包", cell(list(page), 1, "titleTextView"));
        assertEquals(first, cell(list(page), 1, "contentTextView"));
        assertEquals(second, cell(list(page), 2, "contentTextView"));
    }

    @Test
    public void in666ModeARowOpensTheServersPageWhoseTakeButtonClaims() {
        start(true, true);
        login("gift666");
        menu("lay_float_treasure");
        NortalioLoginActivity page = next(NortalioLoginActivity.class);
        waitFor(() -> list(page).getAdapter() != null);
        // In 666 mode, tapping row 1 is expected to open a second NortalioLoginActivity whose
        // WebView loads that row's server page.
        list(page).performItemClick(null, 1, 1);
        NortalioLoginActivity web = next(NortalioLoginActivity.class);
        assertEquals("https://api.site-a.example/treasure/KWU/list/webview?SerID=S002",
                shadowOf((WebView) view(web, "nortalio_webview")).getLastLoadedUrl());
        Dialog shown = ShadowDialog.getLatestDialog();
        tap(web, "nortalio_take");
        waitFor(() -> ShadowDialog.getLatestDialog() != shown);
        press("gb_dialog_ok2");
        String code = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The dialog after the copy must show the same code that went to the clipboard, after a
        // fixed prefix.
        assertEquals("序號 : " + code,
                ((TextView) ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(main, "gb_dialog_msg"))).getText().toString());
    }

    @Test
    public void aGuestIsAskedToBindFirst() {
        start(true, false);
        login(null);
        menu("lay_float_treasure");
        assertEquals("需要先至【帳戶資訊】成功綁定資料，才可以點兌換虛寶喔～", ShadowToast.getTextOfLatestToast());
        // peek leaves the started-activity queue untouched, and null proves the guest was shown no
        // page.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}
