/*
 * Gson model of contact details: a success flag and two contact numbers kept as strings, each null
 * when absent.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContactUsItems {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("ContactCallNumber")
    @Expose
    private String contactCallNumber;
    @SerializedName("ContactWhatsAppNumber")
    @Expose
    private String contactWhatsAppNumber;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public String getContactCallNumber() {
        return contactCallNumber;
    }

    public String getContactWhatsAppNumber() {
        return contactWhatsAppNumber;
    }
}
