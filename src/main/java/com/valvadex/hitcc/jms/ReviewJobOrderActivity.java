/*
 * Shows attendance records for review, filtered by venue or customer, review status, staff name
 * and a date range, and loads them ten rows per request. The list's header view holds the filter
 * controls. The search button resets to page 0 and calls getdata, which builds the query map and
 * sends it with HttpUtils.doGet. Every response comes back through getCallBack, keyed by request
 * code, which parses the JSON with Gson and then refreshes the list, the customer spinner or the
 * venue pop. Venue picks arrive through the handler passed to ReviewSpinerPopWindow.
 * GlobalVariables.TCC_MODE 3 swaps venue filtering for customer filtering and uses a different
 * endpoint.
 */
package com.valvadex.hitcc.jms;

import android.app.Activity;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.jms.ReviewNoShowAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.job.util.MyDatePickerDialog;
import com.valvadex.hitcc.model.AttendanceModel;
import com.valvadex.hitcc.model.CustomerModel;
import com.valvadex.hitcc.model.VenueModel;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.StringUtil;
import com.valvadex.hitcc.view.PullToRefreshView;
import com.valvadex.hitcc.view.ReviewSpinerPopWindow;
import com.valvadex.hitcc.view.SpinerPopWindow;
import com.hitcc.tcchr.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 审批页面
 */
