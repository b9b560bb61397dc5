/*
 * Searches for staff who can be assigned to one work order and posts the ticked staff back to the
 * server as an add-staff request. The order arrives as the "ProcessOrderModel" argument and feeds
 * both requests. Pressing search, pulling down, or pulling up calls getData with a page index, and
 * the GET reply comes back through getCallBack, which fills the list through setListView. Pressing
 * add calls AddStaff, and the POST reply comes back through postCallback, which reloads the first
 * page and tells the host activity.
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
import android.widget.EditText;
import android.widget.ListView;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class InformationFragment extends BaseLazyFragment implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener,
		GetCallBack, InterfaceJSONPost {
	private View view;
	private Gson gson;
	/** 添加员工请求码 */
	private static final int AddStaffCODE = 2;
	/**
	 * Passed as the request code to doGet so that getCallBack can tell the staff-list reply apart.
	 */
	private static final int GetStaffListCode = 1;
	private ListView listView;
	private Button btnAddStaff, btnSearchStaff;
	private View headView;
	private EditText etNricFin, etStaffName, etMobileNo, etEmployeeNo;
	private List<StaffModel> mDatas;
	private SearchStaffAdapter mAdapter;
	private PullToRefreshView mPullToRefreshView;
	private AddStaffCallback mAddStaffCallback;
	/** 工单 */
	private ProcessOrderModel mProcessOrderModel;
	/**
	 * A zero-based page number sent as page_index. Searching and pulling down reset it to 0, and
	 * each pull-up adds 1.
	 */
	private int pageIndex = 0;
	/**
	 * Sent as page_size and also used by setListView as the full-page size that decides whether
	 * more pages may exist.
	 */
	private static final int pageSize = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_pull_refresh_listview,
				container, false);
		// The arguments must hold this Serializable model. getData and AddStaff read it without a
		// null check.
		mProcessOrderModel = (ProcessOrderModel) getArguments().getSerializable(
				"ProcessOrderModel");
		// Runs after view is assigned, because initView looks up every widget through that field.
		initView();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement AddStaffCallback, or this cast throws
		// ClassCastException when the fragment attaches.
		mAddStaffCallback = (AddStaffCallback) activity;
	}

	private void initView() {
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setBackgroundColor(Color.WHITE);
		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.pulltorefreshview);

		headView = View
				.inflate(getActivity(), R.layout.item_search_staff_header,
						null);
		etNricFin = (EditText) headView.findViewById(R.id.et_nric_fin);
		etStaffName = (EditText) headView.findViewById(R.id.et_staff_name);
		etMobileNo = (EditText) headView.findViewById(R.id.et_mobile_no);
		etEmployeeNo = (EditText) headView.findViewById(R.id.et_employee_no);
		btnSearchStaff = (Button) headView.findViewById(R.id.btn_search_staff);
		btnAddStaff = (Button) headView.findViewById(R.id.btn_add_staff);
		btnAddStaff.setVisibility(View.VISIBLE);
		// The search form is a list header, added before setAdapter so that it scrolls with the
		// results.
		listView.addHeaderView(headView);

		mDatas = new ArrayList<StaffModel>();
		mAdapter = new SearchStaffAdapter(getActivity(), mDatas);
		mAdapter.setShowCb(true);
		listView.setAdapter(mAdapter);

		btnSearchStaff.setOnClickListener(this);
		btnAddStaff.setOnClickListener(this);

		// Both pull gestures start disabled, so the first load can only come from the search
		// button. setListView turns them on after a reply.
		mPullToRefreshView.setEnablePullTorefresh(false);
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);

		gson = new Gson();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivity(new Intent(getActivity(),
						SelectStaffDetailActivity.class));
			}
		});

	}

	/**
	 * Builds the GET query from the order id, the trimmed search fields, and the current page.
	 * Empty fields are still sent, as empty strings.
	 */
	private void getData() {
		String url = "";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("order_detail_id", mProcessOrderModel.getOrder_details_id());
		map.put("staff_nric", etNricFin.getText().toString().trim());
		map.put("employee_no", etEmployeeNo.getText().toString().trim());
		map.put("staff_name", etStaffName.getText().toString().trim());
		map.put("mobile_no", etMobileNo.getText().toString().trim());
		map.put("page_index", pageIndex + "");
		map.put("page_size", pageSize + "");
		// When GlobalVariables.TCC_MODE is 3 the job_mp path is used, and the job path otherwise.
		// AddStaff chooses its path the same way.
		if (GlobalVariables.TCC_MODE == 3) {
			url = "http://server.example:8087/HiTCC_WebApi/api/job_mp/GetStaffList";
		} else {
			url = "http://server.example:8087/HiTCC_WebApi/api/job/GetStaffList";
		}
		com.valvadex.hitcc.newHttp.HttpUtils.doGet(
				getActivity(),
				getResources().getString(R.string.loading), url, map,
				GetStaffListCode, this);
	}

	/** 添加员工 */
	private void AddStaff() {
		try {
			// Only staff whose isCheck is "1" are sent, so an empty list and a list with nothing
			// ticked each get their own toast.
			List<StaffModel> staffList = mAdapter.getObjects();
			if (staffList.size() < 1) {
				MyToast.showToast(getResources()
						.getString(R.string.jms_no_data));
				return;
			}
			List<StaffModel> lis = new ArrayList<StaffModel>();
			for (StaffModel staffModel : staffList) {
				if ("1".equals(staffModel.getIsCheck())) {
					lis.add(staffModel);
				}
			}
			if (lis.size() < 1) {
				MyToast.showToast(getResources().getString(
						R.string.please_chose_staff));
				return;
			}
			JSONObject jResult = new JSONObject();
			jResult.put("order_details_id",
					mProcessOrderModel.getOrder_details_id());
			jResult.put("order_no", mProcessOrderModel.getOrder_no());
			jResult.put("remarks", mProcessOrderModel.getProcess_remarks());
			// Null values here and in check_staff_holiday are sent as empty strings, so the keys
			// are always present in the body.
			jResult.put("send_notification",
					mProcessOrderModel.getSend_notification() == null ? ""
							: mProcessOrderModel.getSend_notification());
			jResult.put(
					"check_staff_holiday",
					mProcessOrderModel.getCheck_staff_holiday() == null ? ""
							: mProcessOrderModel.getCheck_staff_holiday());
			// Gson serializes the ticked models, and that text is parsed back into a JSONArray so
			// it nests as an array rather than as a quoted string.
			jResult.put("staff_list", new JSONArray(gson.toJson(lis)));
			String url = "";
			if (GlobalVariables.TCC_MODE == 3) {
				url = "http://server.example:8087/HiTCC_WebApi/api/job_mp/AddStaff";
			} else {
				url = "http://server.example:8087/HiTCC_WebApi/api/job/AddStaff";
			}
			HttpUtils.doPostJson(getActivity(), getResources()
					.getString(R.string.loading), url, jResult.toString(),
					AddStaffCODE, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the page that getCallBack just stored in mDatas.
	 */
	private void setListView() {
		int size = mDatas == null ? 0 : mDatas.size();
		if (size < 1) {
			MyToast.showToast(getResources()
					.getString(R.string.jms_no_data));
		}
		// With pageSize 10, a reply of 10 rows allows a further pull-up, while a reply of 7 rows
		// turns load-more off.
		if (size < pageSize) {
			mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		} else {
			mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
		}
		// Page 0 swaps in a new adapter over the fresh list, which drops earlier rows and tick
		// marks. Later pages are appended to the current adapter.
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
		switch (v.getId()) {
		case R.id.btn_add_staff:
			AddStaff();
			break;
		case R.id.btn_search_staff:
			// A new search always restarts from the first page.
			pageIndex = 0;
			getData();
			break;

		default:
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view2) {
		pageIndex = pageIndex + 1;
		getData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pageIndex = 0;
		getData();
	}

	@Override
	public void getCallBack(int flag, String result) {
		try {
			// Both refresh indicators are stopped before parsing, so the spinner also stops on
			// errors and exceptions.
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
			JSONObject jResult = new JSONObject(result);
			// A reply without a status key is treated as success, and any status other than 200
			// shows its message, or the raw text, and stops.
			if (jResult.has("status")
					&& jResult.getInt("status") != 200) {
				Log.e("result", result);
				if (jResult.has("message")) {
					MyToast.showToast(jResult.getString("message"));
				} else {
					MyToast.showToast(result);
				}
				return;
			}
			if (flag == GetStaffListCode) {
				JSONObject object = jResult.getJSONObject("data");
				String staff_list = object.get("staff_list").toString();
				// Replaces mDatas with the parsed page. A missing data or staff_list key throws,
				// which ends in the no-data toast.
				mDatas = gson.fromJson(staff_list,
						new TypeToken<List<StaffModel>>() {
						}.getType());
				setListView();
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyToast.showToast(getResources().getString(R.string.jms_no_data));
		}
	}

	@Override
	public void postCallback(int flag, String result) {
		try {
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
			JSONObject jResult = new JSONObject(result);
			if (jResult.has("status")
					&& jResult.getInt("status") != 200) {
				Log.e("result", result);
				if (jResult.has("message")) {
					MyToast.showToast(jResult.getString("message"));
				} else {
					MyToast.showToast(result);
				}
				return;
			}
			if (flag == AddStaffCODE) {
				// After a successful add, the first page is reloaded with the current search
				// fields, and then the host activity is notified.
				onHeaderRefresh(mPullToRefreshView);
				mAddStaffCallback.AddStaffSucces();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * None of the visibility hooks loads anything, so the list stays empty until the search button
	 * is pressed.
	 */
	@Override
	public void onUserVisible() {

	}

	@Override
	public void onUserInvisible() {

	}

	@Override
	public void onFirstUserVisible() {

	}

	@Override
	public void onFirstUserInvisible() {

	}
}
