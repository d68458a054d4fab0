// Stand-in for the payment SDK com.oppwa.mobile.connect (a billing service that no registry here
// serves and that is not rebuilt). It never completes a payment.
// The checkout screen finishes at once with RESULT_ERROR and a PaymentError: the card is never
// charged, so the order stays unpaid.
package com.oppwa.mobile.connect.checkout.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oppwa.mobile.connect.checkout.meta.CheckoutSettings;
import com.oppwa.mobile.connect.exception.PaymentError;

public class CheckoutActivity extends Activity {

    public static final String CHECKOUT_SETTINGS = "com.oppwa.mobile.connect.checkout.CHECKOUT_SETTINGS";
    public static final String CHECKOUT_RESULT_TRANSACTION = "com.oppwa.mobile.connect.checkout.CHECKOUT_RESULT_TRANSACTION";
    public static final String CHECKOUT_RESULT_ERROR = "com.oppwa.mobile.connect.checkout.CHECKOUT_RESULT_ERROR";
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckoutSettings settings = getIntent().getParcelableExtra(CHECKOUT_SETTINGS);
        String checkoutId = settings == null ? null : settings.getCheckoutId();
        Intent result = new Intent();
        result.putExtra(CHECKOUT_RESULT_ERROR,
                new PaymentError("Card payment is not available; checkout " + checkoutId + " was not paid"));
        setResult(RESULT_ERROR, result);
        finish();
    }
}
