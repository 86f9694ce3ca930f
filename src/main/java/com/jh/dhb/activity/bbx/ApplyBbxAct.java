/*
 * Runs a form for applying with identity card photos, a real name, an identity number and one
 * skill, and posts it to the server as a multipart request. Tapping the front or back card area
 * first sets the shared request codes and target file path, then opens one popup menu whose camera
 * and album buttons read those fields. onActivityResult routes each result by request code, stores
 * the chosen image path and shows the image. submitApply validates the stored paths and inputs
 * before any network call, then shows a progress dialog that becomes a success dialog or is
 * dismissed with a toast.
 */
package com.jh.dhb.activity.bbx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.org.dhb.frame.widget.ClearEditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.activity.photo.AlbumSignleActivity;
import com.jh.dhb.activity.photo.clipImage.ClipImageActivity;
import com.jh.dhb.activity.wode.bbx.AddSkillAct;
import com.jh.dhb.entity.UserInfo;
import com.jh.dhb.utils.ActivityCollector;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.jh.dhb.utils.imageUtil.DHBFileUtils;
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

import org.json.JSONObject;

/**
 * 
 * Title: 申请帮帮侠
 * 
 */
public class ApplyBbxAct extends BaseActivity implements View.OnClickListener {

	private String TAG = getClass().getSimpleName();
	private DbUtils db;

	private SharePreferenceUtil sUtil;
	private Button btnBack;
	private TextView tvAddSkill;
	private Button btnSubmit;
	private LinearLayout llAddSkill;
	private RelativeLayout rlSfzFront;
	private RelativeLayout rlSfzBack;
	private ImageView ivSfzFront;
	private ImageView ivSfzBack;
	private ClearEditText tvIdNumber;
	private ClearEditText tvTrueName;
	private PullToRefreshScrollView mPullRefreshScrollView;
	/** 此act传过来的值 */
	private Intent intent;
	private UserInfo userInfo;
	private String userId;
	// 调用相应相机和相册的value值
	private final int START_ALBUM_HEAD_PHOTO = 1;
	private final int CAMERA_HEAD_PHOTO = 2;
	private final int START_ALBUM_SFZ_FRONT = 3;
	private final int CAMERA_SFZ_FRONT = 4;
	private final int START_ALBUM_SFZ_BACK = 5;
	private final int CAMERA_SFZ_BACK = 6;
	private final int CROP_RESULT_CODE = 7;
	private final int BBX_LABEL = 8; // 帮帮侠标签
	private final int ADD_SKILL = 9; // 新增技能

	// 当前弹出菜单对应的请求码和拍照文件路径
	private int currentAlbumCode;
	/**
	 * Set by headPhtotoInit, sfzFrontInit or sfzBackInit just before the popup opens, and read by
	 * takePhoto and startAlbum when a popup button is pressed; they say which slot the next camera
	 * or album result belongs to.
	 */
	private int currentCameraCode;
	private String currentFilePath;
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private View view;
	private String headPhotoPath = "";
	/**
	 * Paths of the card images actually chosen; they stay empty until a camera or album result
	 * arrives, and submitApply refuses to send while either is empty.
	 */
	private String sfzFrontPath = "";
	private String sfzBackPath = "";

