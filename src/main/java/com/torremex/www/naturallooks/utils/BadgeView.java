/*
 * A white-on-red rounded TextView, hidden until show is called, that places itself over a corner
 * of a target view. show attaches the badge when it has no parent, then may fade it in. hide may
 * fade it out, sets it GONE and detaches it, so the next show attaches it again. The corner is a
 * FrameLayout gravity built by createLayoutParams from badgePosition. Text size is in sp, and
 * padding, minimum size and corner radius are in dp, converted by dipToPixels.
 */
package com.torremex.www.naturallooks.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count badge on a corner of a target view (after the android-viewbadger library's BadgeView).
 * On first show the target is moved into a FrameLayout that takes its place and layout
 * parameters; later badges on the same target share that FrameLayout.
 */
public class BadgeView extends TextView {

    /**
     * Position codes used by setBadgePosition; any other value falls back to top right in
     * createLayoutParams.
     */
    private static final int POSITION_TOP_LEFT = 1;
    private static final int POSITION_TOP_RIGHT = 2;
    private static final int POSITION_BOTTOM_LEFT = 3;
    private static final int POSITION_BOTTOM_RIGHT = 4;
    private static final int POSITION_CENTER = 5;

    private static final int BADGE_COLOR = Color.parseColor("#CCFF0000");
    private static final long FADE_DURATION = 200;

    private final View target;
    /**
     * Top right unless setBadgePosition changes it.
     */
    private int badgePosition = POSITION_TOP_RIGHT;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;

        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
        // At density 2.0, the 4 dp horizontal padding becomes 8 px; there is no vertical padding.
        int padding = dipToPixels(4);
        setPadding(padding, 0, padding, 0);
        // With a 16 dp minimum size and an 8 dp corner radius, a one-character badge is a circle
        // and longer text stretches it into a pill.
        setMinWidth(dipToPixels(16));
        setMinHeight(dipToPixels(16));

        GradientDrawable background = new GradientDrawable();
        background.setColor(BADGE_COLOR);
        background.setCornerRadius(dipToPixels(8));
        setBackground(background);

        // Stays hidden and detached until show.
        setVisibility(View.GONE);
    }

    /**
     * 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre.
     */
    public void setBadgePosition(int position) {
        badgePosition = position;
        // While detached, the new position is only stored and is applied by attachToTarget on the
        // next show.
        if (getParent() != null)
            setLayoutParams(createLayoutParams());
    }

    public void show(boolean animate) {
        // A detached badge (new, or hidden earlier) is attached first, so show can be called any
        // number of times.
        if (getParent() == null)
            attachToTarget();
        if (animate) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(FADE_DURATION);
            startAnimation(fadeIn);
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * Hides the badge and takes it off the target.
     */
    public void hide(boolean animate) {
        // Fades only a badge that is currently visible; a badge that is already gone just stays
        // gone.
        if (animate && getVisibility() == View.VISIBLE) {
            AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(FADE_DURATION);
            startAnimation(fadeOut);
        }
        setVisibility(View.GONE);
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup)
            ((ViewGroup) parent).removeView(this);
    }

    private void attachToTarget() {
        ViewParent parent = target.getParent();
        // A target already wrapped by an earlier badge gets this badge added to the same
        // container. A target with no ViewGroup parent leaves the badge unattached.
        if (parent instanceof BadgeContainer) {
            ((BadgeContainer) parent).addView(this, createLayoutParams());
        } else if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            // The index keeps the container at the target's old place among its siblings.
            int index = group.indexOfChild(target);
            group.removeView(target);

            BadgeContainer container = new BadgeContainer(getContext());
            // The container takes the target's slot and its original layout params, so the parent
            // lays it out as it laid out the target.
            group.addView(container, index, targetParams);
            // A WRAP_CONTENT dimension stays WRAP_CONTENT, and any other value becomes
            // MATCH_PARENT. A target fixed at 48 dp wide therefore gives a 48 dp container with
            // the target filling it.
            int width = targetParams != null && targetParams.width == ViewGroup.LayoutParams.WRAP_CONTENT
                    ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
            int height = targetParams != null && targetParams.height == ViewGroup.LayoutParams.WRAP_CONTENT
                    ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
            container.addView(target, new FrameLayout.LayoutParams(width, height));
            container.addView(this, createLayoutParams());
        }
    }

    private FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                params.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                params.gravity = Gravity.CENTER;
                break;
            case POSITION_TOP_RIGHT:
            // Unknown codes land here together with code 2.
            default:
                params.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        return params;
    }

    private int dipToPixels(int dip) {
        // The result is truncated: 4 dp at density 2.625 gives 10.5, which becomes 10 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }

    /**
     * Its own type lets attachToTarget tell a wrapper made here from any other FrameLayout parent.
     */
    private static class BadgeContainer extends FrameLayout {
        BadgeContainer(Context context) {
            super(context);
        }
    }
}
