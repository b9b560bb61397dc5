/*
 * Second registration step: takes the account name, nickname and password passed by
 * RegisterOneActivity, collects a country calling code, a mobile number and an SMS code, then
 * registers, logs in and caches the session. A ver_code tap runs canGetCode and a number pattern
 * check, then getVerification posts the number and a 60-second TimeCount locks the button. A
 * register tap needs the terms box ticked and canRegister to pass; registerUser then posts with
 * REGISTER_CODE. onSuccess chains an OK registration into checkLogin with LOGIN_CODE. An OK login
 * stores the profile in the identity preferences, GlobalVariables and the local DB, then runs
 * registerBaidu, starts the friend and group threads and goes to MainActivity.
 */
package com.valvadex.hitcc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.chat.GetFriendsThread;
import com.valvadex.hitcc.chat.GetGroupsThread;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.model.ObjUser;
import com.valvadex.hitcc.model.ObjUserDetail;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTwoActivity extends BaseActivity implements View.OnClickListener,
								GetCallBack,HttpUtils.HttpCallBack{
	private EditText hint_country;
	private TextView enter_ver_code;
	private EditText mobile_No;
	private TextView register,ver_code_num,term_conditions;
	private RelativeLayout ver_code;
	private TimeCount time;
	private ImageButton choose;
	private String user_name,nike_name,pass_word;
	private String countryIso;
	private static final int REGISTER_CODE = 1;  
	ObjUser objUser;
	ObjUserDetail objUserDetail;
    private static final int LOGIN_CODE = 2;
	/**
	 * Maps message codes to actions: 1 re-runs registerUser, 2 shows username_exists, 0, 3 and 4
	 * show register_fail, and anything else is ignored.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				registerUser();
				break;
			case 2:
				MyToast.showToast(RegisterTwoActivity.this, getResources().getString(R.string.username_exists));
				break;
			case 0:
			case 3:
			case 4:
				MyToast.showToast(RegisterTwoActivity.this, getResources().getString(R.string.register_fail));
				break;
			default:
				break;
			}
		}
	};
    /**
     * Whether the terms box is ticked. It starts true, and register taps are ignored while it is
     * false.
     */
    private boolean isChoose=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		ActivityManager.addActivity(this);
		setContentView(R.layout.activity_registertwo);
		setTitle(R.string.registertwo_title);
		
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// These keys must match the Bundle built in RegisterOneActivity. They fill the fields that
		// registerUser and checkLogin later send.
		user_name=bundle.getString("userName");
		nike_name=bundle.getString("nikeName");
		pass_word=bundle.getString("passWord");
		
		TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// TelephonyManager returns the network's ISO country code, or an empty string when none is
		// available. initView reads it to prefill the calling code.
		countryIso = manager.getNetworkCountryIso();
		initView();
	}
	private void initView(){
		mobile_No=(EditText)findViewById(R.id.mobile_No);
		register=(TextView)findViewById(R.id.register);
		ver_code=(RelativeLayout)findViewById(R.id.ver_code);
		ver_code_num=(TextView)findViewById(R.id.ver_code_num);
		hint_country=(EditText)findViewById(R.id.hint_country);
		enter_ver_code=(TextView)findViewById(R.id.enter_ver_code);
		term_conditions=(TextView)findViewById(R.id.term_conditions);
		choose=(ImageButton)findViewById(R.id.choose);
		// Restricts the verification-code field to digit input.
		enter_ver_code.setInputType(InputType.TYPE_CLASS_NUMBER);//设置只能输入数字
		choose.setOnClickListener(this);
		term_conditions.setOnClickListener(this);
		register.setOnClickListener(this);
		ver_code.setOnClickListener(this);
		term_conditions.setText("<"+getResources().getString(R.string.hitcc_termsTextTitle)+">");
		// 60000 ms in total, with a tick every 1000 ms. onTick shows whole seconds by integer
		// division, so 45500 ms remaining displays "(45)".
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		
		// Matching ignores case: CN prefills 86, and SG or SGP prefills 65. An empty code clears
		// the field and shows no_sim_card. Any other country leaves the field as the layout set
		// it.
		if (countryIso.equalsIgnoreCase("CN")) {
			hint_country.setText("86");
		}
		else if (countryIso.equalsIgnoreCase("SG")||countryIso.equalsIgnoreCase("SGP")) {
			hint_country.setText("65");
		}
		//没有SIM卡
		else if(countryIso.equalsIgnoreCase("")){
			hint_country.setText("");
			MyToast.showToast(this, getResources().getString(R.string.no_sim_card));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.term_conditions:
			startActivity(new Intent(this, TermConditionsActivity.class));
			break;
		case R.id.ver_code:
			if (canGetCode()) {
				String mobile=mobile_No.getText().toString();
				//判断手机号码是否合法
				String regex="((^(13|15|18)[0-9]{9}$)|(^(8|9)\\d{7}))";
				if (mobile.matches(regex)) {
					getVerification();
					// The countdown starts as soon as the request is sent, without waiting for the
					// reply.
					time.start();//开始计时
				}else {
					Toast.makeText(this, getResources().getString(R.string.moblie_error), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.choose:
			// Toggles the terms tick. The register background switches to the no-click drawable
			// while it is unticked.
			if (isChoose) {
				choose.setBackgroundResource(R.drawable.meigou);
				register.setBackgroundResource(R.drawable.edittext_login_noclick);
				isChoose=false;
			}
			else {
				choose.setBackgroundResource(R.drawable.gou);
				register.setBackgroundResource(R.drawable.edittext_login);
				isChoose=true;
			}
			break;
		case R.id.register:
			if (isChoose&&canRegister()) {
				registerUser();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Builds the account JSON from the step-one fields and the current inputs. A JSONException is
	 * only printed, and the request is still posted. company_code 0 matches the value used in the
	 * step-one lookup. The whole object travels as one form field named account.
	 */
	private void registerUser(){
		JSONObject obj=new JSONObject();
		try {			
			obj.put("user_account", user_name);
			obj.put("mobile_no", mobile_No.getText().toString());
			obj.put("password", pass_word);
			obj.put("verification_code", enter_ver_code.getText().toString());
			obj.put("country_mobile_code", hint_country.getText().toString());
			obj.put("nick_name",nike_name);
			obj.put("company_code", 0);

		} catch (JSONException e) {
			e.printStackTrace();
		} 
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("account", obj.toString());
		String url="http://backend.example:8087/HiTCC_Backend/SettingManagement/register_user.aspx";
		HttpUtils.doPost(this, getResources().getString(R.string.loading), url, map, REGISTER_CODE, this);
	}
	/**
	 * Posted with request code 0. In onSuccess an OK reply for code 0 does nothing, and a non-OK
	 * reply for code 0 shows no toast.
	 */
	private void getVerification() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile_no", mobile_No.getText().toString());
		map.put("country_mobile_code", hint_country.getText().toString());
		String url = "http://backend.example:8087/HiTCC_WebApi/api/SendVerificationCode";
		HttpUtils.doPost(this, getResources().getString(R.string.loading),
				url, map, 0, this);
	}
	/**
	 * Starts MainActivity and then calls ActivityManager.finishAll. Both registration screens
	 * added themselves to ActivityManager on create.
	 */
	private void SkipToMainActivity() {
		Intent mainIntent = new Intent(this, MainActivity.class);
		startActivity(mainIntent);
		ActivityManager.finishAll();
	}
	/**
	 * Turns "" or the text "null" (any case) into "", and returns other values unchanged. Example:
	 * "NULL" gives "". The argument must not be null, or isEmpty throws.
	 */
	private String replaceNull(String value){
		if (value.isEmpty()||value.equalsIgnoreCase("null")) {
			return "";
		}
		else {
			return value;
		} 
	}
	/**
	 * Logs in with the same account name and password that were just registered. The reply reaches
	 * onSuccess under LOGIN_CODE.
	 */
	private void checkLogin() {
		JSONObject object = new JSONObject();
		try {
			object.put("login_id", user_name);
			object.put("password", pass_word);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("user", object.toString());
			String url = "http://backend.example:8087/HiTCC_WebApi/api/Login";
			HttpUtils.doPost(this,
					getResources().getString(R.string.loading), url, map,
					LOGIN_CODE, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * While counting, each tick keeps ver_code unclickable and shows the remaining seconds.
	 * onFinish hides the count and makes the button clickable again.
	 */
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
			ver_code_num.setText("(" + millisUntilFinished / 1000 + ")");
			ver_code.setBackgroundResource(R.drawable.edittext_message);
		}
	}
	@Override
	public void getCallBack(int requestCode, String result) {
	}
	
	/**
	 * Dispatches on the status value and the request code. Any exception is only printed, so a
	 * missing required key stops the remaining steps silently. For example, if company_user_id is
	 * absent, editClose, the DB writes and the navigation are all skipped.
	 */
	@Override
	public void onSuccess(int requestCode, String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String success = jsonObject.getString("status");
			if (success.equalsIgnoreCase("OK")) {
				if (requestCode == REGISTER_CODE) {
					// 注册成功后登录
					checkLogin();
				}
				else if (requestCode == LOGIN_CODE) {
					// Uses the same identity preferences that StartActivity and registerBaidu
					// write to. editOpen and editClose bracket the writes.
					GlobalSharedPreferences global=new GlobalSharedPreferences(this, "identity");
					global.editOpen();
					if (!jsonObject.isNull("user")) {
						JSONObject infoObject=jsonObject.getJSONObject("user");
						// user_id is optional. Every key read with getString afterwards must be
						// present, or a JSONException aborts the handler.
						if (infoObject.has("user_id"))
							GlobalVariables.USER_ID = infoObject.getString("user_id");
						global.putString("token",
								infoObject.getString("access_token"));
						global.putString("username",
								infoObject.getString("login_id"));
						global.putString("company_user_id", infoObject.getString("company_user_id"));
						global.putString("company_user_name", infoObject.getString("company_name"));
						global.putString("type",
								infoObject.getString("user_type"));
						global.putString("avator",
								replaceNull(infoObject.getString("avatar_link")));
						global.putString("nickname",
								infoObject.getString("nick_name"));
						global.putString("userphoneno", infoObject.getString("telephone"));
						global.editClose();
						// 全局变量赋值
						GlobalVariables.LOGIN_TOKEN = infoObject
								.getString("access_token");
						GlobalVariables.LOGIN_USERNAME = infoObject
								.getString("login_id");
						GlobalVariables.LOGIN_ID = infoObject
								.getString("login_id");
						GlobalVariables.LOGIN_TYPE = infoObject
								.getString("user_type");
						GlobalVariables.LOGIN_NICK_NAME = infoObject
								.getString("nick_name");
						GlobalVariables.LOGIN_USER_ID = infoObject.getString("company_user_id");
						GlobalVariables.LOGIN_COMPANY_NAME = infoObject.getString("company_name");
						GlobalVariables.LOGIN_AVATAR = replaceNull(infoObject.getString("avatar_link"));
						objUser=new ObjUser();
						objUserDetail=new ObjUserDetail();
						objUser.setLoginId(infoObject.getString("login_id"));
						objUser.setNickName(replaceNull(infoObject.getString("nick_name")));
						objUser.setName(replaceNull(infoObject.getString("name")));
						objUser.setImgUrl(replaceNull(infoObject.getString("avatar_link")));
						objUserDetail.setLoginId(infoObject.getString("login_id"));
						objUserDetail.setUserType(replaceNull(infoObject.getString("user_type")));
						objUserDetail.setEmployeeNo(replaceNull(infoObject.getString("employee_no")));
						objUserDetail.setEmail(replaceNull(infoObject.getString("email")));
						objUserDetail.setTelephone(replaceNull(infoObject.getString("telephone")));
						objUserDetail.setDateOfBirth(replaceNull(infoObject.getString("date_of_birth")));
						objUserDetail.setPostal(replaceNull(infoObject.getString("postal_code")));
						objUserDetail.setAddress(replaceNull(infoObject.getString("address")));
						objUserDetail.setGender(replaceNull(infoObject.getString("gender")));
						// Upserts by login_id: each of the user row and the detail row is inserted
						// when no row exists and updated otherwise.
						DBAdapter db=new DBAdapter(this);
						db.open();
						if (db.userGet(infoObject.getString("login_id"))==null) {
							db.userInsert(objUser);
						}
						else {
							db.userUpdate(objUser);
						}
						if (db.userDetailGet(infoObject.getString("login_id"))==null) {
							db.userDetailInsert(objUserDetail);
						}
						else {
							db.userDetailUpdate(objUserDetail);
						}
						// 保存该账号的推送ID
						registerBaidu();
						new GetFriendsThread(this).start();
						new GetGroupsThread(this).start();
						SkipToMainActivity();
					} else {
						MyToast.showToast(this,getResources().getString(R.string.login_err));
					}
				}
			} else if (requestCode == REGISTER_CODE || requestCode == LOGIN_CODE) {
				String isVerified = jsonObject.optString("isVerified");
				 if (isVerified.equalsIgnoreCase("false")) {
					//验证码不正确
				 }
				MyToast.showToast(this,"error");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFailure(int requestCode, int errorcode, String error) {
	}
	/**
	 * Requires a non-empty calling code and mobile number, with the trimmed number no longer than
	 * 13 characters.
	 */
	private boolean canGetCode(){
		if(IsNullUtils.isNull(hint_country.getText().toString())){
			MyToast.showToast(this, getResources().getString(R.string.choose_country));
			return false;
		}
		if(IsNullUtils.isNull(mobile_No.getText().toString())){
			MyToast.showToast(this, getResources().getString(R.string.telephone_null));
			return false;
		}
		if(mobile_No.getText().toString().trim().length()>13){
			MyToast.showToast(this, getResources().getString(R.string.telephone_format_error));
			return false;
		}
		return true;
	}
	/**
	 * Applies the same checks as canGetCode, plus a non-empty verification code.
	 */
	private boolean canRegister(){
		if(IsNullUtils.isNull(hint_country.getText().toString())){
			MyToast.showToast(this, getResources().getString(R.string.choose_country));
			return false;
		}
		if(IsNullUtils.isNull(mobile_No.getText().toString())){
			MyToast.showToast(this, getResources().getString(R.string.telephone_null));
			return false;
		}
		if(mobile_No.getText().toString().trim().length()>13){
			MyToast.showToast(this, getResources().getString(R.string.telephone_format_error));
			return false;
		}
		if(IsNullUtils.isNull(enter_ver_code.getText().toString())){
			MyToast.showToast(this, getResources().getString(R.string.ver_code_null));
			return false;
		}
		return true;
	}
	/**
	 * Returns early with network_err when no network is available. Otherwise it saves
	 * GlobalVariables.userId under gcmID and posts the device record. device_token and channel_id
	 * are sent empty and device_type is "1". The login id and token are sent as separate form
	 * fields beside the device JSON.
	 */
	public void registerBaidu() {
		JSONObject obj = new JSONObject();
		// 检查网络是否可用
		if (!GlobalFunctions.isNetworkAvailable(this)) {
			MyToast.showToast(this, getResources().getString(R.string.network_err));
			return;
		}
		String url = "http://backend.example:8087/HiTCC_Backend/SettingManagement/register_device_token.aspx";
		try {
			obj.put("user_account", GlobalVariables.LOGIN_ID);
			obj.put("device_token", "");// device_token与channel_id传空
			obj.put("device_type", "1");// android--device_type传“1”
			obj.put("channel_id", "");
			GlobalSharedPreferences mPref=new GlobalSharedPreferences(this, "identity");
			mPref.editOpen();
			mPref.putString("gcmID", GlobalVariables.userId);
			mPref.editClose();
			
			// 定义请求参数
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("login_id", GlobalVariables.LOGIN_ID);// 登录用id
			map.put("access_token", GlobalVariables.LOGIN_TOKEN);// token
			map.put("device", obj.toString());
			// 调用接口，注册设备
			HttpUtils.doPost(this, null, url, map, this);
		} catch (Exception e) {
			e.printStackTrace();
			MyToast.showToast(this, getResources().getString(R.string.connect_failed));
		}
	}
	@Override
	protected void onDestroy() {
		// Cancelling the timer stops pending ticks from touching this activity's views after it is
		// destroyed.
		time.cancel();
		ActivityManager.removeActivity(this);
		super.onDestroy();
	}
}
