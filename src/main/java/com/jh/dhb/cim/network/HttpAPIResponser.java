package com.jh.dhb.cim.network;

import java.util.List;
import java.util.Map;

/**
 * 响应体
 */
public interface HttpAPIResponser {

    /**
     * 请求之前调用
     */
     void onRequest();

    /**
     * 网络加载数据完成时调用
     * @param object data对象，如：List、String、Int...
     * @param datas_obj 如果result不为谈啊，有扩展对象
     * @param page 分页对象
     * @param message 消息
     * @param result 成功与失败标志"1"-成功 "-1"-失败
     */
     void onSuccess(Object object ,List<?> datas_obj,Page page,String message , String result);

    /**
     * 网络加载失败时调用
     * @param e
     */
     void onFailed(Exception e );

    /**
     * 获取请求参数
     * @return
     */
     Map<String, Object> getRequestParams();

}
