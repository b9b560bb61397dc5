/*
 * Shows a searchable, paged list of salary disagreement records. The search form (NRIC, staff
 * name, date range) is a list header. Its button resets to page 0 and calls getdata, which sends
 * the fields as GET parameters. getCallBack parses the reply into mDatas and passes it to
 * setListView. Pulling up past the last row raises pageIndex and fetches the next page the same
 * way. pageIndex decides whether a reply replaces the adapter or updates it, and the two date rows
 * share v_year, v_month and v_day. Tapping a row opens the detail screen for that record.
 */
package com.valvadex.hitcc.jms;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.jms.SalaryDisagreementAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.job.util.MyDatePickerDialog;
import com.valvadex.hitcc.model.MiscModel;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.StringUtil;
import com.valvadex.hitcc.view.PullToRefreshView;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click, pull-to-refresh and HTTP callback listener, so every request made here
 * reports back through getCallBack.
 */
public class SalaryDisagreementActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, GetCallBack {
    private PullToRefreshView mPullToRefreshView;
    private ListView listView;
    private EditText etNRIC, etStaffName;
    private RelativeLayout startDate, endDate;
    private TextView startDateText, endDateText;
    private Button btnAddDetail;
    private View headView;

    private Gson gson;

    private SalaryDisagreementAdapter mAdapter;
    private List<MiscModel> mDatas;

    /**
     * Year, zero-based month and day given to whichever date picker is being opened; both date
     * rows overwrite them just before use.
     */
    int v_day;
    int v_month;
    int v_year;

