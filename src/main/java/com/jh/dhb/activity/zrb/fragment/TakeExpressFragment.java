/*
 * Backs a task-publishing form: detail, start time, address, reward amount and type, name, phone
 * and a grid of picked images kept in the shared Bimp.tempSelectBitmap list. Typing an address
 * sends map suggestion requests, and onGetSuggestionResult refills mOriginalValues in place for
 * the dropdown adapter. Picking an entry either copies its coordinates into
 * pickedLatitude/pickedLongitude or starts a geocode whose callback fills them. A long press on
 * the publish button runs publishTask, which validates the form, posts JSON plus image files, and
 * on success saves the task, returned images and a chat entry locally before finishing the host
 * activity. onCreateView must run first, because it sets sUtil, db, pubActivity and every view
 * field the other methods read.
 */
package com.jh.dhb.activity.zrb.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.org.dhb.frame.widget.AdvancedAutoCompleteTextView;
import base.org.dhb.frame.widget.ContainsEmojiEditText;
import base.org.dhb.frame.widget.DateTimePickWhellUtil;
import base.org.dhb.frame.widget.adapter.baiduMapAutoCompleteAdapter;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jh.dhb.R;
import com.jh.dhb.activity.photo.AlbumActivity;
import com.jh.dhb.activity.photo.GalleryActivity;
import com.jh.dhb.activity.photo.adapter.GridAdapter;
import com.jh.dhb.activity.zrb.PublishExpressTaskAct;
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
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both search listener interfaces, so the suggestion client and the geocoder both
 * report back to this one instance.
 */
public class TakeExpressFragment extends Fragment implements OnGetSuggestionResultListener, OnGetGeoCoderResultListener {

