/*
 * Maps a user data reply: a success flag, an error list and a Data object holding an id, full
 * name, mobile number and cash balance. Data is an inner class sharing its name with the one in
 * ProductsItems, but the two are separate types.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserDataModel {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    @SerializedName("Data")
    @Expose
    private Data data;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public Data getData() {
        return data;
    }

    public class Data {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("FullName")
        @Expose
        private String fullName;
        @SerializedName("MobileNumber")
        @Expose
        private String mobileNumber;
        /**
         * Boxed Double; null when the reply omits it, so it needs a check before use as a number.
         */
        @SerializedName("CashBalance")
        @Expose
        private Double cashBalance;

        public Integer getId() {
            return id;
        }

        public String getFullName() {
            return fullName;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }

        public Double getCashBalance() {
            return cashBalance;
        }
    }
}
