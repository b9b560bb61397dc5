/*
 * Screen for building a job order and sending it to the server. The user picks a venue from a
 * popup filled by a venue-list request, then sets start and end dates with date pickers. Detail
 * rows are added through two other screens: one row at a time from the detail screen, or one row
 * per day from the auto-generation screen. All rows live in jobOrderDetailDataList, which backs
 * the list adapter. On submit the rows are validated against the order's date range, packed with
 * the identity held in static Constants, and posted as JSON. Both server replies come back through
 * postCallback and are told apart by request code.
 */
package com.valvadex.hitcc.joborder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * Function:下job order的主页面
 */
@SuppressWarnings("deprecation")
public class ActivityJobOrder extends BaseActivity implements View.OnClickListener,InterfaceJSONPost{

	GlobalSharedPreferences mPref;
	
	private   TextView start_date_text;//datepicker － start date
	
	private   TextView end_date_text;//datepicker － end date
	
	private 	ListView job_order_list;//job order列表 listview
	
	private   Button job_order_sub;//提交
	
	private   RelativeLayout auto_gen;//auto_gen box
	
	private   RelativeLayout add_detail;//add_detail
	
	private   RelativeLayout start_date;//start_date
	
	private   RelativeLayout end_date;//end_date
	
	private   PopListAdapter popListAdapter;//pop list的adapter
	
	private   JobOrderAdapter jobOrderAdapter;//job order 列表的adapter
	private   ProgressDialog pDialog;
	
	private   TextView venue;//venue TextView
	
	/**
	 * Request code for the detail screen; onActivityResult uses this and JobOrderAutoGen to tell
	 * which screen returned.
	 */
	private   final int JobOrderAddDetail=101;
	
	private   final int JobOrderAutoGen=102;
	
	/**
	 * Passed to HttpUtils.doPostJson and returned as arg in postCallback, so the reply to a job
	 * order submission can be told from the venue-list reply.
	 */
	private  final int CODE_PLACEJOBORDER=1;
	
	
	//获取system time 时间
	private   Calendar c;
	
	//选择time 时 的date
	private   MyDatePickerDialog dialog; 

	// datepicker的year，month，date
	int v_year;
	int v_month;
	int v_day;

	GlobalFunctions functions=new GlobalFunctions();

	/**
	 * Attributes of this activity's window. Alpha drops to 0.3 while the venue popup shows and
	 * goes back to 1 when it closes.
	 */
	WindowManager.LayoutParams lp;

	GlobalVariables vars=new GlobalVariables();

	/**
	 * The four time fields are filled in onActivityResult; compareHour picks the pair that matches
	 * autogentime.
	 */
	private String start_time_autogen;//autogen生成 list的start_time
	private String start_time_AddDetail;//addDitail生成 list的start_time
	private String end_time_AddDetail;//addDetail生成 list 的end_time
	private String end_time_autogen;//autogen生成 list 的end_time
	private String quantity_text;
	private PopupWindow pop;
	int result;
	int result_start;
	int result_end;
	/**
	 * Formats generated rows with a two-digit day and month, e.g. day 5 of the third month gives
	 * "05/03/" plus the year. The date pickers write the month without padding, and lenient
	 * parsing with this pattern accepts both forms.
	 */
	SimpleDateFormat sdf =new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Set only when a venue is picked in the popup; submission checks this id separately from the
	 * venue text that canNull checks.
	 */
	private String code_VenueId;//场馆代码
	private ListView popList;//场馆名称列表pop listview
	long hour=0;
	boolean is=true;
	int TODETAIL=0;
	/**
	 * Either "" or "A". It is cleared at the start of each submit and set to "A" by compareTime
	 * when a row falls outside the order dates.
	 */
	String isbetween="";
	/**
	 * Request code for the venue-list reply in postCallback.
	 */
	int CODE_GetVenuesName=4;
	private   List<ObjectVenue> objectVenues=new ArrayList<ObjectVenue>();
	/**
	 * Set to "ActivityResult" by onActivityResult so that the next onResume skips one refresh,
	 * because the result handler has already refreshed.
	 */
	private String ISjobOrderListClear="";
	/**
	 * Holds "autogentime" or "AddDetailtime", whichever screen returned times most recently.
	 */
	private String autogentime;
	private  ObjSubPlaceJobOrder  objSubPlaceJobOrder ;
	/**
	 * Index of the row last tapped in the list; results in "list" and "listdelete" mode edit or
	 * remove this row.
	 */
	private int currentPosition=1;
	private ObjJobOrderDetailData jobOrderDetailData;
	/**
	 * The adapter holds this list, and initData hands the same list to the submission object, so
	 * edits show in the list and go out in the request.
	 */
	private List<ObjJobOrderDetailData> jobOrderDetailDataList=new ArrayList<ObjJobOrderDetailData>();  

