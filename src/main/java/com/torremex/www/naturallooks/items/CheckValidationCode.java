/*
 * Gson model of a validation-code check result: a success flag, session and access tokens, whether
 * the account is completed, whether a referral exists and a user code. Every field is boxed or a
 * string, so any field missing from the JSON is null.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckValidationCode {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("SessionToken")
    @Expose
    private String sessionToken;
    @SerializedName("AccessToken")
    @Expose
    private String accessToken;
    @SerializedName("IsCompleted")
    @Expose
    private Boolean isCompleted;
    @SerializedName("HasReferral")
    @Expose
    private Boolean hasReferral;
    @SerializedName("UserCode")
    @Expose
    private String userCode;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Boolean getIsCompleted() {
        return isCompleted;
    }

    public Boolean getHasReferral() {
        return hasReferral;
    }

    public String getUserCode() {
        return userCode;
    }
}
