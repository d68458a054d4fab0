/*
 * Room entity for the CartItem table. Each private field maps to the column named in its
 * @ColumnInfo and is read and written through its matching getter and setter. Besides product
 * identity it stores a unit price, an offer price, the chosen price entry as id, unit and name,
 * brand and category ids, free text in instucutions, a quantity, an options flag and two totals.
 * The totals are stored exactly as set; nothing here derives them from price and quantity.
 */
package com.torremex.www.naturallooks.roomdatabase;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One cart line. uniqueId is chosen by the caller; options point at it through itemUniqueId.
 */
@Entity(tableName = "CartItem")
public class CartItem {

    /**
     * autoGenerate is off, so the key is stored exactly as set: a line left at the default 0 is
     * kept as key 0.
     */
    @PrimaryKey
    @ColumnInfo(name = "uniqueId")
    private int uniqueId;

    @ColumnInfo(name = "id")
    private int id;

    @ColumnInfo(name = "name")
    private String name;

    @ColumnInfo(name = "url")
    private String url;

    @ColumnInfo(name = "price")
    private double price;

    @ColumnInfo(name = "offerPrice")
    private double offerPrice;

    @ColumnInfo(name = "priceId")
    private int priceId;

    @ColumnInfo(name = "priceUnit")
    private String priceUnit;

    @ColumnInfo(name = "priceName")
    private String priceName;

    @ColumnInfo(name = "brandId")
    private int brandId;

    @ColumnInfo(name = "categoryId")
    private int categoryId;

    @ColumnInfo(name = "brandName")
    private String brandName;

    /**
     * The column name keeps the same spelling as the field; renaming either side changes the table
     * schema Room checks.
     */
    @ColumnInfo(name = "instucutions")
    private String instucutions;

    @ColumnInfo(name = "quantity")
    private int quantity;

    /**
     * Stored by SQLite as an integer 0 or 1. Nothing in the database ties this flag to the
     * CartItemOption rows.
     */
    @ColumnInfo(name = "hasOptions")
    private boolean hasOptions;

    /**
     * Both totals are plain stored values, set by the caller, and not recalculated when quantity
     * or price change.
     */
    @ColumnInfo(name = "totalPrice")
    private double totalPrice;

    @ColumnInfo(name = "totalOfferPrice")
    private double totalOfferPrice;

    public int getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getOfferPrice() {
        return offerPrice;
    }

    public void setOfferPrice(double offerPrice) {
        this.offerPrice = offerPrice;
    }

    public int getPriceId() {
        return priceId;
    }

    public void setPriceId(int priceId) {
        this.priceId = priceId;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    public String getPriceName() {
        return priceName;
    }

    public void setPriceName(String priceName) {
        this.priceName = priceName;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getInstucutions() {
        return instucutions;
    }

    public void setInstucutions(String instucutions) {
        this.instucutions = instucutions;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isHasOptions() {
        return hasOptions;
    }

    public void setHasOptions(boolean hasOptions) {
        this.hasOptions = hasOptions;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public double getTotalOfferPrice() {
        return totalOfferPrice;
    }

    public void setTotalOfferPrice(double totalOfferPrice) {
        this.totalOfferPrice = totalOfferPrice;
    }
}
