package com.valvadex.hitcc.model;

/** Stand-in bean written from its callers: one member of a group chat room (local DB). */
public class ObjMember {

	private String chatRoomId;
	private String memberId;

	public String getChatRoomId() {
		return chatRoomId;
	}

	public void setChatRoomId(String chatRoomId) {
		this.chatRoomId = chatRoomId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

}
