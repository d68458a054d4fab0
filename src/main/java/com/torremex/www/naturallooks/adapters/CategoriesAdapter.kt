/*
 * Shows categories as full-width tiles, each with a title over a background image. Tile height is
 * half the screen width. Tapping a tile starts PagerActivity and passes the tile's adapter
 * position, so the order of children decides which position each tile sends.
 */
package com.torremex.www.naturallooks.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torremex.www.naturallooks.R
import com.torremex.www.naturallooks.items.CategoriesItems
import com.torremex.www.naturallooks.products.PagerActivity
import com.torremex.www.naturallooks.utils.UtilityHelper
import com.squareup.picasso.Picasso

class CategoriesAdapter(
        private val context: Context,
        private val children: List<CategoriesItems.CategoryModel>
) : RecyclerView.Adapter<CategoriesAdapter.CategoreisViewHolder>() {

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): CategoreisViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.sub_categories_items,
                parent,
                false
        )
        // The screen width sets the tile height, so tiles keep the same shape on any screen; a
        // width of 1080 gives 540-pixel-high tiles.
        val width = UtilityHelper.getScreenWidth()

        val param = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                width / 2
        )
        view.layoutParams = param
        return CategoreisViewHolder(view)
    }

    override fun getItemCount(): Int {
        return children.size
    }

    override fun onBindViewHolder(holder: CategoreisViewHolder, position: Int) {


        val model = children[position]
        // A null or empty name gives a blank title. This also clears text left over from a
        // recycled tile.
        if ( !model.name.isNullOrEmpty()) {
            holder.categoryTitle.text = model.name

        }else
            holder.categoryTitle.text =""

        if ( !model.backgroundImageUrl.isNullOrEmpty()) {
            // fit() waits until the image view has been measured and scales the image to its
            // bounds, and centerCrop fills the tile by cropping. The placeholder shows while the
            // remote image loads.
            Picasso.get().load(model.backgroundImageUrl)
                .placeholder(R.drawable.place_holder).fit().centerCrop()
                .into(holder.categoryImage)

        }else
            Picasso.get().load(R.drawable.place_holder).fit().centerCrop().into(holder.categoryImage)



        // Each bind replaces the tile's listener. The position captured here is the one at bind
        // time, sent as the "position" extra.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, PagerActivity::class.java)
            intent.putExtra ("position",position)
            context.startActivity(intent)
        }
    }

    inner class CategoreisViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val categoryImage : ImageView
        val categoryTitle : TextView

        init {
            categoryImage = itemView.findViewById(R.id.categoryImage)
            categoryTitle = itemView.findViewById(R.id.categoryTitle)

        }
    }
}
