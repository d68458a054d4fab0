/*
 * Mutable holder pairing a selected flag with a category id; with no constructor or initializers,
 * they read false and zero until their setters run.
 */
package com.torremex.www.naturallooks.home.adapters;

public class HomeRecyclerModel {
    private boolean rootSelected;
    private int categoryIdHome;

    public boolean isRootSelected() {
        return rootSelected;
    }

    public void setRootSelected(boolean rootSelected) {
        this.rootSelected = rootSelected;
    }

    public int getCategoryIdHome() {
        return categoryIdHome;
    }

    public void setCategoryIdHome(int categoryIdHome) {
        this.categoryIdHome = categoryIdHome;
    }
}
