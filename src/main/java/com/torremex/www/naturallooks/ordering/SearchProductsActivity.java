/*
 * Runs a product search screen. Each non-empty edit of the search text sends a paged search
 * request with the current trademark filter, shows the first page in a two-column grid, and
 * appends later pages as the user scrolls near the end. The text watcher, the scroll listener and
 * the request callbacks share isLoading, filterPageNumber and searchCall, and a failed later page
 * rolls the page number back. Trademark filters come back from a filter screen through
 * onActivityResult and appear as a horizontal list; tapping an item there removes that filter.
 * Adding a product from the grid inserts or increments a local cart row, and the basket badge
 * follows the stored cart quantity.
 */
package com.torremex.www.naturallooks.ordering;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.adapters.GridProductsAdapter;
import com.torremex.www.naturallooks.adapters.TradeMarkFilterAdapter;
import com.torremex.www.naturallooks.items.ProductItems;
import com.torremex.www.naturallooks.items.SearchModel;
import com.torremex.www.naturallooks.items.Trademark;
import com.torremex.www.naturallooks.items.TrademarksModel;
import com.torremex.www.naturallooks.products.OnAddItems;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.roomdatabase.CartItemWithOptions;
import com.torremex.www.naturallooks.roomdatabase.CartRepository;
import com.torremex.www.naturallooks.utils.BadgeView;
import com.torremex.www.naturallooks.utils.Bungee;
import com.torremex.www.naturallooks.utils.CustomExceptionHandler;
import com.torremex.www.naturallooks.utils.Dialogs;
import com.torremex.www.naturallooks.utils.GlobalConstants;
import com.torremex.www.naturallooks.utils.ItemClickSupport;
import com.tapadoo.alerter.Alerter;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnAddItems so the grid adapter, which receives this activity, can report products to
 * add to the cart.
 */
public class SearchProductsActivity extends AppCompatActivity implements OnAddItems {

    CartRepository cartRepository;

    private RecyclerView searchRecyclerView ;
    private RecyclerView filterRecyclerView ;


    private EditText searchEdit ;


