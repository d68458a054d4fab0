/*
 * Checks the invite screen: the referral code it shows matches the one the server issued at
 * sign-up, and the send button wraps the invite text and code in a plain-text share intent inside
 * a chooser. A code missing from preferences is fetched from GetUserCode and saved back.
 * serverCode reads the issued code from the server log, so it works only after signIn has created
 * the account.
 */
package com.torremex.www.naturallooks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.torremex.www.naturallooks.registration.InviteFriends;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Invite friends from the drawer: the user's code, shared with the invite text through the chooser. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest extends ShopTestSupport {

    private static final String MOBILE = "966520000005";
    /**
     * The expected share text; the code follows it inside parentheses padded with spaces.
     */
    private static final String INVITE = "Shop natural beauty products with me! Sign up in the app and enter my referral code to get 25 welcome points";

    /** The code the server gave the account (it logs it as an SMS gateway would). */
    private String serverCode() {
        String line = server.log().stream().filter(l -> l.startsWith("new account")).findFirst().get();
        // 16 is the length of "invitation code ", so the code starts right after it; the line's
        // final character is dropped.
        return line.substring(line.indexOf("invitation code ") + 16, line.length() - 1);
    }

    private InviteFriends open() throws Exception {
        Intent intent = ProfileTest.fromTheDrawer(this, null, 3);
        assertEquals(InviteFriends.class.getName(), intent.getComponent().getClassName());
        InviteFriends invite = Robolectric.buildActivity(InviteFriends.class, intent).setup().get();
        // The screen requests system resource group 2 on open; waiting for it keeps the view
        // checks from running early.
        waitFor(() -> server.log().contains("GET /api/Common/GetSystemResource?resourceGroup=2 -> 200"));
        idle(1000);
        return invite;
    }

    @Test
    public void theUsersCodeIsSharedWithTheInviteTextThroughTheChooser() throws Exception {
        signIn(MOBILE, true);
        InviteFriends invite = open();
        assertEquals(serverCode(), ((TextView) invite.findViewById(R.id.UserCode)).getText().toString());
        invite.findViewById(R.id.sendButton).performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(INVITE + " ( " + serverCode() + " )", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutAStoredCodeTheCodeComesFromTheServerAndIsKept() throws Exception {
        signIn(MOBILE, true);
        // With the stored code gone, the screen has to ask the server for it.
        UtilityHelper.removePref("UserCode", app);
        InviteFriends invite = open();
        waitFor(() -> server.log().contains("GET /api/Profile/GetUserCode -> 200"));
        waitFor(() -> serverCode().equals(((TextView) invite.findViewById(R.id.UserCode)).getText().toString()));
        // The fetched code is written back to preferences under UserCode.
        assertEquals(serverCode(), UtilityHelper.getPref("UserCode", app));
    }
}
