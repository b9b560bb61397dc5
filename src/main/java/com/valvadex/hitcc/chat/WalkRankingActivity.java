/*
 * Shows a paged walking-step ranking topped by the user's own header row. On creation it reads
 * today's stored step count for the user and uploads it; when the upload succeeds, it fetches
 * ranking page 1. A footer pull fetches the next page, and a header pull repeats the
 * upload-then-fetch chain. While the activity is started it binds StepService and polls it through
 * Messengers: each what-1 reply updates CURRENT_SETP and schedules a what-2 message 500 ms later,
 * which asks again, until onStop unbinds. A page-1 ranking reply above the local count raises the
 * stored and detector counts.
 */
package com.valvadex.hitcc.chat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.adapter.WalkRankingAdapter;
import com.valvadex.hitcc.model.ObjUser;
import com.valvadex.hitcc.model.RankModel;
import com.valvadex.hitcc.model.StepData;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.service.StepDcretor;
import com.valvadex.hitcc.service.StepService;
import com.valvadex.hitcc.util.DbUtils;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.view.PullToRefreshView;
import com.hitcc.tcchr.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 步行排行榜
 */
public class WalkRankingActivity extends BaseActivity
		implements Handler.Callback, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, HttpUtils.HttpCallBack {

	private ListView listView;
	private PullToRefreshView mPullToRefreshView;
	private View headView;

	private WalkRankingAdapter mAdapter;

	private Messenger messenger;
	/**
	 * Delay in milliseconds between one step reply and the next poll request.
	 */
	private long TIME_INTERVAL = 500;
	/**
	 * Given to the service as replyTo; its Handler delivers replies to this activity's
	 * handleMessage.
	 */
	private Messenger mGetReplyMessenger = new Messenger(new Handler(this));

	/**
	 * Static, so it keeps its value across instances; set from the stored row in initView and from
	 * each poll reply, and read when uploading.
	 */
	public static int CURRENT_SETP;// 系统目前总的已经走的步数
	public static final int CODE_UPLOAD = 1;
	public static final int CODE_GET_MOVEMENT = 3;
	/**
	 * Today's date as yyyy-MM-dd, used as the key for stored step rows.
	 */
	private static String CURRENTDATE = "";// 当前日期
	private GlobalSharedPreferences mPref;

	private TextView text_step;
	private TextView tv_top_ranking;
	private TextView tv_name;
	private ImageView ivHead;

	private DBAdapter db;

	/**
	 * On connect, sends one what-0 request with replyTo set, which starts the polling loop in
	 * handleMessage.
	 */
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				messenger = new Messenger(service);
				Message msg = Message.obtain(null, 0);
				msg.replyTo = mGetReplyMessenger;
				messenger.send(msg);

			} catch (RemoteException e) {

				e.printStackTrace();
			}
		}
	};
	private Handler delayHandler;
	/**
	 * Set true on the first step reply; nothing else in this class reads it.
	 */
	private boolean isCurrentetp = false;
	/**
	 * Pages are numbered from 1; page 1 replaces the list and later pages append.
	 */
	private int page_index = 1;
	private int page_size = 10;
	private List<RankModel> data = new ArrayList<RankModel>();

	private RankModel mModel;
	private String loginId = "";
	private ObjUser user;

	@Override
	public boolean handleMessage(Message msg) {
		// A what-1 message is a step reply from the service, and a what-2 message is the delayed
		// self-message that sends the next request.
		switch (msg.what) {
		case 1:

			if (!isCurrentetp) {
				isCurrentetp = true;
			}
			CURRENT_SETP = msg.getData().getInt("step");
			// messenger is null after onStop, so a reply arriving after unbinding schedules no
			// further poll.
			if (messenger != null) delayHandler.sendEmptyMessageDelayed(2, TIME_INTERVAL);
			break;
		case 2:
			try {
				// onStop removes pending what-2 messages before it sets messenger to null.
				Message msg1 = Message.obtain(null, 0);
				msg1.replyTo = mGetReplyMessenger;
				messenger.send(msg1);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		}
		return false;
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pull_refresh_listview);
		setTitle(R.string.walk_ranking);
		initView();

	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listview);
		listView.setBackgroundColor(Color.WHITE);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefreshview);
		headView = View.inflate(this, R.layout.item_walk_ranking_head, null);
		text_step = (TextView) headView.findViewById(R.id.tv_temp_num);
		tv_top_ranking = (TextView) headView.findViewById(R.id.tv_top_ranking);
		ivHead = (ImageView) headView.findViewById(R.id.iv_head);
		tv_name = (TextView) headView.findViewById(R.id.tv_name);
		listView.addHeaderView(headView);
		mAdapter = new WalkRankingAdapter(this);
		listView.setAdapter(mAdapter);
		mPullToRefreshView.setEnablePullTorefresh(true);
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);

		tv_top_ranking.setText("");
		db = new DBAdapter(this);
		db.open();
		if (db != null) {
			user = db.userGet(GlobalVariables.LOGIN_ID);
			if(user == null){
				user = new ObjUser();
			}
			tv_name.setText(user.getNickName());
			String imgUrl = user.getImgUrl();
			// Paths starting "/uploads" are relative to the server and get the backend prefix, so
			// "/uploads/a.jpg" becomes the prefix plus "/uploads/a.jpg"; other non-empty paths are
			// loaded as local files. The length check keeps subSequence from failing on shorter
			// strings.
			if (imgUrl != null && imgUrl.length() >= 8 && imgUrl.subSequence(0, 8).equals("/uploads")) {
				ImageLoader.getInstance().displayImage("http://backend.example:8087/App_Backend" + user.getImgUrl(),
						ivHead, GlobalFunctions.options5);
			} else {
				if (!IsNullUtils.isNull(user.getImgUrl())) {
					ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(user.getImgUrl()),
							ivHead, GlobalFunctions.options5);
				}
			}
		}
		CURRENTDATE = getTodayDate();
		mPref = new GlobalSharedPreferences(this, "identity");
		// This lookup uses the "username" preference as the login id, while saving a ranking count
		// uses GlobalVariables.LOGIN_ID.
		loginId = mPref.getString("username", "");
		StepData step = DbUtils.getInstance(WalkRankingActivity.this).getQueryByWhere(CURRENTDATE, loginId);

		// With no row, the count starts at 0; a row with an empty step string leaves CURRENT_SETP
		// at its previous static value.
		if (step == null) {
			CURRENT_SETP = 0;
			text_step.setText("0");
		} else if (!TextUtils.isEmpty(step.getStep())) {
			CURRENT_SETP = Integer.parseInt(step.getStep());
			text_step.setText(CURRENT_SETP + "");
		}
		StepDcretor.CURRENT_SETP = CURRENT_SETP; // the counter goes on from this user's count today, not the last user's

		delayHandler = new Handler(this);
		mModel = new RankModel();
		page_index = 1;
		// Uploads first; the upload's success reply triggers the page-1 ranking fetch.
		uploadMovementsteps();
	}

	/**
	 * 绑定到计数服务
	 */
	@Override
	protected void onStart() {
		super.onStart();
		setupService();
	}

	/**
	 *开启计数服务
	 */
	private void setupService() {
		Intent intent = new Intent(this, StepService.class);
		// Binding also starts the service, so it keeps running after onStop unbinds it.
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
		startService(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/** unbinds what onStart bound and ends the polling; the next onStart binds and polls again */
	@Override
	protected void onStop() {
		super.onStop();
		delayHandler.removeMessages(2);
		unbindService(conn);
		messenger = null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 上拉刷新 查找数据分页
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The page is incremented before the request; a failure or refusal rolls it back.
		page_index++;
		getMovementRanking();

	}

	// 下拉刷新 查找数据分页
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets to page 1 and re-uploads, so the ranking reflects the current local count.
		page_index = 1;
		uploadMovementsteps();

	}

	/**
	 * 上传步数
	 */
	private void uploadMovementsteps() {
		try {
			JSONObject movement = new JSONObject();
			// Sends the value CURRENT_SETP holds at the moment of the call.
			movement.put("step_count", CURRENT_SETP);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("login_id", GlobalVariables.LOGIN_ID);
			params.put("access_token", GlobalVariables.LOGIN_TOKEN);
			params.put("user_id", GlobalVariables.USER_ID);
			params.put("movement", movement.toString());

			HttpUtils.doPost(this, null, "http://backend.example:8087/App_Backend/MovementManagement/upload_movementsteps.aspx?",
					params, CODE_UPLOAD, this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取步行排行榜
	 */
	private void getMovementRanking() {
		try {
			JSONObject requestrank = new JSONObject();
			requestrank.put("page_index", page_index);
			requestrank.put("page_size", page_size);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("login_id", GlobalVariables.LOGIN_ID);
			params.put("access_token", GlobalVariables.LOGIN_TOKEN);
			params.put("user_id", GlobalVariables.USER_ID);
			params.put("requestrank", requestrank.toString());

			HttpUtils.doPost(this, null, "http://backend.example:8087/App_Backend/MovementManagement/get_movement_ranking.aspx?",
					params, CODE_GET_MOVEMENT, this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取当前日期
	 */
	private String getTodayDate() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	@Override
	public void onSuccess(int requestCode, String result) {
		try {
			JSONObject objectRoot = new JSONObject(result);
			if (objectRoot.has("status") && objectRoot.getString("status").equalsIgnoreCase("OK")) {
				if (objectRoot.getString("status").equalsIgnoreCase("OK")) {

					if (requestCode == CODE_UPLOAD) {
						getMovementRanking();
					} else if (requestCode == CODE_GET_MOVEMENT) {
						Gson gson = new Gson();
						data = gson.fromJson(objectRoot.get("rank_list").toString(),
								new TypeToken<List<RankModel>>() {
								}.getType());
						mModel = gson.fromJson(
								objectRoot.get("person_rank").toString(), RankModel.class);
						int step_count = mModel.getStep_count();
						// Page 1 replaces the adapter data and refreshes the header row; later
						// pages append without touching the header.
						if (page_index == 1) {
							// When the server count is higher, say local 1200 and server 1500,
							// "1500" is stored for today and StepDcretor.CURRENT_SETP becomes
							// 1500. This class's own CURRENT_SETP changes only with the next poll
							// reply.
							if (CURRENT_SETP < step_count) {
								StepData data2 = new StepData();
								data2.setToday(CURRENTDATE);
								data2.setStep(step_count + "");
								data2.setLogin_id(GlobalVariables.LOGIN_ID);
								DbUtils.getInstance(this).saveOrUpdate(data2);
								StepDcretor.CURRENT_SETP = step_count;
							}
							mAdapter.setData(data);
							mPullToRefreshView.onHeaderRefreshComplete();
							text_step.setText(step_count + "");
							String noun = getResources().getString(R.string.noun);
							// R.string.noun is a format string filled with the user's rank number.
							String mNoun = String.format(noun, mModel.getRank_no());
							tv_top_ranking.setText(mNoun);
						} else {
							mAdapter.addData(data);
							mPullToRefreshView.onFooterRefreshComplete();
						}

						// With total_count 25 and page size 10, the adapter holds 25 rows after
						// page 3, so load-more is turned off; the header view is not part of the
						// adapter's count.
						if(mAdapter.getCount() >= objectRoot.getInt("total_count")){
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
						}else{
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
						}
					}

				}

			} else {
				if (objectRoot.has("description")) {
					MyToast.showToast(context, objectRoot.getString("description"));
				} else {
					MyToast.showToast(context, result);
				}
				if (requestCode == CODE_GET_MOVEMENT && page_index > 1) page_index--; // a refused or failed pull ends; its page is asked for again
				mPullToRefreshView.onHeaderRefreshComplete();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onFailure(int requestCode, int errCode, String errMsg) {
		MyToast.showToast(this, errMsg);
		if (requestCode == CODE_GET_MOVEMENT && page_index > 1) page_index--; // a refused or failed pull ends; its page is asked for again
		mPullToRefreshView.onHeaderRefreshComplete();

	}

}
