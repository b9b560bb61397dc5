/*
 * Builds a discover screen: a set of rows that open other activities, plus an advertisement
 * carousel above them. On each resume it requests the ad list, unless the user has dismissed ads
 * through the closeadsnews flag in the identity preferences. An OK response fills the parallel
 * ids, images and urls lists, and setViewPager then builds one ImageView and one indicator dot per
 * ad. Tapping a page reports the click, and the link-carrying callback opens AdsActivity with that
 * ad's path. The e-shop and job FAQ rows first fetch server switches, and fromStr remembers which
 * row asked. A FAIL response with the wrong-token message logs the user out through tokenWrong.
 */
package com.valvadex.hitcc.discover;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valvadex.hitcc.ActivityManager;
import com.valvadex.hitcc.AdsActivity;
import com.valvadex.hitcc.LoginActivity;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.chat.NearByAcivity;
import com.valvadex.hitcc.chat.ShakeActiviy;
import com.valvadex.hitcc.chat.WalkRankingActivity;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.http.GetCallBackWithMessageId;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.XmppConnectionManager;
import com.hitcc.tcchr.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFragment  extends Fragment implements View.OnClickListener,GetCallBackWithMessageId,GetCallBack{
	private ViewPager viewPager;
	private LinearLayout pointLayout;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ViewPageAdapter adapter;
	/**
	 * Parallel lists indexed by ad position: ids[i], images[i] and urls[i] describe the same ad,
	 * so they are always cleared and appended together in getCallBack.
	 */
	private List<String> urls = new ArrayList<String>();
	private List<String> ids = new ArrayList<String>();
	private List<String> images = new ArrayList<String>();
	/**
	 * Holds one ImageView per ad, rebuilt by setViewPager; the adapter hands these out by position
	 * instead of creating views.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	
	private RelativeLayout adsLayout;
	private RelativeLayout hideAdsImageView;
	
    protected int currrentItem;
    private GlobalSharedPreferences mPref;
    
    private View view;
    private RelativeLayout discover_scan;
    private RelativeLayout discover_shake;
    private RelativeLayout discover_game;
    private RelativeLayout discover_eshop;
    private RelativeLayout discover_happending;
    private RelativeLayout discover_nearby;
    private RelativeLayout discover_jobfaq;
    
	/**
	 * Request codes passed to HttpUtils and echoed back to the callbacks, so each response can be
	 * told apart.
	 */
	private int CODE_GET_ADS = 1;
	private int CODE_CLICK_ADS = 2;
	private int CODE_GET_SWITCH = 3;
	
	/**
	 * Records which gated row ("e_shop" or "job_faq") started the pending switch request, and is
	 * read when the response arrives; a later tap overwrites an earlier one.
	 */
	private String fromStr = "";
	
	/**
	 * Maps each switch name to its status from the last switch response; only "ON", compared
	 * ignoring case, unlocks a row.
	 */
	private Map<String,String> switchMap = new HashMap<String, String>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_news, null);
		mPref = new GlobalSharedPreferences(getActivity(), "identity");
		initView();
		
		return view;
	}
	
	@Override
	public void onResume() {
		// Ads are fetched again on every resume, so the carousel follows the server list each time
		// the screen returns; once hide_ads has been tapped, the flag stays true and no request is
		// made.
		if(!mPref.getBoolean("closeadsnews", false)){
			getAdvertisements();
		}
		super.onResume();
	}

	private void initView() {
		
		discover_happending=(RelativeLayout)view.findViewById(R.id.discover_happending);
		discover_eshop=(RelativeLayout)view.findViewById(R.id.discover_eshop);
		discover_game=(RelativeLayout)view.findViewById(R.id.discover_game);
		discover_shake=(RelativeLayout)view.findViewById(R.id.discover_shake);
		discover_scan=(RelativeLayout)view.findViewById(R.id.discover_scan);
		discover_nearby=(RelativeLayout)view.findViewById(R.id.discover_nearby);
		discover_jobfaq=(RelativeLayout)view.findViewById(R.id.discover_jobfaq);
		
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		adsLayout = (RelativeLayout) view.findViewById(R.id.ads);
		hideAdsImageView = (RelativeLayout) view.findViewById(R.id.hide_ads);
		pointLayout = (LinearLayout) view.findViewById(R.id.point);
		
		hideAdsImageView.setOnClickListener(this);
		discover_scan.setOnClickListener(this);
		discover_shake.setOnClickListener(this);
		discover_game.setOnClickListener(this);
		discover_eshop.setOnClickListener(this);
		discover_happending.setOnClickListener(this);
		discover_nearby.setOnClickListener(this);
		discover_jobfaq.setOnClickListener(this);
		view.findViewById(R.id.re_waik_ranking).setOnClickListener(this);
		
		// The walk ranking row and its divider show only for login types S or CFIN, compared
		// ignoring case; this check runs once per view creation.
		if(GlobalVariables.LOGIN_TYPE.equalsIgnoreCase("S") || GlobalVariables.LOGIN_TYPE.equalsIgnoreCase("CFIN")){
			view.findViewById(R.id.re_waik_ranking).setVisibility(View.VISIBLE);
			view.findViewById(R.id.line_re_waik_ranking).setVisibility(View.VISIBLE);
		}else {
			view.findViewById(R.id.re_waik_ranking).setVisibility(View.GONE);
			view.findViewById(R.id.line_re_waik_ranking).setVisibility(View.GONE);
		}
		
	}
	


	@Override
	public void onClick(View v) {
		Intent k = null;
		switch (v.getId()) {

		case R.id.discover_scan:
			k = new Intent(getActivity(), ComingSoonActivity.class);
			Bundle bundleScan = new Bundle();
			bundleScan.putString("flag", "discover_scan");
			k.putExtras(bundleScan);
			startActivity(k);
			break;
		case R.id.discover_shake:
			startActivity(new Intent(getActivity(), ShakeActiviy.class));
			break;
		case R.id.discover_happending:
			k = new Intent(getActivity(), HappeningActivity.class);
			Bundle bundleHappen = new Bundle();
			bundleHappen.putString("flag", "happening");
			k.putExtras(bundleHappen);
			startActivity(k);
			break;
		case R.id.discover_game:
			k = new Intent(getActivity(), ComingSoonActivity.class);
			Bundle bundleGame = new Bundle();
			bundleGame.putString("flag", "discover_game");
			k.putExtras(bundleGame);
			startActivity(k);
			break;
		case R.id.discover_eshop:
			// The e-shop and job FAQ rows don't open directly: they record their name and wait for
			// the switch answer, which is handled in getCallBack.
			fromStr = "e_shop";
			getCanUseStatus();
			break;
		case R.id.discover_nearby:
			startActivity(new Intent(getActivity(), NearByAcivity.class));
			break;
		case R.id.discover_jobfaq:
			fromStr = "job_faq";
			getCanUseStatus();
			break;
		case R.id.re_waik_ranking:
			//走路排名
			startActivity(new Intent(getActivity(), WalkRankingActivity.class));
			break;
		case R.id.hide_ads:
			// Stores the dismissal between editOpen and editClose, so onResume skips fetching ads
			// from now on, then hides the carousel at once.
			mPref.editOpen();
			mPref.putBoolean("closeadsnews", true);
			mPref.editClose();
			adsLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	private void getAdvertisements() {
		String url = "http://api.example:8087/HiTCC_Backend/MaintainAdvert/get_advertisements.aspx?" +
				"login_id="+GlobalVariables.LOGIN_USERNAME +
				"&access_token="+GlobalVariables.LOGIN_TOKEN +
				"&type=campaign"+
				"&company_code=0";
		// The response arrives in getCallBack(int, String) with CODE_GET_ADS.
		HttpUtils.doGet(getActivity(),url, CODE_GET_ADS, this,"");
	}
	
	private void clickAdvertisements(String adv_id, String adv_link) {
		String url = "http://api.example:8087/HiTCC_Backend/MaintainAdvert/click_advertisement.aspx?" +
				"login_id="+GlobalVariables.LOGIN_USERNAME +
				"&access_token="+GlobalVariables.LOGIN_TOKEN +
				"&adv_id="+adv_id;
				
		// The ad link travels with the request and comes back in the three-argument callback,
		// which opens it unless the status is FAIL.
		HttpUtils.doGet(getActivity(), url, CODE_CLICK_ADS, this,"",adv_link);
	}
	
	private void getCanUseStatus() {
		//读取开关 “job_faq,e_shop”
		String url = "http://api.example:8087/HiTCC_Backend/MaintainSwitch/get_switch.aspx?" +
				"login_id="+GlobalVariables.LOGIN_USERNAME +
				"&access_token="+GlobalVariables.LOGIN_TOKEN +
				"&switch_name=job_faq,e_shop"+
				"&user_id="+GlobalVariables.USER_ID +
				"&company_code=0";
		// Both switches are requested in one call; the response and fromStr together decide what
		// happens next.
		HttpUtils.doGet(getActivity(), url, CODE_GET_SWITCH, this,"");
	}

	
	@Override
	public void getCallBack(int requestCode, String response) {
		try {
			JSONObject json = new JSONObject(response);
			// A missing status or any parse error throws, and the catch only prints it, so the
			// screen stays as it was.
			String status = json.getString("status");

			if ("OK".equalsIgnoreCase(status)) {
				if(requestCode == CODE_GET_ADS){
					JSONArray arr = json.getJSONArray("advertisements");
					// The lists are cleared before refilling, so repeated resumes don't stack
					// duplicates; two resumes that each return 3 ads still leave 3 entries.
					ids.clear();
					images.clear();
					urls.clear();
					for(int i=0;i<arr.length();i++){
			    		JSONObject object = arr.optJSONObject(i);
			    		String adv_id = object.getString("adv_id");
			    		String adv_photo = object.getString("adv_photo");
			    		String adv_path = object.getString("adv_path");
			    		ids.add(adv_id);
			    		images.add(adv_photo);
			    		urls.add(adv_path);
					}
					// An empty array hides the carousel instead of building a pager with no pages,
					// which also keeps setAdsImage(0) from indexing an empty list.
					if(arr.length()>0){
						adsLayout.setVisibility(View.VISIBLE);
						setViewPager();
					}else{
						adsLayout.setVisibility(View.GONE);
					}
					
				}else if(requestCode == CODE_GET_SWITCH){
					JSONArray arr = json.getJSONArray("switch");
					// Cleared first, so a switch missing from this response reads as null and
					// falls into the coming soon branch.
					switchMap.clear();
					for(int i=0;i<arr.length();i++){
						JSONObject jsonObject = arr.getJSONObject(i);
						String switch_name = jsonObject.getString("switch_name");
						String switch_status = jsonObject.getString("switch_status");
						switchMap.put(switch_name, switch_status);
					}
					
					Intent k = null;
					// If fromStr matches neither name, nothing is opened.
					if("e_shop".equalsIgnoreCase(fromStr)){
						if("ON".equalsIgnoreCase(switchMap.get("e_shop"))){
							k = new Intent(getActivity(), EShopActivity.class);
							startActivity(k);
						}else{
							Toast.makeText(getActivity(), "coming soon!", Toast.LENGTH_SHORT).show();
						}
					}else if("job_faq".equalsIgnoreCase(fromStr)){
						if("ON".equalsIgnoreCase(switchMap.get("job_faq"))){
							k = new Intent(getActivity(), JobFAQActivity.class);
							startActivity(k);
						}else{
							Toast.makeText(getActivity(), "coming soon!", Toast.LENGTH_SHORT).show();
						}
					}
					
				}
			}else if(status.equalsIgnoreCase("FAIL")){
				String description = json.getString("description");
				// Only this exact message, ignoring case, logs the user out; other FAIL
				// descriptions are silently ignored.
				if(description.equalsIgnoreCase("Your token is wrong!"))
				tokenWrong(description);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public void getCallBack(int requestCode, String response, String link) {
		try {
			JSONObject json = new JSONObject(response);
			String status = json.getString("status");
			
			// Any status other than FAIL opens the ad, not only OK.
			if(status.equalsIgnoreCase("FAIL")){
				String description = json.getString("description");
				if(description.equalsIgnoreCase("Your token is wrong!"))
				tokenWrong(description);
			}else{
				Intent k = new Intent(getActivity(), AdsActivity.class);
				k.putExtra("adv_path", link);
				startActivity(k);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Pages come straight from imageViews, so getCount relies on images and imageViews having the
	 * same size, which setViewPager ensures.
	 */
	private class ViewPageAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// This works because instantiateItem returns the page view itself as its key.
			return arg0 == arg1;
		}
		
		@Override
		public Object instantiateItem(View container, final int position) {

			View view = imageViews.get(position);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// position is captured per page, so tapping the second page sends ids.get(1)
					// and urls.get(1).
					clickAdvertisements(ids.get(position),urls.get(position));
				}
			});
			((ViewPager)container).addView(view);
			return view;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

	}
	
	private void setViewPager(){
		// Old dots and image views are dropped first, so a refetch with fewer ads leaves no stale
		// pages.
		pointLayout.removeAllViews();
		imageViews.clear();
		for (int i = 0; i < images.size(); i++) {
			
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageViews.add(imageView);
			
			View view = new View(getActivity());
			view.setId(i);
	        view.setBackgroundResource(R.drawable.ads_point);
	        // A disabled dot marks the current page; only the first dot starts that way, because
	        // the pager opens at item 0.
	        if(i==0){
	        	view.setEnabled(false);
	        }else{
	        	view.setEnabled(true);
	        }
	        
	        LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        // Dot size comes from a dimension resource, while the margins are 2 raw pixels on each
	        // side.
	        pointParams.height = (int) this.getResources().getDimension(R.dimen.width_2_80);
	        pointParams.width = (int) this.getResources().getDimension(R.dimen.width_2_80);
	        pointParams.setMargins(2, 0, 2, 0);

	        pointLayout.addView(view, pointParams);
		}
		adapter = new ViewPageAdapter();
		viewPager.setAdapter(adapter);

		viewPager.setCurrentItem(0);
		// Images load lazily: page 0 loads now, and each other page loads when it is selected.
		setAdsImage(0);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Tracks the previous page so its dot can be re-enabled; it starts at 0 to match the
			// initially disabled first dot.
			int oldPosition = 0;

			@Override
			public void onPageScrollStateChanged(int state) {
				if (viewPager != null) {
					viewPager.invalidate(); 
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

				// Swaps the indicator: moving from page 0 to page 2 disables dot 2 and re-enables
				// dot 0.
				pointLayout.getChildAt(position).setEnabled(false);
				pointLayout.getChildAt(oldPosition).setEnabled(true);

				currrentItem = position;
				oldPosition = currrentItem;
				// displayImage runs on every selection, including revisits to a page already
				// shown.
				setAdsImage(position);
				if (viewPager != null) {
					viewPager.invalidate(); 
				}
			}
		});
	}
	
	private void setAdsImage(int position) {
		// Server-relative photo paths are appended to the fixed backend base address.
		imageLoader.displayImage("http://api.example:8087/HiTCC_Backend"+images.get(position), imageViews.get(position), GlobalFunctions.options4);
	}
	
	
	/**
	 * Logs the user out after the server rejects the token: clears the stored credentials,
	 * disconnects XMPP, deletes the local user and friend rows, then opens login and finishes the
	 * tracked activities.
	 */
	private void tokenWrong(String message) {
		MyToast.showToast(getActivity(),
				getResources().getString(R.string.token_error));
		SharedPreferences preferences = getActivity()
				.getSharedPreferences("identity", Context.MODE_PRIVATE);
		// commit writes synchronously, so the cleared values are stored before the login screen
		// starts.
		preferences.edit().putString("token", "").putString("type", "")
				.putString("company_user_pwd", "").commit();
		GlobalVariables.IS_RUNNING = false;
		
		GlobalVariables.LOGIN_USER_PWD=null;
		XmppConnectionManager.getInstance().disconnect();
		GlobalVariables.LOGIN_USER_PWD="";
		DBAdapter dbAdapter=new DBAdapter(getActivity());
		dbAdapter.open();
		dbAdapter.deleteUser();
		dbAdapter.friendsDeleteAllByLoginId();

		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
		ActivityManager.finishAll();

	}

}
