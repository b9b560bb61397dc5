/*
 * Builds a job order from a header form (customer, venue and a start and end date) and then
 * collects its detail lines in a swipeable list below it; the venue row is hidden when TCC_MODE is
 * 3. The customer and venue pickers fetch their lists through HttpUtils. They fill one shared name
 * list shown in a single spinner popup, and PopFlag tells the tap handler which model list the
 * tapped position indexes. Details are added or edited in child activities started for result, and
 * onActivityResult merges the returned detail into the adapter and then blocks further header
 * changes. A delete posts to the server, and the row is removed only after onSuccess sees a
 * non-error reply.
 */
package com.valvadex.hitcc.jms;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.jms.PlaceJobAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.job.util.MyDatePickerDialog;
import com.valvadex.hitcc.model.CustomerModel;
import com.valvadex.hitcc.model.OrderDetailModel;
import com.valvadex.hitcc.model.OrderModel;
import com.valvadex.hitcc.model.VenueModel;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.DateUtils;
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

public class PlaceJobOrderActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, SpinerPopWindow.OnSpinnerPopItemClickListener, GetCallBack, HttpUtils.HttpCallBack {
    private final static int GETATTENDANCELISTNOLISTCODE = 1;
    /**
     * Codes handed to HttpUtils; the reply callback gets the same code back and switches on it to
     * decide how to parse the JSON data.
     */
    private final static int GetCustomerListCODE = 2;
    private final static int GetVenueListByOperatorIdCODE = 3;
    private final static int DeleteOrderDetailCODE = 4;
    /**
     * Request code for PlaceJobItemDetailActivity; onActivityResult treats its result as an edit
     * of an existing row.
     */
    private final static int UpdateOrderDetailCODE = 5;
    /**
     * Request code for AddDetailActivity; its result appends a new detail row.
     */
    private final static int ADDETAILCODE = 1;
    /**
     * Seeded from GlobalVariables in initView, so a cached list skips the network. When it is
     * fetched, the cache is overwritten with the new list.
     */
    private List<CustomerModel> mCustomerModelList;
    /**
     * Refetched every time the venue row is tapped, for the customer chosen at that moment; its
     * order matches CusNamelist while the venue popup is open.
     */
    private List<VenueModel> mVenueModelList;
    private SwipeMenuListView listView;
    private PlaceJobAdapter mAdapter;
    private PullToRefreshView mPullToRefreshView;
    private RelativeLayout startDate, endDate;
    private TextView startDateText, endDateText;
    private static final int pageSize = 10;
    private MyDatePickerDialog dialog = null;
    private TextView tvSelectVenue, tvSelectCustomer;
    private Calendar c = null;
    private SpinerPopWindow mSpinerPopWindow;
    /**
     * Names shown in the popup, rebuilt from the customer or venue list in the same order, so a
     * popup position can index straight back into that model list.
     */
    private List<String> CusNamelist;
    private Button btnAddDetail;
    /**
     * Set before the fetch starts, so that showSpinnerPop anchors under the right text and
     * onSpinnerPopItemClick reads the right list.
     */
    private int PopFlag;// 2代表客户，1代表场地
    private CustomerModel mCustomerModel;
    private VenueModel mVenueModel;
    /**
     * Order under construction: the pickers write customer, venue and dates into it, both child
     * activities receive it whole, and it gets a job_order_id once the first detail is saved.
     */
    private OrderModel mJobOrderModel;
    private LinearLayout date;
    private View headView;
    private Gson gson;
    /**
     * Kept between posting the delete and its reply, so onSuccess removes the same row the server
     * was asked to delete.
     */
    private OrderDetailModel deleteOrderDetailModel;
    /**
     * Initial date for the picker; the month is zero-based, as Calendar and DatePickerDialog use
     * it.
     */
    int v_day;
    int v_month;
    int v_year;
    /**
     * Changed by the refresh listeners, though initView disables both pull directions.
     */
    private int pageIndex = 0;
    private boolean isCanChose = true;// 添加detail之前是允许选择customer,expertise,time，但是当点击add detail之后，就不允许在选择了

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pull_refresh_swipemenulistview);
        // TCC_MODE 3 selects the manpower variant: its own title here, a hidden venue row, and
        // separate customer and job_mp endpoints further down.
        if (GlobalVariables.TCC_MODE == 3) {
            setTitle(R.string.place_job_order_mp);
        } else {
            setTitle(R.string.place_job_order);
        }
        initView();
    }


    /**
     * Every form control lives in one inflated header view that is added to the list. The list
     * therefore counts the header as position 0, and detail rows start at 1.
     */
    private void initView() {
        listView = (SwipeMenuListView) findViewById(R.id.listview);
        listView.setBackgroundColor(Color.WHITE);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefreshview);
        headView = View.inflate(this, R.layout.item_place_job_header, null);
        tvSelectCustomer = (TextView) headView.findViewById(R.id.tv_select_customer);
        tvSelectVenue = (TextView) headView.findViewById(R.id.tv_select_venue);
        date = (LinearLayout) headView.findViewById(R.id.date);
        startDate = (RelativeLayout) headView.findViewById(R.id.start_date);
        startDateText = (TextView) headView.findViewById(R.id.start_date_text);
        endDate = (RelativeLayout) headView.findViewById(R.id.end_date);
        endDateText = (TextView) headView.findViewById(R.id.end_date_text);
        btnAddDetail = (Button) headView.findViewById(R.id.btn_add_detail);
        // The header is added before setAdapter, which older Android ListView versions require.
        listView.addHeaderView(headView);
        headView.findViewById(R.id.re_select_venue).setOnClickListener(this);
        headView.findViewById(R.id.re_select_customer).setOnClickListener(this);
        startDate.setOnClickListener(this);
        endDate.setOnClickListener(this);
        btnAddDetail.setOnClickListener(this);
        mAdapter = new PlaceJobAdapter(this);
        listView.setAdapter(mAdapter);
        // Starts empty; the pickers and the results from the child activities fill it field by
        // field.
        mJobOrderModel = new OrderModel();
        // 禁用下拉刷新
        mPullToRefreshView.setEnablePullTorefresh(false);
        // 禁用底部加载更多
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        // 设置上拉刷新监听
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // 设置下拉加载监听
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        if (GlobalVariables.TCC_MODE == 3) {
            headView.findViewById(R.id.re_select_venue).setVisibility(View.GONE);
            headView.findViewById(R.id.line_select_venue).setVisibility(View.GONE);
        } else {
            headView.findViewById(R.id.re_select_venue).setVisibility(View.VISIBLE);
            headView.findViewById(R.id.line_select_venue).setVisibility(View.VISIBLE);
        }
        gson = new Gson();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderDetailModel mOrderDetailModel = (OrderDetailModel) listView.getItemAtPosition(position);
                // A tap on the header returns null because it was added without data, so only
                // detail rows open the edit screen.
                if (mOrderDetailModel == null) {
                    return;
                }
                // Sends the tapped detail together with its enclosing order; the edited detail
                // comes back under UpdateOrderDetailCODE.
                startActivityForResult(new Intent(PlaceJobOrderActivity.this, PlaceJobItemDetailActivity.class).putExtra("OrderDetailModel", mOrderDetailModel).putExtra("OrderModel", mJobOrderModel), UpdateOrderDetailCODE);
            }
        });
        mCustomerModelList = GlobalVariables.mCustomerModelList;
        setSwipeMenu();
    }


    /**
     * 获取CustomerModel data
     */
    private void getCustomerData() {

        // A non-empty cached list goes straight to the popup. Otherwise a request is sent, and
        // getCallBack handles GetCustomerListCODE by caching the list and showing the popup.
        if (mCustomerModelList != null && mCustomerModelList.size() > 0) {
            setCustomerModelList();
        } else {
            // Manpower mode sends only company_code; the other mode also filters by the logged-in
            // operator.
            if (GlobalVariables.TCC_MODE == 3) {
                HashMap<String, String> map = new HashMap<>();
                map.put("company_code", "0");
                HttpUtils.doGet(this, getResources().getString(R.string.loading), "http://orders.example:8087/HiTCC_WebApi/api/customer/GetManpowerCustomerList", map, GetCustomerListCODE,
                        this);
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("operator_id", GlobalVariables.LOGIN_USER_ID);
                map.put("company_code", "0");
                HttpUtils.doGet(this, getResources().getString(R.string.loading), "http://orders.example:8087/HiTCC_WebApi/api/customer/GetCustomerListByOperatorId?", map, GetCustomerListCODE, this);
            }
        }
    }

    /**
     * 获取场地data
     */
    private void getVenueData() {


        // Venues are requested per customer, so without a chosen customer id no request is made
        // and the user is told to pick one first.
        if (mCustomerModel == null || mCustomerModel.getCustomer_id() == null || "".equals(mCustomerModel.getCustomer_id())) {
            MyToast.showToast(getResources().getString(R.string.please_choose_customer_name_first));
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("operator_id", GlobalVariables.LOGIN_USER_ID);
        map.put("company_code", "0");
        map.put("customer_id", mCustomerModel.getCustomer_id());
        HttpUtils.doGet(this, getResources().getString(R.string.loading), "http://orders.example:8087/HiTCC_WebApi/api/customer/GetVenueListByOperatorId?", map, GetVenueListByOperatorIdCODE, this);
    }

    /**
     * 初始化左滑菜单
     */
    private void setSwipeMenu() {
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(R.color.red);
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set item title
                deleteItem.setTitle("Delete");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            // The menu has a single item, so index 0 is always Delete.
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:// 删除
                        // getChildCount counts the views now on screen, the header included, so a
                        // delete goes ahead only when more than two child views are present.
                        // Otherwise the toast refuses it.
                        if (listView.getChildCount() > 2) {
                            // getItemAtPosition counts the header as position 0, so the detail is
                            // looked up one place further on.
                            deleteOrderDetailModel = (OrderDetailModel) listView.getItemAtPosition(position + 1);
                            DeleteOrderDetail(deleteOrderDetailModel.getOrder_details_id());
                        } else {
                            Toast.makeText(getApplicationContext(), "Only one data,can't be deleted", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                return false;
            }
        });

        // set SwipeListener
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
    }

    /**
     * Picks the job_mp or job endpoint by mode and sends the id only in the query string, with no
     * body. The reply reaches onSuccess under DeleteOrderDetailCODE.
     */
    private void DeleteOrderDetail(String detailId) {
        String url;
        if (GlobalVariables.TCC_MODE == 3) {
            url = "http://orders.example:8087/HiTCC_WebApi/api/job_mp/DeleteOrderDetail";
        } else {
            url = "http://orders.example:8087/HiTCC_WebApi/api/job/DeleteOrderDetail";
        }
        HttpUtils.doPost(this, getResources().getString(R.string.loading), url + "?order_detail_id=" + detailId, null, DeleteOrderDetailCODE, this);
    }

    @Override
    public void onClick(View v) {
        // Once isCanChose is false, every header control except the add-detail button only shows a
        // hint toast.
        switch (v.getId()) {
            case R.id.re_select_customer:// 选择客户
                if (!isCanChose) {
                    MyToast.showToast(getResources().getString(R.string.please_directly_click_the_add_detail_button));
                    break;
                }
                PopFlag = 2;
                getCustomerData();
                break;
            case R.id.re_select_venue:// 选择场地
                if (!isCanChose) {
                    MyToast.showToast(getResources().getString(R.string.please_directly_click_the_add_detail_button));
                    break;
                }
                PopFlag = 1;
                getVenueData();
                break;
            case R.id.start_date:// 开始时间
                if (!isCanChose) {
                    MyToast.showToast(getResources().getString(R.string.please_directly_click_the_add_detail_button));
                    break;
                }
                c = Calendar.getInstance();
                // An empty field opens the picker on today. Otherwise the picker opens on the date
                // already shown.
                if (IsNullUtils.isNull(startDateText.getText().toString())) {
                    v_year = c.get(Calendar.YEAR);
                    v_month = c.get(Calendar.MONTH);
                    v_day = c.get(Calendar.DAY_OF_MONTH);
                } else {
                    // The text was written by onDateSet as day/month/year, so the split gives day,
                    // month and year in that order. The month is stored one-based, so 1 is
                    // subtracted for the picker: 3 becomes 2.
                    String[] dateArr = startDateText.getText().toString().split("/");
                    v_year = Integer.valueOf(dateArr[2]);
                    v_month = Integer.valueOf(dateArr[1]) - 1;
                    v_day = Integer.valueOf(dateArr[0]);
                }
                dialog = new MyDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Only the day is zero-padded; the month is written as 1 to 12 without
                        // padding, which the parse above accepts either way.
                        if (dayOfMonth < 10) {
                            startDateText.setText("0" + dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        } else {
                            startDateText.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        }

                        startDateText.setTextColor(Color.BLACK);
                        // The model gets the form returned by StringUtil.changeDateStr rather than
                        // the displayed text, and startDetailActivity validates that model field.
                        mJobOrderModel.setReq_start_date(StringUtil.changeDateStr(startDateText.getText().toString().trim()));

                    }
                }, v_year, v_month, v_day);
                // FLAG_ALT_FOCUSABLE_IM keeps the picker's window from bringing up the soft
                // keyboard.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.show();
                break;
            case R.id.end_date:// 结束时间
                if (!isCanChose) {
                    MyToast.showToast(getResources().getString(R.string.please_directly_click_the_add_detail_button));
                    break;
                }
                c = Calendar.getInstance();
                // Same steps as the start date, except that the result goes to endDateText and
                // req_end_date.
                if (IsNullUtils.isNull(endDateText.getText().toString())) {
                    v_year = c.get(Calendar.YEAR);
                    v_month = c.get(Calendar.MONTH);
                    v_day = c.get(Calendar.DAY_OF_MONTH);
                } else {
                    String[] dateArr = endDateText.getText().toString().split("/");
                    v_year = Integer.valueOf(dateArr[2]);
                    v_month = Integer.valueOf(dateArr[1]) - 1;
                    v_day = Integer.valueOf(dateArr[0]);
                }
                dialog = new MyDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (dayOfMonth < 10) {
                            endDateText.setText("0" + dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        } else {
                            endDateText.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        }

                        endDateText.setTextColor(Color.BLACK);
                        mJobOrderModel.setReq_end_date(StringUtil.changeDateStr(endDateText.getText().toString().trim()));

                    }
                }, v_year, v_month, v_day);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.show();
                break;
            case R.id.btn_add_detail:// 添加子项
                startDetailActivity();

                break;
        }
    }

    /**
     * 点击添加detail
     */
    private void startDetailActivity() {
        // The checks run in order: customer, then venue (skipped in mode 3), then both dates, then
        // their order. The first failure shows its toast and stops, so AddDetailActivity opens
        // only with a complete header.
        if (mCustomerModel == null || mCustomerModel.getCustomer_id() == null || "".equals(mCustomerModel.getCustomer_id())) {
            MyToast.showToast(getResources().getString(R.string.please_choose_customer_name_first));
            return;
        }
        if (GlobalVariables.TCC_MODE != 3) {
            if (mVenueModel == null || mVenueModel.getVenue_id() == null || "".equals(mVenueModel.getVenue_id())) {
                MyToast.showToast(getResources().getString(R.string.please_chose_venue));
                return;
            }
        }

        if (mJobOrderModel.getReq_start_date() == null || "".equals(mJobOrderModel.getReq_start_date())) {
            MyToast.showToast(getResources().getString(R.string.starttime_notempty));
            return;
        }
        if (mJobOrderModel.getReq_end_date() == null || "".equals(mJobOrderModel.getReq_end_date())) {
            MyToast.showToast(getResources().getString(R.string.endtime_notempty));
            return;
        }

        // Rejects the pair whenever DateUtils.isDateOneBigger(start, end) returns true, comparing
        // the converted model strings.
        if (DateUtils.isDateOneBigger(mJobOrderModel.getReq_start_date(), mJobOrderModel.getReq_end_date())) {
            MyToast.showToast(getResources().getString(R.string.time_is_bigger));
            return;
        }
        Intent intent = new Intent(this, AddDetailActivity.class);
        intent.putExtra("mJobOrderModel", mJobOrderModel);
        startActivityForResult(intent, ADDETAILCODE);
    }

    // 显示客户/场地
    private void showSpinnerPop() {
        /** 格局化弹出窗口 **/
        if (mSpinerPopWindow != null && mSpinerPopWindow.isShowing()) {
            mSpinerPopWindow.dismiss();
        }
        mSpinerPopWindow = new SpinerPopWindow(this, CusNamelist);
        mSpinerPopWindow.setOnItemSelectListener(this);
        mSpinerPopWindow.showAsDropDown(PopFlag == 2 ? tvSelectCustomer : tvSelectVenue);

    }

    /**
     * 选择客户、场地监听
     */
    @Override
    public void onSpinnerPopItemClick(int position) {

        // The position indexes the model list that PopFlag selects. This works because CusNamelist
        // was built from that same list in the same order.
        if (CusNamelist != null && CusNamelist.size() > 0) {
            if (PopFlag == 2) {
                mCustomerModel = mCustomerModelList.get(position);
                tvSelectCustomer.setText(mCustomerModel.getCustomer_name());
                mJobOrderModel.setCustomer_id(mCustomerModel.getCustomer_id());
                mJobOrderModel.setCustomer_name(mCustomerModel.getCustomer_name());
                // 设置customer后，手动清空已选的venue
                tvSelectVenue.setText("");
                // An empty VenueModel has no venue id, so startDetailActivity asks for a venue
                // again after the customer changes.
                mVenueModel = new VenueModel();
            } else {
                mVenueModel = mVenueModelList.get(position);
                tvSelectVenue.setText(CusNamelist.get(position));
                mJobOrderModel.setCustomer_venue_id(mVenueModel.getVenue_id());
                mJobOrderModel.setVenue_name(mVenueModel.getVenue_name());
            }
        } else {
            Toast.makeText(this, "chose error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pageIndex = 0;
        getdata();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        pageIndex++;
        getdata();
    }

    private void getdata() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case ADDETAILCODE:// 新增detail
                // A new detail comes back with the job_order_id assigned to the order. It is
                // stored on mJobOrderModel, so later child screens receive the order with its id.
                if (data.hasExtra("mOrderDetailModel")) {
                    MyToast.showToastLong(this, getResources().getString(R.string.creat_job_success));
                    OrderDetailModel mOrderDetailModel = (OrderDetailModel) data.getSerializableExtra("mOrderDetailModel");
                    String job_order_id = data.getStringExtra("job_order_id");
                    mJobOrderModel.setJob_order_id(job_order_id);
                    mAdapter.addObjects(mOrderDetailModel);
                    // After the first saved detail the header is frozen, so every detail shares
                    // the same customer, venue and dates.
                    isCanChose = false;
                }

                break;
            case UpdateOrderDetailCODE:// update detail
                if (data.hasExtra("mOrderDetailModel")) {
                    MyToast.showToastLong(this, getResources().getString(R.string.update_job_success));
                    OrderDetailModel mOrderDetailModel = (OrderDetailModel) data.getSerializableExtra("mOrderDetailModel");
                    // The adapter's updateObjects receives the edited detail returned by the child
                    // screen.
                    mAdapter.updateObjects(mOrderDetailModel);
                    isCanChose = false;
                }
                break;
        }
    }


    // 将dp转化为px
    private int dp2px(int dp) {
        // Scales by screen density and truncates; for example, 90 dp at density 2.0 gives 180 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * A null list and an empty list are treated alike: a no-data toast and no popup.
     */
    private void setCustomerModelList() {
        int length;
        if (mCustomerModelList == null) {
            length = 0;
        } else {
            length = mCustomerModelList.size();
        }
        if (length < 1) {
            MyToast.showToast(getResources().getString(R.string.jms_no_data));
            return;
        }
        CusNamelist = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            CusNamelist.add(mCustomerModelList.get(i).getCustomer_name());
        }
        showSpinnerPop();
    }

    /**
     * Mirrors setCustomerModelList, but uses venue names.
     */
    private void setVenueModelList() {
        int length;
        if (mVenueModelList == null) {
            length = 0;
        } else {
            length = mVenueModelList.size();
        }
        if (length < 1) {
            MyToast.showToast(getResources().getString(R.string.jms_no_data));
            return;
        }
        CusNamelist = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            CusNamelist.add(mVenueModelList.get(i).getVenue_name());
        }
        showSpinnerPop();
    }

    /**
     * A reply with a status other than 200 shows its message, or the raw body, and stops. A reply
     * without any status field is treated as success. Errors in parsing or JSON are only printed,
     * so the user then sees nothing.
     */
    @Override
    public void getCallBack(int code, String result) {
        try {
            JSONObject jsonO = new JSONObject(result);
            if (jsonO.has("status") && jsonO.getInt("status") != 200) {
                Log.e("result", result);
                if (jsonO.has("message")) {
                    MyToast.showToast(jsonO.getString("message"));
                } else {
                    MyToast.showToast(result);
                }
                return;
            }
            switch (code) {
                case GetCustomerListCODE:// 获取customer list
                    // The data array is parsed through a TypeToken because a generic List type is
                    // erased at runtime.
                    mCustomerModelList = gson.fromJson(jsonO.get("data").toString(), new TypeToken<List<CustomerModel>>() {
                    }.getType());
                    // Writing the list back to GlobalVariables lets later visits to this screen
                    // skip the customer request.
                    GlobalVariables.mCustomerModelList = mCustomerModelList;
                    setCustomerModelList();
                    break;
                case GetVenueListByOperatorIdCODE:// 获取Venue list
                    // Parsed the same way as the customer list, but not cached, since the venues
                    // depend on the chosen customer.
                    mVenueModelList = gson.fromJson(jsonO.get("data").toString(), new TypeToken<List<VenueModel>>() {
                    }.getType());
                    setVenueModelList();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same status gate as getCallBack. Only DeleteOrderDetailCODE is acted on; other
     * codes fall through to default.
     */
    @Override
    public void onSuccess(int code, String result) {
        try {
            JSONObject jsonO = new JSONObject(result);
            if (jsonO.has("status") && jsonO.getInt("status") != 200) {
                Log.e("result", result);
                if (jsonO.has("message")) {
                    MyToast.showToast(jsonO.getString("message"));
                } else {
                    MyToast.showToast(result);
                }
                return;
            }

            switch (code) {
                case DeleteOrderDetailCODE:// 删除detail回调,仅仅只是将detail从list中删除
                    if (jsonO.has("message")) {
                        MyToast.showToast(jsonO.getString("message"));
                    }
                    // The row is removed locally only after the server reply passes the status
                    // check.
                    mAdapter.deleteObjects(deleteOrderDetailModel);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int code, int statusCode, String result) {
        // The failure body is shown to the user as it arrives.
        MyToast.showToast(result);
    }

}
