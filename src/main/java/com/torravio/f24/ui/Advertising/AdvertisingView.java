/*
 * A RelativeLayout that asks the ad manager's current campaign where its adTag should sit and
 * whether it is sticky. It inflates its content on first use and moves itself between top and
 * bottom alignment. It shows itself only if the manager accepts the binding. It keeps the last
 * applied placement and stickiness so that repeated updateVisibility calls only change layout when
 * those values change.
 */
package com.torravio.f24.ui.Advertising;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.torravio.f24.R;
import com.torravio.f24.data.model.Campaign;
import com.torravio.f24.data.model.PlacementData;

import app.state.AppServices;

/**
 * Ad slot whose placement, stickiness and visibility come from the ad manager's current
 * campaign, looked up by adTag.
 */
public class AdvertisingView extends RelativeLayout
{
    /**
     * Key used for every campaign lookup and for the bind call. It is read from the XML attribute
     * or set later through setAdTag.
     */
    String adTag;
    boolean inflated = false;
    /**
     * Y coordinate captured after the last position change. It is restored when stickiness
     * switches off.
     */
    float savedY;
    /**
     * Both last values start at -1 so that the first update always applies the position, while the
     * sticky comparison is skipped on that first run.
     */
    Integer lastPosition;
    int lastSticky;

    public AdvertisingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // adTag is the first entry of R.styleable.AdvertisingView. Recycling in finally returns the
        // TypedArray even if reading fails.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AdvertisingView, 0, 0);
        try {
            this.adTag = a.getString(R.styleable.AdvertisingView_adTag);
        } finally {
            a.recycle();
        }

        lastPosition = -1;
        lastSticky = -1;
    }

    public boolean refresh()
    {
        return updateVisibility(0);
    }

    public boolean updateVisibility(int flags)
    {
        // With no campaign, the view hides and reports false before anything is inflated or
        // repositioned.
        Campaign c = AppServices.getInstance().getAdManager().campaign;

        if (c == null) {
            this.setVisibility(View.GONE);
            return false;
        }

        int pos = c.getPlacementPosition(this.adTag);
        // Stickiness is stored as 1 or 0, so the -1 start value can mark "never applied".
        int sticky = c.isPlacementSticky(this.adTag) ? 1 : 0;

        /**
         * -------------------------------------------------------------------------------------------------
         * layout inflation
         * -------------------------------------------------------------------------------------------------
         */

        if (!this.inflated) {
            // The flag is set before inflating, so the layout is added to this view only once
            // across repeated calls.
            this.inflated = true;

            inflate(this.getContext(), R.layout.advertising, this);
        }

        /**
         * -------------------------------------------------------------------------------------------------
         * position
         * -------------------------------------------------------------------------------------------------
         */

        if (this.lastSticky >= 0 && this.lastSticky != sticky) {
            // sticky state changed

            if (sticky == 1)
                this.setY(0);

            // Going from sticky to non-sticky restores the Y saved at the last position change.
            // Going to sticky pins the view at Y 0.
            if (sticky == 0)
                this.setY(this.savedY);
        }

        // This is stored before the position block, so the check below sees the current
        // stickiness, not the previous one.
        this.lastSticky = sticky;

        // E.g. the first call has lastPosition -1, so any real position triggers the rule update.
        if (pos != this.lastPosition) {
            // position has changed

            RelativeLayout.LayoutParams lp = (LayoutParams) getLayoutParams();

            // The top and bottom alignment rules are kept mutually exclusive, so exactly one edge
            // anchors the view.
            if (pos == PlacementData.POS_TOP) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            else {
                lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                // For a non-sticky bottom placement, the view is translated down by its own
                // height.
                if (this.lastSticky == 0)
                    this.setTranslationY(this.getHeight());

                lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            }

            setLayoutParams(lp);

            // Recorded right after the new layout params are set, for use when stickiness later
            // turns off.
            this.savedY = this.getY();
            this.lastPosition = pos;
        }

        /**
         * -------------------------------------------------------------------------------------------------
         * store binding
         * -------------------------------------------------------------------------------------------------
         */

        if (!AppServices.getInstance().getAdManager().bindView(this.adTag, this)) {
            // The ad manager decides whether this tag can be bound. A refusal hides the view and
            // returns false even though layout was already updated.
            this.setVisibility(View.GONE);
            return false;
        }

        this.setVisibility(View.VISIBLE);
        return true;
    }

    public void setAdTag(String adTag)
    {
        this.adTag = adTag;
    }
}
