/*
 * Drives the profile screen end to end against the test shop server, reaching it the way a user
 * does: from Master's drawer. The static drawer helper is shared with other tests. A profile saved
 * by signIn is read, edited through the date picker and radio buttons, and saved. Reopening it
 * with the same intent checks what the server returns. A second test checks that a name under
 * three letters is refused before any request is sent.
 */
package com.torremex.www.naturallooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.naturallooks.utils.UtilityHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Profile from the drawer: read, edit (date picker), save, the name rule, the next read. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ShopTestSupport {

    /**
     * Used both to sign in and as the expected phone field, which shows it with a leading "+".
     */
    private static final String MOBILE = "966520000003";

    /** Signed in, on Master (English), taps the drawer item at the position; returns what it starts. */
    static Intent fromTheDrawer(ShopTestSupport test, String mobile, int position) throws Exception {
        // A null mobile skips signing in, so the drawer is opened as it stands.
        if (mobile != null) test.signIn(mobile, true);
        // English is forced because the tests compare English toast texts.
        UtilityHelper.putPref("UserLanguage", "en", test.app);
        Master master = Robolectric.buildActivity(Master.class).setup().get();
        // Gives the drawer time to bind its rows before a child is looked up by position.
        idle(300);
        RecyclerView items = master.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        // Position 1 is the profile entry, as the first test asserts from the started intent's
        // class.
        items.getChildAt(position).performClick();
        // Null when the tap starts no activity.
        return shadowOf(master).getNextStartedActivity();
    }

    private ProfileActivity open(Intent intent) throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // The Save button turning visible is taken as the sign that the profile has finished
        // loading.
        waitFor(() -> profile.findViewById(R.id.buttonSave).getVisibility() == View.VISIBLE);
        return profile;
    }

    private static String text(ProfileActivity profile, int id) {
        return ((EditText) profile.findViewById(id)).getText().toString();
    }

    /** Opens the picker from the field, picks the day and presses OK. */
    private static void pick(ProfileActivity profile, int field, int year, int month, int day) throws Exception {
        profile.findViewById(field).performClick();
        idle(100);
        // The picker is a platform fragment, so it is found through getFragmentManager with the
        // tag "Dialog", not through the support manager.
        DatePickerDialog picker = (DatePickerDialog) profile.getFragmentManager().findFragmentByTag("Dialog");
        // The month is zero-based, so picking 3 writes April, as in "1990-4-12".
        picker.onDayOfMonthSelected(year, month, day);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle(100);
    }

    @Test
    public void theProfileSavesItsEditsAndTheNextReadShowsThem() throws Exception {
        Intent intent = fromTheDrawer(this, MOBILE, 1);
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        ProfileActivity profile = open(intent);
        assertEquals("+" + MOBILE, text(profile, R.id.PhoneText));
        // "Sara", female and the hidden anniversary field all come from the profile signIn saves
        // (Gender 2, MaritalStatusId 1).
        assertEquals("Sara", text(profile, R.id.FirstName));
        assertTrue(((RadioButton) profile.findViewById(R.id.femaleRB)).isChecked());
        assertEquals(View.GONE, profile.findViewById(R.id.anniversaryLayout).getVisibility());

        ((EditText) profile.findViewById(R.id.FirstName)).setText("Mona");
        ((EditText) profile.findViewById(R.id.LastName)).setText("Hassan");
        // The field shows the date unpadded right after picking; the next read shows it padded
        // ("1990-04-12").
        pick(profile, R.id.birthDate, 1990, 3, 12);
        assertEquals("1990-4-12", text(profile, R.id.birthDate));
        profile.findViewById(R.id.maleRB).performClick();
        profile.findViewById(R.id.marriedRB).performClick();
        // Choosing married is what reveals the anniversary field.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.anniversaryLayout).getVisibility());
        // Month 5 means June, read back later as "2015-06-01".
        pick(profile, R.id.anniversaryDate, 2015, 5, 1);
        profile.findViewById(R.id.buttonSave).performClick();
        waitFor(() -> "Updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The server log names the saved first and last name, which proves the request reached it.
        assertTrue(server.log().contains("profile of +" + MOBILE + " saved: Mona Hassan"));

        // Reopening with the same intent loads the profile again from the server, not from the
        // edited screen.
        ProfileActivity again = open(intent);
        assertEquals("Mona", text(again, R.id.FirstName));
        assertEquals("Hassan", text(again, R.id.LastName));
        assertEquals("1990-04-12", text(again, R.id.birthDate));
        assertEquals("2015-06-01", text(again, R.id.anniversaryDate));
        // Once a birth date is stored, the field is no longer editable.
        assertFalse(again.findViewById(R.id.birthDate).isEnabled());
        assertTrue(((RadioButton) again.findViewById(R.id.maleRB)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.marriedRB)).isChecked());
        // The status layout is hidden on a read after marriage has been saved.
        assertEquals(View.GONE, again.findViewById(R.id.statusLayout).getVisibility());
    }

    @Test
    public void aFirstOrLastNameShorterThanThreeLettersIsRefused() throws Exception {
        ProfileActivity profile = open(fromTheDrawer(this, MOBILE, 1));
        // Counts the UpdateProfile requests so far, including the one signIn made, so that only
        // new ones are compared at the end.
        long saves = server.log().stream().filter(l -> l.contains("UpdateProfile")).count();
        for (int field : new int[]{R.id.FirstName, R.id.LastName}) {
            ((EditText) profile.findViewById(field)).setText(" Al ");
            profile.findViewById(R.id.buttonSave).performClick();
            idle(300);
            assertEquals("First and last name must be at least 3 characters", ShadowToast.getTextOfLatestToast());
            // Focus moves to the field that failed the check.
            assertTrue(profile.findViewById(field).hasFocus());
            ((EditText) profile.findViewById(field)).setText("Sara");
        }
        // An unchanged count proves neither refused save sent a request.
        assertEquals(saves, server.log().stream().filter(l -> l.contains("UpdateProfile")).count());
    }
}
