/*
 * A fragment that fetches classifications and lists them in a vertical RecyclerView through
 * ClassificationsAdapter, passing itself in as OnAddItems. When the adapter reports an add-to-cart
 * tap, onAddItemToCart writes to the Room-backed CartRepository and shows an Alerter banner. The
 * repository's largest unique id is observed into maxId, and that value gives each new cart row
 * its id. activity is captured at attach time and must be set before onViewCreated runs, since the
 * views, the repository and the request all use it.
 */
package com.torremex.www.naturallooks.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.home.adapters.ClassificationsAdapter;
import com.torremex.www.naturallooks.items.ClassificationsModel;
import com.torremex.www.naturallooks.items.ProductItems;
import com.torremex.www.naturallooks.products.OnAddItems;
import com.torremex.www.naturallooks.restful.ErrorUtils;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.roomdatabase.CartItemWithOptions;
import com.torremex.www.naturallooks.roomdatabase.CartRepository;
import com.tapadoo.alerter.Alerter;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Classifications extends Fragment implements OnAddItems {
    private Activity activity;
    private RecyclerView classificationsRV;

    private ClassificationsModel classificationsModel;

    private ProgressBar progressBar;

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };

    // Database
    CartRepository cartRepository;
    /**
     * Last known unique cart id: the observer overwrites it, and each insert raises it by one.
     */
    private int maxId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_classifications, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views are looked up only while the fragment is added; getHomeData below uses
        // progressBar either way.
        if (isAdded()) {

            classificationsRV = view.findViewById(R.id.classificationsRV);
            progressBar = view.findViewById(R.id.progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
        }

        cartRepository = new CartRepository(activity);
        // Observed for the fragment's lifetime; each non-null value replaces maxId, and a null
        // keeps the current value (0 at start).
        cartRepository.getMaxUniqueId().observe(Classifications.this, integer -> {
            if (integer != null)
                maxId = integer;
        });

        getHomeData();
    }


    private void getHomeData() {
        progressBar.setVisibility(View.VISIBLE);
        // Fallback that hides the spinner after 15 seconds if the request has not answered.
        handler.postDelayed(runnable, 15000L);

        // Arguments 1 and 4 are passed as they are. Retrofit delivers enqueue callbacks on
        // Android's main thread, so the views can be touched directly.
        RetrofitClient.getInstance(activity).getAPIWorker().getClassifications(1, 4).enqueue(new Callback<ClassificationsModel>() {
            @Override
            public void onResponse(Call<ClassificationsModel> call, Response<ClassificationsModel> response) {
                progressBar.setVisibility(View.GONE);
                handler.removeCallbacks(runnable);

                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    // On success the model is stored, and the list is built only when its
                    // classification products are non-null; otherwise the first listed error's
                    // code and message are shown.
                    if (response.body().getIsSucceeded()) {
                        classificationsModel = response.body();
                        if (classificationsModel.getClassificationsProduct() != null)
                            initRecycler();
                    } else {
                        ErrorUtils.showErrorDialog(new WeakReference<Context>(activity), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                    }
                } else
                    ErrorUtils.parseError(response, new WeakReference<Context>(activity));
            }

            @Override
            public void onFailure(Call<ClassificationsModel> call, Throwable t) {
                // On failure only the spinner is hidden; no dialog is shown.
                progressBar.setVisibility(View.GONE);
                handler.removeCallbacks(runnable);

                progressBar.setVisibility(View.GONE);
            }
        });


    }


    private void initRecycler() {
        // Passing this fragment as the listener routes add-to-cart taps in the list back to
        // onAddItemToCart.
        ClassificationsAdapter adapter = new ClassificationsAdapter(activity, classificationsModel, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        classificationsRV.setLayoutManager(layoutManager);
        classificationsRV.setItemAnimator(new DefaultItemAnimator());
        classificationsRV.setAdapter(adapter);
    }


    @Override
    public void onStop() {
        super.onStop();
        onDestroyView();
        onDestroy();
        onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Below M this overload also records the activity; from M on, onAttach(Context) does that.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            onAttachToContext(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        onAttachToContext(activity);
    }

    /**
     * Only an Activity is kept; any other context leaves the field as it was.
     */
    protected void onAttachToContext(Context context) {
        if (context instanceof Activity)
            activity = (Activity) context;
    }


    // Database
    @Override
    public void onAddItemToCart(ProductItems item) {
        // The cart write is only started here and the banner shows at once, without waiting for
        // the database.
        addItemToCart(item);

        Alerter.create(activity)
                .setTitle(item.getName())
                .setText(R.string.ProductAdd_st)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setIcon(R.drawable.added_to_cart_icon)
                .enableIconPulse(true)
                .show();
    }


    // Increments the quantity of a matching cart item, or inserts a new one
    private void addItemToCart(ProductItems selectedItem) {
        // Only the first price entry is used below; a null item or a null price list makes this do
        // nothing.
        if (selectedItem == null || selectedItem.getProductItemPrices() == null)
            return;

        // The match is on product id, the first price's id and the has-options flag.
        final LiveData<CartItemWithOptions> liveData = cartRepository.getSameItemWithOption(selectedItem.getId(), selectedItem.getProductItemPrices().get(0).getId(), selectedItem.getHasOptions());
        liveData.observe(Classifications.this, new Observer<CartItemWithOptions>() {
            @Override
            public void onChanged(CartItemWithOptions cartItemWithOptions) {
                // Detaching on the first emission makes this act once per tap; kept, the query
                // would fire again on later changes, such as the update made below, and add again.
                liveData.removeObserver(this);

                if (cartItemWithOptions != null) {
                    int oldQuantity = cartItemWithOptions.cartItem.getQuantity();
                    int updatedQuantity = oldQuantity + 1;
                    double unitPrice = selectedItem.getProductItemPrices().get(0).getPrice();
                    // Example: quantity 2, unit price 10.0 and offer 8.0 give quantity 3, price
                    // 30.0 and offer price 24.0.
                    double updatedItemPrice = (updatedQuantity * unitPrice);

                    double unitOfferPrice = selectedItem.getProductItemPrices().get(0).getOfferPrice();
                    double updatedOfferItemsPrice = (unitOfferPrice * updatedQuantity);

                    // The stored totals are recomputed as unit price times quantity, not added to
                    // the old totals.
                    cartRepository.updateItemPriceAndQuantity(updatedItemPrice, updatedOfferItemsPrice, updatedQuantity, cartItemWithOptions.cartItem.getUniqueId());
                } else {
                    // Incremented before use, so two adds in a row get distinct ids even before
                    // the observer reports back; for example maxId 7 gives the new row 8.
                    ++maxId;
                    // The size text is filled only when the item has more than one price, else it
                    // is empty. Quantity starts at 1, and the last two arguments repeat the unit
                    // price and offer price.
                    cartRepository.insertItem(maxId, selectedItem.getId().intValue(), selectedItem.getName(), selectedItem.getImageUrl(), selectedItem.getProductItemPrices().get(0).getPrice(), selectedItem.getProductItemPrices().get(0).getOfferPrice(), selectedItem.getProductItemPrices().get(0).getId().intValue(), selectedItem.getProductItemPrices().get(0).getCurrancyDisplayName(), selectedItem.getProductItemPrices().size() > 1 ? selectedItem.getProductItemPrices().get(0).getSize() : "", selectedItem.getBrandId(), selectedItem.getCategoryId().intValue(), selectedItem.getBrandName(), "", 1, selectedItem.getHasOptions(), selectedItem.getProductItemPrices().get(0).getPrice(), selectedItem.getProductItemPrices().get(0).getOfferPrice());
                }
            }
        });
    }
}
