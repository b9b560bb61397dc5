/*
 * Searches staff assignments by NRIC/FIN, employee number, name, mobile number and date range,
 * showing results page by page in a table. The table's column titles and rows are horizontal
 * scrollers inside an outer ScrollView. The search button resets to page 0 and calls getdata.
 * getCallBack parses data.attendance_list into mDatas, and setListView swaps or updates the
 * adapter, toggles the title row and resizes the ListView. Because the ListView sits in a
 * ScrollView, its height is set by hand through setListViewHeightBasedOnChildren after each
 * change. Footer refresh moves pageIndex forward; both date rows share showDatePickDialog.
 */
package com.valvadex.hitcc.jms;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.jms.SelectStaffHorizontalAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.job.util.MyDatePickerDialog;
import com.valvadex.hitcc.model.AttendanceModel;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.StringUtil;
import com.valvadex.hitcc.view.PullToRefreshView;
import com.valvadex.hitcc.view.SyncHorizontalScrollView;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索员工
 */

public class SearchStaffActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, GetCallBack {
    private PullToRefreshView mPullToRefreshView;
    private ListView listView;
    private EditText etNricFin, etStaffName, etMobileNo, etEmployeeNo;
    private RelativeLayout startDate, endDate;
    private TextView startDateText, endDateText;
    private Button btnSearchStaff;
    private ScrollView parentscrollview;
    private SyncHorizontalScrollView titleHorsv, contentHorsv;

    private Gson gson;

    SelectStaffHorizontalAdapter mAdapter;
    private List<AttendanceModel> mDatas;

    /**
     * Picker start values, filled by showDatePickDialog just before each dialog is created.
     */
    int v_day;
    int v_month;
    int v_year;

    private MyDatePickerDialog dialog = null;
    private Calendar c = null;
    /**
     * Request code checked in getCallBack to route the reply to attendance_list parsing.
     */
    private static final int SEARCHSTAFFASSIGNMENTCODE = 1;
    /**
     * A page with fewer rows than this is treated as the last, turning load-more off.
     */
    private static final int pageSize = 10;//每页条数
    /**
     * Zero-based page sent as page_index; set to 0 by a header refresh and raised by a footer
     * refresh.
     */
    private int pageIndex = 0;

