/*
 * Backs a list of subcategory tiles. Each tile shows the name in upper case over a background
 * image that Picasso loads, or a placeholder when there is no image. Binding a row near the end
 * asks the owning SubFragment for the next page, so paging follows the list's rendering and needs
 * no scroll listener. restart swaps in a new list reference, which every accessor reads from then
 * on.
 */
package com.torremex.www.naturallooks.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.items.CategoriesItems;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SubCategoriesAdapter extends ArrayAdapter<CategoriesItems.CategoryModel> {

    private Context context;
    private List<CategoriesItems.CategoryModel> items;
    private SubFragment subFragment;

    /**
     * The list given to super is kept as the field, and the overridden count and item methods read
     * only that field, so restart can replace it later.
     */
    public SubCategoriesAdapter(Context context, int resource, List<CategoriesItems.CategoryModel> items, SubFragment subFragment) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.subFragment = subFragment;
    }

    /**
     * Switches the adapter to a different list without touching the one held by the ArrayAdapter
     * superclass, then redraws.
     */
    public void restart(List<CategoriesItems.CategoryModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CategoriesItems.CategoryModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row only when none can be recycled, and caches its views in a holder stored in
     * the tag.
     */
    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {
        viewHolder holder;

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.sub_categories_items, parent, false);
            holder = new viewHolder();

            holder.title             =  convertView.findViewById(R.id.title);
            holder.background        =  convertView.findViewById(R.id.background);

            convertView.setTag(holder);
        }else{
            holder = (viewHolder)convertView.getTag();
        }

        holder.title.setText(items.get(position).getName().toUpperCase());

        // A null or empty URL loads the placeholder drawable. That drawable is still loaded
        // through Picasso so it replaces any image left in a recycled view.
        if (items.get(position).getBackgroundImageUrl() != null && !items.get(position).getBackgroundImageUrl().isEmpty()) {
            Picasso.get().load(items.get(position).getBackgroundImageUrl())
                    .placeholder(R.drawable.place_holder)
                    .fit().centerCrop().into(holder.background);
        }else {
            Picasso.get().load(R.drawable.place_holder).fit().centerCrop().into(holder.background);
        }

        // Request the next page when the end of the list comes near
        if (position + 2 >= getCount() && subFragment != null) {
            subFragment.loadMore();
        }
        return convertView;

    }

    /**
     * Holds the views that were looked up when the row was inflated.
     */
    public class viewHolder {
        TextView title;
        ImageView background;
    }
}
