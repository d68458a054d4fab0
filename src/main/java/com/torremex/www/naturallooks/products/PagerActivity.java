/*
 * Loads categories for categoryId and hands them to a view pager with linked tabs, opening at the
 * position passed in the intent. It loads brand categories when isRoot is true and sub-categories
 * otherwise. One GetResolver answers every request: while fewer categories than the server's total
 * have arrived, it calls loadMore for the next page and appends the results. The pager is built
 * once all pages, or an empty page, are in. A 15-second handler timeout closes the loading dialog
 * with a toast, and a cart-quantity observer keeps a badge on the basket icon.
 */
package com.torremex.www.naturallooks.products;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.torremex.www.naturallooks.BaseActivity;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.items.CategoriesItems;
import com.torremex.www.naturallooks.ordering.CartActivity;
import com.torremex.www.naturallooks.restful.ErrorUtils;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.roomdatabase.CartRepository;
import com.torremex.www.naturallooks.utils.BadgeView;
import com.torremex.www.naturallooks.utils.Connectivity;
import com.torremex.www.naturallooks.utils.CustomExceptionHandler;
import com.torremex.www.naturallooks.utils.Dialogs;
import com.torremex.www.naturallooks.utils.GlobalConstants;
import com.torremex.www.naturallooks.utils.UiConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PagerActivity extends BaseActivity {

    private RtlViewPager viewPager;
    private SmartTabLayout tabLayout;
    private ImageView basket;
    private BadgeView badgeView;
    private CategoriesItems items;
    /**
     * True while a follow-up page is pending. It stays true after an empty page, so later loadMore
     * calls return at once.
     */
    private boolean relatedLoading;
    private MaterialDialog loading;
    /**
     * Runs on the main thread. Each request posts runnable with a 15-second delay and each reply
     * or failure removes it, so it fires only for a slow request.
     */
    private final Handler handler = new Handler();
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // After x sec if the loading is not finished yet.
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(PagerActivity.this, getResources().getString(R.string.SomeWrong_st));
            }
        }
    };
    /**
     * Pager page selected after the adapter is set; 0 when the intent carries no extras.
     */
    private int clickedPosition;
    private boolean isRoot = true;

    int categoryId = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that view inflation passes through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private int numberBadge = 0;
    /**
     * Page counter for the paged loads. It stays 1 during the first request, which is how
     * GetResolver tells the first reply from the appended ones.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIntentData must run first, because getData reads isRoot and categoryId. initUI must
        // find the views before any reply fills them.
        getIntentData();
        initUI();
        getData();
        setCartNumber();
    }

    private void getData() {

        // When the connectivity check fails, nothing is requested and no loading dialog appears.
        if (Dialogs.isConnectedDialog(this, true)) {

            loading = Dialogs.initLoadingDialog(this);
            loading.show();

            handler.postDelayed(runnable, 15000/* loading limit */);
            // The first root request sends -1 as its page. Sub-category requests send currentPage,
            // which is 1 at this point.
            if (isRoot)
                RetrofitClient.getInstance(this).getAPIWorker().getBrandCategories(categoryId, -1
                ).enqueue(getResolver);
            else
                RetrofitClient.getInstance(this).getAPIWorker().getSubCategories(categoryId,
                        currentPage).enqueue(getResolver);
        }
    }

    private void initUI() {
        // Replaces the process-wide default handler, so uncaught exceptions on any thread go to
        // CustomExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler
                (getApplicationContext(), PagerActivity.class, "PagerActivity"));
        setContentView(R.layout.activity_pager);
        initControls();
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorAccent, MaterialMenuDrawable.Stroke.THIN);
        // "ar" sets the menu icon to right-to-left and "en" turns that off; a null or other
        // language leaves the drawable's default.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.OurProducts_st, "");
        toolbar.setNavigationOnClickListener(view -> finish());
        basket.setVisibility(View.VISIBLE);
        basket.setOnClickListener(view -> startActivity(new Intent(PagerActivity.this, CartActivity.class)));
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        basket = findViewById(R.id.basket);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.sliding_tabs);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            // Without extras the defaults stay: position 0, isRoot true, categoryId 0.
            clickedPosition = intent.getIntExtra("position", 0);
            isRoot = intent.getExtras().getBoolean("isRoot", true);
            categoryId = intent.getExtras().getInt("id", 0);
            Log.e("BrandId", "categoryId=${child.id}" + categoryId);
        }
    }

    private void setCartNumber() {
        CartRepository cartRepository = new CartRepository(this);
        // The observer is tied to this activity's lifecycle and runs on each change in quantity; a
        // null quantity counts as 0.
        cartRepository.getBasketQuantity().observe(this, integer -> {
            if (integer != null) {
                numberBadge = integer;
            } else {
                numberBadge = 0;
            }
            // The old badge and the basket are hidden before any new badge is made. Once a badge
            // has existed, a count of 0 leaves the basket hidden; before that, the basket stays
            // visible from initUI.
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

    public void loadMore() {
        // Guards against overlapping page requests; it is reset only when a non-empty page
        // arrives.
        if (relatedLoading) return;

        relatedLoading = true;
        // The page grows before the request, so the reply is handled as an appended page.
        currentPage++;

        if (Connectivity.isConnected(this)) {
            loading = Dialogs.initLoadingDialog(this);
            loading.show();
            handler.postDelayed(runnable, 15000/* loading limit */);
            if (isRoot)
                RetrofitClient.getInstance(this).getAPIWorker().getBrandCategories(categoryId,
                        currentPage).enqueue(getResolver);
            else
                RetrofitClient.getInstance(this).getAPIWorker().getSubCategories(categoryId,
                        currentPage).enqueue(getResolver);
        }
    }

    public class GetResolver implements Callback<CategoriesItems> {
        @Override
        public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {
            // Cancels the pending timeout and closes this request's dialog before any next page
            // opens its own.
            handler.removeCallbacks(runnable);
            if (loading != null) {
                loading.dismiss();
            }
            if (response.body() != null) {

                if (currentPage == 1) {
                    items = response.body();
                    // Example: with a total of 25 and 10 returned, 10 < 25, so page 2 is requested
                    // instead of building the pager.
                    if (items.getCategoryModel() != null && items.getCategoryModel().size() < items.getTotalNumberofResult()) {
                        loadMore();
                        return;
                    }
                } else {
                    CategoriesItems result = response.body();
                    // A non-empty page is appended and the guard released. With a total of 25,
                    // pages of 10, 10 and 5 reach 25, so the third reply builds the pager. An
                    // empty page sets the guard instead, and the pager is built from what was
                    // collected.
                    if (result.getCategoryModel() != null && result.getCategoryModel().size() >= 1) {
                        relatedLoading = false;
                        items.getCategoryModel().addAll(result.getCategoryModel());
                        if (items.getCategoryModel() != null && items.getCategoryModel().size() > 0 &&
                                items.getCategoryModel().size() < items.getTotalNumberofResult()) {
                            loadMore();
                            return;
                        }
                    } else
                        relatedLoading = true;
                }
                // Nothing is shown when the collected list is null or empty.
                if (items.getCategoryModel() != null && items.getCategoryModel().size() > 0) {
                    viewPager.setAdapter(new SampleFragmentPagerAdapter(getSupportFragmentManager(),
                            PagerActivity.this, items));
                    tabLayout.setViewPager(viewPager);
                    viewPager.setCurrentItem(clickedPosition);
                }
            } else {
                // A reply without a body goes to ErrorUtils, which gets only a weak reference to
                // the activity.
                ErrorUtils.parseError(response, new WeakReference<>(PagerActivity.this));
            }

        }

        @Override
        public void onFailure(Call<CategoriesItems> call, Throwable t) {
            handler.removeCallbacks(runnable);
            if (loading != null) {
                loading.dismiss();
            }
            // Any failure, on the first page or a later one, shows a toast and closes the screen.
            UtilityHelper.showToast(PagerActivity.this, getResources().getString(R.string.SomeWrong_st));
            finish();
        }
    }

    /**
     * One shared callback instance handles every request this activity makes.
     */
    private GetResolver getResolver = new GetResolver();
}
