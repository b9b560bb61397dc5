/*
 * Changes the user's password after a one-time code is sent to the phone number stored for them.
 * Tapping the code area checks the password fields with canGetCode, sends the code request with
 * getVerification, and starts a 60-second TimeCount that locks the button. The submit button runs
 * submit, which checks the fields again, adds the code and country, and sends a GET with every
 * value in the query string. getCallBack reads the JSON status of a submit response and closes the
 * screen on success. The phone number comes from the local ObjUserDetail row for
 * GlobalVariables.LOGIN_ID, and the country code from the network's ISO country.
 */
package com.valvadex.hitcc.more;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.model.ObjUserDetail;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class ChangePassword extends BaseActivity implements
		GetCallBack, View.OnClickListener, HttpUtils.HttpCallBack {
	/**
	 * The request codes tell the verification-code request (0) apart from the password submit (1)
	 * in the response callbacks.
	 */
	private static final int SUBMIT_CODE = 1;// 提交
	private static final int VLIDATE_CODE = 0;
	GlobalVariables vars = new GlobalVariables();
	private TextView enter_ver_code, ver_code_num;
	private RelativeLayout ver_code;
	private TextView register;
	private ScrollView scrollview_register;
	private EditText et_new, et_old, et_renew;
	private ProgressDialog pDialog;
	private String countryIso;// 国家代码
	private TextView hint_country, mobile_No;
	private DBAdapter db;
	private ObjUserDetail userDetail;
	private GlobalSharedPreferences mPref;
	Handler h = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change);
		right.setVisibility(View.VISIBLE);
		
		// Preferences named "identity" hold the access token that submit sends; other screens use
		// GlobalVariables.LOGIN_TOKEN instead.
		mPref = new GlobalSharedPreferences(this, "identity");
		right_textview.setVisibility(View.VISIBLE);
		right_textview.setText(R.string.submit);
		title_text.setText(R.string.change_password);
		et_new = (EditText) findViewById(R.id.new_password);
		et_old = (EditText) findViewById(R.id.old_password);
		et_renew = (EditText) findViewById(R.id.repassword);
		right.setOnClickListener(this);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ver_code = (RelativeLayout) findViewById(R.id.ver_code);
		ver_code_num = (TextView) findViewById(R.id.ver_code_num);
		enter_ver_code = (TextView) findViewById(R.id.enter_ver_code);
		enter_ver_code.setInputType(InputType.TYPE_CLASS_NUMBER);

		hint_country = (TextView) findViewById(R.id.hint_country);
		// "65" is the default calling code; only a CN network country replaces it with "86" below.
		hint_country.setText("65");
		mobile_No = (TextView) findViewById(R.id.mobile_No);

		db = new DBAdapter(this);
		db.open();
		userDetail = db.userDetailGet(GlobalVariables.LOGIN_ID);
		if (userDetail == null) {
			userDetail = new ObjUserDetail();
		}
		// The number shown is always prefixed "+65 ", whatever calling code is later chosen for
		// the request.
		mobile_No.setText("+65 " + userDetail.getTelephone());
		mobile_No.setGravity(Gravity.FILL_VERTICAL);
		register = (TextView) findViewById(R.id.register);
		scrollview_register = (ScrollView) findViewById(R.id.scrollview_register);
		// 点击获取验证码
		ver_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A code is only requested once the old, new and confirm passwords pass the same
				// checks submit makes first.
				if (!canGetCode()) {
					return;
				}

				// Accepted numbers are 11 digits starting 13, 15 or 18, or 8 digits starting 8 or
				// 9. matches() requires the whole string, so a 9-digit number starting with 9
				// fails both branches.
				if (userDetail.getTelephone().matches("((^(13|15|18)[0-9]{9}$)|(^(8|9)\\d{7}))")) {
					// 获取验证码
					getVerification();
					// The timer starts as soon as the request is sent, whether or not the server
					// accepts it.
					time.start();
				} else {
					Toast.makeText(ChangePassword.this,
							getResources()
									.getString(R.string.moblie_error),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		TelephonyManager phoneMgr = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		// getNetworkCountryIso returns a lowercase two-letter code such as "sg", hence the
		// case-insensitive checks. An empty result means no network country, which is reported as
		// no SIM card.
		countryIso = phoneMgr.getNetworkCountryIso();
		// The timer is created here, after the click listener, but the listener can only fire once
		// onCreate returns, so time is set by then.
		time = new TimeCount(60000, 1000);
		if (countryIso.equalsIgnoreCase("CN")) {
			hint_country.setText("86");
		} else if (countryIso.equalsIgnoreCase("SG")
				|| countryIso.equalsIgnoreCase("SGP")) {
			hint_country.setText("65");

		} else if (countryIso.equalsIgnoreCase("")) {
			MyToast.showToast(this, getResources().getString(R.string.no_sim_card));
		}
		enter_ver_code.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The 300 ms delay gives the soft keyboard time to open before the scroll view
				// jumps to the bottom, keeping the code field visible.
				h.postDelayed(new Runnable() { // 软键盘打开，则滚动到底部触摸EditText
					@Override
					public void run() {
						scrollview_register.scrollTo(0, scrollview_register.getHeight());
					}
				}, 300);
				// Returning false leaves the touch unconsumed, so the field still gets focus and
				// opens the keyboard.
				return false;
			}
		});
	}

	/* 发送短信 */
	private TimeCount time;

	/**
	 * A countdown of 60000 ms with 1000 ms ticks locks the code button and shows the seconds left.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the countdown ends, the counter is hidden, the normal background is restored
			// and taps are accepted again.
			ver_code_num.setVisibility(View.GONE);
			ver_code.setBackgroundResource(R.drawable.edittext_login);
			ver_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			ver_code.setClickable(false);
			ver_code_num.setVisibility(View.VISIBLE);
			// Integer division truncates the remaining time: 59400 ms left shows "(59)".
			ver_code_num.setText("(" + millisUntilFinished / 1000 + ")");
			ver_code.setBackgroundResource(R.drawable.edittext_message);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The id of the title bar's right-hand view comes from the com.makeramen R class, not the
		// app's own; this view triggers the submit.
		case com.makeramen.R.id.right:
			submit();
			break;
		default:

			break;

		}

	}

	private void getVerification() {
		HashMap<String, String> vals = new HashMap<String, String>();
		vals.put("mobile_no", userDetail.getTelephone().toString());
		// The calling code is read from hint_country, so a CN network sends "86" here.
		vals.put("country_mobile_code", hint_country.getText().toString());
		String url = "http://api.example:8087/HiTCC_WebApi/api/SendVerificationCode";
		HttpUtils.doPost(this, getResources().getString(R.string.loading), url, vals, VLIDATE_CODE, this);
	}

	@Override
	public void getCallBack(final int requestCode, String result) {
		JSONObject responseJSON;
		try {
			responseJSON = new JSONObject(result);
			// An OK status is compared case-sensitively, while FAIL is compared
			// case-insensitively. An OK for the verification request does nothing; only a submit
			// OK shows the server's message and closes the screen.
			if (responseJSON.getString("status").equals("OK")) {
				if (requestCode == SUBMIT_CODE) {
					Toast.makeText(this, responseJSON.getString("description"),
							Toast.LENGTH_SHORT).show();
					finish();

				}
			} else if (responseJSON.getString("status").equalsIgnoreCase("FAIL")) {

				String description=responseJSON.getString("description");
				// A token failure hands the raw server description to tokenWrong; any other
				// failure shows the description as a toast.
				if (description.equalsIgnoreCase("Your token is wrong!")) {
					tokenWrong(description);
				}else {
					MyToast.showToast(this, responseJSON.getString("description"));
				}
				
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false after showing a toast for the first failing check. The new and confirm
	 * passwords are compared trimmed and ignoring case, so "Abc " and "abc" pass this step.
	 */
	private boolean canGetCode() {
		/** 旧密码 **/
		if (et_old.getText() == null
				|| et_old.getText().toString().trim().length() == 0) {
			MyToast.showToast(this, getResources().getString(R.string.ver_old_pass_null));
			return false;
		}
		/** 验证密码不能为空 **/
		if (et_new.getText() == null
				|| et_new.getText().toString().trim().length() == 0) {
			MyToast.showToast(this, getResources().getString(R.string.ver_new_pass_null));
			return false;
		}

		if (et_new.getText().toString().equals("")
				|| et_new.getText().toString() == null) {
			MyToast.showToast(this, getResources().getString(R.string.notempty));
			return false;
		}
		if (et_renew.getText().toString().equals("")
				|| et_renew.getText().toString() == null) {
			MyToast.showToast(this, getResources().getString(R.string.confirm_pwd_empty));
			return false;
		}

		if (!et_new.getText().toString().trim()
				.equalsIgnoreCase(et_renew.getText().toString().trim())) {
			MyToast.showToast(this, getResources().getString(R.string.password_dif));
			return false;
		}
		return true;
	}

	/**
	 * submit runs the canGetCode checks again, then requires a country code and a verification
	 * code, then an exact match between the new and confirm passwords.
	 */
	private void submit() {
		/** 旧密码 **/
		if (et_old.getText() == null
				|| et_old.getText().toString().trim().length() == 0) {
			MyToast.showToast(this, getResources().getString(R.string.ver_old_pass_null));
			return;
		}
		/** 验证密码不能为空 **/
		if (et_new.getText() == null
				|| et_new.getText().toString().trim().length() == 0) {
			MyToast.showToast(this, getResources().getString(R.string.ver_new_pass_null));
			return;
		}

		if (et_new.getText().toString().equals("")
				|| et_new.getText().toString() == null) {
			MyToast.showToast(this, getResources().getString(R.string.notempty));
			return;
		}
		if (et_renew.getText().toString().equals("")
				|| et_renew.getText().toString() == null) {
			MyToast.showToast(this, getResources().getString(R.string.confirm_pwd_empty));
			return;
		}

		if (!et_new.getText().toString().trim()
				.equalsIgnoreCase(et_renew.getText().toString().trim())) {
			MyToast.showToast(this, getResources().getString(R.string.password_dif));
			return;
		}
		if (IsNullUtils.isNull(hint_country.getText().toString())) {
			MyToast.showToast(this, getResources().getString(R.string.choose_country));
			return;
		}

		if (enter_ver_code.getText().toString().trim().length() == 0) {
			MyToast.showToast(this, getResources().getString(R.string.ver_code_null));
			return;
		}
		// This exact check catches what the earlier loose one let through. "Abc" and "abc" pass
		// the case-insensitive test above, but fail here with the not-consistent toast.
		if (!et_new.getText().toString().equals(et_renew.getText().toString())) {
			MyToast.showToast(this, getResources().getString(R.string.notconsistent));
			return;
		} else {
		
			// Only the two passwords go through enc. The login name, token, phone number, code,
			// country and user id are joined into the URL as they stand.
			String url = "http://api.example:8087/HiTCC_Backend/SettingManagement/user_change_password.aspx"
					+ "?login_id="+GlobalVariables.LOGIN_USERNAME+"&access_token=" + mPref.getString("token", "")
					+ "&old_password=" + enc(et_old.getText().toString())
					+ "&new_password=" + enc(et_new.getText().toString())
					+ "&mobile_no=" + userDetail.getTelephone().toString()
					+ "&verification_code="
					+ enter_ver_code.getText().toString()
					+ "&country_mobile_code="
					+ hint_country.getText().toString() + "&user_id="
					+ GlobalVariables.USER_ID;
			
			// Every parameter is already in the query string, so no parameter map is passed.
			HttpUtils.doGet(this, getResources().getString(R.string.dialogLoadingTitle), url, null, SUBMIT_CODE, this);
		}
	}

	/**
	 * Percent-encodes s as UTF-8 form data, for example "a b&c" becomes "a+b%26c". If the charset
	 * is somehow not supported, the text is returned unencoded.
	 */
	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	@Override
	public void onSuccess(int requestCode, String content) {
	}

	@Override
	public void onFailure(int requestCode, int errorCode, String content) {
	}

}
