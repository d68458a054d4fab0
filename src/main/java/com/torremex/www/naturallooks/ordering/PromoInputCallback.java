/*
 * Feeds text typed into a dialog into the checkout screen, then triggers its promo action.
 */
package com.torremex.www.naturallooks.ordering;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;

@SuppressWarnings("unused")
class PromoInputCallback implements com.afollestad.materialdialogs.MaterialDialog.InputCallback {
    
    final CheckOutOrder checkOutOrder;

    PromoInputCallback(CheckOutOrder checkOutOrder) {
        this.checkOutOrder = checkOutOrder;
    }


    @Override
    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
        checkOutOrder.promoEditText.setText(input.toString().trim());
        checkOutOrder.promoButtonClick();
    }


}
