/*
 * Wraps the "BrandModel" JSON array as a list of BrandModel objects; getBrandModel returns null
 * when the key is absent.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MerchantBrands {

    @SerializedName("BrandModel")
    @Expose
    private List<BrandModel> brandModel = null;

    public List<BrandModel> getBrandModel() {
        return brandModel;
    }
}
