/*
 * Checks the add icon on product cards in a category grid, in search results and in the offers
 * tab, using Robolectric. Each test finds the visible add icons by walking the view tree, taps
 * one, then reads the cart lines, the banner title and the cart badge. A first tap makes a line at
 * quantity 1 and a repeat tap on the same product raises that line. Cart and badge readers come
 * from ProductTest.
 */
package com.torremex.www.naturallooks.addToBasket;

import static com.torremex.www.naturallooks.addToBasket.ProductTest.badge;
import static com.torremex.www.naturallooks.addToBasket.ProductTest.cart;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torremex.www.naturallooks.Master;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.ShopTestSupport;
import com.torremex.www.naturallooks.ordering.ItemsListActivity;
import com.torremex.www.naturallooks.ordering.SearchProductsActivity;
import com.torremex.www.naturallooks.roomdatabase.CartItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The add icon on product cards (OnAddItems): the first price into the cart, banner, badge. */
@RunWith(RobolectricTestRunner.class)
public class QuickAddTest extends ShopTestSupport {

    /** The visible add icons under the view, in layout order. */
    private static void addIcons(View view, List<View> found) {
        // Only visible icons are collected, so hidden icons on cards do not shift the index a test
        // asks for.
        if (view.getId() == R.id.addIcon && view.getVisibility() == View.VISIBLE)
            found.add(view);
        // Children are visited depth first in child order, so index 0 is the first icon in the
        // layout.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                addIcons(((ViewGroup) view).getChildAt(i), found);
    }

    private static View addIcon(View root, int index) throws Exception {
        List<View> found = new ArrayList<>();
        waitFor(() -> {
            // The list is emptied at the start of each check, so a repeated check does not pile up
            // icons from earlier scans.
            found.clear();
            addIcons(root, found);
            return found.size() > index;
        });
        return found.get(index);
    }

    /** The banner's title, once shown. */
    private static String banner(Activity activity) {
        // The banner is found by its tag, the Alerter library's class name, anywhere under the
        // window's decor view.
        ViewGroup banner = activity.getWindow().getDecorView().findViewWithTag("com.tapadoo.alerter.Alerter");
        // The title is reached by position: the banner's second child, then that child's first
        // child. A different banner layout breaks this lookup.
        return ((TextView) ((ViewGroup) banner.getChildAt(1)).getChildAt(0)).getText().toString();
    }

    @Test
    public void fromACategoryGridTheFirstPriceGoesInAndASecondTapRaisesThatLine() throws Exception {
        // The "Title" and "id" extras open the category with id 402 as a product grid.
        Intent intent = new Intent(app, ItemsListActivity.class).putExtra("Title", "Body Mists").putExtra("id", 402);
        ItemsListActivity list = Robolectric.buildActivity(ItemsListActivity.class, intent).setup().get();
        View grid = list.findViewById(R.id.productsGV);

        addIcon(grid, 0).performClick();
        CartItem line = cart(l -> l.size() == 1).get(0).cartItem;
        assertEquals(21, line.getId());
        assertEquals(2101, line.getPriceId());
        assertEquals(1, line.getQuantity());
        // One unit at 59 gives a line total of 59.
        assertEquals(59, line.getTotalPrice(), 0.001);
        assertEquals("Vanilla Body Mist", banner(list));
        waitFor(() -> "1".equals(badge(list)));

        addIcon(grid, 0).performClick();
        // The second tap on the same icon raises that line to quantity 2, so the total doubles
        // from 59 to 118 and no new line is added.
        assertEquals(118, cart(l -> l.get(0).cartItem.getQuantity() == 2).get(0).cartItem.getTotalPrice(), 0.001);
        addIcon(grid, 1).performClick();
        line = cart(l -> l.size() == 2).get(1).cartItem;
        assertEquals(22, line.getId());
        // The other product becomes a second line with its own unique id, 2.
        assertEquals(2, line.getUniqueId());
        // The badge reads 3, which is quantity 2 plus quantity 1, so it counts units rather than
        // lines.
        waitFor(() -> "3".equals(badge(list)));
    }

    @Test
    public void fromSearchResults() throws Exception {
        SearchProductsActivity search = Robolectric.buildActivity(SearchProductsActivity.class,
                new Intent(app, SearchProductsActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.searchEdit)).setText("shaving cream");
        View results = search.findViewById(R.id.searchRecyclerView);

        addIcon(results, 0).performClick();
        assertEquals(25, cart(l -> l.size() == 1).get(0).cartItem.getId());
        assertEquals("Mineral Shaving Cream", banner(search));
        addIcon(results, 0).performClick();
        // 2 x (42, offer 35)
        CartItem line = cart(l -> l.get(0).cartItem.getQuantity() == 2).get(0).cartItem;
        assertEquals(84, line.getTotalPrice(), 0.001);
        // The offer total is doubled in the same way as the plain total.
        assertEquals(70, line.getTotalOfferPrice(), 0.001);
        waitFor(() -> "2".equals(badge(search)));
    }

    @Test
    public void fromTheOffersTab() throws Exception {
        signIn("966500000009", true);
        Master master = Robolectric.buildActivity(Master.class, new Intent(app, Master.class)).setup().get();
        ((BottomNavigationView) master.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_offers);
        View offers = master.findViewById(R.id.fl_main);

        // The first card's product name is read from the screen and not fixed in the test, so the
        // offers data can change without breaking it.
        View icon = addIcon(offers, 0);
        View card = icon;
        // The loop climbs from the icon through its parents until it reaches a view that holds a
        // product title, which is the icon's card.
        while (card.findViewById(R.id.productTitle) == null)
            card = (View) card.getParent();
        String name = ((TextView) card.findViewById(R.id.productTitle)).getText().toString();
        icon.performClick();
        assertEquals(name, cart(l -> l.size() == 1).get(0).cartItem.getName());
        assertEquals(name, banner(master));
        addIcon(offers, 0).performClick();
        // The return value is not used. The call only waits until the line reaches quantity 2.
        cart(l -> l.get(0).cartItem.getQuantity() == 2);
        waitFor(() -> "2".equals(badge(master)));
    }
}
