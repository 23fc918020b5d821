/*
 * Stack-based controller that shows one child controller at a time in a container. On push the new
 * top slides in from the right, and on pop the previous controller slides back in from the left.
 * Each animated transition sends viewWillAppear and viewWillDisappear before the animation and
 * viewDidAppear and viewDidDisappear when it ends. The animating flag blocks further pushes, pops
 * and back handling until the running animation finishes, and the container stays disabled
 * meanwhile. Navigation bar buttons are cleared on each animated push and pop.
 */
package com.libs.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torravio.f24.R;
import com.libs.LibsHub;

import java.util.Vector;

public class NavigationController extends ViewController {
	
	/**
	 * Index 0 is the root; the last element is the controller on screen.
	 */
	Vector<ViewController> stack = new Vector<ViewController>();
	/**
	 * True from the start of a push or pop animation until its end callback runs.
	 */
	boolean animating;
	
	public NavigationController(int layoutId) {
		super(layoutId);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		if (!this.animating) {
			// With only the root on the stack nothing is handled here, so back falls through to
			// whatever hosts this controller.
			if (stack.size() > 1) {
				boolean superHandled = stack.lastElement().onKeyDown(keyCode, event);
				// If the top controller does not handle the key, back pops it; other keys fall through.
				if (superHandled) {
					result = true;
				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
					this.popViewController();
					result = true;
				}
			}
		}
		
		
		return result;
		
	}
	
	public void refreshTitle() {
		// Requires a non-empty stack and a TextView tagged navbar_title in the layout. The title
		// always comes from the top controller.
		View vTitle = view.findViewWithTag("navbar_title");
		((TextView)vTitle).setText(stack.lastElement().getTitle());
	}
	
	public void addButtonLeft(int drawableId, View.OnClickListener listener) {
		
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_left);
		
		ImageButtonEx button = new ImageButtonEx(LibsHub.context);
		
		// Resource 0 removes the default button background, so only the image shows.
		button.setBackgroundResource(0);
		button.setImageResource(drawableId);
		button.setOnClickListener(listener);
		
		layout.addView(button);
		
	}
	
	public void addButtonRight(int drawableId, View.OnClickListener listener) {
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_right);
		
		ImageButtonEx button = new ImageButtonEx(LibsHub.context);
		
		button.setBackgroundResource(0);
		button.setImageResource(drawableId);
		button.setOnClickListener(listener);
		
		layout.addView(button);
		
	}
	
	/**
	 * Unlike removeAllNavigationBarButtons, this leaves the click listeners attached to the
	 * removed buttons.
	 */
	public void resetButtons() {
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_left);
		layout.removeAllViews();
		layout = (LinearLayout) view.findViewById(R.id.layout_right);
		layout.removeAllViews();
	}
	
	private void removeAllNavigationBarButtons() {
		ImageButton button;
		
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_right);
		// Each button's listener is detached before the buttons are removed. The cast assumes only
		// ImageButtons were added to these layouts.
		for(int i=0; i<layout.getChildCount(); i++) {
			button = (ImageButton) layout.getChildAt(i);
			button.setOnClickListener(null);
		}
		
		layout.removeAllViews();
		
		layout = (LinearLayout) view.findViewById(R.id.layout_left);
		for(int i=0; i<layout.getChildCount(); i++) {
			button = (ImageButton) layout.getChildAt(i);
			button.setOnClickListener(null);
		}
		
		layout.removeAllViews();
	}
	
	public void pushViewController(final ViewController viewController) {
		final FrameLayout container = (FrameLayout) view.findViewById(R.id.container);
		
		// Set before viewWillAppear, so the child can already reach this controller and its
		// setTitle refreshes the bar.
		viewController.navigationController = this;
		
		// The first controller becomes the root with no animation and no button reset.
		if (stack.size() == 0) {
			stack.add(viewController);
			viewController.viewWillAppear();
			container.addView(viewController.getView());
			this.refreshTitle();
		}
		else {
			
			// A push that arrives during an animation is dropped, not queued.
			if (!this.animating) {
				this.animating = true;
				
				container.setEnabled(false);

				Animation anim = AnimationUtils.loadAnimation(LibsHub.context, R.anim.slide_out_to_left);
				stack.lastElement().getView().startAnimation(anim);
				stack.lastElement().viewWillDisappear();
				
				// The new controller goes on the stack before the animation, so refreshTitle shows
				// its title at once.
				stack.add(viewController);	
				this.refreshTitle();
				this.removeAllNavigationBarButtons();
				
				viewController.viewWillAppear();
				container.addView(viewController.getView());
				
				anim = AnimationUtils.loadAnimation(LibsHub.context, R.anim.slide_in_from_right);
				anim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation anim) {
						// The outgoing controller sits just below the top; its view is removed
						// only now that it has slid off.
						ViewController slidingOutVC = stack.get(stack.size()-2);
						container.removeView(slidingOutVC.getView());
						container.setEnabled(true);
						NavigationController.this.animating = false;
						
						slidingOutVC.viewDidDisappear();
						ViewController slidingInVC = stack.lastElement();
						slidingInVC.viewDidAppear();
					}
				});
				viewController.getView().startAnimation(anim);
			}
		}
	}
	
	public void popViewController() {
		final FrameLayout container = (FrameLayout) view.findViewById(R.id.container);
		
		// The root is never popped.
		if (stack.size() > 1) {
			
			if (!this.animating) {
				this.animating = true;
				container.setEnabled(false);
				
				this.removeAllNavigationBarButtons();
				
				// The outgoing controller stays on the stack until the animation ends. The
				// incoming view is added again because the earlier push removed it.
				final ViewController slidingOutVC = stack.lastElement();
				Animation anim = AnimationUtils.loadAnimation(LibsHub.context, R.anim.slide_out_to_right);
				slidingOutVC.getView().startAnimation(anim);
				slidingOutVC.viewWillDisappear();
				final ViewController slidingInVC = stack.get(stack.size()-2);
				slidingInVC.viewWillAppear();
				container.addView(slidingInVC.getView());
				
				anim = AnimationUtils.loadAnimation(LibsHub.context, R.anim.slide_in_from_left);
				anim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation anim) {
						slidingOutVC.viewDidDisappear();
						// Removal happens only here, so until the animation ends the stack top and
						// title still belong to the outgoing controller.
						stack.remove(slidingOutVC);
						NavigationController.this.refreshTitle();
						container.removeView(slidingOutVC.getView());
						// release nulls the popped controller's view, so its getView returns null
						// afterwards.
						slidingOutVC.release();
						container.setEnabled(true);
						NavigationController.this.animating = false;
						slidingInVC.viewDidAppear();
					}
				});
				// This is the same controller as slidingInVC.
				stack.get(stack.size()-2).getView().startAnimation(anim);
			}
		}
		
	}
	
	
}
