/*
 * Shows a two-column product grid for one category or classification and fetches it page by page
 * through Retrofit. Every request shares one GetApiResolver callback. The first page becomes
 * items, and each later page is appended to that same list, which the adapter also displays. A
 * scroll listener starts loadMore when the last visible row is within two of the end, with
 * isLoading and isListNull guarding it. Adding to cart comes back from the adapter through
 * OnAddItems and writes to CartRepository, using maxId from an observed LiveData. The activity
 * must be set by onAttach before onCreateView runs, because the view setup reads it at once.
 */
package com.torremex.www.naturallooks.products;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.adapters.GridProductsAdapter;
import com.torremex.www.naturallooks.items.ProductItems;
import com.torremex.www.naturallooks.items.ProductsItems;
import com.torremex.www.naturallooks.restful.ErrorUtils;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.roomdatabase.CartItemWithOptions;
import com.torremex.www.naturallooks.roomdatabase.CartRepository;
import com.torremex.www.naturallooks.utils.Connectivity;
import com.tapadoo.alerter.Alerter;

import java.lang.ref.WeakReference;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one category's or one classification's products in a two-column grid and loads them page
 * by page. A nonzero classificationId selects the classification endpoint, whose response nests
 * the list under getData(); with 0 the category endpoint is used and the list sits at the top
 * level.
 */
public class ProductsFragment extends Fragment implements OnAddItems{

        // Store instance variables
        public static final String ARG_PAGE = "ARG_PAGE";
        /**
         * Set in onAttachToContext and read for resources, the Retrofit client, the cart
         * repository and error dialogs; it is null until the fragment attaches.
         */
        private Activity activity;
        /**
         * Category id read from ARG_PAGE and sent to the category endpoint; it stays 0 when the
         * fragment has no arguments.
         */
        private int id;
        private String CategoryName;
        private RecyclerView productsGV;
        private GridProductsAdapter productsAdapter;
        private int classificationId = 0;

        private ProgressBar progressBar;
        /**
         * Response to the first page. Later pages are added into its product list, and the adapter
         * holds that list itself, so a notify is enough to show new rows.
         */
        private ProductsItems items;
        private View NetworkLayout;
        private RelativeLayout circle;
        private ImageView NetworkImage;
        private TextView stateText;
        private TextView stateDescText;
        private Button sendButton;

        CartRepository cartRepository;
        /**
         * Highest unique id in the cart, refreshed from LiveData. It is pre-incremented for each
         * new row, so if no value has arrived yet the first insert uses 1.
         */
        private int maxId;

        /**
         * Set by the scroll listener before loadMore and cleared by both callback methods. While
         * it is set, scrolling starts no second request.
         */
        private boolean isLoading;
        /**
         * Becomes true when a later page comes back empty, and from then on the scroll listener
         * asks for no more pages.
         */
        private boolean isListNull;
        private GridLayoutManager layoutManager;
        /**
         * A single callback instance serves every request, so how a response is read depends on
         * currentPage at the moment it arrives.
         */
        private GetApiResolver getAPIResolver = new GetApiResolver();
        /**
         * Pages are numbered from 1. A response that arrives while this is 1 replaces items
         * instead of extending it.
         */
        private int currentPage = 1;

