/*
 * Tests the product page and the category grid with a Robolectric app and the test shop server.
 * openFromGrid starts a category list, taps a card and returns the page's fragment. cart observes
 * Room's cart until a condition holds, and pageSeesLines waits until the fragment's own copy of
 * the cart matches, so each add starts from the cart state the page knows. The tests check price
 * tiles with tax, options, quantity and instructions, how equal lines merge, the one-brand and
 * out-of-stock rules, and that a recycled grid card keeps nothing from the product bound to it
 * before.
 */
package com.torremex.www.naturallooks.addToBasket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.torremex.www.naturallooks.ImageActivity;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.ShopTestSupport;
import com.torremex.www.naturallooks.ordering.ItemsListActivity;
import com.torremex.www.naturallooks.roomdatabase.CartItem;
import com.torremex.www.naturallooks.roomdatabase.CartItemWithOptions;
import com.torremex.www.naturallooks.roomdatabase.CartRepository;
import com.torremex.www.naturallooks.utils.BadgeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

/** The product page: from a category grid to a cart line, by CartHelper's rules. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest extends ShopTestSupport {

    /** The cart as Room holds it, once the check passes. */
    static List<CartItemWithOptions> cart(Predicate<List<CartItemWithOptions>> check) throws Exception {
        // observeForever runs the setter on every emission, so the reference always holds the
        // newest list.
        AtomicReference<List<CartItemWithOptions>> last = new AtomicReference<>();
        new CartRepository(RuntimeEnvironment.getApplication()).getCartItemsWithOptions().observeForever(last::set);
        // A null list means Room has not emitted yet, so the check is only applied once a list
        // exists.
        waitFor(() -> last.get() != null && check.test(last.get()));
        return last.get();
    }

    /** The count on the basket icon's badge, or null. */
    static String badge(Activity activity) {
        // The badge is looked for among the basket icon's siblings rather than by id.
        ViewGroup around = (ViewGroup) activity.findViewById(R.id.basket).getParent();
        for (int i = 0; i < around.getChildCount(); i++)
            if (around.getChildAt(i) instanceof BadgeView && around.getChildAt(i).getVisibility() == View.VISIBLE)
                return ((BadgeView) around.getChildAt(i)).getText().toString();
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the product page from a category's grid, as a tap on its card does. */
    private AddToBasketFragment openFromGrid(int categoryId, int index) throws Exception {
        // The title and category id extras are what the list screen reads to load a category.
        Intent intent = new Intent(app, ItemsListActivity.class).putExtra("Title", "Perfumes").putExtra("id", categoryId);
        ItemsListActivity list = Robolectric.buildActivity(ItemsListActivity.class, intent).setup().get();
        RecyclerView grid = list.findViewById(R.id.productsGV);
        // Waits until the grid has bound at least index plus one cards.
        waitFor(() -> grid.getChildCount() > index);
        grid.getChildAt(index).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(AddItemsToBasket.class.getName(), next.getComponent().getClassName());
        AddItemsToBasket page = Robolectric.buildActivity(AddItemsToBasket.class, next).setup().get();
        // The content layout turning visible is taken as the sign the product has loaded.
        waitFor(() -> page.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE);
        // The page's content is the fragment in its container.
        return (AddToBasketFragment) page.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until the page has seen the cart's latest state, as a shopper's next tap would. */
    private static void pageSeesLines(AddToBasketFragment fragment, int lines, int quantity) throws Exception {
        // The fragment's private cart copy is read directly, because it is updated on its own and
        // can lag behind Room.
        Field field = AddToBasketFragment.class.getDeclaredField("cartItems");
        field.setAccessible(true);
        waitFor(() -> {
            try {
                List<CartItemWithOptions> seen = (List<CartItemWithOptions>) field.get(fragment);
                // Both the number of lines and the summed quantity must match, for example 1 line
                // with quantity 2 after the first add below.
                return seen != null && seen.size() == lines
                        && seen.stream().mapToInt(l -> l.cartItem.getQuantity()).sum() == quantity;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aProductFromACategoryGridGoesIntoTheCartWithItsPriceOptionsQuantityAndInstructions() throws Exception {
        AddToBasketFragment fragment = openFromGrid(401, 0);
        Activity page = fragment.requireActivity();
        View view = fragment.requireView();
        assertEquals("Oud Royal Eau de Parfum", text(view, R.id.productName));

        // one tile per price, tax (0.15) added
        RecyclerView prices = view.findViewById(R.id.pricesRV);
        assertEquals(2, prices.getChildCount());
        // 368 is 320 plus tax at 0.15, and 598 is 520 plus tax.
        assertEquals("368.0 SAR", text(prices.getChildAt(0), R.id.priceValueText));
        assertEquals("598.0 SAR", text(prices.getChildAt(1), R.id.priceValueText));
        // Picks the second price, 520 before tax.
        prices.getChildAt(1).performClick();
        LinearLayout options = view.findViewById(R.id.optionsLayout);
        // The option's 25 shows with tax: 25 × 1.15 = 28.75.
        assertEquals("Gift box  (+28.75 SAR)", ((TextView) options.getChildAt(1)).getText().toString());
        options.getChildAt(1).performClick();
        // One tap of plus raises the quantity from 1 to 2.
        view.findViewById(R.id.plusButton).performClick();
        ((EditText) view.findViewById(R.id.instructionsET)).setText("Wrap it");
        // (520 + 25) x 2, with tax
        assertEquals("Add to cart · 1253.5 SAR", text(view, R.id.addButton));

        pageSeesLines(fragment, 0, 0);
        view.findViewById(R.id.addButton).performClick();
        // Ids start at 1, and the stored line keeps the price without tax: (520 + 25) × 2 = 1090.
        CartItem line = cart(l -> l.size() == 1).get(0).cartItem;
        assertEquals(1, line.getUniqueId());
        assertEquals(1902, line.getPriceId());
        assertEquals(2, line.getQuantity());
        assertEquals(1090, line.getTotalPrice(), 0.001);
        assertEquals("Wrap it", line.getInstucutions());
        assertEquals(21, cart(l -> true).get(0).options.get(0).getOptionId());
        // The confirmation is found by the tag the Alerter library sets on its view.
        assertNotNull(page.getWindow().getDecorView().findViewWithTag("com.tapadoo.alerter.Alerter"));
        // The badge shows the total quantity, 2, not the number of lines.
        waitFor(() -> "2".equals(badge(page)));

        // the same price, options and instructions raise that line
        pageSeesLines(fragment, 1, 2);
        view.findViewById(R.id.addButton).performClick();
        // Merging doubles the quantity to 4, and the total becomes 545 × 4 = 2180.
        line = cart(l -> l.get(0).cartItem.getQuantity() == 4).get(0).cartItem;
        assertEquals(2180, line.getTotalPrice(), 0.001);

        // other instructions make a new line with the next id
        pageSeesLines(fragment, 1, 4);
        ((EditText) view.findViewById(R.id.instructionsET)).setText("");
        view.findViewById(R.id.addButton).performClick();
        // Empty instructions differ from "Wrap it", so a second line with id 2 is made instead of
        // a merge.
        assertEquals(2, cart(l -> l.size() == 2).get(1).cartItem.getUniqueId());

        // a tap on the image opens the viewer
        RecyclerView images = view.findViewById(R.id.imagesRV);
        images.getChildAt(0).findViewById(R.id.productImage).performClick();
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        ImageActivity imageActivity = Robolectric.buildActivity(ImageActivity.class, viewer).setup().get();
        assertEquals("Oud Royal Eau de Parfum", imageActivity.getSupportActionBar().getTitle());
    }

    @Test
    public void aCartHoldsOneBrandAndOutOfStockProductsCannotBeAdded() throws Exception {
        // The second card in category 401, with an empty cart as the first test had.
        AddToBasketFragment perfume = openFromGrid(401, 1);
        pageSeesLines(perfume, 0, 0);
        perfume.requireView().findViewById(R.id.addButton).performClick();
        cart(l -> l.size() == 1);

        // Men's Grooming's shaving cream (brand 2) while the cart holds brand 1
        AddToBasketFragment shaving = openFromGrid(50, 1);
        // The shaving page has to see the perfume's single line, so the brand check runs against
        // it.
        pageSeesLines(shaving, 1, 1);
        shaving.requireView().findViewById(R.id.addButton).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The page shows a dialog with the different-brand message and adds nothing.
        assertEquals(shaving.getString(R.string.DifferentBrandInCart_st), dialog.getContentView().getText().toString());
        idle(300);
        assertEquals(1, cart(l -> true).size());

        AddToBasketFragment kids = openFromGrid(60, 0);
        assertEquals(View.VISIBLE, kids.requireView().findViewById(R.id.outOfStockText).getVisibility());
        // An out-of-stock product shows the notice and its add button is disabled.
        assertFalse(kids.requireView().findViewById(R.id.addButton).isEnabled());
    }

    /** One new holder of the list bound to each product in turn, as scrolling recycles a row; its view after the last. */
    @SuppressWarnings("unchecked")
    private static View recycled(RecyclerView list, String... titles) {
        // The adapter is driven directly, so binding order is chosen by the test and not by
        // scrolling.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> shown = new ArrayList<>();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        // The first pass binds every position once, to learn each product's title at its position.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.bindViewHolder(holder, i);
            shown.add(text(holder.itemView, R.id.productTitle));
        }
        // A new holder for the second pass, so it carries only what the given titles bind into it.
        holder = adapter.createViewHolder(list, 0);
        for (String title : titles)
            adapter.bindViewHolder(holder, shown.indexOf(title));
        return holder.itemView;
    }

    @Test
    public void aRecycledCardKeepsNoPriceOrOfferOfTheProductBefore() throws Exception {
        // the night cream has no price at all
        restartShop(data -> data.getAsJsonArray("Products").get(3).getAsJsonObject().add("Prices", new JsonArray()));
        Intent face = new Intent(app, ItemsListActivity.class).putExtra("Title", "Face").putExtra("id", 10);
        RecyclerView grid = Robolectric.buildActivity(ItemsListActivity.class, face).setup().get().findViewById(R.id.productsGV);
        waitFor(() -> grid.getAdapter() != null);
        View card = recycled(grid, "Hyaluronic Day Cream", "Charcoal Foaming Cleanser");
        // The cleanser is bound after the day cream, and its price must not keep the
        // strike-through flag.
        assertEquals(0, ((TextView) card.findViewById(R.id.priceText)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        card = recycled(grid, "Hyaluronic Day Cream", "Shea Butter Night Cream");
        // The night cream has no price, so after it no price, no offer price and no add icon may
        // show.
        assertNotEquals(View.VISIBLE, card.findViewById(R.id.priceText).getVisibility());
        assertNotEquals(View.VISIBLE, card.findViewById(R.id.offerPriceText).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.addIcon).getVisibility());

        // the day cream's page lists the night cream among its related products
        View page = openFromGrid(102, 0).requireView();
        card = recycled(page.findViewById(R.id.relatedRV), "Vitamin C Serum", "Shea Butter Night Cream");
        // On the related products list, the night cream's card shows an empty price header.
        assertEquals("", text(card, R.id.priceHeaderTxt));
    }
}
