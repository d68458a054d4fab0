/*
 * Runs the checkout screen against the test server. Each test signs in, seeds the Room cart, opens
 * the screen, makes its choices through views and spinners, and then reads both the screen and the
 * server's request log. placeOrder taps checkout, captures the summary dialog and waits for a new
 * AddOrder post. orderLine then picks the server's line for that order, so its amounts can be
 * compared with the screen's. Results from the date, payment and address screens are handed back
 * to the checkout with receiveResult. The base cart is 70 before tax and 80.5 with 15% tax, unless
 * a test adds lines.
 */
package com.torremex.www.naturallooks.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.oppwa.mobile.connect.checkout.dialog.CheckoutActivity;
import com.oppwa.mobile.connect.service.ConnectService;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.torremex.www.naturallooks.Master;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.ShopTestSupport;
import com.torremex.www.naturallooks.adresses.AddNewAddress;
import com.torremex.www.naturallooks.payfortModels.AddOrderPayfortModel;
import com.torremex.www.naturallooks.payfortModels.CardsDialog;
import com.torremex.www.naturallooks.payfortModels.OnOrderDialogClickListener;
import com.torremex.www.naturallooks.restful.APIWorker;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.roomdatabase.CartItemWithOptions;
import com.torremex.www.naturallooks.roomdatabase.CartRepository;
import com.torremex.www.naturallooks.utils.GlobalConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** Checkout: order setup, delivery methods, date and time, promo code, points, payment types, placing the order. */
@RunWith(RobolectricTestRunner.class)
public class CheckOutOrderTest extends ShopTestSupport {

    /**
     * Content type for the raw JSON bodies posted through APIWorker.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * The screen later shows this address as "Riyadh , King Fahd Road 12", with city 1 named
     * Riyadh.
     */
    private static final String ADDRESS = "{\"Name\":\"Home\",\"Address\":\"King Fahd Road 12\",\"CityId\":1,\"AreaId\":2}";
    private CheckOutOrder checkout;
    private CartRepository cart;

    /**
     * Runs before every test because screens read the language from this static field, and the
     * English strings asserted below depend on it.
     */
    @Before
    public void language() {
        // Splash sets the language before any screen opens
        GlobalConstants.UserLanguage = "en";
    }

    private APIWorker api() {
        return RetrofitClient.getInstance(app).getAPIWorker();
    }

    /** Signs in and puts two cleansers (2 x 35, 70 before tax) in the cart as the product screen does. */
    private void signInWithCart(String mobile) throws Exception {
        signIn(mobile, true);
        cart = new CartRepository(app);
        // Quantity 2 at 35 each with no offer; the last two arguments are the line totals 70 and
        // 0.
        cart.insertItem(1, 1, "Rose Water Facial Cleanser", "", 35, 0, 101, "SAR", "100 ml", 1, 101, "Skin & Beauty", "", 2, false, 70, 0);
    }

    /**
     * Returns the first list the cart LiveData delivers, which is used to see whether placing an
     * order emptied the cart.
     */
    private List<CartItemWithOptions> cartNow() throws InterruptedException {
        AtomicReference<List<CartItemWithOptions>> last = new AtomicReference<>();
        cart.getCartItemsWithOptions().observeForever(last::set);
        waitFor(() -> last.get() != null);
        return last.get();
    }

    private void openCheckout() throws Exception {
        checkout = Robolectric.buildActivity(CheckOutOrder.class, new Intent(app, CheckOutOrder.class)).setup().get();
        // The screen counts as ready once it shows an order total and has asked the server for the
        // user's addresses.
        waitFor(() -> text(R.id.orderTotal).length() > 0 && count("GetUserAddresses") > 0);
    }

