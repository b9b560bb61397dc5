/*
 * Lets the user search for staff and either pick one to replace the staff on an attendance record
 * or open that person's details. The AttendanceModel extra supplies the attendance_confirm_id that
 * every search needs, and the original staff data that goes into the replacement request. The
 * search button and the pull gestures set pageIndex and call getdata. Its GET reply arrives in
 * getCallBack, which turns it into StaffModel rows for setListView. A tapped row goes to
 * UpdateReplaceStaff when isBack is set; that POST reply lands in postCallback, which closes the
 * screen with RESULT_OK. Otherwise the tap opens SelectStaffDetailActivity.
 */
package com.valvadex.hitcc.jms;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.jms.SearchStaffAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.model.AttendanceModel;
import com.valvadex.hitcc.model.ReplaceStaffModel;
import com.valvadex.hitcc.model.StaffModel;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.view.PullToRefreshView;
import com.hitcc.tcchr.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择员工
 */
public class SelectStaffActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener, GetCallBack, InterfaceJSONPost {

    private PullToRefreshView mPullToRefreshView;
    private ListView listView;

    private View headView;
    private EditText etNricFin, etStaffName, etMobileNo, etEmployeeNo;
    private Button btnSearchStaff;
    private SearchStaffAdapter mAdapter;

    /**
     * Holds only the most recently received page, not the whole list; setListView either gives it
     * to a new adapter or appends it to the current one.
     */
    private List<StaffModel> mDatas;//数据源
    private Gson gson;
    /**
     * Zero-based page requested by getdata; a search or pull-down resets it to 0 and a pull-up
     * increments it.
     */
    private int pageIndex = 0;
    /**
     * Page size sent to the server; a reply shorter than this is taken as the last page.
     */
    private final static int pageSize = 10;

    /**
     * When true, which is the default and also applies when the extra is absent, a tapped staff
     * row is submitted as the replacement; when false the tap only opens the detail screen.
     */
    private boolean isBack = true;
    /**
     * Request codes passed to HttpUtils and handed back in the callbacks, so each reply is matched
     * to its request.
     */
    private static final int GetReplaceStaffListCODE = 3;
    private static final int UpdateReplaceStaffCODE = 4;

