/*
 * Shows a paged list of branches for merchant 1, fetched with Retrofit, and opens BranchDetails
 * for a tapped row. onCreate asks for page 1, and GetResolver stores that reply in items and
 * builds the adapter. From then on, the adapter calls loadMore when it draws a row near the end.
 * loadMore raises currentPage and sends the next request, and GetLoadMoreResolver appends that
 * page to the same list and redraws. A spinner shows during each request and is hidden by the
 * callback, or by the delayed runnable after 7 seconds if no reply arrives.
 */
package com.torremex.www.naturallooks.branches;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.restful.ErrorUtils;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.utils.Connectivity;
import com.torremex.www.naturallooks.utils.CustomExceptionHandler;
import com.torremex.www.naturallooks.utils.GlobalConstants;
import com.torremex.www.naturallooks.utils.UiConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Branches extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private Intent myIntent;
    private Toolbar toolbar;
    private MaterialMenuDrawable materialMenu;
    private ProgressBar progressBar;

    /**
     * One callback instance per kind of request: getResolver handles only the first page, and
     * getLoadMoreResolver handles every later page.
     */
    private GetResolver getResolver = new GetResolver();
    private GetLoadMoreResolver getLoadMoreResolver = new GetLoadMoreResolver();
    /**
     * items keeps the first page's object, and its branch list grows as later pages are appended
     * into it; the adapter draws that list and onItemClick indexes it. newleyItems holds only the
     * most recent extra page.
     */
    private BranchesListItems items, newleyItems;
    private ListView listview;
    private BranchesListAdapter adapter;
    /**
     * Blocks a second page request while one is running. It stays true once a page comes back
     * empty, which ends paging; a failed or offline request clears it and takes the page back.
     */
    private boolean relatedLoading;
    /**
     * merchantId stays 1 and is sent with every request; currentPage is the page most recently
     * asked for.
     */
    private int merchantId = 1, currentPage = 1;

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(Branches.this, Branches.class, "Branches"));
        setContentView(R.layout.branches);

        listview = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        progressBar.setVisibility(View.VISIBLE);
        // If no reply comes within 7 seconds the spinner is hidden anyway; each callback removes
        // this post so it cannot fire late.
        handler.postDelayed(runnable, 7000L);

        toolbar = findViewById(R.id.toolbar);
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorAccent, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Only "ar" and "en" set the icon's direction; any other value, or null, leaves the
        // drawable's default.
        if (GlobalConstants.UserLanguage != null)
        {
            // Rtl/Ltr
            if (GlobalConstants.UserLanguage.equals("ar"))
            {
                materialMenu.setRTLEnabled(true);
            }
            else if (GlobalConstants.UserLanguage.equals("en"))
            {
                materialMenu.setRTLEnabled(false);
            }
        }

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(getResources().getString(R.string.OurBranches_st));
        }

        getData();

        listview.setOnItemClickListener(this);
    }


    private void getData() {
        // Asks for page 1 here, since currentPage has not moved yet; the reply goes to
        // getResolver.
        RetrofitClient.getInstance(this).getAPIWorker().getBranchesByBrandId(merchantId, currentPage).enqueue(getResolver);
    }


    /**
     * Needs items and its branch list set. The first call creates the adapter over that list;
     * later calls pass the same, now longer, list to restart so the rows redraw.
     */
    private void setAdapterList() {
        if (adapter == null) {
            adapter = new BranchesListAdapter(this, R.layout.branches_items, items.getBranchModel(), this);
            listview.setAdapter(adapter);
        } else
            adapter.restart(items.getBranchModel());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // i indexes the same list the adapter draws, so the extras come from the tapped row.
        myIntent = new Intent(this, BranchDetails.class);
        myIntent.putExtra("Title", items.getBranchModel().get(i).getName());
        myIntent.putExtra("id", items.getBranchModel().get(i).getId());
        startActivity(myIntent);
    }


    private class GetResolver implements Callback<BranchesListItems> {

        @Override
        public void onResponse(Call<BranchesListItems> call, Response<BranchesListItems> response) {
            handler.removeCallbacks(runnable);
            progressBar.setVisibility(View.GONE);

            // A successful body with a null or empty branch list creates no adapter, so loadMore
            // is never called and paging never starts.
            if (response.body() != null) {
                items = response.body();
                if (items.getIsSucceeded()) {
                    if (items.getBranchModel() != null && items.getBranchModel().size() > 0)
                        setAdapterList();

                } else {
                    // Shows the first listed error's code and message; with no errors listed it
                    // falls back to code 9001 with no message.
                    if (response.body().getErrors() != null && response.body().getErrors().size() > 0) {
                        ErrorUtils.showErrorDialog(new WeakReference<Context>(Branches.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                    } else
                        ErrorUtils.showErrorDialog(new WeakReference<Context>(Branches.this), 9001, null);
                }
            } else
                ErrorUtils.parseError(response, new WeakReference<Context>(Branches.this));

        }

        @Override
        public void onFailure(Call<BranchesListItems> call, Throwable t) {
            handler.removeCallbacks(runnable);
            progressBar.setVisibility(View.GONE);
            // A network failure gets the same fallback dialog; the request is not retried.
            ErrorUtils.showErrorDialog(new WeakReference<Context>(Branches.this), 9001, null);
        }
    }


    // Called by the adapter when the list nears its end; fetches the next page
    public void loadMore() {
        // Example: with 10 rows, drawing position 8 or 9 calls this; the first call moves
        // currentPage from 1 to 2 and sets the flag, so the second returns here.
        if (relatedLoading) return;

        relatedLoading = true;
        currentPage++;
        if (Connectivity.isConnected(Branches.this)) {
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 7000L);
            RetrofitClient.getInstance(this).getAPIWorker().getBranchesByBrandId(merchantId, currentPage).enqueue(getLoadMoreResolver);
        } else {
            // Offline nothing is asked, so the same page is asked for at the next call.
            relatedLoading = false;
            currentPage--;
        }
    }

    private class GetLoadMoreResolver implements Callback<BranchesListItems> {

        @Override
        public void onResponse(Call<BranchesListItems> call, Response<BranchesListItems> response) {
            handler.removeCallbacks(runnable);

            if (response.body() != null) {
                newleyItems = response.body();
                if (newleyItems != null) {
                    // isSucceeded is not checked here; any body with at least one branch is
                    // appended. items is already set because the adapter that calls loadMore
                    // exists only after the first page stored it.
                    if (newleyItems.getBranchModel() != null && newleyItems.getBranchModel().size() >= 1) {
                        relatedLoading = false;
                        items.getBranchModel().addAll(newleyItems.getBranchModel());
                        setAdapterList();
                    } else
                        relatedLoading = true;

                    // The spinner is hidden here only on the non-null body path; the else branch
                    // hides it itself.
                    progressBar.setVisibility(View.GONE);
                }

            } else {
                // An error status: the same page is asked for at the next call.
                relatedLoading = false;
                currentPage--;
                progressBar.setVisibility(View.GONE);
                ErrorUtils.parseError(response, new WeakReference<Context>(Branches.this));
            }

        }

        @Override
        public void onFailure(Call<BranchesListItems> call, Throwable t) {
            handler.removeCallbacks(runnable);
            relatedLoading = false;
            // Stepping the page back means the next loadMore asks for the page that failed.
            currentPage--;
            progressBar.setVisibility(View.GONE);
            ErrorUtils.showErrorDialog(new WeakReference<Context>(Branches.this), 9001, null);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so view inflation in this activity passes through
        // it.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
