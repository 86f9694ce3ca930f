/*
 * Shows the signed-in user's profile and lets each field be edited. Nickname, account and head
 * photo URL come from the "login" SharePreferenceUtil, and the other fields come from the UserInfo
 * row found in the local database by that user id. Tapping a row starts an editor activity for a
 * result under its own request code, and onActivityResult writes the returned extra into the
 * matching TextView. For the head photo, a bottom popup offers the camera or the in-app album, and
 * either image goes to ClipImageActivity to be cropped. The cropped file is shown at once and
 * uploaded, and the server's new URL is stored in the database and the preferences. All request
 * codes share one int space in onActivityResult, so each must stay distinct.
 */
package com.jh.dhb.activity.wode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.activity.photo.AlbumSignleActivity;
import com.jh.dhb.activity.photo.clipImage.ClipImageActivity;
import com.jh.dhb.activity.wode.address.ManageAddressAct;
import com.jh.dhb.activity.wode.myprofile.AccountAct;
import com.jh.dhb.activity.wode.myprofile.AreaAct;
import com.jh.dhb.activity.wode.myprofile.SchoolAct;
import com.jh.dhb.activity.wode.myprofile.SexAct;
import com.jh.dhb.activity.wode.myprofile.SignatureAct;
import com.jh.dhb.activity.wode.myprofile.UserNameAct;
import com.jh.dhb.entity.UserInfo;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.jh.dhb.utils.imageUtil.ImageOptions;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

/**
 * Registers itself as the click listener for the back button and every profile row, so one onClick
 * switch dispatches all of them.
 */
public class MyProfileAct extends BaseActivity implements View.OnClickListener {

        private PullToRefreshScrollView mPullRefreshScrollView;
        /**
         * Holds the launching intent; the back button hands this same intent back to the caller as
         * the RESULT_OK data.
         */
        private Intent intent;
        private Bundle bundle;
        private Button btnBackToMain;

        /**
         * Request codes 1 (album) and 4 (camera) sit alongside 3 (crop) and 2, 5 to 10 (editors),
         * so no two branches of onActivityResult collide.
         */
        private final int START_ALBUM_REQUESTCODE = 1;
        private final int CAMERA_WITH_DATA = 4;

        private TextView tvUserName, tvAccount, tvSex, tvArea, tvAddress, tvSchool, tvSignature;

        private LinearLayout llUserName, llHeadPhoto, llAccount, llSex, llArea, llAddress, llSchool, llSignature;

        private ImageView ivHeadPhoto;

        private SharePreferenceUtil sUtil;

        private DbUtils db;
        private UserInfo userInfo;

        /**
         * Relative to the external storage root; in this class only startCapture writes to it.
         */
        public static final String TMP_PATH = "clip_temp.jpg";
        /**
         * Despite its name this is a request code, passed to ClipImageActivity and matched in
         * onActivityResult.
         */
        private final int CROP_RESULT_CODE = 3;

        /**
         * Public request codes for the editor screens; any new one must avoid 1, 3 and 4, which
         * are used for album, crop and camera.
         */
        public static final int USERNAME = 2;
        public static final int ACCOUNT = 5;
        public static final int SEX = 6;
        public static final int AREA = 7;
        public static final int ADDRESS = 8;
        public static final int SCHOOL = 9;
        public static final int SIGNATURE = 10;

        private View view;
        private PopupWindow pop = null;
        private LinearLayout ll_popup;

