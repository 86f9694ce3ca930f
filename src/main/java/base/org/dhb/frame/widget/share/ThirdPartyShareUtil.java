/*
 * Shows a bottom share popup and sends a web page link, with its title and description, to WeChat
 * chats, WeChat Moments, QQ or Weibo through each platform's SDK. Callers set the text and URLs
 * with the setters, then call show(), which inflates the layout, builds the PopupWindow and wires
 * one tap handler per target. Each send method reads the field values at tap time, hands them to
 * its SDK, then clears the slide-in animation and dismisses the popup. Because pop and
 * llPopupShare are assigned only in show(), the send paths rely on show() having run first.
 */
package base.org.dhb.frame.widget.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.jh.dhb.R;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.wx.WxUtil;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ThirdPartyShareUtil {

    private Activity mActivity;
    private PopupWindow pop = null;
    private LinearLayout llPopupShare;
    private RelativeLayout rlWxFriends;
    private RelativeLayout rlWxFriendsCircle;
    private RelativeLayout rlQqFriends;
    private RelativeLayout rlWeiBo;
    private Button btnCancle;
    private IWXAPI api;
    /**
     * Passed as the QQ cflag; no code here changes it, so it stays 0.
     */
    private int mExtarFlag = 0x00;
    /**
     * Share fields default to empty strings and are read only when a target is tapped, so setters
     * may run before or after show().
     */
    private String title = "";
    private String description = "";
    private String webpageUrl = "";
    /**
     * Only the QQ share reads imageUrl; the WeChat and Weibo paths use the logo resource as their
     * thumbnail.
     */
    private String imageUrl = "";
    /**
     * Anchor for showAtLocation; the popup is placed at the bottom of this view's window.
     */
    private View view;
    private RelativeLayout parent;

    private IWeiboShareAPI mWeiboShareAPI = null;

    /**
     * Registers with WeChat and Weibo once per instance; the Weibo API is registered before
     * handleWeiboResponse inspects the activity's launch intent and reports any result through
     * MyWeiboHandler.
     */
    public ThirdPartyShareUtil(Activity activity, View view) {
        mActivity = activity;
        this.view = view;

        // 微信支持
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID", true);
        // 将该app注册到微信
        api.registerApp("YOUR_WX_APP_ID");

        // 微博分享
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mActivity, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();

        mWeiboShareAPI.handleWeiboResponse(mActivity.getIntent(), new MyWeiboHandler());
    }

    /**
     * Each call inflates a fresh layout and PopupWindow and overwrites the view fields, so the
     * listeners and send methods act on the latest popup, which is returned to the caller.
     */
    @SuppressWarnings("deprecation")
	public PopupWindow show() {

        View convertView = mActivity.getLayoutInflater().inflate(R.layout.common_share, null);
        rlWxFriends = (RelativeLayout) convertView.findViewById(R.id.rl_wx_friends);
        rlWxFriendsCircle = (RelativeLayout) convertView.findViewById(R.id.rl_wx_friends_circle);
        rlQqFriends = (RelativeLayout) convertView.findViewById(R.id.rl_qq_friends);
        rlWeiBo = (RelativeLayout) convertView.findViewById(R.id.rl_wb);
        btnCancle = (Button) convertView.findViewById(R.id.cancel);
        pop = new PopupWindow(mActivity);
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // A non-null background lets touches outside the popup and the back key dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pop.setOutsideTouchable(true);
        pop.setContentView(convertView);
        llPopupShare = (LinearLayout) convertView.findViewById(R.id.ll_popup_share);
        // Slide-in animation on the content panel; every close path clears it alongside dismissing
        // the popup.
        llPopupShare.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.activity_translate_in));
        pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        parent = (RelativeLayout) convertView.findViewById(R.id.rl_popup_share_parent);
        // The empty listener still makes the parent clickable, so taps landing on it are consumed
        // instead of falling through.
        parent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        btnCancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                llPopupShare.clearAnimation();
            }
        });

        rlWxFriends.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // WXSceneSession targets a single chat; the Moments handler below passes
                // WXSceneTimeline instead.
                sendToWxFriends(SendMessageToWX.Req.WXSceneSession);
            }
        });

        rlWxFriendsCircle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                sendToWxFriends(SendMessageToWX.Req.WXSceneTimeline);
            }
        });

        rlQqFriends.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendToQqFriends();
            }
        });

        rlWeiBo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendToWeiBoFriends();
            }
        });

        return pop;
    }

    /**
     * When WeChat is absent it shows a toast and returns, leaving the popup open; otherwise it
     * sends the page link with the logo as thumbnail data to the chosen scene and closes the
     * popup.
     */
    private void sendToWxFriends(int scene) {

        if (!api.isWXAppInstalled()) {
            Utils.showToast(mActivity, "你未安装微信");
            return;
        }

        // 自己定义一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = this.title;
        msg.description = this.description;
        // 缩略图使用应用图标
        Bitmap thumb = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.logo);
        msg.thumbData = WxUtil.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);

        llPopupShare.clearAnimation();
        pop.dismiss();
    }

    /**
     * Builds a time-based tag, e.g. type "webpage" at 12345 ms gives "webpage12345"; a null type
     * yields just "12345".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Creates a new Tencent instance on each tap and packs title, summary, target URL and image
     * URL into a Bundle for the QQ SDK.
     */
    private void sendToQqFriends() {
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mActivity);

        final Bundle params = new Bundle();
        // 消息类型
        params.putInt("req_type", 1);
        // 标题
        params.putString("title", this.title);
        // 摘要
        params.putString("summary", this.description);
        // 内容地址
        params.putString("targetUrl", this.webpageUrl);
        // 图片地址
        params.putString("imageUrl", this.imageUrl);
        // 应用名称
        params.putString("appName", "示例应用");
        // 自定义分享标志
        params.putInt("cflag", mExtarFlag);

        doShareToQQ(mTencent, params);

        // doShareToQQ only posts the share, so the popup closes before shareToQQ actually runs.
        llPopupShare.clearAnimation();
        pop.dismiss();
    }

    /**
     * Posting to the main handler runs shareToQQ on the UI thread whatever thread calls this, but
     * only after the current message finishes.
     */
    private void doShareToQQ(final Tencent mTencent, final Bundle params) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // 在主线程中分享
                mTencent.shareToQQ(mActivity, params, qqShareListener);
            }

        });
    }

    /**
     * Listener handed to each shareToQQ call; its callbacks take no action on the result.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object response) {

        }

        @Override
        public void onError(UiError e) {

        }
    };

    /**
     * Sends a single web page object to Weibo, tagged with the current milliseconds as the
     * transaction, then closes the popup.
     */
    private void sendToWeiBoFriends() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = getWebpageObj();

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        mWeiboShareAPI.sendRequest(mActivity, request);

        llPopupShare.clearAnimation();
        pop.dismiss();
    }

    /**
     * 创建多媒体（网页）消息对象。
     * 
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID per call gives each shared object its own identifier; actionUrl carries the
        // link, and defaultText is fixed.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = this.title;
        mediaObject.description = this.description;
        
        // 设置 Bitmap 类型的缩略图到网页对象里
        Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.logo);
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = this.webpageUrl;
        mediaObject.defaultText = "默认文字";
        return mediaObject;
    }

    /**
     * Maps Weibo errCode 0, 1 and 2 to success, cancel and failure toasts; a null response or any
     * other code shows nothing.
     */
    private class MyWeiboHandler implements IWeiboHandler.Response {

        @Override
        public void onResponse(BaseResponse baseResp) {
            if (baseResp != null) {
                switch (baseResp.errCode) {
                case 0:
                    Utils.showToast(mActivity, "分享成功");
                    break;
                case 1:
                    Utils.showToast(mActivity, "用户取消分享");
                    break;
                case 2:
                    Utils.showToast(mActivity, "分享失败");
                    break;
                }
            }
        }
    }

    /**
     * Setters only store values; changes take effect on the next share tap, since messages are
     * built from the fields at send time.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
