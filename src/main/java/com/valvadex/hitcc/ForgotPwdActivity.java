/*
 * Resets a forgotten password in two requests. Pressing ver_code validates the phone number and
 * POSTs it with the country dialing code to ask for a verification code; a good reply in onSuccess
 * starts a 60-second TimeCount that disables the button and shows the seconds left. Pressing
 * completed validates every field and sends the account, phone, dialing code, code and new
 * password as a GET, and getCallBack opens LoginActivity when the status is "OK". The two replies
 * have different formats, and each handler picks its case by the request code passed with the
 * call. While the countdown is visible, both the back key and the title-bar left button go to
 * LoginActivity.
 */
package com.valvadex.hitcc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.HttpResponseStatus;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ForgotPwdActivity extends BaseActivity implements View.OnClickListener,
        GetCallBack, HttpUtils.HttpCallBack {

    private EditText userName;
    private EditText mobile_No;
    private TextView hint_country;
    private EditText enter_ver_code;
    private RelativeLayout ver_code;
    private TextView ver_code_num;
    private EditText new_password;
    private EditText new_password_again;

    private TextView completed;
    private String countryIso;

    /**
     * Request codes passed to HttpUtils and handed back to the callbacks, so the two requests can
     * be told apart.
     */
    private final int CODE_GET_VERCODE = 1;
    private final int CODE_RESET = 2;

    //私有TimeCount类，为了实现验证码倒计时功能
    private TimeCount time;

    private ScrollView scrollview_reset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Works before setContentView because BaseActivity.onCreate has already installed the
        // title bar.
        setTitle(R.string.reset);

        MyApplication.getInstance().addActivity(this);

        setContentView(R.layout.activity_forgotpwd);
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // ISO country code of the current network, used only to prefill the dialing code.
        countryIso = tm.getNetworkCountryIso();
        initView();


    }


    private void initView() {
        mobile_No = (EditText) findViewById(R.id.mobile_No);
        hint_country = (TextView) findViewById(R.id.hint_country);
        enter_ver_code = (EditText) findViewById(R.id.enter_ver_code);
        ver_code = (RelativeLayout) findViewById(R.id.ver_code);
        ver_code_num = (TextView) findViewById(R.id.ver_code_num);
        new_password = (EditText) findViewById(R.id.new_password);
        new_password_again = (EditText) findViewById(R.id.new_password_again);
        userName = (EditText) findViewById(R.id.userName);
        completed = (TextView) findViewById(R.id.completed);
        scrollview_reset = (ScrollView) findViewById(R.id.scrollview_reset);

        ver_code.setOnClickListener(this);
        completed.setOnClickListener(this);
        // equalsIgnoreCase covers the lowercase form that TelephonyManager returns. CN gives 86
        // and SG gives 65. Any other country, including an empty code, leaves the field as the
        // layout defines it, and canGetCode later checks that it is not empty.
        if (countryIso.equalsIgnoreCase("CN")) {
            hint_country.setText("86");
        } else if (countryIso.equalsIgnoreCase("SG") || countryIso.equalsIgnoreCase("SGP")) {
            hint_country.setText("65");
        }

        new_password.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Scrolls the form to its bottom 300 ms after the touch, leaving time for layout
                // changes such as the soft keyboard opening. Returning false lets the EditText
                // still take the touch and focus. The Handler h is a field created at
                // construction, so it already exists when these listeners run.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollview_reset.scrollTo(0,
                                scrollview_reset.getHeight());
                    }
                }, 300);
                return false;
            }
        });

        new_password_again.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollview_reset.scrollTo(0,
                                scrollview_reset.getHeight());
                    }
                }, 300);
                return false;
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ver_code://获取验证码
                if (canGetCode()) {
                    // matches() must cover the whole input, so this accepts either 11 digits
                    // starting with 13, 15 or 18, or exactly 8 digits starting with 8 or 9.
                    // Example: 13812345678 and 91234567 pass, while 1381234567 does not.
                    Pattern p = Pattern.compile("((^(13|15|18)[0-9]{9}$)|(^(8|9)\\d{7}))");//大陆手机号  新加坡手机号　验证
                    Matcher matcher = p.matcher(mobile_No.getText().toString());
                    if (matcher.matches()) {
                        getVerification();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.moblie_error), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.completed:
                if (canReset()) {
                    reSetPwd();
                }
                break;
        }
    }

    private void reSetPwd() {
        // Every user value goes through Uri.encode, so characters such as & or spaces cannot break
        // the query string. The company code is fixed at 0.
        String url = "http://backend.example:8087/HiTCC_Backend/SettingManagement/reset_password.aspx?"
                + "account=" + Uri.encode(userName.getText().toString())
                + "&mobile_no=" + Uri.encode(mobile_No.getText().toString())
                + "&country_mobile_code=" + Uri.encode(hint_country.getText().toString())
                + "&verfication_code=" + Uri.encode(enter_ver_code.getText().toString())
                + "&new_password=" + Uri.encode(new_password.getText().toString())
                + "&company_code=0";
        HttpUtils.doGet(this, url, CODE_RESET, ForgotPwdActivity.this,
                getResources().getString(R.string.loading));
    }

    Handler h = new Handler();

    //向服务器发送验证码
    private void getVerification() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile_no", mobile_No.getText().toString());
        params.put("country_mobile_code", hint_country.getText().toString());
        String url = "http://backend.example:8087/HiTCC_WebApi/api/SendVerificationCode";
        String loading = getResources().getString(R.string.loading);
        HttpUtils.doPost(this, loading, url, params, CODE_GET_VERCODE, this);
    }


    @Override
    public void getCallBack(int requestCode, String response) {
        try {
            //CODE_GET_VERCODE是获取验证码的请求编码  CODE_RESET 是重置密码的请求编码
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            // On status OK only CODE_RESET does anything here; other request codes are ignored.
            if (status.equalsIgnoreCase("OK")) { //状态码成功 重置密码成功
                switch (requestCode) {
                    case CODE_RESET:
                        startActivity(new Intent(ForgotPwdActivity.this, LoginActivity.class));
                        break;
                }
            } else {
                // Two known server messages map to localized toasts, any other description is
                // shown as it is, and with no description the status text itself is shown.
                // Example: status "Error" with description "Mobile Number Not Match" shows
                // number_not_match.
                if (!jsonObject.isNull("description")) {
                    String description = jsonObject.getString("description");
                    if (description.equalsIgnoreCase("Mobile Number Not Match")) {
                        MyToast.showToast(ForgotPwdActivity.this, getResources().getString(R.string.number_not_match));
                    } else if (description.equalsIgnoreCase("Your validation code is wrong.")) {
                        MyToast.showToast(ForgotPwdActivity.this, getResources().getString(R.string.validation_code_wrong));
                    } else {
                        MyToast.showToast(ForgotPwdActivity.this, description);
                    }
                } else {
                    MyToast.showToast(ForgotPwdActivity.this, status);
                }

            }
        } catch (Exception e) {
            // Malformed JSON or a missing "status" field is only printed.
            e.printStackTrace();
        }
    }


    @Override
    public void onFailure(int requestCode, int statusCode, String response) {

    }

    @Override
    public void onSuccess(int requestCode, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // "message" is read before the status check, so a reply without it throws and no toast
            // appears.
            String message = jsonObject.getString("message");
            if (HttpResponseStatus.isSuccess(jsonObject) == 200) {
                switch (requestCode) {
                    case CODE_GET_VERCODE:
                        MyToast.showToast(ForgotPwdActivity.this, message);
                        // Runs 60000 ms in 1000 ms steps. A new timer is made for each successful
                        // request, and only the latest one is kept for onDestroy to cancel.
                        time = new TimeCount(60000, 1000);//构造CountDownTimer对象
                        time.start(); //开始计时
                        break;

                }
            } else {
                MyToast.showToast(ForgotPwdActivity.this, message);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * 定义一个倒计时的内部类
    */
    public class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restores the idle look and re-enables the button so a new code can be requested.
            ver_code_num.setVisibility(View.GONE);
            ver_code.setBackgroundResource(R.drawable.edittext_login);
            ver_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Keeps the button disabled on every tick. Integer division truncates, so 59,999 ms
            // left shows "(59)".
            ver_code.setClickable(false);
            ver_code_num.setVisibility(View.VISIBLE);
            ver_code.setBackgroundResource(R.drawable.edittext_message);
            ver_code_num.setText("(" + millisUntilFinished / 1000 + ")");
        }
    }

    /**
     * Requires a dialing code and a non-empty phone number of at most 13 characters. The stricter
     * pattern check runs afterwards in onClick.
     */
    private boolean canGetCode() {
        if (IsNullUtils.isNull(hint_country.getText().toString())) {
            MyToast.showToast(ForgotPwdActivity.this, getResources().getString(R.string.choose_country));
            return false;
        }
        if (IsNullUtils.isNull(mobile_No.getText().toString())) {
            MyToast.showToast(ForgotPwdActivity.this, getResources().getString(R.string.telephone_null));
            return false;
        }
        if (mobile_No.getText().toString().length() > 13) {
            MyToast.showToast(ForgotPwdActivity.this, getResources().getString(R.string.telephone_format_error));
            return false;
        }
        return true;
    }

    //判断输入的内容不为空
    private boolean canReset() {

        if (IsNullUtils.isNull(userName.getText().toString())) {
            MyToast.showToast(ForgotPwdActivity.this, getResources().getString(R.string.username_null));
            return false;
        }

        if (IsNullUtils.isNull(hint_country.getText().toString())) {
            MyToast.showToast(ForgotPwdActivity.this, getResources().getString(R.string.choose_country));
            return false;
        }

        if (IsNullUtils.isNull(mobile_No.getText().toString())) {
            MyToast.showToast(ForgotPwdActivity.this, getResources().getString(R.string.telephone_null));
            return false;
        }

        if (IsNullUtils.isNull(enter_ver_code.getText().toString())) {
            MyToast.showToast(ForgotPwdActivity.this, getResources().getString(R.string.ver_code_null));
            return false;
        }
        if (mobile_No.getText().toString().length() > 13) {
            MyToast.showToast(ForgotPwdActivity.this, getResources().getString(R.string.telephone_format_error));
            return false;
        }

        // The checks run in this order and stop at the first failure, showing one toast. A
        // five-character password such as abc12 fails at this step.
        if (new_password.getText().toString().length() < 6) {
            MyToast.showToast(ForgotPwdActivity.this, getResources().getString(R.string.password_length));
            return false;
        }

        if (IsNullUtils.isNull(new_password.getText().toString())) {
            MyToast.showToast(ForgotPwdActivity.this, getResources().getString(R.string.new_password_null));
            return false;
        }

        if (IsNullUtils.isNull(new_password_again.getText().toString())) {
            MyToast.showToast(ForgotPwdActivity.this, getResources().getString(R.string.new_password_again_null));
            return false;

        }

        // Exact, case-sensitive comparison of the two entries.
        if (!new_password.getText().toString().equals(new_password_again.getText().toString())) {
            MyToast.showToast(ForgotPwdActivity.this, getResources().getString(R.string.password_dif));
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown so its ticks no longer touch this screen's views after it is
        // destroyed.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onLeftClick() {
        // The countdown number is visible only between a code request and the timer's onFinish. In
        // that state the screen opens LoginActivity instead of finishing.
        if (ver_code_num.getVisibility() == View.VISIBLE) {
            startActivity(new Intent(ForgotPwdActivity.this, LoginActivity.class));
        } else {
            super.onLeftClick();
        }
    }

    //监听返回键
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ver_code_num.getVisibility() == View.VISIBLE) {
                startActivity(new Intent(ForgotPwdActivity.this, LoginActivity.class));
            } else {
                // Calls BaseActivity.onLeftClick, bypassing the override above, so the screen
                // finishes and hides the keyboard.
                super.onLeftClick();
            }
        }
        // Returns false for every key, and super.onKeyDown is never called.
        return false;
    }

}
