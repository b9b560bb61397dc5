/*
 * Handles incoming group chat packets whose body is a JSON object: it reads room, sender, chat id
 * and text, drops messages whose sender id matches the current user, and stores only txt, img, aud
 * and fil messages. Each stored message is deduplicated by its chat id, flagged to show its time
 * when more than five minutes passed since the room's latest stored message, and marked read when
 * its room is the one currently open. After the insert the room summary is refreshed, two local
 * broadcasts ask the chat lists to reload, and a notification is posted while the app runs in the
 * background. Any parse or database error is caught and printed.
 */
package com.valvadex.hitcc.listener;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valvadex.hitcc.LoginActivity;
import com.valvadex.hitcc.MainActivity;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.model.ObjChat;
import com.valvadex.hitcc.model.ObjChatRoom;
import com.valvadex.hitcc.util.GlobalVariables;
import com.makeramen.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

public class ImGroupChatListener implements PacketListener {
	private Context context;

	/**
	 * Assigned at the start of each processPacket call; sendBroadcastToRefreshChat depends on that
	 * assignment having happened.
	 */
	LocalBroadcastManager lbm;
	private DBAdapter db;
	private final int NOTIFY_NEW_MSG = 21;
	/**
	 * Gap in milliseconds after which a message shows its time: 5 * 60 * 1000 = 300000, five
	 * minutes.
	 */
	private static long time_interval = 5 * 60 * 1000;

	public ImGroupChatListener(Context context) {
		this.context = context;
		db = new DBAdapter(context);
	}

	@Override
	public void processPacket(Packet packet) {
		try {
			// A packet that is not a Message throws ClassCastException here, which the catch below
			// prints.
			Message message = (Message) packet;
			lbm = LocalBroadcastManager.getInstance(context);
			String msg = message.getBody();
			if (TextUtils.isEmpty(msg)) {
				return;
			}

			Log.d("Packet get message", "收到消息" + msg);

			JSONObject jsonObject = new JSONObject(msg);
			String chatRoomId = jsonObject.getString("chatRoomId");// 如果是群（system）
																	// 则是群id 否则是单聊userid,
			String userId = jsonObject.getString("userid");
			String chatMsg = jsonObject.getString("message");// 消息内容
			// The first three characters select the kind, e.g. "txt hello" gives "txt"; text
			// shorter than three characters throws and the packet is dropped.
			String type = chatMsg.substring(0, 3);// 消息类型
			SimpleDateFormat sdf = new SimpleDateFormat();
			String date = sdf.format(new Date());
			String chatId = jsonObject.getString("chatId");
			String nickName = jsonObject.getString("nickName");
			long sendTime = System.currentTimeMillis();
			// The sender's time wins when present; otherwise the receipt time is used, and it
			// drives both createTime and the show-time gap.
			if (jsonObject.has("sendTime")) {
				sendTime = jsonObject.getLong("sendTime");
			}
			// Sender ids equal to this user's id, compared ignoring case, are not stored.
			if (userId.equalsIgnoreCase(GlobalVariables.USER_ID)) {
				return;
			}
			db.open();
			if (type.equals("txt") || type.equals("img")
					|| type.equals("aud") || type.equals("fil")) {// 是消息--不是系统消息
				ObjChat objChat = new ObjChat();
				objChat.setChatKey(chatId);
				objChat.setFriendId(chatRoomId);
				objChat.setSenderId(userId);
				objChat.setReceiverId(GlobalVariables.USER_ID);
				objChat.setMessage(chatMsg);
				objChat.setStatus("1");
				objChat.setIsReceive(true);
				objChat.setIsDownLoad(false);
				// Messages for the room currently on screen are stored as already read.
				if (GlobalVariables.CURRENT_CHAT_ID.equals(chatRoomId)) {
					objChat.setIsReaded("1");
				} else {
					objChat.setIsReaded("0");
				}
				objChat.setCreateTime(sendTime);
				ObjChat beforeChat = null;
				beforeChat = db.getLastestChat(objChat.getFriendId(),
						GlobalVariables.USER_ID);
				// An existing row with the same chat id means this message was already stored, so
				// it is ignored before any insert, broadcast or notification.
				ObjChat chat = db.chatNewMessageIdGet(objChat.getChatKey());
				if (chat != null) {
					return;
				}
				if (beforeChat == null) {
					objChat.setShowTime(true);
				} else {
					// E.g. 400000 ms after the previous message exceeds 300000, so the time is
					// shown; 60000 ms after it is not.
					if ((sendTime - beforeChat.getCreateTime()) > time_interval) {
						objChat.setShowTime(true);
					} else {
						objChat.setShowTime(false);
					}
				}
				db.chatInsert(objChat);
				updateDB(objChat.getFriendId(), chatMsg);
				sendBroadcastToRefreshChat();
				// Notification only when IS_RUNNING_BACKEND is set.
				if (GlobalVariables.IS_RUNNING_BACKEND) {
					showNotice("You have received a new message.");
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends two local broadcasts, one for the conversation list and one for the message list, both
	 * restricted to this package.
	 */
	public void sendBroadcastToRefreshChat() {
		Intent updateIntent = new Intent();
		updateIntent.setAction(GlobalVariables.REFRESH_CHAT_LIST_ACTION);
		updateIntent.setPackage(context.getPackageName());
		lbm.sendBroadcast(updateIntent);

		Intent intent = new Intent();
		intent.setPackage(context.getPackageName());
		intent.setAction(GlobalVariables.REFRESH_CHAT_MESSAGE_LIST_ACTION);
		lbm.sendBroadcast(intent);
	}

	/**
	 * Updates an existing room row with the latest text, current time and read state; if no room
	 * row exists for this user and room, nothing is written.
	 */
	private void updateDB(String chatRoomId, String chatMsg) {
		ObjChatRoom chatTemp = db.chatRoomGetBy(GlobalVariables.USER_ID,
				chatRoomId);
		if (chatTemp != null) {
			chatTemp.setDisplay(true);
			chatTemp.setLastMessage(chatMsg);
			chatTemp.setUpdateTime(System.currentTimeMillis());
			if (GlobalVariables.CURRENT_CHAT_ID.equals(chatTemp.getChatRoomId())) {
				chatTemp.setRead(true);
			} else {
				chatTemp.setRead(false);
			}
			db.chatRoomUpdate(chatTemp);
		}
	}

	/**
	 * Posts under the fixed id 21, so each new notice replaces the previous one rather than
	 * stacking; tapping opens MainActivity when IS_RUNNING is set, otherwise LoginActivity.
	 */
	public void showNotice(String text) {
		NotificationManager mManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		new NotificationCompat.Builder(context, GlobalVariables.Notification_ChannelId)
				.setWhen(System.currentTimeMillis()).setTicker(text)
				.setSmallIcon(R.drawable.ic_launcher);

		Intent intent;
		if (GlobalVariables.IS_RUNNING) {
			intent = new Intent(context, MainActivity.class);
		} else {
			intent = new Intent(context, LoginActivity.class);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, GlobalVariables.Notification_ChannelId);

		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
				0);
		builder.setContentTitle("Hi-TCC");
		builder.setContentText(text);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentIntent(pIntent);
		Notification note = builder.getNotification();
		// Auto-cancel removes the notification once the user taps it.
		note.flags |= Notification.FLAG_AUTO_CANCEL;

		mManager.notify(NOTIFY_NEW_MSG, note);
	}

}
