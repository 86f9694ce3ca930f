package com.jh.dhb.activity.bbx;

import com.jh.dhb.R;
import com.jh.dhb.utils.Utils;

/**
 * 订单状态工具类
 */
public class UtilsBbx {

	/**
	 * 获取订单状态颜色
	 * @param strStatus 已支付：1 已接单：2 已发货：3 申请退款：4 已拒绝：9 交易完成：6 已取消：8 已退款：7
	 * @return 颜色资源id
	 */
	public static int getOrderStatusColorId(int strStatus){
		// Codes 1, 2, 3 and any code not listed get this in-progress colour. Unlike the methods
		// below, this one takes an int, so it never parses text.
		int colorId = R.color.task_status_doing; 
		
		//已取消：8 已拒绝：9 已退款：7 	=>	颜色：task_status_cancel
		if (strStatus == 6) {
			colorId = R.color.task_status_reward;
		}else if (strStatus == 8 || strStatus == 9 || strStatus == 7) {
			colorId = R.color.task_status_cancel;
		}else if (strStatus == 4) {
			colorId = R.color.task_status_refund;
		}else {
			colorId = R.color.task_status_doing;
		}
		
		return colorId;
	}
	
	/**
	 * 获取订单状态
	 * @param strStatus 已支付：1 已接单：2 已发货：3 申请退款：4 已拒绝：9 交易完成：6 已取消：8 已退款：7
	 * @return 状态文字
	 */
	public static String getOrderStatusZh(String strStatus){
		// A numeric code that is not listed, such as 5, skips every check and returns an empty
		// string, not "未知状态".
		String strStatusZh = "";
		
		//未知状态
		if(Utils.isEmpty(strStatus)){
			strStatusZh = "未知状态";
		}else {
			// Non-empty text must be a plain integer. Integer.parseInt throws
			// NumberFormatException for values such as "a" or " 2". Only empty input is handled
			// above.
			int status = Integer.parseInt(strStatus);
			//已支付：1 
			if (status == 1) {
				strStatusZh = "已支付";
			}
			//已接单: 2  
			if (status == 2) {
				strStatusZh = "已接单";
			}
			//已发货: 3  
			if (status == 3) {
				strStatusZh = "已发货";
			}
			//交易完成: 6 
			if (status == 6) {
				strStatusZh = "交易完成";
			}
			//已取消：8
			if (status == 8) {
				strStatusZh = "已取消";
			}
			//已拒绝：9 
			if (status == 9) {
				strStatusZh = "已拒绝";
			}
			//申请退款: 4 
			if (status == 4) {
				strStatusZh = "申请退款";
			}
			//已退款：7
			if (status == 7) {
				strStatusZh = "已退款";
			}
		}
		
		return strStatusZh;
	}
	
	/**
	 * 获取卖家确认按钮文字
	 * @param strStatus 已支付：接受订单 已接单：确认发货 空：接受订单
	 * @return 按钮文字
	 */
	public static String getSaleBtnText(String strStatus){
		// Codes other than 1 and 2 return an empty string. Empty input falls back to "接受订单".
		String strStatusZh = "";
		
		//未知状态
		if(Utils.isEmpty(strStatus)){
			strStatusZh = "接受订单";
		}else {
			int status = Integer.parseInt(strStatus);
			//已支付：1 
			if (status == 1) {
				strStatusZh = "接受订单";
			}
			//已接单: 2
			if (status == 2) {
				strStatusZh = "确认发货";
			}
		}
		
		return strStatusZh;
	}
	
	/**
	 * Whether the seller confirm button shows. Only codes 1 and 2 show it, the two codes that get
	 * text from getSaleBtnText. Empty input and all other codes hide it.
	 */
	public static Boolean getSaleConfirmBtnIsShow(String strStatus){
		//默认隐藏
		Boolean isShow = false;
		
		if(Utils.isEmpty(strStatus)){
			isShow = false;
		}else {
			int status = Integer.parseInt(strStatus);
			//已支付：1 
			if (status == 1) {
				isShow = true;
			}
			//已接单 :  2
			if (status == 2) {
				isShow = true;
			}
		}
		
		return isShow;
	}
	
	/**
	 * 获取卖家取消按钮文字
	 * @param strStatus 申请退款：确认退款  已取消、已拒绝、已退款、交易完成：删除  其他情况：拒绝接单
	 * @return 按钮文字
	 */
	public static String getSaleCancleBtnText(String strStatus){
		// Empty input and codes with no branch of their own, such as 2 and 3, keep this default.
		String strStatusZh = "拒绝接单";
		
		//未知状态
		if(Utils.isEmpty(strStatus)){
			return strStatusZh;
		}else {
			int status = Integer.parseInt(strStatus);
			//已支付:1 
			if (status == 1) {
				strStatusZh = "拒绝接单";
			}
			//申请退款: 4 
			if (status == 4) {
				strStatusZh = "确认退款";
			}
			//已取消：8
			if (status == 8) {
				strStatusZh = "删除";
			}
			//已拒绝：9
			if (status == 9) {
				strStatusZh = "删除";
			}
			//已退款	：7
			if (status == 7) {
				strStatusZh = "删除";
			}
			//交易完成 : 6
			if (status == 6) {
				strStatusZh = "删除";
			}
		}
		
		return strStatusZh;
	}
	
