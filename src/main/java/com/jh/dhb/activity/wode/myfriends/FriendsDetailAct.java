/*
 * Shows one friend's profile from a FriendEntity passed as a parcelable extra, together with the
 * list position it came from. onCreate reads the extras, finds and wires the views, fills them
 * from the entity, and blanks the pull-to-refresh labels, in that order, because filling needs the
 * views already found. The remark row opens RemarkActivity for a result, and onActivityResult
 * writes the new remark into the same entity and the name label. The back button then returns that
 * remark and the position to the caller. The task and chat rows start the friend's task list or a
 * chat screen from the same entity.
 */
package com.jh.dhb.activity.wode.myfriends;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.activity.chat.FriendChatAct;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.entity.FriendEntity;
import com.jh.dhb.utils.ActivityCollector;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.jh.dhb.utils.imageUtil.ImageOptions;
import com.lidroid.xutils.DbUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @Description 好友详情
 * 
 */
public class FriendsDetailAct extends BaseActivity implements View.OnClickListener {

	/**
	 * These are the result extra keys the caller reads when this screen closes through the back
	 * button: the list position and the possibly changed remark name.
	 */
	public static final String POSITION = "POSITION";
	public static final String REMARK = "REMARK";

	/**
	 * This is the request code for RemarkActivity, matched in onActivityResult.
	 */
	public static final int REMARKACTIVITY = 1;

	private FriendEntity friendEntity;

	private PullToRefreshScrollView mPullRefreshScrollView;

	private ImageView ivHeadPhoto;
	private TextView tvFriendName;
	private TextView tvRelationShip;
	private TextView tvArea;
	private TextView tvNewestTaskDetail;
	private TextView tvSchoolName;

	private Button btnBack;
	private Button btnBeginChat;

	private LinearLayout llRemark;
	private LinearLayout llTask;

	private Intent intent;
	private Bundle bundle;

	/**
	 * This is the row position the caller passed in, returned unchanged so the caller can tell
	 * which list entry to update.
	 */
	private int position;

