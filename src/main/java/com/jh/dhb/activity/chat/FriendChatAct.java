/*
 * Runs a one-to-one chat screen between the logged-in user (sender) and the peer named by the
 * ChatingsInfo extra (receiver). The screen first shows the newest page of their stored messages,
 * and pulling down prepends older pages from the local database. Messages pushed from the peer are
 * appended as they arrive. Text and images are saved and shown first, then posted as multipart
 * requests to a URL built from the stored host and port, and a rejected or failed post marks the
 * row as failed. All of these paths share mPrivateChatItemList, ordered oldest first, with the
 * adapter, which is notified after every change.
 */
package com.jh.dhb.activity.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableString;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import base.org.dhb.frame.emoji.AddChatHelper;
import base.org.dhb.frame.emoji.ParseEmojiMsgUtil;
import base.org.dhb.frame.emoji.SelectFaceHelper;

import com.alibaba.fastjson.JSON;
import com.farsunset.cim.client.model.Message;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jh.dhb.R;
import com.jh.dhb.adapter.chat.PrivateChatAdapter;
import com.jh.dhb.cim.base.CIMMonitorActivity;
import com.jh.dhb.core.picturePreview.ImagePagerActivity;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.entity.CtocMessage;
import com.jh.dhb.entity.CustomerInfo;
import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.entity.client.bean.TextMessage;
import com.jh.dhb.entity.client.tran.bean.TranObject;
import com.jh.dhb.fragment.base.DHBApplication;
import com.jh.dhb.utils.ActivityCollector;
import com.jh.dhb.utils.AliJsonHelper;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.jh.dhb.utils.imageUtil.DHBFileUtils;
import com.king.photo.util.Bimp;
import com.king.photo.util.ImageItem;
import com.king.photo.util.PublicWay;
import com.king.photo.util.Res;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.ByteArrayBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class FriendChatAct extends CIMMonitorActivity {

    /**
	 * 请求发送消息的API URL
	 */
    public static final String SEND_PRIVATE_MESSAGE_API_URL = "/cim/ctcmmessage.ered";
    /**
     * Request code for the camera; on RESULT_OK its result intent must carry the photo Bitmap
     * under the "data" extra.
     */
    public static final int TAKE_PICTURE = 2;
    public static final int ALBUM = 3;
    
    private DHBApplication application;
    /**
     * Read from the "login" preferences; supplies the host, web port, own user id and head photo
     * URL used below.
     */
    private SharePreferenceUtil sUtil;

    // 返回主页标题
    private String homeTitle;
    private String windowTitle;
    /**
     * Request code whose RESULT_OK result, with a true CLEAR_RECORD extra, empties the on-screen
     * list; the database rows are left as they are.
     */
    public static final int CHAT_SETTINGS = 1;

    /**
     * Local store holding the messages, the saved conversations and the customer records used for
     * names and photos.
     */
    private DbUtils db;
    // 上拉列表控件
    private PullToRefreshListView plPrivateChatList;

    private ListView actualListView;
    private PrivateChatAdapter mPrivateChatAdapter;
    /**
     * Oldest message first; older pages go to the front and sent or received messages to the back.
     */
    private LinkedList<CtocMessage> mPrivateChatItemList;
    private Button btnChatTaskSend, btnChatTaskBackToMain, btnFace, btnChatAdd,
            btnTaskDetail;
    private EditText tvChatTaskSendMessage;
    private TextView tvActionBarTitle;
    private int pSize = 20; // 分页大小
    /**
     * Number of pages already loaded; the history query skips pSize * index rows, so with pSize 20
     * the first pull-down reads rows 21 to 40 and the next reads rows 41 to 60.
     */
    private int index = 1; // 分页
    /**
     * Timestamp of the newest row in the first page; each history query keeps only rows at or
     * before it. It stays 0 when the conversation starts empty.
     */
    private long maxTimestamp;
    private String sender; // 发送者
    private String receiver; // 接受者
    private ChatingsInfo chatingInfo;
    /**
     * Empty string means no conversation row exists yet; the first text or image send creates a
     * UUID and saves chatingInfo under it.
     */
    private String chatingId;
    private String parentActivityType;
    private String chatUrl;
    private Intent intent;
    /**
     * Unread count passed in by the caller and shown on the back button through getHomeTitle.
     */
    private int parentNewCount = 0;
    /**
     * Set once the "no more messages" system row has been prepended, so later empty pages do not
     * add it again.
     */
    private boolean isLastVisiable = false;
    private Bundle bundle;
    // 工具栏
    private View addFaceToolView;
    private View chatAddView;
    private AddChatHelper addChatHelper;
    private SelectFaceHelper mFaceHelper;
    /**
     * Flags that mirror the visibility of the emoji panel and the add panel; every listener that
     * changes one panel's view also updates its flag.
     */
    private boolean isVisbilityFace;
    private boolean isVisbilityAddView;

    Handler mHandler = new Handler();
    /**
     * Scrolls to the last row; it is posted with a 200 ms delay from several places after a panel
     * or the keyboard changes.
     */
    Runnable mRunnable = new Runnable() {
        public void run() {
            // 滚动到底部
            actualListView.setSelection(actualListView.getCount() - 1);
        }
    };

    Handler mShowFaceHandler = new Handler();
    /**
     * Shows the emoji panel 200 ms after the keyboard was asked to hide, then schedules the scroll
     * for another 200 ms later.
     */
    Runnable mShowFaceRunnable = new Runnable() {
        public void run() {
            // 显示工具栏
            addFaceToolView.setVisibility(View.VISIBLE);
            // 滚动到底部
            mHandler.postDelayed(mRunnable, 200);
        }
    };
    // 选择表情监听
    OnClickListener faceClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // The helper is built lazily on the first tap, bound to the emoji panel view, and gets
            // its listener only once.
            if (mFaceHelper == null) {
                mFaceHelper = new SelectFaceHelper(FriendChatAct.this,
                        addFaceToolView);
                mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
            }
            // Tapping again hides the panel. Showing it closes the keyboard and the add panel
            // first, so at most one panel is shown at a time.
            if (isVisbilityFace) {// 隐藏表情按钮
                isVisbilityFace = false;
                addFaceToolView.setVisibility(View.GONE);
                btnFace.setSelected(false);
            } else {// 显示表情按钮
                // 关闭软键盘
                Utils.hideInputManager(FriendChatAct.this);
                // 隐藏其他工具栏
                isVisbilityAddView = false;
                chatAddView.setVisibility(View.GONE);
                mShowFaceHandler.postDelayed(mShowFaceRunnable, 200);
                isVisbilityFace = true;
                btnFace.setSelected(true);
            }
        }
    };
    // 选择表情监听
    SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {
        @Override
        public void onFaceSelected(SpannableString spanEmojiStr) {
            if (spanEmojiStr != null) {
                tvChatTaskSendMessage.append(spanEmojiStr);
            }
        }

        @Override
        public void onFaceDeleted() {
            // Works as a backspace at the cursor. For example, with "hi[smile]" and the cursor at
            // 9, the character before is "]" and the last "[" before it is at 2, so characters 2
            // to 9 go and "hi" remains. Otherwise one character is deleted, and a cursor at 0 or
            // below deletes nothing.
            int selection = tvChatTaskSendMessage.getSelectionStart();
            String text = tvChatTaskSendMessage.getText().toString();
            if (selection > 0) {
                String text2 = text.substring(selection - 1, selection);
                int start = text.lastIndexOf("[", selection - 1);
                // 光标前是表情的结尾时整体删除该表情
                if ("]".equals(text2) && start >= 0) {
                    int end = selection;
                    tvChatTaskSendMessage.getText().delete(start, end);
                    return;
                }
                tvChatTaskSendMessage.getText().delete(selection - 1, selection);
            }
        }
    };
    // 添加图片等监听
    OnClickListener chatAddClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Built lazily on the first tap and bound to the add panel view.
            if (addChatHelper == null) {
                addChatHelper = new AddChatHelper(FriendChatAct.this,
                        chatAddView);
            }
            // Works as a toggle, mirroring the emoji listener: showing this panel closes the
            // keyboard, hides the emoji panel and clears the emoji button's state.
            if (isVisbilityAddView) {// 隐藏添加图片等按钮
                isVisbilityAddView = false;
                chatAddView.setVisibility(View.GONE);
            } else {// 显示添加图片等按钮
                // 关闭软键盘
                Utils.hideInputManager(FriendChatAct.this);
                // 隐藏表情
                isVisbilityFace = false;
                addFaceToolView.setVisibility(View.GONE);
                btnFace.setSelected(false);
                // 显示
                chatAddView.setVisibility(View.VISIBLE);
                isVisbilityAddView = true;
                mHandler.postDelayed(mRunnable, 200);
            }
        }
    };
    Handler mSendImageHandler = new Handler();
    /**
     * Sends every picked image in the shared Bimp.tempSelectBitmap list in order, then empties the
     * list and resets Bimp.max so the same picks are not sent again. An exception stops the loop
     * for the remaining images, but the clearing still runs.
     */
    Runnable mSendImageRunnable = new Runnable() {
        public void run() {
            try {
                for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                    ImageItem imageItem = Bimp.tempSelectBitmap.get(i);
                    sendImageMessage(imageItem);
                }
            } catch (Exception e) {
                
            }
            
            Bimp.tempSelectBitmap.clear();
            Bimp.max = 0;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needs intent extras holding "newMsgCount" and a parcelable "chatingInfo"; a missing
        // bundle or chatingInfo fails here before any view is set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_chat);
        application = (DHBApplication) getApplicationContext();
        sUtil = new SharePreferenceUtil(this, "login");
        db = DHBDbUtils.getDb(this);
        intent = this.getIntent();
        bundle = intent.getExtras();
        // 聊天链接
        chatUrl = "http://" + sUtil.getHost() + ":" + sUtil.getWebPort()
                + SEND_PRIVATE_MESSAGE_API_URL;

        Res.init(this);
        
        // Stores shared values in PublicWay: albumType as "chat", and currentChatTaskId as the
        // receiver, which onDestroy resets to an empty string.
        PublicWay.setSysVar("albumType", "chat");
        
        homeTitle = "返回";
        parentNewCount = bundle.getInt("newMsgCount");
        chatingInfo = intent.getParcelableExtra("chatingInfo");
        windowTitle = chatingInfo.getChatingName();
        sender = sUtil.getUserId();
        receiver = chatingInfo.getReceiver();
        PublicWay.setSysVar("currentChatTaskId", receiver);

        ActivityCollector.finishAll();
        try {
            // Reuses the id of a conversation already saved for this receiver, so new messages get
            // the same chatingId. If none is found the id is empty, and a lookup exception leaves
            // it unset.
            ChatingsInfo temp = db
                    .findFirst(Selector.from(ChatingsInfo.class).where(
                            "receiver", "=", receiver));
            if (Utils.isNotEmpty(temp)) {
                chatingId = temp.getChatingId();
                chatingInfo.setChatingId(chatingId);
            } else {
                chatingId = "";
            }
        } catch (Exception e1) {

        }
        // Views must be found before initList and initViews use them. initList also loads the
        // first page, so the final scroll lands on the newest message.
        setupViews();
        initList();
        initViews();
        actualListView.setSelection(actualListView.getCount() - 1);
    }

    private void setupViews() {
        tvActionBarTitle = (TextView) findViewById(R.id.action_bar_title_private_chat);
        btnChatTaskBackToMain = (Button) findViewById(R.id.btn_private_chat_backtomain);
        tvChatTaskSendMessage = (EditText) findViewById(R.id.chat_sendmessage);
        btnChatTaskSend = (Button) findViewById(R.id.btn_chat_send);
        btnFace = (Button) findViewById(R.id.btn_to_face);
        addFaceToolView = (View) findViewById(R.id.add_face_tool_ll);
        btnTaskDetail = (Button) findViewById(R.id.btn_chat_settings);
        plPrivateChatList = (PullToRefreshListView) findViewById(R.id.private_chat_list);
        btnChatAdd = (Button) findViewById(R.id.btn_chat_add);
        chatAddView = (View) findViewById(R.id.chat_add_ll);
    }

    private void initViews() {
        // Titles over 10 characters become their first 8 characters, with line breaks removed and
        // trimmed, plus "..."; a 12-character name shows 8 characters and "...", while names of 9
        // or 10 characters stay whole.
        if (windowTitle.length() > 10) {
            windowTitle = windowTitle.substring(0, 8).replaceAll("\r|\n", "")
                    .trim()
                    + "...";
        }

        String pHomeTitle = getHomeTitle(parentNewCount);

        btnChatTaskBackToMain.setText(pHomeTitle);
        tvActionBarTitle.setText(windowTitle);
        // 返回
        btnChatTaskBackToMain.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // Leaves through this button: the activity is taken out of ActivityCollector, the
                // original intent is returned with RESULT_OK, and the activity closes with a slide
                // animation.
                ActivityCollector.removeActivity(FriendChatAct.this);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.animator.slide_left_in,
                        R.animator.slide_right_out);
            }
        });
        btnChatTaskSend.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
            	// sendMessage can throw from the database or request setup; the exception is
            	// printed and the screen stays open.
            	try {
					sendMessage();
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        });
        btnFace.setOnClickListener(faceClickListener);
        btnChatAdd.setOnClickListener(chatAddClickListener);
        // Touching the input closes both panels and schedules a scroll. It returns false so the
        // EditText still handles the touch itself, for focus and the keyboard.
        tvChatTaskSendMessage.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent arg1) {
                // 滚动到底部
                mHandler.postDelayed(mRunnable, 200);
                // 隐藏表情
                isVisbilityFace = false;
                addFaceToolView.setVisibility(View.GONE);
                btnFace.setSelected(false);
                // 隐藏其他工具栏
                isVisbilityAddView = false;
                chatAddView.setVisibility(View.GONE);
                return false;
            }
        });
        // 隐藏的设置按钮
        btnTaskDetail.setVisibility(View.INVISIBLE);
        // The settings button is hidden and its click does nothing.
        btnTaskDetail.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
            }
        });
    }

    public void initList() {
        // Pulling at either end is allowed: the top loads history, while the bottom only ends the
        // refresh indicator.
        plPrivateChatList.setMode(Mode.BOTH);
        ILoadingLayout startLabels = plPrivateChatList.getLoadingLayoutProxy(
                true, false);
        startLabels.setPullLabel("不要停...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("");// 刷新时
        startLabels.setReleaseLabel("放开我...");// 下来达到一定距离时，显示的提示

        // The bottom indicator gets blank labels because a pull-up loads nothing.
        ILoadingLayout endLabels = plPrivateChatList.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("");
        endLabels.setRefreshingLabel("");// 刷新时
        endLabels.setReleaseLabel("");

        plPrivateChatList
                .setOnRefreshListener(new OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        new GetDataTaskOnDown().execute();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        new GetDataTaskOnUp().execute();
                    }
                });

        plPrivateChatList
                .setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                    }
                });

        // Loads the first page before the adapter is built, since the adapter is given this same
        // list object.
        mPrivateChatItemList = getChatList();
        actualListView = plPrivateChatList.getRefreshableView();

        // 创建ItemList的adapter
        mPrivateChatAdapter = new PrivateChatAdapter(this,
                mPrivateChatItemList, sUtil.getUserId(),
                sUtil.getHeadPhotoUrl());
        // 绑定数据
        actualListView.setFocusable(true);
        actualListView.setAdapter(mPrivateChatAdapter);
        plPrivateChatList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                // A tap on any row closes the keyboard and both panels, without resetting their
                // flags.
                Utils.hideInputManager(FriendChatAct.this);
                if(Utils.isNotEmpty(chatAddView)){
                	chatAddView.setVisibility(View.GONE);                	
                }
                if(Utils.isNotEmpty(addFaceToolView)){
                	addFaceToolView.setVisibility(View.GONE);                	
                }
                // The position counts the pull-to-refresh header row, so position - 1 indexes the
                // data list.
                CtocMessage cMessage = mPrivateChatItemList.get(position-1);
                String currentUrl = cMessage.getFile();
                // Only rows with a server file path act on a tap, and only "img" rows open the
                // viewer.
                if(Utils.isNotEmpty(currentUrl)){
                    String format = cMessage.getFormat();
                    ArrayList<String> urls = new ArrayList<String>();
                    // Collects every image URL in list order, prefixed with the host base URL, and
                    // remembers where the tapped one falls. With images a, b and c, tapping b
                    // opens the viewer at index 1; if the same path appears twice, the later match
                    // wins.
                    if(format.equals("img")){
                        int index = 0;
                        String baseUrl = "http://" + sUtil.getHost() + ":" + sUtil.getWebPort() + "/";
                    	for(int i=0;i<mPrivateChatItemList.size();i++){
                    		CtocMessage temp = mPrivateChatItemList.get(i);
                    		if(temp.getFormat().equals("img")){
                    			String url = temp.getFile(); 
                    			if(Utils.isNotEmpty(url)){
                    				urls.add(baseUrl+url);
                    				if(url.equals(currentUrl)){
                    					index = urls.size() - 1;
                    				}
                    			}
                    		}
                    	}
                    	imageBrower(index, urls);
                    }
                    
                }
			}
		});
    }
    
    /**
     * Opens the pager with the full URL list and the start index as the "image_urls" and
     * "image_index" extras.
     */
    protected void imageBrower(int position,ArrayList<String> urls2) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	/**
	 * Reads the newest pSize rows exchanged in either direction between sender and receiver,
	 * newest first, and fills in each row's sender name and photo from CustomerInfo when found.
	 * addFirst reverses the order, so rows at t=50, 40 and 30 become 30, 40, 50. A database error
	 * or no rows gives an empty list and leaves maxTimestamp unchanged.
	 */
	public LinkedList<CtocMessage> getChatList() {
        LinkedList<CtocMessage> linkList = new LinkedList<CtocMessage>();
        try {
            List<CtocMessage> tempList = db.findAll(Selector.from(
                    CtocMessage.class).where(
                    WhereBuilder.b("sender", "=", sender).and("receiver", "=",
                            receiver))
                    .or(WhereBuilder.b("sender", "=", receiver).and(
                            "receiver", "=", sender)).orderBy(" timestamp ",
                    true).limit(pSize));
            if (Utils.isNotEmpty(tempList)) {
                // The query sorts by timestamp descending, so element 0 is the newest row and
                // becomes the paging anchor.
                maxTimestamp = tempList.get(0).getTimestamp();
                for (int i = 0; i < tempList.size(); i++) {
                    CtocMessage temp = tempList.get(i);
                    CustomerInfo customerInfo = db.findFirst(Selector.from(
                            CustomerInfo.class).where("customerId", "=",
                            temp.getSender()));
                    if (Utils.isNotEmpty(customerInfo)) {
                        String fromUserName = customerInfo.getCustomerName();
                        String fromUserHeadPhotoUrl = customerInfo
                                .getHeadPhotoUrl();
                        temp.setFromUserName(fromUserName);
                        temp.setFromUserHeadPhotoUrl(fromUserHeadPhotoUrl);
                    }
                    linkList.addFirst(temp);
                }
                return linkList;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return linkList;
    }

    // 下拉加载历史消息
    private class GetDataTaskOnDown extends
            AsyncTask<Void, Void, List<CtocMessage>> {
        /**
         * Waits one second before querying, then reads the page at offset pSize * index. index and
         * maxTimestamp are changed only in onPostExecute, on the UI thread.
         */
        @Override
        protected List<CtocMessage> doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            List<CtocMessage> tempList = new ArrayList<CtocMessage>();
            try {
                int offset = pSize * index;
                tempList = db.findAll(Selector
                        .from(CtocMessage.class)
                        .where(WhereBuilder.b("sender", "=", sender).and(
                                "receiver", "=", receiver).and(" timestamp ", "<=", maxTimestamp))
                        .or(WhereBuilder.b("sender", "=", receiver).and(
                                "receiver", "=", sender).and(" timestamp ", "<=", maxTimestamp))
                        .orderBy(" timestamp ", true).limit(pSize)
                        .offset(offset));

                // Each row is enriched with its sender's name and photo in the background, before
                // the list is touched.
                for (int i = 0; i < tempList.size(); i++) {
                    CtocMessage t = tempList.get(i);
                    CustomerInfo customerInfo = db.findFirst(Selector.from(
                            CustomerInfo.class).where("customerId", "=",
                            t.getSender()));
                    if (Utils.isNotEmpty(customerInfo)) {
                        String fromUserName = customerInfo.getCustomerName();
                        String fromUserHeadPhotoUrl = customerInfo
                                .getHeadPhotoUrl();
                        t.setFromUserName(fromUserName);
                        t.setFromUserHeadPhotoUrl(fromUserHeadPhotoUrl);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return tempList;
        }

        /**
         * Rows arrive newest first, so prepending them one by one leaves them oldest first ahead
         * of the existing rows: t=20 then t=19 gives 19, 20, then the older list head.
         */
        @Override
        protected void onPostExecute(List<CtocMessage> tempList) {
            // Call onRefreshComplete when the list has been refreshed.
            int selection = 0;
            if (Utils.isNotEmpty(tempList)) {
                // Selecting by the number of rows added keeps the row that was at the top before
                // the load close to where it was.
                selection = tempList.size();
                for (int i = 0; i < tempList.size(); i++) {
                    mPrivateChatItemList.addFirst(tempList.get(i));
                }
                // The page counter grows only when a page had rows, so an empty pull does not skip
                // ahead.
                index = index + 1;
            } else {
                // An empty page or a failed query prepends one local system row saying there are
                // no more messages, marked with position "0" and the current chatingId.
                if (!isLastVisiable) {
                    CtocMessage sysMessage = new CtocMessage("system", sender,
                            "没有更多信息了", "2");
                    sysMessage.setMsgposition("0");
                    sysMessage._setMsgposition("0");
                    sysMessage.setChatingId(chatingId);
                    mPrivateChatItemList.addFirst(sysMessage);
                    isLastVisiable = true;
                }
            }

            mPrivateChatAdapter.notifyDataSetChanged();
            plPrivateChatList.onRefreshComplete();
            actualListView.setSelection(selection);
            super.onPostExecute(tempList);
        }
    }

    // 上拉刷新
    private class GetDataTaskOnUp extends AsyncTask<Void, Void, List<TaskInfoEntity>> {

        @Override
        protected List<TaskInfoEntity> doInBackground(Void... params) {
            List<TaskInfoEntity> taskList = new ArrayList<TaskInfoEntity>();

            return taskList;
        }

        @Override
        protected void onPostExecute(List<TaskInfoEntity> taskList) {
            // Call onRefreshComplete when the list has been refreshed.

            mPrivateChatAdapter.notifyDataSetChanged();
            plPrivateChatList.onRefreshComplete();
            super.onPostExecute(taskList);
        }
    }

    @Override
    protected void onDestroy() {
        PublicWay.setSysVar("currentChatTaskId", "");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Appends a row for a TextMessage carried by obj, filled with the sending customer's name and
     * photo, scrolls to the end and saves the row. The customer record must exist.
     */
    public void refreshList(TranObject obj) throws DbException {
        TextMessage text = (TextMessage) obj.getObject();
        String mId = text.getMesageId();
        String msg = text.getMessage();
        String datatime = text.getCreatetime();
        String targetTaskId = text.getTaskId();
        String fromUserId = text.getFromUserId();
        CustomerInfo customerInfo = db.findFirst(Selector.from(
                CustomerInfo.class).where("customerId", "=", fromUserId));
        String fromUserName = customerInfo.getCustomerName();
        String fromUserHeadPhotoUrl = customerInfo.getHeadPhotoUrl();
        CtocMessage entity = new CtocMessage();
        entity.setFromUserName(fromUserName);
        entity.setFromUserHeadPhotoUrl(fromUserHeadPhotoUrl);
        mPrivateChatItemList.addLast(entity);
        mPrivateChatAdapter.notifyDataSetChanged();
        actualListView.setSelection(actualListView.getCount() - 1);
        db.save(entity);
    }

    /**
     * Appends the unread count to homeTitle: 0 or less adds nothing, 5 gives "(5)", and 100 or
     * more gives "(99+)".
     */
    public String getHomeTitle(int newMsgCount) {
        String sTitle = "";
        if (newMsgCount <= 0) {
            sTitle = "";
        } else if (newMsgCount < 100) {
            sTitle = "(" + String.valueOf(newMsgCount) + ")";
        } else if (newMsgCount >= 100) {
            sTitle = "(99+)";
        }
        sTitle = homeTitle + sTitle;
        return sTitle;
    }

    /**
     * The base class sees every message first. Here only type "0" messages whose sender is the
     * current peer are added; a database error while adding is ignored.
     */
    @Override
    public void onMessageReceived(Message message) {
        super.onMessageReceived(message);
        if (message.getType().equals("0")) {
            String sender = message.getSender();
            if (sender.equals(receiver)) {
                try {
                    addNewMessage(message);
                } catch (DbException e ) {
                    
                }
            }
        }
    }

    /**
     * Copies the pushed Message into a CtocMessage through a JSON round trip, sets status "1" and
     * the received position, and adds the sender's name and photo when known. The row is shown but
     * not saved here.
     */
    private void addNewMessage(Message message) throws DbException {
        String jsonString = JSON.toJSONString(message);
        CtocMessage ctcMessage = AliJsonHelper.parseJavaObject(jsonString,
                CtocMessage.class);
        ctcMessage.setMsgStatus("1");
        String messagePosition = message.getMsgposition();
        ctcMessage._setMsgposition(messagePosition);
        CustomerInfo customerInfo = db.findFirst(Selector.from(CustomerInfo.class)
                .where("customerId", "=", ctcMessage.getSender()));
        if (Utils.isNotEmpty(customerInfo)) {
            String fromUserName = customerInfo.getCustomerName();
            String fromUserHeadPhotoUrl = customerInfo.getHeadPhotoUrl();
            ctcMessage.setFromUserName(fromUserName);
            ctcMessage.setFromUserHeadPhotoUrl(fromUserHeadPhotoUrl);
        }
        mPrivateChatItemList.addLast(ctcMessage);
        mPrivateChatAdapter.notifyDataSetChanged();
        // Scrolls only if the previous last row was visible: with 10 rows and position 9 visible,
        // the count becomes 11 and 9 equals 11 - 2, so the view moves to row 10. A user reading
        // older rows is left where they are.
        if (actualListView.getLastVisiblePosition() == actualListView
                .getCount() - 2) {
            actualListView.setSelection(actualListView.getCount() - 1);
        }
    }

    private void sendMessage() throws Exception {
        // Creates and saves the conversation on the first send, so this message and later ones
        // share its chatingId.
        if (Utils.isEmpty(chatingId)) {
            chatingId = UUID.randomUUID().toString();
            chatingInfo.setChatingId(chatingId);
            db.save(chatingInfo);
        }
        CharSequence cs = tvChatTaskSendMessage.getText();
        // The input's emoji spans are converted back to message text, and both checks below run on
        // that converted text.
        String msg = ParseEmojiMsgUtil.convertToMsg(cs, this);
        if ("".equals(msg.trim())) {
            showToask("不能发送空消息");
        } else {
            // Text must be 255 characters or fewer after conversion; longer text stays in the
            // input and a toast is shown.
            if (msg.length() <= 255) {
                String messageId = UUID.randomUUID().toString();
                final CtocMessage ctcMessage = new CtocMessage(sender,
                        receiver, msg, "0");
                ctcMessage.setMid(messageId);
                ctcMessage.setMsgStatus("1");
                ctcMessage.setChatingId(chatingId);
                ctcMessage.setOwner(sender);
                // The message is saved, shown and the input cleared before the request is made.
                // A failed or rejected send marks the local copy as failed.
                db.save(ctcMessage);
                mPrivateChatItemList.addLast(ctcMessage);
                mPrivateChatAdapter.notifyDataSetChanged();
                actualListView.setSelection(actualListView.getCount() - 1);
                tvChatTaskSendMessage.setText("");
                String jsonString = JSON.toJSONString(ctcMessage);
                // Waits 5 seconds, makes no retry and caches nothing, so each send is exactly one
                // attempt.
                HttpUtils hu = new HttpUtils(5000);
                hu.configRequestRetryCount(0);
                hu.configCurrentHttpCacheExpiry(0);
                RequestParams params = new RequestParams();
                // reqCode goes in the query string, and the message JSON goes in the multipart
                // body under "jsonString".
                params.addQueryStringParameter("reqCode", "sendMsg");
                MultipartEntity mpEntity = new MultipartEntity();
                mpEntity.addPart("jsonString",
                        new StringBody(jsonString));
                params.setBodyEntity(mpEntity);
                hu.send(HttpRequest.HttpMethod.POST, chatUrl, params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onLoading(long total, long current,
                                    boolean isUploading) {

                            }

                            @Override
                            public void onSuccess(
                                    ResponseInfo<String> responseInfo) {
                                try {

                                    String result = responseInfo.result;
                                    Boolean success = new JSONObject(result)
                                            .getBoolean("success");
                                    // On success the saved row is left as it is. A false "success"
                                    // or a network failure sets sendStatus to -1, refreshes the
                                    // list, shows a toast and persists the status; a response that
                                    // cannot be parsed only prints the exception.
                                    if (success) {

                                    } else {
                                        ctcMessage.setSendStatus(-1);
                                        mPrivateChatAdapter.notifyDataSetChanged();
                                        showToask("消息发送失败");
                                        db.update(ctcMessage, "sendStatus");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(HttpException error,
                                    String msg) {
                                ctcMessage.setSendStatus(-1);
                                mPrivateChatAdapter.notifyDataSetChanged();
                                showToask("消息发送失败");
                                try {
                                    db.update(ctcMessage, "sendStatus");
                                } catch (Exception e) {
                                }
                            }
                        });
            } else {
                showToask("内容太长了。");
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open emoji panel; only when it is closed does the activity handle
        // back normally. The add panel is not checked here.
        if (isVisbilityFace) {// 隐藏表情按钮
            isVisbilityFace = false;
            addFaceToolView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private void sendImageMessage(ImageItem imageItem) throws Exception {
    	
    	// A null item sends nothing.
    	if(Utils.isNotEmpty(imageItem)){
            // The first image, like the first text, saves the conversation.
            if (Utils.isEmpty(chatingId)) {
                chatingId = UUID.randomUUID().toString();
                chatingInfo.setChatingId(chatingId);
                db.save(chatingInfo);
            }
    		// The image is compressed from its file path, and the bytes of that compressed bitmap
    		// are what gets uploaded.
    		Bitmap bm = DHBFileUtils.compByPro(imageItem.getImagePath());
            String messageId = UUID.randomUUID().toString();
            // An image row has empty text, format "img", the local path for display and an upload
            // percent of 0. It is saved and shown before the upload starts.
            final CtocMessage ctcMessage = new CtocMessage(sender,
                    receiver, "", "0");
            ctcMessage.setFormat("img");
            ctcMessage.setMid(messageId);
            ctcMessage.setMsgStatus("1");
            ctcMessage.setChatingId(chatingId);
            ctcMessage.setOwner(sender);
            ctcMessage.setSdPath(imageItem.getImagePath());
            ctcMessage.setUploadPercent(0);
            db.save(ctcMessage);
            mPrivateChatItemList.addLast(ctcMessage);
            mPrivateChatAdapter.notifyDataSetChanged();
            actualListView.setSelection(actualListView.getCount() - 1);
            String jsonString = JSON.toJSONString(ctcMessage);
            // Waits 10 seconds instead of 5, since the body carries image bytes.
            HttpUtils hu = new HttpUtils(10000);
            hu.configRequestRetryCount(0);
            hu.configCurrentHttpCacheExpiry(0);
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("reqCode", "sendMsg");
            MultipartEntity mpEntity = new MultipartEntity();
            mpEntity.addPart("jsonString",
                    new StringBody(jsonString));
            
            // The image goes in part "file1", named from the current milliseconds with a ".JPEG"
            // suffix.
            mpEntity.addPart("file1",
					new ByteArrayBody(DHBFileUtils.bitMapTOByteArray(bm),
							String.valueOf(System.currentTimeMillis()) +".JPEG"));
            
            params.setBodyEntity(mpEntity);
            hu.send(HttpRequest.HttpMethod.POST, chatUrl, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoading(long total, long current,
                                boolean isUploading) {
                        	// Integer percentage of bytes sent so far: 50000 of 200000 bytes gives
                        	// 25, and the adapter redraws the row on each progress call.
                        	int percent = (int) (current * 100 / total);
                        	CtocMessage temp = ctcMessage;
                        	temp.setUploadPercent(percent);
                        	mPrivateChatAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onSuccess(
                                ResponseInfo<String> responseInfo) {
                        	CtocMessage temp;
                            try {
                                String result = responseInfo.result;
                                JSONObject jo = new JSONObject(result);
                                Boolean success = jo.getBoolean("success");
                                // The server path in "file" is stored and saved before success is
                                // checked; optString gives an empty string when the field is
                                // missing.
                                String file = jo.optString("file");
                                temp = ctcMessage;
                                temp.setFile(file);
                                db.update(temp,"file");
                                
                                // On success the row keeps its progress; otherwise the percent and
                                // status are set to -1 and sendStatus is saved after this block. A
                                // parse error returns without marking the row.
                                if(success){
                                	return;
                                }
                                temp.setUploadPercent(-1);
                                temp.setSendStatus(-1);
                                mPrivateChatAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            try {
           	    				db.update(temp,"sendStatus");
       						} catch (Exception e) {
       						}
                        }
                        @Override
                        public void onFailure(HttpException error,
                                String msg) {
                        	Log.e("PrivateChat", msg);
                        	// A network failure logs the message, marks the row as failed with
                        	// percent -1, redraws it and persists sendStatus.
                        	CtocMessage temp = ctcMessage;
                        	temp.setUploadPercent(-1);
                        	temp.setSendStatus(-1);
                        	mPrivateChatAdapter.notifyDataSetChanged();
                        	try {
       							db.update(temp,"sendStatus");
       						} catch (Exception e) {
       						}
                            // 设置消息发送状态为 未发送
                        }
                    });
    	}
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any images already waiting in Bimp.tempSelectBitmap, such as album picks, are sent 100
    	// ms later whatever the request or result code.
    	int PictureCount = Bimp.tempSelectBitmap.size();
		if (PictureCount > 0) {
			mSendImageHandler.postDelayed(mSendImageRunnable, 100);
        }
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHAT_SETTINGS:
				// Clears only the in-memory list shown on screen.
				Boolean clearRecord = data.getBooleanExtra("CLEAR_RECORD",
						false);
				if (clearRecord) {
					mPrivateChatItemList.clear();
					mPrivateChatAdapter.notifyDataSetChanged();
				}
				break;
			case TAKE_PICTURE:
				// The camera bitmap is saved under a millisecond name, and the path under external
				// storage /DHB/Photo/ is built from that same name with ".JPEG".
				String fileName = String.valueOf(System.currentTimeMillis());
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				DHBFileUtils.saveBitmap(bm, fileName);
				String SDPATH = Environment.getExternalStorageDirectory()
						+ "/DHB/Photo/" + fileName + ".JPEG";
				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bm);
				takePhoto.setImagePath(SDPATH);
				Bimp.tempSelectBitmap.add(takePhoto);
				
				// If album picks had already scheduled the runnable, it now runs twice; the first
				// run sends everything and clears the list, so the second finds it empty.
				mSendImageHandler.postDelayed(mSendImageRunnable, 100);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
