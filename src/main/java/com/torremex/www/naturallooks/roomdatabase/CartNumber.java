package com.torremex.www.naturallooks.roomdatabase;

/**
 * Result row of the cart totals query (not a table): currency, summed quantity and summed total.
 * The sums are null for an empty cart.
 */
public class CartNumber {
    private String currency;
    private Integer quantity;
    private Double total;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }
}
