/*
 * Maps a trademarks reply to a success flag, an error list and a list of Trademark entries.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TrademarksModel {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    /**
     * Starts as an empty list rather than null, unlike the Errors field, so an instance whose list
     * was never filled can be iterated; setTrademarks can replace it.
     */
    @SerializedName("Trademarks")
    @Expose
    private List<Trademark> trademarks = new ArrayList<>();

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public List<Trademark> getTrademarks() {
        return trademarks;
    }

    public void setTrademarks(List<Trademark> trademarks) {
        this.trademarks = trademarks;
    }
}
