/*
 * Lets the user pick a province and city on two linked wheels, preselects them from the device
 * location, and saves the choice to the server and the local database. onCreate reads provinces
 * (areaType 1) from the local database; if there are none, a background thread downloads the area
 * list, stores it and signals myHandler, which then calls getAreaDataFromDb to fill the shengs and
 * shis arrays and start locating. Each location fix is reverse geocoded, and delayed runnables
 * match the resulting names against the wheels: the province first, then the city 500 ms later.
 * Saving sends the chosen pair to the server. On success it updates the province and city columns
 * of the local UserInfo and returns both to the caller as PROVINCE and CITY extras.
 */
package com.jh.dhb.activity.wode.myprofile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.org.dhb.frame.widget.wheel.ArrayWheelAdapter;
import base.org.dhb.frame.widget.wheel.OnWheelChangedListener;
import base.org.dhb.frame.widget.wheel.WheelView;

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
import com.jh.dhb.entity.AreaEntity;
import com.jh.dhb.entity.UserInfo;
import com.jh.dhb.utils.JsonHelper;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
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
 * 我的-个人资料-用户区域
 */
public class AreaAct extends BaseActivity implements View.OnClickListener,OnGetGeoCoderResultListener {
	/**
	 * Local database that holds the AreaEntity rows read by the wheels and the UserInfo updated on
	 * save.
	 */
	private DbUtils db;
	private SharePreferenceUtil sUtil;
	private Button btnBackToMain, btnSaveArea;
	private LinearLayout llChooseArea;
	private LinearLayout layout = null;
	private WheelView shengWV = null;
	private WheelView shiWV = null;
	private TextView placeTV = null;// 显示选择的地区
	private GeoCoder mSearch = null;
	private LocationClient mLocClient;
	/**
	 * Registered in setupView and unregistered once reverse geocoding gives a usable result or has
	 * run three times, and again in onDestroy.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private ProgressBar pBar;
	private TextView tvLoadMsg;
	/**
	 * Provinces ordered by areaCode; index i here matches index i in shengs, which initShi relies
	 * on to map a name back to its code.
	 */
	private List<AreaEntity> shengList;
	/**
	 * Counts successful reverse-geocode results; after three with no province or city, locating
	 * stops anyway.
	 */
	private int locationTimes = 0;
	/**
	 * Set in onDestroy so myHandler ignores a download result that arrives after the activity has
	 * gone.
	 */
	private boolean destroyed;
	/**
	 * Names from reverse geocoding, compared by exact string equality with the wheel entries.
	 */
	private String locationSheng;
	private String locationShi;
	private String chosedSheng;// 用户选择的省
	private String chosedShi;// 用户选择的市
	/**
	 * Both start empty; initShi replaces shis only when the chosen province has cities, otherwise
	 * it keeps the previous province's cities.
	 */
	private String[] shengs = new String[] {};
	private String[] shis = new String[] {};
	/**
	 * Keys of the result intent extras set in saveArea.
	 */
	public static final String PROVINCE = "PROVINCE";
	public static final String CITY = "CITY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_area_act);
		db = DHBDbUtils.getDb(this);
		sUtil = new SharePreferenceUtil(this, "login");
		setupView();
		try {
			// A DbException is only printed, so the wheels stay unfilled.
			initAreaData();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void setupView() {
		btnBackToMain = (Button) findViewById(R.id.btn_area_backtomain);
		btnSaveArea = (Button) findViewById(R.id.btn_save_area);
		btnBackToMain.setOnClickListener(this);
		btnSaveArea.setOnClickListener(this);
		// 状态
		pBar = (ProgressBar) findViewById(R.id.progress_bar_area);
		tvLoadMsg = (TextView) findViewById(R.id.load_msg_ara);
		pBar.setVisibility(View.VISIBLE);
		tvLoadMsg.setVisibility(View.VISIBLE);
		tvLoadMsg.setText("定位中...");
		// 布局
		llChooseArea = (LinearLayout) findViewById(R.id.choose_area_ll);
		// 定位
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// With a 10000 ms scan span the listener fires repeatedly until it is stopped. Locating
		// does not start here; getAreaDataFromDb starts it once area data exists.
		option.setScanSpan(10000);
		mLocClient.setLocOption(option);
		// 地区
		shengWV = (WheelView) findViewById(R.id.place_sheng);
		shiWV = (WheelView) findViewById(R.id.place_shi);
		placeTV = (TextView) findViewById(R.id.place_chose);
		shengWV.setVisibleItems(11);// 轮子显示数目
		shiWV.setVisibleItems(11);
		shengWV.setCyclic(false);// 停止旋转
		shiWV.setCyclic(false);
		shengWV.setShowLabel(false);// 不显示label
		shiWV.setShowLabel(false);
		shengWV.setTextSize(Utils.dp2px(14, this));
		shiWV.setTextSize(Utils.dp2px(14, this));
		layout = (LinearLayout) findViewById(R.id.llayout);
		// Printed during onCreate, before the first layout pass has positioned the view.
		System.out.println("layout.getgetTop()-->" + layout.getTop());
		System.out.println("layout.getBottom()-->" + layout.getBottom());
	}

	/**
	 * 地区（省，市）数据
	 * 
	 * @throws DbException
	 */
	public void initAreaData() throws DbException {
		// This local list shadows the field and is used only to test whether any provinces are
		// stored yet.
		List<AreaEntity> shengList = db.findAll(Selector.from(AreaEntity.class).where("areaType", "=", "1"));
		if (Utils.isEmpty(shengList)) {// 如果没有则从服务器加载
			// The chooser stays hidden while the download runs; getAreaDataFromDb shows it again.
			llChooseArea.setVisibility(View.GONE);
			new Thread() {
				public void run() {
					try {
						getAreaDataFromServer();
					} catch (Exception e) {
						e.printStackTrace();
						// An empty message has arg1 0, so myHandler takes the failure branch and
						// shows the network error text.
						myHandler.sendEmptyMessage(0);
					}
				}
			}.start();
		} else {
			getAreaDataFromDb();
		}
	}

	public void getAreaDataFromDb() throws DbException {
		// Starting location here means it runs only after area data exists, whether it came
		// straight from the database or from the download.
		mLocClient.start();
		llChooseArea.setVisibility(View.VISIBLE);
		shengList = db.findAll(Selector.from(AreaEntity.class)//
				.where("areaType", "=", "1").orderBy("areaCode", false));
		if (Utils.isNotEmpty(shengList)) {
			// The first province's code loads the initial city list, which matches both wheels
			// starting at index 0.
			AreaEntity pArea = shengList.get(0);
			String parentAreaCode = pArea.getAreaCode();
			shengs = new String[shengList.size()];
			for (int i = 0; i < shengList.size(); i++) {
				shengs[i] = shengList.get(i).getAreaName();
			}

			List<AreaEntity> shiList = db.findAll(Selector.from(AreaEntity.class)//
					.where("areaType", "=", "2")//
					.and("parentAreaCode", "=", parentAreaCode)//
					.orderBy("areaCode", false));
			if (Utils.isNotEmpty(shiList)) {
				shis = new String[shiList.size()];
				for (int i = 0; i < shiList.size(); i++) {
					shis[i] = shiList.get(i).getAreaName();
				}
			}
		}
		initView();
	}

	public void initView() {
		chosePlce();
	}

	/** 选择地区 **/
	void chosePlce() {
		shengWV.setAdapter(new ArrayWheelAdapter<String>(shengs, 8));
		shiWV.setAdapter(new ArrayWheelAdapter<String>(shis, 8));
		// Reads the wheels' current items so placeTV and the values sent by saveArea start in step
		// with what is shown.
		chosedSheng = shengs[shengWV.getCurrentItem()];
		chosedShi = shis[shiWV.getCurrentItem()];
		placeTV.setText(" " + chosedSheng + "  " + chosedShi);
		shengWV.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				try {
					String sheng = shengs[newValue];
					// Order matters: initShi must refill shis before the new adapter is built from
					// it. For example, moving to index 2 looks up shengs[2], loads that province's
					// cities and shows the first one.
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
		shiWV.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A city change rereads both wheels so the pair stays consistent.
				chosedSheng = shengs[shengWV.getCurrentItem()];
				chosedShi = shis[shiWV.getCurrentItem()];
				placeTV.setText(" " + chosedSheng + "  " + chosedShi);
			}
		});
	}

	/** 获取市数据 **/
	public void initShi(String sheng) throws DbException {
		// Linear search by name; when names repeat, the last match wins. If nothing matches, the
		// code stays empty and the query looks for cities whose parent code is empty.
		String parentAreaCode = "";
		for (int i = 0; i < shengList.size(); i++) {
			AreaEntity area = shengList.get(i);
			String areaName = area.getAreaName();
			if (areaName.equals(sheng)) {
				parentAreaCode = area.getAreaCode();
			}
		}
		List<AreaEntity> shiList = db.findAll(Selector.from(AreaEntity.class)//
				.where("areaType", "=", "2")//
				.and("parentAreaCode", "=", parentAreaCode)//
				.orderBy("areaCode", false));
		// No cities found leaves shis unchanged.
		if (Utils.isNotEmpty(shiList)) {
			shis = new String[shiList.size()];
			for (int i = 0; i < shiList.size(); i++) {
				shis[i] = shiList.get(i).getAreaName();
			}
		}
	}

	/** 定位用户省份 **/
	public void setLocationShengItem() {
		if (Utils.isNotEmpty(shengs) && Utils.isNotEmpty(locationSheng)) {
			for (int i = 0; i < shengs.length; i++) {
				String temp = shengs[i];
				if (temp.equals(locationSheng)) {
					// Animating the province wheel fires its change listener, which reloads shis;
					// the city match runs 500 ms later against that new list.
					shengWV.setCurrentItem(i, true);
					mShiHandler.postDelayed(mShiRunnable, 500);
					return;
				}
			}
		}
		// No province match, so the city is never tried; the progress bar is hidden and the plain
		// label is shown.
		pBar.setVisibility(View.GONE);
		tvLoadMsg.setText("你的地区");
	}

	/** 设置定位市 **/
	public void setLocationShiItem() {
		// If locationShi matches no entry, including when it is null, the city wheel stays where
		// it is, but the progress bar is still hidden.
		if (Utils.isNotEmpty(shis)) {
			for (int i = 0; i < shis.length; i++) {
				String temp = shis[i];
				if (temp.equals(locationShi)) {
					shiWV.setCurrentItem(i, true);
					break;
				}
			}
			pBar.setVisibility(View.GONE);
			tvLoadMsg.setText("你的地区");
		}
	}

	public void getAreaDataFromServer() throws Exception {
		// Synchronous request with a 10000 ms timeout, so this method only runs on the background
		// thread started in initAreaData.
		HttpUtils hu = new HttpUtils(10000);
		hu.configCurrentHttpCacheExpiry(1000);
		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "getAreaData");
		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/wode.ered";
		ResponseStream responseStream = hu.sendSync(HttpRequest.HttpMethod.GET, url, params);
		String result = responseStream.readString();
		JSONObject jo = new JSONObject(result);
		// A missing key or unparsable body throws, and the calling thread turns that into the
		// failure message.
		Boolean success = jo.getBoolean("success");
		if (success) {
			JSONArray ja = jo.getJSONArray("areaList");
			if (Utils.isNotEmpty(ja)) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject areaJo = (JSONObject) ja.opt(i);
					AreaEntity area = JsonHelper.getAreaEntity(areaJo);
					// Each area entry is saved one row at a time as it is parsed.
					db.save(area);
				}
			}
			// The HTTP status goes in arg1; myHandler treats only 200 as success.
			int resCode = responseStream.getStatusCode();
			Message msg = new Message();
			msg.arg1 = resCode;
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs where getAreaDataFromDb
	 * may touch views.
	 */
	final Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			int resCode = msg.arg1;
			if (resCode == 200) {
				try {
					getAreaDataFromDb();
				} catch (DbException e) {
					e.printStackTrace();
				}
			} else {
				tvLoadMsg.setText("网络加载失败...");
				tvLoadMsg.setVisibility(View.VISIBLE);
				pBar.setVisibility(View.GONE);
			}
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_area_backtomain:
			// Back returns RESULT_CANCELED with no extras.
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.animator.zoomin, R.anim.slide_out_to_bottom);
			break;
		case R.id.btn_save_area:
			saveArea();
			break;
		}
	}

	public void saveArea() {
		// Carries the user id with the chosen names; only its province and city columns are
		// written locally.
		final UserInfo userInfo = new UserInfo();
		String userId = sUtil.getUserId();
		userInfo.setUserId(userId);
		userInfo.setProvince(chosedSheng);
		userInfo.setCity(chosedShi);
		HttpUtils hu = new HttpUtils(10000);
		hu.configCurrentHttpCacheExpiry(1000);
		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "updateUser");
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("province", chosedSheng);
		params.addQueryStringParameter("city", chosedShi);
		String baseUrl = AreaAct.this.getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/wode.ered";
		hu.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			public void onStart() {
				// The button is disabled while the request is in flight; the finally block or
				// onFailure enables it again.
				btnSaveArea.setEnabled(false);
			}

			public void onLoading(long total, long current, boolean isUploading) {
			}

			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					JSONObject jo = new JSONObject(result);
					Boolean success = jo.getBoolean("success");
					if (success) {
						try {
							// The local record changes only after the server reports success; a
							// DbException here leaves the activity open.
							db.update(userInfo, "province", "city");
							Intent intent = new Intent();
							intent.putExtra(PROVINCE, userInfo.getProvince());
							intent.putExtra(CITY, userInfo.getCity());
							setResult(RESULT_OK, intent);
							finish();
							overridePendingTransition(R.animator.zoomin, R.anim.slide_out_to_bottom);
							btnSaveArea.setEnabled(true);
						} catch (DbException e) {
							e.printStackTrace();
						}
					} else {
						btnSaveArea.setEnabled(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					btnSaveArea.setEnabled(true);
				}
			}

			public void onFailure(HttpException error, String msg) {
				btnSaveArea.setEnabled(true);
			}
		});
	}

	private void HideStatusBar() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		Window myWindow = this.getWindow();
		myWindow.setFlags(flag, flag);
	}

	/**
	 * Each location fix triggers a reverse geocode whose answer arrives in
	 * onGetReverseGeoCodeResult.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				double myLat = location.getLatitude();
				double myLon = location.getLongitude();
				LatLng ptCenter = new LatLng(myLat, myLon);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Failed lookups are ignored and do not count toward locationTimes.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			String province = result.getAddressDetail().province;
			String city = result.getAddressDetail().city;
			locationSheng = province;
			locationShi = city;
			locationTimes++;
			// Stops as soon as either name is present. Otherwise, after three empty successful
			// results (locationTimes 1, 2, 3) it stops anyway, and setLocationShengItem then finds
			// no match and shows the plain label.
			if (Utils.isNotEmpty(locationSheng) || Utils.isNotEmpty(locationShi)) {
				mShengHandler.postDelayed(mShengRunnable, 500);
				mLocClient.unRegisterLocationListener(myListener);
				mLocClient.stop();
			} else {
				if (locationTimes == 3) {
					mShengHandler.postDelayed(mShengRunnable, 500);
					mLocClient.unRegisterLocationListener(myListener);
					mLocClient.stop();
				}
			}
		}
	}

	/**
	 * Both handlers are created on the main thread; the 500 ms delays let the wheels settle before
	 * they are moved.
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

	@Override
	protected void onDestroy() {
		// The flag is set before teardown so that a late download message is ignored.
		destroyed = true;
		mSearch.destroy();
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		super.onDestroy();
	}
}
