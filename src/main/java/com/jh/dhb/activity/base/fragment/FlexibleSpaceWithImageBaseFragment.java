/*
 * Base for fragments whose header image follows the scroll of a list. Scroll events from the
 * observable view arrive in onScrollChanged and are forwarded, together with the fragment's view,
 * to the subclass's updateFlexibleSpace. A starting scroll position can be passed in through the
 * arguments bundle under ARG_SCROLL_Y.
 */
package com.jh.dhb.activity.base.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import base.org.dhb.frame.widget.observableview.ObservableScrollViewCallbacks;
import base.org.dhb.frame.widget.observableview.ScrollState;
import base.org.dhb.frame.widget.observableview.Scrollable;

/**
 * 顶部图片随列表滚动伸缩的Fragment的基类
 */
public abstract class FlexibleSpaceWithImageBaseFragment<S extends Scrollable> extends Fragment
		implements ObservableScrollViewCallbacks {

	public static final String ARG_SCROLL_Y = "ARG_SCROLL_Y";

	public void setArguments(int scrollY) {
		// A negative scrollY leaves the arguments untouched, so the fragment starts unscrolled.
		if (0 <= scrollY) {
			Bundle args = new Bundle();
			args.putInt(ARG_SCROLL_Y, scrollY);
			setArguments(args);
		}
	}

	public void updateFlexibleSpace(int scrollY) {
		updateFlexibleSpace(scrollY, getView());
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		// Scroll callbacks can arrive before the view is created or after it is destroyed. In that
		// case there is nothing to lay out.
		if (getView() == null) {
			return;
		}
		updateFlexibleSpace(scrollY, getView());
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
	}

	public abstract void setScrollY(int scrollY, int threshold);

	protected abstract void updateFlexibleSpace(int scrollY, View view);
}
