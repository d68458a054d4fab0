// Stand-in for the payment SDK com.oppwa.mobile.connect (a billing service that no registry here
// serves and that is not rebuilt). It never completes a payment.
package com.oppwa.mobile.connect.provider;

import com.oppwa.mobile.connect.exception.PaymentError;
import com.oppwa.mobile.connect.payment.BrandsValidation;
import com.oppwa.mobile.connect.payment.CheckoutInfo;
import com.oppwa.mobile.connect.payment.ImagesRequest;

public interface ITransactionListener {

    void brandsValidationRequestSucceeded(BrandsValidation brandsValidation);

    void brandsValidationRequestFailed(PaymentError paymentError);

    void paymentConfigRequestSucceeded(CheckoutInfo checkoutInfo);

    void paymentConfigRequestFailed(PaymentError paymentError);

    void transactionCompleted(Transaction transaction);

    void transactionFailed(Transaction transaction, PaymentError paymentError);

    void imagesRequestSucceeded(ImagesRequest imagesRequest);

    void imagesRequestFailed();
}
