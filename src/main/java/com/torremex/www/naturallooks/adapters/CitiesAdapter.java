/*
 * Fills a list of cities whose rows show each name in upper case, using the cities_items layout.
 * It follows the same swap-and-reuse pattern as the branch list: restart replaces the list that
 * the overridden count, item and view methods read.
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
import com.torremex.www.naturallooks.items.CityItems;

import java.util.List;

public class CitiesAdapter extends ArrayAdapter<CityItems.CitiesList> {
    private Context context;
    private List<CityItems.CitiesList> items;
    /**
     * Shared by every getView call and reassigned on each one, so it refers only to the holder of
     * the row most recently bound.
     */
    private CitiesAdapter.viewHolder holder = null;

    public CitiesAdapter(Context context, int textViewResourceId, List<CityItems.CitiesList> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
    }

    public void restart(List<CityItems.CitiesList> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CityItems.CitiesList getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reused rows carry their holder as the tag; only fresh rows pay for inflation and the
        // title lookup.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.cities_items, parent, false);

            holder = new viewHolder();
            holder.title = convertView.findViewById(R.id.title);

            convertView.setTag(holder);
        } else {
            holder = (CitiesAdapter.viewHolder) convertView.getTag();
        }
            // toUpperCase without a locale follows the device's default locale, so the case
            // mapping can differ with the language setting.
            holder.title.setText(items.get(position).getName().toUpperCase());

        return convertView;
    }

    private class viewHolder {
        TextView title;
    }
}
