/*
 * Edits one stored skill record. onCreate loads the entity for the "skillid" extra from the local
 * xUtils database and fills the form with it. The user can attach photos through the static list
 * Bimp.tempSelectBitmap, which the grid adapter, the camera result and the upload all share.
 * Saving checks the fields in a fixed order, then posts the entity as JSON along with the photo
 * files; on a success reply it updates the local row and closes. Deleting posts the id and removes
 * the local row on success. onDestroy resets the shared photo list and the album variable.
 */
package com.jh.dhb.activity.wode.bbx;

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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import base.org.dhb.frame.widget.ContainsEmojiEditText;
import base.org.dhb.frame.widget.checkbox.SmoothCheckBox;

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
import com.jh.dhb.activity.wode.myassets.RechargeAct;
import com.jh.dhb.entity.nearby.BbxSkillEntity;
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
import com.lidroid.xutils.db.sqlite.Selector;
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
 * 编辑技能信息
 */
public class EditSkillAct extends BaseActivity implements View.OnClickListener {
	private Button btnBack, btnSave, btnDeleteSkill;
	private ContainsEmojiEditText etvSkillTitle, etvSkillDetail, etvSkillPriceSuffix;
	private EditText etvSkillPrice;
	private TextView etvOdd;
	/**
	 * These two boxes act as a yes/no pair. The listeners in initViews uncheck one when the other
	 * is checked, and saveSkill reads only scbNeedPost.
	 */
	private SmoothCheckBox scbNeedPost, scbNeedPostFasle;
	/**
	 * Kept so back() can return the same intent as the result.
	 */
	private Intent intent;
	private Bundle bundle;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private String userId;
	private SharePreferenceUtil sUtil;
	/**
	 * Set only to the success dialog of a save or delete, so onDestroy can dismiss it if the
	 * screen closes while it is still showing.
	 */
	private SweetAlertDialog sDialog;
	private DbUtils db;
	private GridView noScrollgridview;
	private GridAdapter pAdapter;
	/**
	 * Decoded in onCreate from the add-picture drawable.
	 */
	public static Bitmap bimap;
	/**
	 * Request code for the camera intent; onActivityResult matches on it.
	 */
	private static final int TAKE_PICTURE = 1;
	/**
	 * Inflated add-skill layout that is handed to ChoosePhotoPopWindow when the add cell is
	 * tapped.
	 */
	private View view;
	/**
	 * Row loaded in initData. It must exist, because initViews reads it without a null check, and
	 * saveSkill and _deleteSkill take its skillid and customerid from it.
	 */
	private BbxSkillEntity bbxSkillEntity;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_bbx_edit_skill_act);
		sUtil = new SharePreferenceUtil(this, "login");
		db = DHBDbUtils.getDb(this);
		
		intent = getIntent();
		bundle = intent.getExtras();
		userId = sUtil.getUserId();
		// The launching intent must carry extras with "skillid"; otherwise bundle is null and this
		// call fails.
		String skillid=bundle.getString("skillid");
		// 默认不弹出软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		hidePullScroll();
		Res.init(this);
		bimap = BitmapFactory
				.decodeResource(
						getResources(),
						R.drawable.icon_addpic_unfocused);
		// Marks the album as being in "publish" mode for this screen; onDestroy sets it back to
		// "".
		PublicWay.setSysVar("albumType", "publish");
		// The order matters: initData must fill bbxSkillEntity and setupViews must bind the views
		// before initViews reads both.
		initData(skillid);
		setupViews();
		initViews();
		
	}

	/**
	 * 获取数据
	 */
	private void initData(String skillid) {
		try {
			// Returns the first row whose skillid equals the extra, or null. A DbException is only
			// logged, which also leaves the field null.
			bbxSkillEntity = db.findFirst(Selector.from(BbxSkillEntity.class).where("skillid", "=", skillid));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void setupViews() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnDeleteSkill = (Button) findViewById(R.id.btn_delete_skill);
		etvSkillTitle = (ContainsEmojiEditText) findViewById(R.id.skill_title);
		etvSkillDetail = (ContainsEmojiEditText) findViewById(R.id.skill_detail);
		etvSkillPrice = (EditText) findViewById(R.id.skill_price);
		etvSkillPriceSuffix=(ContainsEmojiEditText) findViewById(R.id.skill_price_suffix);
		scbNeedPost = (SmoothCheckBox) findViewById(R.id.scb_need_post);
		scbNeedPostFasle = (SmoothCheckBox) findViewById(R.id.scb_need_post_false);
		etvOdd = (TextView) findViewById(R.id.tv_odd);
		// Inflated with no parent, so it is not added to this screen's hierarchy.
		view = getLayoutInflater().inflate(R.layout.wode_bbx_add_skill_act, null);
	}

	private void initViews() {
		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnDeleteSkill.setOnClickListener(this);
		
		String skillDetail=bbxSkillEntity.getSkilldetail();
		etvSkillTitle.setText(bbxSkillEntity.getSkilltitle());
		etvSkillDetail.setText(skillDetail);
		etvSkillPrice.setText(bbxSkillEntity.getSkillprice());
		
		// The counter is set only for a non-empty stored detail; otherwise the layout's own text
		// stays until the detail watcher first fires.
		if (Utils.isNotEmpty(skillDetail)){
			etvOdd.setText(String.valueOf(skillDetail.length())+"/150");;
		}
		
		bbxSkillEntity.getNeedpost();
		// The constant goes first so a null needpost value does not throw. Any value other than
		// "1", including null, checks the "no" box.
		if ("1".equals(bbxSkillEntity.getNeedpost())){
			scbNeedPost.setChecked(true, true);
		}else{
			scbNeedPostFasle.setChecked(true, true);
		}
		etvSkillPriceSuffix.setText(bbxSkillEntity.getSkillpricesuffix());
		
		
		// Checking one box silently unchecks the other; unchecking does not check the other box.
		// Both can end up unchecked, and saveSkill then sends "0".
		scbNeedPost.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
				if (isChecked){
					scbNeedPostFasle.setChecked(false, false);
				}
			}
		});
		
		scbNeedPostFasle.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
				if (isChecked){
					scbNeedPost.setChecked(false, false);
				}
			}
		});

		// 限制输入长度
		etvSkillPrice.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// Caps the price at five characters. For example, pasting "123456" resets the text
				// to "12345" with the cursor at 5. That setText fires this method again with
				// length 5, which passes without another cut.
				if (Utils.isNotEmpty(cs)) {
					String s = cs.toString();
					if (s.length() > 5) {
						etvSkillPrice.setText(s.subSequence(0, 5));
						etvSkillPrice.setSelection(5);
						Toast.makeText(EditSkillAct.this, "土豪，你够了！", Toast.LENGTH_SHORT).show();
					}
				}

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		etvSkillDetail.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// Text over 150 characters is not cut here; the counter only turns red, and
				// saveSkill rejects it.
				if (cs != null) {
					String s = cs.toString();
					// For example, 151 characters shows "151/150" in red, and 150 shows "150/150"
					// in the normal color.
					if (s.length() > 150) {
						etvOdd.setTextColor(Color.RED);
					} else {
						etvOdd.setTextColor(getResources().getColor(
								R.color.text_color_black_27));
					}
					etvOdd.setText(String.valueOf(s.length()) + "/150");
				}

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter shows the shared Bimp.tempSelectBitmap list. update() runs here and again in
		// onResume so photos added on other screens appear when the user returns.
		pAdapter = new GridAdapter(this);
		pAdapter.update();
		noScrollgridview.setAdapter(pAdapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Hides the keyboard before opening a popup or another screen, so it does not stay
				// over them.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						noScrollgridview.getWindowToken(), 0);
				// A position equal to the list size, one past the last photo, opens the photo
				// source chooser. For example, with two photos, tapping position 2 opens the
				// chooser, and positions 0 or 1 open GalleryActivity with that index as "ID".
				if (arg2 == Bimp.tempSelectBitmap.size()) {
					Log.i("ddddddd", "----------");
					ChoosePhotoPopWindow popWindow = new ChoosePhotoPopWindow(
							EditSkillAct.this, view);
					popWindow.show();
					// The click listener is attached after show(); a click can only come from the
					// shown window, so it is set in time.
					popWindow.setmOnPopItemClickListener(onPopClick);
				}else { 
					Intent intent = new Intent(EditSkillAct.this,
							GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", arg2);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Blanks the pull, refreshing and release labels of both the top and the bottom loading
	 * layouts, so a pull gesture on the scroll view shows no text.
	 */
	private void hidePullScroll() {
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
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
	
	/**
	 * Opens the album with an empty bundle. The grid is refreshed by onResume when this screen
	 * comes back.
	 */
	private void album() {
		Intent intent = new Intent(EditSkillAct.this, AlbumActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_translate_in,
				R.anim.activity_translate_out);
	}

	/**
	 * No output URI is given, so the camera result carries only a small bitmap in the "data"
	 * extra, which onActivityResult reads.
	 */
	private void takePhoto() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// Adds the photo only when fewer than three are held and the camera returned
			// RESULT_OK. A cancelled capture or a fourth photo is dropped.
			if (Bimp.tempSelectBitmap.size() < 3 && resultCode == RESULT_OK) {

				// The current time in milliseconds names the saved file, so consecutive captures
				// get distinct names.
				String fileName = String.valueOf(System.currentTimeMillis());
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				FileUtils.saveBitmap(bm, fileName);

				// _saveSkill later opens this path as a File for upload, so it has to name the
				// file that saveBitmap wrote.
				String SDPATH = Environment.getExternalStorageDirectory()
						+ "/DHB/Photo/" + fileName + ".JPEG";
				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bm);
				takePhoto.setImagePath(SDPATH);
				Bimp.tempSelectBitmap.add(takePhoto);
			}
			break;

		default:
			break;
		}
	}
	
	

	@Override
	protected void onDestroy() {
		if (sDialog != null && sDialog.isShowing()) {
			sDialog.dismiss();
		}
		// Bimp.tempSelectBitmap and Bimp.max are static, so they are cleared here to keep this
		// screen's photos from showing up on the next screen that uses them.
		Bimp.tempSelectBitmap.clear();
		Bimp.max=0;
		PublicWay.setSysVar("albumType","");
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Refreshes the grid each time the screen resumes, including after returning from the
		// album or gallery.
		pAdapter.update();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_save:
			// A DbException thrown by saveSkill is only logged, and the screen stays open.
			try {
				saveSkill();
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_delete_skill:
			deleteSkill();
			break;
		default:
			break;
		}
	}

	
	/**
	 * 跳转充值界面
	 */
	public void doRecharge() {
		// Opens RechargeAct with a "windowTitle" extra and a slide-in transition.
		Intent intent = new Intent(EditSkillAct.this,
				RechargeAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("windowTitle", "设置");
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.animator.slide_right_in,
				R.animator.slide_left_out);
	}
	

	/**
	 * 1：判断非空
	 * 2：保存技能
	 * @throws DbException 
	 */
	public void saveSkill() throws DbException {
		// The checks run in order, and only the first failing one shows a warning. The title must
		// be non-empty and at most 15 characters, the detail non-empty and at most 150, the price
		// non-empty, and the suffix non-empty and at most 8.
		String skillTitle = etvSkillTitle.getText().toString();//技能标题
		String skillDetail = etvSkillDetail.getText().toString();//技能详情
		String skillPrice = etvSkillPrice.getText().toString();//技能价格
		String skillPriceSuffix=etvSkillPriceSuffix.getText().toString();//价格后缀
		String needPost="0";//是否需要邮递
		if (scbNeedPost.isChecked()){
			needPost="1";
		}
		/****************判断非空****************/
		if (Utils.isEmpty(skillTitle)) {
			SweetAlertDialog sDialog = initDialog();
			sDialog.setTitleText("请填写技能标题!");
			sDialog.show();
			sDialog.showCancelButton(false);
		} else if (skillTitle.length() > 15) {
			SweetAlertDialog sDialog = initDialog();
			sDialog.setTitleText("标题不能超过10个字!");
			sDialog.show();
			sDialog.showCancelButton(false);
		} else if (Utils.isEmpty(skillDetail)) {
			SweetAlertDialog sDialog = initDialog();
			sDialog.setTitleText("技能描述不能为空！");
			sDialog.show();
			sDialog.showCancelButton(false);
		} else if (skillDetail.length() > 150) {
			SweetAlertDialog sDialog = initDialog();
			sDialog.setTitleText("技能描述不能超过150字！");
			sDialog.show();
			sDialog.showCancelButton(false);
		} else if (Utils.isEmpty(skillPrice)){
			SweetAlertDialog sDialog = initDialog();
			sDialog.setTitleText("请填写技能价格!");
			sDialog.show();
			sDialog.showCancelButton(false);
		} else if (Utils.isEmpty(skillPriceSuffix)){
			SweetAlertDialog sDialog = initDialog();
			sDialog.setTitleText("请填写价格后缀！");
			sDialog.show();
			sDialog.showCancelButton(false);
		} else if (skillPriceSuffix.length() > 8) {
			SweetAlertDialog sDialog = initDialog();
			sDialog.setTitleText("请填写价格后缀不能超过8个字！");
			sDialog.show();
			sDialog.showCancelButton(false);
		}else {
			// A fresh entity is built from the form with "1" as the fourth constructor argument,
			// creator and customer set to the logged-in user, and isprof set to "0".
			BbxSkillEntity bbxSkillEntity=new BbxSkillEntity(skillTitle, skillPrice, skillPriceSuffix, String.valueOf(1));
			bbxSkillEntity.setSkilldetail(skillDetail);
			bbxSkillEntity.setCreateuserid(userId);
			bbxSkillEntity.setCustomerid(userId);
			bbxSkillEntity.setIsprof("0");
			bbxSkillEntity.setNeedpost(needPost);
			// Copies the loaded row's id so the server request and the later db.update target the
			// same record.
			bbxSkillEntity.setSkillid(this.bbxSkillEntity.getSkillid());//添加skillid，供更新数据库使用
			_saveSkill(bbxSkillEntity);
		}
	}

	/**
	 * 保存技能
	 * @param bbxSkillEntity
	 */
	public void _saveSkill(final BbxSkillEntity bbxSkillEntity){
		// The whole entity travels as a JSON query parameter. Each held photo becomes a body part
		// named "file1", "file2" and so on; for example, two photos send file1 and file2.
		String jsonString=JSON.toJSONString(bbxSkillEntity);
		// Uses a 10000 timeout, no cache and zero retries, so each save is sent once without a
		// cached reply.
		HttpUtils hu = new HttpUtils(10000);
		hu.configCurrentHttpCacheExpiry(0L);
		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "updateSkill");
		params.addQueryStringParameter("jsonString", jsonString);
		
		List<ImageItem> imageList = Bimp.tempSelectBitmap;
		for (int i = 0; i < imageList.size(); i++) {
			ImageItem imageItem = imageList.get(i);
			String imagePath = imageItem.getImagePath();
			File imgFile = new File(imagePath);
			params.addBodyParameter("file" + (i + 1), imgFile);
		}
		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/bbxskill.ered";
		// One non-cancelable progress dialog is created and later changed in place into the
		// success or error dialog.
		final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("请稍候...");
		pDialog.show();
		pDialog.setCancelable(false);
		hu.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject jo = new JSONObject(result);
					// getBoolean and getString throw when a key is missing. So a reply without
					// these keys, or a success reply without all six image keys, ends in the
					// "未知错误" branch.
					Boolean success = jo.getBoolean("success");
					String msg = jo.getString("msg");
					if (success) {
						String imageurl1=jo.getString("imageurl1");
						String imageurl2=jo.getString("imageurl2");
						String imageurl3=jo.getString("imageurl3");
						String timageurl1=jo.getString("timageurl1");
						String timageurl2=jo.getString("timageurl2");
						String timageurl3=jo.getString("timageurl3");
						String column1="",column2="",column3="",column4="",column5="",column6="";
						// The image columns are named for the update only when the server returned
						// a non-empty first image URL; otherwise the six column names stay "".
						if (Utils.isNotEmpty(imageurl1)) {
							bbxSkillEntity.setImageurl1(imageurl1);
							bbxSkillEntity.setImageurl2(imageurl2);
							bbxSkillEntity.setImageurl3(imageurl3);
							bbxSkillEntity.setTimageurl1(timageurl1);
							bbxSkillEntity.setTimageurl2(timageurl2);
							bbxSkillEntity.setTimageurl3(timageurl3);
							column1="imageurl1";column2="imageurl2";column3="imageurl3";column4="timageurl1";column5="timageurl2";column6="timageurl3";
						}
						// Writes only the listed columns of the local row with this skillid, so
						// fields not listed keep their stored values.
						db.update(bbxSkillEntity, "skilltitle","skilldetail","skillprice","skilltype","needpost","skillpricesuffix",column1,column2,column3,column4,column5,column6);
						pDialog.setTitleText("保存成功")
								.setConfirmText("确定")
								.setCancelClickListener(
										new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(
													SweetAlertDialog sweetAlertDialog) {
												back();
											}
										})
								.setConfirmClickListener(
										new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(
													SweetAlertDialog sweetAlertDialog) {
												back();
											}
										})
								.changeAlertType(
										SweetAlertDialog.SUCCESS_TYPE);
						sDialog = pDialog;
						// Closes the screen after 1.5 seconds even if the user never taps the
						// dialog.
						mBackHandler.postDelayed(mBackRunnable, 1500);
					} else {
						pDialog.setTitleText("保存失败")
								.setContentText(msg)
								.setConfirmText("确定")
								.changeAlertType(SweetAlertDialog.ERROR_TYPE);
					}
				} catch (Exception e) {
					pDialog.setTitleText("保存失败")
							.setContentText("未知错误")
							.setConfirmText("确定")
							.changeAlertType(SweetAlertDialog.ERROR_TYPE);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pDialog.setTitleText("保存失败")
						.setContentText("网络连接失败！")
						.setConfirmText("确定")
						.changeAlertType(SweetAlertDialog.ERROR_TYPE);
				// After a network failure the error dialog can be closed by tapping outside it.
				// The progress dialog was made non-cancelable at the start.
				pDialog.setCanceledOnTouchOutside(true);
			}
		});
	}
	
	
	
	/**
	 * 删除技能
	 */
	private void deleteSkill() {
		// Asks for confirmation first; only the confirm button leads to _deleteSkill, and tapping
		// outside just closes the dialog.
		SweetAlertDialog sDialog = new SweetAlertDialog(EditSkillAct.this,
				SweetAlertDialog.WARNING_TYPE);
		sDialog.setCanceledOnTouchOutside(true);
		sDialog.setTitleText("确认删除吗？");
		sDialog.setContentText("删除后数据无法恢复！");
		sDialog.show();
		sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
				_deleteSkill();
			}
		});
	}

	private void _deleteSkill() {
		HttpUtils hu = new HttpUtils(10000);
		hu.configCurrentHttpCacheExpiry(0L);
		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "deleteSkill");
		// Both ids come from the loaded entity, not from the form.
		params.addQueryStringParameter("skillid", bbxSkillEntity.getSkillid());
		params.addQueryStringParameter("customerid", bbxSkillEntity.getCustomerid());
		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/bbxskill.ered";
		final SweetAlertDialog pDialog = new SweetAlertDialog(EditSkillAct.this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("请稍后...");
		pDialog.show();
		pDialog.setCancelable(false);
		hu.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject jo = new JSONObject(result);
					Boolean success = jo.getBoolean("success");
					String msg = jo.getString("msg");
					if (success) {
						// The local row is removed only after the server reports success, so a
						// failed request leaves it in place.
						db.delete(bbxSkillEntity);
						pDialog.setTitleText("删除成功")
								.setConfirmText("确定")
								.setCancelClickListener(
										new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(
													SweetAlertDialog sweetAlertDialog) {
												back();
											}
										})
								.setConfirmClickListener(
										new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(
													SweetAlertDialog sweetAlertDialog) {
												back();
											}
										})
								.changeAlertType(
										SweetAlertDialog.SUCCESS_TYPE);
						sDialog = pDialog;
						// As with saving, the screen closes on its own after 1.5 seconds.
						mBackHandler.postDelayed(mBackRunnable, 1500);
					} else {
						pDialog.setTitleText("删除失败")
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
				pDialog.setTitleText("删除失败")
						.setContentText("网络连接失败！")
						.setConfirmText("确定")
						.changeAlertType(SweetAlertDialog.ERROR_TYPE);
				pDialog.setCanceledOnTouchOutside(true);
			}
		});
	}


	/**
	 * Each failed check builds a new warning dialog that can be closed by tapping outside it.
	 */
	private SweetAlertDialog initDialog() {
		SweetAlertDialog sDialog = new SweetAlertDialog(this);
		sDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
		sDialog.setCanceledOnTouchOutside(true);
		return sDialog;
	}

	/**
	 * 返回
	 */
	private void back() {
		// Returns RESULT_OK with the launching intent on every exit path, whether back button,
		// save or delete.
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.animator.slide_left_in,
				R.animator.slide_right_out);
	}

	/**
	 * 选择图片
	 */
	ChoosePhotoPopWindow.OnPopItemClickListener onPopClick = new ChoosePhotoPopWindow.OnPopItemClickListener() {
		@Override
		public void onItemClick(int index) {
			// Maps the chooser's items to the camera or the album.
			switch (index) {
			// Other indexes do nothing.
			case ChoosePhotoPopWindow.TAKE_PHOTO:
				takePhoto();
				break;
			case ChoosePhotoPopWindow.ALBUM:
				album();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created when the activity is constructed on the main thread, so mBackRunnable runs on the UI
	 * thread, where back() can finish the activity.
	 */
	Handler mBackHandler = new Handler();
	Runnable mBackRunnable = new Runnable() {
		@Override
		public void run() {
			back();
		}
	};
	
}
