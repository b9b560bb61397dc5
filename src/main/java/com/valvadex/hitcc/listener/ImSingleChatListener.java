/*
 * Processes one-to-one chat messages delivered through a Smack Chat. A body starting with <message
 * is treated as a batch: every <body>…</body> section is pulled out with a regex and the JSON
 * inside each is stored the way group messages are. Any other body is parsed as one JSON object
 * whose message prefix picks the action: add flags a pending friend request, SUC in any case
 * records a new friend and opens a room, and txt, img, aud or fil stores a chat row. Stored
 * messages update or create the room summary, trigger refresh broadcasts and, while in the
 * background, a notification.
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
import com.valvadex.hitcc.model.ObjFriend;
import com.valvadex.hitcc.model.ObjUser;
import com.valvadex.hitcc.service.IMChatService;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.ToHanyuPinyin;
import com.makeramen.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

public class ImSingleChatListener implements MessageListener {
	private IMChatService context;
	LocalBroadcastManager lbm;
	private DBAdapter db;
	private final int NOTIFY_NEW_MSG = 21;
	private static long time_interval = 5 * 60 * 1000;

	public ImSingleChatListener(IMChatService context) {
		this.context = context;
		db = new DBAdapter(context);
	}

	/**
	 * Each find adds group 1; the dot does not match line breaks, so a body must sit on one line,
	 * and because .* is greedy a line holding several bodies yields one string running from the
	 * first <body> to the last </body>.
	 */
	public static List getBodys(String str) {
		List urls = new ArrayList();
		String pattern_str = "<body>(.*)</body>";// 正则表达式规则
		Pattern pattern = Pattern.compile(pattern_str);// 生成Pattern对象，并由此对象创建一个Matcher对象，然后调用Matcher对象的相应方法进行解析
		Matcher m = pattern.matcher(str);
		while (m.find()) {
			urls.add(m.group(1));
		}
		return urls;
	}

	@Override
	public void processMessage(Chat chat, Message message) {
		try {
			// Assigned per message; sendBroadcastToRefreshChat and contractUser send through this
			// field.
			lbm = LocalBroadcastManager.getInstance(context);

			String msg = message.getBody();

			if (TextUtils.isEmpty(msg)) {
				return;
			}
			Log.d("ImSingleChatListener", "收到消息" + msg);

			// Batch payloads arrive as XML text of message elements, while a single message is a
			// bare JSON object.
			boolean isMulti = msg.trim().startsWith("<message");

			if (isMulti) {
				readXML(msg);
			} else {
				JSONObject jsonObject = new JSONObject(msg);
				String chatRoomId = jsonObject.getString("chatRoomId");
				String userId = jsonObject.getString("userid");
				String chatMsg = jsonObject.getString("message");// 消息内容
				// Prefix selects the action; text shorter than three characters throws and the
				// whole message is dropped by the catch.
				String type = chatMsg.substring(0, 3);
				SimpleDateFormat sdf = new SimpleDateFormat();
				String date = sdf.format(new Date());

				String chatId = jsonObject.getString("chatId");
				String nickName = jsonObject.getString("nickName");
				long sendTime = System.currentTimeMillis();
				if (jsonObject.has("sendTime")) {
					sendTime = jsonObject.getLong("sendTime");
				}

				// Optional; stays empty when absent and is only used when a new room has no local
				// user record.
				String userAvatar = "";
				if (jsonObject.has("userAvatar")) {
					userAvatar = jsonObject.getString("userAvatar");
				}

				db.open();

				// Friend request: only when the sender is not yet a local friend are the lists
				// refreshed, PUSH_NEW_FRIEND set and an "FI" broadcast sent; a known sender is
				// ignored.
				if (type.equals("add")) { // 是添加系统消息
					if (db.friendsGetByUserId(userId) == null) {
						sendBroadcastToRefreshChat();
						GlobalVariables.PUSH_NEW_FRIEND = true;
						lbm.sendBroadcast(new Intent("FI").setPackage(context.getPackageName())); // the contacts tab's red dot
					}
				} else if (type.equalsIgnoreCase("SUC")) { // 是同意系统消息
					sendBroadcastToRefreshChat();
					updateDB(userId, chatRoomId, userAvatar, nickName,
							"txt we are friend, let's we chat");
					contractUser(jsonObject);
				} else if (type.equals("txt") || type.equals("img")
						|| type.equals("aud") || type.equals("fil")) {// 是消息--不是系统消息
					ObjChat objChat = new ObjChat();
					objChat.setChatKey(chatId);
					// Friend id is the sender, so single chat rows are grouped under the sender's
					// id rather than chatRoomId.
					objChat.setFriendId(userId);
					objChat.setSenderId(userId);
					objChat.setReceiverId(GlobalVariables.USER_ID);
					objChat.setMessage(chatMsg);
					objChat.setStatus("1");
					objChat.setIsReceive(true);
					objChat.setIsDownLoad(false);
					// Read state depends on whether the sender's conversation is the one currently
					// open.
					if (GlobalVariables.CURRENT_CHAT_ID.equals(userId)) {
						objChat.setIsReaded("1");
					} else {
						objChat.setIsReaded("0");
					}
					ObjChat beforeChat = null;
					beforeChat = db.getLastestChat(objChat.getFriendId(),
							GlobalVariables.USER_ID);
					// Duplicate check by chat id; a repeated delivery returns before insert,
					// broadcast or notification.
					ObjChat chat2 = db.chatNewMessageIdGet(objChat.getChatKey());
					if (chat2 != null) {
						return;
					}
					objChat.setCreateTime(sendTime);
					if (beforeChat == null) {
						objChat.setShowTime(true);
					} else {
						// E.g. a message 301000 ms after the last stored one shows its time, one
						// 299000 ms after does not.
						if ((sendTime - beforeChat.getCreateTime()) > time_interval) {
							objChat.setShowTime(true);
						} else {
							objChat.setShowTime(false);
						}
					}
					db.chatInsert(objChat);
					// Creates the room row on the first message from this sender, otherwise
					// refreshes it.
					updateDB(chatRoomId, userId, userAvatar, nickName, chatMsg);
					sendBroadcastToRefreshChat();
					if (GlobalVariables.IS_RUNNING_BACKEND) {
						showNotice("You have received a new message.");
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles each body on its own: a bad entry is printed and skipped, own messages and
	 * duplicates are skipped with continue, and one refresh plus at most one notification follow
	 * the whole batch, even if nothing was stored.
	 */
	private void praseMsg(String s) {
		List<String> list = getBodys(s);
		db.open();
		for (int i = 0; i < list.size(); i++) {
			String body = list.get(i);
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(body);
				String chatRoomId = jsonObject.getString("chatRoomId");// 如果是群（system）
																		// 则是群id
																		// 否则是单聊userid,
				String userId = jsonObject.getString("userid");
				String chatMsg = jsonObject.getString("message");// 消息内容
				String type = chatMsg.substring(0, 3);// 消息类型
				SimpleDateFormat sdf = new SimpleDateFormat();
				String date = sdf.format(new Date());
				String chatId = jsonObject.getString("chatId");
				String nickName = jsonObject.getString("nickName");
				long sendTime = System.currentTimeMillis();
				if (jsonObject.has("sendTime")) {
					sendTime = jsonObject.getLong("sendTime");
				}
				// Entries from this user's own id are skipped.
				if (userId.equalsIgnoreCase(GlobalVariables.USER_ID)) {
					continue;
				}
				if (type.equals("txt") || type.equals("img")
						|| type.equals("aud") || type.equals("fil")) {// 是消息--不是系统消息
					ObjChat objChat = new ObjChat();
					objChat.setChatKey(chatId);
					// Batch entries are grouped by chatRoomId, like group messages, not by sender.
					objChat.setFriendId(chatRoomId);
					objChat.setSenderId(userId);
					objChat.setReceiverId(GlobalVariables.USER_ID);
					objChat.setMessage(chatMsg);
					objChat.setStatus("1");
					objChat.setIsReceive(true);
					objChat.setIsDownLoad(false);
					if (GlobalVariables.CURRENT_CHAT_ID.equals(chatRoomId)) {
						objChat.setIsReaded("1");
					} else {
						objChat.setIsReaded("0");
					}
					objChat.setCreateTime(sendTime);
					ObjChat beforeChat = null;
					beforeChat = db.getLastestChat(objChat.getFriendId(),
							GlobalVariables.USER_ID);
					ObjChat chat2 = db
							.chatNewMessageIdGet(objChat.getChatKey());
					if (chat2 != null) {
						continue;
					}
					if (beforeChat == null) {
						objChat.setShowTime(true);
					} else {
						if ((sendTime - beforeChat.getCreateTime()) > time_interval) {
							objChat.setShowTime(true);
						} else {
							objChat.setShowTime(false);
						}
					}
					db.chatInsert(objChat);
					// Three-argument overload: it only updates an existing room and never creates
					// one; the boolean is not read.
					updateDB(objChat.getFriendId(), chatMsg, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		list.clear();
		sendBroadcastToRefreshChat();
		if (GlobalVariables.IS_RUNNING_BACKEND) {
			showNotice("You have received a new message.");
		}
	}

	/**
	 * All batch handling is done by praseMsg.
	 */
	private void readXML(String str) {
		praseMsg(str);
	}

	/**
	 * Updates an existing room row found by this user's id and chatRoomId with the text, current
	 * time and read state; a missing room is left alone.
	 */
	private void updateDB(String chatRoomId, String chatMsg, boolean isSingle) {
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
	 * Builds a friend from the acceptance payload, using chatRoomId as both friend id and login id
	 * and nickName for both name and nickname, stores it, then sends "friends" and "UR"
	 * broadcasts; a missing required key aborts before anything is stored.
	 */
	private void contractUser(JSONObject jsonObject) {
		ObjFriend objFriend = new ObjFriend();
		try {
			String chatRoomId = jsonObject.getString("chatRoomId");
			String nickName = jsonObject.getString("nickName");
			String name = jsonObject.getString("nickName");
			String userAvatar = "";
			if (jsonObject.has("userAvatar")) {
				userAvatar = jsonObject.getString("userAvatar");
			}
			objFriend.setFriend_id(chatRoomId);
			objFriend.setLoginId(chatRoomId);
			objFriend.setName(name);
			objFriend.setImgUrl(userAvatar);
			if ("".endsWith(nickName)) {
				nickName = name;
			}
			objFriend.setNickName(nickName);
			// Sort key is the nickname converted by ToHanyuPinyin and upper-cased in the default
			// locale.
			objFriend.setFriend_pinyin(ToHanyuPinyin.converterToSpell(nickName)
					.toUpperCase(Locale.getDefault()));
			db.open();
			db.friendsInsertOrUpdate(objFriend);
			Intent i = new Intent();
			i.setAction("friends");
			i.setPackage(context.getPackageName());
			lbm.sendBroadcast(i);
			Intent intent = new Intent();
			intent.setPackage(context.getPackageName());
			intent.setAction("UR");
			lbm.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Looks the room up by (chatRoomId, userId); when absent it inserts a non-group room keyed by
	 * userId, taking avatar and name from the local user record when one exists and from the
	 * payload otherwise. An existing room just gets the new text, time and read state; both
	 * branches mark the room displayed.
	 */
	private void updateDB(String chatRoomId, String userId, String userAvator,
			String nickName, String chatMsg) {
		ObjChatRoom chatTemp = db.chatRoomGetBy(chatRoomId, userId);
		if (chatTemp == null) {
			ObjUser objChatFriend = db.userGet(userId);
			chatTemp = new ObjChatRoom();
			chatTemp.setChatRoomId(userId);
			chatTemp.setReceiverId(GlobalVariables.USER_ID);
			if (objChatFriend != null) {
				chatTemp.setChatRoomAvator(objChatFriend.getImgUrl());
				chatTemp.setChatRoomName(objChatFriend.getNickName());
			} else {
				chatTemp.setChatRoomAvator(userAvator);
				chatTemp.setChatRoomName(nickName);
			}
			chatTemp.setLastMessage(chatMsg);
			chatTemp.setUpdateTime(new Date().getTime());
			chatTemp.setGroup(false);
			// A new room counts as read only if its id is the conversation currently open.
			if (GlobalVariables.CURRENT_CHAT_ID.equals(chatTemp.getChatRoomId())) {
				chatTemp.setRead(true);
			} else {
				chatTemp.setRead(false);
			}
			chatTemp.setDisplay(true);
			db.chatRoomInsert(chatTemp);
		} else {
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
	 * Posts under the fixed id 21 shared with group notices, replacing any earlier one; tapping
	 * opens MainActivity when IS_RUNNING is set, otherwise LoginActivity.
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
		// Auto-cancel removes the notification once tapped.
		note.flags |= Notification.FLAG_AUTO_CANCEL;

		mManager.notify(NOTIFY_NEW_MSG, note);
	}

}
