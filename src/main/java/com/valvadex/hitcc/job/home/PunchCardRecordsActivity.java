/*
 * Shows the signed-in user's punch-card log in a pull-to-refresh list. initView builds the list
 * and adapter and fires the first request, and a pull gesture repeats that request. getData posts
 * the stored user id and access token as JSON, and postCallback turns the returned punch_list
 * array into Punch objects for the adapter. A 401 status goes to tokenWrong, which wipes the saved
 * credentials and local user data and returns to the login screen.
 */
package com.valvadex.hitcc.job.home;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.ActivityManager;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.LoginActivity;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.adapter.PunchCardAdapter;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.view.XListView;
import com.valvadex.hitcc.model.Punch;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.HttpResponseStatus;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.XmppConnectionManager;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PunchCardRecordsActivity extends BaseActivity implements
        InterfaceJSONPost {

    private List<Punch> mPunchList;
    private XListView lisView;
    private PunchCardAdapter adapter;
    GlobalVariables vars;
    GlobalSharedPreferences mPrefID;
    /**
     * Request code passed to HttpUtils; postCallback parses the punch list only when resultcode
     * equals it.
     */
    final int DAILYDATA = 0;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comp_record);
        setTitle(R.string.punch_card_records);
        initView();
    }

    private void initView() {
        lisView = (XListView) findViewById(R.id.xlv_comp_record);
        vars = new GlobalVariables();
        mPrefID = new GlobalSharedPreferences(this, "identity");
        mPunchList = new ArrayList<>();
        adapter = new PunchCardAdapter(this);
        lisView.setAdapter(adapter);
        // Paging is off and only pull-to-refresh is on, so onLoadMore below has nothing to do.
        lisView.setPullLoadEnable(false);
        lisView.setPullRefreshEnable(true);
        lisView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Starts from an empty list; postCallback replaces it with the parsed result in
                // any case.
                mPunchList = new ArrayList<>();
                getData(false);

            }

            @Override
            public void onLoadMore() {
            }
        });

        // The first load asks for the labelled progress; later refreshes call getData(false).
        getData(true);
    }

    private void getData(boolean isShow) {
        JSONObject object = new JSONObject();
        try {
            // Missing preferences fall back to "", so the request is still sent, with empty
            // credentials.
            object.put("user_id", mPrefID.getString("id", ""));
            object.put("access_token", mPrefID.getString("token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The first load passes the refreshing label as the second argument. A pull refresh passes
        // null there instead.
        if (isShow) {
            HttpUtils.doPostJson(
                    this,
                    getString(R.string.pull_to_refresh_footer_refreshing_label),
                    "http://api.example:8087/HiTCC_WebApi/api/ViewPunchLog", object.toString(),
                    DAILYDATA, this);
        } else {
            HttpUtils.doPostJson(this, null,
                    "http://api.example:8087/HiTCC_WebApi/api/ViewPunchLog", object.toString(),
                    DAILYDATA, this);
        }
    }

    @Override
    public void postCallback(int resultcode, String result) {
        JSONObject resultjson;
        // Runs before any check so the pull indicator stops on every path, failures included.
        lisView.stopRefresh();
        // An empty body counts as a connection failure and only shows a toast.
        if (result.equals("")) {
            Toast.makeText(this, getString(R.string.connect_fail),
                    Toast.LENGTH_LONG).show();
        } else {
            try {
                resultjson = new JSONObject(result);
                if (HttpResponseStatus.isSuccess(resultjson) == 200) {
                    switch (resultcode) {
                        case DAILYDATA:
                            gson = new Gson();
                            // A missing punch_list key throws here. The catch below turns that
                            // into the same connection-failure toast.
                            mPunchList = gson.fromJson(resultjson.get("punch_list").toString(), new TypeToken<List<Punch>>() {
                            }.getType());
                            // An empty array becomes one placeholder Punch whose punch_in is "no".
                            // The adapter therefore gets one entry instead of none.
                            if (mPunchList.size() < 1) {
                                Punch punch = new Punch();
                                punch.setPunch_in("no");
                                mPunchList.add(punch);
                            }
                            adapter.setObjects(mPunchList);

                            break;
                    }
                }
                else if (HttpResponseStatus.isSuccess(resultjson) == 401) {
                    tokenWrong("");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.connect_fail),
                        Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    protected void tokenWrong(String title) {
        MyToast.showToast(this, getResources().getString(R.string.token_error));
        // commit() writes synchronously, so the token is cleared before the login screen starts.
        getSharedPreferences("identity", MODE_PRIVATE).edit().putString("token", "")
                .putString("type", "").putString("company_user_pwd", "").commit();
        GlobalVariables.IS_RUNNING = false;
        GlobalVariables.LOGIN_USER_PWD = null;
        XmppConnectionManager.getInstance().disconnect();
        GlobalVariables.LOGIN_USER_PWD = "";
        DBAdapter dbAdapter = new DBAdapter(this);
        dbAdapter.open();
        dbAdapter.deleteUser();
        dbAdapter.friendsDeleteAllByLoginId();
        // The login screen is started first, and ActivityManager.finishAll then closes the tracked
        // activities.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        ActivityManager.finishAll();
    }
}
