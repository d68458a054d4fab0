/*
 * Maps one product from a JSON reply; as a HomeRecyclerModel it can be passed wherever that type
 * is expected. It carries ids, name, description, image, brand, option and stock flags, and a list
 * of price models reused from AddToBasketNetworkItems, with setters only for id, category id, name
 * and description.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.naturallooks.home.adapters.HomeRecyclerModel;

import java.util.List;

public class ProductItems extends HomeRecyclerModel {

    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("CategoryId")
    @Expose
    private Integer categoryId;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("Description")
    @Expose
    private String description;
    @SerializedName("ImageUrl")
    @Expose
    private String imageUrl;
    /**
     * Primitive int, unlike the boxed ids above: an absent "BrandId" leaves 0 instead of null, so
     * 0 cannot be told apart from a missing brand.
     */
    @SerializedName("BrandId")
    @Expose
    private int brandId;
    @SerializedName("BrandName")
    @Expose
    private String brandName;
    /**
     * Primitive, so a missing key reads as false; HasOnlineOrdering below is boxed and reads as
     * null instead.
     */
    @SerializedName("HasOptions")
    @Expose
    private boolean hasOptions;
    @SerializedName("HasOnlineOrdering")
    @Expose
    private Boolean hasOnlineOrdering;
    @SerializedName("OutOfStock")
    @Expose
    private boolean outOfStock;
    /**
     * Entries are AddToBasketNetworkItems.ProductItemPriceModel objects; null when the key is
     * absent.
     */
    @SerializedName("ProductItemPrices")
    @Expose
    private List<AddToBasketNetworkItems.ProductItemPriceModel> productItemPrices = null;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public boolean getHasOptions() {
        return hasOptions;
    }

    public Boolean getHasOnlineOrdering() {
        return hasOnlineOrdering;
    }

    public boolean isOutOfStock() {
        return outOfStock;
    }

    public List<AddToBasketNetworkItems.ProductItemPriceModel> getProductItemPrices() {
        return productItemPrices;
    }
}
