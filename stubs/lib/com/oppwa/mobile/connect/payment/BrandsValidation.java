// Stand-in for the payment SDK com.oppwa.mobile.connect (a billing service that no registry here
// serves and that is not rebuilt). It never completes a payment.
package com.oppwa.mobile.connect.payment;

public class BrandsValidation {
}
