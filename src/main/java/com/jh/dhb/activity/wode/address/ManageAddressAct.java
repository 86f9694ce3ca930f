/*
 * Lets the user set a default address and edit, add and delete saved addresses, keeping the local
 * dhb_address_info rows in step with the server. Rows for the user id from the "login" preferences
 * are loaded into addressItemList, which ManageAddressAdapter displays and whose taps it reports
 * back. Default and delete taps go through modify, which sends a GET to the server's wode.ered
 * path and changes the local database only after the JSON reply has success true. Add and edit
 * open AddressAct for a result and reload the list when it returns RESULT_OK. Leaving the screen
 * writes the default row's addressDetail into the user's row and returns it to the caller.
 */
package com.jh.dhb.activity.wode.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.activity.wode.address.adapter.ManageAddressAdapter;
import com.jh.dhb.activity.wode.myprofile.AddressAct;
import com.jh.dhb.entity.AddressInfo;
import com.jh.dhb.entity.UserInfo;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Description:这个activity是用来管理地址
 */
public class ManageAddressAct extends BaseActivity implements View.OnClickListener {

    private LinearLayout btnAdd;
    /**
     * Replaced, not refilled, by initData; adapter positions index into it, so every reload is
     * passed on through updateListView.
     */
    private List<AddressInfo> addressItemList = new ArrayList<AddressInfo>();
    private Button btnBack;
    private ManageAddressAdapter mAdapter;
    private PullToRefreshRecyclerView mPtrRecyclerView;
    private RecyclerView mRecyclerView;
    public static final String ADDRESS_ID = "ADDRESS_ID";
    public static final String ADDRESS_DETAIL = "ADDRESS_DETAIL";
    // 数据库
    private DbUtils db;
    private String userId;
    private SharePreferenceUtil sUtil;
    /**
     * Action names compared in modify; only these two lead anywhere.
     */
    private String MODEL_UPDATE = "update";
    private String MODEL_DELETE = "delete";
    /**
     * Request code shared by add and edit, so either one returning RESULT_OK reloads the list.
     */
    private final int ADD_ACT = 1;
    /**
     * Progress dialog of the delete in progress, read again by mBackRunnable after the success
     * delay.
     */
    SweetAlertDialog pDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wode_manage_address_act);
        sUtil = new SharePreferenceUtil(this, "login");
        // Fallback list kept if the query in initData throws.
        addressItemList = new LinkedList<>();
        // 打开数据库
        db = DHBDbUtils.getDb(this);
        userId = sUtil.getUserId();
        initData();
        setUpView();
        initView();
    }

    private void setUpView() {
        mPtrRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.address_list);
        mAdapter = new ManageAddressAdapter(ManageAddressAct.this, addressItemList, db);
        mRecyclerView = mPtrRecyclerView.getRefreshableView();
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(ManageAddressAct.this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mPtrRecyclerView.setMode(PullToRefreshBase.Mode.BOTH);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnAdd = (LinearLayout) findViewById(R.id.btn_add);
    }

    private void initView() {
        btnBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        ILoadingLayout startLabels = mPtrRecyclerView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("");
        startLabels.setRefreshingLabel("");
        startLabels.setReleaseLabel("");
        ILoadingLayout endLabels = mPtrRecyclerView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("");
        endLabels.setRefreshingLabel("");
        endLabels.setReleaseLabel("");
        // The radio button and the default row both set the default, the update and edit taps open
        // AddressAct in edit mode, and delete asks for confirmation first.
        mAdapter.setOnItemClickListener(new ManageAddressAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, final AddressInfo item, final int position,
                                    boolean isLongClick) {
                switch (view.getId()) {
                    // 单选按钮
                    case R.id.scb_radio:
                        modify(position, MODEL_UPDATE);
                        break;
                    case R.id.ll_update:
                        openEditAddress(AddressAct.MODEL_EDIT, item);
                        break;
                    // 点击选择框
                    case R.id.ll_default:
                        modify(position, MODEL_UPDATE);
                        break;
                    // 编辑按钮
                    case R.id.btn_edit:
                        openEditAddress(AddressAct.MODEL_EDIT, item);
                        break;
                    // 删除按钮
                    case R.id.btn_delete:
                        modify(position, MODEL_DELETE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        try {
            // Reads every address row of the current user; with none, one placeholder row with an
            // empty address id is shown, which openEditAddress ignores.
            addressItemList = db.findAll(Selector.from(AddressInfo.class).where(
                    "userId", "=", userId));
            if (Utils.isEmpty(addressItemList)) {
                addressItemList = new ArrayList<>();
                AddressInfo adress = new AddressInfo("", "", "", "没有地址数据!");
                addressItemList.add(adress);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Unlike the choosing screen, nothing is reloaded here; the list is refreshed in
        // onActivityResult instead.
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                back();
                break;
            case R.id.btn_add:
                openAddAddress(AddressAct.MODEL_ADD, null);
                break;
            default:
                break;
        }
    }

    private void back() {
        // The default address is the profile's address: it is kept in the user row and handed back.
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(userId);
        // Starts empty, so a list with no default clears the stored address; if several rows carry
        // "1", the last one in the list wins.
        userInfo.setAddressDetail("");
        for (AddressInfo addressInfo : addressItemList) {
            if ("1".equals(addressInfo.getIsdefault())) {
                userInfo.setAddressDetail(addressInfo.getAddressDetail());
            }
        }
        try {
            // Only the addressDetail column is written, so the fields left unset on this new
            // UserInfo do not overwrite the stored user row; a database error is printed and the
            // result is still returned.
            db.update(userInfo, "addressDetail");
        } catch (DbException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.putExtra(ADDRESS_DETAIL, userInfo.getAddressDetail());
        // Always RESULT_OK here, even after a failed write, with an empty string when there is no
        // default.
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.animator.slide_left_in,
                R.animator.slide_right_out);
    }

    public void openEditAddress(String model, AddressInfo addressInfo) {
        String id = addressInfo.getAddressId();
        // Rows without an id, such as the placeholder, open nothing.
        if (Utils.isNotEmpty(id)) {
            Intent intent = new Intent(ManageAddressAct.this, AddressAct.class);
            Bundle bundle = new Bundle();
            bundle.putString("model", model);
            bundle.putParcelable("addressInfo", addressInfo);
            intent.putExtras(bundle);
            startActivityForResult(intent, ADD_ACT);
            overridePendingTransition(R.anim.activity_translate_in,
                    R.anim.activity_translate_out);
        }
    }

    public void openAddAddress(String model, AddressInfo addressInfo) {
        Intent intent = new Intent(ManageAddressAct.this, AddressAct.class);
        Bundle bundle = new Bundle();
        bundle.putString("model", model);
        // onClick calls this with null, so AddressAct gets a null addressInfo extra together with
        // the add model.
        bundle.putParcelable("addressInfo", addressInfo);
        intent.putExtras(bundle);
        startActivityForResult(intent, ADD_ACT);
        overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
    }

    private void setDefault(int position) throws DbException {
        // Runs only after the server accepted the change: the adapter selection, the in-memory
        // flags and the database rows are all moved to this position.
        mAdapter.mSelectedItem = position;
        AddressInfo addressInfo = addressItemList.get(position);
        // Example: three rows with the second as default; choosing position 2 leaves the flags 0,
        // 0, 1 in memory, which matches what the two statements below write.
        for (int j = 0; j < addressItemList.size(); j++) {
            addressItemList.get(j).setIsdefault("0");
        }
        addressInfo.setIsdefault("1");
        // This statement clears isdefault on every other row of this user. It runs before the
        // second one so the chosen row is the one left at 1.
        SqlInfo sql = new SqlInfo("update dhb_address_info set isdefault = 0 where addressId != ? and userId = ?",
                addressInfo.getAddressId(), userId);
        SqlInfo sql2 = new SqlInfo("update dhb_address_info set isdefault = 1 where addressId = ?",
                addressInfo.getAddressId());
        db.execNonQuery(sql);
        db.execNonQuery(sql2);
        mAdapter.updateListView(addressItemList);
    }

    private void deleteAddress(int position) throws DbException {
        AddressInfo addressInfo = addressItemList.get(position);
        // Deletes this row by its entity, then reloads the whole list from the database instead of
        // removing one element, so deleting the last address brings back the placeholder row.
        db.delete(addressInfo);
        initData();
        mAdapter.updateListView(addressItemList);
    }

    public void modify(final int position, String model) {
        // Delete waits for the dialog's confirm button; tapping outside closes the dialog and
        // nothing is sent.
        if (model.equals(MODEL_DELETE)) {
            SweetAlertDialog sDialog = new SweetAlertDialog(this);
            sDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
            sDialog.setCanceledOnTouchOutside(true);
            sDialog.setTitleText("确认删除吗？");
            sDialog.show();
            sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    _deleteArea(position);
                }
            });
        }
        // Setting a default is sent straight away with no prompt; a model matching neither
        // constant does nothing.
        if (model.equals(MODEL_UPDATE)) {
            _updateArea(position);
        }
    }

    public void _updateArea(final int position) {
        // The position is read again inside the callback, so it must still point at the same row
        // when the reply arrives.
        AddressInfo addressInfo = addressItemList.get(position);
        // 10000 is the connection timeout in milliseconds; with no retries, one failed attempt
        // ends the request.
        HttpUtils httpUtils = new HttpUtils(10000);
        httpUtils.configCurrentHttpCacheExpiry(1000 * 5);// 设置缓存：缓存过期时间
        httpUtils.configRequestRetryCount(0);// 设置重试次数
        // 设置参数
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("reqCode", "updateAddress");
        params.addQueryStringParameter("userId", userId);
        params.addQueryStringParameter("isdefault", "1");
        params.addQueryStringParameter("addressId", addressInfo.getAddressId());
        String baseUrl = getResources().getString(R.string.server_url);
        String url = baseUrl + "/mobile/wode.ered";
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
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
                    JSONObject jsonObject = new JSONObject(result);
                    // getBoolean throws if the key is missing or not a boolean; that lands in the
                    // catch and leaves the default unchanged.
                    Boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        setDefault(position);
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

    public void _deleteArea(final int position) {
        AddressInfo addressInfo = addressItemList.get(position);
        HttpUtils httpUtils = new HttpUtils(10000);
        httpUtils.configCurrentHttpCacheExpiry(1000 * 5);// 设置缓存：缓存过期时间
        httpUtils.configRequestRetryCount(0);// 设置重试次数
        // 设置参数
        RequestParams params = new RequestParams();
        // Deletion reuses the updateAddress request with isdelete set to 1 and passes the row's
        // current default flag along.
        params.addQueryStringParameter("reqCode", "updateAddress");
        params.addQueryStringParameter("userId", userId);
        params.addQueryStringParameter("isdefault", addressInfo.getIsdefault());
        params.addQueryStringParameter("addressId", addressInfo.getAddressId());
        params.addQueryStringParameter("isdelete", "1");
        String baseUrl = getResources().getString(R.string.server_url);
        String url = baseUrl + "/mobile/wode.ered";

        // Blocking progress dialog: it cannot be cancelled, so every outcome below has to close
        // it.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("请稍候...");
        pDialog.show();
        pDialog.setCancelable(false);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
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
                    JSONObject jsonObject = new JSONObject(result);
                    Boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // A DbException from the local delete goes to the catch, which closes the
                        // dialog.
                        deleteAddress(position);
                        pDialog.setTitleText("删除成功").setConfirmText("确定").changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        // The success dialog stays up for 1500 ms and is then closed by
                        // mBackRunnable.
                        mBackHandler.postDelayed(mBackRunnable, 1500);
                    } else {
                        // A reply with success false only closes the dialog; the row stays in the
                        // list.
                        pDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                pDialog.dismiss();
            }
        });
    }

    Handler mBackHandler = new Handler();
    /**
     * Only closes the current pDialog with an animation; the screen stays open.
     */
    Runnable mBackRunnable = new Runnable() {
        @Override
        public void run() {
            pDialog.dismissWithAnimation();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Anything other than RESULT_OK, such as backing out of AddressAct, leaves the list as it
        // is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD_ACT:
                    initData();
                    mAdapter.updateListView(addressItemList);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
