/*
 * Shows a list of branches, each row displaying one branch name from the home_branches_items
 * layout. restart swaps in a new list, and the overridden count, item and view methods all read
 * that list, so the rows follow the latest one handed in.
 */
package com.torremex.www.naturallooks.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.items.BranchesLocationModel;

import java.util.List;

public class CheckInAdapter extends ArrayAdapter<BranchesLocationModel.BranchesModel> {
    private Context context;
    private List<BranchesLocationModel.BranchesModel> items;

    public CheckInAdapter(Context context, int textViewResourceId, List<BranchesLocationModel.BranchesModel> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
    }

    /**
     * Replaces only this adapter's own list reference; the superclass keeps the constructor's
     * list, which is why getCount and getItem are overridden to read items.
     */
    public void restart(List<BranchesLocationModel.BranchesModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BranchesLocationModel.BranchesModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move with the order of whatever list restart
        // brings in.
        return position;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final viewHolder holder;
        // A row is inflated only when no view is offered for reuse; its holder is stored as the
        // tag so reused rows skip the findViewById lookup.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.home_branches_items, parent, false);

            holder = new viewHolder();
            holder.title = convertView.findViewById(R.id.title);

            convertView.setTag(holder);
        } else {
            holder = (CheckInAdapter.viewHolder) convertView.getTag();
        }
        holder.title.setText(items.get(position).getName());
        return convertView;
    }

    public class viewHolder {
        TextView title;
    }
}
