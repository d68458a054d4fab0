/*
 * Shows a subcategory screen from a title and an id passed in the launching intent. It hosts a
 * SubFragment for that id in the container and shows a basket button whose badge follows the cart
 * quantity in the local repository. getIntentData runs first because the toolbar title and the
 * fragment both need its values. The fragment is added only on a fresh start; after recreation the
 * fragment manager restores the one it had.
 */
package com.torremex.www.naturallooks.ordering;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.naturallooks.BaseActivity;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.products.SubFragment;
import com.torremex.www.naturallooks.roomdatabase.CartRepository;
import com.torremex.www.naturallooks.utils.BadgeView;
import com.torremex.www.naturallooks.utils.Bungee;
import com.torremex.www.naturallooks.utils.CustomExceptionHandler;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SubCategory extends BaseActivity {
    private String Title;
    private int id;

    private BadgeView badgeView;
    private ImageView basket;
    private int numberBadge =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        initUI();
        // Skipped on recreation, since adding again would put a second fragment over the restored
        // one.
        if (savedInstanceState == null) {
            // commitNow applies the replace synchronously, so the fragment is attached before
            // onCreate returns.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, SubFragment.newInstance(id))
                    .commitNow();
        }
        setCartNumber();
    }
    private void initUI(){

        // Thread.setDefaultUncaughtExceptionHandler replaces the handler for every thread in the
        // process.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), SubCategory.class,"SubCatigory"));
        setContentView(R.layout.sub_category);
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(),0, Title);
        toolbar.setNavigationOnClickListener(v -> finish());
        basket.setOnClickListener(v->{
            Intent intent = new Intent(this,CartActivity.class);
            startActivity(intent);
        });

    }
    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        basket=findViewById(R.id.basket);
        // The basket starts visible. It is hidden only after a badge has existed, so a first count
        // of 0 leaves it shown.
        basket.setVisibility(View.VISIBLE);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        Title = intent.getExtras().getString("Title");
        id = intent.getExtras().getInt("id");
    }

    private void setCartNumber() {
        CartRepository cartRepository = new CartRepository(SubCategory.this);
        cartRepository.getBasketQuantity().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                if (integer != null) {
                    numberBadge = integer;
                } else {

                    numberBadge = 0;

                }
                // For example, a count going from 2 to 0 hides the old badge and the basket, and
                // with numberBadge 0 nothing is shown again.
                if (badgeView != null) {
                    badgeView.hide(false);
                    badgeView.setVisibility(View.GONE);
                    basket.setVisibility(View.GONE);
                }
                if (numberBadge > 0) {
                    basket.setVisibility(View.VISIBLE);
                    badgeView = new BadgeView(SubCategory.this, basket);
                    badgeView.setBadgePosition(2);
                    badgeView.setText(String.valueOf(numberBadge));
                    badgeView.show(true);
                    badgeView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Bungee.slideLeft(SubCategory.this);
    }
    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }


}
