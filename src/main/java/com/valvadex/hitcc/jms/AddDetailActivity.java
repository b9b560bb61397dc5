/*
 * Collects one detail line for a job order: start and end date-times, a requested quantity and, in
 * TCC_MODE 3, a venue name. The parent OrderModel arrives as an intent extra. Tapping a date row
 * opens a date picker and then a time picker, and their choices fill both the on-screen text and
 * the OrderDetailModel. CreateOrderDetail validates the fields, including that the detail dates
 * fall within the parent order's range, then posts both models as one JSON body. postCallback
 * reads the new ids from the reply and returns the detail model and job order id with RESULT_OK.
 */
package com.valvadex.hitcc.jms;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.util.MyDatePickerDialog;
import com.valvadex.hitcc.job.util.MyTimePickerDialog;
import com.valvadex.hitcc.model.OrderDetailModel;
import com.valvadex.hitcc.model.OrderModel;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.StringUtil;
import com.hitcc.tcchr.R;

import java.util.Calendar;

import org.json.JSONObject;

public class AddDetailActivity extends BaseActivity implements
		View.OnClickListener, InterfaceJSONPost {

	private Gson gson;
	/**
	 * Passed to doPostJson and compared in postCallback to recognise the reply to the create call.
	 */
	private static final int CreateOrderDetailCODE = 1;

	private LinearLayout date;
	private RelativeLayout startDate;
	private TextView startDateText;
	private RelativeLayout endDate;
	private TextView endDateText;
	private EditText tvRequestQuantily;
	private OrderModel mJobOrderModel;
	private OrderDetailModel mOrderDetailModel;
	private EditText etVenue;
	private View etVenueLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_detail);
		setTitle(R.string.place_job_order_add_detail);

		// Without the parent order there is nothing to validate against, so the screen closes. The
		// return stops onCreate before the model is read or the views are wired.
		if (!getIntent().hasExtra("mJobOrderModel")) {
			MyToast.showToast(getResources().getString(R.string.error));
			finish();
			return;
		}
		gson = new Gson();
		mJobOrderModel = (OrderModel) getIntent().getSerializableExtra(
				"mJobOrderModel");
		mOrderDetailModel = new OrderDetailModel();

		date = (LinearLayout) findViewById(R.id.date);
		startDate = (RelativeLayout) findViewById(R.id.start_date);
		startDateText = (TextView) findViewById(R.id.start_date_text);
		endDate = (RelativeLayout) findViewById(R.id.end_date);
		endDateText = (TextView) findViewById(R.id.end_date_text);
		tvRequestQuantily = (EditText) findViewById(R.id.tv_request_quantily);
		etVenue = (EditText) findViewById(R.id.et_venue);
		etVenueLine = findViewById(R.id.et_venue_line);
		// Mode 3 shows the venue input. In that mode CreateOrderDetail also makes the venue
		// required and selects the job_mp endpoint.
		if (GlobalVariables.TCC_MODE == 3) {
			findViewById(R.id.re_vence_name_tag).setVisibility(View.VISIBLE);
			etVenueLine.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.re_vence_name_tag).setVisibility(View.GONE);
			etVenueLine.setVisibility(View.GONE);
		}

		findViewById(R.id.btn_add_detail).setOnClickListener(this);
		startDate.setOnClickListener(this);
		endDate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_date:
			showDatePickDialog(startDateText, getResources().getString(
					R.string.start_time));
			break;
		case R.id.end_date:
			showDatePickDialog(endDateText, getResources().getString(
					R.string.end_time));
			break;
		case R.id.btn_add_detail:
			CreateOrderDetail();
			break;
		}
	}

	private void CreateOrderDetail() {
		if (GlobalVariables.TCC_MODE == 3) {
			String venueName = etVenue.getText().toString().trim();
			if ("".equals(venueName)) {
				MyToast.showToast(getResources().getString(
						R.string.please_chose_venue));
				return;
			}
			mOrderDetailModel.setVenue_name(venueName);
		}
		
		String startDate = startDateText.getText().toString().trim();
		String endDate = endDateText.getText().toString().trim();

		if (startDate.equals("")) {
			MyToast.showToast(getResources().getString(
					R.string.startdate_notempty));
			return;
		}
		if (endDate.equals("")) {
			MyToast.showToast(getResources()
					.getString(R.string.enddate_notempty));
			return;
		}

		// A complete dd/MM/yyyy date is 10 characters, so shorter text means no date was picked.
		// The model's time must also be set, which happens only after the time picker is confirmed
		// or cancelled.
		if (startDate.length() < 10 || mOrderDetailModel.getReq_start_time() == null || "".equals(mOrderDetailModel.getReq_start_time())) {
			MyToast.showToast(getResources()
					.getString(R.string.starttime_notempty));
			return;
		}
		if (endDate.length() < 10 || mOrderDetailModel.getReq_end_time() == null || "".equals(mOrderDetailModel.getReq_end_time())) {
			MyToast.showToast(getResources().getString(
					R.string.endtime_notempty));
			return;
		}
		// Converts the parent's and the detail's date strings to milliseconds for comparison. The
		// detail strings are the converted form stored by the date picker.
		Long jobStartDatei = StringUtil.string2Millis(mJobOrderModel.getReq_start_date().trim());
		Long jobEndDatei = StringUtil.string2Millis(mJobOrderModel.getReq_end_date().trim());
		Long detailStartI = StringUtil.string2Millis(mOrderDetailModel.getReq_start_date());
		Long detailEndI = StringUtil.string2Millis(mOrderDetailModel.getReq_end_date());
		// A job start of -1 skips the start check, and a detail end of -1 skips the end check.
		// Otherwise each detail date must lie between the job's start and end, both inclusive, and
		// the toast shows the allowed range.
		if (-1 != jobStartDatei){			
			if (detailStartI < jobStartDatei || jobEndDatei < detailStartI) {
				MyToast.showToast(getResources()
						.getString(R.string.working_date_should_be_between,StringUtil.changeDateStr2(mJobOrderModel.getReq_start_date().trim()),
								StringUtil.changeDateStr2(mJobOrderModel.getReq_end_date().trim())));
				return;
			}
		}
		if (-1 != detailEndI){			
			if (detailEndI < jobStartDatei || jobEndDatei < detailEndI) {
				MyToast.showToast(getResources()
						.getString(R.string.end_date_should_be_between,StringUtil.changeDateStr2(mJobOrderModel.getReq_start_date().trim()),
								StringUtil.changeDateStr2(mJobOrderModel.getReq_end_date().trim())));
				return;
			}
		}
		String quantity = tvRequestQuantily.getText().toString().trim();
		if (quantity.equals("")) {
			MyToast.showToast(getResources().getString(
					R.string.quantity_notempty));
			return;
		}
		// Non-numeric or out-of-int-range text becomes 0, which the check below rejects with the
		// same message as empty text, so "abc" and "0" both fail.
		int quantityInt;
		try {
			quantityInt = Integer.valueOf(quantity);
		} catch (NumberFormatException e) {
			quantityInt = 0;
		}
		if (quantityInt < 1) {
			MyToast.showToast(getResources().getString(
					R.string.quantity_notempty));
			return;
		}
		mOrderDetailModel.setReq_count(quantityInt);
		// Builds {"job_order": ..., "order_detail": ...} by joining the two Gson serialisations.
		// The detail part carries the dates, times, count and venue set above.
		String string = "{ " + "\"job_order\":" + gson.toJson(mJobOrderModel)
				+ "," + "\"order_detail\": "
				+ gson.toJson(mOrderDetailModel) + "}";
		String url = GlobalVariables.TCC_MODE == 3 ? "http://jobs.example:8087/WebApi/api/job_mp/CreateOrderDetail"
				: "http://jobs.example:8087/WebApi/api/job/CreateOrderDetail";
		HttpUtils.doPostJson(AddDetailActivity.this,
				getResources().getString(R.string.loading), url, string,
				CreateOrderDetailCODE, this);
	}

	/**
	 * Initial picker values shared by both dialogs; they are refilled before each dialog is built.
	 */
	int v_year;
	int v_month;
	int v_day;
	int v_hour;
	int v_minute;
	MyTimePickerDialog mTimePickerDialog = null;
	long hour = 0;
	private MyDatePickerDialog dialog = null;
	private Calendar c = null;

	private void showDatePickDialog(final TextView textView, final String title) {
		// Empty text opens the picker on today. Otherwise the part before the first space is split
		// on "/" as day/month/year. For example, day 05 and month 03 give v_day 5 and v_month 2,
		// because Calendar months are zero-based.
		if (IsNullUtils.isNull(textView.getText().toString().trim())) {
			c = Calendar.getInstance();
			v_year = c.get(Calendar.YEAR);
			v_month = c.get(Calendar.MONTH);
			v_day = c.get(Calendar.DAY_OF_MONTH);
		} else {
			String string = textView.getText().toString().trim();
			String[] temp = string.split(" ");
			String[] temp2 = temp[0].split("/");
			v_year = Integer.valueOf(temp2[2]);
			v_month = Integer.valueOf(temp2[1]) - 1;
			v_day = Integer.valueOf(temp2[0]);
		}

		dialog = new MyDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Zero-pads day and month to rebuild the dd/MM/yyyy text; day 7 in month 9
						// shows as "07/09" followed by the year.
						String month;
						if ((monthOfYear + 1) < 10) {
							month = "0" + (monthOfYear + 1);
						} else {
							month = (monthOfYear + 1) + "";
						}
						if (dayOfMonth < 10) {
							textView.setText("0" + dayOfMonth + "/" + month
									+ "/" + year);
						} else {
							textView.setText(dayOfMonth + "/" + month + "/"
									+ year);
						}
						// Which model date gets set depends on which TextView is being edited.
						// Opening the time picker right after means every date change asks for a
						// time again and replaces any time already shown.
						if (textView == startDateText) {
							mOrderDetailModel.setReq_start_date(StringUtil.changeDateStr(textView.getText()
									.toString().trim()));
						} else if (textView == endDateText) {
							mOrderDetailModel.setReq_end_date(StringUtil.changeDateStr(textView.getText()
									.toString().trim()));
						}
						showTimePickDialog(textView, title);
					}
				}, v_year, v_month, v_day);

		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, 
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.show();
	}

	private void showTimePickDialog(final TextView textView, String title) {
		c = Calendar.getInstance();
		// At this point the text holds only the picked date; it is captured here so the chosen
		// time can be appended to it.
		final String date = textView.getText().toString().trim();
		String time = "";
		if (IsNullUtils.isNull(time)) {
			v_hour = c.get(Calendar.HOUR_OF_DAY);
			v_minute = c.get(Calendar.MINUTE);
		} else {
			String[] temp = time.split(":");
			v_hour = Integer.valueOf(temp[0]);
			v_minute = Integer.valueOf(temp[1]);
		}
		mTimePickerDialog = new MyTimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {

						// Formats the time as " HH:mm" with a leading space, so 9:05 gives "
						// 09:05". The space separates time from date in the text and is trimmed
						// off before the value is stored in the model.
						String hour;
						if (hourOfDay < 10) {
							hour = "0" + hourOfDay;
						} else {
							hour = hourOfDay + "";
						}
						String string;
						if (minute < 10) {
							string = " " + hour + ":0" + minute;
						} else {
							string = " " + hour + ":" + minute;
						}
						textView.setText(date + string);
						if (textView == startDateText) {
							mOrderDetailModel.setReq_start_time(string.trim());
						} else if (textView == endDateText) {
							mOrderDetailModel.setReq_end_time(string.trim());
						}
					}
				}, v_hour, v_minute, false);

		mTimePickerDialog.setCanceledOnTouchOutside(false);
		// Cancel sets the time to 00:00 instead of leaving it blank, so the required-time check in
		// CreateOrderDetail still passes after a cancel.
		mTimePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_NEGATIVE) {
							String string = " " + "00:00";
							textView.setText(date + string);
							if (textView == startDateText) {
								mOrderDetailModel
										.setReq_start_time("00:00");
							} else if (textView == endDateText) {
								mOrderDetailModel
										.setReq_end_time("00:00");
							}
						}
					}
				});

		mTimePickerDialog.setTitle(title);

		mTimePickerDialog.show();
	}

	@Override
	public void postCallback(int resultCode, String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Only a status that is present and not 200 counts as an error; a reply with no status
			// field falls through to the id reading below.
			if (jsonObject.has("status")) {
				if (jsonObject.getInt("status") != 200) {
					if (jsonObject.has("message")) {
						MyToast.showToast(jsonObject.getString("message"));
					} else {
						MyToast.showToast(json);
					}
					return;
				}
			}
			if (resultCode == CreateOrderDetailCODE) {
				// Both ids come from the data object. A missing key throws into the catch, which
				// shows the generic error and keeps the screen open.
				String job_order_id = jsonObject.getJSONObject("data")
						.getString("job_order_id");
				String order_details_id = jsonObject.getJSONObject("data")
						.getString("order_detail_id");
				// The server's detail id is stored on the model before it is passed back, so the
				// caller receives the model with its new id.
				mOrderDetailModel.setOrder_details_id(order_details_id);
				Intent intent = new Intent();
				intent.putExtra("mOrderDetailModel", mOrderDetailModel);
				intent.putExtra("job_order_id", job_order_id);
				setResult(RESULT_OK, intent);

				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyToast.showToast(getResources().getString(R.string.error));
		}
	}
}
