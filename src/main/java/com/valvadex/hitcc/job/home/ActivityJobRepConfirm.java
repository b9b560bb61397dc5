/*
 * Shows one replacement job offer and sends the user's choice to accept or reject it. The job is
 * handed over through a static setter before launch, and onCreate closes at once if none was set.
 * Both buttons post the same request body to different endpoints, and postCallback shows the
 * server's message, closing the screen on success.
 */
package com.valvadex.hitcc.job.home;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.ObjJobReplace;
import com.valvadex.hitcc.job.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.HttpResponseStatus;
import com.hitcc.tcchr.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityJobRepConfirm extends BaseActivity implements OnClickListener,InterfaceJSONPost{

	private TextView dateTimeOfDetail,originStaffName,customername,venuename; 
	private RelativeLayout replaceConfirm,replaceCancle;
	private ProgressDialog preDialog;
	private static ObjJobReplace job;
	private GlobalSharedPreferences mPrefID;
	GlobalFunctions functions = new GlobalFunctions();
	GlobalVariables vars = new GlobalVariables();
	/**
	 * Must be called before the activity starts; onCreate reads job and finishes immediately if it
	 * is null.
	 */
	public static void JobRepConfirm(ObjJobReplace obj)
	{
		job = obj;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (job == null) {
			finish();
			return;
		}
		
		com.valvadex.hitcc.MyApplication.getInstance().addActivity(this);
		setTitle(R.string.titleReplacementJobConfirm);
		setContentView(R.layout.com_job_replace_detail);
		
		initView();

	}
	
	private void initView()
	{
		mPrefID = new GlobalSharedPreferences(this, "identity");
		
		dateTimeOfDetail = (TextView)findViewById(R.id.dateTimeOfDetail);
		originStaffName = (TextView)findViewById(R.id.originStaffName);
		customername = (TextView)findViewById(R.id.customername);
		venuename = (TextView)findViewById(R.id.venuename);
		
		dateTimeOfDetail.setText(job.getDateTimeOfDetail());
		originStaffName.setText(job.getOriginStaffName());
		customername.setText(job.getCustomerName());
		venuename.setText(job.getVenueName());
		
		// The venue row is shown only when a venue name exists; null or empty hides it.
		if( (job.getVenueName() != null) && (!job.getVenueName().equals("")))
		{
			findViewById(R.id.l4).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.l4).setVisibility(View.GONE);
		}
		
		
		replaceConfirm = (RelativeLayout)findViewById(R.id.replaceConfirm);
		replaceCancle = (RelativeLayout)findViewById(R.id.replaceCancel);
		replaceConfirm.setOnClickListener(this);
		replaceCancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.replaceConfirm:
				dealWithRepalceJob(true);
				break;
			case R.id.replaceCancel:
				dealWithRepalceJob(false);
				break;
		}
			
	}
	
	/**
	 * Builds one body from the stored user id and token and the job's ids and status. confirm
	 * chooses the endpoint, accept when true and reject when false.
	 */
	private void dealWithRepalceJob(boolean confirm) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("user_id", mPrefID.getString("id", ""));
			jsonObject.put("access_token", mPrefID.getString("token", ""));
			jsonObject.put("order_details_id", job.getOrderDetailsId());
			jsonObject.put("staffbookJobId", job.getStaffbookJobId());
			jsonObject.put("processStatus", job.getProcessStatus());
			jsonObject.put("oldUserId", job.getOldUserId());
			jsonObject.put("username", job.getCustomerName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (confirm)
			HttpUtils.doPostJson(this,getString(R.string.dialogLoadingNormal), "http://api.example:8087/HiTCC_WebApi/api/ConfirmReplacementJob", jsonObject.toString(), 0, this);
		else
			HttpUtils.doPostJson(this,getString(R.string.dialogLoadingNormal), "http://api.example:8087/HiTCC_WebApi/api/RejectReplacementJob", jsonObject.toString(), 0, this);
	}

	@Override
	public void postCallback(int requestCode, String result) {
		
		// An empty result is treated as a connection failure.
		if(!result.equals(""))
		{
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (HttpResponseStatus.isSuccess(jsonObject) == 200)
				{
					JSONArray jsonArray = jsonObject.getJSONArray("ConfirmJobReplacementDataList");
					// Each entry's message is shown and finish is called per entry, so an empty
					// array leaves the screen open with no toast.
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject jsonobj = (JSONObject)jsonArray.get(i); 
						Toast.makeText(ActivityJobRepConfirm.this,jsonobj.get("message").toString(), Toast.LENGTH_SHORT).show();	
						finish();
					}
								
				}else if (HttpResponseStatus.isSuccess(jsonObject) == 401){
					tokenWrong("");
				}else{
					Toast.makeText(ActivityJobRepConfirm.this,jsonObject.getString("message"), Toast.LENGTH_SHORT).show();	
				}
			} catch (JSONException e) {
				// A malformed reply or a missing field lands here and shows the invalid-data
				// toast.
				e.printStackTrace();	
				Toast.makeText(ActivityJobRepConfirm.this,R.string.dialogErrorInvalidData, Toast.LENGTH_SHORT).show();	
	
			}
		}else{
			Toast.makeText(ActivityJobRepConfirm.this,getString(R.string.connect_fail) , Toast.LENGTH_LONG).show();
		}
		
		
	}

}
