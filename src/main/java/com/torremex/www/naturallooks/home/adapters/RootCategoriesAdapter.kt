/*
 * Shows root categories as fixed-size tiles, each with a background image and a name. The tile
 * size is worked out once from the screen width and applied to every inflated view. Selected
 * categories are drawn fully opaque and the rest at half opacity. A long press opens PagerActivity
 * with the tile's position.
 */
package com.torremex.www.naturallooks.home.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torremex.www.naturallooks.R
import com.torremex.www.naturallooks.items.RootCategory
import com.torremex.www.naturallooks.products.PagerActivity
import com.torremex.www.naturallooks.utils.UtilityHelper
import com.squareup.picasso.Picasso

class RootCategoriesAdapter(
    private val context: Context,
    private var items: List<RootCategory>
) : RecyclerView.Adapter<RootCategoriesAdapter.MyViewHolder>() {
    private var itemWidth: Int = UtilityHelper.getScreenWidth()
    private val itemHeight: Int
    init {
        // Dividing by 3.2 leaves room for three tiles and part of a fourth. A 1080 px screen gives
        // tiles 337 px wide and 168 px high.
        itemWidth = (itemWidth.toDouble()/3.2).toInt()
        itemHeight = itemWidth / 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.items_root_category, parent, false)
        v.layoutParams = RecyclerView.LayoutParams(itemWidth, itemHeight)
        return MyViewHolder(v)
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = items[position]
        // Without an image URL, the tile is filled with the gray color resource, which also serves
        // as the placeholder while a URL loads.
        if (item.backgroundImageUrl == null || item.backgroundImageUrl.isNullOrEmpty()) {
            Picasso.get().load(R.color.gray_75)
                .into(holder.rootImage)
        } else {

            Picasso.get().load(item.backgroundImageUrl)
                .placeholder(R.color.gray_75)
                .into(holder.rootImage)


        }
        // Alpha is reset on every bind before the selection check, so a recycled view does not
        // keep full opacity from a selected item.
        holder.itemView.alpha = 0.5f
        if (item.isSelected)
            holder.itemView.alpha = 1f
        if(item.name!=null)
            holder.rootText.text = item.name
        else
            holder.rootText.text = ""
        // Passes the position captured at bind time. Returning false reports the long click as not
        // consumed.
        holder.itemView.setOnLongClickListener {
            val i = Intent(context, PagerActivity::class.java)
            i.putExtra("position", position)
            context.startActivity(i)
            return@setOnLongClickListener false
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }


    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {


        val rootImage: ImageView = view.findViewById(R.id.rootImage)

        val rootText: TextView = view.findViewById(R.id.rootText)

    }


}
