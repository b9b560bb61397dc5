/*
 * Shows two rows for choosing male or female and saves the choice as soon as a row is tapped.
 * Gender is stored as the string "true" for male and "false" for female. The selector flag tracks
 * the chosen side, and both marks the state where neither is set. A tap that changes the choice
 * updates userDetail, sets selector and posts the full profile. onSuccess moves the checkmark,
 * saves both records and finishes with the new gender, while failures reset selector from the
 * checkmark still on screen.
 */
package com.valvadex.hitcc.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

public class ChangeGenderActivity extends BaseActivity implements View.OnClickListener,
		HttpUtils.HttpCallBack {
	
	private static final int CODE_CHANGENAME = 0;
	
	private RelativeLayout male_layout, female_layout;
	private ImageView male_imageView, female_imageView;
	private ObjUser user;
	private ObjUserDetail userDetail;
	/**
	 * True when male is the shown or pending choice; false for female and also when nothing is
	 * chosen.
	 */
	private boolean selector;
	// true while no gender has been chosen yet
	private boolean both;
	
	private DBAdapter db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_gender);
		setTitle(R.string.changegender);
		
		db = new DBAdapter(this);
		db.open();
		user = db.userGet(GlobalVariables.LOGIN_ID);
		userDetail = db.userDetailGet(GlobalVariables.LOGIN_ID);
		userDetail = db.userDetailGet(GlobalVariables.LOGIN_ID);
		
		if(user == null){
			user = new ObjUser();
		}
		
		if(userDetail == null){
			userDetail = new ObjUserDetail();
		}
		
		initViews();
	}

	private void initViews() {
		male_layout = (RelativeLayout) findViewById(R.id.male_layout);
		female_layout = (RelativeLayout) findViewById(R.id.female_layout);
		male_imageView = (ImageView) findViewById(R.id.male_imageView);
		female_imageView = (ImageView) findViewById(R.id.female_imageView);
		
		male_layout.setOnClickListener(this);
		female_layout.setOnClickListener(this);
		
		// The comparison ignores case, so "TRUE" also selects male. Any other value, including
		// empty, hides both checkmarks and sets both. getGender must not return null here.
		if(userDetail.getGender().equalsIgnoreCase("true")){
			male_imageView.setVisibility(View.VISIBLE);
			female_imageView.setVisibility(View.GONE);
			selector = true;
		}
		else if(userDetail.getGender().equalsIgnoreCase("false")){
			male_imageView.setVisibility(View.GONE);
			female_imageView.setVisibility(View.VISIBLE);
			selector = false;
		}else{
			male_imageView.setVisibility(View.GONE);
			female_imageView.setVisibility(View.GONE);
			selector = false;
			both = true;
		}

	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.male_layout:
			// Tapping the row that is already selected sends nothing; with male shown, selector is
			// true and a male tap is ignored.
			if(!selector){
				userDetail.setGender("true");
				selector = true;
				update();
			}
			break;
		case R.id.female_layout:
			// Female also tests both because selector is already false when nothing is chosen;
			// without it the first female tap would be ignored.
			if(selector || both){
				userDetail.setGender("false");
				selector = false;
				update();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * There is no validation step, since the value comes from a fixed pair of choices. One request
	 * is posted for each accepted tap.
	 */
	protected void update() {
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
	
	/**
	 * onClick writes the gender into userDetail before this runs, so this method only reads
	 * fields.
	 */
	public JSONObject createJSON(){
		JSONObject jsonObject = new JSONObject();
		try {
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
		if (requestCode == CODE_CHANGENAME) {
			try {
				JSONObject job = new JSONObject(jsonBack);
				String status = job.getString("status");
				if (status.equalsIgnoreCase("OK")) {
					// Once the server accepts a value there is always a selection, so from now on
					// a female tap needs selector to be true.
					both = false;
					if(selector){
						male_imageView.setVisibility(View.VISIBLE);
						female_imageView.setVisibility(View.GONE);
					}else{
						female_imageView.setVisibility(View.VISIBLE);
						male_imageView.setVisibility(View.GONE);
					}
					
					db.open();
					db.userUpdate(user);
					db.userDetailUpdate(userDetail);
					
					Intent intent = new Intent();
					intent.putExtra("gender", userDetail.getGender());
					setResult(RESULT_OK, intent);
					GlobalFunctions.hideSoftKeyboard(this);
					finish();
				}
				else if (status.equalsIgnoreCase("FAIL")
						&& job.getString("description").equalsIgnoreCase(
								"Your token is wrong!")) {
					tokenWrong(getResources().getString(R.string.token_error));
				}
				else {
					// The checkmarks move only on success, so the visible mark still shows the
					// last saved choice; selector is reset from it.
					selector = male_imageView.getVisibility() == View.VISIBLE;
					MyToast.showToast(this, this.getResources().getString(R.string.connect_failed));
				}
			} catch (Exception e) {
				selector = male_imageView.getVisibility() == View.VISIBLE;
				// An unparsable reply shows an invalid-data message instead of the connection
				// message.
				MyToast.showToast(this, this.getResources().getString(R.string.dialogErrorInvalidData));
			}
		}
	}

	@Override
	public void onFailure(int requestCode, int statusCode, String errorInfo) {
		if (requestCode == CODE_CHANGENAME) {
			// Applies the same reset of selector on a transport failure, without showing a
			// message.
			selector = male_imageView.getVisibility() == View.VISIBLE;
		}
	}
}
