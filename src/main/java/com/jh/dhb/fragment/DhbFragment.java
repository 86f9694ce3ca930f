/*
 * Builds a home screen with four parts: an endlessly paging image carousel with dot indicators,
 * shortcut tiles that open other activities, two recommended-skill cards, and a one-shot location
 * fix that is saved and sent to the server. onCreateView sets things up in order: it starts the
 * location client, runs initView (which needs prepareData first), setUpView and hidePullScroll,
 * renders the cards from MainActivity's cached skill list, then asks the server for a fresh list.
 * The pager adapter and the page-change listener share imageViewList, imageDescriptions and
 * previousSelectPosition, and they fold every page index modulo the image count. Carousel timing
 * is delegated to ImageHandler through the messages sent here.
 */
package com.jh.dhb.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.org.dhb.frame.widget.imageview.ClickImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.bbr.BbrTaskAct;
import com.jh.dhb.activity.bbr.FindTaskAct;
import com.jh.dhb.activity.bbx.AboutBbxAct;
import com.jh.dhb.activity.bbx.find.FindSkillkAct;
import com.jh.dhb.activity.bbx.order.BoughtSkillAct;
import com.jh.dhb.activity.bbx.order.SoldSkillAct;
import com.jh.dhb.activity.bbx.skill.BbxSkillDetailAct;
import com.jh.dhb.activity.dhb.FreeKdAct;
import com.jh.dhb.activity.dhb.PointRulesAct;
import com.jh.dhb.activity.wode.bbx.adapter.SkillImageAdapter;
import com.jh.dhb.activity.zrb.ZrbTaskAct;
import com.jh.dhb.entity.nearby.BbxSkillEntity;
import com.jh.dhb.fragment.base.BaseFragment;
import com.jh.dhb.utils.AliJsonHelper;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.handler.ImageHandler;
import com.jh.dhb.utils.imageUtil.ImageOptions;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页
 */
public class DhbFragment extends BaseFragment implements View.OnClickListener{

	// debug
	private static final String LTAG = DhbFragment.class.getSimpleName();
	/**
	 * The inflated root view. initView and hidePullScroll look their children up in it, so they
	 * must run after inflation in onCreateView.
	 */
	private View view;
	// 首页滚动图片界面
	private LinearLayout llPoints;
	/**
	 * Click targets. setUpView registers this fragment for all of them, and onClick tells them
	 * apart by view id.
	 */
	private LinearLayout rlZrb, rlBbr, rlFind;
	private LinearLayout btnBoughtSkill, btnSoldSkill, btnFindSkill;
	/**
	 * The two skill cards. initSkillView hides either one when the list has no entry for it.
	 */
	private LinearLayout llSKill1, llSKill2;
	private Button btnFindTask;
	private TextView tvDescription;
	// sp
	private SharePreferenceUtil sUtil;
	public ViewPager mViewPager;
	/**
	 * The hosting activity, cast in onCreateView. It owns the skill list that the cards,
	 * bbxSkillDetail and findBbxSkill all read or replace.
	 */
	private MainActivity parentActivity;
	private LocationClient mLocClient;
	private MyLocationListenner myListener;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private List<ImageView> imageViewList;
	private String[] imageDescriptions;
	/**
	 * Index, in the range 0 to image count minus 1, of the dot that is currently enabled.
	 * onPageSelected disables this dot before enabling the new one and storing the new index.
	 */
	private int previousSelectPosition = 0;
	/**
	 * The handler keeps only a weak reference to the fragment. This fragment sends it the carousel
	 * messages.
	 */
	public ImageHandler handler = new ImageHandler(
			new WeakReference<DhbFragment>(this));
	private LinkedList<BbxSkillEntity> mListDatas = new LinkedList<BbxSkillEntity>();
	private ClickImageView btnAdvertisement;
	// 监听滚动图片
	MyPageChangeListener myPageChangeListener = new MyPageChangeListener();

