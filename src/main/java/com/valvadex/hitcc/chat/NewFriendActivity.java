/*
 * Shows the friends who have invited the current user. On create and on each swipe-to-refresh, it
 * sends a GET with type=invited plus the stored login id, token and user id. getCallBack parses
 * the reply into the friends list that the adapter displays. The list view is disabled while a
 * refresh is pending, and any callback re-enables it and stops the spinner. A FAIL status whose
 * description reports a wrong token is passed to tokenWrong.
 */
package com.valvadex.hitcc.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.newFriendAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.model.ObjFriend;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.ToHanyuPinyin;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示邀请我的好友
 */
public class NewFriendActivity extends BaseActivity implements View.OnClickListener,
		GetCallBack, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Backing list owned by the activity and handed to the adapter. It is cleared and refilled in
	 * place rather than replaced, so notifyDataSetChanged is then needed for the list view to
	 * redraw.
	 */
	private ArrayList<ObjFriend> friends = new ArrayList<ObjFriend>();
	private ListView newFriendListView;
	private newFriendAdapter adapter;
	/**
	 * Request code passed to doGet and checked in getCallBack to recognise the reply.
	 */
	private static final int GETINVITED = 0;
	private SwipeRefreshLayout mSwipeLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friend);
		setTitle(R.string.newFriends);
		initViews();
		// Loads once on creation; later loads come only from onRefresh.
		getInvitedFriend();
	}

	private void initViews() {
		mSwipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(R.color.holo_green_dark,
                R.color.holo_green_light,
                R.color.holo_orange_light,
                R.color.holo_red_light);
		newFriendListView = (ListView) findViewById(R.id.newFriendList);
		adapter = new newFriendAdapter(this, R.layout.item_newfriend_list,
				friends);
		newFriendListView.setAdapter(adapter);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * 网络接收邀请我的好友信息
	 */
	void getInvitedFriend() {
		String path = "http://backend.example:8087/HiTCC_Backend/ContactManagement/get_friends.aspx?" +
				"login_id=" + GlobalVariables.LOGIN_USERNAME + "&" +
				"access_token=" + GlobalVariables.LOGIN_TOKEN + "&" + 
				"type=invited&" +
				"user_id=" + GlobalVariables.USER_ID;
		HttpUtils.doGet(context, path, GETINVITED, this, null);
		
	}

	@Override
	public void getCallBack(int requestI, String requestResultS) {
		System.out.println(requestResultS);
		// Done before the request-code check, so any reply, even one that fails to parse, ends the
		// refresh state set in onRefresh.
		mSwipeLayout.setRefreshing(false);
		newFriendListView.setEnabled(true);
		String response = requestResultS;
		if (requestI == GETINVITED) {
			try {
				JSONObject json = new JSONObject(response);
				String status = json.getString("status");
				if (status.equalsIgnoreCase("ok")) {
					// Cleared only on an OK status, so a failed reply leaves the previous entries
					// on screen.
					friends.clear();
					JSONArray array = json.getJSONArray("friends");
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = array.optJSONObject(i);
						ObjFriend friend = new ObjFriend();
						friend.setFriend_id(temp.getString("friend_login_id"));
						friend.setLoginId(temp.getString("friend_login_id"));
						String name = temp.getString("name");
						friend.setName(name);
						String nickName = temp.getString("nick_name");
						// True whenever nick_name is non-empty, because the empty string ends only
						// with the empty string. For example, name "Li" with nick_name "Boss" is
						// shown and indexed as "Boss", while an empty nick_name keeps "Li".
						if (!"".endsWith(nickName)) {
							name = nickName;
						}
						friend.setNickName(name);
						friend.setFriend_pinyin(ToHanyuPinyin.converterToSpell(
								name).toUpperCase(Locale.getDefault()));
						friend.setImgUrl(temp.getString("avatar_link"));
						String userId = temp.getString("user_id");
						friend.setUser_id(userId);
						friends.add(friend);
					}

				} else {
					if (status.equalsIgnoreCase("FAIL") && 
							json.getString("description").equalsIgnoreCase("Your token is wrong!")) {
						tokenWrong(getResources().getString(R.string.token_error));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Runs after the catch as well, so entries added before a JSONException are still
			// shown.
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onRefresh() {
		// Blocks item taps until getCallBack re-enables the list.
		newFriendListView.setEnabled(false);
		getInvitedFriend();
		
	}

}
