/*
 * Hosts ProductsFragment for the category given in the intent extras, with a toolbar titled from
 * "Title" and a basket icon whose badge follows the cart quantity. The extras are read before
 * initUI, because the toolbar title and the fragment arguments both need them. The cart count
 * comes from a lifecycle-bound observation of CartRepository.
 */
package com.torremex.www.naturallooks.ordering;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.naturallooks.BaseActivity;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.products.ProductsFragment;
import com.torremex.www.naturallooks.roomdatabase.CartRepository;
import com.torremex.www.naturallooks.utils.BadgeView;
import com.torremex.www.naturallooks.utils.Bungee;
import com.torremex.www.naturallooks.utils.CustomExceptionHandler;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ItemsListActivity extends BaseActivity
{
    private ImageView basket;
    private BadgeView badgeView;
    private String Title;
    private int id;
    private int classificationId;
    private int numberBadge=0;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before initUI and the fragment creation, which read Title, id and
        // classificationId.
        getIntentData();
        initUI();

        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // the existing one, so adding it again would duplicate it.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, ProductsFragment.newInstance(id,Title,classificationId))
                    .commitNow();
        }
        setCartNumber();
    }

    private void initUI()
    {
        // Replaces the process-wide default uncaught-exception handler every time this activity is
        // created.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), ItemsListActivity.class,"ItemsListActivity"));

        setContentView(R.layout.activity_items_list);
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), 0, Title);
        toolbar.setNavigationOnClickListener(view -> finish());
        basket.setVisibility(View.VISIBLE);
        basket.setOnClickListener(v -> { Intent intent=new Intent(ItemsListActivity.this, CartActivity.class);
            startActivity(intent); });

    }
    private void initControls()
    {
        toolbar = findViewById(R.id.toolbar);
        basket = findViewById(R.id.basket);
    }
    private void getIntentData()
    {
        Intent intent = getIntent();
        if (intent.getExtras() != null)
        {
            Title = intent.getExtras().getString("Title");
            id = intent.getExtras().getInt("id");
            // Both ids default to 0 when missing, and Title stays null, which initToolBar receives
            // as is.
            classificationId = intent.getIntExtra("classificationId",0);
        }
    }
    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context with ViewPump so that view inflation in this activity goes
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    private void setCartNumber()
    {
        CartRepository cartRepository = new CartRepository(this);
        // Each emission rebuilds the badge: it hides any old badge and the basket, then creates a
        // new badge when the count is above 0. A count of 3 shows "3"; a later 0 hides both.
        // Hiding the basket happens only when a badge already existed, so a first emission of 0
        // leaves the basket as initUI set it.
        cartRepository.getBasketQuantity().observe(this, size ->
        {
            if (size != null)
                numberBadge = size;
            else
                numberBadge = 0;

            if (badgeView != null)
            {
                badgeView.hide(false);
                badgeView .setVisibility(View.GONE);
                basket.setVisibility(View.GONE);
            }
            if (numberBadge > 0)
            {
                basket.setVisibility(View.VISIBLE);
                badgeView = new BadgeView(ItemsListActivity.this, basket);
                badgeView.setBadgePosition(2);
                badgeView.setText(String.valueOf(numberBadge));
                badgeView.show(true);
                badgeView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Bungee.slideLeft(this);
    }
}
