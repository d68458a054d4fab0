/*
 * Drives the language screen through three paths: a signed-in switch to Arabic that the server
 * must accept before the app restarts on Master, a signed-out switch to English that never calls
 * the server, and a signed-in switch whose request hits a stopped server. Each test opens the
 * screen either from the drawer intent or directly. It then checks the saved UserLanguage
 * preference, the static language value, resource strings, layout direction and the server log.
 * The @Before and @After pair brackets every test so the default Locale and the static language
 * fields don't carry into the next one.
 */
package com.torremex.www.naturallooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.utils.GlobalConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** Change language from the drawer: the current one disabled, the server told first, strings, RTL, the header. */
@RunWith(RobolectricTestRunner.class)
public class ChangeLanguageTest extends ShopTestSupport {

    private static final String MOBILE = "966520000006";

    private Locale locale;

    @Before
    public void deviceLanguage() {
        // Captured so the teardown can put back the default locale that a language switch in the
        // test may change.
        locale = Locale.getDefault();
    }

    @After
    public void backToTheDeviceLanguage() {
        // the app keeps the language in static state the next test's application would inherit
        Locale.setDefault(locale);
        GlobalConstants.UserLanguage = null;
        // 2 is the value the signed-out English switch below is expected to leave, so every test
        // starts from that state.
        GlobalConstants.UserLanguageValue = 2;
    }

    private ChangeLanguageSettings open(Intent intent) throws Exception {
        // Checks that the intent targets the language screen before building it, so a wrong drawer
        // entry fails here rather than on a missing view.
        assertEquals(ChangeLanguageSettings.class.getName(), intent.getComponent().getClassName());
        ChangeLanguageSettings settings = Robolectric.buildActivity(ChangeLanguageSettings.class, intent).setup().get();
        idle(1000);
        return settings;
    }

    @Test
    public void aSignedInUserSwitchesToArabicOnceTheServerIsTold() throws Exception {
        ChangeLanguageSettings settings = open(ProfileTest.fromTheDrawer(this, MOBILE, 6));
        // The button of the language already in use is disabled, so English is off at the start of
        // this test.
        assertFalse(settings.findViewById(R.id.EnglishButton).isEnabled());
        settings.findViewById(R.id.ArabicButton).performClick();
        Intent[] next = new Intent[1];
        // Master starts only after the server answers, so this polls until a start is recorded;
        // the array lets the lambda hand the intent out.
        waitFor(() -> (next[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertTrue(server.log().contains("PUT /api/Profile/UpdateLanguage?languageId=1 -> 200"));
        assertEquals(Master.class.getName(), next[0].getComponent().getClassName());
        // CLEAR_TOP makes the new Master replace whatever sits above an existing one, dropping the
        // screens built in the old language.
        assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("ar", UtilityHelper.getPref("UserLanguage", app));

        Master master = Robolectric.buildActivity(Master.class, next[0]).setup().get();
        idle(300);
        // A fresh Master after the switch lays out right to left and resolves strings from the
        // Arabic resources.
        assertEquals(View.LAYOUT_DIRECTION_RTL, master.getWindow().getDecorView().getLayoutDirection());
        assertEquals("اللغة", master.getString(R.string.Language_st));
        // An API client fetched after the switch also gets the server's system resource text in
        // Arabic.
        assertTrue(RetrofitClient.getInstance(app).getAPIWorker().getSystemResource(2).execute().body().getData().startsWith("تسوّقي"));

        ChangeLanguageSettings again = open(new Intent(app, ChangeLanguageSettings.class));
        // Reopening the screen now disables Arabic instead and shows an Arabic title in the action
        // bar.
        assertFalse(again.findViewById(R.id.ArabicButton).isEnabled());
        assertEquals("اللغة", again.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void signedOutTheLanguageSwitchesWithoutTheServer() throws Exception {
        // No signIn here, so the switch takes the signed-out path; the stored "ar" leaves English
        // as the enabled choice.
        UtilityHelper.putPref("UserLanguage", "ar", app);
        Master master = Robolectric.buildActivity(Master.class).setup().get();
        idle(300);
        ChangeLanguageSettings settings = open(new Intent(master, ChangeLanguageSettings.class));
        assertFalse(settings.findViewById(R.id.ArabicButton).isEnabled());
        settings.findViewById(R.id.EnglishButton).performClick();
        // Read once without waiting, because the signed-out path starts Master straight from the
        // click.
        assertEquals(Master.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("en", UtilityHelper.getPref("UserLanguage", app));
        assertEquals(2, GlobalConstants.UserLanguageValue);
        assertEquals("Language", settings.getString(R.string.Language_st));
        // Not a single UpdateLanguage request is logged while signed out.
        assertTrue(server.log().stream().noneMatch(l -> l.contains("UpdateLanguage")));
    }

    @Test
    public void withoutTheServersAnswerTheLanguageStaysAndTheScreenCloses() throws Exception {
        ChangeLanguageSettings settings = open(ProfileTest.fromTheDrawer(this, MOBILE, 6));
        // Stopping the server makes the UpdateLanguage request fail.
        server.stop();
        settings.findViewById(R.id.ArabicButton).performClick();
        // Six seconds leave room for the failed request to come back before the checks run.
        idle(6000);
        assertTrue(settings.isFinishing());
        // The preference and the static value stay English because the switch waits for the
        // server's answer.
        assertEquals("en", UtilityHelper.getPref("UserLanguage", app));
        assertEquals(2, GlobalConstants.UserLanguageValue);
    }
}
