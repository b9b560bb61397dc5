/*
 * Displays the introduction layout and closes it when its button is tapped; initView binds the
 * title, content and button views and wires the button.
 */
package com.valvadex.hitcc.job.home;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.job.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalVariables;
import com.hitcc.tcchr.R;

public class WelIntroActivity extends BaseActivity {
	Button btnClose;
	TextView textContent, textTitle;
	ProgressDialog pDialog;
	GlobalFunctions functions = new GlobalFunctions();
	GlobalVariables vars = new GlobalVariables();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.introduction);
		initView();
	}

	private void initView() {
		btnClose = (Button) findViewById(R.id.introBtn);
		textContent = (TextView) findViewById(R.id.introContent);
		textTitle = (TextView) findViewById(R.id.introTitle);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish() returns to whichever activity launched this one on the back stack.
				WelIntroActivity.this.finish();
			}
		});
	}

}
