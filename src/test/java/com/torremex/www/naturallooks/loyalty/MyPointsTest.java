/*
 * Covers Master's loyalty tab: the balance and rate labels, the balance history shown in local
 * time and paged as the list scrolls, the rewards list, and what a guest gets. Points are created
 * by placing orders through OrderHistoryTest.placeOrder. Request counts are substring matches on
 * the shop server's log. History paging is checked through adapter counts: a header plus ten
 * entries per page. Pages missed offline, or while the server is stopped and later restarted on
 * the same port, must be asked for again.
 */
package com.torremex.www.naturallooks.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torremex.www.naturallooks.Master;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.ShopTestSupport;
import com.torremex.www.naturallooks.ordering.OrderHistoryTest;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TimeZone;

import shopserver.ShopServer;

/** The loyalty tab: balance, rates and the paged history; rewards. */
@RunWith(RobolectricTestRunner.class)
public class MyPointsTest extends ShopTestSupport {

    /** Opens Master as the start leaves it (language stored by Splash) and taps the loyalty tab. */
    private Master openLoyalty() throws Exception {
        UtilityHelper.putPref("UserLanguage", "en", app);
        Master master = Robolectric.buildActivity(Master.class, new Intent(app, Master.class)).setup().get();
        master.findViewById(R.id.navigation_loyalty).performClick();
        idle(300);
        return master;
    }

