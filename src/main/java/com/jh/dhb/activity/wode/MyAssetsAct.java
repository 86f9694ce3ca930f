/*
 * Shows the logged-in user's gold and points totals. It first reads the locally stored UserInfo
 * row, found by the user id kept in the "login" preferences, then refreshes it from the server one
 * second after each resume. getUserInfo sends a GET request. On a successful reply it replaces
 * userInfo, writes selected columns back to the local database and rewrites the two counters. The
 * recharge and cash-out buttons open their screens with the current amounts as string extras. The
 * shared Handler carries the delayed refresh and is cleared in onDestroy.
 */
package com.jh.dhb.activity.wode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.activity.wode.myassets.GetCashAct;
import com.jh.dhb.activity.wode.myassets.RechargeAct;
import com.jh.dhb.entity.UserInfo;
import com.jh.dhb.utils.JsonHelper;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class MyAssetsAct extends BaseActivity implements View.OnClickListener{
	
	private Intent intent;
	private Bundle bundle;
	private UserInfo userInfo;
	
	private SharePreferenceUtil sUtil;

	private DbUtils db;
	private PullToRefreshScrollView mPullRefreshScrollView;
	
	private Button btnBackToMain;
	private Button btnRrecharge;
	private Button btnGetCash;
	
	private TextView tvMyGoldCount;
	private TextView tvMyPointsCount;
	
	private Handler mHandler = new Handler();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wode_assets_act);
        // The "login" preference file supplies the user id used both for the local lookup here and
        // for the server request in getUserInfo.
        sUtil = new SharePreferenceUtil(this, "login");
        db=DHBDbUtils.getDb(this);
        intent=getIntent();
        bundle=intent.getExtras();
        String userId=sUtil.getUserId();
        try {
        	// A DbException is only printed, so userInfo keeps its previous value when the lookup
        	// fails.
        	userInfo=db.findById(UserInfo.class, userId);
        } catch (DbException e) {
        	e.printStackTrace();
        }
        mPullRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.scrollview_assets);
        // getLoadingLayoutProxy(true, false) targets only the pull-down header and (false, true)
        // targets only the pull-up footer; every label is set empty, so neither shows text.
        ILoadingLayout startLabels = mPullRefreshScrollView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("");// 刷新时
        startLabels.setReleaseLabel("");// 下拉达到一定距离时，显示的提示
        ILoadingLayout endLabels = mPullRefreshScrollView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("");// 刷新时
        endLabels.setReleaseLabel("");// 上拉达到一定距离时，显示的提示
        // setupViews must run first because initViews uses the views it finds.
        setupViews();
        initViews();
    }
	
	private void setupViews() {
		btnBackToMain=(Button)findViewById(R.id.btn_my_assets_backtomain);
		btnRrecharge=(Button)findViewById(R.id.recharge);
		btnGetCash=(Button)findViewById(R.id.get_cash);
		tvMyGoldCount=(TextView)findViewById(R.id.my_gold_count);
		tvMyPointsCount=(TextView)findViewById(R.id.my_points_count);
	}
	
	private void initViews() {
		btnBackToMain.setOnClickListener(this);
		btnRrecharge.setOnClickListener(this);
		btnGetCash.setOnClickListener(this);
		// These show the cached database values until the delayed server refresh rewrites them.
		tvMyGoldCount.setText(String.valueOf(userInfo.getTotalGold()));
		tvMyPointsCount.setText(String.valueOf(userInfo.getTotalPoints()));
	}
	
    @Override  
    protected void onDestroy(){  
        // Passing null drops every pending runnable on this handler, including any refresh posted
        // by onResume, so none runs after the screen is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
    @Override  
    protected void onResume(){
    	// A new refresh is posted on every resume, so coming back from the recharge or cash-out
    	// screen fetches fresh totals after 1000 ms.
    	Runnable mRunnable = new Runnable(){    			
    		public void run() {
    			getUserInfo();
    		}
    	};
    	mHandler.postDelayed(mRunnable, 1000); 
		super.onResume();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge:
			doRecharge();
			break;
		case R.id.btn_my_assets_backtomain:
			// Hands the launching intent back as the result data.
			setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.animator.slide_left_in, R.animator.slide_right_out);
			break;
		case R.id.get_cash:
			getCash();
			break;
		default:
			break;
		}
	}
	
	public void doRecharge(){
		Intent intent=new Intent(this,RechargeAct.class);
		Bundle bundle=new Bundle();
		bundle.putString("windowTitle","设置");
		bundle.putString("total_golds",String.valueOf(userInfo.getTotalGold()));
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
	
	public void getCash(){
		Intent intent=new Intent(this,GetCashAct.class);
		Bundle bundle=new Bundle();
		bundle.putString("windowTitle","提现");
		// Cash-out receives the usable gold, while recharge receives the total gold.
		bundle.putString("total_useable_golds",String.valueOf(userInfo.getTotalUsableGold()));
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
	
	public void getUserInfo(){
		 // HttpUtils gets a 10 000 ms timeout; a 3 000 ms cache expiry means the same GET repeated
		 // within 3 s may be answered from cache. Retry count 0 means a failed request is not
		 // resent.
		 HttpUtils hu=new HttpUtils(10*1000);
		 hu.configCurrentHttpCacheExpiry(3*1000);
		 hu.configRequestRetryCount(0);
		 String userId=sUtil.getUserId();
		 RequestParams params=new RequestParams();
		 params.addQueryStringParameter("reqCode", "getUserInfo");
		 params.addQueryStringParameter("userId", userId);
		 String baseUrl=getResources().getString(R.string.server_url);
		 // The final request is server_url + "/mobile/wode.ered" with reqCode and userId in the
		 // query string.
		 String url=baseUrl+"/mobile/wode.ered";
		 hu.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			 	@Override
				public void onStart() {
				}
				
				@Override
				public void onLoading(long total, long current,boolean isUploading) {
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						String result=responseInfo.result;
						JSONObject jo=new JSONObject(result);
						// getBoolean throws if "success" is missing; that lands in the catch below
						// and leaves the display unchanged.
						Boolean success=jo.getBoolean("success");
						if(success){
							userInfo=JsonHelper.getUserInfo(jo);	
					        // Only the listed columns are written, so other columns of the stored
					        // row keep their local values.
					        db.update(userInfo, "userName","headPhotoUrl","phoneNum","totalGold","totalPoints","totalUsableGold","totalUsablePoints","helpedMeFriendsCount","IhelpedFriendsCount");
							tvMyGoldCount.setText(String.valueOf(userInfo.getTotalGold()));
							tvMyPointsCount.setText(String.valueOf(userInfo.getTotalPoints()));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Failures are ignored; the counters keep their last values.
				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
	}
}