	/**
	 * Whether the seller cancel button shows. Codes 1, 4, 6, 7, 8 and 9 show it. Codes 2 and 3
	 * hide it even though getSaleCancleBtnText gives them text. Empty input hides it.
	 */
	public static Boolean getSaleCancleBtnIsShow(String strStatus){
		//默认隐藏
		Boolean isShow = false;
		
		if(Utils.isEmpty(strStatus)){
			isShow = false;
		}else {
			int status = Integer.parseInt(strStatus);
			//已支付 ： 1
			if (status == 1) {
				isShow = true;
			}
			//申请退款 ： 4
			if (status == 4) {
				isShow = true;
			}
			//已取消 ： 8
			if (status == 8) {
				isShow = true;
			}
			//已拒绝 ：  9
			if (status == 9) {
				isShow = true;
			}
			//已退款 ：  7
			if (status == 7) {
				isShow = true;
			}
			//交易完成：  6
			if (status == 6) {
				isShow = true;
			}
		}
		
		return isShow;
	}
	
	/**
	 * 获取买家确认按钮文字
	 * @param strStatus 已支付、已取消、已拒绝、已退款：空  其他情况：确认收货
	 * @return 按钮文字
	 */
	public static String getBuyConfirmBtnText(String strStatus){
		// Empty input keeps this text, and so do codes 2, 6 and any code not listed. Only 1, 7, 8
		// and 9 clear it. Whether the button shows is decided separately by
		// getBuyConfirmBtnIsShow.
		String strStatusZh = "确认收货";
		
		//未知状态
		if(Utils.isEmpty(strStatus)){
			return strStatusZh;
		}else {
			int status = Integer.parseInt(strStatus);
			//已支付 ： 1
			if (status == 1) {
				strStatusZh = "";
			}
			//已取消 ： 8
			if (status == 8) {
				strStatusZh = "";
			}
			//已拒绝 ：  9
			if (status == 9) {
				strStatusZh = "";
			}
			//已退款 :  7
			if (status == 7) {
				strStatusZh = "";
			}
			//已发货 :  3
			if (status == 3) {
				strStatusZh = "确认收货";
			}
		}
		
		return strStatusZh;
	}
	
	/**
	 * 获取买家取消按钮文字
	 * 	已支付：取消订单  1  
	 * 	已接单：申请退款  2 
	 * 	已发货：申请退款  3
	 * 	申请退款：取消退款  4
	 * 	已取消、已拒绝、已退款、交易完成：删除
	 * @param strStatus 订单状态
	 * @return 按钮文字
	 */
	public static String getBuyRefuseBtnText(String strStatus){
		// Empty input and codes not listed keep "取消订单".
		String strStatusZh = "取消订单";
		
		//未知状态
		if(Utils.isEmpty(strStatus)){
			return strStatusZh;
		}else {
			int status = Integer.parseInt(strStatus);
			//已支付 ： 1
			if (status == 1) {
				strStatusZh = "取消订单";
			}
			//已接单 ： 2
			if (status == 2) {
				strStatusZh = "申请退款";
			}
			//已发货 ： 3
			if (status == 3) {
				strStatusZh = "申请退款";
			}
			//已取消 ： 8
			if (status == 8) {
				strStatusZh = "删除";
			}
			//已拒绝 ：  9
			if (status == 9) {
				strStatusZh = "删除";
			}
			//已退款 :  7
			if (status == 7) {
				strStatusZh = "删除";
			}
			//交易完成 ：  6 
			if (status == 6) {
				strStatusZh = "删除";
			}
			//申请退款 ： 4
			if (status == 4) {
				strStatusZh = "取消退款";
			}
		}
		
		return strStatusZh;
	}
	
	/**
	 * Whether the buyer confirm button shows. Only code 3 shows it. The checks for 1, 7, 8 and 9
	 * only repeat the false default.
	 */
	public static Boolean getBuyConfirmBtnIsShow(String strStatus){
		//默认隐藏
		Boolean isShow = false;
		
		if(Utils.isEmpty(strStatus)){
			isShow = false;
		}else {
			int status = Integer.parseInt(strStatus);
			//已支付 : 1
			if (status == 1) {
				isShow = false;
			}
			//已取消 ： 8
			if (status == 8) {
				isShow = false;
			}
			//已拒绝 ：  9
			if (status == 9) {
				isShow = false;
			}
			//已退款 :  7
			if (status == 7) {
				isShow = false;
			}
			//已发货 ：  3
			if (status == 3) {
				isShow = true;
			}
		}
		
		return isShow;
	}
	
	/**
	 * Whether the buyer cancel button shows. All eight listed codes show it. Empty input and codes
	 * not listed, such as 5, hide it.
	 */
	public static Boolean getBuyRefuseBtnIsShow(String strStatus){
		//默认隐藏
		Boolean isShow = false;
		
		if(Utils.isEmpty(strStatus)){
			isShow = false;
		}else {
			int status = Integer.parseInt(strStatus);
			//已支付 ： 1
			if (status == 1) {
				isShow = true;
			}
			//已接单 ： 2
			if (status == 2) {
				isShow = true;
			}
			//已发货 ：  3
			if (status == 3) {
				isShow = true;
			}
			//已取消 ： 8
			if (status == 8) {
				isShow = true;
			}
			//已拒绝 ：  9
			if (status == 9) {
				isShow = true;
			}
			//已退款 :  7
			if (status == 7) {
				isShow = true;
			}
			//交易完成 ： 6
			if (status == 6) {
				isShow = true;
			}
			//申请退款 ： 4
			if (status == 4) {
				isShow = true;
			}
		}
		
		return isShow;
	}
	
	
	 
}
