/*
 * Job-order enquiry list whose header holds filter controls. These are two selectors filled from
 * generated test strings in a SpinerPopWindow, start and end date pickers, and an add-detail
 * button that forwards to the adapter. PopFlag remembers which selector opened the popup so the
 * picked item lands in the matching text view. A pull-down refresh swaps in a fresh adapter and
 * completes at once. Tapping a list row opens the item detail screen.
 */
package com.valvadex.hitcc.jms;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.jms.EnquireJobAdapter;
import com.valvadex.hitcc.job.model.ObjJobOrderDetailData;
import com.valvadex.hitcc.job.util.MyDatePickerDialog;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.view.PullToRefreshView;
import com.valvadex.hitcc.view.SpinerPopWindow;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EnquireJobOrderActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, SpinerPopWindow.OnSpinnerPopItemClickListener {

    private ListView listView;
    private PullToRefreshView mPullToRefreshView;

    private TextView tvCuetomerNameTag;
    private EnquireJobAdapter mAdapter;

    private List<ObjJobOrderDetailData> mDatas;
    private View headView;
    private TextView tvJobOrderNo;
    private TextView tvSelectCustomer;
    private TextView startDateText;
    private TextView endDateText;
    private RelativeLayout startDate;
    private RelativeLayout endDate;
    private LinearLayout date;
    private Button btnAddDetail;

    /**
     * 1 means the venue selector and 2 the status/customer selector. It is set in onClick before
     * showSpinnerPop and read both there and in onSpinnerPopItemClick.
     */
    private int PopFlag;
    private SpinerPopWindow mSpinerPopWindow;
    /**
     * Replaced each time a selector opens; popup item positions index into it, so it must be the
     * same list the popup was built from.
     */
    private List<String> CusNamelist;

    private MyDatePickerDialog dialog = null;
    private Calendar c = null; // 声明一个Calendar对象
    /**
     * Initial date for the picker. The month is zero-based, as Calendar and DatePicker use it.
     */
    int v_year;
    int v_month;
    int v_day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pull_refresh_listview);
        setTitle(R.string.enquire_job_order);
        initView();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listview);
        listView.setBackgroundColor(Color.WHITE);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefreshview);

        headView = View.inflate(this, R.layout.item_enquire_header, null);
        tvJobOrderNo = (TextView) headView.findViewById(R.id.tv_job_order_no);
        tvCuetomerNameTag = (TextView) headView.findViewById(R.id.tv_york_hotel);
        tvSelectCustomer = (TextView) headView.findViewById(R.id.tv_select_customer);
        date = (LinearLayout) headView.findViewById(R.id.date);
        startDate = (RelativeLayout) headView.findViewById(R.id.start_date);
        startDateText = (TextView) headView.findViewById(R.id.start_date_text);
        endDate = (RelativeLayout) headView.findViewById(R.id.end_date);
        endDateText = (TextView) headView.findViewById(R.id.end_date_text);
        btnAddDetail = (Button) headView.findViewById(R.id.btn_add_detail);


        // The header is added before setAdapter, which older Android versions require. It occupies
        // list position 0.
        listView.addHeaderView(headView);

        // 控件绑定监听器
        headView.findViewById(R.id.re_york_hotel).setOnClickListener(this);
        headView.findViewById(R.id.re_select_customer).setOnClickListener(this);
        startDate.setOnClickListener(this);
        endDate.setOnClickListener(this);
        btnAddDetail.setOnClickListener(this);


        mDatas = new ArrayList<>();
        mAdapter = new EnquireJobAdapter(this);
        listView.setAdapter(mAdapter);

        // Pull-down refresh is on and load-more is off; the footer listener is still registered,
        // but its callback is empty.
        mPullToRefreshView.setEnablePullTorefresh(true);
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);

        getdata();

    }

    /**
     * Only wires the item click handler; nothing is fetched or put into mDatas here.
     */
    private void getdata() {

        setListView();
    }

    private void setListView() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row opens the same detail screen with no extras, whatever the position.
                Intent mIntent = new Intent(EnquireJobOrderActivity.this, EnquireJobItemDetailsActivity.class);
                startActivity(mIntent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_york_hotel:
                // Fills the list with placeholder entries: 5 here for the venue selector, 30 below
                // for the status selector.
                PopFlag = 1;
                CusNamelist = new ArrayList<String>();
                for (int i = 0; i < 5; i++) {
                    CusNamelist.add("Chose Venue list_test" + i);
                }
                showSpinnerPop();
                break;
            case R.id.re_select_customer:
                PopFlag = 2;
                CusNamelist = new ArrayList<>();
                for (int i = 0; i < 30; i++) {
                    CusNamelist.add("Select Status list_test" + i);
                }
                showSpinnerPop();
                break;
            case R.id.btn_add_detail:
                mAdapter.addSize(0);
                break;
            case R.id.start_date:
                // Today's date is used only when the field is still empty; otherwise the date
                // already shown is parsed back.
                c = java.util.Calendar.getInstance();

                if (IsNullUtils.isNull(startDateText.getText().toString())) {
                    v_year = c.get(java.util.Calendar.YEAR);
                    v_month = c.get(java.util.Calendar.MONTH);
                    v_day = c.get(java.util.Calendar.DAY_OF_MONTH);
                } else {
                    // Expects the "dd-MM-yyyy" text written by onDateSet. For example, day "05"
                    // becomes 5 and month "03" becomes index 2, since one is subtracted for the
                    // picker.
                    String[] strings = startDateText.getText().toString().split("-");
                    v_year = Integer.valueOf(strings[2]);
                    v_month = Integer.valueOf(strings[1]) - 1;
                    v_day = Integer.valueOf(strings[0]);
                }

                dialog = new MyDatePickerDialog(
                        this,
                        3,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                                String mon1;
                                // Month and day are zero-padded to two digits so the text matches
                                // the format parsed above. For example, month index 2 and day 5
                                // give "05-03-" followed by the year.
                                if (month + 1 < 10) {
                                    mon1 = "0" + (month + 1);
                                } else {
                                    mon1 = (month + 1) + "";
                                }
                                if (dayOfMonth < 10) {
                                    startDateText.setText("0" + dayOfMonth + "-" + mon1 + "-" + year);
                                } else {
                                    startDateText.setText(dayOfMonth + "-" + mon1 + "-" + year);
                                }
                                // Black text marks that a date has actually been chosen.
                                startDateText.setTextColor(Color.BLACK);
                            }
                        }, v_year, v_month, v_day);
                Window dialogWindow = dialog.getWindow();
                // FLAG_ALT_FOCUSABLE_IM keeps the dialog window from interacting with the soft
                // input method while the picker is open.
                dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.show();
                break;
            // Mirrors the start-date branch, reading from and writing to endDateText instead.
            case R.id.end_date:
                c = java.util.Calendar.getInstance();

                if (IsNullUtils.isNull(endDateText.getText().toString())) {
                    v_year = c.get(java.util.Calendar.YEAR);
                    v_month = c.get(java.util.Calendar.MONTH);
                    v_day = c.get(java.util.Calendar.DAY_OF_MONTH);
                } else {
                    String[] strings = endDateText.getText().toString().split("-");
                    v_year = Integer.valueOf(strings[2]);
                    v_month = Integer.valueOf(strings[1]) - 1;
                    v_day = Integer.valueOf(strings[0]);
                }

                dialog = new MyDatePickerDialog(
                        this,
                        3,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                String mon1;
                                if (month + 1 < 10) {
                                    mon1 = "0" + (month + 1);
                                } else {
                                    mon1 = (month + 1) + "";
                                }
                                if (dayOfMonth < 10) {
                                    endDateText.setText("0" + dayOfMonth + "-" + mon1 + "-" + year);
                                } else {
                                    endDateText.setText(dayOfMonth + "-" + mon1 + "-" + year);
                                }
                                endDateText.setTextColor(Color.BLACK);
                            }
                        }, v_year, v_month, v_day);
                Window dialogWindow1 = dialog.getWindow();
                dialogWindow1.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.show();
                break;
        }
    }

    private void showSpinnerPop() {
        // A new popup is built on every open from the current CusNamelist. It is anchored under
        // whichever selector's text view PopFlag names.
        mSpinerPopWindow = new SpinerPopWindow(this, CusNamelist);
        mSpinerPopWindow.setOnItemSelectListener(this);
        if (PopFlag == 2) {
            mSpinerPopWindow.showAsDropDown(tvSelectCustomer);
        } else {
            mSpinerPopWindow.showAsDropDown(tvCuetomerNameTag);
        }
    }

    @Override
    public void onSpinnerPopItemClick(int position) {
        // The position indexes the same list the popup was built from; a null or empty list shows
        // an error toast instead.
        if (CusNamelist != null && CusNamelist.size() > 0) {
            if (PopFlag == 2) {
                tvSelectCustomer.setText(CusNamelist.get(position));
            } else {
                tvCuetomerNameTag.setText(CusNamelist.get(position));
            }
        } else {
            Toast.makeText(this, "选择错误", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Refresh installs a new adapter instance, dropping anything the previous one held, such
        // as rows added through addSize. It then completes the refresh immediately, since nothing
        // is loaded.
        mAdapter = new EnquireJobAdapter(this);
        listView.setAdapter(mAdapter);
        mPullToRefreshView.onHeaderRefreshComplete();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {

    }


}
