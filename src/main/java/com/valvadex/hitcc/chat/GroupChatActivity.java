/*
 * Lets the user pick friends from a letter-indexed contact list, then either creates a new group
 * chat or adds the picked friends to an existing one, depending on the "flag" extra ("isCreat" or
 * "notCreat"). Friends are read from the local database into alFriends, and picks made through the
 * list adapter collect in addGroupChat, which the horizontal strip shows. On confirm, addMember
 * turns the picks into a "--"-joined id string before the HTTP request is sent. A successful reply
 * writes the members and any unknown users to the local database. After a create it also makes the
 * XMPP room on a background thread and opens ChatRoomActivity; after an add it returns isNoti
 * "yes" to the caller.
 */
package com.valvadex.hitcc.chat;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.adapter.GroupChatAdapter;
import com.valvadex.hitcc.adapter.HorizontalAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.model.ObjChatRoom;
import com.valvadex.hitcc.model.ObjFriend;
import com.valvadex.hitcc.model.ObjMember;
import com.valvadex.hitcc.model.ObjUser;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.HorizontalListView;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.XmppConnectionManager;
import com.valvadex.hitcc.util.XmppUtil;
import com.valvadex.hitcc.view.SideBar;
import com.hitcc.tcchr.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatActivity extends BaseActivity implements View.OnClickListener,HttpUtils.HttpCallBack,GetCallBack{
	/**
	 * Static so the static setGroupCount can update it without an activity instance; onDestroy
	 * sets it to null so the destroyed view is not kept.
	 */
	private static TextView confirm_count;
	private GroupChatAdapter adapter;
	private HorizontalAdapter horizontalAdapter;
	private RelativeLayout cancel,confirm;
	/**
	 * Friends currently picked; filled and emptied by OnClickListen and read by addMember,
	 * getGroupMembers and getUsers.
	 */
	public List<ObjFriend> addGroupChat = new ArrayList<ObjFriend>();
	
	private HorizontalListView horizontalListView;
	private SideBar sideBar;
	private TextView sortKey;
	private LinearLayout sortKeyLayout;
	private DBAdapter db;
	private Cursor friendsCursor;
	private Dialog dialog;
	private Button dialog_button_ok, dialog_button_cancel;
	private EditText dialog_text;
	SimpleDateFormat sdfInput = new SimpleDateFormat("dd/MM/yyyy'T'HH:mm:ss");
	private ObjChatRoom obj;
	private String mflag;
	/**
	 * Shows the count in brackets, e.g. 3 becomes "(3)"; does nothing while no view is bound.
	 */
	public static void setGroupCount(int count){
		if (confirm_count != null) {
			confirm_count.setText("("+count+")");
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor stays open after initView because the AlphabetIndexer built on it keeps
		// reading it, so it is closed only here.
		if (friendsCursor != null) {
			friendsCursor.close();
		}
		confirm_count = null;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupchat);
		setTitle(R.string.groupChat);
		Bundle bundle = this.getIntent().getExtras();
		// The flag decides the whole flow: "isCreat" starts with an empty groupId, which makes
		// initView ask for a group name, while "notCreat" takes the existing group's name, id and
		// current member ids.
		mflag = bundle.getString("flag");
		if(mflag.equals("isCreat")){
			groupId="";
		}else if(mflag.equals("notCreat")){
			group_name = bundle.getString("groupName");
			groupId = bundle.getString("groupId");
			membersIdList = bundle.getStringArrayList("membersId");
		}
		initView();
	};
	
	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		// For an existing group the caller gets RESULT_OK with isNoti "no", meaning no members
		// were added; a new-group flow just closes.
		if(mflag.equals("notCreat")){
			Intent intent = getIntent(); 
        	Bundle bundle = new Bundle(); 
        	bundle.putString("isNoti", "no");
        	intent.putExtras(bundle);
        	setResult(RESULT_OK, intent);
        	finish();
		}else{
			finish();
		}
		
	}
	private void initView() {
		// Only a new group (empty groupId) needs a name, so the dialog appears only then; it
		// cannot be cancelled by back or outside touch, so the user must either name the group or
		// leave the screen.
		if(IsNullUtils.isNull(groupId)){
				dialog = new Dialog(this, R.style.MyDialog);
		        // 设置它的ContentView
		        dialog.setContentView(R.layout.dialog);
		        dialog.setCancelable(false);
		        
		        dialog.show();
		        
		        
		        dialog_button_ok = (Button)dialog.findViewById(R.id.dialog_button_ok);
		        
		        dialog_button_cancel =(Button)dialog.findViewById(R.id.dialog_button_cancel);
		        dialog_text = (EditText)dialog.findViewById(R.id.dialog_text);
		        dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// 点击取消按钮
						group_name = "";
						dialog.dismiss();
						finish();
					}
				});
		        dialog_button_ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// 点击确定按钮
						if (!IsNullUtils.isNull(dialog_text.getText().toString())) {
							group_name = dialog_text.getText().toString();
							setTitle(group_name);
							dialog.dismiss();
						} else {
							MyToast.showToast(GroupChatActivity.this, getResources().getString(R.string.groupname_notnull));
						}
					}
				});
		}
		horizontalListView = (HorizontalListView) findViewById(R.id.image_horizontal);
		
		sideBar = (SideBar) findViewById(R.id.sideBar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				System.out.println(s);
				// Maps the touched letter to a section number, e.g. "C" gives 2. The list jumps
				// only when the next section starts at a different position, that is, only when
				// this letter has at least one friend.
				char alpha = s.charAt(0);
				int section = alpha - 'A';
				int startPosition = indexer.getPositionForSection(section);
				if (indexer.getPositionForSection(section + 1) != startPosition) {
					listView.setSelection(startPosition);
				}
			}
		});

		// Get ListView object from xml
		listView = (ListView) findViewById(R.id.contactsList);

			
			sortKeyLayout = (LinearLayout) findViewById(R.id.sortKeyLayout);
			sortKey = (TextView) findViewById(R.id.sortKey);
			
			confirm_count = (TextView) findViewById(R.id.confirm_count);
			
			cancel = (RelativeLayout) findViewById(R.id.cancel);
			confirm = (RelativeLayout) findViewById(R.id.confirm);
			cancel.setOnClickListener(this);
			confirm.setOnClickListener(this);
			
			alFriends.clear();
			alFriends_null.clear();
			db = new DBAdapter(this);
			db.open();
			
			// Column order assumed here: 0 id (used as both friend id and login id), 1 name, 2
			// nick name, 3 image URL, 4 pinyin, 5 user id.
			friendsCursor = db.friendsCursorGet();
			Cursor cursor = friendsCursor;
			while(cursor.moveToNext()){
				ObjFriend friend = new ObjFriend();
				friend.setFriend_id(cursor.getString(0));
				friend.setLoginId(cursor.getString(0));
				friend.setName(cursor.getString(1));
				friend.setNickName(cursor.getString(2));
				friend.setImgUrl(cursor.getString(3));
				friend.setFriend_pinyin(cursor.getString(4));
				// The sort key comes from the nick name, while the indexer below uses the pinyin
				// column, so the two can differ for the same row.
				friend.setSortKey(getFirstCharacter(friend.getNickName()));
				friend.setUser_id(cursor.getString(5));
				
				alFriends.add(friend);
			}
			// Builds the index over column 4 of the same cursor that was just read to the end; the
			// section letters are the 26 entries of alphabet.
			indexer = new AlphabetIndexer(cursor, 4, alphabet);
			adapter = new GroupChatAdapter(GroupChatActivity.this, R.layout.groupchat_item, alFriends, new OnClickListen(),membersIdList);
			
			adapter.setIndexer((SectionIndexer) indexer);
			listView.setAdapter(adapter);
			
			// The sticky letter header is wired only when there is at least one friend.
			if (alFriends.size() > 0) {
				setUpFriendListView();
			}
			
			// Assign adapter to ListView
			if (addGroupChat != null) {
				horizontalAdapter = new HorizontalAdapter(this, addGroupChat);

			
				horizontalListView.setAdapter(horizontalAdapter);
			}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// Same exit as onLeftClick: an existing group gets isNoti "no" back.
			if(mflag.equals("notCreat")){
				Intent intent = getIntent(); 
	        	Bundle bundle = new Bundle(); 
	        	bundle.putString("isNoti", "no");
	        	intent.putExtras(bundle);
	        	setResult(RESULT_OK, intent);
	        	finish();
			}else{
				finish();
			}
			break;
		case R.id.confirm:
			// Confirm sends the create request or the add-members request, depending on the flag.
			if(mflag.equals("isCreat")){
				createGroup();
			}else if(mflag.equals("notCreat")){
				groupAddMembers();
			}
			
			break;
		case R.id.dialog_button_ok:
			// 点击确定按钮
			group_name = "";
			dialog.dismiss();
			break;
		case R.id.dialog_button_cancel:
			// 点击取消按钮
			group_name = dialog_text.getText().toString();
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
	private void groupAddMembers(){
		addMember();
		// The request goes out only if at least one friend was picked; memberId is empty
		// otherwise.
		if(!IsNullUtils.isNull(memberId)){
			HttpUtils.doGet(this, 
			"http://backend.example:8087/Backend/ChatManagement/add_members_to_group.aspx" + 
			"?login_id=" +
			GlobalVariables.LOGIN_USERNAME +
			"&access_token=" +
			GlobalVariables.LOGIN_TOKEN +
			"&group_id=" +
			groupId +
			"&login_ids="+
			memberId +
			"&user_id=" +
			GlobalVariables.USER_ID, 0, this,getResources().getString(R.string.loading));
		}
	}
	private void createGroup() {
		addMember();
		// Puts the name, the joined member ids and an empty description into one JSON string sent
		// as the "group" form field; the reply arrives in onSuccess with type CREATE_GROUP_CODE.
		JSONObject json = new JSONObject();
		try {
			json.put("group_name", group_name);
			json.put("login_ids", memberId);
			json.put("group_description", "");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("group", json.toString());
		params.put("access_token", GlobalVariables.LOGIN_TOKEN);
		params.put("login_id", GlobalVariables.LOGIN_USERNAME);
		params.put("user_id", GlobalVariables.USER_ID);

		HttpUtils.doPost(GroupChatActivity.this, getResources().getString(R.string.loading),
				"http://backend.example:8087/Backend/ChatManagement/create_chat_group.aspx",
				params, CREATE_GROUP_CODE, this);
	}
	private void addMember(){
		// Rebuilds memberId and memberName from scratch each time, so repeated confirms do not
		// pile up ids.
		memberId="";
		memberName.clear();
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		MultiUserChat muc = null;
		// The room object exists only when an XMPP connection exists; without one, invites are
		// skipped but memberId is still built.
		if(connection != null){
			muc =  new MultiUserChat(connection,
        		groupId+"@conference.203.0.113.11");
		}
			for (int i = 0; i < addGroupChat.size(); i++) {
				memberId = memberId+addGroupChat.get(i).getFriend_id()+"--";
				memberName.add(addGroupChat.get(i).getUser_id());
				// Invites go out only when adding to an existing group; a new group's room is
				// created later in onSuccess with memberName.
				if(!mflag.equals("isCreat") && muc != null){
					muc.invite(addGroupChat.get(i).getUser_id()+"@203.0.113.11/Smack", group_name);//xmpp
				}
				
			}
			// Worked example with picks a and b: the loop gives "a--b--". Create mode appends the
			// current user's login name, giving "a--b--me" with the creator included; add mode
			// drops the trailing "--", giving "a--b". With no picks memberId stays empty.
			if(!memberId.equals("")){
				if(mflag.equals("isCreat")){
					memberId = memberId+GlobalVariables.LOGIN_USERNAME;
				}else{
					memberId = memberId.substring(0, memberId.length()-2);
				}
			}
		
	}
	/**
	 * Receives pick and unpick events from the list adapter and keeps the horizontal strip in step
	 * with addGroupChat; the strip is hidden whenever the list is empty.
	 */
	private class OnClickListen implements GroupChatAdapter.OnClickListener{

		public void onadd(ObjFriend f) {
			addGroupChat.add(f);
			if (addGroupChat.size() == 0) {
				horizontalListView.setVisibility(View.GONE);
			} else {
				horizontalListView.setVisibility(View.VISIBLE);
			}
			horizontalAdapter.notifyDataSetChanged();
		}

		public void onremove(ObjFriend f) {
			addGroupChat.remove(f);
			if (addGroupChat.size() == 0) {
				horizontalListView.setVisibility(View.GONE);
			} else {
				horizontalListView.setVisibility(View.VISIBLE);
			}
			horizontalAdapter.notifyDataSetChanged();
		}
		
	}
	private void setUpFriendListView() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
			
			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Keeps a floating letter header over the list that always names the section of
				// the first visible row.
				sortKeyLayout.setVisibility(View.VISIBLE);
				int section = indexer.getSectionForPosition(firstVisibleItem);
				int nextSecPosition = indexer.getPositionForSection(section + 1);
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) sortKeyLayout.getLayoutParams();
				System.out.println("sec:" + section);
				// The header text changes only when the first visible row changes;
				// lastFirstVisibleItem starts at -1, so the first call always sets it.
				if (firstVisibleItem != lastFirstVisibleItem) {

					layoutParams.topMargin = 0;
					sortKeyLayout.setLayoutParams(layoutParams);
					System.out.println(alphabet.charAt(section));
					sortKey.setText(String.valueOf(alphabet.charAt(section)));

				}
				// When the next section starts right after the first visible row, the header is
				// pushed up by the overlap. Example: header height 40 and first row bottom 25 give
				// topMargin -15; once the bottom reaches 40 or more the margin goes back to 0.
				if (nextSecPosition == firstVisibleItem + 1) {
					View childView = listView.getChildAt(0);
					if (childView != null) {
						int titleHeight = sortKeyLayout.getHeight();
						int bottom = childView.getBottom();
						if (bottom < titleHeight) {
							float pushedDistance = bottom - titleHeight;
							layoutParams.topMargin = (int) pushedDistance;
							sortKeyLayout.setLayoutParams(layoutParams);
						} else {
							if (layoutParams.topMargin != 0) {
								layoutParams.topMargin = 0;
								sortKeyLayout.setLayoutParams(layoutParams);
							}
						}
					}
				}
				lastFirstVisibleItem = firstVisibleItem;
			}

		});
	}

	/**
	 * Every friend read from the database, in cursor order; the list adapter shows this list.
	 */
	private ArrayList<ObjFriend> alFriends = new ArrayList<ObjFriend>();
	private ArrayList<ObjFriend> alFriends_null = new ArrayList<ObjFriend>();
	private int lastFirstVisibleItem = -1;
	private SectionIndexer indexer;
	/**
	 * Index in this string equals the section number used by the indexer, the side bar and the
	 * header.
	 */
	private String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private ListView listView;
	private String groupId = "";
	private String group_name = "";
	private String memberId = "";
	private int CREATE_GROUP_CODE = 1;
	private List<String> membersIdList = new ArrayList<String>();
	private ArrayList<ObjMember> objMembers = new ArrayList<ObjMember>();
	private ArrayList<ObjUser> objUsers = new ArrayList<ObjUser>();
	private List<String> memberName=new ArrayList<String>();
	
	/**
	 * Returns the upper-cased first character if it is a Latin letter, otherwise "#": "alice"
	 * gives "A", "7up" gives "#", and an empty string gives "#".
	 */
	private String getFirstCharacter(String s){
		String firstCharacter = "#";
		if (s.length() >= 1) {
			firstCharacter = s.substring(0, 1).toUpperCase();
			if(!firstCharacter.matches("[A-Z]")){
				firstCharacter = "#";
			}
		}
		return firstCharacter;
	}
	@Override
	public void getCallBack(int type, String result) {
		System.out.println("result:"+result);
		String status;
		try {
			JSONObject json = new JSONObject(result);
			status = json.getString("status");
			if(status.equalsIgnoreCase("OK")){
				// For an add to an existing group, stores the new memberships and inserts only
				// users not already in the local table, then tells the caller isNoti "yes".
				if(mflag.equals("notCreat")){
					db.open();
					getGroupMembers();
					getUsers();
					db.groupMembersInsert(objMembers);
					for(ObjUser user : objUsers){
						ObjUser o = db.userGet(user.getLoginId());
						if(o == null){
							db.userInsert(user);
						}
					}
					Intent intent = getIntent(); 
		        	Bundle bundle = new Bundle(); 
		        	bundle.putString("isNoti", "yes");
		        	intent.putExtras(bundle);
		        	setResult(RESULT_OK, intent);
		        	finish();
				}else{
					finish();
				}
				
			}else if(status.equalsIgnoreCase("FAIL")){
				String message = json.getString("description");
		    	// Only this exact server message, ignoring case, leads to tokenWrong; other
		    	// failure messages are dropped.
		    	if(message.equalsIgnoreCase("Your token is wrong!")){
		    		tokenWrong(message);
		    	}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An existing group reports isNoti "no" on back, as the cancel button does.
			if(mflag.equals("notCreat")){
				Intent intent = getIntent(); 
	        	Bundle bundle = new Bundle(); 
	        	bundle.putString("isNoti", "no");
	        	intent.putExtras(bundle);
	        	setResult(RESULT_OK, intent);
	        	finish();
			}else{
				finish();
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Builds one membership row per picked friend for groupId; in create mode it also adds the
	 * current user, matching the login name appended in addMember.
	 */
	private void getGroupMembers(){
		objMembers.clear();
		for(int i=0;i<addGroupChat.size();i++){
			ObjMember m = new ObjMember();
			m.setChatRoomId(groupId);
			m.setMemberId(addGroupChat.get(i).getFriend_id());
			objMembers.add(m);
		}
		if(mflag.equals("isCreat")){
			ObjMember m = new ObjMember();
			m.setChatRoomId(groupId);
			m.setMemberId(GlobalVariables.LOGIN_USERNAME);
			objMembers.add(m);
		}
		
	}
	/**
	 * Builds local user records from the picked friends; callers insert only those whose login id
	 * is not yet stored.
	 */
	private void getUsers(){
		objUsers.clear();
		for(int i=0;i<addGroupChat.size();i++){
			ObjUser user = new ObjUser();
			user.setLoginId(addGroupChat.get(i).getFriend_id());
			user.setImgUrl(addGroupChat.get(i).getImgUrl());
			user.setName(addGroupChat.get(i).getName());
			user.setNickName(addGroupChat.get(i).getNickName());
			objUsers.add(user);
		}
	}
	@Override
	public void onSuccess(int type, String response) {
		JSONObject json;
		try {
			json = new JSONObject(response);
			String status = json.getString("status");
			if(status.equalsIgnoreCase("OK")){
				// Only a reply tagged CREATE_GROUP_CODE is handled on OK; replies with other type
				// codes, such as the 0 passed by groupAddMembers, do nothing here.
				if(type == CREATE_GROUP_CODE){
					System.out.println(""+response);
					JSONObject js = json.getJSONObject("group_info");
					// The server-assigned id replaces the empty groupId, so the member rows and
					// the XMPP room below use it.
					groupId = js.getString("group_id");
					if(mflag.equals("isCreat")){
						obj = new ObjChatRoom();
						
						obj.setChatRoomId(groupId);
						obj.setReceiverId(GlobalVariables.USER_ID);
						obj.setChatRoomName(js.getString("group_name"));
						
						SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
						// created_at must match the pattern yyyy-MM-dd'T'HH:mm:ss; a parse failure
						// jumps to the outer catch, so nothing is stored and the chat room is not
						// opened.
						Date date = sf.parse(js.getString("created_at"));
						obj.setUpdateTime(date.getTime());
						obj.setGroup(true);
						obj.setRead(true);
						obj.setDisplay(true);
						db.open();
						getGroupMembers();
						getUsers();
						db.groupMembersInsert(objMembers);
						db.chatRoomInsert(obj);
						for(ObjUser user : objUsers){
							ObjUser o = db.userGet(user.getLoginId());
							if(o == null){
								db.userInsert(user);
							}
						}
					}
					try {
						// Room creation runs on a new thread so the network work stays off the UI
						// thread; the chat room opens at once without waiting for it.
						new Thread(new Runnable() {
			    			@Override
							public void run() {
			    				XMPPConnection mConnection = XmppConnectionManager.getInstance().getConnection();
				    			XmppUtil.createRoom(
										mConnection, GroupChatActivity.this,groupId,memberName,GlobalVariables.USER_ID,obj.getChatRoomName());
			    			}
			    		}).start();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					Intent intent = new Intent(this, ChatRoomActivity.class);
					intent.putExtra("flag", "group");
					intent.putExtra("object",
									obj);
					startActivity(intent);
					
					finish();
				}
				
			}else if(status.equalsIgnoreCase("FAIL")){
				String message = json.getString("description");
		    	if(message.equalsIgnoreCase("Your token is wrong!")){
		    		tokenWrong(message);
		    	}else{
		    		MyToast.showToast(GroupChatActivity.this, message);
		    	}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
	}
	@Override
	public void onFailure(int type, int code, String msg) {
		MyToast.showToast(GroupChatActivity.this, msg);
	}
}
