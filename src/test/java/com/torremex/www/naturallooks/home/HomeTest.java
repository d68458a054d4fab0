/*
 * Exercises Master's home and offers tabs for a signed-in user, against a shop server set to
 * answer four items per page. One test checks home's rows, a brand row, the search field and where
 * each slide leads. Another adds a product to the cart from an offers row, reads the stored cart
 * back through CartRepository, and pages the full list of one classification. The third checks the
 * error dialog after a failed home request, and that a slider left behind stops scrolling.
 * Class-level setup changes the server data and teardown clears the shopserver.data system
 * property, so four-item pages do not carry over into other test classes.
 */
package com.torremex.www.naturallooks.home;

import static com.torremex.www.naturallooks.MasterTest.badge;
import static com.torremex.www.naturallooks.MasterTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.torremex.www.naturallooks.Master;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.ShopTestSupport;
import com.torremex.www.naturallooks.addToBasket.AddToBasketPager;
import com.torremex.www.naturallooks.ordering.ItemsListActivity;
import com.torremex.www.naturallooks.ordering.SearchProductsActivity;
import com.torremex.www.naturallooks.ordering.SubCategory;
import com.torremex.www.naturallooks.products.PagerActivity;
import com.torremex.www.naturallooks.roomdatabase.CartItem;
import com.torremex.www.naturallooks.roomdatabase.CartItemWithOptions;
import com.torremex.www.naturallooks.roomdatabase.CartRepository;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Home (slider, brands, search row) and offers (classifications), signed in on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ShopTestSupport {

    /** The server answers pages of four, so the six "New Arrivals" take two pages. */
    @BeforeClass
    public static void pagesOfFour() throws Exception {
        // Adds PageSize 4 to the server data before any test in this class runs.
        useShopData(data -> data.addProperty("PageSize", 4));
    }

    @AfterClass
    public static void defaultPages() {
        // Clearing the property returns later test classes to the server's default data.
        System.clearProperty("shopserver.data");
    }

    /**
     * Signs in and stores English as the language, so the English texts asserted below match. The
     * one-second idle lets home load its data before the tests look at its views.
     */
    private Master master() throws Exception {
        signIn("966500000011", true);
        UtilityHelper.putPref("UserLanguage", "en", app);
        Master master = Robolectric.buildActivity(Master.class, new Intent(app, Master.class)).setup().get();
        idle(1000);
        return master;
    }

    /** The row of a product list showing the title. */
    static View row(RecyclerView list, String title) {
        // Searches only the children currently bound on screen. A product the adapter holds but
        // that has scrolled off screen still raises the AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.productTitle);
            if (name.getText().toString().equals(title)) return list.getChildAt(i);
        }
        throw new AssertionError(title + " not shown");
    }

    @Test
    public void homeShowsSliderAndBrandsAndOpensWhatTheyPointTo() throws Exception {
        Master master = master();
        RecyclerView home = master.findViewById(R.id.homeRecyclerView);
        // Two leading rows plus three brand rows, so the first brand sits at adapter position 2.
        assertEquals(2 + 3, home.getAdapter().getItemCount());
        View brand = home.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Skin & Beauty", ((TextView) brand.findViewById(R.id.brandTitle)).getText().toString());
        brand.performClick();
        Intent pager = next(master);
        assertEquals(PagerActivity.class.getName(), pager.getComponent().getClassName());
        // The brand row passes its id, 1, to PagerActivity.
        assertEquals(1, pager.getIntExtra("id", 0));

        master.findViewById(R.id.searchEdit).performClick();
        assertEquals(SearchProductsActivity.class.getName(), next(master).getComponent().getClassName());

        // slides: a product, a category with sub-categories, a brand, and one that points nowhere
        RecyclerView slider = master.findViewById(R.id.rv_slider);
        assertEquals(4, slider.getAdapter().getItemCount());
        // Holds one expected target per slide, in slide order. A null entry marks the slide
        // expected to start nothing.
        Class<?>[] opens = {AddToBasketPager.class, SubCategory.class, PagerActivity.class, null};
        for (int i = 0; i < opens.length; i++) {
            // The loop index is copied so the lambda can capture a value that does not change.
            int position = i;
            // Scrolls again on every poll until the slide at position has a bound view holder.
            // Otherwise the lookup below could return null.
            waitFor(() -> {
                slider.scrollToPosition(position);
                return slider.findViewHolderForAdapterPosition(position) != null;
            });
            slider.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.sliderImage).performClick();
            if (opens[i] == null) {
                idle(500);
                // getNextStartedActivity returns null when the click started no activity.
                assertNull(shadowOf(master).getNextStartedActivity());
                continue;
            }
            Intent opened = next(master);
            assertEquals(opens[i].getName(), opened.getComponent().getClassName());
            // The category slide opens SubCategory titled "Face". The brand slide passes brand id
            // 2.
            if (i == 1) assertEquals("Face", opened.getStringExtra("Title"));
            if (i == 2) assertEquals(2, opened.getIntExtra("id", 0));
        }
    }

    @Test
    public void offersListTheClassificationsAddToTheCartAndOpenTheWholeList() throws Exception {
        Master master = master();
        master.findViewById(R.id.navigation_offers).performClick();
        idle(1000);
        RecyclerView offers = master.findViewById(R.id.classificationsRV);
        // Three classifications. Position 0 is New Arrivals, used below, and position 1 is Best
        // Sellers.
        assertEquals(3, offers.getAdapter().getItemCount());
        View bestSellers = offers.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Best Sellers", ((TextView) bestSellers.findViewById(R.id.productsTitle)).getText().toString());
        RecyclerView products = bestSellers.findViewById(R.id.rv_products);
        // One page of four products, matching the page size set for this class.
        assertEquals(4, products.getAdapter().getItemCount());

        // a product with one price and no options is added from the row; twice makes two of one row
        View shampoo = row(products, "Argan Oil Shampoo").findViewById(R.id.addIcon);
        // The add icon shows only on products that can go straight into the cart. The cleanser's
        // icon is GONE.
        assertEquals(View.VISIBLE, shampoo.getVisibility());
        assertEquals(View.GONE, row(products, "Rose Water Facial Cleanser").findViewById(R.id.addIcon).getVisibility());
        shampoo.performClick();
        // The basket badge text counts units, so it goes from "1" to "2" even though both taps
        // fill the same row.
        waitFor(() -> "1".equals(badge(master.findViewById(R.id.basket))));
        shampoo.performClick();
        waitFor(() -> "2".equals(badge(master.findViewById(R.id.basket))));
        // A one-element array lets the observer lambda store the list. The generic array is
        // created raw.
        List<CartItemWithOptions>[] cart = new List[1];
        // The observer keeps replacing cart[0] with the latest list of stored cart items.
        new CartRepository(app).getCartItemsWithOptions().observeForever(items -> cart[0] = items);
        waitFor(() -> cart[0] != null);
        assertEquals(1, cart[0].size());
        CartItem item = cart[0].get(0).cartItem;
        assertEquals(12, item.getId());
        assertEquals(1201, item.getPriceId());
        assertEquals(2, item.getQuantity());
        // Two units at a total of 96.0 means 48.0 each. The total is compared within 0.001.
        assertEquals(96.0, item.getTotalPrice(), 0.001);

        // "See more" on New Arrivals opens the whole list of that classification.
        offers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.seeMore).performClick();
        Intent more = next(master);
        assertEquals(ItemsListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("New Arrivals", more.getStringExtra("Title"));
        ItemsListActivity list = Robolectric.buildActivity(ItemsListActivity.class, more).setup().get();
        RecyclerView grid = list.findViewById(R.id.productsGV);
        waitFor(() -> grid.getAdapter() != null);
        // Scrolling far down reaches the end of the first four items and asks for page 2. The 4 +
        // 2 items make six.
        grid.scrollBy(0, 5000);
        waitFor(() -> grid.getAdapter().getItemCount() == 6);
        // A second scroll to the end after all six have loaded must not ask for page 3.
        grid.scrollBy(0, 5000);
        idle(1000);
        // two pages hold all six; no third page is asked for
        assertTrue(server.log().contains("GET /api/Brand/GetClassificationsProducts?classificationId=1&pageNumber=2 -> 200"));
        assertFalse(server.log().stream().anyMatch(l -> l.contains("classificationId=1&pageNumber=3")));
        // The list screen's basket badge reads the same stored cart, so it still shows "2".
        assertEquals("2", badge(list.findViewById(R.id.basket)));
    }

    @Test
    public void anErrorAnswerShowsAMessageAndALeftHomeStopsItsSlider() throws Exception {
        // Only the first home-details request gets a 500, so it is the one that raises the error
        // dialog.
        server.failNext("Brand/GetHomeDetails", 500);
        Master master = master();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(master.getString(R.string.SomeWrong_st), error.getContentView().getText().toString());
        error.dismiss();

        // home again, then offers: the slider left behind scrolls no more
        master.findViewById(R.id.navigation_offers).performClick();
        idle(500);
        master.findViewById(R.id.navigation_home).performClick();
        // Waits until home's slider has been created again after coming back to the tab.
        waitFor(() -> master.findViewById(R.id.rv_slider) != null);
        // Keeps a reference to this slider so it can be watched after the tab is left.
        RecyclerView slider = master.findViewById(R.id.rv_slider);
        master.findViewById(R.id.navigation_offers).performClick();
        idle(500);
        int[] scrolls = {0};
        // Replaces the left slider's layout manager with one that only counts scrollToPosition
        // calls. Any automatic sliding still running would add to scrolls[0].
        slider.setLayoutManager(new LinearLayoutManager(app) {
            @Override
            public void scrollToPosition(int position) {
                scrolls[0]++;
            }
        });
        // Eight seconds gives a still-running slider several chances to move. At most one call is
        // tolerated.
        idle(8000);
        assertTrue("scrolled " + scrolls[0] + " times", scrolls[0] <= 1);
    }
}
