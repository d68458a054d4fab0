/*
 * Gson model holding just a product name; AddOrderPayfortModel uses it for both its unavailable
 * and out-of-stock lists.
 */
package com.torremex.www.naturallooks.payfortModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UnavailableItem {

    @SerializedName("ProductName")
    @Expose
    private String productName;

    public String getProductName() {
        return productName;
    }
}
