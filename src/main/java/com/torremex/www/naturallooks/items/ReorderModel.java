/*
 * Maps a reorder reply whose "Data" array holds ReorderItem entries, each a product line with
 * price and offer price, a price id and name, currency, brand and category, instructions,
 * quantity, totals and a list of ReorderOptionItem entries. Everything is read-only after parsing
 * and no value is derived here: totals such as ItemTotalPrice and NoneOfferTotalPrice come as
 * sent, not computed from price times quantity.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReorderModel {

    @SerializedName("Data")
    @Expose
    private List<ReorderItem> data = null;

    public List<ReorderItem> getData() {
        return data;
    }

    /**
     * Inner class; one instance per object in the Data array, with no logic beyond getters.
     */
    public class ReorderItem {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("Url")
        @Expose
        private String url;
        /**
         * Price and OfferPrice are separate values; neither is chosen or compared here, so a
         * caller decides which applies and must handle either being null.
         */
        @SerializedName("Price")
        @Expose
        private Double price;
        @SerializedName("OfferPrice")
        @Expose
        private Double offerPrice;
        /**
         * PriceId and PriceName identify one price entry alongside the numeric Price.
         */
        @SerializedName("PriceId")
        @Expose
        private Integer priceId;
        @SerializedName("PriceName")
        @Expose
        private String priceName;
        @SerializedName("CurrencyAbbreviation")
        @Expose
        private String currencyAbbreviation;
        @SerializedName("BrandId")
        @Expose
        private Integer brandId;
        @SerializedName("CategoryId")
        @Expose
        private Integer categoryId;
        @SerializedName("BrandName")
        @Expose
        private String brandName;
        @SerializedName("Instructions")
        @Expose
        private String instructions;
        /**
         * Boxed Integer; an absent quantity is null, not 0 or 1.
         */
        @SerializedName("Quantity")
        @Expose
        private Integer quantity;
        /**
         * Boxed Boolean, unlike the primitive hasOptions in ProductItems, so it can be null here.
         */
        @SerializedName("HasOptions")
        @Expose
        private Boolean hasOptions;
        @SerializedName("NoneOfferTotalPrice")
        @Expose
        private Double noneOfferTotalPrice;
        /**
         * The key "ItemTotalPrice" is mapped again in ReorderOptionItem, where it belongs to a
         * single option.
         */
        @SerializedName("ItemTotalPrice")
        @Expose
        private Double itemTotalPrice;
        /**
         * Null when the key is absent; entries use ReorderOptionItem below.
         */
        @SerializedName("ReorderOptionItems")
        @Expose
        private List<ReorderOptionItem> reorderOptionItems = null;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public Double getPrice() {
            return price;
        }

        public Double getOfferPrice() {
            return offerPrice;
        }

        public Integer getPriceId() {
            return priceId;
        }

        public String getPriceName() {
            return priceName;
        }

        public String getCurrencyAbbreviation() {
            return currencyAbbreviation;
        }

        public Integer getBrandId() {
            return brandId;
        }

        public Integer getCategoryId() {
            return categoryId;
        }

        public String getBrandName() {
            return brandName;
        }

        public String getInstructions() {
            return instructions;
        }

        public Integer getQuantity() {
            return quantity;
        }

        public Boolean getHasOptions() {
            return hasOptions;
        }

        public Double getNoneOfferTotalPrice() {
            return noneOfferTotalPrice;
        }

        public Double getItemTotalPrice() {
            return itemTotalPrice;
        }

        public List<ReorderOptionItem> getReorderOptionItems() {
            return reorderOptionItems;
        }
    }

    /**
     * One option of a reorder line: two id and name pairs, Id/Name and OptionId/OptionName, plus
     * its own ItemTotalPrice.
     */
    public class ReorderOptionItem {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("OptionId")
        @Expose
        private Integer optionId;
        @SerializedName("OptionName")
        @Expose
        private String optionName;
        @SerializedName("ItemTotalPrice")
        @Expose
        private Double itemTotalPrice;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Integer getOptionId() {
            return optionId;
        }

        public String getOptionName() {
            return optionName;
        }

        public Double getItemTotalPrice() {
            return itemTotalPrice;
        }
    }
}
