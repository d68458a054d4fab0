/*
 * Binds a product's price options into RecyclerView cells, each a quarter of the screen wide,
 * showing the option's size, its tax-inclusive price, a tax-inclusive offer price when one exists,
 * and a radio button reflecting whether the option is selected. Amounts are raised by the tax
 * fraction given to the constructor, and an offer strikes through the regular price. Selection is
 * read from each model's isPriceSelected, so changing it means updating the models and rebinding.
 */
package com.torremex.www.naturallooks.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.items.AddToBasketNetworkItems;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import java.util.List;

public class PricesAdapter extends RecyclerView.Adapter<PricesAdapter.MyViewHolder> {

    /**
     * Fraction added on top of each amount: 0.15 turns a price of 100 into 100 + 100 * 0.15 = 115.
     */
    private double tax;
    private Context context;
    private List<AddToBasketNetworkItems.ProductItemPriceModel> items;

    public PricesAdapter(List<AddToBasketNetworkItems.ProductItemPriceModel> items, Context context, double tax) {
        this.items = items;
        this.context = context;
        this.tax = tax;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.prices_recycler_item, parent, false);
        // Fixes each cell's width to a quarter of the screen width, so a screen width of 1080
        // gives 270, whatever the layout file declares.
        itemView.getLayoutParams().width = UtilityHelper.getScreenWidth() / 4;
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        AddToBasketNetworkItems.ProductItemPriceModel productItemPrices      = items.get(position);

        holder.priceText.setText(productItemPrices.getSize());

       // getPrice() may be null, so the tax step runs only when a price is present; without one
       // the text is cleared, because a recycled view may still show another option's amount.
       if (productItemPrices.getPrice() != null)    {
           double price         = productItemPrices.getPrice() + (productItemPrices.getPrice() * tax);
           String priceText     = UtilityHelper.round(price, 2) + " " + productItemPrices.getCurrancyDisplayName();
           holder.priceValueText .setText(priceText);
       } else
           holder.priceValueText.setText("");

        // A positive offer switches the cell to two amounts: the regular one struck through and
        // the offer shown beside it.
        if (productItemPrices.getOfferPrice() > 0.0) {
            holder.priceValueText.setPaintFlags(holder.priceValueText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            double offerPrice           = productItemPrices.getOfferPrice() + (productItemPrices.getOfferPrice() * tax);
            String offerPriceText       = UtilityHelper.round(offerPrice , 2) +" " + productItemPrices.getCurrancyDisplayName();
            holder.offerPriceValueText  .setText(offerPriceText);
            holder.offerPriceValueText  .setVisibility(View.VISIBLE);

        } else {
            // Clears only the strike-through bit and leaves other paint flags intact, so a
            // recycled cell that showed an offer loses the line.
            holder.priceValueText.setPaintFlags(holder.priceValueText.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
            holder.offerPriceValueText.setVisibility(View.GONE);
        }

        // Set in both directions because a recycled cell may still be checked from an earlier
        // option.
        if (productItemPrices.isPriceSelected())
            holder.selectedPriceRB.setChecked(true);
         else
             holder.selectedPriceRB.setChecked(false);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView priceValueText;
        private TextView offerPriceValueText;
        private TextView priceText;
        private AppCompatRadioButton selectedPriceRB;

        private MyViewHolder(View view) {
            super(view);
            priceValueText          = view.findViewById(R.id.priceValueText);
            offerPriceValueText     = view.findViewById(R.id.offerPriceValueText);
            priceText               = view.findViewById(R.id.priceText);
            selectedPriceRB         = view.findViewById(R.id.selectedPriceRB);
        }
    }

}
