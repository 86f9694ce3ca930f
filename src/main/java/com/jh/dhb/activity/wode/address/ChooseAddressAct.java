/*
 * Shows the current user's saved addresses from the local xUtils database in a pull-to-refresh
 * list and hands the one the user picks back to the caller. onCreate loads the rows for the user
 * id kept in the "login" preferences, builds the list with AddressAdapter, then wires the buttons.
 * onResume reloads the rows every time the screen comes back, so an address added through
 * AddressAct shows up. confirm reads the adapter's selected index against addressItemList, so both
 * must hold the same list; it returns the address id and formatted text with RESULT_OK, while back
 * returns RESULT_CANCELED.
 */
package com.jh.dhb.activity.wode.address;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.activity.utils.DividerItemDecoration;
import com.jh.dhb.activity.wode.address.adapter.AddressAdapter;
import com.jh.dhb.activity.wode.myprofile.AddressAct;
import com.jh.dhb.entity.AddressInfo;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Description:这个activity是用来选择地址
 */
public class ChooseAddressAct extends BaseActivity implements View.OnClickListener{

	private LinearLayout llAddAddress;
	/**
	 * Handed to the adapter and indexed by its mSelectedItem; initData replaces the reference
	 * rather than filling it, so every reload must be followed by updateListView.
	 */
	private List<AddressInfo> addressItemList;
	private Button btnBack,btnConfirm;
	private AddressAdapter mAdapter;
	private PullToRefreshRecyclerView mPtrRecyclerView;
	private RecyclerView mRecyclerView;
	/**
	 * Result extra keys the caller reads after RESULT_OK.
	 */
	public static final String ADDRESS_ID = "ADDRESS_ID";
	public static final String ADDRESS_DETAIL = "ADDRESS_DETAIL";
	// 数据库
	private DbUtils db;
	private String userId;
	private SharePreferenceUtil sUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_choose_address_act);
		sUtil = new SharePreferenceUtil(this, "login");
		// Fallback list kept if the query in initData throws.
		addressItemList = new LinkedList<>();
		// 打开数据库
		db = DHBDbUtils.getDb(this);
		userId = sUtil.getUserId();
		// initData must run before setUpView, because the adapter is built from the list it loads.
		initData();
		setUpView();
		initView();
	}

	private void setUpView() {
		mPtrRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.address_list);
		mAdapter = new AddressAdapter(ChooseAddressAct.this, addressItemList);
		mRecyclerView = mPtrRecyclerView.getRefreshableView();
		mRecyclerView.setAdapter(mAdapter);
		LinearLayoutManager manager = new LinearLayoutManager(ChooseAddressAct.this,LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(manager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mPtrRecyclerView.setMode(PullToRefreshBase.Mode.BOTH);
		mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
		btnBack = (Button) findViewById(R.id.btn_back);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		llAddAddress = (LinearLayout) findViewById(R.id.add_address);
	}

	private void initView() {
		btnBack.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		llAddAddress.setOnClickListener(this);
		ILoadingLayout startLabels = mPtrRecyclerView .getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("");
		startLabels.setRefreshingLabel("");
		startLabels.setReleaseLabel("");
		ILoadingLayout endLabels = mPtrRecyclerView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("");
		endLabels.setRefreshingLabel("");
		endLabels.setReleaseLabel("");
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		try {
			addressItemList = db.findAll(Selector.from(AddressInfo.class).where("userId", "=", userId));
			// With no saved rows, a single placeholder row with an empty address id is shown;
			// confirm treats that empty id as no choice.
			if(Utils.isEmpty(addressItemList)){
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
		// Reloads on every resume, including the first one after onCreate and the return from
		// AddressAct, which is opened with startActivity and gives back no result.
		initData();
		mAdapter.updateListView(addressItemList);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.btn_back:
			back();
			break;
			case R.id.add_address:
				openAddAddress();
				break;
			case R.id.btn_confirm:
				confirm();
				break;
			default:
				break;
		}
	}

	private void back() {
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
		overridePendingTransition(R.animator.slide_left_in,R.animator.slide_right_out);
	}

	public void openAddAddress() {
			Intent intent = new Intent(ChooseAddressAct.this , AddressAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("model", AddressAct.MODEL_ADD);
			intent.putExtras(bundle);
			startActivity(intent);
		overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
	}

	private void confirm() {
		// mSelectedItem is -1 when nothing is picked; otherwise it is a position in
		// addressItemList.
		int index = mAdapter.mSelectedItem;
		if(index != -1){
			AddressInfo temp = addressItemList.get(mAdapter.mSelectedItem);
			// Picking the placeholder row ends here, since its address id is empty, and the screen
			// stays open.
			if(Utils.isEmpty(temp.getAddressId())){
				Toast.makeText(this, "请选择地址！", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent();
				intent.putExtra(ADDRESS_ID, temp.getAddressId());
				intent.putExtra(ADDRESS_DETAIL,temp.formatAddress());
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.animator.slide_left_in,R.animator.slide_right_out);
			}
		}else {
			Toast.makeText(this, "请选择地址！", Toast.LENGTH_SHORT).show();
		}

	}

}
