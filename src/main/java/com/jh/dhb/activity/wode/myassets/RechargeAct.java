/*
 * A recharge screen where the user types an amount, sees how much gold it buys, picks one of two
 * payment options and confirms. onCreate reads the current gold balance from the launching
 * intent's extras and the phone number from the "login" preferences. setupViews then binds the
 * widgets and initViews wires their listeners, and that order matters because initViews uses every
 * field setupViews fills. A text watcher keeps the displayed gold at ten times the typed amount.
 * weiXinPay later reads that displayed figure back rather than recomputing it, and a pair of
 * listeners keeps the two check boxes from both being checked.
 */
package com.jh.dhb.activity.wode.myassets;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.org.dhb.frame.widget.checkbox.SmoothCheckBox;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.thirdpartycompents.tencent.WxPayActivity;
import com.jh.dhb.utils.ActivityCollector;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.lidroid.xutils.DbUtils;

public class RechargeAct extends BaseActivity implements View.OnClickListener {

	private Intent intent;
	private Bundle bundle;

	private PullToRefreshScrollView mPullRefreshScrollView;
	private Button btnBackToMain;
	private EditText tvRechargeCount;
	private TextView tvGetGoldCount;
	private TextView tvPhoneNum;
	private TextView tvHasGoldCount;
	private SharePreferenceUtil sUtil;
	private LinearLayout llRechargeTypeWx;
	private LinearLayout llRechargeTypeZfb;
	private SmoothCheckBox scbWx;
	private SmoothCheckBox scbZfb;
	private Button btnSureToRecharge;
	private TextView tvRechargeHintMsg;
	private String hasGoldCount;
	private DbUtils db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wode_recharge_act);
		ActivityCollector.addActivity(this);

		sUtil = new SharePreferenceUtil(RechargeAct.this, "login");
		db = DHBDbUtils.getDb(this);
		intent = getIntent();
		bundle = intent.getExtras();
		// The launching intent must carry extras holding a "total_golds" string; initViews shows
		// it as-is in the balance field.
		hasGoldCount = bundle.getString("total_golds");

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview_recharge);
		// This proxy covers only the start (header) loading layout; the end layout gets the same
		// labels just below, so both ends of the scroll view look alike.
		ILoadingLayout startLabels = mPullRefreshScrollView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("");
		startLabels.setRefreshingLabel("");
		startLabels.setReleaseLabel("");
		ILoadingLayout endLabels = mPullRefreshScrollView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("");
		endLabels.setRefreshingLabel("");
		endLabels.setReleaseLabel("");

		setupViews();
		initViews();
	}

	private void setupViews() {
		btnBackToMain = (Button) findViewById(R.id.btn_recharge_backtomain);
		tvRechargeCount = (EditText) findViewById(R.id.recharge_count);
		tvGetGoldCount = (TextView) findViewById(R.id.get_gold_count);
		tvPhoneNum = (TextView) findViewById(R.id.phone_num);
		tvHasGoldCount = (TextView) findViewById(R.id.has_gold_count);
		llRechargeTypeWx = (LinearLayout) findViewById(R.id.recharge_type_wx);
		llRechargeTypeZfb = (LinearLayout) findViewById(R.id.recharge_type_zfb);
		scbWx = (SmoothCheckBox) findViewById(R.id.scb_recharge_wx);
		scbZfb = (SmoothCheckBox) findViewById(R.id.scb_recharge_zfb);
		btnSureToRecharge = (Button) findViewById(R.id.sure_to_recharge);
		tvRechargeHintMsg = (TextView) findViewById(R.id.recharge_hint_msg);

	}

	private void initViews() {
		llRechargeTypeWx.setOnClickListener(this);
		llRechargeTypeZfb.setOnClickListener(this);
		// Wx is checked by default; its change listener is attached only further down, so this
		// call does not yet touch scbZfb.
		scbWx.setChecked(true, true);
		btnBackToMain.setOnClickListener(this);
		btnSureToRecharge.setOnClickListener(this);
		tvPhoneNum.setText(sUtil.getPhoneNum());
		tvHasGoldCount.setText(hasGoldCount);

		// Only checking a box, not unchecking it, clears the other box, so picking one option
		// always drops the other.
		scbWx.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(SmoothCheckBox checkBox,
					boolean isChecked) {
				if (isChecked) {
					scbZfb.setChecked(false, false);
				}
			}
		});
		scbZfb.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(SmoothCheckBox checkBox,
					boolean isChecked) {
				if (isChecked) {
					scbWx.setChecked(false, false);
				}
			}
		});
		
		tvRechargeCount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				
				if (Utils.isNotEmpty(cs.toString())) {
					
					String s = cs.toString();
					// Up to five characters are read as the amount and multiplied by ten: "123"
					// gives 1230, and the largest, "99999", gives 999990, well inside int range.
					if (s.length()<=5) {
						
						int rechargeCount = Integer.parseInt(s) * 10;
						tvGetGoldCount.setText(String.valueOf(rechargeCount));
					}else {
						
						// Longer input is cut to its first five characters, so "1234567" shows
						// 123450. The setText call re-enters this watcher with the five-character
						// text, which then takes the first branch. setSelection(5) puts the cursor
						// back at the end of the shortened text.
						int rechargeCount = Integer.parseInt(s.substring(0,5)) * 10;
						tvGetGoldCount.setText(String.valueOf(rechargeCount));
						tvRechargeCount.setText(s.subSequence(0, 5));
						tvRechargeCount.setSelection(5);
					}
				}else {
					// Cleared input shows 0 gold, which weiXinPay treats as no amount entered.
					tvGetGoldCount.setText(String.valueOf(0));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_recharge_backtomain:
			// The launching intent is handed back unchanged.
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.animator.slide_left_in,
					R.animator.slide_right_out);
			break;
		case R.id.recharge_type_wx:
			// Tapping a row sets both boxes directly, so the result does not depend on the check
			// listeners.
			scbWx.setChecked(true, true);
			scbZfb.setChecked(false, false);
			break;
		case R.id.recharge_type_zfb:
			scbWx.setChecked(false, false);
			scbZfb.setChecked(true, true);
			break;
		case R.id.sure_to_recharge:
			sureToRecharge();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	public void sureToRecharge() {
		// The two checks are independent, but the paired listeners leave at most one box checked,
		// so only one payment path runs.
		if (scbWx.isChecked()) {
			weiXinPay();
		}
		if (scbZfb.isChecked()) {
			ZfbPay();
		}

	}

	public void weiXinPay() {
		
		// The raw typed text is forwarded alongside the gold figure derived from it.
		String rechargeCount = tvRechargeCount.getText().toString();
		String getGoldCount = tvGetGoldCount.getText().toString();
		
		
		// The watcher writes this text as ten times the amount. A zero, as after clearing the
		// input or typing 0, shows the hint instead of opening the payment screen.
		if (Integer.parseInt(getGoldCount) > 0) {
			
			Intent intent = new Intent(this, WxPayActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("windowTitle", "个人信息");
			bundle.putString("rechargeCount", rechargeCount);
			bundle.putString("getGoldCount", getGoldCount);
			intent.putExtras(bundle);
			this.startActivity(intent);
			this.overridePendingTransition(R.animator.zoomin, R.animator.zoomout);
			
		}else {
			
			Utils.showHintMsgOnWaring(this, tvRechargeHintMsg, "请输入充值金额");
		}
	}

	/**
	 * Only shows a short toast; no payment screen is opened on this path.
	 */
	public void ZfbPay() {
		Toast.makeText(this, "程序员哥哥正在努力开发中...", Toast.LENGTH_SHORT).show();

	}

}
