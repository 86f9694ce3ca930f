package com.jh.dhb;

import java.util.LinkedList;
import java.util.List;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.farsunset.cim.client.android.CIMEventListener;
import com.farsunset.cim.client.android.CIMListenerManager;
import com.farsunset.cim.client.model.Message;
import com.farsunset.cim.client.model.ReplyBody;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.client.Client;
import com.jh.dhb.entity.ChatTaskMsgEntity;
import com.jh.dhb.entity.CtocMessage;
import com.jh.dhb.entity.GroupMessage;
import com.jh.dhb.entity.TaskNewMsgCountEntity;
import com.jh.dhb.entity.client.bean.TextMessage;
import com.jh.dhb.entity.client.tran.bean.ActivityType;
import com.jh.dhb.entity.client.tran.bean.TranObject;
import com.jh.dhb.entity.nearby.BbxSkillEntity;
import com.jh.dhb.fragment.BaiduMapFragment;
import com.jh.dhb.fragment.BangBieRenFragment;
import com.jh.dhb.fragment.ChatingsFragment;
import com.jh.dhb.fragment.DhbFragment;
import com.jh.dhb.fragment.NearByFragment;
import com.jh.dhb.fragment.WoDeFragment;
import com.jh.dhb.fragment.ZhaoRenBangFragment;
import com.jh.dhb.fragment.base.DHBApplication;
import com.jh.dhb.utils.ActivityCollector;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.king.photo.util.PublicWay;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

