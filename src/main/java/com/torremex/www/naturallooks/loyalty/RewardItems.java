/*
 * Gson model of a rewards page response: a success flag, an error list and a list of rewards, each
 * with name, description, expiry date string and image URL. Both lists start as null and stay null
 * when their key is absent. IsSucceeded is a Boolean, so it can be null; RewardsListActivity
 * counts only Boolean.TRUE as success.
 */
package com.torremex.www.naturallooks.loyalty;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.naturallooks.items.Errors;

import java.util.List;

public class RewardItems {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    @SerializedName("RewardModel")
    @Expose
    private List<RewardModel> rewardModel = null;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public List<RewardModel> getRewardModel() {
        return rewardModel;
    }

    public class RewardModel {

        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("Description")
        @Expose
        private String description;
        @SerializedName("ExpiryDate")
        @Expose
        private String expiryDate;
        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
