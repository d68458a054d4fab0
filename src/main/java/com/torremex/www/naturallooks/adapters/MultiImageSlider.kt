/*
 * Shows a product's images as a list of full-width slides, each two-thirds of the screen width
 * tall. Tapping a slide that has a URL opens ImageActivity with the product name and that image's
 * URL. On Lollipop and later it uses a shared-element transition from the tapped view.
 */
package com.torremex.www.naturallooks.adapters

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.RecyclerView

import com.torremex.www.naturallooks.ImageActivity
import com.torremex.www.naturallooks.R
import com.torremex.www.naturallooks.items.AddToBasketNetworkItems
import com.torremex.www.naturallooks.utils.UtilityHelper
import com.squareup.picasso.Picasso

/**
 * An Activity, not a plain Context, is required because makeSceneTransitionAnimation takes the
 * activity that starts the transition.
 */
class MultiImageSlider (
    private val context: Activity,
    private val name : String,
    private val children: List<AddToBasketNetworkItems.ProductItemImageModel>
) : RecyclerView.Adapter<MultiImageSlider.MultiImageViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiImageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.image_product_list,
            parent,
            false
        )

        val width = UtilityHelper.getScreenWidth()
        // Slide height is screen width / 1.5; a width of 1080 gives 720.
        val param = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(width/1.5).toInt())

        view.layoutParams= param
        return MultiImageViewHolder(view)
    }

    override fun getItemCount(): Int {
       return children.size
    }

    override fun onBindViewHolder(holder: MultiImageViewHolder, position: Int) {
       val child = children[position]
      if (!child.url.isNullOrEmpty())
        // Both branches use the same 500x500 scale-down-only sizing, so the image and the
        // placeholder occupy the same box.
        Picasso.get().load(child.url).error(R.drawable.place_holder).resize(500,500).onlyScaleDown().centerInside().into(holder.productImage)
       else
           Picasso.get().load(R.drawable.place_holder).resize(500,500).onlyScaleDown().centerInside().into(holder.productImage)

        holder.productImage.setOnClickListener {
            // A slide without a URL shows the placeholder and ignores taps.
            if (!child.url.isNullOrEmpty()) {
                val intent = Intent(context, ImageActivity::class.java)
                intent.putExtra("Title", name)
                intent.putExtra("ImageURL", child.url)
                // FromCheckOut is false because the viewer is opened from this gallery.
                intent.putExtra("FromCheckOut", false)
                // Scene transitions need API 21. The view is paired under the transition name
                // "image", and older devices start the activity with no animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(context, holder.productImage, "image")
                    context.startActivity(intent, options.toBundle())
                }else
                    context.startActivity(intent)

            }
        }
    }

    inner class MultiImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        val productImage : ImageView

        init {
            productImage = itemView.findViewById(R.id.productImage)
        }
    }
}
