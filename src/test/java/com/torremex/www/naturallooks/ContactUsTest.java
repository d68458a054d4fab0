/*
 * Exercises the contact screen opened from the drawer. The contact info it loads becomes dial and
 * view intents, a valid form is posted and then cleared, a 500 keeps the form, and bad input never
 * reaches the server. The helpers open the screen only after GetContactInfo is logged, tap a view
 * and read the intent it starts, and fill and submit the form. Each test combines them and checks
 * the server log, dialogs, toasts and field errors.
 */
package com.torremex.www.naturallooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Contact us from the drawer: the contact info's dial / WhatsApp / links, sending a message, its checks. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest extends ShopTestSupport {

    private ContactUs open() throws Exception {
        Intent intent = ProfileTest.fromTheDrawer(this, "966520000004", 4);
        // The intent must start ContactUs before the activity is built from it.
        assertEquals(ContactUs.class.getName(), intent.getComponent().getClassName());
        ContactUs contact = Robolectric.buildActivity(ContactUs.class, intent).setup().get();
        // The icons only act once the contact info is in, so the helper waits for the logged GET
        // before returning.
        waitFor(() -> server.log().contains("GET /api/Common/GetContactInfo -> 200"));
        idle(300);
        return contact;
    }

    private static String tap(ContactUs contact, int id) {
        contact.findViewById(id).performClick();
        Intent started = shadowOf(contact).getNextStartedActivity();
        // Action and data joined by a space, e.g. "android.intent.action.DIAL tel:+966112000000",
        // so one string compare checks both.
        return started.getAction() + " " + started.getData();
    }

    private static void send(ContactUs contact, String email, String message) throws Exception {
        ((EditText) contact.findViewById(R.id.emailEdit)).setText(email);
        ((EditText) contact.findViewById(R.id.messageEdit)).setText(message);
        contact.findViewById(R.id.sendButton).performClick();
        // Field errors show on the click itself; the short idle lets any posted work run before
        // the caller checks.
        idle(300);
    }

    @Test
    public void theContactInfoDialsAndOpensItsLinksAndASentMessageIsStored() throws Exception {
        ContactUs contact = open();
        assertEquals("android.intent.action.DIAL tel:+966112000000", tap(contact, R.id.CallImage));
        // The WhatsApp link carries the phone number and the URL-encoded "Contact Us" text.
        assertEquals("android.intent.action.VIEW https://api.whatsapp.com/send?phone=966500000000&text=Contact%20Us",
                tap(contact, R.id.WhatsAppImage));
        assertEquals("android.intent.action.VIEW https://www.facebook.com/exampleshop/", tap(contact, R.id.facebookImage));
        assertEquals("android.intent.action.VIEW https://instagram.com/exampleshop", tap(contact, R.id.instagramImage));

        // The padded email shows up trimmed in the server log, so the spaces are stripped before
        // sending.
        send(contact, " sara@example.com ", "Where is my order?");
        waitFor(() -> server.log().contains("contact message #1 from sara@example.com: Where is my order?"));
        // the form clears once the app has the server's answer
        waitFor(() -> ((EditText) contact.findViewById(R.id.messageEdit)).getText().length() == 0);
        // After the form clears, the latest dialog is the thank-you one.
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
    }

    @Test
    public void aMessageTheServerFailsToTakeClosesTheLoadingAndKeepsTheForm() throws Exception {
        ContactUs contact = open();
        // Only the next SendContactMessage call answers 500; later calls go through.
        server.failNext("Common/SendContactMessage", 500);
        send(contact, "sara@example.com", "Where is my order?");
        waitFor(() -> server.log().contains("POST /api/Common/SendContactMessage -> 500"));
        // Waits for it to close, so a failed post doesn't leave it on screen.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());   // the loading dialog
        assertEquals("Something went wrong please try again", ShadowToast.getTextOfLatestToast());
        // The message stays in the field so the user can send it again.
        assertEquals("Where is my order?", ((EditText) contact.findViewById(R.id.messageEdit)).getText().toString());
    }

    @Test
    public void anEmptyOrBadEmailOrAnEmptyMessageIsRefusedWithTheAppsMessage() throws Exception {
        ContactUs contact = open();
        TextInputLayout email = contact.findViewById(R.id.emailInput), message = contact.findViewById(R.id.messageInput);
        // A whitespace-only email counts as empty.
        send(contact, "  ", "Hello");
        assertEquals("Please enter your email", email.getError().toString());
        // An address with no domain suffix, like "sara@example", is refused as invalid.
        send(contact, "sara@example", "Hello");
        assertEquals("Please enter a valid email", email.getError().toString());
        send(contact, "sara@example.com", "   ");
        // A valid email clears the earlier error while the blank message gets its own.
        assertEquals(null, email.getError());
        assertEquals("Please enter a message", message.getError().toString());
        // None of the three refused submissions reached the server.
        assertTrue(server.log().stream().noneMatch(l -> l.contains("SendContactMessage")));
    }
}
