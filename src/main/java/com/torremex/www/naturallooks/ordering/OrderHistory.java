/*
 * Shows the signed-in user's past orders, page by page, in a pull-to-refresh list and lets each be
 * viewed, rated or reordered. getHistoryData loads page one into items, loadMore appends later
 * pages to it, and onRefresh or an OK result from the details or rating screen resets paging and
 * reloads page one. Each page's dates are reformatted by setCorrectTimeZone before rows show.
 * Reordering asks for confirmation, clears the local cart, fetches the order's lines, writes them
 * and their options into the cart and opens CartActivity. A shared runnable hides the progress bar
 * 7000 ms after a request starts unless a callback removes it.
 */
package com.torremex.www.naturallooks.ordering;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.items.OrderHistoryItems;
import com.torremex.www.naturallooks.items.ReorderModel;
import com.torremex.www.naturallooks.rateing.RateOrderActivity;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.roomdatabase.CartItemOption;
import com.torremex.www.naturallooks.roomdatabase.CartRepository;
import com.torremex.www.naturallooks.utils.Connectivity;
import com.torremex.www.naturallooks.utils.DateHelper;
import com.torremex.www.naturallooks.utils.Dialogs;
import com.torremex.www.naturallooks.utils.UiConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderHistory extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OrderHistoryAdapter.OnCustomListClicked {

    private Activity activity;
    /**
     * The current order list: replaced by each page-one load, grown in place by loadMore, and read
     * by position when a row is clicked.
     */
    private OrderHistoryItems items;
    private ListView listview;
    private TextView emptyText;
    private OrderHistoryAdapter adapter;
    private boolean relatedLoading;
    /**
     * The last page requested; loadMore raises it before asking and lowers it again if that
     * request fails.
     */
    private int currentPage = 1;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Used only to post and remove runnable, so removeCallbacks on it cancels exactly the progress
     * timeout.
     */
    private final Handler handler = new Handler();
    private final Runnable runnable;
    /**
     * Set by onClickReorder and read later by getReorderData, once the dialog is confirmed and the
     * cart cleared.
     */
    int reorderId;

    private ReorderModel reorderModel;

    /**
     * One request code for both the details and rating screens, so an OK result from either
     * reloads the list.
     */
    private final int RateFlag = 7;

    {
        // Hides the progress bar once the loading timeout has passed
        runnable = new Runnable() {
            @Override
            public void run() {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        };
    }

    public OrderHistory() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_order_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are looked up first because getHistoryData and its callbacks use them.
        if (isAdded()) {
            initControls(view);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
            getHistoryData();
        }
    }

    public void getHistoryData() {
        // Without a session token no request is made; any pending timeout is cancelled and the
        // empty text shows the OrdersHistoryRegestir_st message instead of the empty-list one.
        if (UtilityHelper.getSessionToken(activity) == null) {
            handler.removeCallbacks(runnable);
            progressBar.setVisibility(View.GONE);
            swipeContainer.setRefreshing(false);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getResources().getString(R.string.OrdersHistoryRegestir_st));
            return;
        }
        // Restores the empty-list message in case an earlier call without a session replaced it.
        emptyText.setText(getResources().getString(R.string.OrdersHistoryEmpty_st));
        if (Dialogs.isConnectedDialog(activity, true)) {

            swipeContainer.setRefreshing(true);
            progressBar.setVisibility(View.VISIBLE);
            // If no response arrives within 7000 ms, runnable hides the bar; both callbacks remove
            // it first so it cannot fire later.
            handler.postDelayed(runnable, 7000);

            RetrofitClient
                    .getInstance(activity)
                    .getAPIWorker()
                    .getOrderHistory(currentPage)
                    .enqueue(new Callback<OrderHistoryItems>() {
                        @Override
                        public void onResponse(@NonNull Call<OrderHistoryItems> call, @NonNull Response<OrderHistoryItems> response) {
                            // Every callback first cancels the timeout and stops both spinners,
                            // whatever the outcome.
                            handler.removeCallbacks(runnable);
                            progressBar.setVisibility(View.GONE);
                            swipeContainer.setRefreshing(false);

                            // A null body changes nothing; a non-empty page replaces items and the
                            // adapter's list, while an empty one only shows the empty text.
                            if (response.body() != null) {
                                items = response.body();
                                if (items.getUserOrderModel() != null && items.getUserOrderModel().size() > 0) {
                                    emptyText.setVisibility(View.GONE);
                                    items = setCorrectTimeZone(items);
                                    setAdapterList();
                                } else {
                                    emptyText.setVisibility(View.VISIBLE);

                                }

                            }

                        }

                        @Override
                        public void onFailure(@NonNull Call<OrderHistoryItems> call, @NonNull Throwable t) {
                            handler.removeCallbacks(runnable);
                            progressBar.setVisibility(View.GONE);
                            swipeContainer.setRefreshing(false);
                            // A failed page-one request keeps whatever rows were already shown and
                            // only reports an error.
                            Toast.makeText(activity, activity.getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
    private void setAdapterList() {

        // The first load creates and attaches the adapter; later loads hand it the new list
        // through restart.
        if (adapter == null) {
            adapter = new OrderHistoryAdapter(activity, R.layout.order_history_items, items.getUserOrderModel(), this);
            listview.setAdapter(adapter);
        } else adapter.restart(items.getUserOrderModel());
        
        // The listener is set on every call, on a new or reused adapter alike.
        adapter.setListener(this);
    }

    private void initControls(View view) {
        listview = view.findViewById(R.id.listview);

        progressBar = view.findViewById(R.id.progressBar);
        emptyText = view.findViewById(R.id.emptyText);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(this);
    }


    /**
     * relatedLoading blocks overlapping page requests. It returns to false when a non-empty page
     * arrives, a page request fails or the list reloads from page 1, so an empty page stops paging
     * until then.
     */
    public void loadMore() {
        if (relatedLoading) return;
        if (Connectivity.isConnected(activity)) {
            relatedLoading = true;
            // The number rises before the request is sent and both failure paths subtract it
            // again, e.g. from 2 back to 1.
            currentPage  += 1;
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 7000);
            swipeContainer.setRefreshing(true);


            RetrofitClient
                    .getInstance(activity)
                    .getAPIWorker()
                    .getOrderHistory(currentPage)
                    .enqueue(new Callback<OrderHistoryItems>() {
                        @Override
                        public void onResponse(@NonNull Call<OrderHistoryItems> call, @NonNull Response<OrderHistoryItems> response) {
                            handler.removeCallbacks(runnable);
                            swipeContainer.setRefreshing(false);
                            progressBar.setVisibility(View.GONE);
                            if (response.body() != null) {
                                OrderHistoryItems nextPage = response.body();
                                // An empty page leaves relatedLoading true, so paging stays
                                // blocked, and currentPage stays on that empty page's number.
                                if (nextPage.getUserOrderModel() != null && nextPage.getUserOrderModel().size() >= 1) {
                                    relatedLoading = false;
                                    nextPage = setCorrectTimeZone(nextPage);
                                    // Appends the new page to items, so page one must already have
                                    // loaded; setAdapterList then hands the grown list to the
                                    // adapter.
                                    items.getUserOrderModel().addAll(nextPage.getUserOrderModel());

                                    if (items.getUserOrderModel() != null && items.getUserOrderModel().size() > 0)
                                    setAdapterList();

                                } else {

                                    // No more pages: block further loading
                                    relatedLoading = true;

                                }

                            } else {
                                // A failed page is asked for again on the next scroll
                                currentPage -= 1;
                                relatedLoading = false;
                            }


                        }

                        @Override
                        public void onFailure(@NonNull Call<OrderHistoryItems> call, @NonNull Throwable t) {
                            handler.removeCallbacks(runnable);
                            swipeContainer.setRefreshing(false);
                            progressBar.setVisibility(View.GONE);
                            currentPage -= 1;
                            relatedLoading = false;
                        }
                    });

        }

    }

    @Override
    public void onRefresh() {
        if (Connectivity.isConnected(activity)) {
            // A refresh starts over from page one and re-enables paging even after an empty page
            // blocked it; offline, it only stops the spinner.
            currentPage = 1;
            relatedLoading = false;
            getHistoryData();
        } else
            swipeContainer.setRefreshing(false);
    }

    /**
     * Rewrites each order's creation and delivery date strings in place as a date, a space and a
     * time from DateHelper, then returns the same object; each page goes through it once, as it
     * arrives.
     */
    private OrderHistoryItems setCorrectTimeZone(OrderHistoryItems items) {

        if (items.getUserOrderModel() != null && items.getUserOrderModel().size() > 0) {
            for (int i = 0; i < items.getUserOrderModel().size(); i++) {
                items.getUserOrderModel().get(i).setCreationDate(DateHelper.setCorrectDate(items.getUserOrderModel().get(i).getCreationDate()) + " " + DateHelper.setCorrectTimeZone(items.getUserOrderModel().get(i).getCreationDate()));
                items.getUserOrderModel().get(i).setDeliveryDate(DateHelper.setCorrectDate(items.getUserOrderModel().get(i).getDeliveryDate()) + " " + DateHelper.getDeliveryTime(items.getUserOrderModel().get(i).getDeliveryDate()));

            }

        }
        return items;

    }

    @Override
    public void OnClickViewOrder(int position) {
        Intent orderDetails = new Intent(activity, OrderDetails.class);
        // Both the details and rating screens receive the order id under the extra key "Id".
        orderDetails.putExtra("Id", items.getUserOrderModel().get(position).getId());
        startActivityForResult(orderDetails,RateFlag);
    }

    @Override
    public void OnClickRateOrder(int position) {
        Intent rateOrder = new Intent(activity, RateOrderActivity.class);
        rateOrder.putExtra("Id", items.getUserOrderModel().get(position).getId());
        startActivityForResult(rateOrder,RateFlag);

    }

    @Override
    public void onClickReorder(int position) {

        // The id is kept in a field because it is needed only after the dialog is confirmed.
        reorderId = items.getUserOrderModel().get(position).getId() ;
        Reorder();


    }

    private void Reorder() {

        // Only the positive button continues; cancel just closes the dialog and leaves the cart
        // untouched.
        new MaterialDialog.Builder(activity)
                .title(activity.getResources().getString(R.string.Reorder_st))
                .content(activity.getResources().getString(R.string.ReorderDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .negativeText(R.string.cancel_st)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    deleteOrderFromDataBase();

                }).show();

    }

    private void deleteOrderFromDataBase() {
        progressBar.setVisibility(View.VISIBLE);
        handler.postDelayed(runnable, 7000);
        CartRepository cartRepository = new CartRepository(activity);
        // Empties the local cart and its options so the reordered lines replace, rather than add
        // to, what was there.
        cartRepository.deleteCartAndOptions();

        // The fetch starts on a fixed 2500 ms delay, not on completion of the delete; the inserts
        // below follow only after it.
        new Handler().postDelayed(() -> getReorderData(), 2500);
    }

    private void getReorderData() {
        if (Dialogs.isConnectedDialog(activity, true)) {

            progressBar.setVisibility(View.VISIBLE);
            // This posts runnable a second time; removeCallbacks in the callbacks drops every
            // pending post of it.
            handler.postDelayed(runnable, 7000);

            RetrofitClient
                    .getInstance(activity)
                    .getAPIWorker()
                    .reOrder(reorderId)
                    .enqueue(new Callback<ReorderModel>() {
                        @Override
                        public void onResponse(@NonNull Call<ReorderModel> call, @NonNull Response<ReorderModel> response) {
                            handler.removeCallbacks(runnable);
                            progressBar.setVisibility(View.GONE);

                            CartRepository cartRepository = new CartRepository(activity);


                            reorderModel = response.body();

                            // A null body or data list shows an error and writes nothing, so the
                            // cart stays empty after the earlier delete.
                            if (reorderModel == null || reorderModel.getData() == null) {
                                Toast.makeText(activity, activity.getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Lines are numbered from 1 by position, and that number is both the
                            // item's first insertItem argument and each of its options' item
                            // unique id, which ties options to their line: the third line and all
                            // its options get 3.
                            for (int i = 0; i < reorderModel.getData().size(); i++) {


                                // Options are written only for lines flagged as having them.
                                if (reorderModel.getData().get(i).getHasOptions()){
                                    for (int j = 0; j <reorderModel.getData().get(i).getReorderOptionItems().size(); j++) {
                                        CartItemOption itemOption = new CartItemOption();

                                        itemOption.setOptionId(reorderModel.getData().get(i).getReorderOptionItems().get(j).getId());
                                        itemOption.setName(reorderModel.getData().get(i).getReorderOptionItems().get(j).getName());
                                        itemOption.setPrice(reorderModel.getData().get(i).getReorderOptionItems().get(j).getItemTotalPrice());
                                        itemOption.setParentId(reorderModel.getData().get(i).getReorderOptionItems().get(j).getOptionId());
                                        itemOption.setParentName(reorderModel.getData().get(i).getReorderOptionItems().get(j).getOptionName());
                                        itemOption.setItemUniqueId(i + 1);

                                        cartRepository.insertOption(itemOption);

                                    }
                                }

                                // A missing or empty price name is stored as an empty string
                                // rather than null.
                                String priceName = "";

                                if (reorderModel.getData().get(i).getPriceName() != null&& !reorderModel.getData().get(i).getPriceName().isEmpty()){
                                    priceName = reorderModel.getData().get(i).getPriceName();
                                }

                                // Each line is inserted after its options, under the same
                                // position-based number.
                                cartRepository.insertItem(i + 1, reorderModel.getData().get(i).getId(), reorderModel.getData().get(i).getName(),
                                        reorderModel.getData().get(i).getUrl(),
                                        reorderModel.getData().get(i).getPrice(),
                                        reorderModel.getData().get(i).getOfferPrice(),
                                        reorderModel.getData().get(i).getPriceId(), reorderModel.getData().get(i).getCurrencyAbbreviation()
                                        , priceName,
                                        reorderModel.getData().get(i).getBrandId(),
                                        reorderModel.getData().get(i).getCategoryId(),
                                        reorderModel.getData().get(i).getBrandName(),
                                        reorderModel.getData().get(i).getInstructions(), reorderModel.getData().get(i).getQuantity(),
                                        reorderModel.getData().get(i).getHasOptions(),
                                        reorderModel.getData().get(i).getNoneOfferTotalPrice(),
                                        reorderModel.getData().get(i).getItemTotalPrice()
                                );

                            }


                            // The cart opens 1000 ms after the inserts are issued;
                            // REORDER_TO_FRONT brings an existing cart screen forward instead of
                            // stacking a new one.
                            new Handler().postDelayed(() -> {
                                handler.removeCallbacks(runnable);
                                progressBar.setVisibility(View.GONE);

                                Intent intent = new Intent(activity, CartActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                activity.startActivity(intent);
                            }, 1000);




                        }

                        @Override
                        public void onFailure(@NonNull Call<ReorderModel> call, @NonNull Throwable t) {
                            handler.removeCallbacks(runnable);
                            progressBar.setVisibility(View.GONE);
                            // On failure the cart stays empty, since the delete has already run.
                            Toast.makeText(activity, activity.getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                        }
                    });

        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Below API 23 this overload also records the activity; both paths store the context only
        // when it is an Activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) onAttachToContext(activity);
    }

    protected void onAttachToContext(Context context) {

        // A non-Activity context leaves activity as it was.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only an OK result from the details or rating screen reloads the list from page one with
        // paging re-enabled.
        if (requestCode == RateFlag && resultCode == Activity.RESULT_OK) {
            currentPage = 1;
            relatedLoading = false;
            getHistoryData();

        }
    }
}
