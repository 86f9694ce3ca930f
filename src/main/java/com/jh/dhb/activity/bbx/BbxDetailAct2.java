/*
 * Shows one nearby user's profile and that user's skill list. The user arrives as the "nearbyInfo"
 * extra and must be present, because initView and the network calls read it without a null check.
 * onCreate finds the views first (setUpView), then binds listeners and fills the header
 * (initView), then posts getBbxSkill to run after onCreate returns. The blurred head photo is
 * built on a worker thread and handed to mHandler for display. Each list item routes to skill
 * detail, a like request or the buy screen. The floating button syncs local database rows and
 * opens a chat.
 */
package com.jh.dhb.activity.bbx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.org.dhb.frame.util.FastBlur;
import base.org.dhb.frame.widget.button.DragFrameLayout;
import base.org.dhb.frame.widget.button.smallbang.SmallBang;
import base.org.dhb.frame.widget.button.smallbang.SmallBangListener;
import base.org.dhb.frame.widget.pulltozoomview.PullToZoomListViewEx;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jh.dhb.R;
import com.jh.dhb.activity.BaseZoomActivity;
import com.jh.dhb.activity.bbx.adapter.BbxSkillAdapter;
import com.jh.dhb.activity.bbx.skill.BbxSkillDetailAct;
import com.jh.dhb.activity.chat.FriendChatAct;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.entity.CustomerInfo;
import com.jh.dhb.entity.FriendEntity;
import com.jh.dhb.entity.NearByCustomerInfo;
import com.jh.dhb.entity.nearby.BbxSkillEntity;
import com.jh.dhb.utils.AliJsonHelper;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.jh.dhb.utils.imageUtil.DHBFileUtils;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every click on the back and floating buttons comes through this class's own onClick, and list
 * item clicks are routed through the adapter listener set in initView.
 */
public class BbxDetailAct2 extends BaseZoomActivity implements View.OnClickListener {

    private Intent intent;
    private Bundle bundle;
    /**
     * Local database handle from DHBDbUtils. The FriendEntity name lookup in initView and the
     * friend and customer updates in chatTaskInit both go through it.
     */
    private DbUtils db;


    private PullToZoomListViewEx mListView;
    private ImageButton btnBack;
    private ImageButton btnMore;
    private FloatingActionButton btnFab;
    private TextView tvTitle;

    private ImageView ivHeadPhoto;
    private ImageView ivBlurHeadPhoto;
    private ImageView ivSex;

    private DragFrameLayout dragLayout;
    private View floatingShape;
    private TextView tvBbxName;
    private TextView tvZanCount;
    private TextView tvSalesCount;
    private TextView tvSignature;
    private SharePreferenceUtil sUtil;
    /**
     * Read once in onCreate and sent as zcustomerid by doZan, while getBbxSkill reads the id from
     * sUtil again on each call.
     */
    private String userId;

    /**
     * Set once from the intent and never replaced. Fresher grade data from the server only
     * refreshes the header views through setUpBbxGrade and leaves this object unchanged.
     */
    private NearByCustomerInfo nearbyInfo;
    private BbxSkillAdapter mAdapter;
    private LinearLayout llNav;
    /**
     * Mutated background of the top nav bar, so alpha changes made while scrolling affect only
     * this bar and not other users of the same drawable.
     */
    private Drawable llNavDrawable;
    private SmallBang mSmallBang;
    /**
     * The same list object is handed to the adapter, so getBbxSkill clears and refills it in place
     * rather than replacing it.
     */
    private List<BbxSkillEntity> bbxSkillList = new ArrayList<>();
    private int alphaMax = 255;

    /**
     * Posting through this handler runs getBbxSkill on a later pass of the main loop, after
     * onCreate has finished wiring the adapter it updates.
     */
    Handler mGetBbxSkillHandler = new Handler();

