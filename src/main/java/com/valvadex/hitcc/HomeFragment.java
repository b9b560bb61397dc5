/*
 * Shows the signed-in user's chat rooms from the local database, with a swipe action that deletes
 * a room and a tap that opens it, plus an advertisement banner and a popup menu for scanning,
 * creating a group and searching for friends. Each list refresh goes through delayUpdate, called
 * on resume or when a local broadcast arrives. A single worker thread reads the rooms and posts
 * them to the main-thread handler, which refills the shared ChatDataManager.ALL_CHAT_ROOMS list
 * and updates the unread badge. HttpUtils replies come back through the getCallBack methods, keyed
 * by request code, and a "token is wrong" reply to either method clears the stored login and
 * returns to the login screen.
 */
package com.valvadex.hitcc;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.adapter.HistoryAdapter;
import com.valvadex.hitcc.chat.AddMoreFriendSearchActivity;
import com.valvadex.hitcc.chat.ChatDataManager;
import com.valvadex.hitcc.chat.ChatRoomActivity;
import com.valvadex.hitcc.chat.GroupChatActivity;
import com.valvadex.hitcc.chat.HomeGetGroupsThread;
import com.valvadex.hitcc.chat.ListDataReceiver;
import com.valvadex.hitcc.database.DBChatRoom;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.http.GetCallBackWithMessageId;
import com.valvadex.hitcc.job.home.MipcaActivityCapture;
import com.valvadex.hitcc.model.ObjChatRoom;
import com.valvadex.hitcc.model.ObjUser;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.XmppConnectionManager;
import com.makeramen.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for list taps, popup and banner clicks, and both HttpUtils callback
 * shapes, so every reply is told apart by its request code.
 */
