/*
 * Maps a promotion code reply: a success flag, an error list, a status number, a promotion type
 * number, a value with a maximum amount, and a single error message string.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PromoCodeModel {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    @SerializedName("PromotionCodeStatus")
    @Expose
    private Integer promotionCodeStatus;
    @SerializedName("PromotionType")
    @Expose
    private Integer promotionType;
    @SerializedName("Value")
    @Expose
    private Double value;
    @SerializedName("MaximumAmount")
    @Expose
    private Double maximumAmount;
    /**
     * Read separately from the Errors list; this class does not merge the two.
     */
    @SerializedName("ErrorMessage")
    @Expose
    private String errorMessage;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public Integer getPromotionCodeStatus() {
        return promotionCodeStatus;
    }

    public Integer getPromotionType() {
        return promotionType;
    }

    public Double getValue() {
        return value;
    }

    /**
     * The only setter, so a caller can replace the value after parsing; the maximum amount is not
     * applied to it here.
     */
    public void setValue(Double value) {
        this.value = value;
    }

    public Double getMaximumAmount() {
        return maximumAmount;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