	private SharePreferenceUtil sUtil;
	private DbUtils db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wode_friends_detail_act);

		intent = getIntent();
		// Extras must be present, because bundle is dereferenced below; a missing "position" key
		// reads as 0.
		bundle = intent.getExtras();
		friendEntity = intent.getParcelableExtra("friendEntity");
		position = bundle.getInt("position");

		sUtil = new SharePreferenceUtil(this, "login");
		db = DHBDbUtils.getDb(this);

		ActivityCollector.addActivity(this);

		setUpView();
		initView();
		hidePullScroll();

	}

	private void setUpView() {
		btnBack = (Button) findViewById(R.id.btn_my_friends_backtomain);
		tvFriendName = (TextView) findViewById(R.id.friend_name_friend_detail);
		tvRelationShip = (TextView) findViewById(R.id.relation_ship_friend_detail);
		tvArea = (TextView) findViewById(R.id.area_friend_detail);
		tvNewestTaskDetail = (TextView) findViewById(R.id.newest_task_detail_friend_detail);
		btnBeginChat = (Button) findViewById(R.id.begin_chat);
		tvSchoolName = (TextView) findViewById(R.id.school_name_friend_detail);
		ivHeadPhoto = (ImageView) findViewById(R.id.head_photo_friend_detail);
		llRemark = (LinearLayout) findViewById(R.id.remark_friend_detail);
		llTask = (LinearLayout) findViewById(R.id.task_friend_detail);

		llTask.setOnClickListener(this);
		llRemark.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnBeginChat.setOnClickListener(this);
	}

	private void initView() {
		// 头像
		String headPhotoUrl = friendEntity.getHeadPhotoUrl();
		// Relative paths are joined to the server URL, so "photos/a.jpg" becomes server_url +
		// "/photos/a.jpg". An empty path shows the bundled default head photo.
		if (Utils.isNotEmpty(headPhotoUrl)) {
			ImageLoader.getInstance().displayImage(getString(R.string.server_url) + "/" + headPhotoUrl,
					ivHeadPhoto,
					ImageOptions.getHeadPhotoLoadOption(10));
		} else {
			ivHeadPhoto.setImageResource(R.drawable.head_photo);
		}

		// 备注｜姓名

		String friendName = "";

		// A non-empty remark takes the place of the friend's own name. The same rule is repeated
		// in chatTaskInit and onActivityResult.
		if (Utils.isEmpty(friendEntity.getRemarkName()))
			friendName = friendEntity.getFriendName();
		else
			friendName = friendEntity.getRemarkName();

		tvFriendName.setText(friendName);

		// 学校关系
		String relationShip = friendEntity.getRelationShip();
		String relationShipZh = "";
		// The relationship is stored as a numeric string, and Integer.parseInt throws
		// NumberFormatException on a non-numeric value. When the string is empty, the label keeps
		// its layout text.
		if (Utils.isNotEmpty(relationShip)) {
			relationShipZh = Utils
					.getRelationShipZh(Integer.parseInt(relationShip));
			tvRelationShip.setText(relationShipZh);
		}

		// 地区
		String province = friendEntity.getProvince();
		String city = friendEntity.getCity();
		String areaName = "";

		// Province "P" and city "C" give "P C". Only a province gives "P " with a trailing space,
		// and only a city gives "C". With neither, the label keeps its layout text.
		if (Utils.isNotEmpty(province)) {
			areaName += province + " ";
		}
		if (Utils.isNotEmpty(city)) {
			areaName += city;
		}
		if (Utils.isNotEmpty(areaName)) {
			tvArea.setText(areaName);
		}

		// 学校

		String schoolName = friendEntity.getSchoolName();
		// An empty school name or newest-task text likewise leaves the layout's text in place.
		if (Utils.isNotEmpty(schoolName))
			tvSchoolName.setText(schoolName);

		// 最新任务
		String newToskDetail = friendEntity.getNewestTaskDetail();
		if (Utils.isNotEmpty(newToskDetail))
			tvNewestTaskDetail.setText(newToskDetail);

	}

	private void hidePullScroll() {
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

		// In the pull-to-refresh library, (true, false) addresses the header loading layout and
		// (false, true) the footer. Blanking the pull, refreshing and release labels on both
		// removes their text.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.begin_chat:
			chatTaskInit();
			break;
		case R.id.btn_my_friends_backtomain:
			Intent intent = new Intent();
			// The entity's remark may have been changed by onActivityResult, so the caller
			// receives the latest one.
			intent.putExtra(POSITION, position);
			intent.putExtra(REMARK, friendEntity.getRemarkName());
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.animator.slide_left_in,
					R.animator.slide_right_out);
			break;
		case R.id.task_friend_detail:
			friendTaskInit();
			break;
		case R.id.remark_friend_detail:
			// Only the friendId is passed; RemarkActivity loads the rest of the friend from the
			// local database.
			Intent remarkIntent = new Intent(this, RemarkActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("friendId", friendEntity.getFriendId());
			remarkIntent.putExtras(bundle);
			startActivityForResult(remarkIntent, REMARKACTIVITY);
			overridePendingTransition(R.anim.slide_in_from_bottom,
					R.animator.zoomout);
			break;
		default:
			break;
		}

	}

	private void friendTaskInit() {
		Intent intent = new Intent(this, FriendTaskAct.class);
		Bundle bundle = new Bundle();

		// Tasks are looked up by the friend's user id, not by the friendId used for the remark.
		String friendUserId = friendEntity.getFriendUserId();

		bundle.putString("friendUserId", friendUserId);
		bundle.putString("windowTitle", "朋友的任务");

		intent.putExtras(bundle);
		startActivity(intent);
		// This screen finishes after starting the friend's tasks, so going back skips it.
		finish();
		overridePendingTransition(R.animator.slide_right_in,
				R.animator.slide_left_out);
	}

	/**
	 * Builds a ChatingsInfo for this friend and opens FriendChatAct with no unread messages. The
	 * ChatingsInfo holds the logged-in user's id from the "login" preferences, the friend's photo,
	 * the friend's user id as receiver, and the current time. Unlike friendTaskInit, this screen
	 * stays on the back stack.
	 */
	public void chatTaskInit() {
		String friendName = "";

		if (Utils.isEmpty(friendEntity.getRemarkName()))
			friendName = friendEntity.getFriendName();
		else
			friendName = friendEntity.getRemarkName();

		ChatingsInfo chatingInfo = new ChatingsInfo(friendName,
				1, sUtil.getUserId());
		chatingInfo.setImageUrl(friendEntity.getHeadPhotoUrl());
		chatingInfo.setReceiver(friendEntity.getFriendUserId());
		chatingInfo.setCreateTime(Utils.getCurrentTime());

		Intent intent = new Intent(this, FriendChatAct.class);

		Bundle bundle = new Bundle();
		bundle.putInt("newMsgCount", 0);

		bundle.putParcelable("chatingInfo", chatingInfo);
		intent.putExtras(bundle);
		startActivity(intent);

		overridePendingTransition(R.animator.slide_right_in,
				R.animator.slide_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK is handled. RemarkActivity's back button finishes without setting a
		// result, so a cancelled edit leaves the name as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 备注返回
			case REMARKACTIVITY:
				// A RESULT_OK from RemarkActivity always carries REMARKNAME in data's extras.
				String remarkName = data.getExtras().getString(
						RemarkActivity.REMARKNAME);

				// Updating the entity as well as the label lets the back button return the new
				// remark to the caller.
				friendEntity.setRemarkName(remarkName);

				String friendName = "";

				if (Utils.isEmpty(friendEntity.getRemarkName()))
					friendName = friendEntity.getFriendName();
				else
					friendName = friendEntity.getRemarkName();

				tvFriendName.setText(friendName);

				break;

			default:
				break;
			}

		}
	}

}
