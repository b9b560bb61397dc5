/*
 * Shows a paged, pull-to-refresh list of the staff member's job replacement entries and opens
 * ActivityJobRepConfirm for a tapped entry. Loading starts in onResume rather than onCreate, so
 * the list reloads from page 0 each time the activity comes to the front. getJobList posts the
 * staff id, token and page index. postCallback merges Gson-parsed ObjJobReplace rows into the
 * shared data list behind AdapterJObReplace, updates hasNext and, when the list starts with a real
 * entry, installs the item-click listener.
 */
package com.valvadex.hitcc.job.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.ObjJobReplace;
import com.valvadex.hitcc.job.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.HttpResponseStatus;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityJobListRep extends BaseActivity implements
View.OnClickListener, InterfaceJSONPost
{
	GlobalFunctions functions = new GlobalFunctions();
	GlobalVariables vars = new GlobalVariables();
	private PullToRefreshListView pullToRefreshListView;
	private AdapterJObReplace adapterJObReplace;
	private LinearLayout lv_nodata;
	private RelativeLayout rt_replace;
	GlobalSharedPreferences mPrefID;
	private ProgressDialog preDialog;
	/**
	 * Zero-based page index, sent as p_page_index with p_maximum_rows of 8; postCallback steps it
	 * back when a later page fails.
	 */
	int page = 0;
	boolean hasNext = true;
	/**
	 * Only a page-0 load made before any response arrives passes a progress label; postCallback
	 * clears this on every response.
	 */
	boolean hasShowDialog = true;

	/**
	 * Reassigned in onCreate before initView, so the adapter is built over that new list.
	 */
	private List<ObjJobReplace> data = new ArrayList<ObjJobReplace>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.valvadex.hitcc.MyApplication.getInstance().addActivity(this);
		setTitle(R.string.titleReplacementJob);
		setContentView(R.layout.com_job_list);
		data = new ArrayList<ObjJobReplace>();
		initView();

	}


	@Override
	protected void onResume() {

		// Reset on each resume, so returning from the confirm screen reloads the first page and
		// postCallback replaces the list instead of appending to it.
		page = 0;
		getJobList(page);

		super.onResume();
	}
	//method for support onClickListener for pullToRefreshListView
	private void onItemClick() {

		// Called from postCallback only when the first row is a real entry; each call replaces any
		// listener set before.
		pullToRefreshListView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// id comes from ArrayAdapter.getItemId, which is the row's position in data;
				// position, by contrast, also counts the list's header view.
				ObjJobReplace item = data.get((int) id);
				// The chosen item is handed over through a static call before the intent starts,
				// since the intent itself carries no extras.
				ActivityJobRepConfirm.JobRepConfirm(item);

				Intent intent = new Intent(ActivityJobListRep.this,
						ActivityJobRepConfirm.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * Builds the body and posts it with request code 0; the results arrive in postCallback. No
	 * year or month is sent, so the list is not limited to a month.
	 */
	private void getJobList(final int page) {
		JSONObject dataToSent = new JSONObject();

		try {
			dataToSent.put("staffId", mPrefID.getString("id", ""));
			dataToSent.put("access_token", mPrefID.getString("token", ""));
			dataToSent.put("p_page_index", page);
			dataToSent.put("p_maximum_rows", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The refreshing label is passed only for a page-0 load while hasShowDialog is still true;
		// otherwise null is passed.
		if (page == 0 && hasShowDialog) {
			HttpUtils.doPostJson(
					this,
					getString(R.string.pull_to_refresh_footer_refreshing_label),
					"http://jms.example:8087/HiTCC_WebApi/api/GetJobReplacementData",
					dataToSent.toString(), 0,
					ActivityJobListRep.this);
		} else {
			HttpUtils.doPostJson(this, null,
					"http://jms.example:8087/HiTCC_WebApi/api/GetJobReplacementData",
					dataToSent.toString(), 0, ActivityJobListRep.this);

		}
	}

	/**
	 * Reads the 'identity' preferences and sets the list to BOTH mode, with header labels first
	 * and footer labels after. A header pull reloads page 0 and a footer pull loads the next page.
	 */
	private void initView() {
		mPrefID = new GlobalSharedPreferences(this, "identity");
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.jobList);
		adapterJObReplace = new AdapterJObReplace(this, data);
		pullToRefreshListView.setAdapter(adapterJObReplace);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		pullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
				getString(R.string.pull_to_refresh_pull_label));
		pullToRefreshListView.getLoadingLayoutProxy(true, false)
		.setRefreshingLabel(
				getString(R.string.pull_to_refresh_refreshing_label));
		pullToRefreshListView.getLoadingLayoutProxy(true, false)
		.setReleaseLabel(
				getString(R.string.pull_to_refresh_release_label));
		// pull to refresh bar text 2
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_refresh_footer_pull_label));
		pullToRefreshListView.getLoadingLayoutProxy(false, true)
		.setRefreshingLabel(
				getString(R.string.pull_to_refresh_footer_refreshing_label));
		pullToRefreshListView.getLoadingLayoutProxy(false, true)
		.setReleaseLabel(
				getString(R.string.pull_to_refresh_footer_label));

		pullToRefreshListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Waits half a second off the UI thread, then does the page
							// bookkeeping and the request on the UI thread.
							Thread.sleep(500);

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (refreshView.isHeaderShown()) {
										hasShowDialog = false;

										page = 0;
										getJobList(page);

									} else {

										if (hasNext) {
											// Pre-incremented; a failed load is undone in
											// postCallback.
											getJobList(++page);
										} else {

											Toast.makeText(
													ActivityJobListRep.this,
													getString(R.string.last_page),
													Toast.LENGTH_SHORT)
													.show();
													// Stops the spinner here because no request follows
													// on this path.
													pullToRefreshListView
													.onRefreshComplete();
										}

									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				thread.start();
			}
		});
	}

	/**
	 * Row adapter. A null item, or one whose customer name is NO_DATA, shows lv_nodata and hides
	 * the replacement row and divider; otherwise the row shows the original staff name and the
	 * date/time.
	 */
	public class AdapterJObReplace extends ArrayAdapter<ObjJobReplace> {
		List<ObjJobReplace> alJOb;
		Context context;

		public AdapterJObReplace(Context context, List<ObjJobReplace> alJOb) {
			super(context, 0, 0, alJOb);
			this.alJOb = alJOb;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = LayoutInflater.from(context);

			// A new row is inflated on every call, so a row never inherits the visibility set for
			// a placeholder.
			convertView = inflater.inflate(R.layout.com_job_list_item2, null);

			// rt_replace and lv_nodata are activity fields and are overwritten by every row built.
			rt_replace = (RelativeLayout) convertView
					.findViewById(R.id.rt_replace);

			View view = convertView.findViewById(R.id.view1);

			lv_nodata = (LinearLayout) convertView.findViewById(R.id.lv_nodata);
			TextView userName = (TextView) convertView
					.findViewById(R.id.userName);

			TextView textContent = (TextView) convertView
					.findViewById(R.id.textContent);

			ObjJobReplace item = alJOb.get(position);

			if (item == null || item.getCustomerName().equalsIgnoreCase("NO_DATA")) {
				lv_nodata.setVisibility(View.VISIBLE);
				rt_replace.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
			} else {

				userName.setText(item.getOriginStaffName());
				textContent.setText(item.getDateTime());

			}

			return convertView;
		}

		@Override
		public int getCount() {

			return alJOb.size();
		}

		/**
		 * Rebinds alJOb to data after notifying; here they are the same list.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

			alJOb = data;

		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Status 200 parses JobReplacementDataList, and an empty page 0 becomes one NO_DATA row with
	 * the replacement string as its process status. Status 401 goes to tokenWrong. Any other
	 * status clears page 0, or steps back a later page, and adds a NO_DATA row carrying the server
	 * message.
	 */
	@Override
	public void postCallback(int requestCode, String result) {
		hasShowDialog = false;
		if (!result.equals("")) {
			JSONObject jsonObject;
			try {
				List<ObjJobReplace> dataTem = new ArrayList<ObjJobReplace>();
				jsonObject = new JSONObject(result);
				if (HttpResponseStatus.isSuccess(jsonObject) == 200) {
					JSONArray array = jsonObject
							.getJSONArray("JobReplacementDataList");
					Gson gson = new Gson();
					java.lang.reflect.Type listType = new TypeToken<List<ObjJobReplace>>() {
					}.getType();
					dataTem = gson.fromJson(array.toString(), listType);
					if (page == 0) {
						data.clear();
						if (dataTem.size() == 0) {
							ObjJobReplace objJobReplace = new ObjJobReplace();
							objJobReplace.setCustomerName("NO_DATA");
							objJobReplace
							.setProcessStatus(getString(R.string.replacement));
							dataTem.add(objJobReplace);
						}
					}
				} else if (HttpResponseStatus.isSuccess(jsonObject) == 401) {
					tokenWrong("");
				} else {
					if (page == 0) {
						data.clear();
					} else {
						page--;
					}
					ObjJobReplace objJobReplace = new ObjJobReplace();
					objJobReplace.setCustomerName("NO_DATA");
					objJobReplace.setProcessStatus(jsonObject
							.getString("message"));
					dataTem.add(objJobReplace);

				}

				// This runs for every status branch; for 401, dataTem is empty.
				data.addAll(dataTem);
				pullToRefreshListView.onRefreshComplete();
				adapterJObReplace.notifyDataSetChanged();
				// A missing p_has_next_page makes getBoolean throw into the catch below, after the
				// list is updated and before the click-listener check.
				hasNext = jsonObject.getBoolean("p_has_next_page");

				// The listener is set only when data.get(0) is a real entry; later rows are not
				// checked.
				if (data.size() > 0
						&& !data.get(0).getCustomerName()
						.equalsIgnoreCase("NO_DATA")) {
					onItemClick();

				}

			} catch (JSONException e) {
				e.printStackTrace();
				pullToRefreshListView.onRefreshComplete();
				Toast.makeText(ActivityJobListRep.this,
						R.string.dialogErrorInvalidData, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			// An empty result undoes a footer page step, so the next pull retries that page.
			if (page > 0) {
				page--;
			}
			pullToRefreshListView.onRefreshComplete();
			Toast.makeText(ActivityJobListRep.this,
					getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
		}
	}

}
