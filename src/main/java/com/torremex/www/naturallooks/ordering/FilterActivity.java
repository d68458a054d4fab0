/*
 * Shows a server-fetched list of trademarks that the user can tick, pre-ticks those passed in
 * through the "Filters" extra, and hands the whole list back as the activity result when Done is
 * tapped. onCreate builds the views, reads the incoming selection, starts the request and attaches
 * the click listeners, in that order. The listeners read trademarksModel only when clicked, so
 * they work once the response arrives. trademarksModel holds the list that the recycler shows and
 * that every handler changes. The clear-all button is shown or hidden by animating its layout
 * weight between 0 and 1.
 */
package com.torremex.www.naturallooks.ordering;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.naturallooks.BaseActivity;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.adapters.FilterAdapter;
import com.torremex.www.naturallooks.items.Trademark;
import com.torremex.www.naturallooks.items.TrademarksModel;
import com.torremex.www.naturallooks.restful.ErrorUtils;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.utils.Bungee;
import com.torremex.www.naturallooks.utils.Dialogs;
import com.torremex.www.naturallooks.utils.ItemClickSupport;
import com.torremex.www.naturallooks.utils.ViewWeightAnimationWrapper;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FilterActivity extends BaseActivity
{
    private RecyclerView mRecyclerView;
    private FilterAdapter filterAdapter;
    /**
     * Set from the response body; its trademark list goes to the adapter, and the click handlers
     * change selection flags on those items before calling notifyDataSetChanged.
     */
    private TrademarksModel trademarksModel;
    /**
     * Selection received from the caller; it is used only to match ids when the server list
     * arrives.
     */
    private List<Trademark> filterModelIntent;
    private Button clearAllButton;
    private Button doneButton;
    private ProgressBar progressBar;
    private Handler handler = new Handler();
    /**
     * Posted with a ten-second delay when loading starts; both Retrofit callbacks remove it, so it
     * only hides the progress bar if no callback came in time.
     */
    private Runnable runnable= new Runnable()   //here runnable is for handling Handler of progress bar
    {           @Override
    public void run()
    {
        if(progressBar!=null)
            progressBar.setVisibility(View.GONE);        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initUI();
        Intent intent = getIntent();
        if (intent.hasExtra("Filters"))
        {
            // Unchecked cast: the extra is expected to be the same serializable Trademark list
            // that the Done button puts under "Filters".
            filterModelIntent =(List<Trademark>) getIntent().getExtras().getSerializable("Filters");
            // A non-empty incoming selection means there is something to clear, so the clear-all
            // button is expanded right away.
            if(filterModelIntent!=null&&filterModelIntent.size()>0)
                showButton();
        }
        getTradeMarks();
        setEvents();
    }

    private void getTradeMarks()
    {
        progressBar.setVisibility(View.VISIBLE);
        // 10000 ms.
        handler.postDelayed(runnable,10000);//stop progress bar after ten seconds
        Call<TrademarksModel> trademarksCall;
        trademarksCall = RetrofitClient.getInstance(this).getAPIWorker().getAllTrademarks();
        trademarksCall.enqueue(new Callback<TrademarksModel>()
        {
            @Override
            public void onResponse(@NonNull Call<TrademarksModel> call, @NonNull Response<TrademarksModel> response)
            {
                // Cancels the pending timeout so it cannot run after the bar has already been
                // handled here.
                handler.removeCallbacks(runnable);
                progressBar.setVisibility(View.GONE);
                if (null != response.body())
                {
                    trademarksModel = response.body();
                    // A body with a false success flag shows its first error's code and message,
                    // or code 9001 when the error list is null or empty.
                    if(response.body().getIsSucceeded())
                    {
                        if(trademarksModel!=null&&trademarksModel.getTrademarks()!=null&&trademarksModel.getTrademarks().size() > 0)
                        {
                            // Marks each server trademark whose id equals an id in the incoming
                            // list, comparing every pair: incoming ids {3, 7} against ten server
                            // items make 20 comparisons and select items 3 and 7. Incoming ids
                            // missing from the server list are ignored.
                            if(filterModelIntent!=null&& filterModelIntent.size()>0)
                            {
                                for (int i=0;i<filterModelIntent.size();i++)
                                {
                                    for (int j=0;j<trademarksModel.getTrademarks().size();j++)
                                    {

                                        if(trademarksModel.getTrademarks().get(j).getId()==filterModelIntent.get(i).getId())
                                            trademarksModel.getTrademarks().get(j).setSelected(true);
                                    }
                                }

                            }
                            // The adapter is only created for a non-empty list, so with an empty
                            // list the recycler stays without an adapter and shows no rows.
                            initRecycler();
                        }
                    }
                    else
                    {
                        if(trademarksModel.getErrors()!=null&&trademarksModel.getErrors().size()>0)
                            ErrorUtils.showErrorDialog(new WeakReference<>(FilterActivity.this), trademarksModel.getErrors().get(0).getErrorCode(), trademarksModel.getErrors().get(0).getErrorMessage());
                        else
                            ErrorUtils.showErrorDialog(new WeakReference<>(FilterActivity.this),9001, null);
                    }
                }
                else
                    ErrorUtils.parseError(response, new WeakReference<>(FilterActivity.this));
            }
            @Override
            public void onFailure(@NonNull Call<TrademarksModel> call, @NonNull Throwable throwable)
            {
                handler.removeCallbacks(runnable);
                progressBar.setVisibility(View.GONE);
                // Transport-level failures, such as no connection, show the not-connected dialog.
                Dialogs.notConnectedDialog(new WeakReference<>(FilterActivity.this), true);
            }
        });
    }
    private void setEvents()
    {
        // Toggles the tapped item, redraws the list, then scans every item so the clear-all button
        // is shown exactly when at least one item is still selected.
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener((recyclerView, position, v) ->
        {
            boolean hasSelected=false;
        if (trademarksModel.getTrademarks().get(position).isSelected())
        trademarksModel.getTrademarks().get(position).setSelected(false);
        else
            trademarksModel.getTrademarks().get(position).setSelected(true);
        filterAdapter.notifyDataSetChanged();
        for (Trademark trademark:trademarksModel.getTrademarks())
        {
            if (trademark.isSelected())
                hasSelected=true;
        }
        if(!hasSelected)
            hideButton();
        else
            showButton();
        });
        clearAllButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Guarded because the button can be tapped before the response has arrived or
                // after a failed load.
                if(trademarksModel!=null&&trademarksModel.getTrademarks()!=null)
                    for (Trademark trademark:trademarksModel.getTrademarks())
                        trademark.setSelected(false);
                if(filterAdapter!=null)
                    filterAdapter.notifyDataSetChanged();
                hideButton();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Done does nothing until a non-empty list has loaded. After that it always
                // finishes, with RESULT_OK and the list if anything is selected, or result code 1
                // otherwise.
                if(trademarksModel!=null&&trademarksModel.getTrademarks()!=null&&trademarksModel.getTrademarks().size()>0)
                {
                    boolean hasSelected=false;
                    for (int i=0;i<trademarksModel.getTrademarks().size();i++)
                    {
                        if(trademarksModel.getTrademarks().get(i).isSelected())
                            hasSelected=true;
                    }
                    if(hasSelected)
                    {
                        Intent returnIntent = new Intent();
                        // Puts the full list, selected and unselected items alike, so the receiver
                        // has to check isSelected. The cast only succeeds if the list's runtime
                        // class is Serializable.
                        returnIntent.putExtra("Filters", (Serializable) trademarksModel.getTrademarks());
                        setResult(RESULT_OK, returnIntent);
                    }
                    else
                        setResult(1);
                    finish();
                }
            }
        });

    }
    /**
     * Animates the clear-all button's weight from its current value to 0 over 500 ms.
     * ObjectAnimator drives the "weight" property on the wrapper, and starting from the current
     * value keeps repeated calls smooth.
     */
    private void hideButton()
    {
        ViewWeightAnimationWrapper animationWrapper = new ViewWeightAnimationWrapper(clearAllButton);
        ObjectAnimator anim = ObjectAnimator.ofFloat(animationWrapper,
                "weight",
                animationWrapper.getWeight(),
                0);
        anim.setDuration(500);
        anim.start();
    }
    /**
     * Same animation as hideButton, but towards weight 1, which expands the button again.
     */
    private  void showButton()
    {
        ViewWeightAnimationWrapper animationWrapper = new ViewWeightAnimationWrapper(clearAllButton);
        ObjectAnimator anim = ObjectAnimator.ofFloat(animationWrapper,
                "weight",
                animationWrapper.getWeight(),
                1);
        anim.setDuration(500);
        anim.start();
    }

    private void initUI()
    {
        // Must come before initControls, because findViewById only finds views after the layout is
        // set.
        setContentView(R.layout.activity_filter);
        initControls();
        initDrawableMenu();
        // Shows the back arrow; the navigation click below routes it to onBackPressed, so it gets
        // the same slide transition.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.Filters_st, null);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

    }

    private void initControls()
    {
        toolbar = findViewById(R.id.toolbar);
        mRecyclerView = findViewById(R.id.recycler_view);
        clearAllButton=findViewById(R.id.clearAllButton);
        doneButton=findViewById(R.id.doneButton);
        progressBar=findViewById(R.id.progressBar);
    }

    private void initRecycler()
    {
        // specify an adapter
        filterAdapter=new FilterAdapter(trademarksModel.getTrademarks());
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(filterAdapter);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Applies the slide-left transition after the activity starts finishing.
        Bungee.slideLeft(this);
    }
}
