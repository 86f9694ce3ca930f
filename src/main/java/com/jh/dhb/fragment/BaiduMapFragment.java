/*
 * Shows a map centred on the user's last stored position and fills it with markers for nearby
 * tasks fetched from the server. The location client writes each fix into the login preferences
 * and pans the map on the first fix only. Those stored coordinates seed the initial pan and task
 * query in onCreateView. Each time a pan or zoom finishes, the map centre and a radius chosen from
 * the zoom level drive a fresh GET, and a non-empty JSON result replaces taskList and the markers.
 * Tapping a marker finds its task in taskList by exact coordinates and shows a popup InfoWindow,
 * which a plain map tap dismisses and initOverlay reopens after redrawing.
 */
package com.jh.dhb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.jh.dhb.R;
import com.jh.dhb.activity.bbr.FindTaskAct;
import com.jh.dhb.baidumap.TaskInfoView;
import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.fragment.base.BaseFragment;
import com.jh.dhb.utils.JsonHelper;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles plain map taps itself, while marker taps and finished camera changes go to the inner
 * listener classes.
 */
public class BaiduMapFragment extends BaseFragment implements BaiduMap.OnMapClickListener {

	private static final String LTAG = BaiduMapFragment.class.getSimpleName();
	
	private View view;

	/**
	 * Popup for the tapped marker, kept so that initOverlay can show it again after clearing the
	 * map.
	 */
	private InfoWindow mInfoWindow;

	private View mPopupView;

	long costTime;
	long startTime;

	// 定位相关
	private BDLocation location;
	private LocationClient mLocClient;

	// 地图相关
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Whole zoom level last seen, so onMapStatusChangeFinish can tell a real level change from a
	 * pan.
	 */
	private int currentZoom;

	private boolean isFirstLoc = true; // 是否首次定位

	/**
	 * Last non-empty task list from the server: markers are drawn from it and marker taps search
	 * it, and it stays null until such a response arrives.
	 */
	private List<TaskInfoEntity> taskList;

	private SharePreferenceUtil sUtil;
	private TaskInfoView taskInfoView;
	private boolean isRequest = false;

	// 覆盖物图标
	private BitmapDescriptor bdMarkerIcon;

