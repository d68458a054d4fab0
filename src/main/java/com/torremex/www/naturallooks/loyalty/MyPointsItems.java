/*
 * Gson model of a loyalty points history response: a success flag and a list of entries, each
 * carrying creation, activation and expiry dates as plain strings plus a points count. The list
 * field starts as null, so a response without the UserBalanceHistoryModel key leaves it null
 * rather than empty. Callers must check for null before iterating. The outer class has only
 * getters, so its values come from parsing.
 */
package com.torremex.www.naturallooks.loyalty;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyPointsItems {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("UserBalanceHistoryModel")
    @Expose
    private List<UserBalanceHistoryModel> userBalanceHistoryModel = null;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<UserBalanceHistoryModel> getUserBalanceHistoryModel() {
        return userBalanceHistoryModel;
    }

    public class UserBalanceHistoryModel {

        @SerializedName("CreationDate")
        @Expose
        private String creationDate;
        @SerializedName("ActivationDate")
        @Expose
        private String activationDate;
        @SerializedName("ExpiryDate")
        @Expose
        private String expiryDate;
        /**
         * Integer rather than int, so a missing Points key gives null, and unboxing it into an int
         * would throw a NullPointerException.
         */
        @SerializedName("Points")
        @Expose
        private Integer points;

        public String getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public String getActivationDate() {
            return activationDate;
        }

        public void setActivationDate(String activationDate) {
            this.activationDate = activationDate;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }

        public Integer getPoints() {
            return points;
        }
    }
}
