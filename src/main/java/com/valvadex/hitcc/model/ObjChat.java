/*
 * Holds one chat message row: the friend, receiver and sender, the prefixed message text, its
 * creation time, whether it was received, a local file path with a download flag, a chat key, the
 * send status, and flags for showing the time and for read state.
 */
package com.valvadex.hitcc.model;

/**
 * Stand-in bean written from its callers: one chat message (local DB).
 * message is a 3-letter type followed by the content.
 */
public class ObjChat {

	private String friendId;
	private String receiverId;
	private String senderId;
	private String senderName;
	private String message;
	private long createTime;
	private boolean isReceive;
	private String localPath;
	private boolean isDownLoad;
	private String chatKey;
	/** "0" sending, "" sent, "2" failed, "1" received. */
	private String status;
	private boolean showTime;
	/** "0" unread, "1" read. */
	private String isReaded;

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns the first three characters of message. A null message throws NullPointerException,
	 * and one shorter than three characters throws StringIndexOutOfBoundsException, so message
	 * must be set first. For example, "abcHello" gives "abc".
	 */
	public String getType() {
		return message.substring(0, 3);
	}

	/**
	 * Returns everything after the three-character prefix: "abcHello" gives "Hello", exactly "abc"
	 * gives "", and null throws.
	 */
	public String getContent() {
		return message.substring(3);
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public boolean getIsReceive() {
		return isReceive;
	}

	public void setIsReceive(boolean isReceive) {
		this.isReceive = isReceive;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public boolean getIsDownLoad() {
		return isDownLoad;
	}

	public void setIsDownLoad(boolean isDownLoad) {
		this.isDownLoad = isDownLoad;
	}

	public String getChatKey() {
		return chatKey;
	}

	public void setChatKey(String chatKey) {
		this.chatKey = chatKey;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The getter and setter names differ: getIsShowTime reads showTime and setShowTime writes it.
	 */
	public boolean getIsShowTime() {
		return showTime;
	}

	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}

	public String getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(String isReaded) {
		this.isReaded = isReaded;
	}

}
