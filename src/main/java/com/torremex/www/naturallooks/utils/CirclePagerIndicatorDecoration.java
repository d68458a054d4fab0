/*
 * Reserves a strip of indicatorHeight under each item and draws over the list a centred row of
 * dots, one per adapter item. The dot of the first fully visible item, or failing that the first
 * partly visible one, gets the active colour. The strip height and dot sizes are in dp, turned
 * into pixels once through the system display density.
 */
package com.torremex.www.naturallooks.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws one dot per item in a strip under a horizontal list; the dot of the shown item is in the
 * accent colour, the others grey.
 */
public class CirclePagerIndicatorDecoration extends RecyclerView.ItemDecoration {

    private static final float DP = Resources.getSystem().getDisplayMetrics().density;

    private final int colorActive = UiConstants.Colors.colorAccent;
    private final int colorInactive = UiConstants.Colors.tabGray;

    private final int indicatorHeight = (int) (DP * 16);
    private final float dotRadius = DP * 3;
    private final float dotSpacing = DP * 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePagerIndicatorDecoration() {
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Each item gets the strip as its bottom offset, so in a horizontal list the dots, drawn
        // in the bottom indicatorHeight of the parent, fall below the item content.
        outRect.bottom = indicatorHeight;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (parent.getAdapter() == null)
            return;
        int itemCount = parent.getAdapter().getItemCount();
        if (itemCount <= 0)
            return;

        float diameter = dotRadius * 2;
        float totalWidth = diameter * itemCount + dotSpacing * (itemCount - 1);
        // Centre of the first dot: with density 2 and 3 items, radius is 6, diameter 12, spacing
        // 16 and totalWidth 68, so in a 400px wide list startX is 166 + 6 = 172 and the dots sit
        // at 172, 200 and 228.
        float startX = (parent.getWidth() - totalWidth) / 2f + dotRadius;
        float centerY = parent.getHeight() - indicatorHeight / 2f;

        // With a layout manager that is not a LinearLayoutManager the position stays NO_POSITION
        // and every dot is drawn grey.
        int activePosition = RecyclerView.NO_POSITION;
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            activePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (activePosition == RecyclerView.NO_POSITION)
                activePosition = layoutManager.findFirstVisibleItemPosition();
        }

        for (int i = 0; i < itemCount; i++) {
            paint.setColor(i == activePosition ? colorActive : colorInactive);
            c.drawCircle(startX + i * (diameter + dotSpacing), centerY, dotRadius, paint);
        }
    }
}
