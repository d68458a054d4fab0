/*
 * Renders cart entries as list rows showing name, quantity, tax-inclusive price, optional offer
 * price, chosen options and special instructions. It forwards taps to an OnCustomListClicked
 * listener by row position and never changes cart data itself. It keeps its own items list and
 * overrides getCount and getItem to read it, so restart can swap the data and refresh without
 * going through ArrayAdapter's own storage.
 */
package com.torremex.www.naturallooks.ordering;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.roomdatabase.CartItem;
import com.torremex.www.naturallooks.roomdatabase.CartItemOption;
import com.torremex.www.naturallooks.roomdatabase.CartItemWithOptions;
import com.torremex.www.naturallooks.utils.CircleTransform;
import com.torremex.www.naturallooks.utils.UiConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderAdapter extends ArrayAdapter<CartItemWithOptions>
{
    /**
     * Used as a fraction in price + price * tax: a total of 100 with tax 0.16 shows as 116.0
     * before rounding.
     */
    private final double tax;
    private final Context context;
    /**
     * The rows shown come from this field, not from the list given to super, because getCount and
     * getItem are overridden.
     */
    private List<CartItemWithOptions> items;
    private OnCustomListClicked listener;

    public OrderAdapter(@NonNull Context context, int resource, @NonNull List<CartItemWithOptions> objects, double tax)
    {
        super(context, resource, objects);
        this.context = context;
        items = objects;
        this.tax = tax;
    }

    public void restart(@NonNull List<CartItemWithOptions> objects)
    {
        items = objects;
        notifyDataSetChanged();
    }

    public void setListener(OnCustomListClicked listener)
    {
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public CartItemWithOptions getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids are not stable once restart replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        cartHolder holder;
        // Inflates and caches child views only for new rows; recycled rows reuse the holder stored
        // in the tag.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            view = inflater.inflate( R.layout.order_items, parent, false );
            holder = new cartHolder();
            holder.title = view.findViewById(R.id.title);
            holder.quantityPlay = view.findViewById(R.id.quantityPlay);
            holder.Plus = view.findViewById(R.id.Plus);
            holder.Minus = view.findViewById(R.id.Minus);
            holder.price = view.findViewById(R.id.price);
            holder.offerPrice = view.findViewById(R.id.offerPrice);
            holder.delete = view.findViewById(R.id.delete);
            holder.image = view.findViewById(R.id.image);
            holder.addOnes = view.findViewById(R.id.addOnes);
            holder.separatorView = view.findViewById(R.id.separatorView);
            holder.specialInstructions = view.findViewById(R.id.specialInstructions);
            view.setTag( holder );
        }
        else
        {
            view = convertView;
            holder = (cartHolder) view.getTag();
        }

        // Every field below is reset on each bind because the row may be a recycled view that
        // still shows another item.
        CartItem item = items.get(position).cartItem;
        List<CartItemOption> options = items.get(position).options;
        holder.quantityPlay.setText( String.valueOf( item.getQuantity() ) );
        if (item.getPriceName() != null && !item.getPriceName().isEmpty())
        {
            holder.title.setText( item.getName() + " {" + item.getPriceName() + "}" );
        }
        else
        {
            holder.title.setText( item.getName() );
        }
        // Uses the item's total price, presumably covering quantity, plus tax, rounded to 2 places
        // for display.
        double priceWithTax = item.getTotalPrice() + (item.getTotalPrice() * tax);
        holder.price.setText(String.format( "%s %s", item.getPriceUnit(), UtilityHelper.round( priceWithTax,2) ) );
        holder.offerPrice.setVisibility(View.GONE);
        // Clears strike-through first so a recycled row cannot keep it; the offer branch sets it
        // again and shows the tax-inclusive total offer price next to it.
        holder.price.setPaintFlags(holder.price.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        // The offer price is shown only when the unit offer price is above zero.
        if(item.getOfferPrice() > 0d )
        {
            holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            priceWithTax = item.getTotalOfferPrice() + (item.getTotalOfferPrice() * tax);

            holder.offerPrice.setText(String.format( "%s %s", item.getPriceUnit(), UtilityHelper.round(priceWithTax,2)));
            holder.offerPrice.setVisibility(View.VISIBLE);
        }


        if (item.getUrl() != null && !item.getUrl().isEmpty())
        {
            // Loads the image resized to 300x300 and cropped to a circle; a null or empty URL
            // shows the local placeholder.
            Picasso.get().load(item.getUrl()).resize(300,300).transform(new CircleTransform()).into( holder.image);
        }
        else
        {
            Picasso.get().load(R.drawable.place_holder).resize(300,300).transform(new CircleTransform()).into( holder.image);
        }
        // The options text is shown only when the item has options and at least one option row
        // exists; both other paths hide it along with the separator.
        if(item.isHasOptions())
        {
            if (options.size() > 0)
            {

                SpannableStringBuilder spannablePart = new SpannableStringBuilder();
                for (int i =0;i<options.size();i++)
                {
                    // Each option becomes "Parent : Name", with the parent name bold and the rest,
                    // including " : ", in the primary color. For parent "Size" the bold span
                    // covers 0..4 and the color span covers 4 to the end. A newline follows every
                    // line, the last one included.
                    SpannableString optionLine = new SpannableString(options.get(i).getParentName() + " : " + options.get(i).getName());
                    optionLine.setSpan(new StyleSpan(Typeface.BOLD), 0, options.get(i).getParentName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    optionLine.setSpan(new ForegroundColorSpan(UiConstants.Colors.colorPrimary), options.get(i).getParentName().length(), optionLine.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannablePart.append(optionLine);
                    spannablePart.append("\n");

                }

                holder.addOnes.setText(spannablePart);
                holder.addOnes.setVisibility(View.VISIBLE);
                holder.separatorView.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.addOnes.setVisibility(View.GONE);
                holder.separatorView.setVisibility(View.GONE);
            }
        }
        else
        {
            // recycled rows may still show another item's options
            holder.addOnes.setVisibility(View.GONE);
            holder.separatorView.setVisibility(View.GONE);
        }

        // matches("") is true only for the empty string, so this shows the instructions whenever
        // they are non-null and non-empty.
        if(item.getInstucutions()!=null&&!item.getInstucutions().matches(""))
        {
            String instructions=context.getResources().getString(R.string.orderSpecialInstructions_st,item.getInstucutions());
            holder.specialInstructions.setText(instructions);
            holder.specialInstructions.setVisibility(View.VISIBLE);
        }
        else
            holder.specialInstructions.setVisibility(View.GONE);

        // Listeners are set again on each bind so that they capture this bind's position and item,
        // not those of the row's earlier contents.
        holder.image.setOnClickListener(v ->
        {
            if (null != listener)
            {
                listener.OnClickProductImage( v, position );
            }
        });
        holder.Plus.setOnClickListener(v ->
        {
            // Caps the requested quantity at 99: from 99, adding 1 gives 100 and the tap is
            // dropped.
            int quantity = item.getQuantity() + 1;
            if(quantity >= 100)
                return;
            if(quantity < 1)
                return;
            if (null != listener)
            {
                // Only requests the change; the shown quantity updates when new data comes in
                // through restart.
                listener.onClickChangeQuantity(position, quantity);
            }
        });
        holder.Minus.setOnClickListener(v ->
        {
            // Floors the quantity at 1: from 1 the result is 0 and the tap is dropped, so removal
            // only happens through the delete button.
            int quantity = item.getQuantity() - 1;
            if(quantity < 1)
                return;
            if (null != listener)
            {
                listener.onClickChangeQuantity(position, quantity);
            }
        });
        holder.delete.setOnClickListener(v ->
        {
            if (null != listener)
            {
                listener.OnClickDeleteFromBasket(position);
            }
        });
        return view;
    }



    /**
     * View holder stored as the row's tag, so each view is found once per inflated row.
     */
    private static class cartHolder
    {
        TextView title;
        TextView quantityPlay;
        TextView Plus;
        TextView Minus;
        TextView price;
        TextView offerPrice;
        ImageView delete;
        ImageView image;
        TextView addOnes;
        TextView specialInstructions;
        View separatorView;
    }

    /**
     * Callbacks for row actions, each carrying the adapter position of the row that was tapped.
     */
    public interface OnCustomListClicked
    {
        void onClickChangeQuantity(int position, int quantity);
        void OnClickDeleteFromBasket(int position);
        void OnClickProductImage(View view, int position);
    }
}
