/*
 * Maps a reply whose "Data" key is a single Integer rather than an object, alongside a success
 * flag and an error list; getData returns null when the key is absent.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UnreadNotificationModel {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    @SerializedName("Data")
    @Expose
    private Integer data;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public Integer getData() {
        return data;
    }
}