public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener,GetCallBackWithMessageId,GetCallBack{
	private View view;
	private GlobalSharedPreferences mPref;
	/**
	 * Set from a scanned QR code in onActivityResult and sent by addFriend as the URL-encoded
	 * receiver_id.
	 */
	private String friendId;
	private String friendName;
	private String chatRoomId;
	
	private LocalBroadcastManager lbm;//消息管理
	/**
	 * Created once and kept, but it gets a new change listener on every resume before it is
	 * registered again.
	 */
	private ListDataReceiver receiver;
	private IntentFilter intentFilter;
	
	XMPPConnection connection;
	
	
	/* 和数据库通信的东西 */
	private Cursor cursor;
	/**
	 * A new opened adapter replaces this on each resume, and both the main thread and the refresh
	 * worker use it.
	 */
	private DBAdapter db;
	private DBChatRoom dbChatRoom;
	
	/*
	 * 处理listview的封装
	 */
	private SwipeMenuListView listView;
	private HistoryAdapter listAdapter;
	private SwipeMenuCreator creator;
	
	private RelativeLayout hideAdsImageView;
	
	private RelativeLayout titleLayout;
	private RelativeLayout addLayout;
	private RelativeLayout adsLayout;

	//===弹出菜单部分控件===
	private PopupWindow pop;
	private View popView;
	private LinearLayout createGroupLayout;
	private LinearLayout addNewFriendLayout;
	private LinearLayout linScan;
	
	SimpleDateFormat sdfInput = new SimpleDateFormat("dd/MM/yyyy'T'HH:mm:ss");
	private ViewPageAdapter adapter;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * These three lists run in parallel by advertisement index, so entry i of each describes the
	 * same ad; getCallBack clears and refills them together.
	 */
	private List<String> urls = new ArrayList<String>();
	private List<String> ids = new ArrayList<String>();
	private List<String> images = new ArrayList<String>();
	/**
	 * Holds one page view per entry in images, rebuilt by setViewPager and handed out by position
	 * through ViewPageAdapter.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	protected int currrentItem;
	/**
	 * The three request codes go to HttpUtils and are matched in the callbacks; an ad click, which
	 * carries an extra argument, is answered through the three-argument getCallBack.
	 */
	private int CODE_CLICK_ADS = 2;
	public static final int CODE_GET_ADS = 1;
	public static final int ADDFRIEND = 3;
	private ViewPager viewPager;
	private LinearLayout pointLayout;
	//===进入显示部分
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// the list the ListView shows changes on the UI thread only
			ChatDataManager.ALL_CHAT_ROOMS.clear();
			ChatDataManager.ALL_CHAT_ROOMS.addAll((List<ObjChatRoom>) msg.obj);
			listAdapter.notifyDataSetChanged();
			showOrHideRedPoint();
		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main, null);// 找到视图
		popView = inflater.inflate(com.hitcc.tcchr.R.layout.add_pop, null);// 弹出菜单界面
		listView = (SwipeMenuListView) view.findViewById(com.hitcc.tcchr.R.id.listview);
		// The "identity" preferences hold the closeadshome flag that onResume checks and the
		// hide_ads click sets.
		mPref = new GlobalSharedPreferences(getActivity(), "identity");

		initView();
		return view;
	}
	@Override
	public void onResume() {
		// Registered here and unregistered in onPause, so refresh broadcasts only reach the list
		// while the fragment is resumed.
		RegisiterReceiver();
		db= new DBAdapter(getActivity()).open(); // open when handed out: a refresh under way reads it next
		delayUpdate();
		// Ads are fetched again on every resume until the user hides the banner; that choice is
		// stored and so lasts across launches.
		if (!mPref.getBoolean("closeadshome", false)) {
			getAdvertisements();
		}
		new HomeGetGroupsThread(getActivity()).start();

		super.onResume();
	}
	
	private void initView() {
		titleLayout = (RelativeLayout) view.findViewById(R.id.title);
		addLayout = (RelativeLayout) view.findViewById(com.hitcc.tcchr.R.id.add_layout);
		addLayout.setOnClickListener(this);

		//加载listview
		if (listAdapter == null) {
			listAdapter = new HistoryAdapter(getActivity(), ChatDataManager.ALL_CHAT_ROOMS);
		}
		listView.setAdapter(listAdapter);
		createSwipeMenuCreator();
		listView.setMenuCreator(creator);
		listView.setOnItemClickListener(this);

		// 处理listview动作
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Index 0 is the only menu item, the delete item built in createSwipeMenuCreator.
				switch (index) {
				case 0:
					chatRoomId = ChatDataManager.ALL_CHAT_ROOMS
							.get(position).getChatRoomId();

					/* 删除与当前对话相关的数据表 */
					db.open();
					// The room's database rows are changed before the room is removed from the
					// shared list at position, and the badge is counted again from the database
					// afterwards.
					db.chatRoomUpdateForDelete(GlobalVariables.USER_ID,
							chatRoomId, "0", "1");
					db.chatDelete(GlobalVariables.USER_ID, chatRoomId);
					ChatDataManager.ALL_CHAT_ROOMS.remove(position);
					listAdapter.notifyDataSetChanged();
					showOrHideRedPoint();
					break;
				}
				// In SwipeMenuListView, returning false closes the swipe menu after the click.
				return false;
			}
		});
		// 滑动监听
		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
		
		

		// 实例化popView弹出菜单
		pop = new PopupWindow(popView);
		pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(false);
		pop.setBackgroundDrawable(new BitmapDrawable());
		// Focusable lets the popup take key focus; a non-null background drawable is set with it.
		pop.setFocusable(true);
		pop.update();
		// 弹出菜单中
		createGroupLayout = (LinearLayout) popView
				.findViewById(com.hitcc.tcchr.R.id.createGroup_layout);
		addNewFriendLayout = (LinearLayout) popView
				.findViewById(com.hitcc.tcchr.R.id.addNewFriend_layout);
		linScan = (LinearLayout) popView.findViewById(com.hitcc.tcchr.R.id.lin_scan);

		createGroupLayout.setOnClickListener(this);
		addNewFriendLayout.setOnClickListener(this);
		linScan.setOnClickListener(this);

		// ===ads
		viewPager = (ViewPager) view.findViewById(com.hitcc.tcchr.R.id.viewpager);
		adsLayout = (RelativeLayout) view.findViewById(com.hitcc.tcchr.R.id.ads);
		hideAdsImageView = (RelativeLayout) view.findViewById(com.hitcc.tcchr.R.id.hide_ads);
		pointLayout = (LinearLayout) view.findViewById(com.hitcc.tcchr.R.id.point);
		hideAdsImageView.setOnClickListener(this);
	}

	// 响应弹出菜单中的点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.hitcc.tcchr.R.id.lin_scan:
			pop.dismiss();// 点击扫描，界面消失

			Intent intent = new Intent(getActivity(), MipcaActivityCapture.class);
			// Request code 1 is the one onActivityResult checks for a scan result.
			this.startActivityForResult(intent, 1);
			break;
		case com.hitcc.tcchr.R.id.add_layout:// 弹出菜单
			int wth = titleLayout.getWidth() - popView.getWidth();
			System.out.println(wth);
			// The menu drops down under the add button with no offset.
			pop.showAsDropDown(addLayout, 0, 0);
			break;
		case com.hitcc.tcchr.R.id.createGroup_layout:// 点击创建群聊
			pop.dismiss();
			Intent groupIntent = new Intent(getActivity(), GroupChatActivity.class);
			Bundle groupBundle = new Bundle();
			groupBundle.putString("flag", "isCreat");
			groupIntent.putExtras(groupBundle);
			startActivity(groupIntent);
			break;
		case com.hitcc.tcchr.R.id.addNewFriend_layout:// 添加好友
			pop.dismiss();

			Intent addIntent = new Intent(getActivity(), AddMoreFriendSearchActivity.class);
			startActivity(addIntent);
			break;

		case com.hitcc.tcchr.R.id.hide_ads:
			// The flag is written to preferences, so the banner stays hidden and later resumes
			// skip the ad request.
			mPref.editOpen();
			mPref.putBoolean("closeadshome", true);
			mPref.editClose();
			adsLayout.setVisibility(View.GONE);
			break;
		}
	}

	private void addFriend() {
		// The receiver id comes from scanned text, so it is URL-encoded; the reply arrives in
		// getCallBack with ADDFRIEND, which shows a toast when the status is OK.
		String url = "http://backend.example:8087/AppBackend/ContactManagement/invite_friend.aspx?login_id=" + GlobalVariables.LOGIN_ID + "&access_token=" + GlobalVariables.LOGIN_TOKEN+ "&sender_id=" + GlobalVariables.LOGIN_ID
				+ "&receiver_id=" + encodeQueryValue(friendId)
				+ "&user_id=" + GlobalVariables.USER_ID;
		HttpUtils.doGet(getActivity(), url, ADDFRIEND, this, getActivity().getResources().getString(com.hitcc.tcchr.R.string.loading));
	}

	/**
	 * UTF-8 is always supported, so the catch branch should not run. Spaces become '+', and "a&b"
	 * becomes "a%26b", so the value stays inside its own query parameter. A null value throws
	 * NullPointerException.
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the shared list directly; this holds because the list changes only
		// on the main thread, the same thread that handles the click.
		ObjChatRoom room = (ObjChatRoom) ChatDataManager.ALL_CHAT_ROOMS
				.get(position);
		// Unread rooms are marked read in the database before the chat opens, so the next badge
		// count leaves them out.
		if (!room.isRead()) {
			db.open();
			db.chatRoomUpdateIsRead(GlobalVariables.USER_ID,
					room.getChatRoomId(), "1");
		}
		Intent intent = new Intent(getActivity(), ChatRoomActivity.class);
		intent.putExtra("flag", "group");
		intent.putExtra("forward", "no");
		intent.putExtra("object", room);
		startActivity(intent);
	}

	
	@Override
	public void onPause() {
		lbm.unregisterReceiver(receiver);
		super.onPause();
	}

	
	/**
	 * Removing any pending runnable first means several requests that come before the handler runs
	 * collapse into one. For example, three broadcasts in a row lead to a single updateRunnable.
	 */
	private void delayUpdate() {
		handler.removeCallbacks(updateRunnable);
		handler.postDelayed(updateRunnable, 1);
	}
	
	
	
	
	/**
	 * Runs on the main thread. It raises count by one and queues one database job on the single
	 * worker thread.
	 */
	Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			changeCount(1);
			executorService.execute(new Runnable() {
				
				
				@Override
				public void run() {
					// A job does the query only if it is the last one outstanding. Trace: job A is
					// queued (count 1) and starts; 1 means it works. B and C are queued while A
					// runs (count 3). A ends and count becomes 2. B sees 2, skips and decrements
					// to 1. C sees 1 and works. So only the newest request in a burst reads the
					// database, and the decrement after the check always brings count back toward
					// zero.
					if(changeCount(0)==1){
					db.open();
					dbChatRoom= new DBChatRoom();
					// Reads rooms whose receiver column matches the user and whose display column
					// is "1", newest update time first.
					cursor = db.dbGet(dbChatRoom.getTableChatRoom(),
							dbChatRoom.getReceiverId(),
							dbChatRoom.getIsDisplay(), GlobalVariables.USER_ID,
							"1", dbChatRoom.getUpdateTime() + " desc", true);
					List<ObjChatRoom> rooms = dbChatRoom.getDBChatRoom(cursor);
					for (ObjChatRoom room : rooms) {
						// A one-to-one room takes its avatar from the friend row whose user id
						// equals the room id. If that lookup or read throws, the room's row is
						// deleted, but the room stays in the list posted this time.
						if (!room.isGroup()) {
							// 单聊聊天室要获得对方的头像
							ObjUser user = db.friendsGetByUserId(room
									.getChatRoomId());
							try {
								room.setChatRoomAvator(user.getImgUrl());
							} catch (Exception e) {
								e.printStackTrace();
								// 有多余的单聊聊天室
								db.chatRoomDelete(room.getChatRoomId(),
										room.getReceiverId());
							}
						}
					}
					// The list goes to the main thread as the message object; this worker never
					// touches the shared list.
					handler.obtainMessage(0, rooms).sendToTarget();
				}changeCount(-1);}
			});
		}
	};
	
	/**
	 * The listener maps every refresh broadcast to delayUpdate. The filter accepts only
	 * REFRESH_CHAT_LIST_ACTION, and LocalBroadcastManager keeps delivery inside this process.
	 */
	private void RegisiterReceiver() {
		if (receiver == null) {
			receiver = new ListDataReceiver();
		}
		receiver.setChatRoomChangeListener(new ListDataReceiver.ChatRoomChangeListener() {

			@Override
			public void updateChatRoomList() {
				delayUpdate();
			}
		});

		if (intentFilter == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction(GlobalVariables.REFRESH_CHAT_LIST_ACTION);
		}
		if (lbm == null) {
			lbm = LocalBroadcastManager.getInstance(getActivity());
		}
		lbm.registerReceiver(receiver, intentFilter);
	}

	/*
	 * 显示home的小红点
	 */
	private void showOrHideRedPoint() {
		// Counts unread messages from the database, then skips the badge when the fragment is
		// detached; the host activity must be MainActivity for the cast.
		long unReadMessageNumber = db.getNumberOfUnRead(GlobalVariables.USER_ID);
		if (getActivity() != null) {
			if (unReadMessageNumber > 0) {
				((MainActivity) getActivity()).notifyHomeImageView
						.setVisibility(View.VISIBLE);
			} else {
				((MainActivity) getActivity()).notifyHomeImageView
						.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * With a single thread, refresh jobs run one at a time in queue order, which the count check
	 * in updateRunnable relies on.
	 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor(); 
	private int count=0;

	/**
	 * Synchronized because the main thread raises the count while the worker reads and lowers it.
	 */
	private synchronized int changeCount(int delta) {
		count += delta;
		return count;
	}
	
	/**
	 * Asks for campaign ads with company code 0 and an empty loading text; the reply is handled
	 * under CODE_GET_ADS.
	 */
	private void getAdvertisements() {
		String url = "http://backend.example:8087/AppBackend/MaintainAdvert/get_advertisements.aspx?login_id=" + GlobalVariables.LOGIN_USERNAME
				+ "&access_token=" + GlobalVariables.LOGIN_TOKEN + "&type=campaign"
				+ "&company_code=0";
		HttpUtils.doGet(getActivity(), url, CODE_GET_ADS, this, "");
	}

	// 点击广告
	private void clickAdvertisements(String adv_id, String adv_path) {
		// The ad's path is passed as the extra argument; the three-argument callback reads its
		// third parameter as that path.
		String url = "http://backend.example:8087/AppBackend/MaintainAdvert/click_advertisement.aspx?login_id="
				+ GlobalVariables.LOGIN_USERNAME + "&access_token="
				+ GlobalVariables.LOGIN_TOKEN + "&adv_id=" + adv_id;
		HttpUtils.doGet(getActivity(), url, CODE_CLICK_ADS, this, "", adv_path);
	}
	
	@Override
	public void getCallBack(int code, String info) {
		// Any parse error, missing key or detached fragment throws, and the catch below only
		// prints it, so the screen stays unchanged.
		try {
			JSONObject json;
			json = new JSONObject(info);
			String status = json.getString("status");
			if ("OK".equalsIgnoreCase(status)) {
				if (code == CODE_GET_ADS) {
					JSONArray adsArray = json.getJSONArray("advertisements");
					ids.clear();
					images.clear();
					urls.clear();
					for (int i = 0; i < adsArray.length(); i++) {
						// A non-object entry gives null here, so the next line throws. The catch
						// then ends the loop, the lists hold only the earlier ads, and the banner
						// is not rebuilt.
						JSONObject ads = adsArray.optJSONObject(i);
						String id = ads.getString("adv_id");
						String adsImag = ads.getString("adv_photo");
						String adsUrl = ads.getString("adv_path");
						ids.add(id);
						images.add(adsImag);
						urls.add(adsUrl);
					}
					// The banner is shown only when at least one ad came back; with an empty array
					// it is hidden.
					if (adsArray.length() > 0) {
						adsLayout.setVisibility(View.VISIBLE);
						setViewPager();
					} else {
						adsLayout.setVisibility(View.GONE);
					}
				}
				if(code==ADDFRIEND){
					MyToast.showToast(getActivity(), getActivity().getResources().getString(com.hitcc.tcchr.R.string.invitationSended));
				}
			} else if (status.equalsIgnoreCase("FAIL")) {
				String err = json.getString("description");
				// Only this exact description, ignoring case, logs the user out; other failures
				// are ignored.
				if (err.equalsIgnoreCase("Your token is wrong!")) {
					tokenWrong(err);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the ad-click reply. A FAIL status can only lead to the token logout, and any other
	 * status opens AdsActivity with the ad's path.
	 */
	@Override
	public void getCallBack(int code, String info, String error) {
		try {
			JSONObject json;
			json = new JSONObject(info);

			if (json.getString("status").equalsIgnoreCase("FAIL")) {
				String err = json.getString("description");
				if (err.equalsIgnoreCase("Your token is wrong!")) {
					tokenWrong(err);
				}
			} else {
				Intent intent = new Intent(getActivity(), AdsActivity.class);
				intent.putExtra("adv_path", error);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * The pages are the prebuilt imageViews, and the count comes from images, which matches
	 * imageViews once setViewPager has run.
	 */
	private class ViewPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);// 删除imageview
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			final ImageView imageView = imageViews.get(position);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The ad id and URL are read from the lists at click time using the captured
					// position.
					clickAdvertisements(ids.get(position), urls.get(position));
				}
			});
			((ViewPager) container).addView(imageView);
			return imageView;
		}
	}
	
	/**
	 * Rebuilds one page and one dot per image. Dot i gets id i, and the disabled state marks the
	 * current page, so only dot 0 starts disabled.
	 */
	private void setViewPager() {
		pointLayout.removeAllViews();
		imageViews.clear();
		for (int i = 0; i < images.size(); i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageViews.add(imageView);
			// 小圆点
			LinearLayout.LayoutParams params;
			View view = new View(getActivity());
			view.setId(i);
			view.setBackgroundResource(com.hitcc.tcchr.R.drawable.ads_point);
			if (i == 0) {
				view.setEnabled(false);
			} else {
				view.setEnabled(true);
			}
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Both sides of each dot come from the same dimension resource, with 2 px margins left
			// and right.
			params.height = (int) getResources().getDimension(com.hitcc.tcchr.R.dimen.width_2_80);
			params.width = (int) getResources().getDimension(com.hitcc.tcchr.R.dimen.width_2_80);
			params.setMargins(2, 0, 2, 0);
			pointLayout.addView(view, params);
		}

		adapter = new ViewPageAdapter();// 实例化
		viewPager.setAdapter(adapter);// 关联
		viewPager.setCurrentItem(0);
		// Only the first image is loaded now; the others load when their page is first selected.
		setAdsImage(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			int oldPosition = 0;// 记录上一次点的位置

			@Override
			public void onPageSelected(int position) {
				// Swaps the disabled state between dots. Going from page 0 to page 2 disables dot
				// 2 and enables dot 0 again; oldPosition starts at 0 to match the first dot.
				pointLayout.getChildAt(position).setEnabled(false);
				pointLayout.getChildAt(oldPosition).setEnabled(true);
				currrentItem = position;
				oldPosition = position;
				setAdsImage(position);
				if (viewPager != null) {
					viewPager.invalidate();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (viewPager != null) {
					viewPager.invalidate();
				}
			}
		});
	}
	
	/** 设置图片 **/
	private void setAdsImage(int position) {
		// The stored image path is appended to the backend base URL and loaded with the shared
		// options4 display settings.
		imageLoader.displayImage("http://backend.example:8087/AppBackend"
				+ images.get(position), imageViews.get(position),
				GlobalFunctions.options4);
	}
	
	/**
	 * 过期，跳转到登录
	 */
	private void tokenWrong(String err) {
		// Clears the stored token, type and company password, with commit writing them at once. It
		// then marks the app as not running, disconnects XMPP, deletes the local user and friends,
		// opens the login screen and finishes all tracked activities.
		MyToast.showToast(getActivity(), getResources().getString(com.hitcc.tcchr.R.string.token_error));
		getActivity()
				.getSharedPreferences("identity", getActivity().MODE_PRIVATE)
				.edit().putString("token", "").putString("type", "")
				.putString("company_user_pwd", "").commit();
		GlobalVariables.IS_RUNNING = false;
		// 赋值登录的值为空
		GlobalVariables.LOGIN_USER_PWD = null;
		// 断开XMPP连接
		XmppConnectionManager.getInstance().disconnect();
		GlobalVariables.LOGIN_USER_PWD = "";
		// This local adapter is separate from the field, so the logout does not depend on the
		// fragment's own handle.
		DBAdapter db = new DBAdapter(getActivity());
		db.open();
		db.deleteUser();
		db.friendsDeleteAllByLoginId();
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
		ActivityManager.finishAll();
	}
	
	private void createSwipeMenuCreator() {
		creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Builds a single 90 dp delete item, which is why onMenuItemClick only handles
				// index 0.
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				// set item background
				deleteItem.setBackground(com.hitcc.tcchr.R.color.btndelete);
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set item title
				deleteItem.setTitle(com.hitcc.tcchr.R.string.delete);
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
	}
	/**
	 * Converts using the screen density and truncates the result; for example, 90 dp at density
	 * 2.0 gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/*
	 * 扫一扫获取到的方法
	 */
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理扫描结果
		if (requestCode == 1) {
			// Only request code 1, the scan, is handled. A null intent or missing extras ends
			// here.
			if (null != data) {
				Bundle bundle = data.getExtras();
				if (bundle == null) {
					return;
				}
				// result_type 1 is a decoded QR code whose text must be JSON with loginId,
				// nickName and company_code; result_type 2 is a failed scan.
				if (bundle.getInt("result_type") == 1) {// 二维码
					String result = bundle.getString("result_string");
					try {
						friendId = new JSONObject(result).getString("loginId");
						friendName = new JSONObject(result).getString("nickName");
						String companyCode = new JSONObject(result).getString("company_code");
						// The code must equal TCC_MODE written as a string; if TCC_MODE is 3, only
						// "3" passes and sends the invitation.
						if ((GlobalVariables.TCC_MODE + "").equals(companyCode)){
							addFriend();
						}else{
							Toast.makeText(getActivity(), getResources().getString(com.hitcc.tcchr.R.string.add_friend_failure), Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						// Text that is not the expected JSON is shown back to the user as it is.
						e.printStackTrace();
						MyToast.showToast(getActivity(), result);
					}

				} else if (bundle.getInt("result_type") == 2) {
					 Toast.makeText(getActivity(), getString(com.hitcc.tcchr.R.string.scan_failed), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
