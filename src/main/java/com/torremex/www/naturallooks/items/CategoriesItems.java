/*
 * Gson model of a category listing: entries with id, name, background image URL and a sub-category
 * flag, plus a total count from the server.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoriesItems {

    @SerializedName("CategoryModel")
    @Expose
    private List<CategoryModel> categoryModel = null;
    /**
     * Taken as sent by the server, not derived from the list size.
     */
    @SerializedName("TotalNumberofResult")
    @Expose
    private Integer totalNumberofResult;

    public List<CategoryModel> getCategoryModel() {
        return categoryModel;
    }

    public Integer getTotalNumberofResult() {
        return totalNumberofResult;
    }

    public class CategoryModel {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("BackgroundImageUrl")
        @Expose
        private String backgroundImageUrl;
        /**
         * Boxed, unlike the primitive flag in AreaItems, so it can be null; test it with
         * Boolean.TRUE.equals or a null check before unboxing.
         */
        @SerializedName("HasSubCategory")
        @Expose
        private Boolean hasSubCategory;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getBackgroundImageUrl() {
            return backgroundImageUrl;
        }

        public Boolean getHasSubCategory() {
            return hasSubCategory;
        }
    }
}