    /**
     * Counts every server log line that contains path.
     */
    private long requests(String path) {
        return server.log().stream().filter(l -> l.contains(path)).count();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The target is the adapter's current last position, which moves as pages are appended. Each
     * call therefore reaches the list's present end.
     */
    private void scrollToEnd(ListView list) throws InterruptedException {
        list.setSelection(list.getAdapter().getCount() - 1);
        idle(500);
    }

    @Test
    public void balanceRatesAndHistoryInLocalTimeArePagedAsTheListScrolls() throws Exception {
        // The device zone is saved and restored in finally, so the Riyadh zone set here does not
        // leak into other tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
        try {
            signIn("966500000031", true);
            // Eleven orders at 149 points each give 11 × 149 = 1639 points, more than one page of
            // ten.
            for (int i = 0; i < 11; i++)
                OrderHistoryTest.placeOrder(app, 1, null);   // 149 points each
            // Reads the newest entry's UTC creation date straight through the API, to compare it
            // with what the row shows.
            String utc = RetrofitClient.getInstance(app).getAPIWorker().getUserBalanceHistory(1).execute().body()
                    .getUserBalanceHistoryModel().get(0).getCreationDate();
            Master master = openLoyalty();
            ListView list = master.findViewById(R.id.listview);
            // Eleven adapter items: the header plus the first ten entries.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);   // header and 10 entries
            idle(600);

            assertEquals("My points:  1639", text(master.getWindow().getDecorView(), R.id.MyPointsNumber));
            // 1639 points shown as 163.9 SAR matches the redeem rate of 10 points per 1 SAR
            // asserted below.
            assertEquals("My balance:  163.9 SAR", text(master.getWindow().getDecorView(), R.id.MyBalanceNumber));
            assertEquals("1 SAR", text(master.getWindow().getDecorView(), R.id.pointPrice));
            assertEquals("1 Points", text(master.getWindow().getDecorView(), R.id.pointPriceEarn));
            assertEquals("1 SAR", text(master.getWindow().getDecorView(), R.id.RedeemPrice));
            assertEquals("10 Points", text(master.getWindow().getDecorView(), R.id.RedeemPriceEarn));
            assertEquals(View.VISIBLE, master.findViewById(R.id.rewardsButton).getVisibility());

            // Position 1 skips the header row at 0.
            View first = OrderHistoryTest.row(list, 1);
            assertEquals("149 Points", text(first, R.id.PointsText));
            // the server's UTC time shown in the device's zone (UTC+3)
            String local = LocalDateTime.parse(utc).atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.of("Asia/Riyadh"))
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd hh:mm a", Locale.ENGLISH));
            assertEquals(local, text(first, R.id.CreationDateText));

            scrollToEnd(list);
            // Page 2 brings the eleventh entry, so the count goes from 11 to 12.
            waitFor(() -> list.getAdapter().getCount() == 12);
            scrollToEnd(list);
            // At the new end, page 3 is asked for once. It comes back empty.
            waitFor(() -> requests("GetUserBalanceHistory?pageNumber=3") == 1);
            list.setSelection(0);
            idle(300);
            scrollToEnd(list);
            // After the empty page 3, reaching the end again asks for nothing more.
            assertEquals(0, requests("GetUserBalanceHistory?pageNumber=4"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aGuestGetsNoRequestAndIsAskedToSignUpForRewards() throws Exception {
        Master master = openLoyalty();
        idle(600);
        // A guest triggers neither the loyalty-data request nor the history request. The sum must
        // be 0.
        assertEquals(0, requests("GetUserLoyaltyData") + requests("GetUserBalanceHistory"));
        master.findViewById(R.id.rewardsButton).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The rewards button shows a dialog instead of starting an activity.
        assertEquals(null, shadowOf(master).getNextStartedActivity());
    }

    @Test
    public void theRewardsButtonOpensTheRewardsPageByPage() throws Exception {
        signIn("966500000032", true);
        Master master = openLoyalty();
        // Waits for exactly one history request before using the button.
        waitFor(() -> requests("GetUserBalanceHistory") == 1);
        idle(600);
        master.findViewById(R.id.rewardsButton).performClick();
        Intent intent = shadowOf(master).getNextStartedActivity();
        assertEquals(RewardsListActivity.class.getName(), intent.getComponent().getClassName());

        RewardsListActivity rewards = Robolectric.buildActivity(RewardsListActivity.class, intent).setup().get();
        ListView list = rewards.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
        // The first page of rewards holds five items.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Premium gift wrapping", text(list.getChildAt(0), R.id.rewardName));
        // A reward with no expiry hides its expiry line.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.rewardExpiry).getVisibility());
        assertEquals("SAR 10 voucher", text(list.getChildAt(1), R.id.rewardName));
        assertEquals("Valid until 2030/Dec/31", text(list.getChildAt(1), R.id.rewardExpiry));
        // the last rows ask for the next page; an empty one ends paging
        scrollToEnd(list);
        waitFor(() -> requests("GetRewards?pageNumber=2") == 1);
        list.setSelection(0);
        idle(300);
        scrollToEnd(list);
        assertEquals(0, requests("GetRewards?pageNumber=3"));
        // The empty page 2 adds no rows.
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void historyPagesMissedOfflineOrOnANetworkErrorAreAskedForAgain() throws Exception {
        signIn("966500000033", true);
        // Twenty-one orders make three history pages: 10, 10 and 1 entries.
        for (int i = 0; i < 21; i++)
            OrderHistoryTest.placeOrder(app, 1, null);
        Master master = openLoyalty();
        ListView list = master.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
        idle(600);

        // offline at the end of the first page: page 2 follows once online
        online(false);
        // Reaching the end while offline sends no page 2 request.
        scrollToEnd(list);
        online(true);
        // Back to the top and to the end again, now online, asks for the missed page.
        list.setSelection(0);
        idle(300);
        scrollToEnd(list);
        // The header plus twenty entries once page 2 has loaded.
        waitFor(() -> list.getAdapter().getCount() == 21);
        assertEquals(1, requests("GetUserBalanceHistory?pageNumber=2"));
        // Page 3 is not asked for yet, since the list has not been scrolled to its new end.
        assertEquals(0, requests("GetUserBalanceHistory?pageNumber=3"));

        // a network error on page 3: it is asked for again once the server answers
        int port = server.port();
        server.stop();
        // With the server stopped, page 3 fails with a network error.
        scrollToEnd(list);
        // server now refers to the restarted instance, so later requests() calls read its log.
        server = ShopServer.start(port);
        list.setSelection(0);
        idle(300);
        scrollToEnd(list);
        // Reaching the end again asks for page 3 once more.
        waitFor(() -> requests("GetUserBalanceHistory?pageNumber=3") == 1);
    }
}
