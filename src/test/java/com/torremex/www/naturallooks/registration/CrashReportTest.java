/*
 * Checks the crash-report path. Splash is started from the launcher intent and routes on to
 * SignUp, which installs the app's exception handler. A thread then dies with an uncaught
 * exception, and the handler kills the process and starts Splash again with the class name and
 * stack trace as extras. A Splash built from that intent posts the report, which the server logs.
 * A temporary security manager turns the handler's exit call into an exception, so the JVM running
 * the tests keeps going.
 */
package com.torremex.www.naturallooks.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import com.torremex.www.naturallooks.ShopTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

/** Crash report: an uncaught exception relaunches Splash, which posts the stack trace. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest extends ShopTestSupport {

    @Test
    public void anUncaughtExceptionRelaunchesSplashWhichPostsTheReport() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda hand out the intent it polls for.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // SignUp installs the app's CustomExceptionHandler
        Robolectric.buildActivity(SignUp.class, next[0]).setup();

        // the handler ends the process; the test's JVM is kept alive
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, including putting the old manager back in the finally
        // block; only exit is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing here makes System.exit return by exception inside the dying thread
                // instead of stopping the JVM.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            thread.start();
            // Joining ensures the handler has finished on that thread before anything is asserted.
            thread.join();
        } finally {
            System.setSecurityManager(before);
        }
        // Robolectric's process shadow records the kill instead of ending the test process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(Splash.class.getName(), relaunch.getComponent().getClassName());
        // The ClassName extra carries a trailing space; the server line below reads "from SignUp".
        assertEquals("SignUp ", relaunch.getStringExtra("ClassName"));
        assertTrue(relaunch.getStringExtra("StackTrace").startsWith("java.lang.IllegalStateException: boom"));
        // Building Splash from the relaunch intent is what sends the report, which reaches the
        // server as report #1.
        Robolectric.buildActivity(Splash.class, relaunch).setup();
        waitFor(() -> server.log().stream().anyMatch(l -> l.contains("crash report #1 from SignUp: java.lang.IllegalStateException: boom")));
    }
}
