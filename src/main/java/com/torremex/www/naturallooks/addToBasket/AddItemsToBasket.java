/*
 * Hosts a single product page. It reads the title, product id and image URL from the intent,
 * builds a toolbar with a back arrow, and adds a basket icon that opens the cart. It then adds an
 * AddToBasketFragment for that product. It also observes the cart's total quantity from Room and
 * redraws the basket badge each time that quantity changes.
 */
package com.torremex.www.naturallooks.addToBasket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.naturallooks.BaseActivity;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.ordering.CartActivity;
import com.torremex.www.naturallooks.roomdatabase.CartRepository;
import com.torremex.www.naturallooks.utils.BadgeView;
import com.torremex.www.naturallooks.utils.Bungee;
import com.torremex.www.naturallooks.utils.CustomExceptionHandler;
import com.torremex.www.naturallooks.utils.Dialogs;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * One product, by the "Title", "id" and "UrlImage" extras, shown by AddToBasketFragment, with the
 * cart count on the basket icon.
 */
public class AddItemsToBasket extends BaseActivity {

    private ImageView basket;
    private BadgeView badgeView;
    private String Title;
    private int id;
    private String UrlImage;
    /**
     * Last quantity seen from the cart. It is 0 before the first emission.
     */
    private int numberBadge = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        initUI();

        // After a recreate, the fragment manager restores the existing fragment, so adding one
        // again would stack a second page. When isConnectedDialog returns false, no page is added
        // at all.
        if (savedInstanceState == null && Dialogs.isConnectedDialog(this, true)) {
            // Brand and category are passed as 0 and null, so the fragment falls back to the brand
            // and category in the product's own details.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, AddToBasketFragment.newInstance(id, UrlImage, 0, null, 0))
                    .commitNow();
        }
        // Called after initUI because the observer needs the basket view.
        setCartNumber();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // Without extras, Title and UrlImage stay null and id stays 0.
        if (intent.getExtras() != null) {
            Title = intent.getExtras().getString("Title");
            id = intent.getIntExtra("id", 0);
            UrlImage = intent.getExtras().getString("UrlImage");
        }
    }

    private void initUI() {
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), AddItemsToBasket.class, "AddItemsToBasket"));
        setContentView(R.layout.activity_add_items_to_basket);
        toolbar = findViewById(R.id.toolbar);
        basket = findViewById(R.id.basket);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), 0, Title);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        basket.setOnClickListener(v -> startActivity(new Intent(this, CartActivity.class)));
    }

    private void setCartNumber() {
        CartRepository cartRepository = new CartRepository(this);
        // A null quantity from the database is treated as 0.
        cartRepository.getBasketQuantity().observe(this, size -> {
            numberBadge = size != null ? size : 0;
            // Each update first hides the old badge and the basket icon. A new badge is built only
            // when the count is above 0, so an empty cart leaves the basket hidden. For example, a
            // count of 3 shows the icon with a badge reading "3".
            if (badgeView != null) {
                badgeView.hide(false);
                badgeView.setVisibility(View.GONE);
                basket.setVisibility(View.GONE);
            }
            if (numberBadge > 0) {
                basket.setVisibility(View.VISIBLE);
                badgeView = new BadgeView(this, basket);
                badgeView.setBadgePosition(2);
                badgeView.setText(String.valueOf(numberBadge));
                badgeView.show(true);
                badgeView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide animation applies to this closing screen.
        Bungee.slideLeft(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Lets ViewPump and Calligraphy apply the app's font to this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
