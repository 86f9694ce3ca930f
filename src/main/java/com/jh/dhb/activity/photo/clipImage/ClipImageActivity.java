/*
 * Opens an image from a file path, lets the user confirm or cancel, and on confirm crops the
 * largest centred square, writes it out and hands its path back. startActivity is the entry point:
 * it passes the path and starts the screen for a result under the caller's request code. The
 * loaded bitmap is kept in a field so the confirm handler can crop it later.
 */
package com.jh.dhb.activity.photo.clipImage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.jh.dhb.R;
import com.king.photo.util.Bimp;
import com.king.photo.util.FileUtils;

/**
 * Shows the image of extra "path"; confirm cuts the centred square out of it, saves it with
 * FileUtils.saveBitmap and returns RESULT_OK with that file in the extra "crop_image".
 */
public class ClipImageActivity extends Activity {
	private Bitmap bitmap;

	public static void startActivity(Activity activity, String path, int requestCode) {
		Intent intent = new Intent(activity, ClipImageActivity.class);
		intent.putExtra("path", path);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_clip_image);
		try {
			// Any exception while loading ends the screen with a short notice before the buttons
			// are wired up, so the handlers below never run without a loaded bitmap.
			bitmap = Bimp.revitionImageSize(getIntent().getStringExtra("path"));
		} catch (Exception e) {
			Toast.makeText(this, "图片无法打开", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		((ImageView) findViewById(R.id.clip_image)).setImageBitmap(bitmap);
		findViewById(R.id.clip_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.clip_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The side is the shorter edge, centred along the longer one: an 800x600 image
				// gives side 600 and a crop starting at x 100, y 0.
				int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
				Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
						(bitmap.getHeight() - side) / 2, side, side);
				// The time stamp gives each crop its own file name. A null path is treated as a
				// failed save: the screen stays open so the user can try again.
				String path = FileUtils.saveBitmap(square, "crop_" + System.currentTimeMillis());
				if (path == null) {
					Toast.makeText(ClipImageActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
					return;
				}
				setResult(RESULT_OK, new Intent().putExtra("crop_image", path));
				finish();
			}
		});
	}
}
