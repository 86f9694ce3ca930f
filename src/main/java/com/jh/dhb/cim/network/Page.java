package com.jh.dhb.cim.network;

/**
 * 接口返回的分页信息（HttpAPIResponser.onSuccess 的参数）；目前没有调用方读取其中内容
 */
public class Page {
}
