/*
 * Loads the terms text from the backend in Chinese or English and shows it in a TextView. The
 * language is chosen from the device locale before the GET is sent, and getCallBack fills the view
 * from the reply's content_html field. onClick is empty.
 */
package com.valvadex.hitcc;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

import org.json.JSONObject;

public class TermConditionsActivity extends BaseActivity implements
		View.OnClickListener,GetCallBack {
	private TextView termconditions;
	private String lang;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setTitle(R.string.hitcc_termsTextTitle);
		setContentView(R.layout.activity_termconditions);
		// Only the exact locale zh_CN, compared ignoring case, selects "zh". Every other locale,
		// zh_TW included, gets "en".
		if (getResources().getConfiguration().locale.toString()
				.equalsIgnoreCase("zh_CN")) {
			lang = "zh";
		} else {
			lang = "en";
		}
		getTermConditions();
		termconditions = (TextView) findViewById(R.id.termconditions);
	}

	private void getTermConditions() {
		String url = "http://backend.example:8087/HiTCC_Backend/SettingManagement/content_get.aspx?lang="
				+ lang;
		HttpUtils.doGet(this, url, 0, this,
				getResources().getString(R.string.loading));
	}

	/**
	 * A non-OK status and any parse error both end in load_failed. content_html is passed to
	 * setText as a plain string.
	 */
	@Override
	public void getCallBack(int requestCode, String result) {
		System.out.println("result:" + result);
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			if (status.equalsIgnoreCase("OK")) {
				String content = jsonObject.getString("content_html");
				termconditions.setText(content);
			} else {
				MyToast.showToast(this, getResources().getString(R.string.load_failed));
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyToast.showToast(this, getResources().getString(R.string.load_failed));
		}
	}

	@Override
	public void onClick(View v) {

	}

}
