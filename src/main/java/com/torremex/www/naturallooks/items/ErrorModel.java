/*
 * Holds the error list of a JSON reply whose only mapped key is "Errors"; getErrors returns null
 * when that key is absent.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ErrorModel {

    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;

    public List<Errors> getErrors() {
        return errors;
    }
}
