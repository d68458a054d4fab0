/*
 * Gson model of one saved payment card: the card number string as sent, a card image URL and a
 * card reference id. It has only getters, so all three values come from parsing.
 */
package com.torremex.www.naturallooks.payfortModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerPaymentCardInfo {

    @SerializedName("CardNumber")
    @Expose
    private String cardNumber;
    @SerializedName("ImageUrl")
    @Expose
    private String imageUrl;
    @SerializedName("CardReferenceId")
    @Expose
    private String cardReferenceId;

    public String getCardNumber() {
        return cardNumber;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCardReferenceId() {
        return cardReferenceId;
    }
}
