/*
 * Renders each line of one order as a row: the price with tax added, a struck-through full price
 * beside an offer price, the name with its size, a picture, optional special instructions and a
 * comma-joined list of chosen options. The adapter keeps its own list reference, which getCount,
 * getItem and getView all read, so restart swaps the shown lines and redraws without touching the
 * list handed to the superclass. currency and tax are fixed at construction and applied to every
 * row. Rows are recycled through a viewHolder stored as the view's tag, so every branch in getView
 * resets whatever an earlier line may have set.
 */
package com.torremex.www.naturallooks.ordering;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.items.OrderDetailItems;
import com.torremex.www.naturallooks.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderDetailsAdapter extends ArrayAdapter<OrderDetailItems.OrderItems> {
    private final Context context;
    private List<OrderDetailItems.OrderItems> items;
    private final String currency;
    /**
     * Each line total is multiplied by this and then added to it, so it is a fraction: a tax of
     * 0.15 turns 100 into 115.
     */
    private final double tax;


    public OrderDetailsAdapter(Context context, int resourceId, List<OrderDetailItems.OrderItems> data, String currency, double tax) {
        super(context, resourceId, data);
        this.context = context;
        this.items = data;
        this.currency = currency;
        this.tax = tax;


    }



    /**
     * Replaces the list that getCount, getItem and getView read, then redraws; the superclass
     * keeps the list given to the constructor.
     */
    public void restart(List<OrderDetailItems.OrderItems> data) {
        this.items = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public OrderDetailItems.OrderItems getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row's position, so it does not follow a line when the list changes.
        return position;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull final ViewGroup parent) {


        final viewHolder holder;
        // Only a fresh row is inflated and has its child views looked up; a recycled row reuses
        // the holder saved in its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.order_details_items, parent, false);

            holder = new viewHolder();

            holder.title = convertView.findViewById(R.id.title);
            holder.quantityPlay = convertView.findViewById(R.id.quantityPlay);
            holder.price = convertView.findViewById(R.id.price);
            holder.image = convertView.findViewById(R.id.image);
            holder.addOnes = convertView.findViewById(R.id.addOnes);
            holder.separatorView = convertView.findViewById(R.id.separatorView);
            holder.specialInstructions = convertView.findViewById(R.id.specialInstructions);
            holder.offerPrice = convertView.findViewById(R.id.offerPrice);



            convertView.setTag(holder);

        }
        else {
            holder = (viewHolder) convertView.getTag();

        }


        // Prices are shown including tax
        double total = items.get(position).getNoneOfferTotalPrice();
        double totalWithTax = total + (tax * total);
        holder.price.setText(String.format( "%s %s", currency, UtilityHelper.round(totalWithTax)));

        // With an offer, the full price stays visible but struck through, and
        // getTotalPriceWithOptionItemsPrices with tax is shown beside it; with tax 0.1 and totals
        // 50 and 40, the row shows 55 struck through and 44.
        if (items.get(position).getOfferPrice() > 0){
            holder.offerPrice.setVisibility(View.VISIBLE);
            double offerTotal = items.get(position).getTotalPriceWithOptionItemsPrices();
            double offerTotalWithTax = offerTotal + (tax * offerTotal);
            holder.offerPrice.setText(String.format( "%s %s", currency, UtilityHelper.round(offerTotalWithTax)));
            holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        else {
            holder.offerPrice.setVisibility(View.GONE);
            // Clears only the strike-through bit, since a recycled row may still carry it from an
            // offer line.
            holder.price.setPaintFlags(holder.price.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));

        }


        holder.quantityPlay.setText(String.valueOf(items.get(position).getQuantity()));
        // The size goes in braces after the name: name Tea and size Large give "Tea {Large}".
        holder.title.setText(String.format("%s {%s}", items.get(position).getName(), items.get(position).getSize()));

        if (items.get(position).getUrl() != null && !items.get(position).getUrl().isEmpty())
        Picasso.get().load(items.get(position).getUrl()).resize(300, 300).into(holder.image);
        else {
            // A recycled row must not keep, or still receive, the previous line's picture
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageDrawable(null);
        }

        String addOne = "";

        // Instructions are hidden when they are null, the literal text "null" or empty;
        // matches("") is true only for an empty string.
        if (items.get(position).getSpecialInstructions() != null && !items.get(position).getSpecialInstructions().equals("null") && !items.get(position).getSpecialInstructions().matches("")){

            String message = context.getResources().getString(R.string.orderSpecialInstructions_st, items.get(position).getSpecialInstructions());
            holder.specialInstructions.setText(message);
            holder.specialInstructions.setVisibility(View.VISIBLE);
        }
        else {
            holder.specialInstructions.setVisibility(View.GONE);
        }


        if (items.get(position).getOrderItemOptions().size() > 0){

            for (int i = 0; i <items.get(position).getOrderItemOptions().size() ; i++) {
                addOne = addOne + items.get(position).getOrderItemOptions().get(i).getName() + " , ";
            }
            // Drops the last two characters of the trailing " , ": options A and B build "A , B ,
            // " and show "A , B ".
            holder.addOnes.setText(addOne.substring(0,addOne.length() - 2));
            holder.addOnes.setVisibility(View.VISIBLE);
            holder.separatorView.setVisibility(View.VISIBLE);

        }
        else {
            holder.addOnes.setVisibility(View.GONE);
            holder.separatorView.setVisibility(View.GONE);
        }

        return convertView;
    }



    /**
     * Caches the child views of one row so that recycled rows skip findViewById.
     */
    public class viewHolder{

        TextView title;
        TextView price;
        TextView addOnes;
        ImageView image;
        TextView quantityPlay;
        View separatorView;
        TextView specialInstructions;
        TextView offerPrice;


    }

}
