package com.jh.dhb.activity.wode;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;

/**
 * 关于我们: a plain page with the title the caller passes as "windowTitle", a few words about the app
 * and back.
 */
public class AboutUsAct extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_about_us_act);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			((TextView) findViewById(R.id.about_us_title)).setText(bundle.getString("windowTitle"));
		}
		Button btnBack = (Button) findViewById(R.id.btn_about_us_backtomain);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_about_us_backtomain) {
			setResult(Activity.RESULT_OK, getIntent());
			finish();
			overridePendingTransition(R.animator.slide_left_in, R.animator.slide_right_out);
		}
	}
}
