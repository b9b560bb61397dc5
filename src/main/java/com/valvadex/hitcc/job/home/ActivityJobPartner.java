/*
 * Shows the staff partners linked to one job order in a pull-to-refresh list and lets the user
 * invite any of them. The order id is set in a static field before launch; onCreate builds the
 * views and posts a request for page 0, and postCallback parses the reply into data, which the
 * adapter renders. Pulling the header reloads page 0, and pulling the footer requests the next
 * page while the server reports one. Tapping a row opens a dialog whose Add button sends an invite
 * by GET, and getCallBack then marks that row as invited.
 */
package com.valvadex.hitcc.job.home;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.ObjPartner;
import com.valvadex.hitcc.job.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.HttpResponseStatus;
import com.hitcc.tcchr.R;
import com.makeramen.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityJobPartner extends BaseActivity implements OnClickListener,GetCallBack,InterfaceJSONPost {

	@Override
	public void onClick(View v) {
		
	}
	LinearLayout addPartner;
	GlobalSharedPreferences mPrefID;
	
	private EditText searchFriends;
	
	/**
	 * Holds the order id shared by every instance; getJobPartner sends it with each page request.
	 */
	private static String orderId;
	/**
	 * Must be called before the activity starts, because onCreate requests the first page with
	 * orderId at once.
	 */
	public static void JobPartner(String orderIds) {
		orderId = orderIds;
	}
	
	TextView addPartnerText,addPartnerImg;
	private PullToRefreshListView pullToRefreshListView;
	GlobalFunctions functions = new GlobalFunctions();
	GlobalVariables vars = new GlobalVariables();
	private List<ObjPartner> data = new ArrayList<ObjPartner>();
	private AdapterMyPartner adapterMyPartner;
	private ProgressDialog preDialog;
	/**
	 * Zero-based page index: 0 is the first page, and each footer pull adds one.
	 */
	int page;
	/**
	 * Copied from the server's p_has_next_page after each successful load; the footer pull reads
	 * it to decide whether to request another page.
	 */
	boolean hasNext = true;
	boolean hasShowDialog = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.valvadex.hitcc.MyApplication.getInstance().addActivity(this);
		setTitle(R.string.titleWorkPartner);
	
		setContentView(R.layout.com_job_partner);
		
		// initView must run first because it creates mPrefID, which getJobPartner reads for the
		// staff id and token.
		initView();
		
		page=0;
		
		getJobPartner(page);
		
		
	}
	
	/**
	 * Posts one page request of at most 8 rows; the reply comes back through postCallback with
	 * request code 0.
	 */
	private void getJobPartner(int page)
	{
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("order_details_id", orderId);
			jsonObject.put("staffId", mPrefID.getString("id", ""));
			jsonObject.put("access_token", mPrefID.getString("token", ""));
			jsonObject.put("p_page_index", page);
			jsonObject.put("p_maximum_rows", 8);
		} catch (JSONException e) {
			// A failed put is only logged, and the request is still sent with whatever fields were
			// set.
			e.printStackTrace();
		}
		HttpUtils.doPostJson(this,getString(R.string.pull_to_refresh_footer_refreshing_label), "http://api.example:8087/HiTCC_WebApi/api/GetMyPartnerData", jsonObject.toString(), 0, this);

	}
	
	/**
	 * Enter filters the list by name and hides the keyboard; other keys are ignored.
	 */
	OnKeyListener onKeyListener = new OnKeyListener()
	{

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			
			// Enter key: hide the keyboard and filter the list by name
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                
                search(searchFriends.getText().toString());
			}
			
			// Returning false leaves the key event unconsumed, so the EditText still handles it.
			return false;
		}
		
	};

	private void initView()
	{
		
		mPrefID = new GlobalSharedPreferences(this, "identity");
		
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.jobList);
		// BOTH enables the header pull (reload) and the footer pull (next page), which OnRresh
		// tells apart by isHeaderShown.
		pullToRefreshListView.setMode(Mode.BOTH);
		pullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_to_refresh_pull_label));        
		pullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
		pullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_footer_pull_label));
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_footer_refreshing_label));
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_footer_label));
		pullToRefreshListView.setOnRefreshListener(new OnRresh());
		// The adapter wraps the same data list that postCallback fills, so notifyDataSetChanged
		// alone redraws new rows.
		adapterMyPartner = new AdapterMyPartner(ActivityJobPartner.this,data);
		pullToRefreshListView.setAdapter(adapterMyPartner);
		
		searchFriends = (EditText)findViewById(R.id.searchFriends);
		searchFriends.setOnKeyListener(onKeyListener);
	}
	
	
	
	/**
	 * Handles both pull directions. The request is made on the UI thread after a 500 ms wait on a
	 * background thread.
	 */
	private class OnRresh implements OnRefreshListener<ListView> {

        public void onRefresh(final PullToRefreshBase<ListView> refreshView) {

            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(500);
                        runOnUiThread(new Runnable() {
                            public void run() {
                            	// Header pull: reset to page 0 so postCallback clears data before
                            	// adding the fresh rows.
                            	if(refreshView.isHeaderShown()){
                            		hasShowDialog = false;
                            		page=0;
                            		getJobPartner(page);
                                }else{
                                	// Footer pull: with no next page it only shows a toast and
                                	// ends the refresh animation, leaving page unchanged.
                                	if (hasNext){
                                		page++;
                                		getJobPartner(page);
                                	}else{
                                		Toast.makeText(ActivityJobPartner.this,getString(R.string.last_page), Toast.LENGTH_SHORT).show();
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
    }
	
	 /**
	  * Builds a confirmation dialog for one partner; the row views are passed through so a
	  * successful invite can update that row.
	  */
	 public void  displayDialog(final ObjPartner obj,TextView addTextView,TextView addPartnerImg,LinearLayout addPartner,Bitmap b){
		 final Dialog d = new Dialog(ActivityJobPartner.this,R.style.CustomDialogTheme);
		 d.setCancelable(true);
		 d.setContentView(R.layout.custom_dialog);
		 RoundedImageView image = (RoundedImageView)d.findViewById(R.id.dialogImage);
		 TextView name = (TextView)d.findViewById(R.id.dialogName);
		 Button add = (Button)d.findViewById(R.id.dialogBtnAdd);
		 Button cancel = (Button)d.findViewById(R.id.dialogBtnCancel);
		 if (b!=null){
			 image.setImageBitmap(b);
		 }
		 // A nickname is used unless it is null, empty or the literal text "null"; otherwise the
		 // staff name is shown.
		 if(obj.getStaffnickname()!=null && !obj.getStaffnickname().equals("null") && !obj.getStaffnickname().equals("")){
         	name.setText(obj.getStaffnickname());
         }else{
        	 name.setText(obj.getStaffname());
         }
		 // Creating the listener here copies the row views into the activity's fields, so they
		 // point at the row of the most recently opened dialog.
		 add.setOnClickListener(new ListenerInvite(obj,d,addTextView,addPartnerImg,addPartner));
		 cancel.setOnClickListener(new OnClickListener()
		 {

			@Override
			public void onClick(View v) {
				d.dismiss();
			}
			 
		 });
		 d.show();
		 
	 }
	
/**
 * Renders ObjPartner rows from alPartner, which starts as the list given to the constructor.
 */
public class AdapterMyPartner extends ArrayAdapter<ObjPartner>{

		
		List<ObjPartner> alPartner = new ArrayList<ObjPartner>();
		Context context;
		
	
		public AdapterMyPartner(Context c, List<ObjPartner> al) {
			super(c,0,0,al);
			
			alPartner = al;
			context = c;
			
			
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			
			// A new row view is inflated on every call, and the passed convertView is overwritten.
			convertView = LayoutInflater.from(context).inflate(R.layout.com_job_partner_item, null);
			
			ImageView headImg = (ImageView)convertView.findViewById(R.id.headImg);
			TextView headName = (TextView)convertView.findViewById(R.id.headName);
			TextView addPartnerText = (TextView)convertView.findViewById(R.id.addPartnerText);
			TextView addPartnerImg = (TextView)convertView.findViewById(R.id.addPartnerImg);
			LinearLayout addPartner = (LinearLayout)convertView.findViewById(R.id.addPartner);
			
			final ObjPartner objPartner = alPartner.get(position);
			// Decodes the partner's image string into a bitmap that is used both for the row and
			// for the dialog opened from it.
			Bitmap b = functions.stringtoBitmap(objPartner.getStaffimage());
			if(objPartner!=null){
				if(objPartner.getStaffnickname()!=null && !objPartner.getStaffnickname().equals("null") && !objPartner.getStaffnickname().equals("")){
	            	headName.setText(objPartner.getStaffnickname());
	            }else{
	            	headName.setText(objPartner.getStaffname());
	            }
				headImg.setImageBitmap(b);
				
			}
			addPartner.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View arg0) {
					displayDialog(objPartner,addPartnerText,addPartnerImg,addPartner,b);
				}
				
			});
			return convertView;
		}

		@Override
		public int getCount() {
			return alPartner.size();
		}
		
		@Override
	     public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// After redrawing, the adapter switches its source to the activity's full data list,
			// so a filtered adapter shows every row again on the next refresh.
			alPartner = data;
	     }

	}
	

	/**
	 * Handles page replies. Status 200 merges the rows into data and updates hasNext, 401 goes to
	 * tokenWrong, and other statuses or an empty result step page back.
	 */
	@Override
	public void postCallback(int requestCode, String result) {
		hasShowDialog  = false;
		if(!result.equals("")){
			try {
				System.out.println(result);
				JSONObject jsonObject = new JSONObject(result);
				if (HttpResponseStatus.isSuccess(jsonObject) == 200)
				{
						JSONArray jsonArray = jsonObject.getJSONArray("MyPartnerData");
						List<ObjPartner> list_obj = new ArrayList<ObjPartner>();
		    	
		    			if(jsonArray.length()>0){
							for (int i = 0; i < jsonArray.length(); i++)
							{
								ObjPartner objJob = new ObjPartner();
								JSONObject jsonobj = jsonArray.getJSONObject(i);
								objJob.setStaffnickname(jsonobj.getString("NICK_NAME"));
								objJob.setStaffname(jsonobj.getString("staffname"));
								objJob.setStaffid(jsonobj.getString("staffid"));
								objJob.setStaffimage(jsonobj.getString("staffimage"));
								list_obj.add(objJob);
							}
		    			}
							// A page-0 reply replaces the list rather than appending; an empty
							// first page also shows a no-data toast.
							if(page == 0){
				    			data.clear();
				    			if(list_obj.size()== 0){
				    				Toast.makeText(ActivityJobPartner.this,getString(R.string.no_data), Toast.LENGTH_SHORT).show();
				    			}
				    		}
						data.addAll(list_obj);
		    			pullToRefreshListView.onRefreshComplete();
		    			adapterMyPartner.notifyDataSetChanged();
		    			// Read after the rows are shown, so a missing flag throws into the catch
		    			// below even though the rows are already added.
		    			hasNext = jsonObject.getBoolean("p_has_next_page");
						
				}else if (HttpResponseStatus.isSuccess(jsonObject) == 401){
					pullToRefreshListView.onRefreshComplete();
					tokenWrong("");
				}else{
					// Undoes the footer pull's increment so the next pull asks for the same page
					// again, e.g. page 3 fails and page returns to 2.
					if (page > 0){
						page--;
					}
					pullToRefreshListView.onRefreshComplete();
					Toast.makeText(ActivityJobPartner.this,R.string.dialogErrorInvalidData, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();	
				pullToRefreshListView.onRefreshComplete();
				Toast.makeText(ActivityJobPartner.this,R.string.dialogErrorInvalidData, Toast.LENGTH_SHORT).show();
	
			}
		}else{
			// An empty result is treated as a connection failure, with the same page rollback as a
			// server error.
			if (page > 0){
				page--;
			}
			pullToRefreshListView.onRefreshComplete();
			Toast.makeText(ActivityJobPartner.this,getString(R.string.connect_fail) , Toast.LENGTH_LONG).show();
		}
		
		
		
	}
	
	/**
	 * Shows the clear button only while the watched text is non-empty.
	 */
	public class ListenerTextChanged implements TextWatcher{
		
		Button btnClear;
		
		public ListenerTextChanged(Button b){
			btnClear = b;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(s.length()<=0){
				btnClear.setVisibility(View.GONE);
			}else{
				btnClear.setVisibility(View.VISIBLE);
			}
		}
		
	}

	/**
	 * Sends an invite for one partner when the dialog's Add button is tapped; the reply goes to
	 * getCallBack.
	 */
	public class ListenerInvite implements OnClickListener {
		 ObjPartner obj;
		 Dialog d;
		 public ListenerInvite(ObjPartner obj,Dialog d,TextView addText, TextView addImage,LinearLayout addPartner) {
		        this.obj = obj;
		        this.d = d;
		        // These assignments write the activity's own fields, not fields of this listener,
		        // so getCallBack knows which row to update.
		        addPartnerText = addText;
		        addPartnerImg = addImage;
		        ActivityJobPartner.this.addPartner =addPartner;
		    }
			@Override
			public void onClick(View v) {
				// Sender and login id both come from the stored username, and the receiver is the
				// partner's staff id.
				String url1 = "http://api.example:8087/HiTCC_Backend/ContactManagement/invite_friend.aspx?sender_id="+mPrefID.getString("username", "")+"&receiver_id="+obj.getStaffid()
						+"&login_id="+mPrefID.getString("username","") +"&access_token="
						+mPrefID.getString("token","") +"&user_id="+GlobalVariables.USER_ID
						+"&receiver_email=";
				HttpUtils.doGet(ActivityJobPartner.this,getResources().getString(R.string.dialogLoadingNormal), url1, null, 0, ActivityJobPartner.this);	
			}
	    
	}

	/**
	 * Handles the invite reply. With status OK (case-insensitive) the last dialog's row is greyed,
	 * its icon hidden and made unclickable.
	 */
	@Override
	public void getCallBack(int requestCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			if(status.equalsIgnoreCase("OK")){
				addPartnerText.setTextColor(getResources().getColor(R.color.hinit));
				addPartnerImg.setVisibility(View.GONE);
				addPartner.setClickable(false);
				Toast.makeText(ActivityJobPartner.this,jsonObject.getString("description"), Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(ActivityJobPartner.this,jsonObject.getString("status"), Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(ActivityJobPartner.this,getResources().getString(R.string.add_friend_failure), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Case-insensitive substring match on staff name; an empty query matches every row, e.g. ""
	 * makes indexOf return 0.
	 */
	private void search(String name){
		List<ObjPartner> list1 = new ArrayList<ObjPartner>();
		for(ObjPartner obj:data){
			if(obj.getStaffname().toLowerCase().indexOf(name.toLowerCase())!=-1){
				list1.add(obj);
			}
		}
		if(list1.size()==0){
			Toast.makeText(ActivityJobPartner.this,getString(R.string.Not_found), Toast.LENGTH_SHORT).show();
		}
		// The filtered list goes to a new adapter, so data keeps every loaded row and later pages
		// still append to it.
		adapterMyPartner = new AdapterMyPartner(ActivityJobPartner.this,list1);
		pullToRefreshListView.setAdapter(adapterMyPartner);
	}
}
