/*
 * Gson model of an advertising response: a boxed success flag and one Data object with the
 * product, category and brand ids the ad points to and its list of image URLs.
 */
package com.torremex.www.naturallooks.advertize;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdvertizingModel {

    /**
     * Boxed, so a missing IsSucceeded reads as null rather than false.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Data")
    @Expose
    private Data data;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public Data getData() {
        return data;
    }

    public class Data {

        @SerializedName("ProductId")
        @Expose
        private Integer productId;
        @SerializedName("CategoryId")
        @Expose
        private Integer categoryId;
        @SerializedName("BrandId")
        @Expose
        private Integer brandId;
        /**
         * Null when the JSON has no Images key, so callers must check before iterating.
         */
        @SerializedName("Images")
        @Expose
        private List<Image> images = null;

        public Integer getProductId() {
            return productId;
        }

        public Integer getCategoryId() {
            return categoryId;
        }

        public Integer getBrandId() {
            return brandId;
        }

        public List<Image> getImages() {
            return images;
        }
    }

    public class Image {

        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
