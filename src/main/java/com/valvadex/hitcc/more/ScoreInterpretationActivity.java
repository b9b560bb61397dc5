/*
 * Shows the user's total points in a list header and a paged list of reward details below it, with
 * pull-down refresh and pull-up load-more. A refresh resets pageIndex to 0 and requests the total;
 * the reply to that request then requests the details page, so the two calls always run in that
 * order. Each details reply replaces mDatas with just that page: page 0 rebuilds the adapter and
 * later pages are appended. Load-more is enabled only when a full page of 10 comes back, and an
 * error undoes the page step.
 */
package com.valvadex.hitcc.more;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.SourceDetailsAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.model.RewardModel;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.view.PullToRefreshView;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

// 获取积分信息
public class ScoreInterpretationActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
		View.OnClickListener, GetCallBack {

	private LinearLayout lvNodata;
	private PullToRefreshView mPullToRefreshView;
	private ListView listView;
	private SourceDetailsAdapter mAdapter;
	/**
	 * Holds only the most recently received page; the adapter keeps the accumulated rows.
	 */
	private List<RewardModel> mDatas;
	private View headView;
	private TextView tvPoints;
	private TextView tvPointsSource;
	private Gson gson;

	/**
	 * Zero-based page number sent to the server; raised before a load-more request and lowered
	 * again if that request fails.
	 */
	private int pageIndex = 0;
	private static final int pageSize = 10;

	/**
	 * Action codes that getCallBack switches on to tell the total reply from the list reply.
	 */
	private static final int  getUserRewardTatalCode = 1;
	private static final int  UserRewardQueryCode = 2;
	private String total_reward;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pull_refresh_listview);
	
		setTitle(R.string.points);// 页面标题
		initView();

	}

	/**
	 * 控件实例化
	 */
	private void initView() {
		listView = (ListView) findViewById(R.id.listview);
		listView.setBackgroundColor(Color.WHITE);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefreshview);
		mPullToRefreshView.setBackgroundColor(Color.WHITE);

		headView = View.inflate(this, R.layout.item_score_interpre_head, null);
		tvPoints = (TextView) headView.findViewById(R.id.tv_points);// 显示积分的值
		tvPointsSource = (TextView) headView.findViewById(R.id.tv_points_source);// 积分来源
		headView.findViewById(R.id.lin_score_top).setOnClickListener(this);
		lvNodata = (LinearLayout) headView.findViewById(R.id.lv_nodata);
		lvNodata.setVisibility(View.GONE);
		listView.addHeaderView(headView);

		mDatas = new ArrayList<RewardModel>();
		mAdapter = new SourceDetailsAdapter(this, mDatas);
		listView.setAdapter(mAdapter);
		gson = new Gson();

		mPullToRefreshView.setEnablePullTorefresh(true);
		// Load-more stays off until a reply brings back a full page.
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);

		setView();
	}

	/**
	 * 从网络获取数据，并更新UI
	 */
	private void setView() {
		// The first load reuses the pull-down path, so it also starts at page 0 with the total.
		onHeaderRefresh(mPullToRefreshView);

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Incremented before the request, so finishRefreshOnError can step it back on failure.
		pageIndex++;
		//获取数据
	getUserRewardQuery();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// Resetting to 0 makes setListView treat the next list reply as a fresh list rather than
		// an append.
		pageIndex = 0;//页码

		getUserRewardTatal();
	}

	/**
	 * 获取积分总数
	 */
	private  void getUserRewardTatal(){
		HttpUtils.doGet(this,"http://api.example:8087/HiTCC_WebApi/api/GetTotalReward",getUserRewardTatalCode,this,
				getResources().getString(R.string.loading));
	}

	/**
	 * 获取积分列表
	 */
	private  void getUserRewardQuery(){
		HashMap<String,String> params=new HashMap<String, String>();
		// For the third page the params are pageIndex "2" and pageSize "10".
		params.put("pageIndex",""+ pageIndex);
		params.put("pageSize",pageSize+"");
		HttpUtils.doGet(this,getResources().getString(R.string.loading),"http://api.example:8087/HiTCC_WebApi/api/GetUserRewardDetails",params,
				UserRewardQueryCode,this);
	}

	/**
	 * 添加内容到listview
	 */
	private void setListView() {
		// Zero rows shows the no-data view; for example 10 rows enable load-more and 7 rows
		// disable it, since a short page is taken to be the last one.
		int size = mDatas == null ? 0 : mDatas.size();

		// 缺省页面显示
		if (size < 1) {
			lvNodata.setVisibility(View.VISIBLE);
		} else {
			lvNodata.setVisibility(View.GONE);
		}

		// 是否可用上拉加载更多
		if (size < pageSize) {
			mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		} else {
			mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
		}

		// 是否需要清空原数据
		if (pageIndex == 0) {
			// A new adapter drops the earlier rows; mDatas already points at the new page's list.
			mAdapter = new SourceDetailsAdapter(this, mDatas);
			listView.setAdapter(mAdapter);
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.setEnablePullTorefresh(true);
		} else {
			// Appends this page's rows to those the adapter already holds.
			mAdapter.addObjects(mDatas);
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	/**
	 * 请求失败时结束刷新状态
	 */
	private void finishRefreshOnError() {
		// pageIndex above 0 means a load-more was in flight, so stepping it back makes the next
		// pull ask for the same page again; e.g. a failed page 3 request returns pageIndex to 2.
		if (pageIndex > 0) {
			pageIndex--;
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			mPullToRefreshView.onHeaderRefreshComplete();
		}
	}

	@Override
	public void getCallBack(int action, String result) {

			JSONObject reaslut = null;
			try {
				reaslut = new JSONObject(result);

				// Replies without a "status" key skip this check and go straight to the switch.
				if (reaslut.has("status")) {
					// getInt throws when status is not numeric; the catch below then shows the raw
					// reply.
					if (reaslut.getInt("status") != 200) {
						Log.e("result", result);// 日志
						if (reaslut.has("message")) {
							MyToast.showToast(reaslut.getString("message"));
						} else {
							MyToast.showToast(result);
						}
						finishRefreshOnError();
						return;
					}
				}
				switch (action){

					case  getUserRewardTatalCode:
						// The total is read from data.total_reward, and only a successful total
						// goes on to request the list.
						total_reward = reaslut.getJSONObject("data").getString("total_reward");//获取
						tvPoints.setText(total_reward);
						getUserRewardQuery();
						break;
					case UserRewardQueryCode:
						// The reward_list array is turned back into a string so Gson can map it to
						// RewardModel objects.
						String reward_list = reaslut.getJSONObject("data").
								get("reward_list")
								.toString();// 获取reward_list的json数组
						mDatas = gson.fromJson(reward_list,
								new TypeToken<List<RewardModel>>() {
								}.getType());
						setListView();

						break;
				}
			}catch (Exception e){
				e.printStackTrace();
				MyToast.showToast(String.valueOf(result));
				finishRefreshOnError();
			}

	}
}
