/*
 * Gson model of one delivery-fee discount: a from-to value range, a discount type id and the
 * discount value, all boxed so any missing field is null.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeliveryFeesDiscount {

    @SerializedName("FromValue")
    @Expose
    private Double fromValue;
    @SerializedName("ToValue")
    @Expose
    private Double toValue;
    @SerializedName("DiscountTypeId")
    @Expose
    private Integer discountTypeId;
    @SerializedName("DiscountValue")
    @Expose
    private Double discountValue;

    public Double getFromValue() {
        return fromValue;
    }

    public Double getToValue() {
        return toValue;
    }

    public Integer getDiscountTypeId() {
        return discountTypeId;
    }

    public Double getDiscountValue() {
        return discountValue;
    }
}
