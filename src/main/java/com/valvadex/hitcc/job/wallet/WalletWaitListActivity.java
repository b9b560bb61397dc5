/*
 * Lists a company wallet's outstanding vouchers. onCreate sets up the list with an empty adapter,
 * reads the WalletCompany extra and posts only user_id. postCallback either fills the adapter with
 * NotPayDomain items or shows the no-data panel. Rows have no click handling.
 */
package com.valvadex.hitcc.job.wallet;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.MyApplication;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.NotPayDomain;
import com.valvadex.hitcc.job.model.WalletCompany;
import com.valvadex.hitcc.job.wallet.adapter.WalletWaitAdapter;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.HttpResponseStatus;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletWaitListActivity extends BaseActivity implements InterfaceJSONPost{

	WalletCompany wallet;
	WalletWaitAdapter adapter;
	private ListView listview;
	/**
	 * Action code 0, matched in postCallback to route this screen's single request.
	 */
	private final int  Action_Wallet_Wait=0;
	private LinearLayout lv_nodata;
	private TextView tv_nodata;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_wallet_wait_list);
		setTitle(R.string.title_wallet_detail);
		initView();
		wallet=(WalletCompany) getIntent().getSerializableExtra("model");
		getPayment();
	}
	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
		// The adapter starts without data and is filled through replace once the reply arrives.
		adapter=new WalletWaitAdapter(context, null);
		listview.setAdapter(adapter);
		lv_nodata = (LinearLayout) findViewById(R.id.lv_nodata);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
	}
	private void getPayment() {
		JSONObject jo = new JSONObject();
		try {
			// The body carries only user_id, with no token or company code.
			jo.put("user_id", wallet.user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("wstag","参数="+jo.toString());
		HttpUtils.doPostJson(this,
				getString(R.string.pull_to_refresh_footer_refreshing_label),
				"http://api.wallet.example:8087/WebApi/api/ListOfOutstandingVouchers", jo.toString(),
				Action_Wallet_Wait, this);
	}
	@Override
	public void postCallback(int action, String response) {
		if (action == Action_Wallet_Wait) {
			// An empty response is treated as a connection failure.
			if (!response.equals("")) {
				Log.i("wstag", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (HttpResponseStatus.isSuccess(jsonObject) == 200) {
						JSONArray array = jsonObject.getJSONArray("vouchers");
						Gson gson = new Gson();
						List<NotPayDomain> list = gson.fromJson(array.toString(),  new TypeToken<List<NotPayDomain>>() {
                        }.getType());
						// An empty list shows the walletoutstanding text, and replace still runs
						// with the empty list.
						if (list.size()<=0) {
							lv_nodata.setVisibility(View.VISIBLE);
							tv_nodata.setText(R.string.walletoutstanding);
						}
						adapter.replace(list);
					} else if (HttpResponseStatus.isSuccess(jsonObject) == 401) {
						// A 401 status routes to tokenWrong with an empty message.
						tokenWrong("");
					} else {
						// Any other status shows the server's "message" text in the no-data panel.
						lv_nodata.setVisibility(View.VISIBLE);
						tv_nodata.setText(jsonObject.getString("message"));
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MyToast.showToast(context,
							getString(R.string.dialogErrorInvalidData));
				}
			} else {
				MyToast.showToast(context, getString(R.string.connect_fail));
			}
		}
	}
}