    Runnable mGetBbxSkillRunnable = new Runnable() {
        public void run() {
            getBbxSkill();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbx_detail_act2);
        intent = getIntent();
        bundle = intent.getExtras();

        sUtil = new SharePreferenceUtil(BbxDetailAct2.this, "login");
        userId = sUtil.getUserId();
        db = DHBDbUtils.getDb(BbxDetailAct2.this);
        // Must not be null: initView, getBbxSkill and the click paths all dereference it directly.
        nearbyInfo = intent.getParcelableExtra("nearbyInfo");
        mSmallBang = SmallBang.attach2Window(BbxDetailAct2.this);
        initData();
        // setUpView has to run before initView, since initView attaches listeners and text to the
        // views found there.
        setUpView();
        try {
            initView();
        } catch (DbException e) {
            e.printStackTrace();
        }
        mGetBbxSkillHandler.post(mGetBbxSkillRunnable);
    }

    private void dragInit() {
        dragLayout.addDragView(floatingShape);
    }

    private void initData() {

    }

    /**
     * Header widgets are looked up inside the list's header view and the blurred image inside its
     * zoom view, not in the activity layout. The nav bar and title both start fully transparent,
     * and onSlide fades them in.
     */
    private void setUpView() {
        mListView = (PullToZoomListViewEx) findViewById(R.id.pull_zoom_List_view);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnMore = (ImageButton) findViewById(R.id.btn_more);
        btnFab = (FloatingActionButton) findViewById(R.id.btn_fab);
        ivHeadPhoto = (ImageView) mListView.getHeaderView().findViewById(R.id.head_photo_bbx_detail);
        ivBlurHeadPhoto = (ImageView) mListView.getZoomView().findViewById(R.id.iv_zoom_bbx);
        ivSex = (ImageView) mListView.getHeaderView().findViewById(R.id.bbx_sex);
        tvBbxName = (TextView) mListView.getHeaderView().findViewById(R.id.bbx_name);
        tvZanCount = (TextView) mListView.getHeaderView().findViewById(R.id.zan_count);
        tvSalesCount = (TextView) mListView.getHeaderView().findViewById(R.id.sales_count);
        tvSignature = (TextView) mListView.getHeaderView().findViewById(R.id.signature);
        tvTitle = (TextView) findViewById(R.id.title_text);
        llNav = (LinearLayout) findViewById(R.id.ll_nav);
        llNavDrawable = llNav.getBackground().mutate();
        llNavDrawable.setAlpha(0);
        tvTitle.setTextColor(Color.argb(0, 255, 255, 255));
    }

