/*
 * Gson model of order rating categories: a list of entries, each with an id and a description from
 * the response. Each entry also has a rate field that the client fills through setRate. The list
 * starts as null and stays null when the key is absent.
 */
package com.torremex.www.naturallooks.rateing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RateCategoriesModel {

    @SerializedName("OrderRateCategoryList")
    @Expose
    private List<OrderRateCategoryList> orderRateCategoryList = null;

    public List<OrderRateCategoryList> getOrderRateCategoryList() {
        return orderRateCategoryList;
    }

    public class OrderRateCategoryList {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Description")
        @Expose
        private String description;
        private float rate;

        public Integer getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }

        public float getRate() {
            return rate;
        }

        public void setRate(float rate) {
            this.rate = rate;
        }
    }
}
