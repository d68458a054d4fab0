/*
 * Shows the shopping cart held in a local repository, lets the user change quantities, delete
 * items or clear the cart, and offers a horizontal footer list of suggested products. In onCreate
 * the views are built and the first suggestions page is requested; only when that request ends,
 * whether it succeeds or fails, does the activity subscribe to the repository's cart list, so a
 * successful response can supply the tax rate before any total is shown. Each list the
 * subscription delivers refreshes the ListView and the taxed total. Edits go to the repository and
 * to the local cartItems list at the same time. The footer pages further suggestions on scroll,
 * with isLoading and currentPage shared between the scroll listener and the network callbacks.
 */
package com.torremex.www.naturallooks.ordering;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.Gson;
import com.torremex.www.naturallooks.BaseActivity;
import com.torremex.www.naturallooks.ImageActivity;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.adapters.AddMoreAdapter;
import com.torremex.www.naturallooks.addToBasket.AddToBasketPager;
import com.torremex.www.naturallooks.items.ProductsItems;
import com.torremex.www.naturallooks.restful.ErrorUtils;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.roomdatabase.CartItemOption;
import com.torremex.www.naturallooks.roomdatabase.CartItemWithOptions;
import com.torremex.www.naturallooks.roomdatabase.CartRepository;
import com.torremex.www.naturallooks.utils.Bungee;
import com.torremex.www.naturallooks.utils.CustomExceptionHandler;
import com.torremex.www.naturallooks.utils.Dialogs;
import com.torremex.www.naturallooks.utils.GlobalConstants;
import com.torremex.www.naturallooks.utils.ItemClickSupport;
import com.torremex.www.naturallooks.utils.UiConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CartActivity extends BaseActivity implements OrderAdapter.OnCustomListClicked {

    /**
     * The last list delivered by the repository; quantity changes and deletions also mutate it in
     * place, so the screen updates before a new list is delivered.
     */
    private List<CartItemWithOptions> cartItems;

    //views
    private Button cartMainButton;
    private TextView orderTotal;
    private Button addItemsButton;
    private ImageView cancelMainButton;
    private CardView bottomLayout;
    private OrderAdapter adapter;
    private ProgressBar progressBar;
    private ListView listViewCart;
    private LinearLayout emptyLayout;
    private CartRepository cartRepository;

    private ProductsItems addMoreItems;
    private AddMoreAdapter moreAdapter;
    /**
     * Fraction added on top of the subtotal, for example 0.15 adds 15%; it stays 0 until a
     * successful suggestions response sets it.
     */
    private double tax = 0;
    /**
     * Paging gate: the scroll listener only asks for another page while this is false, and it
     * stays true after an empty page.
     */
    private boolean isLoading;
    private LinearLayout AlsoAddedLayout;
    private RecyclerView FooterRecyclerView;
    private ProgressBar FooterProgressBar;
    /**
     * Number of the last suggestions page asked for; page 1 is fetched by getAddMore.
     */
    private int currentPage = 1;
    private LinearLayoutManager layoutManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initUI();
        getAddMore();
        setEvents();
    }


    /**
     * Runs only when the connectivity check passes, and cartRepository is created only here, so
     * every later repository call depends on this having run. The observer is bound to this
     * activity's lifecycle and runs again for each list the repository delivers. An empty or null
     * list hides the list and the bottom bar and shows the empty layout.
     */
    private void getItemsFromDataBase() {
        if (Dialogs.isConnectedDialog(this, true)) {
            cartRepository = new CartRepository(this);
            cartRepository.getCartItemsWithOptions().observe(this, cartItems -> {
                this.cartItems = cartItems;
                if (cartItems != null && cartItems.size() > 0) {
                    setAdapterList();
                    bottomLayout.setVisibility(View.VISIBLE);
                    listViewCart.setVisibility(View.VISIBLE);
                } else {
                    listViewCart.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);

                }
            });
        }

    }


    /**
     * The first call builds the adapter with the current tax. Later calls hand the new list to
     * restart, so the tax the adapter was built with is not updated. The listener is set again and
     * the total is recomputed on every call.
     */
    private void setAdapterList() {
        if (adapter == null) {
            adapter = new OrderAdapter(this, R.layout.order_items, cartItems, tax);
            listViewCart.setAdapter(adapter);
        } else {
            adapter.restart(cartItems);
        }
        adapter.setListener(this);
        calculateSubTotal();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * For each item, the offer total is used when it is positive and the regular total otherwise;
     * tax is then applied once to the sum. For example, totals of 10 (offer 8) and 5 (no offer)
     * give 8 + 5 = 13, and with a tax of 0.15 that is 13 + 1.95 = 14.95 before rounding. The
     * currency label comes from the first item, and nothing is written when the cart is empty.
     */
    private void calculateSubTotal() {
        double subTotal = 0;
        if (cartItems != null && cartItems.size() > 0) {
            for (int i = 0; i < cartItems.size(); i++) {
                if (cartItems.get(i).cartItem.getTotalOfferPrice() > 0) {
                    subTotal += cartItems.get(i).cartItem.getTotalOfferPrice();
                } else {
                    subTotal += cartItems.get(i).cartItem.getTotalPrice();
                }
            }
            String PriceUnit = cartItems.get(0).cartItem.getPriceUnit();
            orderTotal.setText(String.format("%s %s", PriceUnit, UtilityHelper.round(subTotal + (tax * subTotal))));
        }

    }

    private void initUI() {
        // Sets the default uncaught-exception handler for the whole process, not just this screen.
        // setContentView must come before initCartControls because the lookups there need the
        // inflated layout.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this.getApplicationContext(), CartActivity.class, "CartActivity"));
        setContentView(R.layout.activity_cart);
        initCartControls();
        progressBar.setVisibility(View.VISIBLE);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        // toolbar is assigned in initCartControls, so initToolBar has to run after it.
        initToolBar(getResources(), R.string.Cart_st, null);
        toolbar.setNavigationOnClickListener(view -> back());
    }


    @SuppressLint("InflateParams")
    private void initCartControls() {

        toolbar = findViewById(R.id.toolbar);
        listViewCart = findViewById(R.id.listViewCart);
        // In normal transcript mode the list scrolls to the newest row when data changes, but only
        // if it was already at the bottom.
        listViewCart.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        emptyLayout = findViewById(R.id.emptyLayout);
        progressBar = findViewById(R.id.progressBar);
        orderTotal = findViewById(R.id.orderTotal);
        cartMainButton = findViewById(R.id.cartMainButton);
        addItemsButton = findViewById(R.id.addItemsButton);
        cancelMainButton = findViewById(R.id.cancelMainButton);
        bottomLayout = findViewById(R.id.bottomLayout);
        bottomLayout.setVisibility(View.GONE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because ListView.addFooterView attaches it; the suggestion
        // widgets are then found inside this footer view rather than in the activity layout.
        View view = inflater.inflate(R.layout.cart_footer, null, false);
        listViewCart.addFooterView(view);
        AlsoAddedLayout = view.findViewById(R.id.AlsoAddedLayout);
        FooterRecyclerView = view.findViewById(R.id.FooterRecyclerView);
        FooterProgressBar = view.findViewById(R.id.FooterProgressBar);
        // Passes the whole suggestions object as JSON plus the tapped position, so the next screen
        // can page through all loaded suggestions starting at the one tapped. The category title
        // is Arabic when UserLanguageValue is 1 and English otherwise.
        ItemClickSupport.addTo(FooterRecyclerView).setOnItemClickListener((recyclerView, position, v) -> {
            Intent intent = new Intent(this, AddToBasketPager.class);
            String json = new Gson().toJson(addMoreItems);
            intent.putExtra("itemsObject", json);
            intent.putExtra("position", position);
            intent.putExtra("CategoryName", GlobalConstants.UserLanguageValue == 1 ? "طلبات جانبية مميزة" : "Signature Sides");
            startActivity(intent);
        });

    }


    @Override
    public void OnClickProductImage(View imageViewTransition, int position) {
        // Opens the image screen only when the item has a non-empty URL. On Lollipop and later the
        // tapped view is shared under the name "image" for the transition.
        if (cartItems.get(position).cartItem.getUrl() != null && !cartItems.get(position).cartItem.getUrl().isEmpty()) {
            Intent intent = new Intent(this, ImageActivity.class);
            intent.putExtra("Title", cartItems.get(position).cartItem.getName());
            intent.putExtra("ImageURL", cartItems.get(position).cartItem.getUrl());
            intent.putExtra("FromCheckOut", true);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, imageViewTransition, "image").toBundle();
                startActivity(intent, options);
            } else {
                startActivity(intent);
            }
        }

    }

    @Override
    public void onClickChangeQuantity(int position, int newQuantity) {
        progressBar.setVisibility(View.VISIBLE);
        changeQuantityOnDatabase(cartItems.get(position), newQuantity, position);
    }

    /**
     * Items with options take a per-unit price from the stored total divided by the stored
     * quantity, so option costs carry over: for example, a total of 30 for quantity 3 becomes 50
     * at quantity 5. Plain items multiply the unit price, such as 4 × 5 = 20. The options branch
     * keeps the offer total at 0 when there is no offer price. The repository row and the
     * in-memory item both get the same three values.
     */
    private void changeQuantityOnDatabase(CartItemWithOptions itemWithOptions, int newQuantity, int index) {
        double newTotalPrice;
        double newOfferTotalPrice;
        if (itemWithOptions.cartItem.isHasOptions()) {
            newOfferTotalPrice = itemWithOptions.cartItem.getOfferPrice() > 0 ? (itemWithOptions.cartItem.getTotalOfferPrice() / itemWithOptions.cartItem.getQuantity()) * newQuantity : 0;
            newTotalPrice = (itemWithOptions.cartItem.getTotalPrice() / itemWithOptions.cartItem.getQuantity()) * newQuantity;
        } else {
            newTotalPrice = itemWithOptions.cartItem.getPrice() * newQuantity;
            newOfferTotalPrice = newQuantity * itemWithOptions.cartItem.getOfferPrice();
        }
        cartRepository.updateItemPriceAndQuantity(newTotalPrice, newOfferTotalPrice, newQuantity, itemWithOptions.cartItem.getUniqueId());
        cartItems.get(index).cartItem.setTotalOfferPrice(newOfferTotalPrice);
        cartItems.get(index).cartItem.setTotalPrice(newTotalPrice);
        cartItems.get(index).cartItem.setQuantity(newQuantity);
        setAdapterList();
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void OnClickDeleteFromBasket(int position) {
        new MaterialDialog.Builder(this)
                .title(R.string.deleteOrder_st)
                .content(R.string.deleteOrderDesc_st)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.Yes_st)
                .negativeText(R.string.No_st)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    deleteFromBasket(cartItems.get(position), position);
                })
                .show();
    }

    /**
     * Deleting the only remaining item clears the whole cart and leaves the screen rather than
     * showing an empty list. Otherwise the item row is deleted, then each of its option rows one
     * by one, and the item is removed from the local list by position.
     */
    private void deleteFromBasket(CartItemWithOptions itemWithOptions, int position) {
        if (cartItems.size() == 1) {
            cartRepository.deleteCartAndOptions();
            back();
        } else {
            cartRepository.deleteItem(itemWithOptions.cartItem);
            if (itemWithOptions.cartItem.isHasOptions() && itemWithOptions.options.size() > 0) {
                for (CartItemOption cartItemOption : itemWithOptions.options) {
                    cartRepository.deleteOption(cartItemOption);
                }
            }
            cartItems.remove(position);
            setAdapterList();
        }


    }

    private void setEvents() {
        cartMainButton.setOnClickListener((view) -> {
            // Checkout needs a session token; without one, a sign-up dialog is shown instead.
            if (UtilityHelper.getSessionToken(this) == null) {
                Dialogs.signUpDialog(new WeakReference<>(this));
                return;
            }
            if (cartItems != null && cartItems.size() > 0) {
                Intent intent = new Intent(this, CheckOutOrder.class);
                // REORDER_TO_FRONT brings back an existing checkout activity instead of stacking a
                // new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        addItemsButton.setOnClickListener((view) -> back());

        cancelMainButton.setOnClickListener((view) -> {
            if (cartItems != null && cartItems.size() > 0) {
                new MaterialDialog.Builder(this)
                        .title(getResources().getString(R.string.CancelOrder_st))
                        .content(getResources().getString(R.string.CancelOrderDesc_st))
                        .contentColor(UiConstants.Colors.colorBlack)
                        .titleColor(UiConstants.Colors.colorBlack)
                        .positiveColor(UiConstants.Colors.colorBlack)
                        .negativeColor(UiConstants.Colors.colorBlack)
                        .positiveText(R.string.oK_st)

                        .negativeText(R.string.cancel_st)
                        .onPositive((dialog, which) -> {
                            dialog.dismiss();
                            deleteOrderFromDataBase();
                            back();
                        })
                        .onNegative((dialog, which) -> dialog.dismiss())
                        .show();
            }
        });
    }

    private void deleteOrderFromDataBase() {
        cartRepository.deleteCartAndOptions();
        back();
    }


    //Handel also added api
    private void getAddMore() {
        // isLoading is set before the request so the scroll listener cannot start paging while
        // page 1 is in flight.
        isLoading = true;
        FooterProgressBar.setVisibility(View.VISIBLE);
        RetrofitClient.getInstance(CartActivity.this).getAPIWorker().getAlsoPeopleAddedItems(1, 1).enqueue(new Callback<ProductsItems>() {
            @Override
            public void onResponse(@NonNull Call<ProductsItems> call, @NonNull Response<ProductsItems> response) {
                // Called first in both callbacks, so the cart loads whether or not the suggestions
                // succeed. On failure the tax stays 0.
                getItemsFromDataBase();
                FooterProgressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    addMoreItems = response.body();
                    if (addMoreItems.getIsSucceeded()) {
                        tax = addMoreItems.getTax();

                        if (addMoreItems.getProductItems() != null && addMoreItems.getProductItems().size() > 0) {
                            setAddMoreAdapterList();
                            AlsoAddedLayout.setVisibility(View.VISIBLE);
                        } else {
                            AlsoAddedLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // Only the first error in the list is shown.
                        ErrorUtils.showErrorDialog(new WeakReference<>(CartActivity.this), addMoreItems.getErrors().get(0).getErrorCode(), addMoreItems.getErrors().get(0).getErrorMessage());
                    }
                } else {
                    ErrorUtils.parseError(response, new WeakReference<>(CartActivity.this));
                }
                isLoading = false;
            }

            @Override
            public void onFailure(@NonNull Call<ProductsItems> call, @NonNull Throwable t) {
                getItemsFromDataBase();
                FooterProgressBar.setVisibility(View.GONE);
                isLoading = false;
            }
        });
    }

    /**
     * The scroll listener sets isLoading to true just before calling this method, so the guard
     * lets only those calls through. Other callers that have not set the flag return immediately.
     */
    private void getLoadMreAddMore() {
        if (!isLoading) {
            return;
        }
        currentPage++;
        isLoading = true;
        FooterProgressBar.setVisibility(View.VISIBLE);
        RetrofitClient.getInstance(CartActivity.this).getAPIWorker().getAlsoPeopleAddedItems(1, currentPage).enqueue(new Callback<ProductsItems>() {
            @Override
            public void onResponse(@NonNull Call<ProductsItems> call, @NonNull Response<ProductsItems> response) {
                FooterProgressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    ProductsItems itemsAdd = response.body();
                    if (itemsAdd.getIsSucceeded()) {
                        if (itemsAdd.getProductItems() != null && itemsAdd.getProductItems().size() >= 1) {
                            // New items are appended to the list the adapter already holds, so
                            // notifyDataSetChanged in setAddMoreAdapterList is enough to show
                            // them.
                            isLoading = false;
                            addMoreItems.getProductItems().addAll(itemsAdd.getProductItems());
                            setAddMoreAdapterList();
                        } else {
                            // An empty page ends paging
                            isLoading = true;
                            return;
                        }
                    } else {
                        ErrorUtils.showErrorDialog(new WeakReference<>(CartActivity.this), itemsAdd.getErrors().get(0).getErrorCode(), itemsAdd.getErrors().get(0).getErrorMessage());
                    }

                } else {
                    ErrorUtils.parseError(response, new WeakReference<>(CartActivity.this));
                }
                // After an error response the flag is cleared but currentPage stays incremented,
                // so the next scroll asks for the page after it.
                isLoading = false;
            }

            @Override
            public void onFailure(@NonNull Call<ProductsItems> call, @NonNull Throwable t) {
                FooterProgressBar.setVisibility(View.GONE);
                // the failed page is asked for again on the next scroll
                currentPage--;
                isLoading = false;
            }
        });
    }

    /**
     * The first call creates the adapter, layout manager and scroll listener, so the listener is
     * attached only once. Later calls just refresh the shared list.
     */
    private void setAddMoreAdapterList() {
        FooterProgressBar.setVisibility(View.GONE);
        if (moreAdapter == null) {
            moreAdapter = new AddMoreAdapter(addMoreItems.getProductItems(), this, addMoreItems.getTax());
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            FooterRecyclerView.setLayoutManager(layoutManager);
            FooterRecyclerView.setItemAnimator(new DefaultItemAnimator());
            FooterRecyclerView.setAdapter(moreAdapter);
        } else {
            moreAdapter.notifyDataSetChanged();
            // the scroll listener below was added with the adapter
            return;
        }
        FooterRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (!isLoading) {
                    // Paging starts when the last visible item is within two of the end and the
                    // server reports more results than are loaded. For example, with 10 items and
                    // the last visible at position 8, 10 <= 10 triggers the fetch.
                    if (totalItemCount <= (lastVisibleItem + 2) && addMoreItems.getTotalNumberofResult() > addMoreItems.getProductItems().size()) {
                        isLoading = true;
                        //we have reached to the bottom;
                        getLoadMreAddMore();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * The system back button, the toolbar arrow, the add-items button and the delete paths all
     * route through here, so each exit uses the same Bungee.split transition.
     */
    private void back(){
        super.onBackPressed();
        Bungee.split(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with ViewPump so view inflation in this activity goes through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }


}
