/*
 * Holds an order-setup response that Gson deserializes, with each field bound to a JSON key by
 * @SerializedName and marked with @Expose. The top level carries fees, tax, discount, user
 * balance, timing values and a success flag with an errors list. It nests three inner types:
 * payment type entries, delivery fee price rows, and a delivery rule model that in turn holds
 * per-day rule definitions. No method computes anything: every accessor is a plain get or set,
 * except getCanOrderNow, which substitutes true for a missing value.
 */
package com.torremex.www.naturallooks.ordering;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.naturallooks.items.DeliveryFeesDiscount;
import com.torremex.www.naturallooks.items.Errors;

import java.util.List;

/**
 * Boxed fields come back null when their key is absent or null, while the primitive fields keep 0
 * or false. For primitives, a missing key therefore cannot be told apart from a real zero or
 * false.
 */
public class OrderSetupItems
{
    /**
     * May be null, so a caller that unboxes it into a double must check for null first.
     */
    @SerializedName("DeliveryFees")
    @Expose
    private Double deliveryFees;

    /**
     * This top-level value is separate from the same-named key inside DeliveryRuleModel. Gson
     * fills each from its own object level, and nothing here keeps the two in step.
     */
    @SerializedName("OrderPreparationFromDuration")
    @Expose
    private Integer OrderPreparationFromDuration;

    @SerializedName("OrderPreparationToDuration")
    @Expose
    private Integer OrderPreparationToDuration;

    /**
     * Primitive, so an absent EnableDeliveryMethod key reads as false.
     */
    @SerializedName("EnableDeliveryMethod")
    @Expose
    private boolean enableDeliveryMethod;

    /**
     * The primitive int delivery durations read as 0 when the server omits them.
     */
    @SerializedName("OrderDeliveryFromDuration")
    @Expose
    private int orderDeliveryFromDuration;

    @SerializedName("OrderDeliveryToDuration")
    @Expose
    private int orderDeliveryToDuration;

    /**
     * Also an int defaulting to 0, unlike the nullable Integer preparation durations above.
     */
    @SerializedName("MinimumPeriodToOrder")
    @Expose
    private int MinimumPeriodToOrder;

    /**
     * Null when the response has no DeliveryRuleModel object, so readers must check it before
     * reaching the per-day definitions.
     */
    @SerializedName("DeliveryRuleModel")
    @Expose
    private DeliveryRuleModel deliveryRuleModel;

    @SerializedName("DeliveryFeesDiscounts")
    @Expose
    private List<DeliveryFeesDiscount> deliveryFeesDiscounts = null;

    @SerializedName("Tax")
    @Expose
    private Double tax;

    @SerializedName("DeliveryFeesPrices")
    @Expose
    private List<DeliveryFeesPrice> deliveryFeesPrices = null;

    /**
     * Primitive double, read as 0.0 when absent.
     */
    @SerializedName("UserBalance")
    @Expose
    private double userBalance;

    @SerializedName("Discount")
    @Expose
    private Double discount;

    @SerializedName("AvailablePaymentTypes")
    @Expose
    private List<AvailablePaymentTypes> availablePaymentTypes = null;

    /**
     * Can be true, false or null, and unboxing it in a condition needs a null check first.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;

    /**
     * The list of Errors objects sent with the response; null when the key is absent.
     */
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors;



    public Integer getOrderPreparationFromDuration()
    {
        return OrderPreparationFromDuration;
    }

    public void setOrderPreparationFromDuration(Integer orderPreparationFromDuration)
    {
        OrderPreparationFromDuration = orderPreparationFromDuration;
    }

    public Integer getOrderPreparationToDuration()
    {
        return OrderPreparationToDuration;
    }

    public void setOrderPreparationToDuration(Integer orderPreparationToDuration)
    {
        OrderPreparationToDuration = orderPreparationToDuration;
    }

    /**
     * Returns the primitive directly, so it never yields null.
     */
    public boolean getEnableDeliveryMethod()
    {
        return enableDeliveryMethod;
    }

    public void setEnableDeliveryMethod(boolean enableDeliveryMethod)
    {
        this.enableDeliveryMethod = enableDeliveryMethod;
    }

    public int getOrderDeliveryFromDuration()
    {
        return orderDeliveryFromDuration;
    }

    public void setOrderDeliveryFromDuration(int orderDeliveryFromDuration)
    {
        this.orderDeliveryFromDuration = orderDeliveryFromDuration;
    }

