/*
 * Builds the emoji panel: the constructor copies the parser's emoji set, appends a delete cell,
 * sets up a seven-column grid with an adapter of plain ImageViews over that list, and registers
 * itself as the grid's click listener. A tap reaches onItemClick, which passes the listener set by
 * setFaceOpreateListener either a deletion or the emoji's code wrapped in its image span. Taps
 * before a listener is set are dropped.
 */
package base.org.dhb.frame.emoji;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.jh.dhb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the chat screens' face panel with the emoji grid (the set, then a delete cell) and reports
 * a picked emoji as a ready SpannableString, or the delete cell as onFaceDeleted.
 */
public class SelectFaceHelper implements AdapterView.OnItemClickListener {
	private static final int COLUMNS = 7;

	private Context context;
	private List<MsgEmojiModle> faceList;
	private OnFaceOprateListener mOnFaceOprateListener;

	/**
	 * toolView is the face panel: a GridView is used as it is; into any other ViewGroup a grid is added.
	 */
	public SelectFaceHelper(Context context, View toolView) {
		this.context = context;
		// A copy, because the shared set comes back unmodifiable and the delete cell has to be
		// added to it.
		faceList = new ArrayList<MsgEmojiModle>(EmojiParser.getInstance(context).getEmojiList());
		faceList.add(new MsgEmojiModle(R.drawable.face_delete_selector, null));

		// One cell is 40 dp; at density 2 that is 80 px.
		final int cell = (int) (40 * context.getResources().getDisplayMetrics().density);
		GridView faceGrid;
		if (toolView instanceof GridView) {
			faceGrid = (GridView) toolView;
		} else {
			faceGrid = new GridView(context);
			// Rounds up: 20 emoji plus the delete cell make 21 cells, so 3 rows and a grid 3 * 80
			// = 240 px high at density 2.
			int rows = (faceList.size() + COLUMNS - 1) / COLUMNS;
			if (toolView instanceof ViewGroup) {
				((ViewGroup) toolView).addView(faceGrid, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, rows * cell));
			}
		}
		faceGrid.setNumColumns(COLUMNS);
		faceGrid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return faceList.size();
			}

			@Override
			public Object getItem(int position) {
				return faceList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = (ImageView) convertView;
				if (iv == null) {
					iv = new ImageView(SelectFaceHelper.this.context);
					iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell));
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					// An eighth of the cell as padding, 10 px for an 80 px cell.
					iv.setPadding(cell / 8, cell / 8, cell / 8, cell / 8);
				}
				iv.setImageResource(faceList.get(position).getId());
				return iv;
			}
		});
		faceGrid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MsgEmojiModle msgEmoji = (MsgEmojiModle) parent.getItemAtPosition(position);
		if (mOnFaceOprateListener == null) {
			return;
		}
		// Only the delete cell has a null character.
		if (msgEmoji.getCharacter() == null) {
			mOnFaceOprateListener.onFaceDeleted();
		} else {
			EmojiParser parser = EmojiParser.getInstance(context);
			// The set's characters are already codes, so this returns them unchanged, and the
			// span's source is the code that convertToMsg puts back when the text is sent.
			String emojiStr = parser.convertEmoji(msgEmoji.getCharacter());
			mOnFaceOprateListener.onFaceSelected(parser.addFace(context, msgEmoji.getId(), emojiStr));
		}
	}

	public void setFaceOpreateListener(OnFaceOprateListener mOnFaceOprateListener) {
		this.mOnFaceOprateListener = mOnFaceOprateListener;
	}

	public interface OnFaceOprateListener {
		void onFaceSelected(SpannableString faceStr);

		void onFaceDeleted();
	}
}
