/*
 * Shows the user's contact list as an alphabetically sectioned, swipe-to-delete list, with a
 * header of shortcuts to search, new friends and group chats. Friend rows are read from the local
 * database on one background thread and handed to MyHandler. MyHandler copies them into the static
 * alFriends list the adapter displays and rebuilds an AlphabetIndexer over the same cursor; the
 * side bar and the floating section label both read that indexer. Reloads are triggered on resume,
 * by a local "friends" broadcast received between onResume and onPause, after deletions and when
 * some started activities return. Server calls for deleting a friend and for checking invited
 * friends go through HttpUtils and come back in getCallBack, keyed by request code.
 */
package com.valvadex.hitcc.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.valvadex.hitcc.ActivityManager;
import com.valvadex.hitcc.LoginActivity;
import com.valvadex.hitcc.MainActivity;
import com.valvadex.hitcc.adapter.ContactAdapter;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.model.ObjFriend;
import com.valvadex.hitcc.model.ObjUser;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.XmppConnectionManager;
import com.valvadex.hitcc.util.XmppUtil;
import com.valvadex.hitcc.view.SideBar;
import com.hitcc.tcchr.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @name ContactFragment
 * @description 聊天Fragment页面
 */
public class ContactFragment extends Fragment implements GetCallBack, View.OnClickListener, AdapterView.OnItemClickListener {

	private View view, headerView;
	private RelativeLayout addLayout, newFriendsLayout, groupChatLayout;
	private LinearLayout sortKeyLayout;
	private TextView sortKey;
	/**
	 * Request codes passed to startActivityForResult and to HttpUtils; onActivityResult and
	 * getCallBack branch on these values.
	 */
	private final static int CODE_NEWFRIEND = 0, DELETEFRIEND = 1, CODE_ADDNEWFRIEND = 2, CODE_SEARCH = 3, CODE_GROUPCHAT = 4, CODE_CHATROOM = 5, CODE_FRIEND_INFO = 6
		,GETINVITED = 7;
	/**
	 * Section letters for the AlphabetIndexer: A to Z are sections 0 to 25 and '#' is section 26,
	 * the bucket getFirstCharacter returns for names that do not start with a Latin letter.
	 */
	private String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	private LocalBroadcastManager lbm;
	private ListDataReceiver fr;
	private IntentFilter intentFilter;
	private SwipeMenuListView listView;
	private ContactAdapter ConAdapter;
	/**
	 * Static list the adapter was built on; MyHandler refills it in place rather than replacing
	 * it, so the adapter keeps seeing the same object.
	 */
	public static ArrayList<ObjFriend> alFriends = new ArrayList<ObjFriend>();
	/**
	 * Rows from the last load that returned a cursor; when a load yields no cursor, MyHandler
	 * refills alFriends from this previous data instead.
	 */
	public static ArrayList<ObjFriend> alFriendsTemp = new ArrayList<ObjFriend>();
	/**
	 * Item index from the previous scroll event; onCreate sets it to -1 so the first scroll past
	 * the header always sets the label text.
	 */
	private int lastFirstVisibleItem ;
	private SideBar sideBar;
	private SectionIndexer indexer;
	private DBAdapter db;
	/**
	 * Cursor the current indexer reads; it stays open while in use and is closed when MyHandler
	 * swaps in a newer one, or in onDestroy.
	 */
	private Cursor cursor;
	/**
	 * Created when the fragment is constructed, so messages run on that thread's looper.
	 */
	private Handler handler = new MyHandler(this);
	/**
	 * A single worker, so database loads run one at a time in submission order.
	 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor();
	/**
	 * Number of updateFriends tasks queued but not yet finished; writes are guarded by the
	 * fragment's monitor.
	 */
	private volatile int count = 0;
	private SwipeMenuCreator creator;
	/**
	 * Friend id of the pending delete request, read back in getCallBack to remove that row locally
	 * and from the roster.
	 */
	private String deleteId;
	private RelativeLayout searchLayout;
	
