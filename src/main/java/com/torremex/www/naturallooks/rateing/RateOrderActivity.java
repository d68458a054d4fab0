/*
 * Lets the user rate one order per category and leave feedback, then posts the result. onCreate
 * runs its steps in a set order: the locale first so the layout inflates in the chosen language,
 * then the order id from the intent, the views, the category request and the button handler.
 * Categories come from the server, each preset to 5, and RatingAdapter writes the user's changes
 * back into those models, which setRateUsEntity later reads into a JSON body. A shared 10-second
 * runnable closes the loading dialog and finishes the activity if either request gets no answer.
 */
package com.torremex.www.naturallooks.rateing;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.naturallooks.BaseActivity;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.items.DataResponse;
import com.torremex.www.naturallooks.restful.ErrorUtils;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.utils.Dialogs;
import com.torremex.www.naturallooks.utils.GlobalConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import java.lang.ref.WeakReference;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RateOrderActivity extends BaseActivity {

    /**
     * Order id from the "Id" extra, 0 when absent; sent as "Id" in the rating body.
     */
    private int                     id;
    private Button                  RateButton;
    private AutoCompleteTextView    FeedBackEdit;
    /**
     * Loading dialog for whichever request is running; replaced on each request.
     */
    MaterialDialog                  loading;

    /**
     * Categories from the server; their rates are edited in place by RatingAdapter.
     */
    private RateCategoriesModel items;
    private ListView rateListView;
    private RatingAdapter ratingAdapter;

    /**
     * Both requests post this same runnable and remove it in each callback, so it only fires when
     * an answer takes over 10 s, and then it closes the screen.
     */
    final Handler                   handler = new Handler();
    final Runnable                  runnable =  new Runnable() {
        public void run() {
            if (loading != null)
                loading.dismiss();
            finish();
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setAppLanguage();
        getIntentData();
        initUI();
        getRateCategories();
        setEvents();
    }

    /**
     * Only "ar" and "en" change the locale; a null or any other stored value leaves the current
     * one.
     */
    private void setAppLanguage() {

        GlobalConstants.UserLanguage    =   UtilityHelper.getPref("UserLanguage", this);
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                Locale locale           =   new Locale("ar");
                Locale.setDefault       (locale);
                Configuration config    =   new Configuration();
                config.locale           =   locale;
                getResources().updateConfiguration(config, null);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                Locale locale           =   new Locale("en");
                Locale.setDefault       (locale);
                Configuration config    =   new Configuration();
                config.locale           =   locale;
                getResources().updateConfiguration(config, null);
            }
        }
    }

    private void getRateCategories(){

        // Nothing is requested when Dialogs.isConnectedDialog returns false, and the list stays
        // empty.
        if (Dialogs.isConnectedDialog(this, false)) {

            loading =   Dialogs.initLoadingDialog(this);
            loading.show();

            handler.postDelayed(runnable, 10 * 1000);

            Call<RateCategoriesModel> rateCategoriesCall = RetrofitClient.getInstance(this).getAPIWorker()
                    .getOrderRateCategories();

            rateCategoriesCall.enqueue(new Callback<RateCategoriesModel>() {
                @Override
                public void onResponse(Call<RateCategoriesModel> call, Response<RateCategoriesModel> response) {
                    handler.removeCallbacks(runnable);

                    if (loading != null)
                        loading.dismiss();

                    // A null body, or a missing or empty category list, leaves nothing to rate, so
                    // the screen closes.
                    if (response.body() != null) {
                        items = response.body();
                        if (items.getOrderRateCategoryList() != null && items.getOrderRateCategoryList().size() > 0) {

                            // Every category starts at 5, so a bar the user never touches still
                            // sends a rate.
                            for (int i = 0; i < items.getOrderRateCategoryList().size(); i++)
                                items.getOrderRateCategoryList().get(i).setRate(5f);

                            setAdapterList();
                        } else
                            finish();
                    } else {
                        finish();
                    }
                }
                @Override
                public void onFailure(Call<RateCategoriesModel> call, Throwable t) {
                    handler.removeCallbacks(runnable);

                    if (loading != null)
                        loading.dismiss();
                    // A failed load also closes the screen.
                    finish();
                }
            });
        }
    }

    /**
     * The first call creates the adapter; a later one hands the new list to restart.
     */
    private void setAdapterList(){

        if (ratingAdapter == null){

            ratingAdapter   =   new RatingAdapter(this, R.layout.rate_items, items.getOrderRateCategoryList());
            rateListView.setAdapter(ratingAdapter);
        }else {

            ratingAdapter.restart(items.getOrderRateCategoryList());
        }
    }

    private void setEvents(){

        RateButton.setOnClickListener(v -> {
            if (Dialogs.isConnectedDialog( this, false)){

                loading         =   Dialogs.initLoadingDialog( this);
                loading.show();
                handler.postDelayed(runnable, 10 * 1000);

                // Built from items, so it needs the categories to have loaded; it is null if
                // building the JSON fails.
                RequestBody body  =   setRateUsEntity(id);

                Call<DataResponse> rateUsCall =   RetrofitClient.getInstance( this)
                        .getAPIWorker().rateOrderDetails(body);

                rateUsCall.enqueue(new Callback<DataResponse>() {
                    @Override
                    public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                        handler.removeCallbacks(runnable);

                        if (loading != null && loading.isShowing())
                            loading.dismiss();

                        if (response.body() != null){

                            // Success reports RESULT_OK to the caller and closes; a refused rating
                            // shows the first error from the body and stays open.
                            if (response.body().getIsSucceeded()){

                                Toast.makeText( RateOrderActivity.this,
                                        getResources().getString(R.string.ThankyouforratingUs_st),
                                        Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK);
                                finish();
                            }else {

                                ErrorUtils.showErrorDialog(new WeakReference<>( RateOrderActivity.this), response.body().getErrors().get(0).getErrorCode()
                                        , response.body().getErrors().get(0).getErrorMessage());
                            }
                        }else {

                            // A null body, e.g. from an HTTP error status, goes to
                            // ErrorUtils.parseError.
                            ErrorUtils.parseError(response, new WeakReference<>( RateOrderActivity.this));
                        }
                    }

                    @Override
                    public void onFailure(Call<DataResponse> call, Throwable t) {
                        handler.removeCallbacks(runnable);

                        if (loading != null && loading.isShowing())
                            loading.dismiss();

                        // A failed call only shows a toast and stays open, so the user can tap
                        // Rate again.
                        Toast.makeText( RateOrderActivity.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void getIntentData(){

        id                      =   getIntent().getIntExtra("Id", 0);
    }

    private void initUI(){

        // Keeps the keyboard closed on entry even though the footer holds a text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_rate_order);
        initControls();

        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.RateOrder_st, null);
        // The back arrow closes the screen without setting a result.
        toolbar.setNavigationOnClickListener((view) -> finish());
    }

    private void initControls(){
        // Toolbar
        toolbar                 =  findViewById(R.id.toolbar);

        rateListView            =   findViewById(R.id.rateListView);
        // The footer holding the feedback field and the Rate button is added before any adapter is
        // set on the list.
        addFooter();
    }

    private void addFooter(){
        LayoutInflater inflater =
                ( LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        View footerView         = inflater.inflate(R.layout.rate_footer, null,false);
        rateListView.addFooterView(footerView);

        FeedBackEdit            =   footerView.findViewById(R.id.FeedBackEdit);
        RateButton              =   footerView.findViewById(R.id.RateButton);

    }

    /**
     * Builds {"Id", "OrderCategoryRate": [{"CategoryId", "Rate"}, ...], "CustomerFeedback"} from
     * the current models, with one array entry per category in list order and the feedback
     * trimmed.
     */
    private RequestBody setRateUsEntity(int id){

        JSONObject body;

        try {
            body                                =   new JSONObject();
            body.put("Id", id);
            JSONArray category                  =    new JSONArray();

            JSONObject categoryModel;
            for (int i = 0; i < items.getOrderRateCategoryList().size(); i++) {
                categoryModel                   =    new JSONObject();
                categoryModel.put("CategoryId", items.getOrderRateCategoryList().get(i).getId());
                categoryModel.put("Rate", items.getOrderRateCategoryList().get(i).getRate());
                category.put(categoryModel);
            }
            body.put("OrderCategoryRate", category);
            body.put("CustomerFeedback", FeedBackEdit.getText().toString().trim());

            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());

        } catch (JSONException ignored) { }

        // Reached only when a JSONException was thrown.
        return null;
    }
}
