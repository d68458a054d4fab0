/*
 * Shows a swipeable pager of products decoded from a JSON intent extra, with one
 * AddToBasketFragment per product, and keeps a count badge on the toolbar basket icon in step with
 * the stored basket quantity. onCreate reads the extras before building the UI, because initUI
 * uses the category name as the toolbar title. It attaches the adapter only when
 * Dialogs.isConnectedDialog passes and the decoded list is non-empty. The brand id, brand name and
 * category id from the extras go unchanged to every page. The basket icon opens CartActivity, and
 * back plays a slide-left transition after the default back handling.
 */
package com.torremex.www.naturallooks.addToBasket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.naturallooks.BaseActivity;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.items.ProductItems;
import com.torremex.www.naturallooks.items.ProductsItems;
import com.torremex.www.naturallooks.ordering.CartActivity;
import com.torremex.www.naturallooks.roomdatabase.CartRepository;
import com.torremex.www.naturallooks.utils.BadgeView;
import com.torremex.www.naturallooks.utils.Bungee;
import com.torremex.www.naturallooks.utils.CustomExceptionHandler;
import com.torremex.www.naturallooks.utils.Dialogs;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Pages through the products of the "itemsObject" extra (a ProductsItems as JSON), starting at
 * "position", with "CategoryName" as the title. Each page is an AddToBasketFragment.
 */
public class AddToBasketPager extends BaseActivity {

    private RtlViewPager viewPager;
    private ImageView basket;
    private BadgeView badgeView;
    private ProductsItems items;
    private String CategoryName;
    private int position;
    /**
     * Given only when a notification or advert opens a single product.
     */
    private int selectedBrandId;
    private String selectedBrandName;
    private int categoryId;
    /**
     * Last basket quantity received from the repository; a null value from the LiveData counts as
     * 0.
     */
    private int numberBadge = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        initUI();
        // With no connection, or a missing or empty product list, no adapter is set and the pager
        // stays blank, but the badge observer below is still wired.
        if (Dialogs.isConnectedDialog(this, true) && items != null && items.getProductItems() != null && items.getProductItems().size() > 0) {
            viewPager.setAdapter(new ProductsPagerAdapter(getSupportFragmentManager(), items.getProductItems()));
            // Clamps the start page into range: with 5 products, position 7 becomes 4 and -2
            // becomes 0. The list is known to be non-empty here, so size - 1 is never negative.
            viewPager.setCurrentItem(Math.min(Math.max(position, 0), items.getProductItems().size() - 1));
        }
        setCartNumber();
    }

    /**
     * Reads the extras only when the intent carries a Bundle; otherwise every field keeps its
     * default (null items, position 0). A missing itemsObject leaves items null, which onCreate
     * checks before building the adapter.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            String json = intent.getStringExtra("itemsObject");
            if (json != null) {
                Type type = new TypeToken<ProductsItems>() {
                }.getType();
                items = new Gson().fromJson(json, type);
            }
            position = intent.getIntExtra("position", 0);
            CategoryName = intent.getStringExtra("CategoryName");
            selectedBrandId = intent.getIntExtra("selectedBrandId", 0);
            selectedBrandName = intent.getStringExtra("selectedBrandName");
            categoryId = intent.getIntExtra("categoryId", 0);
        }
    }

    private void initUI() {
        // Sets the process-wide default handler, replacing any earlier one, so uncaught errors
        // from then on are reported with this screen's class and tag.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), AddToBasketPager.class, "AddToBasketPager"));
        setContentView(R.layout.activity_add_to_basket_pager);
        toolbar = findViewById(R.id.toolbar);
        basket = findViewById(R.id.basket);
        viewPager = findViewById(R.id.viewpager);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), 0, CategoryName);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        basket.setOnClickListener(v -> startActivity(new Intent(this, CartActivity.class)));
    }

    /**
     * Observes the basket quantity for as long as the activity is alive. Each change tears down
     * the old badge and, when the count is above zero, shows the icon with a new badge. A count of
     * 0 hides the icon only if a badge existed before; on a first emission of 0 the icon keeps its
     * layout visibility.
     */
    private void setCartNumber() {
        CartRepository cartRepository = new CartRepository(this);
        cartRepository.getBasketQuantity().observe(this, size -> {
            numberBadge = size != null ? size : 0;
            if (badgeView != null) {
                badgeView.hide(false);
                badgeView.setVisibility(View.GONE);
                basket.setVisibility(View.GONE);
            }
            if (numberBadge > 0) {
                basket.setVisibility(View.VISIBLE);
                // A fresh BadgeView is built on every positive update; the previous one was hidden
                // and set GONE just above.
                badgeView = new BadgeView(this, basket);
                badgeView.setBadgePosition(2);
                badgeView.setText(String.valueOf(numberBadge));
                badgeView.show(true);
                badgeView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby fragments and saves the state of the rest, so
     * pages are recreated from the product list through getItem as the user swipes.
     */
    private class ProductsPagerAdapter extends FragmentStatePagerAdapter {
        private final List<ProductItems> products;

        ProductsPagerAdapter(FragmentManager fm, List<ProductItems> products) {
            super(fm);
            this.products = products;
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Each page receives only the product id and image URL plus the screen-wide brand and
            // category values, not the whole ProductItems.
            ProductItems product = products.get(position);
            return AddToBasketFragment.newInstance(product.getId(), product.getImageUrl(), selectedBrandId, selectedBrandName, categoryId);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return products.get(position).getName();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling so the slide-left transition applies to the screen
        // being left.
        Bungee.slideLeft(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's inflation interceptors act on every view this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
