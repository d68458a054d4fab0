/*
 * An ArrayAdapter that draws one row per branch, with its name and an image loaded by Picasso, and
 * reads from its own items list. Branches calls restart to redraw after it appends a page. When a
 * row within two places of the end is drawn, getView calls back into Branches.loadMore to fetch
 * the next page.
 */
package com.torremex.www.naturallooks.branches;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torremex.www.naturallooks.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BranchesListAdapter extends ArrayAdapter<BranchesListItems.BranchModel> {

    private Context context;
    /**
     * getCount, getItem and getView all read this field, so the list given to restart is the one
     * shown.
     */
    private List<BranchesListItems.BranchModel> items;
    private Branches branches;

    public BranchesListAdapter(Context context, int textViewResourceId, List<BranchesListItems.BranchModel> objects, Branches branches) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        this.branches = branches;
    }

    /**
     * Branches passes the same growing list each time, so the call mostly serves to fire
     * notifyDataSetChanged.
     */
    public void restart(List<BranchesListItems.BranchModel> branchItems) {
        items = branchItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BranchesListItems.BranchModel getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder Holder;

        // A row is inflated only when none is recycled; a recycled row already carries its
        // viewHolder in its tag.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.branches_items, parent, false);

            Holder = new viewHolder();

            Holder.title = convertView.findViewById(R.id.title);
            Holder.branchImage = convertView.findViewById(R.id.branchImage);

            convertView.setTag(Holder);
        } else
            Holder = (viewHolder) convertView.getTag();

        Holder.title.setText(items.get(position).getName());

        // A null or empty URL shows the placeholder; fit() scales the image to the ImageView's
        // size.
        if (items.get(position).getImageUrl() != null && !items.get(position).getImageUrl().isEmpty())
            Picasso.get().load(items.get(position).getImageUrl()).fit().into(Holder.branchImage);
        else
            Picasso.get().load(R.drawable.long_place_holder).fit().into(Holder.branchImage);

        // Request the next page when close to the end of the list
        if ((position + 2) >= getCount()) {
            // Example: with getCount 10, drawing positions 8 and 9 both call this; the loading
            // flag in Branches turns the repeat call into a no-op.
            branches.loadMore();
        }

        return convertView;
    }


    public class viewHolder {
        TextView title;
        ImageView branchImage;
    }

}
