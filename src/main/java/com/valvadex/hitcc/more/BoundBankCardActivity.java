/*
 * Lets the user bind a bank card: they pick a bank, then one of its branches, type the card number
 * and an SMS verification code, and submit. The bank and branch catalog is a JSON array cached in
 * preferences. initData reduces it on a worker thread to one entry per bank code, and
 * setBranchList filters it to the branches of the chosen bank. Both lists are shown through one
 * shared popup, adapter and dataList. The chosen codes are kept as tags on the name TextViews and
 * in selbankkey. At start the user's saved binding is requested, and postCallback pre-fills the
 * fields by matching it against the catalog, so the catalog must load before that response
 * arrives.
 */
package com.valvadex.hitcc.more;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.BankAdapter;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.model.ObjUserDetail;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.HttpResponseStatus;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server results arrive through postCallback and are routed by request code; getCallBack,
 * onSuccess and onFailure have empty bodies.
 */
public class BoundBankCardActivity extends BaseActivity implements View.OnClickListener, InterfaceJSONPost, GetCallBack, HttpUtils.HttpCallBack {

    private LinearLayout cardnumberLayout;//卡号
    private LinearLayout bankLayout;// 银行
    private LinearLayout branchLayout;// 支行

    private TextView bankTextView;
    private TextView branchTextView;

    private EditText cardEditText;
    private ObjUserDetail userDetail;

    private ListView popListView;// 父级列表
    private View popView;
    /**
     * Catalog rows, each read for bank_code, bank_name, bank_branch_id and bank_branch_name; stays
     * null when the cached preference is empty or fails to parse.
     */
    private JSONArray alljsonArray;
    /**
     * Each map holds exactly one entry, bank code to bank name, with one map per distinct code.
     */
    private List<Map<String, String>> bankList;
    /**
     * One-entry maps of branch id to branch name for the selected bank only; rebuilt by
     * setBranchList.
     */
    private List<Map<String, String>> branchList;
    private BankAdapter bankAdapter;
    private PopupWindow popupWindow;
    private GlobalSharedPreferences mPref;
    private WindowManager.LayoutParams lp;
    private String mycardnumber;
    private String mybranchcode;
    private String confirm_status;
    /**
     * Request codes that postCallback uses to tell the save response from the saved-binding
     * response.
     */
    private final int CODE_SAVEBANKINFO = 2;
    private final int CODE_MYBANKINFO = 3;
    GlobalVariables vars = new GlobalVariables();

    // 设置显示数据
    private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    /**
     * Bank code of the current selection; filters the branches and lets a repeated pick of the
     * same bank be ignored.
     */
    String selbankkey;

