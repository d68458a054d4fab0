package com.torremex.www.naturallooks.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torremex.www.naturallooks.R
import com.torremex.www.naturallooks.items.Trademark

/**
 * Shows one row per trademark, in list order, with only its name. The row count always follows the
 * size of the list as given.
 */
class TradeMarkFilterAdapter (private val children: List<Trademark>):
    RecyclerView.Adapter<TradeMarkFilterAdapter.ViewHolder>() {

    /** The `ViewHolder` class.  */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val filterTitle: TextView = itemView.findViewById(R.id.filter_title)

    }

    /**
     * On create view holder.
     *
     * @param parent the parent
     * @param viewType the view type
     * @return the `ViewHolder`
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.home_filter_item, parent, false)
        return ViewHolder(v)
    }


    /**
     * On bind view holder.
     *
     * @param holder the holder
     * @param position the position
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val filter = children[position]
        holder.filterTitle.text = filter.name

    }

    override fun getItemCount(): Int {
        return children.size
    }


}
