/*
 * Runs a picker over a shared selection list, Bimp.tempSelectBitmap. onCreate copies the list into
 * before, marks grid items whose path is already selected, and taps then edit the shared list
 * directly. Images come from MediaStore, or from a file scan when MediaStore yields nothing, and
 * are matched to the selection by path only. Because edits are live, any exit other than OK must
 * put the copy back. onBackPressed does this for the back key, the cancel button and the back
 * button alike.
 */
package com.jh.dhb.activity.photo;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.king.photo.R;
import com.king.photo.util.Bimp;
import com.king.photo.util.ImageItem;
import com.king.photo.util.PublicWay;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The device's images, newest first. Tapping one adds it to or removes it from
 * Bimp.tempSelectBitmap (at most PublicWay.num in all); OK returns RESULT_OK, back or cancel
 * restore the selection the screen was opened with.
 */
public class AlbumActivity extends Activity {
	/**
	 * The grid's items. Each carries its own selected flag for the check mark.
	 */
	private List<ImageItem> images;
	/**
	 * A snapshot of the selection as it was on opening, used to undo every change.
	 */
	private List<ImageItem> before;
	private BaseAdapter adapter;
	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_album);
		// Copied before anything changes the selection, so a restore returns exactly the opening
		// state.
		before = new ArrayList<ImageItem>(Bimp.tempSelectBitmap);
		images = loadImages();
		for (ImageItem item : images) {
			item.setSelected(indexOfSelected(item.getImagePath()) >= 0);
		}
		OnClickListener cancel = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons go through onBackPressed, so they restore the selection just as the
				// back key does.
				onBackPressed();
			}
		};
		findViewById(R.id.back).setOnClickListener(cancel);
		findViewById(R.id.cancel).setOnClickListener(cancel);
		okButton = (Button) findViewById(R.id.ok_button);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK keeps the live selection as it was edited.
				setResult(RESULT_OK);
				finish();
			}
		});
		// The empty-state text is shown only when no image was found.
		findViewById(R.id.myText).setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
		GridView grid = (GridView) findViewById(R.id.myGrid);
		adapter = new AlbumGridAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onImageClick(images.get(position));
			}
		});
		updateOkButton();
	}

	/** Toggles the image in the selection, refusing more than PublicWay.num. */
	protected void onImageClick(ImageItem item) {
		// Images are matched by path, because ids from the file-scan fallback are just counters.
		int index = indexOfSelected(item.getImagePath());
		if (index >= 0) {
			Bimp.tempSelectBitmap.remove(index);
			item.setSelected(false);
		} else if (Bimp.tempSelectBitmap.size() >= PublicWay.num) {
			Toast.makeText(this, getString(R.string.only_choose_num, PublicWay.num), Toast.LENGTH_SHORT).show();
			return;
		} else {
			// The selection holds its own ImageItem, separate from the grid item that carries the
			// selected flag.
			ImageItem picked = new ImageItem();
			picked.setImageId(item.getImageId());
			picked.setImagePath(item.getImagePath());
			Bimp.tempSelectBitmap.add(picked);
			item.setSelected(true);
		}
		adapter.notifyDataSetChanged();
		updateOkButton();
	}

	@Override
	public void onBackPressed() {
		// Puts the snapshot back, undoing every tap made on this screen.
		Bimp.tempSelectBitmap.clear();
		Bimp.tempSelectBitmap.addAll(before);
		setResult(RESULT_CANCELED);
		finish();
	}

	private void updateOkButton() {
		// The label shows the count against the limit, for example "(3/9)" after the finish text.
		okButton.setText(getString(R.string.finish) + "(" + Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")");
	}

	/**
	 * A linear scan that returns the first index whose path matches, or -1 when the path is not
	 * selected.
	 */
	private static int indexOfSelected(String path) {
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			if (path.equals(Bimp.tempSelectBitmap.get(i).getImagePath())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * MediaStore's images; if it has none, the image files under the public Pictures and DCIM
	 * folders, numbered oldest first. Either way ordered by ImageComparator (highest id first).
	 */
	private List<ImageItem> loadImages() {
		List<ImageItem> list = new ArrayList<ImageItem>();
		Cursor c = null;
		try {
			c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null, null);
			while (c != null && c.moveToNext()) {
				String path = c.getString(1);
				// Rows whose file no longer exists are skipped.
				if (path != null && new File(path).isFile()) {
					list.add(newItem(c.getString(0), path));
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// The fallback runs when MediaStore returned no usable rows, including when the query
		// threw.
		if (list.isEmpty()) {
			List<File> files = new ArrayList<File>();
			collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
			collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
			Collections.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					long d = a.lastModified() - b.lastModified();
					// The difference is compared by sign rather than cast to int, so large time
					// gaps cannot overflow. Equal times are ordered by path.
					return d != 0 ? (d < 0 ? -1 : 1) : a.getPath().compareTo(b.getPath());
				}
			});
			for (int i = 0; i < files.size(); i++) {
				// Ids are assigned from 0 in oldest-first order, so a higher id means a newer
				// file.
				list.add(newItem(String.valueOf(i), files.get(i).getPath()));
			}
		}
		Collections.sort(list, new ImageComparator());
		return list;
	}

	private static void collectImages(File dir, List<File> out) {
		// listFiles returns null for a missing or unreadable directory, and such a directory is
		// skipped.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				collectImages(f, out);
			} else if (f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
				out.add(f);
			}
		}
	}

	private static ImageItem newItem(String id, String path) {
		ImageItem item = new ImageItem();
		item.setImageId(id);
		item.setImagePath(path);
		return item;
	}

	private class AlbumGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when one is available and inflates a new one only
			// otherwise.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.plugin_camera_select_imageview, parent, false);
			}
			ImageItem item = images.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.image_view);
			try {
				image.setImageBitmap(Bimp.decode(item.getImagePath(), 240));
			} catch (Exception e) {
				// Any decoding failure shows the placeholder image instead.
				image.setImageResource(R.drawable.plugin_camera_no_pictures);
			}
			// The check mark follows the item's flag, which onImageClick keeps in step with the
			// selection.
			convertView.findViewById(R.id.choosedbt).setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
