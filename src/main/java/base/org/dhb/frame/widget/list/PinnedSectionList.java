package base.org.dhb.frame.widget.list;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * 分组头固定的列表: the header view handed in by the screen (already measured and laid out) is
 * drawn over the top edge of the list, shifted by the translate Y the screen sets while one group
 * pushes the previous one out. Rows can carry a swipe menu (the friends list's 备注).
 */
public class PinnedSectionList extends SwipeMenuListView {

	private View mPinnedHeader;
	private int mTranslateY;

	public PinnedSectionList(Context context) {
		super(context);
	}

	public PinnedSectionList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentPinnedHeader(View header) {
		mPinnedHeader = header;
		invalidate();
	}

	public void setTranslateY(int translateY) {
		mTranslateY = translateY;
		invalidate();
	}

	/**
	 * 固定头是否显示: there is a header and the list has rows under it.
	 */
	public boolean getIsPinnedHeaderShown() {
		return mPinnedHeader != null && getAdapter() != null && getAdapter().getCount() > 0;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getIsPinnedHeaderShown()) {
			int save = canvas.save();
			canvas.translate(getListPaddingLeft(), getListPaddingTop() + mTranslateY);
			canvas.clipRect(0, 0, mPinnedHeader.getWidth(), mPinnedHeader.getHeight());
			mPinnedHeader.draw(canvas);
			canvas.restoreToCount(save);
		}
	}
}
