/*
 * Gson envelope with the usual success flag and error list, whose Data list reuses
 * BranchesLocationModel.BranchesModel entries.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DriveThruModel {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    /**
     * Null when the JSON omits Data; an empty JSON array gives an empty list instead.
     */
    @SerializedName("Data")
    @Expose
    private List<BranchesLocationModel.BranchesModel> data = null;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public List<BranchesLocationModel.BranchesModel> getData() {
        return data;
    }
}