    /**
     * Binds the buttons and adapter, sizes the header, installs the scroll fade, and fills the
     * header from nearbyInfo plus any local friend record.
     */
    private void initView() throws DbException {
        btnBack.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnFab.setOnClickListener(this);

        mAdapter = new BbxSkillAdapter(BbxDetailAct2.this, bbxSkillList);
        mListView.setAdapter(mAdapter);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int mScreenHeight = displayMetrics.heightPixels;
        int mScreenWidth = displayMetrics.widthPixels;
        // header keeps a 16:9 ratio
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(mScreenWidth,(int) (9.0F * (mScreenWidth / 16.0F)));
        // Header height is nine sixteenths of the width, e.g. a 1080 px wide screen gives 1080 /
        // 16 * 9 = 607.5, truncated to 607.
        mListView.setHeaderLayoutParams(headerParams);

        // The library reports an alpha while the list moves. Values under 50 become 0 and hide the
        // title, values over 200 snap to 255, and values in between are used as given. For
        // example, 120 gives a nav background and title both at alpha 120, while 220 gives full
        // opacity.
        mListView.setOnTouchEventMoveListenre(new PullToZoomListViewEx.OnTouchEventMoveListenre() {
            @Override
            public void onSlide(int alpha) {
                int alphaReverse = alphaMax - alpha;
                if (alpha < 50) {
                    alpha = 0;
                    tvTitle.setVisibility(View.INVISIBLE);
                } else  {
                    tvTitle.setVisibility(View.VISIBLE);
                }
                if (alpha > 200) {
                    alpha = 255;
                }
                llNavDrawable.setAlpha(alpha);
                tvTitle.setTextColor(Color.argb(alpha, 255, 255, 255));


            }
        });

        // The adapter reports which child of a row was tapped, and the view id picks the action.
        // Ids not listed are ignored.
        mAdapter.setOnListItemClickListener(new BbxSkillAdapter.OnListItemClickListener<BbxSkillEntity>() {

            @Override
            public void onItemClick(View view, BbxSkillEntity item) {
                switch (view.getId()) {
                    case R.id.skill_detail:
                        bbxSkillDetail(item);
                        break;
                    case R.id.do_zan:
                        doZan(item, view);
                        break;
                    case R.id.rl_buy_now:
                        buyNow(item);
                        break;
                    default:
                        break;
                }
            }
        });

        // The stored url is relative, so the configured server_url and a slash are put in front of
        // it before loading. An empty url shows the bundled default head photo instead.
        String headPhotoUrl = nearbyInfo.getHeadphotourl();
        if (Utils.isNotEmpty(headPhotoUrl)) {
            ImageLoader.getInstance().displayImage(getString(R.string.server_url) + "/"
                    + headPhotoUrl, ivHeadPhoto, ImageOptions.getHeadPhotoLoadOption(100));
        } else {
            ivHeadPhoto.setImageResource(R.drawable.head_photo);
        }


        // blur may download the image, so it runs off the UI thread and delivers its bitmap
        // through mHandler.
        new Thread(new Runnable() {
            public void run() {
                blur(getString(R.string.server_url) + "/"
                        + headPhotoUrl);
            }
        }).start();

        String sex = nearbyInfo.getSex();
        // An empty sex value or "男" shows the male icon, and any other value shows the female
        // icon.
        if (Utils.isEmpty(sex) || sex.equals("男")) {
            ivSex.setImageResource(R.drawable.ic_sex_male);
        } else {
            ivSex.setImageResource(R.drawable.ic_sex_female);
        }

        // The name shown is the friend's remark name if set, else the friend's name, and the
        // profile's customername only when no friend row matches this customer id.
        FriendEntity friendEntity = db.findFirst(Selector.from(FriendEntity.class)
                .where("friendUserId", "=", nearbyInfo.getCustomerid()));

        String tempName;
        if (Utils.isNotEmpty(friendEntity)) {
            if (Utils.isEmpty(friendEntity.getRemarkName())) {
                tempName = friendEntity.getFriendName();
            } else {
                tempName = friendEntity.getRemarkName();
            }
        } else {
            tempName = nearbyInfo.getCustomername();
        }
        tvBbxName.setText(tempName);
        tvTitle.setText(tempName);
        // The title starts hidden even though it now has text, and onSlide makes it visible once
        // the scroll alpha reaches 50.
        tvTitle.setVisibility(View.INVISIBLE);

        tvZanCount.setText(nearbyInfo.formatZanCount());
        tvSalesCount.setText(nearbyInfo.formatSalesCount());
        tvSignature.setText(nearbyInfo.getSignature());
    }

