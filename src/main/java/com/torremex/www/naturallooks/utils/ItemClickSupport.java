/*
 * Keeps one shared click listener and puts it on each row view as RecyclerView attaches it, and on
 * the rows already attached when a listener is set. A click looks up the row's view holder and
 * reports its adapter position. addTo reuses the instance stored in the view's tag, so calling it
 * again on the same RecyclerView returns the same object.
 */
package com.torremex.www.naturallooks.utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.naturallooks.R;

/**
 * Item clicks on a RecyclerView: the listener hears the position of the tapped row. One instance
 * per RecyclerView, kept in the view's tag R.id.item_click_support.
 */
public class ItemClickSupport {

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener == null)
                return;
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
            // getAbsoluteAdapterPosition is NO_POSITION while the adapter has pending changes for
            // that row, for example right after it was removed, and such clicks are dropped.
            int position = holder == null ? RecyclerView.NO_POSITION : holder.getAbsoluteAdapterPosition();
            if (position != RecyclerView.NO_POSITION)
                onItemClickListener.onItemClicked(recyclerView, position, v);
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(@NonNull View view) {
            // Rows attached while no listener is set are not given the shared listener;
            // setOnItemClickListener later covers the rows then on screen.
            if (onItemClickListener != null)
                view.setOnClickListener(onClickListener);
        }

        @Override
        public void onChildViewDetachedFromWindow(@NonNull View view) {
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The tag under this id is how addTo finds the existing instance, so the attach listener
        // is added only once per RecyclerView.
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null)
            support = new ItemClickSupport(view);
        return support;
    }

    /**
     * Also applies to the rows already on screen.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        for (int i = 0; i < recyclerView.getChildCount(); i++)
            recyclerView.getChildAt(i).setOnClickListener(listener == null ? null : onClickListener);
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
