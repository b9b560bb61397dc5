/*
 * Lists the staff already selected for one order detail inside a lazily shown fragment, and lets a
 * row be swiped open to remove that staff member on the server. The ProcessOrderModel argument
 * supplies the order_detail_id for the paged GET and the send_notification flag for removal. Each
 * time the fragment becomes visible, and after each successful removal, onHeaderRefresh reloads
 * page 0. getCallBack parses each page into StaffModel rows for setListView, while postCallback
 * handles the removal reply. Tapping a row opens SelectStaffDetailActivity.
 */
package com.valvadex.hitcc.jms;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.adapter.jms.SearchStaffAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.model.ProcessOrderModel;
import com.valvadex.hitcc.model.StaffModel;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.view.PullToRefreshView;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 已选员工
 */
public class SelectedFragment extends BaseLazyFragment implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener, GetCallBack, InterfaceJSONPost {


    private View view;
    private PullToRefreshView mPullToRefreshView;
    private SwipeMenuListView listView;

    /**
     * A placeholder header, shown only when the first page comes back empty.
     */
    private View headView;

    private SearchStaffAdapter mAdapter;

    /**
     * Holds only the most recently received page; setListView either gives it to a new adapter or
     * appends it.
     */
    private List<StaffModel> mDatas;//数据源
    private Gson gson;
    private int pageIndex = 0;
    private final static int pageSize = 10;

