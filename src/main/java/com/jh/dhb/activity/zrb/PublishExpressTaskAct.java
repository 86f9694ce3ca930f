/*
 * Hosts a screen for publishing an express-delivery task, switching one container between a send
 * fragment and a take fragment with two tab buttons; the take fragment is shown first. onCreate
 * reads the titles and task category from the launch extras and builds the action bar. It then
 * starts a location client whose listener stores each fix and asks for reverse geocoding while no
 * address is known. The geocoder callback fills the address fields once, and public getters expose
 * them. A camera result is appended to the shared Bimp.tempSelectBitmap list while it holds fewer
 * than 3 items.
 */
package com.jh.dhb.activity.zrb;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseFragmentActivity;
import com.jh.dhb.activity.zrb.fragment.SendExpressFragment;
import com.jh.dhb.activity.zrb.fragment.TakeExpressFragment;
import com.jh.dhb.utils.Utils;
import com.king.photo.util.Bimp;
import com.king.photo.util.FileUtils;
import com.king.photo.util.ImageItem;

/**
 * 我要 任务的首页发布任务默认进入发布快递页面
 *
 */
public class PublishExpressTaskAct extends BaseFragmentActivity implements
        OnGetGeoCoderResultListener {
    // 窗口标题
    public String windowTitle;
    // 窗口主菜单名称
    public String homeTitle;
    // 底部菜单 图片id
    public int menuDrawId;
    // 底部菜单 当前任务类型
    private int taskCategory;

    // 跳转Intent
    private Intent intent;
    // Bundle
    private Bundle bundle;
    // fragmentManager
    private FragmentManager fm;
    // 快递任务发送栏
    private Fragment sendExpressFragment;
    // 快递任务代取栏
    private Fragment takeExpressFragment;

    // 发布寄快递按钮
    private Button sendExpressBtn;
    // 发布取快递按钮
    private Button takeExpressBtn;

    /**
     * Created in onCreate and destroyed in onDestroy; the location listener uses it to request
     * reverse geocoding, and results come back to this activity as listener.
     */
    private GeoCoder mSearch = null;
    private double myLat;
    private double myLon;
    /**
     * Doubles as a flag: while empty, every location fix triggers a reverse geocode; once set to
     * "city-district", no more requests are sent.
     */
    private String myAdress;
    private String myStreet;
    private String myCounty;

    // 取照片
    public static final int TAKE_PICTURE = 1;
    // 选择的照片
    public static Bitmap bimap;
    /**
     * Created when the activity is constructed, so it already exists when onCreate registers it
     * with the location client.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private LocationClient mLocClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zrb_publish_express_task_act);
        // 获取首页窗口和发布任务窗口标题
        intent = getIntent();
        // The caller must pass extras; without them bundle is null and the next line throws. A
        // missing taskCategory key reads as 0.
        bundle = intent.getExtras();
        homeTitle = bundle.getString("homeTitle");
        windowTitle = bundle.getString("windowTitle");
        taskCategory = bundle.getInt("taskCategory");
        // Must be set before initActionBar, which puts this drawable into the task type image.
        this.menuDrawId = Utils.getTaskTypeImageResIdDark(taskCategory);
        // 初始化ActionBar
        initActionBar(homeTitle, windowTitle);

        // 初始化Fragment
        fm = getSupportFragmentManager();

        // Both fragments are created once (or taken from the restored container) and reused by
        // click, so switching tabs swaps the same instances.
        Fragment current = fm.findFragmentById(R.id.express_flg_cocontainer);
        // After a restore, the fragment already in the container is reused for its own tab and
        // only the other tab is created anew. For example, if the container holds a
        // SendExpressFragment, it becomes sendExpressFragment and a new TakeExpressFragment is
        // built.
        sendExpressFragment = current instanceof SendExpressFragment ? current : new SendExpressFragment();
        takeExpressFragment = current instanceof TakeExpressFragment ? current : new TakeExpressFragment();

        // Added only on a fresh start; after a restore the FragmentManager puts the saved fragment
        // back itself, and adding here as well would stack a second one.
        if (current == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.express_flg_cocontainer, takeExpressFragment).commit();
        }

        sendExpressBtn = (Button) findViewById(R.id.btn_send_express_frag);
        takeExpressBtn = (Button) findViewById(R.id.btn_take_express_frag);
        // The selected button follows the visible fragment: a restored send fragment selects send,
        // and anything else, including a fresh start, selects take.
        sendExpressBtn.setSelected(current instanceof SendExpressFragment);
        takeExpressBtn.setSelected(!(current instanceof SendExpressFragment));
        // 初始化地理位置搜索条件
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        // 定位初始化
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//打开gps
        option.setCoorType("bd09ll");//设置坐标类型
        // Requests a fix about every 10000 ms (10 seconds) until onDestroy stops the client.
        option.setScanSpan(10000);
        mLocClient.setLocOption(option);
        mLocClient.start();

    }

    /**
     * Only the two tab button ids switch anything; other views fall through the switch unchanged.
     * The same two fragment instances are swapped in, so their fields survive tab changes.
     */
    public void click(View v) {
        FragmentTransaction ft = null;
        switch (v.getId()) {
            case R.id.btn_take_express_frag:
                ft = fm.beginTransaction();
                ft.replace(R.id.express_flg_cocontainer, takeExpressFragment);
                ft.commit();
                sendExpressBtn.setSelected(false);
                takeExpressBtn.setSelected(true);
                break;
            case R.id.btn_send_express_frag:
                ft = fm.beginTransaction();
                ft.replace(R.id.express_flg_cocontainer, sendExpressFragment);
                ft.commit();
                sendExpressBtn.setSelected(true);
                takeExpressBtn.setSelected(false);
                break;
        }
    }

    /**
     * 初始化ActionBar
     */
    private void initActionBar(String homeTitle, String windowTitle) {
        // 窗口名
        TextView windowtitle = (TextView) findViewById(R.id.action_bar_title_publish_express_task);
        windowtitle.setText(windowTitle);
        // 返回按钮
        Button backButton = (Button) findViewById(R.id.btn_publish_express_task_backtomain);
        //任务类型图片
        ImageView taskTypeImg = (ImageView) findViewById(R.id.task_type_img1);
        taskTypeImg.setImageResource(menuDrawId);

        backButton.setText("返回");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Hands the original launch intent back as the result data, with RESULT_OK.
                setResult(RESULT_OK, intent);
                finish();
                // Called after finish so that this pair of animations replaces the default exit
                // transition.
                overridePendingTransition(R.animator.slide_left_in, R.animator.slide_right_out);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // 选择的照片
                if (Bimp.tempSelectBitmap.size() < 3 && resultCode == RESULT_OK) {
                    // 文件名按系统当前时间命名
                    String fileName = String.valueOf(System.currentTimeMillis());
                    Bitmap bm = (Bitmap) data.getExtras().get("data");
                    FileUtils.saveBitmap(bm, fileName);
                    //保存后的路径
                    String SDPATH = Environment.getExternalStorageDirectory() + "/DHB/Photo/" + fileName + ".JPEG";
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
        // Releases the geocoder and stops location updates before the activity goes away.
        mSearch.destroy();
        // 退出时销毁定位
        mLocClient.stop();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    //位置
    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location != null) {
                // 获得位置信息
                myLat = location.getLatitude();

                myLon = location.getLongitude();

                LatLng ptCenter = new LatLng(myLat, myLon);

                //如果此时地址为空
                if (Utils.isEmpty(myAdress)) {
                    //反地理编码
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                            .location(ptCenter));
                }
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult arg0) {
    }

    /**
     * 去百度地图查询我的位置
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        //如果搜索经纬度失败或者地址不为空，结束不再处理
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || !Utils.isEmpty(myAdress)) {
            // On failure myAdress stays empty, so the next location fix sends another request.
            return;
        }
        String city = result.getAddressDetail().city;
        String district = result.getAddressDetail().district;
        String street = result.getAddressDetail().street;
        String streetNumber = result.getAddressDetail().streetNumber;
        //地址
        myAdress = city + "-" + district;
        myStreet = street + streetNumber;
        //省市区
        myCounty = city;

    }

    public double getMyLat() {
        return myLat;
    }

    public void setMyLat(double myLat) {
        this.myLat = myLat;
    }

    public double getMyLon() {
        return myLon;
    }

    public void setMyLon(double myLon) {
        this.myLon = myLon;
    }

    public String getMyAdress() {
        return myAdress;
    }

    /**
     * Setting a non-empty address here also stops further reverse geocoding from location fixes.
     */
    public void setMyAdress(String myAdress) {
        this.myAdress = myAdress;
    }

    public String getMyStreet() {
        return myStreet;
    }

    public void setMyStreet(String myStreet) {
        this.myStreet = myStreet;
    }

    public String getMyCounty() {
        return myCounty;
    }

    public void setMyCounty(String myCounty) {
        this.myCounty = myCounty;
    }

}
