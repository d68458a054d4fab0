package com.torremex.www.naturallooks.utils;

import android.app.Activity;

import com.torremex.www.naturallooks.R;

/**
 * Screen transition animations (after the Bungee library): each call sets the enter and exit
 * animations of the activity change just started or finished.
 */
public class Bungee {

    public static void slideLeft(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
    }

    public static void split(Activity activity) {
        activity.overridePendingTransition(R.anim.split_enter, R.anim.split_exit);
    }

    public static void windmill(Activity activity) {
        activity.overridePendingTransition(R.anim.windmill_enter, R.anim.windmill_exit);
    }
}