public class ReviewJobOrderActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener,
        SpinerPopWindow.OnSpinnerPopItemClickListener, GetCallBack {

    /**
     * Header refresh reloads page 0 and footer refresh loads the next page; both end in getdata.
     */
    private PullToRefreshView mPullToRefreshView;

    private ListView listView;

    private View headView;

    /**
     * Rows per request. A response with fewer rows than this turns load-more off.
     */
    private static final int pageSize = 10;

    /**
     * Zero-based page sent as page_index. Footer refresh increments it, header refresh resets it,
     * and getCallBack steps it back when a page request fails.
     */
    private int pageIndex = 0;

    /**
     * Holds only the page just parsed, not every row shown; setListView either wraps it in a new
     * adapter or appends it to the current one.
     */
    private List<AttendanceModel> mDatas;

    private ReviewNoShowAdapter mAdapter;

    private TextView tvSelectCustomer;
    private TextView tvCustomerName;
    /**
     * Labels for the single-choice spinner: either the three fixed status labels or the customer
     * names, depending on PopFlag. onSpinnerPopItemClick indexes into it by position.
     */
    private List<String> CusNamelist;
    private SpinerPopWindow mSpinerPopWindow;
    /**
     * Customer picked in mode 3; getdata refuses to query until it has a non-empty customer id.
     */
    private CustomerModel mCustomerModel;
    /**
     * Shows the chosen venue names joined by commas; getdata treats empty text as no venue chosen.
     */
    private TextView tvCuetomerNameTag;
    private EditText etStaffName;

    /**
     * Starts from the GlobalVariables cache and is written back there after a fetch, so later
     * visits can skip the request.
     */
    private List<CustomerModel> mCustomerModelList;
    /**
     * Filled once by the venue request; getdata sends the ids of items whose isCheck is "1".
     */
    private List<VenueModel> mVenueModelList;
    private VenueModel mVenueModel;

    private RelativeLayout startDate;
    private RelativeLayout endDate;
    private TextView startDateText;
    private TextView endDateText;

    private Button btnAddDetail;


    /**
     * Request code for the detail screen; onActivityResult reloads page 0 when it returns
     * RESULT_OK.
     */
    private static final int DetailReviewResult = 3;
    /**
     * True until the venue list has loaded; after that, venue taps reuse mVenueModelList instead
     * of fetching again.
     */
    private boolean isFirst;

    private ReviewSpinerPopWindow mReviewSpinerPopWindow;
    /**
     * Names of the chosen venues. It is static, so initView resets it to a new empty list for each
     * new instance of the screen.
     */
    public static List<String> mChoseVenueModelList;

    /**
     * Message codes the handler understands: add one venue name, remove one, select every venue,
     * clear all.
     */
    public static final int checkDataCodeAdd = 1;
    public static final int checkDataCodeSub = 2;
    public static final int checkDataCodeAll = 3;
    public static final int checkDataCodeNoAll = 4;

    /**
     * Also decides which text view the spinner pop is anchored under.
     */
    private int PopFlag; // 1:customer/venue  2:review status

    private LinearLayout date;

    /**
     * Updates the chosen venue names from message.what, then rewrites the venue label. Adding a
     * name already present, or removing one that is absent, returns early and leaves the label
     * alone. Example: chosen [A], add "B" gives [A, B] and the label "A,B".
     */
    public Handler handler = new Handler(){

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            String venueStr;
            switch (message.what) {
                case checkDataCodeAdd :
                    venueStr = message.obj.toString();
                    if (mChoseVenueModelList.contains(venueStr)) {
                        return;
                    } else {
                        mChoseVenueModelList.add(venueStr);
                    }
                    break;
                case checkDataCodeSub :
                    venueStr = message.obj.toString();
                    if (mChoseVenueModelList.contains(venueStr)) {
                        mChoseVenueModelList.remove(venueStr);
                    } else {
                        return;
                    }

                    break;
                case checkDataCodeAll :
                    mChoseVenueModelList.clear();
                    // Rebuilds the list from every loaded venue in list order, so duplicates
                    // cannot build up.
                    for (VenueModel venueModel : mVenueModelList) {
                        mChoseVenueModelList.add(venueModel.getVenue_name());
                    }
                    break;
                case checkDataCodeNoAll :
                    mChoseVenueModelList = new ArrayList<String>();
                    break;

                default :
                    break;
            }
            // Runs for every case that did not return, including unknown codes.
            tvCuetomerNameTag.setText(getListString(mChoseVenueModelList));

        }
    };

    /* 时间 */
    private MyDatePickerDialog dialog = null;
    /**
     * Seed values for the date picker; v_month is zero-based, as Calendar and DatePicker expect.
     */
    private Calendar c = null;
    int v_year;
    int v_month;
    int v_day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pull_refresh_listview);
        setTitle(R.string.review_no_show);
        initView();
    }

    /**
     * Looks up the header controls, attaches listeners and the empty adapter, fills the default
     * dates and shows the rows for the current mode. No request is sent here; the list stays empty
     * until a search.
     */
    private void initView() {
        mChoseVenueModelList = new ArrayList<String>();

        listView = (ListView) findViewById(R.id.listview);
        listView.setBackgroundColor(Color.WHITE);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefreshview);

        // Inflated with no parent because it is attached through addHeaderView, which shifts list
        // positions by one.
        headView = View.inflate(this, R.layout.item_review_header, null);

        tvCuetomerNameTag = (TextView) headView.findViewById(R.id.tv_york_hotel);

        tvSelectCustomer = (TextView) headView.findViewById(R.id.tv_select_customer);

        tvCustomerName = (TextView) headView
                .findViewById(R.id.tv_customer_name);

        date = (LinearLayout) headView.findViewById(R.id.date);


        startDate = (RelativeLayout) headView.findViewById(R.id.start_date);
        startDateText = (TextView) headView.findViewById(R.id.start_date_text);

        endDate = (RelativeLayout) headView.findViewById(R.id.end_date);
        endDateText = (TextView) headView.findViewById(R.id.end_date_text);

        btnAddDetail = (Button) headView.findViewById(R.id.btn_add_detail);


        etStaffName = (EditText) headView.findViewById(R.id.et_staff_name);
        // Called before setAdapter, which older Android versions require for header views.
        listView.addHeaderView(headView);

        headView.findViewById(R.id.re_york_hotel).setOnClickListener(this);

        headView.findViewById(R.id.re_select_customer).setOnClickListener(this);

        startDate.setOnClickListener(this);
        endDate.setOnClickListener(this);
        btnAddDetail.setOnClickListener(this);



        mDatas = new ArrayList<AttendanceModel>();
        mAdapter = new ReviewNoShowAdapter(this, mDatas);
        listView.setAdapter(mAdapter);

        tvSelectCustomer.setText("All");

        // Pull-down and load-more stay off until a page arrives; setListView turns them back on.
        mPullToRefreshView.setEnablePullTorefresh(false);
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The header was added with no data object, so tapping it yields null and is
                // ignored here.
                AttendanceModel tempModel = (AttendanceModel) listView
                        .getItemAtPosition(position);
                if (tempModel == null) {
                    return;
                }
                startActivityForResult(new Intent(ReviewJobOrderActivity.this, DetailReviewActivity.class)
                                .putExtra("model", tempModel),
                        DetailReviewResult);
            }
        });

        // Defaults run from last week to now; getdata reads these texts back through
        // StringUtil.changeDateStr.
        startDateText.setText(StringUtil.getLastWeek());
        endDateText.setText(StringUtil.getNowTime());

        gson = new Gson();
        isFirst = true;

        // Mode 3 hides the venue row and shows a clickable customer row. Other modes do the
        // reverse and never attach a listener to the customer row.
        if (GlobalVariables.TCC_MODE == 3) {
            headView.findViewById(R.id.re_york_hotel).setVisibility(View.GONE);
            headView.findViewById(R.id.line_venue).setVisibility(View.GONE);

            headView.findViewById(R.id.re_customer_name).setVisibility(
                    View.VISIBLE);
            headView.findViewById(R.id.line_customer_name).setVisibility(
                    View.VISIBLE);
            headView.findViewById(R.id.re_customer_name).setOnClickListener(
                    this);
        } else {
            headView.findViewById(R.id.re_york_hotel).setVisibility(View.VISIBLE);
            headView.findViewById(R.id.line_venue).setVisibility(View.VISIBLE);

            headView.findViewById(R.id.re_customer_name).setVisibility(
                    View.GONE);
            headView.findViewById(R.id.line_customer_name).setVisibility(
                    View.GONE);
        }
        // If this cache is null or empty, getCustomerData fetches the list on the first tap.
        mCustomerModelList = GlobalVariables.mCustomerModelList;


    }

    /**
     * Joins with commas and no spaces; a null or empty list gives "". Example: [12, 15, 20] gives
     * "12,15,20".
     */
    private String getListString(List<String> list) {
        int ListCount = list == null ? 0 : list.size();
        if (ListCount < 1) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append(list.get(0));
            if (ListCount > 1) {
                for (int i = 1; i < ListCount; i++) {
                    sb.append("," + list.get(i));
                }
            }
            return sb.toString();
        }
    }

    /**
     * Builds the query from the header controls and sends one page request. Each validation
     * failure shows a toast and returns before any request, so getCallBack is not called for it.
     */
    private void getdata() {
        try {
            // The status label maps "Confirmed" to "1" and "Not-Confirmed" to "0". "All", or any
            // other text, sends an empty string.
            String tempStatus = tvSelectCustomer.getText().toString().trim();
            String status = "";
            if ("Confirmed".equals(tempStatus)) {
                status = "1";
            } else if ("Not-Confirmed".equals(tempStatus)) {
                status = "0";
            }

            HashMap<String, String> map = new HashMap<String, String>();


            // Mode 3 sends customer_id and query_status; other modes send venue_list and
            // review_status under separate keys.
            if (GlobalVariables.TCC_MODE == 3) {

                if (mCustomerModel == null || mCustomerModel.getCustomer_id() == null || "".equals(mCustomerModel.getCustomer_id())) {
                    MyToast.showToast(getResources().getString(R.string.please_choose_customer_name_first));
                    return;
                }
                map.put("customer_id", mCustomerModel.getCustomer_id() );
                map.put("query_status",status);

            } else {
                List<String> list = new ArrayList<String>();

                // The label is only a first check. The ids actually sent come from the isCheck
                // flags on mVenueModelList, and a second check covers the case where none is set.
                if (tvCuetomerNameTag.getText().toString().trim().equals("")) {
                    MyToast.showToast(getResources().getString(R.string.please_chose_venue));
                    return;
                } else {
                    for (VenueModel venueModel : mVenueModelList) {
                        if ("1".equals(venueModel.getIsCheck())) {
                            list.add(venueModel.getVenue_id());
                        }
                    }

                    if (list.size() < 1) {
                        MyToast.showToast(getResources().getString(R.string.please_chose_venue));
                        return;
                    }
                }

                // Example: checked venue ids "12" and "15" become venue_list "12,15".
                String venueStr = getListString(list);
                if ("".equals(venueStr)) {
                    MyToast.showToast(getResources().getString(R.string.please_chose_venue));
                    return;
                }
                map.put("venue_list", venueStr);
                map.put("review_status",status);

            }
            map.put("staff_name", etStaffName.getText().toString().trim());

            String start_date = startDateText.getText().toString().trim();
            // Falls back to the default date when changeDateStr returns an empty string for the
            // shown text.
            map.put("start_date", "".equals(StringUtil.changeDateStr(start_date)) ? StringUtil.getLastWeek() : StringUtil.changeDateStr(start_date));
            String end_date = endDateText.getText().toString().trim();
            map.put("end_date", "".equals(StringUtil.changeDateStr(end_date)) ? StringUtil.getNowTime() : StringUtil.changeDateStr(end_date));

            // Sent as strings, because the query map holds only String values.
            map.put("page_index",  pageIndex + "");
            map.put("page_size", pageSize + "");

            // Both endpoints answer under the same request code, so getCallBack parses them the
            // same way.
            String url;
            if (GlobalVariables.TCC_MODE == 3) {
                url = "http://staffing-api.example:8087/HiTCC_WebApi/api/reviewnoshow_mp/GetNoShowCase?";
            } else {
                url = "http://staffing-api.example:8087/HiTCC_WebApi/api/ReviewNoShow/GetNoShowCase?";
            }
            HttpUtils.doGet(this, this.getResources().getString(R.string.loading), url, map,
                    GETNOSHOWCASECODE, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only after a page request succeeds, with mDatas holding that page.
     */
    @SuppressWarnings("unchecked")
    private void setListView() {
        int listCount = mDatas == null ? 0 : mDatas.size();
        // The no-data toast also shows when a later page comes back empty.
        if (listCount < 1) {
            MyToast.showToast(this.getResources().getString(R.string.jms_no_data));
        }

        // Example: 10 rows turns load-more on and 7 turns it off. A last page of exactly 10 leaves
        // it on, so the next pull gets an empty page and the toast.
        if (listCount < pageSize) {
            mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        } else {
            mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
        }
        // Page 0 replaces the adapter and drops earlier rows, then enables pull-down. Later pages
        // append to the current adapter.
        if (pageIndex == 0) {
            mAdapter = new ReviewNoShowAdapter(this, mDatas);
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
        switch (v.getId()) {
            // Search hides the keyboard and starts again from page 0 through onHeaderRefresh.
            case R.id.btn_add_detail: // search
                GlobalFunctions.hideSoftKeyboard(this);
                onHeaderRefresh(mPullToRefreshView);
                break;

            // Venue row: fetches the venues on the first tap and reuses them afterwards.
            case R.id.re_york_hotel: // chose venue
                GlobalFunctions.hideSoftKeyboard(this);

                PopFlag = 1;

                getVenueData();

                break;

            // Status row: the fixed labels, where "All" matches the initial text set in initView.
            case R.id.re_select_customer: // review status
                PopFlag = 2;

                CusNamelist = new ArrayList<String>();
                CusNamelist.add("All");
                CusNamelist.add("Confirmed");
                CusNamelist.add("Not-Confirmed");

                showSpinnerPop();
                break;

            // Only reachable in mode 3, because only that mode attaches this listener.
            case R.id.re_customer_name:
                PopFlag = 1;

                getCustomerData();

                break;
            // Parses the shown text as day/month/year split on "/": index 0 is day, 1 is month, 2
            // is year. For example, day 7 and month 9 give v_day 7 and v_month 8. An empty label
            // falls back to today.
            case R.id.start_date:
                //时间
                c = Calendar.getInstance();
                String selectDateString = startDateText.getText().toString();
                if (!IsNullUtils.isNull(selectDateString)) {
                    String[] dateStrings = selectDateString.split("/");
                    v_year = Integer.valueOf(dateStrings[2]);
                    v_month = Integer.valueOf(dateStrings[1]) - 1;
                    v_day = Integer.valueOf(dateStrings[0]);
                } else {
                    v_year = c.get(Calendar.YEAR);
                    v_month = c.get(Calendar.MONTH);
                    v_day = c.get(Calendar.DAY_OF_MONTH);
                }
                dialog = new MyDatePickerDialog(this,
                        AlertDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker datePicker,
                                                  int year, int monthOfYear, int dayOfMonth) {
                                String monthStr;
                                String dayStr;
                                // Turns the zero-based month back into 1 to 12 and pads month and
                                // day to two digits. For example, monthOfYear 2 and day 5 give
                                // "05/03/" plus the year, the same format parsed above.
                                monthStr = (monthOfYear + 1) + "";
                                if ((monthOfYear + 1) < 10) {
                                    monthStr = "0" + (monthOfYear + 1);
                                }
                                if (dayOfMonth < 10) {
                                    dayStr = "0" + dayOfMonth;
                                } else {
                                    dayStr = "" + dayOfMonth;
                                }
                                startDateText.setText(dayStr + "/" + monthStr
                                        + "/" + year);
                                startDateText.setTextColor(Color.BLACK);
                            }
                        }, v_year, v_month, v_day);
                // Sets FLAG_ALT_FOCUSABLE_IM as both flag and mask, which flips the dialog
                // window's input-method behaviour so the picker does not bring up the soft
                // keyboard.
                dialog.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.show();

                break;

            // End date follows the same parse, pick and format steps as the start date.
            case R.id.end_date:
                //时间
                c = Calendar.getInstance();

                String selectDate = endDateText.getText().toString();
                if (!IsNullUtils.isNull(selectDate)) {
                    String[] dateStrings = selectDate.split("/");
                    v_year = Integer.valueOf(dateStrings[2]);
                    v_month = Integer.valueOf(dateStrings[1]) - 1;
                    v_day = Integer.valueOf(dateStrings[0]);
                } else {
                    v_year = c.get(Calendar.YEAR);
                    v_month = c.get(Calendar.MONTH);
                    v_day = c.get(Calendar.DAY_OF_MONTH);
                }

                dialog = new MyDatePickerDialog(this,
                        AlertDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker datePicker,
                                                  int year, int monthOfYear, int dayOfMonth) {
                                String monthStr;
                                String dayStr;
                                monthStr = (monthOfYear + 1) + "";
                                if ((monthOfYear + 1) < 10) {
                                    monthStr = "0" + (monthOfYear + 1);
                                }
                                if (dayOfMonth < 10) {
                                    dayStr = "0" + dayOfMonth;
                                } else {
                                    dayStr = "" + dayOfMonth;
                                }

                                endDateText.setText(dayStr + "/" + monthStr
                                        + "/" + year);
                                endDateText.setTextColor(Color.BLACK);
                            }
                        }, v_year, v_month, v_day);
                dialog.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.show();
                break;
        }
    }

    /**
     * Fetches once per screen, gated by isFirst. A failed or unparsed response leaves isFirst
     * true, so the next tap tries again.
     */
    private void getVenueData() {
        if (!isFirst) {
            setVenueModelList();
            return;
        }
        HashMap<String, String> vars1 = new HashMap<String, String>();
        vars1.put("operator_id", GlobalVariables.LOGIN_USER_ID);
        vars1.put("company_code", "0");

        HttpUtils.doGet(
                this,
                this.getResources().getString(R.string.loading),
                "http://staffing-api.example:8087/HiTCC_WebApi/api/customer/GetAllVenueListByOperatorId?",
                vars1, GetVenueListByOperatorIdCODE, this);
    }


    /**
     * Fetches only when the cache is empty. Mode 3 sends no operator_id and uses a different
     * endpoint, and both requests reply under GetCustomerListCODE.
     */
    private void getCustomerData() {
        if (mCustomerModelList == null || mCustomerModelList.size() <= 0) {
            if (GlobalVariables.TCC_MODE == 3) {
                HashMap<String, String> vars3 = new HashMap<String, String>();
                vars3.put("company_code", "0");
                HttpUtils.doGet(
                        this,
                        this.getResources().getString(R.string.loading),
                        "http://staffing-api.example:8087/HiTCC_WebApi/api/customer/GetManpowerCustomerList",
                        vars3, GetCustomerListCODE, this);
            } else {
                HashMap<String, String> vars2 = new HashMap<String, String>();
                vars2.put("operator_id", GlobalVariables.LOGIN_USER_ID);
                vars2.put("company_code", "0");
                HttpUtils.doGet(
                        this,
                        this.getResources().getString(R.string.loading),
                        "http://staffing-api.example:8087/HiTCC_WebApi/api/customer/GetCustomerListByOperatorId?",
                        vars2, GetCustomerListCODE, this);
            }
        } else {

            setCustomerModelList();
        }
    }

    /**
     * Builds the name labels in list order, so a spinner position is also the index into
     * mCustomerModelList in onSpinnerPopItemClick.
     */
    private void setCustomerModelList() {

        int CustomerSize = mCustomerModelList == null ? 0 : mCustomerModelList
                .size();
        if (CustomerSize < 1) {
            MyToast.showToast(this.getResources().getString(R.string.jms_no_data));
            return;
        }
        CusNamelist = new ArrayList<String>();
        for (int i = 0; i < CustomerSize; i++) {
            CusNamelist.add(mCustomerModelList.get(i).getCustomer_name());
        }
        showSpinnerPop();
    }

    /**
     * Builds a new venue pop over the loaded venues on each call, passes it the handler, and
     * anchors it under the venue label.
     */
    private void setVenueModelList() {

        int VenueSize = mVenueModelList == null ? 0 : mVenueModelList.size();
        if (VenueSize < 1) {
            MyToast.showToast(this.getResources().getString(R.string.jms_no_data));
            return;
        }
        mReviewSpinerPopWindow = new ReviewSpinerPopWindow(this,
                mVenueModelList, handler);
        mReviewSpinerPopWindow.showAsDropDown(tvCuetomerNameTag);

    }

    /**
     * Builds a new pop over the current CusNamelist on each call, anchored under the status label
     * when PopFlag is 2 and under the customer name otherwise.
     */
    private void showSpinnerPop() {
        mSpinerPopWindow = new SpinerPopWindow(this, CusNamelist);
        mSpinerPopWindow.setOnItemSelectListener(this);
        mSpinerPopWindow.showAsDropDown((PopFlag == 2) ? tvSelectCustomer
                : tvCustomerName);
    }

    /**
     * For status, stores the label text, which getdata maps to a status code later. Otherwise the
     * position selects the customer directly from mCustomerModelList.
     */
    @Override
    public void onSpinnerPopItemClick(int position) {
        if (CusNamelist == null || CusNamelist.size() <= 0) {
            Toast.makeText(this, "chose error", Toast.LENGTH_SHORT).show();
            return;
        }
        if (PopFlag == 2) {
            tvSelectCustomer.setText(CusNamelist.get(position));
        } else {
            mCustomerModel = mCustomerModelList.get(position);
            tvCustomerName.setText(mCustomerModel.getCustomer_name());
        }
    }

    /**
     * Created in initView and used by getCallBack for every parse.
     */
    private Gson gson;

    /**
     * Moves to the next page before requesting it; getCallBack steps back if that request fails.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        pageIndex++;
        getdata();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pageIndex = 0;
        getdata();
    }


    /**
     * Only a RESULT_OK return from the detail screen reloads page 0; cancels and other codes are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case DetailReviewResult:
                onHeaderRefresh(mPullToRefreshView); //跳转页面返回后刷新本页面
                break;

            default:
                break;
        }
    }

    /**
     * Request codes passed to HttpUtils.doGet and switched on in getCallBack.
     */
    private static final int GETNOSHOWCASECODE = 1;
    private static final int GetCustomerListCODE = 6;
    public static final int GetVenueListByOperatorIdCODE = 3;

    /**
     * Ends both refresh indicators before parsing, whatever the code. A status other than 200 logs
     * the result, steps back a failed page, shows the server message (or the raw result) and
     * returns. A body with no status field is treated as success.
     */
    @Override
    public void getCallBack(int code, String result) {
        try {

            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.onFooterRefreshComplete();

            JSONObject mJson = new JSONObject(result);
            Type type;
            if (mJson.has("status")) {
                if (mJson.getInt("status") != 200) {
                    Log.e("result", result);
                    // Example: a footer pull moves pageIndex from 2 to 3; on failure it goes back
                    // to 2, so the next pull asks for page 3 again.
                    if (code == GETNOSHOWCASECODE && pageIndex > 0) {
                        pageIndex--;
                    }
                    if (mJson.has("message")) {
                        MyToast.showToast(mJson.getString("message"));
                    } else {
                        MyToast.showToast(result);
                    }
                    return;
                }
            }

            switch (code) {
                case GETNOSHOWCASECODE:
                    // Reads data.attendance_list into mDatas, replacing the previous page before
                    // setListView runs.
                    JSONObject mJsonData = mJson.getJSONObject("data");
                    type = new TypeToken<List<AttendanceModel>>() {
                    }.getType();
                    mDatas = gson.fromJson(mJsonData.get("attendance_list")
                            .toString(), type);
                    setListView();
                    break;
                case GetCustomerListCODE:
                    type = new TypeToken<List<CustomerModel>>() {
                    }.getType();
                    mCustomerModelList = gson.fromJson(
                            mJson.get("data").toString(), type);

                    // Stored globally so that getCustomerData, here or on a later visit, skips the
                    // request.
                    GlobalVariables.mCustomerModelList = mCustomerModelList;

                    setCustomerModelList();
                    break;
                case GetVenueListByOperatorIdCODE:
                    type = new TypeToken<List<VenueModel>>() {
                    }.getType();
                    mVenueModelList = gson.fromJson(
                            mJson.get("data").toString(), type);

                    // Cleared only after the parse succeeds, so a bad response leaves the venue
                    // fetch to run again.
                    isFirst = false;
                    setVenueModelList();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (code == GETNOSHOWCASECODE && pageIndex > 0) {
                pageIndex--;
            }
            MyToast.showToast(getResources().getString(R.string.jms_no_data));
        }
    }
}
