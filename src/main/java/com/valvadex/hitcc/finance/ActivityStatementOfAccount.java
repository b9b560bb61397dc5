/*
 * Shows a venue's statement of account, page by page, after the user picks a venue and optionally
 * a from and to date. Tapping the venue field posts the venue-name request and opens the returned
 * venues in a popup. Search and pull-down ask for page 0, and pull-up asks for page + 1 while the
 * last reply said has_next_page. Every request goes through post(), which adds the credentials
 * loaded in onCreate, and every reply lands in postCallback, told apart by its request code.
 * requestedPage remembers what was asked, so a statement reply replaces the rows for page 0 and
 * appends them otherwise.
 */
package com.valvadex.hitcc.finance;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.ObjStatementAccountData;
import com.valvadex.hitcc.job.model.ObjectVenue;
import com.valvadex.hitcc.job.util.Constants;
import com.valvadex.hitcc.job.util.MyDatePickerDialog;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Finance: the statement of account of one venue (ViewStatement), optionally limited to a working
 * period, 8 rows a page. Uses the invoice search screen's layout without its payment status field.
 */
public class ActivityStatementOfAccount extends BaseActivity implements InterfaceJSONPost, View.OnClickListener {
	/**
	 * Request codes passed with each post and received back in postCallback to choose how a reply
	 * is parsed.
	 */
	private static final int CODE_VENUES = 1, CODE_STATEMENT = 2;
	private final GlobalVariables vars = new GlobalVariables();
	private final List<ObjectVenue> venues = new ArrayList<>();
	/**
	 * Backing list of the adapter: a page 0 reply replaces it, and later pages append to it.
	 */
	private final List<ObjStatementAccountData> rows = new ArrayList<>();
	private StatementAccountAdapter adapter;
	private PullToRefreshListView listView;
	private TextView tvVenue, tvFrom, tvTo;
	/**
	 * Stays empty until a venue is picked in the popup; while empty, Search only shows a toast and
	 * a pull ends at once.
	 */
	private String venueId = "";
	/**
	 * page is the last page received and requestedPage the one in flight; page takes the new value
	 * only when a statement reply succeeds.
	 */
	private int page, requestedPage;
	private boolean hasNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enquire_invoice);
		setTitle(R.string.titleStatementOfAccount);
		// The credentials go into the shared Constants so post() can add them to every body;
		// customer_type also decides isFinance in onClick.
		GlobalSharedPreferences pref = new GlobalSharedPreferences(this, "identity");
		Constants.user_id = pref.getString("id", "");
		Constants.access_token = pref.getString("token", "");
		Constants.customer_type = pref.getString("type", "");
		// The invoice search layout is reused with its search header, status row and
		// list_view_view hidden, and its header shown.
		for (int id : new int[]{R.id.search_header, R.id.statusLayout, R.id.list_view_view}) findViewById(id).setVisibility(View.GONE);
		findViewById(R.id.header).setVisibility(View.VISIBLE);
		for (int id : new int[]{R.id.venceLayout, R.id.workFromLayout, R.id.workToLayout, R.id.btn_search}) findViewById(id).setOnClickListener(this);
		tvVenue = (TextView) findViewById(R.id.venceName);
		tvFrom = (TextView) findViewById(R.id.workFromTime);
		tvTo = (TextView) findViewById(R.id.workToTime);
		listView = (PullToRefreshListView) findViewById(R.id.invoice_listview);
		// BOTH enables pull-down, which reloads page 0, and pull-up, which loads the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new StatementAccountAdapter(this, rows);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				// Every branch either starts a search, whose reply ends the refresh in
				// postCallback, or ends the refresh right away so the spinner does not stay.
				listView.post(new Runnable() {
					@Override
					public void run() {
						if (venueId.equals("")) listView.onRefreshComplete();
						else if (refreshView.isHeaderShown()) search(0);
						else if (hasNext) search(page + 1);
						else listView.onRefreshComplete();
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.venceLayout:
				// isFinance is sent as true for every customer type except "COP".
				post(vars.JSON_URL_GetVenuesName, CODE_VENUES, "isFinance", !"COP".equals(Constants.customer_type));
				break;
			case R.id.workFromLayout:
				pickDate(tvFrom);
				break;
			case R.id.workToLayout:
				pickDate(tvTo);
				break;
			case R.id.btn_search:
				String from = tvFrom.getText().toString(), to = tvTo.getText().toString();
				if (venueId.equals("")) {
					MyToast.showToast(this, getString(R.string.please_chose_venue));
				} else if (!from.equals("") && !to.equals("") && from.compareTo(to) > 0) {
					MyToast.showToast(this, getString(R.string.time_is_bigger));
				} else {
					search(0);
				}
				break;
		}
	}

	/** the date picker for one of the period fields, which hold yyyy-MM-dd */
	private void pickDate(final TextView field) {
		Calendar c = Calendar.getInstance();
		// Only a field that splits into three dash parts seeds the picker; otherwise it opens on
		// today. Calendar months are 0-based, hence -1 here and +1 in onDateSet.
		String[] d = field.getText().toString().split("-");
		if (d.length == 3) c.set(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
		new MyDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// The padding keeps the string comparison in onClick valid: a month index of 2
				// becomes "03", not "3".
				field.setText(String.format("%d-%02d-%02d", year, month + 1, day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).show();
	}

	private void search(int pageIndex) {
		requestedPage = pageIndex;
		// Empty period fields are sent as empty strings; a page holds 8 rows.
		post(vars.JSON_URL_VIEWSTATEMENT, CODE_STATEMENT, "venue_id", venueId, "workingFrom_Date", tvFrom.getText().toString(),
				"workingTo_Date", tvTo.getText().toString(), "page_index", pageIndex, "maximum_rows", 8);
	}

	/** posts user_id, access_token and the given key/value pairs */
	private void post(String url, int code, Object... pairs) {
		try {
			JSONObject body = new JSONObject().put("user_id", Constants.user_id).put("access_token", Constants.access_token);
			// pairs alternate key and value, so pairs[0] names pairs[1], pairs[2] names pairs[3],
			// and so on.
			for (int i = 0; i < pairs.length; i += 2) body.put((String) pairs[i], pairs[i + 1]);
			HttpUtils.doPostJson(this, getString(R.string.dialogLoadingTitle), url, body.toString(), code, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showVenues() {
		View layout = getLayoutInflater().inflate(R.layout.pop_item, null);
		ListView list = (ListView) layout.findViewById(R.id.pop_listview);
		list.setAdapter(new StatementVenceAdapter(this, venues));
		// The transparent background together with outside-touchable and focusable true lets a
		// touch outside the popup dismiss it.
		final PopupWindow popup = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a venue only stores it, also in the shared Constants.venue_name; the
				// statement is not reloaded until Search.
				venueId = venues.get(position).getVenue_id();
				Constants.venue_name = venues.get(position).getVenue_Name();
				tvVenue.setText(Constants.venue_name);
				popup.dismiss();
			}
		});
		popup.showAsDropDown(findViewById(R.id.venceLayout));
	}

	@Override
	public void postCallback(int code, String result) {
		// Any pull spinner is ended first, whichever request this reply belongs to and whether or
		// not it succeeds.
		listView.onRefreshComplete();
		// An empty result is taken as a failed connection.
		if ("".equals(result)) {
			Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_LONG).show();
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			// Any status other than "OK" (case ignored; a missing status counts as not OK) shows
			// the server message, except the exact text "Token is wrong!", which goes to
			// tokenWrong.
			if (!json.optString("status").equalsIgnoreCase("OK")) {
				String message = json.optString("message");
				if (message.equals("Token is wrong!")) tokenWrong(message);
				else MyToast.showToast(this, message);
			} else if (code == CODE_VENUES) {
				Constants.customer_id = json.optString("customer_id");
				venues.clear();
				JSONArray array = json.optJSONArray("venueNamesData");
				// A missing venueNamesData array gives no venues, and the popup is not opened.
				for (int i = 0; array != null && i < array.length(); i++) {
					ObjectVenue venue = new ObjectVenue();
					venue.setVenue_id(array.getJSONObject(i).getString("venue_id"));
					venue.setVenue_Name(array.getJSONObject(i).getString("venue_Name"));
					venues.add(venue);
				}
				if (venues.size() > 0) showVenues();
			} else {
				// A missing list defaults to "[]"; Gson maps each item onto
				// ObjStatementAccountData.
				List<ObjStatementAccountData> found = new Gson().fromJson(json.optString("viewStatementDataList", "[]"),
						new TypeToken<List<ObjStatementAccountData>>() {
						}.getType());
				// page moves only here, so a failed pull-up asks for the same page again next
				// time.
				page = requestedPage;
				if (page == 0) rows.clear();
				if (found != null) rows.addAll(found);
				adapter.notifyDataSetChanged();
				hasNext = json.optBoolean("has_next_page");
				// The no-data notice appears only for a fresh search, not for an empty later page.
				if (page == 0 && rows.isEmpty()) MyToast.showToast(this, getString(R.string.no_data));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
