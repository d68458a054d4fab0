/*
 * Shows one order's details, fetched from the server by the id passed in the intent, and lets the
 * user rate the order or copy its items back into the cart. onCreate reads the id, then builds a
 * ListView with an inflated header (status, dates, actions) and footer (totals, address, branch,
 * gift), then requests the order. A good response fills the adapter, then the footer, then the
 * header. The fetched order is kept in items, which every later step reads. Reordering clears the
 * local cart, fetches reorder data, writes its items and options through CartRepository and opens
 * CartActivity.
 */
package com.torremex.www.naturallooks.ordering;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.naturallooks.BaseActivity;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.items.OrderDetailItems;
import com.torremex.www.naturallooks.items.ReorderModel;
import com.torremex.www.naturallooks.rateing.RateOrderActivity;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.roomdatabase.CartItemOption;
import com.torremex.www.naturallooks.roomdatabase.CartRepository;
import com.torremex.www.naturallooks.utils.CustomExceptionHandler;
import com.torremex.www.naturallooks.utils.DateHelper;
import com.torremex.www.naturallooks.utils.Dialogs;
import com.torremex.www.naturallooks.utils.UiConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Inherits toolbar, materialMenu, initDrawableMenu and initToolBar from BaseActivity; initUI uses
 * them.
 */
public class OrderDetails extends BaseActivity
{
    /**
     * Most of these views live in the header or footer inflated in initUI, not in the activity
     * layout, so they are null until initUI has run.
     */
    private TextView OrderIdTxt,DeliveryMethodName,addressName,addressDetails,orderStatusTxt;
    private TextView subTotal,delivery,orderTotal,promoLabel,promoText,promoTotal,userBalanceTextView,balanceLabelTextView,grandTotal,giftNumberTV,giftDetailsTV;
    private TextView brandDiscountLabel,brandDiscountAmount,grandDiscountAmount,taxWord,branchName,deliveryOffer;
    private ListView listview;
    private ImageView image,callBranch;
    private LinearLayout ReOrderLayout, RateOrderLayout,promoLinear,brandDiscountLayout,DeliveryMethodLayout;
    private TextView DateTxt,DeliveryDateTxt;
    private CardView branchCard,addressLayout,giftLayout;
    private Button seeOnMapBranch;
    private LinearLayout userBalanceLayout;
    private RelativeLayout deliveryLayout;
    private OrderDetailsAdapter adapter;
    /**
     * One Handler for every request, used to post and cancel the timeout runnable.
     * Handler.removeCallbacks(runnable) drops all pending posts of that runnable, so one cancel
     * also clears the second post made on the reorder path.
     */
    private Handler handler = new Handler();
    private ProgressBar progressBar;
    // Hides the progress bar when a request takes too long
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (progressBar!=null)
            {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Last order returned by the server; null until the first good response. Footer, header,
     * rating and reorder all read from it.
     */
    private OrderDetailItems items;
    private ReorderModel reorderModel;
    /**
     * Order id from the intent; stays -1 when the "Id" extra is missing, and that value is sent to
     * the request as is.
     */
    private int id = -1;

    /**
     * Request code for RateOrderActivity, matched in onActivityResult.
     */
    private final int RateFlag = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The id must be read and the views bound before the request starts, because
        // getOrderDetails uses id and progressBar. setEvents runs after the request is only
        // queued, so its listener is in place before any response arrives.
        getIntentData();
        initUI();
        getOrderDetails();
        setEvents();

    }

