package com.torremex.www.naturallooks.advertize;

/**
 * Callbacks for the lifecycle of the timer button's countdown animation.
 */
public interface ButtonAnimationListener {

    /**
     * Called when the timer button animation starts.
     */
    public void onAnimationStart();

    /**
     * Called when the timer button animation ends.
     */
    public void onAnimationEnd();

    /**
     * Called when the timer button animation is reset.
     */
    public void onAnimationReset();

}
