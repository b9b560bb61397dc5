/*
 * Shows the logged-in staff member's payment records. onCreate binds the views, wires the back
 * button and posts the user id and token as JSON through HttpUtils, which hands the reply to
 * postCallback. postCallback parses the reply with Gson into Wallet objects and gives them to the
 * inner adapter, which stores them in the activity's shared data field and draws each row
 * according to its payment type. A "NOT" status carrying the token message goes to tokenWrong,
 * which clears the stored credentials and cached users and returns to the login screen. An empty
 * list, any other NOT message and unparseable JSON each hide the two divider views and show the
 * no-data panel instead.
 */
package com.valvadex.hitcc.job.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.ActivityManager;
import com.valvadex.hitcc.LoginActivity;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.http.HttpConnectService;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.Wallet;
import com.valvadex.hitcc.job.util.MyListview;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.XmppConnectionManager;
import com.hitcc.tcchr.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing InterfaceJSONPost lets HttpUtils call postCallback on this instance with the
 * response body; the request flag passed is 0 and the callback never reads it.
 */
public class JobB extends AppCompatActivity implements InterfaceJSONPost,
		View.OnClickListener{
	
	private MyListview lv;
	private HttpConnectService service;
	private View view_x2;
	private View view_x3;
	private LinearLayout lv_nodata;
	private Gson gson;
	/**
	 * Filled only by the MYAdpter constructor, not by postCallback directly; getCount, getItem and
	 * getView all read it, so each new adapter replaces the rows of any earlier one.
	 */
	private List<Wallet> data;
	private TextView tv_nodata;
	private RelativeLayout rl_back;
	private GlobalVariables vars;
	private MyListview lv_adjust;
	private ProgressDialog preDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, otherwise Android
		// throws, so this order must stay.
		this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.job_completeb);
		vars = new GlobalVariables();
		// initview runs before getdata so the views are already assigned when postCallback touches
		// them without null checks.
		initview();
		service = new HttpConnectService();
		
		getdata();
		
	}



	private void initview() {
		lv = (MyListview) findViewById(R.id.lv_wallet);
		// The back button's id comes from the com.makeramen library's R class, and onClick
		// compares against that same id.
		rl_back = (RelativeLayout) findViewById(com.makeramen.R.id.left);
		rl_back.setOnClickListener(this);
		view_x2 = (View) findViewById(R.id.view_x2);
		view_x3 = (View) findViewById(R.id.view_x3);
		lv_nodata = (LinearLayout) findViewById(R.id.lv_nodata);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
	}

	private void getdata() {
		JSONObject object = new JSONObject();
		// If a put fails, the exception is only printed and the request still goes out with
		// whatever fields were already added.
		try {
			object.put("user_id", GlobalVariables.LOGIN_USER_ID);
			object.put("access_token", GlobalVariables.LOGIN_TOKEN);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The serialized object is the request body; the reply comes back through postCallback
		// with flag 0.
		HttpUtils.doPostJson(this, getString(R.string.pull_to_refresh_footer_refreshing_label), "http://api.example:8087/WebApi/api/ShowStaffPaymentAmount", object.toString(), 0, this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.makeramen.R.id.left) {
			finish();
		}

	}
	
	@Override
	public void postCallback(int flag, String result) {
		
		gson = new Gson();
		if (preDialog != null) {
			preDialog.dismiss();
		}
		try {
			JSONObject job = new JSONObject(result);
			// "OK" is matched case-sensitively but "NOT" ignores case; any other status leaves the
			// screen unchanged, and a missing status key throws JSONException into the catch
			// below.
			if (job.getString("status").equals("OK")) {

				String wallet = job.getString("staffPaymentDetailsReturnData");
				// The anonymous TypeToken subclass keeps the generic type List<Wallet>, so Gson
				// builds Wallet elements rather than generic maps.
				List<Wallet> walletlist = gson.fromJson(wallet,
						new TypeToken<List<Wallet>>() {
						}.getType());
				// An empty list shows the no-data panel, but the adapter below is still set, so
				// the list simply has zero rows.
				if (walletlist.size() > 0) {
				} else {
					view_x3.setVisibility(View.GONE);
					view_x2.setVisibility(View.GONE);
					lv_nodata.setVisibility(View.VISIBLE);
					tv_nodata.setText(R.string.jobB);
				}

				MYAdpter adpter = new MYAdpter(walletlist);
				lv.setAdapter(adpter);

			} else if (job.getString("status").equalsIgnoreCase("NOT")) {
				String message = job.getString("message");
				// Only this exact message, in any letter case, forces logout; any other server
				// message is shown as text in the no-data panel.
				if (message.equalsIgnoreCase("Token is wrong!")) {
					tokenWrong("Token is wrong!");
				} else {
					view_x3.setVisibility(View.GONE);
					view_x2.setVisibility(View.GONE);
					lv_nodata.setVisibility(View.VISIBLE);
					tv_nodata.setText(message);
				}
			}

		} catch (JSONException e1) {
			// Reached for a body that is not JSON or lacks an expected key; the user then sees the
			// same panel as for an empty list.
			e1.printStackTrace();
			view_x3.setVisibility(View.GONE);
			view_x2.setVisibility(View.GONE);
			lv_nodata.setVisibility(View.VISIBLE);
			tv_nodata.setText(R.string.jobB);
		}
	}

    /**
     * The toast shows a fixed resource string; the message argument is not displayed.
     */
    protected void tokenWrong(String message) {
        MyToast.showToast(this,
                getResources().getString(R.string.token_error));
        // Blanks three keys in the "identity" preferences; commit writes them synchronously before
        // the login screen opens.
        getSharedPreferences("identity", MODE_PRIVATE).edit().putString("token", "")
                .putString("type", "").putString("company_user_pwd", "")
                .commit();
        GlobalVariables.IS_RUNNING = false;
        GlobalVariables.LOGIN_USER_PWD = null;
        XmppConnectionManager.getInstance().disconnect();
        
        GlobalVariables.LOGIN_USER_PWD = "";
        
        /********删除本地的缓存信息**start**************/
           DBAdapter dba = new DBAdapter(this);
        	// open must run before the two deletes, which remove the cached user and all friends
        	// stored for this login.
        	dba.open();
        	  //删除用户的信息
	        dba.deleteUser();
	        
	        //删除该用户的所有好友信息
	        dba.friendsDeleteAllByLoginId();
        /********删除本地的缓存信息**end**************/
        Intent intent = new Intent(JobB.this, LoginActivity.class);
        // The login screen is started first, and only then is ActivityManager.finishAll called.
        startActivity(intent);
        ActivityManager.finishAll();
        
        
    }
	

	/**
	 * Rows are drawn in one of three layouts chosen by payment type; the constructor points the
	 * activity's data field at the parsed list.
	 */
	class MYAdpter extends BaseAdapter {
		private LayoutInflater inflater;
		public MYAdpter(List<Wallet> data_temp) {
			data = data_temp;
			inflater = LayoutInflater.from(JobB.this);

		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, so ids do not stay tied to a record if the list
			// changes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates its layout once and caches every child view in a ViewHolder
			// stored as the tag; recycled rows reuse the holder instead of calling findViewById
			// again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_item_complete,
						null);
				holder = new ViewHolder();
				holder.total = (TextView) convertView.findViewById(R.id.total);
				holder.tv_rws = (TextView) convertView.findViewById(R.id.tv_rws);
				holder.site = (TextView) convertView.findViewById(R.id.tv_site);
				holder.reason = (TextView) convertView.findViewById(R.id.tv_reason);
				holder.cpf = (TextView) convertView.findViewById(R.id.tv_money);
				holder.tiaozheng = (TextView) convertView.findViewById(R.id.tv_tiaozheng);
				holder.rl_adjust = (RelativeLayout) convertView.findViewById(R.id.rl_adjust);
				holder.rl_CPF = (RelativeLayout) convertView.findViewById(R.id.rl_CPF);
				holder.rl_site = (RelativeLayout) convertView.findViewById(R.id.rl_site);
				holder.rl_total = (RelativeLayout) convertView.findViewById(R.id.rl_total);
				holder.rl_work = (RelativeLayout) convertView.findViewById(R.id.rl_work);
				holder.tvWorkingRate = (TextView) convertView.findViewById(R.id.tv_working_rate_list);
				holder.tvBreakTime = (TextView) convertView.findViewById(R.id.tv_break_time);
				holder.rl_working_rate_list = (RelativeLayout)convertView.findViewById(R.id.rl_working_rate_list);
				holder.ivShowWorkingRate = (ImageView) convertView.findViewById(R.id.iv_show_text);
				holder.ivShowBraekTimeText = (ImageView) convertView.findViewById(R.id.iv_show_break_time_text);
				holder.rl_break_time = (RelativeLayout) convertView.findViewById(R.id.rl_break_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Wallet wallet = data.get(position);
			// Recycled rows keep the visibility left by their last type, so each branch sets all
			// seven sections; a type other than these three leaves the recycled row exactly as it
			// was drawn before.
			if (wallet.getPayment_type().equals("Attendance")) {
				holder.rl_site.setVisibility(View.VISIBLE);
				holder.rl_work.setVisibility(View.VISIBLE);
				holder.rl_total.setVisibility(View.VISIBLE);
				holder.rl_adjust.setVisibility(View.GONE);
				holder.rl_CPF.setVisibility(View.GONE);
				holder.site.setText(wallet.getCustomer_name());
				holder.total.setText("$" + wallet.getStaff_amount());
				holder.tv_rws.setText(wallet.getWorking_date());
                holder.rl_working_rate_list.setVisibility(View.VISIBLE);
                // Both detail texts start collapsed on every bind, and the header rows below
                // toggle them open.
                holder.tvWorkingRate.setVisibility(View.GONE);
				holder.tvBreakTime.setVisibility(View.GONE);
                holder.rl_break_time.setVisibility(View.VISIBLE);
				//如果休息时间为空时，不显示
				if(wallet.getBreak_time()==null||wallet.getBreak_time().equals("")){
					holder.rl_break_time.setVisibility(View.GONE);
				}else{
					// Commas become line breaks, so "12:00-12:30,18:00-18:30" shows as two lines;
					// a value without a comma is shown unchanged.
					String[] split = wallet.getBreak_time().split(",");
					StringBuffer buffer = new StringBuffer();
					if(split.length>1){
						int length = split.length;
						buffer.append(split[0]);
						for(int i=1; i<length; i++){
							buffer.append("\n"+split[i]);
						}
					}else{
						buffer.append(wallet.getBreak_time());
					}
					holder.tvBreakTime.setText(buffer.toString());
				}
//              设置工作时间和费率
				if(wallet.getWorking_rate_list().length>0){
					int length = wallet.getWorking_rate_list().length;
					StringBuffer buffer = new StringBuffer();
					buffer.append(wallet.getWorking_rate_list()[0]);
					if(wallet.getWorking_rate_list().length>1){
						for(int i=1; i<length; i++){
							buffer.append("\n"+ wallet.getWorking_rate_list()[i]);
						}
					}
					holder.tvWorkingRate.setText(buffer.toString());
				}else{
                    holder.rl_working_rate_list.setVisibility(View.GONE);
				}

				// The listener is set again on every bind so it toggles the holder of the record
				// now shown. Open shows the text with icon_arrow on contact_bg; closed hides it
				// with icon_arrow_s on white.
				holder.rl_working_rate_list.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(holder.tvWorkingRate.getVisibility() == View.VISIBLE){
							holder.tvWorkingRate.setVisibility(View.GONE);
							holder.ivShowWorkingRate.setImageResource(R.drawable.icon_arrow_s);
							holder.rl_working_rate_list.setBackgroundResource(R.color.white);
						}else{
							holder.tvWorkingRate.setVisibility(View.VISIBLE);
							holder.ivShowWorkingRate.setImageResource(R.drawable.icon_arrow);
							holder.rl_working_rate_list.setBackgroundResource(R.color.contact_bg);
						}
					}
				});
				holder.rl_break_time.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (holder.tvBreakTime.getVisibility() == View.VISIBLE) {
							holder.tvBreakTime.setVisibility(View.GONE);
							holder.ivShowBraekTimeText.setImageResource(R.drawable.icon_arrow_s);
							holder.rl_break_time.setBackgroundResource(R.color.white);
						} else {
							holder.tvBreakTime.setVisibility(View.VISIBLE);
							holder.ivShowBraekTimeText.setImageResource(R.drawable.icon_arrow);
							holder.rl_break_time.setBackgroundResource(R.color.contact_bg);
						}
					}
				});


			}else if(wallet.getPayment_type().equals("CPF")){
				holder.rl_site.setVisibility(View.GONE);
				holder.rl_work.setVisibility(View.GONE);
				holder.rl_total.setVisibility(View.GONE);
				holder.rl_adjust.setVisibility(View.GONE);
				holder.rl_CPF.setVisibility(View.VISIBLE);
				holder.rl_working_rate_list.setVisibility(View.GONE);
				holder.rl_break_time.setVisibility(View.GONE);
				// The CPF amount is shown as delivered, without the "$" prefix used for the other
				// two types.
				holder.cpf.setText(wallet.getCpf_amount());
				
			}else if(wallet.getPayment_type().equals("MISC")){
				holder.rl_site.setVisibility(View.GONE);
				holder.rl_work.setVisibility(View.GONE);
				holder.rl_total.setVisibility(View.GONE);
				holder.rl_CPF.setVisibility(View.GONE);
				holder.rl_working_rate_list.setVisibility(View.GONE);
				holder.rl_break_time.setVisibility(View.GONE);
				holder.rl_adjust.setVisibility(View.VISIBLE);
				holder.reason.setText(wallet.getMisc_name());
				holder.tiaozheng.setText("$"+ wallet.getMisc_amount());
				
			}
			
			
			return convertView;
		}
	}
	
	/**
	 * One instance per inflated row, kept in the row's tag for reuse.
	 */
	class ViewHolder {
		TextView total, site,tvWorkingRate, tvBreakTime,tv_rws, cpf;
		TextView reason, tiaozheng;
		RelativeLayout rl_site, rl_work, rl_total, rl_CPF, rl_adjust, rl_working_rate_list,rl_break_time;
		ImageView ivShowWorkingRate, ivShowBraekTimeText;
	}


	/**
	 * Parses both "HH:mm" strings and subtracts time2 from time1 in milliseconds. For "18:30" and
	 * "09:00", diff is 34,200,000, day 0, hour 9 and min 30. A parse failure is only printed and
	 * returns 0.
	 */
	public Long math(String time1, String time2) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");

		//得到毫秒数
		Date start = null;
		Long hour = 0L;
		Long min = 0L;
		try {
			start = format.parse(time1);
			Date end = format.parse(time2);
			Long diff = start.getTime() - end.getTime();
			Long day = diff / (1000 * 24 * 60 * 60);
			Long hour_1 = diff - day * (1000 * 24 * 60 * 60);

			hour = hour_1 / (1000 * 60 * 60);
			Long min_1 = hour_1 - 1 * hour * (1000 * 60 * 60);

			min = min_1 / (1000 * 60);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// min / 60 is long division and min stays below 60, so the example returns 9, meaning
		// whole hours only; swapped inputs give -9.
		return hour + min / 60;

	}


}
