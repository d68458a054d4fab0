/*
 * Maps a reply made of a success flag, an error list, a list of slider entries and a
 * MerchantBrands wrapper whose BrandModel list holds the brands. Every field is boxed or an
 * object, so a key missing from the JSON leaves its getter returning null.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeModel {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    @SerializedName("HomeSliders")
    @Expose
    private List<HomeSlider> homeSliders = null;
    @SerializedName("MerchantBrands")
    @Expose
    private MerchantBrands merchantBrands;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public List<HomeSlider> getHomeSliders() {
        return homeSliders;
    }

    public MerchantBrands getMerchantBrands() {
        return merchantBrands;
    }
}
