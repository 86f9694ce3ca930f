/*
 * Keeps a local database copy of the current user's sold orders and shows it in a pull-to-refresh
 * list. Opening the screen shows a blocking loading dialog and syncs with the server. Every sync,
 * whether it succeeds or fails, ends in reload, which clears the list, rereads from the database
 * and dismisses that dialog. Row buttons first ask for confirmation, then send a single request
 * and report the outcome through pDialog. After a successful action the changed status or the
 * deletion is written both to the row and to the database.
 */
package com.jh.dhb.activity.bbx.order.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jh.dhb.R;
import com.jh.dhb.activity.base.BaseTransitionFragment;
import com.jh.dhb.activity.bbx.SendGoodsAct;
import com.jh.dhb.activity.bbx.order.Navigator;
import com.jh.dhb.activity.bbx.order.SoldSkillAct;
import com.jh.dhb.activity.bbx.order.adapter.SoldSkillAdapter;
import com.jh.dhb.activity.chat.FriendChatAct;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.entity.nearby.SkillOrderDescEntity;
import com.jh.dhb.utils.AliJsonHelper;
import com.jh.dhb.utils.DialogFactory;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.chatutil.ChatUtil;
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

import java.util.LinkedList;
import java.util.List;

/**
 * Lists the skill orders the current user sold, the seller's twin of BoughtSkillListFragment:
 * server data (querySoldSkillDatas) is written to the local database first, and the list is read
 * back from it page by page. The row buttons follow UtilsBbx's sale buttons: accept (1), ship (2,
 * SendGoodsAct), refuse (1), confirm the refund (4), delete (6-9).
 */
public class SoldSkillListFragment extends BaseTransitionFragment {

	/**
	 * The request code for SendGoodsAct results.
	 */
	public static final int SEND_GOODS = 1;

	/**
	 * The log tag is the runtime class name, so a subclass logs under its own name.
	 */
	private String TAG = getClass().getSimpleName();

	private View view;
	private PullToRefreshRecyclerView mPtrRecyclerView;
	private RecyclerView mRecyclerView;
	private SoldSkillAdapter mAdapter;
	/**
	 * The same list object is shared with SoldSkillAdapter, so the list is changed in place and
	 * the adapter is then notified.
	 */
	private LinkedList<SkillOrderDescEntity> mListDatas = new LinkedList<SkillOrderDescEntity>();
	private SharePreferenceUtil sUtil;
	private String userId;
	private DbUtils db;
	/**
	 * The loading dialog shown from onCreateView until the first reload.
	 */
	private Dialog dialog;
	/**
	 * The progress dialog of the latest order action. It is later turned into a success or error
	 * dialog in place.
	 */
	private SweetAlertDialog pDialog;

