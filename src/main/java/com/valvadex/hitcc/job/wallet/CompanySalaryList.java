/*
 * Lists company salary entries fetched by an HTTP POST and opens a detail screen for entries that
 * have a value. The list is fetched again on every resume. The reply arrives in postCallback,
 * which replaces the adapter's data.
 */
package com.valvadex.hitcc.job.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.adapter.CompanySalaryAdapter;
import com.valvadex.hitcc.http.HttpConnectService;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.CompanySalary;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanySalaryList extends FragmentActivity implements InterfaceJSONPost{

    private HttpConnectService service;
    private GlobalVariables vars;

    ListView lv;
    CompanySalaryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_company_salary_list);
        service = new HttpConnectService();
        vars = new GlobalVariables();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list on each return, including a
        // return from the detail screen.
        getCompanySalaryList();
    }

    private void initView(){
        // The left header view closes the screen.
        findViewById(com.makeramen.R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv = (ListView) findViewById(R.id.lv_wallet);
        // Created with no data so the list is attached before any reply arrives. postCallback
        // fills it later through replace.
        adapter = new CompanySalaryAdapter(this, null);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final CompanySalary bean = adapter.getItem(position);
                // Taps on entries whose salary_state is not HASVALUE do nothing. The constant is
                // compared first, so a null state does not throw.
                if("HASVALUE".equals(bean.salary_state)){
                    startActivity(new Intent(CompanySalaryList.this, CompanySalaryDetail.class).putExtra("bean", bean));
                }
            }
        });
    }
    private void getCompanySalaryList(){
        JSONObject jsonObject = new JSONObject();
        Log.i("wstag","http://api.example:8087/HiTCC_WebApi/api/CheckSalary");
        // Request code 0 is the only one postCallback acts on.
        HttpUtils.doPostJson(CompanySalaryList.this, getString(R.string.pull_to_refresh_footer_refreshing_label),"http://api.example:8087/HiTCC_WebApi/api/CheckSalary", jsonObject.toString(), 0, CompanySalaryList.this);
    }

    @Override
    public void postCallback(int actionKey, String data) {
        Log.i("wstag",data);
        if(actionKey==0){

            try {
                JSONObject json = new JSONObject(data);

                // The list changes only when status is present and equals 200. Any other reply
                // leaves the previous rows on screen. A JSON error does too, and is only printed.
                if (json.has("status") && 200 == json.optInt("status")) {
                    Gson gson = new Gson();
                    List<CompanySalary> list;
                    list=gson.fromJson(json.optString("data"), new TypeToken<ArrayList<CompanySalary>>() {  }.getType());
                    adapter.replace(list);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
