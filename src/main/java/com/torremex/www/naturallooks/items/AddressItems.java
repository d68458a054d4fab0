/*
 * Gson model of a saved-address response: a success flag, errors and a list of Address entries.
 * Each entry holds the address text, ids and names for city, area and sub-area, coordinates,
 * building details and that address's delivery fee. Values the JSON omits stay null, except the
 * primitive hasSubArea.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddressItems {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    @SerializedName("Addresses")
    @Expose
    private List<Address> addresses = null;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public class Address {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("CityId")
        @Expose
        private Integer cityId;
        @SerializedName("CityName")
        @Expose
        private String cityName;
        @SerializedName("Address")
        @Expose
        private String address;
        /**
         * Nullable coordinates; both must be checked before building a location from them.
         */
        @SerializedName("Latitude")
        @Expose
        private Double latitude;
        @SerializedName("Longitude")
        @Expose
        private Double longitude;
        @SerializedName("Landmark")
        @Expose
        private String landmark;
        /**
         * Building, floor and apartment are strings, so they need not be numeric.
         */
        @SerializedName("BuildingNumber")
        @Expose
        private String buildingNumber;
        @SerializedName("Floor")
        @Expose
        private String floor;
        @SerializedName("Apartment")
        @Expose
        private String apartment;
        @SerializedName("AreaId")
        @Expose
        private Integer areaId;
        @SerializedName("AreaName")
        @Expose
        private String areaName;
        /**
         * Primitive boolean, so a missing HasSubArea reads as false, not null.
         */
        @SerializedName("HasSubArea")
        @Expose
        private boolean hasSubArea;
        /**
         * Boxed Integer, so callers must handle null before unboxing.
         */
        @SerializedName("SubAreaId")
        @Expose
        private Integer subAreaId;
        @SerializedName("SubAreaName")
        @Expose
        private String subAreaName;
        /**
         * Boxed; a missing fee is null, and unboxing it into a double would throw
         * NullPointerException.
         */
        @SerializedName("DeliveryFees")
        @Expose
        private Double deliveryFees;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Integer getCityId() {
            return cityId;
        }

        public String getCityName() {
            return cityName;
        }

        public String getAddress() {
            return address;
        }

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public String getLandmark() {
            return landmark;
        }

        public String getBuildingNumber() {
            return buildingNumber;
        }

        public String getFloor() {
            return floor;
        }

        public String getApartment() {
            return apartment;
        }

        public Integer getAreaId() {
            return areaId;
        }

        public String getAreaName() {
            return areaName;
        }

        public boolean isHasSubArea() {
            return hasSubArea;
        }

        public Integer getSubAreaId() {
            return subAreaId;
        }

        public String getSubAreaName() {
            return subAreaName;
        }

        public Double getDeliveryFees() {
            return deliveryFees;
        }
    }
}
