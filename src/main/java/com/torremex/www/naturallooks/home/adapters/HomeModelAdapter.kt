/*
 * Builds the home screen list from one HomeModel: position 0 is a search field that opens the
 * product search screen, position 1 is a horizontal slider of homeSliders, and each later position
 * shows one entry of merchantBrands.brandModel. getItemViewType compares the position with the
 * type constants, so each constant is also the position of its row. onCreateViewHolder sizes the
 * slider and brand rows from the screen width, and onBindViewHolder hands each holder its part of
 * the model. The sliderSetUp flag belongs to the adapter, so the slider's indicator, snap helper
 * and auto-advance timer are attached only on its first binding. Brand rows open PagerActivity
 * with the brand id.
 */
package com.torremex.www.naturallooks.home.adapters

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.torremex.www.naturallooks.R
import com.torremex.www.naturallooks.items.HomeModel
import com.torremex.www.naturallooks.items.HomeSlider
import com.torremex.www.naturallooks.items.MerchantBrands
import com.torremex.www.naturallooks.ordering.SearchProductsActivity
import com.torremex.www.naturallooks.products.PagerActivity
import com.torremex.www.naturallooks.utils.CirclePagerIndicatorDecoration
import com.torremex.www.naturallooks.utils.ScrollingLinearLayoutManager
import com.torremex.www.naturallooks.utils.UtilityHelper
import com.squareup.picasso.Picasso

