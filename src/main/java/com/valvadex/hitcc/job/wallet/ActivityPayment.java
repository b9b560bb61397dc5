/*
 * Drives a wallet screen with three tabs: per-company wallet summaries, outstanding vouchers and
 * payment history. It also offers a withdrawal by cash or by bank transfer. Every request goes
 * through HttpUtils with an integer action code. Replies come back either to postCallback for JSON
 * POSTs or to getCallBack for GETs, and each switches on that code to fill the single ListView and
 * its footer. The wallet-detail reply stores bank fields, the total and flags in shared fields,
 * which click() checks before a withdrawal. A bank transfer then runs: switch check, verification
 * dialog, code validation, then the payout post whose reply finishes the activity.
 */
package com.valvadex.hitcc.job.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.MyApplication;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.Hsdomain;
import com.valvadex.hitcc.job.model.NotPayDomain;
import com.valvadex.hitcc.job.model.Wallet;
import com.valvadex.hitcc.job.model.WalletCompany;
import com.valvadex.hitcc.job.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.job.wallet.adapter.WalletAdapater;
import com.valvadex.hitcc.model.ObjUserDetail;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.HttpResponseStatus;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.StringUtil;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the tabs and withdrawal buttons and the POST and GET
 * callback interfaces. The bodies of onSuccess and onFailure are empty, so replies are handled
 * only in postCallback and getCallBack.
 */
