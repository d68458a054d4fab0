/*
 * Drives rating a delivered order from start to finish against the test shop server. The test
 * signs in, places an order and waits for the server log to report it in state 6. It then opens
 * the orders tab in Master and taps the rate control on the first history row. The rating screen
 * is built from the intent Master started for result, and the test checks the ratings the server
 * logged. Finally it hands RESULT_OK back to Master and waits for the history to reload with the
 * rate control hidden. A system property set around the class keeps the order steps a second
 * apart.
 */
package com.torremex.www.naturallooks.rateing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torremex.www.naturallooks.Master;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.ShopTestSupport;
import com.torremex.www.naturallooks.ordering.OrderHistoryTest;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rating a delivered order from the orders tab. */
@RunWith(RobolectricTestRunner.class)
public class RateOrderActivityTest extends ShopTestSupport {

    @BeforeClass
    public static void ordersMoveOnEverySecond() {
        // Set once before the class's tests run, so the order steps come a second apart, as the
        // comment in the test relies on.
        System.setProperty("shopserver.orderStepSeconds", "1");
    }

    @AfterClass
    public static void ordersMoveAtTheUsualPace() {
        // Cleared after the class so later test classes get the server's usual pace again.
        System.clearProperty("shopserver.orderStepSeconds");
    }

    @Test
    public void aDeliveredOrderIsRatedPerCategoryAndTheHistoryReloads() throws Exception {
        signIn("966500000021", true);
        // Places the order that the log checks below call #1001.
        OrderHistoryTest.placeOrder(app, 1, null);
        // pending review, approved, in preparation, ready for pick-up, delivered: a step a second
        waitFor(() -> server.log().contains("order #1001 is now in state 3"));
        // Master is only opened once the log reports state 6, so the first history row is the
        // delivered order.
        waitFor(() -> server.log().contains("order #1001 is now in state 6"));
        // The language is stored before Master is built, so the category label below can be
        // compared with its English text.
        UtilityHelper.putPref("UserLanguage", "en", app);
        Master master = Robolectric.buildActivity(Master.class, new Intent(app, Master.class)).setup().get();
        master.findViewById(R.id.navigation_order).performClick();
        idle(300);
        ListView history = master.findViewById(R.id.listview);
        // The history loads asynchronously, so the test polls for an adapter with at least one row
        // rather than reading the list at once.
        waitFor(() -> history.getAdapter() != null && history.getChildCount() > 0);
        View rate = history.getChildAt(0).findViewById(R.id.RateOrderLayout);
        assertEquals(View.VISIBLE, rate.getVisibility());

        rate.performClick();
        // The tap starts RateOrderActivity for result; the same intent is handed back to Master
        // later so the result matches this request.
        Intent request = shadowOf(master).getNextStartedActivityForResult().intent;
        assertEquals(RateOrderActivity.class.getName(), request.getComponent().getClassName());
        // Robolectric does not launch started activities on its own, so the screen is built from
        // the captured intent.
        RateOrderActivity screen = Robolectric.buildActivity(RateOrderActivity.class, request).setup().get();
        ListView categories = screen.findViewById(R.id.rateListView);
        waitFor(() -> categories.getAdapter() != null && categories.getChildCount() > 0);
        // Row 4 is the footer that holds the feedback field and the rate button; rows 0 to 3 are
        // the categories.
        assertEquals(5, categories.getAdapter().getCount());   // four categories and the footer
        assertEquals("Product quality", ((TextView) OrderHistoryTest.row(categories, 0).findViewById(R.id.rateLabel)).getText().toString());
        for (int i = 0; i < 4; i++)
            assertEquals(5f, ((RatingBar) OrderHistoryTest.row(categories, i).findViewById(R.id.ratingBar)).getRating(), 0f);
        // the user drags the second bar down to 3 stars
        RatingBar speed = OrderHistoryTest.row(categories, 1).findViewById(R.id.ratingBar);
        speed.setRating(3f);
        // The listener is called directly with fromUser true, as a drag would report, so the
        // activity's handler records 3 stars for category 2.
        speed.getOnRatingBarChangeListener().onRatingChanged(speed, 3f, true);
        View footer = OrderHistoryTest.row(categories, 4);
        ((TextView) footer.findViewById(R.id.FeedBackEdit)).setText(" Lovely shade ");
        footer.findViewById(R.id.RateButton).performClick();
        // The screen finishes only after the rating request returns, so the test waits before it
        // reads the result code.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The log lists categories 1 to 4 in order; only the second differs from the default 5.0.
        assertTrue(server.log().contains("order #1001 rated: 1=5.0 2=3.0 3=5.0 4=5.0 \"Lovely shade\""));

        // Delivers the result to Master, as the framework would when the rating screen closes.
        shadowOf(master).receiveResult(request, Activity.RESULT_OK, null);
        // A second request for page 1 shows the history was fetched again after the result.
        waitFor(() -> server.log().stream().filter(l -> l.contains("GetUserOrders?pageNumber=1")).count() == 2);
        // After the reload, the rated order's row no longer offers the rate control.
        waitFor(() -> history.getChildAt(0) != null
                && history.getChildAt(0).findViewById(R.id.RateOrderLayout).getVisibility() == View.GONE);
    }
}
