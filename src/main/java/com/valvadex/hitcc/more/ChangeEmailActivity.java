/*
 * Lets the signed-in user edit their email address and save it to the backend. onCreate loads the
 * user and detail records for GlobalVariables.LOGIN_ID from the local database, with empty
 * fallbacks, and initViews shows the stored email with a clear icon. Saving passes through
 * isValid, which checks the format, and then createJSON, which posts every profile field. A
 * response with status OK makes onSuccess store the records locally and hand the email back in the
 * result intent before finishing.
 */
package com.valvadex.hitcc.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.model.ObjUser;
import com.valvadex.hitcc.model.ObjUserDetail;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.CheckUtil;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangeEmailActivity extends BaseActivity implements View.OnClickListener,
		HttpUtils.HttpCallBack {
	
	/**
	 * Passed to doPost and checked again in onSuccess to recognize the reply.
	 */
	private static final int CODE_CHANGENAME = 0;
	
	private EditText nickName_editText;
	private ImageView clear;
	private ObjUser user;
	private ObjUserDetail userDetail;
	
	private DBAdapter db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_name);
		setTitle(R.string.email);
		setRightVisible();
		setRightResource(R.string.save, "text");
		
		db = new DBAdapter(this);
		db.open();
		user = db.userGet(GlobalVariables.LOGIN_ID);
		userDetail = db.userDetailGet(GlobalVariables.LOGIN_ID);
		userDetail = db.userDetailGet(GlobalVariables.LOGIN_ID);
		
		// The empty fallbacks keep initViews and createJSON from failing on null when the database
		// has no row for this login.
		if(user == null){
			user = new ObjUser();
		}
		
		if(userDetail == null){
			userDetail = new ObjUserDetail();
		}
		
		initViews();
	}

	private void initViews() {
		nickName_editText = (EditText) findViewById(R.id.nick_name_editText);
		nickName_editText.setText(userDetail.getEmail());
		nickName_editText.setSelection(userDetail.getEmail().length());
		

		clear = (ImageView) findViewById(R.id.clear_imageView);
		// The icon starts visible only for a non-empty email; afterTextChanged toggles it from
		// then on.
		if (userDetail.getEmail().length() > 0) {
			clear.setVisibility(View.VISIBLE);
		}
		clear.setOnClickListener(this);

		nickName_editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().isEmpty()) {
					clear.setVisibility(View.GONE);
				} else {
					clear.setVisibility(View.VISIBLE);
				}
				System.out.println("-----");
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_imageView:
			// Setting empty text triggers the watcher, which hides the icon.
			nickName_editText.setText("");
			break;

		default:
			break;
		}
	}


	@Override
	public void onRightClick(View view) {
		update();
	}
	
	protected void update() {
		// The request goes out only after the format check passes, with the login id, token, user
		// id and profile JSON.
		if(isValid()){
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("login_id", GlobalVariables.LOGIN_ID);
				params.put("access_token", GlobalVariables.LOGIN_TOKEN);
				params.put("userinfo", createJSON().toString());
				params.put("user_id", GlobalVariables.USER_ID);
				HttpUtils.doPost(this, this.getResources().getString(R.string.loading),
						"http://backend.example:8087/HiTCC_Backend/SettingManagement/update_user_info.aspx",
						params, CODE_CHANGENAME, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	public boolean isValid(){
		// CheckUtil.checkEmail decides validity; a rejected value shows the format toast and stops
		// update before any request.
		if(!CheckUtil.checkEmail(nickName_editText.getText().toString())){
			MyToast.showToast(this, this.getResources().getString(R.string.email_format_error));
			return false;
		}
		return true;
	}
	
	public JSONObject createJSON(){
		JSONObject jsonObject = new JSONObject();
		try {
			// Writes the typed email into userDetail first, so the JSON and the later database
			// save both use it.
			userDetail.setEmail(nickName_editText.getText().toString());
			jsonObject.put("user_account", GlobalVariables.LOGIN_ID);
			jsonObject.put("name", user.getName());
			jsonObject.put("nick_name", user.getNickName());
			jsonObject.put("email", userDetail.getEmail());
			jsonObject.put("mobile_no", userDetail.getTelephone());
			jsonObject.put("gender", userDetail.getGender());
			jsonObject.put("birthday", userDetail.getDateOfBirth());
			jsonObject.put("address", userDetail.getAddress());
			jsonObject.put("postcode", userDetail.getPostal());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	

	@Override
	public void onSuccess(int requestCode, String jsonBack) {
		// A body that is not JSON, or that has no "status", falls through to the catch and shows
		// the connection-failed toast.
		if (requestCode == CODE_CHANGENAME) {
			try {
				JSONObject job = new JSONObject(jsonBack);
				String status = job.getString("status");
				if (status.equalsIgnoreCase("OK")) {
					// Reads the field again, which matches what was sent unless the text was
					// edited while the request was in flight.
					userDetail.setEmail(nickName_editText.getText().toString());
					db.open();
					db.userUpdate(user);
					db.userDetailUpdate(userDetail);
					
					Intent intent = new Intent();
					// The caller receives the saved address under the "email" key.
					intent.putExtra("email", userDetail.getEmail());
					setResult(RESULT_OK, intent);
					GlobalFunctions.hideSoftKeyboard(this);
					finish();
				}
				else if (status.equalsIgnoreCase("FAIL")
						&& job.getString("description").equalsIgnoreCase(
								"Your token is wrong!")) {
					// This branch is taken only for a FAIL status whose description equals the
					// token message, ignoring case.
					tokenWrong(getResources().getString(R.string.token_error));
				}
				else {
					MyToast.showToast(this,
							this.getResources().getString(R.string.connect_failed));
				}
			} catch (Exception e) {
				MyToast.showToast(this, this.getResources().getString(R.string.connect_failed));
			}
		}
	}

	@Override
	public void onFailure(int requestCode, int statusCode, String errorInfo) {
		// Shows the error text supplied by HttpUtils rather than a fixed string.
		MyToast.showToast(this, errorInfo);
	}
}
