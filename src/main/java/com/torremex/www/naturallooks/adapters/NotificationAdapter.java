/*
 * Lists notifications, each row showing subject, message and creation date, styled gray and plain
 * once read and black and bold while unread. The owning Notifications screen is kept so that
 * drawing a row near the end of the list can ask it for the next page through loadMore. restart
 * swaps in a replacement list and redraws, and the overridden count, item and view methods read
 * that list. Reused row views keep their three text lookups in a holder stored as the view's tag.
 */
package com.torremex.www.naturallooks.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torremex.www.naturallooks.Notifications;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.items.NotificationItems;

import java.util.List;

public class NotificationAdapter extends ArrayAdapter<NotificationItems.NotificationList> {
    private Context context;
    private List<NotificationItems.NotificationList> items;
    /**
     * The screen that owns this list; getView calls its loadMore without a null check, so it must
     * be set whenever the list has rows.
     */
    private Notifications notification;

    public NotificationAdapter(Context context, int textViewResourceId, List<NotificationItems.NotificationList> objects ,Notifications notification) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        this.notification = notification;
    }

    public void restart(List<NotificationItems.NotificationList> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NotificationItems.NotificationList getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final NotificationAdapter.viewHolder holder;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.notification_item, null);

            holder = new NotificationAdapter.viewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.msgBody = convertView.findViewById(R.id.body);
            holder.time = convertView.findViewById(R.id.time);

            convertView.setTag(holder);
        } else {
            holder = (NotificationAdapter.viewHolder) convertView.getTag();
        }

        holder.title.setText(items.get(position).getSubject());
        holder.msgBody.setText(items.get(position).getMessage());
        holder.time.setText(items.get(position).getCreationDate());

        // Both branches set color and typeface on all three fields, because a reused row may still
        // carry the other state's style.
        if (items.get(position).getIsReaded()){
            holder.title.setTextColor(context.getResources().getColor(R.color.gray));
            holder.msgBody.setTextColor(context.getResources().getColor(R.color.gray));
            holder.time.setTextColor(context.getResources().getColor(R.color.gray));
            // A null typeface with a style applies that style to the default typeface.
            holder.title.setTypeface(null, Typeface.NORMAL);
            holder.msgBody.setTypeface(null, Typeface.NORMAL);
            holder.time.setTypeface(null, Typeface.NORMAL);
        }else {
            holder.title.setTextColor(context.getResources().getColor(R.color.black));
            holder.msgBody.setTextColor(context.getResources().getColor(R.color.black));
            holder.time.setTextColor(context.getResources().getColor(R.color.black));
            holder.title.setTypeface(null, Typeface.BOLD);
            holder.msgBody.setTypeface(null, Typeface.BOLD);
            holder.time.setTypeface(null, Typeface.BOLD);
        }

        // Fires while either of the last two rows is drawn: with 20 items, positions 18 and 19
        // satisfy the test (18 + 2 >= 20), so each of those draws calls loadMore; a one-item list
        // calls it at position 0.
        if (position + 2 >= getCount()) {
            notification.loadMore();
        }
        return convertView;
    }

    public class viewHolder {
        TextView title , msgBody, time;
    }
}
