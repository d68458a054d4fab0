/*
 * Drives the cart screen over a Room cart that is seeded with two lines before each test, and
 * checks both the laid-out ListView and the stored lines after each tap. The cart helper watches
 * the repository's LiveData and returns the latest list once a condition on it holds, so
 * assertions can wait for changes written in the background. The open helper waits for the stored
 * rows first and then for the finished list before a test touches any row. Expected prices add 15%
 * tax to the stored totals, and the tall window lets both rows and the footer be laid out as
 * children at once.
 */
package com.torremex.www.naturallooks.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.Gson;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.naturallooks.ImageActivity;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.ShopTestSupport;
import com.torremex.www.naturallooks.addToBasket.AddToBasketPager;
import com.torremex.www.naturallooks.items.ProductItems;
import com.torremex.www.naturallooks.items.ProductsItems;
import com.torremex.www.naturallooks.roomdatabase.CartItemOption;
import com.torremex.www.naturallooks.roomdatabase.CartItemWithOptions;
import com.torremex.www.naturallooks.roomdatabase.CartRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

/** The cart screen over the Room cart: rows, totals with tax, quantity, delete, "also added", check out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class CartTest extends ShopTestSupport {

    private CartRepository repository;

    /** Two lines as the product page writes them: the perfume with a gift box, the musk on offer. */
    @Before
    public void twoLines() {
        repository = new CartRepository(app);
        // The first argument is the unique id the option below points at, and the second is the id
        // that getId later returns. The last two arguments are the line's total and offer total:
        // 320 plus the 25 gift box makes 345, and 0 means no offer.
        repository.insertItem(1, 19, "Oud Royal Eau de Parfum", "http://127.0.0.1:9/images/p19.png", 320, 0, 1901, "SAR", "50 ml", 1, 401,
                "Skin & Beauty", "Wrap it", 1, true, 345, 0);
        CartItemOption option = new CartItemOption();
        option.setOptionId(21);
        option.setItemUniqueId(1);
        option.setName("Gift box");
        option.setParentName("Extras");
        option.setPrice(25);
        repository.insertOption(option);
        // The musk line has quantity 2 at 240 with an offer of 199, so its totals are 480 and 398.
        repository.insertItem(2, 20, "Rose Musk Perfume", "", 240, 199, 2001, "SAR", "", 1, 401,
                "Skin & Beauty", "", 2, false, 480, 398);
    }

    /**
     * Registers an observer on each call and keeps only the latest list it receives, returning it
     * once check accepts it; for example, l.size() == 1 waits out a delete.
     */
    private List<CartItemWithOptions> cart(Predicate<List<CartItemWithOptions>> check) throws Exception {
        AtomicReference<List<CartItemWithOptions>> last = new AtomicReference<>();
        repository.getCartItemsWithOptions().observeForever(last::set);
        waitFor(() -> last.get() != null && check.test(last.get()));
        return last.get();
    }

    /**
     * For an empty cart it waits for the empty layout; otherwise it waits for more children than
     * rows (the rows plus the footer) and for the footer's progress bar to be hidden.
     */
    private CartActivity open(int rows) throws Exception {
        cart(l -> l.size() == rows);
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, new Intent(app, CartActivity.class)).setup().get();
        ListView list = cart.findViewById(R.id.listViewCart);
        waitFor(() -> rows == 0 ? cart.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE
                : list.getAdapter() != null && list.getChildCount() > rows
                && cart.findViewById(R.id.FooterProgressBar).getVisibility() != View.VISIBLE);
        return cart;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theRowsShowTaxIncludedPricesAndPlusMinusAndDeleteChangeTheCart() throws Exception {
        CartActivity cart = open(2);
        ListView list = cart.findViewById(R.id.listViewCart);
        View perfume = list.getChildAt(0), musk = list.getChildAt(1);
        assertEquals("Oud Royal Eau de Parfum {50 ml}", text(perfume, R.id.title));
        // The perfume's unit price is 320 + 25 = 345, and 345 x 1.15 = 396.75.
        assertEquals("SAR 396.75", text(perfume, R.id.price));
        // The musk's full price is 480 x 1.15 = 552.0, struck through because an offer applies;
        // the offer shown is 398 x 1.15 = 457.7.
        assertEquals("SAR 552.0", text(musk, R.id.price));
        assertTrue((((TextView) musk.findViewById(R.id.price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("SAR 457.7", text(musk, R.id.offerPrice));
        // offer totals count where there is one: (345 + 398) x 1.15
        assertEquals("SAR 854.45", text(cart.findViewById(R.id.bottomLayout), R.id.orderTotal));
        perfume.findViewById(R.id.image).performClick();
        assertEquals(ImageActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

        // the option's price stays in the unit price
        perfume.findViewById(R.id.Plus).performClick();
        // Quantity 2 doubles the 345 unit price to 690, so the order total becomes (690 + 398) x
        // 1.15 = 1251.2.
        assertEquals(690, cart(l -> l.get(0).cartItem.getQuantity() == 2).get(0).cartItem.getTotalPrice(), 0.001);
        assertEquals("SAR 1251.2", text(cart.findViewById(R.id.bottomLayout), R.id.orderTotal));
        list.getChildAt(1).findViewById(R.id.Minus).performClick();
        // Minus takes the musk to quantity 1 and its offer total back to 199.
        CartItemWithOptions musk1 = cart(l -> l.get(1).cartItem.getQuantity() == 1).get(1);
        assertEquals(199, musk1.cartItem.getTotalOfferPrice(), 0.001);
        // minus stops at 1
        list.getChildAt(1).findViewById(R.id.Minus).performClick();
        // A minus at quantity 1 changes nothing, so there is no update to wait for; idling lets
        // the click be handled before the quantity is read.
        idle(300);
        assertEquals(1, cart(l -> true).get(1).cartItem.getQuantity());

        // Delete asks for confirmation first, and only the dialog's positive action removes the
        // perfume line.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(20, cart(l -> l.size() == 1).get(0).cartItem.getId());
        waitFor(() -> list.getAdapter().getCount() == 2); // the row and the footer
        // Only the musk at quantity 1 remains: 199 x 1.15 = 228.85.
        assertEquals("SAR 228.85", text(cart.findViewById(R.id.bottomLayout), R.id.orderTotal));

        // the last line empties the cart and leaves the screen
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        cart(List::isEmpty);
        assertTrue(cart.isFinishing());

        // A fresh screen on the empty cart shows the empty layout and hides the totals bar.
        CartActivity empty = open(0);
        assertEquals(View.GONE, empty.findViewById(R.id.bottomLayout).getVisibility());
    }

    @Test
    public void alsoAddedProductsArePagedAndOpenThePagerAtTheTappedOne() throws Exception {
        CartActivity cart = open(2);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.AlsoAddedLayout).getVisibility());
        RecyclerView footer = cart.findViewById(R.id.FooterRecyclerView);
        // The also-added strip loads 10 products first, and scrolling far to the right asks for
        // the next page, making 20.
        assertEquals(10, footer.getAdapter().getItemCount());
        footer.scrollBy(100000, 0);
        waitFor(() -> footer.getAdapter().getItemCount() == 20);

        footer.scrollToPosition(0);
        idle(100);
        // After scrolling back, child 2 is the third product; the pager gets all 20 loaded
        // products as JSON in itemsObject and starts at position 2.
        footer.getChildAt(2).performClick();
        Intent intent = shadowOf(cart).getNextStartedActivity();
        assertEquals(AddToBasketPager.class.getName(), intent.getComponent().getClassName());
        AddToBasketPager pager = Robolectric.buildActivity(AddToBasketPager.class, intent).setup().get();
        ViewPager pages = pager.findViewById(R.id.viewpager);
        List<ProductItems> given = new Gson().fromJson(intent.getStringExtra("itemsObject"), ProductsItems.class).getProductItems();
        assertEquals(20, pages.getAdapter().getCount());
        assertEquals(2, pages.getCurrentItem());
        // The name shown on each page must match the product at the same position in the list the
        // pager was given.
        waitFor(() -> given.get(2).getName().equals(shownProduct(pages, 2)));
        pages.setCurrentItem(4);
        waitFor(() -> given.get(4).getName().equals(shownProduct(pages, 4)));
    }

    /** The product name on the pager's page at that position, once loaded. */
    private static String shownProduct(ViewPager pages, int position) {
        // instantiateItem returns the fragment the adapter holds for that position. Its view is
        // null until it is created, and null is returned until the content layout is visible, so
        // the wait keeps trying.
        View page = ((Fragment) pages.getAdapter().instantiateItem(pages, position)).getView();
        if (page == null || page.findViewById(R.id.contentLayout).getVisibility() != View.VISIBLE)
            return null;
        return text(page, R.id.productName);
    }

    @Test
    public void checkOutOpensCheckOutOrderForAUserAndTheSignUpDialogForAGuest() throws Exception {
        // A guest gets the sign-up dialog and no screen is started; once signed in, the same
        // button starts CheckOutOrder.
        CartActivity cart = open(2);
        cart.findViewById(R.id.cartMainButton).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(cart.getString(R.string.SignDialogTitle_st), dialog.getTitleView().getText().toString());
        assertNull(shadowOf(cart).getNextStartedActivity());
        dialog.dismiss();

        signIn("966500000008", true);
        cart.findViewById(R.id.cartMainButton).performClick();
        assertEquals(CheckOutOrder.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }
}
