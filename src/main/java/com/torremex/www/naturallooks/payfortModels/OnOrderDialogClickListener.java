/*
 * Reports a card dialog's outcome: the order model and a card reference id, or null.
 */
package com.torremex.www.naturallooks.payfortModels;

public interface OnOrderDialogClickListener {
    void OrderDialogClick(AddOrderPayfortModel addOrderPayfortModel, String tokenname);

    void OrderDialogClickCancel(AddOrderPayfortModel addOrderPayfortModel, String tokenname);
}
