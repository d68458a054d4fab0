/*
 * Lists the order's saved payment cards horizontally and lets the user pick one, add a new card or
 * leave. Each choice goes to an OnOrderDialogClickListener together with the AddOrderPayfortModel.
 * A picked card passes its card reference id to OrderDialogClick, Add New passes null to the same
 * method, and the exit icon calls OrderDialogClickCancel. The dialog dismisses itself after
 * reporting. Views are looked up in onCreate, so the list and the click handlers exist only once
 * the dialog is first shown.
 */
package com.torremex.www.naturallooks.payfortModels;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.utils.UtilityHelper;

public class CardsDialog extends Dialog implements CardsAdapter.cardsCallback {


    private Context context;
    private OnOrderDialogClickListener listener;
    /**
     * Source of the cards shown and of the card chosen by position; it is passed back in every
     * listener call.
     */
    private AddOrderPayfortModel addOrderPayfortModel;
    private Button addNewCardButton;
    private RecyclerView cardsRecyclerView;
    private CardsAdapter cardsAdapter;
    private TextView emptyText;
    private ProgressBar progressBar;
    private ImageView ExitDialog;
    public CardsDialog(Context context, AddOrderPayfortModel addOrderPayfortModel
            ,OnOrderDialogClickListener listener) {
        super(context);
        this.context = context;
        this.addOrderPayfortModel = addOrderPayfortModel;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(R.layout.cards_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initControlors();
        setUI();
        dialogEvents();
    }

    private void setUI(){

        setCardsAdapterList();
    }
    /**
     * With a null or empty card list, the list is hidden and the empty message is shown instead.
     * Otherwise the adapter is created once and later calls only notify it. The layout manager and
     * adapter are set again on every call.
     */
    private void setCardsAdapterList() {
        if (addOrderPayfortModel.getCustomerPaymentCardInfos() != null
                && addOrderPayfortModel.getCustomerPaymentCardInfos().size() > 0) {
            int width = UtilityHelper.getScreenWidth();

            if (cardsAdapter == null) {
                cardsAdapter = new CardsAdapter(addOrderPayfortModel.getCustomerPaymentCardInfos(), context, width);
            }
            else {
                cardsAdapter.notifyDataSetChanged();
            }

            // The dialog itself receives the adapter's card and delete taps.
            cardsAdapter.setListener(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            cardsRecyclerView.setLayoutManager(layoutManager);
            cardsRecyclerView.setItemAnimator(new DefaultItemAnimator());

            cardsRecyclerView.setAdapter(cardsAdapter);

        } else {
            cardsRecyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    private void dialogEvents(){
        addNewCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a listener the tap is ignored and the dialog stays open.
                if(listener!=null) {
                    listener.OrderDialogClick(addOrderPayfortModel, null);
                    CardsDialog.this.dismiss();
                }
            }
        });

        ExitDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) {
                    listener.OrderDialogClickCancel(addOrderPayfortModel, null);
                    CardsDialog.this.dismiss();
                }
            }
        });
    }


    private void initControlors(){
        addNewCardButton= findViewById(R.id.addNewCardButton);
        cardsRecyclerView= findViewById(R.id.cardsRecyclerView);
        emptyText= findViewById(R.id.emptyText);
        progressBar= findViewById(R.id.progressBar);
        ExitDialog = findViewById(R.id.ExitDialog);
        // Tints the spinner with colorPrimaryDark, blended by MULTIPLY.
        progressBar.getIndeterminateDrawable().setColorFilter(context.getResources()
                .getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onClickCard(int position) {

        // position indexes the same model list the adapter was built from, so it maps to the
        // tapped card's reference id.
        if(listener!=null) {
            listener.OrderDialogClick(addOrderPayfortModel, addOrderPayfortModel.getCustomerPaymentCardInfos()
                    .get(position).getCardReferenceId());
            CardsDialog.this.dismiss();
        }
    }

    @Override
    public void onClickDeleteCard(int position) {
        // Only reveals the progress bar; the list and the listener are left as they are.
        progressBar.setVisibility(View.VISIBLE);

    }


}
