/*
 * Lets the user edit one job order and post it back to the server. The order has a venue, a start
 * and end date in dd/MM/yyyy form, and a pageable list of detail rows. onCreate reads the order
 * id, venue and dates from the intent extras and requests page 0 of the order's details, and
 * onResume then builds the views and fills the header. Detail rows live in one list that the
 * adapter, the server callback, the add/edit screen results and the auto-generate routine all
 * share, and initData passes that same list to the submit object. All three server calls post JSON
 * through HttpUtils and come back through postCallback, which branches on the request code.
 */
package com.valvadex.hitcc.joborder;

import android.app.AlertDialog;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.ObjJobOrderDetailData;
import com.valvadex.hitcc.job.model.ObjSubPlaceJobOrder;
import com.valvadex.hitcc.job.model.ObjectVenue;
import com.valvadex.hitcc.job.util.Base64;
import com.valvadex.hitcc.job.util.Constants;
import com.valvadex.hitcc.job.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.job.util.MyDatePickerDialog;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.hitcc.tcchr.R;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the InterfaceJSONPost receiver, so every tapped view comes
 * through onClick and every server reply comes through postCallback.
 */
public class JobOrderEditActivity extends BaseActivity implements View.OnClickListener,InterfaceJSONPost{
	private PullToRefreshListView job_order_list;
	private Button job_order_sub;
	private RelativeLayout auto_gen;
	private RelativeLayout add_detail;
	private RelativeLayout start_date;
	private RelativeLayout end_date;
	private TextView start_date_text;
	private TextView end_date_text;
	private TextView venue;
	/**
	 * Venue id and header values as received in the intent extras; Venue_Name is also overwritten
	 * when a venue is picked from the popup, so the next onResume keeps showing the chosen name.
	 */
	private String Venue_id;
	private String Order_StartDate;
	private String Order_EndDate;
	private String Venue_Name;
	
	private JobOrderAdapter jobOrderAdapter;
	/**
	 * Scratch row rebuilt on every OK activity result; it is only added to the list when the
	 * add-detail screen returns the addDetail flag.
	 */
	private ObjJobOrderDetailData jobOrderDetailData;
	/**
	 * Submit payload, rebuilt by initData on every submit tap and serialised by updateJobOrder.
	 */
	private ObjSubPlaceJobOrder objSubPlaceJobOrder;
	GlobalSharedPreferences mPref;
	//job_order_id
	private String job_order_id;
	
	/**
	 * Window attributes of this activity; their alpha is lowered to 0.3 while the venue popup is
	 * open and set back to 1 when it closes.
	 */
	WindowManager.LayoutParams lp ; 
	
	//日期比较的结果
	int result;
	/**
	 * Sign of header start versus detail start, and of detail end versus header end, as left by
	 * the latest compareTime call.
	 */
	int result_start;
	int result_end;
	
	/**
	 * Start time, end time and quantity returned by the auto-generate screen; they stay null until
	 * that screen returns, which is how the submit handler tells whether auto-generation was used.
	 */
	private String start_time_autogen;
	private String end_time_autogen;
	private String quantity_text;
	
	/**
	 * Request codes for the two child screens, matched in onActivityResult.
	 */
	private final int JobOrderAddDetail = 101;
	private final int JobOrderAutoGen = 102;
	
	private PopupWindow pop;
	private ListView popList;
	private PopListAdapter popListAdapter;
	
	//获得的年，月，日
	int v_year;
	int v_month;
	int v_day;
	
	/**
	 * Index into jobOrderDetailDataList of the row last tapped, kept so onActivityResult can
	 * update or delete that same row when the edit screen returns.
	 */
	private int currentPosition;
	
	/**
	 * Callback codes passed to HttpUtils.doPostJson and matched in postCallback;
	 * CODE_GetVenuesName below belongs to the same set.
	 */
	private final int CODE_UPDATEJOBORDER = 1;
	private final int CODE_JOBORDER_DETAILS_BY_NO = 2;
	
	GlobalFunctions functions = new GlobalFunctions();
	GlobalVariables vars = new GlobalVariables();
	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	//自动生成得到的开始和结束时间小时
	long hour = 0;
	//当前页码
	int page = 0;
	/**
	 * Set to "A" by compareTime when any detail row falls outside the header date range; reset to
	 * empty at the start of each submit so an earlier failure does not stick.
	 */
	String isbetween = "";
	//是否存在下一页
	boolean hasNext = true;
	
	boolean hasShowDialog = true;
	//是否刷新界面
	boolean isrefreshView = true;
	//是否第1次创建
	boolean isFirstCreate = true;

	int CODE_GetVenuesName =4;
	/**
	 * Venue id picked from the popup; while it stays empty, initData falls back to Venue_id from
	 * the intent.
	 */
	private String code_VenueId = "";
	private MyDatePickerDialog dialog = null;
	private Calendar c = null;	

