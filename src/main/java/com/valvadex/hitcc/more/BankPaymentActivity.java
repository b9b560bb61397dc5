/*
 * Runs a giro bank-payment screen: it shows the payer's bank account and handling fee from the
 * launching intent, lets the user swap the account through a card-picker screen, and requires a
 * verification code sent to the stored phone number before paying. Bank code and branch id come
 * from a bank-info request made in onCreate or from the picked card, and the final payment payload
 * reads them from fields. Submitting first validates the code as action 1. Only a "200" status in
 * onSuccess builds the JSON payload and posts it as action 3, whose reply postCallback turns into
 * finishing with RESULT_OK, a token-expiry call or an error toast.
 */
package com.valvadex.hitcc.more;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.WalletCompany;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.model.AccountListBean;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.HttpResponseStatus;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.StringUtil;
import com.hitcc.tcchr.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BankPaymentActivity extends BaseActivity implements View.OnClickListener, InterfaceJSONPost, GetCallBack, HttpUtils.HttpCallBack {

    /**
     * Request action id passed to the bank-info GET; getCallBack matches the same value 1 to parse
     * that response.
     */
    private final int Action_Bank_Info = 1;

    /**
     * Static, so the one-second double-click window in isFastDoubleClick is shared by every
     * instance of this activity; it starts at 0, so the first click is never treated as a double.
     */
    private static long lastClickTime; //上次点击的时间

    private TextView tvVerificationCode, verCodeNum,tvPayBankName, tvPayBranchName, tvPayBankAccount, tvCardHandlingFee, tvCardPhoneNumber;
    private EditText etVerificationCode;
    private TimeCount time;
    GlobalVariables vars = new GlobalVariables();
    GlobalSharedPreferences mPrefID;
    WalletCompany wallet;

    private String mobile_no,bankName, bankBranchName, bankAccount;
    /**
     * Empty until the bank-info response or a picked card fills them; they are sent as bank_code
     * and bank_branch_id in the payment payload.
     */
    String bank_branch_id="",bank_code="";
    /**
     * code holds the wallet's company_code; giro_count and bank_charges come from intent extras,
     * and bank_charges is later replaced by a picked card's admin_fee.
     */
    private String code,giro_count="",bank_charges="";
    private JSONObject jsonObject=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_payment);

        setTitle(R.string.BankPay_title);
        initView();
        mPrefID = new GlobalSharedPreferences(this, "identity");

        // The "model" extra is cast to WalletCompany; its company_code is read at once and its
        // user_id later goes into the payment payload.
        wallet = (WalletCompany) getIntent().getSerializableExtra("model");
        code=wallet.company_code;
        mobile_no = mPrefID.getString("userphoneno", "");
        giro_count=getIntent().getStringExtra("giro_count");
        bank_charges=getIntent().getStringExtra("bank_charges");
        bankName=getIntent().getStringExtra("bankName");
        bankBranchName=getIntent().getStringExtra("bankBranchName");
        bankAccount=getIntent().getStringExtra("bankAccount");
        tvPayBankName.setText(bankName);
        tvPayBranchName.setText(bankBranchName);
        tvPayBankAccount.setText(bankAccount);
       // A missing giro_count extra becomes empty so equalsIgnoreCase below can run, and it then
       // counts as non-giro.
       if (giro_count==null){
           giro_count="";
       }
       boolean is_giro= giro_count.equalsIgnoreCase("true");
       // Giro_count "true" in any case with charges "12.5" shows "$" plus
       // StringUtil.format2point("12.5"); giro with null or empty charges shows "$0"; any other
       // giro_count shows "$0.00".
       tvCardHandlingFee.setText(is_giro? IsNullUtils.isNull(bank_charges) ? "$0":"$" + StringUtil.format2point(bank_charges): "$0.00");
        String localPhoneNumber = new GlobalSharedPreferences(this, "identity").getString("userphoneno", "");

        if (!IsNullUtils.isNull(localPhoneNumber)) {
            localPhoneNumber = localPhoneNumber;
        } else {
            localPhoneNumber = "";
        }
        // Shown with the +65 prefix, the same country code the verification requests send as
        // country_mobile_code.
        tvCardPhoneNumber.setText("+65 " + localPhoneNumber);

        etVerificationCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Fetches the account's bank details; getCallBack then overwrites branch name, bank code
        // and branch id.
        getBankInfo();


    }

    private void initView() {
        tvPayBankName=findViewById(R.id.tv_pay_bank_name);
        tvPayBranchName=findViewById(R.id.tv_pay_branch_name);
        tvPayBankAccount=findViewById(R.id.tv_pay_bank_account);
        tvCardHandlingFee = (TextView) findViewById(R.id.tv_card_handling_fee);
        tvCardPhoneNumber = (TextView) findViewById(R.id.tv_card_phone_number);

        etVerificationCode = (EditText) findViewById(R.id.et_verification_code);
        tvVerificationCode = (TextView) findViewById(R.id.tv_verification_code);
        verCodeNum = (TextView) findViewById(R.id.ver_code_num);
        tvVerificationCode.setOnClickListener(this);

        TextView tv_submit=findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        findViewById(R.id.rl_choose_bank_card).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_choose_bank_card:
                // Request code 100 is the value onActivityResult checks before reading the picked
                // card.
                startActivityForResult(new Intent(context,BankCard2Activity.class),100);
                break;
            case R.id.tv_verification_code:
                if (canGetCode()) {
                    if (TextUtils.isEmpty(mobile_no)){
                        Toast.makeText(context, getResources().getString(R.string.moblie_error2), Toast.LENGTH_SHORT).show();
                    }else {
                        getVerification();
                        // The countdown starts right after the code request is sent, without
                        // waiting for its reply: 60000 ms with 1000 ms ticks keeps the button
                        // disabled and shows the seconds left.
                        time = new TimeCount(60000, 1000);
                        time.start();
                    }

                }


                break;

            case R.id.tv_submit:
                // Drops a submit arriving within one second of the last accepted click, so
                // validation and payment are not fired twice.
                if (isFastDoubleClick()) {
                    return;
                } else {
                    // Only a code that is non-blank after trimming is sent for validation.
                    if (etVerificationCode.getText().toString().trim().length() > 0) {
                        submitBankTransfer();
                    } else {
                        MyToast.showToast(context, getResources().getString(R.string.ver_code_null));
                    }

                }


                break;


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the card picker changes state; a cancelled pick keeps the
        // current account and fee.
        if ((requestCode==100)&&(resultCode==RESULT_OK)){
            AccountListBean accountListBean= (AccountListBean) data.getSerializableExtra("model");
            bank_charges=accountListBean.admin_fee;
            bankName=accountListBean.getBank_name();
            bankBranchName=accountListBean.getBank_branch_name();
            bankAccount=accountListBean.getBank_account();
            // bank_code and bank_branch_id are overwritten too, so the payment payload follows the
            // picked card.
            bank_code=accountListBean.getBank_code();
            bank_branch_id=accountListBean.getBank_branch_id();

            tvPayBankName.setText(bankName);
            tvPayBranchName.setText(bankBranchName);
            tvPayBankAccount.setText(bankAccount);
            // Unlike onCreate, this fee ignores the giro flag: an empty admin_fee shows "$0.00",
            // otherwise the formatted amount.
            tvCardHandlingFee.setText(IsNullUtils.isNull(bank_charges) ? "$0.00":"$" + StringUtil.format2point(bank_charges));
        }
    }

    /**
     * 获取银行信息
     */
    private void getBankInfo() {
        String url = "http://api.example:8087/WebApi/api/GetUserBankAccountInfo";
        Log.e("wstag", url);

        // GET with no parameters, tagged with Action_Bank_Info and this activity as callback.
        HttpUtils.doGet(this, null, url, null,Action_Bank_Info, this);
    }

    /**
     * 提交银行转账
     */
    private void submitBankTransfer() {

        HashMap<String, String> map = new HashMap<>();
        map.put("mobile_no", mobile_no);
        map.put("country_mobile_code", "65");
        map.put("verification_code", etVerificationCode.getText().toString().trim());

        String url = "http://api.example:8087/WebApi/api/ValidateVerificationCode";
        Log.e("wstag", url);

        // Action 1: onSuccess handles the validation reply and, on status "200", sends the actual
        // payment.
        HttpUtils.doPost(this, null, url, map, 1, this);

    }

    /**
     * 检查是否可以获取验证码
     */
    private boolean canGetCode() {
        // Rejects an empty number or one longer than 13 characters after trimming, showing a toast
        // in each case; any other number passes.
        if (IsNullUtils.isNull(mobile_no)) {
            MyToast.showToast(this, getResources().getString(R.string.telephone_null));
            return false;
        } else if (mobile_no.trim().length() > 13) {
            MyToast.showToast(this, getResources().getString(R.string.telephone_format_error));
            return false;
        }
        return true;
    }

    /**
     * 获取验证码
     */
    private void getVerification() {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile_no", mobile_no);
        map.put("country_mobile_code", "65");
        // Action 0: onSuccess only logs this reply.
        HttpUtils.doPost(this, null, "http://api.example:8087/WebApi/api/SendVerificationCode", map, 0, this);
    }


    /**
     * Each tick keeps the resend button unclickable, grey-coded and showing seconds left; finish
     * hides the counter and restores colour and clickability.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            verCodeNum.setVisibility(View.GONE);
            tvVerificationCode.setTextColor(Color.parseColor("#006FB7"));

            tvVerificationCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            tvVerificationCode.setClickable(false);
            verCodeNum.setVisibility(View.VISIBLE);
            // Integer division: 59400 ms left displays "(59)".
            verCodeNum.setText("("+millisUntilFinished / 1000+")");

            tvVerificationCode.setTextColor(Color.parseColor("#999999"));

        }
    }

    @Override
    public void getCallBack(int action, String response) {
        if (action == 1) {
            //获取银行信息
            Log.e("wstag", "银行信息="+response);
            try {

                JSONObject jsonObject = new JSONObject(response);
                // Only a 200 status from HttpResponseStatus.isSuccess updates the fields; other
                // statuses and malformed JSON leave the current values.
                if (HttpResponseStatus.isSuccess(jsonObject)==200){
                    JSONObject jsonObject1=jsonObject.optJSONObject("data");
                    // optString defaults turn missing keys into empty strings; bank name and
                    // account are not touched here.
                    bankBranchName=jsonObject1.optString("bank_branch_name","");
                    bank_code =jsonObject1.optString("bank_code","");
                    bank_branch_id=jsonObject1.optString("bank_branch_id","");
                    tvPayBranchName.setText(bankBranchName);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void postCallback(int type, String response) {
        if (type == 3) {
            Log.e("wstag", "提交支付="+response);
            Gson gson = new Gson();
            try {
                jsonObject = new JSONObject(response);
                // 200 shows a toast, returns RESULT_OK and closes; 401 hands over to tokenWrong;
                // any other status shows the server's message.
                if (HttpResponseStatus.isSuccess(jsonObject)==200){

                    MyToast.showToast(context, getString(R.string.ok));
                    setResult(RESULT_OK);
                    finish();
                }else if (HttpResponseStatus.isSuccess(jsonObject)==401){
                    tokenWrong("");
                }else {
                    MyToast.showToast(context, jsonObject.getString("message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // time stays null until the first code request; cancelling stops ticks from touching views
        // after the activity is gone.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // With lastClickTime at 10000, a click at 10500 gives 500 and is dropped without moving
        // lastClickTime; one at 11200 gives 1200, passes and resets it. A zero or negative gap
        // also passes.
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public void onFailure(int action, int statusCode, String response) {

    }

    @Override
    public void onSuccess(int action, String response) {
        switch (action) {
            case 0:
                Log.e("wstag", "请求验证码:" + response);
                break;

            case 1:
                try {
                    Log.e("wstag", "验证="+response);
                    JSONObject jsonObject2 = new JSONObject(response);
                    // getString turns a numeric status into text, so both 200 and "200" pass this
                    // check.
                    if (jsonObject2.getString("status").equalsIgnoreCase("200")) {

                        // Payload for the payment call; a JSONException here is only printed, and
                        // the request below is still sent.
                        JSONObject js=new JSONObject();
                        try {
                            js.put("user_id",wallet.user_id);
                            js.put("access_token",GlobalVariables.LOGIN_TOKEN);
                            js.put("paid_mode","giro");
                            js.put("company_code",code);
                            js.put("giro_count",giro_count);
                            js.put("bank_account",bankAccount);
                            js.put("bank_code",bank_code);
                            js.put("bank_branch_id",bank_branch_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                // Action 3: the reply is handled in postCallback, which closes the screen on
                // success.
                HttpUtils.doPostJson(context, getString(R.string.pull_to_refresh_footer_refreshing_label),
                        "http://api.example:8087/WebApi/api/StaffChooseWalletPaidAgree",
                        js.toString(),3,BankPaymentActivity.this);
                    } else {
                        // A failed validation shows the server's description and leaves the screen
                        // open for another try.
                        MyToast.showToast(context, jsonObject2.getString("description"));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

        }

    }

}
