/*
 * Gson model of the order possibility part of an add-order response. It has two pairs of from/to
 * values, one for ordering and one for delivery, plus a reason for stopping the order. All five
 * stay the strings sent by the server and are not parsed into dates here. Each is null when its
 * key is absent.
 */
package com.torremex.www.naturallooks.payfortModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderPossibilityResult {

    @SerializedName("FromDate")
    @Expose
    private String fromDate;
    @SerializedName("ToDate")
    @Expose
    private String toDate;
    @SerializedName("DeliveryFromDate")
    @Expose
    private String deliveryFromDate;
    @SerializedName("DeliveryToDate")
    @Expose
    private String deliveryToDate;
    @SerializedName("ReasonForStoppingOrder")
    @Expose
    private String reasonForStoppingOrder;

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getDeliveryFromDate() {
        return deliveryFromDate;
    }

    public String getDeliveryToDate() {
        return deliveryToDate;
    }

    public String getReasonForStoppingOrder() {
        return reasonForStoppingOrder;
    }
}
