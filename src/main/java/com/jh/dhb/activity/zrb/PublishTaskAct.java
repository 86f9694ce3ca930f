/*
 * Collects a task's address, start and end time, detail, reward, headcount and photos, then
 * publishes it to the server in a multipart POST. Location fixes arrive every 10 seconds, and the
 * first successful reverse geocode fills the city in myAdress and a full street string in
 * myStreet. That city scopes the address suggestions, and picking a suggestion writes coordinates
 * into two hidden text views, either directly or through a forward geocode. A long press validates
 * the form and uploads it; on success the task, the server's image records, a chat and a system
 * message are saved locally and the screen finishes. Selected photos live in the static
 * Bimp.tempSelectBitmap list, which the grid re-reads in onResume and onDestroy clears.
 */
package com.jh.dhb.activity.zrb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.org.dhb.frame.emoji.EmojiParser;
import base.org.dhb.frame.widget.AdvancedAutoCompleteTextView;
import base.org.dhb.frame.widget.ContainsEmojiEditText;
import base.org.dhb.frame.widget.DateTimePickWhellUtil;
import base.org.dhb.frame.widget.MyDialog;
import base.org.dhb.frame.widget.adapter.baiduMapAutoCompleteAdapter;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.activity.photo.AlbumActivity;
import com.jh.dhb.activity.photo.GalleryActivity;
import com.jh.dhb.activity.photo.adapter.GridAdapter;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.entity.GroupMessage;
import com.jh.dhb.entity.ImageInfo;
import com.jh.dhb.entity.MapSuggestionResultEntity;
import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.utils.GenerateSequenceUtil;
import com.jh.dhb.utils.JsonHelper;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.king.photo.util.Bimp;
import com.king.photo.util.FileUtils;
import com.king.photo.util.ImageItem;
import com.king.photo.util.PublicWay;
import com.king.photo.util.Res;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives Baidu suggestion results, which fill the address dropdown, and geocode results, which
 * fill the coordinate views or the current city.
 */
