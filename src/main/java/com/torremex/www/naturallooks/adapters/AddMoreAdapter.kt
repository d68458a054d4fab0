/*
 * Renders products as fixed-width cards showing the name, a tax-inclusive price and a
 * Picasso-loaded image. The list, context and tax rate are fixed at construction.
 * onCreateViewHolder sizes each card from the screen width, and onBindViewHolder fills it from the
 * item at that position.
 */
package com.torremex.www.naturallooks.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torremex.www.naturallooks.R
import com.torremex.www.naturallooks.items.ProductItems
import com.torremex.www.naturallooks.utils.UtilityHelper
import com.squareup.picasso.Picasso

class AddMoreAdapter(
    private val items: List<ProductItems>,
    private val context: Context,
    private val tax : Double

) : RecyclerView.Adapter<AddMoreAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.recycler_item, parent, false)
        // About 2.3 cards fit across the screen; for example, a width of 1080 gives 1080 / 2.3 =
        // 469.56, which toInt() truncates to 469.
        val width =UtilityHelper.getScreenWidth() / 2.3
        root.layoutParams = RecyclerView.LayoutParams(width.toInt(), RecyclerView.LayoutParams.WRAP_CONTENT)
        return MyViewHolder(root)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item=items[position]
        holder.productTitle.text = item.name

        val itemPrices= item.productItemPrices
        // Only the first price entry is shown. With no prices the text is cleared, so a recycled
        // card does not keep the previous product's price.
        if (itemPrices!=null && itemPrices.size>0) {
            // tax is applied as a fraction: a price of 100 with tax 0.16 gives 100 + 16 = 116
            // before UtilityHelper.round. The currency name comes before the amount.
            holder.priceHeaderTxt.text = "${itemPrices[0].currancyDisplayName} ${
                UtilityHelper.round(itemPrices[0].price +  itemPrices[0].price*tax)
            }"
        } else
            holder.priceHeaderTxt.text = ""

        val image = item.imageUrl
        if (!image.isNullOrEmpty())
            // Both branches resize to 300x300 with centerInside, so a photo and the placeholder
            // fit the same box and keep their aspect ratio.
            Picasso.get().load(item.imageUrl).centerInside().resize(300,300).into(holder.productImage)
        else
            Picasso.get().load(R.drawable.place_holder).centerInside().resize(300,300).into(holder.productImage)
    }

    override fun getItemCount(): Int {
       return items.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
         val productImage : ImageView

         val productTitle : TextView

         val priceHeaderTxt : TextView


        init {
            productImage = itemView.findViewById(R.id.productImage)
            productTitle = itemView.findViewById(R.id.productTitle)
            priceHeaderTxt = itemView.findViewById(R.id.priceHeaderTxt)


        }
    }
}
