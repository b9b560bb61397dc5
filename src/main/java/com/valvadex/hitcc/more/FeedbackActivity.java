/*
 * Sends the text the user types as feedback to the backend and reacts to the reply. The title
 * bar's right-hand "send" text triggers onRightClick, which checks for empty input and posts a
 * form carrying the login id, token, user id and the feedback wrapped as a JSON string. onSuccess
 * reads "status": "OK" clears the field and closes the page, and "FAIL" with the token-wrong
 * description calls tokenWrong. onFailure shows the error message it is given.
 */
package com.valvadex.hitcc.more;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements
		View.OnClickListener, HttpUtils.HttpCallBack {

	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setTitle(R.string.feedback);
		setRightVisible();
		setRightResource(R.string.send, "text");
		initViews();
	}

	private void initViews() {
		editText = (EditText) findViewById(R.id.content);
	}

	@Override
	public void onRightClick(View view) {
		String content = editText.getText().toString();
		// getText().toString() does not return null, so in practice only the empty case stops the
		// send; text made only of spaces still goes through.
		if (content == null || "".equals(content)) {
			MyToast.showToast(FeedbackActivity.this, getResources().getString(R.string.content_null));
			return;
		}
		try {
			JSONObject json = new JSONObject();
			try {
				// The feedback is nested as a JSON string inside the "feedback" form field, next
				// to the flat credential fields below.
				json.put("login_id", GlobalVariables.LOGIN_ID);
				json.put("feedback_content", editText.getText());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			HashMap<String, String> params = new HashMap<String, String>();

			params.put("login_id", GlobalVariables.LOGIN_ID);
			params.put("access_token", GlobalVariables.LOGIN_TOKEN);

			params.put("feedback", json.toString());
			params.put("user_id", GlobalVariables.USER_ID);
			// company_code is always sent as "0".
			params.put("company_code", "0");


			HttpUtils.doPost(this, getResources().getString(R.string.loading),
					"http://api.example:8087/HiTCC_Backend/SettingManagement/add_feedback.aspx", params, this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
	
	}

	/**
	 * Clears the input and hides the soft keyboard; called just before finish on a successful
	 * send.
	 */
	public void resetField() {
		editText.setText("");
		GlobalFunctions.hideSoftKeyboard(this);
	}

	@Override
	public void onSuccess(int action, String result) {

		if (result == null || result.equals("")) {
			MyToast.showToast(this,getResources().getString(R.string.error));
			return;
		}

		try {
			JSONObject json = new JSONObject(result);
			String status = json.getString("status");
			// Compared ignoring case; a "FAIL" with any description other than the token message
			// shows nothing.
			if (status.equalsIgnoreCase("OK")) {
				MyToast.showToast(this,getResources().getString(R.string.dialogSuccessSendFeedback));
				resetField();
				finish();
			} else if (status.equalsIgnoreCase("FAIL")) {
				String desc = json.getString("description");
				if (desc.equalsIgnoreCase("Your token is wrong!")) {
					tokenWrong(getResources().getString(R.string.token_error));
				}
			}
		} catch (Exception e) {
			// Catches unparseable replies and a missing "status" or "description" key, showing the
			// connection-failed text.
			e.printStackTrace();
			MyToast.showToast(this, getResources().getString(R.string.connect_failed));
		}
	}

	@Override
	public void onFailure(int action, int errorCode, String errorMsg) {
		MyToast.showToast(this, errorMsg);
	}

}
