/*
 * Lets the user pick one bank card and hands it back to the caller. Each onResume requests the
 * account list, and getCallBack parses the response. On status 200 it fills the adapter, on 401 it
 * calls tokenWrong, and otherwise it toasts the server message. A row tap returns that
 * AccountListBean as the "model" extra with RESULT_OK and finishes. onSuccess handles the
 * set-default action id by toasting and reloading, and onFailure toasts the error text.
 */
package com.valvadex.hitcc.more;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.model.AccountListBean;
import com.valvadex.hitcc.more.adapter.BankCard2Adapter;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.HttpResponseStatus;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择银行卡
 */
public class BankCard2Activity extends BaseActivity implements GetCallBack, HttpUtils.HttpCallBack {

    private BankCard2Adapter adapter;
    private ListView listView;
    /**
     * Action ids tag each request so the shared callbacks can tell the responses apart: the list
     * uses 0 and setting a default uses 1.
     */
    private final int Action_Bank_Card_List = 0;
    private final int Action_Bank_Card_Set_Default = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card);
        setTitle(R.string.title_bank_card);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than only in onCreate refreshes the list every time the screen
        // returns to the foreground.
        getBankCardList();
    }

    private void initView() {
        listView = findViewById(R.id.listview);
        adapter = new BankCard2Adapter(context, null);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This list has no header or footer, so the clicked position maps straight to the
                // adapter.
                AccountListBean bean = (AccountListBean) adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("model", bean);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    private void getBankCardList() {
        HttpUtils.doGet(this, "http://hr-api.example:8087/HiTCC_WebApi/api/StaffBank/GetAccountList", Action_Bank_Card_List, this, "");
    }

    @Override
    public void getCallBack(int actionID, String jsonString) {
        if (actionID == Action_Bank_Card_List) {
            try {
                Log.i("wstag", "银行卡列表" + jsonString);
                JSONObject result = new JSONObject(jsonString);
                // isSuccess yields the status code: 200 means success and 401 means the token was
                // rejected.
                if (HttpResponseStatus.isSuccess(result) == 200) {
                    JSONArray array = result.optJSONArray("data");
                    // A missing or empty data array leaves the adapter untouched, so earlier rows
                    // stay visible. Otherwise Gson maps each element to an AccountListBean.
                    if (array != null && array.length() > 0) {
                        Gson g = new Gson();
                        List<AccountListBean> bean = g.fromJson(array.toString(), new TypeToken<ArrayList<AccountListBean>>() {
                        }.getType());
                        adapter.replace(bean);
                    }
                } else {
                    // The message is read before the 401 check, so a reply without a message
                    // throws JSONException. That is only logged, with no tokenWrong and no toast.
                    String message = result.getString("message");
                    if (HttpResponseStatus.isSuccess(result) == 401) {
                        tokenWrong("");
                    } else {
                        MyToast.showToast(context, message);
                    }
                }
            } catch (JSONException e) {
                Log.e("wstag", "解析失败", e);
            }
        }

    }

    @Override
    public void onSuccess(int requestCode, String data) {
        if(requestCode == Action_Bank_Card_Set_Default){
            try {
                Log.i("wstag", "设置默认银行卡=" + data);
                JSONObject result = new JSONObject(data);
                if (HttpResponseStatus.isSuccess(result) == 200) {
                    MyToast.showToast(context,result.getString("message"));
                    // Reloads so the list shows the default as the server now reports it.
                    getBankCardList();
                }else {
                    if (HttpResponseStatus.isSuccess(result) == 401) {
                        tokenWrong(result.getString("message"));
                    } else {
                        MyToast.showToast(context, result.getString("message"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int i, String data) {
        MyToast.showToast(context, data);
    }
}