@Deprecated
public class ActivityPayment extends BaseActivity implements
		View.OnClickListener, InterfaceJSONPost, GetCallBack, HttpUtils.HttpCallBack {// 钱包页
	/**
	 * Action codes echoed back to postCallback: 0 for the outstanding-voucher list, 1 for payment
	 * history.
	 */
	private static final int Action_Wallet_Wait = 0;
	private static final int Action_Wallet_History = 1;
	/**
	 * Flag for the verification-code check reply in getCallBack. It equals Action_Wallet_Summary,
	 * so the two are told apart only by arriving in different callbacks.
	 */
	private final int VALIDATE_DATE = 10;
	private LinearLayout notPay;
	private LinearLayout historicalRecords;
	private TextView payment;
	private TextView notPay_divide;
	private TextView payHistory;
	private TextView history_divide;
	private TextView wallet_divide;
	GlobalFunctions functions = new GlobalFunctions();
	/**
	 * Preferences store named "identity"; submitBankTransfer reads the access token from it.
	 */
	GlobalSharedPreferences mPrefID;
	/**
	 * Set to true on create and in defaultSelect, and to false at the top of every postCallback.
	 */
	boolean hasShowDialog = true;
	boolean hasNext = true;
	// 当前标签：0 钱包，1 未付款，2 付款记录
	int page = 0;
	// 公司代码 -> 公司名称
	HashMap<String, String> hashMap = new HashMap<String, String>();
	/**
	 * Company codes as Integers, appended by build and walked by CompanySelectListener to recolour
	 * the company tabs by their view tags.
	 */
	List<Integer> list = new ArrayList<Integer>();
	/**
	 * Outstanding vouchers. Each nopay constructor replaces this reference, defaultSelect clears
	 * it, and AdapterPay re-reads it on notifyDataSetChanged.
	 */
	private List<NotPayDomain> data = new ArrayList<NotPayDomain>();
	/**
	 * Payment-history rows. The history constructor replaces them, and the list item click reads
	 * the voucher number from here by position.
	 */
	private List<Hsdomain> data2 = new ArrayList<Hsdomain>();
	private DBAdapter db;
	private ListView listview;
	private ViewGroup footView;
	private TextView tv_money2;
	private RelativeLayout rl_all;
	private AdapterPay adapterPay;
	private AlertDialog.Builder dialog;
	/**
	 * Wallet-detail rows of the selected company, replaced each time an Adpter is built.
	 */
	private List<Wallet> data1;
	private RelativeLayout rl_button;
	private Gson gson;

	private LinearLayout ll_type;
	private View view_x4, view_x5;
	private Boolean isValidate = false;
	private Dialog dialogConfirm;
	private RelativeLayout ver_code;
	private TextView ver_code_num;
	private TextView enter_ver_code;
	private LinearLayout lv_confirm;
	private LinearLayout lv_cancel;
	private EditText inputServer;
	private ScrollView scrollview_register;

	private View loginDialogView;
	/**
	 * Countdown started after each verification-code request; it blocks re-requests until it
	 * finishes.
	 */
	private TimeCount time;
	/**
	 * Phone number taken from the stored user detail. It is sent both when requesting and when
	 * validating the verification code.
	 */
	private String mobile_no;
	private AlertDialog Dialog;
	private LinearLayout lv_nodata;
	private TextView tv_nodata;
	/**
	 * Flag for the feature-switch reply in getCallBack.
	 */
	private int CODE_GET_SWITCH = 11;
	/**
	 * Either "giro" or "cash", set by click() and sent as paid_mode in the payout request.
	 */
	private String paidMode = "";
	private String fromStr = "";
	/**
	 * True only while the history tab is shown. It hides the acknowledgement icon and is passed to
	 * the pay detail screen.
	 */
	private boolean isHistory = false;
	private TextView tv_adminFee;
	private WalletAdapater walletAdapater;
	/**
	 * Shared request/response object. After a wallet-detail reply it holds that response. A
	 * confirm tap in either withdrawal path resets it to empty, and the payout fields are then put
	 * into it before posting.
	 */
	private JSONObject jsonObject = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity with the application-wide activity list.
		MyApplication.getInstance().addActivity(this);
		setTitle(R.string.wallet);
		setContentView(R.layout.com_payment);
		// Views and listeners must exist before the simulated click below, which reaches onClick
		// through the listener set in initView.
		initView();
		// Goes through onClick to showWallet, so the first screen is the wallet summary loaded by
		// getcount.
		ll_wallet.performClick();
		hasShowDialog = true;
	}

	private void initView() {

		listview = (ListView) findViewById(R.id.listview);
		footView = (ViewGroup) View.inflate(this, R.layout.com_payment_foot,
				null);
		// The footer is attached before any adapter is set. Older ListView versions accept
		// addFooterView only before setAdapter.
		listview.addFooterView(footView);
		mPrefID = new GlobalSharedPreferences(this, "identity");

		notPay = (LinearLayout) findViewById(R.id.notPay);
		historicalRecords = (LinearLayout) findViewById(R.id.historicalRecords);
		payment = (TextView) findViewById(R.id.payment);
		payHistory = (TextView) findViewById(R.id.payHistory);
		notPay_divide = (TextView) findViewById(R.id.notPay_divide);
		history_divide = (TextView) findViewById(R.id.history_divide);
		wallet_divide = (TextView) findViewById(R.id.wallet_divide);
		tv_wallet = (TextView) findViewById(R.id.tv_wallet);
		ll_wallet = (LinearLayout) findViewById(R.id.ll_wallet);
		rl_button = (RelativeLayout) findViewById(R.id.rl_button);

		tv_money2 = (TextView) footView.findViewById(R.id.tv_money2);
		rl_all = (RelativeLayout) footView.findViewById(R.id.rl_all);
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		lv_nodata = (LinearLayout) findViewById(R.id.lv_nodata);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);

		// On the wallet tab (page 0) a tap opens the company's wallet detail for a result. On the
		// history tab (page 2) it opens the voucher detail. Taps on the outstanding tab (page 1)
		// do nothing.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (page == 0) {
					WalletCompany wallet = (WalletCompany) walletAdapater
							.getItem(position);
					Intent intent = new Intent(ActivityPayment.this,
							WalletDetailActivity.class);
					intent.putExtra("model", wallet);
					// The result comes back to onActivityResult, which reloads the summary on
					// RESULT_OK.
					startActivityForResult(intent, Action_Wallet);
				}
				 else if (page == 2) {
				 Intent payIntent = new Intent(ActivityPayment.this,
				 ActivityPayDetail.class);
				 payIntent.putExtra("voucherNo",
				 data2.get(position).getVoucher_no());
				 payIntent.putExtra("isHistory",isHistory);
				 startActivity(payIntent);
				 }

			}
		});

		view_x5 = footView.findViewById(R.id.view_x5);
		// One builder is reused for every cash confirmation. Each click re-sets its message and
		// buttons before show().
		dialog = new AlertDialog.Builder(this);

		ll_wallet.setOnClickListener(this);
		findViewById(R.id.rl_cash).setOnClickListener(this);
		findViewById(R.id.rl_card).setOnClickListener(this);
		// Wraps the data list. The empty-reply branches of postCallback call its
		// notifyDataSetChanged.
		adapterPay = new AdapterPay(this, data);

		notPay.setOnClickListener(this);
		historicalRecords.setOnClickListener(this);

		// 获取登录用户信息
		db = new DBAdapter(this);
		// Loads the logged-in user's detail from the local database to get the phone number.
		db.open();
		userDetail =db.userDetailGet(vars.LOGIN_ID);
		// An empty user object keeps getTelephone from failing; mobile_no may then be null, which
		// canGetCode rejects.
		if(userDetail==null){
			userDetail = new ObjUserDetail();
		}
		mobile_no = userDetail.getTelephone();
		// Company tabs, the divider and the footer total stay hidden until a wallet-detail reply
		// shows them.
		ll_type.setVisibility(View.GONE);
		findViewById(R.id.view_fenge).setVisibility(View.GONE);
		rl_all.setVisibility(View.GONE);
		rl_button.setVisibility(View.GONE);
		footView.findViewById(R.id.view_x5).setVisibility(View.GONE);
		footView.findViewById(R.id.view_x7).setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the wallet detail request reloads the summary; a cancelled return
		// leaves the list as it is.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == Action_Wallet) {
				showWallet();
			}
		}
	}

	/**
	 * 获取所在公司钱包详情
	 */
	private void getcount(){
		// The summary request sends an empty JSON body; its reply is handled under
		// Action_Wallet_Summary.
		JSONObject jsonObject = new JSONObject();
		Log.i("wstag", "钱包="+"http://api.example:8087/HiTCC_WebApi/api/StaffWallet/GetSummary");
		HttpUtils.doPostJson(this, null,
				"http://api.example:8087/HiTCC_WebApi/api/StaffWallet/GetSummary", jsonObject.toString(),
				Action_Wallet_Summary, this);
	}

	/**
	 * viewId picks the endpoint: notPay posts to the outstanding list with blank start_date and
	 * end_date, historicalRecords posts to payment history. Any other id builds the body but sends
	 * nothing.
	 */
	private void getPayment(int viewId) {
		JSONObject jsonObject = new JSONObject();
		try {
			if (viewId == R.id.notPay) {
				jsonObject.put("start_date", "");
				jsonObject.put("end_date", "");
			}

			jsonObject.put("user_id", vars.LOGIN_USER_ID);
			jsonObject.put("access_token", vars.LOGIN_TOKEN);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (viewId == R.id.notPay) {
			HttpUtils.doPostJson(
					this,
					getString(R.string.pull_to_refresh_footer_refreshing_label),
					"http://api.example:8087/HiTCC_WebApi/api/ListOfOutstandingVouchers",
					jsonObject.toString(), Action_Wallet_Wait,
					this);
			// page is set right away so that onResume refetches the same tab if the activity is
			// resumed before the reply.
			page = 1;
		} else if (viewId == R.id.historicalRecords) {
			HttpUtils
					.doPostJson(
							this,
							getString(R.string.pull_to_refresh_footer_refreshing_label),
							"http://api.example:8087/HiTCC_WebApi/api/ListOfPaymentHistory",
							jsonObject.toString(),
							Action_Wallet_History, this);
			page = 2;
		}
	}

	/**
	 * post回调
	 */
	@Override
	public void postCallback(int action, String response) {
		// Every reply first hides the no-data placeholder; each branch shows it again when it has
		// nothing to list.
		hasShowDialog = false;
		lv_nodata.setVisibility(View.GONE);
		switch (action) {
		case Action_Wallet_Wait:
			page = 1;
			// An empty response string is treated as a connection failure and only a toast is
			// shown.
			if (!response.equals("")) {
				Log.i("wstag", response);
				try {
					JSONObject jsObj = new JSONObject(response);
					// isSuccess returns the reply's status as an int. 200 fills the list, 401 goes
					// to tokenWrong, and any other value shows the server message in the
					// placeholder.
					int status = HttpResponseStatus.isSuccess(jsObj);
					if (status == 200) {
						JSONArray jsAry = jsObj.getJSONArray("vouchers");
						Gson gson = new Gson();
						List<NotPayDomain> list = gson.fromJson(
								jsAry.toString(),
								new TypeToken<List<NotPayDomain>>() {
								}.getType());
						// An empty list still gets an adapter, so rows from the previous tab are
						// cleared while the placeholder is shown.
						if (list.size() <= 0) {
							lv_nodata.setVisibility(View.VISIBLE);
							tv_nodata.setText(R.string.walletoutstanding);
						}
						// The nopay constructor swaps the data field to this new list.
						nopay adapter = new nopay(list);
						listview.setAdapter(adapter);
					} else if (HttpResponseStatus.isSuccess(jsObj) == 401) {
						tokenWrong("");
					} else {
						lv_nodata.setVisibility(View.VISIBLE);
						tv_nodata.setText(jsObj.getString("message"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					MyToast.showToast(this, getString(R.string.dialogErrorInvalidData));
				}
			} else {
				// adapterPay re-reads the data field on notify, so it reflects whatever list was
				// last stored.
				adapterPay.notifyDataSetChanged();
				MyToast.showToast(this, getString(R.string.connect_fail));
			}
			break;
		case Action_Wallet_History:
			page = 2;
			if (!response.equals("")) {
				System.out.println("============>" + response);
				try {
					JSONObject jsObj = new JSONObject(response);
					// The value is discarded, but a missing "status" key throws here and ends in
					// the invalid-data toast.
					jsObj.getString("status");
					if (HttpResponseStatus.isSuccess(jsObj) == 200) {
						JSONArray jsAry = jsObj.getJSONArray("vouchers");
						Gson gson = new Gson();
						List<Hsdomain> list = gson.fromJson(
								jsAry.toString(),
								new TypeToken<List<Hsdomain>>() {
								}.getType());
						if (list.size() <= 0) {
							lv_nodata.setVisibility(View.VISIBLE);
							tv_nodata.setText(R.string.wallethistory);

						}
						// The history constructor swaps data2, which the item click then reads by
						// position.
						history adapter = new history(list);
						listview.setAdapter(adapter);

					} else if (HttpResponseStatus.isSuccess(jsObj) == 401) {
						tokenWrong(jsObj.getString("message"));
					} else {
						lv_nodata.setVisibility(View.VISIBLE);
						tv_nodata.setText(jsObj
								.getString("message"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					MyToast.showToast(this, getString(R.string.dialogErrorInvalidData));
				}
			} else {
				adapterPay.notifyDataSetChanged();
				MyToast.showToast(this, getString(R.string.connect_fail));
			}
			break;
		// Reply to getwallet for one company. The bank fields, total and flags stored here are
		// what click() and bankTransfer later check and display.
		case 2:
			try {
				Log.i("wstag", "wallet detail:" + response);
				gson = new Gson();
				rl_button.setVisibility(View.GONE);
				jsonObject = new JSONObject(response);
				int status = HttpResponseStatus.isSuccess(jsonObject);
				if (status == 200) {
					bank_charges = jsonObject.getString("bank_charges");
					giro_count = jsonObject.getString("giro_count");
					bank_info = jsonObject.getString("bank_info");
					bankAccount = jsonObject.getString("bank_account");
					bankName = jsonObject.getString("bank_name");
					// bank_branch_name is optional. The other keys are read with getString, so a
					// missing one throws and skips the rest of this branch.
					if (jsonObject.has("bank_branch_name")) {
						bankBranchName = jsonObject.getString("bank_branch_name");
					}
					// Both withdrawal buttons start disabled. They are re-enabled only if detail
					// rows exist or the total is nonzero.
					findViewById(R.id.rl_card).setClickable(false);
					findViewById(R.id.rl_cash).setClickable(false);
					String detailJson = jsonObject.getString("staffWallectPaymentDetailsReturnData");
					// A detail array of exactly "[]" means no rows, so the buttons get the greyed
					// background.
					if(detailJson==null || detailJson.equals("[]")){
						findViewById(R.id.rl_card).setBackgroundResource(R.drawable.wallet_notclick);
						findViewById(R.id.rl_cash).setBackgroundResource(R.drawable.wallet_notclick);
					}else{
						findViewById(R.id.rl_card).setClickable(true);
						findViewById(R.id.rl_cash).setClickable(true);
						findViewById(R.id.rl_card).setBackgroundResource(R.drawable.wallet_bg);
						findViewById(R.id.rl_cash).setBackgroundResource(R.drawable.wallet_bg);
					}
					// "", the literal "null" and "0.00" all count as zero and set allmoney to "0",
					// which click() rejects for giro. For example, "12.50" shows "$12.50" in the
					// footer and stores allmoney "12.50".
					if (jsonObject.getString("totalAmount").equals("")
							|| jsonObject.getString("totalAmount").equals("null")
							|| jsonObject.getString("totalAmount") == null
							|| jsonObject.getString("totalAmount").equals("0.00")) {
						rl_all.setVisibility(View.GONE);
						footView.findViewById(R.id.view_x5).setVisibility(View.GONE);
						footView.findViewById(R.id.view_x7).setVisibility(View.GONE);
						allmoney = "0";
					} else {
						footView.findViewById(R.id.view_x5).setVisibility(View.VISIBLE);
						footView.findViewById(R.id.view_x7).setVisibility(View.VISIBLE);
						footView.findViewById(R.id.view_x5).setVisibility(View.VISIBLE);
						findViewById(R.id.rl_card).setClickable(true);
						findViewById(R.id.rl_cash).setClickable(true);
						findViewById(R.id.rl_card).setBackgroundResource(R.drawable.wallet_bg);
						findViewById(R.id.rl_cash).setBackgroundResource(R.drawable.wallet_bg);
						rl_all.setVisibility(View.VISIBLE);
						tv_money2.setText("$" + jsonObject.getString("totalAmount"));
						allmoney = jsonObject.getString("totalAmount");
					}
					// getBoolean throws if these keys are missing. click() reads card_isvalid and
					// avoid_transfer to allow or block a transfer, and shows the message when the
					// transfer is blocked.
					card_isvalid = jsonObject.getBoolean("card_isvalid");
					avoid_transfer = jsonObject.getBoolean("avoid_transfer");
					avoid_transferMessage = jsonObject.getString("message");

					List<Wallet> objs = gson.fromJson(detailJson,
							new TypeToken<List<Wallet>>() {
							}.getType());

					// Gson yields null for a JSON null and an empty list for "[]". Both show the
					// placeholder and use an empty list, so the adapter always has a non-null
					// list.
					if(objs == null || objs.isEmpty()){
						lv_nodata.setVisibility(View.VISIBLE);
						tv_nodata.setText(R.string.walletnoData);
						objs = new ArrayList<>();
					}
					Adpter adpter = new Adpter(objs);
					listview.setAdapter(adpter);

				} else if (HttpResponseStatus.isSuccess(jsonObject) == 401) {
					tokenWrong("");
				} else {
					// On a non-200, non-401 status the footer is zeroed and both withdrawal
					// buttons are made unclickable.
					String message = jsonObject.getString("message");
					tv_money2.setText("$0");
					rl_all.setVisibility(View.GONE);
					lv_nodata.setVisibility(View.VISIBLE);
					tv_nodata.setText(message);
					findViewById(R.id.rl_card).setClickable(false);
					findViewById(R.id.rl_cash).setClickable(false);
					footView.findViewById(R.id.view_x5).setVisibility(View.GONE);
					footView.findViewById(R.id.view_x7).setVisibility(View.GONE);
				}

				jsonObject.getString("nationality_type");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		// Summary reply: each element of "data" becomes a WalletCompany row. Tapping a row on page
		// 0 opens its detail.
		case Action_Wallet_Summary:
			try {
				Log.i("wstag", "钱包="+response);
				JSONObject jsona = new JSONObject(response);
				if (HttpResponseStatus.isSuccess(jsona) == 200){
					JSONArray jsAry = jsona.optJSONArray("data");
					if(jsAry.length()>0){
						lv_nodata.setVisibility(View.GONE);
						Gson gson = new Gson();
						List<WalletCompany> list = gson.fromJson(
								jsAry.toString(),
								new TypeToken<ArrayList<WalletCompany>>() {
								}.getType());
						walletAdapater = new WalletAdapater(context,list);
						listview.setAdapter(walletAdapater);
					}else{
						lv_nodata.setVisibility(View.VISIBLE);
						tv_nodata.setText(R.string.walletnoData);
					}
				}
				else {
					String message = jsona.getString("message");
					if (HttpResponseStatus.isSuccess(jsona) == 401) {
						tokenWrong("");
					} else {
						MyToast.showToast(this,message);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		// Reply to the payout request posted by either withdrawal path. On success it toasts and
		// closes the activity.
		case 3:
			gson = new Gson();
			try {
				jsonObject = new JSONObject(response);
				int status = HttpResponseStatus.isSuccess(jsonObject);
				if (status == 200) {
					MyToast.showToast(this,getString(R.string.ok));
					finish();
				}else if (HttpResponseStatus.isSuccess(jsonObject) == 401) {
					tokenWrong("");
				}  else {
					MyToast.showToast(this,jsonObject.getString("message"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		// Company-code list. With more than one company, each code maps to its name, the element
		// at index 0 is loaded and becomes the current code, and tabs are built. With one company
		// the tabs stay hidden.
		case 8:
			try {
				Log.i("wstag", "公司code"+response);
				JSONObject jsona = new JSONObject();
				jsona = new JSONObject(response);
				int ret = HttpResponseStatus.isSuccess(jsona);
				if (ret == 200){
					JSONArray jsAry = jsona.getJSONArray("ReturnStaffTransferCompanyCode");
					if(jsAry.length()>1){
						for (int i = 0; i < jsAry.length(); i++) {
							JSONObject jsobj = (JSONObject) jsAry.get(i);
							hashMap.put(jsobj.getString("company_code"), jsobj.getString("company_name"));
							if(i==0){
								getwallet(jsobj.getString("company_code"));
								code = jsobj.getString("company_code");
							}
						}
						build(jsAry.length());
						ll_type.setVisibility(View.VISIBLE);
						findViewById(R.id.view_fenge).setVisibility(View.VISIBLE);
					}else{
						ll_type.setVisibility(View.GONE);
						// An empty array throws here; the catch only logs it, so no wallet is
						// loaded.
						JSONObject jsobj = (JSONObject) jsAry.get(0);
						getwallet(jsobj.getString("company_code"));
						code = jsobj.getString("company_code");
						findViewById(R.id.view_fenge).setVisibility(View.GONE);
					}
				} else {
					String message = jsona.getString("message");
					if (HttpResponseStatus.isSuccess(jsona) == 401) {
						tokenWrong("");
					} else {
						MyToast.showToast(this,message);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		// Case 8 has no break and falls into this empty default.
		default:
			break;

		}

	}

	/**
	 * 银行转账
	 */
	private void bankTransfer() {

		// Returns early while the dialog is already showing, so repeated taps cannot stack
		// dialogs.
		if (this.dialogConfirm != null && this.dialogConfirm.isShowing()) {
			return;
		}
		dialogConfirm = new Dialog(ActivityPayment.this,R.style.MyDialog);

		// Inflates the verification layout and keeps its views in fields, because TimeCount and
		// the confirm handler use them after this method returns.
		this.loginDialogView = LayoutInflater.from(ActivityPayment.this).inflate(R.layout.activity_wallet_validate, null);
		this.ver_code = (RelativeLayout) this.loginDialogView.findViewById(R.id.ver_code);
		this.tv_adminFee = (TextView) this.loginDialogView.findViewById(R.id.tv_adminFee);
		this.ver_code_num = (TextView) this.loginDialogView.findViewById(R.id.ver_code_num);//获取验证码倒计时文本
		this.enter_ver_code = (TextView) this.loginDialogView.findViewById(R.id.enter_ver_code);//验证码输入框
		this.enter_ver_code.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.lv_confirm = (LinearLayout) this.loginDialogView.findViewById(R.id.lv_confirm);
		this.lv_cancel = (LinearLayout) this.loginDialogView.findViewById(R.id.lv_cancel);

		TextView bankAccount = this.loginDialogView.findViewById(R.id.bankAccout);
		TextView bankName = this.loginDialogView.findViewById(R.id.bankName);
		bankAccount.setText(getString(R.string.bank_account)+this.bankAccount);
		bankName.setText(getString(R.string.bank_name)+this.bankName);
		// The phone shown in the dialog comes from the "userphoneno" preference, while the code is
		// sent to mobile_no from the user detail.
		GlobalSharedPreferences sharedPreferences = new GlobalSharedPreferences(this, "identity");
		TextView phoneTv = this.loginDialogView.findViewById(R.id.tv_phone);
		String phone = sharedPreferences.getString("userphoneno", "");
		phoneTv.setText(getString(R.string.hint_mobile_No)+"+65 "+phone);

		// A valid number sends the code request and starts a 60-second countdown ticking each
		// second. TimeCount keeps the button disabled until it finishes.
		this.ver_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canGetCode()) {
					if (!TextUtils.isEmpty(mobile_no)) {
						getVerification();
						time = new TimeCount(60000, 1000);
						time.start();
					} else {
						Toast.makeText(ActivityPayment.this,
								getResources().getString(R.string.moblie_error2),
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		// The fee is shown only when giro_count equals "true" in any case and bank_charges is
		// non-empty. For example, giro_count "TRUE" with bank_charges "0.5" shows "$0.5";
		// giro_count "false" shows "$0".
		boolean isGiro = giro_count.equalsIgnoreCase("true");
		tv_adminFee.setText(getString(R.string.messsage_card)+(isGiro? IsNullUtils.isNull(bank_charges)? "$0":"$"+bank_charges:"$0").toString());
		dialogConfirm.setContentView(loginDialogView);
		dialogConfirm.setCanceledOnTouchOutside(false);
		this.lv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFastDoubleClick())
					return;
				// Resets the shared object so getCallBack fills a fresh payout body after the code
				// is validated.
				jsonObject = new JSONObject();
				if (ActivityPayment.this.enter_ver_code.getText().toString()
						.trim().length() <= 0) {
					MyToast.showToast(ActivityPayment.this,ActivityPayment.this
							.getResources().getString(R.string.ver_code_null));
				} else {
					submitBankTransfer();
				}
			}
		});
		this.lv_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityPayment.this.dialogConfirm.dismiss();
			}
		});
		// The window is resized after show(). Height -2 is WRAP_CONTENT and width is 90% of the
		// display, for example 972 px on a 1080 px screen.
		this.dialogConfirm.show();
		Window localWindow = this.dialogConfirm.getWindow();
		Display localDisplay = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
		localLayoutParams.height = -2;
		localLayoutParams.width = (int) (0.9D * localDisplay.getWidth());
		localWindow.setAttributes(localLayoutParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// History tab. defaultSelect highlights both payment tabs and resets page and isHistory,
		// so isHistory is set after it. The outstanding tab is then dimmed, and getPayment sets
		// page back to 2.
		case R.id.historicalRecords:// 付款记录
			ll_type.setVisibility(View.GONE);
			findViewById(R.id.view_fenge).setVisibility(View.GONE);
			listview.setAdapter(null);
			footView.findViewById(R.id.rl_all).setVisibility(View.GONE);
			footView.findViewById(R.id.view_x7).setVisibility(View.GONE);
			footView.findViewById(R.id.rl_CPF_adjustment).setVisibility(View.GONE);
			footView.findViewById(R.id.view_x5).setVisibility(View.GONE);
			page = 2;
			listview.setClickable(true);
			defaultSelect();
			isHistory=true;
			payment.setTextColor(getResources().getColor(
					R.color.paymentunselect));
			notPay_divide.setBackgroundDrawable(getResources().getDrawable(
					R.color.dividgray));
			getPayment(v.getId());
			break;
		case R.id.ll_wallet:// 我的钱包
			showWallet();
			break;
		// Outstanding tab: same sequence as history, but it dims the history tab and leaves
		// isHistory false.
		case R.id.notPay:// 未付款
			ll_type.setVisibility(View.GONE);
			findViewById(R.id.view_fenge).setVisibility(View.GONE);
			listview.setAdapter(null);
			footView.findViewById(R.id.view_x7).setVisibility(View.GONE);
			footView.findViewById(R.id.rl_CPF_adjustment).setVisibility(View.GONE);
			footView.findViewById(R.id.rl_all).setVisibility(View.GONE);
			listview.setClickable(false);
			footView.findViewById(R.id.view_x5).setVisibility(View.GONE);
			page = 1;
			defaultSelect();
			isHistory=false;
			payHistory.setTextColor(getResources().getColor(
					R.color.paymentunselect));
			history_divide.setBackgroundDrawable(getResources().getDrawable(
					R.color.dividgray));
			getPayment(v.getId());
			break;

		// 提款
		case R.id.rl_card:
			click(v.getId());
			break;
		case R.id.rl_cash:
			click(v.getId());
			break;

		default:
			break;
		}
	}

	/**
	 * 显示我的钱包
	 */
	private void showWallet() {
		// Clears the previous company's fee before the new summary and detail replies arrive.
		bank_charges = "";
		listview.setAdapter(null);
		page = 0;
		listview.setClickable(false);
		tv_wallet.setTextColor(getResources().getColor(
				R.color.paymentselect));
		wallet_divide.setBackgroundDrawable(getResources().getDrawable(
				R.color.dividyellow));
		payHistory.setTextColor(getResources().getColor(
				R.color.paymentunselect));
		history_divide.setBackgroundDrawable(getResources().getDrawable(
				R.color.dividgray));
		payment.setTextColor(getResources()
				.getColor(R.color.paymentunselect));
		notPay_divide.setBackgroundDrawable(getResources()
				.getDrawable(R.color.dividgray));
		rl_all.setVisibility(View.GONE);
		// The summary request is asynchronous; postCallback fills the list under
		// Action_Wallet_Summary.
		getcount();
	}

	/**
	 * 是否可以获取验证码
	 *
	 * @return boolean
	 */
	private boolean canGetCode() {
		// Rejects a missing number and any number longer than 13 characters after trimming. For
		// example, "91234567" has 8 characters and passes.
		if (IsNullUtils.isNull(mobile_no)) {
			MyToast.showToast(this,getResources().getString(R.string.telephone_null));
			return false;
		} else if (mobile_no.trim().length() > 13) {
			MyToast.showToast(this,getResources().getString(R.string.telephone_format_error));
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getVerification() {
		// Form POST with the mobile number and a fixed country code, sent with action 0.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile_no", this.mobile_no);
		map.put("country_mobile_code", "65");
		HttpUtils.doPost(this, null, "http://api.example:8087/HiTCC_WebApi/api/SendVerificationCode", map, 0, this);
	}


	@Override
	public void onFailure(int action, int statusCode, String message) {

	}

	@Override
	public void onSuccess(int action, String response) {

	}

	@Override
	public void getCallBack(int flag, String data) {
		// Code validation reply. On "OK", the body emptied by the confirm tap gets credentials,
		// paid mode, company code and giro_count, then the payout is posted as action 3 and the
		// dialog closes. Otherwise the server's "description" is shown.
		if(flag==VALIDATE_DATE){
			try {
				JSONObject jsonObject=new JSONObject(data);
				String status = jsonObject.getString("status");
				if(status.equalsIgnoreCase("OK")){
					try {
						this.jsonObject.put("user_id",vars.LOGIN_USER_ID);
						this.jsonObject.put("access_token",vars.LOGIN_TOKEN);
						this.jsonObject.put("paid_mode", paidMode);
						this.jsonObject.put("company_code", code);
						this.jsonObject.put("giro_count", giro_count);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					HttpUtils.doPostJson(this,getString(R.string.pull_to_refresh_footer_refreshing_label),
							"http://api.example:8087/HiTCC_WebApi/api/StaffChooseWalletPaidAgree",
							this.jsonObject.toString(), 3,this);
					dialogConfirm.dismiss();
				}else{
					MyToast.showToast(this,jsonObject.getString("description"));
				}

			}catch (Exception e){
				e.printStackTrace();
			}
		}else if(flag==CODE_GET_SWITCH){
			try {
				JSONObject json = new JSONObject(data);
				if(json.has("status")&& json.has("description") && json.getString("description")!=null&&json.getString("description").contains("Your token is wrong")){
					tokenWrong("");
					return;
				}
				JSONArray array = json.getJSONArray("switch");

				switchMap.clear();
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					String switch_name = object.getString("switch_name");
					String switch_status = object.getString("switch_status");
					switchMap.put(switch_name, switch_status);
				}
				// Only an explicit "OFF" for bank_transfer blocks the dialog. A missing entry
				// returns null and still opens bankTransfer.
				if("OFF".equalsIgnoreCase(switchMap.get("bank_transfer"))){
					MyToast.showToast(this,getString(R.string.coming_soon));
				}
				else{
					bankTransfer();
				}

			} catch (Exception e) {
				MyToast.showToast(this, getString(R.string.dialogErrorInvalidData));
				return;
			}
		}
	}

	/**
	 * Switch name to status, cleared and refilled on every switch reply.
	 */
	private Map<String, String> switchMap = new HashMap<String, String>();
	private void click(int type){
// The giro checks run in order: bank card bound, double click, positive total, card valid, total
// above fee, transfer not blocked. bank_info starts empty, so before any wallet detail arrives the
// first check stops here, before the Boolean card_isvalid is unboxed.
if(type==R.id.rl_card){
	paidMode = "giro";
	if (!bank_info.equalsIgnoreCase("TRUE")) {
		MyToast.showToast(this,getString(R.string.bindCard));
		return;
	}
	if (isFastDoubleClick()) {
		return;
	}
	if (Double.parseDouble(allmoney) <= 0) {
		MyToast.showToast(this,getString(R.string.more_zero));
		return;
	}
	if(!card_isvalid){
		MyToast.showToast(this,getString(R.string.coming_soon));
		return;
	}
	// The total must exceed the fee. For example, "10.00" against "0.50" passes, while "0.50"
	// against "0.50" is rejected.
	if (Double.parseDouble(allmoney) <= Double.parseDouble(bank_charges)) {
		MyToast.showToast(this,getString(R.string.more_fee));
		return;
	}
	if(avoid_transfer){
		MyToast.showToast(this,avoid_transferMessage);
		return;
	}else{
		// Passing every check only queries the feature switch; the verification dialog opens from
		// its reply.
		getCanUseStatus();
	}
}else{
	// Cash needs only a confirmation dialog. Its positive button builds a fresh body and posts the
	// payout as action 3 with no verification code.
	paidMode = "cash";
	dialog.setMessage(getString(R.string.messsage));
	dialog.setNegativeButton(getString(R.string.cancel),
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
	dialog.setPositiveButton(getString(R.string.confirm),
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					jsonObject = new JSONObject();
					try {
						jsonObject.put("user_id",vars.LOGIN_USER_ID);
						jsonObject.put("access_token",vars.LOGIN_TOKEN);
						jsonObject.put("paid_mode", paidMode);
						jsonObject.put("company_code", code);
						jsonObject.put("giro_count", giro_count);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					HttpUtils.doPostJson(ActivityPayment.this,getString(R.string.pull_to_refresh_footer_refreshing_label),
							"http://api.example:8087/HiTCC_WebApi/api/StaffChooseWalletPaidAgree",
							jsonObject.toString(), 3,ActivityPayment.this);
				}
			});
	dialog.show();
}
	}

	/**
	 * 查询银行转账开关
	 */
	private void getCanUseStatus(){
		// GET for three switches with company_code 0; the reply reaches getCallBack under
		// CODE_GET_SWITCH.
		HttpUtils.doGet(this, "",
				"http://api.example:8087/HiTCC_Backend/MaintainSwitch/get_switch.aspx"+"?login_id="+vars.LOGIN_USERNAME
						+"&access_token="+vars.LOGIN_TOKEN+"&switch_name="+"job_faq,e_shop,bank_transfer"+"&user_id="+vars.USER_ID
						+"&company_code="+0, null, CODE_GET_SWITCH, this);
	}

	/**
	 * 校验验证码，通过后提交银行转账
	 */
	private void submitBankTransfer() {
		// The access token here comes from the "identity" preferences rather than vars. The reply
		// reaches getCallBack under VALIDATE_DATE.
		String s_urlValidate = "http://api.example:8087/HiTCC_WebApi/api/ValidateVerificationCode" + "?login_id=" + vars.LOGIN_USERNAME
				+ "&access_token=" +  mPrefID.getString("token",  "") + "&mobile_no="
				+ mobile_no + "&verification_code="
				+ this.enter_ver_code.getText().toString().trim()
				+ "&user_id=" + vars.USER_ID;
		HttpUtils.doGet(this,
				getResources().getString(R.string.dialogLoadingNormal),
				s_urlValidate, null, VALIDATE_DATE, this);
	}

	/**
	 * 恢复默认状态
	 */
	private void defaultSelect() {
		// Highlights both payment tabs and greys the wallet tab. Callers then dim whichever
		// payment tab was not chosen.
		hasShowDialog = true;
		data.clear();
		page = 0;
		isHistory=false;
		payment.setTextColor(getResources().getColor(R.color.paymentselect));
		payHistory.setTextColor(getResources().getColor(
				R.color.paymentselect));

		notPay_divide.setBackgroundDrawable(getResources().getDrawable(
				R.color.dividyellow));
		history_divide.setBackgroundDrawable(getResources().getDrawable(
				R.color.dividyellow));
		tv_wallet.setTextColor(getResources().getColor(
				R.color.paymentunselect));
		wallet_divide.setBackgroundDrawable(getResources().getDrawable(
				R.color.dividgray));
		rl_button.setVisibility(View.GONE);
		rl_all.setVisibility(View.GONE);
		view_x5.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches the payment tab in view on return. Page 0 is left to onActivityResult, so the
		// first resume after onCreate sends no second summary request.
		if(page==1){
			getPayment(R.id.notPay);
		}else if(page==2){
			getPayment(R.id.historicalRecords);
		}
	}

	/**
	 * 获取指定公司的钱包详情
	 */
	private void getwallet(String companyCode) {
		// Wallet detail for one company, posted as action 2 and handled in the matching case of
		// postCallback.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("user_id", vars.LOGIN_USER_ID);
			jsonObject.put("access_token", vars.LOGIN_TOKEN);
			jsonObject.put("company_code", companyCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils.doPostJson(this,
				getString(R.string.pull_to_refresh_footer_refreshing_label),
				"http://api.example:8087/HiTCC_WebApi/api/ShowStaffWalletDetials",
				jsonObject.toString(), 2, this);
	}

	/**
	 * 生成公司选择标签
	 */
	private void build(int count) {
		// Rebuilds one equal-width tab per company in hashMap. Each tab is tagged with its code as
		// an Integer, so codes must be numeric or Integer.valueOf throws.
		ll_type.removeAllViews();
		ll_type.setVisibility(View.VISIBLE);
		int index = 0;
		for (Map.Entry<String, String> entry : hashMap.entrySet()) {
			String key = entry.getKey();
			list.add(Integer.valueOf(key));
			TextView tv = new TextView(ll_type.getContext());
			// Strips "TCC " and " Pte Ltd" from the company name to shorten the label.
			tv.setText(hashMap.get(key).replace("TCC ", "").replace(" Pte Ltd", ""));
			tv.setTag(Integer.valueOf(key));
			// Only the first entry in the map's iteration order starts highlighted.
			if (index == 0) {
				tv.setTextColor(getResources().getColor(R.color.paymentselect));
			}
			index++;
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			tv.setOnClickListener(new CompanySelectListener());
			ll_type.addView(tv);
		}
	}

	// 切换公司
	private class CompanySelectListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Loads the tapped company's detail and stores its code for the payout body. The loop
			// then colours only the tab whose tag matches.
			getwallet(v.getTag().toString());
			code = v.getTag().toString();
			for (Integer tag : list) {
				int tagValue = tag;
				TextView tv = (TextView) ll_type.findViewWithTag(tagValue);
				if (tagValue == ((Integer) v.getTag()).intValue()) {
					tv.setTextColor(getResources().getColor(R.color.paymentselect));
					continue;
				}
				tv.setTextColor(getResources().getColor(R.color.paymentunselect));
			}
		}
	}

	// 付款记录的显示
	class history extends BaseAdapter {
		private LayoutInflater inflater;

		public history(List<Hsdomain> data2) {
			// Replaces the activity's data2 field so that the item click reads the same list this
			// adapter shows.
			ActivityPayment.this.data2 = data2;
			inflater = LayoutInflater.from(ActivityPayment.this);
		}

		@Override
		public int getCount() {
			return data2.size();
		}

		@Override
		public Object getItem(int position) {
			return data2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			nopayholder holder = null;
			if (convertView == null) {
				// Rows are inflated once and reused through the holder stored in the view tag.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.com_pay_list_item, null);
				holder = new nopayholder(convertView);
				holder.paymenMoney = (TextView)convertView.findViewById(R.id.paymenMoney);
				holder.paymenDate = (TextView)convertView.findViewById(R.id.paymenDate);
				holder.iv_agree = (ImageView)convertView.findViewById(R.id.iv_agree);
				convertView.setTag(holder);
			} else {
				holder = (nopayholder) convertView.getTag();
			}
			Hsdomain domain = data2.get(position);
			if (domain != null) {
				// The amount is formatted through StringUtil.format2point, unlike the outstanding
				// list, which shows the raw value.
				holder.paymenMoney.setText("$"
						+StringUtil.format2point(domain.getPayable_amount()));
				holder.paymenDate.setText(domain.getVoucher_date());
			}
			return convertView;
		}
	}

	// 未付款的显示
	class nopay extends BaseAdapter {

		private LayoutInflater inflater;

		public nopay(List<NotPayDomain> data3) {
			// Replaces the activity's data field, which AdapterPay also follows on notify.
			ActivityPayment.this.data = data3;
			inflater = LayoutInflater.from(ActivityPayment.this);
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			nopayholder holder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.com_pay_list_item, null);
				holder = new nopayholder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (nopayholder) convertView.getTag();
			}
			// The arrow is hidden and the paid-status row is shown on every bind, including
			// recycled rows.
			holder.tv_arrow_right.setVisibility(View.GONE);
			holder.ll_paid.setVisibility(View.VISIBLE);
			NotPayDomain domain = data.get(position);
			if (domain != null) {
				holder.paymenMoney.setText("$"+domain.getPayable_amount());
				holder.paymenDate.setText(domain.getVoucher_date());
				String paidStr="";
				// Giro rows show voucher number and bank charge, with a blank charge shown as
				// "$0". Cash rows hide all three bank rows. Each sets its own status text.
				if(domain.getPaid_mode().equalsIgnoreCase("giro")){
					holder.ll_bankCharge.setVisibility(View.VISIBLE);
					holder.ll_voucherNo.setVisibility(View.VISIBLE);
					holder.ll_bank.setVisibility(View.VISIBLE);
					holder.transactionNo.setText(domain.getVoucher_no());
					holder.tv_bankCharge.setText("$"+(IsNullUtils.isNull(domain.getBank_charges())? "0":domain.getBank_charges()));
					paidStr="GIRO in progress";
				}else if(domain.getPaid_mode().equalsIgnoreCase("cash")){
					holder.ll_bankCharge.setVisibility(View.GONE);
					holder.ll_voucherNo.setVisibility(View.GONE);
					holder.ll_bank.setVisibility(View.GONE);
					paidStr="Cash in progress";
				}
				holder.paid.setText(paidStr);

			}
			// The acknowledgement icon appears only for is_acknowledged "N" (any case) outside
			// history.
			if("N".equalsIgnoreCase(domain.getIs_acknowledged()) && !isHistory){
				holder.iv_agree.setVisibility(View.VISIBLE);
			}else{
				holder.iv_agree.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * Looks up every row view once per inflated row so binding avoids repeated findViewById calls.
	 */
	class nopayholder {
		TextView paymenMoney;
		TextView paymenDate;
		ImageView iv_agree;
		TextView tv_arrow_right;
		TextView paid;
		LinearLayout ll_paid;
		TextView tv_bankCharge;
		LinearLayout ll_bank;
		LinearLayout ll_bankCharge;
		LinearLayout ll_voucherNo;
		TextView transactionNo;
		TextView tv_bank;

		public nopayholder(View view) {
			paymenMoney = (TextView)view.findViewById(R.id.paymenMoney);
			paymenDate = (TextView)view.findViewById(R.id.paymenDate);
			iv_agree = (ImageView)view.findViewById(R.id.iv_agree);
			tv_arrow_right = (TextView) view.findViewById(R.id.tv_arrow_right);
			paid = (TextView) view.findViewById(R.id.paid);
			ll_paid = (LinearLayout) view.findViewById(R.id.ll_paid);
			tv_bankCharge = (TextView)view.findViewById(R.id.tv_bankCharge);
			ll_bank = (LinearLayout)view.findViewById(R.id.ll_bank);
			tv_bank = (TextView)view.findViewById(R.id.item_bank);
			ll_bankCharge = (LinearLayout)view.findViewById(R.id.ll_bankCharge);
			ll_voucherNo = (LinearLayout)view.findViewById(R.id.ll_voucherNo);
			transactionNo = (TextView)view.findViewById(R.id.payVoucherNo);
		}

	}

	// ListView的适配器
	class Adpter extends BaseAdapter {
		private LayoutInflater inflater;

		public Adpter(List<Wallet> data) {
			ActivityPayment.this.data1 = data;
			inflater = LayoutInflater.from(ActivityPayment.this);
		}

		@Override
		public int getCount() {
			return data1.size();
		}

		@Override
		public Object getItem(int position) {
			return data1.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_item_complete, null);
				holder = new ViewHolder();
				holder.total = (TextView) convertView.findViewById(R.id.total);
				holder.tv_rws = (TextView) convertView.findViewById(R.id.tv_rws);
				holder.site = (TextView) convertView.findViewById(R.id.tv_site);
				holder.reason = (TextView) convertView
						.findViewById(R.id.tv_reason);
				holder.cpf = (TextView) convertView.findViewById(R.id.tv_money);
				holder.tiaozheng = (TextView) convertView
						.findViewById(R.id.tv_tiaozheng);
				holder.rl_adjust = (RelativeLayout) convertView
						.findViewById(R.id.rl_adjust);
				holder.rl_CPF = (RelativeLayout) convertView
						.findViewById(R.id.rl_CPF);
				holder.rl_site = (RelativeLayout) convertView
						.findViewById(R.id.rl_site);
				holder.rl_total = (RelativeLayout) convertView
						.findViewById(R.id.rl_total);
				holder.rl_work = (RelativeLayout) convertView
						.findViewById(R.id.rl_work);
				holder.rl_all = (RelativeLayout) convertView
						.findViewById(R.id.rl_all);
				holder.money = (TextView) convertView
						.findViewById(R.id.tv_money2);
				holder.tv_CPF_adjustment = (TextView) convertView
						.findViewById(R.id.tv_CPF_adjustment);
				holder.rl_CPF_adjustment = (RelativeLayout) convertView
						.findViewById(R.id.rl_CPF_adjustment);
				holder.tvWorkingRate = (TextView) convertView.findViewById(R.id.tv_working_rate_list);
				holder.tvBreakTime = (TextView) convertView.findViewById(R.id.tv_break_time);
				holder.rl_working_rate_list = (RelativeLayout) convertView.findViewById(R.id.rl_working_rate_list);
				holder.ivShowWorkingRate = (ImageView) convertView.findViewById(R.id.iv_show_text);
				holder.ivShowBraekTimeText = (ImageView) convertView.findViewById(R.id.iv_show_break_time_text);
				holder.rl_break_time = (RelativeLayout) convertView.findViewById(R.id.rl_break_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Wallet wallet = data1.get(position);
			if (wallet.getPayment_type().equals("Attendance")) {
				holder.rl_site.setVisibility(View.VISIBLE);
				holder.rl_work.setVisibility(View.VISIBLE);
				holder.rl_total.setVisibility(View.VISIBLE);
				holder.rl_adjust.setVisibility(View.GONE);
				holder.rl_CPF.setVisibility(View.GONE);
				holder.site.setText(wallet.getCustomer_name());
				holder.total.setText(wallet.getStaff_amount());
				holder.tv_rws.setText(wallet.getWorking_date());
				holder.rl_CPF_adjustment.setVisibility(View.GONE);
				holder.rl_working_rate_list.setVisibility(View.VISIBLE);
				holder.tvWorkingRate.setVisibility(View.GONE);
				holder.tvBreakTime.setVisibility(View.GONE);
				holder.rl_break_time.setVisibility(View.VISIBLE);

				// Comma-separated break times are shown one per line. For example,
				// "12:00-12:30,18:00-18:30" becomes two lines. An empty or null value hides the
				// break row.
				if(wallet.getBreak_time()!=null && !wallet.getBreak_time().equals("")){
					String[] breakTimes = wallet.getBreak_time().split(",");
					StringBuffer breakTimerStr = new StringBuffer();
					if(breakTimes.length>1){
						int length = breakTimes.length;
						breakTimerStr.append(breakTimes[0]);
						for (int j = 1; j < length; j++) {
							breakTimerStr.append("\n"+breakTimes[j]);
						}
					}else{
						breakTimerStr.append(wallet.getBreak_time());
					}
					holder.tvBreakTime.setText(breakTimerStr.toString());
				}else{
					holder.rl_break_time.setVisibility(View.GONE);
				}
				// Rates are joined with newlines. An empty array hides the rate row. The rate and
				// break texts start collapsed on every bind.
				if(wallet.getWorking_rate_list().length>0){
					int length = wallet.getWorking_rate_list().length;
					StringBuffer rateTime = new StringBuffer();
					rateTime.append(wallet.getWorking_rate_list()[0]);
					if(wallet.getWorking_rate_list().length>1){
						for (int j = 1; j < length; j++) {
							rateTime.append("\n"+wallet.getWorking_rate_list()[j]);
						}
					}
					holder.tvWorkingRate.setText(rateTime.toString());
				}else {
					holder.rl_working_rate_list.setVisibility(View.GONE);
				}

				// The anonymous listeners need an effectively final reference to this row's
				// holder.
				final ViewHolder finalHolder = holder;
				holder.rl_working_rate_list.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each tap toggles the text's visibility and swaps the arrow icon and
						// background to match.
						if(finalHolder.tvWorkingRate.getVisibility() == View.VISIBLE){
							finalHolder.tvWorkingRate.setVisibility(View.GONE);
							finalHolder.ivShowWorkingRate.setImageResource(R.drawable.icon_arrow_s);
							finalHolder.rl_working_rate_list.setBackgroundResource(R.color.white);
						}else{
							finalHolder.tvWorkingRate.setVisibility(View.VISIBLE);
							finalHolder.ivShowWorkingRate.setImageResource(R.drawable.icon_arrow);
							finalHolder.rl_working_rate_list.setBackgroundResource(R.color.contact_bg);
						}
					}
				});
				holder.rl_break_time.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(finalHolder.tvBreakTime.getVisibility() == View.VISIBLE){
							finalHolder.tvBreakTime.setVisibility(View.GONE);
							finalHolder.ivShowBraekTimeText.setImageResource(R.drawable.icon_arrow_s);
							finalHolder.rl_break_time.setBackgroundResource(R.color.white);
						}else{
							finalHolder.tvBreakTime.setVisibility(View.VISIBLE);
							finalHolder.ivShowBraekTimeText.setImageResource(R.drawable.icon_arrow);
							finalHolder.rl_break_time.setBackgroundResource(R.color.contact_bg);
						}
					}
				});
			} else if (wallet.getPayment_type().equals("CPF")) {
				holder.rl_site.setVisibility(View.GONE);
				holder.rl_work.setVisibility(View.GONE);
				holder.rl_total.setVisibility(View.GONE);
				holder.rl_adjust.setVisibility(View.GONE);
				holder.rl_working_rate_list.setVisibility(View.GONE);
				holder.rl_break_time.setVisibility(View.GONE);
				holder.rl_CPF.setVisibility(View.VISIBLE);
				holder.cpf.setText(wallet.getCpf_amount());
				holder.rl_CPF_adjustment.setVisibility(View.VISIBLE);
				holder.tv_CPF_adjustment.setText(wallet.getCpf_adjustment());
			} else if (wallet.getPayment_type().equals("MISC")) {
				holder.rl_site.setVisibility(View.GONE);
				holder.rl_work.setVisibility(View.GONE);
				holder.rl_total.setVisibility(View.GONE);
				holder.rl_CPF.setVisibility(View.GONE);
				holder.rl_working_rate_list.setVisibility(View.GONE);
				holder.rl_break_time.setVisibility(View.GONE);
				holder.rl_adjust.setVisibility(View.VISIBLE);
				holder.rl_CPF_adjustment.setVisibility(View.GONE);
				holder.reason.setText(wallet.getMisc_name());
				holder.tiaozheng.setText(wallet.getMisc_amount());
			}
			return convertView;
		}
	}

	/**
	 * Row views for Adpter, filled once per inflated row.
	 */
	class ViewHolder {
		TextView total;
		TextView tv_rws;
		TextView site;
		TextView reason;
		TextView cpf;
		TextView tiaozheng;
		RelativeLayout rl_adjust;
		RelativeLayout rl_CPF;
		RelativeLayout rl_site;
		RelativeLayout rl_total;
		RelativeLayout rl_work;
		RelativeLayout rl_all;
		TextView money;
		TextView tv_CPF_adjustment;
		RelativeLayout rl_CPF_adjustment;

		TextView tvWorkingRate;
		ImageView ivShowWorkingRate;
		RelativeLayout rl_working_rate_list;
		LinearLayout ll_voucherNo;
		RelativeLayout rl_break_time;
		TextView tvBreakTime;
		TextView transactionNo;
		TextView tv_transactionNo;
		ImageView ivShowBraekTimeText;
	}

	/**
	 * 倒计时
	 *
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			ver_code_num.setVisibility(View.GONE);
			ver_code.setBackgroundResource(R.drawable.edittext_login);
			ver_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			ver_code.setClickable(false);
			ver_code_num.setVisibility(View.VISIBLE);
			// Shows whole seconds left; 59999 ms shows "(59)". The button stays unclickable until
			// onFinish.
			ver_code_num.setText("(" + millisUntilFinished / 1000 + ")");
			ver_code.setBackgroundResource(R.drawable.edittext_message);
		}
	}

	/**
	 * Unlike the other adapters, it inflates a new row on every getView call.
	 */
	public class AdapterPay extends ArrayAdapter<NotPayDomain> {
		List<NotPayDomain> alPay;
		Context context;

		public AdapterPay(Context context, List<NotPayDomain> alPay) {
			super(context, 0, 0, alPay);
			this.alPay = alPay;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = LayoutInflater.from(context).inflate(
					R.layout.com_pay_list_item, null);
			TextView paymenMoney = (TextView) itemView.findViewById(R.id.paymenMoney);
			TextView paymenDate = (TextView) itemView.findViewById(R.id.paymenDate);
			ImageView iv_agree = (ImageView) itemView.findViewById(R.id.iv_agree);
			NotPayDomain domain = alPay.get(position);
			if (domain != null) {
				paymenMoney.setText("$" + domain.getPayable_amount());
				paymenDate.setText(domain.getVoucher_date());
			}
			if ("N".equals(domain.getIs_acknowledged()) && !isHistory) {
				iv_agree.setVisibility(View.VISIBLE);
			} else {
				iv_agree.setVisibility(View.GONE);
			}
			return itemView;
		}

		@Override
		public int getCount() {
			return alPay.size();
		}

		@Override
		public void notifyDataSetChanged() {
			// Points back at the activity's data field, because the nopay constructor may have
			// replaced that list since this adapter was created.
			alPay = data;
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Bank account and name from the wallet detail reply, shown in the transfer dialog.
	 */
	private String bankAccount;
	private String bankName;
	private String avoid_transferMessage;
	/**
	 * Set from the wallet detail reply; when true, click() shows avoid_transferMessage instead of
	 * starting a transfer.
	 */
	private boolean avoid_transfer;
	/**
	 * Fee string from the wallet detail reply, parsed in click() and shown in the dialog;
	 * showWallet clears it.
	 */
	private String bank_charges = "";
	/**
	 * Company code of the wallet in view, sent with every payout.
	 */
	private String code = "";
	/**
	 * Echoed into the payout body and compared with "true" to decide whether the fee is shown.
	 */
	private String giro_count = "";
	/**
	 * Must equal "TRUE" in any case before a giro withdrawal proceeds.
	 */
	private String bank_info = "";
	/**
	 * Total as a string, "0" when the reply reports none; click() parses it with
	 * Double.parseDouble.
	 */
	private String allmoney = "0";
	private Boolean card_isvalid;
	/**
	 * Action code for the summary reply in postCallback.
	 */
	private static final int Action_Wallet_Summary = 10;
	private TextView tv_wallet;
	private LinearLayout ll_wallet;
	private String bankBranchName;
	/**
	 * Request code for the wallet detail screen, matched in onActivityResult.
	 */
	private int Action_Wallet = 1000;
	private ObjUserDetail userDetail;
}
