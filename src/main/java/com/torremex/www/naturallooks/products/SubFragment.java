/*
 * Shows the sub-categories of one category in a two-column grid, fetched page by page from the
 * server. The category id comes in through newInstance's arguments. onCreateView finds the views,
 * then either rebinds pages already held, shows the offline layout, or calls getData for page 1.
 * Scrolling near the end calls loadMore, which appends the next page to the same list and
 * refreshes the adapter; relatedLoading and currentPage keep it to one request at a time. The
 * empty and offline states share one set of views faded in on a stagger, and only the offline
 * state offers a retry that calls getData again.
 */
package com.torremex.www.naturallooks.products;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.adapters.CategoriesAdapter;
import com.torremex.www.naturallooks.items.CategoriesItems;
import com.torremex.www.naturallooks.ordering.ItemsListActivity;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.utils.Connectivity;
import com.torremex.www.naturallooks.utils.ItemClickSupport;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubFragment extends Fragment {

    private RecyclerView                subCategoriesRV;
    /**
     * Argument key under which newInstance stores the category id; onCreate reads it back into id.
     */
    public static final String          ARG_PAGE = "ARG_PAGE";
    /**
     * id is the category whose sub-categories are requested; currentPage is the last page asked
     * for, starting at 1 because getData always loads page 1.
     */
    private int                         id , currentPage = 1;
    private Activity                    activity;
    /**
     * True while a loadMore request is out, and left true once an empty page comes back, so later
     * scrolls request nothing.
     */
    private boolean                     relatedLoading;
    private ProgressBar                 progressBar;
    private CategoriesAdapter adapter;
    /**
     * Response for page 1; later pages are appended to its category list, which the click listener
     * and loadMore both read.
     */
    private CategoriesItems items;

    /**
     * Keeps the id in the arguments bundle so it is there again when the system recreates the
     * fragment.
     */
    public static SubFragment newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, id);
        SubFragment fragment = new SubFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Relies on the fragment having been built by newInstance; otherwise there are no
        // arguments to read.
        id              =   getArguments().getInt(ARG_PAGE);

    }

    @Override public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view                               =   inflater.inflate(R.layout.sub_category_fragment, container, false);

        if (isAdded())
        {
            subCategoriesRV                        =   view.findViewById(R.id.subCategoriesRV);
            progressBar                         =   view.findViewById(R.id.progressBar);

            // Tints the spinner; activity is set in onAttach, which the fragment lifecycle runs
            // before onCreateView.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);

            // NetworkLayout
            NetworkLayout                       =   view.findViewById(R.id.NetworkLayout);
            // These views back both setUpNetworkLayout and setUpEmptyItemsLayout, so they must be
            // found before either can run.
            circle                              =   view.findViewById(R.id.circle);
            NetworkImage                        =   view.findViewById(R.id.NetworkImage);
            stateText                           =   view.findViewById(R.id.stateText);
            stateDescText                       =   view.findViewById(R.id.stateDescText);
            sendButton                          =   view.findViewById(R.id.sendButton);



            // When offline no request is made; the retry button in the network layout calls
            // getData later. A view made again while this fragment lives on gets the pages already
            // loaded instead of asking for them again.
            if (adapter != null) {
                // Dropping the old adapter makes setAdapterList build a fresh one and attach it
                // with a new layout manager to the new RecyclerView, instead of only notifying an
                // adapter bound to the old view.
                adapter = null;
                setAdapterList();
            }
            else if (!Connectivity.isConnected(activity))
                setUpNetworkLayout();

            else
                getData();

            ItemClickSupport.addTo(subCategoriesRV).setOnItemClickListener(
                    (recyclerView, position, v) -> {
                        Intent intent;
                        // Position is looked up in items' category list, the same list handed to
                        // the adapter.
                        if (items.getCategoryModel().get(position).getHasSubCategory())
                        {
                            // Categories with their own sub-categories open another PagerActivity
                            // as a non-root level; leaf categories open the item list.
                            intent=new Intent(activity,PagerActivity.class);
                            intent.putExtra("isRoot", false);
                        }
                        else
                            intent = new Intent(activity, ItemsListActivity.class);
                        // Both targets get the tapped category's name and id as the Title and id
                        // extras.
                        intent.putExtra("Title", items.getCategoryModel().get(position).getName());
                        intent.putExtra("id", items.getCategoryModel().get(position).getId());
                        startActivity(intent);
                    });

            subCategoriesRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    // Loads when the last visible row is within two of the end: with 10 items, a
                    // last visible index of 8 gives 8 + 2 >= 10. This fires on every scroll event,
                    // so loadMore's own guards stop repeat requests.
                    if (layoutManager != null && layoutManager.findLastVisibleItemPosition() + 2 >= layoutManager.getItemCount())
                        loadMore();
                }
            });
        }
        return view;
    }

    /**
     * Loads page 1 and decides which of the grid, the empty layout or the offline layout to show.
     */
    private void getData(){
        progressBar.setVisibility(View.VISIBLE);

        // Checked here as well because the retry button calls getData directly.
        if (Connectivity.isConnected(activity)) {
            RetrofitClient.getInstance(activity)
                    .getAPIWorker().getSubCategories(id, 1).enqueue(new Callback<CategoriesItems>() {

                @Override public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {

                    progressBar.setVisibility(View.GONE);

                    // A null body only hides the spinner; neither state layout is shown.
                    if (response.body() != null) {

                        items =   response.body();

                        // A missing or empty list counts as having no items rather than as a
                        // network problem.
                        if (items.getCategoryModel() != null &&
                                items.getCategoryModel().size() >= 1)
                            setAdapterList();
                        else
                            setUpEmptyItemsLayout();
                    }
                }

                // Any failed call, not only a lost connection, shows the offline layout with its
                // retry button.
                @Override public void onFailure(Call<CategoriesItems> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    setUpNetworkLayout();
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
            setUpNetworkLayout();
        }
    }

    /**
     * Shows the no-items state in the shared views, fading its parts in at 250, 500 and 750 ms;
     * unlike setUpNetworkLayout it leaves the retry button hidden.
     */
    private void setUpEmptyItemsLayout(){
        NetworkLayout.setVisibility(View.VISIBLE);

        NetworkImage.setBackgroundResource(R.drawable.no_item);
        stateText.setText(activity.getResources().getString(R.string.noItemsFragmentTitle_st));
        stateDescText.setText(activity.getResources().getString(R.string.noItemsFragmentDesc_st));

        circle.postDelayed(new Runnable() {
            @Override
            public void run() {
                circle.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(circle);
            }
        }, 250
        );
        NetworkImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                NetworkImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(NetworkImage);
            }
        }, 500
        );

        stateText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateText);
            }
        }, 750
        );

        stateDescText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateDescText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateDescText);
            }
        }, 750
        );

    }

    /**
     * Shows the offline state in the shared views with the same staggered fade-in, plus the retry
     * button at 1000 ms.
     */
    private void setUpNetworkLayout(){
        NetworkLayout.setVisibility(View.VISIBLE);

        NetworkImage.setBackgroundResource(R.drawable.no_internet);
        stateText.setText(activity.getResources().getString(R.string.noIntenetFragmentTitle_st));
        stateDescText.setText(activity.getResources().getString(R.string.noIntenetFragmentDesc_st));

        circle.postDelayed(new Runnable() {
            @Override
            public void run() {
                circle.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(circle);
            }
        }, 250
        );
        NetworkImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                NetworkImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(NetworkImage);
            }
        }, 500
        );

        stateText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateText);
            }
        }, 750
        );

        stateDescText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateDescText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateDescText);
            }
        }, 750
        );

        sendButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(sendButton);
            }
        }, 1000
        );

        // Hides every part of the state layout again so a later call starts from invisible views,
        // then retries page 1.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NetworkLayout.setVisibility(View.GONE);
                circle.setVisibility(View.INVISIBLE);
                NetworkImage.setVisibility(View.INVISIBLE);
                stateText.setVisibility(View.INVISIBLE);
                stateDescText.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.INVISIBLE);

                getData();
            }
        });

    }

    /**
     * The first call builds the adapter over items' category list and sets up the two-column grid;
     * later calls, such as after loadMore has appended to that list, only notify the existing
     * adapter.
     */
    private void setAdapterList() {

        if (adapter == null) {

            adapter =   new CategoriesAdapter(activity, items.getCategoryModel());
            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
            subCategoriesRV.setLayoutManager(gridLayoutManager);
            subCategoriesRV.setItemAnimator(new DefaultItemAnimator());
            subCategoriesRV.setAdapter(adapter);
        }
        else
        {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity host is kept; requests, resources, intents and the adapter in this
        // fragment all go through activity.
        if (context instanceof Activity) {
            activity = (Activity) context;

        }
    }

    /**
     * Views of the shared offline and empty state layout, found in onCreateView.
     */
    private RelativeLayout circle;
    private ImageView NetworkImage;
    private TextView stateText, stateDescText;
    private Button sendButton;
    private View NetworkLayout;

    /**
     * The handler posts to the thread that builds the fragment; runnable hides the spinner if a
     * loadMore response has not arrived in time.
     */
    private Handler handler                 = new Handler();

    private Runnable runnable               =   new Runnable() {
        @Override
        public void run() {
            if (progressBar!=null)
                progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Requests the next page and appends it to items.
     */
    public void loadMore() {
        // Stops once the loaded count reaches the server's total, e.g. 20 of 20, and also before
        // page 1 has arrived.
        if (items == null || items.getCategoryModel() == null ||
                items.getCategoryModel().size() >= items.getTotalNumberofResult())
            return;
        if (relatedLoading)
            return;
        // Set before the request and cleared when a non-empty page arrives. An empty page leaves it
        // true, which ends paging for this fragment; a failure, or being offline, clears it and
        // takes the page back, so the next scroll asks for the same page.
        relatedLoading = true;
        // Advanced before the call so the request uses the new page; with page 1 loaded this asks
        // for page 2.
        currentPage++;

        if (Connectivity.isConnected(activity)) {
            progressBar.setVisibility(View.VISIBLE);
            // Hides the spinner after 7000 ms if no answer has come yet; each callback removes it
            // first.
            handler.postDelayed(runnable, 1000 * 7);

            RetrofitClient.getInstance(activity).getAPIWorker().getSubCategories(id, currentPage).enqueue(new Callback<CategoriesItems>() {
                @Override
                public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {

                    handler.removeCallbacks(runnable);

                    if (response.body()!=null) {
                        CategoriesItems nextPage = response.body();
                        if (nextPage != null) {
                            if (nextPage.getCategoryModel() != null &&
                                    nextPage.getCategoryModel().size() >= 1) {
                                relatedLoading = false;
                                // Appended in place to page 1's list, so the click listener's
                                // positions keep matching the grid.
                                items.getCategoryModel().addAll(nextPage.getCategoryModel());
                                setAdapterList();
                            } else{
                                relatedLoading = true;
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        // A null body is treated like a failure: the page is taken back for the
                        // next scroll.
                        relatedLoading = false;
                        currentPage--;
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<CategoriesItems> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    relatedLoading = false;
                    currentPage--;
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            // No spinner was shown in this branch, so there is none to hide.
            relatedLoading = false;
            currentPage--;
        }
    }

}