    /**
     * Request codes returned in the callbacks so each reply is matched to its request; list
     * replies go to getCallBack and removal replies go to postCallback.
     */
    private static final int GetSelectedStaffListCODE = 3;
    private static final int RemoveStaffCODE = 5;
    private ProcessOrderModel mProcessOrderModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_pull_refresh_swipemenulistview, container, false);

        // The fragment must be created with a ProcessOrderModel argument; getData and RemoveStaff
        // both read it.
        mProcessOrderModel = (ProcessOrderModel) getArguments().getSerializable("ProcessOrderModel");

        initView();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * The first and every later time the fragment becomes visible, it reloads from page 0, so
     * changes made elsewhere show up.
     */
    @Override
    public void onFirstUserVisible() {
        onHeaderRefresh(mPullToRefreshView);
    }

    @Override
    public void onUserVisible() {
        onHeaderRefresh(mPullToRefreshView);
    }

    @Override
    public void onFirstUserInvisible() {

    }

    @Override
    public void onUserInvisible() {

    }


    private void initView() {

        listView = (SwipeMenuListView) view.findViewById(R.id.listview);
        listView.setBackgroundColor(Color.WHITE);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pulltorefreshview);

        headView = View.inflate(getActivity(), R.layout.item_process_select_staff_header, null);


        //设置adapter
        mDatas = new ArrayList<StaffModel>();
        mAdapter = new SearchStaffAdapter(getActivity(), mDatas);
        // The adapter's checkbox is hidden; rows here are only opened or swiped to remove.
        mAdapter.setShowCb(false);
        listView.setAdapter(mAdapter);

        //设置是否使用自动刷新
        mPullToRefreshView.setEnablePullTorefresh(true);
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);


        //设置刷新监听器
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);

        gson = new Gson();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Header positions give null from getItemAtPosition, so a tap on the placeholder
                // does nothing.
                StaffModel mModel = (StaffModel) listView.getItemAtPosition(position);
                if (mModel == null) {
                    return;
                }

                Intent mIntent = new Intent(getActivity(), SelectStaffDetailActivity.class);
                mIntent.putExtra("StaffModel", mModel);
                startActivity(mIntent);
            }
        });

        setSwipeMenu();
    }


    //请求数据
    private void getData() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("order_detail_id", mProcessOrderModel.getOrder_details_id());
        params.put("page_index", "" + pageIndex);
        params.put("page_size", "" + pageSize);

        String url = GlobalVariables.TCC_MODE == 3
                ? "http://api.example:8087/HiTCC_WebApi/api/job_mp/GetSelectedStaffList"
                : "http://api.example:8087/HiTCC_WebApi/api/job/GetSelectedStaffList";
        // No loading text is passed here, unlike the removal request; TCC_MODE 3 selects the
        // job_mp endpoint.
        HttpUtils.doGet(getActivity(), null, url, params, GetSelectedStaffListCODE, this);

    }

    //设置listview
    private void setListView() {

        int size = mDatas == null ? 0 : mDatas.size();


        if (size < 1) {
            MyToast.showToast(getResources().getString(R.string.jms_no_data));
            // On an empty first page the header is removed before it is added again, so repeated
            // empty loads never stack two copies.
            if (pageIndex == 0) {
                listView.removeHeaderView(headView);
                listView.addHeaderView(headView);
            }

        } else {
            try {
                // Any rows hide the placeholder; if removing the header throws, the exception is
                // only printed.
                listView.removeHeaderView(headView);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A reply of fewer than 10 rows disables pull-up; exactly 10 rows enables it.
        if (size < pageSize) {
            mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        } else {
            mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
        }

        // Page 0 rebuilds the adapter, hiding the checkbox again, so a refresh drops old rows;
        // later pages are appended.
        if (pageIndex == 0) {
            mAdapter = new SearchStaffAdapter(getActivity(), mDatas);
            mAdapter.setShowCb(false);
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

    }

    //删除员工
    private void RemoveStaff(StaffModel mStaffModel) {

        try {

            JSONObject json = new JSONObject();
            // The removal body identifies the row by the list item's attendance_confirm_id, uen_no
            // and book_from.
            json.put("attendance_confirm_id", mStaffModel.getAttendance_confirm_id());
            json.put("uen_no", mStaffModel.getUen_no());
            json.put("book_from", mStaffModel.getBook_from());
            // send_notification falls back to "0" when the order model has none.
            json.put("send_notification", mProcessOrderModel.getSend_notification() == null ? "0" : mProcessOrderModel.getSend_notification());

            String url = GlobalVariables.TCC_MODE == 3
                    ? "http://api.example:8087/HiTCC_WebApi/api/job_mp/RemoveStaff"
                    : "http://api.example:8087/HiTCC_WebApi/api/job/RemoveStaff";
            // The reply reaches postCallback with RemoveStaffCODE.
            HttpUtils.doPostJson(getActivity(), getResources().getString(R.string.loading), url, json.toString(), RemoveStaffCODE, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // 创建“删除”item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // 设置item的背景颜色
                deleteItem.setBackground(R.color.red);
                // 设置item的侧滑宽度
                deleteItem.setWidth(dp2px(90));
                // 设置item的标题
                deleteItem.setTitle("Delete");
                // 设置item的标题大小
                deleteItem.setTitleSize(18);
                // 设置item的标题颜色
                deleteItem.setTitleColor(Color.WHITE);
                // 添加到侧滑菜单中
                menu.addMenuItem(deleteItem);
            }
        };

        //设置侧滑菜单
        listView.setMenuCreator(creator);

        //设置菜单点击事件
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only one menu item exists, so index 0 is Delete; the row leaves the list only
                // after the server confirms, through the reload in postCallback.
                switch (index) {
                    case 0:
                        //先删除在服务器上的再进行删除
                        StaffModel mStaffModel = (StaffModel) listView.getItemAtPosition(position);
                        RemoveStaff(mStaffModel);
                        break;
                }
                // Returning false lets the swipe-menu library close the menu after the click.
                return false;
            }
        });

    }


    /**
     * 上拉加载
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        pageIndex++;
        getData();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pageIndex = 0;
        getData();
    }

    private float initX = 0;
    private float initY = 0;

    /**
     * Converts density-independent pixels to pixels for the current screen; e.g. 90 dp at density
     * 2.0 gives 180 px, and the cast drops any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void getCallBack(int code, String response) {


        try {
            // Both indicators are stopped first, so no spinner stays running after an error or a
            // parse failure.
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.onFooterRefreshComplete();

            JSONObject json = new JSONObject(response);
            if (json.has("status")) {
                int status = json.getInt("status");
                if (status != 200) {
                    // A failed page load undoes the increment from onFooterRefresh, so the next
                    // pull-up asks for the same page again; e.g. a failed request for page 2 puts
                    // pageIndex back to 1.
                    if (code == GetSelectedStaffListCODE && pageIndex > 0) {
                        pageIndex--;
                    }
                    Log.e("result", response);
                    if (json.has("message")) {
                        MyToast.showToast(json.getString("message"));
                    } else {
                        MyToast.showToast(response);
                    }
                    return;
                }

            }

            if (code == GetSelectedStaffListCODE) {
                // Expects data.staff_list to be an array; a missing key throws into the catch
                // below.
                Object data = json.getJSONObject("data").get("staff_list");
                mDatas = gson.fromJson(data.toString(), new TypeToken<List<StaffModel>>() {}.getType());
                setListView();
            }

        } catch (Exception e) {
            // A parse failure rolls back the page index the same way an error status does.
            if (code == GetSelectedStaffListCODE && pageIndex > 0) {
                pageIndex--;
            }
            e.printStackTrace();
        }

    }

    @Override
    public void postCallback(int code, String response) {

        try {
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.onFooterRefreshComplete();

            JSONObject json = new JSONObject(response);
            // A reply without status counts as success; any other status is shown as a toast, and
            // nothing reloads.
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

            // After a successful removal the list reloads from page 0 instead of removing the row
            // locally.
            if (code == RemoveStaffCODE) {
                onHeaderRefresh(mPullToRefreshView);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
