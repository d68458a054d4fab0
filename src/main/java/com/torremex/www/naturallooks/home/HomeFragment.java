/*
 * A fragment that loads the slider and root categories in one request and shows them in a vertical
 * RecyclerView through HomeModelAdapter. A spinner is visible while the request runs. The callback
 * hides it, or the delayed runnable does so after 15 seconds. activity is captured in onAttach and
 * is used for the views, the request and the adapter.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.home.adapters.HomeModelAdapter;
import com.torremex.www.naturallooks.items.HomeModel;
import com.torremex.www.naturallooks.restful.ErrorUtils;
import com.torremex.www.naturallooks.restful.RetrofitClient;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {

    private Activity activity;
    private RecyclerView homeRecyclerView;
    private LinearLayoutManager homeLayoutManager;

    private HomeModelAdapter parentAdapter;

    private HomeModel homeModel;

    private ProgressBar progressBar;

    private Handler handler = new Handler();
    /**
     * Fallback that hides the spinner; each callback removes its post.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views are looked up only while the fragment is added; activity must already be set
        // by onAttach.
        if (isAdded()) {

            homeRecyclerView = view.findViewById(R.id.homeRecyclerView);
            progressBar = view.findViewById(R.id.progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
        }

        // getHomeData uses the progressBar and activity set above.
        getHomeData();
    }


    private void getHomeData() {
        progressBar.setVisibility(View.VISIBLE);
        handler.postDelayed(runnable, 15000L);

        // Arguments 1 and 9 are passed as they are; the callbacks run on the main thread, so the
        // views can be touched directly.
        RetrofitClient.getInstance(activity).getAPIWorker().getSliderAndRootCategories(1, 9).enqueue(new Callback<HomeModel>() {
            @Override
            public void onResponse(Call<HomeModel> call, Response<HomeModel> response) {
                progressBar.setVisibility(View.GONE);
                handler.removeCallbacks(runnable);

                progressBar.setVisibility(View.GONE);
                // A 2xx reply is handled below. parseError runs for a 2xx reply with no body and
                // for any other status.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getIsSucceeded()) {
                            homeModel = response.body();
                            initRecycler();
                        } else {
                            // Shows the first listed error's code and message from a body that
                            // reports failure.
                            ErrorUtils.showErrorDialog(new WeakReference<Context>(activity), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                        }
                    } else
                        ErrorUtils.parseError(response, new WeakReference<Context>(activity));
                } else
                    ErrorUtils.parseError(response, new WeakReference<Context>(activity));
            }

            @Override
            public void onFailure(Call<HomeModel> call, Throwable t) {
                // On failure only the spinner is hidden; no dialog is shown.
                progressBar.setVisibility(View.GONE);
                handler.removeCallbacks(runnable);

                progressBar.setVisibility(View.GONE);
            }
        });


    }


    private void initRecycler() {
        // Each call builds a new adapter and layout manager, replacing any list shown before.
        parentAdapter = new HomeModelAdapter(activity, homeModel);
        homeLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        homeRecyclerView.setLayoutManager(homeLayoutManager);
        homeRecyclerView.setItemAnimator(new DefaultItemAnimator());
        homeRecyclerView.setAdapter(parentAdapter);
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

    protected void onAttachToContext(Context context) {
        // Only an Activity is kept; any other context leaves the field unchanged.
        if (context instanceof Activity)
            activity = (Activity) context;
    }
}
