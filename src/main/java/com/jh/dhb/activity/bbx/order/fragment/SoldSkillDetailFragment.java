/*
 * Shows the seller's detail screen for one sold skill order. The order entity comes from the host
 * activity's intent and fills the static fields right away. A queued GET request then fetches the
 * mailing address, shipping record and buyer rating, and reveals those sections from the JSON
 * reply. setUpView must run before initView, because initView writes to the views that setUpView
 * looks up. The OverScrollView closes the screen when a drag past its threshold is released. The
 * transition hooks scale and fade the host's background while this fragment is entered or left.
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
import com.jh.dhb.activity.bbx.UtilsBbx;
import com.jh.dhb.activity.bbx.order.Navigator;
import com.jh.dhb.activity.bbx.order.SoldSkillAct;
import com.jh.dhb.activity.chat.FriendChatAct;
import com.jh.dhb.activity.utils.TransitionHelper;
import com.jh.dhb.activity.wode.bbx.adapter.SkillImageAdapter;
import com.jh.dhb.core.picturePreview.ImagePagerActivity;
import com.jh.dhb.entity.ChatingsInfo;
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

/**
 * Click listener only for the begin-chat row; initView registers this fragment on that view alone.
 */
public class SoldSkillDetailFragment extends BaseTransitionFragment implements View.OnClickListener {

    // view
    private View view;
    private TextView tvOrderStatus;
    private TextView tvSkillTitle;
    private TextView tvSkillPrice;
    private TextView tvSkillDetail;
    private TextView tvTotalCount;
    private TextView tvTotalPay;
    private NoScrollGridView gvSkillImage;
    private ImageView ivHeadPhoto;
    private LinearLayout llUser;
    private TextView tvUserName;
    private LinearLayout llBeginChat;
    private TextView tvBeginChat;
    private TextView tvLinkPerson;
    private TextView tvLinkPhone;
    private TextView tvSkillTitleService;
    private TextView tvTotalCountService;
    private TextView tvAddressService;
    private TextView tvLeaveMsgService;
    private TextView tvOrderId;
    
    private LinearLayout llSendGoods;
    private TextView tvCourierName;
    private TextView tvCourierNumber;
    private TextView tvDescription;
    private NoScrollGridView gvGoodSImage;
    private LinearLayout llGoodsImage;
    
    private LinearLayout llEmpty;
    
    private LinearLayout llReceiveGoods;
    private FlexibleRatingBar rbBbxGrade;
    private TextView tvEvaluation;
    
    // util
    private SkillOrderDescEntity skillOrderDescEntity;
    /**
     * Despite the name this is the LinearLayout wrapping the detail body; initDetailBody fades it
     * in.
     */
    private LinearLayout detailBodyTextView;
    private OverScrollView scrollView;

    /**
     * Preferences file "login"; beginChat reads the current user id from it.
     */
    private SharePreferenceUtil sUtil;
    /**
     * Database handle from DHBDbUtils, handed to ChatUtil.beginChat.
     */
    private DbUtils db;

    /**
     * Takes no arguments because the order data is read from the host activity's intent, not from
     * fragment arguments.
     */
    public static SoldSkillDetailFragment create() {
	return new SoldSkillDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	view = inflater.inflate(R.layout.bbx_sold_skill_detail, container, false);
	// The host activity must put a SkillOrderDescEntity under "skillOrderDescEntity". initView and
	// getOrderDesc dereference it without a null check.
	skillOrderDescEntity = (SkillOrderDescEntity) getActivity().getIntent().getParcelableExtra("skillOrderDescEntity");
	sUtil = new SharePreferenceUtil(getActivity(), "login");
	db = DHBDbUtils.getDb(getActivity());
		
	setUpView();
	initView();
	initDetailBody();
	// The order request is queued on mHandler rather than run inline, so the view hierarchy is
	// returned first. The fade-in from initDetailBody is already scheduled by then.
	mHandler.post(mRunnable);
	return view;
    }