    private MyDatePickerDialog dialog = null;
    private Calendar c = null;
    /**
     * Request code passed with the request and checked in getCallBack to route the reply to the
     * salary disagreement parsing.
     */
    private static final int SEARCHSALARYDISAGREEMENT_CODE = 0;
    /**
     * A reply with fewer rows than this is treated as the last page, which turns load-more off.
     */
    private static final int pageSize = 10;//每页条数
    /**
     * Zero-based page sent as page_index: a header refresh sets it to 0 and a footer refresh adds
     * one.
     */
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pull_refresh_listview);
        setTitle(R.string.salary_disagreement_report);
        initView();
    }


    private void initView() {
        listView = (ListView) findViewById(R.id.listview);
        listView.setBackgroundColor(Color.WHITE);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefreshview);

        // The search form is inflated on its own and added as a list header so it scrolls with the
        // results.
        headView = View.inflate(this, R.layout.item_salary_header, null);
        etNRIC = (EditText) headView.findViewById(R.id.et_nric);
        etStaffName = (EditText) headView.findViewById(R.id.et_staff_name);
        startDate = (RelativeLayout) headView.findViewById(R.id.start_date);
        startDateText = (TextView) headView.findViewById(R.id.start_date_text);
        endDate = (RelativeLayout) headView.findViewById(R.id.end_date);
        endDateText = (TextView) headView.findViewById(R.id.end_date_text);
        btnAddDetail = (Button) headView.findViewById(R.id.btn_add_detail);

        // The header takes list position 0, ahead of every data row.
        listView.addHeaderView(headView);
        startDate.setOnClickListener(this);
        endDate.setOnClickListener(this);
        btnAddDetail.setOnClickListener(this);

        mDatas = new ArrayList<>();
        mAdapter = new SalaryDisagreementAdapter(this, mDatas);
        listView.setAdapter(mAdapter);
        gson = new Gson();

        // Both gestures start off: pull-down is switched on only after the first search, and
        // load-more only once a full page arrives.
        mPullToRefreshView.setEnablePullTorefresh(false);
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);

        // Defaults to a week ago through today, the same fallbacks getdata uses when a date cannot
        // be converted.
        startDateText.setText(StringUtil.getLastWeek());
        endDateText.setText(StringUtil.getNowTime());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A header added without a data object returns null here, so taps on the search
                // form stop at the null check instead of opening the detail screen.
                MiscModel model = (MiscModel) listView.getItemAtPosition(position);
                if (model == null) {
                    return;
                }
                // The detail screen receives the tapped record under the key "model".
                startActivity(new Intent(SalaryDisagreementActivity.this,DetailSalaryDisagreementActivity.class).putExtra("model", model));
            }
        });
    }

    /**
     * 获取网络数据
     */
    private void getdata() {
        // Every parameter is a string: trimmed field text, the converted dates and the paging
        // values.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("staff_nric", etNRIC.getText().toString().trim());
        map.put("staff_name", etStaffName.getText().toString().trim());
        // The shown dd/MM/yyyy text goes through changeDateStr; if that gives an empty string,
        // last week or today is sent instead, so the request always has both ends of the range.
        String dateFrom = StringUtil.changeDateStr(startDateText.getText().toString().trim());
        map.put("start_date", "".equals(dateFrom) ? StringUtil.getLastWeek() : dateFrom);
        String dateTo = StringUtil.changeDateStr(endDateText.getText().toString().trim());
        map.put("end_date", "".equals(dateTo) ? StringUtil.getNowTime() : dateTo);
        map.put("page_index", pageIndex + "");
        map.put("page_size", pageSize + "");
        // The loading text goes to doGet along with the request code; the reply comes back to
        // getCallBack on this activity.
        HttpUtils.doGet(this, getResources().getString(R.string.loading), "http://api.example:8087/WebApi/api/SearchSalaryDisagreement?", map, SEARCHSALARYDISAGREEMENT_CODE, this);
    }

    private void setListView() {
        // A null list, which Gson returns for a JSON null, counts as zero rows.
        int count = mDatas == null ? 0 : mDatas.size();
        if (count == 0) {
            MyToast.showToastLong(this, getString(R.string.no_data));
        }
        // Example: 10 rows keep load-more on; 7 rows mean no further page, so it is turned off.
        if (count < pageSize) {
            mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        } else {
            mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
        }
        // Page 0 builds a new adapter around the parsed list; later pages hand the parsed list to
        // the existing adapter through setObjects.
        if (pageIndex == 0) {
            mAdapter = new SalaryDisagreementAdapter(this, mDatas);
            listView.setAdapter(mAdapter);
            mPullToRefreshView.onHeaderRefreshComplete();
        } else {
            mAdapter.setObjects(mDatas);
            mPullToRefreshView.onFooterRefreshComplete();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_detail:
                // Hides the keyboard, runs a page-0 search, then allows pull-down refresh from now
                // on.
                GlobalFunctions.hideSoftKeyboard(this);
                onHeaderRefresh(mPullToRefreshView);
                mPullToRefreshView.setEnablePullTorefresh(true);// 仅点击搜索时设置刷新开启
                break;
            case R.id.start_date:
                GlobalFunctions.hideSoftKeyboard(this);
                c = Calendar.getInstance();
                // An empty date row opens the picker on today; otherwise the date shown is read
                // back.
                if (IsNullUtils.isNull(startDateText.getText().toString())) {
                    v_year = c.get(Calendar.YEAR);
                    v_month = c.get(Calendar.MONTH);
                    v_day = c.get(Calendar.DAY_OF_MONTH);
                } else {
                    String str = startDateText.getText().toString();
                    // The text is dd/MM/yyyy, so the split gives day, month, year. The month is
                    // lowered by one because DatePicker months are zero-based: "09" becomes 8.
                    String[] dates = str.split("/");
                    v_year = Integer.valueOf(dates[2]);
                    v_month = Integer.valueOf(dates[1]) - 1;
                    v_day = Integer.valueOf(dates[0]);
                }
                dialog = new MyDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        String mon = "";
                        // The month arrives zero-based, so it is raised by one and padded (2
                        // becomes "03"). Days under 10 also get a leading zero, keeping the
                        // dd/MM/yyyy form the parser above reads.
                        if (month + 1 < 10) {
                            mon = "0" + (month + 1);
                        } else {
                            mon = (month + 1) + "";
                        }

                        if (dayOfMonth < 10) {
                            startDateText.setText("0" + dayOfMonth + "/" + mon + "/" + year);
                        } else {
                            startDateText.setText(dayOfMonth + "/" + mon + "/" + year);
                        }
                        startDateText.setTextColor(Color.BLACK);
                    }
                }, v_year, v_month, v_day);
                Window window1 = dialog.getWindow();
                // FLAG_ALT_FOCUSABLE_IM changes how the dialog window relates to the input method,
                // keeping the soft keyboard from rising over the picker.
                window1.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.show();
                break;
            // Same steps as the start date, reading from and writing to endDateText.
            case R.id.end_date:
                GlobalFunctions.hideSoftKeyboard(this);
                c = Calendar.getInstance();
                if (IsNullUtils.isNull(endDateText.getText().toString())) {
                    v_year = c.get(Calendar.YEAR);
                    v_month = c.get(Calendar.MONTH);
                    v_day = c.get(Calendar.DAY_OF_MONTH);
                } else {
                    String str = endDateText.getText().toString();
                    String[] dates = str.split("/");
                    v_year = Integer.valueOf(dates[2]);
                    v_month = Integer.valueOf(dates[1]) - 1;
                    v_day = Integer.valueOf(dates[0]);
                }
                dialog = new MyDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        String mon = "";
                        if (month + 1 < 10) {
                            mon = "0" + (month + 1);
                        } else {
                            mon = (month + 1) + "";
                        }

                        if (dayOfMonth < 10) {
                            endDateText.setText("0" + dayOfMonth + "/" + mon + "/" + year);
                        } else {
                            endDateText.setText(dayOfMonth + "/" + mon + "/" + year);
                        }
                        endDateText.setTextColor(Color.BLACK);
                    }
                }, v_year, v_month, v_day);
                Window window2 = dialog.getWindow();
                window2.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.show();
                break;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Next page; setListView then sees pageIndex above 0 and updates the existing adapter
        // rather than replacing it.
        pageIndex++;
        getdata();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Back to the first page so the reply rebuilds the list from scratch.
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
            // A reply without status is treated as success. Only an explicit non-200 shows the
            // server message, or the raw reply if there is none, and stops.
            if (jobj.has("status")) {
                int status = jobj.getInt("status");
                if (status != 200) {
                    Log.e("result", result);
                    if (jobj.has("message")) {
                        MyToast.showToast(jobj.getString("message"));
                    } else {
                        MyToast.showToast(result);
                    }

                    mPullToRefreshView.onHeaderRefreshComplete();
                    mPullToRefreshView.onFooterRefreshComplete();
                    return;
                }
            }

            // Rows come from data.misc_list; the TypeToken lets Gson build MiscModel objects
            // instead of generic maps.
            if (requestCode == SEARCHSALARYDISAGREEMENT_CODE) {
                JSONObject sjobj = jobj.getJSONObject("data");
                mDatas = gson.fromJson(sjobj.get("misc_list").toString(), new TypeToken<List<MiscModel>>() {
                }.getType());
                setListView();
            }
        } catch (Exception e) {
            // Any parse failure, such as a missing data object, is only printed, and mDatas and
            // the list keep their previous contents.
            e.printStackTrace();
        }
    }
}
