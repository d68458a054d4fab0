/*
 * Holds a loyalty summary mapped from JSON by Gson: each field is bound to a capitalised JSON key
 * through @SerializedName, and @Expose keeps it in play when the Gson instance is built to skip
 * unannotated fields. The class does no checking or computation, so callers read exactly what was
 * parsed. Because all numbers and flags are boxed types, a key missing from the JSON leaves its
 * field null rather than zero or false. Two nested objects carry the redeem-side and add-side
 * conversion figures, each with the same pair of keys.
 */
package com.torremex.www.naturallooks.loyalty;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.naturallooks.items.Errors;

import java.util.List;

@SuppressWarnings("unused")
public class UserLoyaltyItems{

    /**
     * Boxed Integer so an absent "Balance" key stays null; callers that unbox it must check for
     * null first.
     */
    @SerializedName("Balance")
    @Expose
    private Integer balance;
    @SerializedName("NumberOfVisits")
    @Expose
    private Integer numberOfVisits;
    @SerializedName("NumberOfOrders")
    @Expose
    private Integer numberOfOrders;
    @SerializedName("RedeemedPoints")
    @Expose
    private Integer redeemedPoints;
    @SerializedName("ExpiredPoints")
    @Expose
    private Integer expiredPoints;
    /**
     * The JSON key is spelled "RedeemConvertionData" and must stay that way for Gson to match it,
     * whatever the Java name.
     */
    @SerializedName("RedeemConvertionData")
    @Expose
    private RedeemConvertionData redeemConvertionData;
    @SerializedName("AddConvertionData")
    @Expose
    private AddConvertionData addConvertionData;
    @SerializedName("CurrencyDisplayName")
    @Expose
    private String currencyDisplayName;
    /**
     * Null when the JSON has no "IsSucceeded" key, so testing it directly in an if statement
     * unboxes null and throws.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Keeps whatever list Gson built from the "Errors" array, and null when that key is absent;
     * nothing here guarantees it is non-empty when isSucceeded is false.
     */
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors;

    public Integer getBalance() {
        return balance;
    }

    public void setBalance(Integer balance) {
        this.balance = balance;
    }

    public Integer getNumberOfVisits() {
        return numberOfVisits;
    }

    public void setNumberOfVisits(Integer numberOfVisits) {
        this.numberOfVisits = numberOfVisits;
    }

    public Integer getNumberOfOrders() {
        return numberOfOrders;
    }

    public void setNumberOfOrders(Integer numberOfOrders) {
        this.numberOfOrders = numberOfOrders;
    }

    public Integer getRedeemedPoints() {
        return redeemedPoints;
    }

    public void setRedeemedPoints(Integer redeemedPoints) {
        this.redeemedPoints = redeemedPoints;
    }

    public Integer getExpiredPoints() {
        return expiredPoints;
    }

    public void setExpiredPoints(Integer expiredPoints) {
        this.expiredPoints = expiredPoints;
    }

    public RedeemConvertionData getRedeemConvertionData() {
        return redeemConvertionData;
    }

    public void setRedeemConvertionData(RedeemConvertionData redeemConvertionData) {
        this.redeemConvertionData = redeemConvertionData;
    }

    public AddConvertionData getAddConvertionData() {
        return addConvertionData;
    }

    public void setAddConvertionData(AddConvertionData addConvertionData) {
        this.addConvertionData = addConvertionData;
    }

    public String getCurrencyDisplayName() {
        return currencyDisplayName;
    }

    public void setCurrencyDisplayName(String currencyDisplayName) {
        this.currencyDisplayName = currencyDisplayName;
    }

    /**
     * Returns the boxed flag unchanged, so it can return null as well as true or false.
     */
    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public void setErrors(List<Errors> errors) {
        this.errors = errors;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing UserLoyaltyItems; it maps
     * the "NumberOfPoints" and "EquivalentCashAmountPerUnit" keys inside the redeem conversion
     * object.
     */
    @SuppressWarnings("unused")
    public class RedeemConvertionData {

        @SerializedName("NumberOfPoints")
        @Expose
        private Integer numberOfPoints;
        @SerializedName("EquivalentCashAmountPerUnit")
        @Expose
        private Integer equivalentCashAmountPerUnit;

        public Integer getNumberOfPoints() {
            return numberOfPoints;
        }

        public void setNumberOfPoints(Integer numberOfPoints) {
            this.numberOfPoints = numberOfPoints;
        }

        public Integer getEquivalentCashAmountPerUnit() {
            return equivalentCashAmountPerUnit;
        }

        public void setEquivalentCashAmountPerUnit(Integer equivalentCashAmountPerUnit) {
            this.equivalentCashAmountPerUnit = equivalentCashAmountPerUnit;
        }

    }


    /**
     * Has the same two keys and types as RedeemConvertionData but is a separate type, so the
     * add-side and redeem-side objects in the JSON are parsed and set independently.
     */
    @SuppressWarnings("unused")
    public class AddConvertionData {

        @SerializedName("NumberOfPoints")
        @Expose
        private Integer numberOfPoints;
        @SerializedName("EquivalentCashAmountPerUnit")
        @Expose
        private Integer equivalentCashAmountPerUnit;

        public Integer getNumberOfPoints() {
            return numberOfPoints;
        }

        public void setNumberOfPoints(Integer numberOfPoints) {
            this.numberOfPoints = numberOfPoints;
        }

        public Integer getEquivalentCashAmountPerUnit() {
            return equivalentCashAmountPerUnit;
        }

        public void setEquivalentCashAmountPerUnit(Integer equivalentCashAmountPerUnit) {
            this.equivalentCashAmountPerUnit = equivalentCashAmountPerUnit;
        }

    }
}
