/*
 * Loads the target of a notification or advertisement and opens the matching screen. Constructing
 * the object starts the work at once: it shows a loading dialog, sets a 10-second timeout on a
 * Handler, and enqueues getProductAllData with the given type and id. Whichever comes first of the
 * response, the failure or the timeout dismisses the loading dialog. A successful response then
 * starts a brand, category or product screen chosen by type. The context must be an Activity,
 * because it is cast to Activity for the dialogs.
 */
package com.torremex.www.naturallooks.restful;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.torremex.www.naturallooks.addToBasket.AddToBasketPager;
import com.torremex.www.naturallooks.advertize.NotificationAdvertiseModel;
import com.torremex.www.naturallooks.items.ProductItems;
import com.torremex.www.naturallooks.items.ProductsItems;
import com.torremex.www.naturallooks.ordering.ItemsListActivity;
import com.torremex.www.naturallooks.ordering.SubCategory;
import com.torremex.www.naturallooks.products.PagerActivity;
import com.torremex.www.naturallooks.utils.Dialogs;
import com.torremex.www.naturallooks.utils.UiConstants;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetProductFullDetails {

    /**
     * The context is taken from the weak reference once and then held strongly for the whole life
     * of this object. If the reference was already cleared, this field is null.
     */
    private Context context;
    private int type;
    private int id;
    private MaterialDialog loading;

    public GetProductFullDetails(WeakReference<Context> weakReferenceContext, final int type, final int id) {
        this.context = weakReferenceContext.get();
        this.type = type;
        this.id = id;
        // The request starts inside the constructor. Field initializers run before the constructor
        // body, so handler and runnable already exist when getProductFullDetails posts the
        // timeout.
        getProductFullDetails();

    }

    /**
     * new Handler() binds to the Looper of the thread that creates the object, so the object must
     * be created on a thread that has a Looper, and the timeout runs on that thread.
     */
    private Handler handler = new Handler();

    // Request timeout: hide the loading dialog and report no connection.
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();
            }
            // This runs 10000 ms after the request starts, unless onResponse or onFailure removes
            // it first.
            Dialogs.notConnectedDialog(new WeakReference<>((Activity) context), false);

        }
    };

    private void getProductFullDetails() {

        loading = Dialogs.initLoadingDialog((Activity) context);
        loading.show();
        // Both callbacks remove this runnable as their first step, so the no-connection dialog
        // appears only if neither callback has run within 10 seconds.
        handler.postDelayed(runnable, 10000);


        Call<NotificationAdvertiseModel> getProductFullDetailsCall = RetrofitClient.getInstance(context).getAPIWorker().getProductAllData(type, id);

        getProductFullDetailsCall.enqueue(new Callback<NotificationAdvertiseModel>() {
            @Override
            public void onResponse(Call<NotificationAdvertiseModel> call, Response<NotificationAdvertiseModel> response) {
                // The timeout is cancelled before anything else so that the no-connection dialog
                // cannot appear after a reply has arrived.
                handler.removeCallbacks(runnable);
                if (loading != null) {
                    loading.dismiss();
                }
                // A null body, as with any non-2xx status, or IsSucceeded false stops here: the
                // loading dialog is already dismissed and nothing else is shown.
                if (response.body() != null && response.body().getIsSucceeded()) {

                    NotificationAdvertiseModel model = response.body();

                    // Any type other than the brand, category or product view does nothing.
                    switch (type) {
                        // brand
                        case UiConstants.NotificationTriggerType.BrandViewNotification:

                            if (model.getBrandModel() != null) {
                                Intent categoryIntent = new Intent(context, PagerActivity.class);
                                categoryIntent.putExtra("isRoot", true);
                                categoryIntent.putExtra("id", model.getBrandModel().getId());
                                context.startActivity(categoryIntent);
                            }
                            break;
                        // category
                        case UiConstants.NotificationTriggerType.CategoryViewNotification:

                            // The brand model and the category model must both be present,
                            // although only category fields are passed on. getHasSubCategory
                            // chooses SubCategory over ItemsListActivity.
                            if (model.getBrandModel() != null && model.getCategoryModel()!=null) {
                                Intent subCatIntent;
                                if (model.getCategoryModel().getHasSubCategory()) {
                                    subCatIntent = new Intent(context, SubCategory.class);
                                } else {
                                    subCatIntent = new Intent(context, ItemsListActivity.class);
                                }
                                subCatIntent.putExtra("Title", model.getCategoryModel().getName());
                                subCatIntent.putExtra("id", model.getCategoryModel().getId());
                                context.startActivity(subCatIntent);
                            }
                            break;

                        // product
                        case UiConstants.NotificationTriggerType.ProductViewNotification:

                            if (model.getBrandModel() != null && model.getCategoryModel() != null && model.getProductItemModel()!=null) {
                                Intent addToBasketIntent = new Intent(context, AddToBasketPager.class);

                                // The target screen expects a serialized ProductsItems list and a
                                // position. So the single product is wrapped in a one-item list
                                // with a total of 1, and position 0 points at that item.
                                List<ProductItems> items = new ArrayList<>();
                                ProductItems itemsModel = new ProductItems();
                                itemsModel.setCategoryId(model.getProductItemModel().getCategoryId());
                                itemsModel.setDescription(model.getProductItemModel().getDescription());
                                itemsModel.setId(model.getProductItemModel().getId());
                                itemsModel.setName(model.getProductItemModel().getName());
                                items.add(itemsModel);

                                ProductsItems productsItems = new ProductsItems();
                                productsItems.setProductItems(items);
                                productsItems.setTotalNumberofResult(1);
                                productsItems.setIsSucceeded(true);

                                addToBasketIntent.putExtra("itemsObject", new Gson().toJson(productsItems));
                                addToBasketIntent.putExtra("position", 0);
                                addToBasketIntent.putExtra("CategoryName", model.getCategoryModel().getName());
                                addToBasketIntent.putExtra("selectedBrandName", model.getBrandModel().getName());
                                addToBasketIntent.putExtra("selectedBrandId", model.getBrandModel().getId());
                                addToBasketIntent.putExtra("categoryId",model.getCategoryModel().getId());
                                context.startActivity(addToBasketIntent);
                            }

                            break;

                    }

                }
            }

            @Override
            public void onFailure(Call<NotificationAdvertiseModel> call, Throwable t) {
                handler.removeCallbacks(runnable);
                if (loading != null) {
                    loading.dismiss();
                }
                // Only an IOException shows the no-connection dialog; any other throwable only
                // dismisses the loading dialog.
                if (t instanceof IOException) {
                    Dialogs.notConnectedDialog(new WeakReference<>((Activity) context), false);

                }
            }
        });


    }
}
