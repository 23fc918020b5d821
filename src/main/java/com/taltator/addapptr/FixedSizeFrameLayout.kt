/*
 * Frame layout that caps its measured size at a fixed width and height given at construction,
 * taken as pixels when isSmart is set and otherwise converted from dp. The init block sets those
 * sizes and matching layout params, and onMeasure then narrows the parent's specs to them. Touches
 * are passed to DetectTouchUtils before normal dispatch.
 */
package com.taltator.addapptr

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout

import com.taltator.addapptr.internal.module.Utils
import com.safedk.android.analytics.brandsafety.DetectTouchUtils

import kotlin.math.min

@SuppressLint("ViewConstructor")
internal open class FixedSizeFrameLayout(
    context: Context,
    width: Int,
    height: Int,
    isSmart: Boolean
) : FrameLayout(context) {
    protected val myWidth: Int
    protected val myHeight: Int
    
    // Caps the measure spec at the fixed dimension; anything but AT_MOST/EXACTLY becomes EXACTLY
    private fun adjustDimensionSpec(measureSpec: Int, maxDimension: Int): Int {
        var mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)
        // With a 320 px cap, AT_MOST 400 becomes AT_MOST 320, EXACTLY 500 stays EXACTLY 500, and
        // UNSPECIFIED becomes EXACTLY 320.
        val adjustedMaxDimension = when (mode) {
            MeasureSpec.AT_MOST -> min(size, maxDimension)
            MeasureSpec.EXACTLY -> size
            else -> maxDimension.also { mode = MeasureSpec.EXACTLY }
        }
        return MeasureSpec.makeMeasureSpec(adjustedMaxDimension, mode)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A zero in either dimension turns off capping for both.
        if (myWidth > 0 && myHeight > 0) {
            super.onMeasure(
                adjustDimensionSpec(widthMeasureSpec, myWidth),
                adjustDimensionSpec(heightMeasureSpec, myHeight)
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    init {
        if (isSmart) {
            myWidth = width
            myHeight = height
        } else {
            // A zero size skips dp conversion and stays 0, which then turns off capping in
            // onMeasure.
            myWidth = if (width != 0) Utils.convertDpToPixel(getContext(), width) else 0
            myHeight = if (height != 0) Utils.convertDpToPixel(getContext(), height) else 0
        }
        layoutParams = ViewGroup.LayoutParams(myWidth, myHeight)
    }
    
    override fun dispatchTouchEvent(me: MotionEvent?): Boolean {
        DetectTouchUtils.viewOnTouch("com.taltator.addapptr", this, me);
        return super.dispatchTouchEvent(me)
    }
}