        // 拍照后头像保存的路径
        private String headPhotoUri = "";



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_profile_act);

                sUtil = new SharePreferenceUtil(this,"login");
                db = DHBDbUtils.getDb(this);
		intent = getIntent();
		bundle = intent.getExtras();
                // Built once per onCreate from the current millis, such as
                // DHB/Photo/<millis>_head.jpg on external storage, so repeated camera shots in one
                // visit reuse and overwrite the same file.
                headPhotoUri = Environment.getExternalStorageDirectory()+"/DHB/Photo/"+String.valueOf(System.currentTimeMillis())+"_head.jpg";
                try {
                        // findFirst gives the first row whose userId matches the stored id; a
                        // DbException is only printed, leaving userInfo unassigned.
                        userInfo = db.findFirst(Selector.from(UserInfo.class).where("userId","=",sUtil.getUserId()));
                } catch (DbException e) {
                        e.printStackTrace();
                }
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview_my_profile);

    		// The (true, false) proxy covers the header and (false, true) the footer; all their
    		// pull, refreshing and release texts are set empty.
    		ILoadingLayout startLabels = mPullRefreshScrollView.getLoadingLayoutProxy(true, false);
    		startLabels.setPullLabel("");// 刚下拉时，显示的提示
    		startLabels.setRefreshingLabel("");// 刷新时
    		startLabels.setReleaseLabel("");// 下来达到一定距离时，显示的提示

    		ILoadingLayout endLabels = mPullRefreshScrollView.getLoadingLayoutProxy(false, true);
    		endLabels.setPullLabel("");
    		endLabels.setRefreshingLabel("");
    		endLabels.setReleaseLabel("");
		setupViews();
		initViews();

	}

	private void setupViews() {
                // The content view is the anchor passed to showAtLocation: it is attached to this
                // window, so the popup gets its token.
                view = findViewById(android.R.id.content);
		btnBackToMain = (Button) findViewById(R.id.btn_my_profile_backtomain);
		tvUserName = (TextView) findViewById(R.id.user_name_my_profile);
		llUserName = (LinearLayout) findViewById(R.id.user_name_ll_my_profile);
		ivHeadPhoto = (ImageView) findViewById(R.id.head_photo_my_profile);
		llHeadPhoto = (LinearLayout) findViewById(R.id.head_photo_ll_my_profile);
		tvAccount = (TextView) findViewById(R.id.account_my_profile);
		llAccount = (LinearLayout) findViewById(R.id.account_ll_my_profile);

		tvSex = (TextView) findViewById(R.id.sex_my_profile);
		llSex = (LinearLayout) findViewById(R.id.sex_ll_my_profile);
		tvArea = (TextView) findViewById(R.id.area_my_profile);
		llArea = (LinearLayout) findViewById(R.id.area_ll_my_profile);
		tvAddress = (TextView) findViewById(R.id.address_my_profile);
		llAddress = (LinearLayout) findViewById(R.id.address_ll_my_profile);
		tvSchool = (TextView) findViewById(R.id.school_my_profile);
		llSchool = (LinearLayout) findViewById(R.id.school_ll_my_profile);
		tvSignature = (TextView) findViewById(R.id.signature_my_profile);
		llSignature = (LinearLayout) findViewById(R.id.signature_ll_my_profile);

                // The popup is built once here and reused; headPhotoInit only animates and shows
                // it.
                pop = new PopupWindow(this);
                View popView = getLayoutInflater().inflate(R.layout.item_popupwindows, null);

                ll_popup = (LinearLayout) popView.findViewById(R.id.ll_popup);

                pop.setWidth(LayoutParams.MATCH_PARENT);
                pop.setHeight(LayoutParams.WRAP_CONTENT);
                // A background drawable is set so the focusable, outside-touchable popup can be
                // dismissed by touches outside it and by the back key.
                pop.setBackgroundDrawable(new BitmapDrawable());
                pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                pop.setFocusable(true);
                pop.setOutsideTouchable(true);
                pop.setContentView(popView);

                // Tapping the popup's root area outside the three buttons closes it, like the
                // cancel button does.
                RelativeLayout parent = (RelativeLayout) popView.findViewById(R.id.parent);
                Button bt1 = (Button) popView
                                .findViewById(R.id.item_popupwindows_camera);
                Button bt2 = (Button) popView
                                .findViewById(R.id.item_popupwindows_Photo);
                Button bt3 = (Button) popView
                                .findViewById(R.id.item_popupwindows_cancel);
                parent.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                pop.dismiss();
                                ll_popup.clearAnimation();
                        }
                });
                // 点击拍照
                bt1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                // The camera or album activity is started before the popup is
                                // dismissed; clearAnimation stops any running slide-in on the
                                // panel.
                                takePhoto();
                                pop.dismiss();
                                ll_popup.clearAnimation();
                        }
                });
                // 点击从图库选择
                bt2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                startAlbum();
                                pop.dismiss();
                                ll_popup.clearAnimation();
                        }
                });
                // 点击取消按钮
                bt3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                pop.dismiss();
                                ll_popup.clearAnimation();
                        }
                });
	}

	/**
	 * Must run after setupViews has bound every view. Fields that are empty keep whatever text the
	 * layout defines.
	 */
	private void initViews() {


		btnBackToMain.setOnClickListener(this);

                tvUserName.setText(sUtil.getNickName());
                String headPhotoUrl = sUtil.getHeadPhotoUrl();
                if(Utils.isNotEmpty(headPhotoUrl)){
                        // The image URL is server_url + "/" + the stored relative path; for a
                        // stored path "img/a.jpg" it loads "<server_url>/img/a.jpg".
                        ImageLoader.getInstance().displayImage(getString(R.string.server_url) + "/"+headPhotoUrl,ivHeadPhoto,ImageOptions.getHeadPhotoLoadOption(10));
                }else{
                        ivHeadPhoto.setImageResource(R.drawable.head_photo);
                }
                String account = sUtil.getAccount();
                tvAccount.setText(account);
                String sex = userInfo.getSex();
                if(Utils.isNotEmpty(sex)){
                        tvSex.setText(sex);
                }
                String province = userInfo.getProvince();
                String city = userInfo.getCity();
                // Either part being non-empty is enough; they are joined with one space, so
                // "Guangdong" and "Shenzhen" show as "Guangdong Shenzhen".
                if(Utils.isNotEmpty(province)||Utils.isNotEmpty(city)){
                        tvArea.setText(province+" "+city);
                }
                String addressDetail = userInfo.getAddressDetail();
                if(Utils.isNotEmpty(addressDetail)){
                        tvAddress.setText(addressDetail);
                }
                String schoolName = userInfo.getSchoolName();
                if(Utils.isNotEmpty(schoolName)){
                        tvSchool.setText(schoolName);
                }
                String signature = userInfo.getSignature();
                if(Utils.isNotEmpty(signature)){
                        tvSignature.setText(signature);
                }

                // Listeners are attached only after the texts are filled, so a row cannot be
                // tapped before its current value is shown.
                llUserName.setOnClickListener(this);
                llHeadPhoto.setOnClickListener(this);
                llAccount.setOnClickListener(this);
                llSex.setOnClickListener(this);
                llArea.setOnClickListener(this);
                llAddress.setOnClickListener(this);
                llSchool.setOnClickListener(this);
                llSignature.setOnClickListener(this);

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
                case R.id.account_ll_my_profile:
                        accountInit();
                        break;
                case R.id.btn_my_profile_backtomain:
                        // The slide transition is applied right after finish() so it replaces the
                        // default exit animation.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.animator.slide_left_in,R.animator.slide_right_out);
                        break;
                case R.id.head_photo_ll_my_profile:
                        headPhotoInit();
                        break;
                case R.id.user_name_ll_my_profile:
                        userNameInit();
                        break;
                case R.id.sex_ll_my_profile:
                        sexInit();
                        break;
                case R.id.area_ll_my_profile:
                        areaInit();
                        break;
                case R.id.address_ll_my_profile:
                        addressInit();
                        break;
                case R.id.signature_ll_my_profile:
                        signatureInit();
                        break;
                case R.id.school_ll_my_profile:
                        schoolInit();
                        break;
                default:
                        break;
		}
	}


        /**
         * Every editor launcher follows this pattern: a windowTitle extra, the field's own request
         * code, and a slide-in from bottom with zoom-out of this screen.
         */
        public void userNameInit() {
		Intent intent = new Intent(this, UserNameAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("windowTitle", "个人信息");
		intent.putExtras(bundle);
		startActivityForResult(intent, USERNAME);
		overridePendingTransition(R.anim.slide_in_from_bottom,R.animator.zoomout);

	}

        public void headPhotoInit() {
                // The panel animation starts before showAtLocation, and the popup is anchored at
                // the bottom of the content view set up in setupViews.
                ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}


	public void accountInit() {
		Intent intent = new Intent(this, AccountAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("windowTitle", "个人信息");
		intent.putExtras(bundle);
		startActivityForResult(intent, ACCOUNT);
		overridePendingTransition(R.anim.slide_in_from_bottom,R.animator.zoomout);

	}



	public void sexInit() {
		Intent intent = new Intent(this, SexAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("windowTitle", "性别");
		intent.putExtras(bundle);
		startActivityForResult(intent, SEX);
		overridePendingTransition(R.anim.slide_in_from_bottom,R.animator.zoomout);

	}

	public void areaInit() {
		Intent intent = new Intent(this, AreaAct.class);
		Bundle bundle = new Bundle();

		bundle.putString("windowTitle", "地区");
		intent.putExtras(bundle);
		startActivityForResult(intent, AREA);
		overridePendingTransition(R.anim.slide_in_from_bottom,R.animator.zoomout);

	}

	public void addressInit() {
		Intent intent = new Intent(this, ManageAddressAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("windowTitle", "地址");
		intent.putExtras(bundle);
		startActivityForResult(intent, ADDRESS);
		overridePendingTransition(R.anim.slide_in_from_bottom,R.animator.zoomout);
	}

	public void schoolInit() {
		Intent intent = new Intent(this, SchoolAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("windowTitle", "学校");
		intent.putExtras(bundle);
		startActivityForResult(intent, SCHOOL);
		overridePendingTransition(R.anim.slide_in_from_bottom,R.animator.zoomout);
	}

	public void signatureInit() {
		Intent intent = new Intent(this, SignatureAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("windowTitle", "个性签名");
		intent.putExtras(bundle);
		startActivityForResult(intent, SIGNATURE);
		overridePendingTransition(R.anim.slide_in_from_bottom,R.animator.zoomout);
	}

        /**
         * Tries ACTION_GET_CONTENT for any image first; if no activity can handle it, falls back
         * to ACTION_PICK on the external image store under the same request code.
         */
        private void startAlbum1() {
                Intent intent;
                try {
                        intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                        intent.setType("image/*");
                        startActivityForResult(intent, START_ALBUM_REQUESTCODE);
                } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        try {
                                intent = new Intent(Intent.ACTION_PICK, null);
                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                "image/*");
                                startActivityForResult(intent,START_ALBUM_REQUESTCODE);
                        } catch (Exception e2) {
                                e.printStackTrace();
                        }

                }
    }
        // 开启相册
        private void startAlbum() {

                // The in-app album picker is expected to return the chosen file as the "path"
                // extra, which onActivityResult sends to cropping; the bundle it receives is
                // empty.
                Intent intent = new Intent(this, AlbumSignleActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivityForResult(intent, START_ALBUM_REQUESTCODE);

                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
        }

    // 直接拍照
    private void startCapture() {
            // Asks the system camera to write the full-size shot to clip_temp.jpg under the
            // external storage root, using the camera request code.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,  Uri.fromFile(new File(Environment.getExternalStorageDirectory(),TMP_PATH)));
            startActivityForResult(intent, CAMERA_WITH_DATA);
    }

    private void takePhoto() {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            // 下面这句指定调用相机拍照后的照片存储的路径
            File out = new File(headPhotoUri);
            Uri uri = Uri.fromFile(out);
            // With EXTRA_OUTPUT the camera writes to the given file instead of returning a
            // thumbnail, so onActivityResult reads the headPhotoUri field rather than the result
            // intent.
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(openCameraIntent, CAMERA_WITH_DATA);
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled editor, camera or crop leaves every view
		// unchanged, and super is called in every case.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case START_ALBUM_REQUESTCODE:
				// Album flow: album returns a path, crop is started, and the crop result comes
				// back below under CROP_RESULT_CODE.
				String pathAlbum = data.getStringExtra("path");
                                startCropImageActivity(pathAlbum);
				break;

			case CROP_RESULT_CODE:
				String path = data.getStringExtra("crop_image");

                                // The upload is asynchronous, so the cropped bitmap is shown
                                // immediately without waiting for the server's answer.
                                saveHeadPhoto(path);

		         // BitmapFactory.decodeFile returns null when the file can't be decoded, which
		         // clears the ImageView.
		         Bitmap photo = BitmapFactory.decodeFile(path);

			 ivHeadPhoto.setImageBitmap(photo);
				break;
			case USERNAME:
				String username = data.getStringExtra("USER_NAME");
				tvUserName.setText(username);
				break;
			case ACCOUNT:
				String account = data.getStringExtra("ACCOUNT");
				tvAccount.setText(account);
				break;
			case SEX:
				String sex = data.getStringExtra("SEX");
				tvSex.setText(sex);
				break;
			case AREA:
				String province = data.getStringExtra("PROVINCE");
				String city = data.getStringExtra("CITY");
				// Province and city come back as two extras and are joined with a space, matching
				// the format used in initViews.
				tvArea.setText(province + " " + city);
				break;
			case ADDRESS:
				// The address editor's extra key is the public constant
				// ManageAddressAct.ADDRESS_DETAIL instead of a literal string.
				String address = data.getStringExtra(ManageAddressAct.ADDRESS_DETAIL);
				tvAddress.setText(address);
				break;
			case SCHOOL:
				String school = data.getStringExtra("SCHOOL");
				tvSchool.setText(school);
				break;
			case SIGNATURE:
				String signature = data.getStringExtra("SIGNATURE");
				tvSignature.setText(signature);
				break;
                        case CAMERA_WITH_DATA:
                                // Camera flow: the photo was written to headPhotoUri, and that
                                // file is now sent to cropping like an album pick.
                                startCropImageActivity(headPhotoUri);
                                break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 根据Uri获取图片的绝对路径
	 *
	 * @param mUri
	 * @return
	 */
	public String getFilePath(Uri mUri) {
		// A file: URI yields its path directly; any other scheme is resolved through the content
		// resolver; a FileNotFoundException yields null.
		String filePath = null;
		try {
			if (mUri.getScheme().equals("file")) {
				filePath = mUri.getPath();
			} else {
				filePath = getFilePathByUri(mUri);
			}
		} catch (FileNotFoundException e) {
			/* 应该不会走这里 */
		}
		return filePath;
	}

	/**
	 * 根据Uri获取图片的绝对路径
	 * @param mUri
	 * @return
	 * @throws FileNotFoundException
	 */
	private String getFilePathByUri(Uri mUri) throws FileNotFoundException {
		ContentResolver cr = getContentResolver();
		// Reads the string in column index 1 of the first row of the query result for this URI.
		Cursor cursor = cr.query(mUri, null, null, null, null);
		cursor.moveToFirst();
		String text = cursor.getString(1);
		return text;
	}


        private void startCropImageActivity(String path) {
                // ClipImageActivity returns the cropped file's path in the "crop_image" extra
                // under CROP_RESULT_CODE.
                ClipImageActivity.startActivity(this, path, CROP_RESULT_CODE);
        }

        /**
         * Uploads the cropped image as a multipart POST, with reqCode and userId in the query
         * string and the file as body part file1.
         */
        public void saveHeadPhoto(String imagePath) {
                final File imgFile = new File(imagePath);

                // A fresh UserInfo carrying only the user id; the later update names just the
                // headPhotoUrl column, so the stored row's other fields aren't overwritten by this
                // mostly empty object.
                final UserInfo userInfo = new UserInfo();
                final String userId = sUtil.getUserId();
                userInfo.setUserId(userId);
                // Ten-second timeout (10 * 1000 ms), one-second cache expiry and no retries, so a
                // failed upload is attempted exactly once.
                HttpUtils hu = new HttpUtils(10 * 1000);
                hu.configCurrentHttpCacheExpiry(1000);
                hu.configRequestRetryCount(0);
                RequestParams params = new RequestParams();
                params.addQueryStringParameter("reqCode", "updateUser");
                params.addQueryStringParameter("userId", userId);
                params.addBodyParameter("file1", imgFile);
                String baseUrl = getResources().getString(R.string.server_url);
                String url = baseUrl + "/mobile/wode.ered";
                hu.send(HttpRequest.HttpMethod.POST,url , params, new RequestCallBack<String>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onLoading(long total, long current,boolean isUploading) {

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                        String result = responseInfo.result;
                                        JSONObject jo = new JSONObject(result);
                                        // A missing or non-boolean "success" throws JSONException,
                                        // which the outer catch prints; a false value changes
                                        // nothing.
                                        Boolean success = jo.getBoolean("success");
                                        if (success) {
                                                try {
                                                        String headPhotoUrl = jo.getString("head_photo_url");
                                                        userInfo.setHeadPhotoUrl(headPhotoUrl);
                                                        // The database is updated before the preferences; if
                                                        // db.update throws, the preference keeps the old
                                                        // URL, so initViews shows the old photo next time.
                                                        db.update(userInfo, "headPhotoUrl");
                                                        sUtil.setHeadPhotoUrl(headPhotoUrl);
                                                } catch (DbException e) {
                                                        e.printStackTrace();
                                                }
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
}
