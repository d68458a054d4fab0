package com.torremex.www.naturallooks.registration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.torremex.www.naturallooks.ShopTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher activity opens and routes on. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends ShopTestSupport {

    private Intent launch() throws Exception {
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Splash.class.getName(), main.getComponent().getClassName());
        Splash splash = Robolectric.buildActivity(Splash.class, main).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void offlineANewUserGoesStraightToSignUp() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(SignUp.class.getName(), launch().getComponent().getClassName());
        assertEquals(false, server.log().stream().anyMatch(l -> l.contains("GetApplicationVersion")));
    }

    @Test
    public void onlineTheVersionCheckReachesTheServerThenANewUserGoesToSignUp() throws Exception {
        assertEquals(SignUp.class.getName(), launch().getComponent().getClassName());
        assertEquals(true, server.log().stream().anyMatch(l -> l.contains("GetApplicationVersion")));
    }
}
