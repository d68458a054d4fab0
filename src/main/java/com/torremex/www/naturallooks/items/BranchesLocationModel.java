/*
 * Gson-mapped branch lookup response: a Branches wrapper with a success flag and a list of errors.
 * The wrapper splits branches into those within range, a single branch outside range and the full
 * list, plus a reported total count. Each branch carries just an id and a name.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BranchesLocationModel {
    @SerializedName("Branches")
    @Expose
    private Branches branches;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Errors is a list here, whereas the version and basket responses hold a single Errors object.
     */
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors;

    public Branches getBranches() {
        return branches;
    }

    public void setBranches(Branches branches) {
        this.branches = branches;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public void setErrors(List<Errors> errors) {
        this.errors = errors;
    }

    public class Branches {
        /**
         * Both list fields start null and stay null when their key is missing.
         */
        @SerializedName("WithinTheRangeBranches")
        @Expose
        private List<BranchesModel> withinTheRangeBranches = null;
        /**
         * A single object, not a list, and null when the key is absent.
         */
        @SerializedName("OutSideTheRangeBranch")
        @Expose
        private BranchesModel outSideTheRangeBranch;
        @SerializedName("AllBranches")
        @Expose
        private List<BranchesModel> allBranches = null;

        /**
         * Taken from the payload as is; nothing here ties it to the size of either list.
         */
        @SerializedName("TotalNumberofResult")
        @Expose
        private Integer totalNumberofResult;

        public List<BranchesModel> getWithinTheRangeBranches() {
            return withinTheRangeBranches;
        }

        public void setWithinTheRangeBranches(List<BranchesModel> withinTheRangeBranches) {
            this.withinTheRangeBranches = withinTheRangeBranches;
        }

        public BranchesModel getOutSideTheRangeBranch() {
            return outSideTheRangeBranch;
        }

        public void setOutSideTheRangeBranch(BranchesModel outSideTheRangeBranch) {
            this.outSideTheRangeBranch = outSideTheRangeBranch;
        }

        public List<BranchesModel> getAllBranches() {
            return allBranches;
        }

        public void setAllBranches(List<BranchesModel> allBranches) {
            this.allBranches = allBranches;
        }

        public Integer getTotalNumberofResult() {
            return totalNumberofResult;
        }

        public void setTotalNumberofResult(Integer totalNumberofResult) {
            this.totalNumberofResult = totalNumberofResult;
        }
    }

    /**
     * Only Id and Name are mapped; Gson skips any other keys on a branch element.
     */
    public class BranchesModel {


        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }
}