class HomeModelAdapter(private val context: Context, private val parents: HomeModel) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays true for the rest of the adapter's life once setSliderDetails sets it, so later
     * bindings of the slider row replace only its layout manager and adapter.
     */
    var sliderSetUp: Boolean = false
    /**
     * Zero serves both as the search row's view type and as its position, and the private setter
     * keeps other classes from changing it.
     */
    var TYPE_SEARCH = 0
        private set
    val TYPE_SLIDER = 1
    val TYPE_BRANDS = 2

    /**
     * Position 0 maps to the search type and 1 to the slider type, and every other position maps
     * to the brands type. For example, position 5 gives TYPE_BRANDS.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            TYPE_SEARCH -> TYPE_SEARCH
            TYPE_SLIDER -> TYPE_SLIDER
            else -> TYPE_BRANDS
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (viewType == TYPE_SEARCH) {
            val view = LayoutInflater.from(context).inflate(R.layout.home_search, parent, false)
            return SearchHolder(view)
        } else if (viewType == TYPE_SLIDER) {
            val view = LayoutInflater.from(context).inflate(R.layout.items_parent_slider, parent, false)

            // Row height is half the screen width. On a screen 1080 px wide, the slider row is 540
            // px high.
            val width = UtilityHelper.getScreenWidth()
            val height = width / 2
            view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height)
            return SliderHolder(view)

        } else {
            // Each brand row gets the same full-width, half-screen-width size as the slider row.
            val view = LayoutInflater.from(context).inflate(R.layout.brands_items, parent, false)

            val width = UtilityHelper.getScreenWidth()
            val height = width / 2
            view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height)

            return BrandsHolder(view)
        }


    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_SEARCH) {
            val holder = holder as SearchHolder

            holder.setSearch()
        } else if (getItemViewType(position) == TYPE_SLIDER) {
            // With no sliders, the holder is returned from without being bound.
            if (parents.homeSliders.isNullOrEmpty()) return
            val holder = holder as SliderHolder
            holder.setSliderDetails(parents.homeSliders)

        } else {
            // With no brands, getItemCount returns 2, so no brand position reaches this branch.
            if (parents.merchantBrands == null || parents.merchantBrands.brandModel.isNullOrEmpty()) return
            val holder = holder as BrandsHolder
            holder.setBrandsDetails(parents.merchantBrands)


        }

    }

    // Search row and slider row come first, followed by one row per brand
    override fun getItemCount(): Int {

        if (parents.merchantBrands == null || parents.merchantBrands.brandModel.isNullOrEmpty()) return 2
        else
            return 2 + parents.merchantBrands.brandModel.size


    }

    inner class SearchHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val searchEdit: EditText = itemView.findViewById(R.id.searchEdit)


        fun setSearch() {

            // Tapping the field only opens SearchProductsActivity, so the field serves as an entry
            // point to that screen.
            searchEdit.setOnClickListener {

                context.startActivity(Intent(context, SearchProductsActivity::class.java))
            }


        }
    }

    inner class BrandsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        private val brandImage: ImageView = itemView.findViewById(R.id.brandImage)
        private val brandTitle: TextView = itemView.findViewById(R.id.brandTitle)

        fun setBrandsDetails(merchantBrands: MerchantBrands) {


            // Subtracting 2 skips the search and slider rows. Position 2 shows brand 0, and
            // position 5 shows brand 3.
            val model = merchantBrands.brandModel[adapterPosition-2]


            // An empty title is set explicitly so that a recycled row does not keep the previous
            // brand's name.
            if (model.name.isNullOrEmpty()) {

                brandTitle.text = ""
            } else {


                brandTitle.text = model.name
            }
            // Without a URL the placeholder is loaded directly; with one, it shows while the image
            // loads. fit().centerCrop() scales the image to the ImageView's measured size.
            if (model.imageUrl.isNullOrEmpty()) {
                Picasso.get().load(R.drawable.place_holder).fit().centerCrop()
                    .into(brandImage)
            } else {
                Picasso.get().load(model.imageUrl)
                    .placeholder(R.drawable.place_holder).fit().centerCrop()
                    .into(brandImage)


            }
            // The listener holds this binding's model, so a tap opens PagerActivity as a root page
            // with that brand's id.
            itemView.setOnClickListener {
                val intent = Intent(context, PagerActivity::class.java)
                intent.putExtra("isRoot", true)
                intent.putExtra("id", model.id)
                Log.e("BrandId","BrandId="+model.id)
                context.startActivity(intent)
            }
        }
    }

    inner class SliderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        private val rvSlider: RecyclerView = itemView.findViewById(R.id.rv_slider)

        fun setSliderDetails(sliders: List<HomeSlider>) {


            if (sliders.isNotEmpty()) {

                rvSlider.visibility = View.VISIBLE
                val linearLayoutManager =
                    ScrollingLinearLayoutManager(rvSlider.context, LinearLayoutManager.HORIZONTAL, false, 3000)

                rvSlider.layoutManager = linearLayoutManager
                // The slider's adapter gets parents.homeSliders, the same list that
                // onBindViewHolder passes in as sliders.
                val sliderAdapter = SliderAdapter(
                    rvSlider.context,
                    parents.homeSliders
                )
                rvSlider.adapter = sliderAdapter

                // The decoration, snap helper and timer are added only once; otherwise each
                // rebinding would stack another indicator and start another timer on the same
                // slider.
                if (!sliderSetUp) {
                    val decoration =
                        CirclePagerIndicatorDecoration()


                    rvSlider.addItemDecoration(decoration)

                    val helper = LinearSnapHelper()
                    helper.attachToRecyclerView(rvSlider)
                    // Auto-advance the slider every 2.5 seconds, wrapping back to the start.
                    // Posted on the slider itself, so the ticks wait while it is off the window
                    // and end with it once its screen is gone.
                    rvSlider.postDelayed(object : Runnable {
                        // The runnable keeps the count itself, so it does not follow swipes the
                        // user makes by hand.
                        var count = 0

                        override fun run() {
                            // The count rises by one on each tick until it reaches the last slide,
                            // then resets to 0. With 3 sliders it scrolls to 1, 2, then 0.
                            if (count < parents.homeSliders.size - 1) {
                                rvSlider.scrollToPosition(++count)

                                rvSlider.postDelayed(this, 2500)
                            } else {
                                count = 0
                                rvSlider.scrollToPosition(count)

                                rvSlider.postDelayed(this, 2500)


                            }
                        }
                    }, 2500)
                    sliderSetUp = true
                }
            } else {
                // Hides the slider when the list is empty.
                rvSlider.visibility = View.GONE
            }

        }
    }


}
