/*
 * Shows a screen whose only active control is the back button. On creation it loads the logged-in
 * user's UserInfo from the local database, using the id stored in the "login" preferences. Back
 * returns RESULT_OK with the intent that started this activity.
 */
package com.jh.dhb.activity.wode.bbx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.entity.UserInfo;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class BbxAuditAct extends BaseActivity implements View.OnClickListener {

	private Button btnBack;
	private PullToRefreshScrollView mPullRefreshScrollView;

	private SharePreferenceUtil sUtil;
	private Intent intent;
	private Bundle bundle;
	private DbUtils db;
	private UserInfo userInfo;
	private TextView tvMyGoldCount;
	private TextView tvMyPointsCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_bbx_audit_act);
		sUtil = new SharePreferenceUtil(this, "login");
		db = DHBDbUtils.getDb(this);
		intent = this.getIntent();
		bundle = intent.getExtras();
		String userId = sUtil.getUserId();
		// A DbException is only printed, leaving userInfo null.
		try {
			userInfo = db.findById(UserInfo.class, userId);
		} catch (DbException e) {
			e.printStackTrace();
		}
		setupViews();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setupViews() {
		btnBack = (Button) findViewById(R.id.btn_back);
	}

	private void initViews() {
		btnBack.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The result carries the same intent and extras this activity was started with.
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.animator.slide_left_in,
					R.animator.slide_right_out);
			break;
		}
	}

}
