/*
 * Holds one chat room as shown in chat history: id, receiver id, name, avatar, a group flag, last
 * message text, update time, member count, read state and a display flag, each with a getter and
 * setter. Fields start at null, false and 0, so a new room is unread, not a group and not
 * displayed until those are set. Being Serializable, it can travel whole in an Intent extra.
 */
package com.valvadex.hitcc.model;

import java.io.Serializable;

/** Stand-in bean written from its callers: a one-to-one or group chat room (local DB, chat history). */
public class ObjChatRoom implements Serializable {

	private String chatRoomId;
	/**
	 * receiverId is kept apart from chatRoomId, so the room's id need not equal the other party's
	 * id.
	 */
	private String receiverId;
	private String chatRoomName;
	private String chatRoomAvator;
	private boolean group;
	private String lastMessage;
	private long updateTime;
	private int groupMemers;
	private boolean read;
	private boolean display;

	public String getChatRoomId() {
		return chatRoomId;
	}

	public void setChatRoomId(String chatRoomId) {
		this.chatRoomId = chatRoomId;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getChatRoomName() {
		return chatRoomName;
	}

	public void setChatRoomName(String chatRoomName) {
		this.chatRoomName = chatRoomName;
	}

	public String getChatRoomAvator() {
		return chatRoomAvator;
	}

	public void setChatRoomAvator(String chatRoomAvator) {
		this.chatRoomAvator = chatRoomAvator;
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getGroupMemers() {
		return groupMemers;
	}

	public void setGroupMemers(int groupMemers) {
		this.groupMemers = groupMemers;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

}
