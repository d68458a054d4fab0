// Stand-in for the toolbar icon drawable of the library com.balysv:material-menu, which no
// registry here serves. Only the members the app calls: a burger (three lines) or a back arrow.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    /**
     * Only the burger and arrow shapes exist in this stub, and a new state is drawn at once. The
     * library's drawable also has X and check states and can animate from one state to another.
     */
    public enum IconState {
        BURGER, ARROW
    }

    /**
     * Only THIN exists in this stub, while the library also offers a regular and an extra-thin
     * stroke.
     */
    public enum Stroke {
        THIN(2);

        final int dp;

        Stroke(int dp) {
            this.dp = dp;
        }
    }

    // The icon is laid out on a 24 x 24 grid, scaled to the bounds.
    private static final float GRID = 24f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState iconState = IconState.BURGER;
    private boolean rtlEnabled;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = Math.round(GRID * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.dp * density);
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    public void setRTLEnabled(boolean rtlEnabled) {
        this.rtlEnabled = rtlEnabled;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty())
            return;
        float side = Math.min(bounds.width(), bounds.height());
        float unit = side / GRID;
        canvas.save();
        canvas.translate(bounds.exactCenterX() - side / 2f, bounds.exactCenterY() - side / 2f);
        if (rtlEnabled) {
            // Mirrored, so the arrow points to the right.
            canvas.scale(-1f, 1f, side / 2f, side / 2f);
        }
        if (iconState == IconState.ARROW) {
            canvas.drawLine(5 * unit, 12 * unit, 19 * unit, 12 * unit, paint);
            canvas.drawLine(5 * unit, 12 * unit, 11 * unit, 6 * unit, paint);
            canvas.drawLine(5 * unit, 12 * unit, 11 * unit, 18 * unit, paint);
        } else {
            canvas.drawLine(4 * unit, 7 * unit, 20 * unit, 7 * unit, paint);
            canvas.drawLine(4 * unit, 12 * unit, 20 * unit, 12 * unit, paint);
            canvas.drawLine(4 * unit, 17 * unit, 20 * unit, 17 * unit, paint);
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
