/*
 * Drives the shipping step for an order: the seller can enter a courier name and tracking number,
 * a description of up to 150 characters, and up to three photos, then posts everything to the
 * server. Photos live in the static list Bimp.tempSelectBitmap, which the grid adapter, the album
 * and gallery screens and the camera callback all read or extend; onDestroy empties it. onCreate
 * expects an int "position" extra and a parcelable "skillOrderDesc", and must run hidePullScroll,
 * setupViews and initViews after setContentView, in that order. A successful reply is saved to the
 * local database, and back() returns position and the server status to the caller.
 */
package com.jh.dhb.activity.bbx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.org.dhb.frame.widget.ContainsEmojiEditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.activity.photo.AlbumActivity;
import com.jh.dhb.activity.photo.GalleryActivity;
import com.jh.dhb.activity.photo.adapter.GridAdapter;
import com.jh.dhb.activity.utils.ChoosePhotoPopWindow;
import com.jh.dhb.entity.nearby.SendGoodsMsg;
import com.jh.dhb.entity.nearby.SkillOrderDescEntity;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.king.photo.util.Bimp;
import com.king.photo.util.FileUtils;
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
import java.util.List;

import org.json.JSONObject;

/**
 * 订单发货
 *
 */
public class SendGoodsAct extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code passed to the camera intent and matched again in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0x000001;

	/**
	 * Result extra keys that back() fills for the calling screen.
	 */
	public static final String POSITION = "POSITION";
	public static final String STATUS = "status";
	
	private View view;
    private GridView noScrollgridview;
    private GridAdapter pAdapter;
    
    private PullToRefreshScrollView mPullRefreshScrollView;
    private Button btnBack,btnSave;
	private TextView tvOdd;
	private ContainsEmojiEditText etvCourierNumber, etvDescription, etvCourierName; //快递单号,描述,快递名称
	private LinearLayout llAddress, llCourier;
	
	private DbUtils db;
	private SharePreferenceUtil sUtil;
	private Intent intent;
	private Bundle bundle;	
	/**
	 * status holds the "status" field of the last parsed server reply, and stays null until a
	 * reply arrives.
	 */
	private String userId, status;
	/**
	 * Row index read from the starting intent and sent back unchanged, so the caller knows which
	 * order was shipped; getInt gives 0 when the key is absent.
	 */
	private int position;
	
    //添加图片按钮的图标
	public static Bitmap bimap;
	
	/**
	 * Order data from the caller; its needpost value decides whether the courier and address
	 * sections are shown and checked.
	 */
	private SkillOrderDescEntity skillOrderDesc;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root view is kept in a field because the photo chooser popup is anchored on it.
		this.view = this.getLayoutInflater().inflate(R.layout.bbx_skill_send_goods_act, null); 
		this.setContentView(view);
		sUtil = new SharePreferenceUtil(this, "login");
		db = DHBDbUtils.getDb(this);
		
		intent = this.getIntent();
		bundle = intent.getExtras();		
		position    = bundle.getInt("position");
		userId      = sUtil.getUserId();    		
		skillOrderDesc = intent.getParcelableExtra("skillOrderDesc");
		
		Res.init(this);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);		
		// Runs after setContentView because it looks up the pull-to-refresh view in this layout.
		hidePullScroll();
		
		bimap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
		// The flag stays "publish" while this screen exists; onDestroy resets it to an empty
		// string.
		PublicWay.setSysVar("albumType", "publish");
		
		setupViews();
		initViews();
	}

	/* setupViews */
	private void setupViews() {
		this.btnBack        = (Button) this.findViewById(R.id.btn_back);		
		this.btnSave		= (Button) this.findViewById(R.id.btn_save);
		
		this.etvCourierName   = (ContainsEmojiEditText) this.findViewById(R.id.courier_name);
		this.etvCourierNumber = (ContainsEmojiEditText) this.findViewById(R.id.courier_number);
		this.etvDescription   = (ContainsEmojiEditText) this.findViewById(R.id.description);
		this.tvOdd			  = (TextView) this.findViewById(R.id.tv_odd);		
		this.llCourier		  = (LinearLayout) this.findViewById(R.id.ll_courier);
		this.llAddress		  = (LinearLayout) this.findViewById(R.id.ll_address);
	}
	
	/* initViews */
	private void initViews() {
		this.btnBack.setOnClickListener(this);
		this.btnSave.setOnClickListener(this);
		
		// Only the exact string "1" shows the courier and address sections; any other value, null
		// included, hides them, and sendGoods applies the same test before checking the courier
		// fields.
		String needpost = skillOrderDesc.getNeedpost();
		if("1".equals(needpost)) {
			this.llAddress.setVisibility(View.VISIBLE);
			this.llCourier.setVisibility(View.VISIBLE);
		} else {
			this.llAddress.setVisibility(View.GONE);
			this.llCourier.setVisibility(View.GONE);
		}
		// text change字符监听
		this.etvDescription.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				if(cs != null) {
					String s = cs.toString();
					// The counter turns red above 150, the same limit sendGoods enforces.
					if(s.length()>150){
						tvOdd.setTextColor(Color.RED);
					}else{
						tvOdd.setTextColor(getResources().getColor(R.color.text_color_black_27));
					}
					// The counter shows the current length against the limit, e.g. a 12-character
					// text gives "12/150".
					tvOdd.setText(s.length()+"/150");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		pAdapter = new GridAdapter(this);
		// The grid is filled from the shared photo list here and filled again in onResume, so
		// photos chosen in other screens appear when this one returns.
		pAdapter.update();
		noScrollgridview.setAdapter(pAdapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(noScrollgridview.getWindowToken(), 0);

				// A tap on the cell whose index equals the photo count hits the cell after the
				// last photo, which opens the chooser. With two photos, cells 0 and 1 open the
				// gallery and cell 2 opens the popup.
				if (position == Bimp.tempSelectBitmap.size()) {
					Log.i("ddddddd", "----------");
					ChoosePhotoPopWindow popWindow =new ChoosePhotoPopWindow(SendGoodsAct.this,view);
					popWindow.show();
					popWindow.setmOnPopItemClickListener(onPopClick);
				} else {
					Intent intent = new Intent(SendGoodsAct.this, GalleryActivity.class);
					// The gallery gets the tapped photo's index under "ID".
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	/*  PopupWindow 选择拍照或从相册选择 */
	ChoosePhotoPopWindow.OnPopItemClickListener onPopClick = new ChoosePhotoPopWindow.OnPopItemClickListener() {
		@Override
		public void onItemClick(int type) {
			switch (type) {
			case ChoosePhotoPopWindow.TAKE_PHOTO:
				takePhoto(); //相机拍照
				break;
			case ChoosePhotoPopWindow.ALBUM:
				album();
				break;
			default:
				break;
			}
		}
	};
	
	/** 相册 */
	private void album() {
		Intent intent = new Intent(this, AlbumActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
	}

	/** 拍照 */
	private void takePhoto() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);

	}

	/** 回调结果处理 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:

			// 拍照上传
			if (Bimp.tempSelectBitmap.size() < 3 && resultCode == RESULT_OK) {
				String fileName = String.valueOf(System.currentTimeMillis());
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				FileUtils.saveBitmap(bm, fileName);

				// _sendGoods uploads the file found at this path, so the path must name the file
				// that saveBitmap wrote.
				String SDPATH = Environment.getExternalStorageDirectory() + "/DHB/Photo/";

				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bm);
				takePhoto.setImagePath(SDPATH + fileName + ".JPEG");
				Bimp.tempSelectBitmap.add(takePhoto);
			}
			break;
		}
	}

	/** 清空图片缓存 */
	@Override
	protected void onDestroy() {
		// Emptying the static list and max keeps these photos from showing up the next time a
		// photo screen opens.
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
		PublicWay.setSysVar("albumType", "");
		super.onDestroy();
	}
	
	/** 刷新图片列表 */
	@Override
	protected void onResume() {
		pAdapter.update();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			back();
			break;
			
		case R.id.btn_save:
			// A DbException thrown by sendGoods is only logged, and the screen stays open.
			try {
				sendGoods();
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	/**
	 * Checks run in a fixed order and the first one that fails shows a warning and stops. When
	 * needpost is "1", the courier name must be present and at most 10 characters, and the
	 * tracking number must be present and at most 50. After that, a photo or a description is
	 * required, and a description may not exceed 150 characters. For example, one photo with a
	 * 151-character description passes the first of these checks and fails the second.
	 */
	public void sendGoods() throws DbException {
		String couriernumber = etvCourierNumber.getText().toString();
		String description   = etvDescription.getText().toString();
		String couriername 	 = etvCourierName.getText().toString();
		String needPost      = skillOrderDesc.getNeedpost();
		
		if("1".equals(needPost)) {
			if(Utils.isEmpty(couriername)) {
				SweetAlertDialog sDialog = new SweetAlertDialog(SendGoodsAct.this, SweetAlertDialog.WARNING_TYPE);
				sDialog.setCanceledOnTouchOutside(true);
				sDialog.setTitleText("快递名称必填！");
				sDialog.show();
				sDialog.showCancelButton(false);
				return;
			}
			if(couriername.length()>10) {
				SweetAlertDialog sDialog = new SweetAlertDialog(SendGoodsAct.this, SweetAlertDialog.WARNING_TYPE);
				sDialog.setCanceledOnTouchOutside(true);
				sDialog.setTitleText("快递名称不能超过10个字！");
				sDialog.show();
				sDialog.showCancelButton(false);
				return;
			}
			if(Utils.isEmpty(couriernumber)) {
				SweetAlertDialog sDialog = new SweetAlertDialog(SendGoodsAct.this, SweetAlertDialog.WARNING_TYPE);
				sDialog.setCanceledOnTouchOutside(true);
				sDialog.setTitleText("快递单号必填！");
				sDialog.show();
				sDialog.showCancelButton(false);
				return;
			}
			if(couriernumber.length()>50) {
				SweetAlertDialog sDialog = new SweetAlertDialog(SendGoodsAct.this, SweetAlertDialog.WARNING_TYPE);
				sDialog.setCanceledOnTouchOutside(true);
				sDialog.setTitleText("快递单号不能超过50个字！");
				sDialog.show();
				sDialog.showCancelButton(false);
				return;
			}
		}
		
		// The else-if chain means a warning here ends the method, with no return needed.
		if(Bimp.tempSelectBitmap.size()<=0 && Utils.isEmpty(description)) {
			SweetAlertDialog sDialog = new SweetAlertDialog(SendGoodsAct.this, SweetAlertDialog.WARNING_TYPE);
			sDialog.setCanceledOnTouchOutside(true);
			sDialog.setTitleText("请至少填写文字描述或者图片描述其一！");
			sDialog.show();
			sDialog.showCancelButton(false);			
		} else if(Utils.isNotEmpty(description) && description.length()>150) {
			SweetAlertDialog sDialog = new SweetAlertDialog(SendGoodsAct.this, SweetAlertDialog.WARNING_TYPE);
			sDialog.setCanceledOnTouchOutside(true);
			sDialog.setTitleText("描述不能超过150个字！");
			sDialog.show();
			sDialog.showCancelButton(false);
		}
		else {
			final SendGoodsMsg sendGoodsMsg = new SendGoodsMsg(couriernumber,description);
			// The courier name is set even when the courier section is hidden, in which case it is
			// whatever the field holds, normally empty.
			sendGoodsMsg.setCouriername(couriername);
			SweetAlertDialog sDialog = new SweetAlertDialog(SendGoodsAct.this, SweetAlertDialog.WARNING_TYPE);
			sDialog.setCanceledOnTouchOutside(true);
			sDialog.setTitleText("确认发货吗？");
			sDialog.show();
			// Nothing is sent until the user confirms; the dialog is dismissed before the request
			// starts.
			sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();	
					_sendGoods(sendGoodsMsg);
				}
			});			
		}
	}
	
	/*************************************以下为服务器交互部分*********************************************/

	SweetAlertDialog pDialog;

	/**
	 * Sends one POST with a 10-second timeout, caching disabled and no retries. The order id, user
	 * id and JSON form of the message go in the query string, and the photos go in the body. A
	 * progress dialog that cannot be cancelled stays up until the callback turns it into a success
	 * or error dialog.
	 */
	public void _sendGoods(final SendGoodsMsg sendGoodsMsg) {
		String jsonString = JSON.toJSONString(sendGoodsMsg);
		HttpUtils hu = new HttpUtils(10 * 1000);
		hu.configCurrentHttpCacheExpiry(0);
		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "sendGoods");
		params.addQueryStringParameter("jsonString", jsonString);
		params.addQueryStringParameter("orderid", skillOrderDesc.getOrderid());
		params.addQueryStringParameter("opcustomerid", userId);
		// 图片上传
		List<ImageItem> imageList = Bimp.tempSelectBitmap;

		for (int j = 0; j < imageList.size(); j++) {
			ImageItem imageItem = imageList.get(j);
			String imagePath = imageItem.getImagePath();
			File imgFile = new File(imagePath);
			// Parts are named by list order starting at 1, so three photos are sent as file1,
			// file2 and file3.
			params.addBodyParameter("file" + (j + 1), imgFile);
		}
		String baseUrl = this.getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/skillorder.ered";
		// pDialog is a field so the anonymous callback can change the same dialog's text and type.
		pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		pDialog.setTitleText("请稍候...");
		pDialog.show();
		pDialog.setCancelable(false);
		hu.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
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
					JSONObject jo = new JSONObject(result);
					Boolean success         = jo.getBoolean("success");
					String msg = jo.getString("msg");
					// status is stored before success is checked, so back() also returns the
					// status of a rejected request.
					status     = jo.getString("status");
					if(success){
						// Server image URLs, goods id and creation time are copied into the
						// message before it is saved, so the stored row carries the server's
						// values.
						sendGoodsMsg.setImageurl1(jo.getString("imageurl1"));
						sendGoodsMsg.setImageurl2(jo.getString("imageurl2"));
						sendGoodsMsg.setImageurl3(jo.getString("imageurl3"));
						sendGoodsMsg.setTimageurl1(jo.getString("timageurl1"));
						sendGoodsMsg.setTimageurl2(jo.getString("timageurl2"));
						sendGoodsMsg.setTimageurl3(jo.getString("timageurl3"));
						sendGoodsMsg.setGoodsid(jo.getString("goodsid"));
						sendGoodsMsg.setCreatetime(jo.getString("createtime"));
						db.save(sendGoodsMsg);

						pDialog.setTitleText("发货成功")
						.setConfirmText("确定")
						.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								back();
							}
						}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								back();
							}
						}).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
						// The screen closes by itself after 1.5 seconds; tapping either dialog
						// button closes it sooner through the same back().
						mBackHandler.postDelayed(mBackRunnable, 1500);
					} else {
						pDialog.setTitleText("发货失败")
						.setContentText(msg)
						.setConfirmText("确定")
						.changeAlertType(SweetAlertDialog.ERROR_TYPE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// After a network failure the dialog can be dismissed by touching outside it, and
				// the form stays as it was so the user can retry.
				pDialog.setTitleText("发货失败")
				.setContentText("网络连接失败！")
				.setConfirmText("确定")
				.changeAlertType(SweetAlertDialog.ERROR_TYPE);
				pDialog.setCanceledOnTouchOutside(true);
			}
		});
	}
	
	/**
	 * Sets every pull label at both the top and the bottom to an empty string, so pulling the
	 * scroll view shows no prompt text.
	 */
	private void hidePullScroll() {
		//上下拉效果		
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        //下拉提示
		ILoadingLayout startLabels = mPullRefreshScrollView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(""); // 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(""); // 刷新时
		startLabels.setReleaseLabel(""); // 下来达到一定距离时，显示的提示
		
		//上拉提示
		ILoadingLayout endLabels = mPullRefreshScrollView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(""); // 刚上拉时，显示的提示
		endLabels.setRefreshingLabel(""); // 刷新时
		endLabels.setReleaseLabel(""); // 上拉达到一定距离时，显示的提示
		
	}
	
	/**
	 * Always reports RESULT_OK with the row position and the latest status, even when the user
	 * leaves before shipping, in which case status is null.
	 */
	private void back() {
		Intent intent = new Intent();
		intent.putExtra(POSITION, position);
		intent.putExtra(STATUS, status);
		setResult(Activity.RESULT_OK, intent);
		this.finish();
		// The transition is set right after finish so it applies to this screen's exit.
		overridePendingTransition(R.animator.slide_left_in, R.animator.slide_right_out);
	}
	
	/**
	 * The handler is created on the main thread with the activity, so the delayed back() runs on
	 * the UI thread.
	 */
	Handler mBackHandler = new Handler();
	Runnable mBackRunnable = new Runnable() {
		@Override
		public void run() {
			back();
		}
	};
}