	/**
	 * Stored identity is copied into Constants before the views are built. lp is captured before
	 * initView because the popup's dismiss listener writes to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_order);
		this.setTitle(getResources().getString(R.string.titleJobOrder));
		mPref = new GlobalSharedPreferences(this,"identity");
		getGlobalSharedPreferences();
		lp = this.getWindow().getAttributes();
		initView();//进行界面的初始化
	}

	//进行界面的初始化
	private void initView() {
		// Binds the views and routes every clickable area to onClick. It then builds the venue
		// popup once and attaches the list adapter.
		job_order_list=(ListView) findViewById(R.id.job_order_list);
		job_order_sub=(Button) findViewById(R.id.job_order_sub);
		auto_gen=(RelativeLayout) findViewById(R.id.auto_gen);
		add_detail=(RelativeLayout) findViewById(R.id.add_detail);
		start_date=(RelativeLayout) findViewById(R.id.start_date);
		end_date=(RelativeLayout) findViewById(R.id.end_date);
		start_date_text=(TextView) findViewById(R.id.start_date_text);
		end_date_text=(TextView) findViewById(R.id.end_date_text);
		venue=(TextView) findViewById(R.id.venue);

		venue.setOnClickListener(this);
		job_order_sub.setOnClickListener(this); 
		start_date.setOnClickListener(this);
		end_date.setOnClickListener(this);
		auto_gen.setOnClickListener(this);
		add_detail.setOnClickListener(this);
		
		 // The popup view is inflated once and reused; showVenuePopWindow only swaps the adapter
		 // of its list.
		 View  view=getLayoutInflater().inflate(R.layout.pop_item, null);
		
        popList=(ListView) view.findViewById(R.id.pop_listview);
    
        pop=new PopupWindow(view,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,false);
        // With a background drawable set and outside touches allowed, a tap outside the popup
        // dismisses it. The dismiss listener then brings the window back to full brightness.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        pop.setBackgroundDrawable(dw);
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {  
        @Override  
        public void onDismiss() {   
        lp.alpha=1f; 
        ActivityJobOrder.this.getWindow().setAttributes(lp); 
        }
        });
        jobOrderListAdapter();
	}

	/**
	 * Returning from a detail or auto-generation screen already refreshed the list, so that single
	 * resume only clears the flag. Every other resume refreshes the list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(!ISjobOrderListClear.equals("ActivityResult")){
			jobOrderAdapter.notifyDataSetChanged();
		}else{
			ISjobOrderListClear="";
			
		}
		
	}
	
	/**
	 * Binds the row list to its adapter. Tapping a row opens the detail screen in "list" mode,
	 * pre-filled from that row and the order's date range.
	 */
	private void jobOrderListAdapter() {
		jobOrderAdapter=new JobOrderAdapter(ActivityJobOrder.this,jobOrderDetailDataList);
		job_order_list.setAdapter(jobOrderAdapter);	
		
		job_order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position ,long id) {
				
				// Remembered so that onActivityResult knows which row to update or delete.
				currentPosition=position;
				Intent intent =new Intent(ActivityJobOrder.this,JobOrderAddDetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("flag", "list");
				bundle.putString("StartDate", jobOrderDetailDataList.get(position).getOrderDetail_StartDate());
				bundle.putString("StartTime", jobOrderDetailDataList.get(position).getOrderDetail_StartTime());
				bundle.putString("EndDate", jobOrderDetailDataList.get(position).getOrderDetail_EndDate());
				bundle.putString("EndTime", jobOrderDetailDataList.get(position).getOrderDetail_EndTime());
				bundle.putString("Request_Qty", jobOrderDetailDataList.get(position).getRequest_Qty()+"");
				// SPO_NO, SPR_NO and Remarks are stored Base64-encoded, so they are decoded before
				// the detail screen shows them.
				bundle.putString("SPO_NO", Base64.decode(jobOrderDetailDataList.get(position).getSPO_NO()));
				bundle.putString("SPR_NO", Base64.decode(jobOrderDetailDataList.get(position).getSPR_NO()));
				bundle.putString("Remarks", Base64.decode(jobOrderDetailDataList.get(position).getRemarks()));
				bundle.putString("StartDateAdd", start_date_text.getText().toString());
				bundle.putString("EndDateAdd", end_date_text.getText().toString());
				intent.putExtras(bundle);
				startActivityForResult(intent, JobOrderAddDetail);
		}
	});
}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		// Dispatches clicks from the date areas, the two row-adding buttons, the submit button and
		// the venue field.
		switch (v.getId()) {
		case R.id.start_date://触发start_date 的datepicker
			c = Calendar.getInstance();
			// The picker opens on the date already shown, or on today when the field is empty.
			if(IsNullUtils.isNull(start_date_text.getText().toString())){//当没有设置日期时，默认为系统时间
				v_year = c.get(Calendar.YEAR);
				v_month = c.get(Calendar.MONTH);
				v_day = c.get(Calendar.DAY_OF_MONTH);
			}else{
				// text is written as day/month/year
				String[] s=start_date_text.getText().toString().split("/");
				// Calendar and DatePicker months start at 0, so the month is reduced by one:
				// "05/3/" plus the year gives day 5 and month index 2.
				v_year=Integer.valueOf(s[2]);
				v_month=Integer.valueOf(s[1])-1;
				v_day=Integer.valueOf(s[0]);
			}

			dialog = new MyDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, 
					new DatePickerDialog.OnDateSetListener() { //设置日期后，保存于start_date_text

						@Override
						public void onDateSet(DatePicker datePicker, int y, int m, int d) {
							// Only the day is padded: day 5 with month index 2 writes "05/3/" plus
							// the year, and day 12 writes "12/3/" plus the year.
							if(d<10){
								start_date_text.setText("0"+d+"/"+(m+1)+"/"+y);
							}else{
								start_date_text.setText(d+"/"+(m+1)+"/"+y);
							}
							start_date_text.setTextColor(Color.BLACK);
						}
					}, v_year, v_month, v_day);
			dialog.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
					, android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.show();
			break;
		case R.id.end_date://触发end_date 的datepicker
			c = Calendar.getInstance();
			if(IsNullUtils.isNull(end_date_text.getText().toString())){//当没有设置日期时，默认为系统时间
				v_year = c.get(Calendar.YEAR);
				v_month = c.get(Calendar.MONTH);
				v_day = c.get(Calendar.DAY_OF_MONTH);
			}else{
				// text is written as day/month/year
				String[] s=end_date_text.getText().toString().split("/");
				v_year=Integer.valueOf(s[2]);
				v_month=Integer.valueOf(s[1])-1;
				v_day=Integer.valueOf(s[0]);
			}
			dialog = new MyDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, 
					new DatePickerDialog.OnDateSetListener() {//设置日期 后，保存于end_date_text

						@Override
						public void onDateSet(DatePicker datePicker, int y, int m, int d) {
							if(d<10){
								end_date_text.setText("0"+d+"/"+(m+1)+"/"+y);
							}else{
								end_date_text.setText(d+"/"+(m+1)+"/"+y);
							}
							end_date_text.setTextColor(Color.BLACK);
						}
					}, v_year, v_month, v_day);
			dialog.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
					, android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.show();
			break;
		case R.id.add_detail://触发add_detail 
			// canNull shows a toast for the first empty field and returns false, so nothing else
			// happens in that case.
			if(canNull()){//当获取到的数据不为null 时
				
				
				compareTime("2014-10-10","2014-10-10");//比较时间：当start_date date > end_date date 时
				// result is above zero when the start date field is later than the end date field;
				// the detail screen is then not opened.
				if (result>0) {
					Toast.makeText(ActivityJobOrder.this, R.string.timeCompare, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent=new Intent(ActivityJobOrder.this,JobOrderAddDetailActivity.class);
					Bundle bundle= new Bundle();
					bundle.putString("flag", "addDetail");
					bundle.putString("StartDateAdd", start_date_text.getText().toString());
					bundle.putString("EndDateAdd", end_date_text.getText().toString());
					intent.putExtras(bundle);
					startActivityForResult(intent, JobOrderAddDetail);
				}
			}
			break;
		case R.id.auto_gen://触发auto_gen 
			if(canNull()){//当获取到的数据不为null 时
				compareTime("2014-10-10","2014-10-10");//比较时间：当start_date date > end_date date 时
				if (result>0) {
					Toast.makeText(ActivityJobOrder.this, R.string.timeCompare, Toast.LENGTH_SHORT).show();
				} else {
					// The auto-generation screen gets no extras. The rows it leads to are built
					// from its returned times across the dates on this screen.
					Intent autogenIntent=new Intent(ActivityJobOrder.this,JobOrderAutoGenActivity.class);
					startActivityForResult(autogenIntent, JobOrderAutoGen);
				}
			}
			break;
		case R.id.job_order_sub://提交 job order
			// isbetween is cleared so that a flag from an earlier submit cannot block this one.
			// initData builds the request object before any checks run.
			isbetween="";
			initData();
			
			if(canNull()){//当获取到的数据不为null 时
				
				//autogen时间不全为空
				if(!(IsNullUtils.isNull(start_time_autogen)&&IsNullUtils.isNull(end_time_autogen))){
					compareHour();
				
					if(!IsNullUtils.isNull(code_VenueId)){
						if(jobOrderDetailDataList.size()>0){
							
							for (int i = 0; i < jobOrderDetailDataList.size(); i++) {
								
								// Each row's dates are checked against the order range. One row
								// outside the range leaves isbetween at "A" and the order is not
								// sent.
								compareTime(jobOrderDetailDataList.get(i).getOrderDetail_StartDate(),jobOrderDetailDataList.get(i).getOrderDetail_EndDate());
							}
							if (isbetween.equals("A")) {
							
								Toast.makeText(ActivityJobOrder.this, R.string.Detail_date_Range, Toast.LENGTH_SHORT).show();
							} else {
								subPlaceJobOrder();
							}
						}else{
							Toast.makeText(ActivityJobOrder.this, R.string.jobOrder_notempty, Toast.LENGTH_SHORT).show();
						}
				
					}else{
						Toast.makeText(ActivityJobOrder.this, R.string.VenueName, Toast.LENGTH_SHORT).show();
					}
					}else{

						// Same checks as above, without the hour calculation.
						if(!IsNullUtils.isNull(code_VenueId)){
							if(jobOrderDetailDataList.size()>0){
								
								for (int i = 0; i < jobOrderDetailDataList.size(); i++) {
									
									compareTime(jobOrderDetailDataList.get(i).getOrderDetail_StartDate(),jobOrderDetailDataList.get(i).getOrderDetail_EndDate());
								}
								if (isbetween.equals("A")) {
								
									Toast.makeText(ActivityJobOrder.this, R.string.Detail_date_Range, Toast.LENGTH_SHORT).show();
								} else {
									subPlaceJobOrder();
								}
							}else{
								Toast.makeText(ActivityJobOrder.this, R.string.jobOrder_notempty, Toast.LENGTH_SHORT).show();
							}
					
						}else{
							Toast.makeText(ActivityJobOrder.this, R.string.VenueName, Toast.LENGTH_SHORT).show();
						}
					}
			}
			break;
		case R.id.venue:
			GetVenuesName();
			break;
		default:
			break;
		}
	}
	


	
	/**
	 * Sets result by comparing the order's start and end date fields. result_start is above zero
	 * when the order starts after the row's start date, and result_end is above zero when the row
	 * ends after the order's end date. Either case sets isbetween to "A". The method never clears
	 * it, so in a loop any single row is enough. A parse error is only logged, and the calendars
	 * not yet parsed keep the current time.
	 */
	private void compareTime(String dateStart, String dateEnd) {
		String sStart=start_date_text.getText().toString();
		
		String sEnd=end_date_text.getText().toString();
	
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		Calendar st = Calendar.getInstance();	
		Calendar et = Calendar.getInstance();
		Calendar dst = Calendar.getInstance();
		Calendar det = Calendar.getInstance();
		try {
			st.setTime(format.parse(sStart));
			et.setTime(format.parse(sEnd));
			dst.setTime(format.parse(dateStart));
			det.setTime(format.parse(dateEnd));
		} catch (Exception e) {
			e.printStackTrace();
		}
		result_start=st.compareTo(dst);
		result_end=det.compareTo(et);
		
		result = st.compareTo(et);
	
		if((result_start>=0&&result_start!=0)){
		isbetween="A";
		}
		if((result_end>=0&&result_end!=0)){
			isbetween="A";
			}
		
	}

	
	/**
	 * Parses the chosen start and end times as HH:mm and stores the whole-hour difference,
	 * truncated. Example: "09:00" to "17:30" is 30600000 ms, and dividing by 3600000 gives 8. A
	 * parse error is logged and leaves hour unchanged.
	 */
	private void compareHour(){
		
		
		String start=null,end=null;
		if(autogentime.equals("autogentime")){
			start=start_time_autogen;
			end=end_time_autogen;
		}else if(autogentime.equals("AddDetailtime")){
			start=start_time_AddDetail;
			end=end_time_AddDetail;
		}
			DateFormat sdf = new SimpleDateFormat("HH:mm"); 
			
			try { 
				Date start1 = sdf.parse(start); 
				Date end1 = sdf.parse(end); 
				
				long sh=start1.getTime();   
				long eh=end1.getTime();   
				 
			 hour=(eh-sh)/(1000*60*60);  
				
				
			 } catch (Exception e) { 
				e.printStackTrace(); 
				
			 }
	}
	/**
	 * Fills a new request object with the identity from Constants, the selected venue id and the
	 * date fields. The author name goes in as Base64 of its UTF-8 bytes, and the live detail list
	 * goes in by reference.
	 */
	private void initData(){
		objSubPlaceJobOrder=new ObjSubPlaceJobOrder();
		
		objSubPlaceJobOrder.setUser_id(Constants.user_id);
		objSubPlaceJobOrder.setAccess_token(Constants.access_token);
		objSubPlaceJobOrder.setCustomer_id(Constants.customer_id);
		objSubPlaceJobOrder.setVenue_id(code_VenueId);
		objSubPlaceJobOrder.setOrder_StartDate(start_date_text.getText().toString());
		objSubPlaceJobOrder.setOrder_EndDate(end_date_text.getText().toString());
		try {
			objSubPlaceJobOrder.setAuthor(Base64.encode(Constants.author.getBytes("utf-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		objSubPlaceJobOrder.setJobOrderDetailData(jobOrderDetailDataList);
		
	}
	
	/**
	 * Gson turns the request object into a tree, which is rewritten through JSONObject into the
	 * body string. The reply comes back to postCallback with CODE_PLACEJOBORDER.
	 */
	private void subPlaceJobOrder(){
		
		  try{ 
				Gson gson=new Gson();  
		    	JsonElement jsonElement=gson.toJsonTree(objSubPlaceJobOrder);  
		    	JSONObject object = new JSONObject(gson.toJson(jsonElement));
		    	HttpUtils.doPostJson(ActivityJobOrder.this, getString(R.string.pull_to_refresh_footer_refreshing_label),"http://jobs.example:8087/WebApi/api/placeJobOrder",
		    		 object.toString(),CODE_PLACEJOBORDER, ActivityJobOrder.this);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty or null reply closes any progress dialog and shows a connection failure. Any other
	 * reply is handled according to which request it answers.
	 */
	@Override
	public void postCallback(int arg, String result) {
		

		if(result==null||result.equals("")){
			if(pDialog!=null){
				pDialog.dismiss();
			}
			Toast.makeText(this, getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
		}else{
			System.out.println("result is "+result);
			if(!result.equals("")){
				if(arg==CODE_PLACEJOBORDER){
					if(pDialog!=null){
						pDialog.dismiss();
					}
					try {
						JSONObject object = new JSONObject(result);
						// On status OK the form resets: venue text, both dates and all rows are
						// cleared, and the server's processMessage is shown.
						if(object.getString("status").equalsIgnoreCase("OK")){
							venue.setText("");
							start_date_text.setText("");
							end_date_text.setText("");
							jobOrderDetailDataList.clear();
							jobOrderAdapter.notifyDataSetChanged();
							Toast.makeText(ActivityJobOrder.this, object.getString("processMessage"), Toast.LENGTH_SHORT).show();
						}else{
							// A "Token is wrong!" message goes to tokenWrong, inherited from
							// BaseActivity; any other message is shown as a toast.
							if (object.getString("message").equals("Token is wrong!")) {
								tokenWrong(object.getString("message"));
							} else {
								Toast.makeText(ActivityJobOrder.this, object.getString("message"), Toast.LENGTH_SHORT).show();
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						// A reply that cannot be read as expected is reported as a connection
						// failure.
						Toast.makeText(ActivityJobOrder.this, getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
					}
				}else if(arg==CODE_GetVenuesName){
					if(pDialog!=null){
						pDialog.dismiss();
					}
					try {
						JSONObject object = new JSONObject(result);
						if(object.getString("status").equalsIgnoreCase("OK")){
							// With venue data present, the venue list is rebuilt and the server's
							// customer_id is stored in Constants, where initData reads it. The
							// popup opens only when at least one venue came back. Without
							// venueNamesData nothing happens.
							if(!object.isNull("venueNamesData")){
								
									objectVenues.clear();
									Constants.customer_id=object.getString("customer_id");
									JSONArray jsonArray=object.getJSONArray("venueNamesData");
									for (int i = 0; i < jsonArray.length(); i++) {
										
										ObjectVenue objectVenue=new ObjectVenue();
										
										JSONObject jsonObject=jsonArray.getJSONObject(i);
									
										objectVenue.setVenue_id(jsonObject.getString("venue_id"));
										objectVenue.setVenue_Name(jsonObject.getString("venue_Name"));
										objectVenues.add(objectVenue);
									}
								
									
									if(objectVenues.size()>0){
										   showVenuePopWindow();
									}
									
							}
							
						}else{
							if (object.getString("message").equals("Token is wrong!")) {
								tokenWrong(object.getString("message"));
							} else {
								Toast.makeText(ActivityJobOrder.this, object.getString("message"), Toast.LENGTH_SHORT).show();
							}
						}
						
					} catch (Exception e) {
						// Parse errors in the venue reply are only logged; no toast is shown.
						e.printStackTrace();
					}
					
				}
			}
			
		}
	
		
       
	}
	
		
        /**
         * Rebinds the popup list to the current venues, then toggles the popup. If it is showing
         * it is closed and the window brightened. Otherwise it is stretched to the screen width,
         * dropped below the venue field, and the window dimmed to 0.3.
         */
        private void showVenuePopWindow(){
	    	
	    	popListAdapter=new PopListAdapter(ActivityJobOrder.this,objectVenues);
	    	
	        popList.setAdapter(popListAdapter);
	        
	        pop.setFocusable(true);
	        
	        popList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				
					// Picking a venue sets the shown name and code_VenueId together, so the text
					// and the submitted id stay in step.
					venue.setText(objectVenues.get(position).getVenue_Name());
					venue.setTextColor(Color.parseColor("#444444"));
					code_VenueId=objectVenues.get(position).getVenue_id();
					pop.dismiss();
					lp.alpha=1f; 
					ActivityJobOrder.this.getWindow().setAttributes(lp);
				}
	        });
	        if(pop.isShowing()){
		    	pop.dismiss();
		    	lp.alpha=1f; 
				ActivityJobOrder.this.getWindow().setAttributes(lp);
		    }else{
		    	int  width=ActivityJobOrder.this.getWindowManager().getDefaultDisplay().getWidth();
		    	pop.setWidth(width);
		      	
		    	pop.showAsDropDown(venue,-1,0);
				lp.alpha=0.3f; 
		    	ActivityJobOrder.this.getWindow().setAttributes(lp);
		    }
	    }
	    
		/**
		 * Only RESULT_OK results are handled. A fresh detail object is created on each result, but
		 * only the "addDetail" mode adds it to the list.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(resultCode==Activity.RESULT_OK){
				ISjobOrderListClear="ActivityResult";
				jobOrderDetailData=new ObjJobOrderDetailData();
				if(requestCode==JobOrderAddDetail){
					Bundle bundle=data.getExtras();
					if(bundle!=null){
						String start_date=bundle.getString("start_date");
						String end_date=bundle.getString("end_date");
						String end_time_1=bundle.getString("end_time");
						String start_time_1=bundle.getString("start_time");
						String req_quantity_text=bundle.getString("req_quantity_text");
						String spr_no_text=bundle.getString("spr_no_text");
						String spo_no_text=bundle.getString("spo_no_text");
						String remarks_text=bundle.getString("remarks_text");
						String listDetail=bundle.getString("listDetail");
						// Marks the detail screen's times as the latest, so compareHour uses them.
						autogentime="AddDetailtime"; 
						start_time_AddDetail=bundle.getString("start_time");
						end_time_AddDetail=bundle.getString("end_time");
						// listDetail chooses the action: "list" overwrites the row at
						// currentPosition, "addDetail" appends a row, and "listdelete" removes the
						// row at currentPosition. Text fields are stored Base64-encoded, and the
						// quantity goes through Integer.valueOf.
						if(listDetail.equals("list")){
							jobOrderDetailDataList.get(currentPosition).setOrderDetail_StartDate(start_date);
							jobOrderDetailDataList.get(currentPosition).setOrderDetail_EndDate(end_date);
							jobOrderDetailDataList.get(currentPosition).setOrderDetail_StartTime(start_time_1);
							jobOrderDetailDataList.get(currentPosition).setOrderDetail_EndTime(end_time_1);
							try {
								jobOrderDetailDataList.get(currentPosition).setSPR_NO(Base64.encode(spr_no_text.getBytes("utf-8")));
								jobOrderDetailDataList.get(currentPosition).setSPO_NO(Base64.encode(spo_no_text.getBytes("utf-8")));
								jobOrderDetailDataList.get(currentPosition).setRemarks(Base64.encode(remarks_text.getBytes("utf-8")));
							} catch (Exception e) {
								e.printStackTrace();
							}
							jobOrderDetailDataList.get(currentPosition).setRequest_Qty(Integer.valueOf(req_quantity_text));
							jobOrderAdapter.notifyDataSetChanged();
						}else if(listDetail.equals("addDetail")){
							jobOrderDetailData.setOrderDetail_StartDate(start_date);
							jobOrderDetailData.setOrderDetail_EndDate(end_date);
							jobOrderDetailData.setOrderDetail_EndTime(end_time_1);
							jobOrderDetailData.setOrderDetail_StartTime(start_time_1);
							jobOrderDetailData.setRequest_Qty(Integer.valueOf(req_quantity_text));
							try {
								jobOrderDetailData.setSPR_NO(Base64.encode(spr_no_text.getBytes("utf-8")));
								jobOrderDetailData.setSPO_NO(Base64.encode(spo_no_text.getBytes("utf-8")));
								jobOrderDetailData.setRemarks(Base64.encode(remarks_text.getBytes("utf-8")));
							
							} catch (Exception e) {
								e.printStackTrace();
							}
							jobOrderDetailDataList.add(jobOrderDetailData);
							jobOrderAdapter.notifyDataSetChanged();
				
						}else if(listDetail.equals("listdelete")){
					
							jobOrderDetailDataList.remove(currentPosition);
							jobOrderAdapter.notifyDataSetChanged();
						}
						
						
					}
				}else if(requestCode==JobOrderAutoGen){
					Bundle bundle1=data.getExtras();
					if(bundle1!=null){
						// The auto-generation screen returns its start and end times under the
						// "start_date" and "end_date" keys. Only "list" mode rebuilds the rows,
						// and it drops all existing rows first.
						autogentime="autogentime";
						start_time_autogen=bundle1.getString("start_date");
						end_time_autogen=bundle1.getString("end_date");
						quantity_text=bundle1.getString("quantity_text");
						String listDetail=bundle1.getString("listDetail");
						if(listDetail.equals("list")){
							jobOrderDetailDataList.clear();
							AutoGenerateByPeriod();
						}
					}
				}
			}
		}

		private void AutoGenerateByPeriod() {

			Calendar s = ConvertStringToDate(start_date_text.getText().toString());// 开始时间
			Calendar t = ConvertStringToDate(end_date_text.getText().toString());// 结束时间
			while (true) {
				ObjJobOrderDetailData jobOrderDetailData = new ObjJobOrderDetailData();
				if (s.compareTo(t) > 0) {
					break;
				}
				System.out.println(s.getTime().toString());
				
				jobOrderDetailData.setOrderDetail_StartDate(sdf.format(s.getTime()));
				jobOrderDetailData.setOrderDetail_EndDate(sdf.format(s.getTime()));
				jobOrderDetailData.setOrderDetail_StartTime(start_time_autogen);
				jobOrderDetailData.setOrderDetail_EndTime(end_time_autogen);
			
				jobOrderDetailData.setRequest_Qty(Integer.valueOf(quantity_text));
				jobOrderDetailData.setSPO_NO("");
				jobOrderDetailData.setSPR_NO("");
				jobOrderDetailData.setRemarks("");
				jobOrderDetailDataList.add(jobOrderDetailData);
	
				// Moving forward one day per pass is what ends the loop once s passes t.
				s.add(Calendar.DATE, 1);
			}
			jobOrderAdapter.notifyDataSetChanged();
			

		}

		/**
		 * Parses a dd/MM/yyyy string into a Calendar. If parsing fails, the error is logged and
		 * the current date and time are used.
		 */
		private Calendar ConvertStringToDate(String startTime_param) {

			Calendar startTime_Calendar = Calendar.getInstance();// 开始时间
			Date startTime_Date = new Date();
			try {
				startTime_Date = sdf.parse(startTime_param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			startTime_Calendar.setTime(startTime_Date);

			return startTime_Calendar;

		}
	
	/**
	 * Returns true only when the venue text, start date and end date are all non-empty according
	 * to IsNullUtils. Otherwise it shows a toast for the first missing one and returns false.
	 */
	private boolean canNull(){
		if(IsNullUtils.isNull(venue.getText().toString())){
			Toast.makeText(ActivityJobOrder.this, R.string.VenueName, Toast.LENGTH_SHORT).show();
			return false;
		}
		if(IsNullUtils.isNull(start_date_text.getText().toString())){
			Toast.makeText(ActivityJobOrder.this, R.string.startdate_notempty, Toast.LENGTH_SHORT).show();
			return false;
		}
		if(IsNullUtils.isNull(end_date_text.getText().toString())){
			Toast.makeText(ActivityJobOrder.this, R.string.enddate_notempty, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}


    /**
     * Requests the venues for the current user. isFinance is false only when the stored customer
     * type is "COP". The reply arrives in postCallback with CODE_GetVenuesName.
     */
    private void GetVenuesName(){
    	JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("user_id", Constants.user_id);
			jsonObject.put("access_token", Constants.access_token);
			if(Constants.customer_type.equals("COP")){
				jsonObject.put("isFinance", false);
			}else {
				jsonObject.put("isFinance", true);
			}
			HttpUtils.doPostJson(ActivityJobOrder.this, getResources().getString(R.string.dialogLoadingTitle),"http://jobs.example:8087/WebApi/api/GetVenuesName",
					jsonObject.toString(), CODE_GetVenuesName, ActivityJobOrder.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Copies the stored id, token, username and type into static Constants, which initData and
	 * GetVenuesName read later. Missing keys become empty strings.
	 */
	private void getGlobalSharedPreferences() {
		Constants.user_id = mPref.getString("id", "");
		Constants.access_token = mPref.getString("token", "");
		Constants.author = mPref.getString("username", "");
		Constants.customer_type= mPref.getString("type", "");
	}

}