    private AttendanceModel mAttendanceModel;
    private String attendance_confirm_id;
    private ReplaceStaffModel mReplaceStaffModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pull_refresh_listview);
        setTitle(R.string.select_staff);

        // Without this extra attendance_confirm_id stays null, so getdata refuses to search and no
        // replacement can be built.
        if (getIntent().hasExtra("AttendanceModel")) {
            mAttendanceModel = (AttendanceModel) getIntent().getSerializableExtra("AttendanceModel");
            attendance_confirm_id = mAttendanceModel.getAttendance_confirm_id();
        }
        initView();
    }

    private void initView() {

        if (getIntent().hasExtra("isBack")) {
            isBack = getIntent().getBooleanExtra("isBack", true);
        }

        // Created once and refilled on every tap, so each request carries the fields of the latest
        // selection.
        mReplaceStaffModel = new ReplaceStaffModel();

        listView = (ListView) findViewById(R.id.listview);
        listView.setBackgroundColor(Color.WHITE);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefreshview);

        headView = View.inflate(this, R.layout.item_search_staff_header, null);
        etNricFin = (EditText) headView.findViewById(R.id.et_nric_fin);
        etStaffName = (EditText) headView.findViewById(R.id.et_staff_name);
        etMobileNo = (EditText) headView.findViewById(R.id.et_mobile_no);
        etEmployeeNo = (EditText) headView.findViewById(R.id.et_employee_no);
        btnSearchStaff = (Button) headView.findViewById(R.id.btn_search_staff);

        // The search form is a list header, so it scrolls with the results and occupies position
        // 0.
        listView.addHeaderView(headView);


        //设置adapter
        mAdapter = new SearchStaffAdapter(this, mDatas);
        listView.setAdapter(mAdapter);

        //设置是否使用自动刷新
        mPullToRefreshView.setEnablePullTorefresh(false);
        // Both pull gestures start disabled; setListView enables pull-down after the first page
        // arrives, and enables pull-up only when a full page came back.
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);


        //设置刷新监听器
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);

        btnSearchStaff.setOnClickListener(this);

        gson = new Gson();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The header form gives null from getItemAtPosition because it was added without a
                // data object, so taps on it are ignored here.
                StaffModel mModel = (StaffModel) listView.getItemAtPosition(position);
                if (mModel == null) {
                    return;
                }

                if (isBack) {
                    UpdateReplaceStaff(mModel);
                } else {
                    Intent mIntent = new Intent(SelectStaffActivity.this, SelectStaffDetailActivity.class);
                    mIntent.putExtra("StaffModel", mModel);
                    startActivity(mIntent);
                }

            }
        });
    }

    //更换员工
    private void UpdateReplaceStaff(StaffModel mModel) {
        // Copies the order, venue, schedule and original staff fields from the attendance record,
        // and the replacement's fields from the tapped row, into one request object. It depends on
        // mAttendanceModel being set; any exception is only printed, and then no request is sent.
        try {
            mReplaceStaffModel.setAttendance_confirm_id(attendance_confirm_id);
            mReplaceStaffModel.setOrder_no(mAttendanceModel.getOrder_no());
            mReplaceStaffModel.setCustomer_name(mAttendanceModel.getCustomer_name());
            mReplaceStaffModel.setVenue_name(mAttendanceModel.getVenue_name());
            mReplaceStaffModel.setWorking_start_date(mAttendanceModel.getWorking_start_date());
            mReplaceStaffModel.setWorking_end_date(mAttendanceModel.getWorking_end_date());
            mReplaceStaffModel.setWorking_start_time(mAttendanceModel.getWorking_start_time());
            mReplaceStaffModel.setWorking_end_time(mAttendanceModel.getWorking_end_time());
            mReplaceStaffModel.setCustomer_email(mAttendanceModel.getEmail());
            mReplaceStaffModel.setOriginal_staff_id(mAttendanceModel.getStaff_user_id());
            mReplaceStaffModel.setOriginal_staff_name(mAttendanceModel.getStaff_name());
            mReplaceStaffModel.setOriginal_uen_no(mAttendanceModel.getUen_no());
            mReplaceStaffModel.setOriginal_employee_no(mAttendanceModel.getEmployee_no());
            mReplaceStaffModel.setOriginal_mobile_no(mAttendanceModel.getMobile_no());
            mReplaceStaffModel.setOriginal_book_from(mAttendanceModel.getBook_from());

            mReplaceStaffModel.setReplace_staff_id(mModel.getUser_id());
            mReplaceStaffModel.setReplace_staff_name(mModel.getDisplay_name());
            mReplaceStaffModel.setReplace_uen_no(mModel.getUen_no());
            mReplaceStaffModel.setReplace_employee_no(mModel.getEmployee_no());
            mReplaceStaffModel.setReplace_mobile_no(mModel.getMobile_no());
            mReplaceStaffModel.setReplace_book_from(mModel.getBook_from());
            mReplaceStaffModel.setList_number(mAttendanceModel.getList_number());

            String json = gson.toJson(mReplaceStaffModel);

            // TCC_MODE 3 selects the attendance_mp endpoint and any other mode uses the attendance
            // endpoint; the list request uses the same switch.
            String url = GlobalVariables.TCC_MODE == 3
                    ? "http://api.example:8087/HiTCC_WebApi/api/attendance_mp/UpdateReplaceStaff"
                    : "http://api.example:8087/HiTCC_WebApi/api/attendance/UpdateReplaceStaff";
            // The reply is delivered to postCallback with UpdateReplaceStaffCODE.
            HttpUtils.doPostJson(this, getResources().getString(R.string.loading), url, json, UpdateReplaceStaffCODE, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //请求数据
    private void getdata() {

        // Stops before any request, so a screen opened without an AttendanceModel shows a toast
        // and never lists staff.
        if (attendance_confirm_id == null || "".equals(attendance_confirm_id)) {
            MyToast.showToast("no attendance_confirm_id");
            return;
        }


        Map<String, String> params = new HashMap<String, String>();
        params.put("attendance_confirm_id", attendance_confirm_id);

        // Search terms are sent trimmed; an empty field is sent as an empty string rather than
        // left out.
        params.put("staff_nric", etNricFin.getText().toString().trim());
        params.put("staff_name", etStaffName.getText().toString().trim());
        params.put("mobile_no", etMobileNo.getText().toString().trim());
        params.put("employee_no", etEmployeeNo.getText().toString().trim());

        // Paging values are sent as strings; e.g. the third page is page_index "2" with page_size
        // "10".
        params.put("page_index", "" + pageIndex);
        params.put("page_size", "" + pageSize);

        String url = GlobalVariables.TCC_MODE == 3
                ? "http://api.example:8087/HiTCC_WebApi/api/attendance_mp/GetReplaceStaffList"
                : "http://api.example:8087/HiTCC_WebApi/api/attendance/GetReplaceStaffList";
        // The reply is delivered to getCallBack with GetReplaceStaffListCODE.
        HttpUtils.doGet(this, getResources().getString(R.string.loading), url, params, GetReplaceStaffListCODE, this);

    }

    //设置listview
    private void setListView() {

        // A staff_list that parsed to null counts as zero rows.
        int size = mDatas == null ? 0 : mDatas.size();


        if (size < 1) {
            MyToast.showToast(getResources().getString(R.string.jms_no_data));
        }

        // A reply of 7 rows disables pull-up; exactly 10 rows keeps it enabled, even if no further
        // page exists.
        if (size < pageSize) {
            mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        } else {
            mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
        }

        // Page 0 replaces the adapter so a new search drops old results; later pages are appended
        // to the existing adapter.
        if (pageIndex == 0) {
            mAdapter = new SearchStaffAdapter(SelectStaffActivity.this, mDatas);
            listView.setAdapter(mAdapter);

            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.setEnablePullTorefresh(true);

        } else {
            mAdapter.addObjects(mDatas);
            mPullToRefreshView.onFooterRefreshComplete();
        }

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_search_staff) {
            // The search button acts like a pull-down: it restarts at page 0 with the current
            // field values.
            onHeaderRefresh(mPullToRefreshView);
        }

    }


    /**
     * 上拉加载
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        pageIndex++;
        getdata();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pageIndex = 0;
        getdata();
    }


    @Override
    public void getCallBack(int code, String response) {


        try {
            // Both indicators are stopped before parsing, so neither spinner is left running when
            // the reply is an error or cannot be parsed.
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.onFooterRefreshComplete();

            JSONObject json = new JSONObject(response);
            // A reply without a status field is treated as success; any other status stops here
            // and shows the server message, or the raw reply, as a toast.
            if (json.has("status")) {
                int status = json.getInt("status");
                if (status != 200) {
                    Log.e("result", response);
                    if (json.has("message")) {
                        MyToast.showToast(json.getString("message"));
                    } else {
                        MyToast.showToast(response);
                    }
                    return;
                }

            }

            if (code == GetReplaceStaffListCODE) {
                // Expects data.staff_list to be an array; a missing key throws, the exception is
                // only printed, and the list stays unchanged.
                Object data = json.getJSONObject("data").get("staff_list");
                mDatas = gson.fromJson(data.toString(), new TypeToken<List<StaffModel>>() {}.getType());
                setListView();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void postCallback(int code, String response) {

        try {
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.onFooterRefreshComplete();

            JSONObject json = new JSONObject(response);
            if (json.has("status")) {
                int status = json.getInt("status");
                if (status != 200) {
                    Log.e("result", response);
                    if (json.has("message")) {
                        MyToast.showToast(json.getString("message"));
                    } else {
                        MyToast.showToast(response);
                    }
                    return;
                }

            }
            // On a successful replacement the caller gets RESULT_OK and this screen closes; no
            // reply body is read.
            if (code == UpdateReplaceStaffCODE) {
                setResult(RESULT_OK);
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
