/*
 * Turns each entry of a CategoriesItems list into one pager tab titled with the category name.
 * Categories with subcategories open a SubFragment. The rest open a ProductsFragment with
 * classificationId 0, which uses the category endpoint. Each accessor reads items on every call,
 * so the count, pages and titles come from the same list.
 */
package com.torremex.www.naturallooks.products;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torremex.www.naturallooks.items.CategoriesItems;

public class SampleFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private CategoriesItems items;
    public SampleFragmentPagerAdapter(FragmentManager fm, Context context, CategoriesItems categoriesItems) {
        super(fm);
        this.context = context;
        this.items = categoriesItems;
    }

    @Override
    public int getCount() {
        // Throws if the category list is null, because nothing guards it.
        return items.getCategoryModel().size();
    }

    @Override
    public Fragment getItem(int position) {
        if (items.getCategoryModel().get(position).getHasSubCategory()) {
            return SubFragment.newInstance(items.getCategoryModel().get(position).getId());
        }else {
            return ProductsFragment.newInstance(items.getCategoryModel().get(position).getId(),items.getCategoryModel().get(position).getName(), 0);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.getCategoryModel().get(position).getName();
    }

    /**
     * Reporting every page as gone makes the pager rebuild all fragments on notifyDataSetChanged,
     * instead of keeping the old ones.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
