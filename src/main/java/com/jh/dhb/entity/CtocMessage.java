/*
 * Holds one one-to-one chat message in two roles. It is a row of table cim_message_ctoc keyed by
 * mid, and it is the class that pushed messages are parsed into with fastjson, so each field name
 * serves as a column name and as a JSON key. The no-argument constructor gives each new instance a
 * random UUID mid, "txt" format and the current time. The four-argument constructor chains to it
 * and then fills sender, receiver, content and type. The underscore accessors read and write the
 * same msgposition field as the standard ones.
 */
package com.jh.dhb.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.UUID;

/**
 * 一对一聊天的消息（平台对话，类型 0）。
 * 字段名与 CIM 推送的 Message 一致，收到的消息用 fastjson 直接转成本类。
 */
@Table(name="cim_message_ctoc")
public class CtocMessage {
	/**
	 * mid is the primary key. Because every constructor generates a fresh UUID, a parsed or loaded
	 * message keeps its real id only when setMid is called after construction, as fastjson does
	 * through setters.
	 */
	@Id(column="mid")
	private String mid;	//消息ID
	private String type;	//消息类型：0 私聊，2 系统提示，3 群聊
	private String sender;	//发送人ID，系统提示为 "system"
	private String receiver;	//接收人ID
	private String chatingId;	//所属聊天ID
	private String content;	//消息内容
	private String format;	//格式：txt 文字，img 图片
	private String file;	//图片在服务器上的地址
	private long timestamp;	//发送时间（毫秒）
	private String msgposition;	//"0"：居中显示的系统提示，其他在两边
	private String msgStatus;	//"0" 未读，"1" 已读
	private String owner;	//这条记录属于哪个用户
	private String sdPath;	//本机图片路径（自己发的图片）
	private int sendStatus;	//-1 发送失败
	private String fromUserName;	//发送人昵称
	private String fromUserHeadPhotoUrl;	//发送人头像
	@Transient
	private int uploadPercent = 100;	//图片上传进度，0-99 上传中，不保存

	/** 新消息：随机 mid、文字格式、当前时间 */
	public CtocMessage() {
		// Generating the key here means a locally created message can be saved and shown before
		// any server reply.
		mid = UUID.randomUUID().toString();
		format = "txt";
		timestamp = System.currentTimeMillis();
	}

	/**
	 * this() runs first, so mid, format and timestamp are already set when the four given fields
	 * are assigned; type is a string code such as "0".
	 */
	public CtocMessage(String sender, String receiver, String content, String type) {
		this();
		this.sender = sender;
		this.receiver = receiver;
		this.content = content;
		this.type = type;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getChatingId() {
		return chatingId;
	}

	public void setChatingId(String chatingId) {
		this.chatingId = chatingId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getMsgposition() {
		return msgposition;
	}

	public void setMsgposition(String msgposition) {
		this.msgposition = msgposition;
	}

	public String getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(String msgStatus) {
		this.msgStatus = msgStatus;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getSdPath() {
		return sdPath;
	}

	public void setSdPath(String sdPath) {
		this.sdPath = sdPath;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getFromUserHeadPhotoUrl() {
		return fromUserHeadPhotoUrl;
	}

	public void setFromUserHeadPhotoUrl(String fromUserHeadPhotoUrl) {
		this.fromUserHeadPhotoUrl = fromUserHeadPhotoUrl;
	}

	public int getUploadPercent() {
		return uploadPercent;
	}

	public void setUploadPercent(int uploadPercent) {
		this.uploadPercent = uploadPercent;
	}

	/** 同 setMsgposition：保存收到的消息时，把推送消息的位置写进记录 */
	public void _setMsgposition(String msgposition) {
		this.msgposition = msgposition;
	}

	public String _getMsgposition() {
		return msgposition;
	}
}
