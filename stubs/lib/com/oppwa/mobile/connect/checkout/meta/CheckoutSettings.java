// Stand-in for the payment SDK com.oppwa.mobile.connect (a billing service that no registry here
// serves and that is not rebuilt). It never completes a payment.
package com.oppwa.mobile.connect.checkout.meta;

import android.os.Parcel;
import android.os.Parcelable;

import com.oppwa.mobile.connect.provider.Connect;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This stub only stores the locale, result URL and store mode and carries them through the parcel;
 * nothing in it acts on them. It also lacks the further options of the SDK's class.
 */
public class CheckoutSettings implements Parcelable {

    private final String checkoutId;
    private final Set<String> paymentBrands;
    private final Connect.ProviderMode providerMode;
    private String locale;
    private String shopperResultUrl;
    private CheckoutStorePaymentDetailsMode storePaymentDetailsMode;

    public CheckoutSettings(String checkoutId, Set<String> paymentBrands, Connect.ProviderMode providerMode) {
        this.checkoutId = checkoutId;
        this.paymentBrands = new LinkedHashSet<>(paymentBrands);
        this.providerMode = providerMode;
    }

    protected CheckoutSettings(Parcel in) {
        checkoutId = in.readString();
        ArrayList<String> brands = in.createStringArrayList();
        paymentBrands = new LinkedHashSet<>(brands);
        providerMode = Connect.ProviderMode.valueOf(in.readString());
        locale = in.readString();
        shopperResultUrl = in.readString();
        String mode = in.readString();
        storePaymentDetailsMode = mode == null ? null : CheckoutStorePaymentDetailsMode.valueOf(mode);
    }

    public String getCheckoutId() {
        return checkoutId;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setShopperResultUrl(String shopperResultUrl) {
        this.shopperResultUrl = shopperResultUrl;
    }

    public void setStorePaymentDetailsMode(CheckoutStorePaymentDetailsMode storePaymentDetailsMode) {
        this.storePaymentDetailsMode = storePaymentDetailsMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(checkoutId);
        dest.writeStringList(new ArrayList<>(paymentBrands));
        dest.writeString(providerMode.name());
        dest.writeString(locale);
        dest.writeString(shopperResultUrl);
        dest.writeString(storePaymentDetailsMode == null ? null : storePaymentDetailsMode.name());
    }

    public static final Creator<CheckoutSettings> CREATOR = new Creator<CheckoutSettings>() {
        @Override
        public CheckoutSettings createFromParcel(Parcel in) {
            return new CheckoutSettings(in);
        }

        @Override
        public CheckoutSettings[] newArray(int size) {
            return new CheckoutSettings[size];
        }
    };
}
