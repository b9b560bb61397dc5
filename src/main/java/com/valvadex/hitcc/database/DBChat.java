/*
 * Holds the column names and create statement for the chat message table and converts between
 * ObjChat objects and its rows. getValues turns an ObjChat into ContentValues for an insert,
 * getStatus builds an update of the status column alone, and getDBChat and getChat read rows back
 * by column position. Both readers depend on the cursor's columns being in the same order as
 * CREATE_TABLE_CHAT, with _id at position 0. The name getters hand the column names to the code
 * that builds queries.
 */
package com.valvadex.hitcc.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.valvadex.hitcc.model.ObjChat;

import java.util.ArrayList;

public class DBChat {
	final String TABLE_CHAT = "chat";
	final String ID_CHAT = "_id";
	final String CHAT_FRIEND_ID = "friendid";
	final String CHAT_RECEIVER_ID = "receiverid";
	final String CHAT_SENDER_ID = "senderid";
	final String CHAT_SENDER_NAME = "sendername";
	final String CHAT_MESSAGE = "message";
	final String CHAT_CREATE_TIME = "createtime";
	final String CHAT_IS_RECEIVE = "isreceive";
	final String CHAT_LOCAL_PATH = "localpath";
	final String CHAT_IS_DOWNLOAD = "isDownLoad";
	final String ChAT_KEY = "chatkey";
	final String CHAT_STATUS = "chatstatus";
	final String CHAT_SHOW_TIME = "chatshowtime";
	final String CHAT_IS_READ = "isreaded";
	/**
	 * Column order here fixes the positions read in getDBChat and getChat: _id is 0, friendid 1,
	 * receiverid 2 and so on up to isreaded at 13, so adding or moving a column means updating
	 * both readers.
	 */
	final String CREATE_TABLE_CHAT = "create table chat (_id integer primary key autoincrement, " 
			+ "friendid text, "   //对b而言friendid是a
			+ "receiverid text, " //对b而言receiverid是自己b
			+ "senderid text, " //对b而言senderid是a
			+ "message text, "   //用于发送的消息文本
			+ "createtime integer, " //发送成功后显示的时间戳
			+ "isreceive integer, " //用于显示左右显示
			+ "localpath text, " //图片路径（发送时本地路径，接收时远程路径）
			+ "isDownLoad integer, " //确认图片是否已经下载
			+ "chatkey text, "
			+ "sendername text, "
			+ "chatstatus text, "
			+ "chatshowtime integer, "//是否需要显示时间
			+ "isreaded text " //是否已经读取(接受方更改那方的isreaded为1)
			+ ");";
	
	public String getTableChat(){
		
		return TABLE_CHAT;
	}
	
	public String getChatReceiverId(){
		return CHAT_RECEIVER_ID;
	}
	
	public String getChatFriendId(){
		return CHAT_FRIEND_ID;
	}
	
	public String getChatSenderId(){
		return CHAT_SENDER_ID;
	}
	
	public String getCreateTableChat(){
		return this.CREATE_TABLE_CHAT;
	}
	public String getChatSenderName(){
		return CHAT_SENDER_NAME;
	}
	public String getChatMessage(){
		return CHAT_MESSAGE;
	}
	
	public String getChatCreateTime(){
		return CHAT_CREATE_TIME;
	}
	public String getChatIsDownLoad(){
		return CHAT_IS_DOWNLOAD;
	}
	
	public String getChatLocalPath(){
		return CHAT_LOCAL_PATH;
	}
	
	public String getChatKey(){
		return ChAT_KEY;
	}
	
	public String getChatStatus(){
		return CHAT_STATUS;
	}
	
	public String getChatShowTime(){
		return CHAT_SHOW_TIME;
	}
	
	/**
	 * Maps every column except _id, which SQLite fills by autoincrement on insert.
	 */
	public ContentValues getValues(ObjChat objChat) {
		ContentValues values = new ContentValues();
		values.put(CHAT_FRIEND_ID, objChat.getFriendId());
		values.put(CHAT_RECEIVER_ID, objChat.getReceiverId());
		values.put(CHAT_SENDER_ID, objChat.getSenderId());
		values.put(CHAT_MESSAGE, objChat.getMessage());
		values.put(CHAT_CREATE_TIME, objChat.getCreateTime());
		values.put(CHAT_IS_RECEIVE, objChat.getIsReceive());
		values.put(CHAT_LOCAL_PATH, objChat.getLocalPath());
		values.put(CHAT_IS_DOWNLOAD, objChat.getIsDownLoad());
		values.put(ChAT_KEY, objChat.getChatKey());
		values.put(CHAT_SENDER_NAME, objChat.getSenderName());
		values.put(CHAT_STATUS, objChat.getStatus());
		values.put(CHAT_SHOW_TIME, objChat.getIsShowTime());
		values.put(CHAT_IS_READ, objChat.getIsReaded());
		return values;
	}
	
	/**
	 * Builds values that touch only chatstatus, so an update with them leaves every other column
	 * of the matched rows unchanged.
	 */
	public ContentValues getStatus(String status){
		ContentValues values = new ContentValues();
		values.put(CHAT_STATUS, status);
		return values;
	}

	/**
	 * Reads every remaining row from the cursor's current position into a list; an empty cursor
	 * gives an empty list, not null, and the cursor is left open for the caller to close. Integer
	 * flags become true only when the stored value is exactly 1, so 0 or any other number reads as
	 * false.
	 */
	public ArrayList<ObjChat> getDBChat(Cursor c) {
		ArrayList<ObjChat> arrayList = new ArrayList<ObjChat>();
		while (c.moveToNext()) {
			ObjChat objChat = new ObjChat();
			objChat.setFriendId(c.getString(1));
			objChat.setReceiverId(c.getString(2));
			objChat.setSenderId(c.getString(3));
			objChat.setMessage(c.getString(4));
			objChat.setCreateTime(c.getLong(5));
			objChat.setIsReceive(c.getInt(6) == 1 ? true : false);
			objChat.setLocalPath(c.getString(7));
			objChat.setIsDownLoad(c.getInt(8) == 1 ? true : false);
			objChat.setChatKey(c.getString(9));
			objChat.setSenderName(c.getString(10));
			objChat.setStatus(c.getString(11));
			objChat.setShowTime(c.getInt(12) == 1 ? true : false);
			objChat.setIsReaded(c.getString(13));
			arrayList.add(objChat);
		}
		return arrayList;
	}

	/**
	 * Walks the whole cursor but keeps only the object built from the last row, so it returns null
	 * when the cursor has no rows and ignores earlier rows when there are several; a query used
	 * here should match at most one row.
	 */
	public ObjChat getChat(Cursor c) {
		ObjChat objChat = null;
		while (c.moveToNext()) {
			objChat = new ObjChat();
			objChat.setFriendId(c.getString(1));
			objChat.setReceiverId(c.getString(2));
			objChat.setSenderId(c.getString(3));
			objChat.setMessage(c.getString(4));
			objChat.setCreateTime(c.getLong(5));
			objChat.setIsReceive(c.getInt(6) == 1 ? true : false);
			objChat.setLocalPath(c.getString(7));
			objChat.setIsDownLoad(c.getInt(8) == 1 ? true : false);
			objChat.setChatKey(c.getString(9));
			objChat.setSenderName(c.getString(10));
			objChat.setStatus(c.getString(11));
			objChat.setShowTime(c.getInt(12) == 1 ? true : false);
			objChat.setIsReaded(c.getString(13));
		}
		return objChat;
	}

}
