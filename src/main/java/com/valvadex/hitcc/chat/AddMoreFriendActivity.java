/*
 * Lets the user search employees to add as chat contacts and lists the matches. The keyboard
 * action in the search box calls searchFriends, which sends a GET with the login id, token, user
 * id and URL-encoded term. HttpUtils answers through getCallBack with request code ADDMOREFRIEND.
 * The callback rebuilds the friends list that addFriendAdapter also reads, keeping at most 20
 * entries and showing a footer notice when there are more. A FAIL reply saying the token is wrong
 * logs the user out through tokenWrong.
 */
package com.valvadex.hitcc.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvadex.hitcc.ActivityManager;
import com.valvadex.hitcc.LoginActivity;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.adapter.addFriendAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.model.ObjFriend;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.XmppConnectionManager;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMoreFriendActivity extends AppCompatActivity implements View.OnClickListener, GetCallBack {
	private TextView cancel;
	/**
	 * The same list instance is given to addFriendAdapter, so every clear or add here must be
	 * followed by notifyDataSetChanged.
	 */
	private List<ObjFriend> friends = new ArrayList<ObjFriend>();
	private addFriendAdapter adapter;
	private EditText searchEditText;
	private ImageView clear;
	private ListView addFriendListView;
	/**
	 * Holds more_info, the notice shown when the search returned more than 20 results.
	 */
	private View footerView;
	private RelativeLayout more_info;
	/**
	 * Request code passed to HttpUtils.doGet and checked in getCallBack to recognise the search
	 * reply.
	 */
	private final int ADDMOREFRIEND = 1;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_friend);
		this.initViews();
	}

	private void footerView(){
		// Inflated against the list without attaching, so the footer gets list layout parameters;
		// it is added before setAdapter in initViews.
		footerView = LayoutInflater.from(this).inflate(R.layout.addfriend_footerview,addFriendListView,false);
		addFriendListView.addFooterView(footerView);
	}

	private void initViews() {
		addFriendListView = (ListView) findViewById(R.id.addFriendList);
		// The footer must exist before more_info is looked up in it just below.
		footerView();

		more_info = (RelativeLayout) footerView.findViewById(R.id.more_info);
		adapter = new addFriendAdapter(this,R.layout.item_newfriend_list,friends);
		addFriendListView.setAdapter(adapter);

		searchEditText = (EditText) findViewById(R.id.search_editText);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		// Runs for any editor action; an empty box shows a hint toast instead of searching, and
		// the keyboard is hidden either way. Returning false leaves the action to the default
		// handling.
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String keywords = searchEditText.getText().toString();
				if (!"".equals(keywords)) {
					searchFriends(keywords);
				}else {
					MyToast.showToast(AddMoreFriendActivity.this, getResources().getString(R.string.num_less));
				}
				GlobalFunctions.hideSoftKeyboard(AddMoreFriendActivity.this);
				return false;
			}
		});

		cancel = (TextView) findViewById(R.id.cancel_textView);
		cancel.setOnClickListener(this);
		clear = (ImageView) findViewById(R.id.clear_imageView);
		clear.setOnClickListener(this);
	}
	
	protected void searchFriends(String keywords) {
		// Repeats the empty check, so a direct call with an empty term only hides the clear icon
		// and sends nothing.
		if (!"".equals(keywords)) {
			clear.setVisibility(View.VISIBLE);
			// Only the search term is URL-encoded; the other values are appended as they are, and
			// criteria is sent empty.
			String uri = "http://backend.example:8087/HiTCC_Backend"
					+ "/ContactManagement/search_employee.aspx?login_id="+GlobalVariables.LOGIN_ID+""
					+ "&access_token="+GlobalVariables.LOGIN_TOKEN+"&criteria=&search_term="+Uri.encode(keywords)+""
					+ "&user_id="+GlobalVariables.USER_ID;
			HttpUtils.doGet(AddMoreFriendActivity.this, uri, ADDMOREFRIEND,
					this, getResources().getString(R.string.loading));
		}else {
			clear.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cancel_textView) {
			finish();
		} else if (id == R.id.clear_imageView) {
			searchEditText.setText("");
			clear.setVisibility(View.GONE);
			friends.clear();
			more_info.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void getCallBack(int requestCode, String response) {
		// Emptied before the request code is checked, so every reply, including a failed one,
		// replaces the old results.
		friends.clear();
		System.out.println(response);
		if (requestCode == ADDMOREFRIEND) {
			try {
				JSONObject json = new JSONObject(response);
				String status = json.getString("status");
				if (status.equalsIgnoreCase("OK")) {
					JSONArray resultsOfGet = json.getJSONArray("results");
					// only the first 20 results are shown; the footer signals that there are more
					if (resultsOfGet.length() <= 20) {
						for (int i = 0; i < resultsOfGet.length(); i++) {
							JSONObject jsonObject = resultsOfGet.optJSONObject(i);
							ObjFriend us = new ObjFriend();

							// Each entry must carry all seven keys; a missing one throws
							// JSONException, and the catch below drops every result.
							us.setFriend_id(jsonObject.getString("login_id"));
							us.setUser_id(jsonObject.getString("user_id"));
							us.setName(jsonObject.getString("name"));
							us.setNickName(jsonObject.getString("nick_name"));
							us.setImgUrl(jsonObject.getString("avatar_link"));
							us.setStatus(jsonObject.getString("status"));
							us.setEmail(jsonObject.getString("email"));
							friends.add(us);
						}						
						more_info.setVisibility(View.GONE);
					}else {
                        for (int i = 0; i < 20; i++) {
                            JSONObject jsonObject = resultsOfGet.optJSONObject(i);
                            ObjFriend us = new ObjFriend();

                            us.setFriend_id(jsonObject.getString("login_id"));
                            us.setUser_id(jsonObject.getString("user_id"));
                            us.setName(jsonObject.getString("name"));
                            us.setNickName(jsonObject.getString("nick_name"));
                            us.setImgUrl(jsonObject.getString("avatar_link"));
                            us.setStatus(jsonObject.getString("status"));
                            us.setEmail(jsonObject.getString("email"));
                            friends.add(us);
                        }
						more_info.setVisibility(View.VISIBLE);
					}
					// Reached only for an OK status; an empty results array gives a no-result
					// toast.
					if (friends.size() == 0) {
						MyToast.showToast(AddMoreFriendActivity.this, getResources().getString(R.string.noresult));
					}
				}else if (status.equalsIgnoreCase("FAIL")) {
					// Any other FAIL description, or any other status, leaves the list empty
					// without a message.
					if (json.getString("description").equalsIgnoreCase("Your token is wrong!")) {
						tokenWrong(getResources().getString(R.string.token_error));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Entries parsed before the bad one are dropped as well, so a partial result is
				// never shown.
				friends.clear();
				more_info.setVisibility(View.GONE);
				MyToast.showToast(AddMoreFriendActivity.this, getResources().getString(R.string.load_failed));
			}
		}
		// Runs for every reply, so the keyboard is hidden and the list is redrawn from the emptied
		// or refilled data.
		GlobalFunctions.hideSoftKeyboard(AddMoreFriendActivity.this);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Clears the stored token, type and company password, drops the chat connection, and deletes
	 * the local user and friend records. It then opens the login screen and finishes all tracked
	 * activities. commit writes synchronously, so the cleared values are stored before login
	 * starts.
	 */
	protected void tokenWrong(String description) {
		MyToast.showToast(this, description);
		SharedPreferences sp = getSharedPreferences("identity", MODE_PRIVATE);
		sp.edit().putString("token", "").putString("type", "").putString("company_user_pwd", "").commit();
		GlobalVariables.IS_RUNNING = false;
		GlobalVariables.LOGIN_USER_PWD = null;
		XmppConnectionManager.getInstance().disconnect();
		GlobalVariables.LOGIN_USER_PWD = "";
		DBAdapter dba = new DBAdapter(AddMoreFriendActivity.this);
		dba.open();
		dba.deleteUser();
		dba.friendsDeleteAllByLoginId();
		startActivity(new Intent(this, LoginActivity.class));
		ActivityManager.finishAll();
	}
	
}