    private void getOrderDetails()
    {
        // The request is only made when Dialogs.isConnectedDialog returns true.
        if(Dialogs.isConnectedDialog(this, true))
        {
            progressBar.setVisibility(View.VISIBLE);
            // If neither callback arrives within 7 seconds, the runnable hides the bar; the
            // request itself is not cancelled.
            handler.postDelayed(runnable, 7000L);

            Call<OrderDetailItems> orderDetailsCall = RetrofitClient.getInstance(OrderDetails.this).getAPIWorker().getOrderDetails(id);
            orderDetailsCall.enqueue(new Callback<OrderDetailItems>()
            {
                @Override
                public void onResponse(Call<OrderDetailItems> call, Response<OrderDetailItems> response)
                {
                    // Cancels the pending timeout so it cannot hide a bar shown later by another
                    // request.
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    // Retrofit gives a null body for an unsuccessful HTTP status. In that case,
                    // and also when the order has no items, nothing is drawn and no message is
                    // shown.
                    if (response.body() != null)
                    {
                        items = response.body();
                        if (items.getOrderItems() != null && items.getOrderItems().size() > 0)
                        {
                            if(items.getCreationDate()!=null)
                            {
                                // Dates are rewritten in place into display strings (date plus
                                // time), and setHeaderDetails later shows these rewritten values.
                                items.setCreationDate(DateHelper.setCorrectDate(items.getCreationDate()) + " " + DateHelper.setCorrectTimeZone(items.getCreationDate()));
                            }
                            if(items.getDeliveryDate()!=null)
                            {
                                items.setDeliveryDate(DateHelper.setCorrectDate(items.getDeliveryDate()) + " " + DateHelper.getDeliveryTime(items.getDeliveryDate()));
                            }

                            // setAdapterList, setFooterDetails and setHeaderDetails each read the
                            // same items object. The header step also installs the rate and
                            // reorder click listeners, so those actions only work after this
                            // point.
                            setAdapterList();
                            setFooterDetails();
                            setHeaderDetails();
                        }
                    }
                }

                @Override
                public void onFailure(Call<OrderDetailItems> call, Throwable t)
                {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);

                    // Network or parsing failures end here: the bar is hidden and a generic error
                    // toast is shown.
                    Toast.makeText(OrderDetails.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                }
            });
        }
        else
        {
            // Hides the bar that initUI showed at once, because no request will run.
            progressBar.setVisibility(View.GONE);
        }
    }

    private void setEvents()
    {
        // Guarded by the null check, because items is not set until a response arrives.
        // setHeaderDetails later replaces this listener with one that has no guard.
        ReOrderLayout.setOnClickListener(view -> { if (items!=null) { Reorder();} });
    }


    private void getIntentData()
    {
        // getIntExtra falls back to -1 when the extra is missing.
        id = getIntent().getIntExtra("Id",-1);
    }

