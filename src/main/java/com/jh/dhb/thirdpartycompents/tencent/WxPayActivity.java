package com.jh.dhb.thirdpartycompents.tencent;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.tencent.mm.sdk.openapi.WXPay;

/**
 * WeChat pay screen opened by RechargeAct with "windowTitle", "rechargeCount" (yuan) and
 * "getGoldCount" (the gold it buys). It asks WeChat pay and shows the answer. The gold balance is
 * not touched here, so an unpaid recharge leaves it as it was.
 */
public class WxPayActivity extends BaseActivity implements View.OnClickListener {

	private Button btnBack;
	private TextView tvTitle;
	private TextView tvRechargeCount;
	private TextView tvGoldCount;
	private TextView tvPayResult;
	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_pay);
		bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
		setupViews();
		initViews();
		pay();
	}

	private void setupViews() {
		btnBack = (Button) findViewById(R.id.btn_wx_pay_back);
		tvTitle = (TextView) findViewById(R.id.wx_pay_title);
		tvRechargeCount = (TextView) findViewById(R.id.wx_pay_recharge_count);
		tvGoldCount = (TextView) findViewById(R.id.wx_pay_gold_count);
		tvPayResult = (TextView) findViewById(R.id.wx_pay_result);
	}

	private void initViews() {
		btnBack.setOnClickListener(this);
		tvTitle.setText(bundle.getString("windowTitle"));
		tvRechargeCount.setText("充值金额：" + bundle.getString("rechargeCount") + "元");
		tvGoldCount.setText("可获得金币：" + bundle.getString("getGoldCount"));
		tvPayResult.setText("正在请求微信支付...");
	}

	private void pay() {
		WXPay.pay(bundle.getString("rechargeCount"), new WXPay.OnPayResultListener() {

			@Override
			public void onPayResult(boolean paid) {
				tvPayResult.setText(paid ? "支付成功" : "支付未完成，余额未变动");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_wx_pay_back:
			finish();
			overridePendingTransition(R.animator.zoomin, R.animator.zoomout);
			break;
		}
	}

}
