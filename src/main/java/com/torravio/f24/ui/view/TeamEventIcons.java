/*
 * Draws a team's red cards, yellow cards and goal or cancelled-goal icons in one row, from the
 * left edge or from the right edge depending on direction. It also measures itself for that row.
 * The four bitmaps are decoded once and shared by all instances.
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
import com.torravio.f24.data.objects.DataTeam;

public class TeamEventIcons extends View {
	
	private static Bitmap bmpRedCard;
	private static Bitmap bmpYellowCard;
	private static Bitmap bmpGoal;
	private static Bitmap bmpGoalCancelled;
	
	private String teamId;
	/**
	 * True lays icons left to right from x 0; false lays them right to left from the right edge.
	 */
	private boolean direction;
	/**
	 * When true and the team has nothing to show, the height collapses to 1 instead of a goal
	 * icon's height.
	 */
	private boolean collapseHeight = true;
	
	public TeamEventIcons(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}
	
	public TeamEventIcons(Context context) {
		super(context);
		this.init();
	}
	
	private void init() {
		synchronized (TeamEventIcons.this) {
			// bmpRedCard serves as the marker that all four bitmaps are loaded, so only the first
			// instance decodes them.
			if (bmpRedCard == null) {
				bmpRedCard = BitmapFactory.decodeResource(getResources(), R.drawable.ico_red_card);
				bmpYellowCard = BitmapFactory.decodeResource(getResources(), R.drawable.ico_yellow_card);
				bmpGoal = BitmapFactory.decodeResource(getResources(), R.drawable.ico_goal);
				bmpGoalCancelled = BitmapFactory.decodeResource(getResources(), R.drawable.ico_goal_cancelled);
			}
		}
	}
	
	public void setTeamId(String newTeamId, boolean direction) {
		this.teamId = newTeamId;
		this.direction = direction;
		this.setWillNotDraw(false);
		this.requestLayout();
		this.invalidate();
	}
	
	public void setCollapseHeight(boolean bool) {
		this.collapseHeight = bool;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (F24.instance != null) {
			DataTeam team = F24.dataManager.getTeam(this.teamId);
			
			// Example with direction false, width 100 and 20-pixel icons: after the next line the
			// offset is 80, so cards are drawn at x 80, then 60, and so on.
			int offset = (direction ? 0 : this.getWidth());
			int dir = (direction ? 1 : -1);
			// drawBitmap takes the left edge, so drawing right to left first steps back one icon
			// width.
			offset -= (direction ? 0 : bmpRedCard.getWidth());
			for (int i = 0; i < team.redCards; i++) {
				canvas.drawBitmap(bmpRedCard, offset, 0, null);
				offset += (bmpRedCard.getWidth() * dir);
			}
			
			for (int i = 0; i < team.yellowCards; i++) {
				canvas.drawBitmap(bmpYellowCard, offset, 0, null);
				offset += (bmpYellowCard.getWidth() * dir);
			}
			
			// Undoes the red-card width step and applies the goal width instead, so the goals
			// start right after the cards even if the goal icon has a different width.
			offset += (direction ? 0 : bmpRedCard.getWidth());
			offset -= (!direction ? bmpGoal.getWidth() : 0);
		
			if (team.actionGoal.isActive()) {
				// A positive amount draws that many goals. Otherwise -amount cancelled goals are
				// drawn, so zero draws nothing.
				if (team.actionGoal.amount > 0) {
					for (int i = 0; i < team.actionGoal.amount; i++) {
						canvas.drawBitmap(bmpGoal, offset, 0, null);
						offset += (bmpGoal.getWidth() * dir);
					}
				}
				else {
					for (int i = 0; i < -team.actionGoal.amount; i++) {
						canvas.drawBitmap(bmpGoalCancelled, offset, 0, null);
						offset += (bmpGoalCancelled.getWidth() * dir);
					}
				}
			}
			
			this.invalidate();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int height = (collapseHeight ? 1 : bmpGoal.getHeight());
		int width = 1;
		
		// Without a team id or app instance the width stays 1.
		if (this.teamId != null && F24.instance != null) {
			DataTeam team = F24.dataManager.getTeam(this.teamId);
			// An active goal counts as one slot whatever its amount, and every slot is sized as a
			// goal icon. For example, 1 red card, 2 yellow cards and an active goal give a width
			// of 4 goal widths.
			int amount = team.redCards + team.yellowCards + (team.actionGoal.isActive() ? 1 : 0);
			
			if (amount > 0) {
				height = bmpGoal.getHeight();
				width = amount * bmpGoal.getWidth();
			}
		}
		
		this.setMeasuredDimension(width, height);
	}

}
