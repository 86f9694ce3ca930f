/*
 * Shows the full details of one bought skill order, read as a parcelable extra from the hosting
 * activity's intent. onCreateView binds the views, fills the order fields from that entity and
 * fades the body in. It then posts a GET request whose answer fills the address, shipping and
 * receipt sections and scrolls back to the top. The transition hooks shrink and dim the activity's
 * background fragment on enter and restore it on back. Tapping the chat row or the user row opens
 * a chat or the seller's detail screen, and tapping an image grid opens a pager on full-size
 * server URLs.
 */
package com.jh.dhb.activity.bbx.order.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.org.dhb.frame.widget.button.FlexibleRatingBar;
import base.org.dhb.frame.widget.scrollview.OverScrollView;

import com.jh.dhb.R;
import com.jh.dhb.activity.base.BaseTransitionFragment;
import com.jh.dhb.activity.bbx.BbxDetailAct2;
import com.jh.dhb.activity.bbx.UtilsBbx;
import com.jh.dhb.activity.bbx.order.BoughtSkillAct;
import com.jh.dhb.activity.bbx.order.Navigator;
import com.jh.dhb.activity.chat.FriendChatAct;
import com.jh.dhb.activity.utils.TransitionHelper;
import com.jh.dhb.activity.wode.bbx.adapter.SkillImageAdapter;
import com.jh.dhb.core.picturePreview.ImagePagerActivity;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.entity.NearByCustomerInfo;
import com.jh.dhb.entity.nearby.SkillOrderDescEntity;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.chatutil.ChatUtil;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.jh.dhb.utils.imageUtil.ImageOptions;
import com.king.photo.util.NoScrollGridView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public  class BoughtSkillDetailFragment extends BaseTransitionFragment implements View.OnClickListener {

    /**
     * Scale the activity's background fragment shrinks to while this detail enters; onBeforeBack
     * animates it back to 1.
     */
    private static final float SCALE_FACTOR = 0.92f;

    /**
     * Body container that initDetailBody sets to alpha 0 and then fades in.
     */
    private LinearLayout detailBodyTextView;
    private TextView tvOrderStatus;
    private TextView tvSkillTitle;
    private TextView tvSkillDetail;
    private TextView tvSkillPrice;
    private TextView tvTotalCount;
    private TextView tvTotalPay;
    private TextView tvEvaluation;
    private TextView tvCourierName;
    private TextView tvCourierNumber;
    private TextView tvDescription;
    private NoScrollGridView gvSkillImage;
    private NoScrollGridView gvGoodSImage;
    private ImageView ivHeadPhoto;
    private LinearLayout llUser;
    private TextView tvUserName;
    private LinearLayout llBeginChat;
    private TextView tvBeginChat;

    private TextView tvSkillTitleService;
    private TextView tvTotalCountService;
    private TextView tvAddressService;
    private TextView tvLeaveMsgService;
    private TextView tvOrderId;
    /**
     * The contact and address views start hidden in initView and become visible only when the
     * address part of the server answer reports success.
     */
    private TextView tvLinkPerson;
    private TextView tvLinkPhone;


    private FlexibleRatingBar rbBbxGrade;

    private OverScrollView scrollView;

    private LinearLayout llSendGoods;				//寄送卖家
    private LinearLayout llEmpty;					//为空
    private LinearLayout llGoodsImage;				//商品照片
    private LinearLayout llReceiveGoods;			//确认收货

    /**
     * Preferences opened under "login"; beginChat reads the current user id from it.
     */
    private SharePreferenceUtil sUtil;
    /**
     * Database handle passed to ChatUtil.beginChat when a chat is opened.
     */
    private DbUtils db;
    /**
     * Order data taken from the activity intent; every display method and the request read it, so
     * a missing extra ends in a NullPointerException inside initView.
     */
    private SkillOrderDescEntity skillOrderDescEntity;
    /**
     * Root of the inflated layout; setUpView looks up all child views from it.
     */
    private View view;


    /**
     * Takes no arguments because the order data comes from the activity's intent, not from
     * fragment arguments.
     */
    public static BoughtSkillDetailFragment create() {
        return new BoughtSkillDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.bbx_sold_skill_detail, container, false);
        skillOrderDescEntity = getActivity().getIntent().getParcelableExtra("skillOrderDescEntity");

        sUtil = new SharePreferenceUtil(getActivity(), "login");
        db = DHBDbUtils.getDb(getActivity());

        // The order matters: views must be bound before initView fills them, and
        // skillOrderDescEntity must already be set for both initView and the request.
        setUpView();
        initView();
        initDetailBody();
        // post defers getOrderDesc to a later pass of the main loop, so the request starts after
        // this view has been returned.
        mHandler.post(mRunnable);
        return view;
    }

    private void setUpView() {
        detailBodyTextView = (LinearLayout) view.findViewById(R.id.detail_body);
        scrollView = (OverScrollView) view.findViewById(R.id.overscroll_view);
        // Pulling past the threshold and releasing closes the detail screen
        scrollView.setOverScrollListener(new OverScrollView.OverScrollListener() {
            // Example: a pull of 200 px that is then released closes the screen, while the same
            // pull still held, or a 100 px pull released, returns false; Math.abs makes both
            // directions count.
            int translationThreshold = 150;

            @Override
            public boolean onOverScroll(int yDistance, boolean isReleased) {
                if (Math.abs(yDistance) > translationThreshold && isReleased) {
                    getActivity().onBackPressed();
                    return true;
                }
                return false;
            }
        });

        tvOrderStatus = (TextView) view.findViewById(R.id.tv_order_status);
        tvSkillTitle = (TextView) view.findViewById(R.id.skill_title);
        tvSkillPrice = (TextView) view.findViewById(R.id.skill_price);
        tvSkillDetail = (TextView) view.findViewById(R.id.skill_detail);
        tvTotalCount = (TextView) view.findViewById(R.id.total_count);
        tvTotalPay = (TextView) view.findViewById(R.id.total_pay);
        gvSkillImage = (NoScrollGridView) view.findViewById(R.id.bbx_skill_image_grid);
        ivHeadPhoto = (ImageView) view.findViewById(R.id.head_photo);
        llUser = (LinearLayout) view.findViewById(R.id.ll_user);
        tvUserName = (TextView) view.findViewById(R.id.user_name);
        llBeginChat = (LinearLayout) view.findViewById(R.id.begin_chat);

        tvLinkPerson = (TextView) view.findViewById(R.id.link_person);
        tvLinkPhone = (TextView) view.findViewById(R.id.link_phone);
        tvSkillTitleService = (TextView) view.findViewById(R.id.skill_title_service);
        tvTotalCountService = (TextView) view.findViewById(R.id.total_count_service);
        tvAddressService = (TextView) view.findViewById(R.id.address_service);
        tvLeaveMsgService = (TextView) view.findViewById(R.id.leave_msg_service);
        tvOrderId = (TextView) view.findViewById(R.id.order_id);

        tvCourierName = (TextView) view.findViewById(R.id.courier_name);
        tvCourierNumber = (TextView) view.findViewById(R.id.courier_number);
        tvDescription = (TextView) view.findViewById(R.id.description);

        gvGoodSImage = (NoScrollGridView) view.findViewById(R.id.noScrollgridview_goods);
        rbBbxGrade = (FlexibleRatingBar) view.findViewById(R.id.stars_level);
        tvEvaluation = (TextView) view.findViewById(R.id.evaluation);

        llSendGoods = (LinearLayout) view.findViewById(R.id.bbx_skill_sendgoods_ll);
        llEmpty = (LinearLayout) view.findViewById(R.id.empty);
        llGoodsImage = (LinearLayout) view.findViewById(R.id.goods_image_ll);
        llReceiveGoods = (LinearLayout) view.findViewById(R.id.bbx_skill_receivegoods_layout);

    }

    /**
     * Registers this fragment as click handler and fills everything known from the intent; address
     * views stay hidden until the server answer arrives.
     */
    private void initView() {
        llBeginChat.setOnClickListener(this);
        llUser.setOnClickListener(this);

        tvLinkPerson.setVisibility(View.GONE);
        tvLinkPhone.setVisibility(View.GONE);
        tvAddressService.setVisibility(View.GONE);

        // UtilsBbx converts the raw status value into a display label.
        String status = UtilsBbx.getOrderStatusZh(skillOrderDescEntity.getStatus());
        tvOrderStatus.setText(status);

        String skilltitle = skillOrderDescEntity.getSkilltitle();
        tvSkillTitle.setText(skilltitle);

        String skilldetail = skillOrderDescEntity.getSkilldetail();
        tvSkillDetail.setText(skilldetail);

        // Joins price, a fixed currency label and the price suffix, e.g. price 20 and suffix
        // "hour" give "20 金币 / hour".
        String skillprice = skillOrderDescEntity.getPrice() + " " + "金币" + " / " + skillOrderDescEntity.getSkillpricesuffix();
        tvSkillPrice.setText(skillprice);

        tvTotalCount.setText(skillOrderDescEntity.getTotalCount());
        tvTotalPay.setText("实收款：" + skillOrderDescEntity.getTotalPay());

        // Two parallel lists: imageList holds thumbnail paths for the grid and urlList full-size
        // server URLs for the pager. Each slot adds to both lists or to neither, so grid positions
        // line up; with only slots 1 and 3 set, grid positions 0 and 1 open images 1 and 3.
        final ArrayList<String> urlList = new ArrayList<String>();
        final ArrayList<String> imageList = new ArrayList<String>();
        if (Utils.isNotEmpty(skillOrderDescEntity.getTimageurl1())) {
            imageList.add(skillOrderDescEntity.getTimageurl1());
            urlList.add(getString(R.string.server_url) + "/" + skillOrderDescEntity.getImageurl1());
        }
        if (Utils.isNotEmpty(skillOrderDescEntity.getTimageurl2())) {
            imageList.add(skillOrderDescEntity.getTimageurl2());
            urlList.add(getString(R.string.server_url) + "/" + skillOrderDescEntity.getImageurl2());
        }
        if (Utils.isNotEmpty(skillOrderDescEntity.getTimageurl3())) {
            imageList.add(skillOrderDescEntity.getTimageurl3());
            urlList.add(getString(R.string.server_url) + "/" + skillOrderDescEntity.getImageurl3());
        }

        // With no thumbnails the grid is hidden completely.
        if (Utils.isNotEmpty(imageList)) {
            gvSkillImage.setVisibility(View.VISIBLE);
            // The transparent selector removes the press highlight from grid cells.
            gvSkillImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
            SkillImageAdapter pAdapter = new SkillImageAdapter(getActivity(), imageList);
            gvSkillImage.setAdapter(pAdapter);
            gvSkillImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    imageBrower(position, urlList);
                }
            });
        } else {
            gvSkillImage.setVisibility(View.GONE);
        }

        // A relative path is prefixed with server_url; an empty value falls back to the bundled
        // default head photo.
        String imageUrl = skillOrderDescEntity.getSaleheadphotourl();
        if (Utils.isNotEmpty(imageUrl)) {
            ImageLoader.getInstance().displayImage(getString(R.string.server_url) + "/" + imageUrl, ivHeadPhoto, ImageOptions.getHeadPhotoLoadOption(100));
        } else {
            ivHeadPhoto.setImageResource(R.drawable.head_photo);
        }

        String bbxName = skillOrderDescEntity.getBbxname();
        // The seller name is passed through Utils.trimString with a limit of 15 before display.
        tvUserName.setText(Utils.trimString(bbxName, 15));

        // Service section fields are shown as label-prefixed text built from the same entity.
        tvSkillTitleService.setText("服务名称：" + skillOrderDescEntity.getSkilltitle());
        tvTotalCountService.setText("购买数量：" + skillOrderDescEntity.getBuycount());
        tvLeaveMsgService.setText("买家留言：" + skillOrderDescEntity.getLeavemsg());
        tvOrderId.setText("订单编号：" + skillOrderDescEntity.getOrderid());

    }

    /**
     * getBoolean and getString throw JSONException on a missing key; the exception reaches
     * onSuccess's catch, so the send and receive sections are then left unfilled.
     */
    private void initAddress(JSONObject addressJo) throws JSONException {

        Boolean success = addressJo.getBoolean("success");
        if (success) {
            tvLinkPerson.setVisibility(View.VISIBLE);
            tvLinkPhone.setVisibility(View.VISIBLE);
            tvAddressService.setVisibility(View.VISIBLE);

            tvLinkPerson.setText("联系人：" + addressJo.getString("receive_name"));
            tvLinkPhone.setText("联系方式：" + addressJo.getString("phone_num"));
            // Province, city and street detail are joined with single spaces.
            String address = addressJo.getString("province") + " " + addressJo.getString("city") + " " + addressJo.getString("address_detail");
            tvAddressService.setText("邮寄地址：" + address);
        } else {
            tvLinkPerson.setVisibility(View.GONE);
            tvLinkPhone.setVisibility(View.GONE);
            tvAddressService.setVisibility(View.GONE);
        }
    }

    /**
     * On success, shows the shipping block and hides each optional field whose value is empty. On
     * failure, shows the empty placeholder instead.
     */
    private void initSendGoods(JSONObject sendGoodsJo) throws JSONException {
        Boolean success = sendGoodsJo.getBoolean("success");
        llEmpty.setVisibility(View.GONE);
        if (success) {
            llEmpty.setVisibility(View.GONE);
            llSendGoods.setVisibility(View.VISIBLE);
            String courierName = sendGoodsJo.getString("couriername");
            if (Utils.isNotEmpty(courierName)) {
                tvCourierName.setVisibility(View.VISIBLE);
                tvCourierName.setText("快递名称：" + courierName);
            } else {
                tvCourierName.setVisibility(View.GONE);
            }
            String courierNumber = sendGoodsJo.getString("couriernumber");
            if (Utils.isNotEmpty(courierNumber)) {
                tvCourierNumber.setVisibility(View.VISIBLE);
                tvCourierNumber.setText("快递单号：" + courierNumber);
            } else {
                tvCourierNumber.setVisibility(View.GONE);
            }
            String description = sendGoodsJo.getString("description");
            if (Utils.isNotEmpty(description)) {
                tvDescription.setVisibility(View.VISIBLE);
                tvDescription.setText(description);
            } else {
                tvDescription.setVisibility(View.GONE);
            }

            final ArrayList<String> urlList = new ArrayList<String>();
            final ArrayList<String> imageList = new ArrayList<String>();

            // Presence is decided by the full-size key, and the matching thumbnail key is then
            // read; a missing timageurlN key throws out of this method.
            String imageurl1 = sendGoodsJo.getString("imageurl1");
            if (Utils.isNotEmpty(imageurl1)) {
                imageList.add(sendGoodsJo.getString("timageurl1"));
                urlList.add(getString(R.string.server_url) + "/" + imageurl1);
            }
            String imageurl2 = sendGoodsJo.getString("imageurl2");
            if (Utils.isNotEmpty(imageurl2)) {
                imageList.add(sendGoodsJo.getString("timageurl2"));
                urlList.add(getString(R.string.server_url) + "/" + imageurl2);
            }
            String imageurl3 = sendGoodsJo.getString("imageurl3");
            if (Utils.isNotEmpty(imageurl3)) {
                imageList.add(sendGoodsJo.getString("timageurl3"));
                urlList.add(getString(R.string.server_url) + "/" + imageurl3);
            }

            // The image label row and the grid are shown or hidden together.
            if (Utils.isNotEmpty(imageList)) {
                gvGoodSImage.setVisibility(View.VISIBLE);
                llGoodsImage.setVisibility(View.VISIBLE);
                gvGoodSImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
                SkillImageAdapter pAdapter = new SkillImageAdapter(getActivity(), imageList);
                gvGoodSImage.setAdapter(pAdapter);
                gvGoodSImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        imageBrower(position, urlList);
                    }
                });
            } else {
                gvGoodSImage.setVisibility(View.GONE);
                llGoodsImage.setVisibility(View.GONE);
            }
        } else {
            llEmpty.setVisibility(View.VISIBLE);
            llSendGoods.setVisibility(View.GONE);
        }
    }

    /**
     * On success, shows the buyer's star rating and evaluation text; otherwise the whole receipt
     * block is hidden.
     */
    private void initReceiveGoods(JSONObject receiveJo) throws JSONException {
        Boolean success = receiveJo.getBoolean("success");
        if (success) {
            llReceiveGoods.setVisibility(View.VISIBLE);
            // starslevel arrives as a string; a non-numeric value throws NumberFormatException,
            // which onSuccess's catch absorbs.
            rbBbxGrade.setRating(Float.parseFloat(receiveJo.getString("starslevel")));
            String evaluation = receiveJo.getString("evaluation");
            if (Utils.isNotEmpty(evaluation)) {
                tvEvaluation.setVisibility(View.VISIBLE);
                tvEvaluation.setText(evaluation);
            } else {
                tvEvaluation.setVisibility(View.GONE);
            }
        } else {
            llReceiveGoods.setVisibility(View.GONE);
        }
    }
    /**
     * Keeps the body invisible for 500 ms, then animates alpha to 1 with the animator's default
     * duration.
     */
    private void initDetailBody() {
        detailBodyTextView.setAlpha(0);

        // Fade the detail body in after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                detailBodyTextView.animate().alpha(1).start();
            }
        }, 500);
    }



    /**
     * The pager receives the full URL list under "image_urls" and the tapped index under
     * "image_index".
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        getActivity().startActivity(intent);
    }

    @Override
    public void onBeforeViewShows(View contentView) {
        //    Tell Transitions plumbing to not transition into the view automatically
        ViewCompat.setTransitionName(scrollView, "detail_element");
        TransitionHelper.excludeEnterTarget(getActivity(), R.id.full_screen, true);
    }


    /**
     * Shrinks the background fragment to SCALE_FACTOR and dims it to 0.6 over ANIM_DURATION, and
     * relabels the activity's back button.
     */
    @Override
    public void onBeforeEnter(View contentView) {

        BoughtSkillAct.of(getActivity()).fragmentBackround.animate()
                .scaleX(SCALE_FACTOR)
                .scaleY(SCALE_FACTOR)
                .alpha(0.6f)
                .setDuration(Navigator.ANIM_DURATION)
                .setInterpolator(new AccelerateInterpolator())
                .start();
        BoughtSkillAct.of(getActivity()).setBackBtnText("关闭");
    }

    @Override
    public boolean onBeforeBack() {

        // Restores scale, alpha and vertical offset in a quarter of ANIM_DURATION, so going back
        // runs faster than entering.
        BoughtSkillAct.of(getActivity()).fragmentBackround.animate()
                .scaleX(1)
                .scaleY(1)
                .alpha(1)
                .translationY(0)
                .setDuration(Navigator.ANIM_DURATION / 4)
                .setInterpolator(new DecelerateInterpolator())
                .start();

        return false;
    }

    /**
     * Handler bound to the thread that creates the fragment; onCreateView uses it to start the
     * order request.
     */
    Handler mHandler = new Handler();
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            getOrderDesc();
        }
    };

    /**
     * Resets the scroll position once the server data has filled the sections.
     */
    Handler mScrollTopHandler = new Handler();
    Runnable mScrollTopRunnable = new Runnable() {

        @Override
        public void run() {
            // The instant scrollTo followed by smoothScrollTo to the same point puts the view at
            // the top at once.
            scrollView.scrollTo(0, 0);
            scrollView.smoothScrollTo(0, 0);
        }
    };


    /**
     * Sends one GET with a 10000 ms timeout, 5 second cache expiry and no retries; the query
     * carries the request code, order id and address id.
     */
    public void getOrderDesc() {
        HttpUtils hu = new HttpUtils(10000);
        hu.configCurrentHttpCacheExpiry(5 * 1000);
        hu.configRequestRetryCount(0);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("reqCode", "queryOrderDesc");
        params.addQueryStringParameter("orderid", skillOrderDescEntity.getOrderid());
        params.addQueryStringParameter("addressid", skillOrderDescEntity.getAddressid());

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
                try {
                    String result = responseInfo.result;
                    JSONObject jo = new JSONObject(result);
                    Boolean success = jo.getBoolean("success");
                    // Only a top-level success fills the three sections, which run in fixed order:
                    // address, shipping, receipt.
                    if (success) {
                        JSONObject addressJo = jo.getJSONObject("addressInfo");
                        initAddress(addressJo);

                        JSONObject sendJo = jo.getJSONObject("sendGoodsInfo");
                        initSendGoods(sendJo);

                        JSONObject receiveJo = jo.getJSONObject("receiveGoodsInfo");
                        initReceiveGoods(receiveJo);

                    }
                    // The scroll to top is posted after any answer that parses, successful or not,
                    // with a 200 ms delay so the new content is laid out first.
                    mScrollTopHandler.postDelayed(mScrollTopRunnable, 200);
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("SoldSkillDetail", msg);
                // The fragment may be detached by the time the request fails, and the toast needs
                // a live activity context.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "网络连接失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * ChatUtil builds the chat record from the seller's id, name and photo together with the
     * database and the current user id. The chat screen opens with zero new messages and a slide
     * transition; any exception leaves the screen unchanged.
     */
    public void beginChat(){
        try {
            ChatingsInfo chatingInfo = ChatUtil.beginChat(skillOrderDescEntity.getSalecustomerid(), skillOrderDescEntity.getBbxname(), skillOrderDescEntity.getSaleheadphotourl(), db, sUtil.getUserId());
            Intent intent = new Intent(getActivity(), FriendChatAct.class);
            Bundle bundle = new Bundle();
            bundle.putInt("newMsgCount", 0);
            bundle.putParcelable("chatingInfo", chatingInfo);
            intent.putExtras(bundle);
            startActivity(intent);
            getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
        }catch (Exception e){
        }

    }

    /**
     * Builds a NearByCustomerInfo from the seller's id, name and photo so the seller's detail
     * screen can be opened from this order.
     */
    public void bbxDetailInit(){
        NearByCustomerInfo nearbyInfo =new NearByCustomerInfo();
        nearbyInfo.setCustomerid(skillOrderDescEntity.getSalecustomerid());
        nearbyInfo.setCustomername(skillOrderDescEntity.getBbxname());
        nearbyInfo.setSex("男");
        nearbyInfo.setHeadphotourl(skillOrderDescEntity.getSaleheadphotourl());
        Intent intent = new Intent(getActivity(), BbxDetailAct2.class);
        Bundle bundle = new Bundle();
        bundle.putInt("newMsgCount", 0);
        bundle.putParcelable("nearbyInfo", nearbyInfo);
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
    }
    /**
     * Only the chat row and the user row register this listener in initView; any other id is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.begin_chat:
                beginChat();
                break;
            case R.id.ll_user:
                bbxDetailInit();
                break;
            default:
                break;
        }
    }

}