    private void setUpView() {
	detailBodyTextView = (LinearLayout) view.findViewById(R.id.detail_body);

	scrollView = (OverScrollView) view.findViewById(R.id.overscroll_view);
	// The threshold is compared against the absolute distance, so overscroll at either end counts.
	// Example: yDistance -200 released gives 200 > 150, so it goes back and consumes the event. A
	// distance of 200 while still dragging returns false.
	scrollView.setOverScrollListener(new OverScrollView.OverScrollListener() {
	    int translationThreshold = 150; // the overscroll threshold for
					    // meeting the callback criteria
	    boolean callback = false; // default return value

	    @Override
	    public boolean onOverScroll(int yDistance, boolean isReleased) {
		// will get called when the scrollview is being over scrolled
		if (Math.abs(yDistance) > translationThreshold && isReleased) {
		    // the overscroll distance meets the threshold and will be
		    // force off the scrollview
		    getActivity().onBackPressed();
		    // callback is a field of the listener, but every call overwrites it, so no value
		    // carries over between calls.
		    callback = true; // consume the callback
		} else {
		    callback = false; // let the scrollview over scroll as usual
		}

		return callback;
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
	
	tvCourierName = (TextView)view.findViewById(R.id.courier_name);
	tvCourierNumber = (TextView)view.findViewById(R.id.courier_number);
	tvDescription = (TextView)view.findViewById(R.id.description);
	gvGoodSImage = (NoScrollGridView)view.findViewById(R.id.noScrollgridview_goods);
	rbBbxGrade = (FlexibleRatingBar)view.findViewById(R.id.stars_level);
	tvEvaluation = (TextView)view.findViewById(R.id.evaluation);
	
	llSendGoods = (LinearLayout)view.findViewById(R.id.bbx_skill_sendgoods_ll);
	llEmpty = (LinearLayout)view.findViewById(R.id.empty);
	llGoodsImage = (LinearLayout)view.findViewById(R.id.goods_image_ll);
	llReceiveGoods = (LinearLayout)view.findViewById(R.id.bbx_skill_receivegoods_layout);
    }

    private void initView() {
	llBeginChat.setOnClickListener(this);
	
	// The address rows stay hidden until the server reply arrives; initAddress shows them only
	// when the address block reports success.
	tvLinkPerson.setVisibility(View.GONE);
	tvLinkPhone.setVisibility(View.GONE);
	tvAddressService.setVisibility(View.GONE);
	
	// 订单状态
	tvOrderStatus.setText(UtilsBbx.getOrderStatusZh(skillOrderDescEntity.getStatus()));

	// 服务名称
	String skillTitle = skillOrderDescEntity.getSkilltitle();
	tvSkillTitle.setText(skillTitle);

	// 服务描述
	String skillDetail = skillOrderDescEntity.getSkilldetail();
	tvSkillDetail.setText(skillDetail);

	// 价格
	String price = skillOrderDescEntity.getPrice() + " " + "金币" + " / "
		+ skillOrderDescEntity.getSkillpricesuffix();
	// Formats as price, the 金币 label, then the suffix. Example: price 20 with suffix X gives "20
	// 金币 / X".
	tvSkillPrice.setText(price);

	// 购买数量
	tvTotalCount.setText(skillOrderDescEntity.getTotalCount());

	// 实收款
	tvTotalPay.setText("实收款：" + skillOrderDescEntity.getTotalPay());

	// 图片
	final ArrayList<String> urlList = new ArrayList<String>();
	// imageList holds the timageurl values the grid displays. urlList holds the matching imageurl
	// paths prefixed with server_url. Each pair is appended in the same branch, which keeps grid
	// position i pointing at urlList entry i.
	ArrayList<String> imageList = new ArrayList<String>();
	// The check is on the timageurl field, so an image is listed only when that value is
	// non-empty. Example: only images 2 and 3 set gives grid position 0 opening server_url + "/" +
	// imageurl2.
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

	if (Utils.isNotEmpty(imageList)) {
	    gvSkillImage.setVisibility(View.VISIBLE);
	    gvSkillImage.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去掉GRIDVIEW被点击后的背景
	    SkillImageAdapter pAdapter = new SkillImageAdapter(getActivity(), imageList);
	    gvSkillImage.setAdapter(pAdapter);

	    gvSkillImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		    // Opens the full-size list at the tapped index; urlList is captured final so the
		    // listener can use it later.
		    imageBrower(position, urlList);
		}
	    });
	} else {
	    gvSkillImage.setVisibility(View.GONE);
	}

	// 头像
	String imageUrl = skillOrderDescEntity.getBuyheadphotourl();
	if (Utils.isNotEmpty(imageUrl)) {
	    // Relative head photo paths are joined to server_url with a slash; an empty path falls
	    // back to the bundled head_photo drawable.
	    ImageLoader.getInstance().displayImage(getString(R.string.server_url) + "/" + imageUrl, ivHeadPhoto,
		    ImageOptions.getHeadPhotoLoadOption(100));
	} else {
	    ivHeadPhoto.setImageResource(R.drawable.head_photo);
	}

	// 购买者名字
	String bbxName = skillOrderDescEntity.getBuyername();
	// The buyer name goes through Utils.trimString with a limit of 15 before display.
	tvUserName.setText(Utils.trimString(bbxName, 15));

	// 服务名称
	tvSkillTitleService.setText("服务名称：" + skillOrderDescEntity.getSkilltitle());

	// 购买数量
	tvTotalCountService.setText("购买数量：" + skillOrderDescEntity.getBuycount());

	// 买家留言
	tvLeaveMsgService.setText("买家留言：" + skillOrderDescEntity.getLeavemsg());

	// 订单编号
	tvOrderId.setText("订单编号：" + skillOrderDescEntity.getOrderid());
    }
    
