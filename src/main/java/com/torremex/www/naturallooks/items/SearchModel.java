/*
 * Maps a search reply to a success flag, a list of ProductItems and a count read from
 * "TotalNumberofResult"; unlike the other replies here it maps no Errors list, and a missing list
 * gives null.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchModel {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("ProductItems")
    @Expose
    private List<ProductItems> productItems = null;
    @SerializedName("TotalNumberofResult")
    @Expose
    private Integer totalNumberofResult;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<ProductItems> getProductItems() {
        return productItems;
    }

    public Integer getTotalNumberofResult() {
        return totalNumberofResult;
    }
}
