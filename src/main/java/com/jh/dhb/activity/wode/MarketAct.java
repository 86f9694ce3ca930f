/*
 * Sets the header from the caller's extras when there are any. On back, it returns RESULT_OK with
 * the intent it was started with, then slides out.
 */
package com.jh.dhb.activity.wode;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;

/**
 * 商城: a plain page with the title the caller passes as "windowTitle", a short notice and back.
 */
public class MarketAct extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_market_act);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			((TextView) findViewById(R.id.market_title)).setText(bundle.getString("windowTitle"));
		}
		Button btnBack = (Button) findViewById(R.id.btn_market_backtomain);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_market_backtomain) {
			// The starting intent goes back unchanged, so the caller receives its own extras in
			// onActivityResult.
			setResult(Activity.RESULT_OK, getIntent());
			finish();
			// Called after finish so the close uses these slide animations instead of the default
			// ones.
			overridePendingTransition(R.animator.slide_left_in, R.animator.slide_right_out);
		}
	}
}
