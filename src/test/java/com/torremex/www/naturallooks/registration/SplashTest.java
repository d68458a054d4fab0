/*
 * Tests where Splash, the launcher activity, sends the user and the dialogs it can show first.
 * Helpers build Splash from the launcher intent, wait for the intent it starts next and wait for a
 * showing MaterialDialog. Server behaviour is changed either through system properties or with
 * restartShop, which edits the server's data before the app starts. The cases cover going offline,
 * the version check, the device language, signed-in routing, forced updates with and without a
 * deadline, and a shop that is closed to orders.
 */
package com.torremex.www.naturallooks.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.ShopTestSupport;
import com.torremex.www.naturallooks.advertize.AdvertizeActivity;
import com.torremex.www.naturallooks.utils.GlobalConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;


/** The start: the launcher activity opens and routes on. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends ShopTestSupport {

    private Splash splash() {
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Also proves Splash is the activity the launcher intent opens.
        assertEquals(Splash.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(Splash.class, main).setup().get();
    }

    private Intent launch() throws Exception {
        Splash splash = splash();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    private MaterialDialog dialog() throws InterruptedException {
        // Waits until the latest dialog is actually showing, not merely created, before casting
        // it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void offlineANewUserGoesStraightToSignUp() throws Exception {
        // Offline, Splash routes on without asking the server for the application version.
        online(false);
        assertEquals(SignUp.class.getName(), launch().getComponent().getClassName());
        assertEquals(false, server.log().stream().anyMatch(l -> l.contains("GetApplicationVersion")));
    }

    @Test
    public void onlineTheVersionCheckReachesTheServerThenANewUserGoesToSignUp() throws Exception {
        assertEquals(SignUp.class.getName(), launch().getComponent().getClassName());
        assertEquals(true, server.log().stream().anyMatch(l -> l.contains("GetApplicationVersion")));
        // With no saved language, an English device stores "en".
        assertEquals("en", UtilityHelper.getPref("UserLanguage", app));
    }

    @Test
    @Config(qualifiers = "ar")
    public void withNoSavedLanguageAnArabicDeviceGetsArabic() throws Exception {
        try {
            Intent next = launch();
            assertEquals("ar", UtilityHelper.getPref("UserLanguage", app));
            SignUp signUp = Robolectric.buildActivity(SignUp.class, next).setup().get();
            assertEquals("أهلاً بك", ((TextView) signUp.findViewById(R.id.Title)).getText().toString());
            assertEquals("الاردن", ((TextView) signUp.findViewById(R.id.CountryEdit)).getText().toString());
        } finally {
            // Static fields keep their values across tests in the same JVM, so the language
            // settings the Arabic run leaves behind are reset in finally.
            GlobalConstants.UserLanguage = null;
            GlobalConstants.UserLanguageValue = 2;
        }
    }

    @Test
    public void signedInUsersGoToCompleteProfileOrWithACompleteProfileToTheAdvert() throws Exception {
        signIn("962795550001", false);
        // Signed in with the second flag false, Splash sends the user to CompleteProfile; once
        // isCompleted is "true", it goes to the advert screen instead.
        assertEquals(CompleteProfile.class.getName(), launch().getComponent().getClassName());
        UtilityHelper.putPref("isCompleted", "true", app);
        assertEquals(AdvertizeActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void aNewerVersionOnTheServerAsksForTheUpdate() throws Exception {
        // The test server reports version 37, which the test name treats as newer than the app.
        System.setProperty("shopserver.version", "37");
        try {
            // forced, no deadline: Update opens the store, Cancel closes the app
            Splash splash = splash();
            MaterialDialog dialog = dialog();
            assertEquals(splash.getString(R.string.ForceUpdateTitle_st), dialog.getTitleView().getText().toString());
            // The dialog holds up routing, so even after 1.5 s nothing has been started.
            idle(1500);
            assertNull(shadowOf(splash).getNextStartedActivity());
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            // Update opens the store page for this package and finishes Splash.
            assertEquals("market://details?id=" + app.getPackageName(), shadowOf(splash).getNextStartedActivity().getDataString());
            assertTrue(splash.isFinishing());
            // A new Splash is needed because the first one is finishing.
            splash = splash();
            dialog().getActionButton(DialogAction.NEGATIVE).performClick();
            assertTrue(splash.isFinishing());
            assertNull(shadowOf(splash).getNextStartedActivity());

            // forced with a deadline still ahead: Cancel goes on
            restartShop(data -> data.getAsJsonObject("Version").addProperty("LastDateToUpdate", LocalDate.now().plusDays(7) + "T00:00:00"));
            Splash later = splash();
            dialog = dialog();
            // The description is followed by a space and further text after the standard string.
            assertTrue(dialog.getContentView().getText().toString().startsWith(later.getString(R.string.ForceUpdateDesc_st) + " "));
            dialog.getActionButton(DialogAction.NEGATIVE).performClick();
            Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = shadowOf(later).getNextStartedActivity()) != null);
            assertEquals(SignUp.class.getName(), next[0].getComponent().getClassName());
        } finally {
            System.clearProperty("shopserver.version");
        }
    }

    @Test
    public void aShopClosedToOrdersShowsItsReasonThenGoesOn() throws Exception {
        String[] reason = new String[1];
        // Closes the shop to orders and keeps the English reason the server holds, for comparison.
        restartShop(data -> {
            data.getAsJsonObject("Version").addProperty("CanRecieveOrder", false);
            reason[0] = data.getAsJsonObject("Version").getAsJsonObject("ReasonForStoppingOrder").get("en").getAsString();
        });
        Splash splash = splash();
        MaterialDialog dialog = dialog();
        // The dialog shows the reason in the stored language, English here.
        assertEquals(reason[0], dialog.getContentView().getText().toString());
        idle(1500);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Confirming the dialog lets Splash continue to SignUp.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(SignUp.class.getName(), next[0].getComponent().getClassName());
    }
}
