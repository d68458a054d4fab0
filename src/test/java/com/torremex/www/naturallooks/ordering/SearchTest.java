/*
 * Robolectric tests drive the product search screen against the test shop server: typing a search,
 * scrolling the grid to load further pages, adding a product to the cart, and sending the
 * trademark selection to the filter screen and back. The helpers chain together. search signs in
 * and opens the screen, and type sets the text and waits for the reply. filter opens
 * FilterActivity from the intent the search screen started for a result and taps rows. done
 * presses Done and hands the filter's result back through receiveResult. Assertions read both the
 * views and server.log(), the request lines the server records with their status.
 */
package com.torremex.www.naturallooks.ordering;

import static com.torremex.www.naturallooks.MasterTest.badge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.ShopTestSupport;
import com.torremex.www.naturallooks.roomdatabase.CartItemWithOptions;
import com.torremex.www.naturallooks.roomdatabase.CartRepository;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Searching products, the trademark filter and its chips. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ShopTestSupport {

    private SearchProductsActivity search(String text) throws Exception {
        signIn("966500000031", true);
        UtilityHelper.putPref("UserLanguage", "en", app);
        // Sign-in and the language preference are set before buildActivity, because setup() runs
        // the activity's creation at once.
        SearchProductsActivity search = Robolectric.buildActivity(SearchProductsActivity.class,
                new Intent(app, SearchProductsActivity.class)).setup().get();
        type(search, text);
        return search;
    }

    private static void type(SearchProductsActivity search, String text) throws Exception {
        ((EditText) search.findViewById(R.id.searchEdit)).setText(text);
        // The hidden progress bar marks the search reply as handled. idle(300) then lets the grid
        // bind and lay out its new rows before a test reads them.
        waitFor(() -> search.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        idle(300);
    }

    /**
     * Only rows currently attached to the RecyclerView are read, so this gives the visible titles,
     * not every adapter item.
     */
    private static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return texts;
    }

    /** Opens the filter from the search screen, taps the given rows and Done; the result goes back. */
    private FilterActivity filter(SearchProductsActivity search, int... rows) throws Exception {
        search.findViewById(R.id.filter).performClick();
        // Robolectric records the started-for-result intent instead of launching it, so the filter
        // is built by hand from that intent. The intent carries the current selection, which is
        // why a reopened filter shows earlier choices checked.
        ShadowActivity.IntentForResult request = shadowOf(search).getNextStartedActivityForResult();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, request.intent).setup().get();
        RecyclerView list = filter.findViewById(R.id.recycler_view);
        // The filter shows five trademark rows. The row numbers passed in are child positions
        // among them.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 5);
        for (int row : rows) {
            list.getChildAt(row).performClick();
            idle(100);
        }
        return filter;
    }

    /**
     * expectedResult is 1 when Done is pressed with nothing chosen, and Activity.RESULT_OK when at
     * least one trademark is chosen.
     */
    private void done(SearchProductsActivity search, FilterActivity filter, int expectedResult) throws Exception {
        filter.findViewById(R.id.doneButton).performClick();
        assertTrue(filter.isFinishing());
        assertEquals(expectedResult, shadowOf(filter).getResultCode());
        // The filter's result code and intent are passed to the search screen's result handling,
        // just as the system would do after the filter finishes.
        shadowOf(search).receiveResult(new Intent(search, FilterActivity.class), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitFor(() -> search.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        idle(300);
    }

    private static boolean checked(FilterActivity filter, int row) {
        return ((CheckBox) ((RecyclerView) filter.findViewById(R.id.recycler_view)).getChildAt(row).findViewById(R.id.filterCheckBox)).isChecked();
    }

    @Test
    public void typingSearchesPagesOnScrollAndAddsFromTheGrid() throws Exception {
        // "a" is in all 26 products, answered ten to a page
        SearchProductsActivity search = search("a");
        RecyclerView grid = search.findViewById(R.id.searchRecyclerView);
        // The first page holds ten of the 26 matches.
        assertEquals(10, grid.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            grid.scrollBy(0, 5000);
            idle(500);
        }
        // Pages of ten give 10, then 20, then 26 over three requests. The fourth scroll finds the
        // total reached.
        assertEquals(26, grid.getAdapter().getItemCount());
        // Once all 26 are loaded, no fourth page may be requested.
        assertFalse(server.log().stream().anyMatch(l -> l.contains("searchKey=a&pageNumber=4")));

        type(search, "cleanser");
        assertEquals(List.of("Rose Water Facial Cleanser", "Charcoal Foaming Cleanser"), texts(grid, R.id.productTitle));
        grid.getChildAt(1).findViewById(R.id.addIcon).performClick();
        waitFor(() -> "1".equals(badge(search.findViewById(R.id.basket))));
        // A one-element array lets the observer lambda store the LiveData value.
        List<CartItemWithOptions>[] cart = new List[1];
        new CartRepository(app).getCartItemsWithOptions().observeForever(items -> cart[0] = items);
        waitFor(() -> cart[0] != null && cart[0].size() == 1);
        assertEquals("Charcoal Foaming Cleanser", cart[0].get(0).cartItem.getName());

        // nothing found: the empty view instead of the grid
        type(search, "zzzz");
        assertEquals(View.VISIBLE, search.findViewById(R.id.emptyLayout).getVisibility());
        // When nothing matches, the grid's adapter is removed rather than given an empty list.
        assertNull(grid.getAdapter());
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAStaleReplyLeavesTheResultsAlone() throws Exception {
        SearchProductsActivity search = search("a");
        RecyclerView grid = search.findViewById(R.id.searchRecyclerView);
        String first = texts(grid, R.id.productTitle).get(0);
        // page 2 fails once; scrolling on asks for it again, so all 26 come
        server.failNext("Product/SearchForProduct", 500);
        // Scrolling up then down again brings the grid back to its end, so paging is tried again
        // after the failed page.
        for (int i = 0; i < 5; i++) {
            grid.scrollBy(0, -5000);
            grid.scrollBy(0, 5000);
            idle(500);
        }
        // Exactly one 500 for page 2 is logged, so the failure was answered once and the retry
        // succeeded.
        assertEquals(1, server.log().stream().filter(l -> l.contains("searchKey=a&pageNumber=2 -> 500")).count());
        assertEquals(26, grid.getAdapter().getItemCount());

        // the field is cleared while page 2 is on its way: it is added to the results, not put in their place
        type(search, "a");
        grid.scrollBy(0, 5000);
        ((EditText) search.findViewById(R.id.searchEdit)).setText("");
        waitFor(() -> search.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        idle(300);
        // The 10 results of the first page plus the 10 of page 2 make 20: page 2 was added to the
        // earlier results, not put in their place.
        assertEquals(20, grid.getAdapter().getItemCount());
        grid.scrollToPosition(0);
        idle(300);
        // The first title is unchanged, so the earlier results are still at the top.
        assertEquals(first, texts(grid, R.id.productTitle).get(0));

        // page 2 of "a" answers after "cleanser" was typed (whose search then fails): it is dropped
        type(search, "a");
        // Successful page-2 replies logged so far are counted, so the loop below can wait for a
        // new one.
        long before = server.log().stream().filter(l -> l.contains("searchKey=a&pageNumber=2 -> 200")).count();
        grid.scrollBy(0, 5000);
        while (server.log().stream().filter(l -> l.contains("searchKey=a&pageNumber=2 -> 200")).count() == before)
            Thread.sleep(20);
        Thread.sleep(200);
        // The cleanser search is made to fail, so it cannot replace the results either.
        server.failNext("Product/SearchForProduct", 500);
        type(search, "cleanser");
        // Ten items are left, the first page of "a". The late page 2 was not appended, and the
        // failed search changed nothing.
        assertEquals(10, grid.getAdapter().getItemCount());
        grid.scrollToPosition(0);
        idle(300);
        assertEquals(first, texts(grid, R.id.productTitle).get(0));
    }

    @Test
    public void theTrademarkFilterSelectionGoesAndComesBackAndTheChipsNarrowTheResults() throws Exception {
        SearchProductsActivity search = search("a");
        View chips = search.findViewById(R.id.filterRecyclerView);
        RecyclerView grid = search.findViewById(R.id.searchRecyclerView);

        // Done with nothing chosen answers 1: the search goes on unfiltered
        done(search, filter(search), 1);
        // With no trademark chosen, the chip row stays hidden.
        assertEquals(View.GONE, chips.getVisibility());
        assertEquals(10, grid.getAdapter().getItemCount());

        // Rose Valley (6 products) and Oud Heritage (4)
        done(search, filter(search, 1, 3), Activity.RESULT_OK);
        assertEquals(View.VISIBLE, chips.getVisibility());
        assertEquals(List.of("Rose Valley", "Oud Heritage"), texts((RecyclerView) chips, R.id.filter_title));
        // Rows 1 and 3 are sent as trademarkIds 2 and 4. %2C is a URL-encoded comma, and each id
        // is followed by one.
        assertTrue(server.log().contains("GET /api/Product/SearchForProduct?searchKey=a&pageNumber=1&trademarkIds=2%2C4%2C -> 200"));
        // 6 + 4 = 10 matching products fill exactly one page of ten.
        assertEquals(10, grid.getAdapter().getItemCount());

        // opened again, the chosen ones come checked; Clear All and Done answer 1 and drop the chips
        FilterActivity again = filter(search);
        assertTrue(checked(again, 1) && checked(again, 3));
        assertFalse(checked(again, 0) || checked(again, 2) || checked(again, 4));
        again.findViewById(R.id.clearAllButton).performClick();
        idle(100);
        assertFalse(checked(again, 1) || checked(again, 3));
        done(search, again, 1);
        assertEquals(View.GONE, chips.getVisibility());
        assertEquals(10, grid.getAdapter().getItemCount());

        // tapping a chip takes that trademark off
        done(search, filter(search, 1, 3), Activity.RESULT_OK);
        ((RecyclerView) chips).getChildAt(0).performClick();
        // Removing Rose Valley's chip leaves Oud Heritage's 4 products.
        waitFor(() -> grid.getAdapter().getItemCount() == 4);
        assertEquals(List.of("Oud Heritage"), texts((RecyclerView) chips, R.id.filter_title));
    }
}
