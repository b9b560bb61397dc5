/*
 * Edits the signed-in user's postal code and saves it to the server and then the local database.
 * The flow is the same as the nickname screen: records are loaded by GlobalVariables.LOGIN_ID in
 * onCreate, the save button posts the whole profile from createJSON, and onSuccess stores the
 * records and returns the value. The edit box keeps the field name nickName_editText, but here it
 * holds the postal code, which is kept in the ObjUserDetail record.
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
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangePostalActivity extends BaseActivity implements View.OnClickListener , HttpUtils.HttpCallBack{
	
	private ObjUserDetail userDetail;
	private static final int CODE_CHANGENAME = 0x00;
	private EditText nickName_editText;
	private ImageView clear;
	private ObjUser user;
	private DBAdapter db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_postal);
		setTitle(R.string.postal);
		setRightVisible();
		setRightResource(R.string.save, "text"); 
		
		// The open database is used again in onSuccess to write both records back.
		db = new DBAdapter(this);
		db.open();

		user = db.userGet(GlobalVariables.LOGIN_ID);
		userDetail = db.userDetailGet(GlobalVariables.LOGIN_ID);
		userDetail = db.userDetailGet(GlobalVariables.LOGIN_ID);
		
		if (user == null) {
			user = new ObjUser();
		}
		
		if (userDetail == null) {
			userDetail = new ObjUserDetail();
		}
		initViews();
	}
	
	private void initViews() {
		nickName_editText = (EditText) findViewById(R.id.nick_name_editText);
		// The cursor is placed after the loaded postal code, using the stored value's length,
		// which equals the text just set.
		nickName_editText.setText(userDetail.getPostal());
		nickName_editText.setSelection(userDetail.getPostal().length());
		
		clear = (ImageView) findViewById(R.id.clear_imageView);
		// The clear icon is visible at first only if a postal code is stored; the watcher then
		// toggles it on every edit.
		if (userDetail.getPostal().length() > 0) {
			clear.setVisibility(View.VISIBLE);
		}
		
		clear.setOnClickListener(this);
		
		nickName_editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// Empty text hides the clear icon and any text shows it, including the setText("") run
			// by onClick.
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
			nickName_editText.setText("");
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onRightClick(View v) {
		update();
	}
	
	protected void update() {
		if (isValid()) {
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				
				params.put("login_id",GlobalVariables.LOGIN_ID);
				params.put("access_token", GlobalVariables.LOGIN_TOKEN);
				// The full profile is sent in userinfo, with only the postcode taken from the edit
				// box and the rest from the stored records.
				params.put("userinfo", createJSON().toString());
				params.put("user_id", GlobalVariables.USER_ID);
				
				String url = "http://api.example:8087/HiTCC_Backend/SettingManagement/update_user_info.aspx";
				
				HttpUtils.doPost(this, getResources().getString(R.string.loading), url, params, CODE_CHANGENAME, this);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only emptiness is checked. Any non-empty text, with no format or length limit, is sent as
	 * the postcode.
	 */
	public boolean isValid() {
		if (nickName_editText.getText().toString().isEmpty()) {
			MyToast.showToast(this , getResources().getString(R.string.postalcode_null));
			return false;
		}
		return true;
	}
	
	public JSONObject createJSON() {
		JSONObject data = new JSONObject();
		try {
			// The new postal code is stored in userDetail here, before the request, so onSuccess
			// can save that same object without reading the box again.
			userDetail.setPostal(nickName_editText.getText().toString());

			data.put("user_account", GlobalVariables.LOGIN_ID);
			
			data.put("name", user.getName());
			
			data.put("nick_name", user.getNickName());
			
			data.put("email", userDetail.getEmail());
			
			data.put("mobile_no", userDetail.getTelephone());
			
			data.put("gender",userDetail.getGender()); 
			
			data.put("birthday", userDetail.getDateOfBirth());
			
			data.put("address", userDetail.getAddress());
			
			data.put("postcode", userDetail.getPostal());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return data;
	}

	@Override
	public void onSuccess(int requestCode, String content) {
		// Only the postal request code is handled; statuses other than OK or FAIL are ignored.
		if (requestCode == CODE_CHANGENAME) {

			try {
				JSONObject dataJson = new JSONObject(content);
				String status = dataJson.getString("status");
				if (status.equalsIgnoreCase("OK")) {
					// The local records are updated only after the server reports OK, so a failed
					// save leaves the database as it was.
					db.open();
					db.userUpdate(user);
					db.userDetailUpdate(userDetail);

					Intent dataIntent = new Intent();
					// The caller receives the saved code in the "postal" extra together with
					// RESULT_OK.
					dataIntent.putExtra("postal", userDetail.getPostal());
					setResult(RESULT_OK, dataIntent);
					
					//隐藏键盘
					GlobalFunctions.hideSoftKeyboard(this);
					finish();
				} else if (status.equalsIgnoreCase("FAIL")) {
					// An expired or wrong token is recognised by this exact description and passed
					// to tokenWrong; other FAIL reasons show the connect-failed toast.
					if (dataJson.getString("description").equalsIgnoreCase("Your token is wrong!")) {
						tokenWrong(getResources().getString(R.string.token_error));
					} else {
						MyToast.showToast(this , getResources().getString(R.string.connect_failed));
					}
				}

			} catch (Exception e) {
				// Unparseable JSON or a missing status or description field ends in the
				// connect-failed toast.
				MyToast.showToast(this , getResources().getString(R.string.connect_failed));
			}
		}
	}

	@Override
	public void onFailure(int requestCode, int errorCode, String content) {
	}

}
