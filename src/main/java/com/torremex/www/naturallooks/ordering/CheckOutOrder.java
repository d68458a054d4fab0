/*
 * Runs the order checkout screen. It fetches order setup data (payment types, tax, brand discount,
 * delivery-fee discounts and user balance), then observes the cart held by CartRepository, and
 * recomputes every price row in calculateEverything when the cart, address, delivery method, promo
 * code or balance choice changes. Checking out runs ValidateCheckOut, shows OrderSummeryDialog,
 * posts the JSON built by setCheckOutEntity, and for online payment opens the payment SDK's
 * CheckoutActivity and then reports the outcome to the server. Fields such as addressId, branchId,
 * PaymentType, StartDate and promoItems are shared by the totals, the validation and the request
 * body.
 */
package com.torremex.www.naturallooks.ordering;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.torremex.www.naturallooks.BaseActivity;
import com.torremex.www.naturallooks.ImageActivity;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.adapters.AddMoreAdapter;
import com.torremex.www.naturallooks.addToBasket.AddToBasketPager;
import com.torremex.www.naturallooks.adresses.AddNewAddress;
import com.torremex.www.naturallooks.branches.BranchesListItems;
import com.torremex.www.naturallooks.items.AddressItems;
import com.torremex.www.naturallooks.items.DataResponse;
import com.torremex.www.naturallooks.items.DriveThruModel;
import com.torremex.www.naturallooks.items.Errors;
import com.torremex.www.naturallooks.items.ProductsItems;
import com.torremex.www.naturallooks.items.PromoCodeModel;
import com.torremex.www.naturallooks.payfortModels.AddOrderPayfortModel;
import com.torremex.www.naturallooks.payfortModels.OrderPossibilityResult;
import com.torremex.www.naturallooks.registration.CompleteProfile;
import com.torremex.www.naturallooks.restful.ErrorUtils;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.roomdatabase.CartItemOption;
import com.torremex.www.naturallooks.roomdatabase.CartItemWithOptions;
import com.torremex.www.naturallooks.roomdatabase.CartRepository;
import com.torremex.www.naturallooks.utils.Bungee;
import com.torremex.www.naturallooks.utils.CustomExceptionHandler;
import com.torremex.www.naturallooks.utils.GlobalConstants;
import com.torremex.www.naturallooks.utils.ItemClickSupport;
import com.torremex.www.naturallooks.utils.OrderSummaryClickListener;
import com.torremex.www.naturallooks.utils.OrderSummeryDialog;
import com.torremex.www.naturallooks.utils.UiConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;
import com.oppwa.mobile.connect.checkout.dialog.CheckoutActivity;
import com.oppwa.mobile.connect.checkout.meta.CheckoutSettings;
import com.oppwa.mobile.connect.checkout.meta.CheckoutStorePaymentDetailsMode;
import com.oppwa.mobile.connect.exception.PaymentError;
import com.oppwa.mobile.connect.exception.PaymentException;
import com.oppwa.mobile.connect.payment.BrandsValidation;
import com.oppwa.mobile.connect.payment.CheckoutInfo;
import com.oppwa.mobile.connect.payment.ImagesRequest;
import com.oppwa.mobile.connect.provider.Connect;
import com.oppwa.mobile.connect.provider.ITransactionListener;
import com.oppwa.mobile.connect.provider.Transaction;
import com.oppwa.mobile.connect.provider.TransactionType;
import com.oppwa.mobile.connect.service.ConnectService;
import com.oppwa.mobile.connect.service.IProviderBinder;

import fr.ganfra.materialspinner.MaterialSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.torremex.www.naturallooks.utils.Dialogs.InActiveProductPerBranch;
import static com.torremex.www.naturallooks.utils.Dialogs.UnAvailableBranchDialog;
import static com.torremex.www.naturallooks.utils.Dialogs.busyBrand;
import static com.torremex.www.naturallooks.utils.Dialogs.errorDialog;
import static com.torremex.www.naturallooks.utils.Dialogs.inActiveDialog;
import static com.torremex.www.naturallooks.utils.Dialogs.initLoadingDialog;
import static com.torremex.www.naturallooks.utils.Dialogs.isConnectedDialog;
import static com.torremex.www.naturallooks.utils.Dialogs.notReceivingOrders;
import static com.torremex.www.naturallooks.utils.Dialogs.paymentOnlineFailed;
import static com.torremex.www.naturallooks.utils.Dialogs.paymentOnlinePending;
import static com.torremex.www.naturallooks.utils.Dialogs.paymentOnlineSuccessDialog;
import static com.torremex.www.naturallooks.utils.UtilityHelper.replaceArabicNumbers;
import static com.torremex.www.naturallooks.utils.UtilityHelper.showToast;
import static com.torremex.www.naturallooks.utils.UtilityHelper.tintWidget;

/**
 * The screen receives cart-row callbacks through OrderAdapter.OnCustomListClicked, the confirm tap
 * of the summary dialog through OrderSummaryClickListener, and payment SDK events through
 * ITransactionListener. Most state lives in fields that the network callbacks, the spinner
 * listeners and calculateEverything read and write on the main thread.
 */
public class CheckOutOrder extends BaseActivity implements ITransactionListener, OrderAdapter.OnCustomListClicked, OrderSummaryClickListener {

    //---------------------------------------------Declaration---------------------------------------------
    private CartRepository cartRepository;
    /**
     * Replaced on each emission of the repository observer and also edited in place by
     * deleteFromBasket and changeQuantityOnDatabase. It stays null until the first emission, and
     * calculateEverything and ValidateCheckOut treat null the same as an empty cart.
     */
    private List<CartItemWithOptions> cartItems;
    //------------------------------------------Check Out------------------------------------------
    private ListView listviewCheckOut;
    private ImageView basket;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    private Button checkOutMainButton;
    private Button cancelMainButton;
    private LinearLayout bottomLayout;
    //handler initialize
    private Handler handler = new Handler();
    private MaterialDialog loading;
    /**
     * The check is only that `loading` is non-null. The field is never cleared after a dismiss, so
     * the toast appears whenever the runnable is left posted and fires.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(CheckOutOrder.this, getResources().getString(R.string.SomeWrong_st));
            }
        }
    };
    //Recycler View
    private RecyclerView FooterRecyclerView;
    private ProgressBar FooterProgressBar;
    private ProductsItems addMoreItems;
    private AddMoreAdapter moreAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Paging guard for the "also added" list. getAddMore sets it while page 1 loads, and the
     * scroll listener sets it before asking for the next page.
     */
    private boolean isLoading;
    /**
     * Last page requested by getLoadMreAddMore. It starts at 1 because getAddMore always asks for
     * page 1, so the first load-more requests page 2.
     */
    private int currentPage = 1;
    //---------------------------------------------Main Header---------------------------------------------
    //Also People Added
    private LinearLayout AlsoAddedLayout;
    //all prices
    private TextView subTotal, delivery, deliveryOfferTV, taxWord, orderTotal;
    //Instructions
    private EditText instructionsEditText;
    //Delivery
    private RelativeLayout deliveryLayout;
    private AppCompatRadioButton deliveryRadioButton, pickUpRadioButton, dineInRadioButton, driveThruRadioButton;
    private LinearLayout addNewAddress, branchesLayout, addressLayout;
    private MaterialSpinner addressSpinner, branchesSpinner;
    /**
     * -1 means no address is chosen. The address spinner listener sets it, ValidateCheckOut
     * rejects -1 for delivery, and calculateEverything shows the "select area" text instead of a
     * fee.
     */
    private int addressId = -1;
    private ArrayList<String> addressNames = new ArrayList<>();
    /**
     * Name, city and street of the selected address joined with " , ". addOrder passes it to the
     * summary dialog when the method is delivery.
     */
    private String addressName = "";
    /**
     * Delivery fee of the selected address. It is reset to 0 when the spinner returns to its
     * placeholder row, and calculateEverything uses it as the base for delivery discounts.
     */
    private double addressDeliveryFees = 0;
    private AddressItems addressItems;
    private TextView addressTxt;
    //Drop Off
    private RelativeLayout dropOffLayout;
    private AppCompatCheckBox dropOffCheckBox;
    //Gift
    private EditText ReceiverMobileET, giftNoteET;
    private AppCompatCheckBox isItGiftCB;
    private LinearLayout giftLayout;
    //Online Payment
    private CardView PaymentCardView;
    private RadioGroup PaymentRadioGroup;
    private AppCompatRadioButton CashRadioButton, OnlineRadioButton, CardRadioButton;
    /**
     * True only while the online payment radio is checked. It decides whether drop-off is offered
     * and whether a successful order goes to the card checkout or straight to the success dialog.
     */
    private boolean isPaymentOnline = false;
    /**
     * Payment choice sent as PaymentsType: 1 for cash, 2 for online and 4 for card on delivery, as
     * set by the payment radio listener. -1 means nothing is chosen and blocks ValidateCheckOut.
     */
    private int PaymentType = -1;
    private LinearLayout CashLayout, CreditCardLayout, CardOnDeliveryLayout;
    //Promo Code
    private CardView promoCodeCardView;
    private ImageView promoImage;
    EditText promoEditText;
    private Button promoButton;
    private TextView promoLabel, promoText, promoTotal;
    private LinearLayout promoLinear;
    private View ErrorPromoView;
    private TextView ErrorPromoText;
    private PromoCodeModel promoItems;
    //Grand Total
    private LinearLayout grandTotalLayout;
    private TextView grandTotal;
    //Time
    private RadioGroup TimeRadioGroup;
    private AppCompatRadioButton NowRadioButton, LaterRadioButton;
    private TextView dateTimeTextView;
    private LinearLayout SelectDateTimeLayout;
    /**
     * Delivery time returned by DateTimeActivity. An empty value means none is picked, which
     * blocks a "later" order in ValidateCheckOut. setCheckOutEntity appends ":00" to it when it
     * sends DeliveryDate.
     */
    private String StartDate = "";
    /**
     * Request code for DateTimeActivity, matched in onActivityResult.
     */
    private final int dateTimeFlag = 15;
    /**
     * Server setup data. calculateEverything does nothing while this is null, and the date picker
     * only opens once it is set, because the picker receives it as JSON.
     */
    private OrderSetupItems orderSetupItems;
    /**
     * Pre-tax cart sum before any brand, promo or balance discount, stored by calculateEverything.
     * Delivery-discount ranges and the promo validity request both use this undiscounted value.
     */
    private double subTotalPrice = 0;
    /**
     * Taxed order amount after discounts, and the delivery fee kept apart from it. Both come from
     * the last calculateEverything run and are passed to OrderSummeryDialog.
     */
    private double orderTotalAmount, orderDeliveryFees;
    private DriveThruModel driveThruModel;
    //Static Var
    private int AddNewAddressFlag = 17;
    private BranchesListItems branchesItems;
    private ArrayList<String> branchesNames = new ArrayList<>();
    /**
     * -1 means no branch is chosen. Either branch spinner listener sets it, and ValidateCheckOut
     * rejects -1 for pickup, dine-in and drive-thru.
     */
    private int branchId = -1;
    private String branchName;
    //Paging
    int branchesPages = 1;
    //user Balance
    private AppCompatCheckBox redeemCheckBox;
    private RelativeLayout userBalanceRelativeLayout;
    private TextView userBalanceTextView, balanceLabelTextView;
    //brand discount
    private LinearLayout brandDiscountLayout;
    private TextView brandDiscountAmount, brandDiscountLabel;
    private TextView grandDiscountAmount;

