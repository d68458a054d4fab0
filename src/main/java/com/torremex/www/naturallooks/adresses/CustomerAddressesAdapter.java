/*
 * ArrayAdapter that shows customer addresses in addresses_items rows, each with the address name,
 * city name and address text. Its count, item and view lookups read its own items reference, and
 * restart swaps that reference for a new list and redraws. Rows are recycled through a tagged view
 * holder.
 */
package com.torremex.www.naturallooks.adresses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.items.AddressItems;

import java.util.List;

public class CustomerAddressesAdapter extends ArrayAdapter<AddressItems.Address> {

    /**
     * This is the list actually displayed. The superclass keeps the list passed to the
     * constructor, but the overrides below never read it.
     */
    private List<AddressItems.Address> items;
    private Context context;

    public CustomerAddressesAdapter(Context context, int textViewResourceId, List<AddressItems.Address> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;

    }

    public void restart(List<AddressItems.Address> list) {
        // Stores the given list reference and redraws, and later changes to that list show after
        // the next notify.
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public AddressItems.Address getItem(int pos) {
        return this.items.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is simply its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;

        // A new row is inflated and its holder tagged only when there is no recycled view. A
        // recycled row reuses its holder, and all three texts are overwritten below so no stale
        // data remains.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.addresses_items, parent, false);
            holder = new viewHolder();
            holder.AddressLabel = convertView.findViewById(R.id.AddressLabel);
            holder.CityLabel = convertView.findViewById(R.id.CityLabel);
            holder.AddressDescriptionLabel = convertView.findViewById(R.id.AddressDescriptionLabel);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        holder.AddressLabel.setText(items.get(position).getName());
        holder.CityLabel.setText(items.get(position).getCityName());
        holder.AddressDescriptionLabel.setText(items.get(position).getAddress());

        return convertView;
    }

    private class viewHolder {

        TextView AddressLabel;
        TextView CityLabel;
        TextView AddressDescriptionLabel;
    }
}
