/*
 * Lets the user enter or edit one job order detail line: start and end date and time, a requested
 * quantity, two reference numbers and remarks. The line goes back to the calling screen as result
 * extras. The "flag" extra picks the mode: "list" prefills the fields from the intent and shows
 * the right-hand delete action, while "addDetail" starts empty and hides that action. Dates and
 * times come from picker dialogs. A submit tap runs the blank-field, date-range, duration,
 * remarks-size and quantity checks in turn. In both modes, saving, deleting and going back each
 * finish with RESULT_OK and a "listDetail" value of "list" or "addDetail", "listdelete" or
 * "listclear".
 */
package com.valvadex.hitcc.joborder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.job.model.ObjJobOrderDetailData;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.job.util.MyDatePickerDialog;
import com.valvadex.hitcc.job.util.MyTimePickerDialog;
import com.hitcc.tcchr.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 申请单子表模块（添加、编辑、删除）
 */
public class JobOrderAddDetailActivity extends BaseActivity implements
		OnClickListener {
	private Button job_order_sub;
	private RelativeLayout req_start_date, req_start_time, req_end_date,
			req_end_time;
	private TextView start_date, end_date, end_time, start_time;
	/**
	 * Both date rows share one dialog field and both time rows share the other; each tap builds a
	 * new dialog into them.
	 */
	MyDatePickerDialog dialog = null;
	MyTimePickerDialog time_dialog = null;
	private EditText req_quantity_text, spr_no_text, spo_no_text, remarks_text;
	/**
	 * Whole hours between start and end, set by compareHour; it keeps its last value when parsing
	 * fails.
	 */
	long hour = 0;
	/**
	 * StartDateAdd and EndDateAdd are the master order's date bounds, checked in compareDate; the
	 * other fields hold the prefill values for "list" mode.
	 */
	private String mflag, StartDate, StartDateAdd, StartTime, EndDate,
			EndDateAdd, EndTime, Request_Qty, SPR_NO, SPO_NO, Remarks;
	private ObjJobOrderDetailData jobOrderDetailData;
	/**
	 * Seed values for the picker dialogs; v_month is zero-based, like the platform date picker.
	 */
	int v_year, v_month, v_day;
	int v_hour, v_minute;
	/**
	 * Gets one entry from initData on every submit tap, whether or not the later checks pass.
	 */
	private List<ObjJobOrderDetailData> jobOrderDetailDataList = new ArrayList<ObjJobOrderDetailData>();
	private Calendar c = null;
	/**
	 * Calendar.compareTo results from compareDate: resultstart below zero means the detail starts
	 * before the master start date; resultend above zero means it ends after the master end date.
	 */
	int resultstart,resultend;
	/**
	 * Set by initListData so that onResume does not overwrite the user's edits with the intent
	 * values again.
	 */
	private boolean listDataShown = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_order_detail);
		setTitle(R.string.JobOrderDetail);
		initView();

		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras with a "flag" string; without it mflag is null
		// and the equals calls below throw NullPointerException.
		mflag = bundle.getString("flag");
		// Only "list" prefills the fields; initListData also sets listDataShown, so the onResume
		// that follows does not fill them again.
		if (!mflag.equals("addDetail")) {
			if (mflag.equals("list")) {
				StartDate = bundle.getString("StartDate");
				StartTime = bundle.getString("StartTime");
				EndDate = bundle.getString("EndDate");
				EndTime = bundle.getString("EndTime");
				Request_Qty = bundle.getString("Request_Qty");
				SPO_NO = bundle.getString("SPO_NO");
				SPR_NO = bundle.getString("SPR_NO");
				Remarks = bundle.getString("Remarks");
				initListData();
			}
		}
		// Read in every mode, because compareDate parses both as dd/MM/yyyy on each submit.
		StartDateAdd = bundle.getString("StartDateAdd");
		EndDateAdd = bundle.getString("EndDateAdd");

		// Visibility is changed only for the two known flags; any other flag leaves the delete
		// action as BaseActivity set it.
		setRightResource(R.string.delete, "");
		if (mflag.equals("addDetail")) {
			setRightInvisible();
		} else if (mflag.equals("list")) {
			setRightVisible();
		}

	}

	@Override
	protected void onResume() {
		// This also runs right after onCreate and each time the screen returns to the front. In
		// "list" mode the fields are filled from the intent values only until they have been shown once.
		super.onResume();
		Bundle bundle = getIntent().getExtras();
		mflag = bundle.getString("flag");
		if (!mflag.equals("addDetail") && !listDataShown) {
			if (mflag.equals("list")) {
				StartDate = bundle.getString("StartDate");
				StartTime = bundle.getString("StartTime");
				EndDate = bundle.getString("EndDate");
				EndTime = bundle.getString("EndTime");
				Request_Qty = bundle.getString("Request_Qty");
				SPO_NO = bundle.getString("SPO_NO");
				SPR_NO = bundle.getString("SPR_NO");
				Remarks = bundle.getString("Remarks");
				initListData();
			}
		}
	}

	private void initListData() {

		start_date.setText(StartDate);
		start_time.setText(StartTime);
		end_date.setText(EndDate);
		end_time.setText(EndTime);
		req_quantity_text.setText(Request_Qty);
		spo_no_text.setText(SPO_NO);
		spr_no_text.setText(SPR_NO);
		remarks_text.setText(Remarks);
		listDataShown = true;
	}

	private void initView() {
		req_start_date = (RelativeLayout) findViewById(R.id.req_start_date);
		req_start_time = (RelativeLayout) findViewById(R.id.req_start_time);
		req_end_date = (RelativeLayout) findViewById(R.id.req_end_date);
		req_end_time = (RelativeLayout) findViewById(R.id.req_end_time);
		start_date = (TextView) findViewById(R.id.start_date);
		end_date = (TextView) findViewById(R.id.end_date);
		end_time = (TextView) findViewById(R.id.end_time);
		start_time = (TextView) findViewById(R.id.start_time);
		job_order_sub = (Button) findViewById(R.id.job_order_sub);
		req_quantity_text = (EditText) findViewById(R.id.req_quantity_text);
		spr_no_text = (EditText) findViewById(R.id.spr_no_text);
		spo_no_text = (EditText) findViewById(R.id.spo_no_text);
		remarks_text = (EditText) findViewById(R.id.remarks_text);
		// 注册监听
		job_order_sub.setOnClickListener(this);
		req_start_date.setOnClickListener(this);
		req_start_time.setOnClickListener(this);
		req_end_date.setOnClickListener(this);
		req_end_time.setOnClickListener(this);
		// 设置字体颜色
		spr_no_text.setTextColor(Color.parseColor("#444444"));
		spo_no_text.setTextColor(Color.parseColor("#444444"));
		req_quantity_text.setTextColor(Color.parseColor("#444444"));
		remarks_text.setTextColor(Color.parseColor("#444444"));
		end_date.setTextColor(Color.parseColor("#444444"));
		end_time.setTextColor(Color.parseColor("#444444"));
		start_date.setTextColor(Color.parseColor("#444444"));
		start_time.setTextColor(Color.parseColor("#444444"));
	}

	@Override
	public void onLeftClick() {
		// All three branches return the same "listclear" result. The result reuses the launching
		// intent, so its original extras travel back along with the new key.
		if (mflag.equals("list")) {
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putString("listDetail", "listclear");
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (mflag.equals("addDetail")) {
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putString("listDetail", "listclear");
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putString("listDetail", "listclear");
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		super.onLeftClick();
	}

	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		// Tells the caller to remove the line being edited; the form's current values are not sent
		// back.
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putString("listDetail", "listdelete");
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.job_order_sub:
			// initData runs before canSub, so an entry is appended to jobOrderDetailDataList even
			// when the tap is then rejected.
			initData();
			if (canSub()) {
				// 调用时长的计算方法
				compareHour();
				// 调用日期的比较方法
				compareDate();
				
				// Checks run in this order: start before the master start, end after the master
				// end, negative duration, then duration outside 4 to 24 hours. The first failure
				// shows its toast and nothing is returned.
				if (resultstart < 0) {
					Toast.makeText(this,
							R.string.Detail_date_Range,
							Toast.LENGTH_SHORT).show();
				}else if (resultend > 0) {
						Toast.makeText(this,
								R.string.Detail_date_Range,
								Toast.LENGTH_SHORT).show();
				}else if (hour <= 0 && hour != 0) {
					// Reached only when the hour count is negative. An end up to an hour before
					// the start truncates to 0 hours: -1,800,000 ms / 3,600,000 gives 0. Such a
					// case skips this toast and gets the interval message instead.
					Toast.makeText(this, R.string.timeCompare,
							Toast.LENGTH_SHORT).show();
				} else if (4 <= hour && hour <= 24) {
					// getBytes() uses the platform default charset, UTF-8 on Android, so a CJK
					// character counts as three bytes. 341 of them (1023 bytes) pass; 342 (1026
					// bytes) do not.
					if (remarks_text.getText().toString().getBytes().length < 1024) {
						if (isPositiveQuantity(req_quantity_text.getText().toString())) {
							// Values go back as the shown text, not as the object built by
							// initData. They are added on top of the launching intent's extras.
							Intent intent = getIntent();
							Bundle bundle = new Bundle();
							bundle.putString("start_date", start_date.getText()
									.toString());
							bundle.putString("end_date", end_date.getText()
									.toString());
							bundle.putString("end_time", end_time.getText()
									.toString());
							bundle.putString("start_time", start_time.getText()
									.toString());
							bundle.putString("req_quantity_text",
									req_quantity_text.getText().toString());
							bundle.putString("spr_no_text", spr_no_text
									.getText().toString());
							bundle.putString("spo_no_text", spo_no_text
									.getText().toString());
							bundle.putString("remarks_text", remarks_text
									.getText().toString());
							// For a flag other than "list" or "addDetail", the result carries no
							// "listDetail" extra.
							if (mflag.equals("list")) {
								bundle.putString("listDetail", "list");
							} else if (mflag.equals("addDetail")) {
								bundle.putString("listDetail", "addDetail");
							}
							intent.putExtras(bundle);
							setResult(Activity.RESULT_OK, intent);
							finish();
						} else {
							Toast.makeText(this, R.string.request_Qty,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, R.string.Remarklength,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Covers 0 to 3 hours and anything over 24, including the 25 that compareHour
					// uses for a span just past a day.
					Toast.makeText(this, R.string.orderdetailInterval,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.req_end_date:
			c = Calendar.getInstance();
			// An empty field opens the picker on today. Otherwise the text is split on "/" as
			// day/month/year, so prefilled text in another shape makes Integer.valueOf or the
			// array index throw here.
			if (IsNullUtils.isNull(end_date.getText().toString())) {
				v_year = c.get(Calendar.YEAR);
				v_month = c.get(Calendar.MONTH);
				v_day = c.get(Calendar.DAY_OF_MONTH);
			} else {
				String stastartDate = end_date.getText().toString();
				// 日期格式为 日/月/年
				String begin[] = stastartDate.split("/");
				v_year = Integer.valueOf(begin[2]);
				// The picker's month is zero-based, so a stored 3 opens as index 2, and onDateSet
				// adds the 1 back.
				v_month = Integer.valueOf(begin[1]) - 1;
				v_day = Integer.valueOf(begin[0]);
			}
			dialog = new MyDatePickerDialog(JobOrderAddDetailActivity.this,
					AlertDialog.THEME_HOLO_LIGHT,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker arg0, int year,
								int monthOfYear, int dayOfMonth) {
							// Only the day is zero-padded. Day 5 with month index 2 is written as
							// "05/3/" followed by the year; the dd/MM/yyyy parses still read the
							// unpadded month.
							if (dayOfMonth < 10) {
								end_date.setText("0" + dayOfMonth + "/"
										+ (monthOfYear + 1) + "/" + year);
							} else {
								end_date.setText(dayOfMonth + "/"
										+ (monthOfYear + 1) + "/" + year);
							}
						}
					}, v_year, v_month, v_day);
			dialog.show();
			break;

		case R.id.req_end_time:
			c = Calendar.getInstance();
			if (IsNullUtils.isNull(end_time.getText().toString())) {
				v_hour = c.get(Calendar.HOUR_OF_DAY);
				v_minute = c.get(Calendar.MINUTE);
			} else {
				String stastartDate = end_time.getText().toString();
				// Split on ":" into hour and minute, matching the text onTimeSet writes.
				String begin[] = stastartDate.split(":");
				v_hour = Integer.valueOf(begin[0]);
				v_minute = Integer.valueOf(begin[1]);
			}
			time_dialog = new MyTimePickerDialog(JobOrderAddDetailActivity.this,
					AlertDialog.THEME_HOLO_LIGHT,
					new OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker arg0, int hourOfDay,
								int minute) {
							// Only the minute is padded, so 8 hours and 5 minutes is written as
							// "8:05", which the HH:mm parse in compareHour still reads.
							if (minute < 10) {
								end_time.setText(hourOfDay + ":0" + minute);
							} else {
								end_time.setText(hourOfDay + ":" + minute);
							}
						}
					}, v_hour, v_minute, false);
			time_dialog.show();
			break;

		case R.id.req_start_date:
			c = Calendar.getInstance();
			// Same flow as the end date row, but it reads and writes start_date.
			if (IsNullUtils.isNull(start_date.getText().toString())) {
				v_year = c.get(Calendar.YEAR);
				v_month = c.get(Calendar.MONTH);
				v_day = c.get(Calendar.DAY_OF_MONTH);
			} else {
				String stastartDate = start_date.getText().toString();
				// 日期格式为 日/月/年
				String begin[] = stastartDate.split("/");
				v_year = Integer.valueOf(begin[2]);
				v_month = Integer.valueOf(begin[1]) - 1;
				v_day = Integer.valueOf(begin[0]);
			}
			dialog = new MyDatePickerDialog(JobOrderAddDetailActivity.this,
					AlertDialog.THEME_HOLO_LIGHT,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker arg0, int year,
								int monthOfYear, int dayOfMonth) {
							if (dayOfMonth < 10) {
								start_date.setText("0" + dayOfMonth + "/"
										+ (monthOfYear + 1) + "/" + year);
							} else {
								start_date.setText(dayOfMonth + "/"
										+ (monthOfYear + 1) + "/" + year);
							}
						}
					}, v_year, v_month, v_day);
			dialog.show();
			break;

		case R.id.req_start_time:
			c = Calendar.getInstance();
			// Same flow as the end time row, but it reads and writes start_time.
			if (IsNullUtils.isNull(start_time.getText().toString())) {
				v_hour = c.get(Calendar.HOUR_OF_DAY);
				v_minute = c.get(Calendar.MINUTE);
			} else {
				String stastartDate = start_time.getText().toString();
				String begin[] = stastartDate.split(":");
				v_hour = Integer.valueOf(begin[0]);
				v_minute = Integer.valueOf(begin[1]);
			}
			time_dialog = new MyTimePickerDialog(JobOrderAddDetailActivity.this,
					AlertDialog.THEME_HOLO_LIGHT,
					new OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker arg0, int hourOfDay,
								int minute) {
							if (minute < 10) {
								start_time.setText(hourOfDay + ":0" + minute);
							} else {
								start_time.setText(hourOfDay + ":" + minute);
							}
						}
					}, v_hour, v_minute, false);
			time_dialog.show();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the same "listclear" result as the left button for every flag. The method
		// returns false for all keys, so the event is not reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mflag.equals("list")) {
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				bundle.putString("listDetail", "listclear");
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else if (mflag.equals("addDetail")) {
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				bundle.putString("listDetail", "listclear");
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				bundle.putString("listDetail", "listclear");
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
		return false;
	}

	/**
	 * 判断明细项开始物件和结束物件的时间差
	 */
	private void compareHour() {
		// 时间判断
		String timeOne = start_date.getText().toString() + " "
				+ start_time.getText().toString();
		String timeTwo = end_date.getText().toString() + " "
				+ end_time.getText().toString();
		// Both strings join a day/month/year date and an hour:minute time with one space, matching
		// this pattern. A failed parse is only printed, and hour keeps its value from the previous
		// submit or its initial 0.
		DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		Date dateOne;
		Date dateTwo;
		try {
			dateOne = formatter.parse(timeOne.toString());
			dateTwo = formatter.parse(timeTwo.toString());
			long timeformatOne = dateOne.getTime();
			long timeformatTwo = dateTwo.getTime();
			long span = timeformatTwo - timeformatOne;
			// Integer division truncates toward zero. 08:00 to 12:30 the same day is 16,200,000
			// ms, which gives 4 hours and passes the minimum; 08:00 to 11:59 gives 3 and fails.
			hour = span / (1000 * 60 * 60);
			// A span just over 24 hours is counted as 25 so it does not pass as 24.
			if (hour == 24 && span % (1000 * 60 * 60) != 0) {
				hour = 25;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断明细项的日期是否在主表开始日期和结束日期之间
	 */
	private void compareDate() {
		String s1 = start_date.getText().toString(); 
		String s2 = end_date.getText().toString();
		String ensdate =EndDateAdd;
		String stastartDate =StartDateAdd;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Calendar cal1 = Calendar.getInstance();  
		Calendar cal2 = Calendar.getInstance();  
		Calendar cal3 = Calendar.getInstance();  
		Calendar cal4 = Calendar.getInstance();  
		// If a parse fails, that calendar and every one after it in this block keep the current
		// moment from getInstance, and the comparisons still run on them.
		try {
			cal1.setTime(sdf.parse(s1));
			cal2.setTime(sdf.parse(s2));
			cal3.setTime(sdf.parse(stastartDate));
			cal4.setTime(sdf.parse(ensdate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Each parsed calendar holds midnight of its day, so a detail starting on the master start
		// date compares as 0 and passes; the same holds for ending on the master end date.
		resultstart = cal1.compareTo(cal3);
		resultend =cal2.compareTo(cal4);
	}

	/**
	 * 添加的方法以及保存到集合中。
	 */
	private void initData() {
		jobOrderDetailData = new ObjJobOrderDetailData();
		// Blank fields are skipped, leaving the object's defaults for them.
		if (!IsNullUtils.isNull(start_date.getText().toString())) {
			jobOrderDetailData.setOrderDetail_StartDate(start_date.getText()
					.toString());
		}
		if (!IsNullUtils.isNull(end_date.getText().toString())) {
			jobOrderDetailData.setOrderDetail_EndDate(end_date.getText()
					.toString());
		}
		if (!IsNullUtils.isNull(end_time.getText().toString())) {
			jobOrderDetailData.setOrderDetail_EndTime(end_time.getText()
					.toString());
		}
		if (!IsNullUtils.isNull(start_time.getText().toString())) {
			jobOrderDetailData.setOrderDetail_StartTime(start_time.getText()
					.toString());
		}
		// A quantity that is not an int, such as "abc" or a value past Integer.MAX_VALUE, is only
		// logged and left unset; the submit path rejects it later through isPositiveQuantity.
		if (!IsNullUtils.isNull(req_quantity_text.getText().toString())) {
			try {
				jobOrderDetailData
						.setRequest_Qty(Integer.valueOf(req_quantity_text.getText()
								.toString()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		if (!IsNullUtils.isNull(spr_no_text.getText().toString())) {
			jobOrderDetailData.setSPR_NO(spr_no_text.getText().toString());
		}
		if (!IsNullUtils.isNull(spo_no_text.getText().toString())) {
			jobOrderDetailData.setSPO_NO(spo_no_text.getText().toString());
		}
		if (!IsNullUtils.isNull(remarks_text.getText().toString())) {
			jobOrderDetailData.setRemarks(remarks_text.getText().toString());
		}
		jobOrderDetailDataList.add(jobOrderDetailData);
	}

	/**
	 * 判断明细项是否为空的判断
	 */
	private boolean canSub() {
		// Fields are checked in this order, and only the first blank one is reported; the
		// reference numbers and remarks may stay blank.
		if (IsNullUtils.isNull(start_date.getText().toString())) {
			Toast.makeText(this, R.string.startdate_notempty,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (IsNullUtils.isNull(end_date.getText().toString())) {
			Toast.makeText(this, R.string.enddate_notempty, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (IsNullUtils.isNull(end_time.getText().toString())) {
			Toast.makeText(this, R.string.endtime_notempty, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (IsNullUtils.isNull(start_time.getText().toString())) {
			Toast.makeText(this, R.string.starttime_notempty,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (IsNullUtils.isNull(req_quantity_text.getText().toString())) {
			Toast.makeText(this, R.string.quantity_notempty, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}

	private boolean isPositiveQuantity(String text) {
		try {
			// Rejects zero, negatives and any text Integer.valueOf cannot read, so "0", "-2",
			// "1.5" and "3000000000" all give false.
			return Integer.valueOf(text) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

}
