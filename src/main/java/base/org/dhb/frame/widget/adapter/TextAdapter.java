/*
 * Builds one padded TextView per item in code and tags it with its current position, so the single
 * shared click listener knows which row was tapped. That listener moves the selection through
 * setSelectedPosition, which redraws the list so the backgrounds follow, and only then calls the
 * caller's listener.
 */
package base.org.dhb.frame.widget.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * List of texts with an icon each; the selected row gets selectedDrawable as background, the
 * others normalDrawable. A tap selects the row and reports it to the OnItemClickListener.
 */
public class TextAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mItems;
	private int[] mDrawables;
	private int selectedDrawable;
	private int normalDrawable;
	private float textSize = 15;
	/**
	 * -1 selects nothing, so every row starts with normalDrawable.
	 */
	private int selectedPos = -1;
	private OnItemClickListener mOnItemClickListener;
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is rewritten in every getView, so a recycled view reports the row it shows
			// now.
			int position = (Integer) view.getTag();
			setSelectedPosition(position);
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(view, position);
			}
		}
	};

	public TextAdapter(Context context, String[] items, int[] drawables, int selectedDrawable, int normalDrawable) {
		this.mContext = context;
		this.mItems = items;
		this.mDrawables = drawables;
		this.selectedDrawable = selectedDrawable;
		this.normalDrawable = normalDrawable;
	}

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			// 12 dp, e.g. 24 px at density 2, used for the padding and for the gap to the icon.
			int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad, pad, pad);
			tv.setCompoundDrawablePadding(pad);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tv.setOnClickListener(onClickListener);
		}
		tv.setTag(position);
		tv.setText(mItems[position]);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		// Without a drawables array no row gets an icon; with one, the array needs an entry for
		// each item.
		tv.setCompoundDrawablesWithIntrinsicBounds(mDrawables != null ? mDrawables[position] : 0, 0, 0, 0);
		tv.setBackgroundResource(position == selectedPos ? selectedDrawable : normalDrawable);
		return tv;
	}

	public void setTextSize(float tSize) {
		// In sp; takes effect on the next getView, since nothing here redraws.
		textSize = tSize;
	}

	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}

	public void setSelectedPositionNoNotify(int pos) {
		// For setting the selection before the list is drawn, or when the caller refreshes the
		// list later.
		selectedPos = pos;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
