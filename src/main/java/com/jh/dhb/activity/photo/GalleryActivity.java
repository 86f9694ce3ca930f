/*
 * Pages through the shared picked-photo list with a ViewPager whose adapter reads
 * Bimp.tempSelectBitmap live, and keeps a "current/total" title in step. Deleting removes the
 * photo from that shared list directly, so other readers of the list, such as GridAdapter, see the
 * change. The pager is then rebuilt with a new adapter and reopened at the same index or the last
 * one. The title is refreshed both on page change and after each rebuild.
 */
package com.jh.dhb.activity.photo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.photo.R;
import com.king.photo.util.Bimp;

/**
 * Pages through the picked photos (Bimp.tempSelectBitmap), starting at extra "ID"; the delete
 * button drops the one shown, and the screen closes when none is left.
 */
public class GalleryActivity extends Activity {
	private ViewPager pager;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_gallery);
		title = (TextView) findViewById(R.id.headerTitle);
		pager = (ViewPager) findViewById(R.id.gallery01);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTitle();
			}
		});
		findViewById(R.id.gallery_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.gallery_del).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int current = pager.getCurrentItem();
				// The index check covers a pager pointing past the list; in that case nothing is
				// removed, and the code below still closes or rebuilds.
				if (current < Bimp.tempSelectBitmap.size()) {
					Bimp.tempSelectBitmap.remove(current);
					// Bimp.max is the count of leading photos GridAdapter.update has already
					// decoded, so removing one of those lowers it by one: max 3, delete index 1
					// gives max 2. Removing a later photo leaves it unchanged.
					if (Bimp.max > current) {
						Bimp.max--;
					}
				}
				if (Bimp.tempSelectBitmap.isEmpty()) {
					finish();
				} else {
					// Reopens at the same index, which now holds the next photo, or at the new
					// last one when the last was deleted: 3 photos, delete index 2, then
					// showFrom(1).
					showFrom(Math.min(current, Bimp.tempSelectBitmap.size() - 1));
				}
			}
		});
		// Extra "ID" is the starting index, 0 when absent.
		showFrom(getIntent().getIntExtra("ID", 0));
	}

	private void showFrom(int position) {
		// A fresh adapter is set instead of notifying the old one, so every page is built again
		// from the list as it now is; with PagerAdapter's default item positions, notifying would
		// leave already created pages showing removed photos.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return Bimp.tempSelectBitmap.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(GalleryActivity.this);
				image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setCurrentItem(position);
		// Called directly because setting the current item on a new adapter may not fire
		// onPageSelected, for example when it stays at index 0.
		updateTitle();
	}

	private void updateTitle() {
		// Shows the 1-based index over the count, e.g. page 0 of 3 reads 1/3.
		title.setText((pager.getCurrentItem() + 1) + "/" + Bimp.tempSelectBitmap.size());
	}
}
