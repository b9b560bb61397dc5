/*
 * Shows a pull-to-refresh summary of available jobs; tapping a row that has orders opens the job
 * list for it. The summary is requested on every onResume and on each header pull, both through
 * getJobSummaryList, and the reply comes to onSuccess. onSuccess refills the shared data list, or
 * replaces it with a NO_DATA placeholder that carries a message, and the adapter redraws from that
 * list. Row selection state is held in the adapter and toggled by item taps.
 */
package com.valvadex.hitcc.job.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.job.home.adapter.AvailableJobSumaryAdapter;
import com.valvadex.hitcc.job.home.bean.AvailableJobSumaryBean;
import com.valvadex.hitcc.job.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.HttpResponseStatus;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailableJobSummaryListActivity extends BaseActivity implements HttpUtils.HttpCallBack {

	GlobalFunctions functions = new GlobalFunctions();
	GlobalVariables vars = new GlobalVariables();
	private PullToRefreshListView pullToRefreshListView;
	AvailableJobSumaryAdapter adapterJOb;
	int page = 0;
	boolean hasShowDialog = true;
	GlobalSharedPreferences mPrefID;
	List<AvailableJobSumaryBean> data = new ArrayList<AvailableJobSumaryBean>();;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        com.valvadex.hitcc.MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_available_job_sumary_list);
		initView();
		setTitle(getResources().getString(R.string.titleAvailableJob));
	}

	private void initView() {
		mPrefID = new GlobalSharedPreferences(
				AvailableJobSummaryListActivity.this, "identity");
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.jobSummaryList);
		// Only pull-from-start is enabled. The footer labels below are set, but this mode offers
		// no footer pull.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
				getString(R.string.pull_to_refresh_pull_label));
		pullToRefreshListView
				.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel(
						getString(R.string.pull_to_refresh_refreshing_label));
		pullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(
				getString(R.string.pull_to_refresh_release_label));
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_refresh_footer_pull_label));
		pullToRefreshListView
				.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel(
						getString(R.string.pull_to_refresh_footer_refreshing_label));
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.pull_to_refresh_footer_label));

		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(500);
									// After the worker's half-second pause, the header check and
									// the request run back on the UI thread.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (refreshView.isHeaderShown()) {
												hasShowDialog = false;
												page = 0;
												getJobSummaryList();
											}
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				});
		adapterJOb = new AvailableJobSumaryAdapter(context, data);
		pullToRefreshListView.setAdapter(adapterJOb);
		onItemClick();
	}

	private void onItemClick() {
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tap positions are offset by one from data indices, so position 1 is data[0].
				// Tapping the selected row clears the selection to -1, and tapping any other row
				// selects it.
				if (adapterJOb.getSelectPosition() == position - 1) {
					adapterJOb.setSelectPosition(-1);
				} else {
					adapterJOb.setSelectPosition(position - 1);
				}
				adapterJOb.notifyDataSetChanged();
				// A row with order_number 0 only toggles the highlight. Any other row opens
				// ActivityJobList with that row's user_id passed as "id".
				if (data.get(position-1).order_number==0) {
					return;
				}
				ActivityJobList.JobList(0);
				Intent i = new Intent(context,
						ActivityJobList.class);
				i.putExtra("id", data.get(position-1).user_id);
				startActivity(i);
			}
		});
	}

	/**
	 * Posts an empty parameter map. onSuccess reads job rows only when the request code it
	 * receives is 0.
	 */
	private void getJobSummaryList() {
		Map<String, String> map = new HashMap<String, String>();
		HttpUtils.doPost(AvailableJobSummaryListActivity.this,
				getString(R.string.pull_to_refresh_footer_refreshing_label),
				"http://api.example:8087/HiTCC_WebApi/api/GetAvailablejobSumary", map,this);
	}

	@Override
	protected void onResume() {
		// onResume also runs after onCreate, so this loads the list on first show. It also reloads
		// the list each time the user comes back from the job list.
		getJobSummaryList();
		super.onResume();
	}

	@Override
	public void onSuccess(int requestCode, String ret) {
    	Log.e("wstag",ret);
		hasShowDialog = false;
		if (!ret.equals("")) {
			try {
				JSONObject jo = new JSONObject(ret);
				// optInt returns 0 for a missing or non-numeric status. That value falls through
				// to the 401 check and then to the message branch.
				if (jo.optInt("status") == 200) {
					if (requestCode == 0) {
						JSONArray arr = jo.getJSONArray("data");
						List<AvailableJobSumaryBean> list = new Gson()
								.fromJson(
										arr.toString(),
										new TypeToken<ArrayList<AvailableJobSumaryBean>>() {
										}.getType());
						// On page 0, an empty or missing list becomes one NO_DATA row whose
						// company_code holds the booking-job message.
						if (page == 0) {
							data.clear();
							if (null == list || list.isEmpty()) {
								AvailableJobSumaryBean obj = new AvailableJobSumaryBean();
								obj.company_name = "NO_DATA";
								obj.company_code = getString(R.string.bookingjob);
								data.add(obj);
							}
						}
						data.addAll(list);
						pullToRefreshListView.onRefreshComplete();
						adapterJOb.notifyDataSetChanged();
					}
				} else if(HttpResponseStatus.isSuccess(jo) == 401)
                    tokenWrong("");
				else {
					// Any other status replaces the whole list with one NO_DATA row showing the
					// server's message. A reply without a message throws, and the user sees the
					// invalid-data toast.
					data.clear();
					AvailableJobSumaryBean obj = new AvailableJobSumaryBean();
					obj.company_name = "NO_DATA";
					obj.company_code = jo.getString("message");
					data.add(obj);
					pullToRefreshListView.onRefreshComplete();
					adapterJOb.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(AvailableJobSummaryListActivity.this,
						R.string.dialogErrorInvalidData, Toast.LENGTH_SHORT).show();
				pullToRefreshListView.onRefreshComplete();
			}
		} else {
			Toast.makeText(this, getString(R.string.connect_fail),
					Toast.LENGTH_LONG).show();
			pullToRefreshListView.onRefreshComplete();
		}
	}
	
	@Override
	public void onFailure(int requestCode, int errorCode, String msg) {
		// Only stops the refresh spinner; the list keeps the rows it already had.
		pullToRefreshListView.onRefreshComplete();
	}
}
