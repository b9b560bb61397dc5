/*
 * Shows a month calendar of the user's jobs. When a day cell is tapped, it shows a detail panel
 * that pages through that day's jobs. Startup and each month change post the shown year and month
 * with the stored id and token. The DAILYDATA reply rebuilds the CalendarAdapter with the job list
 * and relabels the header. The adapter calls back into showPopuWindow and dismissPop;
 * showPopuWindow draws page dots and requests the day's details, and the JOBDETAIL reply fills the
 * panel through setPopView. A separate request sent from a background thread decides whether the
 * job_C entry becomes visible.
 */
package com.valvadex.hitcc.job.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.ObjCalendarDayJob;
import com.valvadex.hitcc.job.model.ObjCalendarDetails;
import com.valvadex.hitcc.job.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.util.MyGridView;
import com.valvadex.hitcc.job.wallet.CompanySalaryList;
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

public class ActivityJob extends BaseActivity implements View.OnClickListener,
		InterfaceJSONPost, CalendarAdapter.ShowPop {
	/**
	 * Request codes passed to HttpUtils.doPostJson and handed back to postCallback, which uses
	 * them to tell apart the month list (0), day details (1) and salary permission (3) replies.
	 */
	final int DAILYDATA = 0;
	final int JOBDETAIL = 1;
	private static final int VIEW_SALARY = 3;
	GlobalFunctions functions = new GlobalFunctions();
	GlobalVariables vars = new GlobalVariables();;
	private TextView customerName;
	private TextView venueName;
	private TextView tv_month;

	private RelativeLayout btnNext;
	private RelativeLayout btnPrev;

	private LinearLayout btn_next_month;
	private LinearLayout btn_prev_month;

	/**
	 * Parity of taps on the selected day cell: odd means the detail panel was last shown and even
	 * means hidden. showPopuWindow resets it to 1 for a new cell, and hideDayDetail bumps it so a
	 * hidden panel stays even.
	 */
	int clickCount = 0;
	private RelativeLayout cancel_job;
	private RelativeLayout view_available_job;
	private RelativeLayout job_replace;
	private RelativeLayout complete_job;
	private RelativeLayout job_B;
	private RelativeLayout job_C;

	/**
	 * Adapter for the shown month, replaced on each month change and again when the DAILYDATA
	 * reply arrives. Its getShowYear and getShowMonth feed every request and the header.
	 */
	private CalendarAdapter calV = null;

	private ProgressDialog preDialog;

	private int jumpMonth = 0; // 相对当前月增加或减去的月数,默认为0（即显示当前月）
	private int jumpYear = 0; // 相对当前年增加或减去的年数,默认为0(即当前年)
	/**
	 * Today's date as numbers, set once in the constructor. Each CalendarAdapter gets them
	 * together with jumpMonth and jumpYear to work out the month to show.
	 */
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";
	private TextView topText = null;
	private MyGridView gridView = null;
	private List<ObjCalendarDayJob> dayjobs = new ArrayList<ObjCalendarDayJob>();
	private List<ObjCalendarDetails> dayjobDetails = new ArrayList<ObjCalendarDetails>();
	/**
	 * Index into dayjobDetails of the job shown in the panel; reset to 0 on each day tap and moved
	 * by the next and previous buttons.
	 */
	private int curValue = 0;
	/**
	 * Order detail id of the job on screen, handed to ActivityJobPartner when the partners link is
	 * tapped.
	 */
	private String orderDaetailId = "";

	/**
	 * 详情分页指示点中当前选中的一个
	 */
	private ImageView mOldDot;
	private LinearLayout dayjobdetail;
	private TextView myPartners;
	private LinearLayout view;
	private LinearLayout dispTime;

	/**
	 * Formats today as d/M/yyyy and splits on "/", so index 2 is the year, 1 the month and 0 the
	 * day, none with leading zeros.
	 */
	public ActivityJob() {
		Date date = new Date();
		currentDate = new SimpleDateFormat("d/M/yyyy").format(date);
		year_c = Integer.parseInt(currentDate.split("/")[2]);
		month_c = Integer.parseInt(currentDate.split("/")[1]);
		day_c = Integer.parseInt(currentDate.split("/")[0]);
		jumpMonth = 0;
		jumpYear = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.valvadex.hitcc.MyApplication.getInstance().addActivity(this);
		setTitle(R.string.titleJob);
		setContentView(R.layout.calendar);
		// initView must run before getDailyJobs, which reads the mPrefID and calV that initView
		// creates.
		initView();
		getDailyJobs();
		// The salary-permission request is sent from a new thread; its reply only makes job_C
		// visible.
		new Thread(new Runnable() {

			@Override
			public void run() {
				getViewSalaryPromitted();

			}
		}).start();

	}

	/**
	 * True while the day detail panel is visible; onClick uses it to keep four list entries
	 * inactive while the panel is open.
	 */
	public boolean isShow() {
		if (dayjobdetail.getVisibility() == View.VISIBLE) {
			return true;
		}

		return false;
	}

	/**
	 * Hides the panel and bumps clickCount so its parity turns even (hidden). A later tap on the
	 * same cell then makes it odd and shows the panel again: 1 becomes 2 here, and the next tap
	 * makes it 3.
	 */
	public void hideDayDetail() {
		if (dayjobdetail.getVisibility() == View.VISIBLE) {
			dayjobdetail.setVisibility(View.GONE);
			clickCount++;

		} else {
			return;
		}

	}

	/**
	 * Requests the job list for the month calV shows, sending the stored id and token. The reply
	 * comes back to postCallback as DAILYDATA. A JSONException is only logged, so the post still
	 * goes out with whatever fields were put.
	 */
	private void getDailyJobs() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("user_id", mPrefID.getString("id", ""));
			jsonObject.put("access_token", mPrefID.getString("token", ""));
			jsonObject.put("year", calV.getShowYear());
			jsonObject.put("month", calV.getShowMonth());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils.doPostJson(
				ActivityJob.this,
				getString(R.string.pull_to_refresh_footer_refreshing_label),
				"http://api.example:8087/HiTCC_WebApi/api/GetCalendarDetailJobsData",
				jsonObject.toString(), DAILYDATA, this);

	}

	/**
	 * Requests the jobs of one day with no loading text (null); the JOBDETAIL reply fills the
	 * panel through setPopView.
	 */
	private void getDailyDetail(String year, String month, String day) {
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("user_id", mPrefID.getString("id", ""));
			jsonObject.put("access_token", mPrefID.getString("token", ""));
			jsonObject.put("year", year);
			jsonObject.put("month", month);
			jsonObject.put("day", day);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils.doPostJson(ActivityJob.this, null,
				"http://api.example:8087/HiTCC_WebApi/api/GetDailyCalendarDetailsJobData",
				jsonObject.toString(), JOBDETAIL, this);

	}

	/**
	 * Preferences file "identity" holding the user id and access token sent with every request;
	 * created at the start of initView.
	 */
	GlobalSharedPreferences mPrefID;

	/**
	 * Binds views and listeners and builds a first CalendarAdapter for the current month without
	 * jobs, so the grid and header appear before the DAILYDATA reply.
	 */
	private void initView() {
		mPrefID = new GlobalSharedPreferences(this, "identity");
		dayjobdetail = (LinearLayout) findViewById(R.id.dayjobdetail);
		customerName = (TextView) findViewById(R.id.editText1);
		venueName = (TextView) findViewById(R.id.editText2);
		tv_month = (TextView) findViewById(R.id.tv_month);
		myPartners = (TextView) findViewById(R.id.view_partners);
		myPartners.setOnClickListener(this);
		btnPrev = (RelativeLayout) (findViewById(R.id.btn_before)); // 上一条
		btnNext = (RelativeLayout) (findViewById(R.id.btn_next)); // 下一条
		btnNext.setOnClickListener(this);
		btnPrev.setOnClickListener(this);
		view = (LinearLayout) findViewById(R.id.view);

		// 获取日历控件对象
		calV = new CalendarAdapter(this, getResources(), jumpMonth, jumpYear,
				year_c, month_c, day_c);

		((CalendarAdapter) calV).setPop(this);
		addGridView(); // 添加日历控件
		// gridView stays null until addGridView looks it up, so that call has to come before
		// setAdapter.
		gridView.setAdapter(calV);
		// 以上是初始化日历

		dispTime = (LinearLayout) findViewById(R.id.dispTime);
		dispTime.setBackgroundColor(getResources().getColor(R.color.white));

		topText = (TextView) findViewById(R.id.tv_date);
		// The header takes its month from the adapter just built, so at startup it shows the
		// current month.
		addTextToTopTextView(topText);

		btn_prev_month = (LinearLayout) findViewById(R.id.btn_prev_month);
		btn_next_month = (LinearLayout) findViewById(R.id.btn_next_month);
		btn_prev_month.setOnClickListener(this);
		btn_next_month.setOnClickListener(this);
		view_available_job = (RelativeLayout) findViewById(R.id.view_available_job);
		view_available_job.setBackgroundColor(getResources().getColor(
				R.color.white));
		cancel_job = (RelativeLayout) findViewById(R.id.cancel_job);
		cancel_job.setBackgroundColor(getResources().getColor(R.color.white));
		job_replace = (RelativeLayout) findViewById(R.id.job_replace);
		job_replace.setBackgroundColor(getResources().getColor(R.color.white));
		complete_job = (RelativeLayout) findViewById(R.id.complete_job);
		complete_job.setBackgroundColor(getResources().getColor(R.color.white));
		job_B = (RelativeLayout) findViewById(R.id.B_job);
		job_C = (RelativeLayout) findViewById(R.id.C_job);
		findViewById(R.id.re_punch_card_records).setOnClickListener(this);
		job_B.setOnClickListener(this);
		job_C.setOnClickListener(this);
		view_available_job.setOnClickListener(this);
		cancel_job.setOnClickListener(this);
		job_replace.setOnClickListener(this);
		complete_job.setOnClickListener(this);
	}

	/**
	 * Sets the previous/next job buttons from curValue and the size of dayjobDetails; the checks
	 * run in order and later ones override earlier ones. With one job and curValue 0, the first
	 * three checks all match and the third leaves both buttons off. With three jobs and curValue
	 * 1, only the last matches and both are on. With no jobs, the third check turns both off.
	 */
	public void enableLoginAs() {

		if (curValue == dayjobDetails.size() - 1) {
			btnPrev.setEnabled(true);
			btnNext.setEnabled(false);
		}
		if (curValue == 0) {
			btnPrev.setEnabled(false);
			btnNext.setEnabled(true);
		}
		if (curValue == 0 && curValue >= dayjobDetails.size() - 1) {
			btnPrev.setEnabled(false);
			btnNext.setEnabled(false);
		}
		if (curValue != 0 && curValue != dayjobDetails.size() - 1) {
			btnPrev.setEnabled(true);
			btnNext.setEnabled(true);
		}
	}

	/**
	 * 加载不同月份得日历控件
	 */
	private void addGridView() {

		gridView = (MyGridView) findViewById(R.id.gridview);

	}

	/**
	 * Writes the shown month as a three-letter English name, a space and the shown year, in bold.
	 * For example, month 3 becomes "MAR " followed by the year; a month outside 1 to 12 leaves
	 * only the space and the year.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_partners:
			// Hands the order detail id to ActivityJobPartner through its static method before
			// starting it, then hides the panel.
			ActivityJobPartner.JobPartner(orderDaetailId);
			Intent intent = new Intent(ActivityJob.this,
					ActivityJobPartner.class);
			startActivity(intent);
			dayjobdetail.setVisibility(View.GONE);
			break;
		case R.id.view_available_job:
			// This entry and the next three do nothing while the day panel is open.
			if (!isShow()) {
				// JobList gets 0 here and 1 for cancel_job before the same ActivityJobList is
				// started.
				ActivityJobList.JobList(0);
				Intent i1 = new Intent(ActivityJob.this, ActivityJobList.class);
				startActivity(i1);
			}
			break;
		case R.id.cancel_job:
			if (!isShow()) {
				ActivityJobList.JobList(1);
				Intent i2 = new Intent(ActivityJob.this, ActivityJobList.class);
				startActivity(i2);
			}
			break;
		case R.id.job_replace:
			if (!isShow()) {
				Intent i3 = new Intent(ActivityJob.this,
						ActivityJobListRep.class);
				startActivity(i3);
			}
			break;
		case R.id.complete_job:
			if (!isShow()) {
				Intent i4 = new Intent(ActivityJob.this,
						ActivityJobListCom.class);
				startActivity(i4);
			}
			break;
		case R.id.B_job:
			Intent i5 = new Intent(ActivityJob.this, JobB.class);
			startActivity(i5);
			break;

		case R.id.C_job:
			Intent i6 = new Intent(ActivityJob.this, CompanySalaryList.class);
			startActivity(i6);
			break;
		// Month change hides the panel, moves jumpMonth by one and builds an adapter for the new
		// month, so getDailyJobs reads its year and month. The grid keeps its old adapter until a
		// successful DAILYDATA reply swaps in one with jobs.
		case R.id.btn_next_month:
			hideDayDetail();
			addGridView();
			jumpMonth++;
			calV = new CalendarAdapter(this, getResources(), jumpMonth,
					jumpYear, year_c, month_c, day_c);

			getDailyJobs();
			break;
			
		case R.id.btn_prev_month:
			hideDayDetail();
			addGridView();
			jumpMonth--;
			calV = new CalendarAdapter(this, getResources(), jumpMonth,
					jumpYear, year_c, month_c, day_c);
			getDailyJobs();
			break;
		// curValue moves before setPopView runs, and setPopView ignores positions outside
		// dayjobDetails. enableLoginAs turns next off at the last job and previous off at the
		// first.
		case R.id.btn_next:
			setPopView(++curValue);
			break;
		case R.id.btn_before:
			setPopView(--curValue);
			break;
		case R.id.re_punch_card_records:
			Intent i = new Intent(ActivityJob.this,
					PunchCardRecordsActivity.class);
			startActivity(i);

			break;
		default:
			break;
		}
	}

	/**
	 * Dispatches replies by request code. An empty response gives a connection-failure toast.
	 * Status 200 handles the reply, 401 goes to tokenWrong, and any other status is ignored.
	 * Malformed JSON shows an invalid-data toast.
	 */
	@Override
	public void postCallback(int requestCode, String response) {

		if (!(response.equals(""))) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (HttpResponseStatus.isSuccess(jsonObject) == 200) {

					// A 200 reply to the salary check is what makes job_C visible here.
					if ((requestCode == VIEW_SALARY)) {

						job_C.setVisibility(View.VISIBLE);

					} else {

						if (requestCode == DAILYDATA) {

							// The month reply turns CalendarJobsDataList into dayjobs and builds a
							// new adapter from it. The pop listener is attached again because the
							// earlier adapter object held it.
							JSONArray jsonArray = new JSONObject(response)
									.getJSONArray("CalendarJobsDataList");
							dayjobs = new Gson().fromJson(
									jsonArray.toString(),
									new TypeToken<List<ObjCalendarDayJob>>() {
									}.getType());
							calV = new CalendarAdapter(this, getResources(),
									dayjobs, jumpMonth, jumpYear, year_c,
									month_c, day_c);

							((CalendarAdapter) calV).setPop(this);
							gridView.setAdapter(calV);
							setView();

						} else {
							// The detail reply replaces dayjobDetails with
							// CalendarDetailsJobDataList, and the panel shows the job at curValue,
							// which showPopuWindow set to 0.
							JSONArray jsonArray = new JSONObject(response)
									.getJSONArray("CalendarDetailsJobDataList");
							dayjobDetails = new Gson()
									.fromJson(
											jsonArray.toString(),
											new TypeToken<List<ObjCalendarDetails>>() {
											}.getType());

							setPopView(curValue);

						}
					}

				} else if ((HttpResponseStatus.isSuccess(jsonObject) == 401)) {
					tokenWrong("");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(ActivityJob.this,
						R.string.dialogErrorInvalidData, Toast.LENGTH_SHORT)
						.show();
			}

		} else {
			Toast.makeText(ActivityJob.this, getString(R.string.connect_fail),
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Shows the job at position in the panel. Button states are set first from curValue; a
	 * position outside dayjobDetails then leaves the panel as it was.
	 */
	private void setPopView(int position) {
		enableLoginAs();

		if (position < 0 || position >= dayjobDetails.size())
			return;
		// Dots exist only when the day had two or more pages. Focus then moves from the old dot to
		// the child at position, so position 2 focuses the third dot.
		if (mOldDot != null) {

			mOldDot.setBackgroundResource(R.drawable.dot_normal);
			ImageView newDot = (ImageView) view.getChildAt(position);
			newDot.setBackgroundResource(R.drawable.dot_focused);
			mOldDot = newDot;

		}

		final ObjCalendarDetails item = dayjobDetails.get(position);

		tv_month.setText(item.getWorkingDateTime());

		customerName.setText(item.getCustomerName());

		venueName.setText(item.getVenueName());
		// A venue that is null or empty counts as none. The margins below are converted from dp to
		// pixels, so 90 dp on a screen of density 2.0 is 180 px.
		boolean noVenue = item.getVenueName() == null || item.getVenueName().equals("");
		{ // a job without a venue hides its row and moves the rows below up; the next job shows its own
			venueName.setVisibility(noVenue ? View.GONE : View.VISIBLE);
			findViewById(R.id.rela2).setVisibility(noVenue ? View.GONE : View.VISIBLE);
			RelativeLayout rela3 = (RelativeLayout) findViewById(R.id.rela3);
			android.widget.RelativeLayout.LayoutParams re = (android.widget.RelativeLayout.LayoutParams) rela3
					.getLayoutParams();
			re.setMargins(
					0,
					(int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, noVenue ? 60 : 90, getResources()
									.getDisplayMetrics()), 0, 0);
			rela3.setLayoutParams(re);
			TextView myPartners = (TextView) findViewById(R.id.view_partners);
			RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) myPartners
					.getLayoutParams();
			layoutParams2.setMargins(
					10,
					(int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, noVenue ? 60 : 90, getResources()
									.getDisplayMetrics()), 10, 0);
			myPartners.setLayoutParams(layoutParams2);

		}
		// Kept for the partners link in onClick.
		orderDaetailId = item.getOrderDetailsId();
	}

	private void setView() {
		addTextToTopTextView(topText);
	}

	/**
	 * Calendar cell last tapped or dismissed; its background is reset to white when another cell
	 * takes its place.
	 */
	View diss = null;

	@Override
	public void showPopuWindow(final View diss, final int position,final int calltimes) {
		// A new cell restores the old cell's white background, becomes the current cell and starts
		// clickCount at 1 (shown). A repeat tap on the same cell hides the panel first and goes on
		// only if the count turns odd: 1 to 2 stops, 2 to 3 shows again.
		if(diss!=this.diss){
			if(this.diss!=null)
				this.diss.setBackgroundColor(getResources().getColor(R.color.white));
			this.diss=diss;
			this.clickCount = 1;
		}else{
		
		dayjobdetail.setVisibility(View.GONE);
		// 再次点击同一天时交替隐藏和显示详情
		++clickCount;
		if (clickCount % 2 == 0) {
			return;
		}
}
		curValue = 0;
		// The cell's date string is split on "." and its first part is taken as the day.
		String day = calV.getDateByClickItem(position).split("\\.")[0];
		view.removeAllViews();
		// Clearing mOldDot stops setPopView from moving focus among dots that removeAllViews just
		// removed when this day gets none.
		if (mOldDot != null)
			mOldDot = null;

		// Dots are drawn only for two or more pages, one per page, sized to the indicator bitmap
		// with 10 px left and right margins. The first starts focused and becomes mOldDot.
		if (calltimes >= 2) {

			 Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
			 R.drawable.office_waitingbar_indicator);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					bitmap.getWidth(), bitmap.getHeight());

			params.leftMargin = 10;
			params.rightMargin = 10;
			for (int i = 0; i < calltimes; i++) {
				ImageView img = new ImageView(this);
				img.setLayoutParams(params);
				if (i == 0) {
					img.setBackgroundResource(R.drawable.dot_focused);
				} else
					img.setBackgroundResource(R.drawable.dot_normal);
				view.addView(img);

			}

			mOldDot = (ImageView) view.getChildAt(0);
		}

			// The panel is shown before the details arrive; the JOBDETAIL reply then fills it.
			dayjobdetail.setVisibility(View.VISIBLE);
			getDailyDetail(calV.getShowYear(), calV.getShowMonth(), day);

	}

	@Override
	public void dismissPop(View diss) {
		if(diss!=this.diss){
		if(this.diss!=null)
			this.diss.setBackgroundColor(getResources().getColor(R.color.white));
		this.diss=diss;
		}
		dayjobdetail.setVisibility(View.GONE);
		
		
		
	}
	
/**
 * Asks whether this user may view salary. It is called from the thread started in onCreate, and a
 * 200 reply under VIEW_SALARY makes job_C visible.
 */
public void getViewSalaryPromitted() {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("user_id", mPrefID.getString("id", ""));
			jsonObject.put("access_token", mPrefID.getString("token", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpUtils.doPostJson(ActivityJob.this, null,
				"http://api.example:8087/HiTCC_WebApi/api/ViewSalaryIsPromitted", jsonObject.toString(),
				VIEW_SALARY, this);

	}
}
