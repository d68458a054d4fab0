package com.torremex.www.naturallooks.utils;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Exposes the layout weight of a view in a LinearLayout as the property "weight", for
 * ObjectAnimator.
 */
public class ViewWeightAnimationWrapper {

    private final View view;

    public ViewWeightAnimationWrapper(View view) {
        if (!(view.getLayoutParams() instanceof LinearLayout.LayoutParams))
            throw new IllegalArgumentException("The view's parent must be a LinearLayout");
        this.view = view;
    }

    public float getWeight() {
        return ((LinearLayout.LayoutParams) view.getLayoutParams()).weight;
    }

    public void setWeight(float weight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.weight = weight;
        view.setLayoutParams(params);
    }
}
