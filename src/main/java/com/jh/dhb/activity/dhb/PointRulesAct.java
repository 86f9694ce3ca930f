package com.jh.dhb.activity.dhb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.activity.wode.MyAssetsAct;
import com.jh.dhb.activity.wode.myassets.GetCashAct;
import com.jh.dhb.entity.UserInfo;
import com.jh.dhb.utils.ActivityCollector;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

/**
 * Shows a rules screen with a back button and a recharge button that opens MyAssetsAct. The
 * current user is loaded twice: by primary key in onCreate, then by the userId column in initView.
 * The gold totals for the next screen are read from that record. getCash builds a similar launch
 * to GetCashAct carrying the usable gold instead.
 */
public class PointRulesAct extends BaseActivity implements OnClickListener {

	// 声明控件
	private Button btnBack; // 返回
	private Button btnRrecharge;// 充金币

	private DbUtils db;
	private SharePreferenceUtil sUtil;
	private UserInfo userInfo;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.points_rules_act);
		intent = getIntent();
		sUtil = new SharePreferenceUtil(this, "login");
		db = DHBDbUtils.getDb(this);
		ActivityCollector.addActivity(this);

		// 查询数据库是否有该用户信息
		try {
			// Looks up UserInfo by primary key, using the stored login id. initView then runs a
			// second query on the userId column; unless that query throws, its result, possibly
			// null when no row matches, replaces this one.
			userInfo = db.findById(UserInfo.class, sUtil.getUserId());
		} catch (DbException e) {
			e.printStackTrace();
		}

		// 初始化控件
		setUpView();

		// 初始化数据
		initView();

	}

	/**
	 * 初始化所有控件
	 */
	private void setUpView() {

		btnBack = (Button) findViewById(R.id.btn_back);
		btnRrecharge = (Button) findViewById(R.id.recharge);

		
	}

	/**
	 * 初始化所有数据
	 */
	private void initView() {

		try {
			// This query's result replaces the findById result from onCreate; on DbException the
			// earlier value is kept.
			userInfo = db.findFirst(Selector.from(UserInfo.class).where(
					"userId", "=", sUtil.getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}

		btnBack.setOnClickListener(this);
		btnRrecharge.setOnClickListener(this);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Intent resultIntent = new Intent();
			// Returns RESULT_OK with an empty Intent, then plays the same exit slide used by the
			// other screens.
			setResult(RESULT_OK, resultIntent);
			finish();
			overridePendingTransition(R.animator.slide_left_in,
					R.animator.slide_right_out);
			break;
		case R.id.recharge:
			doRecharge();// 跳转到充值页面
			break;
		default:
			break;
		}
	}

	public void doRecharge() {
		Intent intent = new Intent(PointRulesAct.this, MyAssetsAct.class);
		Bundle bundle = new Bundle();

		bundle.putString("windowTitle", "设置");
		// userInfo must be non-null here, since it is dereferenced directly; the total gold is
		// sent as a String under "total_golds", for example 120 becomes "120".
		bundle.putString("total_golds", String.valueOf(userInfo.getTotalGold()));
		intent.putExtras(bundle);
		startActivity(intent);
		// Called after startActivity so the new screen slides in from the right, the opposite
		// direction of the back animation.
		overridePendingTransition(R.animator.slide_right_in,
				R.animator.slide_left_out);

	}

	public void getCash() {
		Intent intent = new Intent(PointRulesAct.this, GetCashAct.class);
		Bundle bundle = new Bundle();

		bundle.putString("windowTitle", "提现");
		// Sends the usable gold rather than the total gold, under its own key
		// "total_useable_golds".
		bundle.putString("total_useable_golds",
				String.valueOf(userInfo.getTotalUsableGold()));
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.animator.slide_right_in,
				R.animator.slide_left_out);

	}
}
