/*
 * Shows the signed-in user's loyalty points and a paged balance history, and checks the user in at
 * a nearby branch. On view creation, two requests run side by side: one fills the header with the
 * balance and conversion rates, the other loads history page 1 through GetResolver. Later pages
 * come through loadMore and GetLoadMoreResolver, guarded by relatedLoading and currentPage. Each
 * page's dates are rewritten in place into display strings before its entries reach the adapter.
 * Check-in gets a device location, asks the server for the closest branches, then checks in
 * directly, shows a branch picker or shows a please-visit dialog.
 */
package com.torremex.www.naturallooks.loyalty;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.adapters.CheckInAdapter;
import com.torremex.www.naturallooks.branches.BranchDetails;
import com.torremex.www.naturallooks.items.BranchesLocationModel;
import com.torremex.www.naturallooks.items.DefaultResponse;
import com.torremex.www.naturallooks.items.Errors;
import com.torremex.www.naturallooks.restful.ErrorUtils;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.utils.Connectivity;
import com.torremex.www.naturallooks.utils.Dialogs;
import com.torremex.www.naturallooks.utils.GlobalConstants;
import com.torremex.www.naturallooks.utils.UiConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import mumayank.com.airlocationlibrary.AirLocation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyPoints extends Fragment {
    /**
     * Last closest-branches response; the branch list's click handler reads it to turn a tapped
     * position back into a branch id and name.
     */
    private BranchesLocationModel branchesLocationModel;
    private RelativeLayout pointSchemaLayout;
    /**
     * Conversion-rate labels inside the popup layout; they are filled once the loyalty data
     * arrives.
     */
    private TextView pointPrice, pointPriceEarn, RedeemPrice, RedeemPriceEarn;
    private ListView listview;
    private Button chickInButton, rewardsButton;
    private ImageView logo;
    private MyPointsItems items;
    private Activity activity;
    /**
     * Header views inside the list's header row, looked up from the inflated header rather than
     * the fragment view.
     */
    private TextView MyPointsNumber, MyBalanceNumber, RedeemedText, ExpiredText;
    private MyPointsAdapter adapter;
    private ProgressBar progressBar;
    private RelativeLayout bigRelative;
    private LinearLayout branchesLayout;
    private ListView listViewBranches;
    /**
     * Callback for history page 1; one instance is reused because it holds no per-call state.
     */
    private GetResolver getResolver = new GetResolver();
    /**
     * True while a load-more request is in flight. It also stays true after an empty page, so no
     * further pages are requested.
     */
    private boolean relatedLoading;
    /**
     * Last history page requested; page 1 is fetched by getMyPointsData, so loadMore starts from
     * 2.
     */
    private int currentPage = 1;
    private GetLoadMoreResolver getLoadMoreResolver = new GetLoadMoreResolver();
    private UserLoyaltyItems userLoyaltyItems;

    /**
     * Points balance from the last loyalty response; stays 0 until one succeeds.
     */
    public int userPoints;
    /**
     * Created on each check-in tap; the permission and activity-result overrides pass their
     * results on to it.
     */
    AirLocation airLocation;
    private final static int REQUEST_CODE = 17;
    private String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_my_points, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Guards against a view created while the fragment is detached, since initUI and the
        // requests need the stored activity.
        if (isAdded()) {
            initUI(view);
            // Without a session token nothing is requested: the list gets no adapter and only the
            // header is animated in.
            if(UtilityHelper.getSessionToken(activity) == null) {
                listview.setAdapter(null);
                animateHeader();
            }else {
                getMyPointsData();
            }
        }
    }

    /**
     * Shows the progress bar and starts two independent requests. The loyalty callback only hides
     * the bar on failure; on success the history resolver hides it. Nothing happens when the
     * connectivity check fails.
     */
    public void getMyPointsData() {
        if (Dialogs.isConnectedDialog(activity, true)){
            progressBar.setVisibility(View.VISIBLE);
            RetrofitClient.getInstance(activity).getAPIWorker()
                    .getUserLoyaltyData()
                    .enqueue(new Callback<UserLoyaltyItems>() {
                        @Override
                        public void onResponse(Call<UserLoyaltyItems> call, final Response<UserLoyaltyItems> response) {
                            if (response.body() != null) {
                                userLoyaltyItems = response.body();
                                // The header is filled only when the call succeeded and both
                                // conversion blocks are present; otherwise the header views keep
                                // their layout text.
                                if (userLoyaltyItems.getIsSucceeded()) {
                                    if (userLoyaltyItems.getIsSucceeded() && userLoyaltyItems.getRedeemConvertionData() != null &&
                                            userLoyaltyItems.getAddConvertionData() != null) {
                                        userPoints = userLoyaltyItems.getBalance();
                                        String balanceNumber = activity.getResources().getString(R.string.MyPoints2_st) + "  " + userPoints;
                                        // The cast applies to the cash amount alone, so this is
                                        // float division. Example: 5 cash per 100 points gives
                                        // 0.05 per point, and a balance of 340 shows as 17.0 after
                                        // rounding to 2 places.
                                        float equivalentCashAmountPerUnit = (float) userLoyaltyItems.getRedeemConvertionData().getEquivalentCashAmountPerUnit() /
                                                userLoyaltyItems.getRedeemConvertionData().getNumberOfPoints();
                                        String myBalance = activity.getString(R.string.MyBalance_st) + "  " + UtilityHelper.round(userPoints * equivalentCashAmountPerUnit, 2) + " " +
                                                userLoyaltyItems.getCurrencyDisplayName();

                                        MyPointsNumber.setText(balanceNumber);
                                        MyBalanceNumber.setText(myBalance);

                                        RedeemedText.setText(String.valueOf(userLoyaltyItems.getRedeemedPoints()));
                                        ExpiredText.setText(String.valueOf(userLoyaltyItems.getExpiredPoints()));

                                        // The four labels show the earn rate (cash spent per
                                        // points earned) and the redeem rate (points per cash
                                        // value), using US digits whatever the device locale.
                                        pointPrice.setText(String.format(Locale.US, "%d %s",
                                                userLoyaltyItems.getAddConvertionData().getEquivalentCashAmountPerUnit(), userLoyaltyItems.getCurrencyDisplayName()));
                                        pointPriceEarn.setText(String.format(Locale.US, "%d %s",
                                                userLoyaltyItems.getAddConvertionData().getNumberOfPoints(), activity.getResources().getString(R.string.Points2_st)));
                                        RedeemPrice.setText(String.format(Locale.US, "%d %s",
                                                userLoyaltyItems.getRedeemConvertionData().getEquivalentCashAmountPerUnit(), userLoyaltyItems.getCurrencyDisplayName()));
                                        RedeemPriceEarn.setText(String.format(Locale.US, "%d %s",
                                                userLoyaltyItems.getRedeemConvertionData().getNumberOfPoints(), activity.getResources().getString(R.string.Points2_st)));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<UserLoyaltyItems> call, Throwable t) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });

            // Page 1 of the history is requested alongside the loyalty call; its result goes to
            // GetResolver.
            RetrofitClient.getInstance(activity).getAPIWorker()
                    .getUserBalanceHistory(1)
                    .enqueue(getResolver);
        }

    }

    private void initUI(View view) {
        listview = view.findViewById(R.id.listview);
        progressBar = view.findViewById(R.id.progressBar);
        // Tints the spinner's indeterminate drawable with the accent color.
        progressBar.getIndeterminateDrawable().
                setColorFilter(UiConstants.Colors.colorAccent, PorterDuff.Mode.MULTIPLY);

        pointPrice = view.findViewById(R.id.pointPrice);
        pointPriceEarn = view.findViewById(R.id.pointPriceEarn);
        RedeemPrice = view.findViewById(R.id.RedeemPrice);
        RedeemPriceEarn = view.findViewById(R.id.RedeemPriceEarn);
        bigRelative = view.findViewById(R.id.bigRelative);
        ImageView bigBackground = view.findViewById(R.id.bigBackground);
        // Picks the Arabic popup background when the app language is Arabic.
        if (GlobalConstants.UserLanguage.equals("ar")){
            Picasso.get().load(R.drawable.popup_ar).into(bigBackground);
        }else {
            Picasso.get().load(R.drawable.popup).into(bigBackground);
        }
        // Tapping the enlarged popup anywhere closes it.
        bigRelative.setOnClickListener(v -> bigRelative.setVisibility(View.GONE));
        branchesLayout = view.findViewById(R.id.branchesLayout);
        listViewBranches = view.findViewById(R.id.listViewBranches);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated with no parent and added before any adapter is set on the list.
        // It then scrolls with the history rows.
        View header = inflater.inflate(R.layout.my_points_header, null, false);
        listview.addHeaderView(header);
        MyPointsNumber = header.findViewById(R.id.MyPointsNumber);
        MyBalanceNumber = header.findViewById(R.id.MyBalanceNumber);
        RedeemedText = header.findViewById(R.id.RedeemedText);
        ExpiredText = header.findViewById(R.id.ExpiredText);
        rewardsButton = header.findViewById(R.id.rewardsButton);
        chickInButton = header.findViewById(R.id.chickInButton);
        logo = header.findViewById(R.id.logo);
        pointSchemaLayout = header.findViewById(R.id.pointSchemaLayout);
        // The rewards button, the points popup and the check-in button each open the sign-up
        // dialog instead of their action when no session token exists.
        rewardsButton.setOnClickListener(v -> {
            if (UtilityHelper.getSessionToken(activity) == null) {
                WeakReference<Activity> weakActivity = new WeakReference<>(activity);
                Dialogs.signUpDialog(weakActivity);
            } else {
                Intent intent = new Intent(activity, RewardsListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        pointSchemaLayout.setOnClickListener(v -> {
            if (UtilityHelper.getSessionToken(activity) == null) {
                WeakReference<Activity> weakActivity = new WeakReference<>(activity);
                Dialogs.signUpDialog(weakActivity);
            } else {
                bigRelative.setVisibility(View.VISIBLE);
            }
        });

        chickInButton.setOnClickListener(v -> {
            if (UtilityHelper.getSessionToken(activity) == null) {
                WeakReference<Activity> weakActivity = new WeakReference<>(activity);
                Dialogs.signUpDialog(weakActivity);
            } else {
                getCurrentLocation();
            }
        });

        // Disables the picker until the check-in call returns, which blocks double check-ins. The
        // position is mapped against the same list setBranchesAdapterList was given: all branches
        // if present and non-empty, else the within-range ones. This picker has no header, so the
        // position indexes the list directly.
        listViewBranches.setOnItemClickListener((adapterView, v, i, l) -> {
            listViewBranches.setEnabled(false);
            if (branchesLocationModel.getBranches().getAllBranches() != null && branchesLocationModel.getBranches().getAllBranches().size() > 0) {
                checkInBranchId(branchesLocationModel.getBranches().getAllBranches().get(i).getId(), branchesLocationModel.getBranches().getAllBranches().get(i).getName());
            } else if (branchesLocationModel.getBranches().getWithinTheRangeBranches() != null && branchesLocationModel.getBranches().getWithinTheRangeBranches().size() > 0) {
                checkInBranchId(branchesLocationModel.getBranches().getWithinTheRangeBranches().get(i).getId(), branchesLocationModel.getBranches().getWithinTheRangeBranches().get(i).getName());
            }
        });

        // Tapping the panel background hides it without checking in.
        branchesLayout.setOnClickListener(v -> branchesLayout.setVisibility(View.INVISIBLE));
    }

    /**
     * Rewrites each entry's creation date in place and returns the same object. The server text
     * has its T replaced by a space, is parsed in the device zone, and then has the device's
     * current UTC offset added in whole hours. The millisecond value is formatted as yyyy-MM-dd
     * hh:mm aa. An unparseable date becomes the current time. A converted date no longer matches
     * the parse pattern, so each page must pass through here only once.
     */
    private MyPointsItems setCorrectTimeZone(MyPointsItems items) {
        SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        TimeZone timeZone = TimeZone.getDefault();
        Date d = new Date();
        long gmtTime;
        String timeOfTheServer;
        String time;

        if (items.getUserBalanceHistoryModel() != null && items.getUserBalanceHistoryModel().size() > 0) {
            for (int i = 0; i < items.getUserBalanceHistoryModel().size(); ++i) {
                time = items.getUserBalanceHistoryModel().get(i).getCreationDate().replace("T", " ");
                try {
                    Date cDate = destFormat.parse(time.trim());
                    gmtTime = cDate.getTime();
                    // The offset is taken for the present moment and applied to every entry,
                    // whatever its own date.
                    long offset = timeZone.getOffset(d.getTime());
                    // Integer division drops minutes: a +5:30 zone gives 19,800,000 ms and so 5
                    // hours, and -3:30 gives -3.
                    int hours= (int) offset/(60*60*1000);
                    gmtTime = gmtTime + TimeUnit.HOURS.toMillis(hours);
                } catch (ParseException f) {
                    gmtTime = System.currentTimeMillis();
                }
                timeOfTheServer = String.valueOf(gmtTime);
                timeOfTheServer = UtilityHelper.convertDate(timeOfTheServer, "yyyy-MM-dd hh:mm aa");
                items.getUserBalanceHistoryModel().get(i).setCreationDate(timeOfTheServer);

            }
        }
        return items;
    }

    /**
     * Same conversion as setCorrectTimeZone, applied to activation dates. Entries with no
     * activation date are skipped and stay null.
     */
    private MyPointsItems setCorrectActivatedTimeZone(MyPointsItems items) {
        SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        TimeZone timeZone = TimeZone.getDefault();
        Date d = new Date();
        long gmtTime;
        String timeOfTheServer;
        String time;

        if (items.getUserBalanceHistoryModel() != null && items.getUserBalanceHistoryModel().size() > 0) {
            for (int i = 0; i < items.getUserBalanceHistoryModel().size(); ++i) {
                if (items.getUserBalanceHistoryModel().get(i).getActivationDate() != null) {
                    time = items.getUserBalanceHistoryModel().get(i).getActivationDate().replace("T", " ");
                    try {
                        Date cDate = destFormat.parse(time.trim());
                        gmtTime = cDate.getTime();
                        long offset = timeZone.getOffset(d.getTime());
                        int hours= (int) offset/(60*60*1000);
                        gmtTime = gmtTime + TimeUnit.HOURS.toMillis(hours);
                    } catch (ParseException f) {
                        gmtTime = System.currentTimeMillis();
                    }
                    timeOfTheServer = String.valueOf(gmtTime);
                    timeOfTheServer = UtilityHelper.convertDate(timeOfTheServer, "yyyy-MM-dd hh:mm aa");
                    items.getUserBalanceHistoryModel().get(i).setActivationDate(timeOfTheServer);
                }
            }
        }
        return items;
    }

    /**
     * Same conversion as setCorrectTimeZone, applied to expiry dates. Entries with no expiry date
     * are left as they are.
     */
    private MyPointsItems setCorrectExpiredTimeZone(MyPointsItems items) {
        SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        TimeZone timeZone = TimeZone.getDefault();
        Date d = new Date();
        long gmtTime;
        String timeOfTheServer;
        String time;

        if (items.getUserBalanceHistoryModel() != null && items.getUserBalanceHistoryModel().size() > 0) {
            for (int i = 0; i < items.getUserBalanceHistoryModel().size(); ++i) {
                if (items.getUserBalanceHistoryModel().get(i).getExpiryDate() != null) {
                    time = items.getUserBalanceHistoryModel().get(i).getExpiryDate().replace("T", " ");
                    try {
                        Date cDate = destFormat.parse(time.trim());
                        gmtTime = cDate.getTime();
                        long offset = timeZone.getOffset(d.getTime());
                        int hours= (int) offset/(60*60*1000);
                        gmtTime = gmtTime + TimeUnit.HOURS.toMillis(hours);
                    } catch (ParseException f) {
                        gmtTime = System.currentTimeMillis();
                    }
                    timeOfTheServer = String.valueOf(gmtTime);
                    timeOfTheServer = UtilityHelper.convertDate(timeOfTheServer, "yyyy-MM-dd hh:mm aa");
                    items.getUserBalanceHistoryModel().get(i).setExpiryDate(timeOfTheServer);
                }
            }
        }
        return items;
    }

    /**
     * Makes the five header views visible after 500 ms and plays a fade-in on each. Called when
     * the header is first shown, on every path that ends the first load.
     */
    private void animateHeader() {
        logo.postDelayed(() -> {
            logo.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn).playOn(logo);
        }, 500);
        pointSchemaLayout.postDelayed(() -> {
            pointSchemaLayout.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInDown).playOn(pointSchemaLayout);
        }, 500);
        MyBalanceNumber.postDelayed(() -> {
            MyBalanceNumber.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInDown).playOn(MyBalanceNumber);
        }, 500);
        rewardsButton.postDelayed(() -> {
            rewardsButton.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInLeft).playOn(rewardsButton);
        }, 500);
        chickInButton.postDelayed(() -> {
            chickInButton.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInRight).playOn(chickInButton);
        }, 500);
    }

    /**
     * On the first call it creates the adapter over the items list, which is the list later pages
     * are appended to. It attaches the adapter and animates the header. Later calls hand the same
     * list to restart. Either way the progress bar is hidden.
     */
    private void setAdapterList() {
        if (adapter == null) {
            adapter = new MyPointsAdapter(activity, R.layout.my_points_history_items, items.getUserBalanceHistoryModel(), this);
            listview.setAdapter(adapter);
            animateHeader();
        } else {
            adapter.restart(items.getUserBalanceHistoryModel());
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Requests the next history page unless one is already in flight or paging has stopped. With
     * no connection nothing happens and the page number is not advanced.
     */
    public void loadMore() {
        if (relatedLoading) {
            return;
        }
        if (Connectivity.isConnected(activity)) {
            relatedLoading = true;
            // Advanced before the call; GetLoadMoreResolver.onFailure steps it back.
            currentPage += 1;
            progressBar.setVisibility(View.VISIBLE);
            RetrofitClient.getInstance(activity).getAPIWorker()
                    .getUserBalanceHistory(currentPage)
                    .enqueue(getLoadMoreResolver);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Keeps the host activity, which every request, dialog and string lookup here uses.
        if (context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

    /**
     * Starts a location request; only the first location delivered is used to look up branches. On
     * failure the reason is only logged.
     */
    private void getCurrentLocation() {
        airLocation = new AirLocation(activity, new AirLocation.Callback() {
            @Override
            public void onSuccess(ArrayList<Location> arrayList) {
                if (arrayList.size() > 0) {
                    Log.e("LocationList", arrayList.get(0).getLongitude() + " " + arrayList.get(0).getLatitude());
                    double latitude = arrayList.get(0).getLatitude();
                    double longitude = arrayList.get(0).getLongitude();
                    getNearestBranch(latitude, longitude);
                }
            }

            @Override
            public void onFailure(AirLocation.LocationFailedEnum locationFailedEnum) {
                Log.e("LocationList", "onFailure" + locationFailedEnum);
            }
        }, true, 0L,
                "Natural Looks app can locate your device for better services, please enable location permission for Natural Looks.");
        airLocation.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the location helper so it can carry on with the permission
        // request it began.
        airLocation.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        airLocation.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decides the check-in path from the server's answer. If an all-branches list is present, the
     * picker shows it. Otherwise, exactly one within-range branch is checked in directly, and more
     * than one opens the picker. An empty within-range list does nothing. With no within-range
     * list, a please-visit dialog names the out-of-range branch.
     */
    private void getNearestBranch(double latitude, double longitude) {
        RetrofitClient.getInstance(activity).getAPIWorker()
                .getClosestBranches(latitude, longitude)
                .enqueue(new Callback<BranchesLocationModel>() {
                    @Override
                    public void onResponse(Call<BranchesLocationModel> call, Response<BranchesLocationModel> response) {
                        if (response.body() != null) {
                            branchesLocationModel = response.body();
                            if (branchesLocationModel.getIsSucceeded()) {
                                if (branchesLocationModel.getBranches() == null) {
                                    UtilityHelper.showToast(activity, activity.getResources().getString(R.string.SomeWrong_st));
                                } else {
                                    if (branchesLocationModel.getBranches().getAllBranches() == null) {

                                        if (branchesLocationModel.getBranches().getWithinTheRangeBranches() != null) {

                                            if (branchesLocationModel.getBranches().getWithinTheRangeBranches().size() == 1) {
                                                checkInBranchId(branchesLocationModel.getBranches().getWithinTheRangeBranches().get(0).getId(),
                                                        branchesLocationModel.getBranches().getWithinTheRangeBranches().get(0).getName());
                                            } else if (branchesLocationModel.getBranches().getWithinTheRangeBranches().size() > 1) {
                                                setBranchesAdapterList(branchesLocationModel.getBranches().getWithinTheRangeBranches());
                                            }

                                        } else {
                                            showBranchDialog(branchesLocationModel.getBranches().getOutSideTheRangeBranch().getId(),
                                                    branchesLocationModel.getBranches().getOutSideTheRangeBranch().getName(), true);
                                        }

                                    } else {
                                        setBranchesAdapterList(branchesLocationModel.getBranches().getAllBranches());
                                    }
                                }
                            } else {
                                // A failed result shows its first error, or error code 9001 when
                                // the server sent none; a missing body goes to the error parser.
                                if (branchesLocationModel.getErrors() != null && branchesLocationModel.getErrors().size() > 0) {
                                    WeakReference<Activity> mWeakActivity = new WeakReference<>(activity);
                                    ErrorUtils.showErrorDialog(mWeakActivity, branchesLocationModel.getErrors().get(0).getErrorCode(),
                                            branchesLocationModel.getErrors().get(0).getErrorMessage());
                                } else {
                                    WeakReference<Activity> mWeakActivity = new WeakReference<>(activity);
                                    ErrorUtils.showErrorDialog(mWeakActivity, 9001, null);
                                }
                            }
                        } else {
                            WeakReference<Activity> mWeakActivity = new WeakReference<>(activity);
                            ErrorUtils.parseError(response, mWeakActivity);
                        }

                    }

                    @Override
                    public void onFailure(Call<BranchesLocationModel> call, Throwable t) {
                        UtilityHelper.showToast(activity, activity.getResources().getString(R.string.SomeWrong_st));
                    }
                });
    }

    /**
     * Replaces the picker's adapter on each call and fades the panel in after 100 ms.
     */
    private void setBranchesAdapterList(List<BranchesLocationModel.BranchesModel> branches) {
        CheckInAdapter branchAdapter = new CheckInAdapter(activity, R.layout.home_branches_items, branches);
        listViewBranches.setAdapter(branchAdapter);
        branchesLayout.postDelayed(() -> {
            branchesLayout.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInUp).playOn(branchesLayout);
        }, 100);
    }

    /**
     * Posts a check-in for the branch. On success it hides the picker and shows the thank-you
     * dialog for that branch.
     */
    private void checkInBranchId(int id, String name) {
        RetrofitClient.getInstance(activity).getAPIWorker()
                .postCheckInUser(id)
                .enqueue(new Callback<DefaultResponse>() {
                    @Override
                    public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                        if (response.body() != null) {
                            DefaultResponse defaultResponse = response.body();
                            if (defaultResponse.getIsSucceeded()) {
                                if (defaultResponse.getIsSucceeded()) {
                                    branchesLayout.setVisibility(View.INVISIBLE);
                                    showBranchDialog(id, name, false);
                                }
                            }
                        }
                        // Re-enabled on every outcome, which undoes the disabling done by the item
                        // click.
                        listViewBranches.setEnabled(true);
                    }

                    @Override
                    public void onFailure(Call<DefaultResponse> call, Throwable t) {
                        listViewBranches.setEnabled(true);
                    }
                });
    }

    /**
     * With isNeedToVisit the dialog shows the extra section and a please-visit message and stays
     * until dismissed. Otherwise it thanks the user and closes itself after 3 seconds. OK opens
     * the branch details screen with the name under Title and the branch id under id.
     */
    public void showBranchDialog(int id, String name, boolean isNeedToVisit) {
        final Dialog branchDialog = new Dialog(activity);
        branchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        branchDialog.setContentView(R.layout.checkin_dialogs);
        TextView Description = branchDialog.findViewById(R.id.Description);
        TextView BranchName = branchDialog.findViewById(R.id.BranchName);
        TextView OK = branchDialog.findViewById(R.id.OK);
        TextView cancel = branchDialog.findViewById(R.id.cancel);
        LinearLayout EventsDialog = branchDialog.findViewById(R.id.EventsDialog);
        EventsDialog.setVisibility(isNeedToVisit ? View.VISIBLE : View.GONE);
        Description.setText(activity.getResources().getString(isNeedToVisit ? R.string.PleaseVisit_st : R.string.ThankYouForVisitingUs_st));
        BranchName.setText(name);

        cancel.setOnClickListener(v -> branchDialog.dismiss());
        OK.setOnClickListener(view -> {
            branchDialog.dismiss();
            Intent intent = new Intent(activity, BranchDetails.class);
            intent.putExtra("Title", name);
            intent.putExtra("id", id);
            activity.startActivity(intent);
        });
        branchDialog.show();
        if(!isNeedToVisit) {
            // Created on the main thread from a callback or click, so the dismissal runs on the UI
            // thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    branchDialog.dismiss();
                }
            }, 3000);
        }
    }

    /**
     * Handles history page 1. A non-empty page has its three date fields converted and becomes the
     * shared items list. An empty page leaves the list without an adapter and still animates the
     * header.
     */
    private class GetResolver implements Callback<MyPointsItems> {
        @Override
        public void onResponse(Call<MyPointsItems> call, Response<MyPointsItems> response) {
            progressBar.setVisibility(View.GONE);
            if (response.body() != null) {
                items = response.body();
                if (items.getIsSucceeded()) {
                    if (items.getUserBalanceHistoryModel() != null &&
                            items.getUserBalanceHistoryModel().size() > 0) {
                        items = setCorrectTimeZone(items);
                        items = setCorrectExpiredTimeZone(items);
                        items = setCorrectActivatedTimeZone(items);
                        setAdapterList();
                    }else {
                        listview.setAdapter(null);
                        animateHeader();
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<MyPointsItems> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a later page. A non-empty page clears the loading flag, is converted, and is
     * appended to the page 1 list before the adapter is refreshed. An empty page keeps the flag
     * set, which ends paging. It relies on page 1 having already set items.
     */
    private class GetLoadMoreResolver implements Callback<MyPointsItems> {
        @Override
        public void onResponse(Call<MyPointsItems> call, Response<MyPointsItems> response) {
            if (response.body() != null) {
                MyPointsItems myPointsItems = response.body();
                if (myPointsItems.getIsSucceeded()) {
                    if (myPointsItems.getUserBalanceHistoryModel() != null &&
                            myPointsItems.getUserBalanceHistoryModel().size() >= 1) {
                        relatedLoading = false;

                        myPointsItems = setCorrectTimeZone(myPointsItems);
                        myPointsItems = setCorrectExpiredTimeZone(myPointsItems);
                        myPointsItems = setCorrectActivatedTimeZone(myPointsItems);

                        // Pages are converted before being appended, so no entry already in the
                        // list is converted twice.
                        items.getUserBalanceHistoryModel().addAll(myPointsItems.getUserBalanceHistoryModel());
                        setAdapterList();
                    } else {
                        relatedLoading = true;
                    }
                }
            }
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Call<MyPointsItems> call, Throwable t) {
            // The page is asked for again on the next loadMore.
            relatedLoading = false;
            currentPage -= 1;
            progressBar.setVisibility(View.GONE);
        }
    }
}
