/*
 * Feeds a list view with balance history entries from MyPointsItems, keeping its own reference to
 * the entry list and to the MyPoints object passed in. The caller builds the adapter with a first
 * list, may later swap in a whole new list through restart, and receives loadMore calls from
 * getView as rows near the end are bound. getView reuses rows through a holder stored as the view
 * tag, so each bind must reset every field it touches.
 */
package com.torremex.www.naturallooks.loyalty;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torremex.www.naturallooks.R;

import java.util.List;
import java.util.Locale;

/**
 * Rows of the balance history: points, date, and the activation and expiry dates when present.
 * Binding one of the last two rows asks MyPoints for the next page.
 */
public class MyPointsAdapter extends ArrayAdapter<MyPointsItems.UserBalanceHistoryModel> {
    private Context context;
    /**
     * Own list reference, read by getCount, getItem and getView instead of the list held by
     * ArrayAdapter, so restart can swap it.
     */
    private List<MyPointsItems.UserBalanceHistoryModel> items;
    private MyPoints myPoints;

    public MyPointsAdapter(Context context, int textViewResourceId, List<MyPointsItems.UserBalanceHistoryModel> objects, MyPoints myPoints) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        this.myPoints = myPoints;
    }

    /**
     * Replaces the list wholesale and redraws; it does not append, so a caller adding a page must
     * pass the full combined list.
     */
    public void restart(List<MyPointsItems.UserBalanceHistoryModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MyPointsItems.UserBalanceHistoryModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as id, so ids are not stable when restart changes the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        // Inflates and caches the six child views only for a fresh row; recycled rows take the
        // holder from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.my_points_history_items, parent, false);

            holder = new viewHolder();
            holder.PointsText = convertView.findViewById(R.id.PointsText);
            holder.CreationDateText = convertView.findViewById(R.id.CreationDateText);
            holder.ActivationDateText = convertView.findViewById(R.id.ActivationDateText);
            holder.ExpiryDateText = convertView.findViewById(R.id.ExpiryDateText);
            holder.ActivationDateLayout = convertView.findViewById(R.id.ActivationDateLayout);
            holder.ExpiryDateLayout = convertView.findViewById(R.id.ExpiryDateLayout);

            convertView.setTag(holder);
        } else
            holder = (viewHolder) convertView.getTag();

        MyPointsItems.UserBalanceHistoryModel item = items.get(position);
        // A null points value shows as 0; Locale.US keeps the digits in Western form on any device
        // locale, e.g. 150 shows as "150 " followed by the Points2_st string.
        int points = item.getPoints() != null ? item.getPoints() : 0;
        holder.PointsText.setText(String.format(Locale.US, "%d %s", points,
                context.getResources().getString(R.string.Points2_st)));
        holder.CreationDateText.setText(item.getCreationDate());

        // Both layouts are set on every bind, because a recycled row may carry the other state.
        if (item.getActivationDate() != null) {
            holder.ActivationDateLayout.setVisibility(View.VISIBLE);
            holder.ActivationDateText.setText(item.getActivationDate());
        } else
            holder.ActivationDateLayout.setVisibility(View.GONE);

        if (item.getExpiryDate() != null) {
            holder.ExpiryDateLayout.setVisibility(View.VISIBLE);
            holder.ExpiryDateText.setText(item.getExpiryDate());
        } else
            holder.ExpiryDateLayout.setVisibility(View.GONE);

        // With 10 rows, positions 8 and 9 pass this test; loadMore can be called on each such
        // bind, including repeat binds of the same row.
        if (position + 2 >= getCount()) {
            myPoints.loadMore();
        }
        return convertView;
    }

    public class viewHolder {
        TextView PointsText, CreationDateText, ActivationDateText, ExpiryDateText;
        LinearLayout ActivationDateLayout, ExpiryDateLayout;
    }
}
