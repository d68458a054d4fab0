/*
 * Gson-mapped brand record covering ordering state, delivery terms, ratings, busy status, display
 * text and images. Boxed fields read null when their key is missing, while primitive ones read
 * false or zero, so callers must handle the two groups differently. Field declarations are split
 * around some accessors, which changes nothing for Gson since it maps by annotation name, not by
 * position.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BrandModel {

    /**
     * isComingSoon, canRecieveOrder and hasDailyDish are boxed Booleans; use them in a condition
     * only after a null check, since unboxing null throws NullPointerException.
     */
    @SerializedName("IsComingSoon")
    @Expose
    private Boolean isComingSoon;
    /**
     * Boxed and returned unchanged by getOrderDiscount, so a brand with no OrderDiscount key
     * yields null rather than 0; guard before arithmetic.
     */
    @SerializedName("OrderDiscount")
    @Expose
    private Double orderDiscount;
    /**
     * Delivery time and ordering hours are kept as raw strings; nothing here parses them.
     */
    @SerializedName("ExpectedDeliveryTime")
    @Expose
    private String expectedDeliveryTime;
    @SerializedName("OrderingHours")
    @Expose
    private String orderingHours;
    @SerializedName("CanRecieveOrder")
    @Expose
    private Boolean canRecieveOrder;
    @SerializedName("HasDailyDish")
    @Expose
    private Boolean hasDailyDish;

    /**
     * A second image URL and its accompanying text, both null when absent.
     */
    @SerializedName("MostPopularImageUrl")
    @Expose
    private String mostPopularImageUrl;

    @SerializedName("MostPopularText")
    @Expose
    private String mostPopularText;

    @SerializedName("Label")
    @Expose
    private String label;

    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("Description")
    @Expose
    private String description;

    @SerializedName("MarketingText")
    @Expose
    private String marketingText;

    /**
     * In these primitive rating fields, a missing OrderRate reads 0.0 and a missing
     * NumberOfOrderRate reads 0, which look the same as a real zero rating.
     */
    @SerializedName("OrderRate")
    @Expose
    private double orderRate;

    @SerializedName("NumberOfOrderRate")
    @Expose
    private int numberOfOrderRate;

    /**
     * Primitive, so it reads false both when the key is absent and when it is sent as false.
     */
    @SerializedName("SupportScheduleOrder")
    @Expose
    private boolean supportScheduleOrder;

    /**
     * The Java name differs from its key: the payload field is Classifications, so any search for
     * the key must start from the annotation, and the value is plain text.
     */
    @SerializedName("Classifications")
    @Expose
    private String brandClassification;

    public boolean isSupportScheduleOrder() {
        return supportScheduleOrder;
    }

    public void setSupportScheduleOrder(boolean supportScheduleOrder) {
        this.supportScheduleOrder = supportScheduleOrder;
    }

    public String getMarketingText() {
        return marketingText;
    }

    public void setMarketingText(String marketingText) {
        this.marketingText = marketingText;
    }

    public String getBrandClassification() {
        return brandClassification;
    }

    public void setBrandClassification(String brandClassification) {
        this.brandClassification = brandClassification;
    }

    /**
     * These primitives read false when absent; their getters are named getIsFreeDelivery and
     * isDeliveredByUs, so the prefixes differ.
     */
    @SerializedName("IsFreeDelivery")
    @Expose
    private boolean isFreeDelivery;
    @SerializedName("DeliveredByUs")
    @Expose
    private boolean deliveredByUs;

    /**
     * isBusy is primitive while busyReason is a string that may be null even when isBusy is true,
     * since nothing here links the two.
     */
    @SerializedName("IsBusy")
    @Expose
    private boolean isBusy;
    @SerializedName("BusyReason")
    @Expose
    private String busyReason;

    /**
     * The same ReasonForStoppingOrder key as the version response, read into its own field here.
     */
    @SerializedName("ReasonForStoppingOrder")
    @Expose
    private String reasonForStoppingOrder;
    /**
     * Primitive and separate from the boxed canRecieveOrder; the two flags are filled from
     * different keys and nothing here keeps them in agreement.
     */
    @SerializedName("CanOrderFromMerchant")
    @Expose
    private boolean canOrderFromMerchant;

    @SerializedName("ImageUrl")
    @Expose
    private String imageUrl;

    public boolean isDeliveredByUs() {
        return deliveredByUs;
    }

    public void setDeliveredByUs(boolean deliveredByUs) {
        this.deliveredByUs = deliveredByUs;
    }


    public double getOrderRate() {
        return orderRate;
    }

    public void setOrderRate(double orderRate) {
        this.orderRate = orderRate;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getNumberOfOrderRate() {
        return numberOfOrderRate;
    }

    public void setNumberOfOrderRate(int numberOfOrderRate) {
        this.numberOfOrderRate = numberOfOrderRate;
    }

    public String getBusyReason() {
        return busyReason;
    }

    public void setBusyReason(String busyReason) {
        this.busyReason = busyReason;
    }

    public boolean getCanOrderFromMerchant() {
        return canOrderFromMerchant;
    }

    public void setCanOrderFromMerchant(boolean canOrderFromMerchant) {
        this.canOrderFromMerchant = canOrderFromMerchant;
    }

    public String getReasonForStoppingOrder() {
        return reasonForStoppingOrder;
    }

    public void setReasonForStoppingOrder(String reasonForStoppingOrder) {
        this.reasonForStoppingOrder = reasonForStoppingOrder;
    }

    public boolean getIsFreeDelivery() {
        return isFreeDelivery;
    }

    public void setIsFreeDelivery(boolean isFreeDelivery) {
        this.isFreeDelivery = isFreeDelivery;
    }


    public String getExpectedDeliveryTime() {
        return expectedDeliveryTime;
    }

    public void setExpectedDeliveryTime(String expectedDeliveryTime) {
        this.expectedDeliveryTime = expectedDeliveryTime;
    }

    public String getOrderingHours() {
        return orderingHours;
    }

    public void setOrderingHours(String orderingHours) {
        this.orderingHours = orderingHours;
    }

    public Boolean getCanRecieveOrder() {
        return canRecieveOrder;
    }

    public void setCanRecieveOrder(Boolean canRecieveOrder) {
        this.canRecieveOrder = canRecieveOrder;
    }

    public boolean getIsBusy() {
        return isBusy;
    }

    public void setIsBusy(boolean isBusy) {
        this.isBusy = isBusy;
    }


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMostPopularImageUrl() {
        return mostPopularImageUrl;
    }

    public void setMostPopularImageUrl(String mostPopularImageUrl) {
        this.mostPopularImageUrl = mostPopularImageUrl;
    }

    public String getMostPopularText() {
        return mostPopularText;
    }

    public void setMostPopularText(String mostPopularText) {
        this.mostPopularText = mostPopularText;
    }

    public Boolean getHasDailyDish() {
        return hasDailyDish;
    }

    public void setHasDailyDish(Boolean hasDailyDish) {
        this.hasDailyDish = hasDailyDish;
    }

    public Boolean getIsComingSoon() {
        return isComingSoon;
    }

    public void setIsComingSoon(Boolean isComingSoon) {
        this.isComingSoon = isComingSoon;
    }

    public Double getOrderDiscount() {
        return orderDiscount;
    }

    public void setOrderDiscount(Double orderDiscount) {
        this.orderDiscount = orderDiscount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
