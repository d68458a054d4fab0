/*
 * Gson model of a branch list response: a success flag, errors, a list of branches each with id,
 * name and image URL, and a total count from the server.
 */
package com.torremex.www.naturallooks.branches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.naturallooks.items.Errors;

import java.util.List;

public class BranchesListItems {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    /**
     * A list here, unlike the single object under the same key in BranchesDetailsItems; null when
     * the JSON omits it.
     */
    @SerializedName("BranchModel")
    @Expose
    private List<BranchModel> branchModel = null;
    /**
     * Read as sent; nothing in this class checks it against the size of the list.
     */
    @SerializedName("TotalNumberofResult")
    @Expose
    private Integer totalNumberofResult;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public List<BranchModel> getBranchModel() {
        return branchModel;
    }

    public Integer getTotalNumberofResult() {
        return totalNumberofResult;
    }

    public class BranchModel {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
