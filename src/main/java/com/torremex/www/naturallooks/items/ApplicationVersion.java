/*
 * Gson-mapped app version check result: whether orders are accepted and why not, the latest
 * version string, a download URL, a force-update flag, a last update date and a success flag with
 * errors. Every boxed field reads null when its key is missing.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApplicationVersion
{
    /**
     * The key is spelled CanRecieveOrder and must match the payload exactly.
     */
    @SerializedName("CanRecieveOrder")
    @Expose
      private Boolean canRecieveOrder;
      @SerializedName("ReasonForStoppingOrder")
      @Expose
      private String reasonForStoppingOrder;
      /**
       * Version and date arrive as plain strings; no comparison or date parsing happens here.
       */
      @SerializedName("VersionNumber")
      @Expose
      private String versionNumber;
      @SerializedName("DownLoadUrl")
      @Expose
      private String downLoadUrl;
      /**
       * Boxed, so callers must handle null before using it as a condition, or unboxing throws
       * NullPointerException.
       */
      @SerializedName("ForceUpdate")
      @Expose
      private Boolean forceUpdate;
      @SerializedName("LastDateToUpdate")
      @Expose
      private String lastDateToUpdate;
      @SerializedName("IsSucceeded")
      @Expose
      private Boolean isSucceeded;
      /**
       * A single Errors object here, unlike the list used by the branch location response.
       */
      @SerializedName("Errors")
      @Expose
      private Errors errors;

    public Boolean getCanRecieveOrder() {
    return canRecieveOrder;
    }

    public void setCanRecieveOrder(Boolean canRecieveOrder) {
    this.canRecieveOrder = canRecieveOrder;
    }

    public String getReasonForStoppingOrder() {
    return reasonForStoppingOrder;
    }

    public void setReasonForStoppingOrder(String reasonForStoppingOrder) {
    this.reasonForStoppingOrder = reasonForStoppingOrder;
    }

    public String getVersionNumber() {
    return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
    this.versionNumber = versionNumber;
    }

    public String getDownLoadUrl() {
    return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
    this.downLoadUrl = downLoadUrl;
    }

    public Boolean getForceUpdate() {
    return forceUpdate;
    }

    public void setForceUpdate(Boolean forceUpdate) {
    this.forceUpdate = forceUpdate;
    }

    public String getLastDateToUpdate() {
    return lastDateToUpdate;
    }

    public void setLastDateToUpdate(String lastDateToUpdate) {
    this.lastDateToUpdate = lastDateToUpdate;
    }

    public Boolean getIsSucceeded() {
    return isSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
    this.isSucceeded = isSucceeded;
    }

    public Errors getErrors() {
    return errors;
    }

    public void setErrors(Errors errors) {
    this.errors = errors;
    }

}
