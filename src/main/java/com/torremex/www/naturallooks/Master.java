/*
 * Runs the app's main screen: a bottom navigation that swaps four fragments into one container, a
 * toolbar with notification and basket badges, a side drawer, and a full-screen QR overlay built
 * from the signed-in user's data. onCreate applies the stored language, builds the views, starts
 * observing the cart quantity, routes any push-notification extras, registers the push player id
 * when none is stored, and then picks the first tab. The static master reference is set in
 * onCreate and onResume and cleared in onPause, onDestroy and on the final back press. Network
 * callbacks share activity fields: the loading dialog and timeout runnable for the QR request, and
 * the rating widgets read when a rating is sent.
 */
package com.torremex.www.naturallooks;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mikepenz.materialdrawer.Drawer;
import com.torremex.www.naturallooks.home.Classifications;
import com.torremex.www.naturallooks.home.HomeFragment;
import com.torremex.www.naturallooks.items.DataResponse;
import com.torremex.www.naturallooks.items.UnreadNotificationModel;
import com.torremex.www.naturallooks.items.UserDataModel;
import com.torremex.www.naturallooks.loyalty.MyPoints;
import com.torremex.www.naturallooks.loyalty.RewardsListActivity;
import com.torremex.www.naturallooks.ordering.CartActivity;
import com.torremex.www.naturallooks.ordering.OrderDetails;
import com.torremex.www.naturallooks.ordering.OrderHistory;
import com.torremex.www.naturallooks.rateing.RateOrderActivity;
import com.torremex.www.naturallooks.restful.ErrorUtils;
import com.torremex.www.naturallooks.restful.GetProductFullDetails;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.roomdatabase.CartRepository;
import com.torremex.www.naturallooks.utils.BadgeView;
import com.torremex.www.naturallooks.utils.Connectivity;
import com.torremex.www.naturallooks.utils.Dialogs;
import com.torremex.www.naturallooks.utils.DrawerInit;
import com.torremex.www.naturallooks.utils.GlobalConstants;
import com.torremex.www.naturallooks.utils.UiConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import net.glxn.qrgen.android.QRCode;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own bottom-navigation listener, so every tab tap lands in
 * onNavigationItemSelected, which maps the menu id to a fragment tag.
 */
