/*
 * Covers registration against the test shop server: sign-up, code verification, profile completion
 * and referral codes, along with the checks each screen makes before it posts. Robolectric never
 * starts the next screen on its own, so each step captures the intent the current activity started
 * and builds the next activity from it. Small helpers do this capturing and building, type into
 * fields and read the latest dialog's text. Other checks go through the server log, which records
 * requests and events such as new accounts and codes sent.
 */
package com.torremex.www.naturallooks.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.naturallooks.Master;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.ShopTestSupport;
import com.torremex.www.naturallooks.advertize.AdvertizeActivity;
import com.torremex.www.naturallooks.items.ProfileItems;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.utils.UtilityHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Sign-up: SignUp -> VerifyActivity -> CompleteProfile -> ReferralCode -> Master. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends ShopTestSupport {

    /**
     * Builds the activity through setup, so it is created, started and resumed before the test
     * touches its views.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Polls until the activity has started another one. Robolectric's getNextStartedActivity
     * removes the intent it returns, so a second call yields the following start or null.
     */
    private static Intent next(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String dialogText() {
        // Casts the latest dialog to MaterialDialog, so it must only be called when the app's last
        // dialog is one.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /** The launcher: a new user is routed to SignUp. */
    private SignUp start() throws Exception {
        // Without a stored sign-in, Splash routes to SignUp, which the next line asserts.
        Splash splash = open(Splash.class, new Intent(app, Splash.class));
        Intent signUp = next(splash);
        assertEquals(SignUp.class.getName(), signUp.getComponent().getClassName());
        return open(SignUp.class, signUp);
    }

    private VerifyActivity signUp(String number) throws Exception {
        // Starts from a fresh Splash; the two-argument form reuses a SignUp that is already open.
        return signUp(start(), number);
    }

    private VerifyActivity signUp(SignUp signUp, String number) throws Exception {
        type(signUp, R.id.PhoneEdit, number);
        signUp.findViewById(R.id.button).performClick();
        Intent verify = next(signUp);
        assertEquals(VerifyActivity.class.getName(), verify.getComponent().getClassName());
        return open(VerifyActivity.class, verify);
    }

    @Test
    public void aNewUserSignsUpAndIsSignedInOnTheNextStart() throws Exception {
        SignUp signUp = start();
        signUp.findViewById(R.id.PrivacyPolicy).performClick();
        // The privacy link opens SignUpRecourse, whose action bar title must be the privacy-policy
        // string.
        SignUpRecourse privacy = open(SignUpRecourse.class, next(signUp));
        assertEquals(privacy.getString(R.string.PrivacyPolicy_st), privacy.getSupportActionBar().getTitle());
        VerifyActivity verify = signUp(signUp, "0791234567");
        // The local number is sent in international form: 0791234567 loses its leading 0 and gains
        // +962, giving +962791234567.
        assertTrue(server.log().stream().anyMatch(l -> l.contains("new account") && l.contains("+962791234567")));
        // lastSmsCode returns the code the test server sent for the latest verification.
        type(verify, R.id.PhoneEdit, lastSmsCode());
        verify.findViewById(R.id.verifyButton).performClick();
        Intent profile = next(verify);
        assertEquals(CompleteProfile.class.getName(), profile.getComponent().getClassName());

        CompleteProfile complete = open(CompleteProfile.class, profile);
        type(complete, R.id.FirstName, "Sara");
        type(complete, R.id.LastName, "Haddad");
        complete.findViewById(R.id.BirthDate).performClick();
        idle(100);
        DatePickerDialog picker = (DatePickerDialog) complete.getFragmentManager().findFragmentByTag("Dialog");
        // The picker's months count from 0, so (1995, 2, 5) is 5 March, shown as 1995-3-5 and
        // saved as 1995-03-05T00:00:00.
        picker.onDayOfMonthSelected(1995, 2, 5);
        picker.getDialog().findViewById(R.id.mdtp_ok).performClick();
        assertEquals("1995-3-5", ((TextView) complete.findViewById(R.id.BirthDate)).getText().toString());
        complete.findViewById(R.id.femaleRB).performClick();
        complete.findViewById(R.id.buttonSave).performClick();
        Intent referral = next(complete);
        assertEquals(ReferralCode.class.getName(), referral.getComponent().getClassName());
        // Reads the saved profile synchronously through the app's own Retrofit client, so the
        // check sees what the server stored.
        ProfileItems saved = RetrofitClient.getInstance(app).getAPIWorker().getProfileData().execute().body();
        // The last two values are the gender and marital-status codes stored for the female choice
        // and the untouched marital choice.
        assertEquals("Sara Haddad 1995-03-05T00:00:00 2 1", saved.getFirstName() + " " + saved.getLastName() + " "
                + saved.getBirthDate() + " " + saved.getGenderType() + " " + saved.getMeritalStatusType());

        ReferralCode code = open(ReferralCode.class, referral);
        // Skipping the referral code leads straight to Master.
        code.findViewById(R.id.SkipTxt).performClick();
        assertEquals(Master.class.getName(), next(code).getComponent().getClassName());

        // A second start, now signed in with a completed profile, skips sign-up and routes to
        // AdvertizeActivity.
        Splash splash = open(Splash.class, new Intent(app, Splash.class));
        assertEquals(AdvertizeActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void aNumberThatIsEmptyShortLongOrNotDigitsIsRefused() throws Exception {
        SignUp signUp = start();
        EditText phone = signUp.findViewById(R.id.PhoneEdit);
        // Each pair is an input and the error the field should show; an empty number shows none,
        // yet still starts nothing. Seven digits are too short, eleven too long, and a dash is
        // refused although the length is ten.
        String[][] cases = {{"", null}, {"7912345", signUp.getString(R.string.WrongNumberTooShort_st)},
                {"79123456789", signUp.getString(R.string.WrongNumberTooLong_st)},
                {"79-1234567", signUp.getString(R.string.WrongNumbercontainscharacter_st)}};
        for (String[] c : cases) {
            phone.setText(c[0]);
            signUp.findViewById(R.id.button).performClick();
            idle(200);
            // The error is compared as a string, or as null when the field shows none.
            assertEquals(c[1], phone.getError() == null ? null : phone.getError().toString());
        }
        // No case may reach VerifyActivity or send VerifyMobileNumber to the server.
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertTrue(server.log().stream().noneMatch(l -> l.contains("VerifyMobileNumber")));
    }

    @Test
    public void aWrongCodeIsRefusedAndResendSendsANewCode() throws Exception {
        VerifyActivity verify = signUp("0791234568");
        // Chooses whichever of 1111 and 2222 differs from the real code, so the entry is always
        // wrong.
        type(verify, R.id.PhoneEdit, lastSmsCode().equals("1111") ? "2222" : "1111");
        verify.findViewById(R.id.verifyButton).performClick();
        EditText code = verify.findViewById(R.id.PhoneEdit);
        // The field is emptied once the refusal has been handled, so the test waits for that
        // before it checks the dialog.
        waitFor(() -> code.getText().length() == 0);
        assertTrue(server.log().stream().anyMatch(l -> l.contains("wrong verification code")));
        assertEquals(verify.getString(R.string.WrongcodeDialog_st), dialogText());
        assertNull(shadowOf(verify).getNextStartedActivity());
        // Dismissed so that a later dialog becomes the latest.
        ShadowDialog.getLatestDialog().dismiss();

        // resend is held back for the countdown (a minute of real time, as on the phone)
        assertFalse(verify.findViewById(R.id.resendButton).isEnabled());
        // Counted after the wrong-code log line, which also contains "verification code", so the
        // +1 below comes only from the resend.
        long sms = server.log().stream().filter(l -> l.contains("verification code")).count();
        // Allows 75 seconds of real time against the minute-long countdown, idling the main looper
        // half a second per pass.
        long end = System.currentTimeMillis() + 75000;
        while (!verify.findViewById(R.id.resendButton).isEnabled()) {
            assertTrue("resend never came back", System.currentTimeMillis() < end);
            idle(500);
        }
        verify.findViewById(R.id.resendButton).performClick();
        waitFor(() -> server.log().stream().filter(l -> l.contains("verification code")).count() == sms + 1);
        code.setText(lastSmsCode());
        verify.findViewById(R.id.verifyButton).performClick();
        assertEquals(CompleteProfile.class.getName(), next(verify).getComponent().getClassName());
    }

    @Test
    public void aVerificationTheServerFailsClosesTheLoadingAtOnce() throws Exception {
        VerifyActivity verify = signUp("0791234570");
        // Makes the next CheckValidationCode request answer 500.
        server.failNext("Profile/CheckValidationCode", 500);
        type(verify, R.id.PhoneEdit, lastSmsCode());
        // Reset so the check at the end sees only toasts shown after this tap.
        ShadowToast.reset();
        verify.findViewById(R.id.verifyButton).performClick();
        waitFor(() -> server.log().stream().anyMatch(l -> l.contains("CheckValidationCode") && l.endsWith(" -> 500")));
        idle(300);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Any "please wait" dialog shown during the failed request must no longer be showing.
        for (Dialog d : shown)
            if (d instanceof MaterialDialog && ((MaterialDialog) d).getContentView().getText().toString().equals(verify.getString(R.string.pleaseWait_st)))
                assertFalse("the loading dialog is still up", d.isShowing());
        // After the 15 s timeout has passed, no late toast may appear.
        idle(15500);   // the request's 15 s timeout has nothing left to report
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doneTappedAgainWhileAReferralCodeIsSentSendsItOnce() throws Exception {
        signIn("962790000003", true);
        ReferralCode referral = open(ReferralCode.class, new Intent(app, ReferralCode.class));
        EditText code = referral.findViewById(R.id.ReferralEdit);
        code.setText("ZZZZZZ");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The second Done arrives while the first request is still out; the server must get
        // exactly one AddReferralCode call.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> code.getError() != null);
        idle(300);
        assertEquals(1, server.log().stream().filter(l -> l.contains("/api/Profile/AddReferralCode")).count());
    }

    @Test
    public void completeProfileChecksItsFieldsBeforePosting() throws Exception {
        signIn("962791234569", false);
        CompleteProfile complete = open(CompleteProfile.class, new Intent(app, CompleteProfile.class));
        String minimum = complete.getString(R.string.minumumChar_st);
        // " Al " is refused, so the name is trimmed before its length is checked: two letters fall
        // short of the minimum.
        type(complete, R.id.FirstName, " Al ");
        type(complete, R.id.LastName, "Haddad");
        complete.findViewById(R.id.buttonSave).performClick();
        assertEquals(minimum, ShadowToast.getTextOfLatestToast());
        type(complete, R.id.FirstName, "Sara");
        type(complete, R.id.LastName, "Al");
        ShadowToast.reset();
        complete.findViewById(R.id.buttonSave).performClick();
        assertEquals(minimum, ShadowToast.getTextOfLatestToast());
        // Three letters pass the name checks, and choosing married then blocks saving until an
        // anniversary date is picked.
        type(complete, R.id.LastName, "Ali");
        complete.findViewById(R.id.marriedRB).performClick();
        complete.findViewById(R.id.buttonSave).performClick();
        idle(500);
        // Neither the next screen nor an UpdateProfile request may follow without the anniversary
        // date.
        assertNull(shadowOf(complete).getNextStartedActivity());
        assertTrue(server.log().stream().noneMatch(l -> l.contains("UpdateProfile")));

        complete.findViewById(R.id.anniversaryDate).performClick();
        idle(100);
        DatePickerDialog picker = (DatePickerDialog) complete.getFragmentManager().findFragmentByTag("Dialog");
        picker.onDayOfMonthSelected(2015, 5, 20);
        picker.getDialog().findViewById(R.id.mdtp_ok).performClick();
        complete.findViewById(R.id.buttonSave).performClick();
        assertEquals(ReferralCode.class.getName(), next(complete).getComponent().getClassName());
        // A successful save stores isCompleted as "true".
        assertEquals("true", UtilityHelper.getPref("isCompleted", app));
    }

    @Test
    public void aReturningUserIsAskedForAReferralCodeAndBadCodesAreRefused() throws Exception {
        signIn("962790000001", true);
        // The first account's invitation code, kept for the final step.
        String friend = UtilityHelper.getPref("UserCode", app);
        signIn("962790000002", true);
        // the same user on a new phone
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // Given without a leading 0, the number still maps to +962790000002, as the last log check
        // shows.
        VerifyActivity verify = signUp("790000002");
        type(verify, R.id.PhoneEdit, lastSmsCode());
        verify.findViewById(R.id.verifyButton).performClick();
        Intent next = next(verify);
        assertEquals(ReferralCode.class.getName(), next.getComponent().getClassName());

        ReferralCode referral = open(ReferralCode.class, next);
        EditText code = referral.findViewById(R.id.ReferralEdit);
        code.setText("AB12C");
        referral.findViewById(R.id.ReferralButton).performClick();
        // Five characters are refused with a toast before any server check.
        assertEquals(referral.getString(R.string.minumumCharReferral_st), ShadowToast.getTextOfLatestToast());
        String[][] cases = {{"ZZZZZZ", referral.getString(R.string.Wrongreferralcode_st)},
                {UtilityHelper.getPref("UserCode", app), referral.getString(R.string.Youcantapplyyourownreferralcode_st)}};
        for (String[] c : cases) {
            code.setText(c[0]);
            referral.findViewById(R.id.ReferralButton).performClick();
            waitFor(() -> code.getError() != null);
            assertEquals(c[1], code.getError().toString());
            assertEquals("", code.getText().toString());
            // The error is cleared so that the wait above sees the next case's error.
            code.setError(null);
        }
        // The friend's code in lower case is still accepted, so codes are matched without regard
        // to case.
        code.setText(friend.toLowerCase());
        referral.findViewById(R.id.ReferralButton).performClick();
        assertEquals(Master.class.getName(), next(referral).getComponent().getClassName());
        assertTrue(server.log().stream().anyMatch(l -> l.contains("+962790000002 entered the invitation code of +962790000001")));
    }
}