    public int getOrderDeliveryToDuration()
    {
        return orderDeliveryToDuration;
    }

    public void setOrderDeliveryToDuration(int orderDeliveryToDuration)
    {
        this.orderDeliveryToDuration = orderDeliveryToDuration;
    }

    public int getMinimumPeriodToOrder()
    {
        return MinimumPeriodToOrder;
    }

    public void setMinimumPeriodToOrder(int minimumPeriodToOrder)
    {
        MinimumPeriodToOrder = minimumPeriodToOrder;
    }

    public DeliveryRuleModel getDeliveryRuleModel()
    {
        return deliveryRuleModel;
    }

    public void setDeliveryRuleModel(DeliveryRuleModel deliveryRuleModel)
    {
        this.deliveryRuleModel = deliveryRuleModel;
    }

    public List<DeliveryFeesDiscount> getDeliveryFeesDiscounts()
    {
        return deliveryFeesDiscounts;
    }

    public void setDeliveryFeesDiscounts(List<DeliveryFeesDiscount> deliveryFeesDiscounts)
    {
        this.deliveryFeesDiscounts = deliveryFeesDiscounts;
    }

    /**
     * Never null, unlike the Double getters for discount, tax and fees.
     */
    public double getUserBalance()
    {
        return userBalance;
    }

    public void setUserBalance(double userBalance)
    {
        this.userBalance = userBalance;
    }

    public Double getDiscount()
    {
        return discount;
    }

    public void setDiscount(Double discount)
    {
        this.discount = discount;
    }

    public List<AvailablePaymentTypes> getAvailablePaymentTypes()
    {
        return availablePaymentTypes;
    }

    public void setAvailablePaymentTypes(List<AvailablePaymentTypes> availablePaymentTypes)
    {
        this.availablePaymentTypes = availablePaymentTypes;
    }

    public Double getTax()
    {
        return tax;
    }

    public void setTax(Double tax)
    {
        this.tax = tax;
    }

    public Double getDeliveryFees()
    {
        return deliveryFees;
    }

    public void setDeliveryFees(Double deliveryFees)
    {
        this.deliveryFees = deliveryFees;
    }

    public List<DeliveryFeesPrice> getDeliveryFeesPrices()
    {
        return deliveryFeesPrices;
    }

    public void setDeliveryFeesPrices(List<DeliveryFeesPrice> deliveryFeesPrices)
    {
        this.deliveryFeesPrices = deliveryFeesPrices;
    }

    /**
     * Returns the boxed value unchanged, including null.
     */
    public Boolean getIsSucceeded()
    {
        return isSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded)
    {
        this.isSucceeded = isSucceeded;
    }

    public List<Errors> getErrors()
    {
        return errors;
    }

    public void setErrors(List<Errors> errors)
    {
        this.errors = errors;
    }

    /**
     * One entry of the AvailablePaymentTypes array, pairing an Id with a Name; either may be null.
     */
    public class AvailablePaymentTypes
    {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;

        public Integer getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        public void setId(Integer id)
        {
            this.id = id;
        }

        public void setName(String name)
        {
            this.name = name;
        }

    }

    /**
     * Three nullable doubles taken from FromValue, ToValue and Price. No lookup or range check
     * over them is done here, so how they combine is left to the readers.
     */
    public class DeliveryFeesPrice
    {

        @SerializedName("FromValue")
        @Expose
        private Double fromValue;
        @SerializedName("ToValue")
        @Expose
        private Double toValue;
        @SerializedName("Price")
        @Expose
        private Double price;

        public Double getFromValue()
        {
            return fromValue;
        }

        public void setFromValue(Double fromValue)
        {
            this.fromValue = fromValue;
        }

        public Double getToValue()
        {
            return toValue;
        }

        public void setToValue(Double toValue)
        {
            this.toValue = toValue;
        }

        public Double getPrice()
        {
            return price;
        }

        public void setPrice(Double price)
        {
            this.price = price;
        }

    }
    /**
     * Nothing here checks that MinimumDayToOrder is less than or equal to MaximumDayToOrder, or
     * that either value is present.
     */
    public class DeliveryRuleModel
    {

        @SerializedName("MinimumDayToOrder")
        @Expose
        private Integer minimumDayToOrder;
        @SerializedName("MaximumDayToOrder")
        @Expose
        private Integer maximumDayToOrder;

        @SerializedName("OrderPreparationFromDuration")
        @Expose
        private Integer orderPreparationFromDuration;

