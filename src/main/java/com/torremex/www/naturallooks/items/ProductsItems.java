/*
 * Maps a product list reply that can carry its items in two places: top-level "ProductItems" and
 * "TotalNumberofResult", or the same kind of data nested under "Data". Whichever shape the JSON
 * does not use stays null, and this class does not copy one into the other, so callers must read
 * the one their reply fills.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductsItems {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    @SerializedName("ProductItems")
    @Expose
    private List<ProductItems> productItems = null;
    /**
     * Key spelled "TotalNumberofResult" with a lowercase o, while Data uses "TotalNumberOfResult";
     * each must match the JSON exactly.
     */
    @SerializedName("TotalNumberofResult")
    @Expose
    private Integer totalNumberofResult;
    @SerializedName("Tax")
    @Expose
    private Double tax;
    @SerializedName("Data")
    @Expose
    private Data data;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    /**
     * These setters let a caller change the top-level flag, list and count after parsing; Data has
     * no setters.
     */
    public void setIsSucceeded(Boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public List<ProductItems> getProductItems() {
        return productItems;
    }

    public void setProductItems(List<ProductItems> productItems) {
        this.productItems = productItems;
    }

    public Integer getTotalNumberofResult() {
        return totalNumberofResult;
    }

    public void setTotalNumberofResult(Integer totalNumberofResult) {
        this.totalNumberofResult = totalNumberofResult;
    }

    public Double getTax() {
        return tax;
    }

    public Data getData() {
        return data;
    }

    public class Data {

        @SerializedName("TotalNumberOfResult")
        @Expose
        private Integer totalNumberOfResult;
        @SerializedName("ProductItems")
        @Expose
        private List<ProductItems> productItems = null;

        public Integer getTotalNumberOfResult() {
            return totalNumberOfResult;
        }

        public List<ProductItems> getProductItems() {
            return productItems;
        }
    }
}
