package com.jh.dhb.activity.photo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.king.photo.R;
import com.king.photo.util.Bimp;
import com.king.photo.util.PublicWay;

/**
 * The picked photos (Bimp.tempSelectBitmap) as square cells, followed by an add cell while
 * fewer than PublicWay.num are picked; the add cell's position equals the number picked.
 */
public class GridAdapter extends BaseAdapter {
	private Context context;
	private int cellSize;

	public GridAdapter(Context context) {
		this.context = context;
		cellSize = (int) (70 * context.getResources().getDisplayMetrics().density);
	}

	/** Decodes the photos picked since the last call (Bimp.max counts those done) and redraws. */
	public void update() {
		if (Bimp.max > Bimp.tempSelectBitmap.size()) {
			Bimp.max = Bimp.tempSelectBitmap.size();
		}
		for (; Bimp.max < Bimp.tempSelectBitmap.size(); Bimp.max++) {
			Bimp.tempSelectBitmap.get(Bimp.max).getBitmap();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int size = Bimp.tempSelectBitmap.size();
		return size < PublicWay.num ? size + 1 : size;
	}

	@Override
	public Object getItem(int position) {
		return position < Bimp.tempSelectBitmap.size() ? Bimp.tempSelectBitmap.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			image.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		if (position < Bimp.tempSelectBitmap.size()) {
			image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
		} else {
			image.setImageResource(R.drawable.icon_addpic_unfocused);
		}
		return image;
	}
}
