/*
 * Maps a category's name and background image URL from JSON; as a HomeRecyclerModel it can be
 * passed wherever that type is expected.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.naturallooks.home.adapters.HomeRecyclerModel;

public class RootCategory extends HomeRecyclerModel {

    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("BackgroundImageUrl")
    @Expose
    private String backgroundImageUrl;
    private boolean selected;

    public String getName() {
        return name;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public boolean isSelected() {
        return selected;
    }
}
