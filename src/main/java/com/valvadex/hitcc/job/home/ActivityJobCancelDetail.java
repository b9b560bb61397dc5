/*
 * Screen for cancelling one job. The caller stores the job with the static JobCancelDetail before
 * starting it, and onCreate closes at once if none is stored. It shows the job's date, customer
 * and venue and takes a replacement staff id and a contact number. On confirm it posts these with
 * the stored id, token and order detail id, and postCallback toasts the server message and goes
 * back on success.
 */
package com.valvadex.hitcc.job.home;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.ObjJob;
import com.valvadex.hitcc.job.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.HttpResponseStatus;
import com.hitcc.tcchr.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityJobCancelDetail extends BaseActivity implements View.OnClickListener,InterfaceJSONPost {
	/**
	 * Static, so the job set by JobCancelDetail is still there when onCreate reads it, and it
	 * stays set for later launches.
	 */
	private static ObjJob job;
	private GlobalSharedPreferences mPrefID;
	GlobalFunctions functions = new GlobalFunctions();
	GlobalVariables vars = new GlobalVariables();
	private EditText tccId;
	private EditText contactNO;
	private Button cacelConfirm;
	private TextView datetime;
	private TextView customername;
	private TextView venuename;
	
	public static void JobCancelDetail(ObjJob obj) {
		job = obj;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView reads the job's fields, so without one the screen closes before any layout is
		// set.
		if (job == null) {
			finish();
			return;
		}
		com.valvadex.hitcc.MyApplication.getInstance().addActivity(this);
		setTitle(R.string.titleCancelJob);
		setContentView(R.layout.com_job_canceldetail);
		// The layout resizes for the soft keyboard, which starts hidden.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();

	}
	
	/**
	 * Sends the cancel request; it passes code 0, which postCallback never checks.
	 */
	private void confirmCancelJob(){
		JSONObject jsonObject =new JSONObject();
		try {
			jsonObject.put("staffId", mPrefID.getString("id", ""));
			jsonObject.put("access_token", mPrefID.getString("token", ""));
			jsonObject.put("replacedStaffId",tccId.getText().toString());
			jsonObject.put("orderDetailsId",job.getOrderDetailsId());
			jsonObject.put("contactNo",contactNO.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils.doPostJson(ActivityJobCancelDetail.this,getString(R.string.dialogLoadingNormal),"http://api.example:8087/HiTCC_WebApi/api/CancelDetailsJobData",jsonObject.toString(), 0, this);
	}
	
	private void initView(){
		mPrefID = new GlobalSharedPreferences(this, "identity");
		datetime=(TextView)findViewById(R.id.datetime);
		datetime.setText(job.getReq_date_time());
		customername = (TextView)findViewById(R.id.customername);
		customername.setText(job.getReq_customer_name());
		venuename = (TextView)findViewById(R.id.venuename);
		venuename.setText(job.getReq_venue_name());
		// The venue row is hidden when the name is null, empty, or NO_DATA in any letter case.
		if(job.getReq_venue_name()==null || job.getReq_venue_name().equals("") || job.getReq_venue_name().equalsIgnoreCase("NO_DATA")){
			findViewById(R.id.linearVenue).setVisibility(View.GONE);
		}else{
			findViewById(R.id.linearVenue).setVisibility(View.VISIBLE);
		}
		tccId=(EditText)findViewById(R.id.TccId);
		contactNO=(EditText)findViewById(R.id.ContactNO);
		cacelConfirm=(Button)findViewById(R.id.cacelConfirm);
		cacelConfirm.setOnClickListener(this);
	}

	@Override
	public void postCallback(int requestCode,String response) {
		if(!(response.equals(""))){
			try {
			JSONObject jsonResponse = new JSONObject(response);
		 if(HttpResponseStatus.isSuccess(jsonResponse) == 200)
			{
			
			  // Each entry of CancelJobDetailsData gives a toast and a back press; an empty list
			  // leaves the screen open with no message.
			  JSONArray jsonArray = new JSONObject(response).getJSONArray("CancelJobDetailsData");
			  for(int i=0;i<jsonArray.length();i++)
			  {
				  JSONObject jsonObject=(JSONObject) jsonArray.get(i);
				  Toast.makeText(ActivityJobCancelDetail.this, jsonObject.get("message").toString(), Toast.LENGTH_SHORT).show();
				  onBackPressed();
			  }
			
			} else if((HttpResponseStatus.isSuccess(jsonResponse) == 401))
			{
				tokenWrong("");
			}else{
				// Other statuses show the server's message; if there is none, getString throws and
				// the invalid-data toast shows instead.
				Toast.makeText(ActivityJobCancelDetail.this, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(ActivityJobCancelDetail.this, R.string.dialogErrorInvalidData, Toast.LENGTH_SHORT).show();
		}
		}else{
			Toast.makeText(ActivityJobCancelDetail.this,getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
		}
	
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cacelConfirm:
			// Both fields must be non-empty; nothing else about them is checked here.
			if(tccId.getText().toString().equals("") ||  contactNO.getText().toString().equals("")){
				Toast.makeText(ActivityJobCancelDetail.this,getString(R.string.enter_data), Toast.LENGTH_SHORT).show();
			}else{	
		    confirmCancelJob();
			}
		break;

		default:
			break;
		
		}
	}
}
