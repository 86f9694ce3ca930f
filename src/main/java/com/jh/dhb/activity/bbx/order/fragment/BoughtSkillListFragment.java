/*
 * Shows the current user's bought skill orders in a pull-to-refresh list backed by a local
 * database cache that is synced with the server. On creation and on pull-down, the largest cached
 * order id and the ids of cached orders in status 1 to 5 are sent to the server. handleHttpData
 * saves new orders and status changes into the database, and the visible list is then rebuilt from
 * the database, never straight from the reply. Pull-up reads the database again with a limit one
 * page larger. Row buttons map the order's status to cancel, refund, cancel-refund, delete or
 * receive actions, each sending a GET to the same endpoint and writing the returned status back
 * through refreshList.
 */
package com.jh.dhb.activity.bbx.order.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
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
import com.jh.dhb.activity.bbx.ReceiveGoodsAct;
import com.jh.dhb.activity.bbx.order.BoughtSkillAct;
import com.jh.dhb.activity.bbx.order.Navigator;
import com.jh.dhb.activity.bbx.order.adapter.BoughtSkillAdapter;
import com.jh.dhb.activity.bbx.order.adapter.BoughtSkillAdapter.OnItemClickListener;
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
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BoughtSkillListFragment extends BaseTransitionFragment {

    /**
     * Request code for the receive-goods screen started by receiveGoods; onActivityResult matches
     * it before applying the returned status to a row.
     */
    public static final int RECEIVE_GOODS = 1;

    private String TAG = getClass().getSimpleName();

    private View view;

    // 上拉刷新下拉加载视图
    private PullToRefreshRecyclerView mPtrRecyclerView;

    private RecyclerView mRecyclerView;

    private BoughtSkillAdapter mAdapter;

    /**
     * Rows shown by the adapter. It is handed to the adapter once in setUpView and afterwards only
     * changed in place with clear, addAll or remove, each change followed by notifyDataSetChanged.
     */
    private LinkedList<SkillOrderDescEntity> mListDatas = new LinkedList<>();

    private SharePreferenceUtil sUtil;

    private String userId;

    /**
     * Page size: every database read asks for a whole multiple of this many rows, always starting
     * from offset 0.
     */
    private int pSize = 20;

    /**
     * Number of pages currently shown. A read asks for pSize * (index + 1) rows, one page more
     * than shown; with index 0 the first read asks for 20 rows, with index 1 a pull-up asks for
     * 40.
     */
    private int index = 0;

    private DbUtils db;

    /**
     * Loading dialog used only by getDataFromServer while it waits for the sync reply.
     */
    private Dialog dialog;

    /**
     * Progress dialog of the latest order action. Each action assigns a new one, turns it into a
     * success or error dialog when the reply arrives, and mBackRunnable dismisses whichever one
     * this field holds at that time.
     */
    SweetAlertDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bbx_bought_skill_list_fragment, container, false);
        // sUtil, db and userId are set before setUpView, initView and getDataFromServer run,
        // because all three read them.
        sUtil = new SharePreferenceUtil(getActivity(), "login");
        db = DHBDbUtils.getDb(getActivity());
        userId = sUtil.getUserId();

        setUpView();
        initView();

        // 从服务器获取购买的技能订单
        try {
            // The first sync may throw a DbException while reading the cache for its query
            // parameters; it is only logged, so the view is still returned.
            getDataFromServer();
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

        return view;
    }

    private void setUpView() {
        mPtrRecyclerView = (PullToRefreshRecyclerView) view.findViewById(R.id.bought_skill_list);
        // Mode.BOTH turns on both the pull-down header and the pull-up footer; each one has its
        // own handler in initView.
        mPtrRecyclerView.setMode(Mode.BOTH);
        // The adapter is given the shared mListDatas, so later in-place changes to that list are
        // what it draws.
        mAdapter = new BoughtSkillAdapter(mListDatas, getActivity());
        mRecyclerView = mPtrRecyclerView.getRefreshableView();
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void initView() {
        // Routes a tap by the id of the child view inside the row that was tapped; long clicks
        // fall through and do nothing.
        mAdapter.setOnItemClickListener(new OnItemClickListener<SkillOrderDescEntity>() {
            @Override
            public void onItemClick(View view, View parentVeiw, SkillOrderDescEntity item, int position,
                    boolean isLongClick) {
                if (!isLongClick) {
                    switch (view.getId()) {
                        case R.id.ll_detail:
                            // Opens the order detail with a shared transition from the tapped row,
                            // passing the list so the detail can be tied back to it.
                            Navigator.launchDetail(BoughtSkillAct.of(getActivity()), parentVeiw,item,
                                    mRecyclerView);
                            break;

                        case R.id.begin_chat:
                            beginChat(item);
                            break;

                        case R.id.btn_refuse:
                            onRefuseBtnClick(item, position);
                            break;

                        case R.id.btn_confirm:
                            onConfirmBtnClick(item, position);
                            break;

                        default:
                            break;
                    }
                }

            }

        });

        mPtrRecyclerView.setMode(Mode.BOTH);
        // The proxy for (true, false) covers only the top header and the one for (false, true)
        // covers only the bottom footer, so each gets its own set of labels.
        ILoadingLayout startLabels = mPtrRecyclerView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("不要停...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("就快出来了...");// 刷新时
        startLabels.setReleaseLabel("放开我...");// 下拉达到一定距离时，显示的提示
        ILoadingLayout endLabels = mPtrRecyclerView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("继续拉...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("马上就出来...");// 刷新时
        endLabels.setReleaseLabel("松手...");// 上拉达到一定距离时，显示的提示
        mPtrRecyclerView.setOnRefreshListener(new OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // The current date and time become the last-updated text before the work starts,
                // so the user sees when this pull began.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down syncs with the server on a background thread and then rebuilds the
                // list from the first page.
                new GetDataTaskPullFromTop().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-up does not touch the network; it only reads one more page from the
                // database.
                new GetDataTaskPullFromButtom().execute();

            }
        });

    }

    @Override
    public boolean onBeforeBack() {
        return super.onBeforeBack();
    }

    /**
     * 点击确认/确认收货按钮
     *
     * @param skillOrderDesc
     * @param position
     */
    private void onConfirmBtnClick(final SkillOrderDescEntity skillOrderDesc, int position) {
        String status = skillOrderDesc.getStatus();
        SweetAlertDialog sDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
        sDialog.setCanceledOnTouchOutside(true);
        if (status.equals(String.valueOf(8)) || status.equals(String.valueOf(9))
                || status.equals(String.valueOf(7))) {
            sDialog.setTitleText("确认删除吗？");
            sDialog.show();
            sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                }
            });

        }
        // 状态3：确认收货
        if (status.equals(String.valueOf(3))) {
            // Status 3 asks for no confirmation here; the receive screen handles the rest and
            // reports back through onActivityResult.
            receiveGoods(skillOrderDesc, position);
        }
    }

    private void onRefuseBtnClick(final SkillOrderDescEntity skillOrderDesc, final int position) {
        // Each status value matches at most one of the branches below, so at most one dialog is
        // shown. Status 1 cancels, 2 and 3 refund, 4 cancels the refund, and 6 to 9 delete; for 5
        // or any other value the dialog is built but never shown.
        String status = skillOrderDesc.getStatus();
        SweetAlertDialog sDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
        sDialog.setCanceledOnTouchOutside(true);
        // 状态1：取消订单
        if (status.equals(String.valueOf(1))) {
            sDialog.setTitleText("确认取消吗？");
            sDialog.show();
            sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // The confirm dialog is closed before the request so that the request's own
                    // progress dialog takes its place.
                    sweetAlertDialog.dismiss();
                    cancelOrder(skillOrderDesc);
                }
            });

        }
        // 状态2、3：申请退款
        if (status.equals(String.valueOf(2)) || status.equals(String.valueOf(3))) {
            sDialog.setTitleText("确认申请退款吗？");
            sDialog.show();
            sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    refundOrder(skillOrderDesc);
                }
            });

        }
        // 已申请退款，取消退款
        if (status.equals(String.valueOf(4))) {
            sDialog.setTitleText("确认取消退款吗？");
            sDialog.show();
            sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                    cancelRefundOrder(skillOrderDesc);
                }
            });

        }
        // 状态6、7、8、9：删除订单
        if (status.equals(String.valueOf(8)) || status.equals(String.valueOf(9))
                || status.equals(String.valueOf(7)) || status.equals(String.valueOf(6))) {
            sDialog.setTitleText("确认删除吗？");
            sDialog.show();
            sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    // position is the row index captured when the button was tapped; deleteOrder
                    // later uses it to remove that row from mListDatas.
                    deleteOrder(skillOrderDesc, position);
                }
            });

        }
    }

    /**
     * 取消技能订单到服务器
     *
     * @param skillOrderDesc
     */
    private void cancelOrder(final SkillOrderDescEntity skillOrderDesc) {
        // 10 s timeout and no retries, so a failed request reaches onFailure at once; the cache
        // expiry is also 10 s for this GET.
        HttpUtils hu = new HttpUtils(10000);
        hu.configCurrentHttpCacheExpiry(10000);
        hu.configRequestRetryCount(0);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("reqCode", "cancelOrder");
        params.addQueryStringParameter("orderid", skillOrderDesc.getOrderid());
        // Status 8 is sent with the cancel request. The status actually stored comes back in the
        // reply's status field and is the one applied to the row.
        params.addQueryStringParameter("status", String.valueOf(8));
        params.addQueryStringParameter("opcustomerid", userId);
        String baseUrl = getResources().getString(R.string.server_url);
        String url = baseUrl + "/mobile/skillorder.ered";
        // The progress dialog cannot be closed by the user until a reply or failure turns it into
        // a result dialog.
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText("请稍候...");
        pDialog.show();
        pDialog.setCancelable(false);
        hu.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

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
                    JSONObject jo = JSON.parseObject(result);
                    Boolean success = jo.getBoolean("success");
                    String msg = jo.getString("msg");
                    // On success the dialog closes itself after 2 s through mBackRunnable; on a
                    // refused request it stays open and shows the server's msg.
                    if (success) {
                        pDialog.setTitleText("取消成功").setConfirmText("确定")
                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                        mBackHandler.postDelayed(mBackRunnable, 2000);
                    } else {
                        pDialog.setTitleText("取消失败").setContentText(msg).setConfirmText("确定")
                                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    }
                    // This runs for both outcomes and writes the status reported by the server
                    // into the row and the cache, so the list follows the server even when the
                    // action was refused. If parsing throws, the catch below ends the handler
                    // without touching the row.
                    refreshList(skillOrderDesc, jo.getString("status"));

                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure leaves the order unchanged, and the error dialog may be closed
                // by touching outside it.
                pDialog.setTitleText("取消失败").setContentText("网络连接失败！").setConfirmText("确定")
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                pDialog.setCanceledOnTouchOutside(true);
            }
        });
    }

    /**
     * 申请退款到服务器
     *
     * @param skillOrderDesc
     */
    private void refundOrder(final SkillOrderDescEntity skillOrderDesc) {
        HttpUtils hu = new HttpUtils(10000);
        hu.configCurrentHttpCacheExpiry(10000);
        hu.configRequestRetryCount(0);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("reqCode", "refundOrder");
        params.addQueryStringParameter("orderid", skillOrderDesc.getOrderid());
        // The refund request sends status 4 and, like cancelOrder, applies whatever status the
        // reply returns.
        params.addQueryStringParameter("status", String.valueOf(4));
        params.addQueryStringParameter("opcustomerid", userId);
        String baseUrl = getResources().getString(R.string.server_url);
        String url = baseUrl + "/mobile/skillorder.ered";
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText("请稍候...");
        pDialog.show();
        pDialog.setCancelable(false);
        hu.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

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
                    JSONObject jo = JSON.parseObject(result);
                    Boolean success = jo.getBoolean("success");
                    String msg = jo.getString("msg");
                    if (success) {
                        pDialog.setTitleText("申请成功").setConfirmText("确定")
                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                        mBackHandler.postDelayed(mBackRunnable, 2000);
                    } else {
                        pDialog.setTitleText("申请失败").setContentText(msg).setConfirmText("确定")
                                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    }
                    // As in cancelOrder, the reply's status is applied whether or not the refund
                    // was accepted.
                    refreshList(skillOrderDesc, jo.getString("status"));

                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                pDialog.setTitleText("申请失败").setContentText("网络连接失败！").setConfirmText("确定")
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                pDialog.setCanceledOnTouchOutside(true);
            }
        });
    }

    /**
     * 取消退款申请到服务器
     *
     * @param skillOrderDesc
     */
    private void cancelRefundOrder(final SkillOrderDescEntity skillOrderDesc) {
        HttpUtils hu = new HttpUtils(10000);
        hu.configCurrentHttpCacheExpiry(10000);
        hu.configRequestRetryCount(0);
        RequestParams params = new RequestParams();
        // Only reqCode tells this request apart from refundOrder, since both send status 4 for the
        // same order and user.
        params.addQueryStringParameter("reqCode", "cancelRefundOrder");
        params.addQueryStringParameter("orderid", skillOrderDesc.getOrderid());
        params.addQueryStringParameter("status", String.valueOf(4));
        params.addQueryStringParameter("opcustomerid", userId);
        String baseUrl = getResources().getString(R.string.server_url);
        String url = baseUrl + "/mobile/skillorder.ered";
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText("请稍候...");
        pDialog.show();
        pDialog.setCancelable(false);
        hu.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try{
                    String result = responseInfo.result;
                    JSONObject jo = JSON.parseObject(result);
                    Boolean success = jo.getBoolean("success");
                    String msg = jo.getString("msg");
                    if(success){
                        pDialog.setTitleText("操作成功").setConfirmText("确定")
                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        String status = jo.getString("status");
                        mBackHandler.postDelayed(mBackRunnable, 2000);
                    }else{
                        pDialog.setTitleText("操作失败").setContentText(msg).setConfirmText("确定")
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    }
                    // The status written back is the one in the reply, read again here after the
                    // success check.
                    refreshList(skillOrderDesc, jo.getString("status"));

                }catch(Exception e){

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                pDialog.setTitleText("操作失败").setContentText("网络连接失败！").setConfirmText("确定")
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                pDialog.setCanceledOnTouchOutside(true);
            }
        });
    }

    private void receiveGoods(SkillOrderDescEntity skillOrderDesc, int position) {
        // The row position and the order are passed to ReceiveGoodsAct, and onActivityResult reads
        // a position back to find the row to update.
        Intent intent = new Intent(getActivity(), ReceiveGoodsAct.class);
        Bundle bundle = new Bundle();
        bundle.putString("windowTitle", "确认收货");
        bundle.putInt("position", position);
        bundle.putParcelable("skillOrderDesc", skillOrderDesc);
        intent.putExtras(bundle);
        // Started for a result so that the outcome comes back under RECEIVE_GOODS; the slide
        // animation is set right after the start.
        startActivityForResult(intent, RECEIVE_GOODS);
        getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
    }

    /**
     * 删除订单
     *
     * @param skillOrderDesc
     * @param position
     */
    private void deleteOrder(final SkillOrderDescEntity skillOrderDesc, final int position) {
        HttpUtils hu = new HttpUtils(10000);
        // Cache expiry here is 1 s, shorter than the 10 s used by the other order actions.
        hu.configCurrentHttpCacheExpiry(1000);
        hu.configRequestRetryCount(0);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("reqCode", "deleteOrder");
        params.addQueryStringParameter("orderid", skillOrderDesc.getOrderid());
        params.addQueryStringParameter("buyisdelete", "1");// 表示买方删除订单
        String baseUrl = getResources().getString(R.string.server_url);
        String url = baseUrl + "/mobile/skillorder.ered";

        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText("请稍候...");
        pDialog.show();
        pDialog.setCancelable(false);
        hu.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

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
                    JSONObject jo = JSON.parseObject(result);
                    Boolean success = jo.getBoolean("success");
                    String msg = jo.getString("msg");
                    if (success == true) {
                        pDialog.setTitleText("删除成功！").setConfirmText("确定")
                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        // The row leaves the list and the cache only after the server reports
                        // success; on a refused request both stay as they were.
                        mListDatas.remove(position);
                        mAdapter.notifyDataSetChanged();
                        db.delete(skillOrderDesc);
                        mBackHandler.postDelayed(mBackRunnable, 2000);
                    } else {
                        pDialog.setTitleText("操作失败").setContentText(msg).setConfirmText("确定")
                                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                pDialog.setTitleText("操作失败").setContentText("网络连接失败！").setConfirmText("确定")
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                pDialog.setCanceledOnTouchOutside(true);
            }
        });
    }

    /**
     * Main-thread handler used only to run mBackRunnable 2 s after an order action succeeds.
     */
    Handler mBackHandler = new Handler();
    Runnable mBackRunnable = new Runnable() {
        @Override
        public void run() {
            // Dismisses whatever dialog pDialog refers to when it runs, which is the latest
            // action's dialog.
            pDialog.dismiss();
        }
    };

    /**
     * 刷新列表
     *
     * @param skillOrderDesc
     * @param status
     */
    private void refreshList(SkillOrderDescEntity skillOrderDesc, String status) {
        try {
            // The entity passed in is changed in place and the adapter is told to redraw; only the
            // status column of its cached copy is written back.
            skillOrderDesc.setStatus(status);
            mAdapter.notifyDataSetChanged();
            db.update(skillOrderDesc, "status");
        } catch (DbException e) {
            // A failed database write is only logged, and the new status stays on the row in
            // memory.
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * 从服务器获取购买的技能订单
     *
     * @throws DbException
     */
    public void getDataFromServer() throws DbException {
        // An empty message is passed, so the dialog shows no text of its own.
        dialog = DialogFactory.creatRequestDialog(getActivity(), "");
        // The loading dialog cannot be closed by touching outside it. It is dismissed in both
        // callbacks.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // orderIds lists the cached orders in status 1 to 5, and maxorderid is the largest cached
        // order id; both are empty strings when the cache holds no matching rows for this user.
        String orderIds = getOrderIds();
        String maxorderid = getMaxOrderId();
        // 5 s timeout and 1 s cache expiry; unlike the order actions, no retry count is set here.
        HttpUtils hu = new HttpUtils(5000);
        hu.configCurrentHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("maxorderid", maxorderid);
        params.addQueryStringParameter("orderids", orderIds);
        params.addQueryStringParameter("buycustomerid", userId);
        params.addQueryStringParameter("reqCode", "queryBoughtSkillDatas");
        String baseUrl = getResources().getString(R.string.server_url);
        String url = baseUrl + "/mobile/skillorder.ered";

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
                    JSONObject jo = JSON.parseObject(result);
                    Boolean success = jo.getBoolean("success");
                    // A reply without success leaves the cache unchanged, but the list below is
                    // still reloaded from it.
                    if (success) {
                        handleHttpData(jo);
                    }
                } catch (Exception e) {
                } finally {
                    // Closing the dialog in finally means it closes even when parsing or saving
                    // the reply throws.
                    dialog.dismiss();
                }

                // This runs after the dialog is dismissed, and both when the sync worked and when the
                // response could not be parsed. The list therefore always shows cached rows.
                getDataFromDb();
                mAdapter.notifyDataSetChanged();
                mPtrRecyclerView.onRefreshComplete();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                // The toast is skipped once the fragment is detached, when getActivity() returns
                // null.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络连接失败！", Toast.LENGTH_SHORT).show();
                }
                // On a network failure the list still shows what the cache already held.
                getDataFromDb();
                mAdapter.notifyDataSetChanged();
                mPtrRecyclerView.onRefreshComplete();
            }
        });
    }

    /**
     * 获取当前数据库中最大的orderid
     *
     * @return
     * @throws DbException
     */
    private String getMaxOrderId() throws DbException {
        String maxorderid = "";
        // orderBy with true sorts descending, so findFirst returns the row with the highest
        // orderid among the orders stored for this user.
        SkillOrderDescEntity maxOrder = db.findFirst(Selector.from(SkillOrderDescEntity.class)
                .where("createuserid", "=", userId).and("buycustomerid", "=", userId)
                .orderBy("orderid", true));
        // Stays an empty string when the user has no cached orders.
        if (Utils.isNotEmpty(maxOrder)) {
            maxorderid = maxOrder.getOrderid();
        }
        return maxorderid;
    }

    /**
     * 获取当前正在交易中的order,即状态为1、2、3、4、5的订单
     *
     * @return
     * @throws DbException
     */
    private String getOrderIds() throws DbException {
        String orderIds = "";
        // Only orders still in status 1 to 5 are collected, and their ids are sent to the server.
        List<SkillOrderDescEntity> tmpList = db.findAll(Selector.from(SkillOrderDescEntity.class)
                .where(" createuserid ", "=", userId).and("buycustomerid", "=", userId)
                .and("status", "in", new int[] {
                        1, 2, 3, 4, 5
                })
                );
        if (Utils.isNotEmpty(tmpList)) {
            for (int i = 0; i < tmpList.size(); i++) {
                // Each id is followed by a comma; cached ids 5 and 7 build "5,7," here.
                orderIds = orderIds + tmpList.get(i).getOrderid() + ",";
            }
            // Only reached when at least one id was appended, so the string ends in a comma and
            // cutting one character gives "5,7".
            orderIds = orderIds.substring(0, orderIds.length() - 1);
            return orderIds;
        } else {
            // With no orders in status 1 to 5 the empty string is sent.
            return orderIds;
        }
    }

    /**
     * 从数据库中从第一行起重新读取到下一页为止
     */
    private void getDataFromDb() {
        try {
            // Rows are read again from the first one, so a deleted order or a changed status
            // cannot skip or repeat rows. This filter and sort must match GetDataTaskPullFromButtom
            // exactly: status ascending, then orderid descending.
            List<SkillOrderDescEntity> tempList = db.findAll(Selector.from(SkillOrderDescEntity.class)
                    .where("createuserid", "=", userId).and("buycustomerid", "=", userId)
                    .orderBy("status", false).orderBy("orderid", true).limit(pSize * (index + 1)).offset(0));
            // An empty result keeps the current rows and index. pull-from-top clears the list
            // first, so after it an empty cache leaves the list empty.
            if (Utils.isNotEmpty(tempList)) {
                mListDatas.clear();
                // After the copy, index becomes the number of pages read, rounded up: 20 rows give
                // (20 + 19) / 20 = 1, 35 rows give 54 / 20 = 2, 0 rows never get here.
                mListDatas.addAll(tempList);
                // 改变index
                index = (tempList.size() + pSize - 1) / pSize;
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * 处理服务器返回的jsonObject数据
     */
    private void handleHttpData(JSONObject jo) throws DbException {
        // 处理新技能订单
        JSONArray ja = jo.getJSONArray("newSkillOrderList");
        // The server's new orders are saved whole, replacing any cached row with the same key.
        if (Utils.isNotEmpty(ja)) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject skillOrderJo = (JSONObject)ja.get(i);
                SkillOrderDescEntity skillOrder = AliJsonHelper.parseJavaObject(
                        skillOrderJo.toJSONString(), SkillOrderDescEntity.class);
                // createuserid is set to userId because every query in this class filters on it;
                // without it the saved order would never be listed.
                skillOrder.setCreateuserid(userId);
                db.saveOrUpdate(skillOrder);
            }
        }

        // 刷新旧技能订单
        JSONArray oldOrderList = jo.getJSONArray("oldSkillOrderList");
        // For orders the server already knew about, only the status column is updated in the
        // cache; their other fields are not written.
        if (Utils.isNotEmpty(oldOrderList)) {
            for (int i = 0; i < oldOrderList.size(); i++) {
                JSONObject skillOrderJo = (JSONObject)oldOrderList.get(i);
                SkillOrderDescEntity skillOrder = AliJsonHelper.parseJavaObject(
                        skillOrderJo.toJSONString(), SkillOrderDescEntity.class);
                db.update(skillOrder, "status");
            }
        }
    }

    /**
     * 点击聊天
     *
     * @param skillOrderDesc
     */
    public void beginChat(SkillOrderDescEntity skillOrderDesc) {
        // Any exception while starting the chat is caught and ignored, and the user stays on this
        // list.
        try {
            // ChatUtil builds a chat record for the seller's id, name and photo using the local
            // database, and that record is passed to the chat screen with zero new messages.
            ChatingsInfo chatingInfo = ChatUtil.beginChat(skillOrderDesc.getSalecustomerid(),
                    skillOrderDesc.getBbxname(), skillOrderDesc.getSaleheadphotourl(), db,
                    sUtil.getUserId());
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
        // Only RESULT_OK results are handled here; every result, handled or not, is still passed
        // to super below.
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                case RECEIVE_GOODS:
                    int position = data.getIntExtra("POSITION", 0);
                    String status = data.getStringExtra("status");
                    // A missing or empty status leaves the row unchanged.
                    if (Utils.isNotEmpty(status)) {
                        refreshList(mListDatas.get(position), status);
                    }
                    break;

                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private class GetDataTaskPullFromButtom extends
            AsyncTask<Void, Void, List<SkillOrderDescEntity>> {
        @Override
        protected List<SkillOrderDescEntity> doInBackground(Void... params) {
            // Starts empty so that a failed read returns an empty list, which onPostExecute treats
            // as no change.
            List<SkillOrderDescEntity> pullUpList = new ArrayList<SkillOrderDescEntity>();
            try {
                // The 1 s sleep runs on the background thread and delays the reload by at least a
                // second.
                Thread.sleep(1000);
                // index is read on the background thread but only changed in onPostExecute on the
                // main thread.
                // 从数据库中获取数据
                pullUpList = db.findAll(Selector.from(SkillOrderDescEntity.class)
                        .where("createuserid", "=", userId).and("buycustomerid", "=", userId)
                        .orderBy("status", false).orderBy("orderid", true).limit(pSize * (index + 1))
                        .offset(0));
            } catch (Exception e) {
                // The exception is printed and the empty list is returned, so the current rows
                // stay as they are.
                e.printStackTrace();
            }

            return pullUpList;
        }

        @Override
        protected void onPostExecute(List<SkillOrderDescEntity> orderList) {

            // With an empty result the rows and index stay as they were, but the footer is still
            // closed below.
            if (Utils.isNotEmpty(orderList)) {
                mListDatas.clear();
                mListDatas.addAll(orderList);
                // 改变全局的index
                index = (orderList.size() + pSize - 1) / pSize;
            }

            // The example from getDataFromDb applies here too: 40 requested rows with only 35 in
            // the cache give index 2, and the next pull asks for 60.
            mAdapter.notifyDataSetChanged();
            // Call onRefreshComplete when the list has been refreshed.
            mPtrRecyclerView.onRefreshComplete();
            super.onPostExecute(orderList);
        }
    }

    private class GetDataTaskPullFromTop extends
            AsyncTask<Void, Void, List<SkillOrderDescEntity>> {
        @Override
        protected List<SkillOrderDescEntity> doInBackground(Void... params) {
            // 从服务器同步最新的技能订单到数据库
            List<SkillOrderDescEntity> pullUpList = new ArrayList<SkillOrderDescEntity>();
            try {
                // The sleep happens off the main thread, before the cache is read for the query
                // parameters.
                Thread.sleep(1000);
                String orderIds = getOrderIds();
                String maxorderid = getMaxOrderId();

                HttpUtils hu = new HttpUtils(10000);
                hu.configCurrentHttpCacheExpiry(3000);
                RequestParams reqParams = new RequestParams();
                reqParams.addQueryStringParameter("buycustomerid", userId);
                reqParams.addQueryStringParameter("maxorderid", maxorderid);
                reqParams.addQueryStringParameter("orderids", orderIds);
                reqParams.addQueryStringParameter("reqCode", "queryBoughtSkillDatas");
                String baseUrl = getResources().getString(R.string.server_url);
                String url = baseUrl + "/mobile/skillorder.ered";

                // sendSync blocks this background thread until the reply arrives, so the merge
                // below runs before onPostExecute.
                ResponseStream responseStream = hu.sendSync(HttpRequest.HttpMethod.GET, url, reqParams);
                String result = responseStream.readString();
                JSONObject jo = JSON.parseObject(result);
                // Any exception, including a network failure or an unreadable reply, is swallowed
                // by the catch below, and onPostExecute still rebuilds the list from the cache.
                handleHttpData(jo);
            } catch (Exception e) {
            }
            // Always the empty list; onPostExecute ignores it.
            return pullUpList;
        }

        @Override
        protected void onPostExecute(List<SkillOrderDescEntity> orderList) {
            // A pull from the top throws away the loaded pages and rebuilds from the first page.
            // index must return to 0 before getDataFromDb computes its limit, and the list is
            // cleared so the rows are not added twice.
            index = 0;
            mListDatas.clear();
            // With index 0 this read asks for pSize rows, so the list comes back as just the first
            // page of the cache.
            getDataFromDb();
            mAdapter.notifyDataSetChanged();
            // Closes the pull-down header whether or not the sync or the read worked.
            mPtrRecyclerView.onRefreshComplete();
            super.onPostExecute(orderList);
        }
    }

}
