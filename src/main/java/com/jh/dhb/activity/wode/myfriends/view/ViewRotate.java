package com.jh.dhb.activity.wode.myfriends.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.jh.dhb.R;

/**
 * Turns a gallery card over: tapping its more button rotates the card a quarter turn around its
 * vertical axis, swaps the face (the button then reads "返回") and turns it back into view; a
 * second tap turns it back to the front.
 */
public class ViewRotate implements View.OnClickListener {

	private static final long HALF_TURN_MILLIS = 150;

	private final View item;
	private final Button btnMore;
	private final CharSequence frontText;
	private boolean showingBack;

	public ViewRotate(Activity activity, View item, LayoutInflater inflater) {
		this.item = item;
		btnMore = (Button) item.findViewById(R.id.btn_more_test);
		frontText = btnMore.getText();
		item.setCameraDistance(8000 * activity.getResources().getDisplayMetrics().density);
		btnMore.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ObjectAnimator out = ObjectAnimator.ofFloat(item, "rotationY", 0f, 90f).setDuration(HALF_TURN_MILLIS);
		out.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				showingBack = !showingBack;
				btnMore.setText(showingBack ? "返回" : frontText);
				ObjectAnimator.ofFloat(item, "rotationY", -90f, 0f).setDuration(HALF_TURN_MILLIS).start();
			}
		});
		out.start();
	}
}
