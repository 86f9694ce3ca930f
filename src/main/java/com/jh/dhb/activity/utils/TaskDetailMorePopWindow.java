/*
 * Shows a bottom popup of task-detail actions (begin chat, share to friends, cancel or give up the
 * task, and close) over a given activity, anchored to a given view. The caller sets an
 * OnPopItemClickListener and then calls show(). show() inflates task_detail_more_pop, configures a
 * new PopupWindow, slides the inner panel in and attaches the handlers. Each of the three action
 * buttons sends its constant to the listener and then dismisses the popup. The close button, or a
 * tap on the surrounding parent layout, dismisses it with no callback. setBtnText changes an
 * action label after show() has created the buttons.
 */
package com.jh.dhb.activity.utils;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.jh.dhb.R;

public class TaskDetailMorePopWindow {

	private Activity mActivity;
	private View view;
	/**
	 * Reassigned to a fresh PopupWindow on every show() call; all handlers dismiss the one stored
	 * here when tapped.
	 */
	private PopupWindow pop = null;
	private OnPopItemClickListener mOnPopItemClickListener;
	private LinearLayout llPopupShare;
	private RelativeLayout parent;

	/**
	 * Codes passed to onItemClick and accepted by setBtnText; the close button has no code because
	 * it never reports to the listener.
	 */
	public static final int BEGIN_CHAT = 1;
	public static final int SHARE_TO_FRIENDS = 2;
	public static final int CANCLE_OR_GIVEUP_TASK = 3;

	private Button btnBeginChat;
	private Button btnShare;
	private Button btnCancleOrGiveupTask;
	private Button btnCancle;

	public TaskDetailMorePopWindow(Activity activity, View view) {
		mActivity = activity;
		this.view = view;
	}

	public interface OnPopItemClickListener {
		public void onItemClick(int btnId);
	}

	public void setmOnPopItemClickListener(
			OnPopItemClickListener mOnPopItemClickListener) {
		this.mOnPopItemClickListener = mOnPopItemClickListener;
	}

	public PopupWindow show() {
		View popLayout = mActivity.getLayoutInflater().inflate(
				R.layout.task_detail_more_pop, null);
		btnBeginChat = (Button) popLayout.findViewById(R.id.chat);
		btnShare = (Button) popLayout.findViewById(R.id.share);
		// R.id.cancel is the plain close button; the task cancel or give-up action is the separate
		// R.id.cancel_or_giveup_task button below.
		btnCancle = (Button) popLayout.findViewById(R.id.cancel);
		btnCancleOrGiveupTask = (Button) popLayout
				.findViewById(R.id.cancel_or_giveup_task);

		pop = new PopupWindow(mActivity);

		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// With a background set, focusable and outside-touchable allow dismissal by an outside
		// touch or the back key.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setOutsideTouchable(true);
		pop.setContentView(popLayout);
		// Only this inner panel is animated; each close path calls clearAnimation on it after
		// dismissing the window.
		llPopupShare = (LinearLayout) popLayout.findViewById(R.id.ll_popup_task);
		llPopupShare.startAnimation(AnimationUtils.loadAnimation(mActivity,
				R.anim.activity_translate_in));
		// Anchored at the bottom of the window that holds view, with no offset; view must already
		// be attached for showAtLocation to work.
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		// 空白区域影藏pop
		parent = (RelativeLayout) popLayout.findViewById(R.id.ll_popup_task_parent);
		// Tapping the parent layout around the panel closes the popup without notifying the
		// listener.
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				llPopupShare.clearAnimation();
			}
		});

		btnBeginChat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The listener is invoked before dismiss and is not null-checked, so it must be
				// registered before any action button is tapped.
				mOnPopItemClickListener.onItemClick(BEGIN_CHAT);
				pop.dismiss();
				llPopupShare.clearAnimation();
			}
		});

		btnShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mOnPopItemClickListener.onItemClick(SHARE_TO_FRIENDS);
				pop.dismiss();
				llPopupShare.clearAnimation();
			}
		});

		btnCancleOrGiveupTask.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A single code covers both cancelling and giving up; the listener decides which
				// applies, and can relabel this button through setBtnText.
				mOnPopItemClickListener.onItemClick(CANCLE_OR_GIVEUP_TASK);
				pop.dismiss();
				llPopupShare.clearAnimation();
			}
		});

		btnCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pop.dismiss();
				llPopupShare.clearAnimation();
			}
		});

		return pop;
	}

	/**
	 * Any of the three codes changes the matching label; other ids are ignored. The buttons are
	 * null until show() runs, so call this afterwards.
	 */
	public void setBtnText(int btnId, String btnText) {
		switch (btnId) {
		case BEGIN_CHAT:
			btnBeginChat.setText(btnText);
			break;
		case SHARE_TO_FRIENDS:
			btnShare.setText(btnText);
			break;
		case CANCLE_OR_GIVEUP_TASK:
			btnCancleOrGiveupTask.setText(btnText);
			break;
		default:
			break;
		}
	}

}
