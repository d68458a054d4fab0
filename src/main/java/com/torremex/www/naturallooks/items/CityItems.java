/*
 * Gson model of a city list where each city has only an id and a name; the list is null when
 * CitiesList is absent.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CityItems {

    @SerializedName("CitiesList")
    @Expose
    private List<CitiesList> citiesList = null;

    public List<CitiesList> getCitiesList() {
        return citiesList;
    }

    public class CitiesList {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
