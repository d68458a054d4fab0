/*
 * Lists trademarks as rows, each with a name and a checkbox that shows the trademark's isSelected
 * flag. The adapter only reads the list and sets no listener of its own on the checkbox.
 */
package com.torremex.www.naturallooks.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.torremex.www.naturallooks.R
import com.torremex.www.naturallooks.items.Trademark

class FilterAdapter (
        private val children:List<Trademark>
) : RecyclerView.Adapter<FilterAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.filter_item_row , parent, false)
            return ViewHolder(v)
    }

    override fun getItemCount(): Int = children.size


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
       val child = children[position]
        holder.filterTitle.text = child.name
        // The checkbox is set on every bind, so a recycled row shows this trademark's selection
        // rather than the previous one's.
        holder.filterCheckBox.isChecked =  child.isSelected

    }






    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        val filterTitle : TextView
        val filterCheckBox : AppCompatCheckBox

        init {
            filterTitle = itemView.findViewById(R.id.filterTitle)
            filterCheckBox = itemView.findViewById(R.id.filterCheckBox)

        }
    }

}
