/*
 * Shows one line of a job order (order number, customer, venue, requested start and end,
 * headcount) and lets the user edit and save it. The caller must pass both an OrderDetailModel and
 * an OrderModel extra. The detail model is the shared state: the date and time pickers write into
 * it, and it is sent as JSON. The title-bar text switches from "edit" to "save". The first press
 * unlocks the date rows and the quantity field, and later presses validate and post the update. On
 * success, postCallback hands the edited model back to the caller.
 */
package com.valvadex.hitcc.jms;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 订单详情
 * 
 */
public class PlaceJobItemDetailActivity extends BaseActivity implements View.OnClickListener, InterfaceJSONPost {
	private TextView tvJobOrderNo; // JobOrderNo订单号
	private TextView tvCustomerName; // CustomerName客户名称
	/**
	 * Read-only headcount; in edit mode it is hidden and etRequestQuantily is shown in its place.
	 */
	private TextView mTvRequestQuantily;
	private TextView tvVenue;// 场地 tv_venue
	
	private LinearLayout linRequestStartDate;// 请求开始日期 lin_request_start_date
	private TextView tvRequestStartDate;
	
	private LinearLayout linRequestEntDate;// 请求结束日期 
	private TextView tvRequestEntDate;
	
	private EditText etRequestQuantily;
	
	/**
	 * Set just before a picker opens and used as its starting value; v_month is zero-based, as in
	 * Calendar.
	 */
	int v_year;// 记录选择的时间
	int v_month;
	int v_day;
	int v_hour;
	int v_minute;
	
	MyTimePickerDialog mTimePickerDialog = null;
	long hour = 0;	
	
	private MyDatePickerDialog dialog = null;
	private Calendar c = null;
	private Gson gson;
	
	private OrderDetailModel mOrderDetailModel;
	private OrderModel mJobOrderModel;
	
	private ImageView mImgStart;
	private ImageView mImgEnd;

