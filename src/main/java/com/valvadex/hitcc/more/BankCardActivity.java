/*
 * Manages the user's bank cards: lists them, sets one as default, deletes one and opens
 * BindBankCardActivity to add one. Each onResume requests the list, so the list also refreshes
 * after returning from the add screen, and getCallBack parses it into the adapter. Adapter
 * callbacks start the set-default and delete posts, whose results reach onSuccess by action id. A
 * new default is applied to the loaded rows in place, while a delete reloads the list. Each parsed
 * response calls tokenWrong on status 401 and toasts the server message on other failures, and
 * onFailure toasts the error text.
 */
package com.valvadex.hitcc.more;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.model.AccountListBean;
import com.valvadex.hitcc.more.adapter.BankCardAdapter;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.HttpResponseStatus;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardActivity extends BaseActivity implements View.OnClickListener, InterfaceJSONPost, GetCallBack, HttpUtils.HttpCallBack {

    private BankCardAdapter adapter;
    private ListView listView;
    private FrameLayout footView;
    /**
     * Action ids let the shared callbacks tell the responses apart: the list uses 0, set default 1
     * and delete 2.
     */
    private final int Action_Bank_Card_List = 0;
    private final int Action_Bank_Card_Set_Default = 1;
    private final int Action_Delete_Bank = 2;
    /**
     * Holds the row most recently passed to setDefaultBank; the success handler marks as default
     * the loaded rows whose id matches it.
     */
    AccountListBean defaultBean;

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
        getBankCardList();
    }

    private void initView() {
        listView = findViewById(R.id.listview);
        adapter = new BankCardAdapter(context, null);
        adapter.setListener(new BankCardAdapter.onDefaultSelectListener() {
            @Override
            public void onSetDefault(int position, AccountListBean model) {
                // Saved because the success handler finds the new default through this bean, not
                // through the response.
                defaultBean = model;
                setDefaultBank(model);
            }

            @Override
            public void onDelete(int position, AccountListBean model) {
                deleteIndex = position;
                deleteBank(model);
            }
        });
        listView.setAdapter(adapter);

        // Inflated with no parent and added as a list footer, so the add-card button scrolls as
        // the last row.
        footView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.bank_list_foot_view, null);
        listView.addFooterView(footView);
        ((FrameLayout) footView.findViewById(R.id.fl_add_card)).setOnClickListener(this);

    }

    private void setDefaultBank(AccountListBean bean) {
        HashMap<String, String> addEntity = new HashMap<String, String>();
        addEntity.put("staff_bank_id", bean.getStaff_bank_id());
        HttpUtils.doPost(this, getString(R.string.pull_to_refresh_refreshing_label), "http://hr-api.example:8087/HiTCC_WebApi/api/StaffBank/SetDefault", addEntity, Action_Bank_Card_Set_Default, this);
    }

    @Override
    public void onClick(View v) {
        // When BindBankCardActivity closes, onResume reloads the list, which is how a newly bound
        // card appears.
        if (v.getId() == R.id.fl_add_card) {
            Intent intent = new Intent(this, BindBankCardActivity.class);
            startActivity(intent);
        }
    }

    private void getBankCardList() {
        HttpUtils.doGet(this, "http://hr-api.example:8087/HiTCC_WebApi/api/StaffBank/GetAccountList", Action_Bank_Card_List, this, getString(R.string.pull_to_refresh_footer_refreshing_label));
    }

    /**
     * Holds the row position of a delete in progress, or -1 when there is none. It is set when a
     * delete starts and reset once the server confirms it, but stays as it is on failure.
     */
    int deleteIndex = -1;

    private void deleteBank(AccountListBean bean) {
        HashMap<String, String> addEntity = new HashMap<String, String>();
        // Besides the card id, the delete request carries this fixed app_version string, the
        // device id and the phone model.
        addEntity.put("app_version", "4.5.9");
        addEntity.put("staff_bank_id", bean.getStaff_bank_id());


        String deviceId = null;
        try {
            // getDeviceId can throw, for example a SecurityException when phone-state permission
            // is missing. The catch then sends "0" as device_id so the request still goes out.
            TelephonyManager TelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = TelephonyMgr.getDeviceId();// 获取iemi码
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "0";
        }
        addEntity.put("device_id", deviceId);
        addEntity.put("phone_model", android.os.Build.MODEL);

        HttpUtils.doPost(this, null, "http://hr-api.example:8087/HiTCC_WebApi/api/StaffBank/Remove", addEntity, Action_Delete_Bank, this);
    }


    @Override
    public void getCallBack(int actionID, String jsonString) {
        if (actionID == Action_Bank_Card_List) {
            try {
                Log.i("wstag", "银行卡列表" + jsonString);
                JSONObject result = new JSONObject(jsonString);
                if (HttpResponseStatus.isSuccess(result) == 200) {
                    JSONArray array = result.optJSONArray("data");
                    // Only a missing array is skipped. An empty array still replaces the rows, so
                    // the list clears once the last card is deleted.
                    if (array != null) {
                        Gson g = new Gson();
                        List<AccountListBean> bean = g.fromJson(array.toString(), new TypeToken<ArrayList<AccountListBean>>() {
                        }.getType());
                        adapter.replace(bean);
                    }
                } else {
                    // The message is read before the 401 check, so a reply without a message
                    // throws JSONException and is only logged.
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
    public void postCallback(int actionID, String jsonString) {

    }

    @Override
    public void onSuccess(int requestCode, String data) {
        if (requestCode == Action_Bank_Card_Set_Default) {
            try {
                Log.i("wstag", "设置默认银行卡=" + data);
                JSONObject result = new JSONObject(data);
                if (HttpResponseStatus.isSuccess(result) == 200) {
                    MyToast.showToast(context, result.getString("message"));
                    // Updates the flags in place instead of reloading. For each loaded row,
                    // is_default becomes whether its staff_bank_id equals the saved bean's id,
                    // ignoring case, so only matching rows end up default.
                    List<AccountListBean> list = adapter.getAll();
                    for (AccountListBean temp : list) {
                        if (temp.getStaff_bank_id().equalsIgnoreCase(defaultBean.getStaff_bank_id())) {
                            temp.setIs_default(true);
                        } else {
                            temp.setIs_default(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    if (HttpResponseStatus.isSuccess(result) == 401) {
                        tokenWrong(result.getString("message"));
                    } else {
                        MyToast.showToast(context, result.getString("message"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == Action_Delete_Bank) {
            try {
                Log.i("wstag", "删除银行卡=" + data);
                JSONObject result = new JSONObject(data);
                if (HttpResponseStatus.isSuccess(result) == 200) {
                    deleteIndex = -1;
                    // Reloads from the server instead of removing the row locally, so the list
                    // reflects what the server now holds.
                    getBankCardList();
                } else {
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
        // Shows whatever error text the HTTP layer passes, whichever request failed.
        MyToast.showToast(context, data);
    }
}
