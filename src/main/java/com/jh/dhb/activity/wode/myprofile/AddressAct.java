/*
 * Screen for adding or editing a delivery address: the user fills in receiver, phone, post code
 * and detail text and picks a province and city on two wheels. The wheels are fed from a local
 * area table, which is downloaded once on a background thread when it holds no province rows. In
 * add mode the device location is reverse-geocoded to preselect province and city; in edit mode
 * the wheels are preselected from the passed-in AddressInfo. Saving validates the form, sends a
 * GET request to the server, mirrors the result into the local database and closes the screen with
 * the detail text as the result. Wheel selection state is shared through shengs, shis, chosedSheng
 * and chosedShi, which several delayed runnables and change listeners update on the UI thread.
 */
package com.jh.dhb.activity.wode.myprofile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.org.dhb.frame.widget.ClearEditText;
import base.org.dhb.frame.widget.checkbox.SmoothCheckBox;
import base.org.dhb.frame.widget.wheel.ArrayWheelAdapter;
import base.org.dhb.frame.widget.wheel.OnWheelChangedListener;
import base.org.dhb.frame.widget.wheel.WheelView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.entity.AddressInfo;
import com.jh.dhb.entity.AreaEntity;
import com.jh.dhb.entity.UserInfo;
import com.jh.dhb.utils.JsonHelper;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收货地址编辑Activity
 */
public class AddressAct extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener{

	/**添加地址模式*/
	public static final String MODEL_ADD = "add";
	/**编辑地址模式*/
	public static final String MODEL_EDIT = "edit";
	/**获取详细地址的bundleKey*/
	public static final String ADDRESSDETAIL = "ADDRESSDETAIL";
	
	private Button btnBackToMain;
	private Button btnSave;
	
	private TextView tvHintMsg;
	
	/**
	 * scbDefault and scbDefaultFalse act as a two-way choice, but saveArea reads only
	 * scbDefaultFalse: "0" when it is checked, otherwise "1".
	 */
	private SmoothCheckBox scbDefault;
	//非默认地址
	private SmoothCheckBox scbDefaultFalse;
	private LinearLayout llDefault;
	/**请稍候*/
	private TextView tvLoadMsg;
	/**等待进度条*/
	private ProgressBar pBar;
	
	/**收货人姓名*/
	private ClearEditText tvReceiveName;
	/**收货人手机号码*/
	private ClearEditText tvPhoneNum;
	/**收货人邮政编码*/
	private ClearEditText tvPostCode;
	/**收货人地址信息*/
	private ClearEditText tvAddressDetail;
	
	private LinearLayout llChooseArea;
	
	/**用于保存用户或选择的地址信息*/
	private AddressInfo addressInfo;
	
	private SharePreferenceUtil sUtil;
	
	private String userId;
	
	/**
	 * Value of the "model" extra. MODEL_ADD starts location and inserts a new row; any other value
	 * loads addressInfo from the intent and takes the update path, while wheel preselection from
	 * addressInfo runs only for MODEL_EDIT.
	 */
	private String cModel;
	
	private Intent intent;
	private Bundle bundle;
	//	数据库操作类
	private DbUtils db;
	
	//省份
	private WheelView shengWV = null;  
  //城市  
  private WheelView shiWV = null;  
  
  private TextView placeTV = null;
  
  /**
   * Current province and city picks, kept in step with the wheels by the change listeners in
   * chosePlce and sent as province and city on save.
   */
  private  String chosedSheng;
  
  private  String chosedShi;
  
//百度地图类
  private GeoCoder mSearch = null; 
  
	/**
	 * Started only in add mode from getAreaDataFromDb; each fix goes through myListener to mSearch
	 * for reverse geocoding.
	 */
	private LocationClient mLocClient;
  public MyLocationListenner myListener = new MyLocationListenner();
  
  /**
   * Filled by onGetReverseGeoCodeResult and matched by exact name against shengs and shis.
   */
  private String locationSheng;
  private String locationShi;
  /**用于决定什么时候关闭加载界面*/
  private int locationTimes = 0;
  
  /**
   * shengs holds the province names in areaCode order; shis holds the city names of the province
   * now on the wheel and is replaced by initShi. Both start empty until the area table is read.
   */
  private String[] shengs = {};
  private String[] shis = {};
  