        @SerializedName("OrderPreparationToDuration")
        @Expose
        private Integer orderPreparationToDuration;

        /**
         * One definition per entry of the DeliveryRuleDefinitionsModel array; each is keyed by its
         * own DayId rather than by its list index.
         */
        @SerializedName("DeliveryRuleDefinitionsModel")
        @Expose
        private List<DeliveryRuleDefinitionsModel> deliveryRuleDefinitionsModel = null;

        public Integer getMinimumDayToOrder()
        {
            return minimumDayToOrder;
        }

        public void setMinimumDayToOrder(Integer minimumDayToOrder)
        {
            this.minimumDayToOrder = minimumDayToOrder;
        }

        public Integer getMaximumDayToOrder()
        {
            return maximumDayToOrder;
        }

        public void setMaximumDayToOrder(Integer maximumDayToOrder)
        {
            this.maximumDayToOrder = maximumDayToOrder;
        }

        public Integer getOrderPreparationFromDuration()
        {
            return orderPreparationFromDuration;
        }

        public void setOrderPreparationFromDuration(Integer orderPreparationFromDuration)
        {
            this.orderPreparationFromDuration = orderPreparationFromDuration;
        }

        public Integer getOrderPreparationToDuration()
        {
            return orderPreparationToDuration;
        }

        public void setOrderPreparationToDuration(Integer orderPreparationToDuration)
        {
            this.orderPreparationToDuration = orderPreparationToDuration;
        }

        public List<DeliveryRuleDefinitionsModel> getDeliveryRuleDefinitionsModel()
        {
            return deliveryRuleDefinitionsModel;
        }

        public void setDeliveryRuleDefinitionsModel(List<DeliveryRuleDefinitionsModel> deliveryRuleDefinitionsModel)
        {
            this.deliveryRuleDefinitionsModel = deliveryRuleDefinitionsModel;
        }

        /**
         * The four time values stay as the strings received, and any parsing or comparison is left
         * to the code that reads them.
         */
        public class DeliveryRuleDefinitionsModel
        {

            @SerializedName("DayId")
            @Expose
            private Integer dayId;
            @SerializedName("CanOrder")
            @Expose
            private Boolean canOrder;
            @SerializedName("CanOrderNow")
            @Expose
            private Boolean canOrderNow;
            @SerializedName("CanDeliver")
            @Expose
            private Boolean canDeliver;
            @SerializedName("OrderFromTime")
            @Expose
            private String orderFromTime;
            @SerializedName("OrderToTime")
            @Expose
            private String orderToTime;
            @SerializedName("DeliveryFromTime")
            @Expose
            private String deliveryFromTime;
            @SerializedName("DeliveryToTime")
            @Expose
            private String deliveryToTime;

            // Defaults to true when the server omits the value
            public Boolean getCanOrderNow()
            {
                // Only this flag gets a default, so a definition without CanOrderNow reads as true
                // while it is still null in the field.
                return canOrderNow==null?true:canOrderNow;
            }

            public void setCanOrderNow(Boolean canOrderNow)
            {
                this.canOrderNow = canOrderNow;
            }

            public Integer getDayId()
            {
                return dayId;
            }

            public void setDayId(Integer dayId)
            {
                this.dayId = dayId;
            }

            public Boolean getCanOrder()
            {
                // Unlike getCanOrderNow, this returns null for a missing key, as getCanDeliver
                // does.
                return canOrder;
            }

            public void setCanOrder(Boolean canOrder)
            {
                this.canOrder = canOrder;
            }

            public Boolean getCanDeliver()
            {
                return canDeliver;
            }

            public void setCanDeliver(Boolean canDeliver)
            {
                this.canDeliver = canDeliver;
            }

            public String getOrderFromTime()
            {
                return orderFromTime;
            }

            public void setOrderFromTime(String orderFromTime)
            {
                this.orderFromTime = orderFromTime;
            }

            public String getOrderToTime()
            {
                return orderToTime;
            }

            public void setOrderToTime(String orderToTime)
            {
                this.orderToTime = orderToTime;
            }

            public String getDeliveryFromTime()
            {
                return deliveryFromTime;
            }

            public void setDeliveryFromTime(String deliveryFromTime)
            {
                this.deliveryFromTime = deliveryFromTime;
            }

            public String getDeliveryToTime()
            {
                return deliveryToTime;
            }

            public void setDeliveryToTime(String deliveryToTime)
            {
                this.deliveryToTime = deliveryToTime;
            }

        }
    }
}
