package com.jh.dhb.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;

import base.org.dhb.frame.widget.MyDialog;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.chat.GroupChatAct;
import com.jh.dhb.activity.chat.PrivateChatAct;
import com.jh.dhb.activity.wode.MyFriendsAct;
import com.jh.dhb.adapter.ChatingsAdapter;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.entity.CtocMessage;
import com.jh.dhb.entity.CustomerInfo;
import com.jh.dhb.entity.GroupMessage;
import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.fragment.base.BaseFragment;
import com.jh.dhb.utils.DHBUtils;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.comparator.ChatingsComparator;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ChatingsFragment extends BaseFragment {

	private View view;
	private Button btnFriends;
	private SwipeMenuListView mListView; 
	private DbUtils db;
	private String userId; //当前登录用户ID
	private String TAG = "ChatingFragment";

	private List<ChatingsInfo> mChatingsList = new ArrayList<ChatingsInfo>();

	private ChatingsAdapter mAdapter;
	private SharePreferenceUtil sUtil;

	public static ChatingsFragment newInstance() {
		return new ChatingsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sUtil = new SharePreferenceUtil(getActivity() , "login");
		//xUtils DbUtils创建
		db =  DHBDbUtils.getDb(getActivity());
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.chatings_fragment, null);
		userId = sUtil.getUserId();
		chatingsComparator = new ChatingsComparator();
		mChatingsList = new ArrayList<ChatingsInfo>();
		setUpView();
		refreshList(); 
		initViews();
		return view;
	}

	private void setUpView() {
		btnFriends = (Button) view.findViewById(R.id.my_friends);
		mListView = (SwipeMenuListView) view.findViewById(R.id.chatings_list);
		mAdapter = new ChatingsAdapter(getActivity(), mChatingsList);
		mListView.setAdapter(mAdapter);

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// 标记已读
				SwipeMenuItem markerReadedItem = new SwipeMenuItem( getActivity().getApplicationContext());
				markerReadedItem.setBackground(new ColorDrawable(Color.rgb(200, 199, 205)));
				markerReadedItem.setWidth(Utils.dp2px(80, getActivity()));
				markerReadedItem.setTitle("标记已读");
				markerReadedItem.setTitleSize(16);
				markerReadedItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(markerReadedItem);

				// 删除
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(255, 58, 49)));
				deleteItem.setWidth(Utils.dp2px(70, getActivity()));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(16);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				try {
					ChatingsInfo item = mChatingsList.get(position);
					switch (index) {
					case 0: // 标记已读
						markerReaded(item);
						break;
					case 1: // 删除
						delete(item , position); 
						break;
					}
				} catch(Exception e) {

				}
			}
		});

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

				try {
					ChatingsInfo chatingInfo = (ChatingsInfo) mAdapter.getItem(position);
					markerReaded(chatingInfo);
					chatTaskInit(chatingInfo); 
				} catch(Exception e) {
					Log.d(TAG ,e.getMessage());
				}

			}
		});
	}

	private void initViews() {
		btnFriends.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				friendsInit();
			} 
		});
	}


	public void markerReaded(ChatingsInfo chatingInfo) throws DbException {
		// 标记已读
		int chatingType = chatingInfo.getChatingType();
		int newMsg = chatingInfo.getNewMsgCount();

		if(newMsg > 0) {
			if(chatingType == 1) {
				db.execNonQuery(new SqlInfo("update cim_message_ctoc set msgStatus = 1 where sender = ?", chatingInfo.getReceiver()));
			} else {
				db.execNonQuery(new SqlInfo("update cim_message_group set msgStatus = 1 where groupid = ?", chatingInfo.getGroupId()));
			}  
		}
		chatingInfo.setNewMsgCount(0);
		mAdapter.notifyDataSetChanged();
		((MainActivity)getActivity())._setBadge();
	}

	private void delete(final ChatingsInfo chatingInfo , final int position) throws DbException {
		// 删除
		if(chatingInfo.getChatingType() == 1) {
			SqlInfo sql = new SqlInfo("delete from cim_message_ctoc where sender = ?", chatingInfo.getReceiver());
			SqlInfo sql2 = new SqlInfo("delete from cim_message_ctoc where receiver = ?", chatingInfo.getReceiver());

			db.execNonQuery(sql);
			db.execNonQuery(sql2);
			db.delete(chatingInfo);
			mChatingsList.remove(position);
			mAdapter.notifyDataSetChanged();
			((MainActivity)getActivity())._setBadge();
		} else {
			final MyDialog dialog = new MyDialog(getActivity(), "警告", "任务聊天删除后数据将无法恢复，确认删除吗？");

			dialog.setSureButton("确认",new OnClickListener(){
				@Override
				public void onClick(View v) {
					try {
						dialog.dismiss();
						SqlInfo sql = new SqlInfo("delete from cim_message_group where groupid = ?", chatingInfo.getGroupId());
						db.execNonQuery(sql);
						db.delete(chatingInfo);
						mChatingsList.remove(position);
						mAdapter.notifyDataSetChanged();
						((MainActivity)getActivity())._setBadge();
					} catch(Exception e) {}

				}
			});
			dialog.show();
		}
	}
 
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			refreshList();
		}
	}

	public void onMessageReceived() {
		refreshList();
	}

	Handler mRefreshListHandler = new Handler();
	Runnable mRefreshListRunnable = new Runnable() {
		public void run() {
			_refreshList();
		}
	};

	public void refreshList(){
		mRefreshListHandler.postDelayed(mRefreshListRunnable, 100);
	}

	public void _refreshList() {
		Log.d("ChatingFragment","1");
		try {
			mChatingsList.clear();
			List<ChatingsInfo> temp = db.findAll(Selector.from(ChatingsInfo.class).where("createUserId","=",userId));
			mChatingsList.addAll(temp);
			if(Utils.isNotEmpty(mChatingsList)) {
				List<DbModel> GroupDbModels = db.findDbModelAll(Selector.from(GroupMessage.class)
						.where("msgStatus", "=", "0").and("owner", "=", userId)
						.groupBy("groupid").select("groupid", "count(*) as count"));

				// 任务
				if(Utils.isNotEmpty(GroupDbModels)) {
					for (int i = 0; i < GroupDbModels.size(); i++) {
						int count = GroupDbModels.get(i).getInt("count");
						String groupid = GroupDbModels.get(i).getString("groupid");

						for (int j = 0; j < mChatingsList.size(); j++) {
							ChatingsInfo chatInfo = mChatingsList.get(j);
							String _groupid = chatInfo.getGroupId();
							if(Utils.isNotEmpty(_groupid) && _groupid.equals(groupid)) {
								chatInfo.setNewMsgCount(count);
								break;
							}
						}
					} 
				}

				// 找人帮
				List<DbModel> ctcDbModels = db.findDbModelAll(Selector.from(CtocMessage.class)
						.where("msgStatus", "=", "0").and("owner", "=", userId)
						.groupBy("sender").select("sender", "count(*) as count"));

				if(Utils.isNotEmpty(ctcDbModels)) {
					for (int i = 0; i < ctcDbModels.size(); i++) {
						int count = ctcDbModels.get(i).getInt("count");
						String sender = ctcDbModels.get(i).getString("sender");

						for (int j = 0; j < mChatingsList.size(); j++) {
							ChatingsInfo chatInfo = mChatingsList.get(j);
							String _receiver = chatInfo.getReceiver();
							if(Utils.isNotEmpty(_receiver)&&_receiver.equals(sender)) {
								chatInfo.setNewMsgCount(count);
								break;
							}
						} 
					}
				}

				for(int i=0;i<mChatingsList.size();i++) { 
					ChatingsInfo chatInfo = mChatingsList.get(i);
					if(chatInfo.getChatingType() == 1) {
						String receiver = chatInfo.getReceiver();
						CustomerInfo c = DHBUtils.getCustomerNameAndUrl(receiver, db);
						chatInfo.setChatingName(c.getCustomerName());
						chatInfo.setImageUrl(c.getHeadPhotoUrl()); 
					}else {
						TaskInfoEntity TaskInfo = db.findFirst(Selector.from(TaskInfoEntity.class).where("taskId","=",chatInfo.getGroupId()));
						if(Utils.isNotEmpty(TaskInfo)) {
							String fromUserId = TaskInfo.getFromUserId();
							CustomerInfo c = DHBUtils.getCustomerNameAndUrl(fromUserId, db);
							chatInfo.setImageUrl(c.getHeadPhotoUrl()); 
						}
					}
				}
			}


			getLastMsg();
			//排序
			Collections.sort(mChatingsList, chatingsComparator);
			mAdapter.notifyDataSetChanged();
		}catch (Exception e) {
			Log.e(TAG, "设置 提示信息出错");
		}
	}  

	//	获取最新一条消息内容与时间
	private void getLastMsg() throws DbException {
		if(Utils.isNotEmpty(mChatingsList)) {
			for(int i=0;i<mChatingsList.size();i++) {
				ChatingsInfo temp = mChatingsList.get(i);
				if(temp.getChatingType() == 1) {
					String receiver = temp.getReceiver();
					CtocMessage ctcMessage =  db.findFirst(Selector.from(CtocMessage.class).where(
							WhereBuilder.b("sender", "=", userId).and("receiver", "=", receiver))
							.or(WhereBuilder.b("sender", "=", receiver).and("receiver", "=", userId))
							.orderBy(" timestamp ", true));
					if(Utils.isNotEmpty(ctcMessage)) {
						String content;
						if(ctcMessage.getFormat().equals("img")) {
							content = "[图片]";
						}else {
							content = ctcMessage.getContent();
						}
						long time = ctcMessage.getTimestamp();
						Date date = new Date(time);
						temp.setLastMsg(content);
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						temp.setLastMsgTime(df.format(date));
					}

				}else {
					String group_id = temp.getGroupId();
					GroupMessage groupMessage =  db.findFirst(Selector.from(GroupMessage.class).where("groupid","=",group_id).orderBy(" timestamp ", true));
					if(Utils.isNotEmpty(groupMessage)) {
						String content;
						if(groupMessage.getFormat().equals("img")) {
							content = "[图片]";
						}else {
							content = groupMessage.getContent();
						}
						long time = groupMessage.getTimestamp();
						Date date = new Date(time);
						temp.setLastMsg(content);
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						temp.setLastMsgTime(df.format(date));
					}
				}
			}
		}
	}

	private ChatingsComparator chatingsComparator;

	@Override
	public void onResume() {
		super.onResume();
		refreshList();
	}

	//页面跳转
	public void chatTaskInit(ChatingsInfo chatingInfo) {
		if(chatingInfo.getChatingType() == 1) {
			//不论聊天室还是私聊，均在此进入对应聊天页面
			Intent intent = new Intent(getActivity(),PrivateChatAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("homeTitle", "找人帮");
			bundle.putInt("newMsgCount", 0);
			bundle.putParcelable("chatingInfo", chatingInfo);
			intent.putExtras(bundle);
			startActivity(intent);
			getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
		}else {
			Intent intent = new Intent(getActivity(),GroupChatAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("homeTitle", "找人帮");
			bundle.putInt("newMsgCount", 0);
			bundle.putParcelable("chatingInfo", chatingInfo);
			intent.putExtras(bundle);
			startActivity(intent);
			getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
		}
	}

	//页面跳转
	public void friendsInit() {
		Intent intent = new Intent(getActivity(),MyFriendsAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("homeTitle", "聊天");
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}

}
