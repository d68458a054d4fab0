/*
 * Exercises the orders tab inside Master and the OrderDetails screen against the test server.
 * Orders are seeded through the same AddOrder call the checkout uses. The tests expect orders
 * numbered from 1001, listed newest first, ten to a page, so eleven orders fill page 1 and leave
 * one for page 2. row scrolls a position into view before it is read, and requests counts log
 * lines to show which pages were asked for, how often and with what status. A refresh is started
 * by calling SwipeRefreshLayout's listener, read by reflection.
 */
package com.torremex.www.naturallooks.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.torremex.www.naturallooks.Master;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.ShopTestSupport;
import com.torremex.www.naturallooks.payfortModels.AddOrderPayfortModel;
import com.torremex.www.naturallooks.restful.APIWorker;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.roomdatabase.CartItemWithOptions;
import com.torremex.www.naturallooks.roomdatabase.CartRepository;
import com.torremex.www.naturallooks.utils.GlobalConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** The orders tab: history paging and refresh, status rows, order details and re-order. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest extends ShopTestSupport {

    /**
     * Places an order as CheckOutOrder posts it: two Matte Lipsticks in the shade Ruby, paid by
     * paymentsType (1 cash, 2 online card), picked up at branch 1 unless delivery gives other fields.
     */
    public static AddOrderPayfortModel placeOrder(Context app, int paymentsType, String delivery) throws Exception {
        // One line holds item 15 at quantity 2 with option item 11, which the details test shows
        // as Ruby. When delivery is given, its raw JSON fields replace pick-up method 2 at branch
        // 1.
        String body = "{\"OrderItems\":[{\"CategoryId\":301,\"BrandId\":1,\"ItemID\":15,\"Quantity\":2,\"PriceId\":1501,"
                + "\"OrderItemOptions\":[{\"OptionId\":1,\"ProductOptionItemId\":11,\"Quantity\":2}]}],"
                + "\"SpecialInstructions\":\"\",\"PaymentsType\":" + paymentsType + ",\"ShopperUrl\":\"\",\"HasGiftWrapping\":false,"
                + "\"HasDropoffOption\":false,\"DeductFromBalance\":false,"
                + (delivery != null ? delivery : "\"OrderDeliveryMethod\":2,\"BranchId\":1") + "}";
        // Returns the parsed reply, whose payment token lets a test cancel an online order's
        // payment.
        return RetrofitClient.getInstance(app).getAPIWorker().addOrder(RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), body)).execute().body();
    }

    /** Opens Master as the start leaves it (language stored by Splash) and taps the orders tab. */
    private Master openOrders() throws Exception {
        // Master reads the language from preferences, so it is stored before the screen is built.
        UtilityHelper.putPref("UserLanguage", "en", app);
        Master master = Robolectric.buildActivity(Master.class, new Intent(app, Master.class)).setup().get();
        master.findViewById(R.id.navigation_order).performClick();
        idle(300);
        return master;
    }

    private long requests(String path) {
        return server.log().stream().filter(l -> l.contains(path)).count();
    }

    /** The row at position, scrolled into view as the user would. */
    public static View row(ListView list, int position) throws InterruptedException {
        // A row outside the visible range is brought into view with setSelection first. Child
        // indexes count from the first visible row, so position 10 with first visible 8 is child
        // 2.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            idle(300);
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Whether every line on screen above the given position shows its picture. */
    private static boolean picturesLoaded(ListView list, int below) {
        // Position 0, the header, is skipped, as is any row without an image view; a line before
        // below that has no drawable yet means pictures are still loading.
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView image = list.getChildAt(i).findViewById(R.id.image);
            int position = list.getFirstVisiblePosition() + i;
            if (position > 0 && position < below && image != null && image.getDrawable() == null)
                return false;
        }
        return true;
    }

    private void scrollToEnd(ListView list) throws InterruptedException {
        // Selecting the last adapter position brings the end of the list on screen, which is what
        // the paging tests rely on to ask for the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        idle(500);
    }

    @Test
    public void ordersArePagedAsTheListScrollsAndPullToRefreshStartsAgainFromPageOne() throws Exception {
        signIn("966500000011", true);
        for (int i = 0; i < 11; i++)
            placeOrder(app, 1, null);
        Master master = openOrders();
        ListView list = master.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // With 11 orders, the first page holds 10, with the newest (#1011) on top.
        assertEquals(10, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Order #1011", text(first, R.id.OrderIdTxt));
        assertTrue(text(first, R.id.DateTxt).startsWith("Order date: "));
        assertEquals("Status: Pending review", text(first, R.id.orderStatusTxt));

        scrollToEnd(list);
        // Reaching the end fetches page 2, which holds only the oldest order.
        waitFor(() -> list.getAdapter().getCount() == 11);
        assertEquals("Order #1001", text(row(list, 10), R.id.OrderIdTxt));
        // the empty page after the last one ends paging
        scrollToEnd(list);
        // Page 3 comes back empty; later scrolls, even after going back to the top, never ask for
        // page 4.
        waitFor(() -> requests("GetUserOrders?pageNumber=3") == 1);
        scrollToEnd(list);
        list.setSelection(0);
        idle(300);
        scrollToEnd(list);
        assertEquals(0, requests("GetUserOrders?pageNumber=4"));

        // pulled down at the top of the list
        list.setSelection(0);
        idle(300);
        SwipeRefreshLayout swipe = master.findViewById(R.id.swipeContainer);
        // mListener is private in SwipeRefreshLayout, and calling its onRefresh acts as a pull
        // without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Refresh asks for page 1 a second time and replaces the list (10 rows, not 21), after
        // which paging starts again at page 2.
        waitFor(() -> requests("GetUserOrders?pageNumber=1") == 2 && list.getAdapter().getCount() == 10);
        scrollToEnd(list);
        waitFor(() -> requests("GetUserOrders?pageNumber=2") == 2 && list.getAdapter().getCount() == 11);
    }

    @Test
    public void aFailedOrOfflinePageIsAskedForAgainAndAnOfflineRefreshStopsTheSpinner() throws Exception {
        signIn("966500000015", true);
        for (int i = 0; i < 11; i++)
            placeOrder(app, 1, null);
        Master master = openOrders();
        ListView list = master.findViewById(R.id.listview);
        SwipeRefreshLayout swipe = master.findViewById(R.id.swipeContainer);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);

        // offline at the end of the list: nothing is asked for, and paging goes on once back online
        online(false);
        scrollToEnd(list);
        // While offline, reaching the end makes no request for page 2.
        assertEquals(0, requests("GetUserOrders?pageNumber=2"));
        online(true);
        // the server fails page 2 once; the next scroll asks for it again
        server.failNext("Order/GetUserOrders", 500);
        list.setSelection(0);
        idle(300);
        scrollToEnd(list);
        // The 500 reply appears in the log with its status, and the spinner must be stopped after
        // the failure.
        waitFor(() -> requests("GetUserOrders?pageNumber=2 -> 500") == 1 && !swipe.isRefreshing());
        list.setSelection(0);
        idle(300);
        scrollToEnd(list);
        // The next scroll to the end asks for page 2 again and gets the eleventh order.
        waitFor(() -> list.getAdapter().getCount() == 11);
        assertEquals("Order #1001", text(row(list, 10), R.id.OrderIdTxt));

        // pulled down while offline
        online(false);
        list.setSelection(0);
        idle(300);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on by hand, as a pull would show it; an offline refresh must turn
        // it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle(300);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aFailedFirstLoadStopsTheSpinnersAndSaysSo() throws Exception {
        signIn("966500000016", true);
        // With the server down, the first page fails: both spinners stop and a toast says
        // something went wrong.
        server.stop();
        Master master = openOrders();
        SwipeRefreshLayout swipe = master.findViewById(R.id.swipeContainer);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(View.GONE, master.findViewById(R.id.progressBar).getVisibility());
        assertEquals(master.getString(R.string.SomeWrong_st), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGuestIsAskedToSignUpAndNothingIsRequested() throws Exception {
        Master master = openOrders();
        TextView empty = master.findViewById(R.id.emptyText);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // When not signed in, the empty text asks the user to sign up and no order request is
        // made.
        assertEquals("Sign up to see your orders.", empty.getText().toString());
        assertEquals(0, requests("GetUserOrders"));
    }

    @Test
    public void eachStatusShowsItsLabelAndOnlyItsActions() throws Exception {
        signIn("966500000012", true);
        placeOrder(app, 1, null);                                                // 1001 cash: pending review
        placeOrder(app, 2, null);                                                // 1002 online: pending payment
        // Cancelling the third order's payment turns it into Payment failed, the only ended order
        // of the three.
        String token = placeOrder(app, 2, null).getPaymentToken();               // 1003 online, then cancelled
        RetrofitClient.getInstance(app).getAPIWorker().cancelOrderPayment(token).execute();
        Master master = openOrders();
        ListView list = master.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);

        String[][] expected = {{"Order #1003", "Status: Payment failed"}, {"Order #1002", "Status: Pending payment"},
                {"Order #1001", "Status: Pending review"}};
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            assertEquals(expected[i][0], text(row, R.id.OrderIdTxt));
            assertEquals(expected[i][1], text(row, R.id.orderStatusTxt));
            // re-order only once the order has ended; rating only for delivered orders
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.ReOrderLayout).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.RateOrderLayout).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.DeliveryDateTxt).getVisibility());
        }
    }

    @Test
    public void detailsShowTheLinesWithOptionsTheTotalsAndTheBranchOrAddress() throws Exception {
        signIn("966500000013", true);
        APIWorker api = RetrofitClient.getInstance(app).getAPIWorker();
        api.addNewAddress(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                "{\"Name\":\"Home\",\"Address\":\"12 Tahlia St\",\"CityId\":1,\"AreaId\":2}")).execute();
        placeOrder(app, 1, null);
        placeOrder(app, 1, "\"OrderDeliveryMethod\":1,\"ShippingAddressId\":1,\"PromotionCode\":\"WELCOME10\"");
        Master master = openOrders();
        ListView list = master.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);

        // pick-up order: lines and the branch with its call and map links
        row(list, 1).findViewById(R.id.ViewOrderLayout).performClick();
        // Master starts details for a result; the test builds the screen from that intent itself.
        Intent intent = shadowOf(master).getNextStartedActivityForResult().intent;
        assertEquals(OrderDetails.class.getName(), intent.getComponent().getClassName());
        OrderDetails details = Robolectric.buildActivity(OrderDetails.class, intent).setup().get();
        ListView lines = details.findViewById(R.id.listview);
        waitFor(() -> lines.getAdapter() != null);
        idle(300);
        assertEquals("Order #1001", text(details, R.id.OrderIdTxt));
        assertEquals("Status: Pending review", text(details, R.id.orderStatusTxt));
        assertEquals(3, lines.getAdapter().getCount());  // header, one line, footer
        View line = lines.getChildAt(1);
        assertEquals("Matte Lipstick {4 g}", text(line, R.id.title));
        assertEquals("2", text(line, R.id.quantityPlay));
        // The option name carries a trailing space.
        assertEquals("Ruby ", text(line, R.id.addOnes));
        // Two lipsticks with Ruby come to 149.5 with 15% tax, which is 130 before tax; with one
        // line this is also the order total.
        assertEquals("SAR 149.5", text(line, R.id.price));
        assertEquals("SAR 149.5", text(details, R.id.orderTotal));
        assertEquals("Pick up from Olaya Branch", text(details, R.id.DeliveryMethodName));
        assertEquals("Branch: Olaya Branch", text(details, R.id.branchName));
        assertEquals(View.GONE, details.findViewById(R.id.deliveryLayout).getVisibility());
        // The call and map taps start intents with a tel: URI and a map query for the branch's
        // coordinates.
        details.findViewById(R.id.callBranch).performClick();
        assertEquals("tel:+966112000001", shadowOf(details).getNextStartedActivity().getDataString());
        details.findViewById(R.id.seeOnMapBranch).performClick();
        assertTrue(shadowOf(details).getNextStartedActivity().getDataString().startsWith("http://maps.google.com/maps?q=loc:24.6908,46.6853"));

        // delivery order: fee, promo discount and the address, no branch
        row(list, 0).findViewById(R.id.ViewOrderLayout).performClick();
        // Row 0 is the later delivery order, #1002.
        OrderDetails delivered = Robolectric.buildActivity(OrderDetails.class, shadowOf(master).getNextStartedActivityForResult().intent).setup().get();
        ListView lines2 = delivered.findViewById(R.id.listview);
        waitFor(() -> lines2.getAdapter() != null);
        assertEquals(View.VISIBLE, delivered.findViewById(R.id.deliveryLayout).getVisibility());
        // The delivery fee is 15.0, and the WELCOME10 promo takes 10% of 149.5 = 14.95.
        assertEquals("SAR 15.0", text(delivered, R.id.delivery));
        assertEquals(View.VISIBLE, delivered.findViewById(R.id.promoLinear).getVisibility());
        assertEquals("SAR 14.95", text(delivered, R.id.promoText));
        assertEquals("Address: Home", text(delivered, R.id.addressName));
        assertEquals(View.GONE, delivered.findViewById(R.id.branchCard).getVisibility());
    }

    @Test
    public void detailsRoundOfferPricesClearARecycledPictureAndSayWhenTheyFailToLoad() throws Exception {
        // a typical offer price, and a product without pictures
        restartShop(data -> {
            JsonArray products = data.getAsJsonArray("Products");
            // Product 0's second price gets a 54.99 offer, and product 8 is left with no pictures.
            products.get(0).getAsJsonObject().getAsJsonArray("Prices").get(1).getAsJsonObject().addProperty("OfferPrice", 54.99);
            products.get(8).getAsJsonObject().add("Images", new JsonArray());
        });
        signIn("966500000017", true);
        // Splash sets the language before any screen opens
        GlobalConstants.UserLanguage = "en";
        // Item 1 uses price 102, the one with the offer; items 2 to 9 use price p*100+1 (for
        // example 201 for item 2), giving 9 lines after the header.
        StringBuilder lines = new StringBuilder("{\"ItemID\":1,\"PriceId\":102,\"Quantity\":1}");
        for (int p = 2; p <= 9; p++)
            lines.append(",{\"ItemID\":").append(p).append(",\"PriceId\":").append(p * 100 + 1).append(",\"Quantity\":1}");
        RetrofitClient.getInstance(app).getAPIWorker().addOrder(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                "{\"OrderItems\":[" + lines + "],\"PaymentsType\":1,\"OrderDeliveryMethod\":2,\"BranchId\":1}")).execute();
        // Opened directly by order id, with the order just placed expected as 1001.
        Intent intent = new Intent(app, OrderDetails.class).putExtra("Id", 1001);
        OrderDetails details = Robolectric.buildActivity(OrderDetails.class, intent).setup().get();
        ListView list = details.findViewById(R.id.listview);
        // More than 3 children means the header and several lines are laid out.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 3);
        // 54.99 and 15% tax
        assertEquals("SAR 63.24", text(list.getChildAt(1), R.id.offerPrice));
        // scrolled down line by line, the pictures loading; the last line's row showed another line's picture
        for (int position = 1; position <= 9; position++) {
            list.setSelection(position);
            idle(100);
            waitFor(() -> picturesLoaded(list, 9));
        }
        View last = list.getChildAt(9 - list.getFirstVisiblePosition());
        assertEquals("Coffee Body Scrub {250 g}", text(last, R.id.title));
        assertNull(((ImageView) last.findViewById(R.id.image)).getDrawable());

        server.stop();
        // A second screen opened with the server down hides its progress bar and shows the
        // something-went-wrong toast.
        OrderDetails failed = Robolectric.buildActivity(OrderDetails.class, intent).setup().get();
        waitFor(() -> failed.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(failed.getString(R.string.SomeWrong_st), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reorderReplacesTheCartWithTheOrderAfterConfirmationAndOpensTheCart() throws Exception {
        signIn("966500000014", true);
        // The cancelled online order has ended, so its row offers re-order.
        String token = placeOrder(app, 2, null).getPaymentToken();
        RetrofitClient.getInstance(app).getAPIWorker().cancelOrderPayment(token).execute();
        CartRepository cart = new CartRepository(app);
        // A different line already in the cart, which re-order must replace.
        cart.insertItem(1, 1, "Rose Water Facial Cleanser", "", 35, 0, 101, "SAR", "", 1, 101, "Skin & Beauty", "", 1, false, 35, 0);
        Master master = openOrders();
        ListView list = master.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);

        row(list, 0).findViewById(R.id.ReOrderLayout).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The confirmation comes first, and nothing is fetched until it is accepted.
        assertEquals(0, requests("GetReorderDetails"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(master).getNextStartedActivity()) != null);
        assertEquals(CartActivity.class.getName(), next[0].getComponent().getClassName());
        // Accepting fetches the order's details by id exactly once and opens the cart.
        assertEquals(1, requests("GetReorderDetails?id=1001"));

        List<CartItemWithOptions> lines = new ArrayList<>();
        // Keeps a copy of the latest cart list; the wait needs the replaced content of one line
        // for item 15, with quantity 2 and option Ruby.
        cart.getCartItemsWithOptions().observeForever(l -> { lines.clear(); lines.addAll(l); });
        waitFor(() -> lines.size() == 1 && lines.get(0).cartItem.getId() == 15);
        assertEquals(2, lines.get(0).cartItem.getQuantity());
        assertEquals("Ruby", lines.get(0).options.get(0).getName());
    }
}
