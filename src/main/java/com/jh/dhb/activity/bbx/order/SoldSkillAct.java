/*
 * Hosts one full-screen fragment for the sold-orders screen, optionally shown over a screenshot
 * bitmap passed in the launching intent. onCreate loads the layout, preferences and database
 * handle. It then calls setUpView, initView and initBaseFragment in that order, since the last two
 * need the views found by the first. initBaseFragment reuses a fragment restored under
 * BASE_FRAGMENT, or builds one from fragment_resource_id through getBaseFragment, and
 * setBaseFragment places it in R.id.base_fragment. Fragments reach the activity via of() to call
 * setBackBtnText; onActivityResult only forwards to the superclass, which passes results on to
 * fragments that started activities.
 */
package com.jh.dhb.activity.bbx.order;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jh.dhb.R;
import com.jh.dhb.activity.base.BaseTransitionActivity;
import com.jh.dhb.activity.bbx.order.fragment.SoldSkillDetailFragment;
import com.jh.dhb.activity.bbx.order.fragment.SoldSkillListFragment;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.jh.dhb.utils.imageUtil.BitmapUtil;
import com.lidroid.xutils.DbUtils;

public class SoldSkillAct extends BaseTransitionActivity {

	public static final int TASK_DETAIL = 1;

	/**
	 * Same tag for adding the fragment and finding it again after recreation; changing one use
	 * without the other creates a duplicate fragment.
	 */
	protected static String BASE_FRAGMENT = "base_fragment";

	private SharePreferenceUtil sUtil;
	private DbUtils db;
	private String userId;

	public View fragmentBackround;

	private Button btnBack;
	private TextView tvActionBarTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbx_sold_skill_act);
		sUtil = new SharePreferenceUtil(this, "login");
		db = DHBDbUtils.getDb(this);
		userId = sUtil.getUserId();
		setUpView();
		initView();
		initBaseFragment(savedInstanceState);
	}

	private void initBaseFragment(Bundle savedInstanceState) {
		// Only an intent with a bitmap_id extra gets the screenshot background; otherwise the
		// layout background is kept.
		if (getIntent().hasExtra("bitmap_id")) {
			Bitmap bitmap = BitmapUtil.fetchBitmapFromIntent(getIntent());
			fragmentBackround.setBackgroundDrawable(new BitmapDrawable(
					getResources(), bitmap));
		}
		Fragment baseFragment = null;
		if (savedInstanceState != null) {
			// Saved state exists only after recreation, which is the only case where the
			// FragmentManager can already hold the fragment.
			baseFragment = getFragmentManager().findFragmentByTag(BASE_FRAGMENT);
		}
		if (baseFragment == null) {
			baseFragment = getBaseFragment();
		}
		setBaseFragment(baseFragment);
	}

	/**
	 * this method is used to get proper fragment by fragment_resource_id
	 */
	protected Fragment getBaseFragment() {
		Fragment fragment = null;
		// Without the extra, the sold list layout id is used, and every unmatched id also ends up
		// as the list fragment.
		int fragment_resource_id = getIntent().getIntExtra(
				"fragment_resource_id", R.layout.bbx_sold_skill_list_fragment);
		switch (fragment_resource_id) {
		case R.layout.bbx_sold_skill_detail:
			fragment = SoldSkillDetailFragment.create();
			break;
		case R.layout.bbx_sold_skill_list_fragment:
		default:
			fragment = new SoldSkillListFragment();

		}
		return fragment;
	}

	public void setBaseFragment(Fragment fragment) {
		if (fragment != null) {
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			// replace clears the container first, so there is never more than one hosted fragment.
			transaction.replace(R.id.base_fragment, fragment, BASE_FRAGMENT);
			transaction.commit();
		}
	}

	private void setUpView() {
		// This reuses the bought_fragment_background id, so bbx_sold_skill_act must declare a view
		// with that id. If it does not, findViewById returns null and setting the screenshot
		// background throws.
		fragmentBackround = findViewById(R.id.bought_fragment_background);
		btnBack = (Button) findViewById(R.id.btn_back);
		tvActionBarTitle = (TextView) findViewById(R.id.action_bar_title);
	}

	private void initView() {

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initList() {

	}

	/**
	 * Restyles the action bar for the detail view: the given back text, a fixed "order details"
	 * title, 16 dp left padding in pixels, and all compound drawables removed.
	 */
	public void setBackBtnText(String btnText) {
		btnBack.setText(btnText);
		tvActionBarTitle.setText("订单详情");
		Drawable drawable = getResources().getDrawable(R.drawable.ic_white_more_normal);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btnBack.setPadding(Utils.dp2px(16, this), 0, 0, 0);
		btnBack.setCompoundDrawables(null, null, null, null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Unchecked cast; any activity other than SoldSkillAct throws ClassCastException.
	 */
	public static SoldSkillAct of(Activity activity) {
		return (SoldSkillAct) activity;
	}
}
