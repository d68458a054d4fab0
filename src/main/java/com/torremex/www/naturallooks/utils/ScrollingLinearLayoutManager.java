/*
 * LinearLayoutManager whose smooth scrolls are scaled to a given duration. smoothScrollToPosition
 * estimates the pixel distance from the first visible child's height and position. It hands that
 * distance and the duration to an inner LinearSmoothScroller, which makes each requested scroll
 * time proportional to dx divided by that distance.
 */
package com.torremex.www.naturallooks.utils;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollingLinearLayoutManager extends LinearLayoutManager {
    private final int duration;

    public ScrollingLinearLayoutManager(Context context, int orientation, boolean reverseLayout, int duration) {
        super(context, orientation, reverseLayout);
        this.duration = duration;
    }

    private class SmoothScroller extends LinearSmoothScroller {
        private final float distanceInPixels;
        private final float duration;

        public SmoothScroller(Context context, int distanceInPixels, int duration) {
            super(context);
            this.distanceInPixels = distanceInPixels;
            this.duration = duration;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegates to the enclosing layout manager, so direction follows its orientation and
            // reverseLayout.
            return ScrollingLinearLayoutManager.this
                    .computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            // Time grows linearly with dx: with a distance of 500 px and a duration of 1000, a dx
            // of 250 gives a proportion of 0.5 and 500 ms.
            float proportion = (float) dx / distanceInPixels;
            return (int) (duration * proportion);
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (recyclerView == null) {
            return;
        }
        View firstChildView = recyclerView.getChildAt(0);
        if (firstChildView == null) {
            return;
        }
        final int itemHeight = firstChildView.getHeight();
        final int currentPosition = recyclerView.getChildLayoutPosition(firstChildView);
        // Assumes every item is as tall as the first child: going from position 2 to 7 with 100 px
        // items gives 5 × 100 = 500.
        final int distanceInPixels = Math.abs((currentPosition - position) * itemHeight);

        // When the target is the first visible item, the offset of that partly scrolled child is
        // used instead.
        final int distance =
                (distanceInPixels == 0) ? (int) Math.abs(firstChildView.getY()) : distanceInPixels;
        SmoothScroller smoothScroller =
                new SmoothScroller(recyclerView.getContext(), distance, duration);
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
