/*
 * Binds each rating category to a row showing its description and a rating bar, and writes the
 * user's changes back into that category's model, so the list this adapter holds is also the
 * edited data. getCount, getItem and getView all read the items field, so restart can swap the
 * list without going through the list stored by ArrayAdapter.
 */
package com.torremex.www.naturallooks.rateing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torremex.www.naturallooks.R;

import java.util.List;

public class RatingAdapter extends ArrayAdapter<RateCategoriesModel.OrderRateCategoryList> {

    private Context                 context;
    private List<RateCategoriesModel.OrderRateCategoryList> items;

    public RatingAdapter(Context context, int resource, List<RateCategoriesModel.OrderRateCategoryList> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }

    public void restart(List<RateCategoriesModel.OrderRateCategoryList> items){
        this.items = items;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RateCategoriesModel.OrderRateCategoryList getItem(int position) {
        return items.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        View view;
        viewHolder holder;

        // Rows are reused; the viewHolder kept in the view's tag saves repeating findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.rate_items, parent, false);
            holder = new viewHolder();

            holder.rateLabel = view.findViewById(R.id.rateLabel);
            holder.ratingBar = view.findViewById(R.id.ratingBar);

            view.setTag(holder);
        } else {
            view = convertView;
            holder =     (viewHolder) view.getTag();
        }

        holder.rateLabel.setText(items.get(position).getDescription());
        // setRating runs while a recycled row still carries the listener for its previous
        // position. That call reports fromUser as false, so the check below keeps it from
        // overwriting another category's rate.
        holder.ratingBar.setRating(items.get(position).getRate());

        holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                if (fromUser)
                    items.get(position).setRate(rating);
            }
        });


        return view;
    }

    private class viewHolder {
        TextView rateLabel;
        RatingBar ratingBar;
    }
}
