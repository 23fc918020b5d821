/*
 * Wraps a drawable and draws it into its own bounds, scaled according to a Fresco ScaleType.
 * updateMatrix computes the scaling matrix when the bounds change, when the delegate is swapped,
 * when the focal point changes, or when draw or getTransform sees that the delegate's intrinsic
 * size differs from the cached one. A null drawMatrix means the delegate is simply laid over the
 * whole bounds.
 */
package drawing;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.facebook.common.internal.Objects;
import com.facebook.common.internal.Preconditions;
import com.facebook.drawee.drawable.ForwardingDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

public class ScaledDrawable extends ForwardingDrawable {
    /**
     * Holds the matrix applied in draw; it is null when the delegate is drawn straight into the
     * bounds.
     */
    Matrix drawMatrix;
    PointF focalPoint = null;
    /**
     * Holds the delegate's intrinsic size from the last updateMatrix, so a later size change can
     * be detected.
     */
    int intrinsicWidth = 0;
    int intrinsicHeight = 0;
    /**
     * Reused for every computation; when drawMatrix is set, it points to this same object.
     */
    private Matrix tempMatrix = new Matrix();

    ScalingUtils.ScaleType scaleType;

    public ScaledDrawable(Drawable drawable, ScalingUtils.ScaleType scaleType) {
        super((Drawable)Preconditions.checkNotNull(drawable));
        this.scaleType = scaleType;
    }

    private void checkIntrinsicSize() {
        boolean dirty = (intrinsicWidth != getCurrent().getIntrinsicWidth() || intrinsicHeight != getCurrent().getIntrinsicHeight());

        if (dirty) {
            updateMatrix();
        }
    }

    @Override
    public void getTransform(Matrix mat) {
        // The parent transform comes first, and preConcat then applies drawMatrix before it, in
        // the delegate's own coordinates.
        getParentTransform(mat);
        checkIntrinsicSize();

        if (drawMatrix != null) {
            mat.preConcat(drawMatrix);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        checkIntrinsicSize();

        if (drawMatrix != null) {
            // Some scale types map the delegate beyond the bounds, so drawing is clipped to them,
            // and the canvas is restored after the delegate draws.
            int saveCount = canvas.save();
            canvas.clipRect(getBounds());
            canvas.concat(drawMatrix);
            super.draw(canvas);
            canvas.restoreToCount(saveCount);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public Drawable setCurrent(Drawable newDelegate) {
        Drawable current =  super.setCurrent(newDelegate);
        updateMatrix();
        return current;
    }

    void updateMatrix() {
        Drawable d = getCurrent();
        Rect r = getBounds();
        final int rWidth = r.width();
        final int rHeight = r.height();
        final int dwidth = this.intrinsicWidth = d.getIntrinsicWidth();
        final int dheight = this.intrinsicHeight = d.getIntrinsicHeight();

        // Without an intrinsic size the drawable simply fills the bounds.
        if (dwidth <= 0 || dheight <= 0) {
            d.setBounds(r);
            drawMatrix = null;
            return;
        }
        boolean fits = (dwidth == rWidth) && (dheight == rHeight);
        if (fits) {
            d.setBounds(r);
            drawMatrix = null;
            return;
        }

        // FIT_XY needs no matrix, because stretching the delegate's bounds to r already fills it.
        if(scaleType ==  ScalingUtils.ScaleType.FIT_XY) {
            d.setBounds(r);
            drawMatrix = null;
        }
        else {
            // The delegate keeps its own size at the origin, and the matrix maps it into r,
            // centred on the focal point or 0.5/0.5. For example, a 100x50 image under FIT_CENTER
            // in 200x200 bounds is scaled by 2 to 200x100 and moved down (200-100)*0.5 = 50.
            d.setBounds(0, 0, dwidth, dheight);
            scaleType.getTransform(tempMatrix, r, dwidth, dheight,
                    focalPoint != null ? focalPoint.x : 0.5f,
                    focalPoint != null ? focalPoint.y : 0.5f
            );
            drawMatrix = tempMatrix;
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        updateMatrix();
    }

    public ScalingUtils.ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * An equal point does nothing. Otherwise the value is copied into this object's own PointF, so
     * later changes to the caller's point have no effect.
     */
    public void setFocalPoint(PointF newFocalPoint) {
        if (Objects.equal(focalPoint, newFocalPoint)) {
            return;
        }

        if (focalPoint == null) {
            focalPoint = new PointF();
        }

        focalPoint.set(newFocalPoint);
        updateMatrix();
        invalidateSelf();
    }
}
