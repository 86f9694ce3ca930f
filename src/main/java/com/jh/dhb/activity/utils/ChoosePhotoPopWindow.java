/*
 * Shows a bottom popup with take-photo, album and cancel buttons over a given activity, anchored
 * to a given view. The caller registers a listener with setmOnPopItemClickListener and then calls
 * show(). show() inflates the layout, configures a new PopupWindow, slides the inner panel in and
 * wires the clicks. Take-photo and album report TAKE_PHOTO or ALBUM to the listener and then close
 * the popup. Cancel, or a tap on the surrounding parent layout, only closes it. setBtnText
 * relabels a button and needs show() to have run first, since the buttons are only looked up
 * there.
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

public class ChoosePhotoPopWindow {

	private Activity mActivity;
	private View view;
	/**
	 * Replaced by a new PopupWindow on every show() call; the click handlers dismiss whichever
	 * window is stored here at the time of the tap.
	 */
	private PopupWindow pop = null;
	private OnPopItemClickListener mOnPopItemClickListener;
	private LinearLayout llPopupShare;
	private RelativeLayout parent;

	/**
	 * These codes are passed to onItemClick and are also the keys setBtnText accepts.
	 */
	public static final int TAKE_PHOTO = 1;
	public static final int ALBUM = 2;

	private Button btnTakePhoto;
	private Button btnAlbum;
	private Button btnCancle;

	public ChoosePhotoPopWindow(Activity activity, View view) {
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
				R.layout.pop_get_pic, null);
		btnTakePhoto = (Button) popLayout
				.findViewById(R.id.item_popupwindows_camera);
		btnAlbum = (Button) popLayout.findViewById(R.id.item_popupwindows_Photo);
		btnCancle = (Button) popLayout.findViewById(R.id.item_popupwindows_cancel);

		pop = new PopupWindow(mActivity);

		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background, together with focusable and outside-touchable, lets a touch
		// outside the popup or the back key dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setOutsideTouchable(true);
		pop.setContentView(popLayout);
		llPopupShare = (LinearLayout) popLayout.findViewById(R.id.ll_popup);
		llPopupShare.startAnimation(AnimationUtils.loadAnimation(mActivity,
				R.anim.activity_translate_in));
		// Gravity.BOTTOM with offsets 0,0 pins the popup to the bottom edge of the window that
		// holds view, so view must already be attached to a window.
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		// 空白区域影藏pop
		parent = (RelativeLayout) popLayout.findViewById(R.id.ll_popup_parent);
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				llPopupShare.clearAnimation();
			}
		});

		btnTakePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The listener is called before dismiss and without a null check, so
				// setmOnPopItemClickListener must be called before the user can tap this button.
				mOnPopItemClickListener.onItemClick(TAKE_PHOTO);
				pop.dismiss();
				llPopupShare.clearAnimation();
			}
		});

		btnAlbum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mOnPopItemClickListener.onItemClick(ALBUM);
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
	 * Only TAKE_PHOTO and ALBUM change a label; any other id is ignored. Before show() both
	 * buttons are null, so calling this earlier throws NullPointerException.
	 */
	public void setBtnText(int btnId, String btnText) {
		switch (btnId) {
		case TAKE_PHOTO:
			btnTakePhoto.setText(btnText);
			break;
		case ALBUM:
			btnAlbum.setText(btnText);
			break;
		default:
			break;
		}
	}

}
