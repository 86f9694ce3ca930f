/*
 * A settings screen that shows two switches for sound and vibration, returns to the caller on back
 * and logs the user out. setupViews reads both flags from the "login" preferences and sets the
 * switches to match. initViews then attaches change listeners that write each new position
 * straight back, so the stored flags follow the switches without any save step. Logging out marks
 * the first-run flag, runs ExitUtil and shuts down the push client.
 */
package com.jh.dhb.activity.wode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import base.org.dhb.frame.widget.switchbtn.SlideSwitchView;

import com.farsunset.cim.client.android.CIMPushManager;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.utils.ExitUtil;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.lidroid.xutils.DbUtils;

public class SettingsAct extends BaseActivity implements View.OnClickListener {
	public static final String TMP_PATH = "clip_temp.jpg";
	/**
	 * Back button on the left returns RESULT_OK to the caller; the login_out text starts the
	 * logout.
	 */
	private View view;
	private Button btnBackToMain;

	private TextView tvLoginOut;
	
	private SlideSwitchView btnVoiceSlipSwitch;
	private SlideSwitchView btnVibratorSlipSwitch;


	private Bundle bundle;

	private SharePreferenceUtil sUtil;

	private DbUtils db;
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wode_settings_act);

		this.sUtil = new SharePreferenceUtil(this, "login");

		this.db = DHBDbUtils.getDb(this);
		intent = getIntent();
		bundle = intent.getExtras();

		setupViews();
		initViews();
	}

	private void setupViews() {

		this.btnBackToMain = (Button) findViewById(R.id.btn_settings_backtomain);
		this.tvLoginOut = (TextView)findViewById(R.id.login_out);
		
		this.btnVoiceSlipSwitch = (SlideSwitchView)findViewById(R.id.voice_slipswitch);
		this.btnVibratorSlipSwitch = (SlideSwitchView)findViewById(R.id.vibrator_slipswitch);

		// The stored flags are applied in setupViews, which runs before initViews, so no change
		// listener is attached yet when the switches are first set.
		Boolean isVoiceOn = this.sUtil.getIsVoiceOn();
		Boolean isVibrator = this.sUtil.getIsVibratorOn();

		this.btnVoiceSlipSwitch.setChecked(isVoiceOn);
		this.btnVibratorSlipSwitch.setChecked(isVibrator);

	}

	private void initViews() {
		btnBackToMain.setOnClickListener(this);
		tvLoginOut.setOnClickListener(this);
		
		btnVoiceSlipSwitch.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener(){
			@Override
			public void onSwitchChange(SlideSwitchView switchView,
					boolean isChecked) {
				// Each toggle is persisted at once and read back the next time this screen is
				// created.
				sUtil.setIsVoiceOn(isChecked);
			}

		});

		btnVibratorSlipSwitch.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener(){
			@Override
			public void onSwitchChange(SlideSwitchView switchView,
					boolean isChecked) {
				sUtil.setIsVibratorOn(isChecked);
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
		case R.id.btn_settings_backtomain:
			// Result first, then finish, then the exit slide animation.
			setResult(Activity.RESULT_OK, intent);
			finish();
			this.overridePendingTransition(R.animator.slide_left_in,
					R.animator.slide_right_out);
			break;
		case R.id.login_out:
			loginOut();
			break;
		default:
			break;
		}
	}


	public void loginOut() {		
		// The first-run flag is stored before ExitUtil.exit runs, and CIMPushManager.destory is
		// called last with this activity as its context.
		this.sUtil.setIsFirst(true);
	    ExitUtil eu = new ExitUtil(SettingsAct.this);
	    eu.exit();
	    CIMPushManager.destory(this);
	}

}
