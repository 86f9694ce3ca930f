/*
 * Hosts a screen with a back button and a button that opens PublishExpressTaskAct as task category
 * 1. onCreate reads the "login" preferences, gets the database, registers with ActivityCollector,
 * then calls setUpView to find the buttons and initView to load the current user and attach click
 * handlers. Back returns RESULT_OK to the caller and closes with a slide animation.
 */
package com.jh.dhb.activity.dhb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.activity.zrb.PublishExpressTaskAct;
import com.jh.dhb.entity.UserInfo;
import com.jh.dhb.utils.ActivityCollector;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

public class FreeKdAct extends BaseActivity implements OnClickListener {

	// 声明控件
	private Button btnBack; // 返回
	private Button btnPublishTaskKd;// 一键捡快递

	private DbUtils db;
	private SharePreferenceUtil sUtil;
	private UserInfo userInfo;
	/**
	 * Set to the launching Intent in onCreate; publishTaskKd declares its own local Intent, which
	 * shadows this field.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_kd_act);
		intent = getIntent();
		sUtil = new SharePreferenceUtil(this, "login");
		db = DHBDbUtils.getDb(this);
		ActivityCollector.addActivity(this);

		setUpView();

		// Must run after setUpView, because it attaches listeners to the buttons found there; in
		// the other order the buttons are still null and this throws NullPointerException.
		initView();
	}

	/**
	 * 初始化所有控件
	 */
	private void setUpView() {

		btnBack = (Button) findViewById(R.id.btn_back);
		btnPublishTaskKd = (Button) findViewById(R.id.public_task_kd);

	}

	/**
	 * 初始化所有数据
	 */
	private void initView() {

		try {
			// Takes the first UserInfo row whose userId column equals the stored login id; if
			// DbException is thrown, userInfo keeps its previous value, which is null on first
			// creation.
			userInfo = db.findFirst(Selector.from(UserInfo.class).where(
					"userId", "=", sUtil.getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}

		btnBack.setOnClickListener(this);
		btnPublishTaskKd.setOnClickListener(this);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back sends RESULT_OK with an empty Intent, so a caller using startActivityForResult
			// sees success but no extras.
			Intent resultIntent = new Intent();
			setResult(RESULT_OK, resultIntent);
			finish();
			// Called after finish() so this screen slides out to the right while the previous one
			// slides in from the left.
			overridePendingTransition(R.animator.slide_left_in,
					R.animator.slide_right_out);
			break;
		case R.id.public_task_kd:
			try {
				publishTaskKd();
			} catch (Exception e) {
				// 忽略异常
			}

			break;


		default:
			break;
		}
	}

	
	// 一键捡快递
	public void publishTaskKd() {

		// The same category number, 1, is passed below as taskCategory, so the title and the
		// category stay matched; change both together.
		String windowTitle = Utils.getTaskTypeZh(1);
		Intent intent = new Intent(FreeKdAct.this, PublishExpressTaskAct.class);
		Bundle bundle = new Bundle();

		bundle.putString("homeTitle", "返回"); // 设置返回按钮文字
		bundle.putString("windowTitle", windowTitle);
		bundle.putInt("taskCategory", 1);// 1、一键捡快递
		intent.putExtras(bundle);
		startActivity(intent);
	}


}
