/*
 * Lists the staff the signed-in user has referred, fetched page by page from the web API into a
 * pull-to-refresh list. initView must run before the first request, because it loads the saved
 * identity that getReferedData reads. Pulling the header reloads page 0 and replaces the list,
 * while pulling the footer asks for the next page as long as the server reports more. postCallback
 * appends each page to the shared data list. AdapterRefer draws that list and turns a NO_DATA row
 * into an empty-state message.
 */
package com.valvadex.hitcc.job.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.ObjReferred;
import com.valvadex.hitcc.job.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityReferred extends BaseActivity implements InterfaceJSONPost {
	private PullToRefreshListView pullToRefreshListView;
	private AdapterRefer adapterRefer;
	GlobalFunctions functions = new GlobalFunctions();
	GlobalVariables vars = new GlobalVariables();
	/**
	 * Zero-based index of the page last requested. A footer pull moves it forward before the
	 * request, and a failed reply moves it back.
	 */
	int page = 0;
	boolean hasShowDialog = true;
	/**
	 * Copied from p_has_next_page on each successful reply; it decides whether a footer pull
	 * fetches another page.
	 */
	boolean hasNext = true;
	/**
	 * Both postCallback and AdapterRefer use this list. It is cleared and appended to but never
	 * replaced, so the adapter keeps seeing it.
	 */
	private List<ObjReferred> data = new ArrayList<>();
	GlobalSharedPreferences mPrefID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        com.valvadex.hitcc.MyApplication.getInstance().addActivity(this);
		this.setTitle(R.string.titleRef);
		
		setContentView(R.layout.com_refer_list);
		initView();
		getReferedData(page);
		
	}

	/**
	 * Sends a JSON body with the stored staff id and token, the page index and a page size of 8
	 * rows. A JSON error while building the body is only logged, and the request is still posted.
	 * The reply comes back to postCallback.
	 */
	private void getReferedData(int Indexpage) {
		JSONObject param = new JSONObject();
		try {
			param.put("staffId", mPrefID.getString("id", ""));
			param.put("access_token",mPrefID.getString("token", ""));
			param.put("p_page_index", Indexpage);
			param.put("p_maximum_rows", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils.doPostJson(this, getString(R.string.pull_to_refresh_footer_refreshing_label),"http://api.example:8087/HiTCC_WebApi/api/GetReferredStaffData",  param.toString(), 0, this);
	}

	private void initView() {
		mPrefID = new GlobalSharedPreferences(ActivityReferred.this, "identity");
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.referList);
		adapterRefer = new AdapterRefer(this, data);
		pullToRefreshListView.setAdapter(adapterRefer);
		// BOTH enables a header pull, which reloads, and a footer pull, which fetches the next
		// page. The two label sets below are for the two ends.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_to_refresh_pull_label));
		pullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
		pullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_footer_pull_label));
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_footer_refreshing_label));
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_footer_label));
		
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				// Waits half a second on a worker thread, then returns to the UI thread, where the
				// page counter and the list are changed.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(500);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (refreshView.isHeaderShown()) {
										hasShowDialog = false;
										page = 0;
										getReferedData(page);
									} else {
										// When there is no next page no request goes out, so the
										// spinner has to be stopped here.
										if(hasNext){
											page++;
											getReferedData(page);
										}else{
											Toast.makeText(ActivityReferred.this, getString(R.string.last_page), Toast.LENGTH_SHORT).show();
											pullToRefreshListView.onRefreshComplete();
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

	@Override
	public void postCallback(int requestCode, String ret) {
		hasShowDialog = false;

		if (!ret.equals("")) {
			try {
				JSONObject reader = new JSONObject(ret);
				if (reader.getString("status").equals("OK")) {
					JSONArray arr = reader.getJSONArray("ReferredStaffData");
					List<ObjReferred> list = new Gson().fromJson(arr.toString(), new TypeToken<List<ObjReferred>>() {}.getType());
					// Page 0 replaces the list. An empty first page becomes one placeholder row
					// whose interview-date field carries the "referred" message for the adapter to
					// show.
					if(page == 0) {
						data.clear();
						if(list.size() == 0){
							ObjReferred obj = new ObjReferred();
							obj.setStaffName("NO_DATA");
							obj.setStaffNo("NO_DATA");
							obj.setInterviewDate(getString(R.string.referred));
							list.add(obj);
						}
					}
					data.addAll(list);
					pullToRefreshListView.onRefreshComplete();
					adapterRefer.notifyDataSetChanged();
					// This is read after the rows are already added, so a missing key still leaves
					// them in the list but lands in the invalid-data branch.
					hasNext = reader.getBoolean("p_has_next_page");
				} else if (reader.getString("message").equalsIgnoreCase("Token is wrong!")) {
					tokenWrong(reader.getString("message"));
				} else {
					// Undoes the footer pull's increment so the next pull asks for the same page
					// again. For example, a failed page 3 sets page back to 2, and the next pull
					// retries 3.
					if (page > 0) {
						page--;
					}
					pullToRefreshListView.onRefreshComplete();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(ActivityReferred.this,R.string.dialogErrorInvalidData, Toast.LENGTH_SHORT).show();
				pullToRefreshListView.onRefreshComplete();
			}
			
		} else {
			if (page > 0) {
				page--;
			}
			Toast.makeText(this, getString(R.string.connect_fail),
					Toast.LENGTH_LONG).show();
			pullToRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Renders the activity's data list. A row is inflated anew on every call. A staff name equal
	 * to "NO_DATA", ignoring case, switches the row to the empty-state layout.
	 */
	public class AdapterRefer extends ArrayAdapter<ObjReferred> {
		Context context;
		List<ObjReferred> alRef;

		public AdapterRefer(Context context, List<ObjReferred> list) {
			super(context, 0, 0, list);
			this.alRef = list;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(context).inflate(R.layout.com_refer_list_item, null);
			TextView content = (TextView) convertView.findViewById(R.id.textContent);
			TextView idContent = (TextView) convertView.findViewById(R.id.idContent);
			TextView dateContent = (TextView) convertView.findViewById(R.id.dateContent);
			LinearLayout lv_nodata = (LinearLayout) convertView.findViewById(R.id.lv_nodata);
			View line = convertView.findViewById(R.id.view1);
			RelativeLayout rl = (RelativeLayout)convertView.findViewById(R.id.lv_content);
			RelativeLayout rl2 = (RelativeLayout)convertView.findViewById(R.id.rv_idcon);
			TextView tv_nodata = (TextView) convertView.findViewById(R.id.tv_nodata);
			ObjReferred curRef = alRef.get(position);
			if (curRef != null && !curRef.getStaffName().equalsIgnoreCase("NO_DATA")) {
				content.setText(curRef.getStaffName());
				idContent.setText(curRef.getStaffNo());
				dateContent.setText(curRef.getInterviewDate());
				lv_nodata.setVisibility(View.GONE);
			} else {
				lv_nodata.setVisibility(View.VISIBLE);
				tv_nodata.setText(curRef.getInterviewDate());
				content.setVisibility(View.GONE);
				idContent.setVisibility(View.GONE);
				dateContent.setVisibility(View.GONE);
				rl.setVisibility(View.GONE);
				rl2.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return alRef.size();
		}

		@Override
		public void notifyDataSetChanged() {
			// Rebinds to the outer data list before redrawing. The constructor received that same
			// list, so getCount and getView reflect its current contents.
			this.alRef = data;
			super.notifyDataSetChanged();
		}
	}
}
