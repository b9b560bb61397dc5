/*
 * Shows terms text fetched from the server and records the user's acceptance. The accept button
 * stays disabled until getCallBack runs. Pressing it sets RESULT_OK, finishes the screen and
 * stores wasDisplayed in the "terms" preferences, while the back key reports RESULT_CANCELED.
 * Without a network, no request is sent and the button stays disabled.
 */
package com.valvadex.hitcc.more;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalVariables;
import com.hitcc.tcchr.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TermsActivity extends BaseActivity implements GetCallBack{
	
	TextView termsText;
	Button termsBtn;
	ProgressDialog pDialog;
	SharedPreferences mPrefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_and_condition);
		setTitle(R.string.tc);
		
		termsBtn = (Button)findViewById(R.id.termsBtn);
		termsText = (TextView)findViewById(R.id.termsText);		
		// Disabled here; only getCallBack enables it.
		termsBtn.setEnabled(false);
		
		termsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
				
				mPrefs = getSharedPreferences("terms", MODE_PRIVATE);
				mPrefs.edit().putBoolean("wasDisplayed", true).commit();
			}
		});
		
		// On this branch no request is made, so nothing ever enables termsBtn.
		if (!GlobalFunctions.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.network_err,
					Toast.LENGTH_LONG).show();
		} else {
			getContent();
		}
	}
	
	public void getContent() {
		// Only the language code "zh" selects Chinese. Any other code, for example "fr", falls
		// back to "en", and the result is stored in the global LANGUE before it is added to the
		// query.
		String language = Locale.getDefault().getLanguage();
		
		if (language.equals("zh")) {
			GlobalVariables.LANGUE = "zh";
		} else {
			GlobalVariables.LANGUE = "en";
		}
		
		// This activity is passed as the GetCallBack, so the response body arrives in getCallBack
		// with request code 0.
		HttpUtils.doGet(this, "http://api.example:8087/"
				+ "content_get.aspx?lang=" + GlobalVariables.LANGUE,
				0, this, "");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets RESULT_CANCELED; other keys keep their normal handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void getCallBack(int code, String response) {
		// A null or empty body shows a toast and returns before the button is enabled, so the
		// terms cannot be accepted.
		if (response == null || response.isEmpty()) {
			Toast.makeText(this, R.string.connect_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		
		try {
			// Expects an array of objects that each have "content" and "desc". Only entries whose
			// desc matches TCC_TERMS, ignoring case, are shown, and if several match the last one
			// wins. For example, [{"desc":"tcc_terms","content":"X"}] displays X.
			JSONArray jsonArray = new JSONArray(response);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				
				String content = jsonObject2.getString("content");
				String desc = jsonObject2.getString("desc");
				
				if (desc.equalsIgnoreCase("TCC_TERMS")) {
					termsText.setText(content);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.connect_failed,
					Toast.LENGTH_SHORT).show();
		}
		
		// Reached after a successful parse and after a parse failure, but not after an empty
		// response.
		termsBtn.setEnabled(true);
	}

}
