/*
 * Shows a paged, pull-to-refresh list of jobs in one of two modes, chosen by the static `object`
 * field before launch: 0 lists available jobs that can be booked, and 1 lists cancelled jobs that
 * open a detail screen. onResume and header pulls load page 0, and footer pulls load the next page
 * while the server reports one. Every request posts JSON through HttpUtils and is answered in
 * postCallback, which uses the request identifier to parse the rows into the shared `data` list.
 * The adapter reads that same list. Empty pages and error statuses are turned into a single
 * placeholder row whose customer name is "NO_DATA", and the adapter draws that row as a no-data
 * message.
 */
package com.valvadex.hitcc.job.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.ObjJob;
import com.valvadex.hitcc.job.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.HttpResponseStatus;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityJobList extends BaseActivity implements View.OnClickListener, InterfaceJSONPost {
    /**
     * Mode read by onCreate, getJobList, postCallback and the adapter: 0 means available jobs with
     * a booking button, and any other value is handled as cancelled jobs. onCreate sets a title
     * only for 0 and 1. Because the field is static, it is shared by every instance and must be
     * set through JobList before the activity starts.
     */
    static int object;


    /**
     * Call this before starting the activity, because onCreate reads the mode at once.
     */
    public static void JobList(int job) {
        object = job;
    }

    /**
     * Request identifiers passed to HttpUtils.doPostJson and handed back to postCallback, so a
     * list load can be told apart from a booking result.
     */
    final int GETDATA = 0;
    final int POSTBOOK = 1;
    /*自己的工具类*/
    GlobalFunctions functions = new GlobalFunctions();
    GlobalVariables vars = new GlobalVariables();
    /*下拉刷新的View*/
    private PullToRefreshListView pullToRefreshListView;
    private AdapterJOb adapterJOb;
    /*页面的标识，用于分页请求*/
    int page = 0;
    /*是否还有下一页的标识*/
    boolean hasNext = true;
    /*是否请求后显示对话框的标识*/
    boolean hasShowDialog = true;
    /*要展示的数据集合*/
    private List<ObjJob> data = new ArrayList<>();
    /**
     * Sent as staffId. It is filled from the "id" intent extra only in mode 0 and otherwise stays
     * an empty string. getStringExtra gives null when that extra is missing.
     */
    private String userId = "";
    /*自己的偏好设置类对象*/
    GlobalSharedPreferences mPrefID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.valvadex.hitcc.MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.com_job_avail_list);
        // Replaced before initView, because the adapter takes this list reference there.
        data = new ArrayList<>();
        initView();
        String title = "";
        // Only 0 and 1 set a title; any other mode leaves it empty.
        switch (object) {
            case 0:
                title = getResources().getString(R.string.titleAvailableJob);
                userId = getIntent().getStringExtra("id");
                break;
            case 1:
                title = getResources().getString(R.string.titleCancelJob);
                break;
        }
        setTitle(title);
    }


    /* 初始化视图 */
    private void initView() {
        /*偏好设置类的配置*/
        mPrefID = new GlobalSharedPreferences(this, "identity");
        /* 下拉加载视图 */
        pullToRefreshListView = findViewById(R.id.jobList);
        // BOTH enables a header pull (reload) and a footer pull (next page), which onRefresh tells
        // apart with isHeaderShown.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The (true, false) proxy holds the header labels, and the (false, true) proxy below holds
        // the footer labels.
        pullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_to_refresh_pull_label));
        pullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
        pullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_footer_pull_label));
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_footer_refreshing_label));
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_footer_label));
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                // A worker thread waits 500 ms and then posts back, because the requests and view
                // updates run on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                            ActivityJobList.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A header pull restarts at page 0. A footer pull
                                    // pre-increments the page, so from page 2 it asks for page 3.
                                    // When there is no next page, the spinner is stopped here,
                                    // because no request will come back to stop it.
                                    if (refreshView.isHeaderShown()) {
                                        hasShowDialog = false;
                                        page = 0;
                                        getJobList(page);
                                    } else if (hasNext) {
                                        getJobList(++page);
                                    } else {
                                        Toast.makeText(ActivityJobList.this, getString(R.string.last_page), Toast.LENGTH_SHORT).show();
                                        pullToRefreshListView.onRefreshComplete();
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
        adapterJOb = new AdapterJOb(this, data);
        pullToRefreshListView.setAdapter(adapterJOb);
        onItemClick();
    }

    private void onItemClick() {
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int selectPosition = adapterJOb.getSelectPosition();
                // The click position is shifted down by one to get the adapter index that getView
                // compares with. Clicking the row that is already selected collapses it by storing
                // -1.
                if (selectPosition == position - 1) {
                    adapterJOb.setSelectPosition(-1);
                } else {
                    adapterJOb.setSelectPosition(position - 1);
                }
                adapterJOb.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 获取数据
     *
     * @param page_index
     */
    private void getJobList(int page_index) {
        // The body carries the staff id, the stored token, the page index and a fixed page size of
        // 15 rows.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("staffId", userId);
            jsonObj.put("access_token", mPrefID.getString("token", ""));
            jsonObj.put("p_page_index", page_index);
            jsonObj.put("p_maximum_rows", 15);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both endpoints answer with GETDATA, and postCallback picks the response array by the
        // same mode.
        if (object == 0) {
            HttpUtils.doPostJson(this, getString(R.string.pull_to_refresh_footer_refreshing_label), "http://jobs.example:8087/WebApi/api/GetAvailableJobData", jsonObj.toString(), GETDATA, this);
        } else {
            HttpUtils.doPostJson(this, getString(R.string.pull_to_refresh_footer_refreshing_label), "http://jobs.example:8087/WebApi/api/GetCancelJobData", jsonObj.toString(), GETDATA, this);
        }
    }

    /**
     * 提交预约任务
     */
    private void postBooking(int position) {
        // The job is identified by the orderDetailsId and reqStartDate of the `data` row at the
        // adapter index that getView captured.
        JSONObject jsonObj = new JSONObject();
        try {
            // The stored "id" preference is used only when userId is null; an empty userId is sent
            // unchanged.
            jsonObj.put("staffId", userId != null ? userId : mPrefID.getString("id", "")); // the company's staff id the list was asked for
            jsonObj.put("access_token", mPrefID.getString("token", ""));
            jsonObj.put("orderDetailsId", data.get(position).getOrderDetailsId());
            jsonObj.put("startDateTime", data.get(position).getReqStartDate());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent with no progress text, unlike the list loads.
        HttpUtils.doPostJson(this, null, "http://jobs.example:8087/WebApi/api/BookingJob", jsonObj.toString(), POSTBOOK, this);
    }


    @Override
    public void postCallback(int requestIdentifer, String str) {
        hasShowDialog = false;
        Log.e("wstag", str);
        if (!str.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                JSONArray jsonArray;
                // A missing "status" key throws here, so the catch block shows the invalid-data
                // toast.
                jsonObject.getString("status");
                // The code 200 means success and 401 means the token was rejected. Every other
                // code replaces the list with the server's message.
                if (HttpResponseStatus.isSuccess(jsonObject) == 200) {
                    if (requestIdentifer == GETDATA) {
                        if (object == 0) {
                            jsonArray = jsonObject.getJSONArray("AvailableJobData");
                        } else {
                            jsonArray = jsonObject.getJSONArray("CancelJobData");
                        }
                        Gson gson = new Gson();
                        List<ObjJob> tempList = gson.fromJson(jsonArray.toString(), new TypeToken<List<ObjJob>>() {
                        }.getType());
                        //当page为0即第一页时，清空数据集
                        if (page == 0) {
                            data.clear();
                            // An empty first page becomes one placeholder row. That row holds
                            // "NO_DATA" as its customer name and the mode's empty-list text in its
                            // date field.
                            if (tempList.size() == 0) {
                                ObjJob obj = new ObjJob();
                                obj.setReq_date_time("NO_DATA");
                                obj.setReq_customer_name("NO_DATA");
                                obj.setReq_venue_name("NO_DATA");
                                if (object == 0) {
                                    obj.setReq_date_time(getString(R.string.availablejob));
                                } else {
                                    obj.setReq_date_time(getString(R.string.canceljob));
                                }
                                tempList.add(obj);
                            }
                        }

                        // Later pages are appended, so a full page 2 grows the list from 30 to 45
                        // rows.
                        data.addAll(tempList);
                        pullToRefreshListView.onRefreshComplete();
                        adapterJOb.notifyDataSetChanged();
                        // This is read after the rows are shown. If the key is missing, it throws
                        // into the catch block, and hasNext keeps its old value.
                        hasNext = jsonObject.getBoolean("p_has_next_page");

                    } else {

                        // Each entry in the booking result is shown as a toast and then triggers a
                        // reload from page 0, so n entries send n list requests.
                        JSONArray array = jsonObject.getJSONArray("BookingJobData");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = (JSONObject) array.get(i);
                            Toast.makeText(this, obj.get("message").toString(), Toast.LENGTH_SHORT).show();
                            page = 0;
                            getJobList(page);
                        }
                    }

                } else if (HttpResponseStatus.isSuccess(jsonObject) == 401) {
                    // A 401 status is passed to BaseActivity's tokenWrong handler.
                    tokenWrong("");
                } else {

                    // For any other status, the whole list becomes one placeholder row carrying
                    // the server message, whatever page was being loaded.
                    data.clear();
                    ObjJob obj = new ObjJob();
                    obj.setReq_date_time("NO_DATA");
                    obj.setReq_customer_name("NO_DATA");
                    obj.setReq_venue_name("NO_DATA");
                    obj.setReq_date_time(jsonObject.getString("message"));
                    data.add(obj);
                    pullToRefreshListView.onRefreshComplete();
                    adapterJOb.notifyDataSetChanged();
                    hasNext = jsonObject.getBoolean("p_has_next_page");
                }
            } catch (JSONException e) {
                // On a parse failure, the spinner is stopped, and the list and page stay as they
                // were.
                e.printStackTrace();
                Toast.makeText(this, R.string.dialogErrorInvalidData, Toast.LENGTH_SHORT).show();
                pullToRefreshListView.onRefreshComplete();
            }

        } else {
            // This undoes the footer's pre-increment, so the next pull retries the same page; page
            // 0 stays 0.
            if (page > 0) {
                page--;
            }
            Toast.makeText(this, getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
            pullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    protected void onResume() {
        // Every resume reloads from the first page, including the first one after onCreate and
        // each return from the detail screen.
        page = 0;
        getJobList(page);
        super.onResume();
    }

    /**
     * An ArrayAdapter over the activity's `data` list. It renders each entry either as a job row
     * or as the no-data placeholder, and it lets one row at a time expand.
     */
    public class AdapterJOb extends ArrayAdapter<ObjJob> {
        List<ObjJob> alJOb;
        Context context;
        private LayoutInflater inflator;
        private ViewHolder viewHolder;
        /**
         * -1 means no row is expanded; otherwise it is an adapter index.
         */
        private int selectPosition = -1;

        public AdapterJOb(Context context, List<ObjJob> objects) {
            // The resource ids are 0 because getView inflates its own row layout.
            super(context, 0, 0, objects);
            this.alJOb = objects;
            this.context = context;
            this.inflator = LayoutInflater.from(context);
        }


        public int getSelectPosition() {
            return selectPosition;
        }

        public void setSelectPosition(int selectPosition) {
            this.selectPosition = selectPosition;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // New rows are inflated once, and their view lookups are cached in a ViewHolder stored
            // as the tag. Recycled rows reuse that holder.
            if (convertView == null) {
                convertView = inflator.inflate(R.layout.com_job_bookjob_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ObjJob objJob = alJOb.get(position);
            // A row whose customer name equals "NO_DATA", ignoring case, is the placeholder built
            // in postCallback.
            if (objJob != null && !objJob.getReq_customer_name().equalsIgnoreCase("NO_DATA")) {
                // 复用的视图可能仍处于“无数据”状态，需恢复
                viewHolder.noData.setVisibility(View.GONE);
                viewHolder.tv_Content.setVisibility(View.VISIBLE);
                viewHolder.textView.setVisibility(View.VISIBLE);
                // The button's icon follows the mode: booking for 0, cancel otherwise.
                if (object == 0) {
                    viewHolder.toClick.setBackgroundResource(R.drawable.booking_icon);
                } else {
                    viewHolder.toClick.setBackgroundResource(R.drawable.cancel_icon);
                }
                viewHolder.textContent.setText(objJob.getReq_date_time());
                viewHolder.company_name.setText(objJob.getReq_customer_name());
                viewHolder.company_department.setText(objJob.getReq_venue_name());
                viewHolder.toClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In mode 0, the button asks for confirmation and then books the row at
                        // this index. In any other mode, it passes the row to the detail screen
                        // through the static JobCancelDetail before starting that screen.
                        if (object == 0) {
                            AlertDialog.Builder alertDailog = new AlertDialog.Builder(ActivityJobList.this);
                            alertDailog.setTitle(getResources().getString(R.string.confirm_booking));
                            alertDailog.setMessage(getResources().getString(R.string.Waiting_confirm));
                            alertDailog.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    postBooking(position);
                                }
                            });
                            alertDailog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDailog.create().show();
                        } else {
                            ActivityJobCancelDetail.JobCancelDetail(objJob);
                            Intent intent = new Intent(ActivityJobList.this, ActivityJobCancelDetail.class);
                            startActivity(intent);
                        }
                    }
                });

                // The customer section is visible only on the row whose index matches
                // selectPosition.
                if (position == selectPosition) {
                    viewHolder.customer.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.customer.setVisibility(View.GONE);
                }
            } else {
                // The placeholder's message is kept in its date field and shown in the no-data
                // layout. The job content is hidden so that a recycled row does not show stale
                // data.
                viewHolder.noData.setVisibility(View.VISIBLE);
                viewHolder.tv_nodata.setText(objJob.getReq_date_time());
                viewHolder.tv_Content.setVisibility(View.GONE);
                viewHolder.customer.setVisibility(View.GONE);
                viewHolder.textView.setVisibility(View.GONE);
            }
            return convertView;

        }

        /**
         * Caches the child views of one row layout, so getView avoids repeated findViewById calls.
         */
        class ViewHolder {
            private TextView textContent;
            private TextView toClick;
            private TextView company_name;
            private TextView company_department;
            private RelativeLayout customer;
            private RelativeLayout department;
            private LinearLayout noData;
            private TextView tv_nodata;
            private RelativeLayout tv_Content;
            private View textView;


            public ViewHolder(View itemView) {
                textContent = itemView.findViewById(R.id.textContent);
                toClick = itemView.findViewById(R.id.toClick);
                company_name = itemView.findViewById(R.id.company_name);
                company_department = itemView.findViewById(R.id.company_department);
                customer = itemView.findViewById(R.id.customer);
                department = itemView.findViewById(R.id.department);
                noData = itemView.findViewById(R.id.lv_nodata);
                tv_nodata = itemView.findViewById(R.id.tv_nodata);
                tv_Content = itemView.findViewById(R.id.rv_textContent);
                textView = itemView.findViewById(R.id.view1);
            }


        }

        @Override
        public int getCount() {
            // The count comes from alJOb, which notifyDataSetChanged keeps pointed at the
            // activity's list.
            return alJOb.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // Points the adapter back at the activity's current `data` before redrawing, so
            // getCount and getView read the latest rows.
            alJOb = data;
            super.notifyDataSetChanged();
        }

    }
}
