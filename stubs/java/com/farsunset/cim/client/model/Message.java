/* Stand-in for the CIM push client (com.farsunset.cim.client), not served by any registry: written from this app's callers. */
package com.farsunset.cim.client.model;

import java.io.Serializable;

/** A pushed chat message; the server sends it as {"kind":"message", ...these fields...}. */
public class Message implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mid, type, title, content, sender, receiver, format, file, fileType, groupid, msgposition;
	private long timestamp;

	public String getMid() { return mid; }
	public void setMid(String mid) { this.mid = mid; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getSender() { return sender; }
	public void setSender(String sender) { this.sender = sender; }
	public String getReceiver() { return receiver; }
	public void setReceiver(String receiver) { this.receiver = receiver; }
	public String getFormat() { return format; }
	public void setFormat(String format) { this.format = format; }
	public String getFile() { return file; }
	public void setFile(String file) { this.file = file; }
	public String getFileType() { return fileType; }
	public void setFileType(String fileType) { this.fileType = fileType; }
	public String getGroupid() { return groupid; }
	public void setGroupid(String groupid) { this.groupid = groupid; }
	public String getMsgposition() { return msgposition; }
	public void setMsgposition(String msgposition) { this.msgposition = msgposition; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
}
