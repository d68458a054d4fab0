// Stand-in for fr.ganfra.materialspinner.MaterialSpinner (library fr.ganfra:material-spinner),
// which no registry here serves. A spinner that can show an error text below its selection.
package fr.ganfra.materialspinner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatSpinner;

public class MaterialSpinner extends AppCompatSpinner {

    private final Paint errorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence error;
    private int basePaddingBottom;

    public MaterialSpinner(Context context) {
        super(context);
        init();
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        errorPaint.setColor(0xFFD32F2F);
        errorPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        basePaddingBottom = getPaddingBottom();
        setWillNotDraw(false);
    }

    public void setError(CharSequence error) {
        this.error = error;
        int errorSpace = 0;
        if (error != null) {
            Paint.FontMetricsInt metrics = errorPaint.getFontMetricsInt();
            errorSpace = metrics.bottom - metrics.top;
        }
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), basePaddingBottom + errorSpace);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (error == null)
            return;
        String text = error.toString();
        float width = errorPaint.measureText(text);
        float x = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                ? getWidth() - getPaddingRight() - width
                : getPaddingLeft();
        float y = getHeight() - basePaddingBottom - errorPaint.getFontMetricsInt().bottom;
        canvas.drawText(text, x, y, errorPaint);
    }
}
