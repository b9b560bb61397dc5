/*
 * Fetches the user's confirmed friends (type=friend) on its own thread and saves them locally. run
 * issues the GET, and getCallBack parses an OK reply into alFriends. A second thread then opens
 * DBAdapter, inserts the list and sends a local broadcast with action "friends" scoped to this
 * package. The context given to the constructor is used for the DBAdapter, the request and the
 * broadcast.
 */
package com.valvadex.hitcc.chat;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.model.ObjFriend;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.StringUtil;
import com.valvadex.hitcc.util.ToHanyuPinyin;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefreshGetFriendsThread extends Thread implements GetCallBack {
	public ArrayList<ObjFriend> alFriends = new ArrayList<ObjFriend>();
	public DBAdapter db;
	/**
	 * Request code matched in getCallBack; replies with any other code are ignored.
	 */
	private int GETFRIENDS = 1;
	private Context context;
	
	public RefreshGetFriendsThread(Context c){
		context = c;
		db = new DBAdapter(c);
	}
	
	@Override
	public void run() {
		getFriends();
	}

	public void getFriends() {
		String path = "http://backend.example:8087/HiTCC_Backend/ContactManagement/get_friends.aspx?" +
				"login_id=" + GlobalVariables.LOGIN_USERNAME + "&" +
				"access_token=" + GlobalVariables.LOGIN_TOKEN + "&" + 
				"type=friend&" +
				"user_id=" + GlobalVariables.USER_ID;
		HttpUtils.doGet(context, path, GETFRIENDS, this, "");
		
	}
	
	@Override
	public void getCallBack(int requestI, String requestResultS) {
		String response = requestResultS;
		System.out.println(response);
		if (requestI == GETFRIENDS) {
			// A reply that is not a JSON object ends in the catch below, so nothing is stored or
			// broadcast.
			response = StringUtil.blankNulls(response);
			try {
				JSONObject json = new JSONObject(response);
				String status = json.getString("status");

				if (status.equalsIgnoreCase("OK")) {
					// Reads friends as text and re-parses it, so the field may arrive either as a
					// JSON array or as a string holding one.
					JSONArray array = new JSONArray(json.getString("friends"));
					// Cleared only once the status is OK, so a failed request leaves the previous
					// contents of alFriends.
					alFriends.clear();
					for (int i = 0; i < array.length(); i++) {
						ObjFriend friend = new ObjFriend();
						JSONObject temp = array.optJSONObject(i);
						friend.setFriend_id(temp.getString("friend_login_id"));
						friend.setLoginId(temp.getString("friend_login_id"));
						String name = temp.getString("name");
						friend.setName(name);
						String nickName = temp.getString("nick_name");
						String userId = temp.getString("user_id");
						// A non-empty nick_name replaces name for both the nick name and the
						// pinyin key; an empty one keeps name.
						if (!"".endsWith(nickName)) {
							name = nickName;
						}
						friend.setNickName(name);
						friend.setFriend_pinyin(ToHanyuPinyin.converterToSpell(
								name).toUpperCase(Locale.getDefault()));
						friend.setImgUrl(temp.getString("avatar_link"));
						friend.setUser_id(userId);
						alFriends.add(friend);

					}
					// Insert and broadcast run on a separate thread only after the whole list is
					// built. The broadcast follows the insert, so listeners are notified after the
					// rows are written; this thread reads the same alFriends field.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							db.open();
							db.friendsInsert(alFriends);
							LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
							Intent intent = new Intent();
							intent.setAction("friends");
							intent.setPackage(context.getPackageName());
							mLocalBroadcastManager.sendBroadcast(intent);
						}
					}).start();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
}
