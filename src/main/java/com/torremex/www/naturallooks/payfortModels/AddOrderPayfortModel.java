/*
 * Gson model of an add-order response: success flag, errors, payment token, an order possibility
 * result with date windows and a stop reason, and lists of products that are unavailable, out of
 * stock, or have unavailable options, plus the customer's saved payment cards. Every list field
 * starts as null and stays null when its key is missing, so each needs a null check before use.
 * Only getters exist, so values come from parsing.
 */
package com.torremex.www.naturallooks.payfortModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.naturallooks.items.Errors;

import java.util.List;

public class AddOrderPayfortModel {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    /**
     * A single string, null when the response carries no PaymentToken key.
     */
    @SerializedName("PaymentToken")
    @Expose
    private String paymentToken;
    @SerializedName("OrderPossibilityResult")
    @Expose
    private OrderPossibilityResult orderPossibilityResult;
    @SerializedName("UnavailableItems")
    @Expose
    private List<UnavailableItem> unavailableItems = null;
    /**
     * Same element type as unavailableItems; only the JSON key OutOfStockItem tells the two lists
     * apart.
     */
    @SerializedName("OutOfStockItem")
    @Expose
    private List<UnavailableItem> outOfStockItem = null;
    @SerializedName("UnavailableOptionItems")
    @Expose
    private List<UnavailableOptionItem> unavailableOptionItems = null;
    @SerializedName("CustomerPaymentCardInfos")
    @Expose
    private List<CustomerPaymentCardInfo> customerPaymentCardInfos = null;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public String getPaymentToken() {
        return paymentToken;
    }

    public OrderPossibilityResult getOrderPossibilityResult() {
        return orderPossibilityResult;
    }

    public List<UnavailableItem> getUnavailableItems() {
        return unavailableItems;
    }

    public List<UnavailableItem> getOutOfStockItem() {
        return outOfStockItem;
    }

    public List<UnavailableOptionItem> getUnavailableOptionItems() {
        return unavailableOptionItems;
    }

    public List<CustomerPaymentCardInfo> getCustomerPaymentCardInfos() {
        return customerPaymentCardInfos;
    }

    /**
     * Pairs a product name with the name of its option item, so each entry names one option of one
     * product.
     */
    public class UnavailableOptionItem {

        @SerializedName("ProductName")
        @Expose
        private String productName;
        @SerializedName("OptionItemName")
        @Expose
        private String optionItemName;

        public String getProductName() {
            return productName;
        }

        public String getOptionItemName() {
            return optionItemName;
        }
    }
}