    /**
     * Any missing key makes getString throw JSONException. That exception propagates to the
     * onSuccess catch, so later sections are not filled in either.
     */
    private void initAddress(JSONObject addressJo) throws JSONException{
	// A per-section success flag, separate from the top-level one that getOrderDesc checks.
	Boolean success = addressJo.getBoolean("success");
	if (success){
	    tvLinkPerson.setVisibility(View.VISIBLE);
	    tvLinkPhone.setVisibility(View.VISIBLE);
	    tvAddressService.setVisibility(View.VISIBLE);
	    
	    // 收件人信息
	    tvLinkPerson.setText("联系人：" + addressJo.getString("receive_name"));
	    tvLinkPhone.setText("联系方式：" + addressJo.getString("phone_num"));
	    // The province, city and detail fields are joined with single spaces into one line.
	    String address = addressJo.getString("province") + " "
		    + addressJo.getString("city") + " "
		    + addressJo.getString("address_detail");
	    tvAddressService.setText("邮寄地址：" + address);
	}else{
	    tvLinkPerson.setVisibility(View.GONE);
	    tvLinkPhone.setVisibility(View.GONE);
	    tvAddressService.setVisibility(View.GONE);
	}
    }
    
    private void initSendGoods(JSONObject sendGoodsJo) throws JSONException{
	Boolean success = sendGoodsJo.getBoolean("success");
	// The empty placeholder is hidden first, then shown again only in the failure branch below.
	llEmpty.setVisibility(View.GONE);
	if (success){
	    llEmpty.setVisibility(View.GONE);
	    llSendGoods.setVisibility(View.VISIBLE);
	    
	    // 快递名称
	    final String courierName = sendGoodsJo.getString("couriername");
	    // Each shipping field's row is shown only when its value is non-empty, so a partial record
	    // hides just the missing rows.
	    if (Utils.isNotEmpty(courierName)){
	    	tvCourierName.setVisibility(View.VISIBLE);
	    	tvCourierName.setText("快递名称：" + courierName);
	    }else{
	    	tvCourierName.setVisibility(View.GONE);
	    }
	    
	    // 快递单号
	    final String courierNumber = sendGoodsJo.getString("couriernumber");
	    if (Utils.isNotEmpty(courierNumber)){
	    	tvCourierNumber.setVisibility(View.VISIBLE);
	    	tvCourierNumber.setText("快递单号：" + courierNumber);
	    }else{
	    	tvCourierNumber.setVisibility(View.GONE);
	    }
	    
	    // 商品描述
	    final String description = sendGoodsJo.getString("description");
	    if (Utils.isNotEmpty(description)){
		tvDescription.setVisibility(View.VISIBLE);
		tvDescription.setText(description);
	    }else{
		tvDescription.setVisibility(View.GONE);
	    }
	    
	    // 商品图片
	    ArrayList<String> urlList = new ArrayList<String>();
	    ArrayList<String> imageList = new ArrayList<String>();
	    
	    // Unlike initView, these checks look at the imageurl key, not timageurl. The matching
	    // timageurl key must still exist, or getString throws.
	    String imageurl1 = sendGoodsJo.getString("imageurl1");
	    if (Utils.isNotEmpty(imageurl1)){
		imageList.add(sendGoodsJo.getString("timageurl1"));
	        urlList.add(getString(R.string.server_url) + "/" + imageurl1);
	    }
		
	    String imageurl2 = sendGoodsJo.getString("imageurl2");
	    if (Utils.isNotEmpty(imageurl2)){
		imageList.add(sendGoodsJo.getString("timageurl2"));
	        urlList.add(getString(R.string.server_url) + "/" + imageurl2);
	    }
		
	    String imageurl3 = sendGoodsJo.getString("imageurl3");
	    if (Utils.isNotEmpty(imageurl3)){
		imageList.add(sendGoodsJo.getString("timageurl3"));
	        urlList.add(getString(R.string.server_url) + "/" + imageurl3);
	    }
		    
	    // 图片网格展示
	    if (Utils.isNotEmpty(imageList)){
		gvGoodSImage.setVisibility(View.VISIBLE);
		llGoodsImage.setVisibility(View.VISIBLE);
		
		gvGoodSImage.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去掉GRIDVIEW被点击后的背景
		SkillImageAdapter pAdapter = new SkillImageAdapter(getActivity(), imageList);
		gvGoodSImage.setAdapter(pAdapter);

		gvGoodSImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			// Tapping a goods image opens the full-size goods URLs, indexed the same way as in
			// initView.
			imageBrower(position, urlList);
		    }
		});
	    }else{
		gvGoodSImage.setVisibility(View.GONE);
		llGoodsImage.setVisibility(View.GONE);
	    }
	    
	}else{
	    llEmpty.setVisibility(View.VISIBLE);
	    llSendGoods.setVisibility(View.GONE);
	}
    }
    
    private void initReceiveGoods(JSONObject receiveJo) throws JSONException{
	// When the flag is false the whole rating block is hidden, whatever the other fields contain.
	Boolean success = receiveJo.getBoolean("success");
	if (success){
	    llReceiveGoods.setVisibility(View.VISIBLE);
	    // starslevel arrives as a string and is parsed here. A non-numeric value throws
	    // NumberFormatException, which the catch (Exception) in onSuccess absorbs.
	    rbBbxGrade.setRating(Float.parseFloat(receiveJo.getString("starslevel")));
	    final String evaluation = receiveJo.getString("evaluation");
	    if (Utils.isNotEmpty(evaluation)){
		tvEvaluation.setVisibility(View.VISIBLE);
		tvEvaluation.setText(evaluation);
	    }else{
		tvEvaluation.setVisibility(View.GONE);
	    }
	}else{
	    llReceiveGoods.setVisibility(View.GONE);
	}
    }

    /**
     * The body starts fully transparent. After 500 ms it animates to opaque with the default
     * ViewPropertyAnimator duration.
     */
    private void initDetailBody() {
	detailBodyTextView.setAlpha(0);
	new Handler().postDelayed(new Runnable() {
	    @Override
	    public void run() {
		detailBodyTextView.animate().alpha(1).start();
	    }
	}, 500);
    }
    
    /**
     * Sends the full URL list plus the start index, so the pager can swipe through every image
     * from the tapped one.
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
	Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
	intent.putExtra("image_urls", urls);
	intent.putExtra("image_index", position);
	getActivity().startActivity(intent);
    }

    @Override
    public void onBeforeViewShows(View contentView) {
	// Tags the scroll view with the shared-element name "detail_element" before the view is shown.
	// The full_screen view is passed to TransitionHelper.excludeEnterTarget.
	ViewCompat.setTransitionName(scrollView, "detail_element");
	TransitionHelper.excludeEnterTarget(getActivity(), R.id.full_screen, true);
    }

    @Override
    public void onBeforeEnter(View contentView) {
	// Shrinks the host's background to 92 percent and 60 percent alpha over
	// Navigator.ANIM_DURATION, and relabels the back button "关闭".
	SoldSkillAct.of(getActivity()).fragmentBackround.animate().scaleX(0.92f).scaleY(0.92f).alpha(0.6f)
		.setDuration(Navigator.ANIM_DURATION).setInterpolator(new AccelerateInterpolator()).start();
	SoldSkillAct.of(getActivity()).setBackBtnText("关闭");
    }

    @Override
    public boolean onBeforeBack() {
	// Reverses the entry animation at a quarter of the duration. It also resets translationY,
	// which onBeforeEnter does not set.
	SoldSkillAct.of(getActivity()).fragmentBackround.animate().scaleX(1f).scaleY(1f).alpha(1f)
		.translationY(0).setDuration(Navigator.ANIM_DURATION / 4)
		.setInterpolator(new DecelerateInterpolator()).start();
	return false;
    }

    Handler mHandler = new Handler();

    Runnable mRunnable = new Runnable() {

	@Override
	public void run() {
	    getOrderDesc();
	}
    };

    /**
     * Scroll reset that runs after the server reply fills the sections.
     */
    Handler mScrollTopHandler = new Handler();
    Runnable mScrollTopRunnable = new Runnable() {
	@Override
	public void run() {
	    // The position jumps to the top at once, then smoothScrollTo(0, 0) is issued as well.
	    scrollView.scrollTo(0, 0);
	    scrollView.smoothScrollTo(0, 0);
	}
    };

    public void getOrderDesc() {
	// 10000 ms timeout, GET results cached for 5 seconds, and no automatic retries, so one failure
	// goes straight to onFailure.
	HttpUtils hu = new HttpUtils(10000);
	hu.configCurrentHttpCacheExpiry(1000 * 5);
	hu.configRequestRetryCount(0);
	RequestParams params = new RequestParams();
	params.addQueryStringParameter("reqCode", "queryOrderDesc");
	params.addQueryStringParameter("orderid", skillOrderDescEntity.getOrderid());
	// The address id comes from the passed entity, not from the order lookup.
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
		// Any exception from parsing or the init methods is swallowed here. The sections already
		// applied stay as they are, and the scroll reset is skipped.
		try{
		    String result = responseInfo.result;
	  	    JSONObject jo = new JSONObject(result);
	  	    Boolean success = jo.getBoolean("success");
	  	    // The three sections are applied in a fixed order: address, then shipping, then
	  	    // rating. A throw in one stops the rest.
	  	    if (success){
	  		// 获取邮寄地址
	  		JSONObject addressJo = jo.getJSONObject("addressInfo");
	  		initAddress(addressJo);
	  		
	  		// 获取发货信息
	  		JSONObject sendJo = jo.getJSONObject("sendGoodsInfo");
	  		initSendGoods(sendJo);
	  		
	  		// 获取买家评分
	  		JSONObject receiveJo = jo.getJSONObject("receiveGoodsInfo");
	  		initReceiveGoods(receiveJo);
	  	   }
	  	  
	  	  // Posted whenever the reply parses, even with a false success flag. The 200 ms delay
	  	  // gives the newly shown views time to lay out.
	  	  mScrollTopHandler.postDelayed(mScrollTopRunnable, 200);
		}catch(Exception e){
		}
	    }

	    @Override
	    public void onFailure(HttpException error, String msg) {
		Log.d("SoldSkillDetail", msg);
		// The fragment may be detached when the callback fires; without this check the Toast would
		// get a null context.
		if (getActivity() == null) {
		    return;
		}
		Toast.makeText(getActivity(), "网络连接失败！", Toast.LENGTH_SHORT).show();
	    }
	});
    }

    /**
     * Any exception while building the chat or starting the activity is swallowed, so a tap then
     * does nothing.
     */
    public void beginChat() {
	try {
	    // Chat partner is the buyer, with the current user's id read from the "login" preferences.
	    ChatingsInfo chatingInfo = ChatUtil.beginChat(skillOrderDescEntity.getBuycustomerid(), 
		    skillOrderDescEntity.getBuyername(), skillOrderDescEntity.getBuyheadphotourl(), 
		    db, sUtil.getUserId());
	    Intent intent = new Intent(getActivity(), FriendChatAct.class);
	    Bundle bundle = new Bundle();
	    // The chat screen gets zero unread messages and the ChatingsInfo returned by
	    // ChatUtil.beginChat.
	    bundle.putInt("newMsgCount", 0);
	    bundle.putParcelable("chatingInfo", chatingInfo);
	    intent.putExtras(bundle);
	    startActivity(intent);
	    // Applies the slide-in and slide-out animations to the activity switch.
	    getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	} catch (Exception e) {
	}
    }

    @Override
    public void onClick(View view) {
	// Only begin_chat has this fragment as its listener, so other ids fall through with no effect.
	switch (view.getId()) {
	case R.id.begin_chat:
	    beginChat();
	    break;
	}
    }
}
