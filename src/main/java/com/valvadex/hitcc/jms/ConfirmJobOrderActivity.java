/*
 * Shows confirmed job orders for a chosen customer, and outside TCC_MODE 3 also for a venue and
 * order status, within a start and end date, loading ten rows per page. The list header holds the
 * filter rows. Tapping a row sets PopFlag and either reuses a cached list or requests one through
 * HttpUtils.doGet. Every response returns through getCallBack, keyed by request code, which parses
 * it with Gson and opens a SpinerPopWindow; the picked row is applied in onSpinnerPopItemClick.
 * The search button and a return from the detail screen reload from page 0, a footer pull loads
 * the next page, and onLoadFailed undoes a failed page advance.
 */
package com.valvadex.hitcc.jms;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
import com.valvadex.hitcc.adapter.jms.ConfirmJobAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.job.util.MyDatePickerDialog;
import com.valvadex.hitcc.model.CategoryModel;
import com.valvadex.hitcc.model.CustomerModel;
import com.valvadex.hitcc.model.OrderModel;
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
 * Registers itself as the listener for clicks, pull-to-refresh, popup selection and HTTP
 * responses, so all of these flows meet in this one instance and share its fields.
 */
public class ConfirmJobOrderActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, SpinerPopWindow.OnSpinnerPopItemClickListener, GetCallBack {
    private ListView listView;
    private Gson gson;
    private List<OrderModel> mDatas;
    private PullToRefreshView mPullToRefreshView;
    private ConfirmJobAdapter mAdapter;
    private View headView;
    /**
     * Request codes tag each doGet call so getCallBack can route the response; the values must
     * stay distinct from one another.
     */
    private static final int GETCONFIRMJOBORDERLISTCODE = 1;
    private static final int GetCustomerListCODE = 2;
    private static final int GetVenueListByOperatorIdCODE = 3;
    private static final int getJOB_ORDER_STATUSCOde = 6;

    /**
     * Zero-based page sent as page_index. Page 0 replaces the list and higher pages append to it,
     * so every new search must reset it to 0 first.
     */
    private int pageIndex = 0;
    /**
     * Also the threshold in setListView: a page with fewer rows than this disables loading more.
     */
    private static final int pageSize = 10;
    private TextView tvCuetomerNameTag, tvJobOrderStatus;
    private RelativeLayout startDate, endDate;
    private TextView startDateText;
    private TextView endDateText;

    /**
     * Display strings for whichever list PopFlag points at, built in the same order as that list,
     * so a popup position indexes straight back into the source model list.
     */
    private List<String> CusNamelist;
    private SpinerPopWindow mSpinerPopWindow;
    private LinearLayout date;
    private Button btnAddDetail;
    private TextView tvSelectCustomer;

    /**
     * Request code for the detail screen; any return carrying it triggers a reload from page 0.
     */
    private static final int JobOrderDetailActivityForResult = 4;
    private List<VenueModel> mVenueModelList;
    private List<CustomerModel> mCustomerModelList;
    /**
     * Cached after the first successful fetch, so the status list is requested at most once while
     * the list stays filled.
     */
    private List<CategoryModel> mCategoryModels;

    //表示是选择venue还是customer还是订单状态 1:customer 2:venue 3:order status
    private int PopFlag;

