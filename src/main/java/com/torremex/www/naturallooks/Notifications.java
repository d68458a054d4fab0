package com.torremex.www.naturallooks;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.naturallooks.adapters.NotificationAdapter;
import com.torremex.www.naturallooks.items.DefaultResponse;
import com.torremex.www.naturallooks.items.Errors;
import com.torremex.www.naturallooks.items.NotificationItems;
import com.torremex.www.naturallooks.loyalty.RewardsListActivity;
import com.torremex.www.naturallooks.ordering.OrderDetails;
import com.torremex.www.naturallooks.restful.ErrorUtils;
import com.torremex.www.naturallooks.restful.GetProductFullDetails;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.utils.CustomExceptionHandler;
import com.torremex.www.naturallooks.utils.Dialogs;
import com.torremex.www.naturallooks.utils.UiConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the user's notifications page by page. Tapping an item marks it read and opens the screen
 * its trigger type points to.
 */
public class Notifications extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    NotificationAdapter adapter;
    NotificationItems items;
    private ProgressBar progressBar;
    private View NetworkLayout;
    private RelativeLayout circle;
    private ImageView NetworkImage;
    private TextView stateText,readAllTV;
    private TextView stateDescText;

    private NotificationItems newleyItems;
    /**
     * One-based page index sent to getUserNotifications. getData loads the current page and
     * loadMore advances it before requesting.
     */
    private int page=1;
    /**
     * Stops loadMore from sending overlapping requests. An empty page leaves it true, so later
     * loadMore calls return early for the life of this activity.
     */
    private boolean relatedLoading;

    /**
     * Set when a product lookup starts for trigger types 22 to 24. While it is true, further taps
     * on those items are ignored; it is cleared when this screen is resumed.
     */
    private boolean isLoading =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUI must run first because it sets the content view and binds listView, which the
        // next line uses.
        initUI();
        listView.setOnItemClickListener(this);
        getData();

        readAllTV.setOnClickListener(v->{
            // The server is called only when a non-empty list is loaded. Otherwise the tap does
            // nothing.
            if(adapter!=null && (items!=null&&items.getNotificationList()!=null&& items.getNotificationList().size()>0)) {
                RetrofitClient.getInstance(this).getAPIWorker().readAllNotifications().enqueue(new Callback<DefaultResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<DefaultResponse> call, @NonNull Response<DefaultResponse> response) {
                        if (response.body() != null) {
                            if (response.body().getIsSucceeded()) {
                                // Checked again because items can be replaced by a page load while
                                // this request is in flight.
                                if (adapter != null && (items != null && items.getNotificationList() != null && items.getNotificationList().size() > 0)) {
                                    // Local items are marked read only after the server reports
                                    // success, so a rejected call leaves the list unchanged.
                                    for (int i = 0; i < items.getNotificationList().size(); i++) {
                                        items.getNotificationList().get(i).setIsReaded(true);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // Only the first error in the response is shown.
                                ErrorUtils.showErrorDialog(new WeakReference<>(Notifications.this),response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                            }
                        }else {
                            // Retrofit gives a null body for non-2xx responses, so ErrorUtils
                            // reads the error from the raw response.
                            ErrorUtils.parseError(response, new WeakReference<>(Notifications.this));
                        }
                    }
                    // A network failure here gives the user no feedback.
                    @Override
                    public void onFailure(@NonNull Call<DefaultResponse> call, @NonNull Throwable t) {}
                });
            }
        });


    }

    private void getData(){
        // Without a session token nothing is requested and the progress bar stays hidden.
        if (UtilityHelper.getSessionToken(this)!=null)
            if (Dialogs.isConnectedDialog(Notifications.this,false)) {
                progressBar.setVisibility(View.VISIBLE);
                RetrofitClient.getInstance(this).getAPIWorker().getUserNotifications(page).enqueue(new Callback<NotificationItems>() {
                    @Override
                    public void onResponse(@NonNull Call<NotificationItems> call, @NonNull Response<NotificationItems> response) {
                        progressBar.setVisibility(View.GONE);
                        if (response.body() != null) {
                            // items is replaced before the success check, so the error dialog
                            // below reads its errors from it.
                            items = response.body();
                            if (items.getIsSucceeded()) {
                                if (items.getNotificationList()!=null&&items.getNotificationList().size() > 0) {
                                    // Creation dates are rewritten before the adapter ever sees
                                    // them.
                                    items = setCorrectTimeZone(items);
                                    setAdapterList();
                                } else setUpEmptyItemsLayout();
                            } else
                                ErrorUtils.showErrorDialog(new WeakReference<>(Notifications.this),items.getErrors().get(0).getErrorCode(),items.getErrors().get(0).getErrorMessage());
                        } else {
                            ErrorUtils.parseError(response,new WeakReference<>(Notifications.this));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<NotificationItems> call, @NonNull Throwable t) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
    }

    /**
     * The first load builds the adapter and plays the slide-in. Later loads pass the current list
     * to restart instead.
     */
    private void setAdapterList(){

        if (adapter==null) {
            adapter = new NotificationAdapter(this,
                    R.layout.notification_item, items.getNotificationList(),this);
            listView.setAdapter(adapter);
            YoYo.with(Techniques.SlideInUp).playOn(listView);

        }else {
            adapter.restart(items.getNotificationList());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Unread items are marked read locally before navigating away.
        if (!items.getNotificationList().get(position).getIsReaded()) {
            sendReadNotification(position);
        }
        // Branches are tested in order and the first match wins. Trigger types 1 to 3 open the
        // rewards list.
        if (items.getNotificationList().get(position).getTriggerTypeId()==UiConstants.NotificationTriggerType.PointsAddedNotification||items.getNotificationList().get(position).getTriggerTypeId()==UiConstants.NotificationTriggerType.PointsChangedNotification||items.getNotificationList().get(position).getTriggerTypeId()==UiConstants.NotificationTriggerType.NewRewardNotification) {
            Intent intent = new Intent(this, RewardsListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }else if (items.getNotificationList().get(position).getTriggerTypeId()==UiConstants.NotificationTriggerType.BrandViewNotification||items.getNotificationList().get(position).getTriggerTypeId()==UiConstants.NotificationTriggerType.CategoryViewNotification||items.getNotificationList().get(position).getTriggerTypeId()==UiConstants.NotificationTriggerType.ProductViewNotification) {
            // Types 22 to 24 are resolved by GetProductFullDetails, which gets the type id and the
            // target id.
            if (isLoading)return;
            isLoading=true;
            new GetProductFullDetails(new WeakReference<>(this),items.getNotificationList().get(position).getTriggerTypeId(),items.getNotificationList().get(position).getTriggerId());
        }
        else if (items.getNotificationList().get(position).getTriggerTypeId()==UiConstants.NotificationTriggerType.OrderRejected||items.getNotificationList().get(position).getTriggerTypeId()==UiConstants.NotificationTriggerType.OrderInProgress||items.getNotificationList().get(position).getTriggerTypeId()==UiConstants.NotificationTriggerType.OrderInDelivery||items.getNotificationList().get(position).getTriggerTypeId()==UiConstants.NotificationTriggerType.OrderClosed||items.getNotificationList().get(position).getTriggerTypeId()==UiConstants.NotificationTriggerType.RateOrderNotification||items.getNotificationList().get(position).getTriggerTypeId()==UiConstants.NotificationTriggerType.OrderReceived||items.getNotificationList().get(position).getTriggerTypeId()==UiConstants.NotificationTriggerType.ReadyForPickUp) {
            Intent intent = new Intent(this, OrderDetails.class);
            intent.putExtra("Id", items.getNotificationList().get(position).getTriggerId());
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }else if (items.getNotificationList().get(position).getTriggerTypeId()==UiConstants.NotificationTriggerType.NewRewardNotification||items.getNotificationList().get(position).getTriggerTypeId()==UiConstants.NotificationTriggerType.NewOfferNotification||items.getNotificationList().get(position).getTriggerTypeId()==UiConstants.NotificationTriggerType.RedeemedReward||items.getNotificationList().get(position).getTriggerTypeId()==UiConstants.NotificationTriggerType.RedeemedOffer) {
            Intent intent = new Intent(this, RewardsListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initControls(){
        toolbar = findViewById(R.id.toolbar);
        listView =  findViewById(R.id.notificationlistview);
        progressBar = findViewById(R.id.progressBar);
        NetworkLayout = findViewById(R.id.NetworkLayout);
        circle = findViewById(R.id.circle);
        NetworkImage = findViewById(R.id.NetworkImage);
        stateText = findViewById(R.id.stateText);
        stateDescText = findViewById(R.id.stateDescText);
        readAllTV=findViewById(R.id.readAllTV);

    }

    private void initUI(){
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), Notifications.class,"Notifications"));
        setContentView(R.layout.activity_notifications);
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(),R.string.Notifications_st,null);
        toolbar.setNavigationOnClickListener(view -> finish());
        progressBar.getIndeterminateDrawable().setColorFilter(UiConstants.Colors.colorContact, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isLoading = false;
    }

    /**
     * Rewrites each CreationDate in place and returns the same object it was given.
     */
    private NotificationItems setCorrectTimeZone(NotificationItems items){
        // Server times use 'T' between date and time. It is replaced with a space to fit this
        // pattern, where "kk" reads hours 1 to 24.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        // This is the device's default zone. Adding its offset treats server times as UTC.
        TimeZone deviceTimeZone = TimeZone.getDefault();
        if (items.getNotificationList()!=null&&items.getNotificationList().size()>0)
            for (int i=0; i<items.getNotificationList().size(); i++){
                String creationDate = items.getNotificationList().get(i).getCreationDate().replace("T"," ");
                long convertedValue;
                try {
                    long millis = formatter.parse(creationDate.trim()).getTime();
                    // The offset in effect at the parsed time, in milliseconds, so half-hour zones
                    // and daylight saving are kept.
                    millis+= deviceTimeZone.getOffset(millis);
                    convertedValue =millis;
                } catch (ParseException e) {
                    // A date that fails to parse is shown as the current time.
                    convertedValue =System.currentTimeMillis();
                }
                // convertDate receives epoch millis as a decimal string.
                String date= UtilityHelper.convertDate(String.valueOf(convertedValue),"yyyy-MMM-dd kk:mm:ss");
                items.getNotificationList().get(i).setCreationDate(date);
            }
        return items;
    }

    /**
     * Used when the first page is empty. The placeholder parts fade in at 250, 750 and 1000 ms.
     */
    private void setUpEmptyItemsLayout(){
        NetworkLayout.setVisibility(View.VISIBLE);
        NetworkImage.setBackgroundResource(R.drawable.no_notifications);
        stateText.setText(getResources().getString(R.string.Notifications_st));
        stateDescText.setText(getResources().getString(R.string.NotificationEmpty_st));
        circle.postDelayed(new Runnable() {
            @Override
            public void run() {circle.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(circle);
            }
        },250);
        NetworkImage.postDelayed(new Runnable() {
            @Override
            public void run() {NetworkImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(NetworkImage);
            }
        },750);
        stateText.postDelayed(new Runnable() {
            @Override
            public void run() {stateText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateText);
            }
        },1000);
        stateDescText.postDelayed(new Runnable() {
            @Override
            public void run() {stateDescText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateDescText);
            }
        },1000);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with ViewPump so its inflation interceptors apply to this activity's
        // views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Requests the next page and appends it to items.
     */
    public void loadMore(){
        if (relatedLoading)return;
        relatedLoading = true;
        // The page number is advanced before the request is sent.
        page += 1;
        progressBar.setVisibility(View.VISIBLE);
        RetrofitClient.getInstance(this).getAPIWorker().getUserNotifications(page).enqueue(new Callback<NotificationItems>() {
            @Override
            public void onResponse(@NonNull Call<NotificationItems> call, @NonNull Response<NotificationItems> response) {
                if (response.body() != null) {
                    newleyItems = response.body();
                    if (newleyItems.getIsSucceeded()) {
                        if (newleyItems.getNotificationList() != null && newleyItems.getNotificationList().size() >= 1) {
                            relatedLoading = false;
                            newleyItems = setCorrectTimeZone(newleyItems);
                            // New rows are appended to the same list, so positions from
                            // onItemClick keep indexing into items.
                            items.getNotificationList().addAll(newleyItems.getNotificationList());
                            setAdapterList();
                        } else relatedLoading = true;
                    } else {
                        relatedLoading = false;
                        page -= 1;
                    }
                } else {
                    relatedLoading = false;
                    page -= 1;
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<NotificationItems> call, @NonNull Throwable t) {
                relatedLoading = false;
                page -= 1;
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Marks the item read locally and refreshes at once. The server's reply is not used.
     */
    private void sendReadNotification(int position){

        items.getNotificationList().get(position).setIsReaded(true);

        // The notification id is sent as a string.
        RetrofitClient.getInstance(this).getAPIWorker().updateNotificationStatus(items.getNotificationList().get(position).getId()+"").enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(@NonNull Call<DefaultResponse> call, @NonNull Response<DefaultResponse> response) {

            }

            @Override
            public void onFailure(@NonNull Call<DefaultResponse> call, @NonNull Throwable t) {

            }
        });

        adapter.restart(items.getNotificationList());
    }

}
