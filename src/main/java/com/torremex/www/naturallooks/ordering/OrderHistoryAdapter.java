/*
 * Binds a list of UserOrderModel entries to rows inflated from order_history_items for an
 * AdapterView backed by ArrayAdapter. getView reuses each row's viewHolder through the view tag,
 * fills in the order number, creation date and an optional delivery or pick-up date, then picks an
 * icon, status text and visible action layouts from the order's status id. Clicks on the three
 * action layouts go to the OnCustomListClicked set through setListener, with the row position.
 * Binding a row near the end calls loadMore on the OrderHistory passed in, and restart swaps the
 * list that getCount, getItem and getView read, then redraws.
 */
package com.torremex.www.naturallooks.ordering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.items.OrderHistoryItems;
import com.torremex.www.naturallooks.utils.UiConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Row counts and binding come from the items field, not from the list held by the ArrayAdapter
 * superclass, so the overrides below must stay in step with each other.
 */
public class OrderHistoryAdapter extends ArrayAdapter<OrderHistoryItems.UserOrderModel>
{

    /**
     * Used for the layout inflater, string resources and resource colors during binding.
     */
    private final Context context;
    /**
     * The list every count, lookup and bind reads; restart replaces the reference without copying
     * it.
     */
    private List<OrderHistoryItems.UserOrderModel> items;
    /**
     * Stays null until setListener is called, and while it is null the click handlers do nothing.
     */
    private OnCustomListClicked listener;
    /**
     * Receives the loadMore call when a row close to the end of the list is bound.
     */
    private final OrderHistory orderHistory;


    /**
     * resId is only handed to the superclass; getView always inflates order_history_items itself.
     */
    public OrderHistoryAdapter(Context context, int resId, List<OrderHistoryItems.UserOrderModel> list, OrderHistory orderHistory)
    {
        super(context, resId, list);
        this.context = context;
        this.items = list;
        this.orderHistory = orderHistory;
    }

    /**
     * notifyDataSetChanged makes the AdapterView query getCount again and rebind the visible rows
     * from the new list.
     */
    public void restart(List<OrderHistoryItems.UserOrderModel> list)
    {
        this.items = list;
        notifyDataSetChanged();
    }

    /**
     * Caches the eight child views found once per inflated row, so rebinding a recycled row skips
     * the findViewById calls.
     */
    public class viewHolder
    {
        TextView OrderIdTxt;
        TextView DateTxt;
        TextView DeliveryDateTxt ;
        ImageView image;
        TextView orderStatusTxt;
        LinearLayout ViewOrderLayout;
        LinearLayout RateOrderLayout;
        LinearLayout ReOrderLayout;

    }

    @Override
    public int getCount()
    {
        // An empty list gives zero rows, so getView is not called and loadMore is not triggered
        // from here.
        return items.size();
    }

    @Override
    public OrderHistoryItems.UserOrderModel getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The id is the position, so after restart the same id can refer to a different order.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        final OrderHistoryAdapter.viewHolder holder;


        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert inflater != null;
            // attachToRoot is false because the AdapterView adds the returned row to the parent
            // itself.
            convertView = inflater.inflate(R.layout.order_history_items, parent, false);

            holder = new OrderHistoryAdapter.viewHolder();

            holder.OrderIdTxt = convertView.findViewById(R.id.OrderIdTxt);
            holder.DateTxt = convertView.findViewById(R.id.DateTxt);
            holder.DeliveryDateTxt = convertView.findViewById(R.id.DeliveryDateTxt);
            holder.orderStatusTxt = convertView.findViewById(R.id.orderStatusTxt);
            holder.image = convertView.findViewById(R.id.image);
            holder.ViewOrderLayout = convertView.findViewById(R.id.ViewOrderLayout);
            holder.RateOrderLayout = convertView.findViewById(R.id.RateOrderLayout);
            holder.ReOrderLayout = convertView.findViewById(R.id.ReOrderLayout);

