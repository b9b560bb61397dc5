/*
 * Lists a company wallet's payment-history vouchers. onCreate sets up the list with an empty
 * adapter, reads the WalletCompany extra and posts user_id, token and company_code. postCallback
 * either fills the adapter or shows the no-data panel with the server's message. Tapping a row
 * opens ActivityPayDetail for that voucher with isHistory set.
 */
package com.valvadex.hitcc.job.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.MyApplication;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.Hsdomain;
import com.valvadex.hitcc.job.model.WalletCompany;
import com.valvadex.hitcc.job.wallet.adapter.WalletHistoryAdapter;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.HttpResponseStatus;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletHistoryListActivity extends BaseActivity implements InterfaceJSONPost{

	WalletCompany wallet;
	WalletHistoryAdapter adapter;
	private ListView listview;
	private final int  Action_Wallet_History=1;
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
		// The adapter starts without data and is filled later through replace in postCallback.
		adapter=new WalletHistoryAdapter(context, null);
		listview.setAdapter(adapter);
		lv_nodata = (LinearLayout) findViewById(R.id.lv_nodata);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(context, ActivityPayDetail.class);
				// The list has no header, so the tapped position indexes the adapter directly.
				intent.putExtra("voucherNo", adapter.getItem(position).getVoucher_no());
				intent.putExtra("isHistory", true);
				startActivity(intent);
			}
		});
	}
	private void getPayment() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("user_id", wallet.user_id);
			jo.put("access_token", GlobalVariables.LOGIN_TOKEN);
			jo.put("company_code", wallet.company_code);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Asynchronous; the reply arrives in postCallback with Action_Wallet_History.
		HttpUtils.doPostJson(this,
				getString(R.string.pull_to_refresh_footer_refreshing_label),
				"http://api.wallet.example:8087/WebApi/api/ListOfPaymentHistory", jo.toString(),
				Action_Wallet_History, this);
	}
	
	@Override
	public void postCallback(int action, String response) {
		if (action == Action_Wallet_History) {
			// An empty response is treated as a connection failure.
			if (!response.equals("")) {
				Log.i("wstag", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// getString throws when "status" is absent, so such a reply goes to the catch
					// and shows the invalid-data toast.
					String status = jsonObject.getString("status");
					if (HttpResponseStatus.isSuccess(jsonObject) == 200) {
						JSONArray array = jsonObject.getJSONArray("vouchers");
						Gson gson = new Gson();
						List<Hsdomain> list = gson.fromJson(array.toString(),  new TypeToken<List<Hsdomain>>() {
                        }.getType());
						// An empty voucher list shows the wallethistory text, and replace still
						// runs with that empty list.
						if (list.size()<=0) {
							lv_nodata.setVisibility(View.VISIBLE);
							tv_nodata.setText(R.string.wallethistory);
						}
						
						adapter.replace(list);
					} else if (HttpResponseStatus.isSuccess(jsonObject) == 401) {
						// Unlike the other wallet screens, the server's message is passed to
						// tokenWrong.
						tokenWrong(jsonObject.getString("message"));
					} else {
						// Any other status shows the server message in the no-data panel.
						lv_nodata.setVisibility(View.VISIBLE);
						tv_nodata.setText(jsonObject.getString("message"));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					MyToast.showToast(this,
							getString(R.string.dialogErrorInvalidData));
				}
			} else {
				MyToast.showToast(this, getString(R.string.connect_fail));
			}
		}
	
	}
}