    private String text(int id) {
        return ((TextView) checkout.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        checkout.findViewById(id).performClick();
    }

    private long count(String part) {
        // Counts server log lines that contain the fragment, such as an endpoint name, to check
        // how many requests were made.
        return server.log().stream().filter(l -> l.contains(part)).count();
    }

    /** The server's line for the last order placed. */
    private String orderLine() {
        // The reduce keeps the last matching line; an empty string when no order was placed lets a
        // failed contains check print what was found.
        return server.log().stream().filter(l -> l.startsWith("order #") && l.contains(" by ")).reduce((a, b) -> b).orElse("");
    }

    private void pick(int spinnerId, int position) throws InterruptedException {
        Spinner spinner = checkout.findViewById(spinnerId);
        // Position 0 is the spinner's prompt, and picking it is refused in a test below, so real
        // entries start at 1. The wait lets the adapter load enough entries first.
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        idle(200);
    }

    private void pickUpAtTheFirstBranch() throws InterruptedException {
        click(R.id.pickUpRadioButton);
        // Branch position 1 is the first real branch after the prompt.
        pick(R.id.branchesSpinner, 1);
    }

    private static MaterialDialog materialDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Checkout button, then the summary's OK; returns the summary's total, method and place. */
    private String placeOrder() throws InterruptedException {
        // Counting posts before the tap lets the wait below see this order's post rather than an
        // earlier one.
        long posted = count("POST /api/Order/AddOrder");
        click(R.id.checkOutMainButton);
        Dialog summary = ShadowDialog.getLatestDialog();
        // The summary's texts are read before OK dismisses it, giving for example "SAR80.5 | Pick
        // up | Olaya Branch".
        String shown = ((TextView) summary.findViewById(R.id.TotalAmountText)).getText() + " | "
                + ((TextView) summary.findViewById(R.id.deliveryMethodTitle)).getText() + " | "
                + ((TextView) summary.findViewById(R.id.deliveryMethodDesc)).getText();
        summary.findViewById(R.id.OkButton).performClick();
        waitFor(() -> count("POST /api/Order/AddOrder") > posted);
        return shown;
    }

    /** The order is placed: the thank-you dialog follows, the cart is empty; returns the dialog's "track order" button. */
    private View placed() throws InterruptedException {
        // Only the thank-you dialog carries positiveBtn, so its appearance means the app took the
        // order as placed.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn) != null);
        assertTrue(cartNow().isEmpty());
        return ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn);
    }

    @Test
    public void cashOnDeliveryToASavedAddressIsPlacedTheCartEmptiedAndTheOrderInTheHistory() throws Exception {
        signInWithCart("966500000001");
        api().addNewAddress(RequestBody.create(JSON, ADDRESS)).execute();
        // 75 more: 145 before tax, inside the 100-200 range that takes 5 off the delivery fee
        cart.insertItem(2, 3, "Hyaluronic Day Cream", "", 89, 75, 301, "SAR", "", 1, 102, "Skin & Beauty", "", 1, false, 89, 75);
        openCheckout();
        // The subtotal is 70 + 75 (the offer) = 145 before tax, and 145 x 1.15 = 166.75; until an
        // address is picked, delivery shows the area prompt.
        assertEquals("SAR 166.75", text(R.id.subTotal));
        assertEquals(checkout.getString(R.string.selectArea_st), text(R.id.delivery));

        pick(R.id.addressSpinner, 1);
        assertEquals("Riyadh , King Fahd Road 12", text(R.id.addressTxt));
        // The usual fee of 15.0 appears beside the lowered 10.0, which is what the total adds:
        // 166.75 + 10 = 176.75.
        assertEquals("SAR 15.0 SAR 10.0", text(R.id.delivery) + " " + text(R.id.deliveryOffer));
        assertEquals("SAR 176.75", text(R.id.orderTotal));

        click(R.id.CashLayout);
        assertEquals("SAR176.75 | Delivery | Home , Riyadh , King Fahd Road 12", placeOrder());
        // Tax is 145 x 0.15 = 21.75; in the server's line, payment 1 is cash and method 1 is
        // delivery.
        assertTrue(orderLine(), orderLine().contains("tax 21.75, delivery 10.00, total 176.75 SAR, payment 1, method 1"));
        // Track order opens Master on the order history tab, and the server's history keeps
        // delivery method 1.
        placed().performClick();
        Intent next = shadowOf(checkout).getNextStartedActivity();
        assertEquals(Master.class.getName(), next.getComponent().getClassName());
        assertEquals("OrderHistory", next.getStringExtra("EAT"));
        assertEquals(1, (int) api().getOrderHistory(1).execute().body().getUserOrderModel().get(0).getDeliveryMethodId());
    }

