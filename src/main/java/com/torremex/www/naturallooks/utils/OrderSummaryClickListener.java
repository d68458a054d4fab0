/*
 * Callback the order summary dialog calls when its OK button is pressed.
 */
package com.torremex.www.naturallooks.utils;

public interface OrderSummaryClickListener {
    void OrderSummaryClick();
}
