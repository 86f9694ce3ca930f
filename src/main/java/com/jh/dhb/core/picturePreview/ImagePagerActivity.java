/*
 * Shows the urls in a ViewPager, one ImageView per page: instantiateItem creates and loads it
 * through the shared ImageLoader, and destroyItem removes it. Each page selection updates the
 * indicator. Missing extras give an empty list and index 0.
 */
package com.jh.dhb.core.picturePreview;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.dhb.R;
import com.jh.dhb.utils.imageUtil.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Full-screen pager over the images of extra "image_urls" (ArrayList<String>), opened at extra
 * "image_index", with an "i/n" indicator. A tap on an image closes it.
 */
public class ImagePagerActivity extends Activity {
	private ArrayList<String> urls;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);
		urls = getIntent().getStringArrayListExtra("image_urls");
		// A missing extra becomes an empty list, so getCount and the indicator still work.
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		// Initialised with library defaults only when nothing set up the loader yet, so an
		// existing app-wide configuration is kept.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		indicator = (TextView) findViewById(R.id.image_indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are their own keys, because instantiateItem returns the view it added.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePagerActivity.this);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// The view is added to the container before it is returned.
				container.addView(image);
				ImageLoader.getInstance().displayImage(urls.get(position), image, ImageOptions.getImageLoadOption());
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// The indicator is also set for the opening page. For example, index 2 with 5 urls shows
		// "3/5".
		int index = getIntent().getIntExtra("image_index", 0);
		pager.setCurrentItem(index);
		showIndicator(index);
	}

	private void showIndicator(int position) {
		// Position is 0-based, so the display adds 1.
		indicator.setText((position + 1) + "/" + urls.size());
	}
}
