/*
 * Shows one company's wallet: its balance, a list of payment details and a footer with any CPF
 * deduction, and gates a bank-transfer action. onCreate reads the WalletCompany extra, builds the
 * views and posts a detail request. postCallback fills the bank fields, allmoney, card_isvalid and
 * avoid_transfer, which onClick checks when the card row is tapped. If every check passes,
 * getCanUseStatus asks the switch service and, unless bank_transfer is OFF, opens
 * BankPaymentActivity for a result. onActivityResult then closes this screen and passes RESULT_OK
 * upward.
 */
package com.valvadex.hitcc.job.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.WalletCompany;
import com.valvadex.hitcc.job.model.WalletDetail;
import com.valvadex.hitcc.job.wallet.adapter.WalletDetailAdapater;
import com.valvadex.hitcc.more.BankPaymentActivity;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.HttpResponseStatus;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.StringUtil;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletDetailActivity extends BaseActivity implements View.OnClickListener, InterfaceJSONPost {

    /**
     * Company wallet received under "model". It supplies the header name and total and the user_id
     * and company_code for the request, and it is forwarded to BankPaymentActivity.
     */
    WalletCompany wallet;
    WalletDetailAdapater detailAdapater;
    /**
     * Action code given to doPostJson and matched in postCallback to route the detail reply.
     */
    private final int Action_Get_WalletDetail = 1;
    ListView lv;
    private ViewGroup footView;
    private TextView tv_money2;
    private TextView tv_money;
    private TextView tv_cpfname;
    private LinearLayout ll_card;
    private View view_x3;
    private JSONObject jsonObject = null;
    /**
     * These three strings stay empty until a successful detail reply. Until then onClick sees
     * bank_info unequal to "TRUE" and only shows the bindCard message.
     */
    private String giro_count = "";
    private String bank_charges = "";
    private String bank_info = "";
    /**
     * Balance as text; onClick parses it with Double.parseDouble. It defaults to "0", and the
     * reply normalises blank or zero totals back to "0".
     */
    private String allmoney = "0";

    private String bankAccount;
    private String bankName;
    private String bankBranchName;
    /**
     * Both flags default to false and are set only from a 200 detail reply.
     */
    private boolean card_isvalid;
    private boolean avoid_transfer;
    private String avoid_transferMessage;
    private String mobile_no;
 
 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_wallet_detail);
		setContentView(R.layout.activity_wallet_detail);
		// The caller must put a WalletCompany under "model"; initData and getwallet read its
		// fields directly.
		wallet=(WalletCompany) getIntent().getSerializableExtra("model");
		
		// initView must run first, because initData and the reply callback write into the views it
		// looks up.
		initView();
		initData();
	}
    private void initData() {
		tvName.setText(wallet.company_name);
		// The header shows the company total with a "$ " prefix, formatted by
		// StringUtil.format2point.
		tvValue.setText("$ "+StringUtil.format2point(wallet.total_amount));
        getwallet();
	}

	private TextView tvName,tvValue;
	
	private void initView() {
		findViewById(R.id.item_iv).setVisibility(View.GONE);
		tvName=(TextView) findViewById(R.id.item_name);
		tvValue=(TextView) findViewById(R.id.item_value);
		
		lv = (ListView) findViewById(R.id.lv);
		// The footer is inflated on its own and added to the list, so the CPF and money views are
		// found through footView. ll_card comes from the activity layout.
		footView = (ViewGroup) View.inflate(this, R.layout.job_completec_01_foot, null);
		lv.addFooterView(footView);

		tv_money = (TextView) footView.findViewById(R.id.tv_money);
		tv_money2 = (TextView) footView.findViewById(R.id.tv_money2);
		tv_cpfname = (TextView) footView.findViewById(R.id.tv_cpf);
		view_x3 = footView.findViewById(R.id.view_x3);
        ll_card = (LinearLayout) findViewById(R.id.ll_card);
        ll_card.setOnClickListener(this);
	 
	}

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_card:
                // Checks run in this order, and the first failure shows its toast and stops: bank
                // info bound, no double tap, positive balance, valid card, balance above the
                // charges, and no avoid_transfer block.
                if (bank_info.equalsIgnoreCase("TRUE")) {
                    if (isFastDoubleClick()) {
                        return;
                    }
                    if (Double.parseDouble(allmoney) <= 0) {
                        MyToast.showToast(context, getString(R.string.more_zero));
                        return;
                    }
                    if (false == card_isvalid) {
                        MyToast.showToast(context, getString(R.string.coming_soon));
                        return;
                    }
                    // Worked example: allmoney "5.00" with bank_charges "5.00" gives 5 <= 5, so
                    // the more_fee toast shows; allmoney "5.01" passes this check.
                    if (Double.parseDouble(allmoney) <= Double.parseDouble(bank_charges)) {
                        MyToast.showToast(context, getString(R.string.more_fee));
                        return;
                    }
                    if (true == avoid_transfer) {
                        MyToast.showToast(context, avoid_transferMessage);
                        return;
                    }

                    // The server switch is asked only after every local check passes.
                    getCanUseStatus();

                } else {
                    MyToast.showToast(WalletDetailActivity.this, getString(R.string.bindCard));
                }
                break;

        }
    }

    private void getCanUseStatus() {

        String url = "http://api.wallet.example:8087/Backend/MaintainSwitch/get_switch.aspx?" +
                "login_id="+ GlobalVariables.LOGIN_USERNAME +
                "&access_token=" + GlobalVariables.LOGIN_TOKEN +
                "&switch_name=job_faq,e_shop,bank_transfer"+
                "&user_id="+ GlobalVariables.USER_ID+
                "&company_code=0";
        // Masks the token in the logged URL by replacing its exact query fragment.
        Log.e("wstag",url.replace("&access_token=" + GlobalVariables.LOGIN_TOKEN, "&access_token=***"));
        HttpUtils.doGet(context,"", url, null, 0 , new GetCallBack() {
            @Override
            public void getCallBack(int i, String response) {
                try {
                    Log.e("wstag",response);
                    JSONObject jsonObject = new JSONObject(response);
                    // A token error is recognised by its description text and handled before the
                    // switch list is read.
                    if(jsonObject.has("status")&&jsonObject.has("description")){
                        if(jsonObject.getString("description")!=null){
                            if(jsonObject.getString("description").contains("Your token is wrong")){
                                tokenWrong("");
                                return;
                            }
                        }
                    }

                    // Builds a name-to-status map from the "switch" array; if a name repeats, the
                    // later entry overwrites the earlier one.
                    JSONArray list_switch = jsonObject.getJSONArray("switch");
                    Map<String,String> switch_map=new HashMap<>();
                    switch_map.clear();
                    for (int j=0;j<list_switch.length();j++){
                        JSONObject ht = list_switch.getJSONObject(j);
                        switch_map.put(ht.getString("switch_name"),ht.getString("switch_status"));
                    }
                    // Only an explicit "OFF", in any case, blocks the transfer. A missing
                    // bank_transfer entry gives null, and the comparison is false, so the flow
                    // continues.
                    if ("OFF".equalsIgnoreCase(switch_map.get("bank_transfer"))) {
                        MyToast.showToast(context, getString(R.string.coming_soon));
                        return;
                    }
                    // Carries the wallet and bank details to the payment screen under request code
                    // 1000.
                    Intent intent = new Intent(context, BankPaymentActivity.class);
                    intent.putExtra("model", wallet);
                    intent.putExtra("bank_charges", bank_charges);
                    intent.putExtra("bankAccount", bankAccount);
                    intent.putExtra("bankName", bankName);
                    intent.putExtra("giro_count", giro_count);
                    startActivityForResult(intent, 1000);

                } catch (Exception e) {
                    e.printStackTrace();
                    MyToast.showToast(context, getString(R.string.coming_soon));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. Any return closes this screen, and only RESULT_OK is
        // passed on to the caller.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
        finish();
    }

    private void getwallet() {

        JSONObject jo = new JSONObject();

        // A JSONException is only logged, so the request is still sent with whatever fields were
        // put.
        try {
            jo.put("user_id", wallet.user_id);
            jo.put("access_token", GlobalVariables.LOGIN_TOKEN);
            jo.put("company_code", wallet.company_code);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("wstag","钱包详情=http://api.wallet.example:8087/WebApi/api/ShowStaffWalletDetials?user_id="+wallet.user_id+"&access_token=***&company_code="+wallet.company_code);
        // Asynchronous; the reply reaches postCallback tagged with Action_Get_WalletDetail.
        HttpUtils.doPostJson(this,getString(R.string.pull_to_refresh_footer_refreshing_label), "http://api.wallet.example:8087/WebApi/api/ShowStaffWalletDetials", jo.toString(), Action_Get_WalletDetail, this);

    }

    @Override
    public void postCallback(int action, String response) {
        if (action == Action_Get_WalletDetail) {
            Log.i("wstag", "钱包详情="+response);
            try {
                jsonObject = new JSONObject(response);
                // 200 fills the screen, 401 routes to tokenWrong, and any other status hides the
                // transfer row.
                int status = HttpResponseStatus.isSuccess(jsonObject);
                if (status == 200) {
                    // These use getString, so a missing key throws and skips the rest of the
                    // parsing, leaving the earlier defaults in place.
                    bank_charges = jsonObject.getString("bank_charges");
                    giro_count = jsonObject.getString("giro_count");
                    bank_info = jsonObject.getString("bank_info");
                    bankAccount = jsonObject.getString("bank_account");
                    bankName = jsonObject.getString("bank_name");

                    String details = jsonObject.getString("staffWallectPaymentDetailsReturnData");
                    String total = jsonObject.optString("totalAmount", "");

                    // An empty cpf_deduction or the literal text "null" hides the CPF row and its
                    // separators.
                    String cpf = jsonObject.optString("cpf_deduction", "");
                    if (cpf.equals("") || cpf.equals("null")) {
                        footView.findViewById(R.id.view_x6).setVisibility(View.GONE);
                        footView.findViewById(R.id.rl_CPF).setVisibility(View.GONE);
                        footView.findViewById(R.id.view_x3).setVisibility(View.GONE);
                    } else {
                        footView.findViewById(R.id.rl_CPF).setVisibility(View.VISIBLE);

                    }

                    // This rule overrides the previous block: the CPF row stays visible only when
                    // nationality_type is "true" and a CPF value is present. Example: cpf "120.50"
                    // with nationality_type "false" hides it.
                    if (jsonObject.getString("nationality_type").equals("true") && !cpf.equals("") && !cpf.equals("null")) {
                        footView.findViewById(R.id.rl_CPF).setVisibility(View.VISIBLE);
                    } else {
                        footView.findViewById(R.id.rl_CPF).setVisibility(View.GONE);
                        footView.findViewById(R.id.view_x3).setVisibility(View.GONE);
                        footView.findViewById(R.id.view_x6).setVisibility(View.GONE);
                    }

                    // The literal "null" is not empty, so it reaches format2point here even though
                    // the row is hidden.
                    if (!TextUtils.isEmpty(cpf)) {
                        tv_money.setText("$" + StringUtil.format2point(cpf));
                    }

                    // Example: a totalAmount of "0.00" becomes "0", so a tap is stopped by the
                    // more_zero check.
                    if (total.equals("") || total.equals("null") || total.equals("0.00")) {
                        allmoney = "0";
                    } else {
                        allmoney = total;
                    }
                    card_isvalid = jsonObject.getBoolean("card_isvalid");
                    avoid_transfer = jsonObject.getBoolean("avoid_transfer");
                    avoid_transferMessage = jsonObject.getString("message");
                    Gson gson = new Gson();
                    List<WalletDetail> list = gson.fromJson(details, new TypeToken<ArrayList<WalletDetail>>() {
                    }.getType());
                    // CPF entries are shown in the footer, not in the list
                    int index = -1;
                    // Only the first CPF entry is removed, because the loop breaks on the first
                    // match; CPF is shown in the footer instead.
                    for (int i = 0; i < list.size(); i++) {
                        if ("CPF".equalsIgnoreCase(list.get(i).payment_type)) {
                            index = i;
                            break;
                        }
                    }
                    if (index > -1) {
                        list.remove(index);
                    }

                    // Each successful reply replaces the adapter with a new one built on the
                    // filtered list.
                    detailAdapater = new WalletDetailAdapater(context,list);
                    lv.setAdapter(detailAdapater);

                } else if (status == 401) {
                    tokenWrong("");
                } else {
                    jsonObject.getString("message");
                    // On a non-200, non-401 status the transfer entry point is hidden.
                    ll_card.setVisibility(View.GONE);
                }
                if (jsonObject.getString("nationality_type").equals("true")) {
                } else {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
