/*
 * Shows a searchable, paged list of job orders and opens an edit or detail screen for a chosen
 * order. A collapsible search form collects order number, venue, status and a date range.
 * Submitting it or pulling the list calls getJobOrderBySearch, which posts a JSON query. Every
 * server reply comes back through postCallback, routed by request code 3, 4 or 5. Venue and status
 * choices come from a second endpoint and are picked from one shared PopupWindow that dims the
 * screen while open. The fields page, hasNext, isDetail, isString and ispageOne carry state
 * between these callbacks, and credentials are copied into Constants in onCreate before any
 * request is built.
 */
package com.valvadex.hitcc.joborder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.ObjViewJobOrderData;
import com.valvadex.hitcc.job.model.ObjectOrderStatus;
import com.valvadex.hitcc.job.model.ObjectVenue;
import com.valvadex.hitcc.job.util.Constants;
import com.valvadex.hitcc.job.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.job.util.MyDatePickerDialogMust;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.hitcc.tcchr.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, list item click and HTTP callback listener, so every button, row tap and
 * server reply arrives at a method of this class.
 */
public class ActivityJobOrderView extends BaseActivity implements View.OnClickListener, InterfaceJSONPost,
        AdapterView.OnItemClickListener {

    /*框*/
    private PullToRefreshListView job_order_view_list;
    private Button job_order_sub;
    /**
     * header holds the expanded search form and search_header is the collapsed bar; each
     * search-related branch of onClick shows one of them and hides the other.
     */
    private RelativeLayout search_header,header;
    /**
     * Overlay laid over the list while the form is open; its empty click listener consumes taps so
     * the list underneath does not react.
     */
    private View list_view_view;

    /**
     * Filled in initView from the default display; its pixel width is handed to the list adapter
     * each time the adapter is rebuilt.
     */
    DisplayMetrics dm;
    private EditText job_order_no;
    /**
     * shousuo collapses the form without searching; the date, venue and status views open their
     * pickers.
     */
    private RelativeLayout venue,start_date,end_date,shousuo,status;
    private TextView start_date_text,end_date_text,venue_name,status_text;

    /**
     * One PopupWindow and one ListView serve both the venue and the status chooser; each show
     * method swaps in its own adapter and item listener before showing.
     */
    private PopupWindow pop;
    private ListView popList;
    private PopListAdapter popListAdapter;
    private PopStatusListAdapter popStatusListAdapter;
    /**
     * Live attribute object of this activity's window; alpha is set to 0.3 while a popup is open
     * and back to 1.0 when it closes, and it is re-applied with setAttributes each time.
     */
    WindowManager.LayoutParams lp;
    GlobalFunctions functions = new GlobalFunctions();
    GlobalVariables vars = new GlobalVariables();
    GlobalSharedPreferences mPref;
    /**
     * Page index sent as page_index, starting at 0; a new search or top pull resets it to 0 and
     * each bottom pull increments it before the request.
     */
    int page = 0;
    /**
     * Set to "yes" by onActivityResult after a child screen returns RESULT_OK, telling the next
     * onResume to redraw the rows without reloading.
     */
    String  isDetail="";
    /**
     * Holds "first" from the first onResume until the first successful search reply, which then
     * rebuilds the adapter and clears it.
     */
    String isString="";
    String isOther="";
    /**
     * Copied from has_next_page in each successful reply; when false, a bottom pull only shows the
     * last-page toast and issues no request.
     */
    boolean hasNext=true;
    boolean hasShowDialog=true;
    private ProgressDialog pDialog;
    /*兼容*/
    boolean ispageOne=true;
    /*listview*/
    private  JobOrderViewAdapter jobOrderViewAdapter;
    /*日历*/
    int v_year ;
    /**
     * The month is zero-based, matching Calendar and the date picker, so the third month is stored
     * as 2.
     */
    int v_month ;
    int v_day ;
    /*code*/
    int CODE_GetVenuesName=4;
    int CODE_GetStatus=5;
    int GET_JOBORDER=3;
    /*参数*/
    private String code_VenueId="";
    /**
     * Filled from the status popup and sent as order_Status in every search.
     */
    private String orderStatusCode="";
    /*集合*/
    private List<ObjViewJobOrderData> objViewJobOrderDataList = new ArrayList<>();//job order 对象列表
    private Calendar c = null;
    private MyDatePickerDialogMust dialog = null;
    /**
     * Choices for the venue and status popups, cleared and refilled from each chooser reply.
     */
    private   List<ObjectVenue> objectVenues=new ArrayList<>();
    private   List<ObjectOrderStatus> objectOrderStatus=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_order_view);
        setTitle(getResources().getString(R.string.titleJobOrderView));
        mPref = new GlobalSharedPreferences(ActivityJobOrderView.this, "identity");
        getGlobalSharedPreferences();
        isFirstCreate=true;
        isDetail="";
        // The window's own attribute object is captured once here and reused by every dim and
        // restore step.
        lp = getWindow().getAttributes();
        initView();


    }

    /*初始化*/
    private void initView() {
        // Looks up the list, the two header variants, the overlay and the search form fields from
        // the job_order_view layout.
        job_order_view_list= (PullToRefreshListView) findViewById(R.id.job_order_view_list);
        job_order_sub= (Button) findViewById(R.id.job_order_sub);
        search_header= (RelativeLayout) findViewById(R.id.search_header);
        header= (RelativeLayout) findViewById(R.id.header);
        list_view_view=  findViewById(R.id.list_view_view);
        job_order_no= (EditText) findViewById(R.id.job_order_no);
        venue= (RelativeLayout) findViewById(R.id.venue);
        venue_name= (TextView) findViewById(R.id.venue_name);
        start_date= (RelativeLayout) findViewById(R.id.start_date);
        end_date= (RelativeLayout) findViewById(R.id.end_date);
        start_date_text= (TextView) findViewById(R.id.start_date_text);
        end_date_text= (TextView) findViewById(R.id.end_date_text);
        shousuo= (RelativeLayout) findViewById(R.id.shousuo);
        status= (RelativeLayout) findViewById(R.id.status);
        status_text= (TextView) findViewById(R.id.status_text);
        // Every clickable part of the search form routes to onClick in this class, which switches
        // on the view id.
        status.setOnClickListener(this);
        shousuo.setOnClickListener(this);
        end_date.setOnClickListener(this);
        start_date.setOnClickListener(this);
        venue.setOnClickListener(this);
        search_header.setOnClickListener(this);
        job_order_sub.setOnClickListener(this);

        // 遮罩层拦截点击
        list_view_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

      //popwindow
        View contentView = getLayoutInflater().inflate(R.layout.pop_item, null);
        popList = (ListView) contentView.findViewById(R.id.pop_listview);
        // Created non-focusable with outside touches allowed; the show methods later make it
        // focusable before displaying it.
        pop = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        pop.setBackgroundDrawable(new PaintDrawable());
        pop.setOutsideTouchable(true);
        // Restores full brightness however the popup closes, including outside taps that never
        // reach the item listeners.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);



        // BOTH enables the top and bottom pull gestures; the label calls below set texts for each
        // end, where (true, false) selects the top and (false, true) the bottom.
        job_order_view_list.setMode(PullToRefreshBase.Mode.BOTH);
        // 下拉的文字
        job_order_view_list.getLoadingLayoutProxy(true, false).setPullLabel(
                getString(R.string.pull_to_refresh_pull_label));
        // 下拉加载的文字
        job_order_view_list.getLoadingLayoutProxy(true, false)
                .setRefreshingLabel(
                        getString(R.string.pull_to_refresh_refreshing_label));
        // 未达到刷新大小 释放立即刷新的文字
        job_order_view_list
                .getLoadingLayoutProxy(true, false)
                .setReleaseLabel(
                        getString(R.string.pull_to_refresh_release_label));

        job_order_view_list
                .getLoadingLayoutProxy(false, true)
                .setPullLabel(
                        getString(R.string.pull_to_refresh_footer_pull_label));
        job_order_view_list
                .getLoadingLayoutProxy(false, true)
                .setRefreshingLabel(
                        getString(R.string.pull_to_refresh_footer_refreshing_label));
        job_order_view_list
                .getLoadingLayoutProxy(false, true)
                .setReleaseLabel(
                        getString(R.string.pull_to_refresh_footer_label));
        // The 500 ms wait runs on a new thread so the UI keeps animating; the query itself is
        // started back on the UI thread via runOnUiThread.
        job_order_view_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {

                Runnable task = new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(500);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // A top pull restarts from page 0, whose reply replaces the
                                    // list. A bottom pull pre-increments page, e.g. from 1 to 2,
                                    // and requests that page; when the last reply said there is no
                                    // next page, the indicator is stopped here because no reply
                                    // will arrive to stop it.
                                    if (refreshView.isHeaderShown()) {

                                        hasShowDialog=false;
                                        page = 0;
                                        getJobOrderBySearch(page);
                                    } else {
                                        if(hasNext==true){
                                            getJobOrderBySearch((++page));

                                        }else{
                                            Toast.makeText(ActivityJobOrderView.this, getString(R.string.last_page),Toast.LENGTH_SHORT).show();
                                            // 刷新结束
                                            job_order_view_list.onRefreshComplete();
                                        }
                                    }

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                new Thread(task).start();

            }
        });
      // Builds the first adapter over the still-empty order list so the list view has an adapter
      // before any reply.
      setEnableEdit();
        //将listview 设置点击事件
        job_order_view_list.setOnItemClickListener(this);

    }

    /*适配器*/
    private  void  setEnableEdit(){
        // Creates a new adapter over the same row list and attaches it; postCallback calls this on
        // the first load and when the status filter text changed since the previous search.
        jobOrderViewAdapter= new JobOrderViewAdapter(ActivityJobOrderView.this, objViewJobOrderDataList, dm.widthPixels,
                new OnClickListen());
        job_order_view_list.setAdapter(jobOrderViewAdapter);
        jobOrderViewAdapter.notifyDataSetChanged();
    }

    private boolean isFirstCreate;
    @Override
    public void onResume() {
        super.onResume();

        // The first resume only prepares state; every later resume either reloads or just redraws,
        // depending on how the user came back.
        if(!isFirstCreate){
            //不是从明细回来的
            if(!isDetail.equals("yes")) {
                page = 0;
                getJobOrderBySearch(page);
                jobOrderViewAdapter.notifyDataSetChanged();
            }else{
                //刷新布局
               jobOrderViewAdapter.notifyDataSetChanged();
                isDetail="";
            }
        }else {
            //第一次进来
            objViewJobOrderDataList.clear();
            isString="first";
            isFirstCreate=false;
        }

    }
    /*跳转 查看*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Subtracts one from the list position before indexing the rows, so list position 1 opens
        // the first order; launched under request code 101.
        Intent show_intent = new Intent(ActivityJobOrderView.this, ParticularDetailActivity.class);
        Bundle show_bundle = new Bundle();
        show_bundle.putString("job_order_id", objViewJobOrderDataList.get(position - 1).getJob_order_id());
        show_bundle.putString("order_No", objViewJobOrderDataList.get(position - 1).getOrder_No());
        show_intent.putExtras(show_bundle);
        startActivityForResult(show_intent,101);
    }
    /*点击*/
    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; ids not listed here are ignored.
        switch (v.getId()){
            case R.id.status:
                // Status and venue both call GetVenuesName; only the request code differs, and
                // postCallback uses it to parse and show the matching popup.
                GetVenuesName(CODE_GetStatus);
                break;
            case R.id.venue:
              //跳转到pop 选择查询venue
                GetVenuesName(CODE_GetVenuesName);
                break;
            case R.id.start_date:
                c = Calendar.getInstance();
                // An empty field opens the picker on today's date; otherwise the text is split on
                // "/" as day/month/year, e.g. "05/3/" plus a year gives v_day 5 and v_month 2
                // after the month is made zero-based.
                if (IsNullUtils.isNull(start_date_text.getText().toString())) {
                    v_year= c.get(Calendar.YEAR);
                    v_month= c.get(Calendar.MONTH);
                    v_day=c.get(Calendar.DATE);
                } else {
                    String dateNowStr[] =start_date_text.getText().toString().split("/");
                    v_year= Integer.valueOf(dateNowStr[2]);
                    v_month= (Integer.valueOf(dateNowStr[1])-1);
                    v_day= Integer.valueOf(dateNowStr[0]);
                }
                // The first listener writes the chosen date as day/month/year, padding only the
                // day with a leading zero: day 5 with monthOfYear 2 gives "05/3/" plus the year.
                // The second listener empties the field, which leaves the start date out of the
                // next search.
                dialog= new MyDatePickerDialogMust(ActivityJobOrderView.this,
                        AlertDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                if (dayOfMonth < 10)
                                    start_date_text.setText("0" + dayOfMonth + "/"
                                            + (monthOfYear+1) + "/" + year);
                                else
                                    start_date_text.setText(dayOfMonth + "/"
                                            + (monthOfYear+1) + "/" + year);
                                start_date_text.setTextColor(Color.parseColor("#444444"));

                            }
                        }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        start_date_text.setText("");
                    }
                }, v_year, v_month, v_day);
                // FLAG_ALT_FOCUSABLE_IM on the focusable dialog window keeps it from interacting
                // with the soft keyboard.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.show();
                break;
            case  R.id.end_date:
                // Same steps as the start date branch, applied to the end date field.
                c = Calendar.getInstance();
                if (IsNullUtils.isNull(end_date_text.getText().toString())) {
                    v_year= c.get(Calendar.YEAR);
                    v_month= c.get(Calendar.MONTH);
                    v_day=c.get(Calendar.DATE);
                } else {
                    String dateNowStr[] =end_date_text.getText().toString().split("/");
                    v_year= Integer.valueOf(dateNowStr[2]);
                    v_month= (Integer.valueOf(dateNowStr[1])-1);
                    v_day= Integer.valueOf(dateNowStr[0]);
                }
                dialog= new MyDatePickerDialogMust(ActivityJobOrderView.this,
                        AlertDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker v, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                if (dayOfMonth < 10)
                                    end_date_text.setText("0" + dayOfMonth + "/"
                                            + (monthOfYear+1) + "/" + year);
                                else
                                    end_date_text.setText(dayOfMonth + "/"
                                            + (monthOfYear+1) + "/" + year);
                                end_date_text.setTextColor(Color.parseColor("#444444"));
                            }
                        }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        end_date_text.setText("");
                    }
                }, v_year, v_month, v_day);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.show();
                break;
            case R.id.shousuo:
                // Collapses the form without querying: overlay and expanded header hidden,
                // collapsed bar shown and the list re-enabled.
                list_view_view.setVisibility(View.GONE);
                header.setVisibility(View.GONE);
                search_header.setVisibility(View.VISIBLE);
                job_order_view_list.setVisibility(View.VISIBLE);
                job_order_view_list.setEnabled(true);
                list_view_view.setAlpha(0f);
                break;
            case R.id.job_order_sub:
                // Collapses the form as in the shousuo branch, then searches from page 0 so the
                // reply replaces the shown rows.
                header.setVisibility(View.GONE);
                search_header.setVisibility(View.VISIBLE);
                job_order_view_list.setVisibility(View.VISIBLE);
                job_order_view_list.setEnabled(true);
                list_view_view.setVisibility(View.GONE);
                list_view_view.setAlpha(0f);
                //查询结果刷新
                page = 0;
                getJobOrderBySearch(page);
                break;
            case R.id.search_header:
                // Expands the form, disables the list and shows the overlay at 0.6 alpha to cover
                // it.
                header.setVisibility(View.VISIBLE);
                search_header.setVisibility(View.GONE);
                job_order_view_list.setEnabled(false);
                list_view_view.setVisibility(View.VISIBLE);
                list_view_view.setAlpha(0.6f);
                break;
        }

    }

    //查询joborder
    private void getJobOrderBySearch(int no){
        //判断状态码是否一样
        SharedPreferences sharedPreferences = getSharedPreferences("status_text",
                Activity.MODE_PRIVATE);
        // The status text used by the previous search is kept in the "status_text" preferences
        // file; comparing it with the current text sets ispageOne, which postCallback uses to
        // either redraw or rebuild the adapter.
        String str=sharedPreferences.getString("status_text", "");

        // Field text in dd/MM/yyyy is converted to yyyy-MM-dd for the server; e.g. "05/3/" plus a
        // year becomes the year followed by "-03-05". A blank or unparsable field throws
        // ParseException, which is caught and leaves date1 or date2 null.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat myFmt=new SimpleDateFormat("yyyy-MM-dd");
        String date1 = null;
        String date2 = null;
        try {
            Date d1 = format.parse(start_date_text.getText().toString());
            date1=myFmt.format(d1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            Date d2 = format.parse(end_date_text.getText().toString());
            date2=myFmt.format(d2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Equal texts, including both empty, count as the same filter.
        if(str.equals(status_text.getText().toString())){
            ispageOne=true;
        }else {
            ispageOne=false;
        }
        // commit writes synchronously, so the current status text is stored before the reply
        // arrives and is compared on the next search.
        SharedPreferences  filterCityfile = getSharedPreferences("status_text", MODE_PRIVATE);
        SharedPreferences.Editor editor  = filterCityfile.edit();
        editor.putString("status_text", status_text.getText().toString());
        editor.commit();

        // Putting a null date removes its key from the JSONObject, so an empty date field is
        // simply not sent. Rows are requested eight per page, with page_index taken from the no
        // argument.
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", Constants.user_id);
            params.put("access_token",Constants. access_token);
            params.put("venue_id", code_VenueId);
            params.put("order_StartDate", date1);
            params.put("order_EndDate", date2);
            params.put("job_Order_No",job_order_no.getText().toString());
            params.put("order_Status", orderStatusCode);
            params.put("page_index",no);
            params.put("maximum_rows", "8");
            // The reply reaches postCallback with status GET_JOBORDER; the refreshing label is
            // passed as the loading text.
            HttpUtils.doPostJson(
                    ActivityJobOrderView.this,
                    getString(R.string.pull_to_refresh_footer_refreshing_label),
                    "http://jobs.example:8087/HiTCC_WebApi/api/GetJobOrderBySearch", params.toString(),
                    GET_JOBORDER, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void postCallback(int status, String result) {
        // A null or empty reply counts as a failed connection for any request. For a page request
        // page is stepped back, e.g. a failed bottom pull that asked for page 2 returns page to 1
        // so the next pull asks for 2 again; page 0 is never decremented.
        if (result == null || result.equals("")) {
            if (pDialog != null) {
                pDialog.dismiss();
            }
            Toast.makeText(this,
                    getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
            if (status == GET_JOBORDER && page > 0) {
                page--;
            }
            job_order_view_list.onRefreshComplete();
            return;
        }
        System.out.println("result is " + result);

        if (!result.equals("")) {
            if (status == GET_JOBORDER) {//查询joborder
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                try {
                    JSONObject JsonObject = new JSONObject(result);
                    // Only an OK status updates the rows; a missing has_next_page or status field
                    // throws into the catch below before any rows are changed.
                    if (JsonObject.getString("status").equalsIgnoreCase("OK")) {
                        job_order_view_list.onRefreshComplete();
                        jobOrderViewAdapter.notifyDataSetChanged();
                        hasNext= JsonObject.getBoolean("has_next_page");
                        if (!JsonObject.isNull("viewJobOrderDataList")) {
                            JSONArray viewJobOrderDataArray = JsonObject.getJSONArray("viewJobOrderDataList");
                            // A page-0 reply replaces the rows; later pages append after the rows
                            // already shown.
                            if (page == 0) {
                                objViewJobOrderDataList.clear();
                            }
                            // Each item must carry all eight fields; getString throws on a missing
                            // one, ending the loop with the rows parsed so far left in the list.
                            for (int i = 0; i < viewJobOrderDataArray.length(); i++) {
                                JSONObject viewJobOrderData = viewJobOrderDataArray.getJSONObject(i);
                                ObjViewJobOrderData objViewJobOrderData = new ObjViewJobOrderData();
                                objViewJobOrderData.setJob_order_id(viewJobOrderData.getString("job_order_id"));
                                objViewJobOrderData.setOrder_No(viewJobOrderData.getString("order_No"));
                                objViewJobOrderData.setVenue_id(viewJobOrderData.getString("venue_id"));
                                objViewJobOrderData.setVenue_Name(viewJobOrderData.getString("venue_Name"));
                                objViewJobOrderData.setOrder_StartDate(viewJobOrderData.getString("order_StartDate"));
                                objViewJobOrderData.setOrder_EndDate(viewJobOrderData.getString("order_EndDate"));
                                objViewJobOrderData.setOrder_Status(viewJobOrderData.getString("order_Status"));
                                objViewJobOrderData.setOrder_Status_Code(viewJobOrderData.getString("order_Status_Code"));
                                objViewJobOrderDataList.add(objViewJobOrderData);
                            }
                                // The first reply after the first resume, or one whose status
                                // filter differs from the previous search, rebuilds the adapter
                                // with setEnableEdit; otherwise the existing adapter is only
                                // notified.
                                if(!isString.equals("first")){

                                    if(ispageOne){
                                        jobOrderViewAdapter.notifyDataSetChanged();
                                    }else{
                                        setEnableEdit();
                                    }

                                }else{
                                    setEnableEdit();
                                    isString="";
                                }
                            // An empty first page is reported as "No data"; an empty later page
                            // adds nothing and shows nothing.
                            if (page == 0) {
                                if (viewJobOrderDataArray.length() == 0) {
                                    Toast.makeText(this, "No data",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }else {
                        // A token error is handed to tokenWrong from BaseActivity; any other
                        // message is shown as a toast.
                        if (JsonObject.getString("message").equals("Token is wrong!")) {
                            tokenWrong(JsonObject.getString("message"));
                        } else {
                            Toast.makeText(this,
                                    JsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stops the refresh indicator even after a parse exception or a non-OK status.
                job_order_view_list.onRefreshComplete();


            }else if(status==CODE_GetVenuesName){
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                try {
                    JSONObject JsonObject = new JSONObject(result);
                    if (JsonObject.getString("status").equalsIgnoreCase("OK")) {
                        // A null venueNamesData keeps the old venue list and opens nothing;
                        // otherwise customer_id is stored into Constants, the venues are rebuilt,
                        // and the popup opens only when at least one venue came back.
                        if (!JsonObject.isNull("venueNamesData")) {
                            objectVenues.clear();
                            Constants.customer_id = JsonObject.getString("customer_id");
                            JSONArray  venueArray = JsonObject.getJSONArray("venueNamesData");
                            for (int i = 0; i < venueArray.length(); i++) {

                                ObjectVenue objectVenue=new ObjectVenue();
                                JSONObject   arrItem = venueArray.getJSONObject(i);
                                objectVenue.setVenue_id(arrItem.getString("venue_id"));
                                objectVenue.setVenue_Name(arrItem.getString("venue_Name"));
                                objectVenues.add(objectVenue);
                            }
                            if(objectVenues.size()>0){
                                showVenuePopWindow();
                            }
                        }

                    }else {
                        // The return skips the toast after a token error.
                        if (JsonObject.getString("message").equals("Token is wrong!")) {
                            tokenWrong(JsonObject.getString("message"));
                            return;
                        }
                        Toast.makeText(this,
                                JsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else if(status==CODE_GetStatus){
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                try {
                    JSONObject JsonObject = new JSONObject(result);
                    if (JsonObject.getString("status").equalsIgnoreCase("OK")) {
                        // Parsed like the venue reply: the status list is rebuilt from
                        // orderStatusData and the popup opens only when it is non-empty.
                        if (!JsonObject.isNull("orderStatusData")) {
                            objectOrderStatus.clear();
                            JSONArray  statusArray = JsonObject.getJSONArray("orderStatusData");
                            for (int i = 0; i < statusArray.length(); i++) {
                                ObjectOrderStatus objectOrderStatus1=new ObjectOrderStatus();
                                JSONObject   arrItem = statusArray.getJSONObject(i);
                                objectOrderStatus1.setOrderStatus(arrItem.getString("orderStatus"));
                                objectOrderStatus1.setOrderStatusCode(arrItem.getString("orderStatusCode"));
                                objectOrderStatus.add(objectOrderStatus1);
                            }
                            if(objectOrderStatus.size()>0){
                                showStatusPopWindow();
                            }
                        }

                    }else {
                        if (JsonObject.getString("message").equals("Token is wrong!")) {
                            tokenWrong(JsonObject.getString("message"));
                            return;
                        }
                        Toast.makeText(this,
                                JsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        }
    }
    /*显示venue*/
    private void showVenuePopWindow(){
        // Points the shared popup list at the venue adapter and installs the venue item listener,
        // replacing whatever the status chooser left there.
        popListAdapter=new PopListAdapter(ActivityJobOrderView.this,objectVenues);
        popList.setAdapter(popListAdapter);
        //透明背景
        ColorDrawable dw = new ColorDrawable(0x00000);
        pop.setBackgroundDrawable(dw);
        pop.setOutsideTouchable(true); // 设置触摸外面时消失
        pop.setFocusable(true);
        popList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the venue name and keeps its id in code_VenueId for the next search, then
                // closes the popup and restores brightness.
                venue_name.setText(objectVenues.get(position).getVenue_Name());
                venue_name.setTextColor(Color.parseColor("#444444"));
                code_VenueId=objectVenues.get(position).getVenue_id();
                pop.dismiss();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        // If the popup is already showing it is closed; otherwise it is widened to the screen
        // width, dropped below venue_name shifted one pixel left, and the window behind is dimmed
        // to 0.3.
        if (pop.isShowing()) {
            pop.dismiss();
            lp.alpha = 1.0f;
            getWindow().setAttributes(lp);
        } else {
            //窗口的宽度
            int screenWidth = ActivityJobOrderView.this.getWindowManager()
                    .getDefaultDisplay().getWidth();
            pop.setWidth(screenWidth);
            pop.showAsDropDown(venue_name,-1,0);
            lp.alpha = 0.3f;
            getWindow().setAttributes(lp);
        }
    }

    /*显示status*/
    private void showStatusPopWindow(){
        // Same pattern as the venue popup, using the status adapter and anchored under the status
        // row; the background drawable set earlier is kept.
        popStatusListAdapter=new PopStatusListAdapter(ActivityJobOrderView.this,objectOrderStatus);
        popList.setAdapter(popStatusListAdapter);
        pop.setFocusable(true);
        popList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The field shows the item's order status code while orderStatusCode keeps the
                // item's order status, which is the value the search sends as order_Status.
                status_text.setText(objectOrderStatus.get(position).getOrderStatusCode());
                status_text.setTextColor(Color.parseColor("#444444"));
                orderStatusCode=objectOrderStatus.get(position).getOrderStatus();
                pop.dismiss();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        if (pop.isShowing()) {
            pop.dismiss();
            lp.alpha = 1.0f;
            getWindow().setAttributes(lp);
        } else {
            //窗口的宽度
            int screenWidth = ActivityJobOrderView.this.getWindowManager()
                    .getDefaultDisplay().getWidth();

            //设置弹窗的宽度
            pop.setWidth(screenWidth);
            pop.showAsDropDown(status,-1,0);
            //设置屏幕透明度
            lp.alpha = 0.3f;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so RESULT_OK from any of the request codes 101, 102 or 103
        // makes the following onResume redraw instead of reloading page 0.
        if (resultCode == RESULT_OK) {
            isDetail="yes";
        }
    }
    private void getGlobalSharedPreferences() {
        // Copies the stored id, token, username and type from the "identity" preferences into
        // Constants; request builders read user_id, access_token and customer_type from there, so
        // this must run before them.
        Constants.user_id =mPref.getString("id","");
        Constants.access_token =mPref.getString("token","");
        Constants.author =mPref.getString("username","");
        Constants.customer_type= mPref.getString("type","");
    }
    /**
     * Posts the credentials for both choosers; code is passed through so postCallback knows
     * whether to parse venues or statuses. isFinance is false only when customer_type equals COP.
     */
    private  void  GetVenuesName(int code){
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", Constants.user_id);
            params.put("access_token",Constants. access_token);
            if(Constants.customer_type.equals("COP")){
                params.put("isFinance", false);
            }else{
                params.put("isFinance", true);
            }
            HttpUtils.doPostJson(
                    ActivityJobOrderView.this,
                    getResources().getString(R.string.dialogLoadingTitle),
                    "http://jobs.example:8087/HiTCC_WebApi/api/GetVenuesName", params.toString(),
                    code, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives row actions from JobOrderViewAdapter; its positions index objViewJobOrderDataList
     * directly, unlike onItemClick, which subtracts one.
     */
    private class OnClickListen implements JobOrderViewAdapter.OnClickListener{
        /**
         * Opens the edit screen with the order's id, start and end dates, venue name and venue id
         * under request code 102.
         */
        @Override
        public void onEdit(int position) {
                //edit跳转过去

            Intent edit_intent = new Intent(ActivityJobOrderView.this, JobOrderEditActivity.class);
            Bundle edit_bundle = new Bundle();
            edit_bundle.putString("job_order_id", objViewJobOrderDataList.get(position)
                    .getJob_order_id());
            edit_bundle.putString("Order_StartDate", objViewJobOrderDataList.get(position)
                    .getOrder_StartDate());
            edit_bundle.putString("Order_EndDate", objViewJobOrderDataList.get(position)
                    .getOrder_EndDate());
            edit_bundle.putString("Venue_Name", objViewJobOrderDataList.get(position)
                    .getVenue_Name());
            edit_bundle.putString("Venue_id", objViewJobOrderDataList.get(position)
                    .getVenue_id());
            edit_intent.putExtras(edit_bundle);
          startActivityForResult(edit_intent,102);
        }

        /**
         * Opens the detail screen with the order's id and number under request code 103.
         */
        @Override
        public void onClick(int position) {
            //跳转
            Intent show_intent = new Intent(ActivityJobOrderView.this, ParticularDetailActivity.class);
            Bundle show_bundle = new Bundle();
            show_bundle.putString("job_order_id",
                    objViewJobOrderDataList.get(position).getJob_order_id());
            show_bundle.putString("order_No",
                    objViewJobOrderDataList.get(position).getOrder_No());
            show_intent.putExtras(show_bundle);
            // 这是带返回值的启动方法
            startActivityForResult(show_intent,103);
        }

        /**
         * Same detail launch as onClick, also under request code 103, so onActivityResult treats
         * both the same way.
         */
        @Override
        public void onNormalItem(int position) {
         //跳转正常详情
            Intent edit_intent = new Intent(ActivityJobOrderView.this, ParticularDetailActivity.class);
            Bundle edit_bundle = new Bundle();
            edit_bundle.putString("job_order_id", objViewJobOrderDataList.get(position)
                    .getJob_order_id());
            edit_bundle.putString("order_No", objViewJobOrderDataList.get(position)
                    .getOrder_No());
            edit_intent.putExtras(edit_bundle);

            startActivityForResult(edit_intent,103);
        }
    }

}
