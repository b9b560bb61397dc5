/*
 * Shows a wallet screen with three tabs (wallet summary, outstanding and history), each filled by
 * its own HTTP POST into one shared ListView through WalletAdapater. A tab click runs
 * defaultSelect, which sets the shared page index and restyles the tab headers, then sends that
 * tab's request. The summary reply is handled in postCallback and the other two in onSuccess. Each
 * handler drops a reply whose tab is no longer selected. The page index also decides which screen
 * an item tap opens and which tab onResume reloads.
 */
package com.valvadex.hitcc.job.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.MyApplication;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.WalletCompany;
import com.valvadex.hitcc.job.wallet.adapter.WalletAdapater;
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

public class ActivityPaymentNew extends BaseActivity  implements View.OnClickListener, InterfaceJSONPost, HttpUtils.HttpCallBack {

    /**
     * Request codes passed to HttpUtils and echoed back to the callbacks. They are not the tab
     * indices held in page: the outstanding request uses 0 here but is tab 1. Action_Wallet is the
     * request code for the wallet detail screen.
     */
    private final int  Action_Wallet_Wait=0;
    private final int  Action_Wallet_History=1;
    private final int  Action_Wallet_Summary=10;
    private final int  Action_Wallet=1000;

    private ListView 		listview;
    private LinearLayout 	notPay,historicalRecords,ll_wallet,lv_nodata;
    private TextView		payment,payHistory, tv_wallet,notPay_divide,history_divide,wallet_divide,tv_nodata;

    /**
     * Replaced by each successful non-empty response and read by the item click handler to get the
     * tapped row's model.
     */
    private WalletAdapater walletAdapater;
    /**
     * Selected tab: 0 is the wallet summary, 1 outstanding and 2 history. Only defaultSelect sets
     * it. Item clicks, onResume and both response handlers read it, and the handlers use it to
     * reject stale replies.
     */
    int page=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication.getInstance().addActivity(this);
        setTitle(R.string.wallet);
        setContentView(R.layout.activity_new_com_payment);

