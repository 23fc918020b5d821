/*
 * Draws a pie wedge over its whole bounds. setFillOffset sets the filled share and setColor_fill
 * the colour, and each asks for a redraw.
 */
package com.torravio.f24.TorravioLibs.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle filled as an arc from the top, clockwise, to the given percentage (0-100).
 */
public class gFilledArc extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int fillOffset;

    public gFilledArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff888888);
    }

    /** The filled share in percent. */
    public void setFillOffset(int percent) {
        // Clamped to 0..100: for example, 150 becomes 100 and -5 becomes 0.
        fillOffset = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    /** The fill colour, given as a colour resource id. */
    public void setColor_fill(int colorRes) {
        paint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        // Canvas angles run clockwise from three o'clock, so -90 is the top. A fill of 25 sweeps
        // 360f * 25 / 100 = 90 degrees. true closes the wedge through the centre. A non-square
        // view gives an ellipse.
        canvas.drawArc(bounds, -90, 360f * fillOffset / 100, true, paint);
    }
}
