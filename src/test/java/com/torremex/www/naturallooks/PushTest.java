/*
 * Tests push messages through the OneSignal SDK itself, with the SDK's internals driven by
 * reflection. Messages go in through StartApp's delivery and taps on the notifications it posts.
 * The @Before method re-attaches the SDK's static state to each test's application, since that
 * state outlives the application inside one JVM. The @After method clears the push id. close waits
 * for the SDK to count the app as in the background, so that a later message posts a notification
 * instead of going to a running Master. The tests cover a message arriving while Master runs, a
 * refresh that lands after Master has paused, routing by the "trg" value when a notification is
 * opened, and the push id being sent once.
 */
package com.torremex.www.naturallooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.torremex.www.naturallooks.addToBasket.AddToBasketPager;
import com.torremex.www.naturallooks.loyalty.RewardsListActivity;
import com.torremex.www.naturallooks.ordering.OrderDetails;
import com.torremex.www.naturallooks.rateing.RateOrderActivity;
import com.torremex.www.naturallooks.start.StartApp;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** Push messages through the real OneSignal SDK: received, opened (Master routes them), the push id. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends ShopTestSupport {

    /**
     * A number separate from ProfileTest's, with its own seeded notifications on the server.
     */
    private static final String MOBILE = "966520000002";

    /**
     * OneSignal's state outlives a test's application (one JVM, many tests), as it never does on a
     * phone. As in a new process: its activity listener follows this application, and the
     * subscription observers of earlier tests' screens are gone.
     */
    @Before
    public void oneSignalFollowsThisApplication() throws Exception {
        // The SDK class is reached by name, because it cannot be referenced directly from here.
        Class<?> listener = Class.forName("com.onesignal.ActivityLifecycleListener");
        // Clearing both static fields lets the register call below attach a new listener instead
        // of keeping the one bound to an earlier test's application.
        for (String field : new String[]{"instance", "activityLifecycleHandler"}) {
            Field f = listener.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
        Method register = listener.getDeclaredMethod("registerActivityLifecycleCallbacks", Application.class);
        register.setAccessible(true);
        register.invoke(null, app);
        // The subscription observers are cleared so that screens from earlier tests, still
        // registered, do not react to this test's push id.
        Method subscription = OneSignal.class.getDeclaredMethod("getSubscriptionStateChangesObserver");
        subscription.setAccessible(true);
        Object observable = subscription.invoke(null);
        Field observers = observable.getClass().getDeclaredField("observers");
        observers.setAccessible(true);
        ((List<?>) observers.get(observable)).clear();
    }

    @After
    public void forgetThePushId() throws Exception {
        // Passing null clears the push id the SDK holds, so the next test starts with none.
        registered(null);
    }

    /** Closes the screen (the app has none left) and waits until the SDK counts the app as in the background. */
    private static void close(ActivityController<?> screen) throws Exception {
        // The SDK's foreground flag changes only after the lifecycle callbacks have run, hence the
        // wait below.
        screen.pause().stop().destroy();
        Field foreground = OneSignal.class.getDeclaredField("foreground");
        foreground.setAccessible(true);
        waitFor(() -> {
            try {
                return !foreground.getBoolean(null);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** What the SDK does when OneSignal's server answers its registration with the device's id. */
    private static void registered(String pushId) throws Exception {
        // Calls the SDK method that handles the registration answer, as if OneSignal's server had
        // replied with this id.
        Method answer = OneSignal.class.getDeclaredMethod("updateUserIdDependents", String.class);
        answer.setAccessible(true);
        answer.invoke(null, pushId);
    }

    /** A OneSignal message arrives as the start delivers it. */
    private void deliver(String title, String alert, JSONObject data) throws Exception {
        // Idling afterwards lets the SDK post its notification or call the app's handlers.
        StartApp.Phone.deliverPush(app, title, alert, data);
        idle(300);
    }

    /** The user taps the notification the SDK posted; returns the one screen the app starts (no launcher screen beside it). */
    private Intent tapTheNotification() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification must be posted per delivered message.
        assertEquals(1, posted.size());
        // Cancelling all notifications keeps the next case's count at one.
        manager.cancelAll();
        posted.get(0).contentIntent.send();
        idle(300);
        List<String> started = new ArrayList<>();
        Intent opened = null;
        // Drains every started activity, so both the class list and the last intent are kept.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; opened = next)
            started.add(next.getComponent().getClassName());
        // Only Master may start, so the notification's intent opens Master alone.
        assertEquals(Collections.singletonList(Master.class.getName()), started);
        return opened;
    }

    private static String texts(View view) {
        // Each text is followed by "|", so a dialog with title "Admin" and body "We open late
        // today" reads "Admin|We open late today|".
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    @Test
    public void aPushReceivedWhileMasterRunsRefreshesTheUnreadCountOrOpensTheOrder() throws Exception {
        signIn(MOBILE, true);
        UtilityHelper.putPref("UserLanguage", "en", app);
        Master master = Robolectric.buildActivity(Master.class).setup().get();
        idle(500);
        // The server starts with one unread notification for this user.
        assertEquals("1", NotificationsTest.badge(master.findViewById(R.id.notification)));
        // The server has to store the notification before the delivery, so that the refreshed
        // count reads 2.
        server.sendNotification("+" + MOBILE, 7, 0, "Sale", "50% off today");
        deliver("Sale", "50% off today", new JSONObject().put("trg", 7));
        waitFor(() -> "2".equals(NotificationsTest.badge(master.findViewById(R.id.notification))));

        // Trigger 12 with tid 1001, arriving while Master is in front, starts the order's details
        // with that id.
        deliver("Order approved", "Your order #1001 has been approved.", new JSONObject().put("trg", 12).put("tid", 1001));
        Intent started = shadowOf(master).getNextStartedActivity();
        assertEquals(OrderDetails.class.getName(), started.getComponent().getClassName());
        assertEquals(1001, started.getIntExtra("Id", 0));
    }

    @Test
    public void aPushWhoseRefreshRunsAfterMasterLeftDoesNothing() throws Exception {
        signIn(MOBILE, true);
        UtilityHelper.putPref("UserLanguage", "en", app);
        ActivityController<Master> master = Robolectric.buildActivity(Master.class).setup();
        idle(500);
        // The notification is built by hand and passed straight to the received handler, skipping
        // the SDK's delivery.
        OSNotification push = new OSNotification();   // as the SDK hands a received message over
        push.payload = new OSNotificationPayload();
        push.payload.additionalData = new JSONObject().put("trg", 12).put("tid", 1001);
        new OneSignalReceivedHandler(app).notificationReceived(push);   // posts the refresh to the main thread
        // Pausing before idling makes the posted refresh run only after Master has left the
        // foreground.
        master.pause();   // the user leaves before it runs
        idle(300);
        // Nothing starts after the pause, even though the message named an order.
        assertNull(shadowOf(master.get()).getNextStartedActivity());
    }

    @Test
    public void anOpenedPushStartsMasterWithTheExtrasOfItsTriggerTypeAndMasterRoutesThem() throws Exception {
        signIn(MOBILE, true);
        UtilityHelper.putPref("UserLanguage", "en", app);
        // Master is built and then closed, so every message below arrives while the app is in the
        // background.
        close(Robolectric.buildActivity(Master.class).setup());
        // Each case holds a trg value, the "GCM" extra Master is expected to receive, and either
        // the activity it starts or text its dialog shows.
        Object[][] cases = {
                {24, "Product", AddToBasketPager.class},
                {12, "Order", OrderDetails.class},
                {21, "RateOrder", RateOrderActivity.class},
                {3, "Rewards", RewardsListActivity.class},
                {7, "Notification", "Admin|We open late today|"},
                {1, "RateUs", "Branch visit\n"},
        };
        for (Object[] c : cases) {
            int trg = (int) c[0];
            // Only the product case (24) uses tid 5; the others point at order 1001.
            deliver("Title " + trg, "Body " + trg, new JSONObject().put("trg", trg).put("tid", trg == 24 ? 5 : 1001)
                    .put("bri", 2).put("sub", "Admin").put("msg", trg == 1 ? "Branch visit" : "We open late today"));
            Intent opened = tapTheNotification();
            assertEquals(Master.class.getName(), opened.getComponent().getClassName());
            // The tapped notification names its trigger type in the "GCM" extra.
            assertEquals(c[1], opened.getStringExtra("GCM"));
            ActivityController<Master> master = Robolectric.buildActivity(Master.class, opened).setup();
            if (c[2] instanceof Class) {
                Intent[] next = new Intent[1];
                waitFor(() -> (next[0] = shadowOf(master.get()).getNextStartedActivity()) != null);
                assertEquals(((Class<?>) c[2]).getName(), next[0].getComponent().getClassName());
            } else {
                // Dialog cases need a fixed wait, because nothing is started that could be waited
                // for.
                idle(1200);
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The collected text is used as the failure message, so a mismatch shows what the
                // dialog held.
                assertTrue(texts(dialog.getWindow().getDecorView()), texts(dialog.getWindow().getDecorView()).contains((String) c[2]));
                dialog.dismiss();
            }
            // Closing puts the app back in the background before the next case.
            close(master);
        }
    }

    @Test
    public void masterSendsThePushIdOnceTheSdkHasOne() throws Exception {
        signIn(MOBILE, true);
        UtilityHelper.putPref("UserLanguage", "en", app);
        Robolectric.buildActivity(Master.class).setup();
        idle(300);
        // Before the SDK has an id, no token update is sent.
        assertTrue(server.log().stream().noneMatch(l -> l.contains("UpdateNotificationToken")));
        String pushId = UUID.randomUUID().toString();
        System.gc();   // the SDK holds its observers weakly; a phone collects garbage before the answer comes
        registered(pushId);
        // The update must reach the server with this id and be answered with 200.
        waitFor(() -> server.log().stream().anyMatch(l -> l.contains("UpdateNotificationToken?updateNotificationToken=" + pushId + " -> 200")));
        // The id is stored under "playerId", which is what stops a later Master from sending it
        // again.
        assertEquals(pushId, UtilityHelper.getPref("playerId", app));
        long sent = server.log().stream().filter(l -> l.contains("UpdateNotificationToken")).count();
        Robolectric.buildActivity(Master.class).setup();   // stored: not sent again
        idle(300);
        assertEquals(sent, server.log().stream().filter(l -> l.contains("UpdateNotificationToken")).count());
    }
}
