/*
 * Shows a paged list of process job orders for a chosen customer (and, outside TCC_MODE 3, a
 * chosen venue) between two dates, under a header of filters. The customer and venue header rows
 * set PopFlag and fetch a list, cached or over HTTP; getCallBack parses it, fills CusNamelist and
 * shows a popup, and a pick then sets mCustomerModel or mVenueModel. The add-detail button and
 * pull gestures call getdata with pageIndex, and the parsed order page is handed to setListView.
 * The adapter posts through the handler to open ProcessStaffActivity, and returning from that
 * screen reloads page 0.
 */
package com.valvadex.hitcc.jms;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.jms.ProcessJobAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.job.util.MyDatePickerDialog;
import com.valvadex.hitcc.model.CustomerModel;
import com.valvadex.hitcc.model.ProcessOrderModel;
import com.valvadex.hitcc.model.VenueModel;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.StringUtil;
import com.valvadex.hitcc.view.PullToRefreshView;
import com.valvadex.hitcc.view.SpinerPopWindow;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, pull gestures, popup picks and HTTP results; every request
 * passes this as the callback, and the request code tells getCallBack which branch to take.
 */
public class ProcessJobOrderActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
		SpinerPopWindow.OnSpinnerPopItemClickListener, GetCallBack {
	private PullToRefreshView mPullToRefreshView;
	private ListView listView;
	private View headView;
	private ProcessJobAdapter mAdapter;
	/**
	 * Zero-based page sent as page_index: a header refresh resets it to 0, a footer refresh adds
	 * one, and finishRefresh steps it back after a failed later-page request.
	 */
	private int pageIndex = 0;
	/**
	 * Rows per request, and also the threshold in setListView: a page shorter than this turns off
	 * load-more.
	 */
	private final static int pageSize = 10;
	private List<ProcessOrderModel> mDatas;
	private Gson gson;
	
	private MyDatePickerDialog dialog = null;
	/**
	 * Seed values for the date picker, filled just before it opens; the month is zero-based as in
	 * Calendar.
	 */
	int v_year;
	int v_month;
	int v_day;
	private Calendar calendar = null;
	private CheckBox cbCheckBooking;
	private CheckBox cbSendNotify;
	private RelativeLayout startDate;
	private RelativeLayout endDate;
	private LinearLayout date;
	private TextView startDateText;
	private TextView endDateText;
	private Button btnAddDetail;
	/**
	 * Starts from the global cache and is replaced by a customer response, which is also written
	 * back to the cache.
	 */
	private List<CustomerModel> mCustomerModelList;
	private List<VenueModel> mVenueModelList;
	/**
	 * getdata needs a customer with a non-empty id, and outside TCC_MODE 3 also a venue with a
	 * non-empty id.
	 */
	private CustomerModel mCustomerModel;
	private VenueModel mVenueModel;
	private TextView tvCuetomerNameTag;
	private TextView tvSelectCustomer;

	/**
	 * Request codes handed to HttpUtils.doGet and returned to getCallBack to pick the parse
	 * branch.
	 */
	private static final int GetProcessJobOrderListCODE = 1;
	private static final int GetCustomerListCODE = 2;
	private static final int GetVenueListByOperatorIdCODE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_pull_refresh_listview);
		if(GlobalVariables.TCC_MODE == 3){
			setTitle(R.string.process_job_order_mp);
		}else{
			setTitle(R.string.process_job_order);
		}
		initView();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listview);
		listView.setBackgroundColor(Color.WHITE);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefreshview);
		headView = View.inflate(this, R.layout.item_process_job_header, null);
		
		tvCuetomerNameTag = (TextView) headView.findViewById(R.id.tv_york_hotel);
		tvSelectCustomer = (TextView) headView.findViewById(R.id.tv_select_customer);
		date = (LinearLayout) headView.findViewById(R.id.date);
		startDate = (RelativeLayout) headView.findViewById(R.id.start_date);
		startDateText = (TextView) headView.findViewById(R.id.start_date_text);
		endDate = (RelativeLayout) headView.findViewById(R.id.end_date);
		endDateText = (TextView) headView.findViewById(R.id.end_date_text);
		cbCheckBooking = (CheckBox) headView.findViewById(R.id.cb_check_booking);
		cbSendNotify = (CheckBox) headView.findViewById(R.id.cb_send_notify);
		btnAddDetail = (Button) headView.findViewById(R.id.btn_add_detail);
		// The header is added before the adapter is set, an order that older Android versions
		// require for addHeaderView.
		listView.addHeaderView(headView);

		headView.findViewById(R.id.re_send_notify).setOnClickListener(this);
		headView.findViewById(R.id.re_check_booking).setOnClickListener(this);
		headView.findViewById(R.id.re_york_hotel).setOnClickListener(this);
		headView.findViewById(R.id.re_select_customer).setOnClickListener(this);
		
		startDate.setOnClickListener(this);
		endDate.setOnClickListener(this);
		btnAddDetail.setOnClickListener(this);
		mDatas = new ArrayList<ProcessOrderModel>();
		mAdapter = new ProcessJobAdapter(this, mDatas,handler);
		listView.setAdapter(mAdapter);
		// Pull-down and load-more stay off until the first page arrives; setListView turns them
		// on.
		mPullToRefreshView.setEnablePullTorefresh(false);
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		
		// TCC_MODE 3 hides the venue row, matching getdata, which skips the venue check in that
		// mode.
		if(GlobalVariables.TCC_MODE == 3){
			headView.findViewById(R.id.re_select_customer).setVisibility(View.GONE);
			headView.findViewById(R.id.line_select_venue).setVisibility(View.GONE);
		}else{
			headView.findViewById(R.id.re_select_customer).setVisibility(View.VISIBLE);
			headView.findViewById(R.id.line_select_venue).setVisibility(View.VISIBLE);
		}
		// The date handlers in onClick split this text on "/" and read three parts as day, month,
		// year, so these defaults must keep that shape or parsing fails.
		startDateText.setText(StringUtil.getNowTime());
		endDateText.setText(StringUtil.getAfterWeek());

		gson = new Gson();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		// Defaults to checked; its state is copied to each order as "1" or "0" when the staff
		// screen is opened.
		cbSendNotify.setChecked(true);
		// A non-empty cached list lets getCustomerData show the popup without a request.
		mCustomerModelList = GlobalVariables.mCustomerModelList;
	}

	/**
	 * Validates the selection, builds the query from the filters and current page, and picks the
	 * endpoint by mode; the response comes back to getCallBack under GetProcessJobOrderListCODE.
	 */
	private void getdata() {
		if(mCustomerModel == null || mCustomerModel.getCustomer_id() == null || "".equals(mCustomerModel.getCustomer_id())){
			MyToast.showToast(getResources().getString(R.string.please_choose_customer_name_first));
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("customer_id", mCustomerModel.getCustomer_id());
		if(GlobalVariables.TCC_MODE != 3){
			if(mVenueModel == null || mVenueModel.getVenue_id() == null || "".equals(mVenueModel.getVenue_id())){
				MyToast.showToast(getResources().getString(R.string.please_chose_venue));
				// Resets the refresh indicator and, for a later page, undoes the page increment.
				finishRefresh();
				return;
			}else{
				params.put("venue_id", mVenueModel.getVenue_id());
			}
		}
		
		// The displayed date is converted by changeDateStr for the query; an empty result falls
		// back to the same default as the text.
		String start_date = StringUtil.changeDateStr(startDateText.getText().toString().trim());
		if("".equals(start_date)){
			start_date = StringUtil.getNowTime();
		}
		params.put("working_start_date", start_date);
		
		String end_date = StringUtil.changeDateStr(endDateText.getText().toString().trim());
		if("".equals(end_date)){
			end_date = StringUtil.getAfterWeek();
		}

		params.put("working_end_date", end_date);
		// Sent as text, so a second footer pull sends "2".
		params.put("page_index", pageIndex + "");
		params.put("page_size", pageSize + "");
		String url = "http://jobs-api.example:8087/HiTCC_WebApi/api/job/GetProcessJobOrderList";
		if (GlobalVariables.TCC_MODE == 3) {
			url = "http://jobs-api.example:8087/HiTCC_WebApi/api/job_mp/GetProcessJobOrderList";
		}
		HttpUtils.doGet(this, getResources().getString(R.string.loading), url, params, GetProcessJobOrderListCODE, this);
	}

	/**
	 * Uses the cached customer list when it has items; otherwise requests one, sending operator_id
	 * only outside TCC_MODE 3.
	 */
	private void getCustomerData(){
		if(mCustomerModelList != null && mCustomerModelList.size() > 0){
			setCustomerModelList();
		}else{
			if (GlobalVariables.TCC_MODE == 3) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("company_code", 0 + "");
				HttpUtils.doGet(this, getResources().getString(R.string.loading), "http://jobs-api.example:8087/HiTCC_WebApi/api/customer/GetManpowerCustomerList", params,GetCustomerListCODE, this);
			}else{
				Map<String, String> params = new HashMap<String, String>();
				params.put("operator_id", GlobalVariables.LOGIN_USER_ID);
		        params.put("company_code", 0 + "");
				HttpUtils.doGet(this, getResources().getString(R.string.loading), "http://jobs-api.example:8087/HiTCC_WebApi/api/customer/GetCustomerListByOperatorId?",params, GetCustomerListCODE, this);
			}
		}
	}
	
	/**
	 * Venues are not cached; each tap requests the list for the selected customer.
	 */
	private void getVenueData() {
		if(mCustomerModel == null || mCustomerModel.getCustomer_id() == null || "".equals(mCustomerModel.getCustomer_id())){
			MyToast.showToast(getResources().getString(R.string.please_choose_customer_name_first));
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("operator_id", GlobalVariables.LOGIN_USER_ID);
        params.put("company_code", 0 + "");
        params.put("customer_id", mCustomerModel.getCustomer_id());
		HttpUtils.doGet(this, getResources().getString(R.string.loading), "http://jobs-api.example:8087/HiTCC_WebApi/api/customer/GetVenueListByOperatorId?", params, GetVenueListByOperatorIdCODE, this);
	}

	/**
	 * Shows one parsed page. With pageSize 10, a page of 7 turns off load-more, while a page of 10
	 * turns it on, so the next pull asks for the next page. Page 0 builds a new adapter over the
	 * result; later pages append through addObjects, since mDatas holds only the latest response.
	 */
	private void setListView() {
		try {
			int size = mDatas == null ? 0 : mDatas.size();
			if (size < 1)
				MyToast.showToast(getResources().getString(R.string.jms_no_data));
			if (size < pageSize) {
				mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
			} else {
				mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
			}
			if (pageIndex == 0) {
				mAdapter = new ProcessJobAdapter(this, mDatas,handler);
				listView.setAdapter(mAdapter);
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.setEnablePullTorefresh(true);
			} else {
				mAdapter.addObjects(mDatas);
				mPullToRefreshView.onFooterRefreshComplete();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Clicks on header rows call performClick on their checkboxes, so a tap anywhere on the row
	 * toggles it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_send_notify:
			cbSendNotify.performClick();
			break;
		case R.id.re_check_booking:
			cbCheckBooking.performClick();
			break;
		case R.id.re_york_hotel:
			// PopFlag is set before the request so showSpinnerPop and onSpinnerPopItemClick know
			// which list is shown.
			PopFlag = 1;
			getCustomerData();
			break;
		case R.id.re_select_customer:
			PopFlag = 2;
			getVenueData();
			break;
		case R.id.start_date:
			calendar = Calendar.getInstance();
			// Empty text opens the picker on today; otherwise the day/month/year text is parsed.
			// For example, a month part of 03 gives v_month 2, because picker months are
			// zero-based.
			if (IsNullUtils.isNull(startDateText.getText().toString())) {
				v_year = calendar.get(Calendar.YEAR);
				v_month = calendar.get(Calendar.MONTH);
				v_day = calendar.get(Calendar.DAY_OF_MONTH);
			} else {
				// date text is dd/MM/yyyy
				String[] ss = startDateText.getText().toString().split("/");
				v_year = Integer.valueOf(ss[2]);
				v_month = Integer.valueOf(ss[1]) - 1;
				v_day = Integer.valueOf(ss[0]);
			}
			dialog = new MyDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// The zero-based month is raised by one and padded, so day 7 with month index
					// 2 is written as 07/03/ followed by the year.
					monthOfYear++;
					String month;
					if (monthOfYear < 10) {
						month = "0" + monthOfYear;
					} else {
						month = "" + monthOfYear;
					}
					if (dayOfMonth < 10) {
						startDateText.setText("0" + dayOfMonth + "/" + month + "/" + year);
					} else {
						startDateText.setText(dayOfMonth + "/" + month + "/" + year);
					}
					startDateText.setTextColor(Color.BLACK);
				}
			}, v_year, v_month, v_day);
			// On a focusable window this flag keeps the soft keyboard from being shown for the
			// picker's text fields.
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.show();
			break;
		case R.id.end_date:
			calendar = Calendar.getInstance();
			if (IsNullUtils.isNull(endDateText.getText().toString())) {
				v_year = calendar.get(Calendar.YEAR);
				v_month = calendar.get(Calendar.MONTH);
				v_day = calendar.get(Calendar.DAY_OF_MONTH);
			} else {
				String[] ss = endDateText.getText().toString().split("/");
				v_year = Integer.valueOf(ss[2]);
				v_month = Integer.valueOf(ss[1]) - 1;
				v_day = Integer.valueOf(ss[0]);
			}
			dialog = new MyDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					monthOfYear++;
					String month;
					if (monthOfYear < 10) {
						month = "0" + monthOfYear;
					} else {
						month = "" + monthOfYear;
					}
					if (dayOfMonth < 10) {
						endDateText.setText("0" + dayOfMonth + "/" + month + "/" + year);
					} else {
						endDateText.setText(dayOfMonth + "/" + month + "/" + year);
					}
					endDateText.setTextColor(Color.BLACK);
				}
			}, v_year, v_month, v_day);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.show();
			break;
		case R.id.btn_add_detail:
			// Runs the same page-0 reload as a pull-down.
			onHeaderRefresh(mPullToRefreshView);
			break;
		}
	}

	// 弹出框
	private SpinerPopWindow mSpinerPopWindow;
	private List<String> CusNamelist;
	/**
	 * Builds a new popup from CusNamelist each time and anchors it under the venue text when
	 * PopFlag is 2, else under the customer text.
	 */
	private void showSpinnerPop(){
		mSpinerPopWindow = new SpinerPopWindow(this, CusNamelist);
		mSpinerPopWindow.setOnItemSelectListener(this);
		mSpinerPopWindow.showAsDropDown(PopFlag == 2 ? tvSelectCustomer  : tvCuetomerNameTag);
	}
	private int PopFlag;
	
	@Override
	public void onSpinnerPopItemClick(int pos) {
		if(CusNamelist != null && CusNamelist.size() > 0){
			if(PopFlag == 2){
				mVenueModel = mVenueModelList.get(pos);
				tvSelectCustomer.setText(mVenueModel.getVenue_name());
			}else{
				mCustomerModel = mCustomerModelList.get(pos);
				tvCuetomerNameTag.setText(mCustomerModel.getCustomer_name());
				tvSelectCustomer.setText("");
				mVenueModel = new VenueModel();
			}
		}else{
			Toast.makeText(this, "chose error", Toast.LENGTH_SHORT).show();
		}
		
	}
	public static final int ProcessStaffActivityCODE = 5;
	public static final int ProcessStaffActivityForResult = 6;
	/**
	 * The adapter sends ProcessStaffActivityCODE with the order in msg.obj; the checkbox states at
	 * that moment are copied to the order as "1" or "0", and the order is passed to the staff
	 * screen, whose return reloads this list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ProcessStaffActivityCODE:
				ProcessOrderModel mOrderModel = (ProcessOrderModel) msg.obj;
				mOrderModel.setSend_notification(cbSendNotify.isChecked() ? "1"	: "0");
				mOrderModel.setCheck_staff_holiday(cbCheckBooking.isChecked() ? "1": "0");
				Intent inStaffList = new Intent(ProcessJobOrderActivity.this.context, ProcessStaffActivity.class).putExtra("ProcessOrderModel", mOrderModel);
				ProcessJobOrderActivity.this.startActivityForResult(inStaffList, ProcessStaffActivityForResult);
				break;
			}
		}

	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The page number is raised before the request; if the request fails, finishRefresh lowers
		// it so a retry asks for the same page.
		pageIndex += 1;
		getdata();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pageIndex = 0;
		getdata();
	}

	/**
	 * Stops whichever refresh indicator is running. For a later page it also lowers pageIndex, so
	 * a failed page 2 leaves pageIndex at 1.
	 */
	private void finishRefresh() {
		if (pageIndex == 0) {
			mPullToRefreshView.onHeaderRefreshComplete();
		} else {
			pageIndex -= 1;
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}
	
	/**
	 * Collects customer names in list order for the popup; an empty list shows a message and opens
	 * no popup.
	 */
	private void setCustomerModelList() {
		int size = mCustomerModelList == null ? 0 : mCustomerModelList.size();
		if (size < 1){
			MyToast.showToast(getResources().getString(R.string.jms_no_data));
			return;
		}
		CusNamelist = new ArrayList<String>();
		for(int i = 0;i < size;i++){
			CusNamelist.add(mCustomerModelList.get(i).getCustomer_name());
		}
		showSpinnerPop();
	}
	
	/**
	 * Same as setCustomerModelList but over venue names.
	 */
	private void setVenueModelList() {
		int size = mVenueModelList == null ? 0 : mVenueModelList.size();
		if (size < 1){
			MyToast.showToast(getResources().getString(R.string.jms_no_data));
			return;
		}
		CusNamelist = new ArrayList<String>();
		for(int i = 0;i < size;i++){
			CusNamelist.add(mVenueModelList.get(i).getVenue_name());
		}
		showSpinnerPop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the staff screen, whatever the resultCode, reloads from page 0.
		if(requestCode == ProcessStaffActivityForResult){
			onHeaderRefresh(mPullToRefreshView);
		}
	}

	@Override
	public void getCallBack(int CODE, String result) {
		try {
			JSONObject mJSONObject = new JSONObject(result);
			if (mJSONObject.has("status")) {
				int status = mJSONObject.getInt("status");
				if (status != 200) {
					Log.e("result", result);
					if (mJSONObject.has("message"))
						MyToast.showToast(mJSONObject.getString("message"));
					else{
						MyToast.showToast(result);
					}
					return;
				}
			}
			switch(CODE){
			case GetProcessJobOrderListCODE:
				JSONObject data = mJSONObject.getJSONObject("data");
				// The orders sit under data.order_list; that node is turned back into text and
				// parsed by Gson into the model list.
				String order_list = data.get("order_list").toString();
				mDatas = gson.fromJson(order_list, new TypeToken<List<ProcessOrderModel>>() {
				}.getType());
				setListView();
				break;
			case GetCustomerListCODE:
				Object obj1 = mJSONObject.get("data");
				mCustomerModelList = gson.fromJson(obj1.toString(), new TypeToken<List<CustomerModel>>() {
				}.getType());
				// Storing the list globally lets later visits to this screen skip the customer
				// request.
				GlobalVariables.mCustomerModelList = mCustomerModelList;
				setCustomerModelList();
				break;
			case GetVenueListByOperatorIdCODE:
				Object obj2 = mJSONObject.get("data");
				mVenueModelList = gson.fromJson(obj2.toString(), new TypeToken<List<VenueModel>>() {
				}.getType());
				setVenueModelList();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyToast.showToast(getResources().getString(R.string.jms_no_data));
			if (CODE == GetProcessJobOrderListCODE) {
				finishRefresh();
			}
		}
	}
}
