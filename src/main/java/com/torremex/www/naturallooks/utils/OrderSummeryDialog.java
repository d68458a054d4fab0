/*
 * Shows an order total, optional preTime text and the chosen delivery method in a dialog without a
 * title, and reports confirmation to a listener. The constructor only stores the values. onCreate
 * inflates the layout, then finds the views, fills them and wires the buttons, in that order
 * because the later steps use the found views. Pressing OK calls the listener and dismisses, while
 * the exit image only dismisses.
 */
package com.torremex.www.naturallooks.utils;

import static com.torremex.www.naturallooks.utils.UtilityHelper.round;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torremex.www.naturallooks.R;

public class OrderSummeryDialog extends Dialog {
    private Context context;
    private Button OkButton;
    private TextView TotalAmountText, deliveryMethodTitle, deliveryMethodDescText, preTime;
    private final double totalAmount, deliveryFees;
    private final String priceUnit, preTimeString, deliveryMethodDesc;
    private final int deliveryMethod;
    private ImageView ExitImage;

    public OrderSummeryDialog(@NonNull Context context,
                              double totalAmount,
                              double deliveryFees,
                              String priceUnit,
                              String preTimeString,
                              int deliveryMethod,
                              String deliveryMethodDesc,
                              OrderSummaryClickListener listener) {
        super(context);
        this.context = context;
        this.totalAmount = totalAmount;
        this.deliveryFees = deliveryFees;
        this.priceUnit = priceUnit;
        this.preTimeString = preTimeString;
        this.deliveryMethod = deliveryMethod;
        this.deliveryMethodDesc = deliveryMethodDesc;
        this.listener = listener;
    }

    public void onCreate(Bundle saveInstanceState) {
        // requestWindowFeature must come before setContentView, or Android throws. The transparent
        // window background leaves only the layout's drawn content visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setContentView(R.layout.order_summry_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        initControllers();
        setUI();
        dialogEvents();
    }

    /**
     * Public and set by the constructor, so callers may replace it before OK is pressed.
     */
    public OrderSummaryClickListener listener;
    private void setUI() {
        Resources resources = context.getResources();
        // Shows the sum of total and fees, formatted by round and prefixed with priceUnit. For
        // example, total 10.0 and fees 2.5 give priceUnit followed by round(12.5).
        TotalAmountText.setText(String.format("%s%s", priceUnit, round(
                totalAmount + deliveryFees)));
        // A null or empty string hides the view with GONE so it takes no space; otherwise the text
        // is set and the view is shown.
        if (preTimeString == null || preTimeString.isEmpty())
            preTime.setVisibility(View.GONE);
        else {
            preTime.setText(preTimeString);
            preTime.setVisibility(View.VISIBLE);
        }
        // Codes 1 to 4 pick the delivery, pick-up, drive-through and dine-in titles. Any other
        // value leaves the title as the layout defines it.
        switch (deliveryMethod) {
            case 1:
                deliveryMethodTitle.setText(resources.getString(R.string.DeliveryRadio_st));
                break;
            case 2:
                deliveryMethodTitle.setText(resources.getString(R.string.PickUpRadio_st));
                break;
            case 3:
                deliveryMethodTitle.setText(resources.getString(R.string.DriveThroughRadio_st));
                break;
            case 4:
                deliveryMethodTitle.setText(resources.getString(R.string.DineInRadio_st));
                break;
        }
        deliveryMethodDescText.setText(deliveryMethodDesc);
    }

    private void dialogEvents() {
        ExitImage.setOnClickListener((view) -> dismiss());
        OkButton.setOnClickListener((view) -> {
            // With no listener, OK does nothing at all, not even dismissing. When a listener is
            // set, it runs before the dialog closes.
            if (listener != null) {
                listener.OrderSummaryClick();
                dismiss();
            }

        });
    }

    private void initControllers() {
        OkButton = findViewById(R.id.OkButton);
        TotalAmountText = findViewById(R.id.TotalAmountText);
        preTime = findViewById(R.id.preTime);
        deliveryMethodTitle = findViewById(R.id.deliveryMethodTitle);
        deliveryMethodDescText = findViewById(R.id.deliveryMethodDesc);
        ExitImage = findViewById(R.id.ExitImage);
    }
}
