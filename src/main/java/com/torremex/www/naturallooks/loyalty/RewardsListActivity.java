/*
 * Loads rewards page by page from the Retrofit API and shows them in a ListView. onCreate builds
 * the views, then getData requests page 1. The RewardModel list of that first response is the one
 * list shared by the activity's items field and the adapter. loadMore appends later pages to it in
 * place and only asks the adapter to refresh. Retrofit delivers these callbacks on the main
 * thread, like getView, so currentPage and relatedLoading change on one thread only. A handler
 * task hides the spinner after 7 seconds if no callback has arrived, and every callback cancels
 * that task.
 */
package com.torremex.www.naturallooks.loyalty;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.picasso.Picasso;
import com.torremex.www.naturallooks.BaseActivity;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.restful.ErrorUtils;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.utils.Connectivity;
import com.torremex.www.naturallooks.utils.CustomExceptionHandler;
import com.torremex.www.naturallooks.utils.DateHelper;
import com.torremex.www.naturallooks.utils.Dialogs;
import com.torremex.www.naturallooks.utils.UiConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's rewards, one page at a time: page 1 on opening, the next page when the list nears its
 * end, until a page comes back empty.
 */
public class RewardsListActivity extends BaseActivity {

    private ListView listview;
    private TextView emptyText;
    private ProgressBar progressBar;
    private RewardsAdapter adapter;
    /**
     * Set only by a successful page-1 response; loadMore relies on it being non-null, which holds
     * because rows, and so loadMore calls, exist only after that response.
     */
    private RewardItems items;
    /**
     * Blocks a second page request while one is running. It stays true once a page comes back
     * empty, which ends paging.
     */
    private boolean relatedLoading;
    /**
     * The last page requested; loadMore raises it before each request and lowers it again when a
     * request fails.
     */
    private int currentPage = 1;

    /**
     * Created during construction on the main thread, so the posted runnable runs on the main
     * looper.
     */
    private final Handler handler = new Handler();
    /**
     * Fallback that hides the spinner when a request outlasts the 7000 ms delay; a late response
     * hides it again anyway.
     */
    private final Runnable runnable = () -> {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        getData();
    }

    private void initUI() {
        // Process-wide: this replaces the default uncaught exception handler for every thread, and
        // each creation of this activity installs it again.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), RewardsListActivity.class, "RewardsListActivity"));
        // Must come before the findViewById calls, which would otherwise return null.
        setContentView(R.layout.activity_rewards_list);
        toolbar = findViewById(R.id.toolbar);
        listview = findViewById(R.id.listview);
        emptyText = findViewById(R.id.emptyText);
        progressBar = findViewById(R.id.progressBar);
        // Tints the indeterminate spinner with the accent colour.
        progressBar.getIndeterminateDrawable().setColorFilter(UiConstants.Colors.colorAccent, PorterDuff.Mode.MULTIPLY);
        initDrawableMenu();
        // Shows the back arrow; the navigation click below just finishes the activity.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.Rewards_st, null);
        toolbar.setNavigationOnClickListener(view -> finish());
    }

