/*
 * Shows a paged, checkable list of staff for the order detail passed in the "ProcessOrderModel"
 * argument, and submits the checked staff back to the server. When the fragment becomes visible,
 * onHeaderRefresh resets pageIndex to 0 and getData issues a GET. getCallBack parses the returned
 * staff_list into mDatas, and setListView either rebuilds the adapter for page 0 or appends later
 * pages. The header button runs AddStaff, which posts the checked rows as JSON. On success,
 * postCallback reloads page 0 and notifies the host activity, which onAttach requires to implement
 * AddStaffCallback.
 */
package com.valvadex.hitcc.jms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.adapter.jms.SearchStaffAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.listener.AddStaffCallback;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class BookedFragment extends BaseLazyFragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, GetCallBack, InterfaceJSONPost {
    /**
     * Sent as page_size, and also the threshold in setListView: a page with fewer than 10 rows
     * turns load-more off.
     */
    private static final int pageSize = 10;
    /**
     * Zero-based page counter: set to 0 by a header refresh, raised by a footer refresh, and
     * lowered again when a list request fails.
     */
    private int pageIndex = 0;
    /**
     * Request codes handed to HttpUtils and passed back to the callbacks so they can tell the two
     * responses apart.
     */
    private static final int GetBookedStaffListCODE = 1;
    private static final int AddStaffCODE = 2;
    private View view;
    private ListView listView;
    private PullToRefreshView mPullToRefreshView;
    private List<StaffModel> mDatas;
    private ProcessOrderModel mProcessOrderModel;
    private SearchStaffAdapter mAdapter;
    private Button btnAddStaff;
    private RelativeLayout rlAddStaff;
    private Gson gson;
    private View headView;
    private AddStaffCallback mAddStaffCallback;
    /**
     * Starts at 0 and is set to 1 by the visibility callbacks; setListView shows the empty-list
     * toast only when it is 1.
     */
    int flag = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        try {
            // If no arguments were set, or the cast fails, the exception is caught below and this
            // returns whatever view holds, which is null when onCreateView first runs.
            mProcessOrderModel = (ProcessOrderModel) getArguments().getSerializable("ProcessOrderModel");
            view = inflater.inflate(
                    R.layout.activity_pull_refresh_listview, container, false);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host activity implements AddStaffCallback, which
        // postCallback calls after a successful add.
        mAddStaffCallback = (AddStaffCallback) activity;
    }

    @Override
    public void onFirstUserInvisible() {
    }

    @Override
    public void onFirstUserVisible() {
        flag = 1;
        // The first time the fragment is shown, it loads page 0.
        onHeaderRefresh(mPullToRefreshView);
    }

    @Override
    public void onUserInvisible() {

    }

    @Override
    public void onUserVisible() {
        // Each later return to visibility reloads from page 0, which discards any checks not yet
        // submitted.
        flag = 1;
        onHeaderRefresh(mPullToRefreshView);
    }

    private void initView() {
        listView = view.findViewById(R.id.listview);
        listView.setBackgroundColor(Color.WHITE);
        mPullToRefreshView = view.findViewById(R.id.pulltorefreshview);

        // The header row carries the add button and stays invisible until setListView receives a
        // non-empty first page.
        headView = View.inflate(getActivity(), R.layout.item_book_staff_header, null);
        rlAddStaff = headView.findViewById(R.id.item_book_staff);
        btnAddStaff = headView.findViewById(R.id.btn_add_staff);

        rlAddStaff.setVisibility(View.INVISIBLE);
        btnAddStaff.setVisibility(View.INVISIBLE);

        btnAddStaff.setOnClickListener(this);
        listView.addHeaderView(headView);

        mDatas = new ArrayList<>();
        mAdapter = new SearchStaffAdapter(getActivity(), mDatas);
        mAdapter.setShowCb(true);
        listView.setAdapter(mAdapter);
        // Both pull gestures stay off until a load completes; setListView re-enables header pull
        // after page 0 and sets load-more from the page size.
        mPullToRefreshView.setEnablePullTorefresh(false);
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);

        gson = new Gson();
        // Opens the detail screen with no extras; position and id are not used.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SelectStaffDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("order_detail_id", mProcessOrderModel.getOrder_details_id());
        map.put("page_index", pageIndex + "");
        map.put("page_size", "" + pageSize);
        String url = "";
        // Mode 3 selects the job_mp path, and any other mode selects the job path; AddStaff picks
        // its path the same way.
        if (GlobalVariables.TCC_MODE == 3) {
            url = "http://api.example:8087/WebApi/api/job_mp/GetBookedStaffList";
        } else {
            url = "http://api.example:8087/WebApi/api/job/GetBookedStaffList";
        }
        HttpUtils.doGet(getActivity(), null, url, map, GetBookedStaffListCODE, this);
    }

    private void setListView() {
        // This is the size of the page just received, not the total shown, because getCallBack
        // replaces mDatas with each page.
        int dataResore = mDatas == null ? 0 : mDatas.size();
        // Only an empty first page hides the button; an empty later page leaves it visible and
        // just turns load-more off.
        if (dataResore < 1 && pageIndex == 0) {
            if (flag == 1)
                MyToast.showToast(getResources().getString(R.string.jms_no_data));
            btnAddStaff.setVisibility(View.INVISIBLE);
            rlAddStaff.setVisibility(View.INVISIBLE);
        } else {
            btnAddStaff.setVisibility(View.VISIBLE);
            rlAddStaff.setVisibility(View.VISIBLE);
        }
        // For example, 10 rows enable load-more, while 7 rows disable it because no further page
        // is expected.
        if (dataResore < pageSize) {
            mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        } else {
            mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
        }
        // Page 0 builds a new adapter over the fresh list, which drops earlier rows and their
        // checks; later pages are appended to the current adapter.
        if (pageIndex == 0) {
            mAdapter = new SearchStaffAdapter(getActivity(), mDatas);
            mAdapter.setShowCb(true);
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
        int id = v.getId();
        if (id == R.id.btn_add_staff) {
            AddStaff();
        }
    }

    private void AddStaff() {
        try {
            // This local list shadows the field and reads the adapter's full contents, so rows
            // appended from later pages are included.
            List<StaffModel> mDatas = mAdapter.getObjects();
            if (mDatas.size() < 1) {
                MyToast.showToast(getResources().getString(R.string.jms_no_data));
                return;
            }
            List<StaffModel> AddList = new ArrayList<>();
            for (StaffModel staffModel : mDatas) {
                // A row counts as checked only when its flag equals the string "1".
                if ("1".equals(staffModel.getIsCheck())) {
                    AddList.add(staffModel);
                }
            }
            if (AddList.size() < 1) {
                MyToast.showToast(getResources().getString(R.string.please_chose_staff));
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("order_details_id", mProcessOrderModel.getOrder_details_id());
            jsonObject.put("order_no", mProcessOrderModel.getOrder_no());
            jsonObject.put("remarks", mProcessOrderModel.getProcess_remarks());
            // A null send_notification or check_staff_holiday is sent as an empty string; remarks
            // are sent as stored.
            jsonObject.put("send_notification", mProcessOrderModel.getSend_notification() == null ? "" : mProcessOrderModel.getSend_notification());
            jsonObject.put("check_staff_holiday", mProcessOrderModel.getCheck_staff_holiday() != null ? mProcessOrderModel.getCheck_staff_holiday() : "");
            // Gson serialises the checked models and the result is parsed into a JSONArray, so
            // staff_list nests as an array rather than as a quoted string.
            JSONArray jsonArray = new JSONArray(gson.toJson(AddList));
            jsonObject.put("staff_list", jsonArray);
            String url = "";
            if (GlobalVariables.TCC_MODE == 3) {
                url = "http://api.example:8087/WebApi/api/job_mp/AddStaff";
            } else {
                url = "http://api.example:8087/WebApi/api/job/AddStaff";
            }
            HttpUtils.doPostJson(getActivity(), getResources().getString(R.string.loading), url, jsonObject.toString(), AddStaffCODE, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The page is advanced before the request, and the failure paths in getCallBack roll it
        // back.
        pageIndex++;
        getData();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pageIndex = 0;
        getData();
    }

    @Override
    public void getCallBack(int CODE, String result) {
        try {
            // Both refresh states are ended whichever request answered, since either gesture may
            // have started it.
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.onFooterRefreshComplete();
            JSONObject jsonObject = new JSONObject(result);
            // A response with no status field is treated as success.
            if (jsonObject.has("status")) {
                int status = jsonObject.getInt("status");
                if (status != 200) {
                    Log.e("result", result);
                    // Undoes the footer increment so the next load-more asks for the same page
                    // again: a failure at page 2 leaves pageIndex at 1, and the next pull requests
                    // 2 again.
                    if (CODE == GetBookedStaffListCODE && pageIndex > 0)
                        pageIndex--;
                    if (jsonObject.has("message"))
                        MyToast.showToast(jsonObject.getString("message"));
                    else
                        MyToast.showToast(result);
                    return;
                }
            }
            if (CODE == GetBookedStaffListCODE) {
                JSONObject dataJson = jsonObject.getJSONObject("data");
                // The list is read as raw JSON text and Gson turns it into StaffModel objects that
                // replace mDatas.
                String objStr = dataJson.get("staff_list").toString();

                mDatas = gson.fromJson(objStr, new TypeToken<List<StaffModel>>() {
                }.getType());
                // 更新视图
                setListView();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure rolls the page counter back in the same way as a non-200 status.
            if (CODE == GetBookedStaffListCODE && pageIndex > 0)
                pageIndex--;
        }
    }

    @Override
    public void postCallback(int CODE, String result) {
        try {
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.onFooterRefreshComplete();
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("status")) {
                int status = jsonObject.getInt("status");
                // The AddStaff call uses its own loading text, but these refresh-complete calls
                // and the status check work the same as in getCallBack.
                if (status != 200) {
                    Log.e("result", result);
                    if (jsonObject.has("message"))
                        MyToast.showToast(jsonObject.getString("message"));
                    else
                        MyToast.showToast(result);
                    return;
                }
            }
            // After a successful add, the list reloads from page 0 so the update shows, and then
            // the host activity is told.
            if (CODE == AddStaffCODE) {
                //刷新数据
                onHeaderRefresh(mPullToRefreshView);
                mAddStaffCallback.AddStaffSucces();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
