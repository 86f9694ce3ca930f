/*
 * Shows the user's friends as a letter-grouped list with a pinned group header, an A–Z side bar
 * for jumping, a swipe menu for editing a remark, and a tap that opens details. Friends load first
 * from the local database and, one second later, from the server. A non-empty server list replaces
 * the in-memory list, is saved locally together with a CustomerInfo row per friend, and is
 * re-sorted. setPinnedHeader is the common refresh step: it gives each friend a sort letter from
 * the pinyin of its remark or name, sorts, notifies the adapter and schedules the first header.
 * Results from the remark and detail screens update one row's remark name and rerun that step.
 */
package com.jh.dhb.activity.wode;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.org.dhb.frame.widget.list.CharacterParser;
import base.org.dhb.frame.widget.list.PinnedSectionList;
import base.org.dhb.frame.widget.list.PinyinComparator;
import base.org.dhb.frame.widget.list.SideBar;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.activity.wode.myassets.GetCashAct;
import com.jh.dhb.activity.wode.myassets.RechargeAct;
import com.jh.dhb.activity.wode.myfriends.FriendsDetailAct;
import com.jh.dhb.activity.wode.myfriends.RemarkActivity;
import com.jh.dhb.adapter.FriendsAdapter;
import com.jh.dhb.entity.CustomerInfo;
import com.jh.dhb.entity.FriendEntity;
import com.jh.dhb.entity.UserInfo;
import com.jh.dhb.utils.ActivityCollector;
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
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFriendsAct extends BaseActivity implements View.OnClickListener {
	
	private Intent intent;
	private Bundle bundle;
	private UserInfo userInfo;
	
	private SharePreferenceUtil sUtil;

	private DbUtils db;
	
	private String homeTitle;	
	
	private FriendsAdapter mAdapter;
	private PinnedSectionList mListView;
	/**
	 * After the adapter is built from this list, the list is changed in place by clear, add and
	 * sort rather than reassigned.
	 */
	private List<FriendEntity> mFriendList;
	private SideBar sideBar;
	private TextView dialog;

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	private Button btnBack;
	
	/**
	 * The header view last measured by createPinnedHeader; it is null until the first one is
	 * built, and onScroll checks for that.
	 */
	private View currentPinnedHeader;

    /**
     * The top of the first visible row during a group change; it becomes the offset applied to the
     * pinned header.
     */
    private int mTranslateY;
    
	/**
	 * Request code for the detail screen; its result carries the row under "POSITION" and the new
	 * remark under "REMARK".
	 */
	public final static int FRIEND_DETAIL = 1;
	/** Request code for the remark screen opened from a row's 备注 menu; remarkPosition is that row. */
	public final static int REMARK = 2;
	private int remarkPosition;

	Handler mGetFriendHandler = new Handler();
	/**
	 * Posted once from onCreate with a 1000 ms delay and removed in onDestroy.
	 */
	Runnable mGetFriendRunnable = new Runnable() {
		public void run() {
			getMyFriends();
		}
	};

	/**
	 * 延时触发事件
	 */
	Handler mHandler = new Handler();
	/**
	 * Builds the header for row 0 once setPinnedHeader has sorted the list.
	 */
	Runnable mRunnable = new Runnable() {
		public void run() {
			createPinnedHeader(0);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_friends_act);
		sUtil = new SharePreferenceUtil(this, "login");
		db = DHBDbUtils.getDb(this);
		intent = getIntent();
		bundle = intent.getExtras();		
		// The launching intent must carry extras, because getString is called on them directly;
		// the title becomes the back button's text.
		homeTitle=bundle.getString("homeTitle");
		// Both steps share one try block, so a DbException in setupViews also skips initViews.
		try {
			setupViews();
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mGetFriendHandler.postDelayed(mGetFriendRunnable, 1000);
		ActivityCollector.addActivity(this);
	}

	private void setupViews() throws DbException {
		btnBack=(Button)findViewById(R.id.btn_my_friends_backtomain);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		mListView = (PinnedSectionList) findViewById(R.id.friends_list_wode);
		// The query is limited to the logged-in user's rows; an empty or null result is replaced
		// with a new empty list so the adapter always gets a list.
		mFriendList = db.findAll(Selector.from(FriendEntity.class).where("userId", "=", sUtil.getUserId()));
		if(Utils.isEmpty(mFriendList)){
			mFriendList = new ArrayList<FriendEntity>();
		}
		mAdapter=new FriendsAdapter(this, mFriendList);
		sideBar = (SideBar) findViewById(R.id.sidebar);// 获取到在XML里面写的A-Z索引栏
		dialog = (TextView) findViewById(R.id.sidebar_hint);// 添加一个显示弹出框
		sideBar.setTextView(dialog);// 设置显示的文本
		// The side bar text size is given in pixels converted from 14 dp.
		sideBar.setTextSize(Utils.dp2px(14, this));
		sideBar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = mAdapter.getPositionForSection(s
								.charAt(0));
						// A position of -1 means no row has that letter, and the list stays where
						// it is.
						if (position != -1) {
							mListView.setSelection(position);
						}
					}
				});
	}

	private void initViews() {
		btnBack.setOnClickListener(this);
		btnBack.setText(homeTitle);
		mListView.setAdapter(mAdapter);	
		// Sorts and groups the locally loaded friends before the server reply arrives; it does
		// nothing while the list is empty.
		setPinnedHeader();

		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// This creator adds only one item, so the click listener ignores the index and
				// always opens the remark screen.
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				openItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
				openItem.setWidth(Utils.dp2px(70, MyFriendsAct.this));
				openItem.setTitle("备注");
				openItem.setTitleSize(14);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
			}
		};
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				remarkInit(position);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FriendEntity friendEntity = (FriendEntity) mAdapter
						.getItem(position);
				friendDetailInit(friendEntity,position);
			}
		});
	}
	
	/**
	 * 添加通讯录固定分组格式Header
	 */
	@SuppressWarnings("deprecation")
	public void setPinnedHeader(){
		// With an empty list, no letters are set, no scroll listener is attached and no header is
		// scheduled.
		if(Utils.isNotEmpty(mFriendList)){
			// A changed remark can change a friend's letter, so letters are recomputed on every
			// call before sorting.
			setDataLetters();
			Collections.sort(mFriendList, pinyinComparator);// 根据a-z进行排序
			mListView.setOnScrollListener(mOnScrollListener);
			mAdapter.notifyDataSetChanged();
			// createPinnedHeader measures against the list's current width and height, so it runs
			// after a 1000 ms delay instead of immediately.
			mHandler.postDelayed(mRunnable, 1000);
		}
	}
	
	/**
	 * 创建分组列表的头部
	 * 
	 * @param pos
	 */
	private synchronized void createPinnedHeader(int pos) {
		FriendEntity entity = mFriendList.get(0);
		View pinnedView = mAdapter.getPinnedSectionView(pos, mListView);
		pinnedView.getLayoutParams();
		LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) pinnedView
				.getLayoutParams());
		// Without layout params, the header is treated as full width and wrap-content height.
		if (params == null) {
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		// A fixed height such as 40 px reads as mode UNSPECIFIED with size 40, so the next step
		// turns it into an EXACTLY measurement of 40 px.
		int heightMode = View.MeasureSpec.getMode(params.height);
		int heightSize = View.MeasureSpec.getSize(params.height);

		if (heightMode == View.MeasureSpec.UNSPECIFIED) {
			heightMode = View.MeasureSpec.EXACTLY;
		}

		// Gives the list's inner height; for example, 800 px with 10 px padding top and bottom
		// gives 780 px, and any taller header is cut to that.
		int maxHeight = mListView.getHeight() - mListView.getListPaddingTop()
				- mListView.getListPaddingBottom();
		if (heightSize > maxHeight) {
			heightSize = maxHeight;
		}

		// The width is always exact: the list width minus left and right padding.
		int ws = View.MeasureSpec.makeMeasureSpec(mListView.getWidth()
				- mListView.getListPaddingLeft()
				- mListView.getListPaddingRight(),
				View.MeasureSpec.EXACTLY);
		int hs = View.MeasureSpec.makeMeasureSpec(heightSize, heightMode);
		pinnedView.measure(ws, hs);
		// The header is laid out at the origin with its measured size and then handed to the list
		// as the header to draw.
		pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(),
				pinnedView.getMeasuredHeight());
		currentPinnedHeader = pinnedView;
		mListView.setCurrentPinnedHeader(currentPinnedHeader);
	}

	/**
	 * Holds the letter of the top row seen by the previous onScroll call; it starts empty, so the
	 * first call counts as a group change.
	 */
	private String lastGroupName="";
	
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When scrolling stops, the header is rebuilt for the top row so it matches the group
			// after a fling.
			if(scrollState == SCROLL_STATE_IDLE){
				createPinnedHeader(view.getFirstVisiblePosition());
                mListView.invalidate();
            }
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			try {
				// Reading the row after the top one throws at the end of the list, and a null
				// letter throws too; the catch below swallows both and leaves the header as it is.
				FriendEntity fristData = mAdapter.getItem(firstVisibleItem);
                FriendEntity nextData = mAdapter.getItem(firstVisibleItem + 1);
                // When the top row and the next one are in different groups, the next group's
                // first row is close to the header.
                if (!fristData.getSortLetters().equals(nextData.getSortLetters())) {  //pined header 的过度效果
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        mTranslateY = childView.getTop();   //pinned header 的实时坐标
                        // The threshold is 28 dp. For example, at 2 px per dp the threshold is 56
                        // px, so a child top of -60 passes and the header is shifted by -60 + 56 =
                        // -4 px.
                        if (mTranslateY <  - Utils.dp2px(28, MyFriendsAct.this)) {   //pinned header 顶部刚好和上一个pinned header 底部接触的时候
                            mListView.setTranslateY(mTranslateY +  Utils.dp2px(28, MyFriendsAct.this));    //会执行滑动效果
                            createPinnedHeader(firstVisibleItem);
                            mListView.postInvalidate();
                        }
                        System.out.println("ding ... " + mTranslateY);
                    }
                } else {
                    // Inside one group, a visible header is reset to offset 0, and it is only
                    // rebuilt when the top row's letter differs from the previous call's.
                    if (currentPinnedHeader != null && mListView.getIsPinnedHeaderShown()) {   //未被隐藏
                        if (!fristData.getSortLetters().equals(lastGroupName)){  // 更换pinned header
                            createPinnedHeader(firstVisibleItem);
                        } else {  //回弹生成的pinned header
                            Log.d("d", "recycle  " + firstVisibleItem);
                        }
                        mTranslateY = 0;
                        mListView.setTranslateY(mTranslateY);   // 执行回弹 前一个分组内容被隐藏部分的回弹
                    }
                }
                lastGroupName = fristData.getSortLetters();
            }catch (Exception e){
                //ignore
            }
		}
	};
	
	@Override
    protected void onDestroy(){
        // Only the friend fetch is removed here.
        mGetFriendHandler.removeCallbacks(mGetFriendRunnable);
        super.onDestroy();
    }
    
    @Override  
    protected void onResume(){  
    	Handler mHandler = new Handler();    			
    	Runnable mRunnable = new Runnable(){    			
    		 public void run() {
    		 }    		    
    	};
    	mHandler.postDelayed(mRunnable, 2000); 
		super.onResume();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_my_friends_backtomain:
			// Hands the launching intent back as the result data.
			setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.animator.slide_left_in, R.animator.slide_right_out);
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
		bundle.putString("total_useable_golds",String.valueOf(userInfo.getTotalUsableGold()));
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
	
	private void setDataLetters(){
		if(Utils.isNotEmpty(mFriendList)){
			String friendName=null;
			for (int i = 0; i < mFriendList.size(); i++) {
				FriendEntity friendEntity = mFriendList.get(i);
				// A non-empty remark name takes priority over the friend's own name for grouping.
				if(Utils.isEmpty(friendEntity.getRemarkName())){
					friendName = friendEntity.getFriendName();
				}else{
					friendName = friendEntity.getRemarkName();
				}
				String pinyin = characterParser.getSelling(friendName);
				// Only the first pinyin character is used; for example, a name whose pinyin starts
				// with "zhang" gets "Z", and one starting with a digit or another symbol gets "#".
				String sortString = pinyin.substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					friendEntity.setSortLetters(sortString.toUpperCase());
				} else {
					friendEntity.setSortLetters("#");
				}
			}
		}
	}
	
	public void getMyFriends() {
		HttpUtils hu = new HttpUtils(10 * 1000);
		hu.configCurrentHttpCacheExpiry(3 * 1000);
		hu.configRequestRetryCount(0);
		String userId = sUtil.getUserId();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "getMyFriends");
		params.addQueryStringParameter("userId", userId);
		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/friend.ered";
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
							if (success) {
								JSONArray ja = jo.getJSONArray("friendList");
								// A missing "friendList" throws into the catch; an empty array
								// leaves the cached list untouched.
								if (Utils.isNotEmpty(ja)) {
									// Clearing happens only once a non-empty list has arrived. If
									// an exception occurs midway, the list holds only the friends
									// added before it.
									mFriendList.clear();
									for (int i = 0; i < ja.length(); i++) {
										JSONObject friendJo = (JSONObject) ja
												.opt(i);
										FriendEntity friend = JsonHelper
												.getFriendEntity(friendJo);
										// A CustomerInfo row is built from the same friend fields
										// and saved next to the friend row.
										CustomerInfo customerInfo = new CustomerInfo(friend.getFriendUserId(),friend.getFriendName(),friend.getHeadPhotoUrl());
										customerInfo.setCity(friend.getCity());
										customerInfo.setProvince(friend.getProvince());
										customerInfo.setSex(friend.getSex());
										// saveOrUpdate only inserts or updates, so database rows
										// for friends missing from the reply remain; only the
										// in-memory list is replaced.
										db.saveOrUpdate(friend);
										db.saveOrUpdate(customerInfo);
										mFriendList.add(friend);
									}
									// Reassigns letters, sorts, refreshes the adapter and
									// schedules a new header.
									setPinnedHeader();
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
	}
	
	public void friendDetailInit(FriendEntity friendEntity, int position) {
		Intent intent = new Intent(this, FriendsDetailAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("windowTitle", "详细资料");
		bundle.putParcelable("friendEntity", friendEntity);
		// The row index is sent along so the detail screen's result can identify the row to
		// update.
		bundle.putInt("position", position);
		intent.putExtras(bundle);
		startActivityForResult(intent, FRIEND_DETAIL);
		overridePendingTransition(R.animator.slide_right_in,
				R.animator.slide_left_out);
	}
	
	public void remarkInit(int position) {
		// Stored because the remark result does not return a position.
		remarkPosition = position;
		Intent intent = new Intent(this, RemarkActivity.class);
		intent.putExtra("friendId", mAdapter.getItem(position).getFriendId());
		startActivityForResult(intent, REMARK);
		overridePendingTransition(R.anim.slide_in_from_bottom, R.animator.zoomout);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REMARK:
				// Sets the remark returned under RemarkActivity.REMARKNAME on the stored row;
				// setPinnedHeader then re-letters and re-sorts, so the row may move.
				mAdapter.getItem(remarkPosition).setRemarkName(data.getStringExtra(RemarkActivity.REMARKNAME));
				setPinnedHeader();
				break;
			
			case FRIEND_DETAIL:
				// -1 is the default when "POSITION" is absent, in which case no row is changed.
				int position = data.getIntExtra("POSITION", -1);
				String remarkName=data.getStringExtra("REMARK");
				if(position!=-1){
					mAdapter.getItem(position).setRemarkName(remarkName);
					setPinnedHeader();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