            // The tag carries the holder to later passes that receive this row as convertView.
            convertView.setTag(holder);
        }
        else
        {
            holder = (OrderHistoryAdapter.viewHolder) convertView.getTag();
        }


        // The numeric id is concatenated with an empty string so that it is passed to the format
        // string as a String.
        holder.OrderIdTxt.setText(context.getResources().getString(R.string.OrderNumber_st, items.get(position).getId() + ""));
        holder.DateTxt.setText(context.getResources().getString(R.string.CreationDate_st, items.get(position).getCreationDate()));
        // Only scheduled orders show the third date line; the else branch hides it so that a
        // recycled row does not keep an earlier order's date.
        if (items.get(position).getIsScheduled())
        {
            // Delivery method id 1 selects DeliveryDate_st and any other id selects PickUpDate_st;
            // both are given the same getDeliveryDate value.
            if (items.get(position).getDeliveryMethodId() == 1)
            {
                holder.DeliveryDateTxt.setText(context.getResources().getString(R.string.DeliveryDate_st, items.get(position).getDeliveryDate()));
            }
            else
            {
                holder.DeliveryDateTxt.setText(context.getResources().getString(R.string.PickUpDate_st, items.get(position).getDeliveryDate()));
            }
            holder.DeliveryDateTxt.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.DeliveryDateTxt.setVisibility(View.GONE);

        }


        // Both layouts are hidden before the switch because the cases only ever turn them on.
        // Without this, a row recycled from a status 5 order would still show its reorder layout
        // when it is bound to a status 2 order.
        holder.ReOrderLayout.setVisibility(View.GONE);
        holder.RateOrderLayout.setVisibility(View.GONE);

        // Most cases load a drawable with Picasso, format the status word into OrderStatusNew_st,
        // and pass the full text, the word and a color to UtilityHelper.colorized. redColor is
        // used for 0 and 10, greenColor for 6 and 14, and colorAccent for 1, 2, 3, 4 and 12.
        switch (items.get(position).getStatusID())
        {
            case 0:
                Picasso.get().load(R.drawable.pending_payment).into(holder.image);
                String PendingForPayment_st = context.getResources().getString(R.string.PendingForPayment_st);
                String PendingForPaymentFormat_st = context.getResources().getString(R.string.OrderStatusNew_st, PendingForPayment_st);
                holder.orderStatusTxt.setText(UtilityHelper.colorized(PendingForPaymentFormat_st, context.getResources().getString(R.string.PendingForPayment_st), context.getResources().getColor(R.color.redColor)), TextView.BufferType.SPANNABLE);
                break;


            case 1:
                Picasso.get().load(R.drawable.pending_for_review).into(holder.image);
                String PendingForReview_st = context.getResources().getString(R.string.PendingForReview_st);
                String PendingForReview_st_format = context.getResources().getString(R.string.OrderStatusNew_st, PendingForReview_st);
                holder.orderStatusTxt.setText(UtilityHelper.colorized(PendingForReview_st_format, context.getResources().getString(R.string.PendingForReview_st), UiConstants.Colors.colorAccent), TextView.BufferType.SPANNABLE);
                break;

            case 2:
                Picasso.get().load(R.drawable.approved).into(holder.image);
                String Approved_st = context.getResources().getString(R.string.Approved_st);
                String Approved_st_format = context.getResources().getString(R.string.OrderStatusNew_st, Approved_st);
                holder.orderStatusTxt.setText(UtilityHelper.colorized(Approved_st_format, context.getResources().getString(R.string.Approved_st), UiConstants.Colors.colorAccent), TextView.BufferType.SPANNABLE);
                break;

            case 3:
                Picasso.get().load(R.drawable.order_is_cooked).into(holder.image);
                String OrderInKitchen_st = context.getResources().getString(R.string.OrderInKitchen_st);
                String OrderInKitchen_st_format = context.getResources().getString(R.string.OrderStatusNew_st, OrderInKitchen_st);
                holder.orderStatusTxt.setText(UtilityHelper.colorized(OrderInKitchen_st_format, context.getResources().getString(R.string.OrderInKitchen_st), UiConstants.Colors.colorAccent), TextView.BufferType.SPANNABLE);
                break;

            case 4:
                Picasso.get().load(R.drawable.delivery_icon).into(holder.image);
                String OrderReadyForDelivery_st = context.getResources().getString(R.string.OrderReadyForDelivery_st);
                String OrderReadyForDelivery_st_format = context.getResources().getString(R.string.OrderStatusNew_st, OrderReadyForDelivery_st);
                holder.orderStatusTxt.setText(UtilityHelper.colorized(OrderReadyForDelivery_st_format, context.getResources().getString(R.string.OrderReadyForDelivery_st), UiConstants.Colors.colorAccent), TextView.BufferType.SPANNABLE);
                break;

            // Statuses 5, 6 and 10 are the only ones that show ReOrderLayout; 5, like 13, sets
            // uncolored plain text.
            case 5:
                holder.ReOrderLayout.setVisibility(View.VISIBLE);
                Picasso.get().load(R.drawable.canceled).into(holder.image);
                String OrderIsCanceled_st = context.getResources().getString(R.string.OrderIsCanceled_st);
                String OrderIsCanceled_st_format = context.getResources().getString(R.string.OrderStatusNew_st, OrderIsCanceled_st);
                holder.orderStatusTxt.setText(OrderIsCanceled_st_format);
                break;

            // RateOrderLayout appears only here, and only while getIsRated is false, so a rated
            // status 6 order offers reorder alone.
            case 6:
                holder.ReOrderLayout.setVisibility(View.VISIBLE);
                if (!items.get(position).getIsRated())
                {
                    holder.RateOrderLayout.setVisibility(View.VISIBLE);
                }
                Picasso.get().load(R.drawable.closed).into(holder.image);
                String OrderIsClosed_st = context.getResources().getString(R.string.OrderIsClosedDelivery_st);
                String OrderIsClosed_st_format = context.getResources().getString(R.string.OrderStatusNew_st, OrderIsClosed_st);

                holder.orderStatusTxt.setText(UtilityHelper.colorized(OrderIsClosed_st_format, context.getResources().getString(R.string.OrderIsClosedDelivery_st), context.getResources().getColor(R.color.greenColor)), TextView.BufferType.SPANNABLE);

                break;
            case 10:

                holder.ReOrderLayout.setVisibility(View.VISIBLE);
                Picasso.get().load(R.drawable.faild_payment).into(holder.image);
                String FailedPayment_st = context.getResources().getString(R.string.FailedPayment_st);
                String FailedPayment_st_format = context.getResources().getString(R.string.OrderStatusNew_st, FailedPayment_st);

                holder.orderStatusTxt.setText(UtilityHelper.colorized(FailedPayment_st_format, context.getResources().getString(R.string.FailedPayment_st), context.getResources().getColor(R.color.redColor)), TextView.BufferType.SPANNABLE);
                break;

            // Statuses 4, 12 and 14 share delivery_icon and differ only in their text and color.
            case 12:
                Picasso.get().load(R.drawable.delivery_icon).into(holder.image);
                String OnTheWay_st = context.getResources().getString(R.string.OnTheWay_st);
                String OnTheWay_st_format = context.getResources().getString(R.string.OrderStatusNew_st, OnTheWay_st);
                holder.orderStatusTxt.setText(UtilityHelper.colorized(OnTheWay_st_format, context.getResources().getString(R.string.OnTheWay_st), UiConstants.Colors.colorAccent), TextView.BufferType.SPANNABLE);
                break;

            case 13:
                Picasso.get().load(R.drawable.return_order).into(holder.image);
                String ReturnOrder = context.getResources().getString(R.string.ReturnOrder);
                String ReturnOrder_st_format = context.getResources().getString(R.string.OrderStatusNew_st, ReturnOrder);
                holder.orderStatusTxt.setText(ReturnOrder_st_format);
                break;

            case 14:
                Picasso.get().load(R.drawable.delivery_icon).into(holder.image);
                String ReadyForPickUp = context.getResources().getString(R.string.ReadyForPickUp);
                String ReadyForPickUp_st_format = context.getResources().getString(R.string.OrderStatusNew_st, ReadyForPickUp);
                holder.orderStatusTxt.setText(UtilityHelper.colorized(ReadyForPickUp_st_format, context.getResources().getString(R.string.ReadyForPickUp), context.getResources().getColor(R.color.greenColor)), TextView.BufferType.SPANNABLE);
                break;

            default:
                // A status with no case clears what a recycled row showed before
                Picasso.get().cancelRequest(holder.image);
                holder.image.setImageDrawable(null);
                holder.orderStatusTxt.setText("");
                break;
        }


        // The listener field is read at click time, so calling setListener after rows are drawn
        // still takes effect. The captured position is replaced on every bind, so a recycled row
        // reports its current position.
        holder.ViewOrderLayout.setOnClickListener(v ->
        {
            if (listener != null)
            {
                listener.OnClickViewOrder(position);
            }
        });

        holder.RateOrderLayout.setOnClickListener(v ->
        {
            if (listener != null)
            {
                listener.OnClickRateOrder(position);
            }
        });

        holder.ReOrderLayout.setOnClickListener(v ->
        {
            if (listener != null)
            {
                listener.onClickReorder(position);
            }
        });

        // Request the next page when the list nears its end
        if ((position + 2) >= getCount())
        {
            // With 10 rows, binding position 8 gives 8 + 2 = 10, which is at least 10, so loadMore
            // runs; position 7 gives 9 and does not. The call repeats each time either of the last
            // two rows is bound.
            orderHistory.loadMore();
        }

        return convertView;

    }

    /**
     * Each callback receives the adapter position, which a receiver can pass to getItem to reach
     * the order.
     */
    public interface OnCustomListClicked
    {
        void OnClickViewOrder(int position);

        void OnClickRateOrder(int position);

        void onClickReorder(int position);

    }
    /**
     * Replaces any earlier listener; passing null turns every click handler into a no-op.
     */
    public void setListener(OnCustomListClicked listener)
    {
        this.listener = listener;
    }

}