	/**
	 * Fixed camera output paths for this activity instance, so retaking a photo for the same slot
	 * overwrites the same file.
	 */
	private String headPhotoUri = ""; // 缓存拍照生成的文件路径
	private String sfzFrontUri = ""; // 缓存拍照生成的文件路径
	private String sfzBackUri = ""; // 缓存拍照生成的文件路径
	private String skillId;
	private String skillTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbx_apply_act);
		intent = getIntent();
		sUtil = new SharePreferenceUtil(this, "login");
		db = DHBDbUtils.getDb(this);
		userId = sUtil.getUserId();

		// Each path gets its own suffix, so the three files stay distinct even when the three
		// currentTimeMillis calls return the same value, e.g. 1700000000000_head.jpg,
		// 1700000000000_front.jpg and 1700000000000_back.jpg.
		headPhotoUri = Environment.getExternalStorageDirectory() + "/DHB/Photo/" + String.valueOf(System.currentTimeMillis()) + "_head" + ".jpg";
		sfzFrontUri = Environment.getExternalStorageDirectory() + "/DHB/Photo/" + String.valueOf(System.currentTimeMillis()) + "_front" + ".jpg";
		sfzBackUri = Environment.getExternalStorageDirectory() + "/DHB/Photo/" + String.valueOf(System.currentTimeMillis()) + "_back" + ".jpg";

		// 加入管理器管理
		ActivityCollector.addActivity(this);
		// 加载界面控件
		setUpView();
		// 初始化数据
		try {
			// Exceptions from the database lookup and popup setup are only logged, so onCreate
			// still completes.
			initView();
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}

	/**
	 * 设置界面的控件
	 */
	private void setUpView() {
		view = getLayoutInflater().inflate(R.layout.bbx_apply_act, null);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		rlSfzFront = (RelativeLayout) findViewById(R.id.sfz_front);
		rlSfzBack = (RelativeLayout) findViewById(R.id.sfz_back);
		ivSfzFront = (ImageView) findViewById(R.id.sfz_front_iv);
		ivSfzBack = (ImageView) findViewById(R.id.sfz_back_iv);
		tvTrueName = (ClearEditText) findViewById(R.id.true_name);
		tvIdNumber = (ClearEditText) findViewById(R.id.id_number);
		tvAddSkill = (TextView) findViewById(R.id.bbx_label);
		llAddSkill = (LinearLayout) findViewById(R.id.bbx_label_ll);
	}

	/**
	 * 初始化界面的控件
	 * 
	 * @throws DbException
	 */
	private void initView() throws DbException {
		// Click listeners must be attached after setUpView has looked up the widgets, since they
		// are null before that.
		btnBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		rlSfzBack.setOnClickListener(this);
		rlSfzFront.setOnClickListener(this);
		llAddSkill.setOnClickListener(this);
		userInfo = db.findFirst(Selector.from(UserInfo.class).where("userId", "=", userId));
		userInfo.getUserName();
		/** 弹出菜单 */
		pop = new PopupWindow(this);
		View popView = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		ll_popup = (LinearLayout) popView.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background together with setOutsideTouchable lets a tap outside the popup
		// dismiss it, and setFocusable lets the popup receive the back key.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(popView);

		RelativeLayout parent = (RelativeLayout) popView.findViewById(R.id.parent);
		Button bt1 = (Button) popView.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) popView.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) popView.findViewById(R.id.item_popupwindows_cancel);

		// The tap on the popup's root layout, the cancel button and both action buttons all
		// dismiss the popup and clear the slide-in animation started when it was shown.
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera or album is launched before dismissing, using whichever codes and
				// path the last Init method stored.
				takePhoto();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAlbum();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		bt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Returns RESULT_OK with an empty intent, so the caller gets no data back from this
		// screen.
		case R.id.btn_back:
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.animator.zoomin, R.anim.slide_out_to_bottom);
			break;
		// Validation failures inside submitApply show a toast and return without throwing; other
		// exceptions are swallowed here.
		case R.id.btn_submit:
			try {
				submitApply();
			} catch (Exception e) {
			}
			break;
		case R.id.bbx_label_ll:
			addBbxSkill();
			break;
		case R.id.sfz_front:
			sfzFrontInit();
			break;
		case R.id.sfz_back:
			sfzBackInit();
			break;
		case R.id.head_photo:
			headPhtotoInit();
			break;
		}
	}

	/** 隐藏滚动条 */
	private void hidePullScroll() {
		// 隐藏拉动条
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		ILoadingLayout startLabels = mPullRefreshScrollView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("");// 刷新时
		startLabels.setReleaseLabel("");// 下来达到一定距离时，显示的提示
		ILoadingLayout endLabels = mPullRefreshScrollView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("");// 刷新时
		endLabels.setReleaseLabel("");// 上拉达到一定距离时，显示的提示
	}

	private void startAlbum() {
		// AlbumSignleActivity is expected to return the chosen image path in the "path" extra,
		// which onActivityResult reads for the album codes.
		Intent intent = new Intent(this, AlbumSignleActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		this.startActivityForResult(intent, currentAlbumCode);
		overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
	}

	private void takePhoto() {
		// EXTRA_OUTPUT makes the camera write the full image to currentFilePath instead of
		// returning it in the result intent, which is why the camera cases in onActivityResult
		// read from the cached path and never touch data.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // 0:低质量，1:高质量
		// currentFilePath must be set by an Init method first; the ACTION_IMAGE_CAPTURE result
		// then arrives under currentCameraCode.
		File out = new File(currentFilePath);
		Uri uri = Uri.fromFile(out);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		this.startActivityForResult(openCameraIntent, currentCameraCode);
	}

	// ---------------------------------------头像上传--//
	/**
	 * 头像添加，弹出菜单
	 */
	public void headPhtotoInit() {
		// The three Init methods differ only in the codes and path they store, and the popup
		// buttons act on whichever values were stored last.
		currentAlbumCode = START_ALBUM_HEAD_PHOTO;
		currentCameraCode = CAMERA_HEAD_PHOTO;
		currentFilePath = headPhotoUri;
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 身份证正面添加，弹出菜单
	 */
	public void sfzFrontInit() {
		currentAlbumCode = START_ALBUM_SFZ_FRONT;
		currentCameraCode = CAMERA_SFZ_FRONT;
		currentFilePath = sfzFrontUri;
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 身份证反面添加，弹出菜单
	 */
	public void sfzBackInit() {
		currentAlbumCode = START_ALBUM_SFZ_BACK;
		currentCameraCode = CAMERA_SFZ_BACK;
		currentFilePath = sfzBackUri;
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled or failed results skip every case and reach only super.onActivityResult.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case START_ALBUM_HEAD_PHOTO:
				// Album picks for the head photo go through the crop screen, whose result comes
				// back as CROP_RESULT_CODE with the "crop_image" extra.
				String pathAlbum = data.getStringExtra("path");
				startCropImageActivity(pathAlbum);
				break;
			case CAMERA_HEAD_PHOTO:

				startCropImageActivity(headPhotoUri);

				break;
			case START_ALBUM_SFZ_FRONT:
				String sfzFrontPathAlbum = data.getStringExtra("path");
				// Card images from the album are used as is, without cropping: the path is stored
				// for upload and the decoded bitmap is stretched to fill the preview with FIT_XY.
				sfzFrontPath = sfzFrontPathAlbum;

				Bitmap photoFront = BitmapFactory.decodeFile(sfzFrontPathAlbum);

				ivSfzFront.setScaleType(ScaleType.FIT_XY);
				ivSfzFront.setImageBitmap(photoFront);

				break;
			case CAMERA_SFZ_FRONT:

				// The camera has already written the file to sfzFrontUri through EXTRA_OUTPUT, so
				// that fixed path becomes the upload path.
				Bitmap bmSfzFront = BitmapFactory.decodeFile(sfzFrontUri);
				sfzFrontPath = sfzFrontUri;

				ivSfzFront.setScaleType(ScaleType.FIT_XY);
				ivSfzFront.setImageBitmap(bmSfzFront);

				break;
			case START_ALBUM_SFZ_BACK:
				String sfzBackPathAlbum = data.getStringExtra("path");
				sfzBackPath = sfzBackPathAlbum;

				Bitmap photoBack = BitmapFactory.decodeFile(sfzBackPathAlbum);

				ivSfzBack.setScaleType(ScaleType.FIT_XY);
				ivSfzBack.setImageBitmap(photoBack);

				break;
			case CAMERA_SFZ_BACK:
				Bitmap bmSfzBack = BitmapFactory.decodeFile(sfzBackUri);
				sfzBackPath = sfzBackUri;

				ivSfzBack.setScaleType(ScaleType.FIT_XY);
				ivSfzBack.setImageBitmap(bmSfzBack);

				break;
			case CROP_RESULT_CODE:
				String path = data.getStringExtra("crop_image");
				headPhotoPath = path;
				BitmapFactory.decodeFile(path);

				break;
			case ADD_SKILL:
				// 添加帮帮侠技能
				skillId = data.getStringExtra("SKILL_ID");
				skillTitle = data.getStringExtra("SKILL_TITLE");
				if(Utils.isNotEmpty(skillTitle)){
					tvAddSkill.setText(skillTitle);
				}
				break;

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * bitmap转图片,并返回图片全路径
	 * 
	 * @param bitmap
	 * @return
	 */
	private String saveBitmap(Bitmap bitmap) {
		String fileName = String.valueOf(System.currentTimeMillis());
		// 得到SD卡根目录和路径常量字符串
		String SDPATH = Environment.getExternalStorageDirectory() + "/DHB/Photo/";
		String picName = fileName + ".jpg";
		DHBFileUtils.saveBitmapWithUrl(bitmap, SDPATH, picName);
		return SDPATH + picName;
	}

	/**
	 * 开始裁剪
	 * 
	 * @param path
	 */
	private void startCropImageActivity(String path) {
		// The crop screen reports back through CROP_RESULT_CODE, which onActivityResult handles.
		ClipImageActivity.startActivity(this, path, CROP_RESULT_CODE);
	}

	/**
	 * 选择帮帮侠标签
	 */
	private void chooseLabel() {
		Intent intent = new Intent(this, LabelBbxAct.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		this.startActivityForResult(intent, BBX_LABEL);
		overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}

	/**
	 * 添加新的技能
	 */
	private void addBbxSkill() {
		Intent intent = new Intent(this, AddSkillAct.class);
		Bundle bundle = new Bundle();
		// Passes the window title that AddSkillAct receives in its extras; the chosen skill
		// returns under ADD_SKILL with SKILL_ID and SKILL_TITLE extras.
		bundle.putString("windowTitle", "添加邦邦侠");
		intent.putExtras(bundle);
		this.startActivityForResult(intent, ADD_SKILL);
		overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}

	/**
	 * 提交申请
	 * 
	 * @throws DbException
	 */
	public void submitApply() throws DbException {
		final UserInfo userInfo = new UserInfo();
		userInfo.setUserId(userId);
		// Checks run in a fixed order (front photo, back photo, name, identity number, skill), and
		// the first failure shows its toast and returns, so the user sees one message at a time.
		if (Utils.isEmpty(sfzFrontPath)) {
			Utils.showToast(this, "请上传身份证正面照片");
			return;
		} else if (Utils.isEmpty(sfzBackPath)) {
			Utils.showToast(this, "请上传身份证反面照片");
			return;
		}

		String trueName = tvTrueName.getText().toString();
		if (Utils.isEmpty(trueName)) {
			Utils.showToast(this, "请填写真实姓名");
			return;
		} else if (trueName.length() > 8) {
			Utils.showToast(this, "姓名不能超过8个字");
			return;
		}

		final String idNumber = tvIdNumber.getText().toString();
		if (Utils.isEmpty(idNumber)) {
			Utils.showToast(this, "请填写身份证号");
			return;
		} else if (Utils.isEmpty(skillId)) {
			Utils.showToast(this, "请至少添加一个技能");
			return;
		}

		// 5000 is the connection timeout in milliseconds, the cache expiry is set to 1000 ms, and
		// a retry count of 0 sends the POST once.
		HttpUtils hu = new HttpUtils(5000);
		hu.configCurrentHttpCacheExpiry(1000);
		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		// reqCode chooses the server action; the text fields travel as query parameters while the
		// two images go in the body.
		params.addQueryStringParameter("reqCode", "applyBbxV2");
		params.addQueryStringParameter("skillId", skillId);
		params.addQueryStringParameter("trueName", trueName);
		params.addQueryStringParameter("idNumber", idNumber);
		params.addQueryStringParameter("userId", userId);
		if (Utils.isNotEmpty(sfzFrontPath)) {
			File imgFile = new File(sfzFrontPath); 
			// Adding a File body parameter makes xUtils send the request as multipart form data,
			// with the front image under file2 and the back image under file3.
			params.addBodyParameter("file2", imgFile);
		}

		if (Utils.isNotEmpty(sfzBackPath)) {
			File imgFile = new File(sfzBackPath); 
			params.addBodyParameter("file3", imgFile);
		}
		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/wode.ered";

		// The dialog is non-cancelable so the user cannot leave it while the request is in flight;
		// the callbacks below either change it in place or dismiss it.
		final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("请稍候...");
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
				try {
					String result = responseInfo.result;
					JSONObject jo = new JSONObject(result);
					// The server reply must be JSON with a boolean "success" and a string "msg";
					// msg becomes the dialog title on success and the toast text otherwise.
					Boolean success = jo.getBoolean("success");
					String msg = jo.getString("msg");
					if (success) {
						// The same progress dialog turns into a success dialog; both its confirm
						// and cancel handlers close every activity tracked by ActivityCollector,
						// including this one.
						pDialog.setTitleText(msg).setConfirmText("确定").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								ActivityCollector.finishAll();
								overridePendingTransition(R.animator.zoomin, R.anim.slide_out_to_bottom);
							}  
						}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								ActivityCollector.finishAll();
								overridePendingTransition(R.animator.zoomin, R.anim.slide_out_to_bottom);
							}
						}).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
					} else {
						pDialog.dismiss();
						Utils.showToast(ApplyBbxAct.this, msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On network failure the dialog is dismissed and the library's error message is
				// shown, so the form stays filled in and can be sent again.
				pDialog.dismiss();
				Utils.showToast(ApplyBbxAct.this, msg);
			}
		});
	}
}
