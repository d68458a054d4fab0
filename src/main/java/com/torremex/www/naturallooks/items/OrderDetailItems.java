/*
 * Maps one order's detail reply: dates, schedule, status and rating flags, money fields, and
 * nested objects for a gift, the branch, the customer address and the ordered lines with their
 * options. Every amount is a Double as sent in the JSON; nothing here adds taxes, fees or
 * discounts, so totals are only what the reply holds. The nested types are inner classes, one
 * instance per JSON object, and only the two date strings have setters, so they can be rewritten
 * after parsing.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderDetailItems {

    @SerializedName("Id")
    @Expose
    private Integer id;
    /**
     * Raw JSON string, not a parsed date; no format is checked here.
     */
    @SerializedName("CreationDate")
    @Expose
    private String creationDate;
    @SerializedName("DeliveryDate")
    @Expose
    private String deliveryDate;
    @SerializedName("IsScheduled")
    @Expose
    private Boolean isScheduled;
    @SerializedName("Status")
    @Expose
    private Integer status;
    @SerializedName("IsRated")
    @Expose
    private Boolean isRated;
    @SerializedName("DeliveryMethodId")
    @Expose
    private Integer deliveryMethodId;
    @SerializedName("CurrencyAbbreviation")
    @Expose
    private String currencyAbbreviation;
    /**
     * Tax and TaxAmount are read separately; neither is computed from the other or from the
     * subtotal here.
     */
    @SerializedName("Tax")
    @Expose
    private Double tax;
    @SerializedName("TaxAmount")
    @Expose
    private Double taxAmount;
    @SerializedName("SubTotalAmount")
    @Expose
    private Double subTotalAmount;
    /**
     * Taken as given; the class does not check that it matches the subtotal plus tax and fees
     * minus discounts.
     */
    @SerializedName("TotalAmount")
    @Expose
    private Double totalAmount;
    /**
     * DeliveryFees and DeliveryFeesOfferPrice are two separate values; choosing which one to show
     * is left to the caller.
     */
    @SerializedName("DeliveryFees")
    @Expose
    private Double deliveryFees;
    @SerializedName("DeliveryFeesOfferPrice")
    @Expose
    private Double deliveryFeesOfferPrice;
    /**
     * BrandDiscount, DiscountAmount and RedemptionAmount are three independent values as far as
     * this class goes; any of them is null if the reply omits it.
     */
    @SerializedName("BrandDiscount")
    @Expose
    private Double brandDiscount;
    @SerializedName("DiscountAmount")
    @Expose
    private Double discountAmount;
    @SerializedName("RedemptionAmount")
    @Expose
    private Double redemptionAmount;
    /**
     * Null when the reply has no GiftDetails object.
     */
    @SerializedName("GiftDetails")
    @Expose
    private GiftDetails giftDetails;
    @SerializedName("OrderBranchDetails")
    @Expose
    private OrderBranchDetails orderBranchDetails;
    @SerializedName("CustomerAddress")
    @Expose
    private CustomerAddress customerAddress;
    /**
     * Null, not empty, when the "OrderItems" key is missing; callers iterating it need a null
     * check.
     */
    @SerializedName("OrderItems")
    @Expose
    private List<OrderItems> orderItems = null;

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

    public Integer getStatus() {
        return status;
    }

    public Boolean getIsRated() {
        return isRated;
    }

    public Integer getDeliveryMethodId() {
        return deliveryMethodId;
    }

    public String getCurrencyAbbreviation() {
        return currencyAbbreviation;
    }

    public Double getTax() {
        return tax;
    }

    public Double getTaxAmount() {
        return taxAmount;
    }

    public Double getSubTotalAmount() {
        return subTotalAmount;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public Double getDeliveryFees() {
        return deliveryFees;
    }

    public Double getDeliveryFeesOfferPrice() {
        return deliveryFeesOfferPrice;
    }

    public Double getBrandDiscount() {
        return brandDiscount;
    }

    public Double getDiscountAmount() {
        return discountAmount;
    }

    public Double getRedemptionAmount() {
        return redemptionAmount;
    }

    public GiftDetails getGiftDetails() {
        return giftDetails;
    }

    public OrderBranchDetails getOrderBranchDetails() {
        return orderBranchDetails;
    }

    public CustomerAddress getCustomerAddress() {
        return customerAddress;
    }

    public List<OrderItems> getOrderItems() {
        return orderItems;
    }

    /**
     * One ordered line: name, size, a URL, quantity, three prices, free-text instructions and its
     * list of options.
     */
    public class OrderItems {

        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("Size")
        @Expose
        private String size;
        @SerializedName("Url")
        @Expose
        private String url;
        @SerializedName("Quantity")
        @Expose
        private Integer quantity;
        /**
         * Three prices are kept side by side; this class does not derive
         * TotalPriceWithOptionItemsPrices from the option entries, which carry only names.
         */
        @SerializedName("OfferPrice")
        @Expose
        private Double offerPrice;
        @SerializedName("NoneOfferTotalPrice")
        @Expose
        private Double noneOfferTotalPrice;
        @SerializedName("TotalPriceWithOptionItemsPrices")
        @Expose
        private Double totalPriceWithOptionItemsPrices;
        @SerializedName("SpecialInstructions")
        @Expose
        private String specialInstructions;
        @SerializedName("OrderItemOptions")
        @Expose
        private List<OrderItemOptions> orderItemOptions = null;

        public String getName() {
            return name;
        }

        public String getSize() {
            return size;
        }

        public String getUrl() {
            return url;
        }

        public Integer getQuantity() {
            return quantity;
        }

        public Double getOfferPrice() {
            return offerPrice;
        }

        public Double getNoneOfferTotalPrice() {
            return noneOfferTotalPrice;
        }

        public Double getTotalPriceWithOptionItemsPrices() {
            return totalPriceWithOptionItemsPrices;
        }

        public String getSpecialInstructions() {
            return specialInstructions;
        }

        public List<OrderItemOptions> getOrderItemOptions() {
            return orderItemOptions;
        }
    }

    /**
     * Holds just an option's name; no price or id is mapped, so any price effect of an option
     * shows only in the parent line's totals.
     */
    public class OrderItemOptions {

        @SerializedName("Name")
        @Expose
        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * Receiver mobile and note are plain strings with no format check.
     */
    public class GiftDetails {

        @SerializedName("GiftReceiverMobile")
        @Expose
        private String giftReceiverMobile;
        @SerializedName("GiftNote")
        @Expose
        private String giftNote;

        public String getGiftReceiverMobile() {
            return giftReceiverMobile;
        }

        public String getGiftNote() {
            return giftNote;
        }
    }

    /**
     * Latitude and longitude are boxed, so either may be null and needs checking before use as a
     * number.
     */
    public class OrderBranchDetails {

        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("Phone")
        @Expose
        private String phone;
        @SerializedName("Latitude")
        @Expose
        private Double latitude;
        @SerializedName("Longitude")
        @Expose
        private Double longitude;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }
    }

    /**
     * Only a name and a free-text description are mapped; no coordinates.
     */
    public class CustomerAddress {

        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("Description")
        @Expose
        private String description;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }
}
