/*
 * Loads the detail lines of the job order passed in the intent, 10 per page, with GET requests,
 * and lets JobOrderDetailAdapter hold the operator's edits. The title bar's right button sends all
 * loaded lines back in one JSON POST. url() builds every path, picking the API family from
 * GlobalVariables.TCC_MODE. GET replies arrive in getCallBack and the POST reply in postCallback.
 * Both first pass through ok(), which shows the server message and stops on any non-200 status.
 */
package com.valvadex.hitcc.jms;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.jms.JobOrderDetailAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.model.OrderDetailModel;
import com.valvadex.hitcc.model.OrderModel;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.view.PullToRefreshView;
import com.hitcc.tcchr.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The detail lines of one job order (extra "OrderModel"), where the operator fills in the confirmed
 * staff count (and, outside mode 3, the confirm percentage) of each line; Confirm sends all lines
 * (GetConfirmOrderDetails / UpdateConfirmOrderDetails) and answers RESULT_OK.
 */
public class JobOrderDetailActivity extends BaseActivity implements GetCallBack, InterfaceJSONPost,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/**
	 * LOAD and CONFIRM are the request codes; PAGE_SIZE is also the line count that keeps pull-up
	 * enabled.
	 */
	private static final int LOAD = 1, CONFIRM = 2, PAGE_SIZE = 10;
	private final Gson gson = new Gson();
	private JobOrderDetailAdapter mAdapter;
	private PullToRefreshView mPullToRefreshView;
	private OrderModel order;
	/**
	 * loadingPage is the page in flight; pageIndex takes its value only when a reply parses, so a
	 * failed load-more retries the same page.
	 */
	private int pageIndex, loadingPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pull_refresh_listview);
		setTitle(R.string.confirm_job_order);
		setRightVisible();
		setRightResource(R.string.confirm, "");
		// The caller must put the order under this key; without it, load() fails when it reads the
		// order id.
		order = (OrderModel) getIntent().getSerializableExtra("OrderModel");
		mAdapter = new JobOrderDetailAdapter(this, new ArrayList<OrderDetailModel>());
		((ListView) findViewById(R.id.listview)).setAdapter(mAdapter);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefreshview);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		load(0);
	}

	private String url(String path) {
		// Mode 3 selects the job_mp/ paths, and any other mode selects job/.
		return "http://api.example:8087/HiTCC_WebApi/api/" + (GlobalVariables.TCC_MODE == 3 ? "job_mp/" : "job/") + path;
	}

	private void load(int page) {
		loadingPage = page;
		HashMap<String, String> map = new HashMap<>();
		map.put("job_order_id", order.getJob_order_id());
		// The query values are strings; page 0 is the first page.
		map.put("page_index", page + "");
		map.put("page_size", PAGE_SIZE + "");
		HttpUtils.doGet(this, getString(R.string.loading), url("GetConfirmOrderDetails?"), map, LOAD, this);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		load(0);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		load(pageIndex + 1);
	}

	@Override
	public void onRightClick(View v) {
		// Every line the adapter holds is sent, wrapped as {"order_list": [...]}; lines on pages
		// not yet loaded are not included.
		HttpUtils.doPostJson(this, getString(R.string.loading), url("UpdateConfirmOrderDetails"), "{\"order_list\":" + gson.toJson(mAdapter.getObjects()) + "}", CONFIRM, this);
	}

	@Override
	public void getCallBack(int requestCode, String result) {
		// Both pull spinners are ended first, whichever pull started the load, and also when the
		// reply is an error.
		mPullToRefreshView.onHeaderRefreshComplete();
		mPullToRefreshView.onFooterRefreshComplete();
		if (ok(result) == null) return;
		try {
			// The lines are read from data.order_list; a missing key throws and is reported as
			// connect_fail.
			List<OrderDetailModel> list = gson.fromJson(new JSONObject(result).getJSONObject("data").get("order_list").toString(),
					new TypeToken<List<OrderDetailModel>>() {
					}.getType());
			pageIndex = loadingPage;
			// A header refresh (page 0) goes to setobjects, and a footer load goes to addItem.
			if (pageIndex == 0) mAdapter.setobjects(list, true);
			else mAdapter.addItem(list);
			// A full page of 10 lines keeps pull-up enabled because more may exist, while 7 lines
			// turns it off; a last page of exactly 10 costs one more request that returns nothing.
			mPullToRefreshView.setEnablePullLoadMoreDataStatus(list.size() >= PAGE_SIZE);
			if (mAdapter.getCount() == 0) MyToast.showToast(getString(R.string.jms_no_data));
		} catch (Exception e) {
			e.printStackTrace();
			MyToast.showToast(getString(R.string.connect_fail));
		}
	}

	@Override
	public void postCallback(int requestCode, String result) {
		if (ok(result) == null) return;
		MyToast.showToast(getString(R.string.updatesuccess));
		// RESULT_OK tells the caller the confirmed counts were saved.
		setResult(RESULT_OK);
		finish();
	}

	/** the reply when its status is 200 (or absent), otherwise null after showing its message */
	private JSONObject ok(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			if (!obj.has("status") || obj.getInt("status") == 200) return obj;
			MyToast.showToast(obj.optString("message", result));
		} catch (Exception e) {
			MyToast.showToast(getString(R.string.connect_fail));
		}
		return null;
	}
}
