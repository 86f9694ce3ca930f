/*
 * Runs a one-to-one chat screen between the signed-in user (sender) and one peer (receiver),
 * backed by the local xUtils database. On start it marks the peer's messages read and loads the
 * newest page of the conversation. Pulling down prepends older pages, and pushed messages from the
 * peer are appended live. Outgoing text and images are saved locally and shown first, then posted
 * as multipart requests to chatUrl; a failed send sets sendStatus to -1 in memory and in the
 * database. mPrivateChatItemList backs the adapter and is ordered oldest first, and the static
 * Bimp.tempSelectBitmap selection feeds the image sender.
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
import android.widget.AdapterView;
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
import com.lidroid.xutils.db.sqlite.SqlInfo;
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

/**
 * 主要作用：IM聊天页面。处理人与人之间聊天。
 */
public class PrivateChatAct extends CIMMonitorActivity {

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; CHAT_SETTINGS is used
     * by chatSettingInit and TAKE_PICTURE builds an image message from the returned thumbnail.
     */
    public static final int CHAT_SETTINGS = 1;
    public static final int TAKE_PICTURE = 2;
    public static final int ALBUM = 3;

    public final static String SEND_PRIVATE_MESSAGE_API_URL = "/cim/ctcmmessage.ered";

    private String homeTitle;
    private String windowTitle;

    private Button btnChatTaskBackToMain, btnChatTaskSend;
    private EditText tvChatTaskSendMessage;
    private PullToRefreshListView plPrivateChatList;
    private ListView actualListView;
    private PrivateChatAdapter mPrivateChatAdapter;
    /**
     * Messages shown by the adapter, oldest first: older pages are added with addFirst and new
     * messages with addLast, so the last row is always the newest.
     */
    private LinkedList<CtocMessage> mPrivateChatItemList;
    private int pSize = 20;// 1页20条数据
    /**
     * Number of pages already loaded; page 1 comes from getChatList, so the first pull-down
     * queries offset pSize * 1 = 20 and each non-empty page increments it.
     */
    private int index = 1;// 当前查询的页，默认是第1页
    /**
     * Timestamp of the newest message found when the screen opened; older-page queries only match
     * rows at or before it, keeping offsets stable while new rows are stored.
     */
    private long maxTimestamp;

    /**
     * Set once the "no more messages" system row has been prepended, so repeated empty pulls do
     * not add it again.
     */
    private boolean isLastVisiable = false;

    /**
     * Unread count passed in by the caller, used only to build the back-title suffix in
     * getHomeTitle.
     */
    private int parentNewCount = 0;

    private TextView tvActionBarTitle;
    private ChatingsInfo chatingInfo;

    private Intent intent;
    private Bundle bundle;

    private DbUtils db;

    private String chatingId;
    private String sender;
    private String receiver;

    private String parentActivityType;
    private Button btnChatSettings;

    // 表情
    private Button btnFace;
    private View addFaceToolView;
    /**
     * Whether the emoji panel is open; it and isVisbilityAddView are never both true after a click
     * handler runs, because opening one panel closes the other.
     */
    private boolean isVisbilityFace;
    private SelectFaceHelper mFaceHelper;

    // 添加
    private Button btnChatAdd;
    private boolean isVisbilityAddView;
    private View chatAddView;
    private AddChatHelper addChatHelper;
    private DHBApplication application;
    private SharePreferenceUtil sUtil;
    private String chatUrl;

    Handler mHandler = new Handler();
    /**
     * Scrolls to the last row; it is posted with a 200 ms delay after panel visibility changes so
     * the scroll happens after that change rather than during it.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            actualListView.setSelection(actualListView.getCount() - 1);
        }
    };

    Handler mShowFaceHandler = new Handler();
    /**
     * Shows the emoji panel, then schedules the scroll-to-bottom runnable so the newest message
     * stays visible above the panel.
     */
    Runnable mShowFaceRunnable = new Runnable() {
        @Override
        public void run() {
            addFaceToolView.setVisibility(View.VISIBLE);
            mHandler.postDelayed(mRunnable, 200);
        }
    };

