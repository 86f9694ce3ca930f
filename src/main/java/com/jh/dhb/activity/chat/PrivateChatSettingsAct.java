/*
 * Shows the settings screen for a one-to-one chat with the user whose id arrives in the "receiver"
 * extra. It shows that party's name and head photo and binds two switches to the stored voice and
 * vibration preferences. It also lets the user delete the whole conversation. A switch change is
 * written to preferences at once, while a confirmed deletion only sets a flag that is passed back
 * to the caller when the screen closes by button or back key.
 */
package com.jh.dhb.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import base.org.dhb.frame.widget.MyDialog;
import base.org.dhb.frame.widget.switchbtn.SlideSwitchView;

import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.entity.CustomerInfo;
import com.jh.dhb.utils.DHBUtils;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.jh.dhb.utils.imageUtil.ImageOptions;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PrivateChatSettingsAct extends BaseActivity implements
		View.OnClickListener {
	private Button btnBackToMain;
	private ImageView ivHeadPhoto;
	private TextView tvUserName;
	private TextView tvCleaarRecord;
	private SlideSwitchView btnVoiceSlipSwitch;
	private SlideSwitchView btnVibratorSlipSwitch;

	private Bundle bundle;
	private SharePreferenceUtil sUtil;
	private DbUtils db;
	private CustomerInfo customerInfo;
	/**
	 * Becomes true only after both delete statements succeed; returned under CLEAR_RECORD.
	 */
	private Boolean clearRecord = false;
	private String receiver;

	public static final String CLEAR_RECORD = "CLEAR_RECORD";

	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_chat_settings_act);
		sUtil = new SharePreferenceUtil(PrivateChatSettingsAct.this, "login");
		db = DHBDbUtils.getDb(this);

		intent = getIntent();
		bundle = intent.getExtras();
		// The same id is used both to look up the other party and to pick which messages to
		// delete.
		receiver = bundle.getString("receiver");

		initData();
		setupViews();
		initViews();
	}

	private void initData() {
		try {
			// The other party as a friend, a known customer or a stranger. Any exception is
			// swallowed, leaving customerInfo null.
			customerInfo = DHBUtils.getCustomerNameAndUrl(receiver, db);
		} catch (Exception e) {
		}
	}

	private void setupViews() {
		btnBackToMain = (Button) findViewById(R.id.btn_chat_settings_backtomain);
		tvCleaarRecord = (TextView) findViewById(R.id.clear_chat_record);
		ivHeadPhoto = (ImageView) findViewById(R.id.head_photo_chat_settigs);
		tvUserName = (TextView) findViewById(R.id.username_chat_settings);
		btnVoiceSlipSwitch = (SlideSwitchView) findViewById(R.id.voice_slipswitch);
		btnVibratorSlipSwitch = (SlideSwitchView) findViewById(R.id.vibrator_slipswitch);
		// The switches take their start state from the "login" preferences. Their change listeners
		// are attached only later in initViews, so these setChecked calls have no listener to
		// write back through.
		Boolean isVoiceOn = sUtil.getIsVoiceOn();
		Boolean isVibrator = sUtil.getIsVibratorOn();
		btnVoiceSlipSwitch.setChecked(isVoiceOn);
		btnVibratorSlipSwitch.setChecked(isVibrator);
	}

	private void initViews() {
		btnBackToMain.setOnClickListener(this);
		tvCleaarRecord.setOnClickListener(this);
		tvUserName.setText(customerInfo.getCustomerName());
		String headPhotoUrl = customerInfo.getHeadPhotoUrl();
		// The photo path is relative and gets prefixed with server_url plus "/"; an empty path
		// shows the bundled default head photo.
		if (Utils.isNotEmpty(headPhotoUrl)) {
			// 显示头像图片
			ImageLoader.getInstance().displayImage(
					getString(R.string.server_url) + "/"
							+ headPhotoUrl, ivHeadPhoto,
					ImageOptions.getHeadPhotoLoadOption(10));
		} else {
			ivHeadPhoto.setImageResource(R.drawable.head_photo);
		}

		btnVoiceSlipSwitch
				.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
					@Override
					public void onSwitchChange(SlideSwitchView switchView,
							boolean isChecked) {
						// The preference is saved on every toggle, so nothing needs saving when
						// the screen closes.
						sUtil.setIsVoiceOn(isChecked);
					}
				});

		btnVibratorSlipSwitch
				.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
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
	public void onBackPressed() {
		// The back key takes the same path as the back button, so the caller always receives the
		// flag.
		onClick(btnBackToMain);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_chat_record:
			clearRecord();
			break;
		case R.id.btn_chat_settings_backtomain:
			Intent intent = new Intent();
			intent.putExtra(CLEAR_RECORD, clearRecord);
			// CLEAR_RECORD tells the caller whether the conversation was deleted.
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.animator.slide_left_in,
					R.animator.slide_right_out);
			break;
		}
	}

	private void clearRecord() {
		try {
			final MyDialog dialog = new MyDialog(PrivateChatSettingsAct.this,
					"删除后无法恢复", "继续删除吗？");
			dialog.setSureButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						dialog.dismiss();
						// Two statements cover both directions: messages sent by this user and
						// messages sent to them.
						String sql = "delete from cim_message_ctoc where sender = ?";
						String sql2 = "delete from cim_message_ctoc where receiver = ?";
						db.execNonQuery(new SqlInfo(sql, receiver));
						// If the first delete succeeds and this one throws, the sent messages stay
						// deleted while the flag remains false.
						db.execNonQuery(new SqlInfo(sql2, receiver));
						clearRecord = true;
					} catch (Exception e) {
					}
				}
			});

			dialog.show();
		} catch (Exception e) {

		}
	}
}
