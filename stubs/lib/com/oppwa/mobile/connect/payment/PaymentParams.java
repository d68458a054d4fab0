// Stand-in for the payment SDK com.oppwa.mobile.connect (a billing service that no registry here
// serves and that is not rebuilt). It never completes a payment.
package com.oppwa.mobile.connect.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class PaymentParams implements Parcelable {

    private final String checkoutId;
    private final String paymentBrand;
    private final String shopperResultUrl;
    private final Map<String, String> paramsForRequest = new HashMap<>();

    public PaymentParams(String checkoutId, String paymentBrand, String shopperResultUrl) {
        this.checkoutId = checkoutId;
        this.paymentBrand = paymentBrand;
        this.shopperResultUrl = shopperResultUrl;
    }

    protected PaymentParams(Parcel in) {
        checkoutId = in.readString();
        paymentBrand = in.readString();
        shopperResultUrl = in.readString();
        int size = in.readInt();
        for (int i = 0; i < size; i++)
            paramsForRequest.put(in.readString(), in.readString());
    }

    public String getCheckoutId() {
        return checkoutId;
    }

    public String getPaymentBrand() {
        return paymentBrand;
    }

    public String getShopperResultUrl() {
        return shopperResultUrl;
    }

    public Map<String, String> getParamsForRequest() {
        return paramsForRequest;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(checkoutId);
        dest.writeString(paymentBrand);
        dest.writeString(shopperResultUrl);
        dest.writeInt(paramsForRequest.size());
        for (Map.Entry<String, String> entry : paramsForRequest.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Creator<PaymentParams> CREATOR = new Creator<PaymentParams>() {
        @Override
        public PaymentParams createFromParcel(Parcel in) {
            return new PaymentParams(in);
        }

        @Override
        public PaymentParams[] newArray(int size) {
            return new PaymentParams[size];
        }
    };
}