	/**
	 * Single backing list for the adapter; postCallback appends pages to it, and onActivityResult
	 * and AutoGenerateByPeriod change it in place before calling notifyDataSetChanged.
	 */
	private List<ObjJobOrderDetailData> jobOrderDetailDataList = new ArrayList<ObjJobOrderDetailData>();
	private List<ObjectVenue> objectVenues = new ArrayList<ObjectVenue>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_order_edit);	
		setTitle(R.string.JobOrderDetail);		
		lp = this.getWindow().getAttributes();
		
		Bundle b = getIntent().getExtras();
		job_order_id = b.getString("job_order_id");
		Venue_id = b.getString("Venue_id");
		Order_StartDate = b.getString("Order_StartDate");
		Order_EndDate = b.getString("Order_EndDate");
		Venue_Name = b.getString("Venue_Name");
		
		// The first page is requested here, before onResume runs initView; the reply is handled in
		// postCallback.
		GetJobOrderDetailsByNo(page);
	}
	
	/**
	 * Looks up the views, wires the click listeners, builds the venue popup and sets up
	 * pull-to-refresh and the list adapter; onResume calls it each time the screen comes back.
	 */
	private void initView(){
		job_order_list = (PullToRefreshListView) findViewById(R.id.job_order_list);
		job_order_sub = (Button) findViewById(R.id.job_order_sub);
		auto_gen = (RelativeLayout) findViewById(R.id.auto_gen);
		add_detail = (RelativeLayout) findViewById(R.id.add_detail);
		start_date = (RelativeLayout) findViewById(R.id.start_date);
		end_date = (RelativeLayout) findViewById(R.id.end_date);
		start_date_text = (TextView) findViewById(R.id.start_date_text);
		end_date_text = (TextView) findViewById(R.id.end_date_text);
		venue = (TextView) findViewById(R.id.venue);
		venue.setOnClickListener(this);
		job_order_sub.setOnClickListener(this);
		start_date.setOnClickListener(this);
		end_date.setOnClickListener(this);
		auto_gen.setOnClickListener(this);
		add_detail.setOnClickListener(this);
		
		View view = getLayoutInflater().inflate(R.layout.pop_item,null);
		
		popList = (ListView) view.findViewById(R.id.pop_listview);
				
		// Created non-focusable; showVenuePopWindow makes it focusable before it is shown.
		pop = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
		pop.setBackgroundDrawable(new PaintDrawable()); //new一个背景图片
		pop.setOutsideTouchable(true);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			// Restores full window brightness however the popup is closed, including a touch
			// outside it.
			public void onDismiss() {
				lp.alpha =1;
				getWindow().setAttributes(lp);			
			}
		});
		
		// isrefreshView is cleared after auto-generation, so later calls skip setting up the
		// refresh labels and listener.
		if(isrefreshView){
			job_order_list.setMode(PullToRefreshBase.Mode.BOTH);

			// getLoadingLayoutProxy(true, false) addresses the header (pull down) labels and
			// (false, true) the footer (pull up) labels.
			job_order_list.getLoadingLayoutProxy(true, false).setPullLabel(
					getString(R.string.pull_to_refresh_pull_label));
			job_order_list.getLoadingLayoutProxy(true, false)
					.setRefreshingLabel(
							getString(R.string.pull_to_refresh_refreshing_label));
			job_order_list.getLoadingLayoutProxy(true, false).setReleaseLabel(
					getString(R.string.pull_to_refresh_release_label));

			// 设置上拉刷新文本  
			job_order_list.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_footer_pull_label));  
			// 设置刷新中文本  
			job_order_list.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_footer_refreshing_label));   
			// 设置释放刷新文本  
			job_order_list.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_footer_label));  
			job_order_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
		
				public void onRefresh(
						final PullToRefreshBase<ListView> refreshView) {
					// Waits half a second off the UI thread, then switches back to the UI thread
					// to issue the request, so the refresh animation is visible before the loading
					// starts.
					new Thread(new Runnable() {
						
						public void run() {
							try {
								Thread.sleep(500);
								runOnUiThread(new Runnable() {
									
									public void run() {
										
										if (refreshView.isHeaderShown()) {
								        	//下拉刷新
											hasShowDialog = false;
											// A pull from the top reloads from page 0;
											// postCallback clears the list when page is 0, so the
											// rows are replaced rather than appended.
											page =0;
											GetJobOrderDetailsByNo(page);
								        } else {
								            // 加载更多
								        	//加载下一页
								        	
								            if (hasNext) {
								            	// Page is advanced before the call, so postCallback
								            	// appends the new rows; once the server reports no
								            	// next page, the footer only shows a toast and ends
								            	// the refresh.
								            	GetJobOrderDetailsByNo(++page);
											} else {
												//已经是最后一页
												Toast.makeText(JobOrderEditActivity.this, getString(R.string.last_page), Toast.LENGTH_SHORT).show();
												job_order_list.onRefreshComplete();
											}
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
		}
		jobOrderListAdapter();
	}

	@Override
		protected void onResume() {
		super.onResume();
		initView();
		setInitData();
		}

	/**
	 * The venue name is shown on every resume, but the dates come from the intent only the first
	 * time, with '-' turned into '/', so a date picked by the user survives later onResume calls.
	 */
	private void setInitData() {
		venue.setText(Venue_Name);
		if(isFirstCreate){
			start_date_text.setText(Order_StartDate.replace('-', '/'));
			end_date_text.setText(Order_EndDate.replace('-', '/'));
			isFirstCreate = false;
			
		}
	}

	/**
	 * A new adapter is created over the same shared list on every initView call, so the rows
	 * already loaded stay visible.
	 */
	private void jobOrderListAdapter() {
		jobOrderAdapter = new JobOrderAdapter(JobOrderEditActivity.this, jobOrderDetailDataList);
		job_order_list.setAdapter(jobOrderAdapter);
				
		job_order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//-1的原因是因为加了个headview
				currentPosition = position -1;
				// Opens the detail screen in edit mode ("list" flag) with the tapped row's fields
				// and the header dates, which bound the dates that screen allows.
				Intent intent = new Intent(JobOrderEditActivity.this,JobOrderAddDetailActivity.class);
				Bundle b = new Bundle();
				b.putString("flag", "list");
				b.putString("StartDate", jobOrderDetailDataList.get(currentPosition).getOrderDetail_StartDate());
				b.putString("StartTime", jobOrderDetailDataList.get(currentPosition).getOrderDetail_StartTime());
				b.putString("EndDate", jobOrderDetailDataList.get(currentPosition).getOrderDetail_EndDate());
				b.putString("EndTime", jobOrderDetailDataList.get(currentPosition).getOrderDetail_EndTime());
				b.putString("Request_Qty", jobOrderDetailDataList.get(currentPosition).getRequest_Qty()+"");
				// SPO, SPR and remarks are held Base64-encoded in the list, so they are decoded
				// back to plain text before being shown for editing.
				b.putString("SPO_NO", Base64.decode(jobOrderDetailDataList.get(currentPosition).getSPO_NO()));
				b.putString("SPR_NO", Base64.decode(jobOrderDetailDataList.get(currentPosition).getSPR_NO()));
				b.putString("Remarks", Base64.decode(jobOrderDetailDataList.get(currentPosition).getRemarks()));
				//从主界面传到订单详情界面的开始日期和结束日期
				b.putString("StartDateAdd", start_date_text.getText().toString());
				b.putString("EndDateAdd", end_date_text.getText().toString());		
								
				intent.putExtras(b);
				startActivityForResult(intent,JobOrderAddDetail);
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.start_date:
				c = Calendar.getInstance(); 
				
				// Otherwise the shown text is split on "/" into day, month, year; the month is
				// lowered by one because the picker counts months from 0.
				if(start_date_text.getText().toString() ==null){
					v_year = c.get(Calendar.YEAR);
					v_month = c.get(Calendar.MONTH);
					v_day = c.get(Calendar.DAY_OF_MONTH);
				}else{
					String tv = start_date_text.getText().toString();
					String[] tvs = tv.split("/");
					v_year = Integer.valueOf(tvs[2]);
					v_month = Integer.valueOf(tvs[1]) - 1;
					v_day = Integer.valueOf(tvs[0]);
				}
				
				dialog = new MyDatePickerDialog(JobOrderEditActivity.this,AlertDialog.THEME_HOLO_LIGHT,new DatePickerDialog.OnDateSetListener() {
				
				public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						// Only the day is zero-padded, so day 5 of month index 2 gives "05/3/"
						// plus the year; a single-digit month stays unpadded, which dd/MM/yyyy
						// parsing still accepts.
						if(dayOfMonth<10)
							start_date_text.setText("0"+dayOfMonth+"/"+(monthOfYear+1)+"/"+year);
						else
							start_date_text.setText(dayOfMonth+"/"+(monthOfYear+1)+"/"+year);
					
						start_date_text.setTextColor(Color.parseColor("#444444"));
					}
				}, v_year, v_month, v_day);
				dialog.show();
				break;
			case R.id.end_date:
				c = Calendar.getInstance(); 
				
				if(end_date_text.getText().toString() ==null){
					v_year = c.get(Calendar.YEAR);
					v_month = c.get(Calendar.MONTH);
					v_day = c.get(Calendar.DAY_OF_MONTH);
				}else{
					String tv = end_date_text.getText().toString();
					String[] tvs = tv.split("/");
					v_year = Integer.valueOf(tvs[2]);
					v_month = Integer.valueOf(tvs[1]) - 1;
					v_day = Integer.valueOf(tvs[0]);
				}
				dialog = new MyDatePickerDialog(JobOrderEditActivity.this,AlertDialog.THEME_HOLO_LIGHT,new DatePickerDialog.OnDateSetListener() {
					
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						if(dayOfMonth<10)
							end_date_text.setText("0"+dayOfMonth+"/"+(monthOfYear+1)+"/"+year);
						else
							end_date_text.setText(dayOfMonth+"/"+(monthOfYear+1)+"/"+year);
						
						
						end_date_text.setTextColor(Color.parseColor("#444444"));
					}
				}, v_year, v_month, v_day);
				dialog.show();
				break;
			// Both the auto-generate and add-detail buttons check for an empty venue or date
			// first, then refuse to open when the header start date is after the header end date.
			case R.id.auto_gen:
				if(canNull()){
					// Only result is read afterwards, and compareTime sets it from the two header
					// dates alone.
					compareTime("2014-10-10", "2014-10-10");
					if(result>0){
						Toast.makeText(JobOrderEditActivity.this,R.string.timeCompare, Toast.LENGTH_SHORT).show();
					}else{
						Intent intentAutoGen = new Intent(JobOrderEditActivity.this,JobOrderAutoGenActivity.class);
						startActivityForResult(intentAutoGen,JobOrderAutoGen);
					}
				}
				
				break;
			case R.id.add_detail:
				if(canNull()){
					compareTime("2014-10-10", "2014-10-10");
					if(result>0){
						Toast.makeText(JobOrderEditActivity.this,R.string.timeCompare, Toast.LENGTH_SHORT).show();
					}else{
						Intent intent = new Intent(JobOrderEditActivity.this,JobOrderAddDetailActivity.class);
						Bundle b = new Bundle();
						b.putString("flag", "addDetail");
						
						//从主界面传到订单详情界面的开始日期和结束日期
						b.putString("StartDateAdd", start_date_text.getText().toString());
						b.putString("EndDateAdd", end_date_text.getText().toString());	
						intent.putExtras(b);
						startActivityForResult(intent,JobOrderAddDetail);
					}
				}
				break;
			case R.id.job_order_sub:
				// Submit path: build the payload, check the required fields, then check that every
				// detail row lies within the header dates before posting.
				isbetween = "";
				//将所有数据放在提交对象里
				initData();
				if(canNull()){
					// Both auto-generate times are still null, so the rows came from the server or
					// from manual edits.
					if(IsNullUtils.isNull(start_time_autogen)
							&&IsNullUtils.isNull(end_time_autogen)){
						if(!IsNullUtils.isNull(Venue_id)){
							if(jobOrderDetailDataList.size() > 0){
								//判断所有订单详情日期在开始到结束日期之间
								for(int i=0;i<jobOrderDetailDataList.size();i++){
									// Each call can only set isbetween to "A", never clear it, so
									// one row outside the header range blocks the whole submit.
									compareTime(jobOrderDetailDataList.get(i).getOrderDetail_StartDate(), jobOrderDetailDataList.get(i).getOrderDetail_EndDate());						
								}
								if(!isbetween.equals("A")){
									updateJobOrder();
								}else{
									Toast.makeText(this, R.string.Detail_date_Range, Toast.LENGTH_SHORT).show();
								}
								
							}else{
								Toast.makeText(JobOrderEditActivity.this,R.string.jobOrder_notempty, Toast.LENGTH_SHORT).show();
							}
							
							
						}else{
							Toast.makeText(JobOrderEditActivity.this,R.string.VenueName, Toast.LENGTH_SHORT).show();
						}
						
					}else{
						// After auto-generation the whole-hour span between the generated start
						// and end times is stored in hour before the same venue, list and range
						// checks run.
						compareHour();
						if(!IsNullUtils.isNull(Venue_id)){
							if(jobOrderDetailDataList.size() > 0){
								//判断所有订单详情日期在开始到结束日期之间
								for(int i=0;i<jobOrderDetailDataList.size();i++){
									compareTime(jobOrderDetailDataList.get(i).getOrderDetail_StartDate(), jobOrderDetailDataList.get(i).getOrderDetail_EndDate());						
								}
								if(!isbetween.equals("A")){
									updateJobOrder();
								}else{
									Toast.makeText(this, R.string.Detail_date_Range, Toast.LENGTH_SHORT).show();
								}
								
							}else{
								// In this branch an empty list shows the date-order message
								// instead of the empty-list message.
								Toast.makeText(JobOrderEditActivity.this,R.string.timeCompare, Toast.LENGTH_SHORT).show();
							}
							
							
						}else{
							Toast.makeText(JobOrderEditActivity.this,R.string.VenueName, Toast.LENGTH_SHORT).show();
						}
						
					}
				}
				break;
			case R.id.venue:
				GetVenuesName();
				break;
		}
		
	}
	
	/**
	 * Both the title bar's back action and the hardware back key return RESULT_OK with the
	 * original intent, so the calling screen is told to refresh.
	 */
	public void onLeftClick() {
		super.onLeftClick();
		this.setResult(Activity.RESULT_OK, this.getIntent());
		finish();
	}
	
	  public boolean onKeyDown(int keyCode, KeyEvent event) {   
	         if (keyCode == KeyEvent.KEYCODE_BACK)   
	         {         
	        	 this.setResult(Activity.RESULT_OK, this.getIntent());
	        	 finish();
	         }  
	         return super.onKeyDown(keyCode, event);          
	    }  
	  
	/**
	 * Parses the header dates from the text views and the given detail dates with dd/MM/yyyy.
	 * result is the sign of header start versus header end. isbetween becomes "A" when the detail
	 * starts before the header start or ends after the header end. Equal dates pass, so a detail
	 * covering exactly the header range is accepted. If a parse fails, the matching Calendar keeps
	 * the current time.
	 */
	private void compareTime(String start,String end){
		String startDate = start_date_text.getText().toString();
		String endDate = end_date_text.getText().toString();
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		Calendar dt1 = Calendar.getInstance();
		Calendar dt2 = Calendar.getInstance();
		Calendar dt3 = Calendar.getInstance();
		Calendar dt4 = Calendar.getInstance();
		try {
			dt1.setTime(formatter.parse(startDate));
			dt2.setTime(formatter.parse(endDate));
			dt3.setTime(formatter.parse(start));
			dt4.setTime(formatter.parse(end));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		//开始时间和结束时间比较
		result_start = dt1.compareTo(dt3);	
		result_end = dt4.compareTo(dt2);
		//比较开始日期和结束日期
		result = dt1.compareTo(dt2);
		//订单详情中开始时间必须 大于开始日期，小于结束日期，
		if(result_start >=0){
			if(result_start != 0){
				isbetween = "A";
			}
		}
		//订单详情中结束时间必须小于结束日期
		if(result_end >=0){
			if(result_end != 0){
				isbetween = "A";
			}
		}
	}
	//比较小时
	private void compareHour(){
		String start = start_time_autogen;
		String end = end_time_autogen;
		long hour1 = 0;
        DateFormat df = new SimpleDateFormat ("HH:mm");
        try {
			Date startDate = df.parse (start );
			Date endDate = df.parse (end );
	        long l1 = startDate.getTime ();
	        long l2 = endDate.getTime ();
	        hour1 = l2-l1;
	        hour = hour1 / (60 * 60 * 1000 );
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Gathers user and customer ids, access token, venue id, header dates, the Base64 of the UTF-8
	 * author name, the order id and the shared detail list into a fresh submit object.
	 */
	private void initData(){
		objSubPlaceJobOrder = new ObjSubPlaceJobOrder();
		objSubPlaceJobOrder.setUser_id(Constants.user_id);
		objSubPlaceJobOrder.setAccess_token(Constants.access_token);
		objSubPlaceJobOrder.setCustomer_id(Constants.customer_id);
		if(IsNullUtils.isNull(code_VenueId)){
			objSubPlaceJobOrder.setVenue_id(Venue_id);
		}else{
			objSubPlaceJobOrder.setVenue_id(code_VenueId);
		}
		
		objSubPlaceJobOrder.setOrder_StartDate(start_date_text.getText().toString());
		objSubPlaceJobOrder.setOrder_EndDate(end_date_text.getText().toString());	
		try {
			objSubPlaceJobOrder.setAuthor(Base64.encode(Constants.author.getBytes("utf-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		objSubPlaceJobOrder.setJob_order_id(job_order_id);
		objSubPlaceJobOrder.setJobOrderDetailData(jobOrderDetailDataList);
	}
	
	private void GetJobOrderDetailsByNo(int page){
		JSONObject jobOrderDetails = new JSONObject();
		try {
			jobOrderDetails.put("user_id", Constants.user_id);
			jobOrderDetails.put("access_token", Constants.access_token);
			jobOrderDetails.put("job_order_id", job_order_id);
			// Requests one page of up to 8 rows; page is zero-based and the server reports through
			// has_next_page whether another page exists.
			jobOrderDetails.put("page_index", page);
			jobOrderDetails.put("maximum_rows", "8");
			
			HttpUtils.doPostJson(JobOrderEditActivity.this, getString(R.string.pull_to_refresh_footer_refreshing_label), "http://api.example:8087/WebApi/api/GetJobOrderDetailsByNo",
					jobOrderDetails.toString(),CODE_JOBORDER_DETAILS_BY_NO,this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Converts the payload through Gson to a JSON string and then into a JSONObject, whose string
	 * form is what is posted to the update endpoint.
	 */
	private void updateJobOrder(){
		Gson gson = new Gson();
		JSONObject jobOrderDetails;
		try {
			JsonElement gsonVal = gson.toJsonTree(objSubPlaceJobOrder);
			String gsonValVal = gson.toJson(gsonVal);
			jobOrderDetails = new JSONObject(gsonValVal);
			
			HttpUtils.doPostJson(JobOrderEditActivity.this, getString(R.string.dialogLoadingTitle), "http://api.example:8087/WebApi/api/updateJobOrder",
					jobOrderDetails.toString(),CODE_UPDATEJOBORDER,this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles all three replies. An empty or null body counts as a connection failure and also
	 * stops any running refresh. A status of "OK" is handled per request code. The exact message
	 * "Token is wrong!" goes to tokenWrong, and any other message is shown as a toast.
	 */
	public void postCallback(int callBackCode, String result) {
			hasShowDialog = false;
			if(result == null || result.equals("")){
				Toast.makeText(JobOrderEditActivity.this, getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
				//停止刷新
				job_order_list.onRefreshComplete();
			}else {
				System.out.println("result is "+result);
				
				if (!TextUtils.isEmpty(result)) {
					if(callBackCode == CODE_UPDATEJOBORDER){
						try {
							JSONObject jobOrderDetail = new JSONObject(result);
							// A successful update shows the server's processMessage and closes
							// this screen.
							if (jobOrderDetail.getString("status").equalsIgnoreCase("OK")) {
								Toast.makeText(JobOrderEditActivity.this, jobOrderDetail.getString("processMessage"), Toast.LENGTH_SHORT).show();
								//提交数据成功跳转到Job Order页面
								JobOrderEditActivity.this.finish();
							}else if(jobOrderDetail.getString("message").equals("Token is wrong!")){
			            		
		            			tokenWrong(jobOrderDetail.getString("message"));
				            	
				            }else{
								Toast.makeText(JobOrderEditActivity.this, jobOrderDetail.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if (callBackCode == CODE_JOBORDER_DETAILS_BY_NO){
						JSONObject jobOrderDetail;
						try {
							jobOrderDetail = new JSONObject(result);
							// 停止刷新
							job_order_list.onRefreshComplete();
							if (jobOrderDetail.getString("status").equalsIgnoreCase("OK")) {
								jobOrderAdapter.notifyDataSetChanged();
								hasNext = jobOrderDetail.getBoolean("has_next_page");
								
								if(!jobOrderDetail.isNull("jobOrderDetailDataList")){
									JSONArray jobOrderDetailDataListDataLists = jobOrderDetail.getJSONArray("jobOrderDetailDataList");
									// A page-0 reply replaces the list, and any later page is
									// appended after the rows already held.
									if(page ==0){
										jobOrderDetailDataList.clear();
									}
									for(int j=0;j<jobOrderDetailDataListDataLists.length();j++){
										JSONObject jobOrderDetailLists = jobOrderDetailDataListDataLists.getJSONObject(j);
										ObjJobOrderDetailData objJobOrderDetailData = new ObjJobOrderDetailData();
										
										objJobOrderDetailData.setOrderDetails_id(jobOrderDetailLists.getString("orderDetails_id"));
										objJobOrderDetailData.setOrderDetail_StartDate(jobOrderDetailLists.getString("orderDetail_StartDate"));
										objJobOrderDetailData.setOrderDetail_EndDate(jobOrderDetailLists.getString("orderDetail_EndDate"));
										objJobOrderDetailData.setOrderDetail_StartTime(jobOrderDetailLists.getString("orderDetail_StartTime"));
										objJobOrderDetailData.setOrderDetail_EndTime(jobOrderDetailLists.getString("orderDetail_EndTime"));
										// request_Qty is read as a string and parsed to int, so a
										// non-numeric value throws and ends the loop, leaving only
										// the rows added so far.
										objJobOrderDetailData.setRequest_Qty(Integer.valueOf(jobOrderDetailLists.getString("request_Qty")));
										objJobOrderDetailData.setConfirmed_Qty(jobOrderDetailLists.getString("confirmed_Qty"));
										objJobOrderDetailData.setProcessed_Qty(jobOrderDetailLists.getString("processed_Qty"));
										// the list holds SPO, SPR and remarks as a saved line sends them: in Base64
										objJobOrderDetailData.setSPO_NO(Base64.encode(jobOrderDetailLists.getString("SPO_NO").getBytes()));
										objJobOrderDetailData.setSPR_NO(Base64.encode(jobOrderDetailLists.getString("SPR_NO").getBytes()));
										objJobOrderDetailData.setRemarks(Base64.encode(jobOrderDetailLists.getString("remarks").getBytes()));
										
										jobOrderDetailDataList.add(objJobOrderDetailData);
									}							
									jobOrderAdapter.notifyDataSetChanged();
								}
							}else if(jobOrderDetail.getString("message").equals("Token is wrong!")){
			            		
		            			tokenWrong(jobOrderDetail.getString("message"));
				            	
				            }else{
								Toast.makeText(JobOrderEditActivity.this, jobOrderDetail.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else if (callBackCode == CODE_GetVenuesName){
						try {
							JSONObject object = new JSONObject(result);
							
							String status = object.getString("status");
							
							// customer_id is stored globally before the status is checked, and
							// initData later copies it into the submit payload.
							Constants.customer_id = object.getString("customer_id");
							if (status.equalsIgnoreCase("OK")) {
								if(!object.isNull("venueNamesData")){
									objectVenues.clear();
									JSONArray venueNames = object.getJSONArray("venueNamesData");
									for(int i=0;i<venueNames.length();i++){
										ObjectVenue objectVenue = new ObjectVenue();
										JSONObject venueObject = venueNames.getJSONObject(i);
										objectVenue.setVenue_id(venueObject.getString("venue_id"));
										objectVenue.setVenue_Name(venueObject.getString("venue_Name"));
										
										objectVenues.add(objectVenue);
									}
									// The venue popup opens only when at least one venue came
									// back; an empty list shows nothing.
									if(objectVenues.size() >0 ){
										showVenuePopWindow();
									}
								}
							}else if(object.getString("message").equals("Token is wrong!")){
			            		
			            		tokenWrong(object.getString("message"));
				            	
				            }else{
								Toast.makeText(JobOrderEditActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(JobOrderEditActivity.this, getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
						//停止刷新
						job_order_list.onRefreshComplete();
					}
				}
				
				
			}
			
		}
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Any result other than OK, such as backing out of a child screen, leaves the list
			// untouched.
			if (resultCode == Activity.RESULT_OK) {
				jobOrderDetailData = new ObjJobOrderDetailData();
				//刷新主界面的Service Provider Order No. Details值
				if(requestCode ==JobOrderAddDetail){
					Bundle b = data.getExtras();
					if (b != null) {
						String start_date = b.getString("start_date");
						String end_date = b.getString("end_date");
						String end_time = b.getString("end_time");
						String start_time = b.getString("start_time");
						String req_quantity_text = b.getString("req_quantity_text");
						String spr_no_text = b.getString("spr_no_text");
						String spo_no_text = b.getString("spo_no_text");
						String remarks_text = b.getString("remarks_text");
						String listDetail = b.getString("listDetail");
						
						//进行更新 addDetail从界面刷新下
						if(listDetail.equals("list")){
							jobOrderDetailDataList.get(currentPosition).setOrderDetail_StartDate(start_date);
							jobOrderDetailDataList.get(currentPosition).setOrderDetail_EndDate(end_date);
							jobOrderDetailDataList.get(currentPosition).setOrderDetail_StartTime(start_time);
							jobOrderDetailDataList.get(currentPosition).setOrderDetail_EndTime(end_time);
							try {
								// Edited text is stored Base64 of its UTF-8 bytes, the same form
								// used for rows loaded from the server.
								jobOrderDetailDataList.get(currentPosition).setSPR_NO(Base64.encode(spr_no_text.getBytes("utf-8")));
								jobOrderDetailDataList.get(currentPosition).setSPO_NO(Base64.encode(spo_no_text.getBytes("utf-8")));
								jobOrderDetailDataList.get(currentPosition).setRemarks(Base64.encode(remarks_text.getBytes("utf-8")));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							jobOrderDetailDataList.get(currentPosition).setRequest_Qty(Integer.valueOf(req_quantity_text));
							jobOrderAdapter.notifyDataSetChanged();
						}else if(listDetail.equals("addDetail")){
							jobOrderDetailData.setOrderDetail_StartDate(start_date);
							jobOrderDetailData.setOrderDetail_EndDate(end_date);
							jobOrderDetailData.setOrderDetail_EndTime(end_time);
							jobOrderDetailData.setOrderDetail_StartTime(start_time);
							jobOrderDetailData.setRequest_Qty(Integer.valueOf(req_quantity_text));
							try {
								jobOrderDetailData.setSPR_NO(Base64.encode(spr_no_text.getBytes("utf-8")));
								jobOrderDetailData.setSPO_NO(Base64.encode(spo_no_text.getBytes("utf-8")));
								jobOrderDetailData.setRemarks(Base64.encode(remarks_text.getBytes("utf-8")));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							
							jobOrderDetailDataList.add(jobOrderDetailData);
							jobOrderAdapter.notifyDataSetChanged();
						}else if(listDetail.equals("listclear")){
							
						}else if(listDetail.equals("listdelete")){
							jobOrderDetailDataList.remove(currentPosition);
							jobOrderAdapter.notifyDataSetChanged();
						}						
					}
				}else if(requestCode ==JobOrderAutoGen){
					Bundle b = data.getExtras();
					if (b != null) {
						// The auto-generate screen returns its start and end times under the
						// start_date and end_date keys.
						start_time_autogen = b.getString("start_date");
						end_time_autogen = b.getString("end_date");
						quantity_text = b.getString("quantity_text");
						String listDetail = b.getString("listDetail");
						if(listDetail.equals("list")){
							//清空集合
							jobOrderDetailDataList.clear();
							isrefreshView = false;
							//自动生成方法
							AutoGenerateByPeriod();
						}else if(listDetail.equals("listclear")){
							
						}	
					}
				}
			}
		}
		/**
		 * Builds one row per calendar day from the header start date to the header end date
		 * inclusive: with a start on day 1 and an end on day 3, it adds rows for days 1, 2 and 3.
		 * Every row gets the generated start time, end time and quantity and empty SPO, SPR and
		 * remarks. A start after the end adds no rows.
		 */
		private void AutoGenerateByPeriod() {
			Calendar dateFrom = ConvertStringToDate(start_date_text.getText().toString());
			Calendar dateTo= ConvertStringToDate(end_date_text.getText().toString());

			ObjJobOrderDetailData objData;
			while (true)
			{
				objData = new ObjJobOrderDetailData();
			    
				// Both ends are parsed to midnight, so comparing them works by whole days.
				if(dateFrom.compareTo(dateTo) > 0){
					break;
			    } 
				System.out.println(dateFrom.getTime().toString());
			    objData.setOrderDetail_StartDate(sdf.format(dateFrom.getTime()));
				objData.setOrderDetail_EndDate(sdf.format(dateFrom.getTime()));
				objData.setOrderDetail_StartTime(start_time_autogen);
				objData.setOrderDetail_EndTime(end_time_autogen);
				// quantity_text is parsed for every row, so a non-numeric quantity throws on the
				// first row and nothing is added.
				objData.setRequest_Qty(Integer.valueOf(quantity_text));
				objData.setSPO_NO("");
				objData.setSPR_NO("");
				objData.setRemarks("");
				
				jobOrderDetailDataList.add(objData);
				// 日期加一天
				dateFrom.add(Calendar.DATE, 1);
			} 
			
			jobOrderAdapter.notifyDataSetChanged();
		}
		/**
		 * Fills the popup with the loaded venues and toggles it: tapping while it is open closes
		 * it, otherwise it opens under the venue field at the field's width and the window behind
		 * it is dimmed.
		 */
		private void showVenuePopWindow() {
			popListAdapter = new PopListAdapter(this,objectVenues);
			popList.setAdapter(popListAdapter);
			ColorDrawable cd = new ColorDrawable(0x000000);
			//实例化一个ColorDrawable颜色为透明  
			pop.setBackgroundDrawable(cd); //设置背景
			pop.setOutsideTouchable(true);//设置可以点击
			pop.setFocusable(true);
			//list的item点击中的响应
			popList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Choosing a venue updates the shown name, the stored name and code_VenueId,
					// then closes the popup and restores brightness.
					venue.setText(objectVenues.get(position).getVenue_Name());
					Venue_Name = objectVenues.get(position).getVenue_Name();
					venue.setTextColor(Color.parseColor("#444444"));
					code_VenueId = objectVenues.get(position).getVenue_id();
					pop.dismiss();
					lp.alpha =1;
					getWindow().setAttributes(lp);
				}
				
			});
			
			if(pop.isShowing()){
				pop.dismiss();
				lp.alpha =1;
				getWindow().setAttributes(lp);
			}else{
				pop.setWidth(venue.getWidth());
				pop.showAsDropDown(venue, -1, 0); 
				
				//点击阴影效果
				    lp.alpha = 0.3f;
				    getWindow().setAttributes(lp);
			} 
			
			
		}
		
		/**
		 * Asks the server for the venue list; isFinance is false for the customer type "COP" and
		 * true for any other type.
		 */
		private void GetVenuesName(){
			JSONObject dateUpdate = new JSONObject();
			try {
				dateUpdate.put("user_id", Constants.user_id);
				dateUpdate.put("access_token", Constants.access_token);
				if(Constants.customer_type.equals("COP")){
					dateUpdate.put("isFinance", false);
				}else{
					dateUpdate.put("isFinance", true);
				}

				HttpUtils.doPostJson(JobOrderEditActivity.this, getString(R.string.dialogLoadingTitle), "http://api.example:8087/WebApi/api/GetVenuesName",
						dateUpdate.toString(),CODE_GetVenuesName,this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Parses a dd/MM/yyyy string into a Calendar; if parsing fails, the Calendar holds the
		 * current date and time.
		 */
		private Calendar ConvertStringToDate(String dDate){
			Calendar tmp = Calendar.getInstance();
			Date date=new Date(); 
			try {
				date = sdf.parse(dDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			tmp.setTime(date);
			return tmp;
		}
		
		/**
		 * Checks venue, then start date, then end date, and stops at the first empty one with its
		 * own toast; returns true only when all three have text.
		 */
		private boolean canNull(){
			if(IsNullUtils.isNull(venue.getText().toString())){
				Toast.makeText(JobOrderEditActivity.this,R.string.VenueName, Toast.LENGTH_SHORT).show();
				return false;
			}else if(IsNullUtils.isNull(start_date_text.getText().toString())){
				Toast.makeText(JobOrderEditActivity.this,R.string.startdate_notempty, Toast.LENGTH_SHORT).show();
				return false;
			}else if(IsNullUtils.isNull(end_date_text.getText().toString())){
				Toast.makeText(JobOrderEditActivity.this,R.string.enddate_notempty, Toast.LENGTH_SHORT).show();
				return false;
			}			
			return true;
		}
		
		
	}