    private void initUI()
    {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Installs CustomExceptionHandler as the default handler for uncaught exceptions on every
        // thread of the process, not only this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), OrderDetails.class, "OrderDetails"));
        setContentView(R.layout.activity_order_details);
        initControls();
        // The bar is shown at once and stays until a response or failure arrives or the 7-second
        // timeout hides it; offline, getOrderDetails hides it at once.
        progressBar.setVisibility(View.VISIBLE);

        initDrawableMenu();
        // The menu icon is set to the arrow state, and navigation just finishes this activity.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.OrderStatus_st,null);
        toolbar.setNavigationOnClickListener(view -> finish());



        LayoutInflater footerInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footer = footerInflater.inflate(R.layout.order_details_footer,null,false);
        // The footer and header are added here, before setAdapterList attaches an adapter once the
        // response arrives. They are inflated with a null parent, so their layout parameters come
        // from the ListView.
        listview.addFooterView(footer);

        LayoutInflater headerInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header reuses the order history row layout; its "view order" action is hidden below
        // because this screen already shows the order.
        View header = headerInflater.inflate(R.layout.order_history_items,null,false);
        listview.addHeaderView(header);

        OrderIdTxt = header.findViewById(R.id.OrderIdTxt);
        DateTxt = header.findViewById(R.id.DateTxt);
        DeliveryDateTxt = header.findViewById(R.id.DeliveryDateTxt);
        orderStatusTxt = header.findViewById(R.id.orderStatusTxt);
        LinearLayout ViewOrderLayout = header.findViewById(R.id.ViewOrderLayout);
        ViewOrderLayout.setVisibility(View.GONE);
        RateOrderLayout = header.findViewById(R.id.RateOrderLayout);
        ReOrderLayout = header.findViewById(R.id.ReOrderLayout);
        image = header.findViewById(R.id.image);

        subTotal = footer.findViewById(R.id.subTotal);
        delivery = footer.findViewById(R.id.delivery);
        deliveryLayout = footer.findViewById(R.id.deliveryLayout);
        deliveryOffer = footer.findViewById(R.id.deliveryOffer);
        taxWord = footer.findViewById(R.id.taxWord);
        orderTotal = footer.findViewById(R.id.orderTotal);
        addressName = footer.findViewById(R.id.addressName);
        addressDetails = footer.findViewById(R.id.addressDetails);
        addressLayout = footer.findViewById(R.id.addressLayout);
        promoLabel = footer.findViewById(R.id.promoLabel);
        promoText = footer.findViewById(R.id.promoText);
        promoTotal = footer.findViewById(R.id.promoTotal);
        promoLinear = footer.findViewById(R.id.promoLinear);
        userBalanceTextView = footer.findViewById(R.id.userBalanceTextView);
        balanceLabelTextView = footer.findViewById(R.id.balanceLabelTextView);
        userBalanceLayout = footer.findViewById(R.id.userBalanceLayout);
        grandTotal = footer.findViewById(R.id.grandTotal);
        brandDiscountLayout = footer.findViewById(R.id.brandDiscountLayout);
        brandDiscountAmount = footer.findViewById(R.id.brandDiscountAmount);
        brandDiscountLabel = footer.findViewById(R.id.brandDiscountLabel);
        grandDiscountAmount = footer.findViewById(R.id.grandDiscountAmount);

        branchCard = footer.findViewById(R.id.branchCard);
        branchName = footer.findViewById(R.id.branchName);
        callBranch = footer.findViewById(R.id.callBranch);
        DeliveryMethodLayout = footer.findViewById(R.id.DeliveryMethodLayout);
        DeliveryMethodName = footer.findViewById(R.id.DeliveryMethodName);
        seeOnMapBranch = footer.findViewById(R.id.seeOnMapBranch);
        giftLayout = footer.findViewById(R.id.giftLayout);
        giftNumberTV = footer.findViewById(R.id.giftNumberTV);
        giftDetailsTV = footer.findViewById(R.id.giftDetailsTV);

    }

    private void initControls()
    {
        toolbar = findViewById(R.id.toolbar);
        listview = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        // Tints the spinner drawable with colorPrimaryDark by multiplying its colours.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
    }

