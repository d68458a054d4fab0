/*
 * Gson model of the branch-details response read by BranchDetails: a success flag, the server's
 * error list and one BranchModel with name, image URL, address, hours, phone and coordinates. Any
 * field the JSON leaves out stays null, and BranchDetails checks each one before use.
 */
package com.torremex.www.naturallooks.branches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.naturallooks.items.Errors;

import java.util.List;

public class BranchesDetailsItems {

    /**
     * Null when absent; BranchDetails counts only TRUE as success.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    @SerializedName("BranchModel")
    @Expose
    private BranchModel branchModel;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public BranchModel getBranchModel() {
        return branchModel;
    }

    /**
     * Shares its simple name with BranchesListItems.BranchModel but holds the full detail fields
     * and no id.
     */
    public class BranchModel {

        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;
        @SerializedName("Address")
        @Expose
        private String address;
        @SerializedName("WorkingHours")
        @Expose
        private String workingHours;
        @SerializedName("Phone")
        @Expose
        private String phone;
        /**
         * Boxed, so a missing coordinate is null; BranchDetails shows its map button only when
         * both are present.
         */
        @SerializedName("Latitude")
        @Expose
        private Double latitude;
        @SerializedName("Longitude")
        @Expose
        private Double longitude;

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getAddress() {
            return address;
        }

        public String getWorkingHours() {
            return workingHours;
        }

        public String getPhone() {
            return phone;
        }

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }
    }
}
