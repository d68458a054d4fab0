/*
 * Gson model of an area list where each area has an id, a name and a flag for whether sub-areas
 * exist; no success flag or errors are mapped.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AreaItems {

    @SerializedName("AreasList")
    @Expose
    private List<AreasList> areasList = null;

    public List<AreasList> getAreasList() {
        return areasList;
    }

    public class AreasList {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;
        /**
         * Primitive, so an absent HasSubArea reads as false.
         */
        @SerializedName("HasSubArea")
        @Expose
        private boolean hasSubArea;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isHasSubArea() {
            return hasSubArea;
        }
    }
}