    /**
     * Applies grade data returned with the skill list. The zan and sales counts change only when
     * the zan count is non-empty, while the sex icon and signature are always overwritten, using
     * the same sex rule as initView.
     */
    private void setUpBbxGrade(NearByCustomerInfo nearByInfo) {
        if (Utils.isNotEmpty(nearByInfo.getZancount())) {
            tvZanCount.setText(nearByInfo.formatZanCount());
            tvSalesCount.setText(nearByInfo.formatSalesCount());
        }
        String sex = nearByInfo.getSex();
        if (Utils.isEmpty(sex) || sex.equals("男")) {
            ivSex.setImageResource(R.drawable.ic_sex_male);
        } else {
            ivSex.setImageResource(R.drawable.ic_sex_female);
        }
        tvSignature.setText(nearByInfo.getSignature());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                Intent intent = new Intent();
                // The back button returns RESULT_OK with an empty intent to the caller before
                // closing with a slide animation.
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.animator.slide_left_in, R.animator.slide_right_out);
                break;
            case R.id.btn_fab:
                try {
                    chatTaskInit(nearbyInfo);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Opens a chat with the given customer. It picks the display name with the same remark,
     * friend-name and customername rule as the header. It refreshes the stored photo of a matching
     * friend and inserts or updates the CustomerInfo row, then starts FriendChatAct with a new
     * ChatingsInfo and a zero unread count.
     */
    public void chatTaskInit(NearByCustomerInfo customerInfo) throws DbException {
        String customerId = customerInfo.getCustomerid();
        String chatingName;
        FriendEntity friendEntity = db.findFirst(Selector.from(FriendEntity.class)
                .where("friendUserId", "=", customerId));
        if (Utils.isNotEmpty(friendEntity)) {
            if (Utils.isEmpty(friendEntity.getRemarkName())) {
                chatingName = friendEntity.getFriendName();
            } else {
                chatingName = friendEntity.getRemarkName();
            }
            friendEntity.setHeadPhotoUrl(customerInfo.getHeadphotourl());
            // Only the headPhotoUrl column is written, so the friend's names and other fields stay
            // as stored.
            db.update(friendEntity, "headPhotoUrl");
        } else {
            chatingName = customerInfo.getCustomername();
            String headPhotoUrl = customerInfo.getHeadphotourl();

        }
        // Upsert by customer id: an existing row gets the current name and photo, otherwise a new
        // row is saved with the id, name and photo.
        CustomerInfo temp = db.findFirst(Selector.from(CustomerInfo.class)
                .where("customerId", "=", customerId));
        if (Utils.isNotEmpty(temp)) {
            temp.setCustomerName(customerInfo.getCustomername());
            temp.setHeadPhotoUrl(customerInfo.getHeadphotourl());
            db.update(temp, "customerName", "headPhotoUrl");
        } else {
            CustomerInfo cInfo = new CustomerInfo(customerInfo.getCustomerid(), customerInfo.getCustomername(),
                    customerInfo.getHeadphotourl());
            db.save(cInfo);
        }
        ChatingsInfo chatingInfo = new ChatingsInfo(chatingName, 1,
                sUtil.getUserId());
        chatingInfo.setReceiver(customerId);
        chatingInfo.setCreateTime(Utils.getCurrentTime());

        Intent intent = new Intent(BbxDetailAct2.this, FriendChatAct.class);
        Bundle bundle = new Bundle();
        bundle.putInt("newMsgCount", 0);
        bundle.putParcelable("chatingInfo", chatingInfo);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
    }

    /**
     * Loads the image from local storage or the network and falls back to the bundled
     * default_blur_bg when nothing comes back. It draws a one-third-size copy and blurs that with
     * radius 20. Shrinking first cuts the pixels the blur must touch, e.g. a 900 x 600 image
     * becomes a 300 x 200 overlay.
     */
    private Bitmap blur(String url) {
        Bitmap mBitmap = DHBFileUtils.getLocalOrNetBitmap(url);
        if (Utils.isEmpty(mBitmap)) {
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_blur_bg);
        }
        float scaleFactor = 3;
        float radius = 20;

        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();

        Bitmap overlay = Bitmap.createBitmap(
                (int) (width / scaleFactor), (int) (height / scaleFactor),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // Scaling the canvas by 1/3 lets the full bitmap be drawn at the origin and land exactly
        // on the smaller overlay. The filter flag smooths the downscaled pixels.
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(mBitmap, 0, 0, paint);
        overlay = FastBlur.doBlur(overlay, (int) radius, true);

        // Called from a worker thread, so the view is not touched here. The bitmap travels to
        // mHandler, which belongs to the main thread.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = overlay;

        mHandler.sendMessage(msg);

        return overlay;
    }

    /**
     * Created when the activity is constructed on the main thread, so handleMessage runs there.
     * Message type 0 carries the blurred bitmap for the zoom header.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Bitmap temp = (Bitmap) msg.obj;
                ivBlurHeadPhoto.setImageBitmap(temp);
            }
        }
    };

    /**
     * Fetches this profile's skills and grade. It uses a 10000 ms timeout, no retries and a 3000
     * ms cache lifetime, so a repeat request within three seconds may be answered from the cache.
     */
    public void getBbxSkill() {
        HttpUtils httpUtils = new HttpUtils(10000);
        httpUtils.configCurrentHttpCacheExpiry(3000);
        httpUtils.configRequestRetryCount(0);
        String userId = sUtil.getUserId();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("reqCode",
                "querySkillDatas");
        // customerid names the profile being viewed, and zcustomerid names the logged-in user
        // making the request.
        params.addQueryStringParameter("customerid", nearbyInfo.getCustomerid());
        params.addQueryStringParameter("zcustomerid", userId);

        String baseUrl = getResources().getString(R.string.server_url);
        String url = baseUrl + "/mobile/bbxskill.ered";
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current,
                                  boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String result = responseInfo.result;
                    JSONObject jsonObject = new JSONObject(result);
                    // Both the skill list and userGrade are read with getters that throw when a
                    // key is missing. A missing skillList therefore also skips the grade, and the
                    // exception ends the callback silently.
                    Boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONArray jsonArray = jsonObject.getJSONArray("skillList");
                        if (Utils.isNotEmpty(jsonArray)) {
                            // Clearing before the loop keeps repeated loads from doubling the
                            // list. It only happens when Utils.isNotEmpty accepts the array, so
                            // otherwise the old rows stay.
                            bbxSkillList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject skillJson = (JSONObject) jsonArray.opt(i);
                                String temp = skillJson.toString();
                                BbxSkillEntity bbxSkill = AliJsonHelper.parseJavaObject(temp, BbxSkillEntity.class);
                                bbxSkillList.add(bbxSkill);
                            }
                            // The adapter is told about the refilled list only after all rows are
                            // parsed, so the list redraws once per load.
                            mAdapter.updateListView(bbxSkillList);
                        }
                        JSONObject userGrade = jsonObject.getJSONObject("userGrade");
                        if (Utils.isNotEmpty(userGrade)) {
                            NearByCustomerInfo nearByInfo = AliJsonHelper.parseJavaObject(userGrade.toString(),
                                    NearByCustomerInfo.class);
                            setUpBbxGrade(nearByInfo);
                        }
                    }
                } catch (Exception e) {

                }
            }

            // On a network failure the list keeps whatever it showed before, and the same error
            // dialog is shown each time.
            @Override
            public void onFailure(HttpException error, String msg) {
                SweetAlertDialog sDialog = new SweetAlertDialog(BbxDetailAct2.this, SweetAlertDialog.ERROR_TYPE);
                sDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                sDialog.setContentText("网络连接失败！");
                sDialog.setTitleText("出了点小问题");
                sDialog.setConfirmText("确定");
                sDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                sDialog.setCanceledOnTouchOutside(true);
                sDialog.show();
            }

        });
    }

    /**
     * Opens BuySkillAct with the chosen skill plus the profile's photo url, sex, name and id, so
     * the order screen does not need to look the seller up again.
     */
    private void buyNow(BbxSkillEntity bbxSkillEntity) {
        Intent intent = new Intent(BbxDetailAct2.this, BuySkillAct.class);
        Bundle bundle = new Bundle();
        bundle.putString("windowTitle", "提交订单");
        bundle.putParcelable("bbxSkillEntity", bbxSkillEntity);
        bundle.putString("headPhotoUrl", nearbyInfo.getHeadphotourl());
        bundle.putString("sex", nearbyInfo.getSex());
        bundle.putString("customername", nearbyInfo.getCustomername());
        bundle.putString("customerid", nearbyInfo.getCustomerid());
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
    }


    /**
     * Sends a like for one skill to the server, then updates the heart icon and count inside the
     * tapped row. The skill's owner goes as customerid, the current user as zcustomerid, and the
     * skill id as objectid.
     */
    private void doZan(final BbxSkillEntity bbxSkillEntity, final View view) {
        // Blocks repeat taps while the request is in flight. Clicking is restored when the bang
        // animation ends, or when the request fails or its response is not applied.
        view.setClickable(false);
        HttpUtils httpUtils = new HttpUtils(10000);
        // A cache lifetime of 0 makes every like request reach the server instead of reusing an
        // earlier answer.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configRequestRetryCount(0);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("reqCode",
                "doZan");
        params.addQueryStringParameter("customerid", bbxSkillEntity.getCustomerid());
        params.addQueryStringParameter("zcustomerid", userId);
        params.addQueryStringParameter("zantype", "1");
        params.addQueryStringParameter("objectid", bbxSkillEntity.getSkillid());

        String baseUrl = getResources().getString(R.string.server_url);
        String url = baseUrl + "/mobile/bbxskill.ered";
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current,
                                  boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String result = responseInfo.result;
                    JSONObject jsonObject = new JSONObject(result);
                    Boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        int flag = jsonObject.getInt("flag");
                        // The heart and count are found inside the tapped view, so only that row
                        // changes.
                        ImageView ivZan = (ImageView) view.findViewById(R.id.iv_zan);
                        TextView tvZan = (TextView) view.findViewById(R.id.tv_zan);
                        // A flag of 1 shows the red heart, and any other value shows the plain
                        // heart.
                        if (flag == 1) {
                            ivZan.setImageResource(R.drawable.heart_red);
                        } else {
                            ivZan.setImageResource(R.drawable.heart);
                        }
                        // The flag is added to the stored count, e.g. "5" with flag 1 becomes 6,
                        // and a flag of 0 leaves 5. A count that does not parse as an int throws
                        // after the icon has already changed, and the catch below restores
                        // clicking without updating the count.
                        int zanCount = Integer.parseInt(bbxSkillEntity.getZancount()) + flag;
                        // The new count is written back into the entity, so the next like on this
                        // row starts from it.
                        bbxSkillEntity.setZancount(String.valueOf(zanCount));
                        tvZan.setText(String.valueOf(zanCount));
                        mSmallBang.bang(ivZan, 20, new SmallBangListener() {
                            @Override
                            public void onAnimationStart() {

                            }
                            @Override
                            public void onAnimationEnd() {
                                // Clicking comes back only after the animation ends, so a new like
                                // cannot start while the bang is playing.
                                view.setClickable(true);
                            }
                        });
                    } else {
                        view.setClickable(true);
                    }

                } catch (Exception e) {
                    view.setClickable(true);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                view.setClickable(true);
                SweetAlertDialog sDialog = new SweetAlertDialog(BbxDetailAct2.this, SweetAlertDialog.ERROR_TYPE);
                sDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                sDialog.setContentText("网络连接失败！");
                sDialog.setTitleText("出了点小问题");
                sDialog.setConfirmText("确定");
                sDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                sDialog.setCanceledOnTouchOutside(true);
                sDialog.show();
            }

        });
    }

    /**
     * Opens BbxSkillDetailAct for one skill, passing a fixed window title and showuser set to "0".
     * Any exception while starting it is swallowed, and the user stays on this screen.
     */
    private void bbxSkillDetail(BbxSkillEntity bbxSkillEntity) {
        try {
            Intent intent = new Intent(BbxDetailAct2.this, BbxSkillDetailAct.class);
            Bundle bundle = new Bundle();
            bundle.putString("windowTitle", "服务详情");
            bundle.putString("showuser", "0");
            bundle.putParcelable("bbxSkillEntity", bbxSkillEntity);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
        } catch (Exception e) {

        }
    }


}