public class PublishTaskAct extends BaseActivity implements
		OnGetSuggestionResultListener, OnGetGeoCoderResultListener {

	private Button publisTaskBtn;
	private DbUtils db;
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Backing list handed to the dropdown adapter; onGetSuggestionResult clears and refills it in
	 * place, then notifies the adapter.
	 */
	private ArrayList<MapSuggestionResultEntity> mOriginalValues;
	private TextView publishHintMsg;
	/**
	 * latitudeEdit and longitudeEdit hold the chosen address's coordinates as text, and
	 * publishTask reads them back; empty text means the typed address has no resolved coordinates.
	 */
	private TextView latitudeEdit;
	private TextView longitudeEdit;
	/**
	 * Key of the last picked suggestion, which the text watcher compares against to decide whether
	 * the stored coordinates still match the text.
	 */
	private String pickedAddress;

	private AdvancedAutoCompleteTextView taskAdressEdit;
	private TextView tvTaskStartTime;
	private TextView tvTaskEndTime;
	private ContainsEmojiEditText taskDetailEdit;
	private TextView taskOfferCountEdit;
	private RadioGroup offerTypeRadio;
	private String task_id;
	private TextView numberOfTaskEidt;
	private SharePreferenceUtil util;
	private TaskInfoEntity taskEntity;
	private View view;
	private LinearLayout ll_popup;
	private Intent intent;
	private Bundle bundle;
	public String homeTitle;
	public String windowTitle;
	/**
	 * Public static, so it outlives this instance; it is decoded again on every onCreate.
	 */
	public static Bitmap bimap;
	public int menuDrawId;
	private GridView noScrollgridview;
	private GridAdapter pAdapter;
	/**
	 * 用于完成自动补全地址
	 */
	private SuggestionSearch mSuggestionSearch = null;
	private baiduMapAutoCompleteAdapter adapter;
	/**
	 * 地址搜索
	 */
	private GeoCoder mSearch = null; // 搜索模块

	/**
	 * 当前定位的经纬度及详细地址
	 */
	private double myLat;
	private double myLon;
	/**
	 * Holds a city name, set from the first successful reverse geocode or from a picked
	 * suggestion's city. It scopes suggestion and geocode requests and is sent as county_name.
	 */
	private String myAdress;
	/**
	 * City, district, street and street number joined with no separators; used as the task address
	 * when the address field is left empty.
	 */
	private String myStreet;
	public MyLocationListenner myListener = new MyLocationListenner();
	private LocationClient mLocClient;
	private PopupWindow pop = null;
	/**
	 * Read from the launching extras; category 2 is exempt from the minimum reward of 5 in
	 * publishTask.
	 */
	private int taskCategory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras with homeTitle, windowTitle and taskCategory,
		// because they are read without a null check.
		intent = getIntent();
		bundle = intent.getExtras();
		homeTitle = bundle.getString("homeTitle");
		windowTitle = bundle.getString("windowTitle");
		taskCategory = bundle.getInt("taskCategory");
		menuDrawId = Utils.getTaskTypeImageResIdDark(taskCategory);
		Res.init(this);
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
		// Shared flag for the photo screens, reset to an empty string in onDestroy.
		PublicWay.setSysVar("albumType", "publish");
		view = this.getLayoutInflater().inflate(R.layout.zrb_publish_task_act,
				null);
		// The content view must be set before setupViews, because that method also looks up the
		// grid through the activity's findViewById.
		setContentView(view);
		db = DHBDbUtils.getDb(this);
		setupViews();
		initViews();
		initActionBar(homeTitle, windowTitle);
		publisTaskBtn = (Button) view.findViewById(R.id.btn_publish_task);
		mPullRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.scrollview_publish_task);
		// Both the header and footer labels are blanked, so pulling the scroll view shows no text,
		// and no refresh listener is registered here.
		ILoadingLayout startLabels = mPullRefreshScrollView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("");// 刷新时
		startLabels.setReleaseLabel("");// 下来达到一定距离时，显示的提示

		// 设置上拉时的一些提示
		ILoadingLayout endLabels = mPullRefreshScrollView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("");
		endLabels.setRefreshingLabel("");// 刷新时
		endLabels.setReleaseLabel("");

		mOriginalValues = new ArrayList<MapSuggestionResultEntity>();
		taskAdressEdit.setThreshold(0);
		adapter = new baiduMapAutoCompleteAdapter(this,
				android.R.layout.simple_dropdown_item_1line, mOriginalValues);
		taskAdressEdit.setAdapter(adapter);
		// 初始化搜索模块，注册事件监听
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// 定位初始化
		mLocClient = new LocationClient(this.getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 10000 ms; each fix updates myLat and myLon, but reverse geocoding
		// is only requested while the city is still unknown.
		option.setScanSpan(10000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		taskAdressEdit.getAutoCompleteTextView().addTextChangedListener(
				new TextWatcher() {

					@Override
					public void afterTextChanged(Editable arg0) {
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
					}

					@Override
					public void onTextChanged(CharSequence cs, int arg1,
							int arg2, int arg3) {
						// Suggestions are requested only after reverse geocoding has filled
						// myAdress with a city. Until the first location fix arrives, typing shows
						// no suggestions.
						// An edit that no longer starts with the picked suggestion drops its
						// coordinates; text added after it keeps them.
						if (pickedAddress == null || !cs.toString().startsWith(pickedAddress)) {
							latitudeEdit.setText("");
							longitudeEdit.setText("");
						}
						if (cs.length() > 0) {
							String city = myAdress;
							if (Utils.isNotEmpty(city)) {
								mSuggestionSearch
										.requestSuggestion((new SuggestionSearchOption())
												.keyword(cs.toString())
												.city(city));
							}
						}
					}
				});
		taskAdressEdit.getAutoCompleteTextView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						MapSuggestionResultEntity msre = adapter
								.getItem(position);
						// setText fires the text watcher synchronously, and pickedAddress still
						// holds the previous pick at that point, so the watcher clears the
						// coordinates and requests suggestions again. The coordinates are written
						// only after that, which is why this order keeps them.
						taskAdressEdit.getAutoCompleteTextView().setText(
								msre.getKey());
						pickedAddress = msre.getKey();
						taskAdressEdit.getAutoCompleteTextView().setSelection(
								msre.getKey().length());
						double lat = msre.getLatitude();
						// The cast truncates, so any latitude strictly between -1 and 1 (for
						// example 0.5 becomes 0), as well as an unset one, is resolved by a
						// forward geocode instead.
						if ((int) lat == 0) {
							// The result arrives later in onGetGeoCodeResult; until then the
							// coordinate views stay empty and publishTask refuses a typed address.
							mSearch.geocode((new GeoCodeOption()
									.city(myAdress).address(msre.getKey())));
						} else {
							// A suggestion that carries a point also replaces the current city
							// with its own, which changes the scope of later suggestion searches.
							myAdress = msre.getCity();
							latitudeEdit
									.setText(String.valueOf(msre.getLatitude()));
							longitudeEdit.setText(String.valueOf(msre
									.getLongitude()));
						}
					}
				});
		publisTaskBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Utils.showHintMsgOnWaring(PublishTaskAct.this,
						publishHintMsg, "讨厌，你就不能按久点么");
			}
		});
		// Publishing happens only on a long press; returning true consumes the event, so the
		// short-click warning above does not also fire.
		publisTaskBtn.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				publishTask();
				return true;
			}
		});
	}

	private void setupViews() {
		taskAdressEdit = (AdvancedAutoCompleteTextView) view
				.findViewById(R.id.zrb_publish_task_adress_e);
		publishHintMsg = (TextView) view.findViewById(R.id.publish_task_hint_msg);
		latitudeEdit = (TextView) view.findViewById(R.id.simple_item_lat);
		longitudeEdit = (TextView) view.findViewById(R.id.simple_item_lon);
		tvTaskStartTime = (TextView) view
				.findViewById(R.id.zrb_publish_starttime);
		tvTaskEndTime = (TextView) view.findViewById(R.id.zrb_publish_endtime);
		taskDetailEdit = (ContainsEmojiEditText) view
				.findViewById(R.id.zrb_publish_task_detail_e);
		taskOfferCountEdit = (EditText) view
				.findViewById(R.id.zrb_publish_offer_count_e);
		offerTypeRadio = (RadioGroup) view
				.findViewById(R.id.zrb_publish_offer_type);
		numberOfTaskEidt = (EditText) view
				.findViewById(R.id.zrb_publish_number_of_Task_e);
		// The login preferences supply the account, nickname, user id, phone number and head photo
		// URL used when publishing.
		util = new SharePreferenceUtil(this, "login");
		tvTaskStartTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) PublishTaskAct.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tvTaskStartTime.getWindowToken(), 0);
				// publishTask parses both time texts with the pattern yyyy年MM月dd日 HH:mm, so the
				// picker has to write that format.
				DateTimePickWhellUtil dateTimePicKDialog = new DateTimePickWhellUtil(
						PublishTaskAct.this, view, null);
				dateTimePicKDialog.dateTimePicKDialog(tvTaskStartTime);
			}
		});
		tvTaskEndTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) PublishTaskAct.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tvTaskEndTime.getWindowToken(), 0);
				DateTimePickWhellUtil dateTimePicKDialog = new DateTimePickWhellUtil(
						PublishTaskAct.this, view, null);
				dateTimePicKDialog.dateTimePicKDialog(tvTaskEndTime);
			}
		});
		/**
		 * 拍照选图
		 */
		pop = new PopupWindow(this);

		View popView = getLayoutInflater().inflate(
				R.layout.item_popupwindows, null);

		ll_popup = (LinearLayout) popView.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// The popup is focusable and touchable outside, and tapping the outer parent, Cancel or
		// either action dismisses it and stops the slide-in animation.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(popView);
		RelativeLayout parent = (RelativeLayout) popView
				.findViewById(R.id.parent);
		Button bt1 = (Button) popView
				.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) popView
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) popView
				.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				photo();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The album opens with an empty bundle; when this screen returns, onResume
				// refreshes the grid from Bimp.tempSelectBitmap.
				Intent intent = new Intent(PublishTaskAct.this,
						AlbumActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// This is the activity's findViewById, which works because setContentView has already run.
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		pAdapter = new GridAdapter(this);
		pAdapter.update();
		noScrollgridview.setAdapter(pAdapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				InputMethodManager imm = (InputMethodManager) PublishTaskAct.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(noScrollgridview.getWindowToken(), 0);
				// A position equal to the number of selected images, one past the last image,
				// opens the picker popup. Any other position opens GalleryActivity at that image
				// index.
				if (arg2 == Bimp.tempSelectBitmap.size()) {
					Log.i("ddddddd", "----------");
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							PublishTaskAct.this, R.anim.activity_translate_in));
					pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				} else {
					Intent intent = new Intent(PublishTaskAct.this,
							GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", arg2);
					startActivity(intent);
				}
			}
		});

	}

	public void initViews() {
		String hintMsg = Utils.getTaskDetailHint(taskCategory);
		taskDetailEdit.setHint(hintMsg);
		Calendar calendar = Calendar.getInstance();
		// The start time defaults to now, in the same pattern publishTask parses.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		String dateTime = sdf.format(calendar.getTime());
		tvTaskStartTime.setText(dateTime);
	}

	public void photo() {
		// No output file is passed, so the camera returns only a small bitmap in the result extras
		// under "data", which onActivityResult reads.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * Request code 1, matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0x000001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// At most 3 images are kept, and a photo taken when 3 are already selected is dropped.
			if (Bimp.tempSelectBitmap.size() < 3 && resultCode == RESULT_OK) {
				// The millisecond timestamp is the file name. imagePath must point to where
				// FileUtils.saveBitmap writes, because publishTask uploads the file found at that
				// path.
				String fileName = String.valueOf(System.currentTimeMillis());
				// data is read only after the RESULT_OK check has passed; a cancelled capture adds
				// nothing.
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				FileUtils.saveBitmap(bm, fileName);

				String SDPATH = Environment.getExternalStorageDirectory()
						+ "/DHB/Photo/";
				String imagePath = SDPATH + fileName + ".JPEG";
				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bm);
				takePhoto.setImagePath(imagePath);
				Bimp.tempSelectBitmap.add(takePhoto);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// A null result or a null suggestion list leaves the previous dropdown entries in place.
		if (res == null || res.getAllSuggestions() == null) {
			return;
		} else {
			mOriginalValues.clear();
		}
		for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
			// Suggestions without a key are skipped, because the key becomes the address text.
			if (info.key != null) {
				MapSuggestionResultEntity msre = new MapSuggestionResultEntity();
				msre.setCity(info.city);
				msre.setDistrict(info.district);
				msre.setKey(info.key);
				LatLng ll = info.pt;
				// Without a point, latitude stays unset, and onItemClick then falls back to
				// forward geocoding the key.
				if (Utils.isNotEmpty(ll)) {
					msre.setLatitude(info.pt.latitude);
					msre.setLongitude(info.pt.longitude);
				}
				mOriginalValues.add(msre);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// 未找到结果时不更新经纬度
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		LatLng ll = result.getLocation();
		latitudeEdit.setText(String.valueOf(ll.latitude));
		longitudeEdit.setText(String.valueOf(ll.longitude));
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result != null) {
			// Only the first successful reverse geocode fills the city and street, and only if no
			// suggestion has set the city yet.
			if (result.error == SearchResult.ERRORNO.NO_ERROR
					&& Utils.isEmpty(myAdress)) {
				myAdress = result.getAddressDetail().city;
				String district = result.getAddressDetail().district;
				String street = result.getAddressDetail().street;
				String streetNumber = result.getAddressDetail().streetNumber;
				myStreet = myAdress + district + street + streetNumber;
			}
		}
	}

	/**
	 * Called on every fix; it keeps the latest position for the empty-address case in publishTask.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				myLat = location.getLatitude();
				myLon = location.getLongitude();
				LatLng ptCenter = new LatLng(myLat, myLon);
				// Every fix issues another reverse geocode until one succeeds in filling the city.
				if (Utils.isEmpty(myAdress)) {
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(ptCenter));
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}

	}

	/**
	 * Fills the title and category icon; the back button returns RESULT_OK with the launching
	 * intent and finishes.
	 */
	private void initActionBar(String homeTitle, String windowTitle) {

		TextView windowtitle = (TextView) view
				.findViewById(R.id.action_bar_title_publictask);
		windowtitle.setText(windowTitle);
		/*
		 * 返回主页
		 */
		Button backButton = (Button) view
				.findViewById(R.id.btn_publictask_backtomain);
		ImageView taskTypeImg = (ImageView) view.findViewById(R.id.task_type_img);
		taskTypeImg.setImageResource(menuDrawId);
		backButton.setText("返回");
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PublishTaskAct.this.setResult(RESULT_OK, intent);
				PublishTaskAct.this.finish();
				overridePendingTransition(R.animator.slide_left_in,
						R.animator.slide_right_out);
			}
		});
	}

	public void publishTask() {
		String taskAddress = taskAdressEdit.getAutoCompleteTextView().getText()
				.toString();
		double latitude = 0;
		double longitude = 0;
		// An empty address publishes the current fix; before any fix these are 0.0 and myStreet is
		// null.
		if (Utils.isEmpty(taskAddress)) {
			latitude = myLat;
			longitude = myLon;
			taskAddress = myStreet;
		} else {
			String lat1 = latitudeEdit.getText().toString();
			String lon1 = longitudeEdit.getText().toString();
			// A typed address needs resolved coordinates. Only the latitude is checked, since the
			// shown code always writes both views together.
			if (!Utils.isNotEmpty(lat1)) {
				Utils.showHintMsgOnWaring(PublishTaskAct.this,
						publishHintMsg, "请填写地址");
				return;
			} else {
				latitude = Double.parseDouble(lat1);
				longitude = Double.parseDouble(lon1);
			}
		}

		String taskDetail = taskDetailEdit.getText().toString();
		taskDetail = EmojiParser.filterEmoji(taskDetail);
		String taskOfferCount = taskOfferCountEdit.getText().toString();
		// An empty reward becomes "0", which passes the integer check but then fails the minimum
		// of 5 unless taskCategory is 2.
		if (Utils.isEmpty(taskOfferCount)) {
			taskOfferCount = "0";
		}
		// The reward type is the checked button's label, compared below with 金币 and 积分.
		RadioButton offerTypeRadioBtn = (RadioButton) findViewById(offerTypeRadio
				.getCheckedRadioButtonId());
		String offerType = offerTypeRadioBtn.getText().toString();
		String numberOfTask = numberOfTaskEidt.getText().toString();
		String startTime = tvTaskStartTime.getText().toString();
		String endTime = tvTaskEndTime.getText().toString();
		String account = util.getAccount();
		String nickName = util.getNickName();
		String userId = util.getUserId();// 任务创建者
		// Checks run in order: detail, start time, end after start, positive headcount, integer
		// reward, then the minimum reward. The first failure shows a hint and stops.
		if (Utils.isEmpty(taskDetail)) {
			Utils.showHintMsgOnWaring(PublishTaskAct.this,
					publishHintMsg, "不说人家怎么知道呢");
		} else if (Utils.isEmpty(startTime)) {
			Utils.showHintMsgOnWaring(PublishTaskAct.this,
					publishHintMsg, "请填写开始时间");
		} else {
			// The end time is optional. The comparison is strict, so equal times pass, while a
			// start of 10:00 with an end of 09:59 is rejected.
			if (Utils.isNotEmpty(endTime)) {
				Date start = Utils.stringToDate(startTime, "yyyy年MM月dd日 HH:mm",
						"yyyy-MM-dd HH:mm");
				Date end = Utils.stringToDate(endTime, "yyyy年MM月dd日 HH:mm",
						"yyyy-MM-dd HH:mm");
				if (start.getTime() > end.getTime()) {
					Utils.showHintMsgOnWaring(PublishTaskAct.this,
							publishHintMsg, "还没开始就结束了吗？");
					return;
				}
			}
			// The validity check short-circuits before parseInt; "0" and "-3" are both rejected.
			if (!Utils.isValidInt(numberOfTask) || Integer.parseInt(numberOfTask) <= 0) {
				Utils.showHintMsgOnWaring(PublishTaskAct.this,
						publishHintMsg, "既然不需要人你发个鸾哦");
			} else if (!Utils.isValidInt(taskOfferCount)) {
				Utils.showHintMsgOnWaring(PublishTaskAct.this,
						publishHintMsg, "悬赏数额不正确");
			} else if (taskCategory == 2 || Integer.parseInt(taskOfferCount) >= 5) {
				// The JSON body and the local entity get the same values; the entity is saved only
				// after the server reports success.
				taskEntity = new TaskInfoEntity();
				JSONObject jo = new JSONObject();
				try {
					task_id = GenerateSequenceUtil.generateSequenceNo();
					jo.put("task_id", task_id);
					taskEntity.setTaskId(task_id);
					String createtime = Utils.getCurrentTime();
					jo.put("createtime", createtime);
					taskEntity.setCreateTime(createtime);
					jo.put("start_time", startTime);
					taskEntity.setStartTime(startTime);
					jo.put("end_time", endTime);
					taskEntity.setEndTime(endTime);
					jo.put("task_detail", taskDetail);
					taskEntity.setTaskdetail(taskDetail);
					jo.put("task_address", taskAddress);
					taskEntity.setTaskAdress(taskAddress);
					// If the label matches neither reward type, no offer fields are set in either
					// object.
					if (offerType.equals("金币")) {
						jo.put("offer_type", 1);
						taskEntity.setOfferType(1);
						jo.put("offer_goldcoin_count", taskOfferCount);
						taskEntity
								.setOfferGoldCoinCount(Integer
										.parseInt(taskOfferCount));
						taskEntity.setOfferPointsCount(0);
					}
					if (offerType.equals("积分")) {
						jo.put("offer_type", 2);
						taskEntity.setOfferType(2);
						jo.put("offer_points_count", taskOfferCount);
						taskEntity.setOfferPointsCount(Integer
								.parseInt(taskOfferCount));
						taskEntity.setOfferGoldCoinCount(0);
					}
					jo.put("number_of_task", numberOfTask);
					taskEntity.setNumberOfTask(Integer.parseInt(numberOfTask));
					// The remaining count and the total both start at the requested headcount.
					taskEntity.setTotalNumberOfTask(Integer
							.parseInt(numberOfTask));
					jo.put("latitude", latitude);
					taskEntity.setLatitude(latitude);
					jo.put("longitude", longitude);
					taskEntity.setLongitude(longitude);
					// The city is sent only in the JSON body; the entity has no field for it here.
					jo.put("county_name", myAdress);
					jo.put("task_type", taskCategory);
					taskEntity.setTaskType(taskCategory);
					jo.put("task_status", 1);
					taskEntity.setTaskStatus(1);
					taskEntity.setFromUserAccount(account);
					taskEntity.setFromUserName(nickName);
					taskEntity.setFromUserHeadPhotoUrl(util.getHeadPhotoUrl());
					taskEntity.setFromUserId(userId);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String jsonString = jo.toString();
				// 使用Utils自定义请求网络实例
				HttpUtils hu = new HttpUtils(20 * 1000);
				hu.configRequestRetryCount(0);
				RequestParams params = new RequestParams();
				// 设置额外参数
				params.addQueryStringParameter("reqCode", "publishTask");
				params.addQueryStringParameter("jsonString", jsonString);
				params.addQueryStringParameter("account", account);
				// 设置文件变量
				List<ImageItem> imageList = Bimp.tempSelectBitmap;
				// With two selected images, this adds file1 and file2 from their saved paths.
				for (int j = 0; j < imageList.size(); j++) {
					String imagePath = imageList.get(j).getImagePath();
					File imgFile = new File(imagePath);
					params.addBodyParameter("file" + (j + 1), imgFile);
				}
				String baseUrl = this.getResources().getString(
						R.string.server_url);
				String url = baseUrl + "/mobile/taskmanage.ered";
				// 使用Utils自定义请求网络实例发送请求
				hu.send(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
								Utils.showHintMsgLongTime(PublishTaskAct.this, publishHintMsg, "正在发布...");
								// The button stays disabled while the request runs; both onSuccess
								// (through finally) and onFailure re-enable it.
								publisTaskBtn.setEnabled(false);
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								JSONObject jo = null;
								try {
									// The response must contain success and msg, and on success an
									// imageList array.
									jo = new JSONObject(result);
									Boolean success = jo.getBoolean("success");
									String msg = jo.getString("msg");
									if (success) {
										Utils.showHintMsgOnSuccess(PublishTaskAct.this,
												publishHintMsg, "发布成功!");
										// Any exception from parsing or a database save lands in
										// the catch below, which skips the remaining steps, so the
										// screen stays open, and finally re-enables the button.
										db.save(taskEntity);
										JSONArray ja = jo
												.getJSONArray("imageList");
										// Each image record returned by the server is converted
										// and saved locally one by one.
										if (Utils.isNotEmpty(ja)) {
											for (int i = 0; i < ja.length(); i++) {
												JSONObject imgJo = (JSONObject) ja
														.opt(i);
												ImageInfo imgInfo = JsonHelper
														.getImageInfoByJson(imgJo);
												db.save(imgInfo);
											}
										}
										// 创建聊天：1.创建chat，2.创建任务发布的message
										createChat();
										// Finishing returns RESULT_OK with the launching intent to
										// the caller.
										PublishTaskAct.this.setResult(RESULT_OK, intent);
										PublishTaskAct.this.finish();
										overridePendingTransition(
												R.animator.slide_left_in,
												R.animator.slide_right_out);
									} else if (msg.equals("applyGreenCard")) {
										Utils.showHintMsgOnFailure(PublishTaskAct.this,
												publishHintMsg, "发布失败");
										final MyDialog applyDialog = new MyDialog(
												PublishTaskAct.this, "提示", "申请绿卡后才能发布公益活动\n提醒：审核将在24小时内完成");
										applyDialog.setSureButton("立即申请",
												new OnClickListener() {
													@Override
													public void onClick(
															View arg0) {
														applyGreenCard(
																util.getUserId(),
																util.getPhoneNum(),
																publishHintMsg);
														applyDialog.dismiss();
													}
												});
										applyDialog.show();
									} else {
										Utils.showHintMsgOnFailure(PublishTaskAct.this,
												publishHintMsg, msg);
									}

								} catch (Exception e) {
								} finally {
									publisTaskBtn.setEnabled(true);
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								publisTaskBtn.setEnabled(true);
								Utils.showHintMsgOnFailure(PublishTaskAct.this,
										publishHintMsg, "请检查网络");
							}
						});
			} else {
				Utils.showHintMsgOnWaring(PublishTaskAct.this,
						publishHintMsg, "小气，5毛钱都不给");
			}
		}
	}

	/**
	 * Sends a GET with the user id, phone number and applyType, using a 5-second timeout, a
	 * 1-second cache expiry and no retries, then shows the server's msg in tvContent.
	 */
	public void applyGreenCard(String userId, String phoneNum,
			final TextView tvContent) {
		// 使用Utils自定义请求网络实例
		HttpUtils hu = new HttpUtils(5000);
		hu.configCurrentHttpCacheExpiry(1000L);
		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		// 设置额外参数
		params.addQueryStringParameter("reqCode", "applyRight");
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("phoneNum", phoneNum);
		params.addQueryStringParameter("applyType", "applyGreenCard");
		// 拼装URL
		String baseUrl = this.getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/wode.ered";
		// 使用Utils自定义请求网络实例发送请求
		hu.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result;
							JSONObject jo = new JSONObject(result);
							Boolean success = jo.getBoolean("success");
							String msg = jo.getString("msg");
							if (success) {
								Utils.showHintMsgOnSuccess(PublishTaskAct.this, tvContent, msg);
							} else {
								Utils.showHintMsgOnFailure(PublishTaskAct.this,tvContent, msg);
							}
						} catch (Exception e) { 
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.showHintMsgOnFailure(PublishTaskAct.this, tvContent, "网络连接失败！");
					}
				});
	}

	/**
	 * Creates the task's chat with both its chat id and its group id set to task_id. It then saves
	 * a system message under that same group with a random UUID as its id. A DbException
	 * propagates to the success callback's catch.
	 */
	private void createChat() throws DbException {
		String taskDetail = taskEntity.getTaskdetail();
		String task_id = taskEntity.getTaskId();
		ChatingsInfo chatingInfo = new ChatingsInfo(taskDetail,
				3, util.getUserId());
		chatingInfo.setImageUrl(util.getHeadPhotoUrl());
		chatingInfo.setCreateTime(Utils.getCurrentTime());
		chatingInfo.setChatingId(task_id);
		chatingInfo.setGroupId(task_id);
		db.save(chatingInfo);

		GroupMessage groupMessage = new GroupMessage("system", // 发送方ID
				util.getUserId(), "你    发布了任务", "2");
		String messageId = UUID.randomUUID().toString();
		groupMessage.setMid(messageId);
		groupMessage.setGroupid(task_id);
		groupMessage._setGroupid(task_id);
		groupMessage.setMsgStatus("0");
		groupMessage.setMsgposition("0");
		groupMessage._setMsgposition("0");
		groupMessage.setOwner(util.getUserId());
		db.save(groupMessage);
	}

	@Override
	protected void onDestroy() {
		// Releases both search modules and stops location updates before the activity goes away.
		mSuggestionSearch.destroy();
		mSearch.destroy();
		mLocClient.stop();
		// Clears the shared photo selection, its max count and the album flag, so the next screen
		// starts with no photos.
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
		PublicWay.setSysVar("albumType", "");
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so a photo just taken, or images chosen in the
		// album, show up in the grid here.
		pAdapter.update();
	}
}
