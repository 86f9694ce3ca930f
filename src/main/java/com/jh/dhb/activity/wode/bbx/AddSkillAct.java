/*
 * Lets the user create a skill listing with up to three photos, a title, a description, a price
 * with a suffix and a post-needed choice, then uploads it. Selected photos live in the shared
 * static list Bimp.tempSelectBitmap: the grid shows that list, the camera result appends to it,
 * and _saveSkill uploads its files. Pressing save runs saveSkill's checks, then _saveSkill posts
 * the data and the files and, on success, stores the server-filled entity locally. back() returns
 * the saved skill's id and title to the caller. onDestroy clears the shared photo state and the
 * album mode set in onCreate.
 */
package com.jh.dhb.activity.wode.bbx;

import android.annotation.SuppressLint;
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
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class AddSkillAct extends BaseActivity implements View.OnClickListener {

	private Button btnBack;
	private Button btnSave;
	private PullToRefreshScrollView mPullRefreshScrollView;

	/**
	 * The title, detail and suffix fields use ContainsEmojiEditText; the price field is a plain
	 * EditText.
	 */
	private ContainsEmojiEditText etvSkillTitle;
	private ContainsEmojiEditText etvSkillDetail;
	private EditText etvSkillPrice;
	private ContainsEmojiEditText etvSkillPriceSuffix;
	private SmoothCheckBox scbNeedPost;
	/**
	 * Paired with scbNeedPost as two mutually exclusive choices; it starts checked, so needPost
	 * defaults to "0".
	 */
	private SmoothCheckBox scbNeedPostFasle;
	private TextView etvOdd;
	public static final String SKILL_TITLE = "SKILL_TITLE";
	public static final String SKILL_ID = "SKILL_ID";

	/**
	 * Empty until a save succeeds; back() returns these two values to the caller, so a back press
	 * before saving returns empty strings.
	 */
	private String skillTitle = "";
	private String skillId = "";

	private SharePreferenceUtil sUtil;
	private Intent intent;
	private Bundle bundle;
	private DbUtils db;
	private String userId;

	private SweetAlertDialog sDialog;

	/**
	 * A separately inflated copy of this layout, handed to ChoosePhotoPopWindow when the add-photo
	 * slot is tapped.
	 */
	private View view;
	private GridView noScrollgridview;
	private GridAdapter pAdapter;
	private static final int TAKE_PICTURE = 1;
	/**
	 * Decoded again in each onCreate from the add-picture icon and kept in a public static field.
	 */
	public static Bitmap bimap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_bbx_add_skill_act);
		sUtil = new SharePreferenceUtil(this, "login");
		db = DHBDbUtils.getDb(this);
		intent = this.getIntent();
		bundle = intent.getExtras();
		userId = sUtil.getUserId();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Needs only the content view, so it can run before setupViews.
		hidePullScroll();
		Res.init(this);
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
		// Puts the photo utilities in "publish" mode for this screen; onDestroy resets the value
		// to an empty string.
		PublicWay.setSysVar("albumType", "publish");
		setupViews();
		initViews();
	}

	private void setupViews() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnSave = (Button) findViewById(R.id.btn_save);
		etvSkillTitle = (ContainsEmojiEditText) findViewById(R.id.skill_title);
		etvSkillDetail = (ContainsEmojiEditText) findViewById(R.id.skill_detail);
		etvSkillPrice = (EditText) findViewById(R.id.skill_price);
		etvSkillPriceSuffix = (ContainsEmojiEditText) findViewById(R.id.skill_price_suffix);
		scbNeedPost = (SmoothCheckBox) findViewById(R.id.scb_need_post);
		scbNeedPostFasle = (SmoothCheckBox) findViewById(R.id.scb_need_post_false);
		etvOdd = (TextView) findViewById(R.id.tv_odd);
		view = getLayoutInflater().inflate(R.layout.wode_bbx_add_skill_act,
				null);
	}

	private void initViews() {
		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		// The second argument is passed as true here but false in the listeners below.
		scbNeedPostFasle.setChecked(true, true);

		// Checking one box unchecks the other. Unchecking does not check the other, so both can
		// end up unchecked, which saveSkill treats as needPost "0".
		scbNeedPost
				.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(SmoothCheckBox checkBox,
							boolean isChecked) {
						if (isChecked) {
							scbNeedPostFasle.setChecked(false, false);
						}
					}
				});
		scbNeedPostFasle
				.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(SmoothCheckBox checkBox,
							boolean isChecked) {
						if (isChecked) {
							scbNeedPost.setChecked(false, false);
						}
					}
				});

		etvSkillPrice.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				if (Utils.isNotEmpty(cs)) {
					String s = cs.toString();
					// Caps the price at 5 characters: typing "123456" leaves "12345" with the
					// cursor at 5. The setText call fires this watcher again, but the new text is
					// only 5 long, so it does not loop.
					if (s.length() > 5) {
						etvSkillPrice.setText(s.subSequence(0, 5));
						etvSkillPrice.setSelection(5);
						Toast.makeText(AddSkillAct.this, "土豪，你够了！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		etvSkillDetail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				if (Utils.isNotEmpty(cs)) {
					String s = cs.toString();
					// Updates the counter but lets the text exceed 150; at 151 characters it shows
					// "151/150" in red, and saveSkill rejects anything over 150.
					if (s.length() > 150) {
						etvOdd.setTextColor(Color.RED);
					} else {
						etvOdd.setTextColor(getResources().getColor(
								R.color.text_color_black_27));
					}
					etvOdd.setText(String.valueOf(s.length()) + "/150");
				} else {
					etvOdd.setTextColor(getResources().getColor(
							R.color.text_color_black_27));
					etvOdd.setText("0/150");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		pAdapter = new GridAdapter(this);
		pAdapter.update();
		noScrollgridview.setAdapter(pAdapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						noScrollgridview.getWindowToken(), 0);
				// A position equal to the number of selected images is the slot after the last
				// one: with 2 images, positions 0 and 1 open GalleryActivity at that index and
				// position 2 opens the photo chooser.
				if (position == Bimp.tempSelectBitmap.size()) {
					Log.i("ddddddd", "----------");
					ChoosePhotoPopWindow popWindow = new ChoosePhotoPopWindow(
							AddSkillAct.this, view);
					popWindow.show();
					popWindow.setmOnPopItemClickListener(onPopClick);
				} else {
					Intent intent = new Intent(AddSkillAct.this,
							GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					AddSkillAct.this.startActivity(intent);
				}
			}
		});
	}

	private void hidePullScroll() {
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// getLoadingLayoutProxy(true, false) targets the start (pull-down) labels and (false,
		// true) the end labels; blanking all six strings hides the pull-to-refresh text at both
		// ends.
		ILoadingLayout startLabels = mPullRefreshScrollView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("");
		startLabels.setRefreshingLabel("");
		startLabels.setReleaseLabel("");
		ILoadingLayout endLabels = mPullRefreshScrollView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("");
		endLabels.setRefreshingLabel("");
		endLabels.setReleaseLabel("");
	}

	private void album() {
		Intent intent = new Intent(AddSkillAct.this, AlbumActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_translate_in,
				R.anim.activity_translate_out);
	}

	private void takePhoto() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * Routes the chooser's choice to the camera or the album.
	 */
	ChoosePhotoPopWindow.OnPopItemClickListener onPopClick = new ChoosePhotoPopWindow.OnPopItemClickListener() {
		@Override
		public void onItemClick(int popMenuIndex) {
			// Any other index does nothing.
			switch (popMenuIndex) {
			case ChoosePhotoPopWindow.TAKE_PHOTO:
				takePhoto();
				break;
			case ChoosePhotoPopWindow.ALBUM:
				album();
				break;
			}
		}
	};

	@Override
	@SuppressLint("SdCardPath")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// Adds a camera photo only while fewer than 3 images are selected and the camera
			// returned RESULT_OK. The bitmap comes from the "data" extra of the result intent.
			if (Bimp.tempSelectBitmap.size() < 3 && resultCode == RESULT_OK) {
				String fileName = String.valueOf(System.currentTimeMillis());
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				FileUtils.saveBitmap(bm, fileName);

				// The path is built from the same timestamp fileName passed to
				// FileUtils.saveBitmap, under /DHB/Photo/ on external storage with a ".JPEG"
				// extension. _saveSkill later uploads the file at this path.
				String SDPATH = Environment.getExternalStorageDirectory() + "/DHB/Photo/";
				SDPATH += fileName + ".JPEG";

				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bm);
				takePhoto.setImagePath(SDPATH);
				Bimp.tempSelectBitmap.add(takePhoto);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (sDialog != null && sDialog.isShowing()) {
			sDialog.dismiss();
		}
		// The selection list and Bimp.max are static, so they are reset here so a later screen
		// does not inherit this screen's photos.
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
		PublicWay.setSysVar("albumType", "");
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Reloads the grid from Bimp.tempSelectBitmap. When returning from the camera,
		// onActivityResult runs before onResume, so a new photo shows at once.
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
			try {
				saveSkill();
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Opens RechargeAct with the "windowTitle" extra, using the slide-right-in animation.
	 */
	public void doRecharge() {
		Intent intent = new Intent(this, RechargeAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("windowTitle", "设置");
		intent.putExtras(bundle);
		this.startActivity(intent);
		this.overridePendingTransition(R.animator.slide_right_in,
				R.animator.slide_left_out);
	}

	public void saveSkill() throws DbException {

		String skillTitle = etvSkillTitle.getText().toString();
		String skillDetail = etvSkillDetail.getText().toString();
		String skillPrice = etvSkillPrice.getText().toString();
		String skillPriceSuffix = etvSkillPriceSuffix.getText().toString();
		// needPost is "1" only when scbNeedPost is checked; otherwise it is "0".
		String needPost = "0";
		if (scbNeedPost.isChecked()) {
			needPost = "1";
		}

		// Checks run in a fixed order and only the first failure shows a warning dialog: at least
		// one photo, then a non-empty title of at most 10 characters, a non-empty detail of at
		// most 150, a non-empty price, and a non-empty suffix of at most 8. The price is not
		// checked as a number here.
		if (Bimp.tempSelectBitmap.size() <= 0) {
			SweetAlertDialog sDialog = initDialog();
			sDialog.setTitleText("请至少上传一张图片!");
			sDialog.show();
			sDialog.showCancelButton(false);
		} else if (Utils.isEmpty(skillTitle)) {
			SweetAlertDialog sDialog = initDialog();
			sDialog.setTitleText("请填写技能标题!");
			sDialog.show();
			sDialog.showCancelButton(false);
		} else if (skillTitle.length() > 10) {
			SweetAlertDialog sDialog = initDialog();
			sDialog.setTitleText("技能标题不能超过10个字!");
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
		} else if (Utils.isEmpty(skillPrice)) {
			SweetAlertDialog sDialog = initDialog();
			sDialog.setTitleText("请填写技能价格!");
			sDialog.show();
			sDialog.showCancelButton(false);
		} else if (Utils.isEmpty(skillPriceSuffix)) {
			SweetAlertDialog sDialog = initDialog();
			sDialog.setTitleText("请填写价格后缀！");
			sDialog.show();
			sDialog.showCancelButton(false);
		} else if (skillPriceSuffix.length() > 8) {
			SweetAlertDialog sDialog = initDialog();
			sDialog.setTitleText("请填写价格后缀不能超过8个字！");
			sDialog.show();
			sDialog.showCancelButton(false);
		} else {
			// Only reached when every check passes. The creator and customer ids are both the
			// logged-in user id from the "login" preferences.
			final BbxSkillEntity bbxSkillEntity = new BbxSkillEntity(
					skillTitle, skillPrice, "", String.valueOf(1));
			bbxSkillEntity.setSkilldetail(skillDetail);
			bbxSkillEntity.setSkillpricesuffix(skillPriceSuffix);
			bbxSkillEntity.setCreateuserid(userId);
			bbxSkillEntity.setCustomerid(userId);
			bbxSkillEntity.setIsprof("0");
			bbxSkillEntity.setNeedpost(needPost);
			_saveSkill(bbxSkillEntity);
		}
	}

	public void _saveSkill(final BbxSkillEntity bbxSkillEntity) {
		// The entity is sent as fastjson text in the "jsonString" query parameter, next to reqCode
		// "saveSkill".
		String jsonString = JSON.toJSONString(bbxSkillEntity);
		// Uses a 10-second timeout, no response caching and no retries, so a failed request goes
		// straight to onFailure.
		HttpUtils hu = new HttpUtils(10 * 1000);
		hu.configCurrentHttpCacheExpiry(0);
		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "saveSkill");
		params.addQueryStringParameter("jsonString", jsonString);

		List<ImageItem> lii = Bimp.tempSelectBitmap;
		// Files are attached as file1, file2, ... in list order, for example three photos give
		// file1 to file3.
		for (int j = 0; j < lii.size(); j++) {
			ImageItem ii = lii.get(j);
			String imagePath = ii.getImagePath();
			File imgFile = new File(imagePath);
			params.addBodyParameter("file" + (j + 1), imgFile);
		}

		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/bbxskill.ered";
		// A progress dialog that cannot be cancelled stays up until the callback turns it into a
		// success or error dialog.
		final SweetAlertDialog pDialog = new SweetAlertDialog(this,
				SweetAlertDialog.PROGRESS_TYPE);
		pDialog.setTitleText("请稍候...");
		pDialog.show();
		pDialog.setCancelable(false);
		hu.send(HttpRequest.HttpMethod.POST, url, params,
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
						String result = responseInfo.result;
						try {
							JSONObject jo = new JSONObject(result);
							Boolean success = jo.getBoolean("success");
							String msg = jo.getString("msg");
							if (success) {
								// On success the server's image URLs, skill id and create time are
								// copied into the entity before db.save. Any exception from JSON
								// parsing or the save is only printed, and the dialog is left in
								// its progress state.
								bbxSkillEntity.setImageurl1(jo
										.getString("imageurl1"));
								bbxSkillEntity.setImageurl2(jo
										.getString("imageurl2"));
								bbxSkillEntity.setImageurl3(jo
										.getString("imageurl3"));
								bbxSkillEntity.setTimageurl1(jo
										.getString("timageurl1"));
								bbxSkillEntity.setTimageurl2(jo
										.getString("timageurl2"));
								bbxSkillEntity.setTimageurl3(jo
										.getString("timageurl3"));
								bbxSkillEntity.setSkillid(jo
										.getString("skillid"));
								bbxSkillEntity.setCreatetime(jo
										.getString("createtime"));

								db.save(bbxSkillEntity);
								skillId = bbxSkillEntity.getSkillid();
								skillTitle = bbxSkillEntity.getSkilltitle();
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
								// Storing the dialog in sDialog lets onDestroy dismiss it. back()
								// then runs after 1500 ms, or sooner if a dialog button is tapped.
								sDialog = pDialog;
								mBackHandler.postDelayed(mBackRunnable, 1500);
							} else {
								pDialog.setTitleText("保存失败")
										.setContentText(msg)
										.setConfirmText("确定")
										.changeAlertType(
												SweetAlertDialog.ERROR_TYPE);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pDialog.setTitleText("保存失败").setContentText("网络连接失败！")
								.setConfirmText("确定")
								.changeAlertType(SweetAlertDialog.ERROR_TYPE);
						pDialog.setCanceledOnTouchOutside(true);
					}
				});
	}

	/**
	 * Builds the warning dialog shared by all of saveSkill's checks; touching outside dismisses
	 * it.
	 */
	private SweetAlertDialog initDialog() {
		SweetAlertDialog dialog = new SweetAlertDialog(this);
		dialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	private void back() {
		// Returns RESULT_OK with the skill id and title as extras, then finishes the activity with
		// a slide-out animation.
		Intent intent = new Intent();
		intent.putExtra(SKILL_ID, skillId);
		intent.putExtra(SKILL_TITLE, skillTitle);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.animator.slide_left_in,
				R.animator.slide_right_out);
	}

	/**
	 * Created when the activity is constructed, so the posted back() runs on the UI thread.
	 */
	Handler mBackHandler = new Handler();
	Runnable mBackRunnable = new Runnable() {
		@Override
		public void run() {
			back();
		}
	};

}