    private LinearLayout emptyLayout ;
    /**
     * Built while the activity is constructed, so the timeout runnable it posts runs on that
     * thread's looper.
     */
    private Handler handler = new Handler();
    private GridProductsAdapter searchAdapter ;
    /**
     * Posted 15 seconds after each request and removed when the reply to the latest request
     * arrives, so the spinner cannot stay up forever.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };
    private GridLayoutManager layoutManager ;
    private ProgressBar progressBar ;
    /**
     * True from the moment a request is sent until the reply to the latest request; while true,
     * the scroll listener asks for no more pages.
     */
    private boolean isLoading ;
    /**
     * Holds the page-1 reply. Later pages are appended to its product list, and its total result
     * count decides whether more pages exist.
     */
    private SearchModel searchModel ;
    /**
     * One-based page number for the next request. It resets to 1 on new text or a filter change
     * and rises by one for each scroll-triggered page.
     */
    private int filterPageNumber = 1 ;
    /**
     * The last search request sent; replies to earlier ones are dropped.
     */
    private Call<SearchModel> searchCall ;
    private TrademarksModel trademarksModel = new TrademarksModel();
    /**
     * Rebuilt by showTradeMarkFilterAdapter from the selected flags in trademarksModel. It holds
     * the same Trademark objects, so clearing a flag here also clears it in the model.
     */
    private List<Trademark> selectedTrademarks ;
    private TradeMarkFilterAdapter tradeMarkFilterAdapter ;
    private int filterRequestCode = 1 ;
    private ImageView basket;
    private BadgeView badgeView;
    private int numberBadge = 0;
    /**
     * Highest cart unique id last reported by the repository; addItemToCart pre-increments it to
     * get the id for a new row.
     */
    private int maxId ;
    private ImageView filter ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        cartRepository = new CartRepository(SearchProductsActivity.this);
        // Keeps maxId current. Until the first value arrives it stays 0, so an early insert would
        // use id 1.
        cartRepository.getMaxUniqueId().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                if (integer!= null){
                    maxId = integer;
                }

            }
        });
        setCartNumber();
        searchEdit.setVisibility(View.VISIBLE);
        searchEdit.requestFocus();
        setEvents();
    }

    private void setEvents() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A new query always starts from the first page, so the grid is rebuilt rather
                // than appended to.
                filterPageNumber = 1;
                // Clearing the text sends no request and leaves the previous results on screen.
                if (searchEdit.getText().toString().length() == 0) {
                    return;
                }

                if (!searchEdit.getText().toString().matches("")) {
                    getSearchItems();
                }
            }
        });

        searchRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads more once the last visible position is within two of the end and the
                // server has more. For example, 20 items loaded and last visible position 18 gives
                // 20 <= 20, which triggers a load if the total result count is above 20.
                int totalItemCount = layoutManager.getItemCount();
                int lastItem = layoutManager.findLastVisibleItemPosition();
                if (!isLoading) {
                    if ((totalItemCount <= (lastItem + 2)) && (searchModel.getTotalNumberofResult() > searchModel.getProductItems().size())) {
                        // Set before the call because loadNextPage returns at once unless
                        // isLoading is true. It also stops further scroll events from queueing
                        // extra pages.
                        isLoading = true;
                        loadNextPage();
                    }
                }
            }
        });

        basket.setOnClickListener(v->{
            Intent intent = new Intent(SearchProductsActivity.this,CartActivity.class);
            startActivity(intent);
           });

        filter.setOnClickListener(v->{
            Intent intent = new Intent(SearchProductsActivity.this,FilterActivity.class);
            // The current selection is passed on only when something is selected, so the filter
            // screen starts empty otherwise.
            if (selectedTrademarks != null && selectedTrademarks.size() > 0) {
                intent.putExtra("Filters", (Serializable) selectedTrademarks);
            }
            startActivityForResult(intent, filterRequestCode);
        });

        ItemClickSupport.addTo(filterRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // position indexes selectedTrademarks, the list the filter adapter shows. Clearing
                // the flag and rebuilding drops that chip, and the search then reruns from page 1
                // without it.
                if (selectedTrademarks != null && selectedTrademarks.size() > 0) {
                    selectedTrademarks.get(position).setSelected(false);
                    showTradeMarkFilterAdapter();
                }
                filterPageNumber = 1;
                getSearchItems();
            }
        });
    }

    private void getSearchItems(){
        // Stays null when no trademark is selected, and the request then carries no brand filter.
        // Otherwise ids are joined with a trailing comma, for example ids 3 and 7 give "3,7,".
        StringBuilder ids = null;
        if (selectedTrademarks != null && selectedTrademarks.size() > 0) {
            ids = new StringBuilder();
            for (Trademark trademark: selectedTrademarks) {
                ids.append(trademark.getId());
                ids.append(",");
            }
        }

        // Blank text is sent as null, so a filter change with an empty box searches by trademark
        // only.
        String searchStr = searchEdit.getText().toString().trim();
        if (searchStr.matches("")) {
            searchStr = null;
        }

        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        // Hide the progress bar if no answer arrives within 15 seconds
        handler.postDelayed(runnable, 15000);

        // Captures the page this request is for, because filterPageNumber may change before the
        // reply arrives.
        final int page = filterPageNumber;
        Call<SearchModel> call = RetrofitClient.getInstance(this).getAPIWorker().searchForProduct(searchStr, filterPageNumber, ids != null ? ids.toString() : null);
        searchCall = call;
        call.enqueue(new Callback<SearchModel>() {
            @Override
            public void onResponse(Call<SearchModel> call, Response<SearchModel> response) {
                // A superseded reply returns before touching isLoading, the timeout or the list,
                // so the newest request keeps control of that state.
                if (call != searchCall)
                    return;
                // Every reply to the last request clears the loading state and cancels the
                // timeout. A reply that is unsuccessful or not succeeded leaves the list as it
                // was, and a failed next page is asked for again on the next scroll.
                isLoading = false;
                handler.removeCallbacks(runnable);
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getIsSucceeded()) {
                        // The page is the one the request was sent for.
                        if (page == 1) {
                            // Page 1 replaces the whole model and adapter, which discards any
                            // pages loaded for the previous query or filter.
                            searchModel = response.body();
                            if (searchModel != null && searchModel.getProductItems() != null && searchModel.getProductItems().size() > 0) {
                                emptyLayout.setVisibility(View.GONE);
                                initSearchRecycler();
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                // Removing the adapter empties the grid behind the empty-state
                                // layout.
                                searchRecyclerView.setAdapter(null);
                            }
                        } else {
                            SearchModel nextPageModel = response.body();
                            if (nextPageModel != null && nextPageModel.getProductItems() != null && nextPageModel.getProductItems().size() > 0) {
                                // Appends the next page in place; for example, 20 items plus a
                                // 20-item page 2 gives 40, which the scroll check then compares
                                // with the total.
                                searchModel.getProductItems().addAll(nextPageModel.getProductItems());
                            }

                            searchAdapter.notifyDataSetChanged();
                        }
                    } else if (page > 1)
                        filterPageNumber = page - 1;
                } else if (page > 1)
                    filterPageNumber = page - 1;
            }

            @Override
            public void onFailure(Call<SearchModel> call, Throwable t) {
                if (call != searchCall)
                    return;
                if (page > 1)
                    filterPageNumber = page - 1;
                isLoading = false;
                handler.removeCallbacks(runnable);
                progressBar.setVisibility(View.GONE);
                // Only I/O errors, such as no network, show the not-connected dialog; other
                // failures just clear the loading state.
                if(t instanceof IOException){
                    Dialogs.notConnectedDialog(new WeakReference<>(SearchProductsActivity.this),true);
                }
            }
        });
    }

    private void initSearchRecycler() {
        // Called only for a page-1 reply with items, so each new search gets a fresh adapter and
        // layout manager. The scroll listener reads the layoutManager set here.
        searchAdapter = new GridProductsAdapter(SearchProductsActivity.this, searchModel.getProductItems(), true, this);
        layoutManager = new GridLayoutManager(SearchProductsActivity.this, 2);

        searchRecyclerView.setLayoutManager(layoutManager);
        searchRecyclerView.setItemAnimator(new DefaultItemAnimator());
        searchRecyclerView.setAdapter(searchAdapter);
        searchAdapter.notifyDataSetChanged();
    }

     private Toolbar toolbar;

    private void initUI(){

        // Thread.setDefaultUncaughtExceptionHandler sets the handler for every thread in the
        // process, not just this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(),SearchProductsActivity.class,"SearchProductsActivity"));
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_search_products);
        toolbar = findViewById(R.id.toolbar);
        searchEdit = findViewById(R.id.searchEdit);
        searchRecyclerView = findViewById(R.id.searchRecyclerView);
        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);

        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(SearchProductsActivity.this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(v -> finish());
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        // Only "ar" and "en" change the arrow direction; any other language keeps the drawable's
        // default.
        if(GlobalConstants.UserLanguage != null) {
            if(GlobalConstants.UserLanguage.equals("ar")){
                materialMenu.setRTLEnabled(true);
            }else if(GlobalConstants.UserLanguage.equals("en")){
                materialMenu.setRTLEnabled(false);
            }
        }

        basket=findViewById(R.id.basket);
        emptyLayout=findViewById(R.id.emptyLayout);
        filter=findViewById(R.id.filter);
        filterRecyclerView = findViewById(R.id.filterRecyclerView);
    }


    /**
     * Continues only when the caller has already set isLoading, then moves to the next page and
     * fetches it.
     */
    private void loadNextPage() {
        if (!isLoading)
            return;
            filterPageNumber++ ;
            getSearchItems();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to views
        // inflated by this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Bungee.slideLeft(SearchProductsActivity.this);
    }

    /**
     * Uses only the first price entry of the product. A cart row counts as the same item when
     * product id, that price id and the options flag all match.
     */
    private void addItemToCart(ProductItems selectedItem){
        if(selectedItem == null || selectedItem.getProductItemPrices() == null)
            return;

        LiveData<CartItemWithOptions> liveData =   cartRepository.getSameItemWithOption(selectedItem.getId(),selectedItem.getProductItemPrices().get(0).getId(),selectedItem.getHasOptions());
        liveData.observe(SearchProductsActivity.this, new Observer<CartItemWithOptions>() {
            @Override
            public void onChanged(@Nullable CartItemWithOptions cartItem) {
                // The observer removes itself on the first value, so the insert or update below,
                // which changes the data, cannot trigger a second add.
                liveData.removeObserver(this);
                if (cartItem == null) {
                    // For example, maxId 5 gives the new row id 6. A size is stored only when the
                    // product has more than one price, and the row starts at quantity 1 with line
                    // totals equal to the unit prices.
                    cartRepository.insertItem(++maxId, selectedItem.getId(), selectedItem.getName(), selectedItem.getImageUrl(),
                            selectedItem.getProductItemPrices().get(0).getPrice(),
                            selectedItem.getProductItemPrices().get(0).getOfferPrice(),
                            selectedItem.getProductItemPrices().get(0).getId(),
                            selectedItem.getProductItemPrices().get(0).getCurrancyDisplayName(),
                            selectedItem.getProductItemPrices().size() > 1 ? selectedItem.getProductItemPrices().get(0).getSize() : "", selectedItem.getBrandId(), selectedItem.getCategoryId(), selectedItem.getBrandName(), "", 1,selectedItem.getHasOptions(),
                            selectedItem.getProductItemPrices().get(0).getPrice(),
                            selectedItem.getProductItemPrices().get(0).getOfferPrice());
                } else {
                    int quantity = cartItem.cartItem.getQuantity();
                    quantity = quantity + 1;
                    // Stored totals are unit price times the new quantity; for example, quantity 2
                    // becomes 3 and a price of 10 becomes a total of 30.
                    cartRepository.updateItemPriceAndQuantity(quantity * selectedItem.getProductItemPrices().get(0).getPrice(),
                            quantity * selectedItem.getProductItemPrices().get(0).getOfferPrice(),
                            quantity, cartItem.cartItem.getUniqueId());
                }
            }
        });
        }

        @Override
        public void onAddItemToCart (ProductItems productItems){
        // The alert is shown right away, without waiting for the cart lookup to answer.
        addItemToCart(productItems);
        Alerter.create(SearchProductsActivity.this)
                .setTitle(productItems.getName())
                .setText(com.torremex.www.naturallooks.R.string.ProductAdd_st)
                .setBackgroundColorRes(com.torremex.www.naturallooks.R.color.colorPrimary)
                .setIcon(com.torremex.www.naturallooks.R.drawable.added_to_cart_icon)
                .enableIconPulse(true)
                .show();
    }


        private void setCartNumber() {

        // On each quantity change the old badge is hidden and a new one is built. When the count
        // is 0 no badge is built, but the basket keeps its current visibility.
        cartRepository.getBasketQuantity().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                if (integer != null) {
                    numberBadge = integer;
                } else {

                    numberBadge = 0;

                }
                if (badgeView != null) {
                    badgeView.hide(false);
                    badgeView.setVisibility(View.GONE);
                }
                if (numberBadge > 0) {
                    basket.setVisibility(View.VISIBLE);
                    badgeView = new BadgeView(SearchProductsActivity.this, basket);
                    badgeView.setBadgePosition(2);
                    badgeView.setText(String.valueOf(numberBadge));
                    badgeView.show(true);
                    badgeView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

        @Override
        protected void onActivityResult ( int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for the filter request, including a cancel, rebuilds the chips and reruns the
        // search from page 1.
        if (requestCode == filterRequestCode) {
            if (resultCode == RESULT_OK) {
                // RESULT_OK with a non-empty list replaces the known trademarks; an empty list
                // keeps the previous ones.
                List<Trademark> trademarks = (List<Trademark>) data.getExtras().getSerializable("Filters");
                if (trademarks != null && trademarks.size() > 0) {
                    trademarksModel.setTrademarks(trademarks);
                }
            } else if (resultCode == 1) {
                for (Trademark trademark: trademarksModel.getTrademarks()) {
                    trademark.setSelected(false);
                }
                }
            showTradeMarkFilterAdapter();
            filterPageNumber = 1;
            getSearchItems();
        }
    }

        /**
         * Rebuilds selectedTrademarks from the selected flags. If the model has no trademarks at
         * all, the selection and the chip list are left as they were.
         */
        private void showTradeMarkFilterAdapter () {
        if (trademarksModel != null && trademarksModel.getTrademarks() != null && trademarksModel.getTrademarks().size() > 0) {
            selectedTrademarks = new ArrayList<>();
            for (Trademark trademark: trademarksModel.getTrademarks()) {
                if (trademark.isSelected()) {
                    selectedTrademarks.add(trademark);
                }
            }

            if (selectedTrademarks.size() > 0) {
                filterRecyclerView.setVisibility(View.VISIBLE);
                tradeMarkFilterAdapter = new TradeMarkFilterAdapter(selectedTrademarks);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
                filterRecyclerView.setLayoutManager(layoutManager);
                filterRecyclerView.setItemAnimator(new DefaultItemAnimator());
                filterRecyclerView.setAdapter(tradeMarkFilterAdapter);
            } else {
                tradeMarkFilterAdapter = null;
                filterRecyclerView.setVisibility(View.GONE);
            }
        }
    }

}
