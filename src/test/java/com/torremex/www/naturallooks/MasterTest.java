/*
 * Covers the main screen: bottom tabs swapping fragments in fl_main, drawer rows and the screens
 * or store link they start, the bell and basket badges, the QR overlay, the sign-up prompt a guest
 * gets, and routing of push extras including the rate-us dialog. The helpers open Master with
 * English saved, read a badge from a view's siblings, poll for the next started activity, and name
 * an intent's target by class or by data URI. The tests chain these helpers and check the fragment
 * shown, started intents and the server log.
 */
package com.torremex.www.naturallooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torremex.www.naturallooks.addToBasket.AddToBasketPager;
import com.torremex.www.naturallooks.branches.Branches;
import com.torremex.www.naturallooks.home.Classifications;
import com.torremex.www.naturallooks.home.HomeFragment;
import com.torremex.www.naturallooks.loyalty.MyPoints;
import com.torremex.www.naturallooks.ordering.CartActivity;
import com.torremex.www.naturallooks.ordering.OrderDetails;
import com.torremex.www.naturallooks.ordering.OrderHistory;
import com.torremex.www.naturallooks.products.PagerActivity;
import com.torremex.www.naturallooks.rateing.RateOrderActivity;
import com.torremex.www.naturallooks.ordering.SubCategory;
import com.torremex.www.naturallooks.registration.InviteFriends;
import com.torremex.www.naturallooks.roomdatabase.CartRepository;
import com.torremex.www.naturallooks.utils.BadgeView;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main screen: bottom navigation, drawer, badges, QR overlay, routing of push extras. */
@RunWith(RobolectricTestRunner.class)
public class MasterTest extends ShopTestSupport {

    /** Master as the sign-up screens start it, with the language Splash saved. */
    private Master open(Intent intent) throws Exception {
        UtilityHelper.putPref("UserLanguage", "en", app);
        Master master = Robolectric.buildActivity(Master.class, intent).setup().get();
        // Half a second lets the launch requests and fragment transactions settle before the test
        // reads the screen.
        idle(500);
        return master;
    }

    /** The text of the visible badge on the view, or null. */
    public static String badge(View target) {
        // Badges sit beside the target, so the search walks its parent; the first visible
        // BadgeView wins and a hidden one counts as no badge.
        ViewGroup parent = (ViewGroup) target.getParent();
        for (int i = 0; i < parent.getChildCount(); i++)
            if (parent.getChildAt(i) instanceof BadgeView && parent.getChildAt(i).getVisibility() == View.VISIBLE)
                return ((TextView) parent.getChildAt(i)).getText().toString();
        return null;
    }

    public static Intent next(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        // Starts can follow a server answer, so this polls; the one-slot array lets the lambda
        // hand the intent back out.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String target(Intent intent) {
        // Intents with no component, like the store link, are named by their data URI instead.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    private static Class<?> shown(Master master) {
        // The fragment currently filling fl_main.
        return master.getSupportFragmentManager().findFragmentById(R.id.fl_main).getClass();
    }

