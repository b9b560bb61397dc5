/*
 * Shows the detail records of one job order in a pull-to-refresh expandable list, loaded from a
 * web API eight rows per page. onCreate reads the order id and number from the launching Intent,
 * builds the views and requests page 0. A header pull reloads page 0, and a footer pull asks for
 * the next page only while the last good response reported one. Every response arrives in
 * postCallback, which replaces the shared list on page 0 or appends to it otherwise, and steps the
 * page index back on any failure. A "Token is wrong!" reply wipes the stored login and returns to
 * the login screen.
 */
package com.valvadex.hitcc.joborder;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valvadex.hitcc.ActivityManager;
import com.valvadex.hitcc.LoginActivity;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.ObjViewJobOrderDetailData;
import com.valvadex.hitcc.job.util.Constants;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.XmppConnectionManager;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParticularDetailActivity extends ExpandableListActivity implements View.OnClickListener, InterfaceJSONPost {

    private RelativeLayout back;
    private PullToRefreshExpandableListView myExpandableListView;
    private MyExpandableListAdapter myExpandableListAdapter;
    private TextView job_no_string;

    /**
     * job_order_id goes into every request; order_No is only shown in the header text.
     */
    private String job_order_id, order_No;
    GlobalVariables vars = new GlobalVariables();
    /**
     * Zero-based index of the last requested page; postCallback reads it to choose between
     * replacing and appending, and steps it back on failure so the same page is asked for again,
     * e.g. page 2 fails, page drops to 1, and the next footer pull requests 2 again.
     */
    int page = 0;
    /**
     * Copied from has_next_page of the last OK response; a footer pull while it is false only
     * shows the last-page toast.
     */
    boolean hasNext = true;
    /**
     * True only until the first callback or the first header pull, so only the load started in
     * onCreate passes a loading message to HttpUtils.
     */
    boolean hasShowDialog = true;
    /**
     * The adapter holds this same list instance, so it is changed in place and followed by
     * notifyDataSetChanged rather than reassigned.
     */
    private List<ObjViewJobOrderDetailData> objDetailDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.job_order_particulardetail);
        this.setTitle(R.string.JobOrderDetail);
        ActivityManager.addActivity(this);
        // getExtras returns null when the Intent has no extras, so callers must supply
        // job_order_id and order_No.
        Bundle bundle = this.getIntent().getExtras();
        job_order_id = bundle.getString("job_order_id"); //joborder id
        order_No = bundle.getString("order_No");

        initView();
        GetJobOrderDetailsByNo(page);
        initData();
    }

    private void initData() {
        job_no_string.setText(order_No);
    }


    private void initView() {
        back = (RelativeLayout) findViewById(R.id.back);
        job_no_string = (TextView) findViewById(R.id.job_no_string);

        myExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.myexpandableListView);
        myExpandableListAdapter = new MyExpandableListAdapter(ParticularDetailActivity.this, objDetailDataList, R.layout.job_order_par_group_item, R.layout.job_order_par_child_item);
        // 为自定义的ExpandableListAdapter设置数据源
        this.setListAdapter(myExpandableListAdapter);
        // BOTH turns on the header pull (reload) and the footer pull (next page).
        myExpandableListView.setMode(PullToRefreshBase.Mode.BOTH);

        // getLoadingLayoutProxy(true, false) addresses only the header labels; the (false, true)
        // calls below set the footer labels.
        myExpandableListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_to_refresh_pull_label));
        myExpandableListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
        myExpandableListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_to_refresh_release_label));

        myExpandableListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_footer_pull_label));
        myExpandableListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_footer_refreshing_label));
        myExpandableListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_footer_label));

        myExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ExpandableListView> refreshView) {
                // Waits 500 ms off the UI thread, then does the page bookkeeping and starts the
                // request back on the UI thread, where postCallback also changes page.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (refreshView.isHeaderShown()) {//下拉刷新
                                        // Clearing the flag keeps a reload from passing the
                                        // loading message on top of the pull indicator.
                                        hasShowDialog = false;
                                        page = 0;
                                        GetJobOrderDetailsByNo(page);
                                    } else {
                                        if (hasNext) {
                                            page++;
                                            GetJobOrderDetailsByNo(page);
                                        } else {
                                            Toast.makeText(ParticularDetailActivity.this, getString(R.string.last_page), Toast.LENGTH_SHORT).show();
                                            // Without a request no callback will end the refresh,
                                            // so the footer indicator is closed here.
                                            myExpandableListView.onRefreshComplete();
                                        }
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Returns RESULT_OK with the same Intent this activity was started with.
                setResult(RESULT_OK, getIntent());
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK, getIntent());
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts user_id and access_token from Constants, the order id, the page index and a fixed
     * maximum_rows of "8" as one JSON body, with request code 0; the reply comes back through
     * postCallback.
     */
    private void GetJobOrderDetailsByNo(int index) {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", Constants.user_id);
            object.put("access_token", Constants.access_token);
            object.put("job_order_id", job_order_id);
            object.put("page_index", index);
            object.put("maximum_rows", "8");

            // Only the first load has index 0 with the flag still set, so it alone passes a
            // message; header reloads and later pages pass null.
            if (index == 0 && hasShowDialog) {
                HttpUtils.doPostJson(ParticularDetailActivity.this, getString(R.string.pull_to_refresh_footer_refreshing_label),
                        "http://jms.example:8087/HiTCC_WebApi/api/GetJobOrderDetailsByNo", object.toString(), 0, ParticularDetailActivity.this);
            } else {
                HttpUtils.doPostJson(ParticularDetailActivity.this, null, "http://jms.example:8087/HiTCC_WebApi/api/GetJobOrderDetailsByNo", object.toString(), 0, ParticularDetailActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void postCallback(int requestCode, String result) {
        // Cleared on every response, so no later page-0 request passes the loading message.
        hasShowDialog = false;
        if (null != result && !result.equals("")) {
            System.out.println("result is " + result);
            if (!result.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equalsIgnoreCase("OK")) {
                        // The refresh indicator is closed before parsing, so it also closes when
                        // the records are malformed.
                        myExpandableListView.onRefreshComplete();
                        myExpandableListAdapter.notifyDataSetChanged();
                        // getBoolean throws JSONException when has_next_page is missing, which
                        // lands in the catch below and steps page back.
                        hasNext = jsonObject.getBoolean("has_next_page");
                        if (!jsonObject.isNull("jobOrderDetailDataList")) {
                            JSONArray array = jsonObject.getJSONArray("jobOrderDetailDataList");
                            // Page 0 means a reload, so old rows are dropped; later pages append,
                            // e.g. a second page of 8 rows grows the list from 8 to 16.
                            if (page == 0) {
                                objDetailDataList.clear();
                            }
                            for (int i = 0; i < array.length(); i++) {
                                // Each field is read with getString, so a missing key throws
                                // partway through; rows parsed before it stay in the list while
                                // page is stepped back.
                                JSONObject obj = array.getJSONObject(i);
                                ObjViewJobOrderDetailData obDetailData = new ObjViewJobOrderDetailData();
                                obDetailData.setOrderDetails_id(obj.getString("orderDetails_id"));
                                obDetailData.setOrderDetail_StartDate(obj.getString("orderDetail_StartDate"));
                                obDetailData.setOrderDetail_EndDate(obj.getString("orderDetail_EndDate"));
                                obDetailData.setOrderDetail_StartTime(obj.getString("orderDetail_StartTime"));
                                obDetailData.setOrderDetail_EndTime(obj.getString("orderDetail_EndTime"));
                                obDetailData.setRequest_Qty(obj.getString("request_Qty"));
                                obDetailData.setConfirmed_Qty(obj.getString("confirmed_Qty"));
                                obDetailData.setProcessed_Qty(obj.getString("processed_Qty"));
                                obDetailData.setSPO_NO(obj.getString("SPO_NO"));
                                obDetailData.setSPR_NO(obj.getString("SPR_NO"));
                                obDetailData.setRemarks(obj.getString("remarks"));
                                objDetailDataList.add(obDetailData);
                            }
                            myExpandableListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        myExpandableListView.onRefreshComplete();
                        // Only this exact message ends the session; any other message is shown as
                        // a toast.
                        if (jsonObject.getString("message").equals("Token is wrong!")){
                            tokenWrong(jsonObject.getString("message"));
                        } else {
                            Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        // Stepping back never goes below 0, so a failed reload keeps page at 0.
                        if (page > 0) page--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    myExpandableListView.onRefreshComplete();
                    if (page > 0) page--;
                    Toast.makeText(this, getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
                myExpandableListView.onRefreshComplete();
                if (page > 0) page--;
            }
        } else {
            Toast.makeText(this, getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
            myExpandableListView.onRefreshComplete();
            if (page > 0) page--;
        }

    }

    /**
     * Ends the session: clears the stored token, type and password, resets the login globals,
     * disconnects XMPP, deletes the local user and friend rows, opens LoginActivity and finishes
     * every activity that ActivityManager tracks.
     */
    private void tokenWrong(String msg) {
        MyToast.showToast(this,getResources().getString(R.string.token_error));
        SharedPreferences prefs = getSharedPreferences("identity", Context.MODE_PRIVATE);
        // commit writes the cleared values synchronously before the rest of the logout runs.
        prefs.edit().putString("token", "").putString("type", "").putString("company_user_pwd", "").commit();
        GlobalVariables.IS_RUNNING = false;
        GlobalVariables.LOGIN_USER_PWD = null;
        //断开连接
        XmppConnectionManager.getInstance().disconnect();
        GlobalVariables.LOGIN_USER_PWD = "";
        DBAdapter dbAdapter = new DBAdapter(this);
        // The database is opened before the deletes run on it.
        dbAdapter.open();
        dbAdapter.deleteUser();
        dbAdapter.friendsDeleteAllByLoginId();
        Intent intent = new Intent (this, LoginActivity.class);
        this.startActivity(intent);
        ActivityManager.finishAll();
    }

    @Override
    protected void onDestroy() {
        // Matches the addActivity call in onCreate so ActivityManager stops tracking this
        // activity.
        ActivityManager.removeActivity(this);
        super.onDestroy();
    }
}
