/*
 * Red rounded TextView used as a count badge. The constructor styles it in density-scaled sizes,
 * hides it, and attaches it to the target according to the target's layout type. show and hide
 * switch visibility; show plays a scale-up animation only when animation is enabled and the badge
 * is not already visible.
 */
package com.jh.dhb.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 新消息数的红色小圆点。放进目标布局（RelativeLayout/LinearLayout/FrameLayout）里，
 * 其他 View 则用 FrameLayout 包起来再叠在上面。初始隐藏，show()/hide() 控制显示。
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_RIGHT = 0;
	public static final int POSITION_CENTER = 1;

	private boolean animate;

	public BadgeView(Context context, View target, int position, boolean animate) {
		super(context);
		this.animate = animate;
		// Sizes are given in dp and multiplied by density; on a density-2 screen the 18 dp minimum
		// becomes 36 px.
		float density = getResources().getDisplayMetrics().density;
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (18 * density));
		setMinHeight((int) (18 * density));
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#F44336"));
		// The radius is half the minimum height, so a one-digit badge is drawn as a circle and
		// longer text as a pill.
		background.setCornerRadius(9 * density);
		setBackgroundDrawable(background);
		setVisibility(View.GONE);
		// Any position value other than POSITION_CENTER falls back to top-right.
		attachTo(target, position == POSITION_CENTER ? Gravity.CENTER : Gravity.TOP | Gravity.RIGHT);
	}

	/**
	 * RelativeLayout, LinearLayout and FrameLayout targets receive the badge as a new child. Any
	 * other view is replaced in its parent by a new FrameLayout that holds both the view and the
	 * badge. When the target is null or has no ViewGroup parent, the badge is not attached at all.
	 */
	private void attachTo(View target, int gravity) {
		int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (target instanceof RelativeLayout) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(wrap, wrap);
			// Only exact CENTER picks centring; every other gravity uses the top and right rules.
			if (gravity == Gravity.CENTER) {
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			} else {
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			((ViewGroup) target).addView(this, lp);
		} else if (target instanceof LinearLayout) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wrap, wrap);
			// In a LinearLayout the badge is appended after the existing children, and its gravity
			// acts only across the layout's orientation.
			lp.gravity = gravity;
			((ViewGroup) target).addView(this, lp);
		} else if (target instanceof FrameLayout) {
			((ViewGroup) target).addView(this, new FrameLayout.LayoutParams(wrap, wrap, gravity));
		} else if (target != null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			// Index and layout params are read before removal, so the container takes the target's
			// exact slot and size.
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout container = new FrameLayout(getContext());
			parent.addView(container, index, targetParams);
			// The target's original params now belong to the container, so the target gets new
			// wrap-content params centred inside it.
			container.addView(target, new FrameLayout.LayoutParams(wrap, wrap, Gravity.CENTER));
			container.addView(this, new FrameLayout.LayoutParams(wrap, wrap, gravity));
		}
	}

	public void show() {
		if (animate && getVisibility() != View.VISIBLE) {
			// The pivot is the badge's centre; if it has not been laid out yet, width and height
			// are 0 and the scale starts from its top-left corner.
			ScaleAnimation pop = new ScaleAnimation(0f, 1f, 0f, 1f, getWidth() / 2f, getHeight() / 2f);
			pop.setDuration(200);
			startAnimation(pop);
		}
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		// Stops a pop animation that may still be running before the badge is hidden.
		clearAnimation();
		setVisibility(View.GONE);
	}
}
