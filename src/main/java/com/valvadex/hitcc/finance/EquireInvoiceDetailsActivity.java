/*
 * Shows one invoice's line items in a pull-to-refresh list, paging them from a web service eight
 * rows at a time. onCreate reads the invoice number and decimal setting from the launching intent,
 * binds the views and requests page 0. onRefresh then moves the shared page field: a pull-down
 * resets it, and a pull-up increments it while hasNext holds. postCallback parses each JSON reply,
 * fills the total labels, and either replaces or extends the list that the adapter reads. A failed
 * reply rolls page back so the same page is requested again next time.
 */
package com.valvadex.hitcc.finance;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.util.Constants;
import com.valvadex.hitcc.model.ObjEnquireInvoiceDetailData;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquireInvoiceDetailsActivity extends BaseActivity implements
		InterfaceJSONPost {

	private PullToRefreshListView enquireInvoiceDetailListView;
	GlobalVariables vars = new GlobalVariables();
	int CODE_INVOICE_DETAIL = 1;
	private EnquireInvoiceDetailAdapter detailAdapter;
	/**
	 * Index of the page last requested; postCallback reads this field to decide whether a reply
	 * replaces the list (page 0) or is appended to it.
	 */
	int page = 0;
	/**
	 * Set from has_next_page on each non-empty reply; while it is false, a pull-up only stops the
	 * footer spinner and sends no request.
	 */
	boolean hasNext = true;
	private String invoiceNo;
	private TextView tvVenuename;
	private TextView tvTotalInvoiceAmount;
	private TextView tvTotalAmount;
	private TextView tvGSTAmount;
	private int decimalPoint;

	/**
	 * The adapter reads this same list, so changes made here and followed by notifyDataSetChanged
	 * are what the list view shows.
	 */
	private List<ObjEnquireInvoiceDetailData> objEnquireInvoiceDetailData = new ArrayList<ObjEnquireInvoiceDetailData>();
	/**
	 * Kept as fields so the UI-thread runnable in postCallback can read the values parsed earlier
	 * in the callback.
	 */
	private String totalInvoiceAmount = "";
	private String totalAmount = "";
	private String gstAmount = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enquire_invoice_detail);
		setTitle(getResources().getString(R.string.titleInvoice));

		Bundle extras = getIntent().getExtras();
		// The caller must put both extras; getInt gives 0 if decimal_Point is absent.
		invoiceNo = extras.getString("invoice_No");
		decimalPoint = extras.getInt("decimal_Point");

		init();
		initControl();

		// The first load starts at page 0, which matches the field's initial value.
		getData(0, true);

	}

	private void init() {
		tvVenuename = (TextView) findViewById(R.id.venue_name);
		tvTotalInvoiceAmount = (TextView) findViewById(R.id.total_Invoice_Amount);
		tvTotalAmount = (TextView) findViewById(R.id.total_Amount);
		tvGSTAmount = (TextView) findViewById(R.id.GST_Amoun);
		enquireInvoiceDetailListView = (PullToRefreshListView) findViewById(R.id.enquire_invoice_detail);
	}

	private void initControl() {
		// BOTH enables pull-down from the header (refresh) and pull-up from the footer (next
		// page); the proxies below set header labels with (true, false) and footer labels with
		// (false, true).
		enquireInvoiceDetailListView.setMode(PullToRefreshBase.Mode.BOTH);
		enquireInvoiceDetailListView.getLoadingLayoutProxy(true, false)
				.setPullLabel(getString(R.string.pull_to_refresh_pull_label));
		enquireInvoiceDetailListView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel(
						getString(R.string.pull_to_refresh_refreshing_label));
		enquireInvoiceDetailListView.getLoadingLayoutProxy(true, false)
				.setReleaseLabel(
						getString(R.string.pull_to_refresh_release_label));
		enquireInvoiceDetailListView.getLoadingLayoutProxy(false, true)
				.setPullLabel(
						getString(R.string.pull_to_refresh_footer_pull_label));
		enquireInvoiceDetailListView
				.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel(
						getString(R.string.pull_to_refresh_footer_refreshing_label));
		enquireInvoiceDetailListView
				.getLoadingLayoutProxy(false, true)
				.setReleaseLabel(
						getString(R.string.pull_to_refresh_footer_label));

		detailAdapter = new EnquireInvoiceDetailAdapter(
				EquireInvoiceDetailsActivity.this, objEnquireInvoiceDetailData);
		enquireInvoiceDetailListView.setAdapter(detailAdapter);

		// 监听上拉下拉操作
		enquireInvoiceDetailListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							final PullToRefreshBase<ListView> refreshView) {
						// Waits half a second on a worker thread, then returns to the UI thread,
						// where the page field is changed and the request is issued.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(500);
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// The header shown means a pull-down, which restarts
											// at page 0; otherwise it is a pull-up, and the
											// pre-increment makes page 1 request page 2.
											if (refreshView.isHeaderShown()) {
												page = 0;
												getData(page, false);
											} else {
												if (hasNext) {
													getData(++page, false);
												} else {
													enquireInvoiceDetailListView
															.onRefreshComplete();
												}
											}
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				});
	}

	/**
	 * Only this parameter is sent to the server, while postCallback reads the page field, so
	 * callers keep the two equal.
	 */
	private void getData(int page, boolean showProgress) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("user_id", Constants.user_id);
			jsonObject.put("access_token", Constants.access_token);
			jsonObject.put("invoice_No", invoiceNo);
			jsonObject.put("decimal_Point", decimalPoint);
			jsonObject.put("page_index", page);
			// Eight rows per page; the server reports whether more exist through has_next_page.
			jsonObject.put("maximum_rows", 8);

			String invoiceDetailUrl = "http://api.example:8087/WebApi/api/GetInvoiceDetailsByNo";
			HttpUtils.doPostJson(EquireInvoiceDetailsActivity.this,
					getResources().getString(R.string.dialogLoadingTitle),
					invoiceDetailUrl, jsonObject.toString(),
					CODE_INVOICE_DETAIL, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void postCallback(int id, String result) {
		// Stops the header or footer spinner first so that it ends on every outcome, including
		// errors.
		enquireInvoiceDetailListView.onRefreshComplete();
		System.out.println("result is " + result);
		// An empty result is treated as a connection failure, handled in the else branch below.
		if (!"".equals(result)) {

			try {
				JSONObject jsonObject = new JSONObject(result);
				if (id == CODE_INVOICE_DETAIL) {

					if (jsonObject.getString("status").equalsIgnoreCase("OK")) {

						totalInvoiceAmount = jsonObject
								.getString("total_Invoice_Amount");
						totalAmount = jsonObject.getString("total_Amount");
						gstAmount = jsonObject.getString("GST_Amount");
						EquireInvoiceDetailsActivity.this
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// org.json returns the text "null" for JSON null fields,
										// so in that case the label keeps its previous text.
										if (!totalInvoiceAmount.equals("null")) {
											tvTotalInvoiceAmount
													.setText(totalInvoiceAmount);
										}
										if (!totalAmount.equals("null")) {
											tvTotalAmount.setText(totalAmount);
										}
										if (!gstAmount.equals("null")) {
											tvGSTAmount.setText(gstAmount);
										}
										tvVenuename
												.setText(Constants.venue_name);
									}
								});

						// Clearing before parsing means a pull-down refresh that returns an absent
						// or empty list shows an empty screen rather than stale rows.
						if (page == 0) {
							objEnquireInvoiceDetailData.clear();
							detailAdapter.notifyDataSetChanged();
						}
						if (!jsonObject.isNull("viewInvoiceDetailDataList")) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("viewInvoiceDetailDataList");
							if (jsonArray.length() > 0) {
								List<ObjEnquireInvoiceDetailData> tempData = new ArrayList<ObjEnquireInvoiceDetailData>();
								for (int i = 0; i < jsonArray.length(); i++) {
									ObjEnquireInvoiceDetailData enquireInvoiceDetailData = new ObjEnquireInvoiceDetailData();

									JSONObject jo = jsonArray.getJSONObject(i);
									
									enquireInvoiceDetailData.setAmountSg(jo
											.getString("amountSGD"));
									enquireInvoiceDetailData.setStaffName(jo
											.getString("staff_Name"));
									enquireInvoiceDetailData.setUenNO(jo
											.getString("UEN_NO"));
									enquireInvoiceDetailData.setWorkingDate(jo
											.getString("working_Date"));
									tempData.add(enquireInvoiceDetailData);
								}
								if (page == 0) {
									objEnquireInvoiceDetailData.clear();
								}
								objEnquireInvoiceDetailData.addAll(tempData);
								detailAdapter.notifyDataSetChanged();
								// Updated only when rows arrive; an empty or missing list leaves
								// the previous value in place.
								hasNext = jsonObject.getBoolean("has_next_page");
							} else {
								if (page == 0) {
									Toast.makeText(
											EquireInvoiceDetailsActivity.this,
											"No data",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					} else {
						// A wrong-token reply is passed to tokenWrong from BaseActivity; any other
						// message is shown as a toast.
						if (jsonObject.getString("message").equals(
								"Token is wrong!")) {
							tokenWrong(jsonObject.getString("message"));
						} else {
							MyToast.showToast(EquireInvoiceDetailsActivity.this,
									jsonObject.getString("message"));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Rolls back the failed page: if page 3 failed, page returns to 2, so the next
				// pull-up requests page 3 again.
				if (page > 0) {
					page--;
				}
				Toast.makeText(EquireInvoiceDetailsActivity.this,
						"Invalid data from server", Toast.LENGTH_LONG).show();
			}
		} else {
			if (page > 0) {
				page--;
			}
			Toast.makeText(EquireInvoiceDetailsActivity.this,
					"can ont connect Server", Toast.LENGTH_LONG).show();
		}
	}

}