	private View takeExpressView;
	private SharePreferenceUtil sUtil;
	/**
	 * Local database handle; the success callback in publishTask and createChat both save records
	 * through it.
	 */
	private DbUtils db;
	/**
	 * Holds the most recently built task; the upload success callback and createChat read this
	 * field at response time, not a value captured when the request was built.
	 */
	private TaskInfoEntity taskEntity;
	public Button btnPublisTask;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ContainsEmojiEditText tvTaskDetail;
	private TextView tvStartTime;
	private TextView tvPhoneNum;
	private AdvancedAutoCompleteTextView tvTaskAddress;
	private TextView tvTaskOfferCount;
	private RadioGroup radOfferType;
	private TextView tvTrueName;
	private PublishExpressTaskAct pubActivity;
	/**
	 * Sent as county_name; stays null until an address suggestion has been picked, and comes
	 * either from the host activity's county or from the suggestion's city.
	 */
	private String myAddress;
	private GridView gvImageGrid;
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	/**
	 * Decoded in initViews from the add-picture drawable; being static, it belongs to the class
	 * rather than to one fragment instance.
	 */
	public static Bitmap bimap;
	private GridAdapter pAdapter;
	private TextView tvPublishHintMsg;
	private SuggestionSearch mSuggestionSearch = null;
	/**
	 * The same list object is handed to the adapter, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private ArrayList<MapSuggestionResultEntity> mOriginalValues;
	private baiduMapAutoCompleteAdapter adapter;
	/**
	 * Default 0.0 until a suggestion or geocode sets it; publishTask rejects any latitude whose
	 * integer part is 0.
	 */
	private double pickedLatitude;
	private double pickedLongitude;
	/**
	 * Created when the field is initialised, before onCreateView; its listener is bound in
	 * setupViews and it is destroyed in onDestroy.
	 */
	private GeoCoder mGeoSearch = GeoCoder.newInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		takeExpressView = inflater.inflate(R.layout.zrb_take_express_fragment, container, false);
		sUtil = new SharePreferenceUtil(getActivity(), "login");
		db = DHBDbUtils.getDb(getActivity());
		// The host must be a PublishExpressTaskAct, since county, street and current coordinates
		// are read from it later; any other host fails this cast.
		pubActivity = (PublishExpressTaskAct) getActivity();
		// Global album mode flag, set back to an empty string in onDestroy.
		PublicWay.setSysVar("albumType", "publish");
		// setupViews must run before initViews, which attaches listeners to the view fields found
		// here.
		setupViews();
		initViews();
		return takeExpressView;
	}

	private void setupViews() {
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		mGeoSearch.setOnGetGeoCodeResultListener(this);
		tvTaskDetail = (ContainsEmojiEditText) takeExpressView.findViewById(R.id.zrb_take_express_task_detail_e);
		tvStartTime = (TextView) takeExpressView.findViewById(R.id.zrb_take_express_starttime);
		tvPhoneNum = (TextView) takeExpressView.findViewById(R.id.zrb_take_express_phonenum_e);
		tvTaskAddress = (AdvancedAutoCompleteTextView) takeExpressView
				.findViewById(R.id.zrb_take_express_task_adress_e);
		// These are looked up as EditText but stored in TextView fields; only getText and setText
		// are used on them.
		tvTaskOfferCount = (EditText) takeExpressView.findViewById(R.id.zrb_take_express_offer_count_e);
		radOfferType = (RadioGroup) takeExpressView.findViewById(R.id.zrb_take_express_offer_type);
		tvTrueName = (EditText) takeExpressView.findViewById(R.id.zrb_take_express_truename_e);
		gvImageGrid = (GridView) takeExpressView.findViewById(R.id.take_express_gv);
		btnPublisTask = (Button) takeExpressView.findViewById(R.id.btn_take_express_task);
		tvPublishHintMsg = (TextView) takeExpressView.findViewById(R.id.take_express_task_hint_msg);
		mPullRefreshScrollView = (PullToRefreshScrollView) takeExpressView
				.findViewById(R.id.scrollview_take_express_task);

	}

	@SuppressWarnings("deprecation")
	private void initViews() {

		tvStartTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden first so it does not cover the date-time picker, which
				// writes the chosen value back into tvStartTime.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tvStartTime.getWindowToken(), 0);
				DateTimePickWhellUtil dateTimePicKDialog = new DateTimePickWhellUtil(getActivity(), takeExpressView, null);
				dateTimePicKDialog.dateTimePicKDialog(tvStartTime);
			}
		});

		// Prefills the start time with the current moment as year, month and day with CJK unit
		// characters, then 24-hour hours and minutes; publishTask sends this text unchanged as
		// start_time.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		String dateTime = sdf.format(calendar.getTime());
		tvStartTime.setText(dateTime);

		mOriginalValues = new ArrayList<MapSuggestionResultEntity>();
		tvTaskAddress.setThreshold(0);
		adapter = new baiduMapAutoCompleteAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line,
				mOriginalValues);
		tvTaskAddress.setAdapter(adapter);
		tvTaskAddress.getAutoCompleteTextView().addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// Each non-empty edit sends a new request, but only when the host activity knows
				// its county; results arrive asynchronously in onGetSuggestionResult.
				if (cs.length() > 0) {
					String city = pubActivity.getMyCounty();
					if (Utils.isNotEmpty(city)) {
						mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(cs.toString())
								.city(city));
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

		tvTaskAddress.getAutoCompleteTextView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter reads from mOriginalValues, so position indexes the latest
				// suggestion list.
				MapSuggestionResultEntity msre = adapter.getItem(position);
				tvTaskAddress.getAutoCompleteTextView().setText(msre.getKey());
				// Moves the cursor to the end of the inserted address text.
				tvTaskAddress.getAutoCompleteTextView().setSelection(msre.getKey().length());
				// The cast truncates, so any latitude between -1 and 1 counts as missing. In that
				// case the address is geocoded, and pickedLatitude/pickedLongitude are set later, when
				// onGetGeoCodeResult arrives. Until then publishTask still sees the previous
				// values.
				double lat = msre.getLatitude();
				if ((int) lat == 0) {
					// The geocode is limited to the host's county, and the county also becomes
					// myAddress because this suggestion has no usable city pairing with a point.
					mGeoSearch.geocode(new GeoCodeOption().city(pubActivity.getMyCounty()).address(msre.getKey()));
					myAddress = pubActivity.getMyCounty();
				} else {
					myAddress = msre.getCity();
					pickedLatitude = msre.getLatitude();
					pickedLongitude = msre.getLongitude();
				}
			}
		});

		// The phone field is prefilled from the saved login preferences and can still be edited
		// before publishing.
		tvPhoneNum.setText(sUtil.getPhoneNum());

		// Sets up a bottom popup that offers camera, album and cancel for adding an image.
		Res.init(getActivity());
		bimap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
		pop = new PopupWindow(getActivity());
		View popView = getActivity().getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		ll_popup = (LinearLayout) popView.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that, with outside touch enabled, touching outside the
		// popup can dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(popView);

		RelativeLayout parent = (RelativeLayout) popView.findViewById(R.id.parent);
		Button bt1 = (Button) popView.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) popView.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) popView.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the area around the buttons dismisses the popup, just like cancel.
		parent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The capture is started through the host activity, so the result goes to the
				// activity's onActivityResult under TAKE_PICTURE, not to this fragment.
				photo();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens the album picker with an empty bundle; onResume refreshes the grid when
				// the user comes back.
				Intent intent = new Intent(getActivity(), AlbumActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		gvImageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		pAdapter = new GridAdapter(getActivity());
		pAdapter.update();
		gvImageGrid.setAdapter(pAdapter);
		gvImageGrid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(gvImageGrid.getWindowToken(), 0);
				// A tap whose position equals the number of selected images opens the add popup,
				// other positions open that image in the gallery. For example, with two images
				// selected, positions 0 and 1 open the gallery and position 2 opens the popup.
				if (position == Bimp.tempSelectBitmap.size()) {
					Log.i("ddddddd", "----------");
					ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
					pop.showAtLocation(takeExpressView, Gravity.BOTTOM, 0, 0);
				} else {
					Intent intent = new Intent(getActivity(), GalleryActivity.class);
					// The gallery gets a fixed "position" extra of "1" and the tapped index as
					// "ID".
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});

		btnPublisTask.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A short tap only shows a warning hint; publishing needs the long press below.
				Utils.showHintMsgOnWaring(getActivity(), tvPublishHintMsg, "讨厌，你就不能按久点么");
			}
		});

		btnPublisTask.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				publishTask();

				// Returning true consumes the long press, so the short-click hint does not also
				// fire.
				return true;
			}
		});

		// Blanks the pull, refreshing and release labels on both the start and end loading
		// layouts, so pulling the scroll view shows no text.
		ILoadingLayout startLabels = mPullRefreshScrollView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("");// 刷新时
		startLabels.setReleaseLabel("");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = mPullRefreshScrollView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("");// 刚下拉时，显示的提示
		endLabels.setRefreshingLabel("");// 刷新时
		endLabels.setReleaseLabel("");// 下来达到一定距离时，显示的提示
	}

	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		getActivity().startActivityForResult(openCameraIntent, PublishExpressTaskAct.TAKE_PICTURE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Images may have been added or removed in the album, gallery or camera while this
		// fragment was paused, so the grid is rebuilt from Bimp here.
		pAdapter.update();
	}

	@Override
	public void onDestroy() {
		// The image selection and Bimp.max are static and shared, so they are reset here to let
		// the next form start empty; both search clients are destroyed because this fragment owns
		// them.
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
		mGeoSearch.destroy();
		mSuggestionSearch.destroy();
		PublicWay.setSysVar("albumType", "");
		super.onDestroy();
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// A null result or a null suggestion list keeps the previous dropdown entries instead of
		// clearing them.
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}
		mOriginalValues.clear();
		for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
			// Suggestions without a key are skipped. Those without a point are still added, but
			// with no coordinates set, so the item click handler geocodes them.
			if (info.key != null) {
				MapSuggestionResultEntity msre = new MapSuggestionResultEntity();
				msre.setCity(info.city);
				msre.setDistrict(info.district);
				msre.setKey(info.key);
				LatLng ll = info.pt;
				if (Utils.isNotEmpty(ll)) {
					msre.setLatitude(info.pt.latitude);
					msre.setLongitude(info.pt.longitude);
				}
				mOriginalValues.add(msre);
			}
		}
		// Refreshes the dropdown from the refilled shared list.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result != null) {
			SearchResult.ERRORNO error = result.error;
			SearchResult.ERRORNO error1 = SearchResult.ERRORNO.NO_ERROR;
		}
		// a failed geocode has no location
		if (result == null || result.getLocation() == null) {
			return;
		}
		// Overwrites the picked coordinates whenever a geocode succeeds, even if another address
		// has been picked since the request.
		LatLng ll = result.getLocation();
		pickedLatitude = ll.latitude;
		pickedLongitude = ll.longitude;
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result != null) {
			SearchResult.ERRORNO error = result.error;
			SearchResult.ERRORNO error1 = SearchResult.ERRORNO.NO_ERROR;
		}
	}

	/**
	 * Builds and uploads a task from the form. With an empty address box, the host's current
	 * coordinates and street are used; otherwise the picked coordinates are used. For example,
	 * text typed without picking a suggestion leaves pickedLatitude at 0.0, (int) 0.0 is 0, and
	 * the address warning is shown.
	 */
	public void publishTask() {
		double latitude;
		double longitude;
		String taskAddress = tvTaskAddress.getAutoCompleteTextView().getText().toString();
		if (Utils.isEmpty(taskAddress)) {
			latitude = pubActivity.getMyLat();
			longitude = pubActivity.getMyLon();
			taskAddress = pubActivity.getMyStreet();
		} else {
			latitude = pickedLatitude;
			longitude = pickedLongitude;
		}
		if ((int) latitude == 0) {
			Utils.showHintMsgOnWaring(getActivity(), tvPublishHintMsg, "请填写地址");
		} else {
			String taskDetail = tvTaskDetail.getText().toString();
			String taskOfferCount = tvTaskOfferCount.getText().toString();
			// An empty reward becomes "0", so it is checked as a number instead of being rejected
			// as empty.
			if (Utils.isEmpty(taskOfferCount)) {
				taskOfferCount = "0";
			}
			// The offer type is the checked radio button's visible label, compared below with two
			// fixed labels.
			RadioButton offerTypeRadioBtn = (RadioButton) takeExpressView.findViewById(radOfferType
					.getCheckedRadioButtonId());
			String offerType = offerTypeRadioBtn.getText().toString();
			// Fixed at one, so the taker-count check below always passes with this value.
			String numberOfTask = "1";
			String startTime = tvStartTime.getText().toString();
			final String account = sUtil.getAccount();
			final String nickName = sUtil.getNickName();
			final String userId = sUtil.getUserId();
			// The generated id serves as task id, chat id and group id, linking the records saved
			// after a successful upload.
			final String task_id = GenerateSequenceUtil.generateSequenceNo();

			// The checks run in order: detail, start time, taker count, offer a number of at least 5,
			// name, phone present, then phone format. Only the first failure is shown.
			if (Utils.isEmpty(taskDetail)) {
				Utils.showHintMsgOnWaring(getActivity(), tvPublishHintMsg, "不说人家怎么知道呢");
			} else if (Utils.isEmpty(startTime)) {
				Utils.showHintMsgOnWaring(getActivity(), tvPublishHintMsg, "请填写开始时间");
			} else if (Utils.isEmpty(numberOfTask) || (Integer.parseInt(numberOfTask) <= 0)) {
				Utils.showHintMsgOnWaring(getActivity(), tvPublishHintMsg, "既然不需要人你发个鸾哦");
			} else if (!Utils.isValidInt(taskOfferCount)) {
				Utils.showHintMsgOnWaring(getActivity(), tvPublishHintMsg, "悬赏数额不正确");
			} else if (Integer.parseInt(taskOfferCount) < 5) {
				Utils.showHintMsgOnWaring(getActivity(), tvPublishHintMsg, "小气，5毛钱都不给");
			} else {
				String trueName = tvTrueName.getText().toString();
				if (Utils.isEmpty(trueName)) {
					Utils.showHintMsgOnWaring(getActivity(), tvPublishHintMsg, "姓名必须要填写");
				} else {
					String phoneNum = tvPhoneNum.getText().toString();
					if (Utils.isEmpty(phoneNum)) {
						Utils.showHintMsgOnWaring(getActivity(), tvPublishHintMsg, "手机号码必须要填写");
					} else {
						if (Utils.isPhoneNumberValid(phoneNum)) {
							taskEntity = new TaskInfoEntity();
							// The JSON payload and the local entity are filled side by side.
							// county_name goes only to the server, and the sender fields go only
							// to the entity.
							JSONObject jo = new JSONObject();
							try {
								jo.put("task_id", task_id);
								taskEntity.setTaskId(task_id);
								String createtime = Utils.getCurrentTime();
								jo.put("createtime", createtime);
								taskEntity.setCreateTime(createtime);
								jo.put("start_time", startTime);
								taskEntity.setStartTime(startTime);
								jo.put("task_detail", taskDetail);
								taskEntity.setTaskdetail(taskDetail);
								jo.put("task_address", taskAddress);
								taskEntity.setTaskAdress(taskAddress);
								// If the label matches neither branch, no offer type or count is
								// set in either object.
								if (offerType.equals("金币")) {
									jo.put("offer_type", 1);
									taskEntity.setOfferType(1);
									jo.put("offer_goldcoin_count", taskOfferCount);
									taskEntity.setOfferGoldCoinCount(Integer.parseInt(taskOfferCount));
									taskEntity.setOfferPointsCount(0);
								}
								if (offerType.equals("积分")) {
									jo.put("offer_type", 2);
									taskEntity.setOfferType(2);
									jo.put("offer_points_count", taskOfferCount);
									taskEntity.setOfferPointsCount(Integer.parseInt(taskOfferCount));
									taskEntity.setOfferGoldCoinCount(0);
								}
								jo.put("number_of_task", numberOfTask);
								taskEntity.setNumberOfTask(Integer.parseInt(numberOfTask));
								taskEntity.setTotalNumberOfTask(Integer.parseInt(numberOfTask));
								jo.put("phone_num", phoneNum);
								taskEntity.setPhoneNum(phoneNum);
								jo.put("true_name", trueName);
								taskEntity.setTrueName(trueName);
								jo.put("latitude", latitude);
								taskEntity.setLatitude(latitude);
								jo.put("longitude", longitude);
								taskEntity.setLongitude(longitude);
								jo.put("county_name", myAddress);
								jo.put("task_type", 1);
								taskEntity.setTaskType(1);
								jo.put("task_status", 1);
								taskEntity.setTaskStatus(1);
								taskEntity.setFromUserAccount(account);
								taskEntity.setFromUserName(nickName);
								taskEntity.setFromUserHeadPhotoUrl(sUtil.getHeadPhotoUrl());
								taskEntity.setFromUserId(userId);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							String jsonString = jo.toString();
							// Built with a 10000 ms timeout, and retries are set to zero so a
							// publish request is not sent twice automatically.
							final HttpUtils hu = new HttpUtils(10000);
							hu.configRequestRetryCount(0);
							RequestParams params = new RequestParams();
							params.addQueryStringParameter("reqCode", "publishTask");
							params.addQueryStringParameter("jsonString", jsonString);
							params.addQueryStringParameter("account", account);
							List<ImageItem> imageList = Bimp.tempSelectBitmap;
							// Each selected image is attached as its own file part, numbered from
							// 1. For example, three images become file1, file2 and file3.
							for (int j = 0; j < imageList.size(); j++) {
								String imagePath = imageList.get(j).getImagePath();
								File imgFile = new File(imagePath);
								params.addBodyParameter("file" + (j + 1), imgFile);
							}
							String baseUrl = getResources().getString(R.string.server_url);
							String url = baseUrl + "/mobile/taskmanage.ered";
							hu.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

								@Override
								public void onStart() {
									Utils.showHintMsgLongTime(getActivity(), tvPublishHintMsg, "正在发布...");
									// The button stays disabled from request start until
									// onSuccess's finally block or onFailure re-enables it.
									btnPublisTask.setEnabled(false);
								}

								@Override
								public void onLoading(long total, long current, boolean isUploading) {
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									String result = responseInfo.result;
									try {
										JSONObject jo = new JSONObject(result);
										// getBoolean and getString throw if "success" or "msg" is
										// missing; the catch below then only logs, and the button
										// is re-enabled in finally.
										Boolean success = jo.getBoolean("success");
										String msg = jo.getString("msg");
										if (success) {
											Utils.showHintMsgOnSuccess(getActivity(), tvPublishHintMsg, "发布成功!");
											// Saving happens in this order: task, the
											// server-returned image records, then createChat; only
											// after all succeed is RESULT_OK set and the activity
											// finished. A DbException here skips the finish.
											db.save(taskEntity);
											JSONArray ja = jo.getJSONArray("imageList");
											if (Utils.isNotEmpty(ja)) {
												for (int i = 0; i < ja.length(); i++) {
													JSONObject imgJo = (JSONObject) ja.opt(i);
													ImageInfo imgInfo = JsonHelper.getImageInfoByJson(imgJo);
													db.save(imgInfo);
												}
											}
											createChat();
											getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
											getActivity().finish();
											getActivity().overridePendingTransition(R.animator.slide_left_in,
													R.animator.slide_right_out);
										} else {
											Utils.showHintMsgOnFailure(getActivity(), tvPublishHintMsg, msg);
										}
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										btnPublisTask.setEnabled(true);
									}
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									btnPublisTask.setEnabled(true);
									Utils.showHintMsgOnFailure(getActivity(), tvPublishHintMsg, "请检查网络");
								}
							});
						} else {
							Utils.showHintMsgOnWaring(getActivity(), tvPublishHintMsg, "手机号码不正确");
						}
					}
				}
			}
		}
	}

	/**
	 * Records the published task in local chat storage: a chat entry keyed by the task id, then a
	 * system group message in that group owned by the current user. It needs taskEntity to be set,
	 * and its DbException propagates to onSuccess, which catches it.
	 */
	private void createChat() throws DbException {
		String taskDetail = taskEntity.getTaskdetail();
		String task_id = taskEntity.getTaskId();
		ChatingsInfo chatingInfo = new ChatingsInfo(taskDetail, 3, sUtil.getUserId());
		chatingInfo.setImageUrl(sUtil.getHeadPhotoUrl());
		chatingInfo.setCreateTime(Utils.getCurrentTime());
		chatingInfo.setChatingId(task_id);
		chatingInfo.setGroupId(task_id);
		db.save(chatingInfo);
		GroupMessage groupMessage = new GroupMessage("system", sUtil.getUserId(), "你    发布了任务", "2");
		// Each system message gets a fresh random UUID as its id.
		String messageId = UUID.randomUUID().toString();
		groupMessage.setMid(messageId);
		groupMessage.setGroupid(task_id);
		groupMessage._setGroupid(task_id);
		groupMessage.setMsgStatus("0");
		groupMessage.setMsgposition("0");
		groupMessage._setMsgposition("0");
		groupMessage.setOwner(sUtil.getUserId());
		db.save(groupMessage);
	}
}