    /**
     * Request code for the SDK CheckoutActivity. onActivityResult uses it to route the payment
     * result.
     */
    private final int onlinePaymentFlag = 13;
    /**
     * Sent as ShopperUrl in the order body and set as the SDK's shopper result URL. onNewIntent
     * matches its scheme to pick up an asynchronous payment result.
     */
    private final String ShopperUrl = "takreem://com.torremex.www.takreem";
    /**
     * Set when ConnectService binds and cleared on disconnect. onlinePaymentType registers this
     * activity as a listener on it, so it relies on the binding started in onStart.
     */
    private IProviderBinder binder;
    /**
     * Payment token from the addOrder response. onNewIntent may replace it with the redirect's
     * "id" parameter, and the status, cancel and failure calls send it as PaymentToken.
     */
    private String CheckOutId = "";
    /**
     * Holds the placeholder text until onActivityResult receives a transaction and replaces it
     * with the JSON from convertTransactionToString.
     */
    private String transactionLog = "Null transaction response from SDK";
    /**
     * When the service connects, the provider is initialized in LIVE mode, matching the mode given
     * to CheckoutSettings. A PaymentException from initialization is caught and ignored.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (IProviderBinder) service;
            try {
                binder.initializeProvider(Connect.ProviderMode.LIVE);
            } catch (PaymentException ee) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };


    /**
     * initUI has to run first, because it sets the content view and binds every widget the later
     * steps use. Setup data and the button listeners are only wired when isConnectedDialog reports
     * a connection, so offline the screen stays on its progress bar with inert buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        if (isConnectedDialog(this, true)) {
            getSetupData();
            setEvents();
        }
    }

    /**
     * Called only after the setup data succeeds, so the observer's first calculateEverything
     * already has tax and discounts. It also creates cartRepository, which the delete and quantity
     * methods use afterwards.
     */
    private void getItemsFromDataBase() {
        if (isConnectedDialog(this, true)) {
            cartRepository = new CartRepository(this);
            cartRepository.getCartItemsWithOptions().observe(this, cartItemWithOptions -> {
                cartItems = cartItemWithOptions;
                // With items present, the totals are computed and the bottom buttons appear. An
                // empty or null emission only shows the empty layout and leaves the bottom bar
                // hidden.
                if (cartItemWithOptions != null && cartItemWithOptions.size() > 0) {
                    setAdapterList();
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Loads page 1 of suggested products into addMoreItems and shows the section only when at
     * least one product comes back. The flag is cleared after both success and failure so
     * scrolling can page further.
     */
    private void getAddMore() {
        isLoading = true;
        FooterProgressBar.setVisibility(View.VISIBLE);
        // The second argument is the page number, as getLoadMreAddMore passes currentPage in the
        // same place.
        RetrofitClient.getInstance(this).getAPIWorker().getAlsoPeopleAddedItems(1, 1).enqueue(new Callback<ProductsItems>() {
            @Override
            public void onResponse(Call<ProductsItems> call, Response<ProductsItems> response) {
                FooterProgressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    addMoreItems = response.body();
                    if (addMoreItems.getIsSucceeded()) {
                        if (addMoreItems.getProductItems() != null && addMoreItems.getProductItems().size() > 0) {
                            setAddMoreAdapterList();
                            AlsoAddedLayout.setVisibility(View.VISIBLE);
                        } else {
                            AlsoAddedLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // A body that reports failure shows its first error. This expects a
                        // non-empty errors list.
                        ErrorUtils.showErrorDialog(new WeakReference<>(CheckOutOrder.this), addMoreItems.getErrors().get(0).getErrorCode(), addMoreItems.getErrors().get(0).getErrorMessage());
                    }
                } else {
                    ErrorUtils.parseError(response, new WeakReference<>(CheckOutOrder.this));
                }
                isLoading = false;
            }

            @Override
            public void onFailure(Call<ProductsItems> call, Throwable t) {
                FooterProgressBar.setVisibility(View.GONE);
                isLoading = false;
            }
        });
    }

    /**
     * Appends the next page to addMoreItems. It goes ahead only when isLoading is already true,
     * which the scroll listener sets just before calling. It then bumps currentPage and refreshes
     * the same adapter.
     */
    private void getLoadMreAddMore() {
        if (!isLoading)
            return;
        currentPage++;
        isLoading = true;
        FooterProgressBar.setVisibility(View.VISIBLE);
        RetrofitClient.getInstance(this).getAPIWorker().getAlsoPeopleAddedItems(1, currentPage).enqueue(new Callback<ProductsItems>() {
            @Override
            public void onResponse(Call<ProductsItems> call, Response<ProductsItems> response) {
                FooterProgressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    ProductsItems addMoreItemsTemp = response.body();
                    if (addMoreItemsTemp.getIsSucceeded()) {
                        if (addMoreItemsTemp.getProductItems() != null && addMoreItemsTemp.getProductItems().size() >= 1) {
                            isLoading = false;
                            // Extends the list the adapter was built with, so
                            // setAddMoreAdapterList only needs notifyDataSetChanged to show the
                            // new rows.
                            addMoreItems.getProductItems().addAll(addMoreItemsTemp.getProductItems());
                            setAddMoreAdapterList();
                        } else {
                            isLoading = true;
                        }
                    } else {
                        ErrorUtils.showErrorDialog(new WeakReference<>(CheckOutOrder.this), addMoreItemsTemp.getErrors().get(0).getErrorCode(), addMoreItemsTemp.getErrors().get(0).getErrorMessage());
                    }
                } else {
                    ErrorUtils.parseError(response, new WeakReference<>(CheckOutOrder.this));
                }
                // Every response ends with the flag cleared, so the scroll listener may ask again.
                // The listener itself stops once the loaded count reaches getTotalNumberofResult.
                isLoading = false;
            }

            @Override
            public void onFailure(Call<ProductsItems> call, Throwable t) {
                FooterProgressBar.setVisibility(View.GONE);
                isLoading = false;
            }
        });
    }


    /**
     * Builds the horizontal adapter on the first call and only notifies it afterwards. It also
     * attaches a scroll listener that asks for another page near the end of the row.
     */
    private void setAddMoreAdapterList() {
        FooterProgressBar.setVisibility(View.GONE);
        if (moreAdapter == null) {
            moreAdapter = new AddMoreAdapter(addMoreItems.getProductItems(), this, addMoreItems.getTax());
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            FooterRecyclerView.setLayoutManager(layoutManager);
            FooterRecyclerView.setItemAnimator(new DefaultItemAnimator());
            FooterRecyclerView.setAdapter(moreAdapter);
        } else {
            moreAdapter.notifyDataSetChanged();
        }
        // The threshold is "last visible within two of the end". For example, with 10 items loaded
        // and item 8 the last visible, 10 <= 8 + 2 holds, so a page is requested, provided the
        // total reported by the server is above 10.
        FooterRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (!isLoading && (totalItemCount <= (lastVisibleItem + 2)) && addMoreItems.getTotalNumberofResult() > addMoreItems.getProductItems().size()) {
                    isLoading = true;
                    getLoadMreAddMore();
                }
            }
        });
    }

    /**
     * The checkout button goes through addOrder, which validates and then shows the summary dialog
     * rather than posting at once. Add-address waits for a result so the new address can be loaded
     * into the spinner.
     */
    private void setEvents() {
        checkOutMainButton.setOnClickListener(view -> addOrder());
        cancelMainButton.setOnClickListener(view -> back());
        addNewAddress.setOnClickListener(view -> startActivityForResult(new Intent(CheckOutOrder.this, AddNewAddress.class), AddNewAddressFlag));
    }

    /**
     * Removes all cart rows and their options. Called after an order that needs no card payment
     * succeeds, and after a payment check reports pending or success.
     */
    private void deleteOrderFromDataBase() {
        cartRepository.deleteCartAndOptions();
    }

    /**
     * Serializes the cart and the form into the addOrder JSON. Each cart item becomes an
     * OrderItems entry with its option rows, and the order-level keys follow the checked delivery
     * method, the time choice, the gift fields and an accepted promo. A JSONException yields null.
     */
    private RequestBody setCheckOutEntity() {
        JSONObject jsonParams = new JSONObject();
        try {
            JSONArray orderItems = new JSONArray();
            JSONArray orderItemOptions = new JSONArray();
            //main items
            for (int i = 0; i < cartItems.size(); i++) {
                JSONObject itemJsonObject = new JSONObject();
                itemJsonObject.put("CategoryId", cartItems.get(i).cartItem.getCategoryId());
                itemJsonObject.put("BrandId", cartItems.get(i).cartItem.getBrandId());
                itemJsonObject.put("ItemID", cartItems.get(i).cartItem.getId());
                itemJsonObject.put("Quantity", cartItems.get(i).cartItem.getQuantity());
                itemJsonObject.put("PriceId", cartItems.get(i).cartItem.getPriceId());
                // SpecialInstructions is added per item only when the stored instructions are
                // non-empty.
                if (cartItems.get(i).cartItem.getInstucutions() != null && !cartItems.get(i).cartItem.getInstucutions().isEmpty())
                    itemJsonObject.put("SpecialInstructions", "" + cartItems.get(i).cartItem.getInstucutions());
                JSONArray sideDishOptionsArrayObject = new JSONArray();
                // One entry is written per stored option row. When the item is flagged as having
                // no options, each entry carries empty strings instead of ids.
                for (int j = 0; j < cartItems.get(i).options.size(); j++) {
                    JSONObject sideDishParamObject = new JSONObject();
                    if (cartItems.get(i).cartItem.isHasOptions()) {
                        sideDishParamObject.put("OptionId", cartItems.get(i).options.get(j).getParentId());
                        sideDishParamObject.put("ProductOptionItemId", cartItems.get(i).options.get(j).getOptionId());
                        // Each option uses the quantity of its parent item, so two of an item with
                        // one option send that option with quantity 2.
                        sideDishParamObject.put("Quantity", cartItems.get(i).cartItem.getQuantity());
                        sideDishOptionsArrayObject.put(sideDishParamObject);
                    } else {
                        sideDishParamObject.put("OptionId", "");
                        sideDishParamObject.put("ProductOptionItemId", "");
                        sideDishParamObject.put("Quantity", "");
                        sideDishOptionsArrayObject.put(sideDishParamObject);
                    }
                }
                itemJsonObject.put("OrderItemOptions", sideDishOptionsArrayObject);
                orderItems.put(itemJsonObject);
            }

            jsonParams.put("OrderItems", orderItems);
            jsonParams.put("SpecialInstructions", "" + instructionsEditText.getText().toString());
            jsonParams.put("PaymentsType", PaymentType);
            jsonParams.put("ShopperUrl", ShopperUrl);

            // DeliveryDate is sent only for a "later" order. ValidateCheckOut has already made
            // sure StartDate is non-empty in that case.
            if (LaterRadioButton.isChecked()) {
                jsonParams.put("DeliveryDate", StartDate + ":00");
            }

            // HasGiftWrapping is sent as false on every order. The gift receiver and note are
            // added only while the gift box is checked.
            jsonParams.put("HasGiftWrapping", false);
            if (isItGiftCB.isChecked()) {
                jsonParams.put("GiftReceiverMobile", ReceiverMobileET.getText().toString().trim());
                jsonParams.put("GiftNote", giftNoteET.getText().toString().trim());
            }
            jsonParams.put("HasDropoffOption", dropOffCheckBox.isChecked());
            jsonParams.put("DeductFromBalance", redeemCheckBox.isChecked());

            // The promo is sent only when the server accepted it with status 4, the same test
            // calculateEverything uses. For type 0 the percentage goes out as a fraction, so a
            // value of 15 is sent as "0.15". For type 1 the amount goes as is, after any cap
            // calculateEverything applied through setValue.
            if (promoItems != null && promoItems.getIsSucceeded() && promoItems.getPromotionCodeStatus() == 4) {
                jsonParams.put("PromotionType", "" + promoItems.getPromotionType());
                jsonParams.put("PromotionCode", "" + promoEditText.getText().toString().trim());
                if (promoItems.getPromotionType() == 0)
                    jsonParams.put("DiscountAmount", "" + promoItems.getValue().doubleValue() / 100);
                else if (promoItems.getPromotionType() == 1)
                    jsonParams.put("DiscountAmount", "" + promoItems.getValue());
            }
            // The method codes 1 to 4 match the ones addOrder gives the summary dialog. Delivery
            // sends the address id and the other methods send the branch id. With no method
            // checked, neither key is sent.
            if (deliveryRadioButton.isChecked()) {
                jsonParams.put("OrderDeliveryMethod", 1);
                jsonParams.put("ShippingAddressId", addressId);
            } else if (pickUpRadioButton.isChecked()) {
                jsonParams.put("OrderDeliveryMethod", 2);
                jsonParams.put("BranchId", branchId);
            } else if (driveThruRadioButton.isChecked()) {
                jsonParams.put("OrderDeliveryMethod", 3);
                jsonParams.put("BranchId", branchId);
            } else if (dineInRadioButton.isChecked()) {
                jsonParams.put("OrderDeliveryMethod", 4);
                jsonParams.put("BranchId", branchId);
            }
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParams.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns false at the first failed check, after showing the dialog for it. The order is:
     * connectivity, cart non-empty, a target for the chosen delivery method, a time for "later"
     * orders, a payment type, then the gift fields. No connection returns false with no extra
     * dialog of its own.
     */
    private boolean ValidateCheckOut() {
        if (isConnectedDialog(CheckOutOrder.this, false)) {
            if (cartItems != null) {
                if (cartItems.size() < 1) {
                    noItemsDialog();
                    return false;
                }
                // Delivery needs a loaded address list with at least one entry and a selected
                // address. A missing list or an empty one opens the add-address flow from
                // noAddressDialog.
                if (deliveryRadioButton.isChecked()) {
                    if (addressItems != null) {
                        if (addressItems.getAddresses() != null) {
                            if (addressItems.getAddresses().size() < 1) {
                                noAddressDialog();
                                return false;
                            }
                            if (addressId == -1) {
                                AddressIdIsEmpty();
                                return false;
                            }
                        } else {
                            noAddressDialog();
                            return false;
                        }
                    } else {
                        noAddressDialog();
                        return false;
                    }
                } else if (pickUpRadioButton.isChecked() || dineInRadioButton.isChecked()) {
                    if (branchesItems != null) {
                        if (branchesItems.getBranchModel() != null) {
                            if (branchesItems.getBranchModel().size() < 1) {
                                noBranchesDialog();
                                return false;
                            }
                            if (branchId == -1) {
                                noBranchesDialog();
                                return false;
                            }
                        } else {
                            noBranchesDialog();
                            return false;
                        }
                    } else {
                        noBranchesDialog();
                        return false;
                    }
                } else if (driveThruRadioButton.isChecked()) {
                    if (driveThruModel != null) {
                        if (driveThruModel.getData() != null) {
                            if (driveThruModel.getData().size() < 1) {
                                noBranchesDialog();
                                return false;
                            }
                            if (branchId == -1) {
                                noBranchesDialog();
                                return false;
                            }
                        } else {
                            noBranchesDialog();
                            return false;
                        }
                    } else {
                        noBranchesDialog();
                        return false;
                    }
                }
                // matches("") is true only for the empty string, so any returned date passes.
                if (LaterRadioButton.isChecked() && StartDate.matches("")) {
                    TimeDateIsEmpty();
                    return false;
                }
                if (PaymentType == -1) {
                    noPaymentDialog();
                    return false;
                }
                // Both gift fields need at least 10 characters after trimming. A 9-digit receiver
                // number fails, as does a shorter note, and the failing field is shaken.
                if (isItGiftCB.isChecked()) {
                    if (ReceiverMobileET.getText().toString().trim().length() < 10) {
                        giftIsEmpty(true);
                        return false;
                    }
                    if (giftNoteET.getText().toString().trim().length() < 10) {
                        giftIsEmpty(false);
                        return false;
                    }
                }
            } else {
                noItemsDialog();
                return false;
            }
        } else
            return false;
        return true;
    }

    /**
     * One dialog serves both gift errors. IsNumber chooses the receiver-number message and field,
     * otherwise the note message and field.
     */
    private void giftIsEmpty(boolean IsNumber) {
        String giftNote = getResources().getString(R.string.giftNoteRequiredMessage_st);
        String wrongMobileMessage = getResources().getString(R.string.giftReceiverMobileNumberWrongMessage_st);
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.app_name))
                .content(IsNumber ? wrongMobileMessage : giftNote)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    if (IsNumber)
                        YoYo.with(Techniques.Shake).playOn(ReceiverMobileET);
                    else
                        YoYo.with(Techniques.Shake).playOn(giftNoteET);
                }).show();
    }

    /**
     * OK opens the date picker through the same click handler the user taps. That handler does
     * nothing while orderSetupItems is null.
     */
    private void TimeDateIsEmpty() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.ChooseYourDateTime_st))
                .content(getResources().getString(R.string.ChooseYourDateTimeDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    SelectDateTimeLayout.performClick();
                }).show();
    }

    /**
     * Shown when PaymentType is still -1, meaning no payment radio has been checked.
     */
    private void noPaymentDialog() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.PaymentMethod_st))
                .content(getResources().getString(R.string.SelectPayment_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack).positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .show();
    }

    private void noItemsDialog() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.EmptyBasket_st))
                .content(getResources().getString(R.string.EmptyBasketDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .show();
    }

    /**
     * OK scrolls the list toward position cartItems.size() and shakes the address spinner, so the
     * user is pointed at the field that still needs a choice.
     */
    private void AddressIdIsEmpty() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.ChooseYourAddress_st))
                .content(getResources().getString(R.string.ChooseYourAddressDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    listviewCheckOut.smoothScrollToPosition(cartItems.size());
                    YoYo.with(Techniques.Shake).playOn(addressSpinner);
                }).show();
    }

    /**
     * OK starts AddNewAddress by clicking the add-address row, so the result reloads the
     * addresses.
     */
    private void noAddressDialog() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.EmptyAddress_st))
                .content(getResources().getString(R.string.EmptyAddressDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    addNewAddress.performClick();
                }).show();
    }

    /**
     * All checkout widgets live in the footer inflated into listviewCheckOut, so they must be
     * looked up on footerView and not on the activity.
     */
    private void initUI() {
        // Keeps the soft keyboard closed on entry. The text fields here are edited through input
        // dialogs.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Installs a process-wide handler for uncaught exceptions, given CompleteProfile.class and
        // the tag "CheckOutOrder".
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), CompleteProfile.class, "CheckOutOrder"));
        // The content view must exist before initControls looks up the activity-level views.
        setContentView(R.layout.activity_check_out_order);
        initControls();
        progressBar.setVisibility(View.VISIBLE);
        initDrawableMenu();
        // Shows the toolbar icon as a back arrow. Its click goes through back() like the hardware
        // back key.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.Order_st, null);
        toolbar.setNavigationOnClickListener(v -> back());
        //Footer
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the footer's own layout params come from the ListView it
        // is added to.
        View footerView = inflater.inflate(R.layout.order_footer, null, false);
        // The footer is added while the list has no adapter. Older platform versions only accept
        // addFooterView before setAdapter.
        listviewCheckOut.addFooterView(footerView);
        //Recycler View

        AlsoAddedLayout = footerView.findViewById(R.id.AlsoAddedLayout);

        FooterRecyclerView = footerView.findViewById(R.id.FooterRecyclerView);
        FooterProgressBar = footerView.findViewById(R.id.FooterProgressBar);

        //all prices
        subTotal = footerView.findViewById(R.id.subTotal);
        delivery = footerView.findViewById(R.id.delivery);
        deliveryOfferTV = footerView.findViewById(R.id.deliveryOffer);
        taxWord = footerView.findViewById(R.id.taxWord);
        orderTotal = footerView.findViewById(R.id.orderTotal);

        //Delivery
        addNewAddress = footerView.findViewById(R.id.addNewAddress);
        addressSpinner = footerView.findViewById(R.id.addressSpinner);
        addressTxt = footerView.findViewById(R.id.addressTxt);
        //gift wrapping
        isItGiftCB = footerView.findViewById(R.id.isItGiftCB);
        giftLayout = footerView.findViewById(R.id.giftLayout);
        ReceiverMobileET = footerView.findViewById(R.id.ReceiverMobileET);
        giftNoteET = footerView.findViewById(R.id.giftNoteET);
        //Instructions
        instructionsEditText = footerView.findViewById(R.id.instructionsEditText);

        tintWidget(instructionsEditText, UiConstants.Colors.colorBlack);
        tintWidget(ReceiverMobileET, UiConstants.Colors.colorBlack);
        tintWidget(giftNoteET, UiConstants.Colors.colorBlack);

        // Tapping a suggested product opens AddToBasketPager with the whole suggestion list as
        // JSON and the tapped position. The category title depends on whether
        // GlobalConstants.UserLanguageValue is 1.
        ItemClickSupport.addTo(FooterRecyclerView).setOnItemClickListener((recyclerView, position, v) -> {
            Intent intent = new Intent(CheckOutOrder.this, AddToBasketPager.class);
            intent.putExtra("itemsObject", new Gson().toJson(addMoreItems));
            intent.putExtra("position", position);
            intent.putExtra("CategoryName", GlobalConstants.UserLanguageValue == 1 ? "طلبات جانبية مميزة" : "Signature Sides");
            startActivity(intent);
        });

        // Receiver mobile, gift note and instructions are edited through input dialogs. Each
        // dialog starts with the current text and writes the entered text back on OK.
        ReceiverMobileET.setOnClickListener(v -> new MaterialDialog.Builder(CheckOutOrder.this)
                .title(R.string.ReceiverMobileNumber_st)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .positiveText(R.string.oK_st)
                .widgetColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeText(R.string.cancel_st)
                .negativeColor(UiConstants.Colors.colorBlack)
                .input(getResources().getString(R.string.ReceiverMobileNumber_st), ReceiverMobileET.getText().toString(), (dialog, input) -> ReceiverMobileET.setText(input))
                .show());
        giftNoteET.setOnClickListener(v -> new MaterialDialog.Builder(CheckOutOrder.this)
                .title(R.string.GiftNote_st)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.oK_st)
                .widgetColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeText(R.string.cancel_st)
                .negativeColor(UiConstants.Colors.colorBlack)
                .input(getResources().getString(R.string.GiftNote_st), giftNoteET.getText().toString(), (dialog, input) -> giftNoteET.setText(input))
                .show());
        instructionsEditText.setOnClickListener(v -> new MaterialDialog.Builder(CheckOutOrder.this)
                .title(R.string.SpecialRequestCheckOut_st)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.oK_st)
                .widgetColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeText(R.string.cancel_st)
                .negativeColor(UiConstants.Colors.colorBlack)
                .input(getResources().getString(R.string.SpecialRequestCheckOut_st), instructionsEditText.getText().toString(), (dialog, input) -> instructionsEditText.setText(input))
                .show());

        dropOffLayout = footerView.findViewById(R.id.dropOffLayout);
        dropOffCheckBox = footerView.findViewById(R.id.dropOffCheckBox);

        //Now Online Payment
        PaymentCardView = footerView.findViewById(R.id.PaymentCardView);
        PaymentRadioGroup = footerView.findViewById(R.id.PaymentRadioGroup);
        CashRadioButton = footerView.findViewById(R.id.CashRadioButton);
        OnlineRadioButton = footerView.findViewById(R.id.OnlineRadioButton);
        CardRadioButton = footerView.findViewById(R.id.CardRadioButton);

        CashLayout = footerView.findViewById(R.id.CashLayout);
        CreditCardLayout = footerView.findViewById(R.id.CreditCardLayout);
        CardOnDeliveryLayout = footerView.findViewById(R.id.CardOnDeliveryLayout);

        // Picking a payment sets PaymentType and isPaymentOnline. Drop-off is offered only for
        // online payment with delivery, and leaving online payment also unchecks it, so
        // HasDropoffOption cannot stay true from before.
        PaymentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.CashRadioButton) {
                    PaymentType = 1;
                    isPaymentOnline = false;
                    //drop off
                    dropOffLayout.setVisibility(View.GONE);
                    dropOffCheckBox.setChecked(false);
                } else if (checkedId == R.id.OnlineRadioButton) {
                    PaymentType = 2;
                    isPaymentOnline = true;
                    if (deliveryRadioButton.isChecked())
                        dropOffLayout.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.CardRadioButton) {
                    PaymentType = 4;
                    isPaymentOnline = false;
                    //drop off
                    dropOffLayout.setVisibility(View.GONE);
                    dropOffCheckBox.setChecked(false);
                }
            }
        });

        // Tapping a payment row checks its radio button, which fires the group listener that sets
        // PaymentType.
        CashLayout.setOnClickListener(v -> PaymentRadioGroup.check(R.id.CashRadioButton));
        CreditCardLayout.setOnClickListener(v -> PaymentRadioGroup.check(R.id.OnlineRadioButton));
        CardOnDeliveryLayout.setOnClickListener(v -> PaymentRadioGroup.check(R.id.CardRadioButton));
        //Promo Code
        promoCodeCardView = footerView.findViewById(R.id.promoCodeCardView);
        promoImage = footerView.findViewById(R.id.promoImage);
        promoEditText = footerView.findViewById(R.id.promoEditText);
        promoButton = footerView.findViewById(R.id.promoButton);
        promoLabel = footerView.findViewById(R.id.promoLabel);
        promoText = footerView.findViewById(R.id.promoText);
        promoTotal = footerView.findViewById(R.id.promoTotal);
        promoLinear = footerView.findViewById(R.id.promoLinear);
        ErrorPromoView = footerView.findViewById(R.id.ErrorPromoView);
        ErrorPromoText = footerView.findViewById(R.id.ErrorPromoText);

        brandDiscountLayout = footerView.findViewById(R.id.brandDiscountLayout);
        brandDiscountAmount = footerView.findViewById(R.id.brandDiscountAmount);
        brandDiscountLabel = footerView.findViewById(R.id.brandDiscountLabel);
        grandDiscountAmount = footerView.findViewById(R.id.grandDiscountAmount);

        // The promo card starts visible. calculateEverything hides it again when the setup data
        // carries a brand discount.
        promoCodeCardView.setVisibility(View.VISIBLE);
        setUpPromoCode();
        //user balance
        redeemCheckBox = footerView.findViewById(R.id.redeemCheckBox);
        userBalanceRelativeLayout = footerView.findViewById(R.id.userBalanceRelativeLayout);
        userBalanceTextView = footerView.findViewById(R.id.userBalanceTextView);
        balanceLabelTextView = footerView.findViewById(R.id.balanceLabelTextView);
        //Grand Total
        grandTotalLayout = footerView.findViewById(R.id.grandTotalLayout);
        grandTotal = footerView.findViewById(R.id.grandTotal);
        // Toggling balance redemption only needs a recomputation, because setCheckOutEntity reads
        // the checkbox directly.
        redeemCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> calculateEverything());
        // The input dialog accepts 2 to 20 characters and validates the code right after submit. A
        // new code replaces the old text, and promoButtonClick checks it with the server.
        promoEditText.setOnClickListener(v -> new MaterialDialog.Builder(this)
                .title(R.string.EnterPromoCode_st)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.Submit_st)
                .widgetColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeText(R.string.cancel_st)
                .negativeColor(UiConstants.Colors.colorBlack)
                .inputRangeRes(2, 20, R.color.colorAccent)
                .input(getResources().getString(R.string.PromoCode_st), promoEditText.getText().toString(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        promoEditText.setText(input);
                        promoButtonClick();
                    }
                }).show());
        //Time
        TimeRadioGroup = footerView.findViewById(R.id.TimeRadioGroup);
        NowRadioButton = footerView.findViewById(R.id.NowRadioButton);
        LaterRadioButton = footerView.findViewById(R.id.LaterRadioButton);
        SelectDateTimeLayout = footerView.findViewById(R.id.SelectDateTimeLayout);
        dateTimeTextView = footerView.findViewById(R.id.dateTimeTextView);
        // The listener is set before NowRadioButton is checked just below, so that first check
        // hides the date row.
        TimeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.NowRadioButton) {
                SelectDateTimeLayout.setVisibility(View.GONE);
            } else if (checkedId == R.id.LaterRadioButton) {
                SelectDateTimeLayout.setVisibility(View.VISIBLE);
            }
        });
        TimeRadioGroup.check(R.id.NowRadioButton);
        // The picker gets the setup data as JSON and whether the order is a delivery.
        // REORDER_TO_FRONT brings an already running picker forward instead of creating another
        // one.
        SelectDateTimeLayout.setOnClickListener(v -> {
            if (orderSetupItems != null) {
                String myJson = new Gson().toJson(orderSetupItems);
                Intent intent = new Intent(this, DateTimeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("myJson", myJson);
                intent.putExtra("isDelivery", deliveryRadioButton.isChecked());
                startActivityForResult(intent, dateTimeFlag);
            }
        });
        //Delivery

        RadioGroup deliveryMethodRadioGroup = footerView.findViewById(R.id.deliveryMethodRadioGroup);
        deliveryRadioButton = footerView.findViewById(R.id.deliveryRadioButton);
        pickUpRadioButton = footerView.findViewById(R.id.pickUpRadioButton);
        dineInRadioButton = footerView.findViewById(R.id.dineInRadioButton);
        driveThruRadioButton = footerView.findViewById(R.id.driveThruRadioButton);

        branchesLayout = footerView.findViewById(R.id.branchesLayout);
        addressLayout = footerView.findViewById(R.id.addressLayout);
        branchesSpinner = footerView.findViewById(R.id.branchesSpinner);

        deliveryLayout = footerView.findViewById(R.id.deliveryLayout);

        // Each method swaps between the address and branch rows. Pickup and dine-in reuse the
        // cached branch list when there is one, and drive-thru uses its own list. Drop-off is
        // cleared for every method except delivery with online payment, and the totals are
        // recomputed because delivery fees apply only to delivery.
        deliveryMethodRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.deliveryRadioButton) {
                addressLayout.setVisibility(View.VISIBLE);
                branchesLayout.setVisibility(View.GONE);
                // Position 0 is the placeholder row the address listener treats as "no address",
                // so returning to delivery clears any earlier choice.
                addressSpinner.setSelection(0);
                if (isPaymentOnline) {
                    dropOffLayout.setVisibility(View.VISIBLE);
                }
            } else if (checkedId == R.id.pickUpRadioButton || checkedId == R.id.dineInRadioButton) {
                addressLayout.setVisibility(View.GONE);
                branchesLayout.setVisibility(View.VISIBLE);
                dropOffLayout.setVisibility(View.GONE);
                dropOffCheckBox.setChecked(false);
                // The branch list is fetched from page 1 only once. Later switches rebuild the
                // spinner from the cached list, which also replaces any drive-thru listener on the
                // shared spinner.
                if (branchesItems == null) {
                    branchesPages = 1;
                    getBranches();
                } else {
                    branchesSpinner.setSelection(0);
                    setBranchesAdapterList();
                }
            } else if (checkedId == R.id.driveThruRadioButton) {
                addressLayout.setVisibility(View.GONE);
                branchesLayout.setVisibility(View.VISIBLE);
                dropOffLayout.setVisibility(View.GONE);
                dropOffCheckBox.setChecked(false);
                if (driveThruModel == null)
                    getDriveThruBranches();
                else {
                    branchesSpinner.setSelection(0);
                    setDriveThruBranchesAdapterList();
                }
            }
            calculateEverything();
        });
        // A gift order forces online payment and locks every payment option. Unchecking unlocks
        // them but leaves online selected until the user picks again.
        isItGiftCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    giftLayout.setVisibility(View.VISIBLE);
                    PaymentRadioGroup.check(R.id.OnlineRadioButton);
                    for (int i = 0; i < PaymentRadioGroup.getChildCount(); i++) {
                        PaymentRadioGroup.getChildAt(i).setEnabled(false);
                    }
                    CashLayout.setEnabled(false);
                    CreditCardLayout.setEnabled(false);
                    CardOnDeliveryLayout.setEnabled(false);
                } else {
                    for (int i = 0; i < PaymentRadioGroup.getChildCount(); i++) {
                        PaymentRadioGroup.getChildAt(i).setEnabled(true);
                    }
                    CashLayout.setEnabled(true);
                    CreditCardLayout.setEnabled(true);
                    CardOnDeliveryLayout.setEnabled(true);
                    giftLayout.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Binds the views that live in the activity layout rather than the footer. It tints the
     * progress spinner and hides the basket icon, which the toolbar shows on other screens.
     */
    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        basket = findViewById(R.id.basket);
        listviewCheckOut = findViewById(R.id.listviewCheckOut);
        listviewCheckOut.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        emptyLayout = findViewById(R.id.emptyLayout);
        progressBar = findViewById(R.id.progressBar);
        checkOutMainButton = findViewById(R.id.checkOutMainButton);
        cancelMainButton = findViewById(R.id.cancelMainButton);
        bottomLayout = findViewById(R.id.bottomLayout);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        basket.setVisibility(View.GONE);
    }


    /**
     * Clears the list adapter and recomputes the totals. Called after every cart change: the first
     * load, a deletion or a quantity change.
     */
    private void setAdapterList() {
        listviewCheckOut.setAdapter(null);
        calculateEverything();
    }

    /**
     * Reveals the payment options whose ids (1, 2 or 4) appear in AvailablePaymentTypes. When
     * exactly one is offered, it checks that option and hides the payment card. The cart is loaded
     * only after a successful setup response, so the totals never run without tax data.
     */
    private void getSetupData() {
        RetrofitClient.getInstance(this)
                .getAPIWorker()
                .getOrderSetupData()
                .enqueue(new Callback<OrderSetupItems>() {
                    @Override
                    public void onResponse(Call<OrderSetupItems> call, Response<OrderSetupItems> response) {
                        // Any response ends the initial progress state. Failures show a server
                        // error, or generic code 9001 when no error list comes back.
                        progressBar.setVisibility(View.GONE);
                        if (response.body() != null) {
                            orderSetupItems = response.body();
                            if (orderSetupItems.getIsSucceeded()) {
                                if (orderSetupItems.getAvailablePaymentTypes() != null && orderSetupItems.getAvailablePaymentTypes().size() > 0) {
                                    for (int i = 0; i < orderSetupItems.getAvailablePaymentTypes().size(); i++) {
                                        if (orderSetupItems.getAvailablePaymentTypes().get(i).getId() == 1) {
                                            CashRadioButton.setVisibility(View.VISIBLE);
                                            CashLayout.setVisibility(View.VISIBLE);
                                            if (orderSetupItems.getAvailablePaymentTypes().size() == 1) {
                                                PaymentRadioGroup.check(R.id.CashRadioButton);
                                            }
                                        }
                                        if (orderSetupItems.getAvailablePaymentTypes().get(i).getId() == 2) {
                                            OnlineRadioButton.setVisibility(View.VISIBLE);
                                            CreditCardLayout.setVisibility(View.VISIBLE);
                                            if (orderSetupItems.getAvailablePaymentTypes().size() == 1) {
                                                PaymentRadioGroup.check(R.id.OnlineRadioButton);
                                            }
                                        }
                                        if (orderSetupItems.getAvailablePaymentTypes().get(i).getId() == 4) {
                                            CardRadioButton.setVisibility(View.VISIBLE);
                                            CardOnDeliveryLayout.setVisibility(View.VISIBLE);
                                            if (orderSetupItems.getAvailablePaymentTypes().size() == 1) {
                                                PaymentRadioGroup.check(R.id.CardRadioButton);
                                            }
                                        }
                                    }
                                    if (orderSetupItems.getAvailablePaymentTypes().size() == 1) {
                                        PaymentCardView.setVisibility(View.GONE);
                                    }
                                }
                                getItemsFromDataBase();
                            } else if (response.body().getErrors() != null && response.body().getErrors().size() > 0)
                                ErrorUtils.showErrorDialog(new WeakReference<>(CheckOutOrder.this), response.body().getErrors().get(0).getErrorCode(),
                                        response.body().getErrors().get(0).getErrorMessage());
                            else
                                ErrorUtils.showErrorDialog(new WeakReference<>(CheckOutOrder.this), 9001, null);
                        } else {
                            ErrorUtils.parseError(response, new WeakReference<>(CheckOutOrder.this));
                        }
                    }

                    @Override
                    public void onFailure(Call<OrderSetupItems> call, Throwable t) {
                        // A transport failure only hides the progress bar and never loads the
                        // cart, so the screen stays without items.
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Recomputes every price row from the cart and the setup data. Example with tax 0.15: items of
     * 60 and 40 give a subtotal of 100, shown as 115. A brand discount of 0.1 cuts it to 90. A 20%
     * promo capped at 15 takes it to 75, and redeeming a balance of 30 leaves 45, shown as 51.75.
     * A delivery fee is added last. Nothing changes until both the setup data and a non-empty cart
     * exist.
     */
    private void calculateEverything() {
        if (orderSetupItems != null && cartItems != null && cartItems.size() > 0) {
            //////////////////////////////Sub Total Price//////////////////////
            double subTotalPrice = 0;
            for (int i = 0; i < cartItems.size(); i++) {
                // The line's offer total is used when it is above zero, otherwise the regular
                // total.
                if (cartItems.get(i).cartItem.getTotalOfferPrice() > 0)
                    subTotalPrice += cartItems.get(i).cartItem.getTotalOfferPrice();
                else
                    subTotalPrice += cartItems.get(i).cartItem.getTotalPrice();
            }
            // The currency label comes from the first cart line, so all lines are assumed to share
            // one unit.
            String priceUnit = cartItems.get(0).cartItem.getPriceUnit();
            double totalVat = orderSetupItems.getTax();

            //total price and tax included
            this.subTotalPrice = subTotalPrice;
            subTotal.setText(String.format("%s %s", priceUnit, UtilityHelper.round(subTotalPrice + (subTotalPrice * totalVat))));

            // A brand discount is a fraction of the subtotal. For example, 0.1 on 100 shows a 10%
            // label, an amount of 11.5 with tax, and continues with 90. The promo card is hidden
            // while such a discount exists.
            if (orderSetupItems.getDiscount() != null && orderSetupItems.getDiscount() > 0) {
                promoCodeCardView.setVisibility(View.GONE);
                double brandDiscountVal = orderSetupItems.getDiscount();
                if (brandDiscountVal != 0) {
                    double discountTotal = orderSetupItems.getDiscount() * subTotalPrice;
                    //change UI
                    brandDiscountLayout.setVisibility(View.VISIBLE);
                    brandDiscountLabel.setText(getResources().getString(R.string.CheckoutBrandDiscount_st, (int) (orderSetupItems.getDiscount() * 100)));
                    brandDiscountAmount.setText(priceUnit + " " + UtilityHelper.round(discountTotal + (discountTotal * orderSetupItems.getTax())));
                    subTotalPrice = subTotalPrice - discountTotal;
                    grandDiscountAmount.setText(priceUnit + " " + UtilityHelper.round(subTotalPrice + (subTotalPrice * orderSetupItems.getTax())));
                }
            }

            // Only a code accepted with status 4, as setCheckOutEntity sends it, counts. Only
            // promotion types 0 and 1 change the totals; any other type still shows the promo row
            // but leaves the subtotal alone.
            if (promoItems != null && promoItems.getIsSucceeded() && promoItems.getPromotionCodeStatus() == 4 && promoItems.getPromotionType() != null) {
                promoLinear.setVisibility(View.VISIBLE);
                if (promoItems.getPromotionType() == 0) {
                    promoLabel.setText(getResources().getString(R.string.Discount_st) + "(" + promoItems.getValue().intValue() + "%" + ")");
                    // For type 0 the value is a percentage. For example, 20 on a subtotal of 90
                    // gives 18, which a maximum of 15 lowers to 15.
                    double discount = (promoItems.getValue() / 100) * subTotalPrice;
                    if (promoItems.getMaximumAmount() != null) {
                        if (promoItems.getMaximumAmount() > 0) {
                            if (discount > promoItems.getMaximumAmount()) {
                                discount = promoItems.getMaximumAmount();
                            }
                        }
                    }
                    promoText.setText(priceUnit + " " + UtilityHelper.round(discount + (discount * totalVat)));
                    subTotalPrice = subTotalPrice - discount;
                    promoTotal.setText(priceUnit + " " + UtilityHelper.round(subTotalPrice + (subTotalPrice * totalVat)));
                } else if (promoItems.getPromotionType() == 1) {
                    promoLabel.setText(getResources().getString(R.string.Discount_st) + "");
                    if (promoItems.getMaximumAmount() != null) {
                        if (promoItems.getMaximumAmount() > 0) {
                            if (promoItems.getValue() > promoItems.getMaximumAmount()) {
                                // For type 1 the cap is written back into promoItems, so the
                                // capped value is also what setCheckOutEntity later sends as
                                // DiscountAmount.
                                promoItems.setValue(promoItems.getMaximumAmount());
                            }
                        }
                    }
                    promoText.setText(priceUnit + " " + UtilityHelper.round(promoItems.getValue() + (promoItems.getValue() * totalVat)));
                    // The pre-tax subtotal is compared with the pre-tax promo value. For
                    // example, a subtotal of 20 with a promo of 21 drops the total to zero rather
                    // than going negative.
                    if (subTotalPrice <= promoItems.getValue()) {
                        subTotalPrice = 0;
                        promoTotal.setText(priceUnit + " 0.0");
                    } else {
                        subTotalPrice = subTotalPrice - promoItems.getValue();
                        promoTotal.setText(priceUnit + " " + UtilityHelper.round(subTotalPrice + (subTotalPrice * totalVat)));
                    }
                }
            }

            /////user Balance
            //change UI
            if (orderSetupItems.getUserBalance() > 0) {
                balanceLabelTextView.setVisibility(View.VISIBLE);
                userBalanceRelativeLayout.setVisibility(View.VISIBLE);
                balanceLabelTextView.setText(getResources().getString(R.string.Balance_st) + " (" + priceUnit + " " + orderSetupItems.getUserBalance() + ")");
                userBalanceTextView.setText("");
                if (redeemCheckBox.isChecked()) {
                    if (subTotalPrice >= orderSetupItems.getUserBalance()) {
                        userBalanceTextView.setText(priceUnit + " " + orderSetupItems.getUserBalance());
                    } else {
                        userBalanceTextView.setText(priceUnit + " " + UtilityHelper.round(subTotalPrice + (subTotalPrice * totalVat)));
                    }
                }
            } else {
                balanceLabelTextView.setVisibility(View.GONE);
                userBalanceRelativeLayout.setVisibility(View.GONE);
            }
            //Grand Total
            grandTotalLayout.setVisibility(View.GONE);
            if (redeemCheckBox.isChecked()) {
                // The whole balance is taken from the pre-tax subtotal and the result is clamped
                // at zero. For example, 75 minus 30 gives 45, and the grand total row shows 51.75
                // at 15% tax.
                subTotalPrice = subTotalPrice - orderSetupItems.getUserBalance();
                if (subTotalPrice < 0)
                    subTotalPrice = 0;
                grandTotalLayout.setVisibility(View.VISIBLE);
                grandTotal.setText(String.format("%s %s", priceUnit, UtilityHelper.round(subTotalPrice + (subTotalPrice * orderSetupItems.getTax()))));
            }
            //Delivery
            double totalDelivery = 0;
            taxWord.setText(getResources().getString(R.string.TaxIncluded_st));
            deliveryLayout.setVisibility(View.GONE);
            // Delivery fees apply only to the delivery method. For the other methods totalDelivery
            // stays 0 and the fee row is hidden.
            if (deliveryRadioButton.isChecked()) {
                deliveryLayout.setVisibility(View.VISIBLE);
                if (addressId != -1) {
                    boolean hasDeliveryDiscount = false;
                    if (orderSetupItems.getDeliveryFeesDiscounts() != null && orderSetupItems.getDeliveryFeesDiscounts().size() > 0) {
                        // Each range matches when the undiscounted subtotal is in [from, to). Type
                        // 0 removes a fraction of the fee and type 1 a fixed amount clamped at
                        // zero. With a fee of 10, type 0 value 0.5 gives 5 and type 1 value 12
                        // gives 0. When several ranges match, the last one wins.
                        for (int i = 0; i < orderSetupItems.getDeliveryFeesDiscounts().size(); i++) {
                            // delivery discount ranges are matched against the undiscounted sub total
                            if (this.subTotalPrice >= orderSetupItems.getDeliveryFeesDiscounts().get(i).getFromValue() && this.subTotalPrice < orderSetupItems.getDeliveryFeesDiscounts().get(i).getToValue()) {
                                if (orderSetupItems.getDeliveryFeesDiscounts().get(i).getDiscountTypeId() == 0) {
                                    totalDelivery = addressDeliveryFees - (orderSetupItems.getDeliveryFeesDiscounts().get(i).getDiscountValue() * addressDeliveryFees);
                                } else if (orderSetupItems.getDeliveryFeesDiscounts().get(i).getDiscountTypeId() == 1) {
                                    if (orderSetupItems.getDeliveryFeesDiscounts().get(i).getDiscountValue() > addressDeliveryFees) {
                                        totalDelivery = 0;
                                    } else {
                                        totalDelivery = addressDeliveryFees - orderSetupItems.getDeliveryFeesDiscounts().get(i).getDiscountValue();
                                    }
                                }
                                hasDeliveryDiscount = true;
                            }
                        }
                    }

                    // The base fee is shown first. When a discount applies it is struck through
                    // and the discounted fee is shown beside it.
                    if (addressDeliveryFees == 0) {
                        delivery.setText(getResources().getString(R.string.Free_st));
                        delivery.setTextColor(getResources().getColor(R.color.redColor));
                    } else {
                        delivery.setText(priceUnit + " " + UtilityHelper.round(addressDeliveryFees));
                        delivery.setTextColor(getResources().getColor(R.color.gray));
                    }
                    if (hasDeliveryDiscount) {
                        deliveryOfferTV.setVisibility(View.VISIBLE);
                        delivery.setPaintFlags(delivery.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        if (totalDelivery == 0)
                            deliveryOfferTV.setText(getResources().getString(R.string.Free_st));
                        else
                            deliveryOfferTV.setText(priceUnit + " " + UtilityHelper.round(totalDelivery));
                    } else {
                        // Without a matching range the full address fee is charged, and any
                        // strike-through from an earlier run is removed.
                        totalDelivery = addressDeliveryFees;
                        deliveryOfferTV.setVisibility(View.GONE);
                        delivery.setPaintFlags(delivery.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                } else {
                    // Without an address the fee row asks the user to pick an area and nothing is
                    // added to the total.
                    delivery.setText(getResources().getString(R.string.selectArea_st));
                    delivery.setTextColor(getResources().getColor(R.color.redColor));
                }
            }

            // delivery fees are added after tax
            orderTotal.setText(priceUnit + " " + UtilityHelper.round(subTotalPrice + (subTotalPrice * totalVat) + totalDelivery));

            // The stored amount leaves out delivery, because the summary dialog receives the fee
            // separately.
            orderTotalAmount = subTotalPrice + (subTotalPrice * totalVat);
            orderDeliveryFees = totalDelivery;
        }
    }

    /**
     * Addresses are fetched on each resume only until the first response has been stored. After
     * that, refreshing relies on the add-address result.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (addressItems == null)
            getUserAddress(false);
    }

    /////////////////Address////////////////
    private void getUserAddress(boolean set) {
        RetrofitClient.getInstance(this).getAPIWorker().getUserAddresses().enqueue(new Callback<AddressItems>() {
            @Override
            public void onResponse(Call<AddressItems> call, Response<AddressItems> response) {
                if (response.body() != null) {
                    addressItems = response.body();
                    if (addressItems.getIsSucceeded()) {
                        setAddressAdapterList();
                        if (set)
                            addressSpinner.setSelection(1);
                    }
                }
            }

            @Override
            public void onFailure(Call<AddressItems> call, Throwable t) {
            }
        });
    }

    /**
     * The spinner rows are the address names with a placeholder inserted at 0, so position p maps
     * to addresses[p - 1]. For example, position 2 selects the second address.
     */
    private void setAddressAdapterList() {
        if (addressItems.getAddresses() != null) {
            if (addressNames != null)
                addressNames.clear();
            int size = addressItems.getAddresses().size();
            for (int i = 0; i < size; i++) {
                addressNames.add(addressItems.getAddresses().get(i).getName());
            }
            addressNames.add(0, getResources().getString(R.string.Address_st));
            setSpinner(addressNames, addressSpinner);
            addressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 (the placeholder) or -1 clears the address, its text and its fee.
                    // Every selection, including clearing, recomputes the totals.
                    if (position != -1 && position != 0) {
                        if (addressItems.getAddresses() != null) {
                            addressId = addressItems.getAddresses().get(addressSpinner.getSelectedItemPosition() - 1).getId();
                            addressDeliveryFees = addressItems.getAddresses().get(addressSpinner.getSelectedItemPosition() - 1).getDeliveryFees();
                            addressTxt.setText(addressItems.getAddresses().get(addressSpinner.getSelectedItemPosition() - 1).getCityName() + " , " + addressItems.getAddresses().get(addressSpinner.getSelectedItemPosition() - 1).getAddress());
                            addressName = addressItems.getAddresses().get((addressSpinner.getSelectedItemPosition() - 1)).getName() + " , " + addressItems.getAddresses().get((addressSpinner.getSelectedItemPosition() - 1)).getCityName() + " , " + addressItems.getAddresses().get((addressSpinner.getSelectedItemPosition() - 1)).getAddress();
                        }
                    } else {
                        addressId = -1;
                        addressTxt.setText("");
                        addressName = "";
                        addressDeliveryFees = 0;
                    }
                    calculateEverything();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    addressId = -1;
                    addressTxt.setText("");
                    addressName = "";
                    addressDeliveryFees = 0;
                    calculateEverything();
                }
            });
        }
    }

    /**
     * Gives the spinner a fresh adapter over the list and clears any error text shown on it.
     */
    private void setSpinner(ArrayList<String> strings, MaterialSpinner spinner) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item2, strings);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setError(null);
    }

    //////////////////CheckOut/////////////////////
    @Override
    public void OnClickDeleteFromBasket(int clickPosition) {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(R.string.deleteOrder_st)
                .content(R.string.deleteOrderDesc_st)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.Yes_st)
                .negativeText(R.string.No_st)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    deleteFromBasket(cartItems.get(clickPosition), clickPosition);
                }).show();
    }


    @Override
    public void OnClickProductImage(View imageView, int position) {
        if (cartItems.get(position).cartItem.getUrl() != null && !cartItems.get(position).cartItem.getUrl().isEmpty()) {
            Intent intent = new Intent(this, ImageActivity.class);
            intent.putExtra("Title", cartItems.get(position).cartItem.getName());
            intent.putExtra("ImageURL", cartItems.get(position).cartItem.getUrl());
            intent.putExtra("FromCheckOut", true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(this, imageView, "image");
                startActivity(intent, options.toBundle());
            } else {
                startActivity(intent);
            }
        }
    }

    /**
     * Deleting the only line clears the whole cart and leaves the screen. Otherwise the line and,
     * for items with options, each of its option rows are deleted, the local list drops the line
     * and the totals are recomputed. The repository observer may later replace cartItems with the
     * stored rows.
     */
    private void deleteFromBasket(CartItemWithOptions cartItem, int clickPosition) {
        if (cartItems.size() == 1) {
            cartRepository.deleteCartAndOptions();
            back();
        } else {
            cartRepository.deleteItem(cartItem.cartItem);
            if (cartItem.cartItem.isHasOptions() && cartItem.options.size() > 0) {
                for (CartItemOption option : cartItem.options) {
                    cartRepository.deleteOption(option);
                }
            }
            cartItems.remove(clickPosition);
            setAdapterList();
        }
    }

    /**
     * Reached from the summary dialog's confirm, so the form is validated again right before
     * posting. Success with online payment stores the payment token and opens the card checkout,
     * and any other success clears the cart. Failures are mapped by their first error code to a
     * specific dialog.
     */
    private void countinueToCheckOut() {
        if (ValidateCheckOut()) {
            loading = initLoadingDialog(this);
            loading.show();
            handler.postDelayed(runnable, 10000);
            RequestBody model = setCheckOutEntity();
            RetrofitClient.getInstance(this).getAPIWorker().addOrder(model).enqueue(new Callback<AddOrderPayfortModel>() {
                @Override
                public void onResponse(Call<AddOrderPayfortModel> call, Response<AddOrderPayfortModel> response) {
                    if (response.body() != null) {
                        if (response.body().getIsSucceeded()) {
                            if (isPaymentOnline) {
                                handler.removeCallbacks(runnable);
                                if (loading != null)
                                    loading.dismiss();
                                CheckOutId = response.body().getPaymentToken();
                                onlinePaymentType();
                            } else {
                                deleteOrderFromDataBase();
                                handler.removeCallbacks(runnable);

                                // The cart is cleared at once, but the loading dialog stays up for
                                // another 1500 ms before the success dialog replaces it.
                                handler.postDelayed(() -> {
                                    if (loading != null)
                                        loading.dismiss();
                                    paymentOnlineSuccessDialog(CheckOutOrder.this);
                                }, 1500);
                            }
                        } else {
                            handler.removeCallbacks(runnable);
                            if (loading != null)
                                loading.dismiss();
                            if (response.body().getErrors() != null && response.body().getErrors().size() > 0) {
                                List<Errors> errors = response.body().getErrors();

                                // Codes 37 and 47 both show the allowed time window. 37 reads the
                                // order window and 47 the delivery window from
                                // OrderPossibilityResult.
                                if (errors.get(0).getErrorCode() == 37) {
                                    showTimeDialog(response.body().getOrderPossibilityResult(), true);

                                } else if (response.body().getErrors().get(0).getErrorCode() == 47) {
                                    showTimeDialog(response.body().getOrderPossibilityResult(), false);
                                } else if (response.body().getErrors().get(0).getErrorCode() == 39) {
                                    youHavePendingOrder();

                                } else if (response.body().getErrors().get(0).getErrorCode() == 45) {
                                    if (response.body().getOrderPossibilityResult() != null && response.body().getOrderPossibilityResult().getReasonForStoppingOrder() != null) {
                                        notReceivingOrders(new WeakReference<>(CheckOutOrder.this), response.body().getOrderPossibilityResult().getReasonForStoppingOrder());
                                    } else {
                                        notReceivingOrders(new WeakReference<>(CheckOutOrder.this), response.body().getErrors().get(0).getErrorMessage());
                                    }
                                } else if (response.body().getErrors().get(0).getErrorCode() == 46) {
                                    busyBrand(new WeakReference<>(CheckOutOrder.this));
                                } else if (response.body().getErrors().get(0).getErrorCode() == 52) {
                                    // Codes 52, 53 and 55 show the unavailable items, 53 through
                                    // the per-branch dialog. With an empty list these codes show
                                    // nothing beyond the dismissed loading dialog.
                                    if (response.body().getUnavailableItems() != null && response.body().getUnavailableItems().size() > 0) {
                                        inActiveDialog(new WeakReference<>(CheckOutOrder.this), response.body().getUnavailableItems());
                                    }
                                } else if (response.body().getErrors().get(0).getErrorCode() == 53) {
                                    if (response.body().getUnavailableItems() != null && response.body().getUnavailableItems().size() > 0) {
                                        InActiveProductPerBranch(new WeakReference<>(CheckOutOrder.this), response.body().getUnavailableItems());
                                    }
                                } else if (response.body().getErrors().get(0).getErrorCode() == 55) {
                                    if (response.body().getUnavailableItems() != null && response.body().getUnavailableItems().size() > 0) {
                                        inActiveDialog(new WeakReference<>(CheckOutOrder.this), response.body().getUnavailableItems());
                                    }
                                } else if (response.body().getErrors().get(0).getErrorCode() == 58) {
                                    UnAvailableBranchDialog(new WeakReference<>(CheckOutOrder.this));
                                } else if (response.body().getErrors().get(0).getErrorCode() == 69) {
                                    errorDialog(new WeakReference<>(CheckOutOrder.this), getResources().getString(R.string.UnAvailablePickupBranch_st));
                                } else if (response.body().getOutOfStockItem() != null && response.body().getOutOfStockItem().size() > 0) {
                                    String mainTitle = getResources().getString(R.string.ItemsNotAvailabel_st);
                                    for (int i = 0; i < response.body().getOutOfStockItem().size(); i++) {
                                        mainTitle = mainTitle + "\n - " + response.body().getOutOfStockItem().get(i).getProductName();
                                    }
                                    new MaterialDialog.Builder(CheckOutOrder.this)
                                            .title(getResources().getString(R.string.ItemsNotAvailabelTitle_st))
                                            .content(mainTitle)
                                            .titleGravity(GravityEnum.START)
                                            .contentGravity(GravityEnum.START)
                                            .contentColor(UiConstants.Colors.colorBlack)
                                            .titleColor(UiConstants.Colors.colorBlack)
                                            .positiveColor(UiConstants.Colors.colorBlack)
                                            .positiveText(R.string.oK_st)
                                            .show();
                                } else if (response.body().getUnavailableItems() != null && response.body().getUnavailableItems().size() > 0) {
                                    String mainTitle = getResources().getString(R.string.ItemsNotAvailabel2_st);
                                    for (int i = 0; i < response.body().getUnavailableItems().size(); i++) {
                                        mainTitle = mainTitle + "\n - " + response.body().getUnavailableItems().get(i).getProductName();
                                    }
                                    new MaterialDialog.Builder(CheckOutOrder.this)
                                            .title(getResources().getString(R.string.ItemsNotAvailabelTitle2_st))
                                            .content(mainTitle)
                                            .titleGravity(GravityEnum.START)
                                            .contentGravity(GravityEnum.START)
                                            .contentColor(UiConstants.Colors.colorBlack)
                                            .titleColor(UiConstants.Colors.colorBlack)
                                            .positiveColor(UiConstants.Colors.colorBlack)
                                            .positiveText(R.string.oK_st)
                                            .onPositive((dialog, which) -> {
                                                dialog.dismiss();
                                            })
                                            .show();
                                } else if (response.body().getUnavailableOptionItems() != null && response.body().getUnavailableOptionItems().size() > 0) {
                                    String mainTitle = getResources().getString(R.string.OptionsItemsNotAvailabelTitle2_st);
                                    for (int i = 0; i < response.body().getUnavailableOptionItems().size(); i++) {
                                        mainTitle = mainTitle +
                                                "\n - " + response.body().getUnavailableOptionItems().get(i).getProductName()
                                                + ": " + response.body().getUnavailableOptionItems().get(i).getOptionItemName();
                                    }
                                    new MaterialDialog.Builder(CheckOutOrder.this)
                                            .title(getResources().getString(R.string.OptionsItemsNotAvailabel2_st))
                                            .content(mainTitle)
                                            .titleGravity(GravityEnum.START)
                                            .contentGravity(GravityEnum.START)
                                            .contentColor(UiConstants.Colors.colorBlack)
                                            .titleColor(UiConstants.Colors.colorBlack)
                                            .positiveColor(UiConstants.Colors.colorBlack)
                                            .positiveText(R.string.oK_st)
                                            .onPositive((dialog, which) -> {
                                                dialog.dismiss();
                                            })
                                            .show();
                                } else
                                    ErrorUtils.showErrorDialog(new WeakReference<>(CheckOutOrder.this), response.body().getErrors().get(0).getErrorCode(),
                                            response.body().getErrors().get(0).getErrorMessage());

                            } else
                                ErrorUtils.showErrorDialog(new WeakReference<>(CheckOutOrder.this), 9001, null);
                        }
                    } else {
                        handler.removeCallbacks(runnable);
                        if (loading != null)
                            loading.dismiss();
                        ErrorUtils.parseError(response, new WeakReference<>(CheckOutOrder.this));
                    }
                }

                @Override
                public void onFailure(Call<AddOrderPayfortModel> call, Throwable t) {
                    // A transport failure cancels the watchdog itself and shows the same toast the
                    // watchdog would, then closes the dialog.
                    handler.removeCallbacks(runnable);
                    Toast.makeText(CheckOutOrder.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                    if (loading != null)
                        loading.dismiss();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == onlinePaymentFlag) {
            // The transaction is logged as JSON before the result code is read, so failedPayment
            // and checkPaymentStatus both send whatever the SDK returned.
            // transactionLog keeps its placeholder text when no transaction came back.
            // The screen can return without an intent, e.g. when backed out of.
            Transaction transaction = data == null ? null : data.getParcelableExtra(CheckoutActivity.CHECKOUT_RESULT_TRANSACTION);
            if (transaction != null)
                transactionLog = convertTransactionToString(transaction);
            switch (resultCode) {
                case CheckoutActivity.RESULT_OK:
                    // A synchronous payment is confirmed with the server at once. No transaction,
                    // or any type other than async or sync, is reported as failed.
                    if (transaction != null && transaction.getTransactionType() == TransactionType.ASYNC) {
                        // the asynchronous result comes back through the shopper result URL in onNewIntent
                    } else if (transaction != null && transaction.getTransactionType() == TransactionType.SYNC) {
                        checkPaymentStatus(transactionLog);
                    } else {
                        failedPayment(CheckOutId, transactionLog);
                        paymentOnlineFailed(this);
                    }
                    break;
                // The payment screen was closed without paying. The server is told to cancel the
                // token and the failure dialog is shown.
                case CheckoutActivity.RESULT_CANCELED:
                    cancelPayment(CheckOutId);
                    paymentOnlineFailed(this);
                    break;
                // The SDK reported an error. The server receives the token together with the
                // transaction log, and the failure dialog is shown.
                case CheckoutActivity.RESULT_ERROR:
                    failedPayment(CheckOutId, transactionLog);
                    paymentOnlineFailed(this);
                    PaymentError error = data.getParcelableExtra(CheckoutActivity.CHECKOUT_RESULT_ERROR);

                    break;
            }
        } else if (requestCode == AddNewAddressFlag) {
            if (resultCode == Activity.RESULT_OK) {
                getUserAddress(true);
            }
        } else if (requestCode == dateTimeFlag) {
            // The picked time is kept in StartDate for the request. For display the "T" separator
            // becomes a space, and Arabic-language users see it through replaceArabicNumbers.
            if (resultCode == Activity.RESULT_OK) {
                StartDate = data.getStringExtra("StartDate");
                if (GlobalConstants.UserLanguage.equals("ar")) {
                    dateTimeTextView.setText(replaceArabicNumbers(StartDate.replace("T", " ")));
                } else {
                    dateTimeTextView.setText(StartDate.replace("T", " "));
                }
            }
        }
    }

    /**
     * Builds the "orders only between X and Y" message. isFuture chooses the order window
     * (FromDate/ToDate) or the delivery window. Both times are parsed as "HH:mm" and shown as
     * 12-hour values with a morning or evening word each. A missing start time or a parse failure
     * falls back to a fixed message for the chosen window.
     */
    private void showTimeDialog(OrderPossibilityResult orderPossibilityResult, boolean isFuture) {
        String message;
        String From = "";
        String To;
        boolean hasTime;
        if (isFuture) {
            if (orderPossibilityResult.getFromDate() != null) {
                From = orderPossibilityResult.getFromDate();
                To = orderPossibilityResult.getToDate();
                hasTime = true;
            } else {
                To = "";
                hasTime = false;
            }
        } else {
            if (orderPossibilityResult.getDeliveryFromDate() != null) {
                From = orderPossibilityResult.getDeliveryFromDate();
                To = orderPossibilityResult.getDeliveryToDate();
                hasTime = true;
            } else {
                To = "";
                hasTime = false;
            }
        }
        if (hasTime) {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            try {
                Date fromTime = timeFormat.parse(From);
                Date toTime = timeFormat.parse(To);

                Calendar calendarFrom = Calendar.getInstance();
                calendarFrom.setTime(fromTime);
                Calendar calendarTo = Calendar.getInstance();
                calendarTo.setTime(toTime);

                int hourFrom = calendarFrom.get(Calendar.HOUR_OF_DAY);
                int hourTo = calendarTo.get(Calendar.HOUR_OF_DAY);

                String minuteFrom = String.format(Locale.US, "%02d", calendarFrom.get(Calendar.MINUTE));
                String minuteTo = String.format(Locale.US, "%02d", calendarTo.get(Calendar.MINUTE));
                // Each end gets a morning or evening word from its 24-hour value. For example,
                // From "09:30" and To "14:00" take the third branch and show "9:30" with the
                // morning word and "2:00" with the evening word.
                if (hourFrom >= 12 && hourTo >= 12) {
                    message = getResources().getString(R.string.NotReceivingOrders2_st, calendarFrom.get(Calendar.HOUR) + ":" + minuteFrom + " " + getResources().getString(R.string.Evening_st), calendarTo.get(Calendar.HOUR) + ":" + minuteTo + " " + getResources().getString(R.string.Evening_st));
                } else if (hourFrom < 12 && hourTo < 12) {
                    message = getResources().getString(R.string.NotReceivingOrders2_st, calendarFrom.get(Calendar.HOUR) + ":" + minuteFrom + " " + getResources().getString(R.string.Morning_st), calendarTo.get(Calendar.HOUR) + ":" + minuteTo + " " + getResources().getString(R.string.Morning_st));
                } else if (hourFrom < 12 && hourTo > 12) {
                    message = getResources().getString(R.string.NotReceivingOrders2_st, calendarFrom.get(Calendar.HOUR) + ":" + minuteFrom + " " + getResources().getString(R.string.Morning_st), calendarTo.get(Calendar.HOUR) + ":" + minuteTo + " " + getResources().getString(R.string.Evening_st));
                } else {
                    message = getResources().getString(R.string.NotReceivingOrders2_st, calendarFrom.get(Calendar.HOUR) + ":" + minuteFrom + " " + getResources().getString(R.string.Evening_st), calendarTo.get(Calendar.HOUR) + ":" + minuteTo + " " + getResources().getString(R.string.Morning_st));
                }
            } catch (ParseException e) {
                if (isFuture)
                    message = getString(R.string.ScheduladNotAvailable_st);
                else
                    message = getString(R.string.Error42_st);
            }
        } else {
            if (isFuture)
                message = getString(R.string.ScheduladNotAvailable_st);
            else
                message = getString(R.string.Error42_st);
        }

        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(R.string.app_name)
                .content(message)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Shown for error code 39 from the addOrder response.
     */
    private void youHavePendingOrder() {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.PendingErrorTitle39_st))
                .content(getResources().getString(R.string.PendingError39_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .show();
    }

    @Override
    public void onClickChangeQuantity(int position, int newQuantity) {
        progressBar.setVisibility(View.VISIBLE);
        CartItemWithOptions item = cartItems.get(position);
        changeQuantityOnDatabase(item, newQuantity, position);
    }

    /**
     * With options, the new totals keep the current per-unit price. For example, a total of 45 for
     * 3 becomes 75 for 5. An offer total is rescaled only when the unit offer price is above zero.
     * Without options, the unit price is multiplied by the new quantity. The repository and the
     * in-memory copy are both updated before the totals are recomputed.
     */
    private void changeQuantityOnDatabase(CartItemWithOptions item, int newQuantity, int position) {
        double newTotalPrice = 0;
        double newOfferTotalPrice = 0;
        if (item.cartItem.isHasOptions()) {
            if (item.cartItem.getOfferPrice() > 0) {
                double pricePerOne = item.cartItem.getTotalOfferPrice() / item.cartItem.getQuantity();
                newOfferTotalPrice = pricePerOne * newQuantity;
            }

            double pricePerOne = item.cartItem.getTotalPrice() / item.cartItem.getQuantity();
            newTotalPrice = pricePerOne * newQuantity;
        } else {
            newTotalPrice = item.cartItem.getPrice() * newQuantity;

            newOfferTotalPrice = item.cartItem.getOfferPrice() * newQuantity;
        }

        cartRepository.updateItemPriceAndQuantity(newTotalPrice, newOfferTotalPrice, newQuantity, item.cartItem.getUniqueId());
        cartItems.get(position).cartItem.setTotalOfferPrice(newOfferTotalPrice);
        cartItems.get(position).cartItem.setTotalPrice(newTotalPrice);
        cartItems.get(position).cartItem.setQuantity(newQuantity);
        setAdapterList();
        progressBar.setVisibility(View.GONE);
    }

    //promoCode
    private void setUpPromoCode() {
        promoButton.setEnabled(false);
        promoButton.getBackground().setAlpha(125);
        promoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0) {
                    promoButton.setEnabled(true);
                    promoButton.getBackground().mutate().setAlpha(255);
                } else {
                    promoImage.setVisibility(View.GONE);
                    promoButton.setEnabled(false);
                    promoButton.getBackground().mutate().setAlpha(125);
                }
            }
        });

        promoButton.setOnClickListener(v -> {
            promoButtonClick();
        });

    }

    /**
     * Checks the typed code against the server along with the undiscounted subtotal, which is
     * still 0 before the first totals run. The field and button stay locked during the call. An
     * accepted code (status 4) turns the button into a cancel that calls deletePromoCode, and any
     * other result shows the invalid state.
     */
    final void promoButtonClick() {
        if (isConnectedDialog(this, false)) {
            if (promoEditText.getText().toString().trim().length() > 0) {
                promoButton.setEnabled(false);
                promoEditText.setEnabled(false);
                ErrorPromoText.setVisibility(View.GONE);
                ErrorPromoView.setVisibility(View.GONE);

                loading = initLoadingDialog(this);
                loading.show();
                handler.postDelayed(runnable, 10000);
                RetrofitClient.getInstance(this).getAPIWorker().getPromoValidity(promoEditText.getText().toString().trim(), subTotalPrice).enqueue(new Callback<PromoCodeModel>() {
                    @Override
                    public void onResponse(Call<PromoCodeModel> call, Response<PromoCodeModel> response) {
                        handler.removeCallbacks(runnable);
                        if (loading != null)
                            loading.dismiss();
                        if (response.body() != null) {
                            if (response.body().getIsSucceeded()) {
                                // The response is stored even when its status is not 4.
                                // calculateEverything and setCheckOutEntity both ignore any status
                                // other than 4.
                                promoItems = response.body();

                                if (promoItems.getPromotionCodeStatus() == 4) {
                                    promoButton.setEnabled(true);
                                    promoButton.setText(getResources().getString(R.string.cancel_st));
                                    promoButton.setOnClickListener(v -> deletePromoCode());

                                    promoImage.setBackgroundResource(R.drawable.true_icon);
                                    promoImage.setVisibility(View.VISIBLE);

                                    // Only types 0 and 1 change the totals. Other accepted types
                                    // keep the code locked in without a recomputation.
                                    if (promoItems.getPromotionType() == 0 || promoItems.getPromotionType() == 1)
                                        calculateEverything();
                                } else {
                                    if (promoItems.getErrorMessage() != null)
                                        errorDialog(new WeakReference<>(CheckOutOrder.this), promoItems.getErrorMessage());
                                    promoInvalid();
                                }
                            } else {
                                if (response.body().getErrors() != null && response.body().getErrors().size() > 0)
                                    ErrorUtils.showErrorDialog(new WeakReference<>(CheckOutOrder.this), response.body().getErrors().get(0).getErrorCode(),
                                            response.body().getErrors().get(0).getErrorMessage());
                                else
                                    ErrorUtils.showErrorDialog(new WeakReference<>(CheckOutOrder.this), 9001, null);
                                promoInvalid();
                            }
                        } else {
                            ErrorUtils.parseError(response, new WeakReference<>(CheckOutOrder.this));
                            promoInvalid();
                        }
                    }

                    @Override
                    public void onFailure(Call<PromoCodeModel> call, Throwable t) {
                        handler.removeCallbacks(runnable);
                        if (loading != null)
                            loading.dismiss();
                        promoInvalid();
                        showToast(CheckOutOrder.this, getResources().getString(R.string.SomeWrong_st));
                    }
                });
            }
        }
    }

    /**
     * Unlocks the field and button, shows the invalid message and the false icon, and hides the
     * promo row. Tapping the icon clears the code.
     */
    private void promoInvalid() {
        promoButton.setEnabled(true);
        promoEditText.setEnabled(true);
        ErrorPromoText.setText(getResources().getString(R.string.PromoInvalidNumber_st));
        ErrorPromoText.setVisibility(View.VISIBLE);

        promoImage.setBackgroundResource(R.drawable.false_icon);
        promoImage.setVisibility(View.VISIBLE);

        promoLinear.setVisibility(View.GONE);
        promoImage.setOnClickListener(v -> deletePromoCode());
    }

    /**
     * Resets the promo UI and state. setText("") runs the TextWatcher, which disables the button
     * enabled just above, so the button stays disabled until new text is typed. The apply click
     * handler is restored, promoItems is dropped and the totals are recomputed without a discount.
     */
    private void deletePromoCode() {
        promoImage.setOnClickListener(null);
        promoButton.setText(getResources().getString(R.string.Use_st));
        promoButton.setEnabled(true);
        promoEditText.setEnabled(true);
        promoEditText.setText("");
        promoImage.setVisibility(View.GONE);
        ErrorPromoText.setVisibility(View.GONE);
        promoButton.setOnClickListener(v -> {
            promoButtonClick();
        });
        promoItems = null;
        promoLinear.setVisibility(View.GONE);
        calculateEverything();
    }

    //Get Branches that has Ordering
    private void getBranches() {
        loading = initLoadingDialog(this);
        loading.show();
        handler.postDelayed(runnable, 10000);
        RetrofitClient.getInstance(this).getAPIWorker().getBranchesThatHasOrdering(branchesPages).enqueue(new Callback<BranchesListItems>() {
            @Override
            public void onResponse(Call<BranchesListItems> call, Response<BranchesListItems> response) {
                handler.removeCallbacks(runnable);
                if (loading != null)
                    loading.dismiss();
                if (response.body() != null) {
                    if (response.body().getIsSucceeded()) {
                        if (branchesPages == 1)
                            branchesItems = response.body();
                        else {
                            // A later page is appended only to a non-empty list. Otherwise the
                            // response is dropped and paging stops.
                            if (branchesItems != null && branchesItems.getBranchModel() != null && branchesItems.getBranchModel().size() > 0) {
                                branchesItems.getBranchModel().addAll(response.body().getBranchModel());
                                setBranchesAdapterList();
                            } else
                                return;
                        }
                        if (branchesItems != null && branchesItems.getBranchModel() != null && branchesItems.getTotalNumberofResult() != null) {
                            if (branchesItems.getTotalNumberofResult() > branchesItems.getBranchModel().size()) {
                                branchesPages++;
                                getBranches();
                            }
                        }
                        if (branchesItems != null && branchesItems.getBranchModel() != null && branchesItems.getBranchModel().size() > 0)
                            setBranchesAdapterList();
                    } else {
                        ErrorUtils.showErrorDialog(new WeakReference<>(CheckOutOrder.this), response.body().getErrors().get(0).getErrorCode(),
                                response.body().getErrors().get(0).getErrorMessage());
                    }
                } else {
                    ErrorUtils.parseError(response, new WeakReference<>(CheckOutOrder.this));
                }
            }

            @Override
            public void onFailure(Call<BranchesListItems> call, Throwable t) {
                handler.removeCallbacks(runnable);
                if (loading != null)
                    loading.dismiss();
            }
        });
    }

    //Drive thru Branches
    private void getDriveThruBranches() {
        loading = initLoadingDialog(this);
        loading.show();
        handler.postDelayed(runnable, 10000);
        RetrofitClient.getInstance(this).getAPIWorker().getDriveThruBranches().enqueue(new Callback<DriveThruModel>() {
            @Override
            public void onResponse(Call<DriveThruModel> call, Response<DriveThruModel> response) {
                handler.removeCallbacks(runnable);
                if (loading != null)
                    loading.dismiss();
                if (response.body() != null) {
                    if (response.body().getIsSucceeded()) {
                        driveThruModel = response.body();
                        if (driveThruModel != null && driveThruModel.getData() != null && driveThruModel.getData().size() > 0)
                            setDriveThruBranchesAdapterList();
                    } else {
                        ErrorUtils.showErrorDialog(new WeakReference<>(CheckOutOrder.this), response.body().getErrors().get(0).getErrorCode(),
                                response.body().getErrors().get(0).getErrorMessage());
                    }
                } else {
                    ErrorUtils.parseError(response, new WeakReference<>(CheckOutOrder.this));
                }
            }

            @Override
            public void onFailure(Call<DriveThruModel> call, Throwable t) {
                handler.removeCallbacks(runnable);
                if (loading != null)
                    loading.dismiss();
            }
        });
    }

    /**
     * Uses the branch spinner shared with pickup and dine-in. The placeholder sits at 0, so
     * position p picks data[p - 1]. Setting this listener replaces the pickup one, so branchId
     * always follows the most recently built list.
     */
    private void setDriveThruBranchesAdapterList() {
        if (branchesNames != null)
            branchesNames.clear();

        branchesNames.add(getResources().getString(R.string.SelectBranch_st));

        if (driveThruModel != null && driveThruModel.getData() != null) {
            for (int i = 0; i < driveThruModel.getData().size(); i++)
                branchesNames.add(driveThruModel.getData().get(i).getName());
        }
        setSpinner(branchesNames, branchesSpinner);
        branchesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position != 0 && position != -1) {
                    if (driveThruModel != null && driveThruModel.getData() != null) {
                        branchId = driveThruModel.getData().get(position - 1).getId();
                        branchName = driveThruModel.getData().get(position - 1).getName();
                    }
                } else {
                    branchId = -1;
                    branchName = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                branchId = -1;
                branchName = "";
            }
        });
    }

    /**
     * Same mapping as the drive-thru list, but over branchesItems. Position 0 or -1 clears
     * branchId and branchName.
     */
    private void setBranchesAdapterList() {
        if (branchesNames != null)
            branchesNames.clear();

        branchesNames.add(getResources().getString(R.string.SelectBranch_st));

        if (branchesItems != null && branchesItems.getBranchModel() != null) {
            for (int i = 0; i < branchesItems.getBranchModel().size(); i++)
                branchesNames.add(branchesItems.getBranchModel().get(i).getName());
        }
        setSpinner(branchesNames, branchesSpinner);
        branchesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position != 0 && position != -1) {
                    if (branchesItems != null && branchesItems.getBranchModel() != null) {
                        branchId = branchesItems.getBranchModel().get(position - 1).getId();
                        branchName = branchesItems.getBranchModel().get(position - 1).getName();
                    }
                } else {
                    branchId = -1;
                    branchName = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                branchId = -1;
                branchName = "";
            }
        });
    }

    /**
     * OK shakes the branch spinner and reloads the list for the checked method. Pickup and dine-in
     * restart paging from page 1.
     */
    private void noBranchesDialog() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.EmptyBranch_st))
                .content(getResources().getString(R.string.EmptyBranchDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    YoYo.with(Techniques.Shake).playOn(branchesSpinner);
                    if (pickUpRadioButton.isChecked() || dineInRadioButton.isChecked()) {
                        branchesPages = 1;
                        getBranches();
                    } else if (driveThruRadioButton.isChecked()) {
                        getDriveThruBranches();
                    }
                }).show();
    }

    //back
    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Finishes through the normal back handling and then plays the split transition. The toolbar,
     * the cancel button, the hardware back key and the last-item delete all leave this way.
     */
    private void back() {
        super.onBackPressed();
        Bungee.split(this);
    }

    /**
     * Wraps the base context with ViewPump so its interceptors apply to the views this activity
     * inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Starts and binds the payment ConnectService on each start. The binding's callback
     * initializes the provider. An IllegalStateException from starting or binding is caught and
     * ignored, so the screen still opens without a binder.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            Intent connectIntent = new Intent(this, ConnectService.class);
            startService(connectIntent);
            bindService(connectIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Releases what onStart took: the binding and the started service, which also drops the
     * transaction listener the service's binder holds. The next start binds again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unbindService(serviceConnection);
        stopService(new Intent(this, ConnectService.class));
    }

    /**
     * Opens the payment screen for the token from addOrder, offering the VISA and MASTER brands in
     * LIVE mode. The screen uses the user's language and the same shopper result URL sent with the
     * order, and may prompt to store card details. The result returns to onActivityResult under
     * onlinePaymentFlag.
     */
    private void onlinePaymentType() {
        binder.addTransactionListener(this);
        Set<String> paymentBrands = new LinkedHashSet<>();
        paymentBrands.add("VISA");
        paymentBrands.add("MASTER");
        CheckoutSettings checkoutSetings = new CheckoutSettings(CheckOutId, paymentBrands, Connect.ProviderMode.LIVE);
        checkoutSetings.setLocale(GlobalConstants.UserLanguage);
        checkoutSetings.setShopperResultUrl(ShopperUrl);
        checkoutSetings.setStorePaymentDetailsMode(CheckoutStorePaymentDetailsMode.PROMPT);

        Intent intent = new Intent(this, CheckoutActivity.class);
        intent.putExtra(CheckoutActivity.CHECKOUT_SETTINGS, checkoutSetings);
        startActivityForResult(intent, onlinePaymentFlag);
    }

    /**
     * The transaction listener callbacks have empty bodies. Payment outcomes are handled in
     * onActivityResult and onNewIntent instead.
     */
    @Override
    public void brandsValidationRequestSucceeded(BrandsValidation brandsValidation) {

    }

    @Override
    public void brandsValidationRequestFailed(PaymentError paymentError) {

    }

    @Override
    public void paymentConfigRequestFailed(PaymentError paymentError) {

    }

    @Override
    public void paymentConfigRequestSucceeded(CheckoutInfo checkoutInfo) {

    }

    @Override
    public void transactionCompleted(Transaction transaction) {

    }

    @Override
    public void transactionFailed(Transaction transaction, PaymentError paymentError) {

    }

    @Override
    public void imagesRequestFailed() {

    }

    @Override
    public void imagesRequestSucceeded(ImagesRequest imagesRequest) {

    }

    /**
     * Asks the server for the payment outcome, sending the token and the SDK transaction JSON. The
     * reply's data is parsed as an integer: 2 clears the cart and shows success, 1 clears it and
     * shows pending, and 0, 3, 4 or 5 show failure. A body that reports failure shows nothing, and
     * a missing body or a transport failure shows the failure dialog.
     */
    private void checkPaymentStatus(String transactionPaymentResponse) {
        loading = initLoadingDialog(this);
        loading.show();
        handler.postDelayed(runnable, 10000);
        RequestBody model = setCheckPaymentEntity(CheckOutId, transactionPaymentResponse);
        RetrofitClient.getInstance(this)
                .getAPIWorker()
                .getOrderPaymentStatus(model)
                .enqueue(new Callback<DataResponse>() {
                    @Override
                    public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                        handler.removeCallbacks(runnable);
                        if (loading != null)
                            loading.dismiss();
                        if (response.body() != null) {
                            if (response.body().getIsSucceeded()) {
                                switch (Integer.parseInt(response.body().getData())) {
                                    case 0:
                                        paymentOnlineFailed(CheckOutOrder.this);
                                        break;
                                    case 1:
                                        deleteOrderFromDataBase();
                                        paymentOnlinePending(CheckOutOrder.this);
                                        break;
                                    case 2:
                                        deleteOrderFromDataBase();
                                        paymentOnlineSuccessDialog(CheckOutOrder.this);
                                        break;
                                    case 3:
                                        //error
                                        paymentOnlineFailed(CheckOutOrder.this);
                                        break;
                                    case 4:
                                        paymentOnlineFailed(CheckOutOrder.this);
                                        break;
                                    case 5:
                                        paymentOnlineFailed(CheckOutOrder.this);
                                        break;
                                }
                            }
                        } else {
                            paymentOnlineFailed(CheckOutOrder.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<DataResponse> call, Throwable t) {
                        handler.removeCallbacks(runnable);
                        if (loading != null)
                            loading.dismiss();
                        paymentOnlineFailed(CheckOutOrder.this);
                    }
                });
    }


    /**
     * Turns the SDK transaction into JSON for the server log. The type is recorded as ASYNC, SYNC,
     * "Empty" for any other value or "Null" when absent. The checkout id, result URL, brand and a
     * few custom request parameters are added when payment params exist. Any exception yields a
     * prefixed error string instead, so callers always receive a string.
     */
    private String convertTransactionToString(Transaction transaction) {
        try {
            JSONObject result = new JSONObject();
            JSONObject customParams = new JSONObject();

            if (transaction.getTransactionType() != null) {
                if (transaction.getTransactionType() == TransactionType.ASYNC) {
                    result.put("TransactionType", "ASYNC");
                } else if (transaction.getTransactionType() == TransactionType.SYNC) {
                    result.put("TransactionType", "SYNC");
                } else {
                    result.put("TransactionType", "Empty");
                }
            } else {
                result.put("TransactionType", "Null");
            }


            if (transaction.getPaymentParams() != null) {
                result.put("PaymentCheckOutId", transaction.getPaymentParams().getCheckoutId());
                result.put("ShopperResultUrl", transaction.getPaymentParams().getShopperResultUrl());
                result.put("PaymentBrand", transaction.getPaymentParams().getPaymentBrand());
                customParams.put("SHOPPER_OS", transaction.getPaymentParams().getParamsForRequest().get("customParameters[SHOPPER_OS]"));
                customParams.put("SHOPPER_MSDKIntegrationType", transaction.getPaymentParams().getParamsForRequest().get("customParameters[SHOPPER_MSDKIntegrationType]"));
                customParams.put("SHOPPER_MSDKVersion", transaction.getPaymentParams().getParamsForRequest().get("customParameters[SHOPPER_MSDKVersion]"));
                customParams.put("SHOPPER_device", transaction.getPaymentParams().getParamsForRequest().get("customParameters[SHOPPER_MSDKVersion]"));
            }

            result.put("CustomeParams", customParams);
            return result.toString();
        } catch (JSONException ee) {
            return "ExceptionInConvert" + ee.getMessage();
        } catch (Exception eee) {
            return "Exception e2" + eee.getMessage();
        }
    }

    /**
     * Tells the server that the payment for this token was cancelled. The response is not
     * inspected, and both callbacks only stop the watchdog and close the dialog.
     */
    private void cancelPayment(String PaymentToken) {
        loading = initLoadingDialog(this);
        loading.show();
        handler.postDelayed(runnable, 10000);
        RetrofitClient.getInstance(this).getAPIWorker().cancelOrderPayment(PaymentToken).enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                handler.removeCallbacks(runnable);
                if (loading != null)
                    loading.dismiss();
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {
                handler.removeCallbacks(runnable);
                if (loading != null)
                    loading.dismiss();
            }
        });
    }

    /**
     * Reports a failed payment with the SDK log. As with cancelPayment, the reply only closes the
     * loading dialog.
     */
    private void failedPayment(String PaymentToken, String MobileSDKLog) {
        loading = initLoadingDialog(this);
        loading.show();
        handler.postDelayed(runnable, 10000);
        RequestBody model = setFailedPaymentEntity(PaymentToken, MobileSDKLog);
        RetrofitClient.getInstance(this).getAPIWorker().failedPayment(model).enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                handler.removeCallbacks(runnable);
                if (loading != null)
                    loading.dismiss();
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {
                handler.removeCallbacks(runnable);
                if (loading != null)
                    loading.dismiss();
            }
        });
    }

    /**
     * The failure body carries the log under MobileSDKLog, while setCheckPaymentEntity uses
     * MobileSDKResponse for the same text. A JSONException yields null.
     */
    private RequestBody setFailedPaymentEntity(String PaymentToken, String MobileSDKLog) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("PaymentToken", PaymentToken);
            jsonParams.put("MobileSDKLog", MobileSDKLog);
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParams.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    private RequestBody setCheckPaymentEntity(String PaymentToken, String MobileSDKLog) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("PaymentToken", PaymentToken);
            jsonParams.put("MobileSDKResponse", MobileSDKLog);
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParams.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The payment flow's redirect to the shopper result URL arrives here. The "id" query parameter
     * replaces CheckOutId, and the status check runs with the last recorded transaction log.
     * Intents with any other scheme are ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getScheme() != null) {
            if (intent.getScheme().equals("takreem")) {
                CheckOutId = intent.getData().getQueryParameter("id");
                checkPaymentStatus(transactionLog);
            }
        }
    }

    /**
     * Validates, then shows the summary dialog with the amounts from the last totals run. The
     * delivery method code is 1 to 4, with 4 used whenever none of the first three is checked. The
     * dialog also receives the address name for delivery or the branch name otherwise. Its confirm
     * calls OrderSummaryClick.
     */
    private void addOrder() {
        if (ValidateCheckOut()) {
            int deliveryMethod = deliveryRadioButton.isChecked() ? 1 : pickUpRadioButton.isChecked() ? 2 : driveThruRadioButton.isChecked() ? 3 : 4;
            new OrderSummeryDialog(this, orderTotalAmount, orderDeliveryFees, cartItems.get(0).cartItem.getPriceUnit(), null,
                    deliveryMethod, deliveryMethod == 1 ? addressName : branchName, this).show();
        }
    }

    /**
     * Summary confirm. It posts the order, and countinueToCheckOut repeats the validation first.
     */
    @Override
    public void OrderSummaryClick() {
        countinueToCheckOut();
    }
}
