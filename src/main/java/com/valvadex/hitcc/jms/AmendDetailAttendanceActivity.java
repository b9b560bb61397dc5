/*
 * Shows the attendance records of one list number, received in the "list_no" extra, loading them
 * ten at a time over HTTP from a different path when GlobalVariables.TCC_MODE is 3. Header refresh
 * resets pageIndex to 0 and footer refresh advances it; getCallBack parses data.attendance_list,
 * and setListView replaces the adapter on page 0 or appends on later pages. A result returned OK
 * with UpdateReplaceStaffResultCODE reloads from the first page.
 */
package com.valvadex.hitcc.jms;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.jms.AmentAttendanceAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.model.AttendanceModel;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.view.PullToRefreshView;
import com.hitcc.tcchr.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AmendDetailAttendanceActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
        GetCallBack{
    private ListView listView;
    private PullToRefreshView mPullToRefreshView;
    private List<AttendanceModel> mDatas;
    private AmentAttendanceAdapter mAdapter;

    private static final int pageSize = 10;
    private static final int GetAttendanceListNoDetailCODE = 2;
    private int pageIndex = 0;
    private Gson gson;

    /**
     * List number from the launching intent; sent as list_no on every page request.
     */
    private String list_no;

    /**
     * Request code that onActivityResult answers with a reload from page 0 when the result is
     * RESULT_OK.
     */
    public static final int UpdateReplaceStaffResultCODE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pull_refresh_listview);
        setTitle(R.string.amend_attendance_list_no);
        // Without the extra only a toast is shown and initView is skipped, so no list is set up
        // and nothing is requested.
        if (!getIntent().hasExtra("list_no")) {
            MyToast.showToast("error");
            return;
        }
        list_no = getIntent().getStringExtra("list_no");
        initView();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listview);
        listView.setBackgroundColor(Color.WHITE);
        mPullToRefreshView=(PullToRefreshView) findViewById(R.id.pulltorefreshview);
        // mDatas is not loaded yet; setListView installs a new adapter once page 0 arrives.
        mAdapter = new AmentAttendanceAdapter(this, mDatas);
        listView.setAdapter(mAdapter);
        mPullToRefreshView.setEnablePullTorefresh(false);
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);

        gson = new Gson();
        // The first page is requested as soon as the views are ready, with pageIndex still 0.
        getdata();
    }

    private void getdata() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("list_no", list_no);
        params.put("page_index", ""+pageIndex);
        params.put("page_size", ""+pageSize);
        String url = "http://api.attendance.example:8087/HiTCC_WebApi/api/attendance/GetAttendanceListNoDetail";
        if (GlobalVariables.TCC_MODE == 3) {
            url = "http://api.attendance.example:8087/HiTCC_WebApi/api/attendance_mp/GetAttendanceListNoDetail";
        }
        HttpUtils.doGet(this, getResources()
                        .getString(R.string.loading),
                url, params,
                GetAttendanceListNoDetailCODE, this);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        pageIndex++ ;
        getdata();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pageIndex = 0;
        getdata();
    }

    /**
     * Example: 10 rows on page 0 enable load-more and replace the adapter; 3 rows on page 2 are
     * appended and disable it. An empty page shows the no-data toast.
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
            mAdapter = new AmentAttendanceAdapter(this, mDatas);
            listView.setAdapter(mAdapter);
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.setEnablePullTorefresh(true);
        } else {
            mAdapter.addObjects(mDatas);
            mPullToRefreshView.onFooterRefreshComplete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored; only an OK result can trigger the reload.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case  UpdateReplaceStaffResultCODE:
                onHeaderRefresh(mPullToRefreshView);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void getCallBack(int requestCode, String result) {
        try {
            // Indicators are stopped first so they end on every response, including errors.
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.onFooterRefreshComplete();
            JSONObject obj = new JSONObject(result);
            if (obj.has("status") && obj.getInt("status") != 200) {
                Log.e("result", result);
                if (obj.has("message"))
                    MyToast.showToast(obj.getString("message"));
                else
                    MyToast.showToast(result);
                // On an error status the footer's increment is undone so the next load-more
                // retries the same page.
                if (pageIndex > 0) pageIndex--;
                return;
            }

            switch (requestCode) {
                case GetAttendanceListNoDetailCODE:

                    // Records are nested under data.attendance_list.
                    String data = obj.getJSONObject("data").get("attendance_list").toString();
                    mDatas = gson.fromJson(data, new TypeToken<List<AttendanceModel>>() {
                    }.getType());
                    setListView();
                    break;
            }
        } catch (Exception e) {
            // A parse failure also rolls back the page number, but shows no toast.
            if (pageIndex > 0) pageIndex--;
            e.printStackTrace();
        }
    }

}
