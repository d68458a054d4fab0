/*
 * Maps an order history reply into a list of UserOrderModel summaries, each with an id, creation
 * and delivery dates, schedule and rating flags, a delivery method number and a status number. The
 * list is null when the "UserOrderModel" key is absent, and only the two date strings can be
 * overwritten after parsing.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderHistoryItems {

    @SerializedName("UserOrderModel")
    @Expose
    private List<UserOrderModel> userOrderModel = null;

    public List<UserOrderModel> getUserOrderModel() {
        return userOrderModel;
    }

    public class UserOrderModel {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("CreationDate")
        @Expose
        private String creationDate;
        @SerializedName("DeliveryDate")
        @Expose
        private String deliveryDate;
        @SerializedName("IsScheduled")
        @Expose
        private Boolean isScheduled;
        @SerializedName("DeliveryMethodId")
        @Expose
        private Integer deliveryMethodId;
        /**
         * Read from the key "StatusID", spelled differently from the "Status" key mapped in
         * OrderDetailItems, so the JSON name here must stay as written.
         */
        @SerializedName("StatusID")
        @Expose
        private Integer statusID;
        @SerializedName("IsRated")
        @Expose
        private Boolean isRated;

        public Integer getId() {
            return id;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public String getDeliveryDate() {
            return deliveryDate;
        }

        public void setDeliveryDate(String deliveryDate) {
            this.deliveryDate = deliveryDate;
        }

        public Boolean getIsScheduled() {
            return isScheduled;
        }

        public Integer getDeliveryMethodId() {
            return deliveryMethodId;
        }

        public Integer getStatusID() {
            return statusID;
        }

        public Boolean getIsRated() {
            return isRated;
        }
    }
}
