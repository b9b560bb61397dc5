/*
 * Finance screen that lets a user pick a venue, a payment status and an optional date range, then
 * pages through matching invoices in a pull-to-refresh list and opens a detail screen for a tapped
 * row. Clicks on the criteria rows either send a request whose reply fills a popup list, or open a
 * date picker that writes zero-padded year-month-day text into a field. Every server request goes
 * through HttpUtils.doPostJson with this activity as the InterfaceJSONPost target, and
 * postCallback tells the replies apart by request code (1 invoices, 4 venues, 5 payment statuses).
 * Paging state lives in page and hasNext, which the refresh listener, the search button and
 * postCallback all read and change. Credentials are copied from shared preferences into Constants
 * in onCreate, before any request is built.
 */
package com.valvadex.hitcc.finance;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.ObjInvoiceData;
import com.valvadex.hitcc.job.model.ObjectPayStatus;
import com.valvadex.hitcc.job.model.ObjectVenue;
import com.valvadex.hitcc.job.util.Constants;
import com.valvadex.hitcc.job.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.job.util.MyDatePickerDialog;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***********
 * 财务--查询发票
 * 
 ***********/
public class ActivityEnquireInvoice extends BaseActivity implements InterfaceJSONPost, OnClickListener{
	/**
	 * Reads the "identity" preferences; getGlobalSharedPreferences copies its id, token, username
	 * and type into Constants.
	 */
	GlobalSharedPreferences mPref;
	private ListView popVenueListview,popStatusListView;
	private View popVenueViewlayout,popStatusViewlayout,list_view_view;
	/**
	 * Attributes of this activity's window; each popup lowers their alpha to 0.3 to dim the
	 * screen, and the popup's dismiss listener sets it back to 1.
	 */
	private WindowManager.LayoutParams lp;
	GlobalFunctions functions = new GlobalFunctions();
	GlobalVariables vars = new GlobalVariables();
	private PullToRefreshListView invoiceListView;
	private ProgressDialog pDialog;
	private EquireInvoiceAdapter equireInvoiceAdapter;
	private StatementVenceAdapter vencuAdapter;
	private EnquireInvoicePaymentAdapter statusAdapter;
	/**
	 * page is 0-based and tracks the last page loaded. hasNext starts true so the first footer
	 * pull can load more.
	 */
	int DATE_DIALOG_Theme = 3, CODE_INVOICE = 1,page = 0;
	boolean hasNext = true;
	/**
	 * Request codes handed to HttpUtils.doPostJson and returned in postCallback to pick the
	 * parsing branch, so they must stay distinct from CODE_INVOICE.
	 */
	int CODE_GetVenuesName = 4,CODE_GetPayStatus = 5;
	/**
	 * One field serves both the venue and the status popup, so it refers to whichever was opened
	 * last.
	 */
	private PopupWindow popupWindow;
	/**
	 * Backing list of the invoice adapter; it is changed in place and followed by
	 * notifyDataSetChanged, and row clicks index into it.
	 */
	private List<ObjInvoiceData> objInvoiceData = new ArrayList<ObjInvoiceData>();
	private RelativeLayout venueLayout,payStatusLayout,workFromLayout,workToLayout,search_headerLayout,shousuoLayout;
	private LinearLayout headerLayout;
	private List<ObjectVenue> objectVenues = new ArrayList<ObjectVenue>();
	private List<ObjectPayStatus> objectPayStatus = new ArrayList<ObjectPayStatus>();
	/**
	 * Initial year, zero-based month and day for the next date dialog, refilled each time one
	 * opens.
	 */
	int v_year, v_month, v_day;
	private Calendar c = null;
	private TextView tvVenueName,tvPayStatusCode,tvWorkFromTime,tvWorkToTime,btnserach;
	/**
	 * Copied from the date text views only when the search button is pressed, so later pull
	 * requests reuse the dates read at that press, while venueId and payStatus change as soon as a
	 * popup row is picked.
	 */
	private String workingFrom_Date,workingTo_Date;
	/**
	 * An empty venueName or payStatusCode means nothing has been chosen yet, which the search
	 * button rejects; venueId and payStatus are the values actually sent.
	 */
	private String venueName = "";
	private String venueId = "";
	private String payStatus = "";
	private String payStatusCode = "";
	/**
	 * Set once a search has been accepted; the collapse button then hides the overlay instead of
	 * leaving it transparent over the list.
	 */
	private boolean flag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enquire_invoice);
		setTitle(getResources().getString(R.string.titleInvoice));
		
		mPref = new GlobalSharedPreferences(ActivityEnquireInvoice.this,"identity");
		// Must run before any request, since search and GetVenuesName read user_id, access_token
		// and customer_type from Constants.
		getGlobalSharedPreferences(); 
		lp = this.getWindow().getAttributes();
		init();
		initControls();
		
	}

	/**
	 * Binds the criteria rows, the search controls and the list, and routes every criteria and
	 * header click to onClick.
	 */
	private void init() {
		search_headerLayout = (RelativeLayout)findViewById(R.id.search_header);
		shousuoLayout = (RelativeLayout)findViewById(R.id.shousuo);
		headerLayout = (LinearLayout)findViewById(R.id.header);
		venueLayout = (RelativeLayout)findViewById(R.id.venceLayout);
		payStatusLayout = (RelativeLayout)findViewById(R.id.statusLayout);
		workFromLayout = (RelativeLayout)findViewById(R.id.workFromLayout);
		workToLayout = (RelativeLayout)findViewById(R.id.workToLayout);
		tvVenueName = (TextView)findViewById(R.id.venceName);
		tvPayStatusCode = (TextView)findViewById(R.id.payStatus);
		tvWorkFromTime = (TextView)findViewById(R.id.workFromTime);
		tvWorkToTime = (TextView)findViewById(R.id.workToTime);
		btnserach = (TextView)findViewById(R.id.btn_search);
		list_view_view = (View)findViewById(R.id.list_view_view);
		invoiceListView = (PullToRefreshListView) findViewById(R.id.invoice_listview);
		venueLayout.setOnClickListener(this);
		payStatusLayout.setOnClickListener(this);
		workFromLayout.setOnClickListener(this);
		workToLayout.setOnClickListener(this);
		btnserach.setOnClickListener(this);
		search_headerLayout.setOnClickListener(this);
		shousuoLayout.setOnClickListener(this);
	}
	

	private void initControls() {
		
		LayoutInflater inflater1 = getLayoutInflater();
        // pop_item is inflated twice so the venue and status popups each own a separate ListView
        // and adapter.
        popVenueViewlayout = inflater1.inflate(R.layout.pop_item, null);
        popVenueListview = (ListView)popVenueViewlayout.findViewById(R.id.pop_listview);
        LayoutInflater inflater2 = getLayoutInflater();
        popStatusViewlayout = inflater2.inflate(R.layout.pop_item, null);
        popStatusListView = (ListView)popStatusViewlayout.findViewById(R.id.pop_listview);
		// BOTH enables the header pull, which reloads page 0, and the footer pull, which fetches
		// the next page, as decided in onRefresh.
		invoiceListView.setMode(Mode.BOTH);
		// 下拉刷新
		invoiceListView.getLoadingLayoutProxy(true, false).setPullLabel(
				getString(R.string.pull_to_refresh_pull_label));
		invoiceListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				getString(R.string.pull_to_refresh_refreshing_label));
		invoiceListView.getLoadingLayoutProxy(true, false).setReleaseLabel(
				getString(R.string.pull_to_refresh_release_label));
		// 上拉加载更多
		invoiceListView.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_refresh_footer_pull_label));
		invoiceListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.pull_to_refresh_footer_refreshing_label));
		invoiceListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.pull_to_refresh_footer_label));
		equireInvoiceAdapter = new EquireInvoiceAdapter(ActivityEnquireInvoice.this, objInvoiceData);
		invoiceListView.setAdapter(equireInvoiceAdapter);
		invoiceListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
					// The short pause runs on a worker thread so the pull animation can show; the
					// page choice and the request are then made back on the UI thread, where the
					// list and the page counter are touched.
					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(500);
								runOnUiThread(new Runnable() {
									public void run() {
										if (refreshView.isHeaderShown()) {// 刷新
											// A header pull always restarts from page 0, which
											// makes postCallback replace the list rather than
											// append.
											page = 0;
											search(page,false);
										} else if (hasNext) {
											// Footer pull: page is advanced before the request is
											// sent and postCallback steps it back if no rows
											// arrive; e.g. page 1 with hasNext true sends page 2.
											// With no next page the spinner is just stopped.
											search(++page,false);
										} else {
											invoiceListView.onRefreshComplete();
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
		
		invoiceListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				
				Intent intent = new Intent(ActivityEnquireInvoice.this, EquireInvoiceDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The click position runs one ahead of the data list, so position 1 opens
				// objInvoiceData entry 0; decimal_Point and invoice_No are what the detail screen
				// receives.
				bundle.putInt("decimal_Point", objInvoiceData.get(arg2-1).getDecimal_Point());
				bundle.putString("invoice_No", objInvoiceData.get(arg2-1).getInvoice_No());
				intent.putExtras(bundle);
				startActivity(intent);
				
				
			}
		});
		
		
		// Registering even an empty listener makes the overlay clickable, so taps on it are
		// consumed instead of reaching the list beneath.
		list_view_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			}
		});
		
	}
	
	
	
	private void showVenuePopWindow(){
		// A new adapter is built over the freshly filled objectVenues each time the popup opens.
		vencuAdapter = new StatementVenceAdapter(ActivityEnquireInvoice.this, objectVenues);
		popVenueListview.setAdapter(vencuAdapter);
    	popupWindow = new PopupWindow(this);
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(popVenueViewlayout);
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        popupWindow.showAsDropDown(venueLayout, 0, 0);
		
        popupWindow.setOnDismissListener(new OnDismissListener() {  
            @Override  
            public void onDismiss() {  
            	popupWindow.dismiss();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }  
        }); 
        
        
        popVenueListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,long arg3) {
				
				tvVenueName.setText(objectVenues.get(arg2).getVenue_Name());
				tvVenueName.setTextColor(Color.parseColor("#444444"));
				// venueId goes into the next invoice request; the name is stored both in the
				// static Constants.venue_name and in venueName, which the search check reads.
				venueId = objectVenues.get(arg2).getVenue_id();
				Constants.venue_name = objectVenues.get(arg2).getVenue_Name();//--venue_name
				venueName = Constants.venue_name;
				popupWindow.dismiss();
				popupWindow = null;
				
			}
		});
        
	}
	
	private void showStatusPopWindow(){
		
		statusAdapter = new EnquireInvoicePaymentAdapter(ActivityEnquireInvoice.this, objectPayStatus);
		popStatusListView.setAdapter(statusAdapter);
    	popupWindow = new PopupWindow(this);
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(popStatusViewlayout);
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        popupWindow.showAsDropDown(payStatusLayout, 0, 0);
		
        popupWindow.setOnDismissListener(new OnDismissListener() {  
            @Override  
            public void onDismiss() {  
            	popupWindow.dismiss();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }  
        }); 
        
        
        popStatusListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,long arg3) {
				
				// The code is shown and checked by the search button, while the status text itself
				// is what search sends as payment_Status.
				tvPayStatusCode.setText(objectPayStatus.get(arg2).getPaymentStatusCode());
				tvPayStatusCode.setTextColor(Color.parseColor("#444444"));
				payStatus = objectPayStatus.get(arg2).getPaymentStatus();
				payStatusCode = objectPayStatus.get(arg2).getPaymentStatusCode();
				popupWindow.dismiss();
				popupWindow = null;
				
			}
		});
        
	}
	
	
	/**
	 * Opens the picker at the date already in the from field, or at today if it is empty; the
	 * field holds year-month-day joined by dashes, so split yields three parts.
	 */
	private void showFromDateDialog(){
		c = Calendar.getInstance();
    	if("".equals(tvWorkFromTime.getText().toString())){
    		v_year = c.get(Calendar.YEAR);
        	v_month = c.get(Calendar.MONTH);
        	v_day = c.get(Calendar.DAY_OF_MONTH);
    	}else{
    		String[] dateStr = tvWorkFromTime.getText().toString().split("-");
    		v_year = Integer.valueOf(dateStr[0]);
    		v_month = Integer.valueOf(dateStr[1])-1;//month需要-1
    		v_day = Integer.valueOf(dateStr[2]);
    	}
		
    	
    	MyDatePickerDialog fromDatePicker = new MyDatePickerDialog(
    			ActivityEnquireInvoice.this,DATE_DIALOG_Theme,new DatePickerDialog.OnDateSetListener() {
	
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The picker reports a zero-based month, so one is added, and a month or
						// day below 10 gets a leading zero: monthOfYear 2 and day 7 become 03 and
						// 07. This fixed width is what compareDate relies on.
						String days = dayOfMonth+"";
						int m = monthOfYear + 1;
						String months = null;
						if(m < 10){
							months = "0"+m;
						}
	    				else{
	    					months = m+"";
	    				}
						if(dayOfMonth < 10){
							days="0"+dayOfMonth;
						}
						tvWorkFromTime.setText(year+"-"+months+"-"+days);
						tvWorkFromTime.setTextColor(Color.parseColor("#444444"));
					}
				},v_year,v_month,v_day);
		fromDatePicker.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		fromDatePicker.show();
					

	}
	
	/**
	 * Same steps as showFromDateDialog but for the to field; both dialogs share c, v_year, v_month
	 * and v_day.
	 */
	private void showToDateDialog(){
		c = Calendar.getInstance();
    	if("".equals(tvWorkToTime.getText().toString())){
    		v_year = c.get(Calendar.YEAR);
        	v_month = c.get(Calendar.MONTH);
        	v_day = c.get(Calendar.DAY_OF_MONTH);
    	}else{
    		String[] dateStr = tvWorkToTime.getText().toString().split("-");
    		v_year = Integer.valueOf(dateStr[0]);
    		v_month = Integer.valueOf(dateStr[1])-1;//month需要-1
    		v_day = Integer.valueOf(dateStr[2]);
    	}
		
		
    	MyDatePickerDialog serviceToDatePicker = new MyDatePickerDialog(
	    			ActivityEnquireInvoice.this,DATE_DIALOG_Theme,new DatePickerDialog.OnDateSetListener() {
		
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							String days = dayOfMonth+"";
							int m = monthOfYear + 1;
							String months = null;
							if(m < 10){
								months = "0"+m;
							}
		    				else{
		    					months = m+"";
		    				}
							if(dayOfMonth < 10){
								days="0"+dayOfMonth;
							}
							tvWorkToTime.setText(year+"-"+months+"-"+days);
							tvWorkToTime.setTextColor(Color.parseColor("#444444"));
							
						}
				},v_year,v_month,v_day);
			serviceToDatePicker.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			serviceToDatePicker.show();
	}
	

	// 组装发票查询参数
	private void search(int page_index,boolean showloading) {
		// Sends the current criteria with page_index and a fixed page size of 8; showloading
		// decides whether doPostJson gets a loading title or null, the search button asking for
		// one and refresh pulls not. The reply arrives in postCallback under CODE_INVOICE.
		JSONObject postObj = new JSONObject();
		try {
			postObj.put("user_id", Constants.user_id);
			postObj.put("access_token", Constants.access_token);
			
			postObj.put("venue_id",venueId);
			postObj.put("payment_Status",payStatus);
			postObj.put("workingFrom_Date",workingFrom_Date);
			postObj.put("workingTo_Date",workingTo_Date);
			postObj.put("page_index", page_index);// 当前页数
			postObj.put("maximum_rows", 8);
			
			if(showloading){
				HttpUtils.doPostJson(ActivityEnquireInvoice.this, getResources().getString(R.string.dialogLoadingTitle), vars.JSON_URL_VIEWSINVOICE,
						postObj.toString(), CODE_INVOICE, ActivityEnquireInvoice.this);				
			}else{
				HttpUtils.doPostJson(ActivityEnquireInvoice.this, null, vars.JSON_URL_VIEWSINVOICE, 
						postObj.toString(), CODE_INVOICE, ActivityEnquireInvoice.this);	
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//比较working from date 和 to date 日期大小
	private boolean compareDate(){
		// Called only when both date strings are non-empty. Joining the zero-padded parts gives an
		// eight-digit number whose order matches calendar order, so a non-negative difference
		// means the to date is on or after the from date, and equal dates pass. Without padding,
		// month 1 day 12 and month 11 day 2 would give the same digits.
		boolean resultState = true;
		//<----开始时间<----
		String[] workFrom = workingFrom_Date.split("-");
		String workFromDate = workFrom[0]+workFrom[1]+workFrom[2];
		//<----结束时间<----
		String[] workTo = workingTo_Date.split("-");
		String workToDate = workTo[0]+workTo[1]+workTo[2];
		
		int returnValue = 0;
		returnValue=Integer.parseInt(workToDate)-Integer.parseInt(workFromDate);
		if(returnValue >= 0){ //大于等于则返回true
			resultState = true;
		}else{
			resultState = false;
		}
		
		return resultState;
		
	}
	
	private void GetVenuesName(int CODE_Url){
		JSONObject postObj = new JSONObject();
		try {
			postObj.put("user_id", Constants.user_id);
			postObj.put("access_token", Constants.access_token);
			// Customer type COP sends isFinance false; any other type, an empty one included,
			// sends true.
			if(Constants.customer_type.equals("COP")){
				postObj.put("isFinance", false);
			}else{
				postObj.put("isFinance", true);
			}
			// The reply comes back under whichever code the caller passed, which is how one
			// request feeds both the venue and the payment-status popups.
			HttpUtils.doPostJson(ActivityEnquireInvoice.this, getResources().getString(R.string.dialogLoadingTitle), vars.JSON_URL_GetVenuesName,
					postObj.toString(), CODE_Url, ActivityEnquireInvoice.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 获取SharedPreferences全局变量
	private void getGlobalSharedPreferences() {
		// Missing keys fall back to empty strings.
		Constants.user_id = mPref.getString("id", "");
		Constants.access_token = mPref.getString("token", "");
		Constants.author = mPref.getString("username", "");
		Constants.customer_type = mPref.getString("type", "");
	}
	// 请求回调
	@Override
	public void postCallback(int CODE_Url, String result) {
		if (pDialog != null) {
			pDialog.dismiss();
		}
		// Runs for every reply so a pending pull animation stops whatever the outcome.
		invoiceListView.onRefreshComplete();
		// Set only when an invoice page with rows has been merged; drives the page rollback at the
		// end.
		boolean loaded = false;
		System.out.println("result is "+result);
		// An empty result is treated as a connection failure and shown as a toast.
		if (!"".equals(result)) {
			JSONObject json = null;
			try {
				json = new JSONObject(result);
				// 查询发票
				if(CODE_Url == CODE_INVOICE){
					if (json.getString("status").equalsIgnoreCase("OK")) {
						if (!json.isNull("viewInvoiceDataList")) {
							JSONArray jArrayInvoiceData = json.getJSONArray("viewInvoiceDataList");
							if (jArrayInvoiceData.length() > 0) {
								// Rows are parsed into a temporary list first, so a missing field
								// throws before objInvoiceData is touched and the shown list stays
								// as it was.
								List<ObjInvoiceData> objTempData = new ArrayList<ObjInvoiceData>();
								for (int i = 0; i < jArrayInvoiceData.length(); i++) {
									ObjInvoiceData objData = new ObjInvoiceData();
									JSONObject invoiceList = jArrayInvoiceData.getJSONObject(i);
									objData.setInvoice_No(invoiceList.getString("invoice_No"));
									objData.setDecimal_Point(invoiceList.getInt("decimal_Point"));
									objData.setInvoice_Date(invoiceList.getString("invoice_Date"));
									objData.setVenue_Name(invoiceList.getString("venue_Name"));
									objData.setInvoice_Amount(invoiceList.getString("invoice_Amount"));
									objData.setPayment_Status(invoiceList.getString("payment_Status"));
									objTempData.add(objData);
								}
								// Page 0 replaces the list; a later page appends to it.
								if (page == 0){
					            	objInvoiceData.clear();	//清理数据
					            }
								objInvoiceData.addAll(objTempData);
								equireInvoiceAdapter.notifyDataSetChanged();
								
								// hasNext is updated only from a non-empty page; an empty page
								// leaves it as it was and, on page 0, shows "No data".
								hasNext = json.getBoolean("has_next_page");
								loaded = true;
							} else {
								if (page == 0)
					            {
									Toast.makeText(ActivityEnquireInvoice.this, "No data", Toast.LENGTH_SHORT).show();
					            }
							}
						}
					} else {
						// Token errors are matched by exact message text and handed to tokenWrong;
						// any other message is shown as a toast.
						if (json.getString("message").equals("Token is wrong!")) {
							tokenWrong(json.getString("message"));
						}else{
							MyToast.showToast(this, json.getString("message"));
						}
					}
				}else if(CODE_Url == CODE_GetVenuesName){
					if (json.getString("status").equalsIgnoreCase("OK")) {
						if (!json.isNull("venueNamesData")) {
							// The venue list is rebuilt on each reply and the returned customer_id
							// is stored in Constants; the popup opens only when at least one venue
							// came back.
							objectVenues.clear();
							Constants.customer_id = json.getString("customer_id");//---customer_id
							JSONArray jArrayVenueData = json.getJSONArray("venueNamesData");
								for (int i = 0; i < jArrayVenueData.length(); i++) {
									ObjectVenue objectVenue = new ObjectVenue();
									JSONObject venueList = jArrayVenueData.getJSONObject(i);
									objectVenue.setVenue_id(venueList.getString("venue_id"));
									objectVenue.setVenue_Name(venueList.getString("venue_Name"));
									objectVenues.add(objectVenue);
								}
								
								if(objectVenues.size() > 0){
									showVenuePopWindow();
								}
						}
					} else {
						if (json.getString("message").equals("Token is wrong!")) {
							tokenWrong(json.getString("message"));
						}else{
							MyToast.showToast(this, json.getString("message"));
						}
					}
					
				}else if(CODE_Url == CODE_GetPayStatus){
					if (json.getString("status").equalsIgnoreCase("OK")) {
						if (!json.isNull("paymentStatusData")) {
							// Payment statuses are rebuilt the same way, and an empty list opens
							// no popup.
							objectPayStatus.clear();
							JSONArray jArrayStatusData = json.getJSONArray("paymentStatusData");
								for (int i = 0; i < jArrayStatusData.length(); i++) {
									JSONObject statusList = jArrayStatusData.getJSONObject(i);
									ObjectPayStatus objectPayment = new ObjectPayStatus();
									objectPayment.setPaymentStatus(statusList.getString("paymentStatus"));
									objectPayment.setPaymentStatusCode(statusList.getString("paymentStatusCode"));
									objectPayStatus.add(objectPayment);
								}
								if(objectPayStatus.size() > 0){
									showStatusPopWindow();
								}
						}
					} else {
						if (json.getString("message").equals("Token is wrong!")) {
							tokenWrong(json.getString("message"));
						}else{
							MyToast.showToast(this, json.getString("message"));
						}
					}
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			Toast.makeText(this, getString(R.string.connect_fail),Toast.LENGTH_LONG).show();
		}
		// A later page that brought no rows is asked for again on the next footer pull.
		if (CODE_Url == CODE_INVOICE && !loaded && page > 0) {
			// E.g. a footer pull that moved page from 1 to 2 and brought nothing puts it back to
			// 1, so the next pull asks for page 2 again; page 0 is never decremented.
			page--;
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.venceLayout:
				GetVenuesName(CODE_GetVenuesName);
				break;
			case R.id.statusLayout:
				// The status row reuses GetVenuesName with CODE_GetPayStatus; the reply is then
				// parsed as paymentStatusData and opens the status popup.
				GetVenuesName(CODE_GetPayStatus);
				break;
			case R.id.workFromLayout:
				showFromDateDialog();
				break;
			case R.id.workToLayout:
				showToDateDialog();
				break;
			case R.id.btn_search:
				//判断venueName，payStatusCode，workingFrom_Date，workingTo_Date是否为空
				workingFrom_Date = tvWorkFromTime.getText().toString();
				workingTo_Date = tvWorkToTime.getText().toString();
				if(venueName.equals("")){
					Toast.makeText(this, "please select venue name", Toast.LENGTH_LONG).show();
				}else if(payStatusCode.equals("")){
					Toast.makeText(this, "please select pay status", Toast.LENGTH_LONG).show();
				}else if(!workingFrom_Date.equals("") && !workingTo_Date.equals("")  && !compareDate()){
					Toast.makeText(this, "Working From Date can\u2019t be later than Working To Date", Toast.LENGTH_LONG).show();
				}else{
					
					// The list is emptied and redrawn before the request so old results vanish at
					// once, and page resets to 0 so postCallback replaces rather than appends.
					flag = true;
					objInvoiceData.clear();
					equireInvoiceAdapter.notifyDataSetChanged();
					
					page = 0;
					search(page,true);
					
					// After an accepted search the criteria panel collapses to the search header
					// bar and the overlay is hidden.
					headerLayout.setVisibility(View.GONE);
					search_headerLayout.setVisibility(View.VISIBLE);
					list_view_view.setVisibility(View.GONE);
					
				}
				break;
			case R.id.search_header:
				// Expanding the criteria shows the overlay at 0.6 alpha, dimming the list and
				// catching taps on it.
				search_headerLayout.setVisibility(View.GONE);
				headerLayout.setVisibility(View.VISIBLE);
				list_view_view.setVisibility(View.VISIBLE);
				list_view_view.setAlpha(0.6f);
				break;
			case R.id.shousuo:
				headerLayout.setVisibility(View.GONE);
				search_headerLayout.setVisibility(View.VISIBLE);
				if(flag){ //点击搜索按钮后
					list_view_view.setVisibility(View.GONE);
				}else{//进入页面时
					// Before any search the overlay stays in place but fully transparent, still
					// catching taps on the list.
					list_view_view.setVisibility(View.VISIBLE);
					list_view_view.setAlpha(0.0f);
				}
				
				break;
		}
		
	}

}
