package com.jh.dhb.activity;

/**
 * 带下拉放大头部的界面的基类
 */
public class BaseZoomActivity extends BaseActivity {
}
