/*
 * Shows the user's booked jobs page by page, filtered by a date range, using a pull-to-refresh
 * list and a date dialog opened from the header's right icon. onCreate sets a default range
 * starting one year back and asks for page 0. Pulling down reloads page 0, pulling up asks for the
 * next page while hasNext holds, and the dialog's search button restarts at page 0. getBookJobList
 * posts the user id, token, page and dates as JSON, and postCallback parses the reply into the
 * shared data list behind the adapter. The fields page, hasNext, data and the two date buttons are
 * shared by all of these steps; the buttons stay null until the dialog is first opened.
 */
package com.valvadex.hitcc.job.home;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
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
import com.valvadex.hitcc.job.model.ObjBookedJob;
import com.valvadex.hitcc.job.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.job.util.MyDatePickerDialog;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.HttpResponseStatus;
import com.valvadex.hitcc.util.IsNullUtils;
import com.hitcc.tcchr.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>功能：显示==已预订（已确认）==的工作列表的类</p>
 */
public class ActivityBookJob extends BaseActivity implements InterfaceJSONPost {

    /**
     * Preferences store named "identity", holding the access token and the last picked starttime
     * and endtime; getBookJobList replaces it on every call.
     */
    GlobalSharedPreferences mPrefID;
    private PullToRefreshListView pullToRefreshListView;
    private BookJobAdapter bookJobAdapter;
    GlobalFunctions functions = new GlobalFunctions();
    GlobalVariables vars = new GlobalVariables();
    AlertDialog dateDialog;
    Button startDateBtn, enddateButton, searchBtn;

