/*
 * Screen that shows or hides an apply section based on the user's abpp flag and opens ApplyBbxAct
 * from it. onCreate prepares the "login" preferences and the database. setUpView then finds the
 * views, and initView reads the stored UserInfo: a stored isAbpp of "1" hides the section at once.
 * Otherwise the section is shown and getIsAbppFromServer asks the server, whose answer may hide it
 * again and save the new flag locally.
 */
package com.jh.dhb.activity.bbx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.entity.UserInfo;
import com.jh.dhb.utils.ActivityCollector;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class AboutBbxAct extends BaseActivity implements View.OnClickListener {

	private Button btnBack;
	private Button btnApplyAbpp;
	private LinearLayout llApplyAbpp;
	private Intent intent;
	private SharePreferenceUtil sUtil;
	private DbUtils db;
	private UserInfo userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbx_about_act);
		this.intent = getIntent();
		sUtil = new SharePreferenceUtil(this, "login");
		 db = DHBDbUtils.getDb(this);
		 ActivityCollector.addActivity(this);
        // setUpView must run before initView, because initView attaches listeners to the views it
        // finds and changes their visibility; both rely on setContentView having run first.
        setUpView();
        initView();
	}
	private void setUpView(){
		btnBack = (Button)findViewById(R.id.btn_back);
		btnApplyAbpp= (Button) findViewById(R.id.apply_abpp);
		llApplyAbpp = (LinearLayout) findViewById(R.id.apply_abpp_ll);
	}
	
	private void initView(){
		try {
			userInfo = db.findFirst(Selector.from(UserInfo.class).where("userId", "=", sUtil.getUserId()));
		} catch (DbException e) {
			
			e.printStackTrace();
		}
		btnBack.setOnClickListener(this);
		btnApplyAbpp.setOnClickListener(this);
		String isAbpp = userInfo.getIsAbpp();
		// Only the exact string "1" counts as set; null, "0" or any other value keeps the section
		// visible and starts the server check.
		if ("1".equals(isAbpp)){
			llApplyAbpp.setVisibility(View.GONE);
		}else{
			llApplyAbpp.setVisibility(View.VISIBLE);
			getIsAbppFromServer();
		}
			
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_back:
			// An empty result Intent with RESULT_OK is set before finish, so the calling activity
			// receives it.
			Intent intent = new Intent();  
            setResult(RESULT_OK, intent);  
			this.finish();
			// Called after finish to replace the default exit transition with a slide animation.
			overridePendingTransition(R.animator.slide_left_in, R.animator.slide_right_out);
			break;
		case R.id.apply_abpp:
			try {
				// Any exception thrown while starting the apply screen is caught here and ignored,
				// leaving this screen open.
				applyAbpp();
			} catch (Exception e) {

			}
			break;
		}
	}
	public void applyAbpp(){
        Intent intent = new Intent(AboutBbxAct.this,ApplyBbxAct.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.animator.zoomout);
	}
	
    private void getIsAbppFromServer(){
        HttpUtils hu = new HttpUtils(100 * 100);// 请求超时时间控制
        hu.configCurrentHttpCacheExpiry(100 * 100);// 请求缓存时间控制
        hu.configRequestRetryCount(0);// 请求失败重试次数控制
        String userId = sUtil.getUserId();
        // 定义请求参数
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
        params.addQueryStringParameter("reqCode", "getIsAbpp");
      	params.addQueryStringParameter("userId", userId);
        String urlBase = getResources().getString(R.string.server_url);
        String url = urlBase+ "/mobile/wode.ered";
        // Sends a GET to server_url plus /mobile/wode.ered with query parameters reqCode=getIsAbpp
        // and userId.
        hu.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                     
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                    	
                    	try{
                    		String result = responseInfo.result;
                    		JSONObject jo = new JSONObject(result);
                    		Boolean success = jo.getBoolean("success");
                    		// Nothing changes unless success is true and an isAbpp object is
                    		// present; a missing key or a non-numeric has_applyed throws into the
                    		// catch below, leaving the section visible.
                    		if (success){
                    			JSONObject abppJo = jo.getJSONObject("isAbpp");
                    			if (Utils.isNotEmpty(abppJo)){
                    				String isAbpp = abppJo.getString("is_abpp");
                    				String hasApplyed = abppJo.getString("has_applyed");
                    				// An is_abpp of "1" hides the section and writes only the
                    				// isAbpp column back, so the next visit hides it from local
                    				// data without a request. Otherwise a has_applyed above zero,
                    				// such as "2", hides it for this visit only and stores
                    				// nothing.
                    				if ("1".equals(isAbpp)){
                    					llApplyAbpp.setVisibility(View.GONE);
                    					userInfo.setIsAbpp(isAbpp);
                    					db.update(userInfo,"isAbpp");
                    				}
                    				else if (Integer.parseInt(hasApplyed) > 0){
                    					llApplyAbpp.setVisibility(View.GONE);
                    				}
                    			}
                    		}
                    	}catch(Exception e){
                    		e.printStackTrace();
                    	}
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });

    }

}
