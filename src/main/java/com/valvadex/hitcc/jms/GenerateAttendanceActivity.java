/*
 * Screen that lets the user pick a customer and, unless GlobalVariables.TCC_MODE is 3, a venue and
 * a date range, then loads pending attendance rows page by page and posts the checked rows to
 * create an attendance list. Clicks in onClick start three kinds of GET request and one POST, each
 * tagged with a request code. getCallBack and postCallback parse the JSON replies and use that
 * code to route each reply to the method that fills the spinner popup or the list. A customer must
 * be chosen before venues can be loaded or rows searched. pageIndex is shared by the refresh
 * listeners, getdata and onPendingListFailed.
 */
package com.valvadex.hitcc.jms;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
import com.valvadex.hitcc.adapter.jms.GenerateAttendanceAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.util.MyDatePickerDialog;
import com.valvadex.hitcc.model.AttendanceModel;
import com.valvadex.hitcc.model.CustomerModel;
import com.valvadex.hitcc.model.VenueModel;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.DialogHelp;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Content:生成考勤表
 */

public class GenerateAttendanceActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener
        , SpinerPopWindow.OnSpinnerPopItemClickListener, GetCallBack, InterfaceJSONPost {
    /**
     * Request codes handed to HttpUtils and passed back to the callbacks to tell replies apart;
     * the first three arrive in getCallBack, CreateAttendanceListNoCode arrives in postCallback.
     */
    private static final int GetPendingAttendanceListCODE = 0x01;
    private static final int GetCustomerListCODE = 0x02;
    private static final int GetVenueListByOperatorIdCODE = 0x03;
    private static final int CreateAttendanceListNoCode = 0x04;
    /**
     * Rows asked for per page as page_size; setListView also compares the received count with it
     * to decide whether loading more stays enabled.
     */
    private static final int pageSize = 10;

    private ListView listView;
    private PullToRefreshView mPullToRefreshView;
    private GenerateAttendanceAdapter mAdapter;
    /**
     * Holds only the most recently parsed page from getCallBack, not every loaded row; the adapter
     * keeps the accumulated rows across pages.
     */
    private List<AttendanceModel> mDatas;
    private Gson gson;
    /**
     * Zero-based page sent as page_index: onHeaderRefresh resets it to 0, onFooterRefresh raises
     * it before the request, and onPendingListFailed lowers it again when that page fails.
     */
    private int pageIndex = 0;
    private MyDatePickerDialog dialog = null;
    private Calendar c = null;
    private Dialog mDialog;

    private RelativeLayout startDate;
    private View headView;
    private RelativeLayout endDate;
    private TextView startDateText;
    private TextView endDateText;
    private LinearLayout date;
    private TextView tvCuetomerNameTag;
    private TextView tvSelectCustomer;
    private Button btnSearch;
    private CheckBox cbChose;
    private Button btnGenerate;

    private SpinerPopWindow mSpinerPopWindow;
    private CustomerModel mCustomerModel;
    /**
     * Names shown in the spinner popup, shared by the customer and venue popups and rebuilt each
     * time, so position i always matches item i of whichever model list built it.
     */
    private List<String> CusNamelist;
    private List<CustomerModel> mCustomerModelList;
    private List<VenueModel> mVenueModelList;
    private VenueModel mVenueModel;
    /**
     * 1 means the popup lists customers and 2 means venues; it is set in onClick before the fetch
     * because the popup opens later from a callback and needs it to pick its anchor and model
     * list.
     */
    private int PopFlag;
    /**
     * Start values for the date picker; v_month is zero-based, as Calendar and DatePicker use it.
     */
    int v_year;
    int v_month;
    int v_day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pull_refresh_listview);
        setTitle(R.string.generate_attendance_list);
        initView();
    }


    /**
     * Builds the filter header and list, wires the click listeners, and sets defaults: start date
     * today, end date a week later, and the customer list taken from the global cache so
     * getCustomerData can skip the network.
     */
    private void initView() {
        listView = (ListView) findViewById(R.id.listview);
        listView.setBackgroundColor(Color.WHITE);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefreshview);

        headView = View.inflate(GenerateAttendanceActivity.this, R.layout.item_generate_header, null);

        tvCuetomerNameTag = (TextView) headView.findViewById(R.id.tv_york_hotel);
        tvSelectCustomer = (TextView) headView.findViewById(R.id.tv_select_customer);

        date = (LinearLayout) headView.findViewById(R.id.date);
        startDate = (RelativeLayout) headView.findViewById(R.id.start_date);
        startDateText = (TextView) headView.findViewById(R.id.start_date_text);
        endDate = (RelativeLayout) headView.findViewById(R.id.end_date);
        endDateText = (TextView) headView.findViewById(R.id.end_date_text);

        btnSearch = (Button) headView.findViewById(R.id.btn_search);
        cbChose = (CheckBox) headView.findViewById(R.id.cb_chose);
        btnGenerate = (Button) headView.findViewById(R.id.btn_generate);
        // The filter controls live in a list header, so they scroll with the rows; it is added
        // before setAdapter, which older Android versions require for header views.
        listView.addHeaderView(headView);

        headView.findViewById(R.id.re_york_hotel).setOnClickListener(this);
        headView.findViewById(R.id.re_select_customer).setOnClickListener(this);
        headView.findViewById(R.id.re_send_notify).setOnClickListener(this);
        startDate.setOnClickListener(this);
        endDate.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnGenerate.setOnClickListener(this);

        mDatas = new ArrayList<>();
        mAdapter = new GenerateAttendanceAdapter(GenerateAttendanceActivity.this, mDatas);
        listView.setAdapter(mAdapter);

        // In mode 3 the venue row is hidden, matching getdata, which only asks for and sends
        // venue_id when the mode is not 3.
        if (GlobalVariables.TCC_MODE == 3) {
            headView.findViewById(R.id.re_select_customer).setVisibility(View.GONE);
            headView.findViewById(R.id.line_select_venue).setVisibility(View.GONE);
        } else {
            headView.findViewById(R.id.re_select_customer).setVisibility(View.VISIBLE);
            headView.findViewById(R.id.line_select_venue).setVisibility(View.VISIBLE);
        }

        // Both pull gestures start off; setListView enables pull-to-refresh after a page-0 load
        // and turns load-more on or off by page size.
        mPullToRefreshView.setEnablePullTorefresh(false);
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);

        gson = new Gson();
        startDateText.setText(StringUtil.getNowTime());
        endDateText.setText(StringUtil.getAfterWeek());
        // Shares the global list object; getCallBack writes a freshly fetched customer list back
        // to the same global.
        mCustomerModelList = GlobalVariables.mCustomerModelList;
    }

    /**
     * Checks that a customer is chosen and, outside mode 3, a venue, returning with a toast and no
     * request if either is missing. It then adds dates and paging and sends a GET whose reply
     * reaches getCallBack under GetPendingAttendanceListCODE.
     */
    private void getdata() {
        if (mCustomerModel == null || mCustomerModel.getCustomer_id() == null || "".equals(mCustomerModel.getCustomer_id())) {
            MyToast.showToast(getResources().getString(R.string.please_choose_customer_name_first));
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("customer_id", mCustomerModel.getCustomer_id());
            if (GlobalVariables.TCC_MODE != 3) {
                if (mVenueModel == null || mVenueModel.getVenue_id() == null || "".equals(mVenueModel.getVenue_id())) {
                    MyToast.showToast(getResources().getString(R.string.please_chose_venue));
                    return;
                } else {
                    map.put("venue_id", mVenueModel.getVenue_id());
                }
            }
            // The shown text is day/month/year as the pickers write it; changeDateStr converts it,
            // and an empty result falls back to today or a week later.
            String start_date = StringUtil.changeDateStr(startDateText.getText().toString().trim());
            map.put("start_date", "".equals(start_date) ? StringUtil.getNowTime() : start_date);
            String end_date = StringUtil.changeDateStr(endDateText.getText().toString().trim());
            map.put("end_date", "".equals(end_date) ? StringUtil.getAfterWeek() : end_date);
            map.put("page_index", pageIndex + "");
            map.put("page_size", pageSize + "");
            String urlStr;
            // Mode 3 uses the attendance_mp endpoint; other modes use the attendance endpoint with
            // a venue.
            if (GlobalVariables.TCC_MODE == 3) {
                urlStr = "http://api.example:8087/HiTCC_WebApi/api/attendance_mp/GetPendingAttendanceList?";
            } else {
                urlStr = "http://api.example:8087/HiTCC_WebApi/api/attendance/GetPendingAttendanceList";
            }
            HttpUtils.doGet(GenerateAttendanceActivity.this, getResources().getString(R.string.loading), urlStr, map, GetPendingAttendanceListCODE, this);
        }
    }


    /**
     * Fewer rows than pageSize means this was the last page, so load-more is disabled: with
     * pageSize 10, a page of 7 turns it off and a page of 10 leaves it on. An empty page shows a
     * toast but still goes on, so a page-0 search clears old results.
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
        // Page 0 gets a new adapter, so rows from an earlier search are dropped and the header
        // refresh indicator is closed; later pages are appended and close the footer indicator.
        if (pageIndex == 0) {
            mAdapter = new GenerateAttendanceAdapter(GenerateAttendanceActivity.this, mDatas);
            listView.setAdapter(mAdapter);
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.setEnablePullTorefresh(true);
        } else {
            mAdapter.addObjects(mDatas);
            mPullToRefreshView.onFooterRefreshComplete();
        }
    }

    /**
     * Routes header clicks: search, generate, the two popup pickers and the two date pickers.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_send_notify:
                // Tapping anywhere on the notify row toggles the checkbox, whose state becomes
                // send_notification in CreateAttendanceListNo.
                cbChose.performClick();
                break;
            case R.id.btn_search:

                // Search reuses header refresh so the query always restarts at page 0.
                onHeaderRefresh(mPullToRefreshView);
                break;

            case R.id.btn_generate:
                CreateAttendanceListNo();
                break;

            case R.id.re_york_hotel:
                // The popup opens either at once from the cache or later from getCallBack, so
                // PopFlag must be set before the fetch.
                PopFlag = 1;
                getCustomerData();
                break;

            case R.id.re_select_customer:
                // This row picks the venue; getVenueData refuses until a customer is chosen.
                PopFlag = 2;
                getVenueData();

                break;

            case R.id.start_date:
                // The picker starts at the date already shown, or today if the text is empty. The
                // text splits on "/" as day, month, year, so a day part of 05 and month part of 03
                // give v_day 5 and v_month 2, since Calendar months start at 0.
                c = Calendar.getInstance();
                if (IsNullUtils.isNull(startDateText.getText().toString())) {
                    v_year = c.get(Calendar.YEAR);
                    v_month = c.get(Calendar.MONTH);
                    v_day = c.get(Calendar.DAY_OF_MONTH);
                } else {
                    String[] split = startDateText.getText().toString().split("/");
                    v_year = Integer.valueOf(split[2]);
                    v_month = Integer.valueOf(split[1]) - 1;
                    v_day = Integer.valueOf(split[0]);
                }
                dialog = new MyDatePickerDialog(this,
                        3, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Adds 1 to the zero-based month and zero-pads day and month, so the text
                        // stays in the two-digit day/month/year form that the split above and
                        // changeDateStr read back; day 5 with monthOfYear 2 becomes "05/03/"
                        // followed by the year.
                        int month = monthOfYear + 1;
                        String s_month;
                        if (month < 10) {
                            s_month = "0" + month;
                        } else {
                            s_month = month + "";
                        }
                        if (dayOfMonth < 10) {
                            startDateText.setText(0 + "" + dayOfMonth + "/" + s_month + "/" + year);
                        } else {
                            startDateText.setText(dayOfMonth + "/" + s_month + "/" + year);
                        }
                        startDateText.setTextColor(Color.BLACK);
                    }
                }, v_year, v_month, v_day);
                // FLAG_ALT_FOCUSABLE_IM keeps the dialog window from interacting with the soft
                // keyboard while the picker is shown.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.show();
                break;
            case R.id.end_date:
                // Same seeding and formatting as the start date, writing to the end date text
                // instead.
                c = Calendar.getInstance();
                if (IsNullUtils.isNull(endDateText.getText().toString())) {
                    v_year = c.get(Calendar.YEAR);
                    v_month = c.get(Calendar.MONTH);
                    v_day = c.get(Calendar.DAY_OF_MONTH);
                } else {
                    String[] split = endDateText.getText().toString().split("/");
                    v_year = Integer.valueOf(split[2]);
                    v_month = Integer.valueOf(split[1]) - 1;
                    v_day = Integer.valueOf(split[0]);
                }
                dialog = new MyDatePickerDialog(this,
                        3, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        int month = monthOfYear + 1;
                        String s_month;
                        if (month < 10) {
                            s_month = "0" + month;
                        } else {
                            s_month = month + "";
                        }
                        if (dayOfMonth < 10) {
                            endDateText.setText(0 + "" + dayOfMonth + "/" + s_month + "/" + year);
                        } else {
                            endDateText.setText(dayOfMonth + "/" + s_month + "/" + year);
                        }
                        endDateText.setTextColor(Color.BLACK);
                    }
                }, v_year, v_month, v_day);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.show();
                break;
        }
    }

    /**
     * 生成考勤表
     */
    private void CreateAttendanceListNo() {
        // Reads rows from the adapter rather than mDatas because the adapter holds every loaded
        // page. Only rows whose isCheck is "1" are sent; if no rows are loaded or none is checked,
        // it shows a toast and sends nothing.
        try {
            List<AttendanceModel> datas = mAdapter.getObjects();
            List<AttendanceModel> generateList = new ArrayList<>();
            int size = datas == null ? 0 : datas.size();
            if (size < 1) {
                MyToast.showToast(getResources().getString(R.string.jms_no_data));
                return;
            }
            for (int i = 0; i < size; i++) {
                AttendanceModel attendanceModel = datas.get(i);
                if ("1".equals(attendanceModel.getIsCheck())) {
                    generateList.add(attendanceModel);
                }
            }
            if (generateList.size() < 1) {
                MyToast.showToast(getResources().getString(R.string.jms_no_data));
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Gson output is wrapped in a JSONArray so attendance_list nests as a JSON array and
            // not as an escaped string.
            jsonObject.put("attendance_list", new JSONArray(gson.toJson(generateList)));
            // Checkbox state is sent as "1" or "0".
            jsonObject.put("send_notification", cbChose.isChecked() ? "1" : "0");

            String urlStr;
            if (GlobalVariables.TCC_MODE == 3) {
                urlStr = "http://api.example:8087/HiTCC_WebApi/api/attendance_mp/CreateAttendanceListNo";
            } else {
                urlStr = "http://api.example:8087/HiTCC_WebApi/api/attendance/CreateAttendanceListNo";
            }
            // The reply arrives in postCallback under CreateAttendanceListNoCode.
            HttpUtils.doPostJson(GenerateAttendanceActivity.this, getResources().getString(R.string.loading), urlStr
                    , jsonObject.toString(), CreateAttendanceListNoCode, this);
        } catch (Exception e) {
            // A JSON building error is only printed, and no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * 获取客户名称数据
     */
    private void getCustomerData() {
        // A non-empty cached list opens the popup at once; otherwise the list is fetched, and
        // getCallBack caches it globally and opens the popup. Mode 3 asks for its list without an
        // operator_id.
        if (mCustomerModelList != null && mCustomerModelList.size() > 0) {
            setCustomerModelList();
        } else {
            if (GlobalVariables.TCC_MODE == 3) {
                HashMap<String, String> map = new HashMap<>();
                map.put("company_code", "0");
                HttpUtils.doGet(GenerateAttendanceActivity.this, getResources().getString(R.string.loading),
                        "http://api.example:8087/HiTCC_WebApi/api/customer/GetManpowerCustomerList", map, GetCustomerListCODE, this);
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("operator_id", GlobalVariables.LOGIN_USER_ID);
                map.put("company_code", "0");
                HttpUtils.doGet(this, getResources().getString(R.string.loading),
                        "http://api.example:8087/HiTCC_WebApi/api/customer/GetCustomerListByOperatorId?", map, GetCustomerListCODE, this);
            }
        }

    }

    private void getVenueData() {
        // Venues depend on the chosen customer, so they are fetched on every tap instead of
        // cached, and only after a customer is chosen.
        if (mCustomerModel == null || mCustomerModel.getCustomer_id() == null || "".equals(mCustomerModel.getCustomer_id())) {
            MyToast.showToast(getResources().getString(R.string.please_choose_customer_name_first));
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("operator_id", GlobalVariables.LOGIN_USER_ID);
            map.put("company_code", "0");
            map.put("customer_id", mCustomerModel.getCustomer_id());
            HttpUtils.doGet(this, getResources().getString(R.string.loading),
                    "http://api.example:8087/HiTCC_WebApi/api/customer/GetVenueListByOperatorId?", map, GetVenueListByOperatorIdCODE, this);
        }
    }


    /**
     * 显示SpinnerPop
     */
    private void showSpinnerPop() {
        // Builds a new popup over CusNamelist each time; it anchors under the venue text when
        // PopFlag is 2, otherwise under the customer text.
        mSpinerPopWindow = new SpinerPopWindow(this, (List<String>) CusNamelist);
        mSpinerPopWindow.setOnItemSelectListener(this);
        if (PopFlag == 2) {
            mSpinerPopWindow.showAsDropDown(tvSelectCustomer);
        } else {
            mSpinerPopWindow.showAsDropDown(tvCuetomerNameTag);
        }
    }

    @Override
    public void onSpinnerPopItemClick(int position) {
        // position indexes the model list that matches PopFlag, which lines up because CusNamelist
        // was built from that same list in the same order.
        if (CusNamelist != null && CusNamelist.size() > 0) {
            if (PopFlag == 2) {
                mVenueModel = mVenueModelList.get(position);
                tvSelectCustomer.setText(mVenueModel.getVenue_name());
            } else {
                // Picking a customer clears the venue text and replaces mVenueModel with a new
                // VenueModel, so a venue chosen for the previous customer is not kept.
                mCustomerModel = mCustomerModelList.get(position);
                tvCuetomerNameTag.setText(mCustomerModel.getCustomer_name());
                tvSelectCustomer.setText("");
                mVenueModel = new VenueModel();
            }
        } else {
            Toast.makeText(this, "选择错误", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Raises the page before the request; onPendingListFailed lowers it again if that page is
        // not received.
        pageIndex++;
        getdata();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Restarts paging from the first page for searches, pull-to-refresh and reloads after
        // generating.
        pageIndex = 0;
        getdata();
    }

    /**
     * Steps back a load-more page that was not received and ends the footer refresh.
     */
    private void onPendingListFailed(int CODE) {
        // Only pending-list replies on a load-more page are undone: pageIndex 2 failing returns to
        // 1, so the next footer refresh asks for page 2 again. Page-0 failures leave pageIndex at
        // 0.
        if (CODE == GetPendingAttendanceListCODE && pageIndex > 0) {
            pageIndex--;
            mPullToRefreshView.onFooterRefreshComplete();
        }
    }

    /**
     * Shows the server's success message with a button that dismisses it, and reloads the list
     * from page 0 at once while the dialog is still open.
     */
    private void generateSucces(String message) {
        mDialog = DialogHelp.getMessageDialog(this, message, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                mDialog.dismiss();
            }
        }).show();
        onHeaderRefresh(mPullToRefreshView);
    }

    /**
     * 设置客户名称spinnerpop数据
     */
    private void setCustomerModelList() {
        // Copies customer names in list order for the popup; an empty or null list shows a toast
        // and no popup.
        int size = mCustomerModelList == null ? 0 : mCustomerModelList.size();
        if (size < 1) {
            MyToast.showToast(getResources().getString(R.string.jms_no_data));
            return;
        }
        CusNamelist = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            CusNamelist.add(mCustomerModelList.get(i).getCustomer_name());
        }
        showSpinnerPop();
    }


    /**
     * 设置场地spinnerpop数据
     */
    private void setVenueModelList() {
        // Same as the customer version, but over the fetched venue list, so popup positions index
        // mVenueModelList.
        int size = mVenueModelList == null ? 0 : mVenueModelList.size();
        if (size < 1) {
            MyToast.showToast(getResources().getString(R.string.jms_no_data));
            return;
        }
        CusNamelist = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            CusNamelist.add(mVenueModelList.get(i).getVenue_name());
        }
        showSpinnerPop();
    }


    /**
     * A reply with a status other than 200 is logged and toasted, using its message if present or
     * the raw text otherwise. It then goes through onPendingListFailed and stops. A reply without
     * a status field goes straight on to the dispatch by request code.
     */
    @Override
    public void getCallBack(int CODE, String result) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            if (jsonObject.has("status")) {
                int status = jsonObject.getInt("status");
                if (status != 200) {
                    Log.e("result", result);
                    if (jsonObject.has("message")) {
                        MyToast.showToast(jsonObject.getString("message"));
                    } else {
                        MyToast.showToast(result);
                    }
                    onPendingListFailed(CODE);
                    return;
                }
            }
            switch (CODE) {
                case GetPendingAttendanceListCODE:
                    try {
                        // Rows come from data.attendance_list; a parse error here counts as a
                        // failed page and rolls back pageIndex.
                        String jsonArray = jsonObject.getJSONObject("data").get("attendance_list").toString();
                        mDatas = gson.fromJson(jsonArray, new TypeToken<List<AttendanceModel>>() {
                        }.getType());
                        setListView();
                    } catch (Exception e) {
                        e.printStackTrace();
                        onPendingListFailed(CODE);
                    }
                    break;
                case GetCustomerListCODE:
                    try {
                        mCustomerModelList = gson.fromJson(jsonObject.get("data").toString(), new TypeToken<List<CustomerModel>>() {
                        }.getType());
                        // Writes the fetched list back to the global cache so later calls to
                        // getCustomerData skip the request.
                        GlobalVariables.mCustomerModelList = mCustomerModelList;
                        setCustomerModelList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GetVenueListByOperatorIdCODE:
                    try {
                        mVenueModelList = gson.fromJson(jsonObject.get("data").toString(), new TypeToken<List<VenueModel>>() {
                        }.getType());
                        setVenueModelList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            // Reached when the reply is not valid JSON; a failed load-more page still steps back
            // pageIndex.
            e.printStackTrace();
            onPendingListFailed(CODE);
        }
    }

    /**
     * Does the same status check as getCallBack but rolls nothing back. On success, data is read
     * as a string attendance number and formatted into the success message.
     */
    @Override
    public void postCallback(int CODE, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("status")) {
                int status = jsonObject.getInt("status");
                if (status != 200) {
                    Log.e("result", result);
                    if (jsonObject.has("message")) {
                        MyToast.showToast(jsonObject.getString("message"));
                    } else {
                        MyToast.showToast(result);
                    }
                    return;
                }
            }
            switch (CODE) {
                case CreateAttendanceListNoCode:
                    try {
                        String attendance_no = jsonObject.getString("data");
                        generateSucces(getResources().getString(R.string.generated_successfully,attendance_no));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
