package base.org.dhb.frame.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import java.util.ArrayList;

import base.org.dhb.frame.widget.exptabview.ViewBaseAction;

/**
 * A row of toggle buttons, one per filter view. Checking a button drops its view down below the
 * row in a popup (one at a time); unchecking it, a second tap, back, a touch outside or
 * onPressBack closes it. The views report their own picks; the caller puts the picked text on the
 * button with setTitle and reads it back with getTitle.
 */
public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {
	private ArrayList<ToggleButton> mToggleButtons = new ArrayList<ToggleButton>();
	private ArrayList<View> mViews = new ArrayList<View>();
	private FrameLayout mPopupContent;
	private PopupWindow mPopupWindow;
	/** The position whose view is open, -1 when none. */
	private int mShownPosition = -1;

	public ExpandTabView(Context context) {
		this(context, null);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mPopupContent = new FrameLayout(context);
		mPopupWindow = new PopupWindow(mPopupContent, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mPopupWindow.setOnDismissListener(this);
	}

	/** One button per text, showing viewArray's view of the same index. */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		removeAllViews();
		mToggleButtons.clear();
		mViews = viewArray;
		for (int i = 0; i < viewArray.size(); i++) {
			final int position = i;
			ToggleButton tButton = new ToggleButton(getContext());
			tButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onTabClick(position);
				}
			});
			addView(tButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			mToggleButtons.add(tButton);
			setTitle(i < textArray.size() ? textArray.get(i) : "", i);
		}
	}

	public void setTitle(String valueText, int position) {
		if (position >= 0 && position < mToggleButtons.size()) {
			ToggleButton tButton = mToggleButtons.get(position);
			tButton.setTextOn(valueText);
			tButton.setTextOff(valueText);
			tButton.setText(valueText);
		}
	}

	/** The text on the button, or "" for a position without one. */
	public String getTitle(int position) {
		if (position >= 0 && position < mToggleButtons.size()) {
			return mToggleButtons.get(position).getText().toString();
		}
		return "";
	}

	/** Closes the open view; true if one was open. */
	public boolean onPressBack() {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			return true;
		}
		return false;
	}

	private void onTabClick(int position) {
		boolean wasOpen = mShownPosition == position;
		onPressBack();
		if (wasOpen) {
			return;
		}
		View view = mViews.get(position);
		mPopupContent.removeAllViews();
		mPopupContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// A dismissal still running ends inside showAsDropDown, so the new position is set after it.
		mPopupWindow.showAsDropDown(this, 0, 0);
		mShownPosition = position;
		for (int i = 0; i < mToggleButtons.size(); i++) {
			mToggleButtons.get(i).setChecked(i == position);
		}
		if (view instanceof ViewBaseAction) {
			((ViewBaseAction) view).show();
		}
	}

	@Override
	public void onDismiss() {
		if (mShownPosition >= 0) {
			mToggleButtons.get(mShownPosition).setChecked(false);
			View view = mViews.get(mShownPosition);
			mShownPosition = -1;
			if (view instanceof ViewBaseAction) {
				((ViewBaseAction) view).hide();
			}
		}
	}
}
