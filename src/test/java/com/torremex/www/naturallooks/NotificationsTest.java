/*
 * Drives the notification list reached from Master's bell against the test server. It covers the
 * unread badge, pages of ten rows with the next page loaded from the last rows, retry of a failed
 * page, read-all and per-row reads that unbold rows, and what each trigger type opens. Master is
 * kept in a field so a test can stop it while the list is shown and restart it afterwards, which
 * makes it fetch the unread count again. title scrolls a row into view before reading it, because
 * the list only has child views for visible rows.
 */
package com.torremex.www.naturallooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torremex.www.naturallooks.addToBasket.AddToBasketPager;
import com.torremex.www.naturallooks.loyalty.RewardsListActivity;
import com.torremex.www.naturallooks.ordering.OrderDetails;
import com.torremex.www.naturallooks.products.PagerActivity;
import com.torremex.www.naturallooks.utils.BadgeView;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Notifications: the bell's list (paged, unread bold), tapping by trigger type, read all, the badge. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends ShopTestSupport {

    private static final String MOBILE = "966520000001";

    /**
     * Set by openFromTheBell or by the first test, then used to restart Master after the list
     * closes.
     */
    private ActivityController<Master> master;

    /** The text of the visible badge beside the view, or null. */
    static String badge(View target) {
        // The same sibling search as MasterTest's badge: the first visible BadgeView beside the
        // target, else null.
        ViewGroup parent = (ViewGroup) target.getParent();
        for (int i = 0; i < parent.getChildCount(); i++)
            if (parent.getChildAt(i) instanceof BadgeView && parent.getChildAt(i).getVisibility() == View.VISIBLE)
                return ((TextView) parent.getChildAt(i)).getText().toString();
        return null;
    }

    /** Signed in, on Master, taps the bell and opens the list it starts. */
    private ActivityController<Notifications> openFromTheBell() throws Exception {
        master = Robolectric.buildActivity(Master.class).setup();
        idle(500);
        master.get().findViewById(R.id.notification).performClick();
        Intent next = shadowOf(master.get()).getNextStartedActivity();
        assertEquals(Notifications.class.getName(), next.getComponent().getClassName());
        // Master goes to the background as it would under the list, so a later restart brings it
        // back.
        master.pause().stop();
        ActivityController<Notifications> list = Robolectric.buildActivity(Notifications.class, next).setup();
        ListView view = list.get().findViewById(R.id.notificationlistview);
        // The adapter appears only once the first page has arrived.
        waitFor(() -> view.getAdapter() != null);
        return list;
    }

    /** The title of the row at the position, scrolled into view. */
    private static TextView title(ListView view, int position) throws InterruptedException {
        view.setSelection(position);
        idle(100);
        // Children are indexed from the first visible row, so the position is shifted by
        // getFirstVisiblePosition.
        return view.getChildAt(position - view.getFirstVisiblePosition()).findViewById(R.id.title);
    }

    private static boolean boldRow(ListView view, int position) {
        try {
            return bold(title(view, position));
        } catch (InterruptedException e) {
            // The checked InterruptedException is rethrown unchecked, so the method fits in a
            // waitFor condition.
            throw new AssertionError(e);
        }
    }

    private static boolean bold(TextView title) {
        // Unread means black and bold together; either one alone reads as plain.
        return title.getCurrentTextColor() == Color.BLACK && title.getTypeface().getStyle() == Typeface.BOLD;
    }

    @Test
    public void theBellOpensTheListPagedWithUnreadBoldAndReadAllClearsTheBadge() throws Exception {
        signIn(MOBILE, true);   // the server welcomes the new customer with one notification
        UtilityHelper.putPref("UserLanguage", "en", app);
        for (int i = 1; i <= 10; i++)
            server.sendNotification("+" + MOBILE, 7, 0, "News " + i, "Message " + i);
        ActivityController<Notifications> list;
        master = Robolectric.buildActivity(Master.class).setup();
        idle(500);
        assertEquals("11", badge(master.get().findViewById(R.id.notification)));

        list = openFromTheBell();
        assertNull(badge(master.get().findViewById(R.id.notification)));
        ListView view = list.get().findViewById(R.id.notificationlistview);
        // The first page holds ten rows, newest first.
        assertEquals(10, view.getAdapter().getCount());
        assertEquals("News 10", title(view, 0).getText().toString());
        assertTrue(bold(title(view, 0)));
        title(view, 9);   // the last rows ask for the next page
        waitFor(() -> view.getAdapter().getCount() == 11);
        // The welcome, the oldest, comes alone on page 2.
        assertEquals("Welcome", title(view, 10).getText().toString());

        list.get().findViewById(R.id.readAllTV).performClick();
        // the rows turn plain once the app has the server's answer
        waitFor(() -> !boldRow(view, 0) && !boldRow(view, 10));
        list.pause().stop();
        // Restarting Master fetches the unread count again, hence at least two count requests in
        // the log.
        master.restart().resume();
        idle(500);
        assertNull(badge(master.get().findViewById(R.id.notification)));
        assertTrue(server.log().stream().filter(l -> l.contains("GetNumberofUnreadNotification")).count() >= 2);
    }

    @Test
    public void aNextPageTheServerFailsIsAskedForAgain() throws Exception {
        signIn(MOBILE, true);
        UtilityHelper.putPref("UserLanguage", "en", app);
        for (int i = 1; i <= 10; i++)
            server.sendNotification("+" + MOBILE, 7, 0, "News " + i, "Message " + i);
        ActivityController<Notifications> list = openFromTheBell();
        ListView view = list.get().findViewById(R.id.notificationlistview);
        // Only the next page request fails.
        server.failNext("Notification/GetUserNotifications", 500);
        title(view, 9);   // the last rows ask for the next page
        waitFor(() -> server.log().contains("GET /api/Notification/GetUserNotifications?pageNumber=2 -> 500"));
        // Scrolling to the top and back to the end triggers the page load again after the failure.
        title(view, 0);
        title(view, 9);   // back at the end, they ask for it again
        waitFor(() -> view.getAdapter().getCount() == 11);
        assertEquals("Welcome", title(view, 10).getText().toString());
    }

    @Test
    public void tappingANotificationMarksItReadAndOpensWhatItsTriggerTypePointsTo() throws Exception {
        signIn(MOBILE, true);
        UtilityHelper.putPref("UserLanguage", "en", app);
        server.sendNotification("+" + MOBILE, 24, 5, "New serum", "Try it");       // product
        server.sendNotification("+" + MOBILE, 22, 2, "Brand week", "Offers");       // brand
        server.sendNotification("+" + MOBILE, 16, 1001, "Order received", "#1001"); // order
        server.sendNotification("+" + MOBILE, 3, 7, "Reward", "A reward for you");   // rewards
        server.sendNotification("+" + MOBILE, 7, 0, "Admin", "Hello");              // no target
        ActivityController<Notifications> list = openFromTheBell();
        ListView view = list.get().findViewById(R.id.notificationlistview);
        // Rows come newest first, so the expected screens run in reverse of the send order; null
        // is the admin message, which opens nothing.
        Class<?>[] opens = {null, RewardsListActivity.class, OrderDetails.class, PagerActivity.class, AddToBasketPager.class};
        for (int position = 0; position < opens.length; position++) {
            assertTrue(bold(title(view, position)));
            view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, position);
            int id = 6 - position;   // the server's ids: welcome 1, then 2..6 in the order sent
            // Position 0 is the last one sent, id 6, and position 4 the first, id 2; each tap
            // posts that one id as read.
            waitFor(() -> server.log().stream().anyMatch(l -> l.contains("UpdateSubscriberNotificationStatus?notificationIds=" + id + " -> 200")));
            assertTrue(!bold(title(view, position)));
            Intent[] started = new Intent[1];
            if (opens[position] == null) {
                idle(300);
                // The untargeted row is marked read but starts nothing.
                assertNull(shadowOf(list.get()).getNextStartedActivity());
                continue;
            }
            waitFor(() -> (started[0] = shadowOf(list.get()).getNextStartedActivity()) != null);
            assertEquals(opens[position].getName(), started[0].getComponent().getClassName());
            if (opens[position] == OrderDetails.class)
                assertEquals(1001, started[0].getIntExtra("Id", 0));
            if (opens[position] == PagerActivity.class)
                assertEquals(2, started[0].getIntExtra("id", 0));
            list.pause().resume();   // back from the screen it opened
        }
        // The restart makes Master fetch the count after the five reads.
        master.restart().resume();
        idle(500);
        assertEquals("1", badge(master.get().findViewById(R.id.notification)));   // the welcome is still unread
    }
}