    private void setFooterDetails()
    {
        // Both cards are hidden first and shown only when their data is present. This matters
        // because the method runs again after a rating reload.
        branchCard.setVisibility(View.GONE);
        giftLayout.setVisibility(View.GONE);

        if (items.getGiftDetails()!=null)
        {
            giftLayout.setVisibility(View.VISIBLE);
            // Missing receiver mobile or note shows as an empty string instead of null text.
            giftNumberTV.setText(((items.getGiftDetails().getGiftReceiverMobile()!=null)?(items.getGiftDetails().getGiftReceiverMobile()):("")));
            giftDetailsTV.setText(((items.getGiftDetails().getGiftNote()!=null)?(items.getGiftDetails().getGiftNote()):("")));
        }

        if(items.getOrderBranchDetails()!=null)
        {
            branchCard.setVisibility(View.VISIBLE);
            if (items.getOrderBranchDetails().getName()!=null)
            {
                String text = items.getOrderBranchDetails().getName();
                String value = getResources().getString(R.string.BranchNameParam_st, text);
                // The formatted string contains the branch name, and colorized highlights that
                // name inside it in the accent colour.
                branchName.setText(UtilityHelper.colorized(value, items.getOrderBranchDetails().getName(),UiConstants.Colors.colorAccent), TextView.BufferType.SPANNABLE);
            }

            if(items.getOrderBranchDetails().getPhone()!= null)
            {
                // The dial listener is set only when a phone number exists. Otherwise the button
                // keeps whatever listener it had, which may be none.
                callBranch.setOnClickListener(view ->
                {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:"+items.getOrderBranchDetails().getPhone()));
                    startActivity(intent);
                });
            }

            // Only delivery method ids 2 and 3 show this row: 2 with the PickUpFrom_st text and 3
            // with DriveFrom_st, each followed by the branch name. Any other id leaves the row
            // hidden.
            DeliveryMethodLayout.setVisibility(View.GONE);
            if (items.getDeliveryMethodId() == 2)
            {
                DeliveryMethodName.setText(String.format("%s %s", getResources().getString(R.string.PickUpFrom_st), items.getOrderBranchDetails().getName()));
                DeliveryMethodLayout.setVisibility(View.VISIBLE);

            }
            else if (items.getDeliveryMethodId() == 3)
            {
                DeliveryMethodName.setText(String.format("%s %s", getResources().getString(R.string.DriveFrom_st), items.getOrderBranchDetails().getName()));
                DeliveryMethodLayout.setVisibility(View.VISIBLE);
            }

            seeOnMapBranch.setOnClickListener(view ->
            {
              // The map intent is sent only when both coordinates exist. It opens a maps URL with
              // the coordinates and the branch name in brackets as the label.
              if (items.getOrderBranchDetails().getLatitude()!=null && items.getOrderBranchDetails().getLongitude()!=null)
              {
                  String uri = "http://maps.google.com/maps?q=loc:" +  items.getOrderBranchDetails().getLatitude() + "," +  items.getOrderBranchDetails().getLongitude() + " (" +  items.getOrderBranchDetails().getName() + ")";
                  Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                  startActivity(intent);
              }
            });

        }

        items.getTax().doubleValue();
        taxWord.setText(getResources().getString(R.string.TaxIncluded_st));

        deliveryLayout.setVisibility(View.GONE);
        // Only delivery method id 1 shows the fee row. When an offer price exists, it is shown
        // beside the fee and the original fee is struck through.
        if(items.getDeliveryMethodId()!=null && items.getDeliveryMethodId() == 1)
        {
            deliveryLayout.setVisibility(View.VISIBLE);
            delivery.setText(String.format("%s %s", items.getCurrencyAbbreviation(),items.getDeliveryFees()));

            if (items.getDeliveryFeesOfferPrice()!=null)
            {
                deliveryOffer.setVisibility(View.VISIBLE);
                deliveryOffer.setText(String.format("%s %s", items.getCurrencyAbbreviation(),UtilityHelper.round(items.getDeliveryFeesOfferPrice())));
                delivery.setPaintFlags(delivery.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

        }

        // Tax is used as a fraction. For example, subtotal 100 with tax 0.15 gives 100 + 15 = 115
        // shown as the sub total.
        double subTotalWithTax = items.getSubTotalAmount()+(items.getSubTotalAmount()*items.getTax());
        subTotal.setText(String.format("%s %s", items.getCurrencyAbbreviation(),UtilityHelper.round(subTotalWithTax)));
        orderTotal.setText(String.format("%s %s", items.getCurrencyAbbreviation(),UtilityHelper.round(items.getTotalAmount())));

        addressLayout.setVisibility(View.GONE);
        if(items.getCustomerAddress()!=null)
        {
            addressLayout.setVisibility(View.VISIBLE);
            if (items.getCustomerAddress().getName()!=null)
            {
                String text = items.getCustomerAddress().getName();
                String value = getResources().getString(R.string.AddressWithParam_st, text);
                addressName.setText(UtilityHelper.colorized(value, items.getCustomerAddress().getName(),UiConstants.Colors.colorAccent), TextView.BufferType.SPANNABLE);
            }

            addressDetails.setVisibility(View.GONE);
            if (items.getCustomerAddress().getDescription()!=null)
            {
                addressDetails.setVisibility(View.VISIBLE);
                String text = items.getCustomerAddress().getDescription();
                String value = getResources().getString(R.string.DetailedAddressWithParam_st, text);
                addressDetails.setText(UtilityHelper.colorized(value, items.getCustomerAddress().getDescription(),UiConstants.Colors.colorAccent), TextView.BufferType.SPANNABLE);
            }
        }

        // Running balance, before tax, that each discount below lowers in turn. Each shown figure
        // adds tax back as balance times (1 + tax).
        double netBalance = UtilityHelper.round(items.getSubTotalAmount(),2);

        // Example: balance 100, brand discount 10, tax 0.15. The discount shows as 11.5, the
        // balance becomes 90, and the grand discount line shows 103.5.
        if (items.getBrandDiscount()!=null && items.getBrandDiscount()>0)
        {
            brandDiscountLayout.setVisibility(View.VISIBLE);
            brandDiscountLabel.setText(getResources().getString(R.string.DiscountSchema_st));
            brandDiscountAmount.setText(String.format("%s %s", items.getCurrencyAbbreviation(),UtilityHelper.round(items.getBrandDiscount()+(items.getBrandDiscount()*items.getTax()))));
            netBalance = netBalance - items.getBrandDiscount();
            grandDiscountAmount.setText(String.format("%s %s", items.getCurrencyAbbreviation(),UtilityHelper.round(netBalance+(netBalance*items.getTax()))));
        }

        if (items.getDiscountAmount()!=null && items.getDiscountAmount()!=0)
        {
            promoLabel.setText(getResources().getString(R.string.Discount_st));
            promoText.setText(String.format("%s %s", items.getCurrencyAbbreviation(),UtilityHelper.round(items.getDiscountAmount()+(items.getDiscountAmount()*items.getTax()))));
            promoLinear.setVisibility(View.VISIBLE);

            // If the promo discount covers the balance, the total shows 0.0 and the balance is
            // left as it was. Otherwise, with balance 90 and discount 20, the balance becomes 70
            // and the line shows 80.5.
            if (netBalance<=items.getDiscountAmount())
            {
                promoTotal.setText(String.format("%s %s", items.getCurrencyAbbreviation(),"0.0"));
            } else {
                netBalance = netBalance - items.getDiscountAmount();
                promoTotal.setText(String.format("%s %s", items.getCurrencyAbbreviation(),UtilityHelper.round(netBalance+(netBalance*items.getTax()))));
            }
        }
        // The redeemed amount is shown unrounded. The grand total adds getTaxAmount, a stored
        // amount, rather than applying the rate. For example, balance 70, redemption 30 and tax
        // amount 6 give 46.
        if (items.getRedemptionAmount()!=null && items.getRedemptionAmount()>0)
        {
            userBalanceLayout.setVisibility(View.VISIBLE);
            userBalanceTextView.setText(String.format("%s %s", items.getCurrencyAbbreviation(),items.getRedemptionAmount()));
            balanceLabelTextView.setText(getResources().getString(R.string.RedeemedCheckOut_st));
            netBalance = netBalance - items.getRedemptionAmount();
            grandTotal.setText(String.format("%s %s", items.getCurrencyAbbreviation(),UtilityHelper.round(netBalance+items.getTaxAmount())));
        }

        else
        {
            // Without a redemption, the whole balance block and its label stay hidden.
            balanceLabelTextView.setVisibility(View.GONE);
            userBalanceLayout.setVisibility(View.GONE);
        }
    }

    private void setHeaderDetails()
    {

        // The id is turned into a string for the format argument. The creation date is the display
        // string rebuilt in getOrderDetails.
        OrderIdTxt.setText(getResources().getString(R.string.OrderNumber_st,items.getId()+""));
        DateTxt.setText(getResources().getString(R.string.CreationDate_st,items.getCreationDate()));

        // The delivery or pick-up date appears only for scheduled orders. Method id 1 uses the
        // DeliveryDate_st label, and any other id uses PickUpDate_st.
        if (items.getIsScheduled())
        {
            if (items.getDeliveryMethodId()==1)
            {
                DeliveryDateTxt.setText(getResources().getString(R.string.DeliveryDate_st,items.getDeliveryDate()));
            }
            else
                {
                DeliveryDateTxt.setText(getResources().getString(R.string.PickUpDate_st,items.getDeliveryDate()));
            }
            DeliveryDateTxt.setVisibility(View.VISIBLE);
        }
        else
        {
            DeliveryDateTxt.setVisibility(View.GONE);
        }

        String statusName = "";

        // Both actions are hidden first, so only the cases below that set them visible expose
        // reorder or rating.
        ReOrderLayout.setVisibility(View.GONE);
        RateOrderLayout.setVisibility(View.GONE);
        // Each status code picks an icon and a status string; in most cases the status word is
        // coloured. A code not listed here leaves the previous image and status text in place.
        switch (items.getStatus())
        {
            case 0:

                Picasso.get().load(R.drawable.pending_payment).into(image);
                statusName = getResources().getString(R.string.PendingForPayment_st);
                statusName = getResources().getString(R.string.OrderStatusNew_st,statusName);
                orderStatusTxt.setText(UtilityHelper.colorized(statusName, getResources().getString(R.string.PendingForPayment_st),getResources().getColor(R.color.redColor)), TextView.BufferType.SPANNABLE);

                break;
            case 1:

                Picasso.get().load(R.drawable.pending_for_review).into(image);
                statusName = getResources().getString(R.string.PendingForReview_st);
                statusName = getResources().getString(R.string.OrderStatusNew_st,statusName);
                orderStatusTxt.setText(UtilityHelper.colorized(statusName, getResources().getString(R.string.PendingForReview_st),UiConstants.Colors.colorAccent), TextView.BufferType.SPANNABLE);

                break;
            case 2:

                Picasso.get().load(R.drawable.approved).into(image);
                statusName = getResources().getString(R.string.Approved_st);
                statusName = getResources().getString(R.string.OrderStatusNew_st,statusName);
                orderStatusTxt.setText(UtilityHelper.colorized(statusName, getResources().getString(R.string.Approved_st),UiConstants.Colors.colorAccent), TextView.BufferType.SPANNABLE);

                break;
            case 3:

                Picasso.get().load(R.drawable.order_is_cooked).into(image);
                statusName = getResources().getString(R.string.OrderInKitchen_st);
                statusName = getResources().getString(R.string.OrderStatusNew_st,statusName);
                orderStatusTxt.setText(UtilityHelper.colorized(statusName, getResources().getString(R.string.OrderInKitchen_st),UiConstants.Colors.colorAccent), TextView.BufferType.SPANNABLE);

                break;
            case 4:

                Picasso.get().load(R.drawable.delivery_icon).into(image);
                statusName = getResources().getString(R.string.OrderReadyForDelivery_st);
                statusName = getResources().getString(R.string.OrderStatusNew_st,statusName);
                orderStatusTxt.setText(UtilityHelper.colorized(statusName, getResources().getString(R.string.OrderReadyForDelivery_st),getResources().getColor(R.color.greenColor)), TextView.BufferType.SPANNABLE);

                break;
            case 5:

                // This case and case 13 set plain text without colouring the status word.
                ReOrderLayout.setVisibility(View.VISIBLE);
                Picasso.get().load(R.drawable.canceled).into(image);
                statusName = getResources().getString(R.string.OrderIsCanceled_st);
                orderStatusTxt.setText(getResources().getString(R.string.OrderStatusNew_st,statusName));
                break;
            case 6:

                // Rating is offered only for this status, and only when the order has not been
                // rated yet.
                if (!items.getIsRated())
                {
                    RateOrderLayout.setVisibility(View.VISIBLE);
                }

                ReOrderLayout.setVisibility(View.VISIBLE);
                Picasso.get().load(R.drawable.closed).into(image);
                statusName = getResources().getString(R.string.OrderIsClosedDelivery_st);
                statusName = getResources().getString(R.string.OrderStatusNew_st,statusName);
                orderStatusTxt.setText(UtilityHelper.colorized(statusName, getResources().getString(R.string.OrderIsClosedDelivery_st),getResources().getColor(R.color.greenColor)), TextView.BufferType.SPANNABLE);

                break;
            case 10:

                ReOrderLayout.setVisibility(View.VISIBLE);
                Picasso.get().load(R.drawable.faild_payment).into(image);
                statusName = getResources().getString(R.string.FailedPayment_st);
                statusName = getResources().getString(R.string.OrderStatusNew_st,statusName);
                orderStatusTxt.setText(UtilityHelper.colorized(statusName, getResources().getString(R.string.FailedPayment_st),getResources().getColor(R.color.redColor)), TextView.BufferType.SPANNABLE);

                break;
            case 12:

                Picasso.get().load(R.drawable.delivery_icon).into(image);
                statusName = getResources().getString(R.string.OnTheWay_st);
                statusName = getResources().getString(R.string.OrderStatusNew_st,statusName);
                orderStatusTxt.setText(UtilityHelper.colorized(statusName, getResources().getString(R.string.OnTheWay_st),UiConstants.Colors.colorAccent), TextView.BufferType.SPANNABLE);

                break;
            case 13:

                Picasso.get().load(R.drawable.return_order).into(image);
                statusName = getResources().getString(R.string.ReturnOrder);
                orderStatusTxt.setText(getResources().getString(R.string.OrderStatusNew_st,statusName));

                break;
            case 14:

                Picasso.get().load(R.drawable.delivery_icon).into(image);
                statusName = getResources().getString(R.string.ReadyForPickUp);
                statusName = getResources().getString(R.string.OrderStatusNew_st,statusName);
                orderStatusTxt.setText(UtilityHelper.colorized(statusName, getResources().getString(R.string.ReadyForPickUp),getResources().getColor(R.color.greenColor)), TextView.BufferType.SPANNABLE);
                break;
        }

        // The rating screen is started for a result, so onActivityResult can reload the order when
        // the rating succeeds.
        RateOrderLayout.setOnClickListener(view ->
        {
            Intent intent = new Intent(OrderDetails.this, RateOrderActivity.class);
            intent.putExtra("Id",items.getId());
            startActivityForResult(intent,RateFlag);
        });


        // Replaces the guarded listener from setEvents; by now items is set.
        ReOrderLayout.setOnClickListener(view -> Reorder());
    }

    private void setAdapterList()
    {
        // The first response creates the adapter with the currency and tax of that response. Later
        // reloads only pass new order items to restart, so the first currency and tax stay.
        if(adapter==null)
        {
            adapter = new OrderDetailsAdapter(OrderDetails.this,R.layout.order_details_items,items.getOrderItems(),items.getCurrencyAbbreviation(),items.getTax());
            listview.setAdapter(adapter);
        }
        else
        {
            adapter.restart(items.getOrderItems());
        }
    }

    private void Reorder()
    {
        // Nothing happens unless the user confirms; the positive button starts the reorder chain.
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.Reorder_st))
                .content(getResources().getString(R.string.ReorderDesc_st))
                .contentColor(UiConstants.Colors.colorBlack).titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack).negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st).negativeText(R.string.cancel_st)
                .onPositive((dialog, action) -> {
                    dialog.dismiss();
                    deleteOrderFromDataBase();
                })
                .show();
    }

    private void deleteOrderFromDataBase()
    {
        // The timeout posted here is still pending when getReorderData posts a second one, and
        // both are cleared together by removeCallbacks.
        progressBar.setVisibility(View.VISIBLE);
        handler.postDelayed(runnable, 7000L);

        CartRepository cartRepository = new CartRepository(this);
        // The current cart and its options are cleared first, so the cart ends up holding only the
        // reordered items.
        cartRepository.deleteCartAndOptions();

        // getReorderData runs 2.5 seconds later on a separate Handler. This call is not tied to
        // the shared timeout runnable, so it still runs after the timeout has hidden the bar.
        new Handler().postDelayed(this::getReorderData, 2500L);
    }

    private void getReorderData()
    {
        // When offline, nothing more happens here. The bar shown by deleteOrderFromDataBase stays
        // until the 7-second timeout hides it, and the cart stays empty.
        if(Dialogs.isConnectedDialog(this, true))
        {
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 7000L);

            Call<ReorderModel> reorder = RetrofitClient.getInstance(OrderDetails.this).getAPIWorker().reOrder(items.getId());
            reorder.enqueue(new Callback<ReorderModel>()
            {
                @Override
                public void onResponse(Call<ReorderModel> call, Response<ReorderModel> response)
                {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);

                    CartRepository repository = new CartRepository(OrderDetails.this);

                    // A null body shows the error toast and stops; by then the cart has already
                    // been cleared.
                    reorderModel = response.body();
                    if (reorderModel == null)
                    {
                        Toast.makeText(OrderDetails.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Cart items and their options are linked by the item's position (1-based)
                    for (int i = 0; i <reorderModel.getData().size() ; i++)
                    {
                        // Options are written before their item, each tagged with the same
                        // position number that insertItem receives below.
                        if (reorderModel.getData().get(i).getHasOptions())
                        {
                            for (int j = 0; j <reorderModel.getData().get(i).getReorderOptionItems().size() ; j++)
                            {
                                CartItemOption option = new CartItemOption();
                                option.setOptionId(reorderModel.getData().get(i).getReorderOptionItems().get(j).getId());
                                option.setName(reorderModel.getData().get(i).getReorderOptionItems().get(j).getName());
                                option.setPrice(reorderModel.getData().get(i).getReorderOptionItems().get(j).getItemTotalPrice());
                                option.setParentId(reorderModel.getData().get(i).getReorderOptionItems().get(j).getOptionId());
                                option.setParentName(reorderModel.getData().get(i).getReorderOptionItems().get(j).getOptionName());
                                option.setItemUniqueId(i+1);

                                repository.insertOption(option);
                            }
                        }

                        // A null or empty price name is stored as an empty string.
                        String priceName = "";
                        if (reorderModel.getData().get(i).getPriceName()!=null && !reorderModel.getData().get(i).getPriceName().isEmpty())
                        {
                            priceName = reorderModel.getData().get(i).getPriceName();
                        }

                        // Every server item is stored with its position i + 1 as its local id, so
                        // the first item is 1, the second is 2, and so on.
                        repository.insertItem(i+1,
                                reorderModel.getData().get(i).getId(),
                                reorderModel.getData().get(i).getName(),
                                reorderModel.getData().get(i).getUrl(),
                                reorderModel.getData().get(i).getPrice(),
                                reorderModel.getData().get(i).getOfferPrice(),
                                reorderModel.getData().get(i).getPriceId(),
                                reorderModel.getData().get(i).getCurrencyAbbreviation(),
                                priceName,
                                reorderModel.getData().get(i).getBrandId(),
                                reorderModel.getData().get(i).getCategoryId(),
                                reorderModel.getData().get(i).getBrandName(),
                                reorderModel.getData().get(i).getInstructions(),
                                reorderModel.getData().get(i).getQuantity(),
                                reorderModel.getData().get(i).getHasOptions(),
                                reorderModel.getData().get(i).getNoneOfferTotalPrice(),
                                reorderModel.getData().get(i).getItemTotalPrice());
                    }

                    // The cart opens one second after all inserts have been issued, and the bar is
                    // hidden again at that point.
                    new Handler().postDelayed(() ->
                    {
                        handler.removeCallbacks(runnable);
                        progressBar.setVisibility(View.GONE);

                        Intent intent = new Intent(OrderDetails.this, CartActivity.class);
                        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing CartActivity in the
                        // task to the front instead of starting a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    },1000L);
                }

                @Override
                public void onFailure(Call<ReorderModel> call, Throwable t)
                {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);

                    Toast.makeText(OrderDetails.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for the rating request reloads the order. The reload redraws
        // the header, so the rate action hides once the order is marked rated.
        if (requestCode==RateFlag && resultCode==RESULT_OK)
        {
            getOrderDetails();
            // Passes RESULT_OK on to whichever screen opened this one, so it can tell that the
            // order changed.
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, so its inflation interceptors apply to every view
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
