/*
 * Shows the job notifications cached in a local database, lets the user filter them by category,
 * mark favourites, open or bulk-delete them, and keeps them in sync with a backend over HTTP.
 * Every view rebuilds the shared list alNotif from the database and then calls
 * notifyDataSetChanged on AdapterNotif, which renders that same list object. Pulling to refresh or
 * opening the screen in "all" mode sends a GET whose reply reaches getCallBack. That method merges
 * the reply into the database and re-sorts the list. Status changes and deletions are written to
 * the database first and then posted, and postCallback decides from the request code what follows.
 * A list containing one entry whose ID is "NO_DATA" stands for the empty state.
 */
package com.valvadex.hitcc.job.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.hitcc.ActivityManager;
import com.valvadex.hitcc.LoginActivity;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.ObjNotif;
import com.valvadex.hitcc.job.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.view.XListView;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.XmppConnectionManager;
import com.hitcc.tcchr.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the pull-to-refresh listener for the XListView and as the callback target for both GET
 * and POST requests made through HttpUtils.
 */
public class ActivityNotifList extends AppCompatActivity implements XListView.IXListViewListener,GetCallBack, InterfaceJSONPost{
	AdapterNotif adapter;
	Button btnFav,btnAll;
	XListView list;
	/**
	 * Request codes passed to HttpUtils and checked in postCallback; CODE_GETALL tags the list
	 * fetch. DEFAULT_COMPANY is the company sent when the stored preferences hold none.
	 */
	final int CODE_DELETE=1;
	final int CODE_UPDATE_READ=2,DEFAULT_COMPANY=2,CODE_GETALL=3;
	final String DEFAULT_ID = "S0000000A";
	final boolean isTesting = false;
	GlobalFunctions functions = new GlobalFunctions();
	GlobalVariables vars = new GlobalVariables();
	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy'T'HH:mm:ss");
	private Handler mHandler;
	Button btnDeleteConfirm, btnDeleteCancel, editButton;
	private RelativeLayout spinnerlay;
	PullToRefreshListView pullToRefreshListView;
	JobDBAdapter db;
	SimpleDateFormat output = new SimpleDateFormat("dd MMM, HH:mm");
	LinearLayout layoutDelete;
	/**
	 * True while the older delete-mark mode is on; it is toggled by ListenerDelete and read by
	 * changeBackground and ListenerItemClick.
	 */
	boolean isDelete = false;
	private ImageView arrows;
	private ListView popuList;
	private TextView notifText;
	private ImageView notifImg;
	private AdapterPopuWindows adapterPopuWindows;
	/**
	 * False shows every notification, true only those whose fav flag is "y"; it chooses which
	 * button onCreate and onResume click.
	 */
	boolean isFav = false;
	/**
	 * Cleared in onDestroy so that late network replies no longer touch the views.
	 */
	boolean isActive = true;
	/**
	 * alNotif is the list the adapter renders and is changed in place, never replaced, so the
	 * adapter keeps seeing it. alPending is filled from the database by getNotif.
	 */
	ArrayList<ObjNotif> alNotif = new ArrayList<>();
	ArrayList<ObjNotif> alPending = new ArrayList<>();
	/**
	 * Category icons indexed by notification type. Types 1 to 8 index directly, and the last slot
	 * is used for type 9 and in some spinner cases.
	 */
	int[] img = { R.drawable.job_notification_0,
			R.drawable.job_notification_1, R.drawable.job_notification_2,
			R.drawable.job_notification_3, R.drawable.job_notification_4,
			R.drawable.job_notification_5, R.drawable.job_notification_6,
			R.drawable.job_notification_7, R.drawable.job_notification_8,
			R.drawable.job_notification_0, };
	private ArrayList<ObjSpinner> objSpinners;
	/**
	 * Current category filter. Type -1 means all categories and 0 is the last spinner entry; the
	 * default ObjSpinner type is -1, so the first filtering in onCreate shows everything.
	 */
	ObjSpinner objSpinner = new ObjSpinner();
	/**
	 * waitDel is true while the edit button is in "delete" mode, meaning the row checkboxes are
	 * showing and the next press deletes the checked rows.
	 */
	boolean waitDel=false;
	boolean ischeck =false;
	/**
	 * Android instantiates activities through this no-argument constructor, so isFav starts false
	 * here.
	 */
	public ActivityNotifList() {
		this.mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int type = msg.what;
			}
		};
	}
	public ActivityNotifList(boolean isFav) {
		super();
		this.mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int type = msg.what;
			}
		};
		this.isFav = isFav;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState); 
		// Registers the activity with the application, presumably so it can later be closed along
		// with the others.
		com.valvadex.hitcc.MyApplication.getInstance().addActivity(this);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.com_notif_list);
		isActive = true;
		list = (XListView) findViewById(R.id.notifList);
		layoutDelete = (LinearLayout) findViewById(R.id.layoutDelete);
		btnDeleteCancel = (Button) findViewById(R.id.btnDeleteCancel);
		btnDeleteConfirm = (Button) findViewById(R.id.btnDeleteConfirm);
		editButton = (Button) findViewById(R.id.editBtn);

		alNotif.clear();
		db = new JobDBAdapter(this);
		db.open();
		// The database is cleaned before reading so that the first list shown comes from what
		// remains cached.
		db.pushNotifDelete("job");
		alNotif.addAll(db.getNotif());
		db.close();
		// isFav is still false on this path, so this filter removes nothing unless the flag was
		// set earlier.
		initFav();
		adapter = new AdapterNotif(this, alNotif);

		list.setAdapter(adapter);
		list.setPullLoadEnable(true);
		list.setXListViewListener(this);

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The second press of the edit button collects rows whose readyDel is 2 (checked),
				// marks them "d" and sends them to delNotifies. The first press sets readyDel to 1
				// on every row so that getView draws an unchecked checkbox.
				if(waitDel){
					ArrayList<ObjNotif> notiflst = new ArrayList<ObjNotif>();
					for(ObjNotif notif:alNotif){
						if(notif.getReadyDel()==2){
							notif.setStatus("d");
							notiflst.add(notif);
						}
					}
					editButton.setText(R.string.Edit);
					delNotifies(notiflst);
					waitDel=false;
				}else {
					if(alNotif!=null){
						for(ObjNotif notif:alNotif){
							notif.setReadyDel(1);
							adapter.notifyDataSetChanged();
							editButton.setText(R.string.delete);
						}
					}
					waitDel=true;
				}
			}
		});

		((RelativeLayout) findViewById(com.makeramen.R.id.left))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens and closes the database without reading anything, then leaves the
						// screen.
						db = new JobDBAdapter(ActivityNotifList.this);
						db.open();
						db.close();
						finish();
					}
				});

		btnAll = (Button) findViewById(R.id.notifBtnAll);
		btnFav = (Button) findViewById(R.id.notifBtnFav);
		btnAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnFav.setEnabled(true);
				btnAll.setEnabled(false);
				alNotif.clear();
				ArrayList<ObjNotif> notifs = new ArrayList<ObjNotif>();
				isFav = false;
				alNotif.clear();
				db = new JobDBAdapter(ActivityNotifList.this);
				db.open();
				notifs.addAll(db.getNotif());
				db.close();
				// Filter type 0 from these buttons shows only the empty placeholder. Type -1 shows
				// every row, and any other type keeps rows of that type, falling back to the
				// placeholder when none match.
				if(objSpinner.getType()==0){
					ObjNotif obj = new ObjNotif();
					obj.setID("NO_DATA");
					alNotif.add(obj);
				}else{
					if(objSpinner.getType()==-1)
						alNotif.addAll(notifs);
					else
						for (ObjNotif obj : notifs) {
							if (obj.getType() == objSpinner.getType())
								alNotif.add(obj);
						}
					if (alNotif.size() <= 0) {
						ObjNotif obj = new ObjNotif();
						obj.setID("NO_DATA");
						alNotif.add(obj);

					}
				}
				adapter.notifyDataSetChanged();
			}
		});

		btnFav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnFav.setEnabled(false);
				btnAll.setEnabled(true);
				isFav = true;
				alNotif.clear();
				ArrayList<ObjNotif> notifs = new ArrayList<ObjNotif>();
				db = new JobDBAdapter(ActivityNotifList.this);
				db.open();
				// Loads only favourites ("y"), then applies the same category filter as the All
				// button.
				notifs.addAll(db.getNotifByFar("y"));
				db.close();
				if(objSpinner.getType()==0){
					ObjNotif obj = new ObjNotif();
					obj.setID("NO_DATA");
					alNotif.add(obj);
				}else{
					if(objSpinner.getType()==-1)
						alNotif.addAll(notifs);
					else
						for (ObjNotif obj : notifs) {
							if (obj.getType() == objSpinner.getType())
								alNotif.add(obj);
						}
					if (alNotif.size() <= 0) {
						ObjNotif obj = new ObjNotif();
						obj.setID("NO_DATA");
						alNotif.add(obj);

					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		// Clicking the matching button fills the list for the initial mode through the same code
		// path that the user uses.
		if(!isFav){
			btnAll.performClick();
		}
		else{
			btnFav.performClick();
		}
		arrows = (ImageView) findViewById(R.id.arrows);
		objSpinners = new ArrayList<ObjSpinner>();
		String[] name = getResources().getStringArray(R.array.notifications);
		// Builds the ten category entries from the notifications string array, which must hold at
		// least ten names. Index 0 becomes type -1 (all), index 9 becomes type 0, and indices 1 to
		// 8 keep their own number.
		for (int i = 0; i < 10; i++) {
			ObjSpinner obj = new ObjSpinner();
			if(i==0)
				obj.setType(i-1);
			else
				if(i==9)
					obj.setType(0);
				else
			obj.setType(i);
			obj.setName(name[i]);
			objSpinners.add(obj);

		}
		objSpinner.setType(-1);
		objSpinner.setName(name[0]);
		spinnerlay = (RelativeLayout) findViewById(R.id.spinnerlay);
		arrows = (ImageView) findViewById(R.id.arrows);
		notifImg = (ImageView) findViewById(R.id.notifImg);
		notifText = (TextView) findViewById(R.id.notifText);
		popuList = (ListView) findViewById(R.id.popuList);
		adapterPopuWindows = new AdapterPopuWindows(this, objSpinners);
		popuList.setVisibility(View.GONE);
		popuList.setAdapter(adapterPopuWindows);
		spinnerlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popuList.getVisibility() == View.VISIBLE) {
					popuList.setVisibility(View.GONE);
					arrows.setBackgroundResource(R.drawable.down_triangle);
				}

				else {
					popuList.setVisibility(View.VISIBLE);
					arrows.setBackgroundResource(R.drawable.up_triangle);
				}
			}
		});
		popuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Unlike the buttons, picking type 0 here shows every loaded row, or the
				// placeholder when there are none. The icon follows the type: 0 uses the last
				// image, -1 uses img[0], and any other type uses img[type].
				objSpinner = objSpinners.get(position);
				ArrayList<ObjNotif> notifs = new ArrayList<ObjNotif>();
				alNotif.clear();
				db = new JobDBAdapter(ActivityNotifList.this);
				db.open();
				if (!isFav)
					notifs.addAll(db.getNotif());
				else
					notifs.addAll(db.getNotifByFar("y"));
				db.close();
				
				if (objSpinner.getType() == 0) {
					notifImg.setBackgroundResource(img[img.length-1]);
					if (notifs.size() <= 0) {
						ObjNotif obj = new ObjNotif();
						obj.setID("NO_DATA");
						alNotif.add(obj);
					}
					else{
						alNotif.addAll(notifs);
					}
					adapter.notifyDataSetChanged();
				} else {
					if(objSpinner.getType()==-1)
						alNotif.addAll(notifs);
					else
						for (ObjNotif obj : notifs) {
							if (obj.getType() == objSpinner.getType())
								alNotif.add(obj);
						}
					if (alNotif.size() <= 0) {
						ObjNotif obj = new ObjNotif();
						obj.setID("NO_DATA");
						alNotif.add(obj);

					}
					adapter.notifyDataSetChanged();
				if(objSpinner.getType()==-1)
					notifImg.setBackgroundResource(img[0]);
				else
				notifImg.setBackgroundResource(img[objSpinner.getType()]);
				}
				notifText.setText(objSpinner.getName());
				arrows.setBackgroundResource(R.drawable.down_triangle);
				popuList.setVisibility(View.GONE);
			}
		});
		// Only the "all" mode fetches from the server at start.
		if(!isFav)
			getNotif();
	}

	/**
	 * Joins the IDs with commas and drops the trailing one, so IDs A and B become "A,B". It
	 * deletes those rows locally, then posts status d with CODE_DELETE; the reply makes
	 * postCallback refetch the list.
	 */
	public void delNotifies(ArrayList<ObjNotif> notifs){
		GlobalSharedPreferences sp = new GlobalSharedPreferences(this,
				"identity");
		String username = sp.getString("username", "");
		int company = sp.getInt("company", DEFAULT_COMPANY);

		String token = sp.getString("token", "");
		StringBuffer ids = new StringBuffer();
		String notif_id = "";
		if (notifs != null) {
			for (ObjNotif notif : notifs) {
				ids.append(notif.getID() + ",");
				System.out.println("id "+notif.getID());
			}
		}
		// With no rows the buffer is empty and notif_id stays "", so the request carries an empty
		// ID.
		if (ids.length() > 1) {
			notif_id = ids.substring(0, ids.length() - 1);
		}
		// status d : delete, n : new, y : read
		String notification_update = "http://backend.example:8087/Backend/SettingManagement/notification_update.aspx?login_id="
				+ Uri.encode(username)
				+ "&company="
				+ company
				+ "&notification_id="
				+ notif_id
				+ "&status=d&access_token="
				+ Uri.encode(token)
				+ "&user_id="
				+ GlobalVariables.USER_ID;
		JobDBAdapter dbAdapter = new JobDBAdapter(this);
		dbAdapter.open();
		for (ObjNotif notif : notifs) {
			// Only rows already marked "d" by the edit button are removed from the database.
			if(notif.getStatus().equalsIgnoreCase("d"))
				dbAdapter.deleteNotif(notif);
		}
		dbAdapter.close();

		{
			HttpUtils.doPostJson(this, null, notification_update,
					null, 1, this);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen rebuilds the list from the database for the current mode. It
		// also shows the Edit label again, although waitDel keeps its value.
		alNotif.clear();
		db = new JobDBAdapter(this);
		if(!isFav){
			btnAll.performClick();
		}
		else{
			btnFav.performClick();
		}
		editButton.setText(R.string.Edit);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.isActive = false;
	}

	public void resetDeleteMarks() {
		for (ObjNotif notif : alNotif) {
			notif.setDelete(false);
		}
	}

	public void initFav() {
		if (this.isFav) {
			// The i-- re-checks the index after a removal, because remove shifts later items left.
			// For [y, n, n, y] the row at index 1 is removed, i returns to 1 and then meets the
			// former index 2.
			for (int i = 0; i < alNotif.size(); i++)
				if (!alNotif.get(i).getFav().equalsIgnoreCase("y")) {
					alNotif.remove(i);
					i--;
				}
		}
	}


	/**
	 * In delete-mark mode the background shows whether the row is marked and the colour indicator
	 * is shown. Otherwise an unread ("n") row gets the unread background and the indicator is
	 * hidden.
	 */
	public void changeBackground(View v, int position) {
		RelativeLayout rlyListItem = (RelativeLayout) v
				.findViewById(R.id.layoutListItem);
		View colorIndicator = (View) v.findViewById(R.id.view2);
		ObjNotif notif = alNotif.get(position);

		if (isDelete) {
			if (notif.getDelete()) {
				rlyListItem
						.setBackgroundResource(R.drawable.item_list_read_xml);
			} else {
				rlyListItem
						.setBackgroundResource(R.drawable.item_list_unread_xml);
			}
			colorIndicator.setVisibility(View.VISIBLE);
		} else {
			if (notif.getStatus().equalsIgnoreCase("n"))
				rlyListItem
						.setBackgroundResource(R.drawable.item_list_unread_xml);
			else
				rlyListItem
						.setBackgroundResource(R.drawable.item_list_read_xml);
			colorIndicator.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Writes the row's current status locally, deleting it when the status is "d" and updating it
	 * otherwise, then posts the same status. Request code 0 lands in the final branch of
	 * postCallback.
	 */
	public void updateStatus(ObjNotif notif) {
		GlobalSharedPreferences sp = new GlobalSharedPreferences(this,
				"identity");
		String username = sp.getString("username", "");
		int company = sp.getInt("company", DEFAULT_COMPANY);
		String token = sp.getString("token", "");
		String notif_id = notif.getID();
		String status = notif.getStatus();
		// status d : delete, n : new, y : read
		String notification_update = "http://backend.example:8087/Backend/SettingManagement/notification_update.aspx?login_id="
				+ Uri.encode(username)
				+ "&company="
				+ company
				+ "&notification_id="
				+ notif_id
				+ "&status="
				+ status
				+ "&access_token="
				+ Uri.encode(token)
				+ "&user_id="
				+ GlobalVariables.USER_ID;
		JobDBAdapter dbAdapter = new JobDBAdapter(this);
		dbAdapter.open();
		if (notif.getStatus().equalsIgnoreCase("d"))
			dbAdapter.deleteNotif(notif);
		else
			dbAdapter.updateNotifStatus(notif);
		dbAdapter.close();

		{
			HttpUtils.doPostJson(this, null, notification_update,
					null, 0, this);
		}

	}

	/**
	 * db must already exist, which onCreate and onResume ensure. The GET carries the stored login,
	 * company and token and is answered in getCallBack with CODE_GETALL.
	 */
	public void getNotif() {
		db.open();
		alPending.clear();
		alPending = db.getPending();
		db.close();
		GlobalSharedPreferences sp = new GlobalSharedPreferences(this,"identity");
		String username = sp.getString("username", "");
		int company = sp.getInt("company", DEFAULT_COMPANY);
		String token = sp.getString("token", "");
		String getNotif = "http://backend.example:8087/Backend/SettingManagement/notification_get.aspx?login_id="
				+ Uri.encode(username)
				+ "&company="
				+ company
				+ "&access_token="
				+ Uri.encode(token)
				+ "&user_id="
				+ GlobalVariables.USER_ID;
		{
			HttpUtils.doGet(this, null, getNotif, null, CODE_GETALL, this);
		}
	}

	/**
	 * Toggles a row's favourite flag between "n" and "y", swaps the star icon and saves the flag.
	 * In favourites mode, un-starring also removes the row at the position captured when the view
	 * was built.
	 */
	public class ListenerFav implements View.OnClickListener {
		ObjNotif obj;
		int position;
		Button b;

		public ListenerFav(ObjNotif _obj, int _position, Button b) {
			this.obj = _obj;
			this.position = _position;
			this.b = b;
		}

		@Override
		public void onClick(View v) {
			if (obj.getFav().equalsIgnoreCase("n")) {
				obj.setFav("y");
				b.setBackgroundResource(R.drawable.collec_selected);
			}

			else {
				obj.setFav("n");
				b.setBackgroundResource(R.drawable.collect);
				if (isFav) {
					alNotif.remove(position);
					adapter.notifyDataSetChanged();
					
				}
			}
			JobDBAdapter db2 = new JobDBAdapter(ActivityNotifList.this);
			db2.open();
			db2.updateNotifFav(obj);
			db2.close();
		}
	}

	/**
	 * Handles taps on list rows, set or cleared by getView depending on whether the placeholder is
	 * showing.
	 */
	public class ListenerItemClick implements AdapterView.OnItemClickListener {

		public ListenerItemClick() {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// the list has a header row, so positions are shifted by one
			ObjNotif notif = alNotif.get(position-1);
			popuList.setVisibility(View.GONE);
			// In delete-mark mode a tap only flips the mark. Otherwise welcome-text rows and type
			// 9 rows open the intro screen, and other rows open the details screen and turn "n"
			// into "y".
			if (isDelete) {
				notif.setDelete(!alNotif.get(position-1).getDelete());
			} else {
				if(notif.getContent().contains("Welcome to TCC Group")||notif.getType()==9){
					Intent intent = new Intent(ActivityNotifList.this,WelIntroActivity.class);
					startActivity(intent);
				}else{
				ActivityNotifDetails.setObj(notif);
				Intent intent = new Intent(ActivityNotifList.this,
						ActivityNotifDetails.class);
				startActivity(intent);
				if(notif.getStatus().equalsIgnoreCase("n")){
					notif.setStatus("y");
				}
				}
			}

			// Runs on every tap, so even an unchanged status is written to the database and posted
			// again.
			updateStatus(notif);
		}
	}

	/**
	 * Switches delete-mark mode and shows or hides the delete bar; leaving the mode clears every
	 * mark.
	 */
	public class ListenerDelete implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			isDelete = !isDelete;
			if (isDelete) {
				layoutDelete.setVisibility(View.VISIBLE);
			} else {
				layoutDelete.setVisibility(View.INVISIBLE);
			}
			if (!isDelete)
				resetDeleteMarks();
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Renders the list handed to it by reference, so changes to alNotif followed by
	 * notifyDataSetChanged show up directly.
	 */
	public class AdapterNotif extends ArrayAdapter<ObjNotif> {

		private LayoutInflater inflater;

		List<ObjNotif> listMsg = new ArrayList<ObjNotif>();
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, HH:mm");
		public AdapterNotif(Context context, List<ObjNotif> list) {
			super(list);
			inflater = LayoutInflater.from(context);
			listMsg = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call, so no state carries over from a recycled
			// view.
			convertView = inflater.inflate(R.layout.com_notif_item, null);
			final ObjNotif obj = listMsg.get(position);
			ImageView img = (ImageView) convertView
					.findViewById(R.id.notifItemTexImg);
			TextView textContent = (TextView) convertView
					.findViewById(R.id.notifItemTextContent);
			TextView textTime = (TextView) convertView
					.findViewById(R.id.notifItemTextTime);
			Button btnFav = (Button) convertView
					.findViewById(R.id.notifItemBtnFav);
			// checkbox and btnOpen look up the same view ID and so point to the same button.
			final Button checkbox = (Button) convertView
					.findViewById(R.id.notifItemBtnOpen);
			final Button btnOpen = (Button)convertView.findViewById(R.id.notifItemBtnOpen);
			LinearLayout lv_nodata = (LinearLayout) convertView.findViewById(R.id.lv_nodata);
			View v1 = convertView.findViewById(R.id.view1);
			View v2 = convertView.findViewById(R.id.view2);
			Button notifItemBtnFav = (Button)convertView.findViewById(R.id.notifItemBtnFav);
			Button notifItemBtnOpen = (Button)convertView.findViewById(R.id.notifItemBtnOpen);
			LinearLayout linearLayout1 = (LinearLayout)convertView.findViewById(R.id.linearLayout1);
			// For the placeholder, most of the row is hidden and item clicks on the whole list are
			// switched off. Any real row rendered afterwards switches them back on.
			if (obj.getID().equalsIgnoreCase("NO_DATA")) {
				list.setOnItemClickListener(null);
				lv_nodata.setVisibility(View.VISIBLE);
				notifItemBtnFav.setVisibility(View.GONE);
				v1.setVisibility(View.GONE);
				v2.setVisibility(View.GONE);
				notifItemBtnOpen.setVisibility(View.GONE);
				linearLayout1.setVisibility(View.GONE);
				btnOpen.setVisibility(View.GONE);
				btnFav.setVisibility(View.GONE);
				img.setVisibility(View.GONE);
				textContent.setVisibility(View.GONE);
			} else {
				list.setOnItemClickListener(new ListenerItemClick());
				
				// Type 9 uses the last icon, and any other type indexes img directly, so it must
				// lie between 0 and 9.
				if(obj.getType()!=9)
					img.setBackgroundResource(ActivityNotifList.this.img[obj.getType()]);
				else
					img.setBackgroundResource(ActivityNotifList.this.img[ActivityNotifList.this.img.length-1]);
				textContent.setText(obj.getContent());
				 // The stored epoch milliseconds are shown in the "dd MMM, HH:mm" form, for
				 // example "05 Mar, 14:07".
				 textTime.setText(sdf.format(new Date(obj.getTime())));
				btnFav.setOnClickListener(new ListenerFav(obj, position, btnFav));

				// A null or "n" flag shows the empty star, and any other value shows the selected
				// one.
				if (obj.getFav() != null)
					if (!obj.getFav().equalsIgnoreCase("n"))
						btnFav.setBackgroundResource(R.drawable.collec_selected);
					else {
						btnFav.setBackgroundResource(R.drawable.collect);
					}
				else {
						btnFav.setBackgroundResource(R.drawable.collect);
					}
				

				// in edit mode the open button becomes a delete checkbox
				if (obj.getReadyDel() == 1) {
					btnFav.setVisibility(View.INVISIBLE);
					checkbox.setBackgroundResource(R.drawable.file_checkoff);
					checkbox.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							if(obj.getReadyDel()==2){
								checkbox.setBackgroundResource(R.drawable.file_checkoff);
								obj.setReadyDel(1);
								ischeck = false;
							}else{
								checkbox.setBackgroundResource(R.drawable.file_checkon);
								obj.setReadyDel(2);
								ischeck = true;
							}
						}
					});
				}
			}				
			return convertView;
		}

		@Override
		public int getCount() {

			return listMsg.size();
		}

	}


	/**
	 * Sorts by time in descending order, so 200 comes before 100 and the newest rows lead.
	 */
	public class CustomComparator implements Comparator<ObjNotif> {
		@Override
		public int compare(ObjNotif obj1, ObjNotif obj2) {

			if (obj1.getTime() > obj2.getTime()) {
				return -1;
			} else if (obj1.getTime() < obj2.getTime()) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Handles the list fetch. A null or empty reply shows a connection error. Parsing happens only
	 * while the screen is active and not in favourites mode, and the refresh spinner stops in
	 * every non-empty case.
	 */
	@Override
	public void getCallBack(int requestCode, String jsonInfomation) {
		if (jsonInfomation != null && !jsonInfomation.equals("")) {
			if (this.isActive) {
				if (!jsonInfomation.isEmpty() && !jsonInfomation.equals("[]")&&!isFav) {
		    	    JobDBAdapter db = new JobDBAdapter(ActivityNotifList.this);
		    	    db.open();
		    	    try {
		    			ObjNotif obj = new ObjNotif();
		    			ArrayList<ObjNotif> res = new ArrayList<ObjNotif>();
		    			JSONObject struct = new JSONObject(jsonInfomation);
		    			String status = struct.getString("status");
		    			if (status.equalsIgnoreCase("OK")) {
		    				JSONArray jArray = struct.getJSONArray("notification_logs");
		    				alNotif.clear();
		    				SimpleDateFormat sdfc = new SimpleDateFormat(
		    						"yyyy-MM-dd'T'HH:mm:ss");
		    				// An empty array means nothing remains on the server, so the whole
		    				// local cache is cleared.
		    				int length = jArray == null ? 0 : jArray.length();
		    				if(length==0){
		    					db.deleteAllNotif();
		    				}
		    				for (int i = 0; i < length; i++) {
		    					JSONObject jObject = jArray.getJSONObject(i);
		    					// Entries not marked "d" are inserted, or have their favourite
		    					// flag refreshed when they already exist, and "d" entries are
		    					// deleted locally. res is re-read from the database after each
		    					// kept entry, so it ends up holding the whole cached list.
		    					if (!jObject.getString("status").equalsIgnoreCase("d")
		    							){
		    						{
									obj = new ObjNotif();
									obj.setID(jObject
											.getString("notification_id"));
									obj.setContent(jObject
											.getString("notification_content"));
									obj.setStatus(jObject.getString("status"));
				        			// date_created uses the yyyy-MM-dd'T'HH:mm:ss form and is
				        			// stored as epoch milliseconds.
				        			obj.setTime(sdfc.parse(jObject.getString("date_created")).getTime());
				        			// A JSON null type becomes 9, which the rest of the screen
				        			// treats as the welcome kind.
				        			if(jObject.get("notification_type").equals(null)){
				        				obj.setType(9);
				        			}else{
									obj.setType(jObject
											.getInt("notification_type"));
									}
									if (db.isHasFav(obj.getID())) {
										db.updateFav(obj);
									} else {
										obj.setFav("n");
										db.insertNotif(obj);
									}
		    						}
		    					res = db.getNotif();
								} else {
									obj = new ObjNotif();
									obj.setID(jObject.getString("notification_id"));
									db.deleteNotif(obj);
								}
							}
		    				if(jArray.length()<=0){
								obj = new ObjNotif();
								obj.setID("NO_DATA");
								res.add(obj);
							}
		    				alNotif.addAll(res);
		    				// After sorting, the filter resets to the first spinner entry (all
		    				// categories) with the default title.
		    				if(!alNotif.isEmpty()){
		    					Collections.sort(alNotif,
		    						new CustomComparator());
		    				objSpinner = objSpinners.get(0);
		    				notifImg.setBackgroundResource(img[0]);
		    				notifText.setText(getString(R.string.notification));
		    				adapter.notifyDataSetChanged();
		    				}
		    			} else if (status.equalsIgnoreCase("FAIL")) {
		    				String description = struct.getString("description");
		    				if (description
		    						.equalsIgnoreCase("Your token is wrong!")) {
		    					// This exact description ends the session; any other failure text
		    					// is shown as a toast.
		    					tokenWrong(description);
		    				} else {
		    					Toast.makeText(ActivityNotifList.this, description, Toast.LENGTH_SHORT)
		    							.show();
		    				}
		    			}
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    			Toast.makeText(ActivityNotifList.this, R.string.dialogErrorInvalidData, Toast.LENGTH_SHORT).show();
		    		}
		    	    db.close();
		        }
			}
			onLoad();
		} else {
			Toast.makeText(ActivityNotifList.this, getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Clears the stored token, type and password, resets login globals, disconnects the chat
	 * connection, deletes the local user and friends, then opens login and closes every registered
	 * activity.
	 */
	protected void tokenWrong(String err) {
    	MyToast.showToast(this, this.getResources().getString(R.string.token_error));
		getSharedPreferences("identity",Context.MODE_PRIVATE).edit().putString("token", "").putString("type", "").putString("company_user_pwd", "").commit();
		GlobalVariables.IS_RUNNING=false;
		GlobalVariables.LOGIN_USER_PWD=null;
		XmppConnectionManager.getInstance().disconnect();
		GlobalVariables.LOGIN_USER_PWD="";
		DBAdapter db = new DBAdapter(this);
		db.open();
		db.deleteUser();
		db.friendsDeleteAllByLoginId();
		 startActivity(new Intent(this,LoginActivity.class));
		    ActivityManager.finishAll();
    }


	/**
	 * After a delete the list is fetched again. A read update needs nothing, and any other code
	 * clears pending records once the reply contains "Updated".
	 */
	@Override
	public void postCallback(int requestCode, String jsonInfomation) {
		if (jsonInfomation != null && !jsonInfomation.equals("")) {
			
			if(this.isActive)
			{
				if(requestCode ==  this.CODE_DELETE)
					getNotif();
				else if(requestCode == this.CODE_UPDATE_READ)
				{
					// nothing to do after a read-status update
				}
				else{
					if(jsonInfomation.contains("Updated")){
						db.open();
						db.deleteAllPending();
						db.close();
					}
				}
			}
		} else {
			Toast.makeText(ActivityNotifList.this, getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
		}
	}
    
    @Override
    public void onRefresh() {
    	getNotif();
    }

    /**
     * Ends both the refresh and load-more indicators once a fetch reply arrives.
     */
    private void onLoad() {
        list.stopRefresh();
        list.stopLoadMore();
    }


	@Override
	public void onLoadMore() {}

	/**
	 * Draws the category dropdown rows. Type -1 uses the last icon and every other type uses
	 * img[type].
	 */
	class AdapterPopuWindows extends ArrayAdapter<ObjSpinner> {
		ArrayList<ObjSpinner> objSpinner = new ArrayList<ObjSpinner>();
		private LayoutInflater inflater;

		public AdapterPopuWindows(Context context, ArrayList<ObjSpinner> objSps) {
			super(objSps);
			inflater = LayoutInflater.from(context);
			this.objSpinner = objSps;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = inflater.inflate(R.layout.com_notif_spinner_item,
					null);
			final ObjSpinner obs = objSpinner.get(position);
			ImageView imgSpinner = (ImageView) convertView
					.findViewById(R.id.spinner_img);
			TextView txt = (TextView) convertView.findViewById(R.id.spinner_txt);
			
			if(obs.getType()!=-1)
				imgSpinner.setBackgroundResource(img[obs.getType()]);
			else
				imgSpinner.setBackgroundResource(img[img.length-1]);
			txt.setText(obs.getName());
			return convertView;
		}

		@Override
		public int getCount() {
			return objSpinner.size();
		}

		@Override
		public ObjSpinner getItem(int i) {
			return objSpinner.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		
	}
	/**
	 * One dropdown entry: a category type, -1 meaning all, and its display name.
	 */
	public class ObjSpinner {

		int type = -1;
		String name;

		public ObjSpinner() {

		}

		public int getType() {
			return this.type;
		}

		public void setType(int t) {
			this.type = t;
		}

		public String getName() {
			return this.name;
		}

		public void setName(String t) {
			this.name = t;
		}
	}

}
