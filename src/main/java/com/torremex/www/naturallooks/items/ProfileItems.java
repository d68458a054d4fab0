/*
 * Maps a profile reply: success flag, error list, first and last names, mobile number, company,
 * gender and marital status numbers, and birth and anniversary dates. All fields are read-only
 * after parsing and each is boxed or an object, so any missing key gives null.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProfileItems {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    @SerializedName("FirstName")
    @Expose
    private String firstName;
    @SerializedName("LastName")
    @Expose
    private String lastName;
    @SerializedName("MobileNumber")
    @Expose
    private String mobileNumber;
    @SerializedName("CompanyName")
    @Expose
    private String companyName;
    @SerializedName("GenderType")
    @Expose
    private Integer genderType;
    /**
     * Dates stay as the raw JSON strings; nothing here parses or checks their format.
     */
    @SerializedName("BirthDate")
    @Expose
    private String birthDate;
    @SerializedName("AnniversaryDate")
    @Expose
    private String anniversaryDate;
    /**
     * The key is spelled "MeritalStatusType" and must stay so to match the JSON.
     */
    @SerializedName("MeritalStatusType")
    @Expose
    private Integer meritalStatusType;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getCompanyName() {
        return companyName;
    }

    public Integer getGenderType() {
        return genderType;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getAnniversaryDate() {
        return anniversaryDate;
    }

    public Integer getMeritalStatusType() {
        return meritalStatusType;
    }
}
