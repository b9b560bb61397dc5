/*
 * Shows a paged, pull-to-refresh list of the staff member's completed jobs for one month, with
 * previous and next buttons that move the month. The constructor captures today's day, month and
 * year, and initView builds a CalendarAdapter from those plus a month offset. getJobList posts the
 * staff id, token, the adapter's shown year and month, and a page index. HttpUtils reports back
 * through postCallback, which merges Gson-parsed ObjJobComp rows into the shared data list behind
 * AdapterJObComplete and updates hasNext. The fields page, hasNext and hasShowDialog are read and
 * changed by the refresh listener, the month buttons and the callback.
 */
package com.valvadex.hitcc.job.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.ObjJobComp;
import com.valvadex.hitcc.job.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.HttpResponseStatus;
import com.hitcc.tcchr.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityJobListCom extends BaseActivity implements
		View.OnClickListener, InterfaceJSONPost {
	GlobalFunctions functions = new GlobalFunctions();
	GlobalVariables vars = new GlobalVariables();
	private PullToRefreshListView pullToRefreshListView;
	private AdapterJObComplete adapterJObComplete;
	private LinearLayout complete_job_layout, btn_prev_month, btn_next_month,
			lv_nodata;
	GlobalSharedPreferences mPrefID;
	private ProgressDialog preDialog;
	/**
	 * Zero-based page index, sent as p_page_index with p_maximum_rows of 8; postCallback steps it
	 * back after a failed later page, so the next footer pull asks for the same page again.
	 */
	int page = 0;
	/**
	 * Set from p_has_next_page after each parsed response; while false, a footer pull shows the
	 * last-page toast instead of making a request.
	 */
	boolean hasNext = true;
	/**
	 * A progress label is passed to HttpUtils only for a page-0 load while this is true;
	 * postCallback clears it on every response and a header pull clears it too, so later loads,
	 * including month changes, pass null.
	 */
	boolean hasShowDialog = true;
	private TextView topText = null;
	/**
	 * Backing list shared with AdapterJObComplete; postCallback clears it for page 0 and appends
	 * each page's rows, or a NO_DATA placeholder row, to it.
	 */
	private List<ObjJobComp> data = new ArrayList<ObjJobComp>();
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";
	/**
	 * Month offset from the current month given to CalendarAdapter; the month buttons step it by
	 * one and rebuild calV from it, while jumpYear stays 0 in this class.
	 */
	private int jumpMonth = 0;
	private int jumpYear = 0;
	/**
	 * Source of the year and month shown in tv_month and sent with each request; it is replaced
	 * with a new adapter, not updated, on each month change.
	 */
	private CalendarAdapter calV = null;

	/**
	 * Formats today as d/M/yyyy and splits it on '/', so index 0 is the day, 1 the month and 2 the
	 * year; these become the base date for every CalendarAdapter built here.
	 */
	public ActivityJobListCom() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("d/M/yyyy");
		currentDate = sdf.format(date);
		year_c = Integer.parseInt(currentDate.split("/")[2]);
		month_c = Integer.parseInt(currentDate.split("/")[1]);
		day_c = Integer.parseInt(currentDate.split("/")[0]);
		page = 0;
		hasShowDialog = true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.valvadex.hitcc.MyApplication.getInstance().addActivity(this);
		setTitle(R.string.titleCompletedJob);
		setContentView(R.layout.com_job_list);
		// initView must run before the first request, because it creates mPrefID and calV, which
		// getJobList reads.
		initView();
		getJobList(page);
	}
	/**
	 * Builds the request body and posts it with request code 0; the response arrives in
	 * postCallback. A JSONException while filling the body is only printed, and the body is then
	 * sent with whatever fields were already put.
	 */
	private void getJobList(int page) {
		JSONObject dataToSent = new JSONObject();
		try {
			dataToSent.put("staffId", mPrefID.getString("id", ""));
			dataToSent.put("access_token", mPrefID.getString("token", ""));
			dataToSent.put("year", calV.getShowYear());
			dataToSent.put("month", calV.getShowMonth());
			dataToSent.put("p_page_index", page);
			dataToSent.put("p_maximum_rows", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only the first page-0 load, before any response has cleared hasShowDialog, passes the
		// refreshing label; every other load passes null.
		if (page == 0 && hasShowDialog) {
			HttpUtils.doPostJson(
					this,
					getString(R.string.pull_to_refresh_footer_refreshing_label),
					"http://jms.example:8087/HiTCC_WebApi/api/GetCompletedJob",
					dataToSent.toString(), 0,
					ActivityJobListCom.this);
		} else {
			HttpUtils.doPostJson(this, null,
					"http://jms.example:8087/HiTCC_WebApi/api/GetCompletedJob",
					dataToSent.toString(), 0, ActivityJobListCom.this);
		}
	}

	/**
	 * Reads the 'identity' preferences, builds calV and the month header, wires the month buttons,
	 * and sets the list to BOTH mode so a header pull reloads page 0 and a footer pull loads the
	 * next page.
	 */
	private void initView() {
		mPrefID = new GlobalSharedPreferences(this, "identity");
		complete_job_layout = (LinearLayout) findViewById(R.id.complete_job_layout);
		complete_job_layout.setBackgroundColor(getResources().getColor(
				R.color.lay_bg));
		complete_job_layout.setVisibility(View.VISIBLE);
		calV = new CalendarAdapter(this, getResources(), jumpMonth, jumpYear,
				year_c, month_c, day_c);
		topText = (TextView) findViewById(R.id.tv_month);
		addTextToTopTextView(topText);
		btn_prev_month = (LinearLayout) findViewById(R.id.btn_prev_month);
		btn_next_month = (LinearLayout) findViewById(R.id.btn_next_month);
		btn_prev_month.setOnClickListener(this);
		btn_next_month.setOnClickListener(this);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.jobList);
		adapterJObComplete = new AdapterJObComplete(this, data);
		pullToRefreshListView.setAdapter(adapterJObComplete);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		// The (true, false) proxies set the header labels for a pull-down; the (false, true)
		// proxies below set the footer labels.
		pullToRefreshListView.getLoadingLayoutProxy(true, false)
				.setPullLabel(getString(R.string.pull_to_refresh_pull_label));
		pullToRefreshListView
				.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel(
						getString(R.string.pull_to_refresh_refreshing_label));
		pullToRefreshListView
				.getLoadingLayoutProxy(true, false)
				.setReleaseLabel(
						getString(R.string.pull_to_refresh_release_label));
		// pull to refresh bar text 2
		pullToRefreshListView
				.getLoadingLayoutProxy(false, true)
				.setPullLabel(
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
					public void onRefresh(
							final PullToRefreshBase<ListView> refreshView) {
						// The request starts half a second after the pull, from a background
						// thread; getJobList then runs back on the UI thread, where the views and
						// the page counter are touched.
						Thread thread = new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Thread.sleep(500);

									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// Header pull: reset to page 0 without a progress
											// label, so postCallback clears data before adding the
											// new rows.
											if (refreshView.isHeaderShown()) {
												hasShowDialog = false;
												page = 0;
												getJobList(page);

											} else {

												// Footer pull: page is incremented before the call,
												// and postCallback steps it back if that page fails
												// to load.
												if (hasNext) {
													getJobList(++page);
												} else {

													Toast.makeText(
															ActivityJobListCom.this,
															getString(R.string.last_page),
															Toast.LENGTH_SHORT)
															.show();
													// No request is made on this path, so the refresh
													// spinner has to be stopped here.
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
	 * Maps calV's shown month, a numeric string, to a three-letter name and appends a space and
	 * the year; for example, month '3' gives 'MAR ' followed by the year. A month outside 1 to 12
	 * adds no name, so the text starts with the space.
	 */
	public void addTextToTopTextView(TextView view) {
		StringBuffer textDate = new StringBuffer();
		switch (Integer.parseInt(calV.getShowMonth())) {
		case 1:
			textDate.append("JAN");
			break;
		case 2:
			textDate.append("FEB");
			break;
		case 3:
			textDate.append("MAR");
			break;
		case 4:
			textDate.append("APR");
			break;
		case 5:
			textDate.append("MAY");
			break;
		case 6:
			textDate.append("JUN");
			break;
		case 7:
			textDate.append("JUL");
			break;
		case 8:
			textDate.append("AUG");
			break;
		case 9:
			textDate.append("SEP");
			break;
		case 10:
			textDate.append("OCT");
			break;
		case 11:
			textDate.append("NOV");
			break;
		case 12:
			textDate.append("DEC");
			break;
		}
		textDate.append(" ").append(calV.getShowYear());
		view.setText(textDate);
		view.setTypeface(Typeface.DEFAULT_BOLD);
	}

	/**
	 * Row adapter over data. Each row is either a job, with customer, optional venue and working
	 * date/time, or a NO_DATA placeholder whose message is carried in its working date/time field.
	 */
	public class AdapterJObComplete extends ArrayAdapter<ObjJobComp> {
		List<ObjJobComp> alJob;

		Context context;

		public AdapterJObComplete(Context context, List<ObjJobComp> alJob) {
			super(context, 0, 0, alJob);
			this.alJob = alJob;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call instead of reusing convertView, so no
			// visibility set for an earlier row carries over.
			LayoutInflater inflater = LayoutInflater.from(context);

			convertView = inflater.inflate(R.layout.com_job_list_item3, null);

			TextView customerName = (TextView) convertView
					.findViewById(R.id.userName);
			TextView venueName = (TextView) convertView
					.findViewById(R.id.userAddress);
			TextView workingDateTime = (TextView) convertView
					.findViewById(R.id.textContent);

			LinearLayout ll_address = (LinearLayout) convertView
					.findViewById(R.id.ll_addres);

			LinearLayout lv_content = (LinearLayout) convertView
					.findViewById(R.id.lv_content);

			// lv_nodata is the activity field and is overwritten by each row built.
			lv_nodata = (LinearLayout) convertView.findViewById(R.id.lv_nodata);
			TextView tv_no_data = (TextView) convertView
					.findViewById(R.id.tv_nodata);

			View view = convertView.findViewById(R.id.view1);

			LinearLayout lv_user = (LinearLayout) convertView
					.findViewById(R.id.lv_user);

			ObjJobComp item = alJob.get(position);

			// Placeholder rows hide the address, divider, user and content sections and show only
			// their message in lv_nodata.
			if (item.getCustomerName().equalsIgnoreCase("NO_DATA")) {
				ll_address.setVisibility(View.GONE);
				lv_nodata.setVisibility(View.VISIBLE);
				tv_no_data.setText(item.getWorkingDateTime());
				view.setVisibility(View.GONE);
				lv_user.setVisibility(View.GONE);
				lv_content.setVisibility(View.GONE);

			} else if (item != null) {
				customerName.setText(item.getCustomerName());

				// A null or empty venue hides the venue row, so the job shows only its name and
				// date/time.
				String ven = item.getVenueName();
				if (ven != null && !ven.equals("")) {
					venueName.setText(ven);
					lv_user.setVisibility(View.VISIBLE);
				} else {

					lv_user.setVisibility(View.GONE);

				}
				workingDateTime.setText(item.getWorkingDateTime());

			}

			return convertView;
		}

		@Override
		public int getCount() {

			return alJob.size();
		}

		/**
		 * Rebinds alJob to data after notifying; in this activity both already refer to the same
		 * list, because the adapter is built over data.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

			alJob = data;
		}
	}

	/**
	 * Each month button shifts the offset by one, rebuilds calV, refreshes the header and reloads
	 * from page 0 of the new month.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_prev_month:
			jumpMonth--;
			calV = new CalendarAdapter(this, this.getResources(), jumpMonth,
					jumpYear, year_c, month_c, day_c);

			addTextToTopTextView(topText);
			// get job Task
			page = 0;
			getJobList(page);
			break;
		case R.id.btn_next_month:
			jumpMonth++;
			calV = new CalendarAdapter(this, this.getResources(), jumpMonth,
					jumpYear, year_c, month_c, day_c);

			addTextToTopTextView(topText);
			// get job Task
			page = 0;
			getJobList(page);
			break;
		}
	}
	/**
	 * Handles each completed-job response. Status 200 parses CompletedJobData with Gson; on page 0
	 * the list is cleared, and if the page is empty a single NO_DATA row carrying the completedjob
	 * string is added. Status 401 goes to tokenWrong. Any other status clears page 0, or steps
	 * back a later page, and shows the server's message as a NO_DATA row.
	 */
	@Override
	public void postCallback(int requestCode, String result) {
		hasShowDialog = false;
		if (!result.equals("")) {
			JSONObject jsonObject;
			try {
				List<ObjJobComp> dataTem = new ArrayList<ObjJobComp>();
				jsonObject = new JSONObject(result);
				if (HttpResponseStatus.isSuccess(jsonObject) == 200) {

					JSONArray array = jsonObject
							.getJSONArray("CompletedJobData");
					Gson gson = new Gson();
					java.lang.reflect.Type listType = new TypeToken<List<ObjJobComp>>() {
					}.getType();
					dataTem = gson.fromJson(array.toString(), listType);
					if (page == 0) {
						data.clear();
						if (dataTem.size() == 0) {
							ObjJobComp objJobComp = new ObjJobComp();
							objJobComp.setCustomerName("NO_DATA");
							objJobComp.setVenueName("NO_DATA");
							objJobComp
									.setWorkingDateTime(getString(R.string.completedjob));
							dataTem.add(objJobComp);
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
					ObjJobComp objJobComp = new ObjJobComp();
					objJobComp.setCustomerName("NO_DATA");
					objJobComp.setVenueName("NO_DATA");
					objJobComp.setWorkingDateTime(jsonObject
							.getString("message"));
					dataTem.add(objJobComp);
				}
				// This runs for all three status branches; for 401, dataTem is still empty, so
				// nothing is added.
				data.addAll(dataTem);
				pullToRefreshListView.onRefreshComplete();
				adapterJObComplete.notifyDataSetChanged();
				// hasNext is read last; if p_has_next_page is absent, getBoolean throws and the
				// catch below runs after the list has already been updated.
				hasNext = jsonObject.getBoolean("p_has_next_page");
			} catch (JSONException e) {
				e.printStackTrace();
				pullToRefreshListView.onRefreshComplete();
				Toast.makeText(ActivityJobListCom.this,
						R.string.dialogErrorInvalidData, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			// An empty result means no response body; a footer load is undone so the next pull
			// retries that page, and page 0 stays at 0.
			if (page > 0) {
				page--;
			}
			pullToRefreshListView.onRefreshComplete();
			Toast.makeText(ActivityJobListCom.this,
					getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
		}
	}

}