    @Test
    public void bottomBarSwapsTheScreensAndTheDrawerItemsOpenTheirs() throws Exception {
        signIn("966500000001", true);
        Master master = open(new Intent(app, Master.class));
        BottomNavigationView nav = master.findViewById(R.id.navigation);
        assertEquals(HomeFragment.class, shown(master));
        // items[i] must show screens[i], so the two arrays keep the same order.
        int[] items = {R.id.navigation_order, R.id.navigation_loyalty, R.id.navigation_offers};
        Class<?>[] screens = {OrderHistory.class, MyPoints.class, Classifications.class};
        for (int i = 0; i < items.length; i++) {
            nav.findViewById(items[i]).performClick();
            idle(300);
            assertEquals(screens[i], shown(master));
        }
        // back from another tab returns home first
        master.onBackPressed();
        idle(300);
        assertEquals(HomeFragment.class, shown(master));
        // The activity stays open after that back press.
        assertFalse(master.isFinishing());

        ViewGroup toolbar = master.findViewById(R.id.toolbar);
        // Clicking every ImageButton child reaches the drawer toggle without depending on its
        // index.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        // the drawer slides in as the screen is drawn
        View screen = master.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty frames 50 ms apart give the drawer's slide one second of drawing to finish.
        for (int frame = 0; frame < 20; frame++) {
            idle(50);
            screen.draw(canvas);
        }
        assertTrue(((DrawerLayout) master.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_layout)).isDrawerOpen(GravityCompat.START));
        RecyclerView drawer = master.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        // Drawer rows in order; the first leads back to Master and the sixth to this package's
        // store page.
        String[] targets = {Master.class.getName(), ProfileActivity.class.getName(), Branches.class.getName(),
                InviteFriends.class.getName(), ContactUs.class.getName(), "market://details?id=" + app.getPackageName(),
                ChangeLanguageSettings.class.getName()};
        for (int i = 0; i < targets.length; i++) {
            // Child index is used as row index, so all seven rows must be laid out at once.
            drawer.getChildAt(i).performClick();
            assertEquals(targets[i], target(next(master)));
        }
    }

    @Test
    public void badgesCountTheCartAndTheUnreadNotifications() throws Exception {
        signIn("966500000002", true);
        Master master = open(new Intent(app, Master.class));
        ImageView bell = master.findViewById(R.id.notification), basket = master.findViewById(R.id.basket);
        // the server welcomes a new user with one notification
        assertEquals("1", badge(bell));
        // An empty cart shows no basket badge.
        assertNull(badge(basket));

        CartRepository cart = new CartRepository(app);
        cart.insertItem(1, 12, "Argan Oil Shampoo", null, 48, 0, 1201, "SAR", "", 1, 201, "Skin & Beauty", "", 2, false, 96, 0);
        cart.insertItem(2, 20, "Rose Musk Perfume", null, 240, 199, 2001, "SAR", "", 1, 401, "Skin & Beauty", "", 1, false, 240, 199);
        // The basket badge sums quantities: 2 of the shampoo plus 1 perfume gives "3".
        waitFor(() -> "3".equals(badge(basket)));
        // Emptying the cart hides the badge again.
        cart.deleteCartAndOptions();
        waitFor(() -> badge(basket) == null);

        bell.performClick();
        // Tapping the bell clears its badge at once, before the list opens.
        assertNull(badge(bell));
        assertEquals(Notifications.class.getName(), target(next(master)));
        basket.performClick();
        assertEquals(CartActivity.class.getName(), target(next(master)));
    }

    @Test
    public void qrShowsTheUsersDataAndAGuestIsAskedToSignUp() throws Exception {
        signIn("966500000003", true);
        Master master = open(new Intent(app, Master.class));
        View overlay = master.findViewById(R.id.QrLayout);
        master.findViewById(R.id.QrCodeImageView).performClick();
        waitFor(() -> overlay.getVisibility() == View.VISIBLE);
        Bitmap qr = ((BitmapDrawable) ((ImageView) master.findViewById(R.id.QrBigImage)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing reads the drawn QR bitmap's pixels back into the JSON text it encodes.
        JSONObject data = new JSONObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
        assertEquals("Sara Ali", data.getString("FullName"));
        // The mobile number comes back with a leading plus.
        assertEquals("+966500000003", data.getString("MobileNumber"));
        overlay.performClick();
        // Tapping the overlay hides it with GONE.
        assertEquals(View.GONE, overlay.getVisibility());

        // a guest: no session
        UtilityHelper.putPref("SessionToken", null, app);
        // This new Master has no session token, so it behaves as a guest.
        Master guest = open(new Intent(app, Master.class));
        // The log size before the guest taps, to prove they send nothing.
        int asked = server.log().size();
        for (int id : new int[]{R.id.QrCodeImageView, R.id.notification}) {
            guest.findViewById(id).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Both taps show the sign-up dialog instead of acting.
            assertEquals(app.getString(R.string.SignDialogTitle_st), ((TextView) dialog.findViewById(com.afollestad.materialdialogs.R.id.md_title)).getText().toString());
            dialog.dismiss();
        }
        assertNull(shadowOf(guest).getNextStartedActivity());
        // The guest's taps made no request.
        assertEquals(asked, server.log().size());
    }

    @Test
    public void pushExtrasRouteToTheirScreens() throws Exception {
        signIn("966500000004", true);
        // Each row: push type, its id, the screen expected, and the extra that must carry the id,
        // or null when no extra is checked.
        Object[][] routes = {
                {"Order", 1001, OrderDetails.class, "Id"},
                {"Payment", 1002, OrderDetails.class, "Id"},
                {"Rate", 1003, RateOrderActivity.class, "Id"},
                {"Notification", 0, Notifications.class, null},
                {"Brand", 2, PagerActivity.class, "id"},
                {"Category", 10, SubCategory.class, "id"},
                {"Product", 5, AddToBasketPager.class, "itemsObject"},
        };
        for (Object[] route : routes) {
            // Each route gets its own Master built with the GCM and GCMID extras.
            Master master = open(new Intent(app, Master.class).putExtra("GCM", (String) route[0]).putExtra("GCMID", (int) route[1]));
            Intent next = next(master);
            // The push type is the assertion message, so a failure names the route.
            assertEquals((String) route[0], ((Class<?>) route[2]).getName(), target(next));
            if (route[3] == null) continue;
            // Product passes the whole item as JSON rather than an id, so its check looks for the
            // product's name in it.
            if (route[0].equals("Product"))
                assertTrue(next.getStringExtra("itemsObject").contains("\"Name\":\"Vitamin C Serum\""));
            else
                assertEquals(route[1], next.getIntExtra((String) route[3], -1));
        }

        // a branch asks for a rating a second after the screen opens; Send posts it
        open(new Intent(app, Master.class).putExtra("GCM", "RateUs").putExtra("GCMID", 1).putExtra("GCMBody", "How was your visit?"));
        // Waits out the one-second delay before reading the latest dialog.
        idle(1000);
        MaterialDialog rate = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) rate.findViewById(R.id.rateUsDesc)).getText().toString().startsWith("How was your visit?"));
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) rate.findViewById(R.id.FeedBackEdit)).setText(" Friendly staff ");
        rate.getActionButton(DialogAction.POSITIVE).performClick();
        // The rating is posted as 4.0 with the feedback trimmed of its spaces.
        waitFor(() -> server.log().stream().anyMatch(l -> l.endsWith("rated 4.0: \"Friendly staff\"")));
    }
}