    /**
     * Current filter selections, read by getdata when it builds the query.
     */
    private VenueModel mVenueModel;
    private CustomerModel mCustomerModel;
    private CategoryModel mCategoryModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the shared pull-to-refresh list layout; the filter controls live in a header view
        // inflated in initView.
        setContentView(R.layout.activity_pull_refresh_listview);
        setTitle(R.string.confirm_job_order);
        initView();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listview);
        listView.setBackgroundColor(Color.WHITE);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefreshview);
        headView = View.inflate(this, R.layout.item_confirm_job_header, null);

        tvCuetomerNameTag = (TextView) headView.findViewById(R.id.tv_york_hotel);
        tvSelectCustomer = (TextView) headView.findViewById(R.id.tv_select_customer);
        date = (LinearLayout) headView.findViewById(R.id.date);
        startDate = (RelativeLayout) headView.findViewById(R.id.start_date);
        startDateText = (TextView) headView.findViewById(R.id.start_date_text);
        endDate = (RelativeLayout) headView.findViewById(R.id.end_date);
        endDateText = (TextView) headView.findViewById(R.id.end_date_text);
        tvJobOrderStatus = (TextView) headView.findViewById(R.id.tv_job_order_status);
        btnAddDetail = (Button) headView.findViewById(R.id.btn_add_detail);

        // A header added with addHeaderView(View) has no data item, so getItemAtPosition returns
        // null for it; the click handler below relies on this.
        listView.addHeaderView(headView);
        headView.findViewById(R.id.re_york_hotel).setOnClickListener(this);
        headView.findViewById(R.id.re_select_customer).setOnClickListener(this);
        headView.findViewById(R.id.re_job_order_status).setOnClickListener(this);


        startDate.setOnClickListener(this);
        endDate.setOnClickListener(this);
        btnAddDetail.setOnClickListener(this);


        mDatas = new ArrayList<>();
        mAdapter = new ConfirmJobAdapter(this, mDatas);
        listView.setAdapter(mAdapter);

        // Mode 3 hides the venue and status rows, matching getdata, which sends only customer,
        // dates and paging in that mode.
        if (GlobalVariables.TCC_MODE == 3) {
            headView.findViewById(R.id.re_select_customer).setVisibility(View.GONE);
            headView.findViewById(R.id.line_select_venue).setVisibility(View.GONE);
            headView.findViewById(R.id.re_job_order_status).setVisibility(View.GONE);
            headView.findViewById(R.id.line_job_order_status).setVisibility(View.GONE);
        } else {
            headView.findViewById(R.id.re_select_customer).setVisibility(View.VISIBLE);
            headView.findViewById(R.id.line_select_venue).setVisibility(View.VISIBLE);
        }


        //暂不开启自动刷新功能
        mPullToRefreshView.setEnablePullTorefresh(false);
        // Pull-to-refresh stays off until the first page-0 load succeeds (see setListView), so the
        // first search starts from the button.
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        //开始及结束时间默认设置
        startDateText.setText(StringUtil.getNowTime());
        endDateText.setText(StringUtil.getAfterWeek());

        gson = new Gson();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                OrderModel model = (OrderModel) listView.getItemAtPosition(position);
                // A tap on the header row yields null here and is ignored.
                if (model == null) {
                    return;
                }

                Intent intent = new Intent(ConfirmJobOrderActivity.this, JobOrderDetailActivity.class);
                intent.putExtra("OrderModel", model);


                // The result code is ignored; onActivityResult reloads on any return so edits made
                // on the detail screen appear.
                startActivityForResult(intent, JobOrderDetailActivityForResult);

            }
        });

        //订单状态默认设置
        mCategoryModel = new CategoryModel();
        mCategoryModel.setCode("OP");
        mCategoryModel.setCode_id("69693048-A95D-4D92-8367-1617BA6F2971");
        mCategoryModel.setDescription("Open");
        tvJobOrderStatus.setText(mCategoryModel.getDescription());

        // Reuses a customer list stored globally by an earlier fetch (see getCallBack), letting
        // getCustomerData skip the request.
        mCustomerModelList = GlobalVariables.mCustomerModelList;

    }


    /**
     * Builds and sends the order-list query. A missing customer, or a missing venue outside mode
     * 3, shows a toast and calls onLoadFailed so the refresh indicator closes and a footer page
     * advance is undone.
     */
    private void getdata() {

        if (mCustomerModel == null || mCustomerModel.getCustomer_id() == null || "".equals(mCustomerModel.getCustomer_id())) {
            MyToast.showToast(getResources().getString(R.string.please_choose_customer_name_first));
            onLoadFailed();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("customer_id", mCustomerModel.getCustomer_id());

        if (GlobalVariables.TCC_MODE != 3) {
            if (mVenueModel == null || mVenueModel.getVenue_id() == null || "".equals(mVenueModel.getVenue_id())) {
                MyToast.showToast(getResources().getString(R.string.please_chose_venue));
                onLoadFailed();
                return;
            }

            map.put("venue_id", mVenueModel.getVenue_id());
            // A null status sends an empty code; the default set in initView normally prevents
            // that.
            map.put("order_status", mCategoryModel == null ? "" : mCategoryModel.getCode());
        }
        // changeDateStr converts the displayed date for the API; an empty result falls back to
        // today or one week ahead, the same defaults initView shows.
        String working_start_date = StringUtil.changeDateStr(startDateText.getText().toString().trim());
        map.put("working_start_date", "".equals(working_start_date) ? StringUtil.getNowTime() : working_start_date);
        String working_end_date = StringUtil.changeDateStr(endDateText.getText().toString().trim());
        map.put("working_end_date", "".equals(working_end_date) ? StringUtil.getAfterWeek() : working_end_date);
        map.put("page_index", pageIndex + "");
        map.put("page_size", "" + pageSize);

        String url;
        // Mode 3 sends the query to a separate endpoint.
        if (GlobalVariables.TCC_MODE == 3) {
            url = "http://staffing-api.example:8087/HiTCC_WebApi/api/job_mp/GetConfirmJobOrderList?";
        } else {
            url = "http://staffing-api.example:8087/HiTCC_WebApi/api/job/GetConfirmJobOrderList?";
        }
        HttpUtils.doGet(this, getResources().getString(R.string.loading), url, map, GETCONFIRMJOBORDERLISTCODE, this);
    }

    /**
     * Returns the cached list straight away when there is one; otherwise the fetched list reaches
     * setCustomerModelList through getCallBack.
     */
    private void getCustomerData() {
        if (mCustomerModelList != null && mCustomerModelList.size() > 0) {
            setCustomerModelList();
            return;
        }

        // Mode 3 asks for the manpower customer list without operator_id; other modes limit
        // customers to the logged-in operator.
        if (GlobalVariables.TCC_MODE == 3) {
            Map<String, String> map = new HashMap<>();
            map.put("company_code", "0");
            HttpUtils.doGet(this, getResources().getString(R.string.loading), "http://staffing-api.example:8087/HiTCC_WebApi/api/customer/GetManpowerCustomerList", map, GetCustomerListCODE, this);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("operator_id", GlobalVariables.LOGIN_USER_ID);
            map.put("company_code", "0");
            HttpUtils.doGet(this, getResources().getString(R.string.loading), "http://staffing-api.example:8087/HiTCC_WebApi/api/customer/GetCustomerListByOperatorId?", map, GetCustomerListCODE, this);
        }
    }

    /**
     * Venues depend on the chosen customer, so they are never cached and are fetched again on each
     * tap.
     */
    private void getVenueData() {
        if (mCustomerModel == null || mCustomerModel.getCustomer_id() == null || "".equals(mCustomerModel.getCustomer_id())) {
            MyToast.showToast(getResources().getString(R.string.please_choose_customer_name_first));
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("operator_id", GlobalVariables.LOGIN_USER_ID);
        map.put("company_code", "0");
        map.put("customer_id", mCustomerModel.getCustomer_id());
        HttpUtils.doGet(this, getResources().getString(R.string.loading), "http://staffing-api.example:8087/HiTCC_WebApi/api/customer/GetVenueListByOperatorId?", map, GetVenueListByOperatorIdCODE, this);

    }

    /**
     * Uses cached statuses when present; otherwise requests the CT_JOB_ORDER_STATUS codes and
     * shows them once getCallBack has parsed them.
     */
    private void getJOB_ORDER_STATUS() {

        if (mCategoryModels != null && mCategoryModels.size() > 0) {
            setCategoryModelList();
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("category", "CT_JOB_ORDER_STATUS");

        HttpUtils.doGet(this, getResources().getString(R.string.loading), "http://staffing-api.example:8087/HiTCC_WebApi/api/SystemCode?", map, getJOB_ORDER_STATUSCOde, this);

    }

    /**
     * mDatas holds only the page just parsed. Example: 7 rows on page 0 disables load-more;
     * exactly 10 enables it, and if the next page then returns 0 rows the no-data toast appears.
     */
    private void setListView() {

        int size = mDatas == null ? 0 : mDatas.size();
        if (size < 1) {
            MyToast.showToast(getResources().getString(R.string.jms_no_data));
        }

        if (size < pageSize) {
            mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        } else {
            mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
        }

        // Page 0 swaps in a fresh adapter, dropping earlier rows, and turns pull-to-refresh on;
        // later pages append to the current adapter and close the footer indicator.
        if (pageIndex == 0) {
            mAdapter = new ConfirmJobAdapter(this, mDatas);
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
            // The search button runs the same page-0 reload as a header pull.
            case R.id.btn_add_detail:
                onHeaderRefresh(mPullToRefreshView);
                break;

            // PopFlag is set before any fetch because the response and the popup selection both
            // read it to know which list is meant.
            case R.id.re_york_hotel:
                PopFlag = 1;
                getCustomerData();
                break;
            // Despite its id, this row selects the venue and shows it in tvSelectCustomer.
            case R.id.re_select_customer:
                PopFlag = 2;
                getVenueData();
                break;
            case R.id.re_job_order_status:
                PopFlag = 3;
                getJOB_ORDER_STATUS();
                break;
            case R.id.start_date:
                // Opens the picker at the date already shown. The text is split as day/month/year
                // and the month is decreased by one because DatePicker months are zero-based:
                // "05/03/year" gives day 5 and month index 2.
                c = Calendar.getInstance();
                if (IsNullUtils.isNull(startDateText.getText().toString())) {
                    v_year = c.get(Calendar.YEAR);
                    v_month = c.get(Calendar.MONTH);
                    v_day = c.get(Calendar.DATE);
                } else {
                    String changeTime = startDateText.getText().toString();
                    String[] values = changeTime.split("/");
                    v_year = Integer.valueOf(values[2]);
                    v_month = Integer.valueOf(values[1]) - 1;
                    v_day = Integer.valueOf(values[0]);
                }
                dialog = new MyDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker gives a zero-based month, so one is added back and day and
                        // month are zero-padded: month index 0 and day 7 become "07/01/" plus the
                        // year, the same layout the parser above expects.
                        monthOfYear = monthOfYear + 1;

                        String m = "";
                        if (monthOfYear < 10) {
                            m = "0" + monthOfYear;
                        } else {
                            m = monthOfYear + "";
                        }


                        if (dayOfMonth < 10) {
                            startDateText.setText("0" + dayOfMonth + "/" + m + "/" + year);
                        } else {
                            startDateText.setText(dayOfMonth + "/" + m + "/" + year);
                        }
                        startDateText.setTextColor(Color.BLACK);
                    }
                }, v_year, v_month, v_day);
                // FLAG_ALT_FOCUSABLE_IM changes how the dialog window interacts with the soft
                // keyboard.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.show();
                break;
            case R.id.end_date:
                // Same parsing and formatting as the start date, applied to the end date text.
                c = Calendar.getInstance();
                if (IsNullUtils.isNull(endDateText.getText().toString())) {
                    v_year = c.get(Calendar.YEAR);
                    v_month = c.get(Calendar.MONTH);
                    v_day = c.get(Calendar.DATE);
                } else {
                    String changeTime = endDateText.getText().toString();
                    String[] values = changeTime.split("/");
                    v_year = Integer.valueOf(values[2]);
                    v_month = Integer.valueOf(values[1]) - 1;
                    v_day = Integer.valueOf(values[0]);
                }
                dialog = new MyDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        monthOfYear = monthOfYear + 1;

                        String m = "";
                        if (monthOfYear < 10) {
                            m = "0" + monthOfYear;
                        } else {
                            m = monthOfYear + "";
                        }


                        if (dayOfMonth < 10) {
                            endDateText.setText("0" + dayOfMonth + "/" + m + "/" + year);
                        } else {
                            endDateText.setText(dayOfMonth + "/" + m + "/" + year);
                        }
                        endDateText.setTextColor(Color.BLACK);
                    }
                }, v_year, v_month, v_day);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.show();
                break;
        }
    }

    /**
     * Builds a fresh popup each time from CusNamelist. PopFlag 1 anchors it under the customer
     * text, 2 under the venue text and 3 under the status text.
     */
    private void showSpinnerPop() {
        mSpinerPopWindow = new SpinerPopWindow(this, CusNamelist);
        mSpinerPopWindow.setOnItemSelectListener(this);
        if (PopFlag < 3) {
            mSpinerPopWindow.showAsDropDown(PopFlag == 2 ? tvSelectCustomer : tvCuetomerNameTag);
        } else {
            mSpinerPopWindow.showAsDropDown(tvJobOrderStatus);
        }
    }


    /**
     * Picker state shared by both date cases; c is recreated on each click, so it always reflects
     * the current day.
     */
    private MyDatePickerDialog dialog = null;
    int v_year;
    int v_month;
    int v_day;
    private Calendar c = null;

    @Override
    public void onSpinnerPopItemClick(int position) {
        if (CusNamelist != null && CusNamelist.size() > 0) {
            if (PopFlag == 2) {
                mVenueModel = mVenueModelList.get(position);
                tvSelectCustomer.setText(mVenueModel.getVenue_name());
            } else if (PopFlag == 1) {
                mCustomerModel = mCustomerModelList.get(position);
                tvCuetomerNameTag.setText(mCustomerModel.getCustomer_name());
                //置空venue
                tvSelectCustomer.setText("");
                // Changing the customer clears the venue to an empty model with no id, so getdata
                // refuses to search until a venue for the new customer is picked.
                mVenueModel = new VenueModel();
            } else if (PopFlag == 3) {
                mCategoryModel = mCategoryModels.get(position);
                tvJobOrderStatus.setText(mCategoryModel.getDescription());
            }
        } else {
            Toast.makeText(this, "chose error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The page is advanced before the request so the query carries the new index; onLoadFailed
        // steps it back if the load fails.
        pageIndex = pageIndex + 1;
        getdata();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pageIndex = 0;
        getdata();
    }

    /**
     * Example: a failed request for page 2 sets pageIndex back to 1, so the next footer pull asks
     * for page 2 again. At page 0 it only closes the header indicator.
     */
    private void onLoadFailed() {
        if (pageIndex > 0) {
            pageIndex = pageIndex - 1;
            mPullToRefreshView.onFooterRefreshComplete();
        } else {
            mPullToRefreshView.onHeaderRefreshComplete();
        }
    }

    /**
     * An empty or null list shows the no-data toast and opens no popup, so an empty customer
     * response leaves the selection unchanged.
     */
    private void setCustomerModelList() {
        int size = mCustomerModelList == null ? 0 : mCustomerModelList.size();
        if (size < 1) {
            MyToast.showToast(getResources().getString(R.string.jms_no_data));
            return;
        }
        CusNamelist = new ArrayList();
        for (int a = 0; a < size; a++) {
            CusNamelist.add(mCustomerModelList.get(a).getCustomer_name());
        }

        showSpinnerPop();
    }

    /**
     * Same as setCustomerModelList but for venue names; it is reached only after a venue fetch,
     * since venues are not cached.
     */
    private void setVenueModelList() {
        int size = mVenueModelList == null ? 0 : mVenueModelList.size();
        if (size < 1) {
            MyToast.showToast(getResources().getString(R.string.jms_no_data));
            return;
        }
        CusNamelist = new ArrayList();
        for (int a = 0; a < size; a++) {
            CusNamelist.add(mVenueModelList.get(a).getVenue_name());
        }
        showSpinnerPop();
    }

    /**
     * Shows status descriptions; onSpinnerPopItemClick later takes the code from the same list
     * position.
     */
    private void setCategoryModelList() {
        int size = mCategoryModels == null ? 0 : mCategoryModels.size();
        if (size < 1) {
            MyToast.showToast(getResources().getString(R.string.jms_no_data));
            return;
        }
        CusNamelist = new ArrayList();
        for (int a = 0; a < size; a++) {
            CusNamelist.add(mCategoryModels.get(a).getDescription());
        }
        showSpinnerPop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == JobOrderDetailActivityForResult) {
            onHeaderRefresh(mPullToRefreshView);
        }

    }

    @Override
    public void getCallBack(int requestCode, String result) {
        try {
            JSONObject jo = new JSONObject(result);
            if (jo.has("status")) {
                // A non-200 status shows the server message, or the raw body when there is none.
                // Only the order-list request calls onLoadFailed, since the picker requests open
                // no refresh indicator.
                if (jo.getInt("status") != 200) {//非成功请求
                    Log.e("result", result);
                    if (jo.has("message")) {
                        MyToast.showToast(jo.getString("message"));
                    } else {
                        MyToast.showToast(result);
                    }
                    if (requestCode == GETCONFIRMJOBORDERLISTCODE) {
                        onLoadFailed();
                    }
                    return;
                }
            }

            switch (requestCode) {
                case GETCONFIRMJOBORDERLISTCODE:
                    try {
                        // Orders are read from data.order_list; a parse failure here is caught
                        // locally so the paging state is rolled back.
                        JSONObject jo_data = jo.getJSONObject("data");
                        String order_list_str = jo_data.get("order_list").toString();
                        mDatas = gson.fromJson(order_list_str, new TypeToken<List<OrderModel>>() {
                        }.getType());
                        setListView();
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyToast.showToast(result);
                        onLoadFailed();
                    }

                    break;

                case GetCustomerListCODE:
                    mCustomerModelList = gson.fromJson(jo.get("data").toString(), new TypeToken<List<CustomerModel>>() {
                    }.getType());
                    // Stores the list globally so later instances of this screen skip the customer
                    // request (see initView).
                    GlobalVariables.mCustomerModelList = mCustomerModelList;
                    setCustomerModelList();
                    break;

                case GetVenueListByOperatorIdCODE:
                    mVenueModelList = gson.fromJson(jo.get("data").toString(), new TypeToken<List<VenueModel>>() {
                    }.getType());
                    setVenueModelList();
                    break;
                case getJOB_ORDER_STATUSCOde:
                    mCategoryModels = gson.fromJson(jo.get("data").toString(), new TypeToken<List<CategoryModel>>() {
                    }.getType());
                    setCategoryModelList();
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
            MyToast.showToast(result);
            if (requestCode == GETCONFIRMJOBORDERLISTCODE) {
                onLoadFailed();
            }
        }
    }
}