    /**
     * The same list instance is held by bookJobAdapter, so postCallback changes it in place and
     * then calls notifyDataSetChanged.
     */
    private List<ObjBookedJob> data = new ArrayList<>();
    Calendar c;
    MyDatePickerDialog startdatedialog, enddatedialog;
    /**
     * Scratch date fields reused by onCreate, the dialog defaults and the pickers; the month is
     * 1-based in onCreate and onRightClick, but 0-based once a picker button sets it.
     */
    int v_year, v_month, v_day;
    /**
     * Zero-based page index; it is moved forward before a request and moved back in postCallback
     * when that request fails.
     */
    int page = 0;
    /**
     * Taken from p_has_next_page in each parsed reply; pull-up only requests another page while
     * this is true.
     */
    boolean hasNext = true;
    boolean hasShowDialog = true;
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_job_avail_list);
        setTitle(R.string.bookedjob);
        // Intent extra "id", sent to the server as user_id.
        userId = getIntent().getStringExtra("id");
        //获取年月日
        c = Calendar.getInstance();
        // Default range start is today one year back, e.g. on 7 March 2025 this gives v_year 2024,
        // v_month 3, v_day 7.
        v_year = c.get(Calendar.YEAR) - 1;//从一年前到最后
        v_month = c.get(Calendar.MONTH)+1;
        v_day = c.get(Calendar.DAY_OF_MONTH);
        initView();

        //获取右边组件，日期的那个图片
        right = (RelativeLayout) findViewById(R.id.right);
        title_text = (TextView) findViewById(R.id.title_text);
        right_textview = (TextView) findViewById(R.id.right_textview);
        right_imageview = (ImageView) findViewById(R.id.right_imageview);
        //修改图标与状态
        right_imageview.setBackgroundResource(R.drawable.choco_date_icon);
        right.setVisibility(View.VISIBLE);     //表头右图片点击
        right_imageview.setVisibility(View.VISIBLE);

        // The first load runs before the date dialog exists, so getBookJobList sees null buttons
        // and builds the start date from the v_ fields, e.g. "2024-3-7", with an empty end date.
        getBookJobList(page);
    }
    @Override
    public void onRightClick(View v) {

        // Header right-icon handler; each tap builds a new dialog and new button references,
        // replacing those kept from an earlier tap.
        dateDialog = new AlertDialog.Builder(this).create();
        View dateView = LayoutInflater.from(ActivityBookJob.this).inflate(R.layout.dialog_book_datepicker, null);
        dateDialog.setView(dateView);
        dateDialog.show();
        dateDialog.setCancelable(true);
        startDateBtn = (Button) dateView.findViewById(R.id.startDate);
        enddateButton = (Button) dateView.findViewById(R.id.endDate);
        searchBtn = dateView.findViewById(R.id.searchBtn);
        if (mPrefID == null) {
            mPrefID = new GlobalSharedPreferences(this, "identity");
        }

        // Dates saved by earlier picks are restored so the dialog shows the last chosen range; an
        // empty string means nothing was saved.
        String startTime = mPrefID.getString("starttime", "");
        String endTime = mPrefID.getString("endtime", "");

        // Reset because the picker handlers overwrite the v_ fields with 0-based months.
        v_year = c.get(Calendar.YEAR) - 1;
        v_month = c.get(Calendar.MONTH) + 1;
        v_day = c.get(Calendar.DAY_OF_MONTH);
        // Only the day is zero-padded, e.g. 5 March 2024 gives start "05/3/2024" and end
        // "05/3/2025"; getBookJobList parses this back with dd/MM/yyyy.
        if (startTime.equals("")) {
            if (v_day < 10) {
                startDateBtn.setText("0" + v_day + "/" + v_month + "/" + v_year);
            } else {
                startDateBtn.setText(v_day + "/" + v_month + "/" + v_year);
            }
        } else {
            startDateBtn.setText(startTime);
        }
        if (!endTime.equals("")) {
            enddateButton.setText(endTime);
        } else {
            if (v_day < 10) {
                enddateButton.setText("0" + v_day + "/" + v_month + "/" + (v_year + 1));
            } else {
                enddateButton.setText(v_day + "/" + v_month + "/" + (v_year + 1));
            }
        }


        startDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens at today when the text is blank; otherwise splits the text on the space
                // and then on "/", turning the month 0-based for the picker, e.g. "05/3/2024"
                // gives year 2024, month 2, day 5.
                if (IsNullUtils.isNull(startDateBtn.getText().toString().trim())) {
                    v_year = c.get(Calendar.YEAR);
                    v_month = c.get(Calendar.MONTH);
                    v_day = c.get(Calendar.DAY_OF_MONTH);
                } else {
                    String date = startDateBtn.getText().toString().trim();
                    String[] dateLine = date.split(" ");
                    String[] dateDetial = dateLine[0].split("/");
                    v_year = Integer.valueOf(dateDetial[2]);
                    v_month = Integer.valueOf(dateDetial[1]) - 1;
                    v_day = Integer.valueOf(dateDetial[0]);
                }

                startdatedialog = new MyDatePickerDialog(ActivityBookJob.this, MyDatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        String dateStr;
                        if (i2 < 10) {
                            dateStr = "0" + i2 + "/" + (i1 + 1) + "/" + i;
                            startDateBtn.setText(dateStr);
                        } else {
                            dateStr = i2 + "/" + (i1 + 1) + "/" + i;
                            startDateBtn.setText(dateStr);
                        }
                        mPrefID.editOpen();
                        mPrefID.putString("starttime", dateStr);
                        mPrefID.editClose();
                    }
                }, v_year, v_month, v_day);
                //不让日期对话框弹出软键盘
                startdatedialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                startdatedialog.show();
            }
        });

        // Mirrors the start button but reads and writes the end date and the endtime key.
        enddateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //从文本框中获取年月日
                if (TextUtils.isEmpty(enddateButton.getText().toString().trim())) {
                    v_year = c.get(Calendar.YEAR);
                    v_month = c.get(Calendar.MONTH);
                    v_day = c.get(Calendar.DAY_OF_MONTH);
                } else {
                    String date = enddateButton.getText().toString().trim();
                    String[] dateLine = date.split(" ");
                    String[] dateDetial = dateLine[0].split("/");
                    v_year = Integer.valueOf(dateDetial[2]);
                    v_month = Integer.valueOf(dateDetial[1]) - 1;
                    v_day = Integer.valueOf(dateDetial[0]);
                }
                enddatedialog = new MyDatePickerDialog(ActivityBookJob.this, MyDatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        String dateStr;
                        if (day < 10) {
                            dateStr = "0" + day + "/" + (month + 1) + "/" + year;
                            enddateButton.setText(dateStr);
                        } else {
                            dateStr = day + "/" + (month + 1) + "/" + year;
                            enddateButton.setText(dateStr);
                        }


                        mPrefID.editOpen();
                        mPrefID.putString("endtime", dateStr);
                        mPrefID.editClose();
                    }
                }, v_year, v_month, v_day);
                //不让日期对话框弹出软键盘
                enddatedialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                enddatedialog.show();
            }
        });

        // Restarting at page 0 makes postCallback clear the list instead of appending to it.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //重新从首页开始查询
                page = 0;
                getBookJobList(page);
                dateDialog.dismiss();
            }
        });
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.jobList);
        // BOTH enables the pull-down header and the pull-up footer, whose labels are set just
        // below.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);// 设置可以实现刷新,实现上拉下拉功能
        // 设置显示的标签
        pullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_to_refresh_pull_label));
        pullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
        pullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_footer_pull_label));
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_footer_refreshing_label));
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_footer_label));

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                // 刷新
                new Thread(
                        new Runnable() {
                            public void run() {
                                try {
                                    // The request starts after a 500 ms pause on a worker thread,
                                    // then runs on the UI thread because getBookJobList and the
                                    // list updates touch views.
                                    Thread.sleep(500);
                                    runOnUiThread(new Runnable() {// 回到主线程更新列表
                                        @Override
                                        public void run() {
                                            // 判断是否是下滑，下拉
                                            if (refreshView.isHeaderShown()) { // 下拉
                                                hasShowDialog = false;
                                                page = 0;
                                                getBookJobList(page);                          // 加载新的数据
                                            } else {
                                                if (hasNext) {
                                                    page += 1;
                                                    getBookJobList(page);
                                                } else {
                                                    Toast.makeText(ActivityBookJob.this, getString(R.string.last_page), Toast.LENGTH_SHORT).show();
                                                    // No request is sent on this branch, so the spinner
                                                    // is ended here; nothing else would call
                                                    // onRefreshComplete.
                                                    pullToRefreshListView.onRefreshComplete();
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

        bookJobAdapter = new BookJobAdapter(this, data);
        pullToRefreshListView.setAdapter(bookJobAdapter);

        //监听事件
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one more than adapter indices, so one is subtracted; tapping
                // the selected row again sets -1 and clears the selection.
                if (bookJobAdapter.getSelectPosition() == position - 1) {//重复点击取消选择
                    bookJobAdapter.setSelectPosition(-1);
                } else {
                    bookJobAdapter.setSelectPosition(position - 1);
                }
                bookJobAdapter.notifyDataSetChanged();

            }
        });

    }

    /**
     * 获得数据
     *
     * @param page 要加载的页码
     */
    private void getBookJobList(int page) {
        //实例化SharedPreferences
        mPrefID = new GlobalSharedPreferences(this, "identity");
        //时间格式转换
        SimpleDateFormat oldsdf = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat newsdf = new SimpleDateFormat("yyyy-MM-dd");
        //获取token、userid,放进json对象中
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", userId);
            object.put("access_token", mPrefID.getString("token", ""));
            //拼接分页数据到JSON对象中
            object.put("p_page_index", page);
            // Page size is 15 rows.
            object.put("p_maximum_rows", 15);
            // The button is null until onRightClick has run once, so the defaults from onCreate
            // are used instead.
            if (startDateBtn == null) {
                object.put("req_start_date", v_year + "-" + v_month + "-" + v_day);
            } else {
                //设置时间格式转换
                String startTime = null;
                try {
                    startTime = newsdf.format(oldsdf.parse(startDateBtn.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                object.put("req_start_date", startTime);
            }

            // Before the dialog exists no end date is sent, only an empty string.
            if (enddateButton == null) {
                object.put("req_end_date", "");
            } else {
                //设置时间格式转换
                String endTime = null;
                try {
                    endTime = newsdf.format(oldsdf.parse(enddateButton.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                object.put("req_end_date", endTime);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts the JSON with request code 0, showing the refreshing label while it waits; the
        // reply arrives in postCallback.
        HttpUtils.doPostJson(ActivityBookJob.this, getString(R.string.pull_to_refresh_footer_refreshing_label),
                "http://jobs.example:8087/HiTCC_WebApi/api/GetBookedJobData", object.toString(), 0, this);

    }

    @Override
    public void postCallback(int requestCode, String result) {
        hasShowDialog = false;

        // An empty result is taken as a failed connection and handled in the else branch.
        if (!result.equals("")) {
            try {
                List<ObjBookedJob> temp = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(result);
                jsonObject.getString("status");
                // isSuccess yields a status code; on 200 the BookedJobsData array is turned by
                // Gson into ObjBookedJob items.
                if (HttpResponseStatus.isSuccess(jsonObject) == 200) {
                    JSONArray bookedJobsArr = jsonObject.getJSONArray("BookedJobsData");
                    Gson gson = new Gson();
                    temp = gson.fromJson(bookedJobsArr.toString(), new TypeToken<List<ObjBookedJob>>() {
                    }.getType());
                    //如果是首页，则清空原有数据
                    if (page == 0) {
                        data.clear();
                        //没有数据时显示提示项
                        if (temp.size() == 0) {
                            ObjBookedJob fromServer = new ObjBookedJob();
                            fromServer.setCustomer_name("NO_DATA");
                            fromServer.setVenue_name("NO_DATA");
                            fromServer.setStatus(getString(R.string.bookingjob));
                            temp.add(fromServer);
                        }
                    }
                } else if (HttpResponseStatus.isSuccess(jsonObject) == 401) {
                    // On 401 tokenWrong handles the expired token, and temp stays empty so no rows
                    // are added.
                    tokenWrong("");
                } else {
                    // On any other status the first page is cleared, while a later page is moved
                    // back so the next pull-up asks for it again; the placeholder row carries the
                    // server's message and is appended after the rows already shown.
                    if (page == 0) {
                        data.clear();
                    } else {
                        page -= 1;
                    }
                    ObjBookedJob fromServer = new ObjBookedJob();
                    fromServer.setCustomer_name("NO_DATA");
                    fromServer.setVenue_name("NO_DATA");
                    fromServer.setStatus(jsonObject.getString("message"));
                    temp.add(fromServer);
                }
                data.addAll(temp);
                //刷新列表
                pullToRefreshListView.onRefreshComplete();
                bookJobAdapter.notifyDataSetChanged();
                // Read after the list is updated; if the key is missing, the exception below is
                // caught and hasNext keeps its earlier value.
                hasNext = jsonObject.getBoolean("p_has_next_page");
            } catch (JSONException e) {
                e.printStackTrace();
                // Ends the spinner even when parsing fails partway.
                pullToRefreshListView.onRefreshComplete();
            }
        } else {
            //链接错误
            if (page > 0) {
                page -= 1;
            }
            Toast.makeText(ActivityBookJob.this, getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
            pullToRefreshListView.onRefreshComplete();
        }

    }
}