public class Master extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Basket badge. A new BadgeView is created on each positive quantity, and the previous one is
     * hidden first so badges do not stack.
     */
    private BadgeView badgeView;
    private BottomNavigationView navigationView;
    /**
     * Last cart quantity seen from the repository; a null quantity is stored as 0.
     */
    private int numberBadge = 0;
    private ImageView imgNotifications, imgBasket;
    /**
     * Unread-notification badge, rebuilt from the server count in getUnreadNotificationNumber and
     * hidden when the user opens the notifications list.
     */
    private BadgeView badgeViewNotification;
    private int numberNotification = 0;

    /**
     * Bound from the rate-us dialog's custom view each time that dialog is shown; setRateUsEntity
     * reads both when Send is pressed.
     */
    private RatingBar ratingBar;
    private EditText FeedBackEdit;

    /**
     * The small image opens the QR overlay; the big image and its layout form the overlay, and a
     * tap on either hides it.
     */
    private ImageView QrCodeImageView, QrBigImage;
    private RelativeLayout QrLayout;

    private Drawer drawer;

    /**
     * These are constant strings, so they can serve as switch cases in loadFragByTag as well as
     * FragmentManager tags.
     */
    private final String FRAG_HOME = "home_frag",
            FRAG_CLASSIFICATIONS = "classifications_frag",
            FRAG_ORDER = "order_frag",
            FRAG_LOYALTY = "loyalty_frag";

    /**
     * Assigned only in deleteOrderFromDataBase; setCartNumber builds its own local repository
     * instead.
     */
    private CartRepository cartRepository;
    /**
     * Null whenever this activity is paused, destroyed or finished by back, so any reader must
     * check for null before use.
     */
    public static Master master;

    /**
     * Shared by the QR click, both of its callbacks and the timeout runnable; each of them
     * dismisses it.
     */
    private MaterialDialog loading;
    /**
     * Created while the activity is constructed on the main thread, so the posted timeout runnable
     * runs there and may touch views.
     */
    private Handler handler = new Handler();
    /** OneSignal holds subscription observers weakly; this keeps the one waiting for the push id. */
    private OSSubscriptionObserver subscriptionObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied before initUI so that setContentView inflates the layout with the
        // chosen language's resources.
        setAppLanguage();

        initUI();

        // Must follow initUI, because the quantity observer uses imgBasket.
        setCartNumber();

        final Intent intent = getIntent();
        // A notification target may open another activity on top; the tab selection below still
        // runs underneath it.
        gcmIntentHandler(intent);

        // A missing playerId means the id was never stored or its upload failed; in both cases
        // registration is attempted again.
        if (UtilityHelper.getPref("playerId", Master.this) == null)
            getNotificationToken();

        showToastIfDevelopment();

        // An "EAT" extra of "OrderHistory" selects the order tab. setSelectedItemId fires the
        // listener, which loads FRAG_ORDER; any other launch loads the home fragment directly.
        if (intent.hasExtra("EAT") && intent.getStringExtra("EAT").equals("OrderHistory"))
            navigationView.setSelectedItemId(R.id.navigation_order);
        else
            loadFragByTag(FRAG_HOME);

        master = this;
    }

    /**
     * Both permission cases end in the same place: an id that is already known is stored and
     * uploaded at once, and otherwise an observer waits for OneSignal to report one. The pushToken
     * value is read but never used.
     */
    private void getNotificationToken() {
        OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();

        if(!status.getPermissionStatus().getEnabled()) {
            OneSignal.addSubscriptionObserver(subscriptionObserver = new OSSubscriptionObserver() {
                @Override
                public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
                    // Changes that still carry a null user id are ignored, and the observer stays
                    // registered until a real id arrives.
                    String userId = stateChanges.getTo().getUserId();
                    if (userId != null) {
                        UtilityHelper.putPref("playerId", userId, Master.this);
                        updateNotificationToken(userId);
                        // Unregistering after the first id keeps later subscription changes from
                        // uploading the id again.
                        OneSignal.removeSubscriptionObserver(this);
                    }
                }
            });
        } else {
            String userId = status.getSubscriptionStatus().getUserId();
            String pushToken = status.getSubscriptionStatus().getPushToken();

            if (userId != null) {
                UtilityHelper.putPref("playerId", userId, Master.this);
                updateNotificationToken(userId);
            } else {
                OneSignal.addSubscriptionObserver(subscriptionObserver = new OSSubscriptionObserver() {
                    @Override
                    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
                        String userId = stateChanges.getTo().getUserId();
                        if (userId != null) {
                            UtilityHelper.putPref("playerId", userId, Master.this);
                            updateNotificationToken(userId);
                            OneSignal.removeSubscriptionObserver(this);
                        }
                    }
                });
            }
        }
    }

    /**
     * The reply is ignored. The playerId is already stored before this call, so a network failure
     * removes it again and the next onCreate retries.
     */
    private void updateNotificationToken(String token) {
        Call<Void> call = RetrofitClient.getInstance(Master.this).getAPIWorker().putUpdateNotificationToken(token);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Retrofit calls onFailure only when no HTTP response arrives; a server error
                // status goes to onResponse and leaves the stored id in place.
                UtilityHelper.removePref("playerId", Master.this);
            }
        });
    }

    private void initUI() {
        setContentView(R.layout.activity_master);

        // toolbar and materialMenu are inherited fields; initDrawableMenu runs before the icon
        // state is set, and initToolBar runs after it.
        toolbar = findViewById(R.id.toolbar);
        imgNotifications = findViewById(R.id.notification);
        imgBasket = findViewById(R.id.basket);
        navigationView = findViewById(R.id.navigation);
        navigationView.setOnNavigationItemSelectedListener(this);

        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.BURGER);
        initToolBar(getResources(), 0, "");

        // DrawerInit receives the still-null drawer and returns the built one, which back() and
        // onResume then use.
        drawer = new DrawerInit(drawer, UiConstants.Drawer.Master).initDrawer(this, toolbar);

        // Guests get the sign-up dialog. For signed-in users the badge is cleared locally before
        // the list opens, and the server count reloads on the next onResume.
        imgNotifications.setOnClickListener(view -> {
            if (UtilityHelper.getSessionToken(Master.this) == null) {
                Dialogs.signUpDialog(new WeakReference<>(Master.this));
                return;
            }

            numberNotification = 0;

            if (badgeViewNotification != null) {
                badgeViewNotification.hide(false);
                badgeViewNotification.setVisibility(View.GONE);
            }

            Intent intent = new Intent(Master.this, Notifications.class);
            // REORDER_TO_FRONT brings an existing Notifications instance forward instead of
            // stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        });

        // Unlike the notification and QR buttons, the basket opens with no session check.
        imgBasket.setOnClickListener(view -> {
            Intent intent = new Intent(this, CartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        });

        QrBigImage = findViewById(R.id.QrBigImage);
        QrCodeImageView = findViewById(R.id.QrCodeImageView);
        QrLayout = findViewById(R.id.QrLayout);

        // Called last because its listeners use the three QR views found just above.
        QrEvents();
    }

    /**
     * Only "ar" (value 1) and "en" (value 2) change the locale. A null or any other stored value
     * leaves both the locale and UserLanguageValue as they were.
     */
    private void setAppLanguage() {
        GlobalConstants.UserLanguage = UtilityHelper.getPref("UserLanguage", Master.this);
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                GlobalConstants.UserLanguageValue = 1;
                Locale locale = new Locale(GlobalConstants.UserLanguage);
                Locale.setDefault(locale);
                // A fresh Configuration that carries only the chosen locale is pushed into this
                // activity's resources and also set as the JVM default.
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, null);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                GlobalConstants.UserLanguageValue = 2;
                Locale locale = new Locale(GlobalConstants.UserLanguage);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, null);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        master = null;
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Back unwinds in three steps. For example, on the Loyalty tab with the drawer closed, the
     * first press switches to Home and the second press leaves the activity.
     */
    public void back() {
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else if (R.id.navigation_home != navigationView.getSelectedItemId()) {
            navigationView.setSelectedItemId(R.id.navigation_home);
        } else {
            master = null;
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resets the drawer highlight to identifier 0; false means the item's click handler is not
        // fired.
        if (drawer != null)
            drawer.setSelection(0L, false);

        getUnreadNotificationNumber();

        // Unlike setAppLanguage, this only recomputes the number: "ar" gives 1 and any other
        // non-null value gives 2. The locale is not reapplied here.
        GlobalConstants.UserLanguage = UtilityHelper.getPref("UserLanguage", Master.this);
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar"))
                GlobalConstants.UserLanguageValue = 1;
            else
                GlobalConstants.UserLanguageValue = 2;
        }

        master = this;
    }

    /**
     * Skipped for guests and when offline. Transport failures are ignored, so the badge simply
     * keeps its last state.
     */
    public void getUnreadNotificationNumber() {
        if (UtilityHelper.getSessionToken(this) != null && Connectivity.isConnected(getApplicationContext())) {
            Call<UnreadNotificationModel> call = RetrofitClient.getInstance(this).getAPIWorker().getUnreadNotificationNumber();
            call.enqueue(new Callback<UnreadNotificationModel>() {
                @Override
                public void onResponse(Call<UnreadNotificationModel> call, Response<UnreadNotificationModel> response) {
                    // A 401 logs the user out before the body is read.
                    if (response.code() == 401) {
                        UtilityHelper.Logout(Master.this);
                        return;
                    }

                    if (response.body() != null) {
                        UnreadNotificationModel unreadNotificationModel = response.body();
                        if (unreadNotificationModel.getIsSucceeded()) {
                            // The old badge is hidden before the new count is applied. For
                            // example, a count of 3 creates a new badge showing "3", while a count
                            // of 0 only hides the old one.
                            numberNotification = 0;

                            if (badgeViewNotification != null) {
                                badgeViewNotification.hide(false);
                                badgeViewNotification.setVisibility(View.GONE);
                            }

                            numberNotification = unreadNotificationModel.getData();

                            if (numberNotification > 0) {
                                badgeViewNotification = new BadgeView(Master.this, imgNotifications);
                                badgeViewNotification.setText(String.valueOf(numberNotification));
                                badgeViewNotification.show(true);
                                badgeViewNotification.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Only the first error in the list decides the outcome; a failure with
                            // no errors shows the generic dialog with code 9001.
                            if (response.body().getErrors() != null && response.body().getErrors().size() > 0) {
                                // error codes 7 and 2 end the session
                                if (unreadNotificationModel.getErrors().get(0).getErrorCode() == 7)
                                    UtilityHelper.Logout(Master.this);
                                else if (unreadNotificationModel.getErrors().get(0).getErrorCode() == 2)
                                    UtilityHelper.Logout(Master.this);
                                else
                                    ErrorUtils.showErrorDialog(new WeakReference<>(Master.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                            } else
                                ErrorUtils.showErrorDialog(new WeakReference<>(Master.this), 9001, null);
                        }
                    } else
                        ErrorUtils.parseError(response, new WeakReference<>(Master.this));
                }

                @Override
                public void onFailure(Call<UnreadNotificationModel> call, Throwable t) {
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        master = null;
    }

    /**
     * The "GCM" extra picks the target, "GCMID" carries its id (1 when absent), and "GCMBody"
     * carries text. Unknown titles and a missing title do nothing.
     */
    private void gcmIntentHandler(Intent intent) {
        String gcmTitle = intent.getStringExtra("GCM");
        int gcmId = intent.getIntExtra("GCMID", 1);
        String gcmBody = intent.getStringExtra("GCMBody");

        if (gcmTitle != null) {
            switch (gcmTitle) {
                case "Order":
                    Intent orderIntent = new Intent(this, OrderDetails.class);
                    orderIntent.putExtra("Id", gcmId);
                    orderIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(orderIntent);
                    break;
                case "Product":
                    // The helper is built with a trigger type and the id and is not kept; Product,
                    // Category and Brand differ only in the trigger type.
                    new GetProductFullDetails(new WeakReference<>(this), UiConstants.NotificationTriggerType.ProductViewNotification, gcmId);
                    break;
                case "Category":
                    new GetProductFullDetails(new WeakReference<>(this), UiConstants.NotificationTriggerType.CategoryViewNotification, gcmId);
                    break;
                case "RateUs":
                    // The delay of 1000 ms gives the screen time to come up before the dialog
                    // appears. Here gcmId becomes the BranchId that setRateUsEntity sends.
                    new android.os.Handler().postDelayed(() -> showRateUsDialog(gcmId, gcmBody), 1000);
                    break;
                // "Rate" and "RateOrder" share one path.
                case "Rate":
                case "RateOrder":
                    Intent rateOrderIntent = new Intent(this, RateOrderActivity.class);
                    rateOrderIntent.putExtra("Id", gcmId);
                    rateOrderIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(rateOrderIntent);
                    break;
                case "Notification":
                    // With a "GCMBody" extra, the Title and body are shown in a dialog. Without one,
                    // the notifications list opens.
                    if (intent.hasExtra("GCMBody"))
                        showSystemAdmainDialog(intent.getStringExtra("Title"), gcmBody);
                    else {
                        Intent notificationsIntent = new Intent(this, Notifications.class);
                        notificationsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(notificationsIntent);
                    }
                    break;
                case "Payment":
                    // A payment notice refreshes the order list if it is loaded, then opens that
                    // order's details.
                    updateOrderHistory(gcmId);
                    break;
                case "Brand":
                    new GetProductFullDetails(new WeakReference<>(this), UiConstants.NotificationTriggerType.BrandViewNotification, gcmId);
                    break;
                case "Rewards":
                    Intent rewards = new Intent(this, RewardsListActivity.class);
                    rewards.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(rewards);
                    break;
            }
        }
    }

    /**
     * An OrderHistory fragment exists in the manager only if the order tab is loaded, so the
     * refresh step often finds nothing. The details screen opens in every case.
     */
    public void updateOrderHistory(int orderId) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof OrderHistory) {
                    ((OrderHistory) fragment).getHistoryData();
                }
            }
        }

        Intent orderIntent = new Intent(this, OrderDetails.class);
        orderIntent.putExtra("Id", orderId);
        orderIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(orderIntent);
    }

    private void showSystemAdmainDialog(String title, String body) {
        // Not cancelable, so only the OK button closes it.
        MaterialDialog dialog = new MaterialDialog.Builder(Master.this)
                .title(title)
                .content(body)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .cancelable(false)
                .show();
    }

    /**
     * The dialog is built, styled and shown before its custom view is read, and the rating widgets
     * are bound to fields here. Send enqueues the rating and thanks the user on any HTTP response;
     * a transport failure shows nothing.
     */
    public void showRateUsDialog(int branchId, String body) {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.RateUs_st)
                .customView(R.layout.rate_us_dialog, true)
                .positiveText(R.string.Send_st)
                .negativeText(R.string.cancel_st)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .titleGravity(GravityEnum.CENTER)
                .titleColorRes(R.color.white)
                .btnSelector(R.drawable.dialog_selecteor)
                .cancelable(false)
                .onPositive((dialog1, which) -> {
                    Call<DataResponse> call = RetrofitClient.getInstance(Master.this).getAPIWorker().rateBranch(setRateUsEntity(branchId));
                    call.enqueue(new Callback<DataResponse>() {
                        @Override
                        public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                            UtilityHelper.showToast(Master.this, getResources().getString(R.string.ThankyouforratingUs_st));
                        }

                        @Override
                        public void onFailure(Call<DataResponse> call, Throwable t) {
                        }
                    });
                })
                .build();
        // The window background and animation are set between build and show so they take effect
        // on the first display.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.rateUsColor)));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();

        final View view = dialog.getCustomView();
        if (view != null) {

            // Stored on the activity rather than locally because setRateUsEntity reads them later;
            // a newer rate dialog overwrites them.
            FeedBackEdit = view.findViewById(R.id.FeedBackEdit);
            ratingBar = view.findViewById(R.id.ratingBar);
            LinearLayout hideKeyboard = view.findViewById(R.id.RateUsContainer);

            TextView rateUsDesc = view.findViewById(R.id.rateUsDesc);
            rateUsDesc.setText(body + "\n" + getResources().getString(R.string.rateUsDesc_st));

            // A tap on the container clears the field's focus and hides the keyboard. When nothing
            // has focus, a throwaway View stands in to supply a window token.
            hideKeyboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedBackEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    View view = getCurrentFocus();
                    if (view == null) {
                        view = new View(Master.this);
                    }
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            });
        }
    }

    /**
     * Builds the JSON body from the branch id and the bound widgets. For example, branch 12, four
     * stars and feedback "  Great " give {"BranchId":12,"RateValue":"4.0","FeedBack":"Great"},
     * with the rating sent as a string. It returns null if JSONException is thrown.
     */
    private RequestBody setRateUsEntity(int branchId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("BranchId", branchId);
            jsonObject.put("RateValue", "" + ratingBar.getRating());
            jsonObject.put("FeedBack", FeedBackEdit.getText().toString().trim());
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    private void setCartNumber() {
        CartRepository cartRepository = new CartRepository(this);

        // The observer is bound to this activity's lifecycle, so it stops when the activity is
        // destroyed; every emitted quantity rebuilds the basket badge.
        cartRepository.getBasketQuantity().observe(this, quantity -> {
            if (quantity != null) numberBadge = quantity;
            else numberBadge = 0;

            if (badgeView != null) {
                badgeView.hide(false);
                badgeView.setVisibility(View.GONE);
                imgBasket.setVisibility(View.VISIBLE);
            }

            if (numberBadge > 0) {
                imgBasket.setVisibility(View.VISIBLE);
                badgeView = new BadgeView(Master.this, imgBasket);
                badgeView.setBadgePosition(2);
                badgeView.setText(String.valueOf(numberBadge));
                badgeView.show(true);
                badgeView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Stores a new repository in the field and clears both the cart and its options.
     */
    private void deleteOrderFromDataBase() {
        cartRepository = new CartRepository((this));
        cartRepository.deleteCartAndOptions();
    }

    /**
     * Returns true for every id, so the tapped item is shown as selected; an unknown id changes
     * nothing else.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.navigation_home) {
            loadFragByTag(FRAG_HOME);
        } else if (item.getItemId() == R.id.navigation_order) {
            loadFragByTag(FRAG_ORDER);
        } else if (item.getItemId() == R.id.navigation_loyalty) {
            loadFragByTag(FRAG_LOYALTY);
        } else if (item.getItemId() == R.id.navigation_offers) {
            loadFragByTag(FRAG_CLASSIFICATIONS);
        }
        return true;
    }

    /**
     * The tag is searched first and a new fragment is created only on a miss. Since replace
     * removes the previous fragment, a hit generally happens only for the fragment already in the
     * container, for example when the same tab is selected again.
     */
    private void loadFragByTag(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

        if (fragment == null) {
            switch (tag) {
                case FRAG_HOME:
                    fragment = new HomeFragment();
                    break;
                case FRAG_ORDER:
                    fragment = new OrderHistory();
                    break;
                case FRAG_LOYALTY:
                    fragment = new MyPoints();
                    break;
                case FRAG_CLASSIFICATIONS:
                    fragment = new Classifications();
                    break;
            }
        }

        // The fragment is added under its tag, so the next lookup for that tag can find it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_main, fragment, tag).commit();
    }

    /**
     * The QR button checks for a session and connectivity, shows the loading dialog, arms the
     * timeout and requests the user's data. On success it encodes Id, FullName, MobileNumber and
     * Balance as JSON into a QR bitmap shown in the overlay.
     */
    private void QrEvents() {
        QrCodeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilityHelper.getSessionToken(Master.this) == null) {
                    Dialogs.signUpDialog(new WeakReference<>(Master.this));
                    return;
                }

                if (!Dialogs.isConnectedDialog(Master.this, false))
                    return;

                loading = Dialogs.initLoadingDialog(Master.this);
                loading.show();

                // give up waiting after 15 seconds
                handler.postDelayed(runnable, 15000);

                Call<UserDataModel> call = RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().getBarcodeUserData();
                call.enqueue(new Callback<UserDataModel>() {
                    @Override
                    public void onResponse(Call<UserDataModel> call, Response<UserDataModel> response) {
                        // Both callbacks remove the timeout first, so its error toast cannot
                        // follow an answer that arrived in time.
                        handler.removeCallbacks(runnable);

                        if (loading != null)
                            loading.dismiss();

                        if (response.body() != null) {
                            UserDataModel userDataModel = response.body();
                            if (userDataModel.getIsSucceeded()) {
                                JSONObject userData = new JSONObject();
                                // A JSONException is ignored, so the QR is still built from
                                // whatever keys were added before it.
                                try {
                                    userData.put("Id", userDataModel.getData().getId());
                                    userData.put("FullName", userDataModel.getData().getFullName());
                                    userData.put("MobileNumber", userDataModel.getData().getMobileNumber());
                                    userData.put("Balance", userDataModel.getData().getCashBalance());
                                } catch (JSONException ignored) {
                                }

                                // The QR payload is the JSON text itself, encoded as UTF-8.
                                Bitmap myBitmap = QRCode.from(userData.toString())
                                        .withCharset("UTF-8")
                                        .bitmap();

                                QrBigImage.setImageBitmap(myBitmap);
                                QrBigImage.setVisibility(View.VISIBLE);
                                QrLayout.setVisibility(View.VISIBLE);
                            } else if (userDataModel.getErrors() != null && userDataModel.getErrors().size() > 0) {
                                // Only the first server error is shown; an empty error list falls
                                // back to code 9001.
                                ErrorUtils.showErrorDialog(new WeakReference<>(Master.this), userDataModel.getErrors().get(0).getErrorCode(), userDataModel.getErrors().get(0).getErrorMessage());
                            } else {
                                ErrorUtils.showErrorDialog(new WeakReference<>(Master.this), 9001, null);
                            }
                        } else
                            ErrorUtils.parseError(response, new WeakReference<>(Master.this));
                    }

                    @Override
                    public void onFailure(Call<UserDataModel> call, Throwable t) {
                        handler.removeCallbacks(runnable);

                        if (loading != null)
                            loading.dismiss();
                    }
                });
            }
        });

        QrBigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrBigImage.setVisibility(View.GONE);
                QrLayout.setVisibility(View.GONE);
            }
        });

        QrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrBigImage.setVisibility(View.GONE);
                QrLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The timeout closes the dialog and shows a toast but leaves the call running, so a late
     * success can still open the overlay.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null)
                loading.dismiss();

            UtilityHelper.showToast(Master.this, getResources().getString(R.string.SomeWrong_st));
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The loyalty tab's AirLocation asks for the location permission through this activity, so
     * the answer reaches the tab only from here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every fragment held by the manager receives the same result, whatever its request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this activity's view inflation through ViewPump and its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Its body is empty, so the call in onCreate has no effect.
     */
    private void showToastIfDevelopment() {
    }

}
