/*
 * Shows a mixed list in which RootCategory entries render as category headers and all other
 * entries render as product rows. getItemViewType picks the layout from each entry's type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the entry back to
 * RootCategory or ProductItems for that holder's bind. Product rows size their image from the
 * screen width, show the base price and the offer price with the constructor's tax rate added,
 * load the image with Picasso, and open AddItemsToBasket on tap.
 */
package com.torremex.www.naturallooks.home.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torremex.www.naturallooks.R
import com.torremex.www.naturallooks.addToBasket.AddItemsToBasket
import com.torremex.www.naturallooks.items.ProductItems
import com.torremex.www.naturallooks.items.RootCategory
import com.torremex.www.naturallooks.utils.UtilityHelper
import com.squareup.picasso.Picasso

/**
 * tax is a fraction of the price, so 0.16 adds 16 percent to each shown price.
 */
class HomeAdapter(
    private val itemsGroup: List<HomeRecyclerModel>,
    private val context: Context, private val tax: Double
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_ITEM = 1
    }
    override fun getItemViewType(position: Int): Int {
        return if (isPositionHeader(position)) VIEW_TYPE_HEADER else VIEW_TYPE_ITEM
    }

    /**
     * An entry is a header only when it is a RootCategory; every other entry is later cast to
     * ProductItems, so the list may hold only these two types.
     */
    private fun isPositionHeader(position: Int): Boolean {
        return itemsGroup[position] is RootCategory
    }

    override fun getItemCount(): Int {
        return itemsGroup.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        lateinit var viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            VIEW_TYPE_HEADER -> {
                val headerView = inflater.inflate(R.layout.products_header, parent, false)
                viewHolder = HeaderVH(headerView)
            }
            else -> {
                val productView = inflater.inflate(R.layout.product_item_header, parent, false)
                viewHolder = ProductsViewHolder(productView)
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ProductsViewHolder -> {
                // This cast matches getItemViewType, since only non-RootCategory entries receive a
                // ProductsViewHolder.
                holder.bind(context, itemsGroup[position] as ProductItems, tax)
            }
            is HeaderVH -> {
                holder.bind((itemsGroup[position] as RootCategory).name)
            }
        }
    }

    // holds one product row
    inner class ProductsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val productTitle: TextView = itemView.findViewById(R.id.productTitle)
        private val productImage: ImageView = itemView.findViewById(R.id.productImage)
        private val productPrice: TextView = itemView.findViewById(R.id.productPrice)
        private val productOfferPrice: TextView = itemView.findViewById(R.id.productOfferPrice)
        private val productDescription: TextView = itemView.findViewById(R.id.productDescription)
        fun bind(context: Context, products: ProductItems, tax: Double) {
            // The image width is half of UtilityHelper.getScreenWidth() and its height is that
            // width divided by 1.5, so a width of 1080 gives a 540 by 360 image.
            val size = UtilityHelper.getScreenWidth() / 2
            val params = RelativeLayout.LayoutParams(
                size, (size / 1.5).toInt()
            )
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            // setMargins takes pixels, so these 5-pixel margins do not scale with screen density.
            params.setMargins(5, 5, 5, 5)
            productImage.layoutParams = params
            productTitle.text = products.name
            // A null or empty description is replaced by empty text so a recycled row does not
            // keep an earlier description.
            if (products.description != null && products.description?.isEmpty() == false)
                productDescription.text = products.description
            else
                productDescription.text = ""
            // The offer price starts hidden on each bind and is shown again only when the first
            // price entry has a positive offer price.
            productOfferPrice.visibility = View.GONE
            // Only the first price entry is used for both the base price and the offer price.
            if (products.productItemPrices != null && !products.productItemPrices.isEmpty() && products.productItemPrices.size > 0) {
                val price1: Double = products.productItemPrices[0].price
                // A base price of zero hides the price view instead of showing 0.
                if (price1 == 0.0)
                    productPrice.visibility = View.GONE
                else {
                    // The tax is added as price times (1 + tax): a price of 100 with a tax of 0.16
                    // becomes 116.0, which is rounded to 2 decimals and followed by the currency
                    // display name.
                    val price = price1 + tax * price1
                    val rounded = UtilityHelper.round(price, 2).toString() + " " + products.productItemPrices[0].currancyDisplayName
                    productPrice.text = rounded
                    productPrice.visibility = View.VISIBLE
                }
                // The offer price gets the same tax and rounding, so an offer of 80 with a tax of
                // 0.16 becomes 92.8.
                if (products.productItemPrices[0].offerPrice > 0) {
                    val price1: Double = products.productItemPrices[0].offerPrice
                    val price = price1 + tax * price1
                    val offerPrice =
                        UtilityHelper.round(price, 2).toString() + " " + products.productItemPrices[0].currancyDisplayName
                    productOfferPrice.text = offerPrice
                    productOfferPrice.visibility = View.VISIBLE
                }
            } else
                // No price entry: hidden like a zero price, so a recycled row shows no earlier price.
                productPrice.visibility = View.GONE

            // Load Product Image
            if (products.imageUrl != null && products.imageUrl?.isEmpty() == false) {
                // If the load fails, Picasso shows the placeholder drawable in its place.
                Picasso.get().load(products.imageUrl).error(R.drawable.place_holder)
                    .into(productImage)
            } else {
                // Without an image URL, the placeholder drawable is loaded directly.
                Picasso.get().load(R.drawable.place_holder)
                    .placeholder(R.drawable.place_holder).into(productImage)
            }
            // The click listener is set again on each bind so it captures this row's product, and
            // the product's name, id and image URL go to AddItemsToBasket as extras.
            itemView.setOnClickListener {
                val intent = Intent(context, AddItemsToBasket::class.java)
                intent.putExtra("Title", products.name)
                intent.putExtra("id", products.id)
                intent.putExtra("UrlImage", products.imageUrl)
                context.startActivity(intent)
            }
        }
    }

    inner class HeaderVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val categoryTitle: TextView = itemView.findViewById(R.id.categoryTitle)
        fun bind(name: String?) {
            // A null or empty category name shows empty text, so a recycled header does not keep
            // an earlier title.
            if (name.isNullOrEmpty()) {
                categoryTitle.text = ""
            } else {
                categoryTitle.text = name
            }
        }
    }
}