	/** The page size for local queries. */
	private int pSize = 20;
	/** The number of pages already shown, which is also the index of the next page to read. */
	private int index = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.bbx_sold_skill_list_fragment, container, false);
		sUtil = new SharePreferenceUtil(getActivity(), "login");
		db = DHBDbUtils.getDb(getActivity());
		// userId must be read before any request or query is made, because all of them filter on
		// it.
		userId = sUtil.getUserId();
		setUpView();
		initView();
		// The loading dialog stays up until reload dismisses it after the first sync.
		dialog = DialogFactory.creatRequestDialog(getActivity(), "");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		getDataFromServer();
		return view;
	}

	private void setUpView() {
		mPtrRecyclerView = (PullToRefreshRecyclerView) view.findViewById(R.id.sold_skill_list);
		// Pulling down syncs with the server, pulling up appends the next cached page.
		mPtrRecyclerView.setMode(Mode.BOTH);
		mAdapter = new SoldSkillAdapter(mListDatas, getActivity());
		mRecyclerView = mPtrRecyclerView.getRefreshableView();
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
	}

	private void initView() {
		mAdapter.setOnItemClickListener(new SoldSkillAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View actionView, View parentView, SkillOrderDescEntity item, int position,
					boolean isLongClick) {
				// Dispatches on the tapped view's id; taps on other views are ignored.
				switch (actionView.getId()) {
				case R.id.ll_detail:
					Navigator.launchDetail(SoldSkillAct.of(getActivity()), parentView, item, mRecyclerView);
					break;
				case R.id.begin_chat:
					beginChat(item);
					break;
				case R.id.btn_confirm:
					onConfirmBtnClick(item, position);
					break;
				case R.id.btn_refuse:
					onRefuseBtnClick(item, position);
					break;
				default:
					break;
				}
			}
		});
		// Labels for the pull-down (start) indicator. The pull-up (end) labels follow.
		ILoadingLayout startLabels = mPtrRecyclerView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("不要停...");
		startLabels.setRefreshingLabel("就快出来了...");
		startLabels.setReleaseLabel("放开我...");
		ILoadingLayout endLabels = mPtrRecyclerView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("继续拉...");
		endLabels.setRefreshingLabel("马上就出来...");
		endLabels.setReleaseLabel("松手...");
		mPtrRecyclerView.setOnRefreshListener(new OnRefreshListener2<RecyclerView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				getDataFromServer();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				// Pull-up makes no request: it rereads the database with one more page allowed.
				getDataFromDb();
				mAdapter.notifyDataSetChanged();
				mPtrRecyclerView.onRefreshComplete();
			}
		});
	}

	/**
	 * 确认按钮：1 接受订单，2 确认发货
	 */
	private void onConfirmBtnClick(final SkillOrderDescEntity skillOrderDesc, int position) {
		String status = skillOrderDesc.getStatus();
		// Status "1" is accepted by requesting status "2"; status "2" opens the shipping screen
		// instead.
		if ("1".equals(status)) {
			confirm("确认接受订单吗？", new Runnable() {
				public void run() {
					updateOrder("acceptOrder", skillOrderDesc, "2", "接单");
				}
			});
		} else if ("2".equals(status)) {
			sendGoods(skillOrderDesc, position);
		}
	}

	/**
	 * 取消按钮：1 拒绝接单，4 确认退款，6、7、8、9 删除订单
	 */
	private void onRefuseBtnClick(final SkillOrderDescEntity skillOrderDesc, final int position) {
		String status = skillOrderDesc.getStatus();
		// Refusing a status "1" order requests "9", and confirming a refund for status "4"
		// requests "7". Orders in statuses 6–9 can only be deleted, and any other status does
		// nothing.
		if ("1".equals(status)) {
			confirm("确认拒绝接单吗？", new Runnable() {
				public void run() {
					updateOrder("refuseOrder", skillOrderDesc, "9", "拒绝");
				}
			});
		} else if ("4".equals(status)) {
			confirm("确认退款吗？", new Runnable() {
				public void run() {
					updateOrder("confirmRefundOrder", skillOrderDesc, "7", "退款");
				}
			});
		} else if ("6".equals(status) || "7".equals(status) || "8".equals(status) || "9".equals(status)) {
			confirm("确认删除吗？", new Runnable() {
				public void run() {
					deleteOrder(skillOrderDesc, position);
				}
			});
		}
	}

	/**
	 * The action runs only when the confirm button is pressed. Cancelling or touching outside the
	 * dialog closes it without running the action.
	 */
	private void confirm(String title, final Runnable action) {
		SweetAlertDialog sDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
		sDialog.setCanceledOnTouchOutside(true);
		sDialog.setTitleText(title);
		sDialog.show();
		sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
				action.run();
			}
		});
	}

	/**
	 * opcustomerid names the current user as the one performing the action on the order.
	 */
	private RequestParams orderParams(String reqCode, SkillOrderDescEntity skillOrderDesc) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", reqCode);
		params.addQueryStringParameter("orderid", skillOrderDesc.getOrderid());
		params.addQueryStringParameter("opcustomerid", userId);
		return params;
	}

	private void showProgress() {
		// A new dialog is created for each action, and both callbacks then change this instance.
		pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE).setTitleText("请稍候...");
		pDialog.show();
		pDialog.setCancelable(false);
	}

	private void showFailure(String title, String msg) {
		// Turns the progress dialog into an error dialog. It has no timed dismiss, so it stays
		// open until the user closes it.
		pDialog.setTitleText(title).setContentText(msg).setConfirmText("确定")
				.changeAlertType(SweetAlertDialog.ERROR_TYPE);
		pDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Asks the server to move the order to the given status; the row then shows the status the
	 * server answers, on success and on refusal alike.
	 */
	private void updateOrder(String reqCode, final SkillOrderDescEntity skillOrderDesc, String status,
			final String action) {
		HttpUtils hu = new HttpUtils(10000);
		// A cache expiry of 0 stops a cached response from being reused for an action.
		hu.configCurrentHttpCacheExpiry(0);
		// Retries are off, so each confirmation sends a state-changing request at most once.
		hu.configRequestRetryCount(0);
		RequestParams params = orderParams(reqCode, skillOrderDesc);
		params.addQueryStringParameter("status", status);
		String url = getResources().getString(R.string.server_url) + "/mobile/skillorder.ered";
		showProgress();
		hu.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = JSON.parseObject(responseInfo.result);
					if (jo.getBoolean("success")) {
						pDialog.setTitleText(action + "成功").setConfirmText("确定")
								.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
						// Only success dismisses the dialog automatically, two seconds later.
						mBackHandler.postDelayed(mBackRunnable, 2000);
					} else {
						showFailure(action + "失败", jo.getString("msg"));
					}
					// The status from the server is applied even when success is false. If the
					// response has no status, refreshList leaves the row unchanged.
					refreshList(skillOrderDesc, jo.getString("status"));
				} catch (Exception e) {
					showFailure(action + "失败", "");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				showFailure(action + "失败", "网络连接失败！");
			}
		});
	}

	/**
	 * 删除订单（卖方）
	 */
	private void deleteOrder(final SkillOrderDescEntity skillOrderDesc, final int position) {
		HttpUtils hu = new HttpUtils(10000);
		hu.configCurrentHttpCacheExpiry(0);
		hu.configRequestRetryCount(0);
		RequestParams params = orderParams("deleteOrder", skillOrderDesc);
		params.addQueryStringParameter("saleisdelete", "1");// 表示卖方删除订单
		String url = getResources().getString(R.string.server_url) + "/mobile/skillorder.ered";
		showProgress();
		hu.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = JSON.parseObject(responseInfo.result);
					if (jo.getBoolean("success")) {
						pDialog.setTitleText("删除成功！").setConfirmText("确定")
								.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
						// Removes the order from the screen first and then from the database. If
						// the database delete throws, the catch only logs it.
						mListDatas.remove(skillOrderDesc);
						mAdapter.notifyDataSetChanged();
						db.delete(skillOrderDesc);
						mBackHandler.postDelayed(mBackRunnable, 2000);
					} else {
						showFailure("操作失败", jo.getString("msg"));
					}
				} catch (Exception e) {
					Log.d(TAG, String.valueOf(e.getMessage()));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				showFailure("操作失败", "网络连接失败！");
			}
		});
	}

	/**
	 * Opens SendGoodsAct for a result under SEND_GOODS; it answers with POSITION and status.
	 */
	private void sendGoods(SkillOrderDescEntity skillOrderDesc, int position) {
		// The position travels with the order so the result can find the row again.
		Intent intent = new Intent(getActivity(), SendGoodsAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("windowTitle", "确认发货");
		bundle.putInt("position", position);
		bundle.putParcelable("skillOrderDesc", skillOrderDesc);
		intent.putExtras(bundle);
		startActivityForResult(intent, SEND_GOODS);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}

	/**
	 * Shared by both order actions. The runnable dismisses whichever pDialog is current when it
	 * runs.
	 */
	Handler mBackHandler = new Handler();
	Runnable mBackRunnable = new Runnable() {
		@Override
		public void run() {
			pDialog.dismiss();
		}
	};

	private void refreshList(SkillOrderDescEntity skillOrderDesc, String status) {
		// An empty or missing status changes nothing.
		if (Utils.isEmpty(status)) {
			return;
		}
		try {
			skillOrderDesc.setStatus(status);
			mAdapter.notifyDataSetChanged();
			// Only the status column is written; the rest of the stored order is left unchanged.
			db.update(skillOrderDesc, "status");
		} catch (DbException e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
	}

	/**
	 * 从服务器同步卖出的技能订单到数据库，再从第一页重新读取列表
	 */
	public void getDataFromServer() {
		RequestParams params = new RequestParams();
		try {
			// Tells the server the newest order already stored and the open orders to re-check. If
			// the database throws, the remaining parameters are still sent.
			params.addQueryStringParameter("maxorderid", getMaxOrderId());
			params.addQueryStringParameter("orderids", getOrderIds());
		} catch (DbException e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		params.addQueryStringParameter("salecustomerid", userId);
		params.addQueryStringParameter("reqCode", "querySoldSkillDatas");
		// Uses a 5 s timeout and a 1 s cache window; no retry count is set here.
		HttpUtils hu = new HttpUtils(5000);
		hu.configCurrentHttpCacheExpiry(1000);
		String url = getResources().getString(R.string.server_url) + "/mobile/skillorder.ered";
		hu.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = JSON.parseObject(responseInfo.result);
					if (jo.getBoolean("success")) {
						handleHttpData(jo);
					}
				} catch (Exception e) {
					Log.d(TAG, String.valueOf(e.getMessage()));
				}
				// The list is reloaded from the database whatever the outcome, so it always shows
				// the stored data.
				reload();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() != null) {
					// getActivity() is null if the fragment has been detached by the time the
					// answer arrives.
					Toast.makeText(getActivity(), "网络连接失败！", Toast.LENGTH_SHORT).show();
				}
				reload();
			}
		});
	}

	private void reload() {
		if (dialog != null) {
			dialog.dismiss();
		}
		// Resetting index makes getDataFromDb read just the first page again.
		index = 0;
		mListDatas.clear();
		getDataFromDb();
		mAdapter.notifyDataSetChanged();
		mPtrRecyclerView.onRefreshComplete();
	}

	private Selector mySoldOrders() {
		// Both conditions must match userId. Orders are stored with createuserid set to the
		// current user, which keeps another account's stored orders out of the list.
		return Selector.from(SkillOrderDescEntity.class).where("createuserid", "=", userId)
				.and("salecustomerid", "=", userId);
	}

	/**
	 * 当前数据库中最大的orderid，没有时为空串
	 */
	private String getMaxOrderId() throws DbException {
		// Ordering by orderid with desc true makes the first row the largest one. An empty table
		// yields "".
		SkillOrderDescEntity maxOrder = db.findFirst(mySoldOrders().orderBy("orderid", true));
		return Utils.isNotEmpty(maxOrder) ? maxOrder.getOrderid() : "";
	}

	/**
	 * 正在交易中（状态1、2、3、4、5）的订单id，逗号分隔
	 */
	private String getOrderIds() throws DbException {
		StringBuilder orderIds = new StringBuilder();
		List<SkillOrderDescEntity> tmpList = db.findAll(mySoldOrders().and("status", "in", new int[] { 1, 2, 3, 4, 5 }));
		if (Utils.isNotEmpty(tmpList)) {
			for (SkillOrderDescEntity order : tmpList) {
				// The separator goes before every id except the first, for example "12,15,20".
				orderIds.append(orderIds.length() > 0 ? "," : "").append(order.getOrderid());
			}
		}
		return orderIds.toString();
	}

	/**
	 * 从数据库中从第一行起重新读取到下一页为止：状态升序，同状态按orderid降序
	 */
	private void getDataFromDb() {
		try {
			// Always rereads from row 0 up to index + 1 pages. With 45 stored orders, successive
			// calls read 20, 40 and 45 rows, setting index to 1, 2 and 3. An empty result leaves
			// the list and index untouched.
			List<SkillOrderDescEntity> tempList = db.findAll(mySoldOrders().orderBy("status", false)
					.orderBy("orderid", true).limit(pSize * (index + 1)).offset(0));
			if (Utils.isNotEmpty(tempList)) {
				mListDatas.clear();
				mListDatas.addAll(tempList);
				// Ceiling division: 45 rows with pSize 20 gives (45 + 19) / 20 = 3.
				index = (tempList.size() + pSize - 1) / pSize;
			}
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
	}

	/**
	 * 新订单存入数据库（createuserid记为当前用户，本地查询按它过滤），旧订单只更新状态
	 */
	private void handleHttpData(JSONObject jo) throws DbException {
		JSONArray ja = jo.getJSONArray("newSkillOrderList");
		if (Utils.isNotEmpty(ja)) {
			for (int i = 0; i < ja.size(); i++) {
				SkillOrderDescEntity skillOrder = AliJsonHelper.parseJavaObject(
						ja.getJSONObject(i).toJSONString(), SkillOrderDescEntity.class);
				// Stamped with the current user so that mySoldOrders finds the order later.
				skillOrder.setCreateuserid(userId);
				db.saveOrUpdate(skillOrder);
			}
		}
		JSONArray oldOrderList = jo.getJSONArray("oldSkillOrderList");
		if (Utils.isNotEmpty(oldOrderList)) {
			for (int i = 0; i < oldOrderList.size(); i++) {
				SkillOrderDescEntity skillOrder = AliJsonHelper.parseJavaObject(
						oldOrderList.getJSONObject(i).toJSONString(), SkillOrderDescEntity.class);
				// Existing orders only get their status column updated from the server's copy.
				db.update(skillOrder, "status");
			}
		}
	}

	/**
	 * 和买家聊天
	 */
	public void beginChat(SkillOrderDescEntity skillOrderDesc) {
		try {
			// Opens or creates the chat with the buyer. Any failure here is swallowed, so the chat
			// screen is simply not opened.
			ChatingsInfo chatingInfo = ChatUtil.beginChat(skillOrderDesc.getBuycustomerid(),
					skillOrderDesc.getBuyername(), skillOrderDesc.getBuyheadphotourl(), db, userId);
			Intent intent = new Intent(getActivity(), FriendChatAct.class);
			Bundle bundle = new Bundle();
			bundle.putInt("newMsgCount", 0);
			bundle.putParcelable("chatingInfo", chatingInfo);
			intent.putExtras(bundle);
			startActivity(intent);
			getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful SendGoodsAct result that carries data is handled.
		if (requestCode == SEND_GOODS && resultCode == getActivity().RESULT_OK && data != null) {
			int position = data.getIntExtra(SendGoodsAct.POSITION, -1);
			// The -1 default, or a position outside the list that has changed since, is ignored.
			if (position >= 0 && position < mListDatas.size()) {
				refreshList(mListDatas.get(position), data.getStringExtra(SendGoodsAct.STATUS));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
