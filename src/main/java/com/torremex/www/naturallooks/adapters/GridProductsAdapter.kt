/*
 * Shows products as cards in either a grid or a horizontal strip. Each card has an image, name,
 * price with an optional struck-through offer, and a quick-add icon. Tapping a card opens
 * AddItemsToBasket with the product's name, id and image URL. Tapping the add icon hands the whole
 * product to the OnAddItems listener. isGrid is read only when a view is created, so it sets the
 * card width for every row.
 */
package com.torremex.www.naturallooks.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torremex.www.naturallooks.R
import com.torremex.www.naturallooks.addToBasket.AddItemsToBasket
import com.torremex.www.naturallooks.items.ProductItems
import com.torremex.www.naturallooks.products.OnAddItems
import com.torremex.www.naturallooks.utils.UtilityHelper
import com.squareup.picasso.Picasso

import io.github.inflationx.calligraphy3.TypefaceUtils

class GridProductsAdapter(
        private val context: Context,
        private val  items: List<ProductItems>,
        private val isGrid: Boolean,
        private val listener : OnAddItems

    ) : RecyclerView.Adapter<GridProductsAdapter.SpecialViewHolder>() {

   override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): SpecialViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.grid_products_items,
                parent,
                false
        )
        // In grid mode the layout's own params stay in place. Otherwise each card is screen width
        // / 2.8 wide, for example 1080 / 2.8 = 385.7, truncated to 385, and fills the parent's
        // height.
        if (!isGrid) {
            val width = UtilityHelper.getScreenWidth()/2.8

            val param = RecyclerView.LayoutParams(
                    width.toInt(),
                    ViewGroup.LayoutParams.MATCH_PARENT
            )

            view.layoutParams = param
        }
        return SpecialViewHolder(view)

    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: SpecialViewHolder, position: Int) {

       val model = items[position]


        // A remote image is capped at 500x500 but never enlarged, because of onlyScaleDown, and a
        // failed load falls back to the placeholder. With no URL the placeholder is drawn at
        // 300x300.
        if (!model.imageUrl.isNullOrEmpty())
            Picasso.get().load(model.imageUrl).resize(500,500).onlyScaleDown().centerInside().error(R.drawable.place_holder).into(holder.productImage)
        else
            Picasso.get().load(R.drawable.place_holder).resize(300,300).into(holder.productImage)



        holder.productTitle.text = model.name
        holder.addIcon.visibility = View.VISIBLE

        // The add icon stays visible only if the product has no options, allows online ordering
        // and is in stock. For example, hasOptions=false, hasOnlineOrdering=true and
        // isOutOfStock=false keeps it; any other combination hides it.
        if ( !(!model.hasOptions && model.hasOnlineOrdering && !model.isOutOfStock)
        ){
            holder.addIcon.visibility = View.GONE
        }else{
            holder.addIcon.visibility = View.VISIBLE
        }

       val itemPrices=  model.productItemPrices
        if (itemPrices!=null && itemPrices.size>0) {
            // More than one price entry also hides the icon, even if the check above kept it, so
            // quick-add appears only for single-priced products.
            if (itemPrices.size>1){
                holder.addIcon.visibility = View.GONE
            }
            // A price of exactly 0.0 is hidden with INVISIBLE, which keeps its space so the card
            // layout does not shift.
            if (itemPrices[0].price == 0.0)
                holder.priceText.visibility = View.INVISIBLE
            else
                holder.priceText.visibility = View.VISIBLE

            // The raw first price is shown with the amount before the currency name; no tax is
            // applied here.
            holder.priceText.text = "${itemPrices[0].price.toString()} ${itemPrices[0].currancyDisplayName}"
            val offerPrice= itemPrices[0].offerPrice
            // Any offerPrice above zero counts as a discount: the regular price is struck through
            // and the offer is shown beside it in the medium font.
            if (offerPrice>0) {
                // Adds the strike-through flag and keeps the text's other paint flags.
                holder.priceText.paintFlags = holder.priceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                holder.offerPriceText.text = "${itemPrices[0].offerPrice.toString()} ${itemPrices[0].currancyDisplayName}"
                holder.offerPriceText.visibility = View.VISIBLE
                holder.offerPriceText.typeface = TypefaceUtils.load(context.assets,"fonts/pfdintextuniversal-medium.otf")
            }else {
                holder.priceText.typeface = TypefaceUtils.load(context.assets,"fonts/pfdintextuniversal-medium.otf")
                holder.offerPriceText.visibility = View.INVISIBLE
                // Removes only the strike-through bit from the price text, which a recycled row
                // may still carry, and keeps its other flags.
                holder.priceText.paintFlags =
                    holder.priceText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }

        } else {
            // No price to show or to quick-add: a recycled row keeps nothing of the product before.
            holder.addIcon.visibility = View.GONE
            holder.priceText.visibility = View.INVISIBLE
            holder.offerPriceText.visibility = View.INVISIBLE
        }

        // The extras "Title", "id" and "UrlImage" carry the product's name, id and image URL to
        // AddItemsToBasket.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, AddItemsToBasket::class.java)
            intent.putExtra("Title", model.name)
            intent.putExtra("id", model.id)
            intent.putExtra("UrlImage", model.imageUrl)
            context.startActivity(intent)
        }
        holder.addIcon.setOnClickListener {
            listener.onAddItemToCart(model)
        }
    }

    inner class SpecialViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView ) {
        val productImage : ImageView
        val addIcon : ImageView
        val productTitle : TextView
        val priceText : TextView
        val offerPriceText : TextView

        init {
            productImage = itemView.findViewById(R.id.productImage)
            addIcon = itemView.findViewById(R.id.addIcon)
            productTitle = itemView.findViewById(R.id.productTitle)
            priceText = itemView.findViewById(R.id.priceText)
            offerPriceText = itemView.findViewById(R.id.offerPriceText)

        }
    }
}
