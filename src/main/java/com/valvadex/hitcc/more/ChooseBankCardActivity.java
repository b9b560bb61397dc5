/*
 * Lets the user pick one bank account from a list fetched from the web API and hands it back to
 * the activity that started this one. onCreate builds the list with a footer view and an empty
 * adapter, then starts the request. getCallBack parses the JSON reply and fills the adapter
 * through replace. Tapping a row puts that AccountListBean under the extra key "model", sets
 * RESULT_OK and finishes.
 */
package com.valvadex.hitcc.more;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.model.AccountListBean;
import com.valvadex.hitcc.more.adapter.SelectBankCardAdapter;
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
@Deprecated
public class ChooseBankCardActivity extends BaseActivity implements GetCallBack {


    private ListView lvBankCard;
    private SelectBankCardAdapter adapter;
    private ViewGroup footView;

    /**
     * Request code passed to HttpUtils.doGet and checked in getCallBack, so only the bank-card
     * reply is parsed.
     */
    private final int Action_Bank_Card_List=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_bank_card);
        setTitle(getString(R.string.choose_bank_card));
        lvBankCard=(ListView) findViewById(R.id.lv_bank_card);
        footView = (ViewGroup) View.inflate(this, R.layout.com_payment_foot,
                null);
        lvBankCard.addFooterView(footView);

        lvBankCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter is assigned later in onCreate, but before any click can be
                // delivered, so it is set by the time this runs.
                AccountListBean model=(AccountListBean) adapter.getItem(position);
                Intent intent=new Intent();
                intent.putExtra("model",model);
                setResult(RESULT_OK, intent);//返回到调用此Activity的Activity
                finish();

            }
        });
        // Starts with null data; the rows arrive only when the reply is passed to replace.
        adapter=new SelectBankCardAdapter(context,null);
        lvBankCard.setAdapter(adapter);

        // Called after setAdapter so the callback always finds an adapter to fill.
        getBankCardList();
    }


    /**
     * 获取银行卡列表
     */
    private void  getBankCardList(){
        HttpUtils.doGet(this,"http://api.example:8087/HiTCC_WebApi/api/StaffBank/GetAccountList",Action_Bank_Card_List,this,getString(R.string.loading));
    }


    @Override
    public void getCallBack(int action, String result) {

        if(action==Action_Bank_Card_List){
            try {
                Log.i("wstag","银行卡列表"+result);
                JSONObject obj=new JSONObject(result);
                // isSuccess returns a status code rather than a boolean: 200 fills the list, 401
                // goes to tokenWrong, and any other code shows the server's message.
                if(HttpResponseStatus.isSuccess(obj)==200){//判断是否成功
                    JSONArray arr= obj.optJSONArray("data");
                    // An empty array leaves whatever rows the adapter already holds.
                    if(arr.length()>0){
                        Gson gson=new Gson();
                        List<AccountListBean> list=gson.fromJson(arr.toString(),new TypeToken<ArrayList<AccountListBean>>(){}.getType());
                        adapter.replace(list);
                    }
                }else{
                    // getString throws when "message" is absent; that exception is caught below
                    // and only logged.
                    String msg=obj.getString("message");
                    if(HttpResponseStatus.isSuccess(obj)==401){

                        tokenWrong("");
                    }else {
                        MyToast.showToast(context, msg);
                    }

                }
            }catch (JSONException e){
                // On a parse failure the list stays as it was and the user sees nothing.
                Log.e("wstag","解析失败",e);
            }




        }



    }
}
