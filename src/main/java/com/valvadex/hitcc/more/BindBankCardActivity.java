/*
 * Lets a signed-in user bind a bank card by choosing a bank and branch from server lists, typing
 * an account number and a texted verification code, then posting them with device details.
 * onCreate wires the views, reads the user's phone from the local database, and loads the bank
 * list. Picking a bank clears the branch choice and fetches that bank's branches into a second
 * popup. The Submit button runs a phone-state permission check, then canSumit, then the save
 * request, and postCallback closes the screen on a 200 reply. A 60-second TimeCount blocks the
 * resend button while a code request is pending.
 */
package com.valvadex.hitcc.more;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.model.BankBranchInfo;
import com.valvadex.hitcc.model.BankInfo;
import com.valvadex.hitcc.model.ObjUserDetail;
import com.valvadex.hitcc.more.adapter.BankBranchInfoAdapter;
import com.valvadex.hitcc.more.adapter.BankInfoAdapter;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.HttpResponseStatus;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.PermissionHelper;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindBankCardActivity extends BaseActivity implements View.OnClickListener, InterfaceJSONPost,GetCallBack, HttpUtils.HttpCallBack {

    private LinearLayout cardnumberLayout;
    private EditText cardEditText;
    private TextView bankTextView, branchTextView;
    private LinearLayout bankLayout, branchLayout;
    /**
     * Local database handle, opened in sendCode and used only to load the current user's details
     * by GlobalVariables.LOGIN_ID.
     */
    private DBAdapter db;
    /**
     * Preferences from the "identity" store; supply the display phone number, company_user_id and
     * token for every JSON request.
     */
    private GlobalSharedPreferences mPref;
    private RelativeLayout rl_agree, rl_disagree;
    private TelephonyManager tm;

    private ObjUserDetail userDetail;
    private TextView ver_code_num, enter_ver_code;
    private RelativeLayout ver_code;
    /**
     * Phone number from the database user record; gates the code button and is sent as mobile_no
     * on save, unlike the preference number shown on screen.
     */
    private String mobile_No;
    private String mycardnumber;
    private String mybranchcode;

    private TextView mobileText;

    /**
     * Resend countdown, built in sendCode; the code button's click handler starts it, so sendCode
     * must run before the user can tap.
     */
    private TimeCount time;
    String selbankkey;
    BankInfo selectBankInfo;
    BankBranchInfo selectBranchInfo;

    private BankInfoAdapter bankInfoAdapter;
    private BankBranchInfoAdapter branchInfoAdapter;
    private ListPopupWindow bankPop,bankBranchPop;
    /**
     * Action codes passed to doPostJson and matched in postCallback; they do not collide with the
     * GET codes below.
     */
    private final int CODE_SAVEBANKINFO = 2,CODE_MYBANKINFO = 3;
    /**
     * Action codes for the two bank GET requests, matched in getCallBack; 0 equals the code
     * getVerification passes to doPost.
     */
    private final int Action_Get_Bank_List = 0,Action_Get_Bank_Branch_List = 1;
    GlobalVariables vars = new GlobalVariables();
    private String confirm_status = "";
    private String countryIso,hint_country;

    /**
     * Opens the system page for this app. On Gingerbread and later it uses the app-details
     * settings action with a package: URI. Every older level also satisfies the FROYO branch and
     * gets the legacy InstalledAppDetails component with the package name as an extra. NEW_TASK is
     * added so a non-activity context can start it.
     */
    public static void toSelfSetting(Context context) {
        final Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            i.setAction(Intent.ACTION_VIEW);
            i.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            i.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindcard);
        // Must come before initView and the phone lookup, which both read from mPref through later
        // calls.
        mPref = new GlobalSharedPreferences(this, "identity");
        initView();
        // Looks up the views that sendCode reads itself, so it does not depend on initView having
        // run first. It also loads the user record and creates the timer.
        sendCode();
        String telNumber = mPref.getString("userphoneno", "");
        // A stored literal "null" string is treated like a missing number, so the label shows just
        // "+65 " instead of "+65 null".
        if (telNumber == null || "null".equals(telNumber)) {
            telNumber = "";
        }
        mobileText.setText( "+65 " + telNumber);
        // Result arrives in getCallBack with Action_Get_Bank_List and fills the bank popup's
        // adapter.
        getAllBankList();
    }

    private void initView() {
        bankLayout = findViewById(R.id.selectBankLayout);
        branchLayout = findViewById(R.id.selectBranchLayout);
        cardnumberLayout = findViewById(R.id.cardNumberlayout);
        bankTextView = findViewById(R.id.bankname);
        branchTextView = findViewById(R.id.branchName);
        cardEditText = findViewById(R.id.cardNumber);
        // right, right_textview and title_text come from BaseActivity's toolbar. The right slot
        // becomes the Submit button handled in onClick.
        right.setVisibility(View.VISIBLE);
        right_textview.setVisibility(View.VISIBLE);
        right_textview.setText(R.string.submit);
        right_textview.setTextColor(getResources().getColor(R.color.color_006FBA));
        bankLayout.setOnClickListener(this);
        branchLayout.setOnClickListener(this);
        mobileText = findViewById(R.id.mobileNo);
        title_text.setText(R.string.title_bind_bank_card);
        right.setOnClickListener(this);
        // Needs bankLayout and branchLayout already found, since they become the popups' anchor
        // views.
        initBankPop();
    }

    private void initBankPop(){
        // Both adapters start with no data; the bank adapter is filled by getCallBack, and the
        // branch adapter only after a bank is picked.
        bankInfoAdapter = new BankInfoAdapter(context,null);
        if(bankPop == null)
            bankPop = new ListPopupWindow(this);
        bankPop.setAnchorView(bankLayout);
        bankPop.setAdapter(bankInfoAdapter);
        bankPop.setModal(true);
        bankPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Order matters: the adapter index is set first, so setBankInfo reads the tapped
                // bank. setBankInfo must also set selectBankInfo before getBankBranch reads its
                // bank_code.
                bankInfoAdapter.setCurrentindex(position);
                setBankInfo();
                getBankBranch();
                bankPop.dismiss();
            }
        });

        branchInfoAdapter = new BankBranchInfoAdapter(context,null);
        if(bankBranchPop == null)
            bankBranchPop = new ListPopupWindow(this);
        bankBranchPop.setAnchorView(branchLayout);
        bankBranchPop.setAdapter(branchInfoAdapter);
        bankBranchPop.setModal(true);
        bankBranchPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the tapped row so setBankBranchInfo's getCurrentItem returns it.
                branchInfoAdapter.setCurrentindex(position);
                setBankBranchInfo();
                bankBranchPop.dismiss();
            }
        });
    }

    private void setBankBranchInfo(){
        // Only updates when the adapter has rows; the branch label text is what canSumit later
        // checks.
        if(!branchInfoAdapter.isEmpty()){
            selectBranchInfo = branchInfoAdapter.getCurrentItem();
            if(selectBankInfo != null)
                branchTextView.setText(selectBranchInfo.bank_branch_name);
            else
                branchTextView.setText("");
        }
    }

    private void setBankInfo(){
        if(!bankInfoAdapter.isEmpty()){
            selectBankInfo = bankInfoAdapter.getCurrentItem();
            // Changing bank invalidates any earlier branch: the selection, its label and the
            // branch list are all cleared before new branches load.
            selectBranchInfo = null;
            branchTextView.setText("");
            branchInfoAdapter.replace(null);
            if(selectBankInfo != null)
                bankTextView.setText(selectBankInfo.bank_name);
            else
                bankTextView.setText("");
        }
    }

    private void getAllBankList() {
        HttpUtils.doGet(context, "http://api.service.example:8087/HiTCC_WebApi/api/Bank/GetList", Action_Get_Bank_List, this,"");
    }

    private void getBankBranch() {
        // Builds a GET URL with the chosen bank's code as the bank_code query parameter. It is
        // only called right after setBankInfo picks a bank.
        StringBuilder params = new StringBuilder();
        params.append("http://api.service.example:8087/HiTCC_WebApi/api/Bank/GetBranchByBankCode");
        params.append("?bank_code=")
                .append(selectBankInfo.bank_code);
        HttpUtils.doGet(context, params.toString(), Action_Get_Bank_Branch_List, this,"");
    }

    private void sendCode(){
        ver_code = (RelativeLayout) findViewById(R.id.ver_code);
        ver_code_num = (TextView) findViewById(R.id.ver_code_num);
        enter_ver_code = (TextView) findViewById(R.id.enter_ver_code);
        // Restricts the code field to digits.
        enter_ver_code.setInputType(InputType.TYPE_CLASS_NUMBER);
        db = new DBAdapter(this);
        db.open();
        userDetail = db.userDetailGet(GlobalVariables.LOGIN_ID);
        // A missing database record becomes an empty ObjUserDetail, so later getTelephone calls
        // run on an object rather than null.
        if(userDetail == null){
            userDetail = new ObjUserDetail();
        }
        mobile_No = userDetail.getTelephone();
        ver_code.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // With no number on file, the request is not sent and the countdown does not
                // start; only a toast is shown.
                if(!TextUtils.isEmpty(mobile_No))
                {
                    getVerification();
                    // Starts right after the request is sent, not after it succeeds. The button
                    // stays disabled for the full minute even if sending fails.
                    time.start();
                } else {
                    Toast.makeText(BindBankCardActivity.this, getResources().getString(R.string.moblie_error2), Toast.LENGTH_SHORT).show();
                }
            }

        });
        tm =(TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        countryIso = "";
        try{
            // Any exception leaves countryIso as the empty string set above.
            countryIso = tm.getNetworkCountryIso();
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Sixty seconds in one-second ticks; each tick rewrites the counter label in
        // TimeCount.onTick.
        time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
        // Maps the network country to a dialing prefix: "cn" gives "86", and "sg" or "sgp" gives
        // "65". Any other country leaves hint_country unchanged.
        if(countryIso .equalsIgnoreCase("CN")){
            hint_country = "86";
        } else if(countryIso .equalsIgnoreCase("SG") || countryIso .equalsIgnoreCase("SGP")){
            hint_country = "65";
        }
    }

    @Override
    public void onSuccess(int action, String result) {
        // Only action 0, the verification-code POST from getVerification, is handled, and its
        // reply is only logged.
        switch (action){
            case 0:
                Log.e("wstag","请求验证码:" + result);
                break;
        }
    }

    @Override
    public void onFailure(int Action, int statusCode, String errorResponse) {
    }


    private void getVerification(){
        // Posts the database phone number with a fixed country code of "65", regardless of
        // hint_country.
        HashMap<String,String> params = new HashMap<>();
        params.put("mobile_no",userDetail.getTelephone());
        params.put("country_mobile_code","65");
        HttpUtils.doPost(this,null,"http://api.service.example:8087/HiTCC_WebApi/api/SendVerificationCode",params,0,this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                // Without READ_PHONE_STATE, the save runs only if runOnPermissionGranted reports a
                // grant; the second lambda shows a toast on refusal. With the permission already
                // granted, the save runs at once.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    Runnable onGranted = new Runnable() {
                        @Override
                        public void run() {
                            saveBankInfo();
                        }
                    };
                    runOnPermissionGranted(BindBankCardActivity.this, onGranted, () ->
                            Toast.makeText(context, getString(R.string.alert_photo_state), Toast.LENGTH_SHORT).show(),
                            Manifest.permission.READ_PHONE_STATE);
                } else {
                    saveBankInfo();
                }
                break;
            case R.id.selectBankLayout:
                // The tap toggles the popup: it opens only when closed and holding banks. An empty
                // list just dismisses, so nothing appears until the bank list has loaded.
                if(!bankPop.isShowing() && !bankInfoAdapter.isEmpty())
                    bankPop.show();
                else
                    bankPop.dismiss();
                break;
            case R.id.selectBranchLayout:
                // Same toggle for branches; the branch list is empty until a bank has been chosen
                // and its branches have arrived.
                if(!bankBranchPop.isShowing() && !branchInfoAdapter.isEmpty())
                    bankBranchPop.show();
                else
                    bankBranchPop.dismiss();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant result to PermissionHelper as well as to the superclass.
        PermissionHelper.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    private void getMyBankInfo(){
        try{
            JSONObject params = new JSONObject();
            // Identifies the user with the stored company user id and token. An absent preference
            // is sent as an empty string.
            params.put("user_id", mPref.getString("company_user_id", ""));
            params.put("access_token", mPref.getString("token", ""));
            HttpUtils.doPostJson(this, getResources().getString(R.string.dialogLoadingTitle), "http://api.service.example:8087/HiTCC_WebApi/api/GetUserbanksBranchInfor", params.toString(), CODE_MYBANKINFO, this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void saveBankInfo(){
        // Nothing is sent unless all four inputs pass canSumit; each check shows its own toast.
        if(canSumit()){
            try{
                JSONObject paramsObj = new JSONObject();
                paramsObj.put("user_id", mPref.getString("company_user_id", ""));
                paramsObj.put("access_token", mPref.getString("token", ""));
                paramsObj.put("bank_branch_account", cardEditText.getText().toString());
                // selectBranchInfo is set once a branch row is tapped, and the branch label that
                // canSumit checks is only filled in that same step.
                paramsObj.put("bank_branch_id", selectBranchInfo.bank_branch_id);
                paramsObj.put("verification_code", enter_ver_code.getText());
                String imeiStr = "0";
                try {
                    // If the permission was revoked after onClick's check, the user is sent to the
                    // app settings and the save stops without a request.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(context,R.string.alert_photo_state,Toast.LENGTH_SHORT).show();
                        toSelfSetting(context);
                        return;
                    }
                    // device_id stays "0" if reading the device id throws.
                    imeiStr = tm.getDeviceId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                paramsObj.put("device_id", imeiStr);
                paramsObj.put("phone_model", Build.MODEL);

                PackageManager packageManager = context.getPackageManager();
                // A NameNotFoundException here reaches the outer catch, which logs it, and no
                // request is sent.
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                int verCode = 0;
                try{
                    verCode = packageInfo.versionCode;
                } catch(Exception e){
                    e.printStackTrace();
                }
                // The integer version is sent as a string, for example versionCode 12 becomes
                // "12"; it is "0" if reading it throws.
                paramsObj.put("app_version", verCode + "");
                paramsObj.put("mobile_no", mobile_No);
                // The reply comes back in postCallback with CODE_SAVEBANKINFO, where a 200 status
                // closes this screen.
                HttpUtils.doPostJson(this, getResources().getString(R.string.dialogLoadingTitle), "http://api.service.example:8087/HiTCC_WebApi/api/StaffBank/Add", paramsObj.toString(), CODE_SAVEBANKINFO, this);
            }catch (Exception e){
                Log.e("wstag","出错了",e);
            }

        }
    }

    /**
     * Checks run in screen order: bank, branch, account number, code. The first empty one shows
     * its prompt and stops the rest, so an empty bank and an empty code yield only the bank
     * prompt. These are label-text checks, not checks on the selected objects.
     */
    private boolean canSumit() {
        if (TextUtils.isEmpty(bankTextView.getText())) {
            MyToast.showToast(this, getString(R.string.Select_bank));
            return false;
        }
        if (TextUtils.isEmpty(branchTextView.getText())) {
            MyToast.showToast(this, getString(R.string.Select_bankbranch));
            return false;
        }
        if (TextUtils.isEmpty(cardEditText.getText())) {
            MyToast.showToast(this, getString(R.string.bindCard));
            return false;
        }
        if (TextUtils.isEmpty(enter_ver_code.getText())){
            MyToast.showToast(this, getString(R.string.ver_code_null));
            return false;
        }
        return true;
    }

    @Override
    public void postCallback(int action, String result) {
        // HttpResponseStatus.isSuccess supplies the status number compared here: 200 shows the
        // server message and finishes, 401 goes to tokenWrong with the message, and anything else
        // shows the message. Parse errors are only printed.
        if(action == CODE_SAVEBANKINFO){
            try{
                Log.e("wstag",result);
                JSONObject jsonObject = new JSONObject(result);
                if (HttpResponseStatus.isSuccess(jsonObject) == 200) {
                    Toast.makeText(BindBankCardActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    finish();
                } else if (HttpResponseStatus.isSuccess(jsonObject) == 401) {
                    tokenWrong(jsonObject.getString("message"));
                } else {
                    MyToast.showToast(BindBankCardActivity.this,jsonObject.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(action == CODE_MYBANKINFO){
            try{
                final JSONObject jsonObject = new JSONObject(result);
                if (HttpResponseStatus.isSuccess(jsonObject) == 200) {
                    // Reads only the first entry of banksBranchInfor; an empty array throws
                    // JSONException, which is caught below.
                    final JSONObject myBankObj = jsonObject.getJSONArray("banksBranchInfor").getJSONObject(0);
                    mycardnumber = myBankObj.getString("bank_account");
                    // mybranchcode is filled from the bank_name field, not from a branch code.
                    mybranchcode = myBankObj.getString("bank_name");
                    myBankObj.getString("confirm_status");
                    if(!"".equals(selbankkey)){
                        setBranchList();
                    }
                } else if(HttpResponseStatus.isSuccess(jsonObject) == 401){
                    // A 401 triggers tokenWrong only when the message matches "Token is wrong!"
                    // case-insensitively; other 401 messages are ignored.
                    if(jsonObject.getString("message").equalsIgnoreCase("Token is wrong!")){
                        tokenWrong("Token is wrong!");
                    }
                }
                else {
                    Toast.makeText(this, jsonObject.getString("message"),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setBranchList(){

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls, which would otherwise touch this
        // activity's views after it is destroyed.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void getCallBack(int action, String result) {
        switch (action){
            case Action_Get_Bank_List:  //获取所有银行列表
                try {
                    JSONObject bankList = new JSONObject(result);
                    List<BankInfo> list;
                    // On 200 the "data" array is converted with Gson into BankInfo objects and
                    // replaces the adapter contents. An empty array leaves the previous list in
                    // place.
                    if (HttpResponseStatus.isSuccess(bankList) == 200) {
                        JSONArray tmpArray = bankList
                                .optJSONArray("data");
                        if (tmpArray.length() > 0) {
                            list = new Gson()
                                    .fromJson(
                                            tmpArray.toString(),
                                            new TypeToken<ArrayList<BankInfo>>() {
                                            }.getType());
                            bankInfoAdapter.replace(list);
                        }
                    } else {
                        // message is read before the 401 test. A reply without it throws
                        // JSONException and is only logged, so tokenWrong is not reached.
                        String msg = bankList.getString("message");
                        if (HttpResponseStatus.isSuccess(bankList) == 401) {
                            tokenWrong("");
                        } else {
                            MyToast.showToast(context,msg);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("wstag", "银行信息列表解析失败", e);
                }
                break;
            case Action_Get_Bank_Branch_List:  //获取所有银行支行信息列表
                try {
                    JSONObject bankList = new JSONObject(result);
                    List<BankBranchInfo> list;
                    // Same handling as the bank list, but filling the branch adapter with
                    // BankBranchInfo objects for the bank whose code was in the request.
                    if (HttpResponseStatus.isSuccess(bankList) == 200) {
                        JSONArray tmpArray = bankList
                                .optJSONArray("data");
                        if (tmpArray.length() > 0) {
                            list = new Gson()
                                    .fromJson(
                                            tmpArray.toString(),
                                            new TypeToken<ArrayList<BankBranchInfo>>() {
                                            }.getType());
                            branchInfoAdapter.replace(list);
                        }
                    } else {
                        String msg = bankList.getString("message");
                        if (HttpResponseStatus.isSuccess(bankList) == 401) {
                            tokenWrong("");
                        } else {
                            MyToast.showToast(context,msg);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("wstag", "银行分行信息列表解析失败", e);
                }
                break;
        }

    }

    /**
     * Drives the resend counter on the verification button and re-enables it when the time runs
     * out.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // Hides the counter and lets the button be tapped again to request a new code.
            ver_code_num.setVisibility(View.GONE);
            ver_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Runs on every tick, so the button stays disabled for the whole countdown. Integer
            // division drops the fraction: 45300 ms left shows "(45)".
            ver_code.setClickable(false);
            ver_code_num.setVisibility(View.VISIBLE);
            ver_code_num.setText("("+millisUntilFinished / 1000 + ")");
        }
    }
}
