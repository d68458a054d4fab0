/*
 * Fills product rows from the product_item_header layout, each with name, description, a
 * Picasso-loaded image and a tax-inclusive price taken from the product's first price option, plus
 * an offer price when that option has one. The image is sized from the screen width on every bind,
 * with margins converted from dp to pixels once in the constructor. Drawing one of the last two
 * rows asks the optional ProductsFragment to loadMore, and restart swaps in the list that the
 * overridden methods read.
 */
package com.torremex.www.naturallooks.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.items.ProductItems;
import com.torremex.www.naturallooks.products.ProductsFragment;
import com.torremex.www.naturallooks.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductsAdapter extends ArrayAdapter<ProductItems> {

    private Context context;
    private List<ProductItems> items;
    /**
     * Holds 5 in dp only until the constructor converts it; from then on it is the pixel margin
     * around each product image.
     */
    int margins = 5;
    private ProductsFragment productsFragment;
    /**
     * Fraction added to each shown amount as price + tax * price, so 0.16 makes 50 show as 58.
     */
    private double tax;

    public ProductsAdapter(Context context, int textViewResourceId, List<ProductItems> objects, ProductsFragment productsFragment, double tax) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        this.productsFragment = productsFragment;
        this.tax = tax;

        margins = (int) UtilityHelper.convertDpToPixel(margins, context);
    }

    public void restart(List<ProductItems> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ProductItems getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        if (convertView == null) {

            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.product_item_header, parent, false);

            holder = new viewHolder();
            initControlors(convertView, holder);

            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        // Half the screen wide at a 3:2 ratio: a screen width of 1080 gives 540 by 360 (540 /
        // 1.5). Rebuilt on each bind, so reused rows get the same size.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((UtilityHelper.getScreenWidth() / 2), (int) (((UtilityHelper.getScreenWidth() / 2) / 1.5)));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.setMargins(margins, margins, margins, margins);
        holder.productImage.setLayoutParams(layoutParams);

        holder.productTitle.setText(items.get(position).getName());

        if (items.get(position).getDescription() != null && !items.get(position).getDescription().isEmpty()) {
            holder.productDescription.setText(items.get(position).getDescription());
        } else {
            holder.productDescription.setText("");
        }
        
        // Reset first because only the offer branch below makes it visible again; a recycled row
        // would otherwise keep a previous product's offer.
        holder.productOfferPrice.setVisibility(View.GONE);
        if (items.get(position).getProductItemPrices() != null && items.get(position).getProductItemPrices().size() > 0) {
            double price = items.get(position).getProductItemPrices().get(0).getPrice();
            // Only the first price option is read, and a zero price is hidden as if absent, while
            // its offer can still appear.
            if (price == 0.0) {
                holder.productPrice.setVisibility(View.GONE);
            } else {
                price = price + (tax * price);
                holder.productPrice.setText(UtilityHelper.round(price, 2) + " " + items.get(position).getProductItemPrices().get(0).getCurrancyDisplayName());
                holder.productPrice.setVisibility(View.VISIBLE);
            }

            if (items.get(position).getProductItemPrices().get(0).getOfferPrice() > 0.0) {
                price = items.get(position).getProductItemPrices().get(0).getOfferPrice();
                price = price + (tax * price);
                holder.productOfferPrice.setText(UtilityHelper.round(price, 2) + " " + items.get(position).getProductItemPrices().get(0).getCurrancyDisplayName());
                holder.productOfferPrice.setVisibility(View.VISIBLE);
            }
        } else {
            // No price entry: hidden like a zero price, so a recycled row shows no earlier price.
            holder.productPrice.setVisibility(View.GONE);
        }


        // Without a URL the placeholder itself is loaded, so the image view is replaced rather
        // than left with a recycled row's picture.
        if (items.get(position).getImageUrl() != null && !items.get(position).getImageUrl().isEmpty()) {
            Picasso.get()
                    .load(items.get(position).getImageUrl())
                    .placeholder(R.drawable.place_holder)
                    .into(holder.productImage);
        } else {
            Picasso.get()
                    .load(R.drawable.place_holder)
                    .placeholder(R.drawable.place_holder)
                    .into(holder.productImage);
        }

        // Triggers while either of the last two rows is drawn, e.g. positions 8 and 9 of 10; with
        // no fragment the list stops at what it holds.
        if (position + 2 >= getCount() && productsFragment != null) {
            productsFragment.loadMore();
        }
        return convertView;
    }

    /**
     * Runs once per inflated row, so later binds reuse these lookups through the holder kept in
     * the view's tag.
     */
    private void initControlors(View view, viewHolder holder) {
        holder.productTitle = view.findViewById(R.id.productTitle);
        holder.productImage = view.findViewById(R.id.productImage);
        holder.productPrice = view.findViewById(R.id.productPrice);
        holder.productOfferPrice = view.findViewById(R.id.productOfferPrice);
        holder.productDescription = view.findViewById(R.id.productDescription);
    }

    public class viewHolder {

        private TextView productTitle, productPrice, productOfferPrice, productDescription;
        private ImageView productImage;

    }
}