	/**
	 * Passed to doPostJson and matched again in postCallback to know which request answered.
	 */
	private static final int UpdateOrderDetailCODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_job_item_detail);
		setTitle(R.string.place_job_order);
		
		// Both extras are required; if either is missing the screen shows an error toast and
		// closes before any view is bound.
		if (getIntent().hasExtra("OrderDetailModel")
				&& getIntent().hasExtra("OrderModel")) {// 修改
			mOrderDetailModel = (OrderDetailModel) getIntent().getSerializableExtra("OrderDetailModel");
			mJobOrderModel = (OrderModel) getIntent().getSerializableExtra("OrderModel");
			// Copies the parent order id into the detail so the JSON posted by UpdateOrderDetail
			// carries it.
			mOrderDetailModel.setJob_order_id(mJobOrderModel.getJob_order_id());
			
			setRightVisible();
			right_textview.setVisibility(View.VISIBLE);
			right_textview.setText("edit");
			// This activity handles the title-bar button, so its clicks reach onClick under
			// R.id.right_textview.
			right_textview.setOnClickListener(this);
			
		} else {
			MyToast.showToast("error");
			finish();
			return;
		}
		
		initView();
	}

	private void initView() {
		gson = new Gson();
		tvJobOrderNo = (TextView) findViewById(R.id.tv_job_order_no_);
		tvCustomerName = (TextView) findViewById(R.id.tv_customer_name);
		mTvRequestQuantily = (TextView) findViewById(R.id.tv_request);
		tvVenue = (TextView) findViewById(R.id.tv_venue);
		
		linRequestStartDate = (LinearLayout) findViewById(R.id.lin_request_start_date);
		tvRequestStartDate = (TextView) findViewById(R.id.tv_request_start_date);
		linRequestEntDate = (LinearLayout) findViewById(R.id.lin_request_ent_date);
		tvRequestEntDate = (TextView) findViewById(R.id.tv_request_ent_date);
		
		etRequestQuantily = (EditText) findViewById(R.id.et_request_quantily);
		
		mImgStart = (ImageView) findViewById(R.id.img_start);
		mImgEnd = (ImageView) findViewById(R.id.img_end);
		setView();
	}
	
	private void setView() {
		// JobOrderNo订单号
		tvJobOrderNo.setText(mJobOrderModel.getJob_order_id());
		// CustomerName客户名称
		tvCustomerName.setText(mJobOrderModel.getCustomer_name() == null ? mJobOrderModel
				.getCustomer_id() : mJobOrderModel.getCustomer_name());
		
		// The text is the converted date, a space, then the time; showDatePickDialog later reads
		// it back as day/month/year before the first space.
		tvRequestStartDate.setText(StringUtil.changeDateStr2(mOrderDetailModel.getReq_start_date())
				+ " " + mOrderDetailModel.getReq_start_time());
		tvRequestEntDate.setText(StringUtil.changeDateStr2(mOrderDetailModel.getReq_end_date())
				+ " " +  mOrderDetailModel.getReq_end_time());
		
		// Appending "" makes the count a String, so setText(CharSequence) is called instead of
		// setText(int), which would treat the number as a resource id.
		mTvRequestQuantily.setText(mOrderDetailModel.getReq_count() + "");
		
		// In mode 3 the venue comes from the detail line; otherwise it comes from the order,
		// falling back to the venue id when the name is null.
		if (GlobalVariables.TCC_MODE !=3) {
			tvVenue.setText(mJobOrderModel.getVenue_name() == null ? mJobOrderModel
					.getCustomer_venue_id() : mJobOrderModel.getVenue_name());	
		} else {
			tvVenue.setText(mOrderDetailModel.getVenue_name());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// These rows get this listener only in showEditActivity, so in view mode their dates
		// cannot be changed.
		case R.id.lin_request_start_date:
			showDatePickDialog(tvRequestStartDate, getResources().getString(R.string.start_time));
			break;
			
		case R.id.lin_request_ent_date:
			showDatePickDialog(tvRequestEntDate, getResources().getString(R.string.end_time));		
			break;
			
		case R.id.right_textview:
			showEditActivity();
				break;

		default:
			break;
		}
	}
	
	private void showEditActivity() {
		// The "edit" branch runs before the text is set to "save" below, so the first press only
		// unlocks the fields and does not submit.
		if (right_textview.getText().equals("edit")) {// 修改
			mImgStart.setVisibility(View.VISIBLE);
			mImgEnd.setVisibility(View.VISIBLE);
			
			etRequestQuantily.setVisibility(View.VISIBLE);
			mTvRequestQuantily.setVisibility(View.GONE);
			etRequestQuantily.setText(mOrderDetailModel.getReq_count() + "");
			
			linRequestStartDate.setOnClickListener(this);
			linRequestEntDate.setOnClickListener(this);
			
		}		
		// From the second press on the text is "save", so each press re-validates and posts; a
		// failed check leaves the screen in edit mode.
		if (right_textview.getText().equals("save")) {// 保存
			UpdateOrderDetail();
		}
		right_textview.setText("save");		
	}
	
	private void UpdateOrderDetail() {
		
		String startDate = tvRequestStartDate.getText().toString().trim();
		String endDate = tvRequestEntDate.getText().toString().trim();
		if (startDate.equals("")) {
			MyToast.showToast(getResources().getString(R.string.startdate_notempty));
			return;
		}
		
		if (endDate.equals("")) {
			MyToast.showToast(getResources().getString(R.string.enddate_notempty));
			return;
		}
		
		// A date alone such as "05/03/yyyy" is 10 characters, so 12 or more means a time follows
		// it. Separately, the model's own time must also be set.
		if (startDate.length() < 12
				|| mOrderDetailModel.getReq_start_time() == null
				|| "".equals(mOrderDetailModel.getReq_start_time())) {
			MyToast.showToast(getResources().getString(R.string.starttime_notempty));
			return;
		}
		
		if (endDate.length() < 12
				|| mOrderDetailModel.getReq_end_time() == null
				|| "".equals(mOrderDetailModel.getReq_end_time())) {
			MyToast.showToast(getResources().getString(R.string.endtime_notempty));
			return;
		}
		
		String quantity =etRequestQuantily.getText().toString().trim();
		if (quantity.equals("")) {
			MyToast.showToast(getResources().getString(R.string.quantity_notempty));
			return;
		}
		
		int quantityInt;
		try {
			quantityInt = Integer.valueOf((quantity));
		} catch (NumberFormatException e) {
			quantityInt = 0;
		}
		// Zero, negative and too-big counts are rejected with the same message as an empty field.
		if (quantityInt < 1) {
			MyToast.showToast(getResources().getString(R.string.quantity_notempty));
			return;
		}
		// The model is changed only after every check has passed, so an input the checks reject
		// leaves it untouched.
		mOrderDetailModel.setReq_count(quantityInt);
		String json = gson.toJson(mOrderDetailModel);
		String url = "";
		// Mode 3 posts to the job_mp endpoint; every other mode posts to the job endpoint.
		if (GlobalVariables.TCC_MODE != 3) {
			url = "http://api.example:8087/WebApi/api/job/UpdateOrderDetail";
		} else {
			url = "http://api.example:8087/WebApi/api/job_mp/UpdateOrderDetail";
		}
		
		// The reply arrives in postCallback with UpdateOrderDetailCODE as its request code.
		HttpUtils.doPostJson(this, getResources().getString(R.string.loading), url, json
				, UpdateOrderDetailCODE, this);
	}
	
	/**
	 * 显示日期选择dialog
	 * 
	 * @param textView
	 */
	private void showDatePickDialog(final TextView textView, final String title) {
		// When the field is empty the picker starts on today; otherwise it starts on the date
		// already shown.
		if (IsNullUtils.isNull(textView.getText().toString().trim())) {
			c = Calendar.getInstance();
			v_year = c.get(Calendar.YEAR); // 获取当前年份
			v_month = c.get(Calendar.MONTH);// 获取当前月份
			v_day = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		} else {
			String jobDate = textView.getText().toString().trim();
			// Only the part before the first space is the date; the time after it is ignored here.
			String date = jobDate.split(" ")[0];
			String s[] = date.split("/");
			v_year = Integer.valueOf(s[2]);
			// A displayed "03" becomes 2, because Calendar and DatePicker count months from 0.
			v_month = Integer.valueOf(s[1]) - 1;
			v_day = Integer.valueOf(s[0]);
		}

		dialog = new MyDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT,  // 设置样式为3
				new DatePickerDialog.OnDateSetListener() {// 注册日期选择
					@Override
					public void onDateSet(DatePicker v, int year, int month,
							int day) {// 下面是设置日期
						// The listener gets a zero-based month, so 2 becomes 3. Month and day are
						// padded to two digits, giving day 5 of month 3 as "05/03/" plus the year.
						month = month + 1;
						String monthStr = month < 10 ? "0" + month : month
								+ "";
						if (day < 10) {
							textView.setText("0" + day + "/" + monthStr + "/"
									+ year);
						} else
							textView
									.setText(day + "/" + monthStr + "/" + year);

						// Comparing the view by reference tells which model field, start or end,
						// the chosen date belongs to.
						if (textView == tvRequestStartDate) {
							mOrderDetailModel.setReq_start_date(StringUtil
									.changeDateStr(textView.getText()
											.toString().trim()));
						} else if (textView == tvRequestEntDate) {
							mOrderDetailModel.setReq_end_date(StringUtil
									.changeDateStr(textView.getText().toString()
											.trim()));
						} 

						// Picking a date opens the time picker right away. The time part is
						// cleared until a time is chosen or the picker is cancelled.
						showTimePickDialog(textView, title);// 选完日期后直接进入选择时间
					}

				}, v_year, v_month, v_day); // 默认起始年，月，日

		// The flag keeps the dialog's window from taking input-method focus, so the soft keyboard
		// does not come up over it.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.show();
	}

	/**
	 * 显示时间选择dialog
	 * 
	 * @param textView
	 */
	private void showTimePickDialog(final TextView textView, final String title) {
		c = Calendar.getInstance();
		// Captured while the text holds only the new date, so each time choice below appends to
		// that date.
		final String date = textView.getText().toString().trim();
		String time = "";
		if (IsNullUtils.isNull(time)) {
			v_hour = c.get(Calendar.HOUR_OF_DAY);// 获取单前时间是几时
			v_minute = c.get(Calendar.MINUTE);// 获取当前时间是几分
		} else {// 解析传进来的时间
			String s[] = time.split(":");
			v_hour = Integer.valueOf(s[0]);
			v_minute = Integer.valueOf(s[1]);

		}
		// The starting time is always the current hour and minute, and the clock is shown in
		// 12-hour style.
		mTimePickerDialog = new MyTimePickerDialog(this , AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {// 注册时间点击事件

					@Override
					public void onTimeSet(TimePicker v, int hour, int minute) {
						String h = hour < 10 ? "0" + hour : hour + "";//时
						// Builds " HH:mm" with a leading space; for example, hour 9 and minute 5
						// become " 09:05".
						String m = minute < 10 ? " " + h + ":"
								+ "0" + minute : " " + h + ":" + minute;//分
						textView.setText(date + m);

						if (textView == tvRequestStartDate) {
							// The model keeps the time without the leading space, e.g. "09:05".
							mOrderDetailModel.setReq_start_time(m.trim());
						} else if (textView == tvRequestEntDate) {
							mOrderDetailModel.setReq_end_time(m.trim());
						}
					}
				}, v_hour, v_minute, false);// 设置初始时间,true为24小时制

		// A touch outside the dialog does not close it, so the user has to pick a time or press
		// the replaced cancel button.
		mTimePickerDialog.setCanceledOnTouchOutside(false);
		mTimePickerDialog.setButton(TimePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == TimePickerDialog.BUTTON_NEGATIVE) {
                    // Cancelling still completes the field with midnight, so the length and time
                    // checks in UpdateOrderDetail can pass.
                    String m = " 00:00";
                    textView.setText(date + m);
                    if (textView == tvRequestStartDate) {
						mOrderDetailModel.setReq_start_time("00:00");
					} else if (textView == tvRequestEntDate) {
						mOrderDetailModel.setReq_end_time("00:00");
					}
                }
			}
		});
        mTimePickerDialog.setTitle(title);
        mTimePickerDialog.show();
	}	
	
	@Override
	public void postCallback(int requestcode, String result) {
		try {
			JSONObject obj = new JSONObject(result);
			// A reply with no status field, or with status 200, counts as success.
			if (obj.has("status") && obj.getInt("status") != 200) {
				Log.e("result", result);
                if (obj.has("message")) {
					MyToast.showToast(obj.getString("message"));
				} else {
					MyToast.showToast(result);
				}
			} else {
				// Only the update request closes the screen; other request codes are ignored on
				// success.
				if (requestcode == UpdateOrderDetailCODE) {// 修改
					Intent intent = new Intent();
					// The result uses the key "mOrderDetailModel", not the "OrderDetailModel" key
					// this screen was opened with.
					intent.putExtra("mOrderDetailModel", mOrderDetailModel);
					setResult(RESULT_OK, intent);
					finish();
				} 
				
			}
		} catch (Exception e) {
			// Unparsable replies are printed and an error message is shown; the screen stays open.
			e.printStackTrace();
			MyToast.showToast("error");
		}

	}
}
