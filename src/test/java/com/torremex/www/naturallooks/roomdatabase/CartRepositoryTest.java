/*
 * Tests the cart store through CartRepository on the Room database, and CartHelper's matching
 * rules on lists built in memory. Repository writes run off the main thread, so await observes a
 * LiveData and pumps the main looper until a predicate holds or five seconds pass. Before each
 * test the database singleton is cleared by reflection, so every test starts with a fresh
 * database. The helpers build options and cart lines, and each test checks the repository's
 * queries or CartHelper's results against them.
 */
package com.torremex.www.naturallooks.roomdatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

/** The cart store as the screens use it: CartRepository over Room, and CartHelper's rules. */
@RunWith(RobolectricTestRunner.class)
public class CartRepositoryTest {

    /**
     * Built anew for each test, over that test's fresh database.
     */
    private CartRepository repository;

    @Before
    public void freshDatabase() throws Exception {
        // the database is a process-wide singleton; each test gets its own application
        Field instance = TakreemDataBase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        repository = new CartRepository(RuntimeEnvironment.getApplication());
    }

    /** Observes the LiveData until its value passes the check (the writes run on Room's executor). */
    static <T> T await(LiveData<T> live, Predicate<T> check) throws InterruptedException {
        AtomicReference<T> last = new AtomicReference<>();
        // The observer keeps only the latest value it was given.
        live.observeForever(last::set);
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // LiveData delivers on the main thread, so the main looper is idled on each pass or
            // the observer would never be called.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (check.test(last.get())) return last.get();
            Thread.sleep(10);
        }
        // Reports the last value seen, so a failing test shows how far the data got.
        throw new AssertionError("LiveData never reached the expected value; last: " + last.get());
    }

    /**
     * Every option costs 5 and is named "Option " plus its id; itemUniqueId ties it to a cart
     * line.
     */
    static CartItemOption option(int optionId, int itemUniqueId) {
        CartItemOption option = new CartItemOption();
        option.setOptionId(optionId);
        option.setItemUniqueId(itemUniqueId);
        option.setName("Option " + optionId);
        option.setPrice(5);
        return option;
    }

    @Test
    public void productWithOptionsIsStoredChangedAndRemoved() throws Exception {
        // The checks below read back the name, the instructions "no box", price id 3 and the
        // options flag; the basket totals give quantity 2 and total 80.
        repository.insertItem(1, 10, "Rose cream", "http://127.0.0.1/images/rose.png", 50, 40, 3, "SAR", "Large",
                2, 5, "Rose", "no box", 2, true, 100, 80);
        // Both options carry unique id 1, the id getMaxUniqueId later returns for this item.
        repository.insertOption(option(7, 1));
        repository.insertOption(option(8, 1));

        // Waits for the joined query to return the item together with both of its options.
        List<CartItemWithOptions> cart = await(repository.getCartItemsWithOptions(),
                l -> l != null && l.size() == 1 && l.get(0).options.size() == 2);
        CartItem item = cart.get(0).cartItem;
        assertEquals("Rose cream", item.getName());
        assertEquals("no box", item.getInstucutions());
        assertEquals(3, item.getPriceId());
        assertTrue(item.isHasOptions());
        CartNumber totals = await(repository.getBasketQuantityAndPrice(), n -> n != null && n.getQuantity() != null && n.getQuantity() == 2);
        // the offer total counts where there is one
        assertEquals(80, totals.getTotal(), 0.001);
        assertEquals("SAR", totals.getCurrency());

        // callers pass the quantity third and the unique id fourth, as DaoAccess_Impl binds them
        repository.updateItemPriceAndQuantity(150, 120, 3, 1);
        assertEquals(3, (int) await(repository.getBasketQuantity(), q -> q != null && q == 3));
        // The only item's unique id is 1, so the maximum is 1.
        assertEquals(1, (int) await(repository.getMaxUniqueId(), id -> id != null));

        // Deleting the entity read back from the query empties the cart.
        repository.deleteItem(item);
        await(repository.getCartItemsWithOptions(), l -> l != null && l.isEmpty());
    }

    @Test
    public void clearingTheCartEmptiesItemsAndOptions() throws Exception {
        // Inserted without an image, instructions or offer, so the values used for the offer are
        // 0.
        repository.insertItem(1, 10, "Rose cream", "", 50, 0, 3, "SAR", "Large", 2, 5, "Rose", "", 1, true, 50, 0);
        repository.insertOption(option(7, 1));
        await(repository.getCartItemsWithOptions(), l -> l != null && l.size() == 1 && l.get(0).options.size() == 1);

        // Empties both the item table and the option table.
        repository.deleteCartAndOptions();
        await(repository.getCartItemsWithOptions(), l -> l != null && l.isEmpty());
        // an item added later under the same unique id gets none of the old options
        repository.insertItem(1, 11, "Musk oil", "", 30, 0, 4, "SAR", "Small", 2, 5, "Rose", "", 1, false, 30, 0);
        List<CartItemWithOptions> cart = await(repository.getCartItemsWithOptions(), l -> l != null && l.size() == 1);
        assertTrue(cart.get(0).options.isEmpty());
    }

    /**
     * Builds a line in memory: hasOptions is true only when option ids are given, and every option
     * carries the line's unique id.
     */
    static CartItemWithOptions line(int uniqueId, int id, int priceId, String instructions, int brandId, Integer... optionIds) {
        CartItemWithOptions line = new CartItemWithOptions();
        line.cartItem = new CartItem();
        line.cartItem.setUniqueId(uniqueId);
        line.cartItem.setId(id);
        line.cartItem.setPriceId(priceId);
        line.cartItem.setInstucutions(instructions);
        line.cartItem.setBrandId(brandId);
        line.cartItem.setHasOptions(optionIds.length > 0);
        line.options = new ArrayList<>();
        for (int optionId : optionIds) line.options.add(option(optionId, uniqueId));
        return line;
    }

    static List<CartItemOption> options(Integer... ids) {
        List<CartItemOption> list = new ArrayList<>();
        // Options are given unique id 0, as a selection not yet tied to any line.
        for (int id : ids) list.add(option(id, 0));
        return list;
    }

    @Test
    public void sameLineIsFoundOnlyForTheSameProductPriceInstructionsAndOptions() {
        CartItemWithOptions plain = line(1, 10, 3, "", 2);
        // Unique id 7 with options 5 and 2 on the same product and price id as the plain line.
        CartItemWithOptions withOptions = line(7, 10, 3, "", 2, 5, 2);
        List<CartItemWithOptions> cart = Arrays.asList(plain, withOptions);

        // A match returns the very cart object, not a copy.
        assertSame(plain, CartHelper.getSameItemWithSameSelectedOptions(cart, 10, 3, "", false, options()));
        // options match in any order
        assertSame(withOptions, CartHelper.getSameItemWithSameSelectedOptions(cart, 10, 3, "", true, options(2, 5)));
        // Option 2 alone does not match the set {5, 2}, so the option sets must match in full.
        assertNull(CartHelper.getSameItemWithSameSelectedOptions(cart, 10, 3, "", true, options(2)));
        // Different instructions or a different price id each rule out a match, as does an empty
        // cart.
        assertNull(CartHelper.getSameItemWithSameSelectedOptions(cart, 10, 3, "gift wrap", false, options()));
        assertNull(CartHelper.getSameItemWithSameSelectedOptions(cart, 10, 4, "", false, options()));
        assertNull(CartHelper.getSameItemWithSameSelectedOptions(new ArrayList<>(), 10, 3, "", false, options()));

        // The highest unique id of 1 and 7 is 7; a null list gives 0.
        assertEquals(7, CartHelper.getMAX_ID(cart));
        assertEquals(0, CartHelper.getMAX_ID(null));
        // Every line has brand 2, so brand 2 is accepted and brand 3 refused; an empty cart
        // accepts any brand.
        assertTrue(CartHelper.isBrandNotDifferent(cart, 2));
        assertFalse(CartHelper.isBrandNotDifferent(cart, 3));
        assertTrue(CartHelper.isBrandNotDifferent(new ArrayList<>(), 3));
    }
}
