/*
 * Robolectric tests browse a brand's categories against the test shop server. Before the class
 * runs, the server is set to answer pages of two. PagerActivity shows one tab per category. A
 * category with sub-categories shows SubFragment tiles, and one without shows a ProductsFragment
 * grid. Scrolling to a list's end asks for the next page. Two tests restart the server with longer
 * lists in pages of four. They make the next-page request go out offline, get an error status, and
 * get no answer, then check that the same page number is asked again. Shared state is the stored
 * server data, cleared after the class, and the static GlobalConstants.UserLanguage, which the
 * Arabic test resets.
 */
package com.torremex.www.naturallooks.products;

import static com.torremex.www.naturallooks.MasterTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.ShopTestSupport;
import com.torremex.www.naturallooks.ordering.ItemsListActivity;
import com.torremex.www.naturallooks.ordering.SubCategory;
import com.torremex.www.naturallooks.utils.GlobalConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Browsing a brand's categories: PagerActivity tabs, sub-category tiles, product grids, paging. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest extends ShopTestSupport {

    /** The server answers pages of two, so "Face" has two pages of sub-categories and three of products. */
    @BeforeClass
    public static void pagesOfTwo() throws Exception {
        useShopData(data -> data.addProperty("PageSize", 2));
    }

    @AfterClass
    public static void defaultPages() {
        // Removing the shopserver.data property stops later test classes from starting servers
        // with pages of two.
        System.clearProperty("shopserver.data");
    }

    private void signedIn(String language) throws Exception {
        signIn("966500000021", true);
        UtilityHelper.putPref("UserLanguage", language, app);
        // The static language is set along with the preference. It outlives the test, so the
        // Arabic test resets it in finally.
        GlobalConstants.UserLanguage = language;
    }

    /** The brand's categories as the home screen's brand row opens them. */
    private PagerActivity brand(int position) throws Exception {
        // id 1 is the brand, and position is the tab the pager opens at.
        Intent intent = new Intent(app, PagerActivity.class).putExtra("isRoot", true).putExtra("id", 1).putExtra("position", position);
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class, intent).setup().get();
        waitFor(() -> ((ViewPager) pager.findViewById(R.id.viewpager)).getAdapter() != null);
        return pager;
    }

    /** The list in the fragment of the given type showing the given category. */
    private static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> type, int categoryId, int listId) throws Exception {
        // A one-element array lets the polling lambda keep the list it finds.
        RecyclerView[] found = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getArguments().getInt("ARG_PAGE") == categoryId && f.getView() != null)
                    found[0] = f.getView().findViewById(listId);
            // Polling goes on until the list also has an adapter, since the adapter comes with the
            // server's reply.
            return found[0] != null && found[0].getAdapter() != null;
        });
        return found[0];
    }

    private static List<String> texts(RecyclerView list, int textId) throws Exception {
        // Unlike SearchTest's helper, this one idles first so freshly bound rows are laid out
        // before they are read.
        idle(300);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return texts;
    }

    @Test
    public void aBrandShowsATabPerCategoryWithSubCategoryTilesOrProducts() throws Exception {
        signedIn("en");
        PagerActivity pager = brand(0);
        ViewPager tabs = pager.findViewById(R.id.viewpager);
        assertEquals(6, tabs.getAdapter().getCount());
        assertEquals("Face", tabs.getAdapter().getPageTitle(0));

        // "Face" has sub-categories: tiles, the third on the second page
        RecyclerView tiles = list(pager, SubFragment.class, 10, R.id.subCategoriesRV);
        // With pages of two, three tiles mean the second page has arrived.
        waitFor(() -> tiles.getAdapter().getItemCount() == 3);
        assertEquals(List.of("Cleansers", "Moisturisers", "Serums & Oils"), texts(tiles, R.id.categoryTitle));
        tiles.getChildAt(0).performClick();
        Intent cleansers = next(pager);
        assertEquals(ItemsListActivity.class.getName(), cleansers.getComponent().getClassName());
        // The first tile, Cleansers, opens the product list for category 101.
        assertEquals(101, cleansers.getIntExtra("id", 0));
        ItemsListActivity items = Robolectric.buildActivity(ItemsListActivity.class, cleansers).setup().get();
        RecyclerView grid = items.findViewById(R.id.productsGV);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(List.of("Rose Water Facial Cleanser", "Charcoal Foaming Cleanser"), texts(grid, R.id.productTitle));

        // "Sun Care" has none: its products in a two-column grid
        tabs.setCurrentItem(2);
        RecyclerView sunCare = list(pager, ProductsFragment.class, 12, R.id.productsGV);
        assertEquals(2, ((androidx.recyclerview.widget.GridLayoutManager) sunCare.getLayoutManager()).getSpanCount());
        assertEquals(List.of("SPF 50 Sun Fluid"), texts(sunCare, R.id.productTitle));
    }

    @Test
    @Config(qualifiers = "ar")
    public void inArabicTheTabsRunRightToLeftAndThePagerOpensAtTheGivenOne() throws Exception {
        signedIn("ar");
        try {
            PagerActivity pager = brand(2);
            ViewPager tabs = pager.findViewById(R.id.viewpager);
            // The position extra of 2 selects the third tab.
            assertEquals(2, tabs.getCurrentItem());
            assertEquals(View.LAYOUT_DIRECTION_RTL, tabs.getLayoutDirection());
            ViewGroup strip = (ViewGroup) ((ViewGroup) pager.findViewById(R.id.sliding_tabs)).getChildAt(0);
            assertEquals(6, strip.getChildCount());
            // Right to left, each tab lies further left than the one before it.
            for (int i = 1; i < strip.getChildCount(); i++)
                assertTrue(strip.getChildAt(i).getLeft() < strip.getChildAt(i - 1).getLeft());
            assertTrue(strip.getChildAt(2).isSelected());
            // The selected tab's products fragment for category 12 must load too.
            list(pager, ProductsFragment.class, 12, R.id.productsGV);
        } finally {
            // Without this reset, later tests in the same JVM would run with Arabic.
            GlobalConstants.UserLanguage = "en";
        }
    }

    @Test
    public void pagingAsksForTheNextPageUntilTheTotalIsLoaded() throws Exception {
        signedIn("en");
        // sub-categories: 3 of "Face" in pages of 2
        SubCategory face = Robolectric.buildActivity(SubCategory.class,
                new Intent(app, SubCategory.class).putExtra("Title", "Face").putExtra("id", 10)).setup().get();
        RecyclerView tiles = list(face, SubFragment.class, 10, R.id.subCategoriesRV);
        waitFor(() -> tiles.getAdapter().getItemCount() == 3);
        // 2 + 1 tiles came over pages 1 and 2, so scrolling on must not ask for page 3.
        tiles.scrollBy(0, 5000);
        idle(1000);
        assertFalse(server.log().stream().anyMatch(l -> l.contains("parentCategoryId=10&pageNumber=3")));

        // products: 6 under "Face" in pages of 2
        ItemsListActivity items = Robolectric.buildActivity(ItemsListActivity.class,
                new Intent(app, ItemsListActivity.class).putExtra("Title", "Face").putExtra("id", 10)).setup().get();
        RecyclerView grid = items.findViewById(R.id.productsGV);
        waitFor(() -> grid.getAdapter() != null);
        // Six products in pages of two take three requests. The fourth scroll would show a request
        // that should not be made.
        for (int i = 0; i < 4; i++) {
            grid.scrollBy(0, 5000);
            idle(500);
        }
        assertEquals(6, grid.getAdapter().getItemCount());
        assertTrue(server.log().contains("GET /api/Product/GetCategoryItemsByCity?categoryId=10&pageNumber=3 -> 200"));
        assertFalse(server.log().stream().anyMatch(l -> l.contains("categoryId=10&pageNumber=4")));
    }

    /** Twelve more sub-categories of "Face" and twelve more products of "Sun Care", in pages of four. */
    private static void longerLists(JsonObject data) {
        // Each copy keeps every field of its source entry except Id, ids 900 to 911, so it lands
        // under the same parent. Face then has 15 sub-categories and Sun Care 13 products, both
        // four pages long in pages of four.
        data.addProperty("PageSize", 4);
        JsonArray categories = data.getAsJsonArray("Categories"), products = data.getAsJsonArray("Products");
        for (int i = 0; i < 12; i++) {
            JsonObject category = categories.get(1).getAsJsonObject().deepCopy(), product = products.get(9).getAsJsonObject().deepCopy();
            category.addProperty("Id", 900 + i);
            product.addProperty("Id", 900 + i);
            categories.add(category);
            products.add(product);
        }
    }

    /** A new shop server on the longer lists; the servers of this class's other tests keep pages of two. */
    private void restartWithLongerLists() throws Exception {
        restartShop(CategoriesTest::longerLists);
        // pagesOfTwo runs after the restart, so only servers started later go back to pages of
        // two.
        pagesOfTwo();
    }

    /**
     * At the end of the list the next page is missed offline, then answered with an error status, then not
     * answered at all; once the shop is back, a scroll asks for that same page.
     */
    private void nextPageMissedAndAskedAgain(RecyclerView list, String path) throws Exception {
        idle(1000);
        // The next page number comes from the loaded count: 8 items after two pages of four gives
        // 8 / 4 + 1 = 3.
        int next = list.getAdapter().getItemCount() / 4 + 1;
        online(false);
        // Offline, the request for the next page cannot reach the server.
        list.scrollBy(0, 5000);
        idle(500);
        online(true);
        // failNext takes only the path before the query string.
        server.failNext(path.substring(0, path.indexOf('?')), 500);
        // A one-pixel nudge reaches the end of the list again without moving the list, so paging
        // is tried again.
        list.scrollBy(0, -1);
        // The retry asks for the same page number and gets the forced 500.
        waitFor(() -> server.log().contains("GET /api/" + path + next + " -> 500"));
        idle(500);
        // With the server stopped, the next attempt gets no answer at all.
        server.stop();
        list.scrollBy(0, 1);
        idle(500);
        restartWithLongerLists();
        list.scrollBy(0, -1);
        // After the restart, the same page number finally gets a 200.
        waitFor(() -> server.log().contains("GET /api/" + path + next + " -> 200"));
    }

    @Test
    public void aSubCategoriesPageFailedOrMissedOfflineIsAskedForAgain() throws Exception {
        // The restart comes before sign-in and building the activity, so all their requests reach
        // the longer-list server.
        restartWithLongerLists();
        signedIn("en");
        SubCategory face = Robolectric.buildActivity(SubCategory.class,
                new Intent(app, SubCategory.class).putExtra("Title", "Face").putExtra("id", 10)).setup().get();
        nextPageMissedAndAskedAgain(list(face, SubFragment.class, 10, R.id.subCategoriesRV), "Category/GetSubCategories?parentCategoryId=10&pageNumber=");
    }

    @Test
    public void aProductsPageFailedOrMissedOfflineIsAskedForAgain() throws Exception {
        restartWithLongerLists();
        signedIn("en");
        // the first page gets no answer, so the screen offers to try again
        server.stop();
        ItemsListActivity sunCare = Robolectric.buildActivity(ItemsListActivity.class,
                new Intent(app, ItemsListActivity.class).putExtra("Title", "Sun Care").putExtra("id", 12)).setup().get();
        // The visible sendButton is the screen's offer to try again after the first page failed.
        waitFor(() -> sunCare.findViewById(R.id.sendButton).getVisibility() == View.VISIBLE);
        restartWithLongerLists();
        // The retry is pressed only once the server is back, so the first page loads and the grid
        // gets its adapter.
        sunCare.findViewById(R.id.sendButton).performClick();
        RecyclerView grid = sunCare.findViewById(R.id.productsGV);
        waitFor(() -> grid.getAdapter() != null);
        nextPageMissedAndAskedAgain(grid, "Product/GetCategoryItemsByCity?categoryId=12&pageNumber=");
    }
}
