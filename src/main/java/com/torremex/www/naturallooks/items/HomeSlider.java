/*
 * One slider entry read from JSON: an image URL, an assign-type number and three ids for a product
 * item, a category and a brand. All five are object types, so any key the reply leaves out reads
 * as null rather than 0, and callers must check before unboxing an id.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HomeSlider {

    @SerializedName("ImageUrl")
    @Expose
    private String imageUrl;
    @SerializedName("AssignTypeId")
    @Expose
    private Integer assignTypeId;
    @SerializedName("ProductItemId")
    @Expose
    private Integer productItemId;
    @SerializedName("CategoryId")
    @Expose
    private Integer categoryId;
    @SerializedName("BrandId")
    @Expose
    private Integer brandId;

    public String getImageUrl() {
        return imageUrl;
    }

    public Integer getAssignTypeId() {
        return assignTypeId;
    }

    public Integer getProductItemId() {
        return productItemId;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public Integer getBrandId() {
        return brandId;
    }
}
