/*
 * Gson model of products grouped by classification: a success flag, errors and a list of groups,
 * each with an id, a name and its own ProductItems list.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClassificationsModel {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    @SerializedName("ClassificationsProduct")
    @Expose
    private List<ClassificationsProduct> classificationsProduct = null;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public List<ClassificationsProduct> getClassificationsProduct() {
        return classificationsProduct;
    }

    public class ClassificationsProduct {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;
        /**
         * The same ProductItems type that AddToBasketPager builds its pages from; null when a
         * group has no ProductItems key.
         */
        @SerializedName("ProductItems")
        @Expose
        private List<ProductItems> productItems = null;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<ProductItems> getProductItems() {
            return productItems;
        }
    }
}