	public static BaiduMapFragment newInstance() {
		return new BaiduMapFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (Utils.isNotEmpty(mMapView)) {
			mMapView.onResume();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.baidumap_fragment, container, false);
		// The "login" preferences supply the account, county and last known coordinates used below
		// and in changeOverlay.
		sUtil = new SharePreferenceUtil(getActivity(), "login");

		// 地图初始化
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
		// Kept equal to the zoomTo above, so a first finished change at level 13 does not clear
		// the map.
		this.currentZoom = 13;
		mBaiduMap.animateMapStatus(msu);
		mBaiduMap.setOnMapClickListener(this);
		// 定位初始化
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null));
		mMapView.showZoomControls(false);
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(getActivity().getApplicationContext());
		mLocClient.registerLocationListener(new MyLocationListenner());
		// Runs until onDestroy, and each fix is delivered to MyLocationListenner.
		mLocClient.start();

		taskInfoView = new TaskInfoView(getActivity());

		// One icon shared by every marker that initOverlay adds.
		bdMarkerIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.location);

		// 加载地图监听器
		mBaiduMap.setOnMapStatusChangeListener(new myMapStatusChangeListener());
		mBaiduMap.setOnMarkerClickListener(new MyMarkerClickListener());

		// Pans to coordinates stored earlier, if any, before a fresh fix arrives.
		this.changeMapStatus();

		String lat = sUtil.getLatitude();
		// Only latitude is checked because the location listener always writes latitude and
		// longitude together; the radius of 10 matches the value used at zoom 14 and above.
		if (Utils.isNotEmpty(lat)) {
			this.changeOverlay(Double.parseDouble(sUtil.getLatitude()),
					Double.parseDouble(sUtil.getLongitude()), 10);
		}

		Button findTask = (Button) view.findViewById(R.id.find_task);
		findTask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findTask();
			}
		});

		return view;
	}

	@Override
	public void onMapClick(LatLng point) {
		mBaiduMap.hideInfoWindow();
		// Clearing the field as well stops initOverlay from reopening the popup after the next
		// redraw.
		mInfoWindow = null;
	}

	@Override
	public boolean onMapPoiClick(MapPoi arg0) {
		// Returning false leaves POI taps unhandled here.
		return false;
	}

	public void changeMapStatus() {
		String lat = sUtil.getLatitude();
		if (Utils.isNotEmpty(lat)) {
			double latitude = Double.parseDouble(sUtil.getLatitude());
			double longitude = Double.parseDouble(sUtil.getLongitude());

			LatLng myll = new LatLng(latitude, longitude);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(myll);
			mBaiduMap.animateMapStatus(u);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The visibility hint can arrive before onCreateView has built mMapView, which is why both
		// helpers check it first.
		if (isVisibleToUser) {
			this.startRequestLocation();
		} else if (!isVisibleToUser) {
			this.stopRequestLocation();
		}

	}

	private void stopRequestLocation() {
		if (Utils.isNotEmpty(mMapView)) {
			mMapView.onPause();
		}
	}

	private void startRequestLocation() {
		if (Utils.isNotEmpty(mMapView)) {
			mMapView.onResume();
		}
	}

	public void changeOverlay(double latitude, double longitude, int distance) {
		// Uses a 5000 ms timeout and no retries; with the 1000 ms cache expiry, the same GET
		// repeated within a second may be answered from the cache.
		HttpUtils hu = new HttpUtils(5000);
		hu.configCurrentHttpCacheExpiry(1000l);
		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "queryTaskDatas");
		params.addQueryStringParameter("account", sUtil.getAccount());
		params.addQueryStringParameter("county", sUtil.getCounty());
		params.addQueryStringParameter("latitude", String.valueOf(latitude));
		params.addQueryStringParameter("longitude", String.valueOf(longitude));
		params.addQueryStringParameter("distance", String.valueOf(distance));
		// Asks for at most the 50 nearest tasks, starting from the first.
		params.addQueryStringParameter("orderBy", "distance");
		params.addQueryStringParameter("pageSize", "50");
		params.addQueryStringParameter("offset", "0");

		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/taskmanage.ered";

		hu.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject jb = new JSONObject(result);

					JSONArray ja = jb.getJSONArray("ROOT");

					// An empty ROOT array leaves taskList and the markers already on the map as
					// they were.
					if (ja.length() != 0) {
						taskList = JsonHelper.getTaskListByJson(ja);
						initOverlay(taskList);
					}

				} catch (Exception e) {

				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}

		});
	}

	/**
	 * Replaces existing overlays with one non-draggable marker per task.
	 */
	public void initOverlay(List<TaskInfoEntity> taskList) {
		mBaiduMap.clear();
		// Each task gets its own marker, so two tasks at identical coordinates stack, and a tap on
		// them opens whichever comes first in taskList.
		for (int i = 0; i < taskList.size(); i++) {
			TaskInfoEntity taskInfo = taskList.get(i);
			double latitude = taskInfo.getLatitude();
			double longitude = taskInfo.getLongitude();
			LatLng latLng = new LatLng(latitude, longitude);
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions overlayPotion = new MarkerOptions().position(latLng)
					.icon(bdMarkerIcon).zIndex(9).draggable(false)
					.perspective(true);
			// 在地图上添加Marker，并显示
			mBaiduMap.addOverlay(overlayPotion);
		}
		// clear() also closes the info window of the tapped marker: it is shown again.
		if (mInfoWindow != null) {
			mBaiduMap.showInfoWindow(mInfoWindow);
		}
	}

	private void findTask() {
		Intent intent = new Intent(getActivity(), FindTaskAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("homeTitle", "大伙邦");
		bundle.putString("windowTitle", "找任务");
		intent.putExtras(bundle);
		// The extras carry the titles for the opened screen.
		startActivity(intent);
		// overridePendingTransition only takes effect when called right after startActivity, so it
		// replaces the default transition for this launch.
		getActivity().overridePendingTransition(R.animator.slide_right_in,
				R.animator.slide_left_out);
	}

	@Override
	public void onPause() {
		// MapView needs the host lifecycle forwarded to it; onResume and onDestroy below do the
		// same.
		mMapView.onPause();
		Log.d(LTAG, "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.d(LTAG, "onResume");
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.d(LTAG, "onDestroy");
		// Location updates stop before the map view is destroyed, so no later fix reaches it.
		mLocClient.stop();
		mMapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes that arrive before the map view exists are dropped.
			if (location != null && mMapView != null) {

				// Direction is a fixed 100 degrees, not a sensor reading, so the location arrow
				// always points the same way.
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);

				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				LatLng myll = new LatLng(latitude, longitude);
				// Every fix overwrites the stored coordinates, which changeMapStatus and the next
				// onCreateView read.
				sUtil.setLatitude(String.valueOf(latitude));
				sUtil.setLongitude(String.valueOf(longitude));
				// Only the first fix moves the camera, so later fixes update the location dot
				// without pulling the map away from where the user panned.
				if (isFirstLoc) {

					MapStatusUpdate update = MapStatusUpdateFactory
							.newLatLng(myll);
					mBaiduMap.animateMapStatus(update);
					Log.d(LTAG, "监听到了");

					isFirstLoc = false;
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	public class MyMarkerClickListener implements BaiduMap.OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(Marker marker) {

			LatLng ll = marker.getPosition();
			final double cLantitude = ll.latitude;
			final double cLongitude = ll.longitude;

			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);

			// Exact double equality works because each marker was placed from its task's own
			// coordinates; for example, a marker at (30.1, 120.2) opens the first task stored with
			// exactly 30.1 and 120.2.
			for (int i = 0; i < taskList.size(); i++) {
				TaskInfoEntity taskEntity = taskList.get(i);
				double lantitude = taskEntity.getLatitude();
				double longitude = taskEntity.getLongitude();
				if (cLantitude == lantitude && cLongitude == longitude) {
					taskInfoView.setTaskEntity(taskEntity);
					View view = taskInfoView.getTaskView();

					// The -70 y offset lifts the popup above the marker icon.
					mInfoWindow = new InfoWindow(view, ll, -70);
					mBaiduMap.showInfoWindow(mInfoWindow);
					break;
				}
			}

			// Returning true marks the tap as handled by this listener.
			return true;
		}
	}

	/**
	 * 地图状态改变相关接口（包括用户手势触发和SDK触发）。
	 */
	public class myMapStatusChangeListener implements BaiduMap.OnMapStatusChangeListener {

		@Override
		public void onMapStatusChange(MapStatus status) {

		}

		/**
		 * 地图状态改变结束时会触发此回调。
		 * */
		@Override
		public void onMapStatusChangeFinish(MapStatus status) {
			LatLng ll = status.target;
			double lat = ll.latitude;
			double lng = ll.longitude;
			// Zoom is truncated to a whole level, so overlays are cleared here only when the integer
			// level changes; pans and fractional zooms within a level keep them until new results
			// arrive.
			int zoom = (int) status.zoom;
			if (zoom != currentZoom) {
				currentZoom = zoom;
				mBaiduMap.clear();
			}
			int distance;
			// For example, a zoom of 14.6 truncates to 14 and asks for a radius of 10, while 13.9
			// truncates to 13 and asks for 40.
			if (zoom >= 14) {
				distance = 10;
			} else {
				distance = 40;
			}
			// Every finished change, including the SDK-driven pans on the first fix and from
			// changeMapStatus, sends a new query, so the markers follow the map centre.
			changeOverlay(lat, lng, distance);
		}

		/**
		 * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
		 * */
		@Override
		public void onMapStatusChangeStart(MapStatus status) {

		}

	}

}
