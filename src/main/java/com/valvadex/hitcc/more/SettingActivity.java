/*
 * Settings screen that shows the installed version name and sends every row tap through one click
 * handler. The rows open the terms or feedback screens, open this app's store listing, start a
 * version check, or sign out. onCreate reads the version name before initViews because initViews
 * writes it into the label, and the update row later passes the same value to
 * CheckVersionAsyncTask. Sign-out clears stored credentials and local user, friend and
 * notification data. It then stops the chat and reconnect services, opens the login screen, drops
 * the XMPP connection and finishes the activities tracked by ActivityManager.
 */
package com.valvadex.hitcc.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvadex.hitcc.ActivityManager;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.LoginActivity;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.job.home.JobDBAdapter;
import com.valvadex.hitcc.model.CheckVersionAsyncTask;
import com.valvadex.hitcc.service.IMChatService;
import com.valvadex.hitcc.service.ReConnectService;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.XmppConnectionManager;
import com.hitcc.tcchr.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout tcLayout, feedbackLayout, rateLayout, checkUpdate;
	private TextView signOutTextView, versionName;
	/**
	 * Filled once in onCreate from PackageManager and used both for the label and for the update
	 * check.
	 */
	private String version_Name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setTitle(R.string.setting);

		// Flags 0 is enough here because only versionName is read from the returned PackageInfo.
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		version_Name = info.versionName;// 得到版本String,如：1.0

		// Must run after version_Name is assigned, since initViews copies it into the versionName
		// label.
		initViews();
	}

	private void initViews() {

		tcLayout = (RelativeLayout) findViewById(R.id.tc_layout);
		feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
		rateLayout = (RelativeLayout) findViewById(R.id.rate_layout);
		signOutTextView = (TextView) findViewById(R.id.signOut_textView);
		checkUpdate = (RelativeLayout) findViewById(R.id.update_layout);
		versionName = (TextView) findViewById(R.id.versionName);

		checkUpdate.setOnClickListener(this);
		tcLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		rateLayout.setOnClickListener(this);
		signOutTextView.setOnClickListener(this);
		versionName.setText(version_Name);
	}

	@Override
	public void onClick(View v) {
		// All five clickable views share this listener, so a new row needs both its id case here
		// and a setOnClickListener(this) call in initViews.
		switch (v.getId()) {
		case R.id.tc_layout:
			Intent intent = new Intent(SettingActivity.this,
					TermsActivity.class);
			startActivity(intent);
			break;
		case R.id.feedback_layout:
			Intent intent2 = new Intent(SettingActivity.this,
					FeedbackActivity.class);
			startActivity(intent2);
			break;
		case R.id.rate_layout:
			try {
				// The market scheme targets the listing for this app's own package. With no app to
				// handle it, startActivity throws ActivityNotFoundException, which the catch below
				// turns into a toast.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent3 = new Intent(Intent.ACTION_VIEW, uri);
				intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent3);
			} catch (Exception e) {
				MyToast.showToast(context, getResources().getString(R.string.noMarket));
			}
			break;
		case R.id.update_layout:
			// The task receives the current version name and fetches the URL held in
			// GlobalVariables.GetLatestVersionURL.
			new CheckVersionAsyncTask(this, version_Name).execute(GlobalVariables.GetLatestVersionURL);
			break;
		case R.id.signOut_textView:
			// The keys are overwritten with empty strings rather than removed. commit() writes
			// synchronously, so the values are cleared before the services and activities are torn
			// down.
			SharedPreferences sp = getSharedPreferences("identity",
					MODE_PRIVATE);
			sp.edit().putString("token", "").putString("type", "")
					.putString("company_user_pwd", "").commit();

			// Removes the stored user row and the friends stored for the login.
			DBAdapter adapter = new DBAdapter(this);
			adapter.open();
			adapter.deleteUser();
			adapter.friendsDeleteAllByLoginId();

			JobDBAdapter jobDBAdapter = new JobDBAdapter(this);
			jobDBAdapter.open();
			// 删除所有通知
			jobDBAdapter.deleteAllNotif();
			jobDBAdapter.close();

			// 停止聊天服务
			Intent stopIntent = new Intent(this, IMChatService.class);
			stopService(stopIntent);
			// 停止重连服务
			Intent reConnect = new Intent(this, ReConnectService.class);
			stopService(reConnect);

			// Clears the in-memory copy of the password to match the cleared preference.
			GlobalVariables.LOGIN_USER_PWD = "";

			// The login screen is started before the connection is dropped and
			// ActivityManager.finishAll() closes the tracked activities.
			Intent intent4 = new Intent(SettingActivity.this,
					LoginActivity.class);
			startActivity(intent4);

			// 断开链接
			XmppConnectionManager.getInstance().disconnect();
			// 将常驻标志设置为false
			GlobalVariables.IS_RUNNING = false;

			ActivityManager.finishAll();
			break;
		}
	}

}