	public static DhbFragment newInstance()
	{
		return new DhbFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate and return the layout
		view = inflater.inflate(R.layout.dhb_fragment, container, false);
		// The preferences named "login" supply the host, web port and user id, and they also store
		// the latitude and longitude that sycnUserLocation later sends.
		sUtil = new SharePreferenceUtil(getActivity(), "login");
		// 定位服务
		mLocClient = new LocationClient(getActivity()
				.getApplicationContext());

		myListener = new MyLocationListenner();

		mLocClient.registerLocationListener(myListener);

		// GPS is off, coordinates come in the bd09ll system, and a scan span of 10000 ms asks for
		// repeated fixes every 10 s. The repeats continue until MyLocationListenner stops the
		// client after the first accepted fix.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);// 是否打开GPS
		option.setCoorType("bd09ll"); // 设置坐标系
		option.setScanSpan(10000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// The cast throws ClassCastException if the fragment is hosted by any activity other than
		// MainActivity.
		parentActivity = (MainActivity) getActivity();
		initView();
		setUpView();
		hidePullScroll();
		// Cached skills are drawn first so the cards appear at once. findBbxSkill redraws them if
		// the request succeeds.
		initSkillView(parentActivity.getmSkillList());
		findBbxSkill();
		return view;
	}

	public void initView() {
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		tvDescription = (TextView) view.findViewById(R.id.tv_image_description);
		llPoints = (LinearLayout) view.findViewById(R.id.ll_points);
		rlZrb = (LinearLayout) view.findViewById(R.id.rl_zrb);
		rlBbr = (LinearLayout) view.findViewById(R.id.rl_bbr);
		rlFind = (LinearLayout) view.findViewById(R.id.rl_find);
		btnBoughtSkill = (LinearLayout) view.findViewById(R.id.bought_skill);
		btnSoldSkill = (LinearLayout) view.findViewById(R.id.sold_skill);
		btnFindSkill = (LinearLayout) view.findViewById(R.id.find_skill);
		llSKill1 = (LinearLayout) view.findViewById(R.id.bbx_find_skill_layout_1);
		llSKill2 = (LinearLayout) view.findViewById(R.id.bbx_find_skill_layout_2);
		// prepareData must run before the adapter is set and before the dot lookup below. It fills
		// imageViewList and adds the dots to llPoints.
		prepareData();
		ViewPagerAdapter adapter = new ViewPagerAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(myPageChangeListener);
		// Returning false leaves the touch unconsumed, so the ViewPager still handles swipes
		// itself.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return false;
			}
		});
		// previousSelectPosition is still 0 here, so the first description and the first dot are
		// shown.
		tvDescription.setText(imageDescriptions[previousSelectPosition]);
		llPoints.getChildAt(previousSelectPosition).setEnabled(true);
		// 从中间位置开始，使轮播可以向两边无限滑动
		int n = Integer.MAX_VALUE / 2 % imageViewList.size();
		int itemPosition = Integer.MAX_VALUE / 2 - n;
		mViewPager.setCurrentItem(itemPosition);
	}
	
	private void setUpView() {
		rlZrb.setOnClickListener(this);
		rlBbr.setOnClickListener(this);
		rlFind.setOnClickListener(this);
		btnBoughtSkill.setOnClickListener(this);
		btnSoldSkill.setOnClickListener(this);
		btnFindSkill.setOnClickListener(this);
		llSKill1.setOnClickListener(this);
		llSKill2.setOnClickListener(this);
		// The first MSG_BREAK_SILENT is posted only after the click listeners are attached.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The message is delivered MSG_DELAY later on the handler's own thread, whichever
				// thread posts it.
				handler.sendEmptyMessageDelayed(ImageHandler.MSG_BREAK_SILENT, ImageHandler.MSG_DELAY);
			}
		}).start();
	}

	/**
	 * 初始化图片轮播数据
	 */
	private void prepareData() {
		// Each resource gets one ImageView and one dot. The dot is 15x15 px with a left margin of
		// 10 and starts disabled. Index i is bound to MyOnClickListener(i), so list order decides
		// which activity each image opens.
		imageViewList = new ArrayList<ImageView>();
		int[] imageResIDs = getImageResIDs();
		imageDescriptions = getImageDescription();
		for (int i = 0; i < imageResIDs.length; i++) {
			ImageView iv = new ImageView(getActivity());
			iv.setBackgroundResource(imageResIDs[i]);
			iv.setOnClickListener(new MyOnClickListener(i));
			imageViewList.add(iv);
			// This local view shadows the fragment's root view field inside the loop.
			View view = new View(getActivity());
			view.setBackgroundResource(R.drawable.point_background);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
			lp.leftMargin = 10;
			view.setLayoutParams(lp);
			view.setEnabled(false);
			llPoints.addView(view);
		}
	}

	/**
	 * 返回图片资源ID
	 */
	private int[] getImageResIDs() {
		// Order matters: index 0 opens AboutBbxAct, 1 opens PointRulesAct and 2 opens FreeKdAct
		// through MyOnClickListener.
		return new int[]{R.drawable.dhb_bbx_zhaomu, R.drawable.dhb_jifen, R.drawable.dhb_kuaidi_free};
	}

	/**
	 * 返回图片广告语
	 */
	private String[] getImageDescription() {
		// The array length must equal the number of image resources, because onPageSelected
		// indexes it with the same modulo as the images.
		return new String[]{
				"",
				"",
				"",
		};
	}

	/**
	 * Each of the three carousel targets starts its activity with an empty bundle and the
	 * slide-right-in / slide-left-out transition.
	 */
	private void showFirst() {
		Intent intent = new Intent(getActivity(), AboutBbxAct.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}

	private void showSecond() {
		Intent intent = new Intent(getActivity(), PointRulesAct.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}

	private void showThird() {
		Intent intent = new Intent(getActivity(), FreeKdAct.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
	
	/**
	 * Worked cases: an empty list hides both cards, one entry shows only card 1, and two or more
	 * show both. Entries past index 1 are ignored. A null list would throw.
	 */
	private void initSkillView(final LinkedList<BbxSkillEntity> mSkillList) {
		if (mSkillList.size() > 0) {
			llSKill1.setVisibility(View.VISIBLE);
			initSkillView1(mSkillList.get(0));
		}else {
			llSKill1.setVisibility(View.GONE);
		}
		if (mSkillList.size() > 1) {
			llSKill2.setVisibility(View.VISIBLE);
			initSkillView2(mSkillList.get(1));
		}else {
			llSKill2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills card 1 from the entity. An empty sex or "男" gets the male icon and anything else gets
	 * the female one. The detail text goes through Utils.formatTaskDetail with 100. Non-empty
	 * Timageurl1 to Timageurl3 values are kept in order for the grid.
	 */
	private void initSkillView1(final BbxSkillEntity bbxSkillEntity) {
		ImageView ivHeadPhoto = (ImageView) llSKill1.findViewById(R.id.head_photo);
		ImageView ivSex = (ImageView) llSKill1.findViewById(R.id.sex);
		TextView tvCustomerName = (TextView) llSKill1.findViewById(R.id.customer_name);
		GridView gvImage = (GridView) llSKill1.findViewById(R.id.bbx_skill_image_grid);
		TextView tvSkillTitle = (TextView) llSKill1.findViewById(R.id.skill_title);
		TextView tvskillPrice = (TextView) llSKill1.findViewById(R.id.skill_price);
		TextView tvSkillDetail = (TextView) llSKill1.findViewById(R.id.skill_detail);

		String headPhotoUrl = bbxSkillEntity.getHeadphotourl();
		// The head photo URL is server_url + "/" + the relative path. Without one, the default
		// head_photo drawable is shown.
		if (Utils.isNotEmpty(headPhotoUrl)) {
			ImageLoader.getInstance().displayImage(getString(R.string.server_url) + "/" + headPhotoUrl, ivHeadPhoto,
					ImageOptions.getHeadPhotoLoadOption(100));
		}else {
			ivHeadPhoto.setImageResource(R.drawable.head_photo);
		}
		String customerName = bbxSkillEntity.getCustomername();
		tvCustomerName.setText(customerName);
		String sex = bbxSkillEntity.getSex();
		if (Utils.isEmpty(sex) || sex.equals("男")) {
			ivSex.setImageResource(R.drawable.ic_sex_male);
		}else {
			ivSex.setImageResource(R.drawable.ic_sex_female);
		}
		String skillTitle = bbxSkillEntity.getSkilltitle();
		tvSkillTitle.setText(skillTitle);
		String skillDetail = bbxSkillEntity.getSkilldetail();
		tvSkillDetail.setText(Utils.formatTaskDetail(skillDetail,100));
		String price = bbxSkillEntity.formatPrice();
		tvskillPrice.setText(price);
		 ArrayList<String> urlList = new ArrayList<String>();
		 ArrayList<String> imageList = new ArrayList<String>();
		 if (Utils.isNotEmpty(bbxSkillEntity.getTimageurl1())) {
			 imageList.add(bbxSkillEntity.getTimageurl1());
			 urlList.add(getString(R.string.server_url) + "/" + bbxSkillEntity.getImageurl1());
		 }
		 if (Utils.isNotEmpty(bbxSkillEntity.getTimageurl2())) {
			 imageList.add(bbxSkillEntity.getTimageurl2());
			 urlList.add(getString(R.string.server_url) + "/" + bbxSkillEntity.getImageurl2());
		 }
		 if (Utils.isNotEmpty(bbxSkillEntity.getTimageurl3())) {
			 imageList.add(bbxSkillEntity.getTimageurl3());
			 urlList.add(getString(R.string.server_url) + "/" + bbxSkillEntity.getImageurl3());
		 }
		 // The grid is shown only when at least one thumbnail exists. Tapping any thumbnail opens
		 // entry 0, whichever image was tapped.
		 if (Utils.isNotEmpty(imageList)) {
			 gvImage.setVisibility(View.VISIBLE);
			gvImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
			SkillImageAdapter pAdapter = new SkillImageAdapter(getActivity(), imageList);
			gvImage.setAdapter(pAdapter);
			gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					bbxSkillDetail(0);
				}
			});
		}else {
			gvImage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Mirrors initSkillView1 for card 2. Its thumbnail taps open entry 1 of the list.
	 */
	private void initSkillView2(final BbxSkillEntity bbxSkillEntity) {
		ImageView ivHeadPhoto = (ImageView) llSKill2.findViewById(R.id.head_photo);
		ImageView ivSex = (ImageView) llSKill2.findViewById(R.id.sex);
		TextView tvCustomerName = (TextView) llSKill2.findViewById(R.id.customer_name);
		GridView gvImage = (GridView) llSKill2.findViewById(R.id.bbx_skill_image_grid);
		TextView tvSkillTitle = (TextView) llSKill2.findViewById(R.id.skill_title);
		TextView tvskillPrice = (TextView) llSKill2.findViewById(R.id.skill_price);
		TextView tvSkillDetail = (TextView) llSKill2.findViewById(R.id.skill_detail);

		String headPhotoUrl = bbxSkillEntity.getHeadphotourl();
		if (Utils.isNotEmpty(headPhotoUrl)) {
			ImageLoader.getInstance().displayImage(getString(R.string.server_url) + "/" + headPhotoUrl, ivHeadPhoto,
					ImageOptions.getHeadPhotoLoadOption(100));
		}else {
			ivHeadPhoto.setImageResource(R.drawable.head_photo);
		}
		String customerName = bbxSkillEntity.getCustomername();
		tvCustomerName.setText(customerName);
		String sex = bbxSkillEntity.getSex();
		if (Utils.isEmpty(sex) || sex.equals("男")) {
			ivSex.setImageResource(R.drawable.ic_sex_male);
		}else {
			ivSex.setImageResource(R.drawable.ic_sex_female);
		}
		String skillTitle = bbxSkillEntity.getSkilltitle();
		tvSkillTitle.setText(skillTitle);
		String skillDetail = bbxSkillEntity.getSkilldetail();
		tvSkillDetail.setText(Utils.formatTaskDetail(skillDetail,100));
		String price = bbxSkillEntity.formatPrice();
		tvskillPrice.setText(price);
		 ArrayList<String> urlList = new ArrayList<String>();
		 ArrayList<String> imageList = new ArrayList<String>();
		 if (Utils.isNotEmpty(bbxSkillEntity.getTimageurl1())) {
			 imageList.add(bbxSkillEntity.getTimageurl1());
			 urlList.add(getString(R.string.server_url) + "/" + bbxSkillEntity.getImageurl1());
		 }
		 if (Utils.isNotEmpty(bbxSkillEntity.getTimageurl2())) {
			 imageList.add(bbxSkillEntity.getTimageurl2());
			 urlList.add(getString(R.string.server_url) + "/" + bbxSkillEntity.getImageurl2());
		 }
		 if (Utils.isNotEmpty(bbxSkillEntity.getTimageurl3())) {
			 imageList.add(bbxSkillEntity.getTimageurl3());
			 urlList.add(getString(R.string.server_url) + "/" + bbxSkillEntity.getImageurl3());
		 }
		 if (Utils.isNotEmpty(imageList)) {
			 gvImage.setVisibility(View.VISIBLE);
			gvImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
			SkillImageAdapter pAdapter = new SkillImageAdapter(getActivity(), imageList);
			gvImage.setAdapter(pAdapter);
			gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					bbxSkillDetail(1);
				}
			});
		}else {
			gvImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Blanks every pull, refreshing and release label of both the header proxy (true, false) and
	 * the footer proxy (false, true), so no text shows while pulling.
	 */
	private void hidePullScroll() {
		mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		ILoadingLayout startLabels = mPullRefreshScrollView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("");// 刷新时
		startLabels.setReleaseLabel("");// 下来达到一定距离时，显示的提示
		ILoadingLayout endLabels = mPullRefreshScrollView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("");// 刚下拉时，显示的提示
		endLabels.setRefreshingLabel("");// 刷新时
		endLabels.setReleaseLabel("");// 下来达到一定距离时，显示的提示
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Builds the URL from the stored host and web port. It sends a GET with reqCode
	 * sycnUserLocation, the user id and the latitude and longitude that the listener just stored.
	 * The timeout is 10000, cache expiry 0 and retries 0. All callbacks are empty, so the response
	 * and any failure are ignored.
	 */
	private void sycnUserLocation() {
		String url = "http://" + sUtil.getHost() + ":" + sUtil.getWebPort()
				+ "/cim/cimcommon.ered";
		HttpUtils hu = new HttpUtils(10000);
		hu.configCurrentHttpCacheExpiry(0L);
		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "sycnUserLocation");
		params.addQueryStringParameter("userId", sUtil.getUserId());
		params.addQueryStringParameter("latitude", sUtil.getLatitude());
		params.addQueryStringParameter("longitude", sUtil.getLongitude());
		hu.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}

		});
	}

	// 定位实现
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * A null location is dropped. When Utils.isNotEmpty accepts the latitude, both coordinates
		 * are saved as strings, and the listener is unregistered and the client stopped, so only
		 * the first accepted fix is used. The sync runs after the values are saved because it
		 * reads them back from preferences.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			double myLat = location.getLatitude();
			double myLon = location.getLongitude();
			LatLng myLatlng = new LatLng(myLat, myLon);
			// 只取一次位置即可
			if (Utils.isNotEmpty(myLat)) {
				sUtil.setLatitude(String.valueOf(myLat));
				sUtil.setLongitude(String.valueOf(myLon));
				mLocClient.unRegisterLocationListener(myListener);
				mLocClient.stop();
				sycnUserLocation();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	@Override
	public void onPause() {
		Log.d(LTAG, "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.d(LTAG, "onResume");
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Also unregisters and stops here, which covers the case where no fix was ever accepted and
	 * the client is still running.
	 */
	@Override
	public void onDestroy() {
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
		super.onDestroy();
	}
	
	/**
	 * The two card ids open the skill at list positions 0 and 1, matching which card shows which
	 * entry in initSkillView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_zrb:
			Zrb();
			break;
		case R.id.rl_bbr:
			Bbr();
			break;
		case R.id.rl_find:
			findTask();
			break;
		case R.id.bought_skill:
			boughtSkill();
			break;
		case R.id.sold_skill:
			soldSkill();
			break;
		case R.id.find_skill:
			findSkill();
			break;
		case R.id.bbx_find_skill_layout_1:
			bbxSkillDetail(0);
			break;
		case R.id.bbx_find_skill_layout_2:
			bbxSkillDetail(1);
			break;
		default:
			break;
		}
	}

	/**
	 * findTask, Zrb, Bbr, boughtSkill and soldSkill all pass the same homeTitle and windowTitle
	 * strings and differ only in the target activity.
	 */
	private void findTask() {
		Intent intent = new Intent(getActivity(), FindTaskAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("homeTitle", "大伙邦");
		bundle.putString("windowTitle", "找任务");
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}

	private void Zrb() {
		Intent intent = new Intent(getActivity(), ZrbTaskAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("homeTitle", "大伙邦");
		bundle.putString("windowTitle", "找任务");
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}

	private void Bbr() {
		Intent intent = new Intent(getActivity(), BbrTaskAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("homeTitle", "大伙邦");
		bundle.putString("windowTitle", "找任务");
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}

	private void boughtSkill() {
		Intent intent = new Intent(getActivity(), BoughtSkillAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("homeTitle", "大伙邦");
		bundle.putString("windowTitle", "找任务");
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}

	private void soldSkill() {
		Intent intent = new Intent(getActivity(), SoldSkillAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("homeTitle", "大伙邦");
		bundle.putString("windowTitle", "找任务");
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}

	/**
	 * Unlike the task shortcuts, this one passes an empty bundle.
	 */
	private void findSkill() {
		Intent intent = new Intent(getActivity(), FindSkillkAct.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
	
	/**
	 * The entity is looked up at click time in the activity's current list, so it matches whatever
	 * findBbxSkill last stored. An out-of-range position or any other exception is swallowed, and
	 * nothing opens.
	 */
	private void bbxSkillDetail(final int position) {
		try {
			Intent intent = new Intent(getActivity(), BbxSkillDetailAct.class);
			LinkedList<BbxSkillEntity> list = parentActivity.getmSkillList();
			BbxSkillEntity bbxSkillEntity = list.get(position);
			Bundle bundle = new Bundle();
			bundle.putString("windowTitle", "服务详情");
			bundle.putString("showuser", "1");
			// The entity is passed as a Parcelable, together with windowTitle and showuser "1".
			bundle.putParcelable("bbxSkillEntity", bbxSkillEntity);
			intent.putExtras(bundle);
			startActivity(intent);
			getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
		} catch (Exception e) {}
	}
	
	/**
	 * Requests reqCode recommendSkillDatas from server_url + "/mobile/bbxskill.ered", with a 10000
	 * timeout, cache expiry 3000 ms and no retries. Only a response whose "success" is true and
	 * whose skillList is non-empty replaces the data. Parse errors are printed and failures are
	 * ignored, which leaves the cached cards in place.
	 */
	public void findBbxSkill() {
		try {
			HttpUtils hu = new HttpUtils(10000);
			hu.configCurrentHttpCacheExpiry(3000L);
			hu.configRequestRetryCount(0);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("reqCode", "recommendSkillDatas");
			String baseUrl = getActivity().getResources().getString(R.string.server_url);
			String url = baseUrl + "/mobile/bbxskill.ered";
			hu.send(HttpRequest.HttpMethod.GET, url , params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}
				
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						String result = responseInfo.result;
						JSONObject jo = new JSONObject(result);
						Boolean success = jo.getBoolean("success");
						if (success) {
							JSONArray ja = jo.getJSONArray("skillList");
							if(Utils.isNotEmpty(ja)) {
								// This local list shadows the field of the same name and is the
								// one stored and rendered below.
								LinkedList<BbxSkillEntity> mListDatas = new LinkedList<BbxSkillEntity>();
								for (int i = 0; i < ja.length(); i++) {
									JSONObject sJo = (JSONObject) ja.opt(i);
									String temp = sJo.toString();
									// Each array element is reserialized to text and parsed by
									// AliJsonHelper into a BbxSkillEntity.
									BbxSkillEntity bbxSkill = AliJsonHelper.parseJavaObject(temp, BbxSkillEntity.class);
									mListDatas.add(bbxSkill);
								}
								// The list is stored before rendering, so card clicks in
								// bbxSkillDetail resolve against the same list the cards display.
								parentActivity.setmSkillList(mListDatas);
								initSkillView(mListDatas);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		} catch (Exception e) {}
	}
	
	/**
	 * Maps a carousel image index (0 to 2) to its show method. Any other index does nothing.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		private int position;

		public MyOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (position) {
				case 0:
					showFirst();
					break;
				case 1:
					showSecond();
					break;
				case 2:
					showThird();
					break;
				default:
					break;
			}

		}

	}

	/**
	 * Reports Integer.MAX_VALUE pages but only ever shows the few ImageViews in imageViewList,
	 * picked by position modulo their count.
	 */
	class ViewPagerAdapter extends PagerAdapter {
	
	
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}
	
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison works because instantiateItem returns the ImageView itself as
			// the page key.
			return arg0 == arg1;
		}
	
		/**
		 * Left empty: pages are never removed here. A view is detached only when instantiateItem
		 * reuses it.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Example with 3 images: position 1073741824 gives 1, so the second image is shown.
			int i = position % imageViewList.size();
			if (i < 0) {
				i = i + imageViewList.size();
			}
			ImageView view = imageViewList.get(i);
			// 图片被复用，先从原父容器中移除
			ViewParent vp =view.getParent();
			if (vp!=null){
				ViewGroup parent = (ViewGroup)vp;
				parent.removeView(view);
			}
			container.addView(view);
			// i is already below the size, so this returns the same view that was just added.
			return imageViewList.get(i % imageViewList.size());
		}
	
	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 *
	 */
	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Idle queues MSG_UPDATE_IMAGE after MSG_DELAY, and dragging sends MSG_KEEP_SILENT at
		 * once.
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {
			// SCROLL_STATE_SETTLING sends nothing.
			switch (arg0) {
				case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
					// Once scrolling stops, the next image update is queued to arrive MSG_DELAY later.
					handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动
					// The rotation pauses as soon as the user starts dragging.
					handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
					break;
				default:
					break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Example with 3 images: position 1073741824 folds to 1, so description 1 is shown, the
		 * old dot is disabled, dot 1 is enabled and previousSelectPosition becomes 1. The raw
		 * position reaches the handler in the message's arg1.
		 */
		@Override
		public void onPageSelected(int position) {
			//切换完毕时，通知handler当前页码
			handler.sendMessage(Message.obtain(handler, ImageHandler.MSG_PAGE_CHANGED, position, 0));
			tvDescription.setText(imageDescriptions[position % imageViewList.size()]);
			llPoints.getChildAt(previousSelectPosition).setEnabled(false);
			llPoints.getChildAt(position % imageViewList.size()).setEnabled(true);
			previousSelectPosition = position % imageViewList.size();
		}

	}

}
