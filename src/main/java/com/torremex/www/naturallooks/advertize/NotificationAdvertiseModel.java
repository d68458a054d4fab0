/*
 * Gson-mapped reply holding a brand, a category and a product payload, plus an error object and a
 * success flag; the accessors only read and write these fields.
 */
package com.torremex.www.naturallooks.advertize;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.naturallooks.items.AddToBasketNetworkItems;
import com.torremex.www.naturallooks.items.BrandModel;
import com.torremex.www.naturallooks.items.CategoriesItems;
import com.torremex.www.naturallooks.items.Errors;

public class NotificationAdvertiseModel {
    @SerializedName("BrandModel")
    @Expose
    private BrandModel brandModel;
    /**
     * CategoryModel is a nested type of CategoriesItems, not a top-level class.
     */
    @SerializedName("CategoryModel")
    @Expose
    private CategoriesItems.CategoryModel categoryModel;
    @SerializedName("ProductItemModel")
    @Expose
    private AddToBasketNetworkItems productItemModel;
    @SerializedName("Errors")
    @Expose
    private Errors errors;
    /**
     * A boxed Boolean, so it stays null when the key is absent from the JSON instead of defaulting
     * to false.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;

    public BrandModel getBrandModel() {
        return brandModel;
    }

    public void setBrandModel(BrandModel brandModel) {
        this.brandModel = brandModel;
    }

    public CategoriesItems.CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(CategoriesItems.CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }

    public AddToBasketNetworkItems getProductItemModel() {
        return productItemModel;
    }

    public void setProductItemModel(AddToBasketNetworkItems productItemModel) {
        this.productItemModel = productItemModel;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public Errors getErrors() {
        return errors;
    }

    public void setErrors(Errors errors) {
        this.errors = errors;
    }
}
