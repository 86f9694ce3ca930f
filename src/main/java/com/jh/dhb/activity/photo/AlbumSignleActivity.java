package com.jh.dhb.activity.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.king.photo.R;
import com.king.photo.util.ImageItem;

/** The album for one image: a tap returns RESULT_OK with the image's file in the extra "path". */
public class AlbumSignleActivity extends AlbumActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.bottom_layout).setVisibility(View.GONE);
	}

	@Override
	protected void onImageClick(ImageItem item) {
		setResult(RESULT_OK, new Intent().putExtra("path", item.getImagePath()));
		finish();
	}
}
