/*
 * Lets the user choose a customer and then either a venue and created date or, when
 * GlobalVariables.TCC_MODE is 3, a start and end date, and then pages through attendance list
 * numbers fetched over HTTP. Tapping a row opens AmendDetailAttendanceActivity for that list
 * number. All three requests (customer list, venue list, attendance list numbers) answer through
 * getCallBack, which dispatches on the request code. One SpinerPopWindow serves both customer and
 * venue choice, and PopFlag records which one is open so the pick lands in the right model. Paging
 * state is pageIndex: the search button and header refresh reset it to 0, footer refresh
 * increments it, and setListView either replaces the adapter or appends to it.
 */
package com.valvadex.hitcc.jms;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.jms.AmendListAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.job.util.MyDatePickerDialog;
import com.valvadex.hitcc.model.AttendanceListModel;
import com.valvadex.hitcc.model.CustomerModel;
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

import org.json.JSONObject;

/**
 * 修改考勤表：列表
 */
public class AmendAttendanceActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener,
        SpinerPopWindow.OnSpinnerPopItemClickListener, GetCallBack {
    private ListView listView;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Holds only the most recently parsed page: each attendance-list response replaces this
     * reference, and setListView either hands it to a new adapter (page 0) or appends its items to
     * the current one.
     */
    private List<AttendanceListModel> mDatas;
    private AmendListAdapter mAdapter;


    // 修改考勤表列表头部
    private View headView;
    private TextView tvCuetomerNameTag;
    private RelativeLayout reCreatedDate;
    private TextView tvCreatedDate;
    private Button btnAddDetail;

    /**
     * Sent as page_size; setListView also compares each page's size to it, so a page shorter than
     * 10 rows turns load-more off.
     */
    private static final int pageSize = 10;
    /**
     * Request codes passed to HttpUtils.doGet and switched on in getCallBack; together with
     * GetVenueListByOperatorIdCODE they must stay distinct.
     */
    private static final int GETATTENDANCELISTNOLISTCODE = 1;
    private static final int GetCustomerListCODE = 2;
    /**
     * Zero-based page number sent as page_index; 0 means the list is being rebuilt rather than
     * extended.
     */
    private int pageIndex = 0;
    private Gson gson;

    // 列表
    private SpinerPopWindow mSpinerPopWindow;
    /**
     * Display names for the popup, rebuilt from either the customer or the venue list; position i
     * here matches index i in that model list, which onSpinnerPopItemClick relies on.
     */
    private List<String> CusNamelist;
    /**
     * Copies each customer name into CusNamelist in list order and opens the popup; a null or
     * empty customer list only shows the no-data toast and opens nothing.
     */
    private void setCustomerModelList() {
        int count = 0;
        if (mCustomerModelList != null) {
            count = mCustomerModelList.size();
        }
        if (count < 1) {
            MyToast.showToast(getResources().getString(R.string.jms_no_data));
            return;
        }
        CusNamelist = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            CusNamelist.add(mCustomerModelList.get(i).getCustomer_name());
        }
        showSpinnerPop();
    }
    /**
     * Same as setCustomerModelList but over mVenueModelList and venue names, opening the popup
     * under the venue field.
     */
    private void setVenueModelList() {
        int count = 0;
        if (mVenueModelList != null) {
            count = mVenueModelList.size();
        }
        if (count < 1) {
            MyToast.showToast(getResources().getString(R.string.jms_no_data));
            return;
        }
        CusNamelist = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            CusNamelist.add(mVenueModelList.get(i).getVenue_name());
        }
        showSpinnerPop();
    }
    /**
     * Builds a new popup for each opening, anchored under the venue field when PopFlag is 2 and
     * under the customer field otherwise.
     */
    private void showSpinnerPop() {
        mSpinerPopWindow = new SpinerPopWindow(this, CusNamelist);
        mSpinerPopWindow.setOnItemSelectListener(AmendAttendanceActivity.this);
        mSpinerPopWindow
                .showAsDropDown(PopFlag == 2 ? tvSelectCustomer : tvCuetomerNameTag);
    }
    // 1: customer popup, 2: venue popup
    private int PopFlag;
    /**
     * Seeded from GlobalVariables.mCustomerModelList in initView and replaced by each
     * customer-list response, which is also written back to that global.
     */
    private List<CustomerModel> mCustomerModelList;
    /**
     * Selected customer; getVenueData and getdata both refuse to run while it is null or its
     * customer_id is null or empty.
     */
    private CustomerModel mCustomerModel;
    private List<VenueModel> mVenueModelList;
    /**
     * Selected venue; choosing a new customer resets it to an empty VenueModel, so getdata rejects
     * the search until a venue is picked again.
     */
    private VenueModel mVenueModel;

    // 日期控件
    private MyDatePickerDialog dialog = null;
    /**
     * Initial date for the picker; v_month is zero-based like Calendar.MONTH and DatePickerDialog.
     */
    int v_year, v_month, v_day;
    private Calendar c = null;
    /**
     * Start/end date row, shown only when TCC_MODE is 3; the created-date row is shown otherwise.
     */
    private LinearLayout date;
    private RelativeLayout startDate, endDate;
    private TextView startDateText, endDateText;

    private static final int GetVenueListByOperatorIdCODE = 3;
    private TextView tvSelectCustomer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pull_refresh_listview);
        setTitle(R.string.amend_attendance_list_no);
        initView();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listview);
        listView.setBackgroundColor(Color.WHITE);
        mPullToRefreshView=(PullToRefreshView) findViewById(R.id.pulltorefreshview);
        // 修改考勤表列表头部
        headView = View.inflate(this, R.layout.item_amendattent_header, null);
        tvCuetomerNameTag = (TextView) headView.findViewById(R.id.tv_york_hotel);
        tvSelectCustomer = (TextView) headView.findViewById(R.id.tv_select_customer);
        date = (LinearLayout) headView.findViewById(R.id.date);
        startDate = (RelativeLayout) headView.findViewById(R.id.start_date);
        startDateText = (TextView) headView.findViewById(R.id.start_date_text);
        endDate = (RelativeLayout) headView.findViewById(R.id.end_date);
        endDateText = (TextView) headView.findViewById(R.id.end_date_text);
        reCreatedDate = (RelativeLayout) headView.findViewById(R.id.re_created_date);
        tvCreatedDate = (TextView) headView.findViewById(R.id.tv_created_date);
        btnAddDetail = (Button) headView.findViewById(R.id.btn_add_detail);
        // Header added before setAdapter, which older Android releases require; because of it,
        // list positions are offset by one.
        listView.addHeaderView(headView);
        headView.findViewById(R.id.re_york_hotel).setOnClickListener(this);
        headView.findViewById(R.id.re_select_customer).setOnClickListener(this);
        reCreatedDate.setOnClickListener(this);
        btnAddDetail.setOnClickListener(this);
        startDate.setOnClickListener(this);
        endDate.setOnClickListener(this);
        mDatas = new ArrayList<AttendanceListModel>();
        mAdapter = new AmendListAdapter(this, mDatas);
        listView.setAdapter(mAdapter);
        // Pull-down refresh and load-more both start disabled; setListView turns pull-down on
        // after the first page arrives and sets load-more from the page size.
        mPullToRefreshView.setEnablePullTorefresh(false);
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);

        gson = new Gson();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The header row was added without data, so tapping it yields null here and is
                // ignored.
                AttendanceListModel model = (AttendanceListModel)listView.getItemAtPosition(position);
                if (model == null) {
                    return;
                }
                // Passes the row's list number under "list_no", the extra the detail screen needs
                // before it loads anything.
                startActivity(new Intent(AmendAttendanceActivity.this, AmendDetailAttendanceActivity.class).putExtra("list_no", model.getList_number()));
            }
        });

        // In mode 3 the venue selector and created-date row are hidden and the date range is
        // prefilled with StringUtil.getNowTime and StringUtil.getAfterWeek.
        if (GlobalVariables.TCC_MODE == 3) {
            headView.findViewById(R.id.re_select_customer).setVisibility(View.GONE);
            headView.findViewById(R.id.line_select_venue).setVisibility(View.GONE);
            reCreatedDate.setVisibility(View.GONE);
            date.setVisibility(View.VISIBLE);
            startDateText.setText(StringUtil.getNowTime());
            endDateText.setText(StringUtil.getAfterWeek());
        } else {
            headView.findViewById(R.id.re_select_customer).setVisibility(View.VISIBLE);
            headView.findViewById(R.id.line_select_venue).setVisibility(View.VISIBLE);
            reCreatedDate.setVisibility(View.VISIBLE);
            date.setVisibility(View.GONE);
        }
        // Reuses a customer list fetched earlier in the app, so the first customer tap can open
        // the popup without a request.
        mCustomerModelList = GlobalVariables.mCustomerModelList;
    }

    /**
     * With a non-empty cached list it opens the popup at once; otherwise it requests customers and
     * the popup opens later from getCallBack. Mode 3 asks a different endpoint and sends no
     * operator_id.
     */
    private void getCustomerData() {
        if (null != mCustomerModelList && mCustomerModelList.size() > 0) {
            setCustomerModelList();
        } else {
            if (GlobalVariables.TCC_MODE == 3) {
                HashMap<String,String> params = new HashMap<>();
                params.put("company_code", "0");
                HttpUtils.doGet(this, getResources()
                                .getString(R.string.loading),
                        "http://api.attendance.example:8087/HiTCC_WebApi/api/customer/GetManpowerCustomerList", params,
                        GetCustomerListCODE, this);
            } else {
                HashMap<String, String> params1 = new HashMap<String, String>();
                params1.put("operator_id", GlobalVariables.LOGIN_USER_ID);
                params1.put("company_code", "0");
                HttpUtils.doGet(this, getResources()
                                .getString(R.string.loading),
                        "http://api.attendance.example:8087/HiTCC_WebApi/api/customer/GetCustomerListByOperatorId?", params1,
                        GetCustomerListCODE, this);
            }
        }
    }

    /**
     * Venues depend on the chosen customer, so they are requested on every venue tap rather than
     * cached; the response opens the popup through setVenueModelList.
     */
    private void getVenueData() {
        if (null == mCustomerModel || mCustomerModel.getCustomer_id() == null || "".equals(mCustomerModel.getCustomer_id())) {
            MyToast.showToast(getResources().getString(R.string.please_choose_customer_name_first));
            return;
        }
        HashMap<String, String> params1 = new HashMap<String, String>();
        params1.put("operator_id", GlobalVariables.LOGIN_USER_ID);
        params1.put("company_code",  "0");
        params1.put("customer_id", mCustomerModel.getCustomer_id());
        HttpUtils.doGet(this, getResources()
                        .getString(R.string.loading),
                "http://api.attendance.example:8087/HiTCC_WebApi/api/customer/GetVenueListByOperatorId?", params1,
                GetVenueListByOperatorIdCODE, this);
    }

    /**
     * Builds the attendance-list query from the current selections and page. Mode 3 sends
     * start_date and end_date from the range fields, falling back to today and a week ahead when
     * StringUtil.changeDateStr yields an empty string; other modes need a venue and send venue_id
     * and created_date.
     */
    private void getdata() {
        if (null == mCustomerModel || mCustomerModel.getCustomer_id() == null || "".equals(mCustomerModel.getCustomer_id())) {
            MyToast.showToast(getResources().getString(R.string.please_choose_customer_name_first));
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customer_id", mCustomerModel.getCustomer_id());
        if (GlobalVariables.TCC_MODE == 3) {
            String dateStr1 = startDateText.getText().toString().trim();
            dateStr1 = StringUtil.changeDateStr(dateStr1);
            params.put("start_date", "".equals(dateStr1) ? StringUtil.getNowTime() : dateStr1);
            String dateStr2 = endDateText.getText().toString().trim();
            dateStr2 = StringUtil.changeDateStr(dateStr2);
            params.put("end_date", "".equals(dateStr2) ? StringUtil.getAfterWeek() : dateStr2);
        } else {
            if (null == mVenueModel || mVenueModel.getVenue_id() == null || "".equals(mVenueModel.getVenue_id())) {
                MyToast.showToast(getResources().getString(R.string.please_chose_venue));
                // Undoes the increment made by onFooterRefresh so the next load-more asks for the
                // same page, and stops both refresh indicators because no request will complete
                // them.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                mPullToRefreshView.onHeaderRefreshComplete();
                mPullToRefreshView.onFooterRefreshComplete();
                return;
            }
            params.put("venue_id", mVenueModel.getVenue_id());
            String dateStr2 = tvCreatedDate.getText().toString().trim();
            dateStr2 = StringUtil.changeDateStr(dateStr2);
            params.put("created_date", dateStr2);
        }
        // Paging values are sent as decimal strings; page_index 2 with page_size 10 asks for the
        // third block of ten.
        params.put("page_index", ""+pageIndex);
        params.put("page_size", ""+pageSize);
        String url = "http://api.attendance.example:8087/HiTCC_WebApi/api/attendance/GetAttendanceListNoList?";
        if (GlobalVariables.TCC_MODE == 3) {
            url = "http://api.attendance.example:8087/HiTCC_WebApi/api/attendance_mp/GetAttendanceListNoList";
        }
        HttpUtils.doGet(this, getResources()
                        .getString(R.string.loading),
                url, params,
                GETATTENDANCELISTNOLISTCODE, this);
    }

    /**
     * Example: page 0 returns 10 rows, so a new adapter is set and load-more is enabled; page 1
     * returns 4 rows, which are appended and load-more is disabled. An empty page still shows the
     * no-data toast, including on a later page.
     */
    private void setListView() {
        int count = 0;
        if (null != mDatas) {
            count = mDatas.size();
        }
        if (count < 1) {
            MyToast.showToast(getResources().getString(R.string.jms_no_data));
        }
        if (count < pageSize) {
            mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        } else {
            mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
        }
        if (pageIndex == 0) {
            mAdapter = new AmendListAdapter(this, mDatas);
            listView.setAdapter(mAdapter);
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.setEnablePullTorefresh(true);
        } else {
            mAdapter.addObjects(mDatas);
            mPullToRefreshView.onFooterRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        // The add-detail button works as the search trigger: it resets to page 0 through
        // onHeaderRefresh.
        switch (v.getId()) {
            case R.id.start_date:
                showDatePickDialog(startDateText, getResources().getString(R.string.start_time));
                break;
            case R.id.end_date:
                showDatePickDialog(endDateText, getResources().getString(R.string.end_time));
                break;
            case R.id.btn_add_detail:
                onHeaderRefresh(mPullToRefreshView);
                break;
            case R.id.re_york_hotel:
                // PopFlag is set before the request because the popup may open only after the
                // response, and showSpinnerPop and onSpinnerPopItemClick read it then.
                PopFlag = 1;
                getCustomerData();
                break;
            case R.id.re_select_customer:
                PopFlag = 2;
                getVenueData();
                break;
            case R.id.re_created_date: {
                // 获得当前系统日期
                c = Calendar.getInstance();
                // An empty created-date field starts the picker on today; otherwise the
                // day/month/year text written by onDateSet is split on "/" and month is lowered by
                // one, so "05/03/…" gives v_day 5 and v_month 2.
                if(IsNullUtils.isNull(tvCreatedDate.getText().toString())){
                    v_year = c.get(Calendar.YEAR);
                    v_month = c.get(Calendar.MONTH);
                    v_day = c.get(Calendar.DAY_OF_MONTH);
                }else{
                    String[] date = tvCreatedDate.getText().toString().split("/");
                    v_year = Integer.valueOf(date[2]);
                    v_month = Integer.valueOf(date[1])-1;
                    v_day = Integer.valueOf(date[0]);
                }
                // 显示日期选择框
                dialog = new MyDatePickerDialog(this,
                        MyDatePickerDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker arg0, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // The picker's month is zero-based, so one is added and month and
                                // day are zero-padded to two digits; picking month index 2, day 5
                                // writes "05/03/" plus the year, the form the parsing above reads
                                // back.
                                monthOfYear = monthOfYear + 1;
                                String mon = "";
                                if (monthOfYear < 10) {
                                    mon = ("0" + monthOfYear);
                                } else {
                                    mon = ("" + monthOfYear);
                                }
                                if (dayOfMonth < 10) {
                                    tvCreatedDate.setText("0" + dayOfMonth + "/"
                                            + mon + "/" + year);
                                } else {
                                    tvCreatedDate.setText(dayOfMonth + "/" + mon
                                            + "/" + year);
                                }
                                tvCreatedDate.setTextColor(Color.BLACK);
                            }
                        }, v_year, v_month, v_day);
                // FLAG_ALT_FOCUSABLE_IM keeps the dialog's window from interacting with the input
                // method, so the soft keyboard is not raised by the picker.
                dialog.getWindow().setFlags(
                        android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                        android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.show();
            }
            break;
        }
    }

    /**
     * Same picker logic as the created-date row, applied to whichever range field is passed; the
     * field must hold empty text or the dd/MM/yyyy form it writes.
     */
    private void showDatePickDialog(final TextView textView, String title) {
        if(IsNullUtils.isNull(textView.getText().toString().trim())){
            c = Calendar.getInstance();
            v_year = c.get(Calendar.YEAR);
            v_month = c.get(Calendar.MONTH);
            v_day = c.get(Calendar.DAY_OF_MONTH);
        }else{
            String[] date = textView.getText().toString().trim().split("/");
            v_year = Integer.valueOf(date[2]);
            v_month = Integer.valueOf(date[1])-1;
            v_day = Integer.valueOf(date[0]);
        }

        // 显示日期选择框
        dialog = new MyDatePickerDialog(this,
                MyDatePickerDialog.THEME_HOLO_LIGHT,
                // 日期监听事件
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker arg0, int year,
                                          int monthOfYear, int dayOfMonth) {
                        monthOfYear = monthOfYear + 1;
                        String mon = "";
                        if(monthOfYear < 10){
                            mon =("0"+monthOfYear) ;
                        }else{
                            mon =(""+monthOfYear) ;
                        }
                        if (dayOfMonth < 10) {

                            textView.setText("0"+dayOfMonth + "/"+ mon + "/" + year);
                        } else {
                            textView.setText(dayOfMonth + "/" + mon + "/"+ year);
                        }
                        textView.setTextColor(Color.BLACK);
                    }
                }
                // 日期选择dialog的年月日
                , v_year, v_month, v_day);
        dialog.getWindow().setFlags(
                android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The page number is advanced before the request; getdata rolls it back when no venue is
        // chosen.
        pageIndex++ ;
        getdata();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resetting to 0 makes setListView install a fresh adapter instead of appending.
        pageIndex = 0;
        getdata();
    }

    @Override
    public void onSpinnerPopItemClick(int pos) {
        // pos indexes CusNamelist, which was built from the model list PopFlag selects, so the
        // same index picks the model.
        if (null != CusNamelist && CusNamelist.size() > 0) {
            if (PopFlag == 2) {
                tvSelectCustomer.setText(CusNamelist.get(pos));
                mVenueModel = mVenueModelList.get(pos);
            } else {
                tvCuetomerNameTag.setText(CusNamelist.get(pos));
                mCustomerModel = mCustomerModelList.get(pos);
                // reset the venue selection
                tvSelectCustomer.setText("");
                mVenueModel = new VenueModel();
            }
        } else {
            Toast.makeText(this, "chose error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void getCallBack(int requestCode, String result) {
        try {
            // Both indicators are stopped before parsing so neither stays spinning when the
            // response is an error or cannot be parsed.
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.onFooterRefreshComplete();
            JSONObject obj = new JSONObject(result);
            // Only a present status other than 200 counts as an error; a body without status is
            // processed as success. The server's message is shown when present, otherwise the raw
            // body.
            if (obj.has("status") && obj.getInt("status") != 200) {
                Log.e("result", result);
                if (obj.has("message"))
                    MyToast.showToast(obj.getString("message"));
                else
                    MyToast.showToast(result);
                return;
            }

            switch (requestCode) {
                case GETATTENDANCELISTNOLISTCODE:


                    // Attendance list numbers are nested under data.list_no_list, while customer
                    // and venue responses carry the array directly in data.
                    JSONObject data = obj.getJSONObject("data");
                    String list_no_list = data.get("list_no_list").toString();
                    mDatas = gson.fromJson(list_no_list, new TypeToken<List<AttendanceListModel>>() {
                    }.getType());
                    setListView();
                    break;
                case GetCustomerListCODE:
                    mCustomerModelList = gson.fromJson(obj.get("data")
                                    .toString(), new TypeToken<List<CustomerModel>>() {
                            }.getType());
                    // Written back to the global cache so later openings of this screen can skip
                    // the customer request.
                    GlobalVariables.mCustomerModelList = mCustomerModelList;
                    setCustomerModelList();
                    break;
                case GetVenueListByOperatorIdCODE:
                    mVenueModelList = gson.fromJson(obj.get("data")
                                    .toString(), new TypeToken<List<VenueModel>>() {
                            }.getType());
                    setVenueModelList();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A malformed body, a missing key or a failed Gson parse ends here with the no-data
            // toast.
            MyToast.showToast(getResources().getString(R.string.jms_no_data));
        }
    }
}