        /**
         * A no-argument Handler posts to the looper of the thread that builds the fragment.
         */
        private final Handler handler = new Handler();
        /**
         * Posted 7000 ms after a loadMore request so the spinner hides even if no callback
         * arrives. Both callback methods remove it when a response comes in first.
         */
        private final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (progressBar != null){
                    progressBar.setVisibility(View.GONE);
                }
            }
        };

        public ProductsFragment() {
            //We need the empty constructor, but it remains Empty
        }

        /**
         * The values go into the arguments Bundle, so onCreate can read them back after the
         * framework recreates the fragment through the empty constructor.
         */
        public static ProductsFragment newInstance(int id,String CategoryName,int classificationId) {
            ProductsFragment frag = new ProductsFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_PAGE, id);
            args.putString("CategoryName", CategoryName);
            args.putInt("classificationId", classificationId);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the fields keep their defaults, which are id 0 and
            // classificationId 0, so the category endpoint is used.
            if (getArguments() != null) {
                id = getArguments().getInt(ARG_PAGE);
                CategoryName = getArguments().getString("CategoryName");
                classificationId = getArguments().getInt("classificationId");
            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.items_fragment, container, false);
            if(isAdded()) {
                productsGV = view.findViewById(R.id.productsGV);

                progressBar = view.findViewById(R.id.progressBar);
                // This tint reads activity, so it relies on onAttach having run first.
                progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);

                NetworkLayout = view.findViewById(R.id.NetworkLayout);
                circle = view.findViewById(R.id.circle);
                NetworkImage = view.findViewById(R.id.NetworkImage);
                stateText = view.findViewById(R.id.stateText);
                stateDescText = view.findViewById(R.id.stateDescText);
                sendButton = view.findViewById(R.id.sendButton);


                // Query the database and receive items as a LiveData object
                cartRepository = new CartRepository(activity);
                final LiveData<Integer> data = cartRepository.getMaxUniqueId();

                // Observe the LiveData object
                data.observe(this, new Observer<Integer>() {
                    @Override
                    public void onChanged(@Nullable Integer maxUniqueId) {
                        if (maxUniqueId != null) {
                            maxId = maxUniqueId;
                        }
                    }
                });

                if (productsAdapter != null){
                    // The view is made again while this fragment lives on: the pages already
                    // loaded go to the new list instead of being asked for again.
                    productsAdapter = null;
                    setAdapterList();
                }else if (!Connectivity.isConnected(activity)){
                    setUpNetworkLayout();
                }else {
                    getData();
                }

                productsGV.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Despite its name, this is the total item count. Adding 2 to the last
                        // visible position starts loading near the end: with 20 items and position
                        // 18 visible, 20 <= 20, so the next page is requested.
                        int visibleItemCount = layoutManager.getItemCount();
                        int pastVisibleItems = layoutManager.findLastVisibleItemPosition();
                        pastVisibleItems += 2;

                        if (!isListNull && !isLoading){
                            if (visibleItemCount <= (pastVisibleItems)) {
                                if (classificationId != 0) {
                                    // Example: with 45 results in total and 40 loaded, 45 > 40, so
                                    // another page is requested. When the loaded count equals the
                                    // total, nothing is requested.
                                    if (items.getData().getTotalNumberOfResult() > items.getData().getProductItems().size()){
                                        isLoading = true;
                                        loadMore();
                                    }
                                }else {
                                    if (!isListNull && items.getTotalNumberofResult() > items.getProductItems().size()) {
                                        isLoading = true;
                                        loadMore();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                    }
                });
            }
            return view;
        }

        /**
         * Requests whatever currentPage holds: 1 on first load, or the page being retried when the
         * retry button calls this. The callbacks hide the spinner again.
         */
        private void getData() {
            progressBar.setVisibility(View.VISIBLE);
            if (Connectivity.isConnected(activity)){
                if (classificationId != 0) {
                    RetrofitClient.getInstance(activity).getAPIWorker().getClassificationsProducts(classificationId, currentPage).enqueue(getAPIResolver);
                }else{
                    RetrofitClient.getInstance(activity).getAPIWorker().getCategoryItemsByCity(id, currentPage).enqueue(getAPIResolver);
                }
            }else{
                progressBar.setVisibility(View.GONE);
                setUpNetworkLayout();
            }
        }

        /**
         * Empty-result state with no button. Its parts fade in one after another at 250, 750 and
         * 1000 ms.
         */
        private void setUpEmptyItemsLayout() {
            NetworkLayout.setVisibility(View.VISIBLE);
            NetworkImage.setBackgroundResource(R.drawable.no_item);
            stateText.setText(activity.getResources().getString(R.string.noItemsFragmentTitle_st));
            stateDescText.setText(activity.getResources().getString(R.string.noItemsFragmentDesc_st));

            circle.postDelayed(() -> {
                circle.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(circle);
            }, 250);

            NetworkImage.postDelayed(() -> {
                NetworkImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(NetworkImage);
            }, 750);

            stateText.postDelayed(() -> {
                stateText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateText);
            }, 1000);

            stateDescText.postDelayed(() -> {
                stateDescText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateDescText);
            }, 1000);
        }

        /**
         * Offline or failure state. Its parts fade in at 250 to 1000 ms, with the retry button
         * last.
         */
        private void setUpNetworkLayout(){
            NetworkLayout.setVisibility(View.VISIBLE);
            NetworkImage.setBackgroundResource(R.drawable.no_internet);
            stateText.setText(activity.getResources().getString(R.string.noIntenetFragmentTitle_st));
            stateDescText.setText(activity.getResources().getString(R.string.noIntenetFragmentDesc_st));

            circle.postDelayed(() -> {
                circle.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(circle);
            }, 250);

            NetworkImage.postDelayed(() -> {
                        NetworkImage.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeInUp).playOn(NetworkImage);
                    }, 500);

            stateText.postDelayed(() -> {
                        stateText.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeInUp).playOn(stateText);
                    }, 750);

            stateDescText.postDelayed(() -> {
                        stateDescText.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeInUp).playOn(stateDescText);
                    }, 750);

            sendButton.postDelayed(() -> {
                sendButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(sendButton);
            }, 1000);

            // Each call sets a new listener that replaces the one before. A click hides the whole
            // state layout again before retrying, so a second failure can run the animations
            // afresh.
            sendButton.setOnClickListener(view -> {
                NetworkLayout.setVisibility(View.GONE);

                circle.setVisibility(View.INVISIBLE);
                NetworkImage.setVisibility(View.INVISIBLE);
                stateText.setVisibility(View.INVISIBLE);
                stateDescText.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.INVISIBLE);
                getData();
            });
        }

        /**
         * The first call creates the grid and wraps the product list of items itself. Later calls
         * only notify, because new pages are added into that same list. It needs items to be set,
         * and it does nothing before the activity is attached.
         */
        private void setAdapterList(){
            if (activity != null){
                if (productsAdapter == null){
                    layoutManager = new GridLayoutManager(activity, 2);
                    productsGV.setLayoutManager(layoutManager);
                    if (classificationId != 0){
                        // Passing this as the OnAddItems listener lets add-to-cart taps in the
                        // grid reach onAddItemToCart.
                        productsAdapter = new GridProductsAdapter(activity, items.getData().getProductItems(), true, this);
                    }else{
                        productsAdapter = new GridProductsAdapter(activity, items.getProductItems(), true, this);
                    }
                    productsGV.setAdapter(productsAdapter);
                }else{
                    productsAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Does nothing unless the caller has set isLoading first. The page number goes up before
         * the request, so the shared callback treats the response as a later page.
         */
        public void loadMore(){
            if (!isLoading) return;
            currentPage += 1;
            if (Connectivity.isConnected(activity)){
                progressBar.setVisibility(View.VISIBLE);
                // Fallback hide of the spinner in case no callback arrives.
                handler.postDelayed(runnable, 7000);
                if (classificationId != 0) {
                    RetrofitClient.getInstance(activity).getAPIWorker().getClassificationsProducts(classificationId, currentPage).enqueue(getAPIResolver);
                }else {
                    RetrofitClient.getInstance(activity).getAPIWorker().getCategoryItemsByCity(id, currentPage).enqueue(getAPIResolver);
                }
            }else {
                // Offline nothing is asked, so the next scroll asks for the same page.
                currentPage -= 1;
                isLoading = false;
            }
        }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // All attach paths lead to onAttachToContext, which keeps activity.
        onAttachToContext(context);
    }

    /**
     * Deprecated in API 23 but must be used in earlier versions
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Before API 23 this overload also calls onAttachToContext. Setting the same activity a
        // second time changes nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * Called when the fragment attaches to the context
     */
    protected void onAttachToContext(Context context) {
        // A context that is not an Activity leaves the field unchanged.
        if (context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

    /**
     * Uses only the first price option. It looks up a matching cart row once and then either
     * raises its quantity or inserts a new row.
     */
    private void addItemToCart(final ProductItems selectedItem){
        // A missing item or price list returns without touching the cart.
        if (selectedItem == null || selectedItem.getProductItemPrices() == null) return;
        // Look up a cart entry with the same product and price option
        final LiveData<CartItemWithOptions> liveData = cartRepository.getSameItemWithOption(selectedItem.getId(),
                selectedItem.getProductItemPrices().get(0).getId(), selectedItem.getHasOptions());
        liveData.observe(this, new Observer<CartItemWithOptions>() {
            @Override
            public void onChanged(@Nullable CartItemWithOptions cartItemWithOptions) {
                // Removing the observer on the first value makes the lookup one-shot. Otherwise
                // the cart update below would fire the LiveData again and add the item a second
                // time.
                liveData.removeObserver(this);
                if (cartItemWithOptions != null){
                    // Totals are recomputed from unit prices: with price 50, offer 40 and quantity
                    // 2, the new quantity is 3, stored with 150 and 120.
                    final int updatedQuantity =  cartItemWithOptions.cartItem.getQuantity() + 1;
                    cartRepository.updateItemPriceAndQuantity(selectedItem.getProductItemPrices().get(0).getPrice()
                                    * updatedQuantity,selectedItem.getProductItemPrices().get(0).getOfferPrice() * updatedQuantity, updatedQuantity,
                            cartItemWithOptions.cartItem.getUniqueId());
                }else {
                    // New rows start at quantity 1 with the next unique id. A size is stored only
                    // when the product has more than one price option; otherwise it is "".
                    cartRepository.insertItem(++maxId, selectedItem.getId(), selectedItem.getName(),
                            selectedItem.getImageUrl(), selectedItem.getProductItemPrices().get(0).getPrice(),
                            selectedItem.getProductItemPrices().get(0).getOfferPrice(),
                            selectedItem.getProductItemPrices().get(0).getId(),
                            selectedItem.getProductItemPrices().get(0).getCurrancyDisplayName(),
                            selectedItem.getProductItemPrices().size() > 1 ? selectedItem.getProductItemPrices().get(0).getSize() : "",
                            selectedItem.getBrandId(), selectedItem.getCategoryId(), selectedItem.getBrandName(), "",
                            1, selectedItem.getHasOptions(),
                            selectedItem.getProductItemPrices().get(0).getPrice(),
                            selectedItem.getProductItemPrices().get(0).getOfferPrice());
                }
            }
        });
    }

    @Override
    public void onAddItemToCart(ProductItems selectedItem) {
        addItemToCart(selectedItem);

        Alerter.create(activity)
                .setTitle(selectedItem.getName())
                .setText(R.string.ProductAdd_st)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setIcon(R.drawable.added_to_cart_icon)
                .enableIconPulse(true)
                .show();
    }

    /**
     * Handles every page request from both endpoints. Whether a response replaces or extends items
     * depends on currentPage.
     */
    private class GetApiResolver implements Callback<ProductsItems> {
        @Override
        public void onResponse(retrofit2.Call<ProductsItems> call, Response<ProductsItems> response) {
            // Whatever the outcome, loading ends here: the scroll guard is released and the 7000
            // ms fallback is cancelled.
            isLoading = false;
            handler.removeCallbacks(runnable);
            progressBar.setVisibility(View.GONE);
            if (response.body() != null) {
                if (response.body().getIsSucceeded()){
                    // For the first page, an empty or missing list shows the empty state, and
                    // anything else builds the grid.
                    if (currentPage == 1){
                        items = response.body();
                        if (classificationId != 0) {
                            if (items.getData()== null || items.getData().getProductItems() == null || items.getData().getProductItems().size() <= 0) {
                                setUpEmptyItemsLayout();
                            } else {
                                setAdapterList();
                            }
                        }else{
                            if (items.getProductItems() == null || items.getProductItems().size() <= 0) {
                                setUpEmptyItemsLayout();
                            } else {
                                setAdapterList();
                            }
                        }
                    }else{
                        // For a later page, an empty list sets isListNull and stops scrolling
                        // loads. A non-empty one is appended to the list the adapter already
                        // shows.
                        ProductsItems productsItems = response.body();
                        if (classificationId != 0) {
                            if (productsItems.getData() == null || productsItems.getData().getProductItems()== null || productsItems.getData().getProductItems().size() < 1) {
                                isListNull = true;
                            }else {
                                isListNull = false;
                                items.getData().getProductItems().addAll(productsItems.getData().getProductItems());
                                if (items.getData() != null && items.getData().getProductItems() != null && items.getData().getProductItems().size() > 0 ) {
                                    setAdapterList();
                                }
                            }
                        }else{
                            if (productsItems.getProductItems() == null || productsItems.getProductItems().size() < 1) {
                                isListNull = true;
                            } else {
                                isListNull = false;
                                items.getProductItems().addAll(productsItems.getProductItems());
                                if (items.getProductItems() != null && items.getProductItems().size() > 0 ) {
                                    setAdapterList();
                                }
                            }
                        }

                    }
                }
                else{
                    // A later page that failed is asked for again at the next scroll.
                    if (currentPage > 1) currentPage -= 1;
                    // Shows the first reported error. If there is none, a fixed code 9001 with no
                    // message is used. After a first-page failure of this kind the grid stays
                    // empty, and no retry layout appears.
                    if (response.body().getErrors() != null && response.body().getErrors().size() > 0){
                        ErrorUtils.showErrorDialog(new WeakReference<>(activity), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                    }else {
                        ErrorUtils.showErrorDialog(new WeakReference<>(activity), 9001, null);
                    }
                }
            }else {
                // Retrofit gives no body for non-2xx responses, so the error is read from the raw
                // response. A later page is asked for again at the next scroll.
                if (currentPage > 1) currentPage -= 1;
                ErrorUtils.parseError(response, new WeakReference<>(activity));
            }
        }

        @Override
        public void onFailure(retrofit2.Call<ProductsItems> call, Throwable t) {
            // A failed first page shows the retry layout. A failed later page shows no message;
            // clearing isLoading and taking the page back lets the next scroll ask for it again.
            isLoading = false;
            handler.removeCallbacks(runnable);
            progressBar.setVisibility(View.GONE);
            if (currentPage > 1) currentPage -= 1;
            else setUpNetworkLayout();
        }
    }
}
