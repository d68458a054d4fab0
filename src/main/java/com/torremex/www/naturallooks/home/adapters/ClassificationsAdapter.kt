/*
 * Shows one row per classification in a ClassificationsModel, each row a titled header over a
 * horizontal product list backed by GridProductsAdapter. The row count comes from
 * classificationsProduct, and binding passes the entry's products, name and id to
 * ProductsHolder.setProductsDetails. The holder alternates header colors by row position, wires
 * the "see more" link to open ItemsListActivity for that classification, and collapses the title,
 * list and link when the classification has no products. The OnAddItems listener is handed
 * unchanged to every nested product adapter.
 */
package com.torremex.www.naturallooks.home.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torremex.www.naturallooks.R
import com.torremex.www.naturallooks.adapters.GridProductsAdapter
import com.torremex.www.naturallooks.items.ClassificationsModel
import com.torremex.www.naturallooks.items.ProductItems
import com.torremex.www.naturallooks.ordering.ItemsListActivity
import com.torremex.www.naturallooks.products.OnAddItems

class ClassificationsAdapter(
    val context: Context,
    private val parents: ClassificationsModel,
    private val listener: OnAddItems
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * On create view holder.
     *
     * @param parent the parent
     * @param viewType the view type
     * @return the `ProductsHolder`
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ProductsHolder(
            LayoutInflater.from(context).inflate(R.layout.items_parent_products, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding is skipped when the classification list is null or empty; otherwise the entry at
        // this position supplies the products, the title and the classification id.
        if (parents.classificationsProduct != null && !parents.classificationsProduct.isEmpty())
            (holder as ProductsHolder).setProductsDetails(
                parents.classificationsProduct[position].productItems,
                parents.classificationsProduct[position].name, parents.classificationsProduct[position].id
            )

    }

    override fun getItemCount(): Int {
        return parents.classificationsProduct.size
    }

    // holds one classification row with its horizontal product list
    inner class ProductsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val productsTitle: TextView = itemView.findViewById(R.id.productsTitle)
        private val rvProducts: RecyclerView = itemView.findViewById(R.id.rv_products)
        private val seeMore: TextView = itemView.findViewById(R.id.seeMore)
        private val classificationHeader: RelativeLayout = itemView.findViewById(R.id.classificationHeader)
        fun setProductsDetails(products: List<ProductItems>, titleString: String, classificationId: Int) {
            if (products.isNotEmpty()) {
                // Header colors alternate by adapter position: rows 0 and 2 get colorPrimary, rows
                // 1 and 3 get colorAccent.
                if (adapterPosition%2==0)
                {
                    classificationHeader.setBackgroundResource(R.color.colorPrimary)
                }else if (adapterPosition%2==1)
                {
                    classificationHeader.setBackgroundResource(R.color.colorAccent)
                }
                // Visibility is set back to VISIBLE because a recycled holder may have been
                // collapsed by the empty branch below.
                rvProducts.visibility = View.VISIBLE
                productsTitle.visibility = View.VISIBLE
                seeMore.visibility = View.VISIBLE
                productsTitle.text = titleString
                // A new horizontal layout manager and a new GridProductsAdapter are built on every
                // bind, with the false flag and the shared listener passed as they stand.
                rvProducts.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                rvProducts.adapter = GridProductsAdapter(rvProducts.context, products,false, listener)
                // The click handler captures this bind's title and classificationId and sends them
                // as the "Title" and "classificationId" extras, with "id" always set to 0.
                seeMore.setOnClickListener {
                    val intent = Intent(context, ItemsListActivity::class.java)
                    intent.putExtra(
                        "Title",
                        titleString
                    )
                    intent.putExtra("id", 0)
                    intent.putExtra("classificationId", classificationId)
                    context.startActivity(intent)
                }
            } else {
                // With no products, the title, list and link are collapsed so the row takes no
                // space.
                rvProducts.visibility = View.GONE
                productsTitle.visibility = View.GONE
                seeMore.visibility = View.GONE

            }
        }

    }

}
