/*
 * Signs a user in. On creation it asks the server for the running mode, copies the saved identity
 * preferences into GlobalVariables and, when a saved password exists, fills the form and logs in
 * at once. checkLogin validates the form and posts the credentials as JSON. The reply reaches
 * onLoginSucc through onSuccess or postCallback, and onLoginSucc writes the session to the
 * "identity" preferences, GlobalVariables and the local user tables, then starts device
 * registration, friend and group loading and a device report before opening MainActivity. Request
 * codes route the callbacks, and a fetch-success broadcast also opens MainActivity.
 */
package com.valvadex.hitcc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.chat.GetFriendsThread;
import com.valvadex.hitcc.chat.GetGroupsThread;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.model.ObjUser;
import com.valvadex.hitcc.model.ObjUserDetail;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.DialogUtil;
import com.valvadex.hitcc.util.GetPhoneInfoUtil;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements HttpUtils.HttpCallBack, View.OnClickListener,
        GetCallBack, InterfaceJSONPost {
    /**
     * Request code for the running-mode GET. It is also the only code postCallback treats as a
     * login reply, and the login POST in checkLogin passes the same value 0.
     */
    private final static int MODE = 0;
    /**
     * Request code of the device-token registration; onSuccess only logs its reply.
     */
    private final static int CODE_REGISTERBAIDU = 1;
    /**
     * Request code of the device report sent by sendPhoneInfo; onSuccess parses its status and
     * message only to log them.
     */
    private static final int CODE_PhoneInfo = 10;
    private EditText userNameEditText, passwordEditText;
    private TextView loginTextView, forgotPwdTextView, registerTextView;
    /**
     * Trimmed copies of the two form fields, refreshed on every checkLogin call.
     */
    private String userName, password;
    private GlobalSharedPreferences mPref;
    /**
     * Rebuilt from each successful login reply and written to the local database by onLoginSucc.
     */
    ObjUser objUser;
    ObjUserDetail objUserDetail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode request goes out before the saved preferences are read; its reply later
        // overwrites GlobalVariables.TCC_MODE and the stored mode in getCallBack.
        getRunningMode();
        // Add this activity to the activity stack
        MyApplication.getInstance().addActivity(this);

        ActivityManager.addActivity(this);

        Log.d("LoginActivity", String.valueOf(getResources().getDimension(R.dimen.height_1_80)));
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        // Load values from preferences
        mPref = new GlobalSharedPreferences(this, "identity");
        // The mode defaults to 1 when none is stored, the same value getCallBack stores for "HR".
        // LOGIN_ID and LOGIN_USERNAME both come from the "username" key, matching onLoginSucc,
        // which saves login_id under that key and into both variables.
        GlobalVariables.TCC_MODE = mPref.getInt(GlobalVariables.PREF_TCC_MODE, 1);
        GlobalVariables.LOGIN_USERNAME = mPref.getString("username", "");
        GlobalVariables.LOGIN_TOKEN = mPref.getString("token", "");
        GlobalVariables.LOGIN_ID = mPref.getString("username", "");
        GlobalVariables.LOGIN_AVATAR = mPref.getString("avator", "");
        GlobalVariables.LOGIN_USER_ID = mPref.getString("company_user_id", "");
        GlobalVariables.LOGIN_USER_PWD = mPref.getString("company_user_pwd", "");
        GlobalVariables.LOGIN_TYPE = mPref.getString("type", "");
        GlobalVariables.LOGIN_COMPANY_NAME = mPref.getString("company_user_name", "");
        GlobalVariables.LOGIN_NICK_NAME = mPref.getString("nickname", "");
        GlobalVariables.LOGIN_COMPANY_CODE = mPref.getString("company_code", "");

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity instance.
        IntentFilter fetchDataIntentFilter = new IntentFilter();
        fetchDataIntentFilter.addAction("com.android.fatch_data_success");
        registerReceiver(fetchDataReceiver, fetchDataIntentFilter);


        // The layout must be set before initView looks up its views. A non-empty saved password
        // triggers an automatic login; otherwise the plain form is shown with the login title.
        setContentView(R.layout.activity_login);
        if(GlobalVariables.LOGIN_USER_PWD != null && !GlobalVariables.LOGIN_USER_PWD.equals("")) {
            initView(true);
        }else{
            setTitle(R.string.btn_login);
            initView(false);
        }
    }

    /**
     * init view
     */
    private void initView(boolean blnAutoLogin) {
        // Binds the form, underlines the two link labels and routes all three labels' clicks to
        // onClick. With blnAutoLogin, the saved password is placed in the field and checkLogin
        // runs at once, so stored credentials go through the same validation and request as a
        // manual tap.
        userNameEditText = (EditText) findViewById(R.id.userName);
        passwordEditText = (EditText) findViewById(R.id.pwd);
        loginTextView = (TextView) findViewById(R.id.login);
        forgotPwdTextView = (TextView) findViewById(R.id.forgotPwd);
        registerTextView = (TextView) findViewById(R.id.register);

        forgotPwdTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgotPwdTextView.getPaint().setAntiAlias(true);
        registerTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        registerTextView.getPaint().setAntiAlias(true);

        loginTextView.setOnClickListener(this);
        forgotPwdTextView.setOnClickListener(this);
        registerTextView.setOnClickListener(this);

        // The saved user name is prefilled in both cases; on first run it is empty because the
        // preference default is empty.
        userNameEditText.setText(GlobalVariables.LOGIN_USERNAME);

        if(blnAutoLogin){
            passwordEditText.setText(GlobalVariables.LOGIN_USER_PWD);
            checkLogin();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {

        // Login hides the keyboard before validating; the other two labels open their screens on
        // top without closing this one.
        switch (view.getId()) {
            case R.id.login:
                GlobalFunctions.hideSoftKeyboard(this);
                checkLogin();
                break;

            case R.id.forgotPwd:
                startActivity(new Intent(this, ForgotPwdActivity.class));
                break;

            case R.id.register:
                startActivity(new Intent(this, RegisterOneActivity.class));
                break;
        }
    }

    private void checkLogin() {

        // Both fields are trimmed, so a password of only spaces counts as empty. Checks stop at
        // the first failure (missing name, then missing password, then no network), each with its
        // own toast and no request.
        userName = userNameEditText.getText().toString().trim();
        password = passwordEditText.getText().toString().trim();

        if (userName.equals("")) {
            MyToast.showToast(this, getResources().getString(R.string.input_name));
            return;
        } else if (password.equals("")) {
            MyToast.showToast(this, getResources().getString(R.string.input_password));
            return;
        }
        if (!GlobalFunctions.isNetworkAvailable(this)) {
            MyToast.showToast(this, getResources().getString(R.string.network_err));
            return;
        }

        // The body carries LoginName, Password and company_code fixed at 0, sent with request code
        // 0 and a loading message; onLoginSucc handles the reply. Any exception while building or
        // sending is only printed, with no message to the user.
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("LoginName", userName);
            paramsJson.put("Password", password);
            paramsJson.put("company_code", 0);

            HttpUtils.doPostJson(this, getString(R.string.loading),
                    "http://api.example:8087/HiTCC_WebApi/api/Login", paramsJson.toString(),
                    0, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" for an empty string or the text "null" in any case, otherwise str unchanged.
     * org.json's getString turns a JSON null into the text "null", so this keeps that word out of
     * stored fields. Example: "NULL" gives "", "Ann" stays "Ann".
     */
    private String replaceNull(String str) {
        if (!str.isEmpty() && !str.equalsIgnoreCase("null"))
            return str;
        else
            return "";
    }


    private void SkipToMainActivity() {
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity, so pressing back in MainActivity does not return to the login form.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finishAffinity();
    }


    /**
     * Sends the device identifiers saved under userId and channelId, as a JSON string inside form
     * parameters, together with LOGIN_ID, LOGIN_TOKEN and USER_ID. Those are set by onLoginSucc,
     * so this must run after them. GlobalVariables.userId is saved under gcmID before the request.
     * The reply arrives with CODE_REGISTERBAIDU and is only logged; a build error shows the
     * connect_failed toast.
     */
    public void registerBaidu() {
        JSONObject paramsJson = new JSONObject();
        if (!GlobalFunctions.isNetworkAvailable(this)) {
            MyToast.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        try {
            paramsJson.put("user_account", GlobalVariables.LOGIN_ID);
            paramsJson.put("device_token", mPref.getString("userId", ""));
            paramsJson.put("device_type", "1");
            paramsJson.put("channel_id", mPref.getString("channelId", ""));
            GlobalSharedPreferences pref = new GlobalSharedPreferences(LoginActivity.this, "identity");
            pref.editOpen();
            pref.putString("gcmID", GlobalVariables.userId);
            pref.editClose();

            HashMap<String, String> params2 = new HashMap<>();
            params2.put("login_id", GlobalVariables.LOGIN_ID);
            params2.put("access_token", GlobalVariables.LOGIN_TOKEN);
            params2.put("device", paramsJson.toString());
            params2.put("user_id", GlobalVariables.USER_ID);

            Log.e("wstag", paramsJson.toString());
            HttpUtils.doPost(LoginActivity.this, null, "http://api.example:8087/HiTCC_Backend/SettingManagement/register_device_token.aspx", params2, CODE_REGISTERBAIDU, this);
        } catch (Exception e) {
            e.printStackTrace();
            MyToast.showToast(LoginActivity.this, getResources().getString(R.string.connect_failed));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the whole affinity group rather than returning to an earlier screen; false
        // is returned for every key, so no key event is reported as consumed here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishAffinity();
                break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate; unregistering one that is not
        // registered would throw, so the two calls must stay paired.
        ActivityManager.removeActivity(this);
        this.unregisterReceiver(fetchDataReceiver);
        super.onDestroy();
    }

    @Override
    public void onFailure(int requestCode, int errorCode, String msg) {
    }

    /**
     * Reports the device with code CODE_PhoneInfo, keyed by LOGIN_ID: screen size in pixels as
     * width*height (a 1080 by 2340 screen gives "1080*2340"), the app versionName, OS release,
     * model, brand as system_name and the network IP from GetPhoneInfoUtil. onLoginSucc calls it
     * after LOGIN_ID is set.
     */
    public void sendPhoneInfo(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        String Width = dm.widthPixels + "";
        String Height = dm.heightPixels + "";
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String versionCode = info.versionName;

        String sysVersion = Build.VERSION.RELEASE;
        String PhoneModel = Build.MODEL;
        String Brand = Build.BRAND;

        GetPhoneInfoUtil getPhoneInfoUtil = new GetPhoneInfoUtil(LoginActivity.this);
        String strIP = getPhoneInfoUtil.getNetworkIp();
        HashMap<String, String> paramsJson = new HashMap<String, String>();
        paramsJson.put("user_id", GlobalVariables.LOGIN_ID);
        paramsJson.put("phone_model", PhoneModel);
        paramsJson.put("system_name", Brand);
        paramsJson.put("system_version", sysVersion);
        paramsJson.put("Resolution", Width + "*" + Height);
        paramsJson.put("app_version", versionCode);
        paramsJson.put("network_ip", strIP);
        HttpUtils.doPost(this, null,
                "http://api.example:8087/HiTCC_WebApi/api/AppVersion/AppVersionAdd",
                paramsJson, CODE_PhoneInfo, this);
    }
    @Override
    public void onSuccess(int requestCode, String response) {
        // Codes 1 and 10 are side requests whose replies are only logged; every other code,
        // including 0, is parsed as a login reply.
        if (requestCode == CODE_REGISTERBAIDU || requestCode == CODE_PhoneInfo) {
            if(requestCode == CODE_PhoneInfo ){

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when status or message is missing, which lands in the
                    // catch. Every status value logs the message the same way.
                    String strstatus = jsonObject.getString("status");
                    String strMessage = jsonObject.getString("message");

                    if (strstatus.equalsIgnoreCase("200")) {
                        Log.e("phoneInfo", strMessage);
                    } else if (strstatus.equalsIgnoreCase("500")) {
                        Log.e("phoneInfo", strMessage);
                    }else{
                        Log.e("phoneInfo", strMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(requestCode == CODE_REGISTERBAIDU) {
                Log.e("wstag", "register FCM=" + response);
            }
        } else {
            onLoginSucc(response);
        }
    }

    private void onLoginSucc(String response) {
            // Only status "200" with a non-null data object counts as success; any other status, a
            // null data, or an exception shows the login_err toast. user_id is the one field read
            // only when present. Every other getString throws if its key is absent, so the session
            // is then not completed.
            try {
                Log.i("wstag", "登录");
                JSONObject jsonObj = new JSONObject(response);
                String strstaus = jsonObj.optString("status", "");

                if(strstaus.equalsIgnoreCase("200")){
                    GlobalSharedPreferences pref = new GlobalSharedPreferences(this, "identity");
                    pref.editOpen();
                    if (!jsonObj.isNull("data")) {
                        JSONObject jsonData = jsonObj.getJSONObject("data");

                        // The ad-closing flags and sendnotifications are reset to false on every
                        // successful login.
                        pref.putBoolean("closeadsjob", false);
                        pref.putBoolean("closeadsnews", false);
                        pref.putBoolean("closeadshome", false);

                        if(jsonData.has("user_id"))
                            GlobalVariables.USER_ID = jsonData.getString("user_id");
                        pref.putString("token", jsonData.getString("access_token"));
                        pref.putString("username", jsonData.getString("login_id"));
                        pref.putString("company_user_id", jsonData.getString("company_user_id"));
                        pref.putString("company_user_name", jsonData.getString("company_name"));
                        // Saves the field's raw text, not the trimmed value sent by checkLogin;
                        // onCreate treats a non-empty saved value as a request for auto-login on
                        // the next start.
                        pref.putString("company_user_pwd", passwordEditText.getText().toString());
                        pref.putString("type", jsonData.getString("user_type"));
                            pref.putString("company_code", jsonData.getString("company_code"));
                        pref.putString("avator", replaceNull(jsonData.getString("avatar_link")));
                        pref.putString("nickname", jsonData.getString("nick_name"));
                        pref.putString("userphoneno", jsonData.getString("telephone"));
                        pref.putBoolean("sendnotifications", false);

                        pref.editClose();

                        // LOGIN_USER_PWD is not updated here; it is only read from preferences in
                        // onCreate.
                        GlobalVariables.LOGIN_TOKEN = jsonData.getString("access_token");
                        GlobalVariables.LOGIN_USERNAME = jsonData.getString("login_id");
                        GlobalVariables.LOGIN_ID = jsonData.getString("login_id");
                        GlobalVariables.LOGIN_TYPE = jsonData.getString("user_type");

                        GlobalVariables.LOGIN_COMPANY_CODE = jsonData.getString("company_code");
                        GlobalVariables.LOGIN_NICK_NAME = jsonData.getString("nick_name");
                        GlobalVariables.LOGIN_USER_ID = jsonData.getString("company_user_id");
                        GlobalVariables.LOGIN_COMPANY_NAME = jsonData.getString("company_name");

                        GlobalVariables.LOGIN_AVATAR = replaceNull(jsonData.getString("avatar_link"));

                        // Every profile field goes through replaceNull except login_id, which is
                        // the key the database rows are looked up by.
                        objUser = new ObjUser();
                        objUserDetail = new ObjUserDetail();
                        //add data to object
                        objUser.setLoginId(jsonData.getString("login_id"));
                        objUser.setNickName(replaceNull(jsonData.getString("nick_name")));
                        objUser.setName(replaceNull(jsonData.getString("name")) );
                        objUser.setImgUrl(replaceNull(jsonData.getString("avatar_link")) );

                        objUserDetail.setLoginId(jsonData.getString("login_id"));
                        objUserDetail.setUserType(replaceNull(jsonData.getString("user_type")));
                        objUserDetail.setEmployeeNo(replaceNull(jsonData.getString("employee_no")));
                        objUserDetail.setEmail(replaceNull(jsonData.getString("email")));
                        objUserDetail.setTelephone(replaceNull(jsonData.getString("telephone")));
                        objUserDetail.setDateOfBirth(replaceNull(jsonData.getString("date_of_birth")));
                        objUserDetail.setPostal(replaceNull(jsonData.getString("postal_code")));
                        objUserDetail.setAddress(replaceNull(jsonData.getString("address")));
                        objUserDetail.setGender(replaceNull(jsonData.getString("gender")));

                        // Each table is upserted by login_id: insert when userGet or userDetailGet
                        // finds no row, update otherwise, so repeated logins of the same account
                        // add no rows.
                        DBAdapter dbAdapter = new DBAdapter(this);
                        dbAdapter.open();
                        if (dbAdapter.userGet(jsonData.getString("login_id")) == null) {
                            dbAdapter.userInsert(objUser);
                        }else{
                            dbAdapter.userUpdate(objUser);
                        }

                        if (dbAdapter.userDetailGet(jsonData.getString("login_id")) == null) {
                            dbAdapter.userDetailInsert(objUserDetail);
                        }else{
                            dbAdapter.userDetailUpdate(objUserDetail);
                        }
                        // Follow-up work starts only after the preferences, GlobalVariables and
                        // database are written, because registerBaidu and sendPhoneInfo read
                        // LOGIN_ID, LOGIN_TOKEN and USER_ID. The two threads run in the
                        // background, and MainActivity opens without waiting for them.
                        registerBaidu();
                        (new GetFriendsThread(LoginActivity.this)).start();
                        (new GetGroupsThread(LoginActivity.this)).start();
                        sendPhoneInfo();
                        SkipToMainActivity();
                    }else{
                        MyToast.showToast(this, getResources().getString(R.string.login_err));
                    }
                }else{
                    MyToast.showToast(this, getResources().getString(R.string.login_err));
                }
            } catch (Exception e) {
                e.printStackTrace();
                MyToast.showToast(this, getResources().getString(R.string.login_err));
            }
    }

    /**
     * Requests the running mode with companyCode "0" and request code MODE; getCallBack with mode
     * 0 turns the reply into TCC_MODE.
     */
    public void getRunningMode() {
        HashMap<String,String> params = new HashMap<>();
        params.put("companyCode", "0");
        HttpUtils.doGet(this, "",
                "http://api.example:8087/HiTCC_WebApi/api/GetRunningMode",
                params, MODE, this);
    }

    // fetch data complete to skip MainActivity
    BroadcastReceiver fetchDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Null intents and other actions are ignored. The fetch-success action dismisses the
            // shared dialog and opens MainActivity.
            if (intent == null) return;
            if ("com.android.fatch_data_success".equals(intent.getAction())) {
                DialogUtil.dismissDialog();
                SkipToMainActivity();
            }
        }
    };

    @Override
    public void getCallBack(int mode, String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            // A status other than 200 shows the server message, or the raw reply when there is no
            // message, and stops. A reply without a status field is handled as success.
            if(jsonObj.has("status")) {
                if (jsonObj.getInt("status") != 200) {
                    if(jsonObj.has("message"))
                        MyToast.showToast(jsonObj.getString("message"));
                    else
                        MyToast.showToast(response);
                    return;
                }
            }
            // For mode 0 the data string maps HR to 1, SAR to 2 and MP to 3, updating both
            // GlobalVariables.TCC_MODE and the stored preference. Any other text leaves both
            // unchanged, and parse errors are only printed.
            if(mode == 0){
                GlobalSharedPreferences pref = new GlobalSharedPreferences(this, "identity");
                String tccMode = jsonObj.getString("data");
                pref.editOpen();
                if(tccMode.equals("HR")) {
                    GlobalVariables.TCC_MODE = 1;
                    pref.putInt(GlobalVariables.PREF_TCC_MODE, 1);
                }else if(tccMode.equals("SAR")) {
                    GlobalVariables.TCC_MODE = 2;
                    pref.putInt(GlobalVariables.PREF_TCC_MODE, 2);
                }else if(tccMode.equals("MP")) {
                    GlobalVariables.TCC_MODE = 3;
                    pref.putInt(GlobalVariables.PREF_TCC_MODE, 3);
                }
                pref.editClose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void postCallback(int code, String response) {

        // Only code MODE (0), the code the login POST uses, is handled; replies with other codes
        // are ignored.
        if (code == MODE) {
            onLoginSucc(response);
        }
    }

}
