/*
 * Starts the app as a signed-in user with a complete profile and follows Splash into the advert
 * screen, using Robolectric and the test server. Helpers wait for the next started intent, open
 * screens from intents, and rewrite the shop data so the first advert points at one target. Tests
 * check the countdown, skip and back, a product, category or brand target carried to Master in the
 * "GCM" and "GCMID" extras, and the case with no advert.
 */
package com.torremex.www.naturallooks.advertize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torremex.www.naturallooks.Master;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.ShopTestSupport;
import com.torremex.www.naturallooks.addToBasket.AddToBasketPager;
import com.torremex.www.naturallooks.ordering.SubCategory;
import com.torremex.www.naturallooks.products.PagerActivity;
import com.torremex.www.naturallooks.registration.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;



/** The advert at start, for a signed-in user with a complete profile. */
@RunWith(RobolectricTestRunner.class)
public class AdvertizeTest extends ShopTestSupport {

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent next(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The intent found is stored inside the condition, so the wait returns the same intent it
        // saw.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The advert's target: only this id of the first advert is kept. */
    private void advertFor(String key, int id) throws Exception {
        // The shop restarts with changed data. All three target keys are removed first, so the
        // advert keeps only the one target set here.
        restartShop(data -> {
            JsonObject advert = data.getAsJsonArray("Adverts").get(0).getAsJsonObject();
            advert.remove("ProductId");
            advert.remove("CategoryId");
            advert.remove("BrandId");
            advert.addProperty(key, id);
        });
    }

    /** The app starts for a signed-in user with a complete profile: Splash routes to the advert. */
    private AdvertizeActivity start(String mobile) throws Exception {
        signIn(mobile, true);
        // The launcher intent of the app's own package is used, so Splash starts the way it does
        // from the home screen.
        Splash splash = open(Splash.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent advert = next(splash);
        assertEquals(AdvertizeActivity.class.getName(), advert.getComponent().getClassName());
        return open(AdvertizeActivity.class, advert);
    }

    private static void shown(AdvertizeActivity advert) throws InterruptedException {
        ImageView image = advert.findViewById(R.id.advertiseImage);
        // The advert counts as shown once its image has a drawable and the progress bar is gone.
        waitFor(() -> image.getDrawable() != null && advert.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    private static Intent tap(AdvertizeActivity advert) throws Exception {
        shown(advert);
        advert.findViewById(R.id.advertiseImage).performClick();
        Intent master = next(advert);
        assertEquals(Master.class.getName(), master.getComponent().getClassName());
        return master;
    }

    @Test
    public void theAdvertShowsWithItsCountdownThenMaster() throws Exception {
        AdvertizeActivity advert = start("962796660001");
        shown(advert);
        TextView timer = advert.findViewById(R.id.timer_button);
        String skip = advert.getString(R.string.skip_lbl);
        // The countdown starts at 3, and after one second of idle it reads 2.
        assertEquals(skip + " 3", timer.getText().toString());
        idle(1000);
        assertEquals(skip + " 2", timer.getText().toString());
        // Master is not started while the countdown runs. It is started only after the countdown
        // ends.
        assertNull(shadowOf(advert).getNextStartedActivity());
        Intent master = next(advert);
        assertEquals(Master.class.getName(), master.getComponent().getClassName());
        // With no tap there is no target extra.
        assertNull(master.getStringExtra("GCM"));
        assertTrue(advert.isFinishing());
        // The server log shows the advert request that the screen made.
        assertTrue(server.log().stream().anyMatch(l -> l.contains("Campaign/GetAdvertizing")));
    }

    @Test
    public void skipAndBackGoOnAtOnce() throws Exception {
        AdvertizeActivity advert = start("962796660002");
        shown(advert);
        // Tapping the countdown starts Master at once.
        advert.findViewById(R.id.timer_button).performClick();
        assertEquals(Master.class.getName(), shadowOf(advert).getNextStartedActivity().getComponent().getClassName());
        idle(4000);
        // Four more seconds pass with no second start, so the countdown does not start Master
        // again after a skip.
        assertNull(shadowOf(advert).getNextStartedActivity());

        // The advert screen is opened directly here, without Splash, to check the back button on
        // its own.
        AdvertizeActivity again = open(AdvertizeActivity.class, new Intent(app, AdvertizeActivity.class));
        again.onBackPressed();
        assertEquals(Master.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void tappingTheAdvertOpensItsProduct() throws Exception {
        // The expected product id is read from the shop data, not fixed in the test.
        int product = shopData().getAsJsonArray("Adverts").get(0).getAsJsonObject().get("ProductId").getAsInt();
        Intent intent = tap(start("962796660003"));
        assertEquals("Product", intent.getStringExtra("GCM"));
        assertEquals(product, intent.getIntExtra("GCMID", 0));
        Master master = open(Master.class, intent);
        // Master handles the "GCM" extra by opening the product page, whose "itemsObject" holds
        // that product's id.
        Intent page = next(master);
        assertEquals(AddToBasketPager.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("itemsObject").contains("\"Id\":" + product));
        // The server log shows the product request for the same id.
        assertTrue(server.log().stream().anyMatch(l -> l.contains("productModuleType=24&productModuleId=" + product)));
    }

    @Test
    public void anAdvertForACategoryOrABrandOpensIt() throws Exception {
        advertFor("CategoryId", 10);
        Intent intent = tap(start("962796660004"));
        assertEquals("Category", intent.getStringExtra("GCM"));
        Intent page = next(open(Master.class, intent));
        assertEquals(SubCategory.class.getName(), page.getComponent().getClassName());
        // A category advert makes Master open SubCategory with the category id.
        assertEquals(10, page.getIntExtra("id", 0));

        // The shop restarts again with a brand target, and a new user signs in for the second
        // start.
        advertFor("BrandId", 2);
        intent = tap(start("962796660005"));
        assertEquals("Brand", intent.getStringExtra("GCM"));
        page = next(open(Master.class, intent));
        assertEquals(PagerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(2, page.getIntExtra("id", 0));
    }

    @Test
    public void withNoAdvertItGoesOnAtOnce() throws Exception {
        restartShop(data -> data.add("Adverts", new JsonArray()));
        AdvertizeActivity advert = start("962796660006");
        Intent master = next(advert);
        assertEquals(Master.class.getName(), master.getComponent().getClassName());
        // With no advert the countdown shows only the skip label, with no number.
        assertEquals(advert.getString(R.string.skip_lbl), ((TextView) advert.findViewById(R.id.timer_button)).getText().toString());
        // No image is loaded, and Master still opens straight away.
        assertFalse(((ImageView) advert.findViewById(R.id.advertiseImage)).getDrawable() != null);
    }
}