        // Views must be bound and listeners set before the click below, which selects tab 0 and
        // requests the summary.
        initView();
        ll_wallet.performClick();
    }

    private void initView() {
        listview 				= (ListView) findViewById(R.id.listview);
        notPay 					= (LinearLayout) findViewById(R.id.notPay);
        historicalRecords 		= (LinearLayout) findViewById(R.id.historicalRecords);

        payment 				= (TextView) findViewById(R.id.payment);
        payHistory 				= (TextView) findViewById(R.id.payHistory);
        notPay_divide 			= (TextView) findViewById(R.id.notPay_divide);
        history_divide 			= (TextView) findViewById(R.id.history_divide);

        wallet_divide           = (TextView) findViewById(R.id.wallet_divide);
        tv_wallet           =(TextView) findViewById(R.id.tv_wallet);
        ll_wallet           =(LinearLayout)findViewById(R.id.ll_wallet);

        lv_nodata           =(LinearLayout)findViewById(R.id.lv_nodata);
        tv_nodata           =(TextView) findViewById(R.id.tv_nodata);

        // The target screen depends on the tab. Only the summary tab starts its detail screen with
        // a request code, so a RESULT_OK return reloads the summary in onActivityResult. The other
        // two tabs are reloaded by onResume instead.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WalletCompany model = (WalletCompany) walletAdapater.getItem(position);
                if(page==0){
                    Intent intent = new Intent(ActivityPaymentNew.this.context, WalletDetailActivity.class);
                    intent.putExtra("model", model);

                    ActivityPaymentNew.this.startActivityForResult(intent,Action_Wallet);
                }
                else if(page==1){
                    Intent intent = new Intent(ActivityPaymentNew.this.context, WalletWaitListActivity.class);
                    intent.putExtra("model", model);
                    ActivityPaymentNew.this.startActivity(intent);
                }
                else if(page==2){
                    Intent intent = new Intent(ActivityPaymentNew.this.context, WalletHistoryListActivity.class);
                    intent.putExtra("model", model);

                    ActivityPaymentNew.this.startActivity(intent);
                }
            }
        });

        ll_wallet.setOnClickListener(this);
        notPay.setOnClickListener(this);
        historicalRecords.setOnClickListener(this);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the wallet detail triggers this reload. onResume skips tab
        // 0, so this is the summary tab's only refresh after the first load.
        if(resultCode== RESULT_OK &&requestCode== Action_Wallet){
            ll_wallet.performClick();
        }
    }

    /**
     * Posts an empty JSON body with no progress text. The reply is handled in postCallback under
     * Action_Wallet_Summary.
     */
    private void getWallet(){
        JSONObject jsonObject = new JSONObject();

        String url="http://api.example:8087/HiTCC_WebApi/api/StaffWallet/GetSummary";
        Log.i("wstag","钱包="+url);
        HttpUtils.doPostJson(ActivityPaymentNew.this, null, url, jsonObject.toString(),Action_Wallet_Summary, ActivityPaymentNew.this);
    }

    /**
     * Posts an empty form map and shows the refreshing label as progress text. onSuccess handles
     * the reply under Action_Wallet_Wait.
     */
    private void getWalletWait(){                //待支付
        String url="http://api.example:8087/HiTCC_WebApi/api/StaffWallet/GetOutstandingSummary";
        Log.i("wstag","待支付="+url);
        HashMap<String, String> map=new HashMap<>();
        HttpUtils.doPost(context, getString(R.string.pull_to_refresh_footer_refreshing_label),url ,map , Action_Wallet_Wait, ActivityPaymentNew.this);
    }

    /**
     * Same as the outstanding request, but the reply is handled in onSuccess under
     * Action_Wallet_History.
     */
    private void getWalletHistory(){            //历史记录
        String url="http://api.example:8087/HiTCC_WebApi/api/StaffWallet/GetHistorySummary";
        Log.i("wstag","历史记录="+url);
        HashMap<String, String> map=new HashMap<>();
        HttpUtils.doPost(context, getString(R.string.pull_to_refresh_footer_refreshing_label), url,map , Action_Wallet_History, ActivityPaymentNew.this);
    }

    /**
     * Clearing the adapter hides the previous tab's rows at once, and they stay hidden until this
     * tab's reply is parsed. page is set before any request is sent, so the handlers can reject
     * replies meant for other tabs.
     */
    private void defaultSelect(int a){
        page=a;
        listview.setAdapter(null);
        listview.setClickable(false);

        int unselect=ActivityPaymentNew.this.getResources().getColor(R.color.paymentunselect);
        int select =ActivityPaymentNew.this.getResources().getColor(R.color.paymentselect);

        // All three headers and dividers are reset to the unselected look, and then the switch
        // highlights only the chosen one. An index outside 0 to 2 leaves every tab unselected.
        payment.setTextColor(unselect);
        payHistory.setTextColor(unselect);
        tv_wallet.setTextColor(unselect);

        wallet_divide.setBackgroundResource(R.color.dividgray);
        notPay_divide.setBackgroundResource(R.color.dividgray);
        history_divide.setBackgroundResource(R.color.dividgray);

        switch (a){

            case 0:
                tv_wallet.setTextColor(select);
                wallet_divide.setBackgroundResource(R.color.dividyellow);
                break;

            case 1:
                payment.setTextColor(select);
                notPay_divide.setBackgroundResource(R.color.dividyellow);
                break;

            case 2:
                payHistory.setTextColor(select);
                history_divide.setBackgroundResource(R.color.dividyellow);
                break;

        }
    }


    @Override
    public void onClick(View v) {
        // Each tab selects itself before its request goes out, so the page check in the callbacks
        // already sees the new tab.
        switch (v.getId()) {
            case R.id.ll_wallet:
                defaultSelect(0);
                getWallet();

                break;

            case R.id.notPay:
                defaultSelect(1);
                getWalletWait();
                break;

            case R.id.historicalRecords:
                defaultSelect(2);
                getWalletHistory();
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tabs 1 and 2 reload on every resume, including a return from their list screens. Tab 0
        // is left out, so the first resume after onCreate does not send a second summary request.
        switch (page) {
            case 1:
                notPay.performClick();
                break;

            case 2:
                historicalRecords.performClick();
                break;
        }
    }




    @Override
    public void postCallback(int actionId, String data) {

        // The empty-state panel is hidden up front and shown again only when the summary comes
        // back empty.
        lv_nodata.setVisibility(View.GONE);

        switch (actionId) {
            case Action_Wallet_Summary:
                // A summary reply that arrives after the user switched tabs is dropped, so it
                // cannot overwrite the other tab's list.
                if(page!=0) break;
                Log.i("wstag","钱包="+data);
                try {
                    JSONObject json = new JSONObject(data);

                    // Status 200 fills the list and 401 goes to tokenWrong. Any other status shows
                    // the server message as a toast rather than in the empty-state panel.
                    if(HttpResponseStatus.isSuccess(json)==200){
                        JSONArray array=json.optJSONArray("data");
                        if(array.length()>0){
                            lv_nodata.setVisibility(View.GONE);
                            Gson gson = new Gson();
                            // Gson parses the array text into WalletCompany objects through a
                            // TypeToken, because the generic list type is erased at runtime.
                            List<WalletCompany> wallets = gson.fromJson(array.toString(), new TypeToken<ArrayList<WalletCompany>>() {  }.getType());
                            walletAdapater = new WalletAdapater(context,wallets);
                            listview.setAdapter(walletAdapater);
                        }else{
                            lv_nodata.setVisibility(View.VISIBLE);
                            tv_nodata.setText(R.string.walletnoData);
                        }
                    }else{
                        String meaasge = json.optString("message");
                        if(HttpResponseStatus.isSuccess(json)==401){
                            tokenWrong("");
                        }else {
                            MyToast.showToast(this,meaasge);
                        }


                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed is reported to the user as invalid data, and
                    // the list stays cleared.
                    e.printStackTrace();
                    MyToast.showToast(ActivityPaymentNew.this, getString(R.string.dialogErrorInvalidData));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onSuccess(int actionId, String jsonStr) {
        switch (actionId) {
            case Action_Wallet_Wait:
                // Stale outstanding replies are dropped, the same way as in postCallback.
                if(page!=1) break;
                // An empty body is treated as a connection failure and reported with a toast. The
                // list stays cleared by defaultSelect.
                if(!jsonStr.equals("")){
                    Log.i("wstag",jsonStr) ;
                    try {
                        JSONObject json = new JSONObject(jsonStr);

                        if(HttpResponseStatus.isSuccess(json)==200){
                            JSONArray array=json.optJSONArray("data");
                            if(array.length()>0){
                                lv_nodata.setVisibility(View.GONE);
                                Gson gson = new Gson();
                                List<WalletCompany> wallets = gson.fromJson(array.toString(), new TypeToken<ArrayList<WalletCompany>>() {  }.getType());
                                walletAdapater = new WalletAdapater(context,wallets);
                                listview.setAdapter(walletAdapater);
                            }else{
                                lv_nodata.setVisibility(View.VISIBLE);
                                tv_nodata.setText(R.string.walletoutstanding);
                            }
                        }
                        else if(HttpResponseStatus.isSuccess(json)==401){
                            tokenWrong("");
                        }
                        else{
                            lv_nodata.setVisibility(View.VISIBLE);
                            tv_nodata.setText(json.getString("message"));
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyToast.showToast(ActivityPaymentNew.this, getString(R.string.dialogErrorInvalidData));
                    }
                }else {
                    MyToast.showToast(ActivityPaymentNew.this, getString(R.string.connect_fail));
                }
                break;

            case Action_Wallet_History:
                // History follows the outstanding branch, except that tokenWrong receives the
                // server message.
                if(page!=2) break;
                if(!jsonStr.equals("")){
                    Log.i("wstag",jsonStr) ;
                    try {
                        JSONObject json = new JSONObject(jsonStr);

                        if(HttpResponseStatus.isSuccess(json)==200){
                            JSONArray array=json.optJSONArray("data");
                            if(array.length()>0){
                                lv_nodata.setVisibility(View.GONE);
                                Gson gson = new Gson();
                                List<WalletCompany> wallets = gson.fromJson(array.toString(), new TypeToken<ArrayList<WalletCompany>>() {  }.getType());
                                walletAdapater = new WalletAdapater(context,wallets);
                                listview.setAdapter(walletAdapater);
                            }else{
                                lv_nodata.setVisibility(View.VISIBLE);
                                tv_nodata.setText(R.string.wallethistory);
                            }
                        }
                        else if(HttpResponseStatus.isSuccess(json)==401){
                            tokenWrong(json.optString("message"));
                        }
                        else{
                            lv_nodata.setVisibility(View.VISIBLE);
                            tv_nodata.setText(json.getString("message"));
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyToast.showToast(ActivityPaymentNew.this, getString(R.string.dialogErrorInvalidData));
                    }
                }else {
                    MyToast.showToast(ActivityPaymentNew.this, getString(R.string.connect_fail));
                }
                break;



            default:
                break;


        }
    }

    @Override
    public void onFailure(int actionId, int statusCode, String errorMsg) {

    }
}
