/*
 * Callback that receives one ProductItems to add to the cart.
 */
package com.torremex.www.naturallooks.products;

import com.torremex.www.naturallooks.items.ProductItems;

public interface OnAddItems {
    void onAddItemToCart(ProductItems productItems);
}