	/*-------------------- 验证码 ---------------------*/
    private TextView enter_ver_code;// 验证码
    private DBAdapter db;
    private android.telephony.TelephonyManager tm;
    private String mobile_No;
    private String countryIso;
    private String hint_country;
    private RelativeLayout ver_code;// 获取验证码
    private TextView ver_code_num;// 验证码获取倒计时
    /**
     * Drives the 60-second lockout of the get-code button after a code is requested.
     */
    private TimeCount time;
    private TextView mobileText;
    private RelativeLayout rl_agree;
    private RelativeLayout rl_disagree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boundcard);
        mPref = new GlobalSharedPreferences(this, "identity");
        bankList = new ArrayList<Map<String, String>>();
        branchList = new ArrayList<Map<String, String>>();
        // The catalog is cached under ALL_BANK; an empty value leaves alljsonArray null and both
        // pickers empty.
        String all_bank = mPref.getString("ALL_BANK", "");
        if (!all_bank.equals("")) {
            try {
                alljsonArray = new JSONArray(all_bank);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Deduplication runs off the UI thread and fills bankList in the background.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    initData();
                }
            }).start();
        }

        bankLayout = (LinearLayout) findViewById(R.id.selectBankLayout);
        branchLayout = (LinearLayout) findViewById(R.id.selectBranchLayout);
        cardnumberLayout = (LinearLayout) findViewById(R.id.cardNumberlayout);
        bankTextView = (TextView) findViewById(R.id.bankname);
        branchTextView = (TextView) findViewById(R.id.branchName);
        cardEditText = (EditText) findViewById(R.id.cardNumber);
        // right, right_textview, title_text and context are inherited from BaseActivity; the
        // header's right view becomes the Submit button handled in onClick.
        right.setVisibility(View.VISIBLE);
        right_textview.setVisibility(View.VISIBLE);
        right_textview.setText(R.string.submit);
        bankLayout.setOnClickListener(this);
        branchLayout.setOnClickListener(this);

        mobileText = (TextView) findViewById(R.id.mobileNo);

        popView = getLayoutInflater().inflate(R.layout.pop_item, null);
        popListView = (ListView) popView.findViewById(R.id.pop_listview);
        // This window attribute object is dimmed to 0.3 alpha while a popup shows and restored to
        // 1 on dismiss.
        lp = getWindow().getAttributes();

        bankAdapter = new BankAdapter(dataList, context);
        popListView.setAdapter(bankAdapter);
        title_text.setText(R.string.bound_card);

        right.setOnClickListener(this);
        // Asynchronous; the fields are pre-filled later in postCallback under CODE_MYBANKINFO.
        getMyBankInfo();
        sendCode();
        String phone = mPref.getString("userphoneno", "");
        // The preference may hold the literal text null, which is shown as an empty number after
        // the +65 prefix.
        if (phone == null || "null".equals(phone)) {
            phone = "";
        }
        mobileText.setText("+65 " + phone);
    }

    // 初始化验证码控件、手机号及倒计时
    private void sendCode() {

        ver_code = (RelativeLayout) findViewById(R.id.ver_code);
        ver_code_num = (TextView) findViewById(R.id.ver_code_num);
        enter_ver_code = (TextView) findViewById(R.id.enter_ver_code);
        enter_ver_code.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Loads the logged-in user's record; a fresh ObjUserDetail replaces a missing one so later
        // getTelephone calls have an object to use.
        db = new DBAdapter(this);
        db.open();
        userDetail = db.userDetailGet(GlobalVariables.LOGIN_ID);
        if (userDetail == null)
            userDetail = new ObjUserDetail();

        // The number sent with the code request and the save comes from this database record, not
        // from the userphoneno preference shown on screen.
        mobile_No = userDetail.getTelephone();

        ver_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The countdown starts right after the request is sent, without waiting for its
                // result.
                if (!TextUtils.isEmpty(mobile_No)) {
                    getVerification();
                    time.start();
                } else {
                    Toast.makeText(BoundBankCardActivity.this,
                            getResources().getString(R.string.moblie_error2),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        countryIso = "";
        // Any exception from the telephony call is printed and countryIso stays as the empty
        // string.
        try {
            countryIso = tm.getNetworkCountryIso();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 获取验证码倒计时
        time = new TimeCount(60000, 1000);
        // hint_country becomes 86 for CN and 65 for SG or SGP, and stays null for any other
        // country.
        if (countryIso.equalsIgnoreCase("CN")) {
            hint_country = "86";
        } else if (countryIso.equalsIgnoreCase("SG")
                || countryIso.equalsIgnoreCase("SGP")) {
            hint_country = "65";
        }
    }

    // 内部类，主要是为了实现验证码获取的倒计时60s
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            ver_code_num.setVisibility(View.GONE);
            ver_code.setBackgroundResource(R.drawable.edittext_login);
            ver_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            ver_code.setClickable(false);
            ver_code_num.setVisibility(View.VISIBLE);
            // Integer division drops the remainder, so 59400 ms left shows as (59).
            ver_code_num.setText("(" + millisUntilFinished / 1000 + ")");
            ver_code.setBackgroundResource(R.drawable.edittext_message);
        }
    }

    /**
     * Seeds bankList with the first row, then walks rows 1 to length-1 through index i+1. Each new
     * row is compared case-insensitively with the single key of every existing map. For example,
     * rows A/b1, A/b2, C/b3 give two maps, A and C, each keeping the name from its first row. A
     * JSONException stops the whole loop and leaves a partial list.
     */
    private void initData() {
        if (alljsonArray != null && alljsonArray.length() > 0) {

            try {
                JSONObject keyObj = alljsonArray.getJSONObject(0);
                String keyBankCode = keyObj.getString("bank_code");
                String keyBankName = keyObj.getString("bank_name");
                String aliasKey = "";
                Map<String, String> map = new HashMap<String, String>();
                // aliasKey is empty, so keys are the raw bank codes.
                map.put(aliasKey + keyBankCode, keyBankName);
                bankList.add(map);
                for (int i = 0; i < alljsonArray.length() - 1; i++) {
                    boolean exist = false;
                    JSONObject childObj = alljsonArray.getJSONObject(i + 1);
                    String bankcode = childObj.getString("bank_code");
                    String bankname = childObj.getString("bank_name");
                    for (int j = 0; j < bankList.size(); j++) {
                        Map<String, String> item = bankList.get(j);
                        Iterator iter = item.keySet().iterator();
                        // Each map has one key, so after the while loop key is that bank code.
                        String key = null;
                        while (iter.hasNext()) {
                            key = (String) iter.next();
                        }
                        if (key.equalsIgnoreCase(bankcode)) {
                            exist = true;
                        }
                    }
                    if (exist == false) {
                        Map<String, String> m = new HashMap<String, String>();
                        m.put(aliasKey + bankcode, bankname);
                        bankList.add(m);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 请求发送短信验证码
    private void getVerification() {

        // Fixed country code 65; request code 0 matches neither code handled in postCallback.
        HashMap<String, String> reg = new HashMap<String, String>();

        reg.put("mobile_no", userDetail.getTelephone());
        reg.put("country_mobile_code", "65");
        HttpUtils.doPost(this, null, "http://api.portal.example:8087/WebApi/api/SendVerificationCode", reg, 0, this);
    }

    /**
     * A new focusable popup is built on each call over the reused popView; its transparent
     * background and outside touch let a tap elsewhere dismiss it.
     */
    private void showPopWindow(final int viewid, List<Map<String, String>> list) {
        if (dataList.size() > 0) {
            dataList.clear();
        }
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable cd = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        if (viewid == R.id.selectBankLayout) {
            for (int i = 0; i < bankList.size(); i++) {
                dataList.add(bankList.get(i));
            }
            // A -1 x-offset aligns the dropdown under the tapped row.
            popupWindow.showAsDropDown(bankLayout, -1, 0);

        } else if (viewid == R.id.selectBranchLayout) {
            for (int i = 0; i < branchList.size(); i++) {
                dataList.add(branchList.get(i));
            }
            popupWindow.showAsDropDown(branchLayout, -1, 0);
        }
        bankAdapter.notifyDataSetChanged();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        // Restores full window opacity however the popup closes, by item pick or outside tap.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popupWindow.dismiss();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Picking the bank already selected returns before dismissing, so the popup stays
                // open.
                if (viewid == R.id.selectBankLayout) {
                    Map<String, String> item = bankList.get(position);
                    Iterator iterator = item.keySet().iterator();
                    String key = null;

                    while (iterator.hasNext()) {
                        key = (String) iterator.next();

                        if (key.equals(selbankkey))
                            return;
                        // A new bank clears the shown branch, records the code in selbankkey and
                        // the tag, then rebuilds branches for it.
                        branchTextView.setText("");
                        selbankkey = key;
                        bankTextView.setText(item.get(key));
                        bankTextView.setTag(key);
                    }
                    setBranchList();
                } else if (viewid == R.id.selectBranchLayout) {
                    Map<String, String> item = branchList.get(position);
                    Iterator iterator = item.keySet().iterator();
                    String key = null;
                    while (iterator.hasNext()) {
                        key = (String) iterator.next();
                        // The branch tag holds the branch id that saveBankInfo sends as
                        // bank_branch_id.
                        branchTextView.setText(item.get(key));
                        branchTextView.setTag(key);
                    }

                }
                // The dismiss listener set above restores the window alpha.
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
    }

    /**
     * On a worker thread, clears branchList and adds one map per catalog row whose bank_code
     * equals selbankkey, ignoring case. With selbankkey A and rows A/b1, A/b2, C/b3, it yields b1
     * and b2. Nothing is added while selbankkey is null, empty or the text null. A row that fails
     * to parse is skipped on its own.
     */
    private void setBranchList() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                branchList.clear();
                if (alljsonArray != null && alljsonArray.length() > 0) {
                    for (int i = 0; i < alljsonArray.length(); i++) {
                        try {
                            JSONObject childObj = alljsonArray.getJSONObject(i);
                            String bankcode = childObj.getString("bank_code");
                            if (selbankkey != null && !"".equals(selbankkey)
                                    && !"null".equals(selbankkey)
                                    && selbankkey.equalsIgnoreCase(bankcode)) {
                                String bankbranchid = childObj
                                        .getString("bank_branch_id");
                                String bankbranchname = childObj
                                        .getString("bank_branch_name");
                                Map<String, String> map = new HashMap<String, String>();
                                map.put(bankbranchid, bankbranchname);
                                branchList.add(map);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectBankLayout:
                showPopWindow(v.getId(), bankList);
                break;
            case R.id.selectBranchLayout:
                showPopWindow(v.getId(), branchList);
                break;
            case com.makeramen.R.id.right:
                saveBankInfo();
                break;

            default:
                break;
        }
    }


    /**
     * Sends the stored user id and token as JSON with a loading dialog; the reply goes to
     * postCallback as CODE_MYBANKINFO.
     */
    private void getMyBankInfo() {

        try {
            JSONObject object = new JSONObject();

            object.put("user_id", mPref.getString("company_user_id", ""));
            object.put("access_token", mPref.getString("token", ""));

            HttpUtils.doPostJson(this,
                    getResources().getString(R.string.dialogLoadingTitle),
                    "http://api.portal.example:8087/WebApi/api/GetUserbanksBranchInfor", object.toString(), CODE_MYBANKINFO, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only after canSumit passes. The branch id is read from branchTextView's tag, which a
     * branch pick or the pre-fill sets. Any exception, including a failed JSON put or package
     * lookup, is printed and nothing is sent.
     */
    private void saveBankInfo() {
        if (canSumit()) {
            try {
                JSONObject object = new JSONObject();
                object.put("user_id", mPref.getString("company_user_id", ""));

                object.put("access_token", mPref.getString("token", ""));

                object.put("bank_branch_account", cardEditText.getText().toString());
                object.put("bank_branch_id", branchTextView.getTag().toString());
                object.put("verification_code", enter_ver_code.getText());

                String deviceid = "0";

                try {
                    // Without READ_PHONE_STATE a toast is shown and the save stops; no request
                    // goes out.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        MyToast.showToast(this, getString(R.string.alert_photo_state));
                        return;
                    }
                    // If reading the device id throws, device_id keeps the value 0.
                    deviceid = tm.getDeviceId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                object.put("device_id", deviceid);
                object.put("phone_model", Build.MODEL);

                PackageManager pm = context.getPackageManager();//context为当前Activity上下文
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                String version1 = "0";
                try {
                    version1 = packageInfo.versionCode + "";
                } catch (Exception e) {
                    e.printStackTrace();
                }

                object.put("app_version", version1);

                // Uses the number from the local user record loaded in sendCode.
                object.put("mobile_no", mobile_No);
                HttpUtils.doPostJson(this,
                        getResources().getString(R.string.dialogLoadingTitle), "http://api.portal.example:8087/WebApi/api/SaveBankInforTwo", object.toString(), CODE_SAVEBANKINFO, this);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks bank, branch, card number and code in that order and toasts only the first empty one.
     */
    private boolean canSumit() {
        if (TextUtils.isEmpty(bankTextView.getText())) {
            MyToast.showToast(this, getString(R.string.Select_bank));
            return false;
        } else if (TextUtils.isEmpty(branchTextView.getText())) {
            MyToast.showToast(this, getString(R.string.Select_bankbranch));
            return false;
        } else if (TextUtils.isEmpty(cardEditText.getText())) {
            MyToast.showToast(this, getString(R.string.bindCard));
            return false;
        } else if (TextUtils.isEmpty(enter_ver_code.getText())) {
            MyToast.showToast(this, getString(R.string.ver_code_null));
            return false;
        }
        return true;
    }

    @Override
    public void postCallback(int code, String json) {
        if (code == CODE_SAVEBANKINFO) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);
                // HttpResponseStatus.isSuccess returns a status number. 200 toasts the server
                // message and closes the screen, 401 goes to tokenWrong, and anything else toasts
                // the message.
                if (HttpResponseStatus.isSuccess(jsonObject) == 200) {
                    Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT)
                            .show();
                    finish();
                } else if (HttpResponseStatus.isSuccess(jsonObject) == 401) {// Token错误
                    tokenWrong(jsonObject.getString("message"));
                } else {
                    MyToast.showToast(BoundBankCardActivity.this, jsonObject.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (code == CODE_MYBANKINFO) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);
                if (HttpResponseStatus.isSuccess(jsonObject) == 200) {
                    // Only the first saved binding is used; an empty or missing array throws and
                    // leaves the form blank.
                    JSONArray myinfoArray = jsonObject.getJSONArray("banksBranchInfor");
                    JSONObject myinfoObject;
                    myinfoObject = myinfoArray.getJSONObject(0);
                    mycardnumber = myinfoObject.getString("bank_account");
                    // The value read from bank_name is matched against each catalog row's
                    // bank_branch_id below.
                    mybranchcode = myinfoObject.getString("bank_name");
                    // The value is discarded, but the key must be present or getString throws and
                    // the pre-fill is skipped.
                    myinfoObject.getString("confirm_status");
                    if (alljsonArray != null && alljsonArray.length() > 0) {
                        for (int i = 0; i < alljsonArray.length(); i++) {
                            try {
                                String bankbranchname;
                                String bankname;
                                String bankcode;
                                JSONObject childObj = alljsonArray.getJSONObject(i);
                                String bankbranchid = childObj.getString("bank_branch_id");
                                // Every matching row overwrites the fields, card number, bank and
                                // branch names and their tags, and sets selbankkey so the branch
                                // picker is scoped to that bank.
                                if (mybranchcode.equalsIgnoreCase(bankbranchid)) {
                                    bankbranchname = childObj.getString("bank_branch_name");
                                    bankname = childObj.getString("bank_name");
                                    bankcode = childObj.getString("bank_code");
                                    cardEditText.setText(mycardnumber);
                                    bankTextView.setText(bankname);
                                    branchTextView.setText(bankbranchname);
                                    branchTextView.setTag(mybranchcode);
                                    bankTextView.setTag("" + bankcode);
                                    selbankkey = bankcode + "";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    // Runs setBranchList unless selbankkey is the empty string; a null key reaches
                    // it and just leaves branchList empty.
                    if (!"".equals(selbankkey))
                        setBranchList();

                } else if (HttpResponseStatus.isSuccess(jsonObject) == 401) {// Token错误
                    // Only this exact message, ignoring case, triggers tokenWrong; other 401
                    // replies are ignored.
                    if (jsonObject.getString("message").equalsIgnoreCase("Token is wrong!"))
                        tokenWrong("Token is wrong!");
                } else {
                    Toast.makeText(BoundBankCardActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void getCallBack(int code, String response) {

    }

    /**
     * Empty body, so any result delivered here is dropped.
     */
    @Override
    public void onSuccess(int requestCode, String result) {

    }

    @Override
    public void onFailure(int requestCode, int errorCode, String msg) {

    }
}