    private void getData() {
        // Nothing is requested when the connectivity check fails, so the list stays empty with no
        // spinner.
        if (Dialogs.isConnectedDialog(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 7000L);
            RetrofitClient.getInstance(this).getAPIWorker().getRewards(currentPage).enqueue(new Callback<RewardItems>() {
                @Override
                public void onResponse(@NonNull Call<RewardItems> call, @NonNull Response<RewardItems> response) {
                    // Cancels the 7-second fallback so it can't act on a later request's spinner.
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    // Retrofit gives a null body for non-2xx responses; those go to
                    // ErrorUtils.parseError instead.
                    if (response.body() != null) {
                        items = response.body();
                        if (Boolean.TRUE.equals(items.getIsSucceeded())) {
                            // An empty or missing page 1 only shows emptyText. No adapter is made,
                            // so getView never runs and paging never starts.
                            if (items.getRewardModel() != null && items.getRewardModel().size() > 0) {
                                emptyText.setVisibility(View.GONE);
                                setAdapterList();
                            } else {
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        } else if (items.getErrors() != null && items.getErrors().size() > 0) {
                            // Only the first error of the list is shown.
                            ErrorUtils.showErrorDialog(new WeakReference<>(RewardsListActivity.this), items.getErrors().get(0).getErrorCode(), items.getErrors().get(0).getErrorMessage());
                        } else {
                            // A failure with no error list gets the fixed code 9001 and a null
                            // message.
                            ErrorUtils.showErrorDialog(new WeakReference<>(RewardsListActivity.this), 9001, null);
                        }
                    } else {
                        ErrorUtils.parseError(response, new WeakReference<>(RewardsListActivity.this));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<RewardItems> call, @NonNull Throwable t) {
                    // A network failure on page 1 only hides the spinner; there is no retry here.
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The adapter is built once; later pages are appended to the same list and only refreshed.
     */
    private void setAdapterList() {
        if (adapter == null) {
            adapter = new RewardsAdapter(this, items.getRewardModel());
            listview.setAdapter(adapter);
        } else {
            adapter.restart(items.getRewardModel());
        }
    }

    /**
     * Called by the adapter when one of the last two rows is shown. The page number advances
     * before the request.
     */
    public void loadMore() {
        // Row rendering calls this repeatedly; this check turns all but the first call into
        // no-ops.
        if (relatedLoading) return;
        // Unlike getData, no dialog is shown when offline; the call just does nothing.
        if (Connectivity.isConnected(this)) {
            relatedLoading = true;
            // After page 1 the first call asks for page 2; if it fails, currentPage drops back to
            // 1 and the next call asks for page 2 again.
            currentPage++;
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 7000L);
            RetrofitClient.getInstance(this).getAPIWorker().getRewards(currentPage).enqueue(new Callback<RewardItems>() {
                @Override
                public void onResponse(@NonNull Call<RewardItems> call, @NonNull Response<RewardItems> response) {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    if (response.body() != null) {
                        RewardItems newleyItems = response.body();
                        // A non-empty page re-enables paging; an empty one ends it.
                        if (newleyItems.getRewardModel() != null && newleyItems.getRewardModel().size() >= 1) {
                            relatedLoading = false;
                            // The list from page 1 is the same object the adapter holds, so addAll
                            // grows what the adapter shows, and setAdapterList then only notifies
                            // it.
                            items.getRewardModel().addAll(newleyItems.getRewardModel());
                            setAdapterList();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<RewardItems> call, @NonNull Throwable t) {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    // The page is asked for again on the next loadMore.
                    relatedLoading = false;
                    currentPage--;
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * getCount and getItem read the adapter's own rewards field, so the rows shown follow that
     * list rather than ArrayAdapter's internal copy.
     */
    private class RewardsAdapter extends ArrayAdapter<RewardItems.RewardModel> {

        private List<RewardItems.RewardModel> rewards;

        RewardsAdapter(Context context, List<RewardItems.RewardModel> rewards) {
            super(context, R.layout.rewards_items, rewards);
            this.rewards = rewards;
        }

        /**
         * Swaps in the given list and redraws; with the shared list from loadMore, this is the
         * same object and only the redraw matters.
         */
        void restart(List<RewardItems.RewardModel> rewards) {
            this.rewards = rewards;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rewards.size();
        }

        @Override
        public RewardItems.RewardModel getItem(int position) {
            return rewards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; the position stands in as the id.
            return position;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder as a tag, so findViewById runs only
            // once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.rewards_items, parent, false);
                holder = new ViewHolder();
                holder.rewardImage = convertView.findViewById(R.id.rewardImage);
                holder.rewardName = convertView.findViewById(R.id.rewardName);
                holder.rewardDescription = convertView.findViewById(R.id.rewardDescription);
                holder.rewardExpiry = convertView.findViewById(R.id.rewardExpiry);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RewardItems.RewardModel reward = rewards.get(position);
            holder.rewardName.setText(reward.getName());

            // A null or empty description hides its TextView, so recycled rows don't keep an
            // earlier reward's text.
            if (reward.getDescription() != null && !reward.getDescription().isEmpty()) {
                holder.rewardDescription.setText(reward.getDescription());
                holder.rewardDescription.setVisibility(View.VISIBLE);
            } else {
                holder.rewardDescription.setVisibility(View.GONE);
            }

            if (reward.getExpiryDate() != null && !reward.getExpiryDate().isEmpty()) {
                // The expiry string is reformatted by DateHelper.setCorrectDate and placed into
                // the RewardExpiry_st format string.
                holder.rewardExpiry.setText(getResources().getString(R.string.RewardExpiry_st, DateHelper.setCorrectDate(reward.getExpiryDate())));
                holder.rewardExpiry.setVisibility(View.VISIBLE);
            } else {
                holder.rewardExpiry.setVisibility(View.GONE);
            }

            // fit() waits until the ImageView is measured; a failed load or a missing URL both end
            // with the placeholder.
            if (reward.getImageUrl() != null && !reward.getImageUrl().isEmpty())
                Picasso.get().load(reward.getImageUrl()).error(R.drawable.place_holder).fit().centerCrop().into(holder.rewardImage);
            else
                Picasso.get().load(R.drawable.place_holder).fit().centerCrop().into(holder.rewardImage);

            // With 10 rows, positions 8 and 9 trigger loading, since 8 + 2 = 10 is at least
            // getCount.
            if ((position + 2) >= getCount())
                loadMore();

            return convertView;
        }
    }

    /**
     * Caches the four row views per inflated row; it is set as the row's tag in getView.
     */
    private static class ViewHolder {
        ImageView rewardImage;
        TextView rewardName;
        TextView rewardDescription;
        TextView rewardExpiry;
    }
}
