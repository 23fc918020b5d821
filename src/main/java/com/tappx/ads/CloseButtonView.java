/*
 * Turns an AdContainerView into a square close control with a cross icon and a progress indicator
 * stacked to fill it. The constructor sets the container's id, size (58dp), right alignment, 16dp
 * top and right margins and 6dp padding. Callers switch between icon and indicator with setLoading
 * and advance the indicator with setProgressValue. The layout params given to the container are
 * RelativeLayout ones, so the alignment rule only takes effect inside a RelativeLayout parent.
 */
package com.tappx.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * CloseButtonView places a progress indicator and a close cross button in a container view.
 */
public class CloseButtonView {

    private final AdContainerView container;
    private ImageView closeIcon;
    private CrossDrawable iconDrawable;
    private ProgressIndicator progress;

    private final int size;
    private final int margin;
    private final int padding;

    /**
     * Constructs a CloseButtonView.
     *
     * @param context   Context that will be used
     * @param container View where it will be added
     */
    public CloseButtonView(Context context, AdContainerView container) {
        this.container = container;

        // The generated id is narrowed to int for setId.
        int viewId = (int) IdGenerator.generateId();

        container.setId(viewId);

        size = DensityUtils.dpToPx(58, context);
        iconDrawable = new CrossDrawable(context);

        margin = DensityUtils.dpToPx(16, context);
        padding = DensityUtils.dpToPx(6, context);

        // The indicator is added after the icon, so it is drawn above it if both are visible;
        // addIconView needs the container field already assigned.
        addIconView();
        addProgressView(container);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        params.rightMargin = margin;
        params.topMargin = margin;

        container.setLayoutParams(params);
        container.setPadding(padding, padding, padding, padding);
    }

    private void addProgressView(AdContainerView container) {
        progress = new ProgressIndicator(container.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        params.gravity = Gravity.CENTER;

        container.addView(progress, params);
    }

    /**
     * GONE removes the icon from layout, while the progress indicator is only made INVISIBLE and
     * keeps its space.
     */
    public void setIconVisible(final boolean visibility) {
        closeIcon.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setProgressVisible(final boolean visibility) {
        progress.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    private void addIconView() {
        closeIcon = new ImageView(container.getContext());
        closeIcon.setId((int) IdGenerator.generateId());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        params.gravity = Gravity.CENTER;

        closeIcon.setImageDrawable(iconDrawable);
        container.addView(closeIcon, params);
    }

    public void setIconTouchListener(View.OnTouchListener touchListener) {
        closeIcon.setOnTouchListener(touchListener);
    }

    /**
     * Switches the top-right corner view between the close icon and the progress indicator.
     *
     * @param loading true-> close icon false-> progress indicator
     */
    public void setLoading(boolean loading) {
        if (loading) {
            setIconVisible(true);
            setProgressVisible(false);
        } else {
            setIconVisible(false);
            setProgressVisible(true);
        }
    }

    /**
     * Set the value of the progress indicator.
     *
     * @param time     Current time
     * @param duration Maximum duration
     */
    public void setProgressValue(final float time, final int duration) {
        progress.setProgress(time, duration);
    }

    /**
     * Cross drawable used for the close button.
     */
    private static final class CrossDrawable extends BaseDrawable {

        public static final Paint.Style STROKE_STYLE = Paint.Style.STROKE;
        private final Paint strokePaint;
        private final int inset;
        private final float halfStroke;
        private final Paint linePaint;

        /**
         * halfStroke comes from integer division before widening to float, so a 5px stroke gives
         * 2.0, not 2.5.
         */
        public CrossDrawable(Context context) {
            inset = DensityUtils.dpToPx(14, context);
            int stroke = DensityUtils.dpToPx(4, context);
            halfStroke = stroke / 2;

            strokePaint = new Paint();
            strokePaint.setColor(Color.WHITE);
            strokePaint.setStrokeWidth(stroke);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setAntiAlias(true);

            linePaint = new Paint();
            linePaint.setColor(Color.WHITE);
            linePaint.setStyle(STROKE_STYLE);
            linePaint.setStrokeWidth(stroke);
            linePaint.setAntiAlias(true);
        }

        @Override
        public void draw(Canvas canvas) {
            // Both endpoints are pulled in by inset plus half the stroke, so the rounded caps stay
            // inside the inset box. For example, with 46px bounds, a 14px inset and a 4px stroke,
            // the lines run from 16 to 30 on each axis.
            final int width = getBounds().width();
            final int height = getBounds().height();

            // Draw the two diagonals of the cross
            canvas.drawLine(0 + halfStroke + inset, height - halfStroke - inset,
                    width - halfStroke - inset, 0 + halfStroke + inset, strokePaint);
            canvas.drawLine(0 + halfStroke + inset, 0 + halfStroke + inset,
                    width - halfStroke - inset, height - halfStroke - inset, strokePaint);
        }
    }
}