/**
 * 主界面：底部七个标签页(首页、地图、帮别人、找人帮、聊天、附近、我的)和它们的新消息提示
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, Client.MessageListener,
		CIMEventListener {

	private static final int[] TAB_IDS = { R.id.tab_dhb, R.id.tab_map, R.id.tab_bbr, R.id.tab_zrb,
			R.id.tab_chatings, R.id.tab_nearby, R.id.tab_wode };

	private final Fragment[] fragments = new Fragment[TAB_IDS.length];
	private int currentTab = -1;
	private LinkedList<BbxSkillEntity> mSkillList = new LinkedList<BbxSkillEntity>();
	private SharePreferenceUtil sUtil;
	private DbUtils db;
	private int bbrNewMsgCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActivityCollector.addActivity(this);
		sUtil = new SharePreferenceUtil(this, "login");
		sUtil.setIsStart(true);
		db = DHBDbUtils.getDb(this);
		((DHBApplication) getApplication()).connect();
		Client.addMessageListener(this);
		CIMListenerManager.registerMessageListener(this);
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		showTab(0);
		setBadge();
		_setBadge();
	}

	@Override
	protected void onDestroy() {
		Client.removeMessageListener(this);
		CIMListenerManager.removeMessageListener(this);
		sUtil.setIsStart(false);
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == v.getId()) {
				showTab(i);
			}
		}
	}

	private Fragment createFragment(int index) {
		switch (index) {
		case 0:
			return new DhbFragment();
		case 1:
			return new BaiduMapFragment();
		case 2:
			return new BangBieRenFragment();
		case 3:
			return new ZhaoRenBangFragment();
		case 4:
			return new ChatingsFragment();
		case 5:
			return new NearByFragment();
		default:
			return new WoDeFragment();
		}
	}

	/**
	 * 显示第index个标签页
	 */
	public void showTab(int index) {
		if (index == currentTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0) {
			ft.hide(fragments[currentTab]);
			fragments[currentTab].setUserVisibleHint(false);
			findViewById(TAB_IDS[currentTab]).setSelected(false);
		}
		if (fragments[index] == null) {
			fragments[index] = createFragment(index);
			ft.add(R.id.main_content, fragments[index]);
		} else {
			ft.show(fragments[index]);
		}
		ft.commitNowAllowingStateLoss();
		fragments[index].setUserVisibleHint(true);
		findViewById(TAB_IDS[index]).setSelected(true);
		currentTab = index;
	}

	public Fragment getFragment(int index) {
		return fragments[index];
	}

	/**
	 * 任务消息提示：帮别人、找人帮、我的三个标签上的新消息数
	 */
	public void setBadge() {
		bbrNewMsgCount = countTaskMsg(ActivityType.BBRFRAGMENT);
		showBadge(R.id.badge_bbr, bbrNewMsgCount);
		showBadge(R.id.badge_zrb, countTaskMsg(ActivityType.ZRBFRAGMENT));
		showBadge(R.id.badge_wode, countTaskMsg(ActivityType.WODEFRAGMENT));
	}

	/**
	 * 聊天消息提示：未读的私聊和群聊消息数
	 */
	public void _setBadge() {
		int count = 0;
		try {
			String userId = sUtil.getUserId();
			List<CtocMessage> ctoc = db.findAll(Selector.from(CtocMessage.class)
					.where("msgStatus", "=", "0").and("owner", "=", userId));
			List<GroupMessage> group = db.findAll(Selector.from(GroupMessage.class)
					.where("msgStatus", "=", "0").and("owner", "=", userId));
			count = (ctoc == null ? 0 : ctoc.size()) + (group == null ? 0 : group.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		showBadge(R.id.badge_chatings, count);
	}

	@Override
	protected void onResume() {
		super.onResume();
		_setBadge();
	}

	/**
	 * CIM推送的聊天消息(CustomCIMMessageReceiver已保存)：刷新聊天标签的新消息数和聊天列表
	 */
	@Override
	public void onMessageReceived(Message message) {
		_setBadge();
		if (fragments[4] != null) {
			((ChatingsFragment) fragments[4]).onMessageReceived();
		}
	}

	@Override
	public void onReplyReceived(ReplyBody replyBody) {
	}

	@Override
	public void onNetworkChanged(NetworkInfo networkInfo) {
	}

	@Override
	public void onCIMConnectionSucceed() {
	}

	@Override
	public void onConnectionStatus(boolean status) {
	}

	@Override
	public void onCIMConnectionClosed() {
	}

	public int getBbrNewMsgCount() {
		return bbrNewMsgCount;
	}

	private int countTaskMsg(ActivityType type) {
		int count = 0;
		try {
			List<TaskNewMsgCountEntity> list = db.findAll(Selector.from(TaskNewMsgCountEntity.class)
					.where("activityType", "=", type.toString()).and("userid", "=", sUtil.getUserId()));
			if (list != null) {
				for (TaskNewMsgCountEntity e : list) {
					count += e.getNewMsgCount();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	private void showBadge(int badgeId, int count) {
		TextView badge = (TextView) findViewById(badgeId);
		badge.setText(count > 99 ? "99+" : String.valueOf(count));
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 任务socket收到的消息：任务聊天界面没有打开时保存消息、增加该任务的新消息数，并通知标签页
	 */
	@Override
	public void onMessage(TranObject msg) {
		String taskId = msg.getGroupId();
		if (Utils.isEmpty(taskId) || msg.getActivityType() == null
				|| taskId.equals(PublicWay.getSysVar("currentChatTaskId"))) {
			return;
		}
		try {
			if (msg.getObject() instanceof TextMessage) {
				TextMessage text = (TextMessage) msg.getObject();
				ChatTaskMsgEntity entity = new ChatTaskMsgEntity();
				entity.setMessage(text.getMessage());
				entity.setFromUserId(text.getFromUserId());
				entity.setFromUserName(text.getFromUserName());
				entity.setCreatetime(text.getCreatetime());
				entity.setMessageId(text.getMesageId());
				entity.setTaskId(taskId);
				db.save(entity);
			}
			String type = msg.getActivityType().toString();
			TaskNewMsgCountEntity count = db.findFirst(Selector.from(TaskNewMsgCountEntity.class)
					.where("activityType", "=", type).and("userid", "=", sUtil.getUserId())
					.and("taskId", "=", taskId));
			if (count == null) {
				count = new TaskNewMsgCountEntity();
				count.setActivityType(type);
				count.setUserid(sUtil.getUserId());
				count.setTaskId(taskId);
			}
			count.setNewMsgCount(count.getNewMsgCount() + 1);
			db.saveOrUpdate(count);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setBadge();
		if (fragments[2] != null) {
			((BangBieRenFragment) fragments[2]).getMessage(taskId, msg.getType());
		}
		if (fragments[3] != null) {
			((ZhaoRenBangFragment) fragments[3]).getMessage(taskId, msg.getType());
		}
		if (fragments[6] != null) {
			((WoDeFragment) fragments[6]).getMessage();
		}
	}

	public LinkedList<BbxSkillEntity> getmSkillList() {
		return mSkillList;
	}

	public void setmSkillList(LinkedList<BbxSkillEntity> mSkillList) {
		this.mSkillList = mSkillList;
	}
}