    /**
     * Toggles the emoji panel, creating SelectFaceHelper on first use. Opening it hides the
     * keyboard and the add panel right away but shows the panel only after 200 ms through
     * mShowFaceRunnable.
     */
    View.OnClickListener faceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mFaceHelper == null) {
                mFaceHelper = new SelectFaceHelper(PrivateChatAct.this, addFaceToolView);
                mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
            }
            if (isVisbilityFace) {
                isVisbilityFace = false;
                addFaceToolView.setVisibility(View.GONE);
                btnFace.setSelected(false);
            } else {
                Utils.hideInputManager(PrivateChatAct.this);
                isVisbilityAddView = false;
                chatAddView.setVisibility(View.GONE);
                mShowFaceHandler.postDelayed(mShowFaceRunnable, 200);
                isVisbilityFace = true;
                btnFace.setSelected(true);
            }
        }
    };

    SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {
        // Deletes backwards from the cursor, treating a bracketed emoji code as one unit: for
        // "hi[abc]" with the cursor at 7, the character before is "]" and the last "[" is at 2, so
        // "[abc]" is removed. Otherwise one character is deleted, and nothing happens at position
        // 0.
        @Override
        public void onFaceDeleted() {
            int selection = tvChatTaskSendMessage.getSelectionStart();
            String text = tvChatTaskSendMessage.getText().toString();
            if (selection > 0) {
                String text2 = text.substring(selection - 1, selection);
                int start = text.lastIndexOf("[", selection - 1);
                if ("]".equals(text2) && start >= 0) {
                    int end = selection;
                    tvChatTaskSendMessage.getText().delete(start, end);
                    return;
                }
                tvChatTaskSendMessage.getText().delete(selection - 1, selection);
            }

        }

        @Override
        public void onFaceSelected(SpannableString spanEmojiStr) {
            if (spanEmojiStr != null) {
                tvChatTaskSendMessage.append(spanEmojiStr);
            }
        }
    };

    /**
     * Toggles the attachment panel, creating AddChatHelper on first use; opening it hides the
     * keyboard and the emoji panel and deselects the emoji button before scrolling to the bottom.
     */
    View.OnClickListener chatAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (addChatHelper == null) {
                addChatHelper = new AddChatHelper(PrivateChatAct.this, chatAddView);
            }
            if (isVisbilityAddView) {
                isVisbilityAddView = false;
                chatAddView.setVisibility(View.GONE);
            } else {
                Utils.hideInputManager(PrivateChatAct.this);
                isVisbilityFace = false;
                addFaceToolView.setVisibility(View.GONE);
                btnFace.setSelected(false);
                chatAddView.setVisibility(View.VISIBLE);
                isVisbilityAddView = true;
                mHandler.postDelayed(mRunnable, 200);
            }

        }
    };

    Handler mRefreshHandler = new Handler();
    Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            mPrivateChatAdapter.notifyDataSetChanged();
            actualListView.setSelection(actualListView.getCount() - 1);
        }
    };

    Handler mSendImageHandler = new Handler();
    /**
     * Sends every image in the shared static selection, then empties the selection and resets
     * Bimp.max. An exception stops the loop at that item, but the selection is still cleared, so
     * any unsent images are dropped.
     */
    Runnable mSendImageRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                for (int j = 0; j < Bimp.tempSelectBitmap.size(); j++) {
                    ImageItem imageItem = Bimp.tempSelectBitmap.get(j);
                    sendImageMessage(imageItem);
                }
            } catch (Exception e) {
            }
            Bimp.tempSelectBitmap.clear();
            Bimp.max = 0;
        }
    };

    /**
     * The ordering matters: chatUrl and the sender/receiver ids must be set before any view setup,
     * setupViews must bind the views before initList and initViews use them, and initList creates
     * actualListView, which the final scroll-to-bottom needs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_chat);
        application = (DHBApplication) this.getApplicationContext();
        sUtil = new SharePreferenceUtil(this, "login");
        db = DHBDbUtils.getDb(this);
        intent = this.getIntent();
        bundle = intent.getExtras();

        String host = sUtil.getHost();
        String webPort = "" + sUtil.getWebPort();
        chatUrl = "http://" + host + ":" + webPort + SEND_PRIVATE_MESSAGE_API_URL;
        ActivityCollector.addActivity(this);

        Res.init(this);

        // The extras bundle and the chatingInfo parcelable are read without null checks, so the
        // launching activity must supply them.
        homeTitle = bundle.getString("homeTitle");
        parentNewCount = bundle.getInt("newMsgCount");
        parentActivityType = bundle.getString("activityType");
        PublicWay.setSysVar("albumType", "chat");
        chatingInfo = intent.getParcelableExtra("chatingInfo");
        windowTitle = chatingInfo.getChatingName(); // 会话名称
        chatingId = chatingInfo.getChatingId();
        sender = sUtil.getUserId();
        receiver = chatingInfo.getReceiver();
        // Publishes the peer id as the active chat; onDestroy resets it to an empty string.
        PublicWay.setSysVar("currentChatTaskId", receiver);
        markerReaded();//标记为已读

        setupViews();
        initList();
        initViews();
        actualListView.setSelection(actualListView.getCount() - 1);
    }

    /**
     * Marks every stored message whose sender is the peer as read (msgStatus 1); database errors
     * are ignored, so the screen still opens if the update fails.
     */
    private void markerReaded() {
        try {
            String sql = "update cim_message_ctoc set msgStatus = 1 where sender = ?";
            db.execNonQuery(new SqlInfo(sql, receiver));
        } catch (Exception e) {
        }
    }

    private void setupViews() {
        tvActionBarTitle = (TextView) findViewById(R.id.action_bar_title_private_chat);// ActionBar的标题
        btnChatTaskBackToMain = (Button) findViewById(R.id.btn_private_chat_backtomain);// 回到主页面
        tvChatTaskSendMessage = (EditText) findViewById(R.id.chat_sendmessage);// 输入
        btnChatTaskSend = (Button) findViewById(R.id.btn_chat_send);// 发送

        btnFace = (Button) findViewById(R.id.btn_to_face);
        addFaceToolView = findViewById(R.id.add_face_tool_ll);

        btnChatSettings = (Button) findViewById(R.id.btn_chat_settings);

        btnChatAdd = (Button) findViewById(R.id.btn_chat_add);
        chatAddView = findViewById(R.id.chat_add_ll);
        plPrivateChatList = (PullToRefreshListView) findViewById(R.id.private_chat_list);// 下拉列表
    }

    /**
     * Shortens long conversation names: a name longer than 10 characters becomes its first 8
     * characters with CR/LF removed and trimmed, plus "...", so a 12-character name shows 8
     * characters and the ellipsis.
     */
    private void initViews() {
        if (windowTitle.length() > 10) {
            windowTitle = windowTitle.substring(0, 8).replaceAll("\r|\n", "").trim() + "...";
        }
        getHomeTitle(parentNewCount);
        btnChatTaskBackToMain.setText("返回");
        tvActionBarTitle.setText(windowTitle);
        btnChatTaskBackToMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Removes this activity from ActivityCollector and returns RESULT_OK with the
                // launching intent, then plays the slide-back animation.
                ActivityCollector.removeActivity(PrivateChatAct.this);
                PrivateChatAct.this.setResult(RESULT_OK, intent);
                PrivateChatAct.this.finish();
                overridePendingTransition(R.animator.slide_left_in, R.animator.slide_right_out);
            }
        });

        btnChatTaskSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    sendMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnFace.setOnClickListener(faceClickListener);
        btnChatAdd.setOnClickListener(chatAddClickListener);

        // Touching the input box closes both panels and schedules a scroll to the bottom;
        // returning false lets the EditText still handle the touch for cursor placement and the
        // keyboard.
        tvChatTaskSendMessage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mHandler.postDelayed(mRunnable, 200);
                isVisbilityFace = false;
                addFaceToolView.setVisibility(View.GONE);
                btnFace.setSelected(false);
                isVisbilityAddView = false;
                chatAddView.setVisibility(View.GONE);
                return false;
            }
        });

        btnChatSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatSettingInit();
            }
        });

    }

    /**
     * Sets up both pull directions. Pull-down runs GetDataTaskOnDown to prepend older messages,
     * and pull-up runs GetDataTaskOnUp, which queries nothing and only ends the refresh state. The
     * footer labels are all blank.
     */
    public void initList() {
        plPrivateChatList.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = plPrivateChatList.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("不要停...");
        startLabels.setRefreshingLabel("");
        startLabels.setReleaseLabel("放开我...");
        ILoadingLayout endLabels = plPrivateChatList.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("");
        endLabels.setRefreshingLabel("");
        endLabels.setReleaseLabel("");
        // 下拉、上拉刷新事件
        plPrivateChatList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                new GetDataTaskOnDown().execute();// 加载更早的一页数据
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new GetDataTaskOnUp().execute();
            }
        });
        plPrivateChatList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {

            }
        });


        // The first page must be loaded before the adapter is built, because the adapter is given
        // this same list instance and is only notified of later changes to it.
        mPrivateChatItemList = getChatList();
        actualListView = plPrivateChatList.getRefreshableView();
        mPrivateChatAdapter = new PrivateChatAdapter(this, mPrivateChatItemList, sUtil.getUserId(), sUtil.getHeadPhotoUrl());
        actualListView.setFocusable(true);
        actualListView.setAdapter(mPrivateChatAdapter);
        plPrivateChatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Utils.hideInputManager(PrivateChatAct.this);
                if (Utils.isNotEmpty(chatAddView)) {
                    chatAddView.setVisibility(View.GONE);
                }
                if (Utils.isNotEmpty(addFaceToolView)) {
                    addFaceToolView.setVisibility(View.GONE);
                }
                // The click position is one more than the message's index in mPrivateChatItemList,
                // so one is subtracted before the lookup.
                CtocMessage cMessage = mPrivateChatItemList.get(position-1);
                String currentUrl = cMessage.getFile();
                if (Utils.isNotEmpty(currentUrl)) {
                    String format = cMessage.getFormat();
                    ArrayList<String> urls = new ArrayList<String>();
                    // For an image message, collects the full URL of every image message in the
                    // conversation in list order and records where the tapped one falls. With
                    // image rows a, b, c and b tapped, urls holds three entries and index is 1, so
                    // the pager opens on b.
                    if (format.equals("img")) {
                        int index = 0;
                        String baseUrl = "http://" + sUtil.getHost() + ":" + sUtil.getWebPort() + "/";
                        for (int i = 0; i < mPrivateChatItemList.size(); i++) {
                            CtocMessage temp = mPrivateChatItemList.get(i);
                            if (temp.getFormat().equals("img")) {
                                String _url = temp.getFile();
                                if (Utils.isNotEmpty(_url)) {
                                    urls.add(baseUrl + _url);
                                    if (_url.equals(currentUrl)) {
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
     * Opens the full-screen image pager with the URL list and the starting index under the extras
     * image_urls and image_index.
     */
    protected void imageBrower(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(PrivateChatAct.this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        PrivateChatAct.this.startActivity(intent);
    }

    /**
     * Loads the newest pSize messages in either direction between the two users, newest first, and
     * records the first row's timestamp as maxTimestamp. Each row gets its sender's name and photo
     * from CustomerInfo when a profile exists. addFirst reverses the rows into oldest-first order,
     * and a database error yields an empty list.
     */
    public LinkedList<CtocMessage> getChatList() {
        LinkedList<CtocMessage> linkList = new LinkedList<CtocMessage>();
        try {
            List<CtocMessage> tempList = db.findAll(Selector.from(CtocMessage.class).where(WhereBuilder.b("sender", "=", sender).and("receiver", "=", receiver)).
                    or(WhereBuilder.b("sender", "=", receiver).and("receiver", "=", sender)).orderBy(" timestamp ", true).limit(pSize));
            if (Utils.isNotEmpty(tempList)) {
                maxTimestamp = tempList.get(0).getTimestamp();
                for (int i = 0; i < tempList.size(); i++) {
                    CtocMessage temp = tempList.get(i);
                    CustomerInfo customerInfo = db.findFirst(Selector.from(CustomerInfo.class).where("customerId",
                            "=", temp.getSender()));
                    if (Utils.isNotEmpty(customerInfo)) {
                        String fromUserName = customerInfo.getCustomerName();
                        String fromUserHeadPhotoUrl = customerInfo.getHeadPhotoUrl();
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


    @Override
    protected void onDestroy() {
        // Clears the active-chat marker and the shared image selection so other screens do not see
        // this chat's leftover state.
        PublicWay.setSysVar("currentChatTaskId", "");
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
        PublicWay.setSysVar("albumType", "");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Looks up the sender's profile, appends a message entity carrying that name and photo,
     * scrolls to it and saves it. A missing profile throws when its fields are read.
     */
    public void refreshList(TranObject obj) throws DbException {
        TextMessage text = (TextMessage) obj.getObject();
        String mMessageId = text.getMesageId();// 文件Id
        String mMessage = text.getMessage();// 发送的消息
        String mCreateTime = text.getCreatetime();// 创建时间(暂时没用上)
        String mTaskId = text.getTaskId();// 任务id
        String mFromUserId = text.getFromUserId();
        CustomerInfo customerInfo = db.findFirst(Selector.from(CustomerInfo.class).where("customerId", "=", mFromUserId));
        String mFromUserName = customerInfo.getCustomerName();// 姓名
        String fromUserHeadPhotoUrl = customerInfo.getHeadPhotoUrl();
        CtocMessage entity = new CtocMessage();
        entity.setFromUserName(mFromUserName);
        entity.setFromUserHeadPhotoUrl(fromUserHeadPhotoUrl);
        mPrivateChatItemList.addLast(entity);
        mPrivateChatAdapter.notifyDataSetChanged();
        actualListView.setSelection(actualListView.getCount() - 1);
        db.save(entity);

    }

    /**
     * Loads the next older page in the background and prepends it on the UI thread.
     */
    private class GetDataTaskOnDown extends AsyncTask<Void, Void, List<CtocMessage>> {

        // 后台处理部分
        @Override
        protected List<CtocMessage> doInBackground(Void... params) {
            // 真正获取数据的地方
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            List<CtocMessage> tempList = new ArrayList<CtocMessage>();
            try {
                // With pSize 20 and index 2 the offset is 40, skipping the 40 newest matching rows
                // already shown, because the query orders by timestamp descending.
                int offset = pSize * index;
                tempList = db.findAll(Selector.from(CtocMessage.class).where(WhereBuilder.b("sender", "=", sender).and("receiver", "=",
                        receiver).and(" timestamp ", "<=", maxTimestamp)).or(WhereBuilder.b("sender", "=", receiver).and("receiver", "=", sender).and(" timestamp ", "<=", maxTimestamp)).orderBy(" timestamp ", true).limit(pSize).offset(offset));
                for (int i = 0; i < tempList.size(); i++) {
                    CtocMessage t = tempList.get(i);
                    CustomerInfo customerInfo = db.findFirst(Selector.from(CustomerInfo.class).where("customerId", "=", t.getSender()));
                    if (Utils.isNotEmpty(customerInfo)) {
                        String fromUserName = customerInfo.getCustomerName();
                        String fromUserHeadPhotoUrl = customerInfo.getHeadPhotoUrl();
                        t.setFromUserName(fromUserName);
                        t.setFromUserHeadPhotoUrl(fromUserHeadPhotoUrl);
                    }
                }
                return tempList;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tempList;
        }

        // 该方法运行在UI线程中,可以直接操作UI
        @Override
        protected void onPostExecute(List<CtocMessage> tempList) {
            // Rows arrive newest first, so adding each with addFirst leaves the page oldest first
            // at the top. Selecting position tempList.size() keeps the view near the rows that
            // were on screen before the prepend. An empty page adds the "no more" system row once
            // and leaves index unchanged.
            int selection = 0;
            if (Utils.isNotEmpty(tempList)) {
                selection = tempList.size();
                for (int i = 0; i < tempList.size(); i++) {
                    mPrivateChatItemList.addFirst(tempList.get(i));
                }
                index++;
            } else {
                if (!isLastVisiable) {
                    CtocMessage sysMessage = new CtocMessage("system", sender, "没有更多信息了", "2");
                    sysMessage.setMsgposition("0");
                    sysMessage._setMsgposition("0");
                    sysMessage.setChatingId(chatingId);
                    mPrivateChatItemList.addFirst(sysMessage);
                    isLastVisiable = true;
                }
            }
            mPrivateChatAdapter.notifyDataSetChanged();// 通知listview更新
            plPrivateChatList.onRefreshComplete();// 结束刷新状态
            actualListView.setSelection(selection);
            super.onPostExecute(tempList);
        }
    }

    private class GetDataTaskOnUp extends AsyncTask<Void, Void, List<TaskInfoEntity>> {

        // 后台处理部分
        @Override
        protected List<TaskInfoEntity> doInBackground(Void... params) {
            List<TaskInfoEntity> taskList = new ArrayList<TaskInfoEntity>();
            return taskList;
        }

        // 该方法运行在UI线程中,可以直接操作UI
        @Override
        protected void onPostExecute(List<TaskInfoEntity> taskList) {
            mPrivateChatAdapter.notifyDataSetChanged();
            plPrivateChatList.onRefreshComplete();// 结束刷新状态
            super.onPostExecute(taskList);
        }
    }

    /**
     * Builds the back-button title from homeTitle and the unread count: 0 or less adds nothing, 5
     * gives "(5)", and 150 gives "(99+)".
     */
    public String getHomeTitle(int newMsgCount) {
        String sTitle = "";
        if (newMsgCount <= 0) {
            sTitle = "";
        } else if (newMsgCount < 100) {
            sTitle = "(" + String.valueOf(newMsgCount) + ")";// 如果数量只有两位，则直接显示
        } else if (newMsgCount >= 100) {
            sTitle = "(99+)";
        }
        return homeTitle + sTitle;
    }

    /**
     * Only messages of type "0" from the peer of this screen are added; others are still passed to
     * the superclass handler. The local sender here shadows the field holding the signed-in user's
     * id.
     */
    @Override
    public void onMessageReceived(Message message) {
        super.onMessageReceived(message);
        if (message.getType().equals("0")) {
            String sender = message.getSender();
            if (sender.equals(receiver)) {
                try {
                    addNewMessage(message);
                } catch (DbException e) {
                }
            }
        }
    }

    /**
     * Converts the pushed message into a CtocMessage by serialising it to JSON and parsing it
     * back, marks it read and copies its position. It then adds the sender's name and photo if a
     * profile exists.
     */
    private void addNewMessage(Message message) throws DbException {
        String jsonString = JSON.toJSONString(message);
        CtocMessage ctcMessage = AliJsonHelper.parseJavaObject(jsonString,CtocMessage.class);
        ctcMessage.setMsgStatus("1");
        String messagePosition = message.getMsgposition();
        ctcMessage._setMsgposition(messagePosition);
        CustomerInfo customerInfo = db.findFirst(Selector.from(CustomerInfo.class).where("customerId", "=", ctcMessage.getSender()));
        if (Utils.isNotEmpty(customerInfo)) {
            String fromUserName = customerInfo.getCustomerName();
            String fromUserHeadPhotoUrl = customerInfo.getHeadPhotoUrl();
            ctcMessage.setFromUserName(fromUserName);
            ctcMessage.setFromUserHeadPhotoUrl(fromUserHeadPhotoUrl);
        }
        mPrivateChatItemList.addLast(ctcMessage);
        mPrivateChatAdapter.notifyDataSetChanged();
        // Auto-scrolls only when the row that was last before this append was visible, so a user
        // reading older history is not pulled to the bottom.
        if (actualListView.getLastVisiblePosition() == actualListView.getCount() - 2) {
            actualListView.setSelection(actualListView.getCount() - 1);
        }
    }

    /**
     * The text is converted from the edit box's spans by ParseEmojiMsgUtil, then checked: blank
     * after trimming or longer than 255 characters shows a toast and sends nothing. A valid
     * message is saved and shown, and the input is cleared before the network call, so the message
     * appears at once whatever the server answers.
     */
    private void sendMessage() throws Exception {
        CharSequence cs = tvChatTaskSendMessage.getText();
        String msg = ParseEmojiMsgUtil.convertToMsg(cs, this);
        if ("".equals(msg.trim())) {
            showToask("不能发送空消息");
        } else {
            if (msg.length() <= 255) {
                String messageId = UUID.randomUUID().toString();
                CtocMessage ctcMessage = new CtocMessage(sender, receiver, msg, "0");
                ctcMessage.setMid(messageId);
                ctcMessage.setMsgStatus("1");
                ctcMessage.setChatingId(chatingId);
                ctcMessage.setOwner(sender);
                db.save(ctcMessage);
                mPrivateChatItemList.addLast(ctcMessage);
                mPrivateChatAdapter.notifyDataSetChanged();
                actualListView.setSelection(actualListView.getCount() - 1);
                tvChatTaskSendMessage.setText("");
                String jsonString = JSON.toJSONString(ctcMessage);
                // 5000 ms timeout, no retries and no response caching, so a failed send is
                // reported once through onFailure instead of being repeated.
                HttpUtils hu = new HttpUtils(5000);
                hu.configRequestRetryCount(0);
                hu.configCurrentHttpCacheExpiry(0);
                RequestParams params = new RequestParams();
                params.addQueryStringParameter("reqCode", "sendMsg");
                MultipartEntity mpEntity = new MultipartEntity();
                mpEntity.addPart("jsonString", new StringBody(jsonString));
                params.setBodyEntity(mpEntity);
                hu.send(HttpRequest.HttpMethod.POST, chatUrl, params, new RequestCallBack<String>() {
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
                            // A success response leaves the message as saved; a response with
                            // success false marks it failed in memory and in the database and
                            // shows the server's msg text.
                            if (success) {
                            } else {
                                ctcMessage.setSendStatus(-1);
                                mPrivateChatAdapter.notifyDataSetChanged();
                                db.update(ctcMessage, "sendStatus");
                                showToask(jo.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("PrivateChat", msg);
                        ctcMessage.setSendStatus(-1);
                        mPrivateChatAdapter.notifyDataSetChanged();
                        try {
                            db.update(ctcMessage, "sendStatus");
                        } catch (Exception e1) {
                        }
                    }
                });
            } else {
                showToask("内容太长了。");
            }

        }

    }

    /**
     * Compresses the picked image, saves and shows a placeholder image message with a zero upload
     * percent, then posts the JSON together with the image bytes as file1. The part is named with
     * the current milliseconds and a .JPEG suffix, and the timeout is 10000 ms.
     */
    private void sendImageMessage(ImageItem imageItem) throws Exception {
        if (Utils.isNotEmpty(imageItem)) {
            Bitmap bm = DHBFileUtils.compByPro(imageItem.getImagePath());
            String messageId = UUID.randomUUID().toString();
            CtocMessage ctcMessage = new CtocMessage(sender, receiver, "", "0");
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
            HttpUtils hu = new HttpUtils(10000);
            hu.configRequestRetryCount(0);
            hu.configCurrentHttpCacheExpiry(0);
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("reqCode", "sendMsg");
            MultipartEntity mpEntity = new MultipartEntity();
            mpEntity.addPart("jsonString", new StringBody(jsonString));
            mpEntity.addPart("file1", new ByteArrayBody(DHBFileUtils.bitMapTOByteArray(bm), System.currentTimeMillis() + ".JPEG"));
            params.setBodyEntity(mpEntity);
            hu.send(HttpRequest.HttpMethod.POST, chatUrl, params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                    // Upload progress as a whole percent, computed in long before the cast: 512 of
                    // 2048 bytes gives 25.
                    int percent = (int) (100 * current / total);
                    CtocMessage temp = ctcMessage;
                    temp.setUploadPercent(percent);
                    mPrivateChatAdapter.notifyDataSetChanged();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    CtocMessage temp;
                    try {
                        String result = responseInfo.result;
                        JSONObject jo = new JSONObject(result);
                        Boolean success = jo.getBoolean("success");
                        // The returned file path is stored and persisted whether or not the server
                        // reports success. Success returns at once, while failure sets both upload
                        // percent and send status to -1 and then persists sendStatus. A parse
                        // error returns without changing the status.
                        String file = jo.optString("file", null);
                        temp = ctcMessage;
                        temp.setFile(file);
                        db.update(temp, "file");
                        if (success) {
                            return;
                        } else {
                            temp.setUploadPercent(-1);
                            temp.setSendStatus(-1);
                            mPrivateChatAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        return;
                    }
                    try {
                        db.update(temp, "sendStatus");
                    } catch (Exception e1) {
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.e("PrivateChat", msg);
                    CtocMessage temp = ctcMessage;
                    temp.setUploadPercent(-1);
                    temp.setSendStatus(-1);
                    mPrivateChatAdapter.notifyDataSetChanged();
                    try {
                        db.update(temp, "sendStatus");
                    } catch (Exception e1) {
                    }
                }
            });
        }
    }

    /**
     * While the emoji panel is open, Back only closes it; otherwise the activity is unregistered
     * from ActivityCollector and closed normally.
     */
    @Override
    public void onBackPressed() {
        if (isVisbilityFace) {
            isVisbilityFace = false;
            addFaceToolView.setVisibility(View.GONE);
        } else {
            ActivityCollector.removeActivity(this);
            super.onBackPressed();
        }
    }

    /**
     * Opens the settings screen for this peer; when it returns RESULT_OK with CLEAR_RECORD true,
     * onActivityResult empties the displayed list.
     */
    private void chatSettingInit() {
        Intent intent = new Intent(PrivateChatAct.this, PrivateChatSettingsAct.class);
        Bundle bundle = new Bundle();
        bundle.putString("homeTitle", "找人帮");
        bundle.putString("windowTitle", "任务详情");
        bundle.putString("receiver", receiver);
        intent.putExtras(bundle);
        startActivityForResult(intent, CHAT_SETTINGS);
        overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return to this screen with images waiting in the shared selection schedules sending
        // them after 100 ms, whatever the request code or result.
        int pictureCount = Bimp.tempSelectBitmap.size();
        if (pictureCount > 0) {
            mSendImageHandler.postDelayed(mSendImageRunnable, 100);
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHAT_SETTINGS:
                    Boolean clearRecord = data.getBooleanExtra("CLEAR_RECORD", false);
                    if (clearRecord) {
                        mPrivateChatItemList.clear();
                        mPrivateChatAdapter.notifyDataSetChanged();
                    }
                    break;
                case TAKE_PICTURE:
                    // 组织拍照完成后的数据
                    String fileName = String.valueOf(System.currentTimeMillis());
                    Bitmap bm = (Bitmap) data.getExtras().get("data");
                    DHBFileUtils.saveBitmap(bm, fileName);
                    String SDPATH = Environment.getExternalStorageDirectory() + "/DHB/Photo/" + fileName + ".JPEG";
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setBitmap(bm);
                    takePhoto.setImagePath(SDPATH);
                    Bimp.tempSelectBitmap.add(takePhoto);
                    mSendImageHandler.postDelayed(mSendImageRunnable, 100);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