	public ImageView notify_newFriend_imageView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lastFirstVisibleItem = -1;
		if(ConAdapter == null){
			ConAdapter = new ContactAdapter(getActivity(), R.layout.item_contact, alFriends);
		}
		db = new DBAdapter(getActivity());
		RefreshGetFriendsThread refresh = new RefreshGetFriendsThread(getActivity());
		refresh.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_chat, container, false);
		headerView = inflater.inflate(R.layout.header_contact, listView, false);
		initViews();
		return view;
	}

	@Override
	public void onResume() {
		updateFriends();
		if (fr == null) {
			fr = new ListDataReceiver();
			fr.setFriendsChangeListener(new ListDataReceiver.FriendsChangeListener() {
				@Override
				public void updateFriendList() {
					updateFriends();
				}
			});
		}
		if (intentFilter == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction("friends");
		}
		if (lbm == null) {
			lbm = LocalBroadcastManager.getInstance(getActivity());
		}
		// Registered here and unregistered in onPause, so broadcasts refresh the list only while
		// the fragment is resumed.
		lbm.registerReceiver(fr, intentFilter);
		
		// Restores the badge for a push that arrived while the fragment was away; clicking New
		// Friends clears the flag.
		if(GlobalVariables.PUSH_NEW_FRIEND)
			notify_newFriend_imageView.setVisibility(View.VISIBLE);
		
		// Asks the server for invited friends only when this fragment is the visible page.
		if(getUserVisibleHint()){
			getInvitedFriend();
		}
		
		super.onResume();
	}

	@Override
	public void onPause() {
		lbm.unregisterReceiver(fr);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// After shutdown, updateFriends returns early, so later broadcasts or callbacks submit no
		// more tasks.
		executorService.shutdown();
		if (cursor != null)
			cursor.close();
		super.onDestroy();
	}

	private void initViews() {
		addLayout = (RelativeLayout) view.findViewById(R.id.add_layout);
		addLayout.setOnClickListener(this);
		searchLayout = (RelativeLayout)headerView.findViewById(R.id.search_layout);
		searchLayout.setOnClickListener(this);
		newFriendsLayout = (RelativeLayout) headerView.findViewById(R.id.newFriends_layout);
		newFriendsLayout.setOnClickListener(this);
		
		notify_newFriend_imageView = (ImageView)headerView.findViewById(R.id.notify_newFriend_imageView);
		
		sortKeyLayout = (LinearLayout) view.findViewById(R.id.sortKeyLayout);
		sortKey = (TextView) view.findViewById(R.id.sortKey);
		groupChatLayout = (RelativeLayout) headerView.findViewById(R.id.groupChats_layout);
		groupChatLayout.setOnClickListener(this);
		listView = (SwipeMenuListView) view.findViewById(R.id.contactsList);
		
		// The header takes list position 0, which is why onItemClick and the side bar shift
		// positions by one.
		listView.addHeaderView(headerView);
		listView.setAdapter(ConAdapter);

		// step 1. create a MenuCreator
		createSwipeMenuCreator();

		// set creator
		listView.setMenuCreator(creator);

		listView.setOnItemClickListener(this);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the single delete item that createSwipeMenuCreator adds; the friend
				// is only deleted after the user confirms in the dialog.
				switch (index) {
				case 0:
					//确认删除好友对话框
					final String id = alFriends.get(position).getFriend_id();
					new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.deleteFriend))
							.setMessage(getResources().getString(R.string.suredeleteFriend))
							.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									deleteFriend(id);
								}
							}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {

								}
							}).create().show();
					break;
				}
				return false;
			}
		});

		setUpFriendListView();
		sideBar = (SideBar) view.findViewById(R.id.sideBar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Nothing to jump to until MyHandler has built the first indexer.
				if (indexer == null)
					return;
				// Turns the letter into a section index, e.g. 'C' gives 2. If section 3 starts at
				// the same row, section 2 is empty and the list stays put; otherwise the row is
				// selected with +1 for the header, e.g. section 2 starting at cursor row 5 selects
				// list item 6.
				int position = s.charAt(0) - 'A';
				int selectPosition = indexer.getPositionForSection(position);
				if (indexer.getPositionForSection(position + 1) != selectPosition) {
					listView.setSelection(selectPosition + 1);
				}
				alphabet.length();
			}
		});
	}

	void deleteFriend(String id) {
		// The result arrives in getCallBack under DELETEFRIEND, where this stored id decides which
		// local row and roster entry are removed.
		deleteId = id;
        String url = "http://chat-server.example:8087/HiTCC_Backend" + "/ContactManagement/update_friendship_status.aspx?login_id=" + GlobalVariables.LOGIN_ID 
        		+ "&access_token=" + GlobalVariables.LOGIN_TOKEN
        		+ "&sender_id=" + GlobalVariables.LOGIN_ID + "&receiver_id=" + id 
				+ "&status=cancel"
        		+ "&user_id=" + GlobalVariables.USER_ID;
        HttpUtils.doGet(getActivity(), url, DELETEFRIEND,this, getResources().getString(R.string.loading));
	}

	/**
	 * 刷新好友列表数据
	 */
	private void updateFriends() {
		// Once onDestroy has shut the executor down, execute would reject the task with an
		// exception, so the call returns instead.
		if (executorService.isShutdown())
			return;
		synchronized (this) {
			count++;
		}
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				// Each call counts itself before queuing, and a task queries only when no later
				// call is still pending, so a burst collapses into one load. E.g. three quick
				// calls raise count to 3; the first two tasks see 3 and 2 and only decrement, and
				// the third sees 1 and reads the database.
				if (count == 1){
					db.open();
					Cursor cursor = db.friendsCursorGet();
					ArrayList<ObjFriend> alFriendsTemp = null;
					if (cursor != null) {
						alFriendsTemp = new ArrayList<ObjFriend>();
						while (cursor.moveToNext()) {
							ObjFriend friend = new ObjFriend();
							// Column 0 fills both friend id and login id; column 4, the pinyin,
							// gives the sort letter and is also the column the AlphabetIndexer
							// groups by in MyHandler.
							friend.setFriend_id(cursor.getString(0));
							friend.setLoginId(cursor.getString(0));
							friend.setName(cursor.getString(1));
							friend.setNickName(cursor.getString(2));
							friend.setImgUrl(cursor.getString(3));
							friend.setFriend_pinyin(cursor.getString(4));
							friend.setUser_id(cursor.getString(5));
							friend.setSortKey(getFirstCharacter(friend.getFriend_pinyin()));
							alFriendsTemp.add(friend);
						}
					}
					// The cursor is left open because the indexer built from it keeps reading it;
					// it travels with the list to the handler, which from then on is responsible
					// for closing it.
					handler.obtainMessage(0, new Object[]{cursor, alFriendsTemp}).sendToTarget();
				}
				synchronized (ContactFragment.this) {
					// Decremented whether or not this task loaded, so count goes back to the
					// number of tasks still queued.
					count--;
				}
			}
		});
	}
	
	private static class MyHandler extends Handler{
		/**
		 * A weak reference, so a queued message does not keep a destroyed fragment alive.
		 */
		WeakReference<ContactFragment> mFragment;
		
		MyHandler(ContactFragment cf){
			mFragment = new WeakReference<ContactFragment>(cf);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ContactFragment fragment = mFragment.get();
			Object[] data = (Object[]) msg.obj;
			Cursor newCursor = (Cursor) data[0];
			// If the fragment is gone, nothing else will use the new cursor, so it is closed in
			// the else branch.
			if(fragment != null){
				Cursor oldCursor = fragment.cursor;
				// A null cursor means the load found nothing to read, so the previous temp list
				// and cursor are reused.
				if (newCursor != null) {
					@SuppressWarnings("unchecked")
					ArrayList<ObjFriend> friends = (ArrayList<ObjFriend>) data[1];
					alFriendsTemp.clear();
					alFriendsTemp.addAll(friends);
					fragment.cursor = newCursor;
				}
				// Refilled in place because the adapter holds this same list object.
				alFriends.clear();
				alFriends.addAll(alFriendsTemp);
				// Groups rows by column 4 against alphabet, so section numbers match the side bar
				// and the floating label.
				fragment.indexer = new AlphabetIndexer(fragment.cursor, 4, fragment.alphabet);
				fragment.ConAdapter.setIndexer(fragment.indexer);
				fragment.ConAdapter.notifyDataSetChanged();
				// The old cursor is closed only after the indexer and adapter point at the new
				// one.
				if (oldCursor != null && oldCursor != fragment.cursor)
					oldCursor.close();
			} else if (newCursor != null) {
				newCursor.close();
			}
		}
	}

	private void setUpFriendListView() {   
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Item 0 is the header, so the floating label is hidden while it is at the top.
				if (firstVisibleItem == 0) {
					sortKeyLayout.setVisibility(View.GONE);
				} else {
					sortKeyLayout.setVisibility(View.VISIBLE);
					// Subtracting 1 maps the list item to its cursor row, skipping the header.
					int section = indexer.getSectionForPosition(firstVisibleItem-1);
					int nextSecPosition = indexer.getPositionForSection(section + 1);
					final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sortKeyLayout.getLayoutParams();
					// Only when the top item changes is the label moved back to its resting place
					// and given the current section letter.
					if (firstVisibleItem != lastFirstVisibleItem) {
						params.topMargin = 0;
						sortKeyLayout.setLayoutParams(params);
						sortKey.setText(String.valueOf(alphabet.charAt(section)));
					}
					// nextSecPosition is a cursor row, one less than its list item, so equality
					// means the top row is the last of its section and the next section's first
					// row sits right below it.
					if (nextSecPosition == firstVisibleItem) {
						View child = view.getChildAt(0);
						if (child != null) {
							int titleHeight = sortKeyLayout.getHeight();
							int bottom = child.getBottom();
							// The label is pushed up by the overlap, e.g. a 40 px title and a
							// child bottom of 25 px give topMargin -15, so it slides off as the
							// next section arrives; once the child reaches the label's height, the
							// margin goes back to 0.
							int margin = bottom - titleHeight;
							if (bottom < titleHeight) {
								params.topMargin = margin;
								sortKeyLayout.setLayoutParams(params);
							}else{
								if(params.topMargin != 0){
									params.topMargin = 0;
									sortKeyLayout.setLayoutParams(params);
								}
							}
						}
					}
					lastFirstVisibleItem = firstVisibleItem;
				}
			}
		});
	}
	
	private String getFirstCharacter(String str){
		// Upper-cases the first character and keeps it only if it is A to Z; e.g. "zhang" gives
		// "Z", while an empty string or "1abc" gives "#".
		if(str.length()>0){
			String start = str.substring(0,1).toUpperCase(Locale.getDefault());
			if(start.matches("[A-Z]")){
				return start;
			}
		}
		return "#";
	}

	@Override
	public void getCallBack(int code, String json) {
				// Delete reply: on "ok" the local row is deleted, the list reloaded and the roster
				// entry removed.
				if (code == DELETEFRIEND) {
					XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
					try {
						JSONObject jsonObject = new JSONObject(json);
						String status = jsonObject.getString("status");
						if(status.equalsIgnoreCase("ok")){
							db.FriendDeleteById(deleteId);
							updateFriends();
							// The database row is already gone when there is no XMPP connection;
							// only the roster removal is skipped.
							if(connection == null)
								return;
							XmppUtil.removeUser(connection, connection.getRoster(), deleteId);
						}else if(status.equalsIgnoreCase("FAIL")){
							String description = jsonObject.getString("description");
							// A wrong-token failure ends the session; a no-record failure means
							// the server no longer has the friendship, so it is removed locally
							// just like a success.
							if (description.equalsIgnoreCase("Your token is wrong!")) {
								tokenWrong(getActivity().getResources().getString(R.string.token_error));
							}else if(description.equalsIgnoreCase(getResources().getString(R.string.No_Record_found))){
								db.FriendDeleteById(deleteId);
								updateFriends();
								
								if(connection != null)
									XmppUtil.removeUser(connection, connection.getRoster(), deleteId);
								
							}
						}
					} catch (Exception e) {
						// Parse errors and other exceptions are only printed, leaving local data
						// as it was.
						e.printStackTrace();
					}
				}
				
		// Invited-friends reply: the New Friends badge shows when the "friends" array has at least
		// one entry.
		if(code == GETINVITED){
			try {

				JSONObject jsonObject = new JSONObject(json);
				String status = jsonObject.getString("status");

				if (status.equalsIgnoreCase("ok")) {

					// getJSONArray throws JSONException when the key is missing, which lands in
					// the catch and hides the badge.
					JSONArray jsonArray = jsonObject.getJSONArray("friends");

					int length=0;
					if(jsonArray != null){
						length = jsonArray.length();
					}

					if (length>0) {
						notify_newFriend_imageView.setVisibility(View.VISIBLE);
					}else{
						notify_newFriend_imageView.setVisibility(View.GONE);
					}

				} else if(status.equalsIgnoreCase("FAIL")){
					jsonObject.getString("description");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				notify_newFriend_imageView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Token过期错误
	 */
	protected void tokenWrong(String string) {
		MyToast.showToast(getActivity(), string);
		// Blank values overwrite the stored token, type and password before the session flags are
		// reset, XMPP is disconnected and the local user and friend rows are deleted.
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("identity", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("token", "").putString("type", "").putString("company_user_pwd", "").commit();
		GlobalVariables.IS_RUNNING = false;
		GlobalVariables.LOGIN_USER_PWD = null;
		XmppConnectionManager.getInstance().disconnect();
		GlobalVariables.LOGIN_USER_PWD = "";
		db.deleteUser();
		db.friendsDeleteAllByLoginId();
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		getActivity().startActivity(intent);
		ActivityManager.finishAll();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.add_layout:
			//添加好友
			Intent intent = new Intent(getActivity(), AddMoreFriendSearchActivity.class);
			// Returns through onActivityResult, where CODE_ADDNEWFRIEND falls into the branch that
			// reloads the list.
			startActivityForResult(intent, CODE_ADDNEWFRIEND);
			break;
		case R.id.search_layout:
			//跳转搜索Activity
			Intent intent1 = new Intent(getActivity(), SearchActivity.class);
			startActivityForResult(intent1, CODE_SEARCH);
			break;
		case R.id.newFriends_layout:
			//跳转新朋友界面
			Intent intent2 = new Intent(getActivity(), NewFriendActivity.class);
			startActivityForResult(intent2, CODE_NEWFRIEND);
			// Clears both badges and the flag, so onResume does not show the badge again.
			notify_newFriend_imageView.setVisibility(View.GONE);
			((MainActivity)getActivity()).notifyChatImageView.setVisibility(View.GONE);
			GlobalVariables.PUSH_NEW_FRIEND = false;
			break;
		case R.id.groupChats_layout:
			//跳转群聊
        	Intent groupchat = new Intent(getActivity(), GroupChatListActivity.class);
        	startActivityForResult(groupchat, CODE_GROUPCHAT);
            break;
		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes from search, group chats and friend info switch to the home tab unless the result
		// carries flag=true; any other code, such as new or added friends, reloads the list.
		if (requestCode == CODE_CHATROOM) {
			((MainActivity) getActivity()).setChioceItem(com.makeramen.R.id.home);
		} else if (requestCode == CODE_SEARCH) {
			skipToHomeFrament(data);
		} else if (requestCode == CODE_GROUPCHAT) {
			skipToHomeFrament(data);
		} else if(requestCode == CODE_FRIEND_INFO){
			skipToHomeFrament(data);
    	}else{
			updateFriends();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//跳转好友详细信息
		if(position < 1)
			return;
		// Position 0 is the header, so list position p maps to alFriends index p - 1.
		ObjFriend objFriend = alFriends.get(position - 1);
		// Copies the display fields into an ObjUser, with the friend id used as its login id.
		ObjUser user = new ObjUser();
		user.setLoginId(objFriend.getFriend_id());
		user.setName(objFriend.getName());
		user.setNickName(objFriend.getNickName());
		user.setImgUrl(objFriend.getImgUrl());
		user.setUser_id(objFriend.getUser_id());
		Intent intent = new Intent(getActivity(), GroupFriendInfoActivity.class);
		intent.putExtra("object", user);
		startActivityForResult(intent, CODE_FRIEND_INFO);
	}
	
	/**
	 * 跳转到主页Fragment
	 * 
	 * @param data
	 */
	private void skipToHomeFrament(Intent data) {
		// Switches to the home tab only when a result Intent exists and its boolean extra "flag"
		// is false or absent.
		if ((data != null && !data.getExtras().getBoolean("flag"))) {
			((MainActivity) getActivity()).setChioceItem(com.makeramen.R.id.home);
		}
	}

	/*
	 * 滑动效果具体实现
	 */
	private void createSwipeMenuCreator() {
		// Adds one delete item, 90 dp wide, to each row's menu; it is index 0 in onMenuItemClick.
		creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setBackground(R.color.btndelete);
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle(R.string.delete);
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
	}

	/**
	 * dp转px
	 * 
	 * @param dp
	 * @return
	 */
	private int dp2px(int dp) {
		// E.g. 90 dp on a screen with density 2.0 becomes 180 px; the cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	/*
     * 获取被邀请的好友
     */
    void getInvitedFriend() {
        // Requests friends of type invited; the reply comes to getCallBack under GETINVITED, with
        // null passed for the loading text.
        String url = "http://chat-server.example:8087/HiTCC_Backend" + "/ContactManagement/get_friends.aspx?login_id=" + GlobalVariables.LOGIN_USERNAME 
        		+ "&access_token=" + GlobalVariables.LOGIN_TOKEN + "&type=invited" + "&user_id=" + GlobalVariables.USER_ID;
        HttpUtils.doGet(getActivity(), url, GETINVITED, this, null);
    }
}
