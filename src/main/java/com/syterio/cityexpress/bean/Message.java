/*
 * Serializable record of one received message for a user account, mapped to the database table
 * Message with an integer id as key. Besides title, content, a type code and up to four attachment
 * strings, it tracks a receive timestamp and a read flag. Its natural order puts messages newest
 * first.
 */
package com.syterio.cityexpress.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@SuppressWarnings("serial")
@Table(name="Message")
public class Message implements Serializable,Comparable<Message> {

	//用户账号
	private String account;

	@Id
	private int id;

	private String content;

	private String title;

	// 接收时间
	private long receiverTime;

	private int type;

	private String attachment_1;

	private String attachment_2;

	private String attachment_3;

	private String attachment_4;

	/**
	 * A new message starts unread until setIsRead(true) is called.
	 */
	private boolean isRead=false;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Boxes the primitive timestamp so that compareTo can call Long.compareTo on it.
	 */
	public Long getReceiverTime() {
		return receiverTime;
	}

	public void setReceiverTime(long receiverTime) {
		this.receiverTime = receiverTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public boolean isRead() {
		return isRead;
	}

	/**
	 * Checks only title and content; type, time and attachments may still be unset.
	 */
	public boolean isDataFull() {
		return content != null && title != null;
	}

	public void setAttachment_1(String attachment_1) {
		this.attachment_1 = attachment_1;
	}

	public void setAttachment_2(String attachment_2) {
		this.attachment_2 = attachment_2;
	}

	public void setAttachment_3(String attachment_3) {
		this.attachment_3 = attachment_3;
	}

	public void setAttachment_4(String attachment_4) {
		this.attachment_4 = attachment_4;
	}

	public String getAttachment_1() {
		return attachment_1;
	}

	public String getAttachment_2() {
		return attachment_2;
	}

	public String getAttachment_3() {
		return attachment_3;
	}

	public String getAttachment_4() {
		return attachment_4;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccount() {
		return account;
	}

	/**
	 * Compares the other message's time to this one's, which reverses the usual order: with times
	 * 200 and 100, the message at 200 sorts first.
	 */
	@Override
	public int compareTo(Message another) {
		return another.getReceiverTime().compareTo(getReceiverTime());
	}
}