    /**
     * Fixes the ListView height to the full height of its rows so the outer ScrollView scrolls all
     * of them instead of the list scrolling inside a clipped box.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there are no rows to measure and the height is left unchanged.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // listAdapter.getCount()返回数据项的数目
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // 计算子项view 的宽高
            View listItem = listAdapter.getView(i, null, listView);
            // 统计所有子项的总高度
            listItem.measure(0,0);
            // measure(0,0) gives each row unspecified width and height specs, so this is its
            // natural height, not one bounded by the list's width.
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // listView.getDividerHeight()获取子项间分隔符的高度
        // params.height设置ListView完全显示需要的高度
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_staff);
        setTitle(R.string.search_staff_assignment);
        initView();
    }


    private void initView() {
        parentscrollview = (ScrollView) findViewById(R.id.parentscrollview);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefreshview);

        startDate = (RelativeLayout) findViewById(R.id.start_date);
        startDateText = (TextView) findViewById(R.id.start_date_text);
        endDate = (RelativeLayout) findViewById(R.id.end_date);
        endDateText = (TextView) findViewById(R.id.end_date_text);
        etNricFin = (EditText) findViewById(R.id.et_nric_fin);
        etStaffName = (EditText) findViewById(R.id.et_staff_name);
        etMobileNo = (EditText) findViewById(R.id.et_mobile_no);
        etEmployeeNo = (EditText) findViewById(R.id.et_employee_no);
        btnSearchStaff = (Button) findViewById(R.id.btn_search_staff);

        btnSearchStaff.setOnClickListener(this);
        titleHorsv = (SyncHorizontalScrollView) findViewById(R.id.title_horsv);
        contentHorsv = (SyncHorizontalScrollView) findViewById(R.id.content_horsv);

        // Each horizontal scroller is registered with the other and with the outer ScrollView,
        // linking the column titles to the rows.
        titleHorsv.setScrollView(contentHorsv);
        contentHorsv.setScrollView(titleHorsv);

        titleHorsv.setParentScrollView(parentscrollview);
        contentHorsv.setParentScrollView(parentscrollview);

        // Column titles stay hidden until a search returns rows.
        findViewById(R.id.right_title_container).setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.job_order_container_listview);
        mDatas = new ArrayList<>();
        mAdapter = new SelectStaffHorizontalAdapter(this, mDatas);
        listView.setAdapter(mAdapter);
        // First sizing, done for the empty list.
        setListViewHeightBasedOnChildren(listView);
        listView.setFocusable(false);

        // Both gestures start off: pull-down is switched on after the first search, and load-more
        // once a full page arrives.
        mPullToRefreshView.setEnablePullTorefresh(false);
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);

        startDate.setOnClickListener(this);
        endDate.setOnClickListener(this);

        // Defaults to a week ago through today, matching getdata's fallbacks.
        startDateText.setText(StringUtil.getLastWeek());
        endDateText.setText(StringUtil.getNowTime());

        gson = new Gson();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search_staff:
                GlobalFunctions.hideSoftKeyboard(this);
                // Runs a page-0 search, then allows pull-down refresh from now on.
                onHeaderRefresh(mPullToRefreshView);
                mPullToRefreshView.setEnablePullTorefresh(true);// 仅点击搜索时设置刷新开启
                break;
            case R.id.start_date:
                // Both date rows share one picker routine, passing the target TextView.
                showDatePickDialog(startDateText, getResources().getString(R.string.start_time));
                break;
            case R.id.end_date:
                showDatePickDialog(endDateText, getResources().getString(R.string.end_time));
                break;
        }
    }

    /**
     * 获取网络数据
     */
    private void getdata() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("staff_nric", etNricFin.getText().toString().trim());
        map.put("employee_no", etEmployeeNo.getText().toString().trim());
        map.put("staff_name", etStaffName.getText().toString().trim());
        map.put("mobile_no", etMobileNo.getText().toString().trim());
        // Dates go through changeDateStr; an empty result is replaced by last week or today so
        // both ends of the range are always sent.
        String dateFrom = StringUtil.changeDateStr(startDateText.getText().toString().trim());
        map.put("start_date", "".equals(dateFrom) ? StringUtil.getLastWeek() : dateFrom);
        String dateTo = StringUtil.changeDateStr(endDateText.getText().toString().trim());
        map.put("end_date", "".equals(dateTo) ? StringUtil.getNowTime() : dateTo);
        map.put("page_index", pageIndex + "");
        map.put("page_size", pageSize + "");
        // The reply returns to getCallBack with SEARCHSTAFFASSIGNMENTCODE.
        HttpUtils.doGet(this, getResources().getString(R.string.loading), "http://api.example:8087/WebApi/api/SearchStaffAssignment?", map, SEARCHSTAFFASSIGNMENTCODE, this);
    }

    private void showDatePickDialog(final TextView textView, String titleStr) {
        // An empty row opens the picker on today; otherwise the shown dd/MM/yyyy text is split
        // into day, month, year. The month is lowered by one for the zero-based DatePicker: "09"
        // becomes 8.
        if (IsNullUtils.isNull(textView.getText().toString().trim())) {
            c = Calendar.getInstance();
            v_year = c.get(Calendar.YEAR);
            v_month = c.get(Calendar.MONTH);
            v_day = c.get(Calendar.DAY_OF_MONTH);
        } else {
            String str = textView.getText().toString().trim();
            String[] dates = str.split("/");
            v_year = Integer.valueOf(dates[2]);
            v_month = Integer.valueOf(dates[1]) - 1;
            v_day = Integer.valueOf(dates[0]);
        }
        dialog = new MyDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                String mon = "";
                // Reverses the split above: the month is raised by one and padded, day padded too
                // (month 2, day 5 give "05/03/…").
                if (month + 1 < 10) {
                    mon = "0" + (month + 1);
                } else {
                    mon = (month + 1) + "";
                }

                if (day < 10) {
                    textView.setText("0" + day + "/" + mon + "/" + year);
                } else {
                    textView.setText(day + "/" + mon + "/" + year);
                }
                textView.setTextColor(Color.BLACK);
            }
        }, v_year, v_month, v_day);
        Window window = dialog.getWindow();
        // FLAG_ALT_FOCUSABLE_IM keeps the soft keyboard from rising over the picker dialog.
        window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();
    }

    private void setListView() {
        // A null list, as Gson returns for a JSON null, counts as zero rows.
        int count = mDatas == null ? 0 : mDatas.size();
        if (count == 0) {
            MyToast.showToast(this, getString(R.string.no_data));
            // On page 0 the table is cleared to an empty adapter, titles hidden and the height
            // recomputed. On a later page the rows already shown stay, and load-more keeps the
            // state the previous page set.
            if (pageIndex == 0) {
                mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
                mAdapter = new SelectStaffHorizontalAdapter(this, new ArrayList<AttendanceModel>());
                listView.setAdapter(mAdapter);
                findViewById(R.id.right_title_container).setVisibility(View.GONE);
                setListViewHeightBasedOnChildren(listView);
            }
            return;
        }
        // Example: 10 rows keep load-more on; 4 rows turn it off.
        if (count < pageSize) {
            mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        } else {
            mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
        }
        // Page 0 builds a new adapter and shows the titles; later pages hand the parsed list to
        // the existing adapter through setObjects.
        if (pageIndex == 0) {
            mAdapter = new SelectStaffHorizontalAdapter(this, mDatas);
            listView.setAdapter(mAdapter);
            mPullToRefreshView.onHeaderRefreshComplete();
            if (count > 0) {
                findViewById(R.id.right_title_container).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.right_title_container).setVisibility(View.GONE);
            }
        } else {
            mAdapter.setObjects(mDatas);
            mPullToRefreshView.onFooterRefreshComplete();
        }
        // Recomputed after every change to the rows, since the height was fixed to the previous
        // row count.
        setListViewHeightBasedOnChildren(listView);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Next page; setListView then updates the existing adapter rather than replacing it.
        pageIndex++;
        getdata();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Back to page 0 so the reply rebuilds the table.
        pageIndex = 0;
        getdata();
    }

    @Override
    public void getCallBack(int requestCode, String result) {
        try {
            // Both indicators are stopped first so they end even when the reply is an error or
            // fails to parse.
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.onFooterRefreshComplete();
            JSONObject jobj = new JSONObject(result);
            // A missing status counts as success. A non-200 shows the server message, or the raw
            // reply, and leaves the table as it was.
            if (jobj.has("status")) {
                int status = jobj.getInt("status");
                if (status != 200) {
                    Log.e("result", result);
                    if (jobj.has("message")) {
                        MyToast.showToast(jobj.getString("message"));
                    } else {
                        MyToast.showToast(result);
                    }
                    return;
                }
            }

            // The TypeToken lets Gson build AttendanceModel objects from data.attendance_list.
            if (requestCode == SEARCHSTAFFASSIGNMENTCODE) {
                JSONObject sjobj = jobj.getJSONObject("data");
                mDatas = gson.fromJson(sjobj.get("attendance_list").toString(), new TypeToken<List<AttendanceModel>>() {
                }.getType());
                setListView();
            }
        } catch (Exception e) {
            // Parse failures are only printed; mDatas and the table keep their previous contents.
            e.printStackTrace();
        }
    }
}