    /** The calendar's cell for the day (the widget's cell class is package-private). */
    private static View dayCell(View root, CalendarDay day) throws Exception {
        // Walks the view tree depth first and compares only enabled views whose class is named
        // DayView. A disabled day never matches, so a day the calendar blocks yields null.
        if (root.getClass().getSimpleName().equals("DayView") && root.isEnabled()) {
            Method date = root.getClass().getMethod("getDate");
            // getDate is public, but its class is not, so setAccessible is needed for the
            // reflective call to pass the access check.
            date.setAccessible(true);
            if (day.equals(date.invoke(root)))
                return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = dayCell(((ViewGroup) root).getChildAt(i), day);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void cardOnDeliveryPickedUpAtABranchLaterOnADayAndTimeFromTheCalendar() throws Exception {
        signInWithCart("966500000002");
        openCheckout();
        pickUpAtTheFirstBranch();
        click(R.id.LaterRadioButton);
        click(R.id.SelectDateTimeLayout);
        ShadowActivity.IntentForResult forDate = shadowOf(checkout).getNextStartedActivityForResult();
        // Pick-up sends isDelivery false, and the date screen then uses the ordering hours checked
        // below.
        assertFalse(forDate.intent.getBooleanExtra("isDelivery", true));
        DateTimeActivity dateTime = Robolectric.buildActivity(DateTimeActivity.class, forDate.intent).setup().get();
        idle(200);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        View cell = dayCell(dateTime.getWindow().getDecorView(), CalendarDay.from(tomorrow));
        assertNotNull(cell);
        cell.performClick();
        // pick-up takes the ordering hours, from 16:00 on Fridays and 10:00 on other days; the bar starts there
        String from = tomorrow.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY ? "16:00" : "10:00";
        dateTime.findViewById(R.id.proceedButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dateTime).getResultCode());
        // Calendar months count from 0, hence the +1; the expected date has no zero padding.
        String day = tomorrow.get(Calendar.YEAR) + "-" + (tomorrow.get(Calendar.MONTH) + 1) + "-" + tomorrow.get(Calendar.DAY_OF_MONTH);
        assertEquals(day + "T" + from, shadowOf(dateTime).getResultIntent().getStringExtra("StartDate"));
        // Hands the date screen's result back to the checkout, which shows the date and time with
        // a space in place of the T.
        shadowOf(checkout).receiveResult(forDate.intent, Activity.RESULT_OK, shadowOf(dateTime).getResultIntent());
        assertEquals(day + " " + from, text(R.id.dateTimeTextView));

        click(R.id.CardOnDeliveryLayout);
        // Card on delivery is payment 4 and pick-up is method 2; with no delivery fee the total
        // stays 80.5.
        assertEquals("SAR80.5 | Pick up | Olaya Branch", placeOrder());
        assertTrue(orderLine(), orderLine().contains("total 80.50 SAR, payment 4, method 2, for "));
        placed();
    }

    @Test
    public void onlineCardPaymentAtADriveThruEndsUnpaidAndTheCartStays() throws Exception {
        signInWithCart("966500000003");
        openCheckout();
        click(R.id.driveThruRadioButton);
        // Drive-thru branches come from their own request, so picking waits on it and the spinner
        // holds those branches.
        waitFor(() -> count("GetDriveThruBranches") > 0);
        pick(R.id.branchesSpinner, 1);
        click(R.id.CreditCardLayout);
        assertEquals("SAR80.5 | Drive-thru | Olaya Branch", placeOrder());
        assertTrue(orderLine(), orderLine().contains("payment 2, method 3"));

        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The payment screen starts only after the AddOrder reply. The one-element array lets the
        // lambda keep what it polled for.
        waitFor(() -> (started[0] = shadowOf(checkout).getNextStartedActivityForResult()) != null);
        ShadowActivity.IntentForResult forPayment = started[0];
        assertEquals(CheckoutActivity.class.getName(), forPayment.intent.getComponent().getClassName());
        CheckoutActivity payment = Robolectric.buildActivity(CheckoutActivity.class, forPayment.intent).setup().get();
        // The card screen's result holds no transaction. Once it is passed back, the app reports a
        // failed payment to the server, logs the reason, and shows the payment error.
        shadowOf(checkout).receiveResult(forPayment.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        waitFor(() -> server.log().stream().anyMatch(l -> l.matches("payment of order #\\d+ failed")));
        assertTrue(server.log().stream().anyMatch(l -> l.matches("payment failure logged for order #\\d+: Null transaction response from SDK")));
        assertEquals(checkout.getString(R.string.PaymentError_st), materialDialog().getTitleView().getText().toString());
        // The cart keeps its line, so the order can be tried again.
        assertEquals(1, cartNow().size());
    }

    @Test
    public void theCardScreenLeftWithoutATransactionFailsThePaymentAndStoppingReleasesThePaymentService() throws Exception {
        signInWithCart("966500000009");
        ActivityController<CheckOutOrder> screen = Robolectric.buildActivity(CheckOutOrder.class, new Intent(app, CheckOutOrder.class)).setup();
        checkout = screen.get();
        waitFor(() -> text(R.id.orderTotal).length() > 0 && count("GetUserAddresses") > 0);
        // One payment service connection is bound after setup; the stop and restart below check
        // that it is released and bound again.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        pickUpAtTheFirstBranch();
        click(R.id.CreditCardLayout);
        // Two tries on the same screen: first backing out with no intent, then OK with an intent
        // carrying no transaction. Both tries must show the payment error.
        for (int resultCode : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            placeOrder();
            ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
            waitFor(() -> (started[0] = shadowOf(checkout).getNextStartedActivityForResult()) != null);
            // backed out of, with no intent; or OK with no transaction in it
            shadowOf(checkout).receiveResult(started[0].intent, resultCode, resultCode == Activity.RESULT_OK ? new Intent() : null);
            assertEquals(checkout.getString(R.string.PaymentError_st), materialDialog().getTitleView().getText().toString());
            materialDialog().dismiss();
        }
        // Across both tries, the server sees a single CancelOrderPayment and one failure logged
        // for the missing transaction.
        waitFor(() -> count("CancelOrderPayment") == 1
                && server.log().stream().anyMatch(l -> l.matches("payment failure logged for order #\\d+: Null transaction response from SDK")));
        assertEquals(1, cartNow().size());

        // Stopping the screen unbinds and stops ConnectService, and restarting binds it again.
        screen.pause().stop();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(ConnectService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        screen.restart();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void aBadPromoCodeShowsTheServersErrorAndAGoodOneLowersTheTotal() throws Exception {
        signInWithCart("966500000004");
        openCheckout();
        TextView promo = checkout.findViewById(R.id.promoEditText);
        promo.setText("NOPE");
        click(R.id.promoButton);
        waitFor(() -> checkout.findViewById(R.id.ErrorPromoText).getVisibility() == View.VISIBLE);
        // An unknown code makes the error text visible and shows the server's message in a dialog;
        // the total stays at 80.5.
        assertEquals(checkout.getString(R.string.ErrorPromoCodeNotExists_st), materialDialog().getContentView().getText().toString());
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("SAR 80.5", text(R.id.orderTotal));

        click(R.id.promoImage);
        promo.setText("WELCOME10");
        click(R.id.promoButton);
        waitFor(() -> checkout.findViewById(R.id.promoLinear).getVisibility() == View.VISIBLE);
        // 10% of 80.5 is 8.05, and 80.5 - 8.05 = 72.45.
        assertEquals("Discount(10%) SAR 8.05", text(R.id.promoLabel) + " " + text(R.id.promoText));
        assertEquals("SAR 72.45", text(R.id.orderTotal));

        pickUpAtTheFirstBranch();
        click(R.id.CashLayout);
        placeOrder();
        // The server takes the 10% before tax: 7.00 off 70 leaves 63, taxed at 15% gives 9.45, for
        // a total of 72.45.
        assertTrue(orderLine(), orderLine().contains("discount 7.00, points 0.00 (0 points), tax 9.45, delivery 0.00, total 72.45 SAR"));
    }

    @Test
    public void theBrandDiscountTaxAndRedeemedPointsComeOffTheTotal() throws Exception {
        // the shop gives 10% off its brand
        restartShop(data -> data.getAsJsonObject("Ordering").addProperty("BrandDiscount", 0.1));

        signInWithCart("966500000005");
        // an earlier order of 72.45 earned 72 points, worth 7.20
        api().addOrder(RequestBody.create(JSON, "{\"OrderItems\":[{\"ItemID\":1,\"PriceId\":101,\"Quantity\":2}],"
                + "\"PaymentsType\":1,\"OrderDeliveryMethod\":2,\"BranchId\":1}")).execute();
        openCheckout();
        // The brand discount is 10% of 80.5 = 8.05, leaving 72.45; with it set, the promo card is
        // hidden, and the 72 points show as a balance of 7.2.
        assertEquals("SAR 80.5", text(R.id.subTotal));
        assertEquals("Discount (10%) SAR 8.05 SAR 72.45", text(R.id.brandDiscountLabel) + " " + text(R.id.brandDiscountAmount)
                + " " + text(R.id.grandDiscountAmount));
        assertEquals(View.GONE, checkout.findViewById(R.id.promoCodeCardView).getVisibility());
        assertEquals(checkout.getString(R.string.TaxIncluded_st), text(R.id.taxWord));
        assertEquals("Balance (SAR 7.2)", text(R.id.balanceLabelTextView));
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.userBalanceRelativeLayout).getVisibility());
        assertEquals("SAR 72.45", text(R.id.orderTotal));

        pickUpAtTheFirstBranch();
        // Redeemed points come off before tax: 70 - 7 - 7.2 = 55.8, and 55.8 x 1.15 = 64.17 with
        // tax of 8.37, matching the server's line.
        click(R.id.redeemCheckBox);
        assertEquals("SAR 7.2 SAR 64.17", text(R.id.userBalanceTextView) + " " + text(R.id.grandTotal));
        assertEquals("SAR 64.17", text(R.id.orderTotal));
        click(R.id.CashLayout);
        assertTrue(placeOrder().startsWith("SAR64.17 |"));
        assertTrue(orderLine(), orderLine().contains("subtotal 70.00, discount 7.00, points 7.20 (72 points), tax 8.37, delivery 0.00, total 64.17 SAR"));
    }

    @Test
    public void aMissingAddressOrPaymentTypeIsRefusedWithTheAppsMessage() throws Exception {
        signInWithCart("966500000007");
        openCheckout();
        // no saved address: OK opens the new-address screen
        click(R.id.checkOutMainButton);
        assertEquals(checkout.getString(R.string.EmptyAddress_st), materialDialog().getTitleView().getText().toString());
        // OK on the empty-address dialog starts AddNewAddress for a result.
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult forAddress = shadowOf(checkout).getNextStartedActivityForResult();
        assertEquals(AddNewAddress.class.getName(), forAddress.intent.getComponent().getClassName());

        // the new address comes back picked; none picked is refused
        api().addNewAddress(RequestBody.create(JSON, ADDRESS)).execute();
        // An OK result with an empty intent makes the checkout reload addresses, which now hold
        // the one just added.
        shadowOf(checkout).receiveResult(forAddress.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> text(R.id.addressTxt).length() > 0);
        // Position 0 is the prompt, and checking out with it is refused with ChooseYourAddress.
        pick(R.id.addressSpinner, 0);
        click(R.id.checkOutMainButton);
        assertEquals(checkout.getString(R.string.ChooseYourAddress_st), materialDialog().getTitleView().getText().toString());

        pick(R.id.addressSpinner, 1);
        click(R.id.checkOutMainButton);
        // With an address but no payment type, checkout asks for one, and no order is posted in
        // the whole test.
        assertEquals(checkout.getString(R.string.SelectPayment_st), materialDialog().getContentView().getText().toString());
        assertEquals(0, count("AddOrder"));
    }

    @Test
    public void savedCardsAreListedPickedAddedOrLeft() throws Exception {
        signInWithCart("966500000008");
        openCheckout();
        // An order reply with two saved cards; the listener records each callback with the token
        // it received.
        AddOrderPayfortModel order = new Gson().fromJson("{\"IsSucceeded\":true,\"CustomerPaymentCardInfos\":[{\"CardNumber\":\"**** 1111\","
                + "\"CardReferenceId\":\"ref-1\"},{\"CardNumber\":\"**** 2222\",\"CardReferenceId\":\"ref-2\"}]}", AddOrderPayfortModel.class);
        List<String> calls = new ArrayList<>();
        OnOrderDialogClickListener listener = new OnOrderDialogClickListener() {
            public void OrderDialogClick(AddOrderPayfortModel model, String token) {
                calls.add("pick " + token);
            }

            public void OrderDialogClickCancel(AddOrderPayfortModel model, String token) {
                calls.add("exit " + token);
            }
        };
        CardsDialog cards = new CardsDialog(checkout, order, listener);
        cards.show();
        idle(200);
        RecyclerView list = cards.findViewById(R.id.cardsRecyclerView);
        assertEquals("**** 2222", ((TextView) list.getChildAt(1).findViewById(R.id.cardTitle)).getText().toString());
        // Tapping a card passes that card's reference id and closes the dialog.
        list.getChildAt(1).findViewById(R.id.cardTitle).performClick();
        assertFalse(cards.isShowing());
        cards = new CardsDialog(checkout, order, listener);
        cards.show();
        // Add new card calls the same pick callback, but with a null token.
        cards.findViewById(R.id.addNewCardButton).performClick();
        // A reply with no cards shows the empty text, and exit calls the cancel callback with a
        // null token.
        cards = new CardsDialog(checkout, new Gson().fromJson("{\"IsSucceeded\":true}", AddOrderPayfortModel.class), listener);
        cards.show();
        assertEquals(View.VISIBLE, cards.findViewById(R.id.emptyText).getVisibility());
        cards.findViewById(R.id.ExitDialog).performClick();
        assertEquals("[pick ref-2, pick null, exit null]", calls.toString());
    }
}
