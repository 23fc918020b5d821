/*
 * Draws small favorite and push icons for one match, right-aligned in the view, and sizes itself
 * to fit them. onMeasure and onDraw read the match state from the global managers each time they
 * run, so setMatchId triggers a new layout and a redraw.
 */
package com.torravio.f24.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.torravio.f24.R;
import com.torravio.f24.app.F24;
import com.torravio.f24.data.objects.DataMatch;

public class MatchSmallIcons extends View {
	
	/**
	 * Decoded once when the class loads, which needs the global app instance to exist by then.
	 */
	private static Bitmap bmpFavorite = BitmapFactory.decodeResource(F24.instance.getResources(), R.drawable.ico_favorite_small);
	private static Bitmap bmpPush = BitmapFactory.decodeResource(F24.instance.getResources(), R.drawable.ico_push_small);
	private String matchId;
	
	public MatchSmallIcons(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MatchSmallIcons(Context context) {
		super(context);
	}
	
	public void setMatchId(String newMatchId) {
		matchId = newMatchId;
		// Ensures onDraw runs for this view.
		this.setWillNotDraw(false);
		this.requestLayout();
		this.invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Icons are placed leftward from the right edge, favorite first and push to its left. For
		// example, a width of 40 with 16-pixel icons puts favorite at x 24 and push at x 8.
		int left = this.getWidth();
		DataMatch match = F24.dataManager.getMatch(matchId);
		if (F24.favoritesManager.isMatchFavorite(matchId)) {
			left -= bmpFavorite.getWidth();
			canvas.drawBitmap(bmpFavorite, left, 0, null);
		}
		if (F24.pushManager.isPushServiceActive()) {
			// The push icon shows only when the match is not both started and ended.
			if (F24.pushManager.isMatchEnabled(matchId) && (!match.isEnded() || !match.isStarted())) {
				left -= bmpPush.getWidth();
				canvas.drawBitmap(bmpPush, left, 0, null);
			}
		}
		this.invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Starting at 1 keeps a non-zero size when no icon shows. With both icons, width is 1 plus
		// both widths and height comes from the favorite bitmap, because it is assigned last.
		int height = 1;
		int width = 1;
		
		if (matchId != null) {
			
			DataMatch match = F24.dataManager.getMatch(matchId);
			
			if (F24.pushManager.isPushServiceActive()) {
				if (F24.pushManager.isMatchEnabled(matchId) && (!match.isEnded() || !match.isStarted())) {
					height = bmpPush.getHeight();
					width += bmpPush.getWidth();
				}	
			}
			if (F24.favoritesManager.isMatchFavorite(matchId)) {
				height = bmpFavorite.getHeight();
				width += bmpFavorite.getWidth();
			}
		}
		this.setMeasuredDimension(width, height);
	}

}