  /**
   * Province rows behind shengs; initShi uses them to map a province name back to its areaCode.
   */
  private  List<AreaEntity> shengList;
  
  /**
   * mRunnable1 and mRunnable2 preselect the saved province and then the saved city in edit mode;
   * chosePlce posts them.
   */
  Handler mHandler1 = new Handler();
  Runnable mRunnable1 = new Runnable() {
  	@Override
      public void run() {
  		shengWV.setCurrentItem(getShengIndex());
      }
  };
  Handler mHandler2 = new Handler();
  Runnable mRunnable2 = new Runnable() {
  	
  	@Override
      public void run() {
		shiWV.setCurrentItem(getShiIndex(), true);
      }
  };
  
  /**
   * Location-driven preselection: the province runnable posts the city runnable once the province
   * is found.
   */
  Handler mShengHandler = new Handler();
  Runnable mShengRunnable = new Runnable() {
  	@Override
      public void run() {
  		setLocationShengItem();
      }
  };
  
  Handler mShiHandler = new Handler();
  Runnable mShiRunnable = new Runnable() {
  	@Override
      public void run() {
  		setLocationShiItem();
      }
  };
  
  /**
   * Created on the UI thread, so the download thread hands its result here and the database read
   * and wheel setup run on the UI thread. The destroyed check drops a result arriving after
   * onDestroy, when the views may no longer be usable.
   */
  final Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(destroyed){
				return;
			}
			// arg1 holds the HTTP status code, or 0 when the download threw; anything but 200
			// shows the failure text.
			if(msg.arg1 ==200){
				try {
					getAreaDataFromDb();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}else{
				tvLoadMsg.setText("网络加载失败...");
				tvLoadMsg.setVisibility(TextView.VISIBLE);
				pBar.setVisibility(ProgressBar.GONE);
			}
		}
	};
	
	/**
	 * The progress dialog of the last successful save after it was turned into a success dialog,
	 * kept so back() can dismiss it.
	 */
	private SweetAlertDialog mSaveDialog;
	private boolean destroyed;
	/**
	 * Posted 1500 ms after a successful save, so the screen closes even when the user does not tap
	 * the dialog.
	 */
	Handler mBackHandler = new Handler();
	Runnable mBackRunnable = new Runnable() {
    	@Override
        public void run() {
    			back();
        }
    };
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// addressInfo must be read before setupView, which fills the fields from it, and setupView
		// must run before initAreaData, which toggles llChooseArea and fills the wheels.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_address_act);
		
		db = DHBDbUtils.getDb(this);
		
		sUtil = new SharePreferenceUtil(this,"login");
		userId = sUtil.getUserId();
		
		intent = getIntent();
		bundle = intent.getExtras();
		// The launching intent must carry extras with a "model" string; cModel is compared with
		// equals in several places.
		cModel = bundle.getString("model");
		
		if(!cModel.equals(MODEL_ADD)){
			addressInfo = intent.getParcelableExtra("addressInfo");
		}
		
		setupView();
		
		try {
			initAreaData();
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		
	}
	
	public void setupView(){
		scbDefault = (SmoothCheckBox)findViewById(R.id.scb_default);
		scbDefaultFalse = (SmoothCheckBox)findViewById(R.id.scb_default_false);
		llDefault = (LinearLayout)findViewById(R.id.ll_default);
		
		// Checking one box unchecks the other without animation. Unchecking does not check the
		// other, so both can end up unchecked, which saveArea treats as default "1".
		scbDefault.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
				if(isChecked){
					scbDefaultFalse.setChecked(false,false);
				}
			}
		});
		scbDefaultFalse.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
				if(isChecked){
					scbDefault.setChecked(false, false);
				}
			}
		});
		
		btnBackToMain = (Button) findViewById(R.id.btn_address_backtomain);
		btnSave = (Button) findViewById(R.id.btn_save_address);
		btnBackToMain.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		
		//加载进度
		pBar = (ProgressBar)findViewById(R.id.progress_bar_area);
		tvLoadMsg = (TextView)findViewById(R.id.load_msg_ara);
		// The loading row shows from the start; it is hidden later by the location path, by
		// edit-mode preselection or by a download failure.
		pBar.setVisibility(ProgressBar.VISIBLE);
		tvLoadMsg.setVisibility(TextView.VISIBLE);
		tvLoadMsg.setText("定位中...");
		
		llChooseArea = (LinearLayout)findViewById(R.id.choose_area_ll);
		

		//ReverseGeoCode查询
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);  
		
		//baidu-location
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		// GPS on, coordinates in Baidu's bd09ll system and a new fix every 10000 ms until
		// onGetReverseGeoCodeResult stops the client.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(10000);
		mLocClient.setLocOption(option);
		
		//收货人地址信息
		tvReceiveName = (ClearEditText)findViewById(R.id.receive_name_address);
		tvPhoneNum = (ClearEditText)findViewById(R.id.phone_num_address);
		tvPostCode = (ClearEditText)findViewById(R.id.post_code_address);
		tvAddressDetail = (ClearEditText)findViewById(R.id.address_detail_address);
		
		// Edit: copy the stored values into the fields and tick the matching default box. New
		// address: tick "default" without animation.
		if(Utils.isNotEmpty(addressInfo)){
			tvReceiveName.setText(addressInfo.getReceiveName());
			tvPhoneNum.setText(addressInfo.getPhoneNum());
			tvPostCode.setText(addressInfo.getPostCode());
			tvAddressDetail.setText(addressInfo.getAddressDetail());
			String isDefault = addressInfo.getIsdefault();
			
			llDefault.setVisibility(View.GONE);
			if("1".equals(isDefault)){
				scbDefault.setChecked(true, true);
			}else{
				scbDefaultFalse.setChecked(true, true);
			}
			
		}else{
			scbDefault.setChecked(true, false);
		}
		// llDefault is hidden in both branches, so the user never changes the choice here: a new
		// address is saved as default "1" and an edited one keeps its stored flag.
		llDefault.setVisibility(View.GONE);
		
		tvHintMsg = (TextView) findViewById(R.id.address_hint_msg);
		
	  // Both wheels show 7 rows, stop at their ends, have no labels and use 14 dp text.
	  shengWV = (WheelView) findViewById(R.id.place_sheng);
	  shiWV = (WheelView) findViewById(R.id.place_shi);
	  placeTV = (TextView) findViewById(R.id.place_chose); 
	  placeTV.setOnClickListener(this);
	  
	  // 显示的条目个数
	  shengWV.setVisibleItems(7);
	  shiWV.setVisibleItems(7);
	  // 是否可循环滑动
	  shengWV.setCyclic(false);
	  shiWV.setCyclic(false);
	  //不显示上下标签
	  shengWV.setShowLabel(false);
	  shiWV.setShowLabel(false);
	  shengWV.setTextSize(Utils.dp2px(14, this));
	  shiWV.setTextSize(Utils.dp2px(14, this));

	}
	
	public void initAreaData() throws DbException{
		// Any province row (areaType "1") means the area table was filled before; an empty result
		// triggers the one-time download.
		List<AreaEntity> shengList = db.findAll(Selector.from(AreaEntity.class).where("areaType","=","1"));
		if (Utils.isEmpty(shengList)) {
			llChooseArea.setVisibility(LinearLayout.GONE);
			// The download uses sendSync, which blocks, so it runs on its own thread; any
			// exception there posts an empty message, whose arg1 of 0 shows the failure text.
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						getAreaDataFromServer();
					}catch (Exception e)
					{
						e.printStackTrace();
						myHandler.sendEmptyMessage(0);
					}
				}
			}.start();
		}else{
			getAreaDataFromDb();
		}
	}
	
	public void getAreaDataFromDb() throws DbException{
		// 启动定位
				if(cModel.equals(MODEL_ADD)){
					mLocClient.start();
				}
				
				llChooseArea.setVisibility(LinearLayout.VISIBLE);
				
				AreaEntity pArea;
				
				// Provinces sorted by areaCode ascending, so index i on the wheel is
				// shengList.get(i).
				shengList = db.findAll(Selector.from(AreaEntity.class).where("areaType","=","1").orderBy("areaCode",false));
				if(Utils.isNotEmpty(shengList)){
					// The province wheel starts at index 0, so the first province's cities fill
					// shis.
					pArea = shengList.get(0);
					String parentAreaCode = pArea.getAreaCode();
					
					shengs = new String[shengList.size()];
					for(int i = 0 ; i < shengList.size() ; ++i){
						shengs[i] = shengList.get(i).getAreaName();
					}
					
					// Cities are rows with areaType "2" whose parentAreaCode equals the province's
					// areaCode.
					List<AreaEntity> shiList = db.findAll(Selector.from(AreaEntity.class).where("areaType","=","2").
							and("parentAreaCode","=",parentAreaCode).orderBy("areaCode",false));
					if(Utils.isNotEmpty(shiList)){
						shis = new String[shiList.size()];
						for(int i = 0 ; i < shiList.size() ; ++i){
							shis[i] = shiList.get(i).getAreaName();
						}
					}
				}
				initView();
	}
	
	
	/**
	 * 分析数据在界面上展示
	 */
	public void initView(){
	  chosePlce();
	}
	
	/**
	 * Binds shengs and shis to the wheels, records the initial picks and wires the listeners that
	 * keep chosedSheng, chosedShi and placeTV in step.
	 */
	void chosePlce() {  
		// 设置省市数据
		shengWV.setAdapter(new ArrayWheelAdapter<String>(shengs,8));
		shiWV.setAdapter(new ArrayWheelAdapter<String>(shis,8));
		
		// Both wheels sit at their current item, index 0 on first binding, so the first province
		// and its first city are the initial picks.
		chosedSheng = shengs[shengWV.getCurrentItem()];  
    chosedShi = shis[shiWV.getCurrentItem()];  
    placeTV.setText(" " + chosedSheng + "  " + chosedShi);  
     
    // 添加change事件  
    shengWV.addChangingListener(new OnWheelChangedListener() {  
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {  
				try {
					String sheng = shengs[newValue];
					shiWV.setCurrentItem(0);
					initShi(sheng);
					shiWV.setAdapter(new ArrayWheelAdapter<String>(shis));  
					chosedSheng = shengs[shengWV.getCurrentItem()];  
			    chosedShi = shis[0];  
					placeTV.setText(" " + chosedSheng + "  " + chosedShi); 
				} catch (DbException e) {
					e.printStackTrace();
				}
			}  
    });  
    // 添加change事件  
    shiWV.addChangingListener(new OnWheelChangedListener() {  
        // A city change only rereads both picks and refreshes placeTV.
        @Override  
        public void onChanged(WheelView wheel, int oldValue, int newValue) {  
        	chosedSheng = shengs[shengWV.getCurrentItem()];  
        	chosedShi = shis[shiWV.getCurrentItem()];  
            placeTV.setText(" " + chosedSheng + "  " + chosedShi);  
        }  
    });  
    
    // Province first at 200 ms: its change listener reloads shis for that province, so the city
    // lookup at 800 ms searches the right city list.
    if(cModel.equals(MODEL_EDIT)){
    	tvLoadMsg.setText("选择地区");
			pBar.setVisibility(ProgressBar.GONE);
			mHandler1.postDelayed(mRunnable1, 200);
			mHandler2.postDelayed(mRunnable2, 800);
    }

  }
	
	/**
	 * Linear search of shengs for the saved province name; returns 0 when there is no addressInfo,
	 * no names or no match, leaving the wheel at the first province.
	 */
	private int getShengIndex(){
		int num = 0;
		if(Utils.isNotEmpty(addressInfo)){
			if(Utils.isNotEmpty(shengs)){
				String s = addressInfo.getProvince();
				for(int i = 0 ; i < shengs.length ; ++i){
					if(s.equals(shengs[i])){
						num = i;
						break;
					}
				}
			}
		}
		return num;
	}

	/**
	 * Same search over the current shis for the saved city name, so it has to run after shis was
	 * reloaded for the saved province.
	 */
	private int getShiIndex(){
		int num = 0;
		if(Utils.isNotEmpty(addressInfo)){
			if(Utils.isNotEmpty(shis)){
				String s = addressInfo.getCity();
				for(int i = 0 ; i < shis.length ; ++i){
					if(s.equals(shis[i])){
						num = i;
						break;
					}
				}
			}
		}
		return num;
	}

	/**
	 * Finds the areaCode of the province named sheng; the loop does not stop at a match, and with
	 * no match the query runs with an empty parent code.
	 */
	public void initShi(String sheng) throws DbException{
		String parentAreaCode = "";
		for(int i = 0 ; i < shengList.size() ; ++i){
			AreaEntity area = shengList.get(i);
			String areaName =  area.getAreaName();
			if(areaName.equals(sheng)){
				parentAreaCode = area.getAreaCode();
			}
		}
		List<AreaEntity> shiList = db.findAll(Selector.from(AreaEntity.class).where("areaType","=","2").
				and("parentAreaCode","=",parentAreaCode).orderBy("areaCode",false));
		if(Utils.isNotEmpty(shiList)){
			shis = new String[shiList.size()];
			for(int i = 0 ; i < shiList.size() ; ++i){
				shis[i] = shiList.get(i).getAreaName();
			}
		}
	}
	
	/**
	 * 设置定位到的省份
	 */
	public void setLocationShengItem(){
		if(Utils.isNotEmpty(shengs)&&Utils.isNotEmpty(locationSheng)){
			int i = 0;
			for(; i< shengs.length ; ++i){
				String temp = shengs[i];
				if(temp.equals(locationSheng)){
					shengWV.setCurrentItem(i, true);
					mShiHandler.postDelayed(mShiRunnable, 500);
					break;
				}
			}
			if(i == shengs.length){
				pBar.setVisibility(ProgressBar.GONE);
				tvLoadMsg.setText("选择地区");
			}
		}else{
			pBar.setVisibility(ProgressBar.GONE);
			tvLoadMsg.setText("选择地区");
		}
		
	}
	
	/**
	 * 设置定位到的城市
	 */
	public void setLocationShiItem(){
		if(Utils.isNotEmpty(shis)){
			for(int i = 0 ; i< shis.length ; ++i){
				String temp = shis[i];
				if(temp.equals(locationShi)){
					shiWV.setCurrentItem(i, true);
					break;
				}
			}
			pBar.setVisibility(ProgressBar.GONE);
			tvLoadMsg.setText("选择地区");
		}
		
	}
	
	/**
	 * 在服务器获取地区全部数据
	 * @throws Exception
	 */
	public void getAreaDataFromServer() throws Exception{
		//从服务器同步地区数据
		HttpUtils hu = new HttpUtils(10000);
		// Responses are cached for 1000 ms only, so a repeated request reaches the server.
		hu.configCurrentHttpCacheExpiry(1000);
  		//设置重连次数为0
  		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode","getAreaData");
		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/wode.ered";
		ResponseStream responseStream = hu.sendSync(HttpRequest.HttpMethod.GET, url, params);
		
		String result = responseStream.readString();
		JSONObject jo = new JSONObject(result);
		// getBoolean throws when "success" is missing. The exception propagates to the thread's
		// catch block, which sends 0 to myHandler.
		Boolean success = jo.getBoolean("success");
		
		Message msg = new Message();
		
		if(success){
			JSONArray  ja;
			ja = jo.getJSONArray("areaList");
			if(Utils.isNotEmpty(ja)){
				for(int i = 0; i < ja.length(); i++){
					// Each array element is converted by JsonHelper and saved as one row, so after
					// the loop the province query in getAreaDataFromDb finds data.
					JSONObject areaJo = (JSONObject)ja.opt(i);
					AreaEntity area = JsonHelper.getAreaEntity(areaJo);
	    		db.save(area);
				}
			}
			// The status code is posted only after all rows are saved, so myHandler reads a
			// complete table when arg1 is 200.
			int resCode = responseStream.getStatusCode();
			msg.arg1 =resCode ;
			myHandler.sendMessage(msg);
		}
		
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_address_backtomain:
			// Back button: returns RESULT_CANCELED with no data and closes with the same animation
			// as back().
			setResult(Activity.RESULT_CANCELED);
      finish();
      overridePendingTransition(R.animator.zoomin,  R.anim.slide_out_to_bottom);
			break;
		case R.id.btn_save_address:
			saveArea();
			break;
		case R.id.place_chose:
			// Tapping the place text hides the soft keyboard opened by the text fields.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);   
      imm.hideSoftInputFromWindow(placeTV.getWindowToken(),0);  
			break;
		}
	}
	
	/**
	 * 保存地址信息
	 */
	public void saveArea(){
		// Reads the form, checks it and hands a filled addressInfo to the add or update request.
		String receiveName = tvReceiveName.getText().toString();
		String phoneNum = tvPhoneNum.getText().toString();
		String addressDetail = tvAddressDetail.getText().toString();
		String postCode = tvPostCode.getText().toString();
		String isdefault = "1";
		if(scbDefaultFalse.isChecked()){
			isdefault = "0";
		}
		
		// Rules are checked in order and the first failure shows one warning and stops: receiver 1
		// to 8 characters, phone 1 to 11 characters, detail 1 to 50 characters; the post code is
		// not checked. A 12-character phone entry fails the fourth rule.
		if(Utils.isEmpty(receiveName)){
			SweetAlertDialog sDialog = new SweetAlertDialog(this);
			sDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
			sDialog.setCanceledOnTouchOutside(true);
	    sDialog.setTitleText("请填写收货人!");
	    sDialog.show();
	    sDialog.showCancelButton(false);
		}else if(receiveName.length() > 8){
			SweetAlertDialog sDialog = new SweetAlertDialog(this);
			sDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
			sDialog.setCanceledOnTouchOutside(true);
	    sDialog.setTitleText("收货人名字不能超过8个字!");
	    sDialog.show();
	    sDialog.showCancelButton(false);
		}else if(Utils.isEmpty(phoneNum)){
			SweetAlertDialog sDialog = new SweetAlertDialog(this);
			sDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
			sDialog.setCanceledOnTouchOutside(true);
	    sDialog.setTitleText("请填写电话号码!");
	    sDialog.show();
	    sDialog.showCancelButton(false);
		}else if(phoneNum.length() > 11){
			SweetAlertDialog sDialog = new SweetAlertDialog(this);
			sDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
			sDialog.setCanceledOnTouchOutside(true);
	    sDialog.setTitleText("请填入正确的电话号码!");
	    sDialog.show();
	    sDialog.showCancelButton(false);
		}else if(Utils.isEmpty(addressDetail)){
			SweetAlertDialog sDialog = new SweetAlertDialog(this);
			sDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
			sDialog.setCanceledOnTouchOutside(true);
	    sDialog.setTitleText("请填写详细地址!");
	    sDialog.show();
	    sDialog.showCancelButton(false);
		}else if(addressDetail.length() > 50){
			SweetAlertDialog sDialog = new SweetAlertDialog(this);
			sDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
			sDialog.setCanceledOnTouchOutside(true);
	    sDialog.setTitleText("详细地址不能超过50个字!");
	    sDialog.show();
	    sDialog.showCancelButton(false);
		}else{
			// In edit mode the object from the intent is reused, so its addressId is still set for
			// the update request.
			if(Utils.isEmpty(addressInfo)){
				addressInfo = new AddressInfo();
			}
			addressInfo.setUserId(userId);
			addressInfo.setReceiveName(receiveName);
	  	addressInfo.setPhoneNum(phoneNum);
	  	addressInfo.setAddressDetail(addressDetail);
	  	addressInfo.setPostCode(postCode);
	  	addressInfo.setProvince(chosedSheng);
	  	addressInfo.setCity(chosedShi);
	  	addressInfo.setIsdefault(isdefault);
			if(cModel.equals(MODEL_ADD))
	    	{
	    		_saveArea(addressInfo);
	    	}else{
	    		_updateArea(addressInfo);
	    	}
		}
		
	}
	
	/**
	 * 保存收货地址
	 * @param addressInfo
	 */
	public void _saveArea(AddressInfo addressInfo)
  {
  	// uInfo carries only userId and addressDetail, and the later update writes only the
  	// addressDetail column.
  	UserInfo uInfo = new UserInfo();
  	uInfo.setUserId(userId);
  	uInfo.setAddressDetail(addressInfo.getAddressDetail());
		HttpUtils hu = new HttpUtils(10000);
		hu.configCurrentHttpCacheExpiry(1000);
  		//设置重连次数为0
  		hu.configRequestRetryCount(0);
		// All values go in the query string of a GET request; the server answers with JSON holding
		// "success" and "address_id".
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode","saveAddress");
		params.addQueryStringParameter("userId",userId);
		params.addQueryStringParameter("receiveName",addressInfo.getReceiveName());
		params.addQueryStringParameter("phoneNum",addressInfo.getPhoneNum());
		params.addQueryStringParameter("addressDetail",addressInfo.getAddressDetail());
		params.addQueryStringParameter("postCode",addressInfo.getPostCode());
		params.addQueryStringParameter("isdefault",addressInfo.getIsdefault());
		params.addQueryStringParameter("province",chosedSheng);
		params.addQueryStringParameter("city",chosedShi);
		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/wode.ered";
		// The dialog cannot be cancelled, so it stays until the callbacks dismiss it or turn it
		// into the success dialog.
		final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		pDialog.setTitleText("请稍候...");
		pDialog.show();
		pDialog.setCancelable(false);
		hu.send(HttpRequest.HttpMethod.GET,url,params,new RequestCallBack<String>() {  
      @Override  
      public void onStart() {  
      	// Save is disabled while the request runs, blocking a second submission of the same
      	// address.
      	btnSave.setEnabled(false);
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
    			if(success){
    				try
    				{
    					// The server-issued id becomes the addressId of the new local row.
    					String addressId = jo.getString("address_id");
    					addressInfo.setAddressId(addressId);
    					db.save(addressInfo);
    					db.update(uInfo, "addressDetail");
    					// Only the add path runs setDefault; the update request sends no default
    					// flag.
    					if("1".equals(addressInfo.getIsdefault())){
    						setDefault(addressId);
    					}
    					mSaveDialog = pDialog;
    					pDialog.setTitleText("保存成功")
      		      .setConfirmText("确定")
      		      .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									back();
								}
							}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			        				@Override
			          		public void onClick(SweetAlertDialog sweetAlertDialog) {
			        			back();
			          		}
			       		}).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
    					// Both dialog buttons and this delayed runnable lead to back().
    					mBackHandler.postDelayed(mBackRunnable, 1500);
    					btnSave.setEnabled(true);
    				}catch (DbException e)
    				{
    					e.printStackTrace();
    				}
    			}else{
    				btnSave.setEnabled(true);
    				pDialog.dismiss();
    			}
      		}catch (Exception e)
    		{
    			e.printStackTrace();
    		}finally{
    			// The finally block re-enables save for every outcome of onSuccess.
    			btnSave.setEnabled(true);
    		}
      }  
  
      @Override  
      public void onFailure(HttpException error, String msg) { 
      	// On a network failure the dialog closes and the form stays as entered for another try.
      	btnSave.setEnabled(true);
      	pDialog.dismiss();
      }  
  });
	}
	/**
	 * 更新默认收货地址
	 * @param addressId
	 * @throws DbException
	 */
	private void setDefault(String addressId) throws DbException
  {
    // Clearing this user's other rows first and then setting this one leaves exactly one of his
    // local rows with isdefault = 1.
    String sql = "update dhb_address_info set isdefault" + " = 0" + " where " + "addressId" + " != ? and userId = ?" ;
    String sql2 = "update dhb_address_info set isdefault" + " = 1" + " where " + "addressId" + " = ?" ;
    db.execNonQuery(new SqlInfo(sql, addressId, userId));
    db.execNonQuery(new SqlInfo(sql2, addressId));
  }
	
	/**
	 * 更新收货地址
	 * @param addressInfo
	 */
	public void _updateArea(AddressInfo addressInfo)
  {
  	// Same request as _saveArea with reqCode "updateAddress", plus addressId so the server updates
  	// that address; no isdefault value is sent.
  	UserInfo uInfo = new UserInfo();
  	uInfo.setUserId(userId);
  	uInfo.setAddressDetail(addressInfo.getAddressDetail());
		HttpUtils hu = new HttpUtils(10000);
		hu.configCurrentHttpCacheExpiry(1000);
  		//设置重连次数为0
  		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode","updateAddress");
		params.addQueryStringParameter("userId",userId);
		params.addQueryStringParameter("receiveName",addressInfo.getReceiveName());
		params.addQueryStringParameter("phoneNum",addressInfo.getPhoneNum());
		params.addQueryStringParameter("addressDetail",addressInfo.getAddressDetail());
		params.addQueryStringParameter("postCode",addressInfo.getPostCode());
		params.addQueryStringParameter("province",chosedSheng);
		params.addQueryStringParameter("city",chosedShi);
		params.addQueryStringParameter("addressId",addressInfo.getAddressId());
		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/wode.ered";
		final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		pDialog.setTitleText("请稍候...");
		pDialog.show();
		pDialog.setCancelable(false);
		hu.send(HttpRequest.HttpMethod.GET,url,params,new RequestCallBack<String>() {  
      @Override  
      public void onStart() {  
      	btnSave.setEnabled(false);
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
    			if(success){
    				try
    				{
    					String addressId = jo.getString("address_id");
    					addressInfo.setAddressId(addressId);
    					// Updates the local row matched by the address's id instead of inserting a
    					// new one.
    					db.update(addressInfo);
    					db.update(uInfo, "addressDetail");
    					mSaveDialog = pDialog;
    					pDialog.setTitleText("保存成功")
      		      .setConfirmText("确定")
      		      .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									back();
								}
							}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			        				@Override
			          		public void onClick(SweetAlertDialog sweetAlertDialog) {
			        			back();
			          		}
			       		}).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
    					mBackHandler.postDelayed(mBackRunnable, 1500);
    					btnSave.setEnabled(true);
    				}catch (DbException e)
    				{
    					e.printStackTrace();
    				}
    			}else{
    				btnSave.setEnabled(true);
    				pDialog.dismiss();
    			}
      		}catch (Exception e)
    		{
    			e.printStackTrace();
    			pDialog.dismiss();
    		}finally{
    			btnSave.setEnabled(true);
    		}
      }  
  
      @Override  
      public void onFailure(HttpException error, String msg) { 
      	btnSave.setEnabled(true);
      	pDialog.dismiss();
      }  
  });
	}
	
	/**
	 * 隐藏手机通知栏和标头
	 */
	private void HideStatusBar()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
  	int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
  	Window myWindow = this.getWindow();
  	myWindow.setFlags(flag, flag);
  }
	
	/**
	 * destroyed makes myHandler ignore a late download result; the geocoder is released and
	 * location updates stop.
	 */
	protected void onDestroy() { 
		destroyed = true;
		mSearch.destroy(); 
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		super.onDestroy(); 
		} 

	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
		
	}

	/**
	 * Each reverse-geocoded fix sets the located names. A non-empty province or city stops
	 * location and starts preselection after 500 ms. Errors return before counting.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			
        return;
    }
   
		String province=result.getAddressDetail().province;
		String city=result.getAddressDetail().city;
		locationSheng = province;
		locationShi = city;
		// Only error-free results are counted. With fixes every 10 s, three empty results (about
		// 30 s) also stop location; the province runnable then finds locationSheng empty and just
		// ends the loading display.
		locationTimes++;
		if(Utils.isNotEmpty(locationSheng)||Utils.isNotEmpty(locationShi)){
			
			mShengHandler.postDelayed(mShengRunnable, 500);
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}else{
			if(locationTimes == 3){
				mShengHandler.postDelayed(mShengRunnable, 500);
				mLocClient.unRegisterLocationListener(myListener);
				mLocClient.stop();
			}
		}

	}
	
	/**
	 * Receives fixes from mLocClient and asks mSearch for the address of each fix; the answer
	 * arrives in onGetReverseGeoCodeResult because setupView registered this activity with
	 * mSearch.
	 */
	public class MyLocationListenner implements BDLocationListener {

    @Override
    public void onReceiveLocation(BDLocation location) {
        //Receive Location
        if (location != null){
        		double myLat = location.getLatitude();
      			double myLon = location.getLongitude();
      			LatLng ptCenter = new LatLng(myLat,myLon);
      			
        		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
        }
    }

		public void onReceivePoi(BDLocation poiLocation) {
			
		}
}
	
	/**
	 * Closes the success dialog if it is still open, then returns RESULT_OK with the saved detail
	 * text under ADDRESSDETAIL. It is reached only after a save, so addressInfo is set.
	 */
	private void back(){
		if(mSaveDialog != null && mSaveDialog.isShowing()){
			mSaveDialog.dismiss();
		}
		Intent intent = new Intent();
  	intent.putExtra(ADDRESSDETAIL, addressInfo.getAddressDetail());
  	setResult(Activity.RESULT_OK,intent);
  	finish();
  	overridePendingTransition(R.animator.zoomin,  R.anim.slide_out_to_bottom);
	}
}
