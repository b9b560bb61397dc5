/*
 * Shows the booked-job summary as a pull-to-refresh list, loading it with a POST request on every
 * resume and again on each pull from the top. Responses come back through the HttpCallBack
 * methods, which parse the JSON body, rewrite the shared data list in place and notify the
 * adapter. An empty result or a server error message is shown as a single placeholder entry whose
 * company name is NO_DATA. Tapping a row toggles its selection in the adapter and, for entries
 * with a non-zero order number, opens the booking screen for that entry's user id.
 */
package com.valvadex.hitcc.job.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.job.home.adapter.BookedJobSumaryAdapter;
import com.valvadex.hitcc.job.home.bean.BookedJobSumaryBean;
import com.valvadex.hitcc.job.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.HttpResponseStatus;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookedJobSummaryListActivity extends BaseActivity implements HttpUtils.HttpCallBack {

    private PullToRefreshListView pullToRefreshListView;
    BookedJobSumaryAdapter adapterJOb;

    GlobalFunctions functions = new GlobalFunctions();
    GlobalVariables vars = new GlobalVariables();
    GlobalSharedPreferences mPrefID;
    /**
     * Page index; the refresh path resets it to 0, and while it is 0 a successful response
     * replaces the list instead of appending to it.
     */
    int page = 0;
    boolean hasShowDialog = true;

    /**
     * Cleared and refilled in place, never reassigned, so it stays the same list object handed to
     * the adapter in initView.
     */
    List<BookedJobSumaryBean> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.valvadex.hitcc.MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_available_job_sumary_list);
        initView();
        setTitle(getResources().getString(R.string.bookedjob));

    }

    private void initView() {
        mPrefID = new GlobalSharedPreferences(BookedJobSummaryListActivity.this, "identity");
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.jobSummaryList);
        // Only a pull from the top of the list starts a refresh.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 设置那个提示标记显示
        pullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
                getString(R.string.pull_to_refresh_pull_label));
        pullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                getString(R.string.pull_to_refresh_refreshing_label));
        pullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(
                getString(R.string.pull_to_refresh_release_label));

        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
                getString(R.string.pull_to_refresh_footer_pull_label));
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                getString(R.string.pull_to_refresh_footer_refreshing_label));
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                getString(R.string.pull_to_refresh_footer_label));
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Waits half a second off the main thread, then reloads on the UI thread, since
                // views and the list may only be changed there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reloads only for a header pull, restarting at page 0 so the
                                    // response replaces the current entries.
                                    if (refreshView.isHeaderShown()) {
                                        hasShowDialog = false;
                                        page = 0;
                                        getJobSummaryList();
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

        adapterJOb = new BookedJobSumaryAdapter(context, data);
        pullToRefreshListView.setAdapter(adapterJOb);
        onItemClick();
    }

    private void onItemClick() {
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
            	// position - 1 turns the ListView position, which counts the refresh header row
            	// added by PullToRefreshListView, into an index into data: tapping the first entry
            	// gives position 1 and index 0. Tapping the already selected row clears the
            	// selection.
            	if (adapterJOb.getSelectPosition() == position - 1) {
                    adapterJOb.setSelectPosition(-1);
                } else {
                    adapterJOb.setSelectPosition(position - 1);
                }
            	
            	adapterJOb.notifyDataSetChanged();
            	
                // Entries with order number 0 only toggle their selection and do not open the
                // booking screen.
                if (data.get(position - 1).order_number == 0) {
                    return;
                }
                Intent intent = new Intent(context,ActivityBookJob.class);
                intent.putExtra("id", data.get(position - 1).user_id);

                startActivity(intent);
            }
        });
    }

    private void getJobSummaryList() {
        // The request sends an empty parameter map, and the refreshing label is passed as the
        // loading message.
        String url = "http://booking.example:8087/WebApi/api/GetBookedjobSumary";
        HashMap<String, String> paramsMap = new HashMap<>();
        String msg = getString(R.string.pull_to_refresh_footer_refreshing_label);
        HttpUtils.doPost(this, msg, url, paramsMap, this);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one after onCreate, so the list reloads when
        // the user comes back from the booking screen.
        getJobSummaryList();
        super.onResume();
    }

    @Override
    public void onSuccess(int type, String response) {
        Log.e("wstag", response);
        hasShowDialog = false;
        // An empty response body is treated as a connection failure.
        if (!response.equals("")) {
            try {

                JSONObject object = new JSONObject(response);
                if (object.optInt("status") == 200) {
                    // Only type 0 responses change the list.
                    if (type == 0) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        List<BookedJobSumaryBean> list = new Gson().fromJson(jsonArray.toString(),
                                new TypeToken<ArrayList<BookedJobSumaryBean>>() {
                                }.getType());
                        // On page 0 the old entries are dropped; if the server returned no jobs,
                        // one placeholder carrying the bookingjob string is added so the list
                        // never shows empty.
                        if (page == 0) {
                            data.clear();
                            if (list.size() == 0) {
                                BookedJobSumaryBean o = new BookedJobSumaryBean();
                                o.company_name = "NO_DATA";
                                o.company_code = getString(R.string.bookingjob);
                                data.add(o);
                            }

                        }
                        data.addAll(list);
                        pullToRefreshListView.onRefreshComplete();
                        adapterJOb.notifyDataSetChanged();

                    }
                } else {
                    // A 401 result from HttpResponseStatus is passed to tokenWrong and leaves the
                    // list unchanged.
                    if (HttpResponseStatus.isSuccess(object) == 401) {
                        pullToRefreshListView.onRefreshComplete();
                        tokenWrong("");
                    } else {
                        // Any other failing status replaces the whole list with one placeholder
                        // whose company code carries the server's message.
                        data.clear();
                        BookedJobSumaryBean o = new BookedJobSumaryBean();
                        o.company_name = "NO_DATA";
                        o.company_code = object.getString("message");
                        data.add(o);
                        pullToRefreshListView.onRefreshComplete();
                        adapterJOb.notifyDataSetChanged();
                    }
                }

            } catch (JSONException e) {
                // Malformed JSON, including a missing data array or message field, shows an
                // invalid-data toast and keeps the current list.
                e.printStackTrace();
                Toast.makeText(BookedJobSummaryListActivity.this, R.string.dialogErrorInvalidData, Toast.LENGTH_SHORT)
                        .show();
                pullToRefreshListView.onRefreshComplete();
            }
        } else {
            Toast.makeText(BookedJobSummaryListActivity.this, getString(R.string.connect_fail), Toast.LENGTH_LONG)
                    .show();
            pullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onFailure(int type, int httpCode, String msg) {
        // A failure only stops the refresh animation; the list keeps its previous contents.
        pullToRefreshListView.onRefreshComplete();
    }
}
