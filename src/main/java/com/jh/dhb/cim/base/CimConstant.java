/*
 * Holds the CIM server address and ports, the notification id, and the string codes for message
 * status, format, type and position that the chat code compares against message fields.
 */
package com.jh.dhb.cim.base;

public interface CimConstant
{
    String CIM_SERVER_HOST = "203.0.113.8";
    int CIM_SERVER_PORT = 53852;
    int WEB_SERVER_PORT=53851;
    /**
     * Joins the host with the web port, not the CIM socket port, into an http base URL.
     */
    String SERVER_URL = "http://"+CIM_SERVER_HOST+":"+WEB_SERVER_PORT;
	/**
	 * The receiver posts every chat notification under this one id, so a new notification replaces
	 * the one shown before.
	 */
	int NOTIFY_ID=2321;

    /**
     * 消息状态
     */
	interface MessageStatus{
		String STATUS_0 = "0"; //消息已读
		String STATUS_1 = "1"; //消息未读
	}
    /**
     * 消息格式
     */
    interface MessageFormat {
        String FORMAT_TXT = "txt"; //文字
        String FORMAT_IMAGE = "img"; //图片
    }

    /**
     * 消息类别
     */
    interface MessageType {
        String TYPE_CTOC = "0"; //客户之间聊天
        String TYPE_1 = "1";
        String TYPE_SYSTEM = "2"; //系统消息
        String TYPE_GROUP = "3"; //群聊天

        String TYPE_100 = "100"; // 业务员搜索客户经理
        String TYPE_101 = "101"; // 客户经理发送搜索请求
        String TYPE_102 = "102"; // 客户经理搜索业务员
        String TYPE_103 = "103"; // 业务员发送搜索请求


        /**
         * Codes starting with "9" are status messages, which the receiver hands only to its
         * listeners.
         */
        String TYPE_900 = "900"; //发送个人消息状态
        String TYPE_901 = "901"; //发送群聊天消息状态
        String TYPE_999="999"; // 断开连接提示信息

        public static String MSG_FROM_SYSTEM = "system";
    }

    interface MessagePosition{
        String POSITION_LEFT_RIGHT = "1";
        String POSITION_MIDDLE= "0";
    }

}
