/*
 * Drives the branch screens end to end under Robolectric against the shop server from
 * ShopTestSupport. The first test opens the branch list from the navigation drawer, checks that it
 * pages as it scrolls, then opens one branch's details and follows its call and map buttons. The
 * second test checks that a page skipped while offline, failed with an error status, or left
 * unanswered is asked for again later, and that each failure shows the error dialog. Request
 * counts come from substring matches on server.log(), so the assertions depend on the exact query
 * strings the app sends.
 */
package com.torremex.www.naturallooks.branches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.materialdrawer.Drawer;
import com.torremex.www.naturallooks.Master;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.ShopTestSupport;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Our branches, from the drawer, and one branch's details. */
@RunWith(RobolectricTestRunner.class)
public class BranchesTest extends ShopTestSupport {

    /**
     * Counts every logged request whose line contains path. A short fragment such as
     * "pageNumber=3" therefore matches a third page of any endpoint, not just branches.
     */
    private long requests(String path) {
        return server.log().stream().filter(l -> l.contains(path)).count();
    }

    /**
     * The cast is unchecked, so id must name a TextView under root. Otherwise findViewById returns
     * null or the cast throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theDrawerListsTheBranchesPageByPageAndARowOpensItsDetails() throws Exception {
        UtilityHelper.putPref("UserLanguage", "en", app);
        Master master = Robolectric.buildActivity(Master.class, new Intent(app, Master.class)).setup().get();
        // Master keeps the drawer in a private field, so it is read by reflection. Renaming that
        // field makes this line throw NoSuchFieldException.
        Field field = Master.class.getDeclaredField("drawer");
        field.setAccessible(true);
        Drawer drawer = (Drawer) field.get(master);
        drawer.openDrawer();
        // Gives the opened drawer time to lay out its rows. Without it,
        // findViewHolderForAdapterPosition below can return null.
        idle(500);
        RecyclerView items = drawer.getRecyclerView();
        // Adapter position 2 of the drawer is the entry expected to start Branches.
        items.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(master).getNextStartedActivity();
        assertEquals(Branches.class.getName(), intent.getComponent().getClassName());

        Branches branches = Robolectric.buildActivity(Branches.class, intent).setup().get();
        ListView list = branches.findViewById(R.id.listview);
        // Waits until the first page is bound into visible rows, not just until an adapter is
        // attached.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // The first page holds five branches, so position 4 is its last row.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Olaya Branch", text(list.getChildAt(0), R.id.title));
        // the last rows ask for the next page; an empty one ends paging
        list.setSelection(4);
        // Reaching row 4 must ask for page 2 exactly once, with brandId=1 in the query.
        waitFor(() -> requests("GetBranchesByBrandId?brandId=1&pageNumber=2") == 1);
        idle(300);
        // Going back to the top and then to row 4 again reaches the end a second time, after page
        // 2 came back empty. No page 3 may be asked for.
        list.setSelection(0);
        idle(300);
        list.setSelection(4);
        idle(300);
        assertEquals(0, requests("pageNumber=3"));

        list.setSelection(0);
        idle(300);
        // Clicks row 0 with position 0 and id 0, as a tap on the first branch would.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(branches).getNextStartedActivity();
        assertEquals(BranchDetails.class.getName(), open.getComponent().getClassName());
        assertEquals("Olaya Branch", open.getStringExtra("Title"));
        // The details screen gets the branch by the "id" extra. The default 0 would show that the
        // extra is missing.
        assertEquals(1, open.getIntExtra("id", 0));

        BranchDetails details = Robolectric.buildActivity(BranchDetails.class, open).setup().get();
        // The content layout turns visible only once the details have loaded. Reading the fields
        // before that would find them empty.
        waitFor(() -> details.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE);
        assertEquals("Olaya Branch", text(details.getWindow().getDecorView(), R.id.branchName));
        assertEquals("Address: Olaya Street, Olaya, Riyadh", text(details.getWindow().getDecorView(), R.id.branchAddress));
        // Only the start is compared, because the hours text goes on past the first days.
        assertTrue(text(details.getWindow().getDecorView(), R.id.branchHours).startsWith("Working hours: Sunday, Monday"));
        assertEquals("Phone: +966112000001", text(details.getWindow().getDecorView(), R.id.branchPhone));
        details.findViewById(R.id.callButton).performClick();
        // The call button starts an intent whose data is a tel: URI built from the branch's phone
        // number.
        assertEquals("tel:+966112000001", shadowOf(details).getNextStartedActivity().getDataString());
        details.findViewById(R.id.mapButton).performClick();
        // The map intent's data joins the branch's latitude and longitude with its name in
        // parentheses.
        assertEquals("http://maps.google.com/maps?q=loc:24.6908,46.6853 (Olaya Branch)",
                shadowOf(details).getNextStartedActivity().getDataString());
    }

    /** The message of the error dialog now showing, which is closed. */
    private static String message() throws Exception {
        // getLatestDialog can still return a dialog that was already dismissed, so the wait also
        // requires isShowing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Dismissing before returning means the next call to message() waits for a new dialog
        // rather than finding this one again.
        dialog.dismiss();
        return dialog.getContentView().getText().toString();
    }

    /**
     * Going to row 0 first makes each call reach the end of the five first-page rows afresh, which
     * is what fires the next-page request.
     */
    private static void toTheEnd(ListView list) throws Exception {
        list.setSelection(0);
        idle(300);
        list.setSelection(4);
        idle(300);
    }

    @Test
    public void aPageMissedOfflineOrFailedIsAskedForAgainAndAFailureShowsAMessage() throws Exception {
        UtilityHelper.putPref("UserLanguage", "en", app);
        Branches branches = Robolectric.buildActivity(Branches.class, new Intent(app, Branches.class)).setup().get();
        ListView list = branches.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        String someWrong = branches.getString(R.string.SomeWrong_st);

        // offline at the list's end: nothing is asked
        online(false);
        toTheEnd(list);
        online(true);
        // The attempt made while offline leaves no page 2 line in the server log.
        assertEquals(0, requests("pageNumber=2"));

        // an error status: a message and no spinner left
        server.failNext("Branch/GetBranchesByBrandId", 500);
        toTheEnd(list);
        assertEquals(someWrong, message());
        // The progress bar must be GONE after the failure, not left spinning.
        waitFor(() -> branches.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // no answer at all: a message; then the shop is back and the same page is asked for
        server.stop();
        toTheEnd(list);
        assertEquals(someWrong, message());
        // The single page 2 line is the one answered 500. The attempt made while the server was
        // stopped never reached it, so it logged nothing.
        assertEquals(1, requests("pageNumber=2"));
        // The server is started again with its data left unchanged.
        restartShop(data -> {});
        toTheEnd(list);
        // The "-> 200" suffix matches only a successful page 2 answer, so this proves the failed
        // page was asked for again.
        waitFor(() -> requests("GetBranchesByBrandId?brandId=1&pageNumber=2 -> 200") == 1);
        // Page 2 is empty here too, so paging ends there.
        assertEquals(0, requests("pageNumber=3"));

        // the first page gets no answer: a message, not an empty screen
        server.stop();
        // A fresh Branches screen asks for its first page while the server is stopped.
        Branches again = Robolectric.buildActivity(Branches.class, new Intent(app, Branches.class)).setup().get();
        assertEquals(someWrong, message());
        // After the failure the spinner is hidden rather than left over an empty list.
        assertEquals(View.GONE, again.findViewById(R.id.progressBar).getVisibility());
    }
}
