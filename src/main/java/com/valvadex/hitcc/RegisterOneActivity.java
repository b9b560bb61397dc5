/*
 * Collects an account name, a nickname and a password typed twice, checks them on the device, then
 * asks the backend whether the account name is already taken before moving to the second
 * registration step. A tap on next runs canNext. If that passes and more than two seconds have
 * gone since the last lookup, isRegistered sends a GET. The reply comes back through getCallBack,
 * which opens RegisterTwoActivity with the three fields only when the server answers status OK and
 * isRegistered false. The activity passes itself to MyApplication and ActivityManager on create,
 * and removes itself from ActivityManager on destroy.
 */
package com.valvadex.hitcc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

import org.json.JSONObject;

public class RegisterOneActivity extends BaseActivity implements View.OnClickListener,GetCallBack{
	private TextView next;
	private EditText userName,nikeName,password,password_again;
	private ScrollView scrollview_register;
	/**
	 * Built while the activity is constructed, so it posts to the main thread; it is used only to
	 * delay the scroll-to-bottom runnables.
	 */
	Handler h=new Handler();
	/**
	 * Time of the last lookup request. It starts at 0, so the first valid tap always passes the
	 * two-second check.
	 */
	private long mExitTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		ActivityManager.addActivity(this);
		setContentView(R.layout.activity_registerone);
		setTitle(R.string.registerone_title);
		initView();
	}
	private void initView(){
		userName=(EditText)findViewById(R.id.userName);
		nikeName=(EditText)findViewById(R.id.nikeName);
		password=(EditText)findViewById(R.id.password);
		password_again=(EditText)findViewById(R.id.password_again);
		next=(TextView)findViewById(R.id.next);
		scrollview_register=(ScrollView) findViewById(R.id.scrollview_register);
		next.setOnClickListener(this);
		// Posts the scroll 300 ms later rather than at once. Returning false leaves the touch
		// unconsumed, so the field still takes focus and places its cursor. ScrollView clamps the
		// requested y, so scrolling to getHeight() ends at the lowest reachable position.
		password.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				h.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						scrollview_register.scrollTo(0, scrollview_register.getHeight());
					}
				}, 300);
				return false;
			}
		});
		// Same delayed scroll as for the first password field, so either password box ends up at
		// the bottom of the scroll area.
		password_again.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				h.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						scrollview_register.scrollTo(0, scrollview_register.getHeight());
					}
				}, 300);
				return false;
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.next:
			if (canNext()) {
				// Debounce: after a lookup sent at 1000 ms, a tap at 2500 ms gives 1500, which is
				// not above 2000, so it is ignored. mExitTime is updated only after a request is
				// sent, so a tap that fails validation does not start the window.
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					// 调用接口判断，用户名是否已存在
					isRegistered();
					mExitTime = System.currentTimeMillis();
				}
			}
			break;
		}
	}
	private void isRegistered(){
		// Uri.encode percent-encodes the account name, so spaces or '&' cannot break the query
		// string. company_code is fixed at 0.
		String url = "http://backend.example:8087/HiTCC_Backend/SettingManagement/is_user_account_registered.aspx?user_account="+Uri.encode(userName.getText().toString())+"&company_code=0";
		// Request code 0 and the loading text are handed to HttpUtils. The reply is delivered to
		// getCallBack below.
		HttpUtils.doGet(this, url, 0, this,getResources().getString(R.string.loading));
	}
	@Override
	public void getCallBack(int requestCode, String result) {
		JSONObject jsonObject = null;
		System.out.println("result:"+result);
		try {
			jsonObject = new JSONObject(result);
			String status=jsonObject.getString("status");
			if (status.equalsIgnoreCase("OK")) {
				boolean isReg=jsonObject.getBoolean("isRegistered");
				if (!isReg) {
					// The keys userName, passWord and nikeName must match the ones
					// RegisterTwoActivity reads from its extras.
					Intent intent=new Intent(this,RegisterTwoActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("userName", userName.getText().toString());
					bundle.putString("passWord", password.getText().toString());
					bundle.putString("nikeName", nikeName.getText().toString());
					intent.putExtras(bundle);	
					startActivity(intent);
				}else {
					MyToast.showToast(this,getResources().getString(R.string.username_exists));
				}
			}else {
				MyToast.showToast(this,status);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyToast.showToast(this, getResources().getString(R.string.load_failed));
		}
		
	}
	
	/**
	 * Checks run in order and stop at the first failure, with one toast for it. Account name and
	 * nickname must be 1–50 characters, and the password 6–20 characters. The confirmation must
	 * then equal the password exactly. Example: a password "abc" has length 3, which is below 6,
	 * so the user sees password_length and no request is sent.
	 */
	private boolean canNext(){
		if(IsNullUtils.isNull(userName.getText().toString())){
			MyToast.showToast(this,getResources().getString(R.string.username_null));
			return false;
		}
		if(userName.getText().toString().length()>50){
			MyToast.showToast(this,getResources().getString(R.string.username_long));
			return false;
		}
		if(IsNullUtils.isNull(nikeName.getText().toString())){
			MyToast.showToast(this,getResources().getString(R.string.nikename_null));
			return false;
		}
		if(nikeName.getText().toString().length()>50){
			MyToast.showToast(this,getResources().getString(R.string.nikename_long));
			return false;
		}
		if(password.getText().toString().length()<6){
			MyToast.showToast(this, getResources().getString(R.string.password_length));
			return false;
		}
		if(password.getText().toString().length()>20){
			MyToast.showToast(this, getResources().getString(R.string.password_length_long));
			return false;
		}
		if(IsNullUtils.isNull(password.getText().toString())){
			MyToast.showToast(this, getResources().getString(R.string.password_null));
			return false;
		}
		if(IsNullUtils.isNull(password_again.getText().toString())){
			MyToast.showToast(this, getResources().getString(R.string.password_again_null));
			return false;
		}
		if(!password.getText().toString().equals(password_again.getText().toString())){
			MyToast.showToast(this, getResources().getString(R.string.password_dif));
			return false;
		}
		return true;
	}
	@Override
	protected void onDestroy() {
		// Removing the activity here keeps ActivityManager from holding a destroyed screen.
		ActivityManager.removeActivity(this);
		super.onDestroy();
	}
}
