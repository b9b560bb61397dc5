/*
 * The job home screen: it shows module tiles chosen by login type and a swipeable advertisement
 * banner. On creation it copies the login fields from GlobalVariables into the "identity"
 * preferences, reads the username and token back from there for ad requests, and builds the views.
 * Tile click listeners are attached only for a logged-in user, and each tile opens one activity.
 * On each resume, unless the user hid the banner, it requests the ad list; the callback fills
 * three parallel lists, setViewPager turns them into pages and indicator dots, and tapping a page
 * sends a click request whose callback opens the ad. A token failure in either callback clears
 * stored credentials and local user data and returns to login.
 */
package com.valvadex.hitcc.job.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valvadex.hitcc.ActivityManager;
import com.valvadex.hitcc.AdsActivity;
import com.valvadex.hitcc.LoginActivity;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.finance.ActivityEnquireInvoice;
import com.valvadex.hitcc.finance.ActivityStatementOfAccount;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.http.GetCallBackWithMessageId;
import com.valvadex.hitcc.jms.AmendAttendanceActivity;
import com.valvadex.hitcc.jms.ConfirmJobOrderActivity;
import com.valvadex.hitcc.jms.EnquireJobOrderActivity;
import com.valvadex.hitcc.jms.GenerateAttendanceActivity;
import com.valvadex.hitcc.jms.PlaceJobOrderActivity;
import com.valvadex.hitcc.jms.ProcessJobOrderActivity;
import com.valvadex.hitcc.jms.ReviewJobOrderActivity;
import com.valvadex.hitcc.jms.SalaryDisagreementActivity;
import com.valvadex.hitcc.jms.SearchStaffActivity;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.job.wallet.ActivityPaymentNew;
import com.valvadex.hitcc.joborder.ActivityJobOrder;
import com.valvadex.hitcc.joborder.ActivityJobOrderView;
import com.valvadex.hitcc.more.QRcodeActivity;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyGridView;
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

/**
 * Implements both callback interfaces: the two-argument getCallBack receives the ad list requested
 * with the five-argument doGet, and the three-argument one receives ad-click results, carrying
 * along the ad path passed to the six-argument doGet.
 */
public class JobFragment extends Fragment implements View.OnClickListener,
		GetCallBackWithMessageId, GetCallBack {
	private View view;
	private RelativeLayout payment, notification, referred, myjob;
	private RelativeLayout rl_scan,layout_edit_order,layout_view_order;
	private LinearLayout layout_fiance,layout_opertor;
	/**
	 * Copies of the GlobalVariables login fields taken in getDate; LOGIN_TYPE decides which module
	 * group initView shows.
	 */
	private String LOGIN_USERNAME, LOGIN_TOKEN, LOGIN_USER_ID, LOGIN_TYPE,
			LOGIN_COMPANY_NAME, LOGIN_COMPANY_CODE;
	private GlobalVariables vars = new GlobalVariables();
	private GlobalSharedPreferences mPref;
	private RelativeLayout adsLayout;
	private RelativeLayout hideAdsImageView;
	private String token;
	private String loginId;// 登陆用户的id
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * ids, images and urls are parallel lists indexed by ad position. The pager count comes from
	 * images.size(), and clicks read ids and urls at the same index, so all three must be refilled
	 * together.
	 */
	private List<String> urls = new ArrayList<String>();
	private List<String> ids = new ArrayList<String>();
	private List<String> images = new ArrayList<String>();
	/**
	 * One ImageView per ad at the same index as images; rebuilt by setViewPager and used directly
	 * as the pager pages.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private LinearLayout pointLayout;// 存放小圆点的Layout
	private ViewPager viewPager;
	private RelativeLayout RL_wallet;
	private LinearLayout layout_mna, layout_rj;
	private RelativeLayout layout_invoice,layout_statemnt;
	private MyGridView mMyGridView;
	private ViewPageAdapter adapter;
	private List<Map<String, Object>> listItem;
	/**
	 * Index of the banner page currently selected, updated by the page change listener.
	 */
	protected int currrentItem;
	private RelativeLayout available_job;
	private RelativeLayout bookedjob;
	/**
	 * Request codes passed to HttpUtils.doGet and handed back as returnCode; getCallBack only acts
	 * on CODE_GET_ADS.
	 */
	private int CODE_GET_ADS = 1;
	private int CODE_CLICK_ADS = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_job_main, null);
		// getDate must run before initView, which reads LOGIN_TYPE and LOGIN_USERNAME. The token
		// and username read below are the keys getDate has just written to the same "identity"
		// preferences.
		getDate();
		// 获得登陆用户的id
		mPref = new GlobalSharedPreferences(getActivity(), "identity");
		loginId = mPref.getString("username", "");
		token = mPref.getString("token", "");
		initView();
		return view;
	}

	@Override
	public void onResume() {
		// "closeadsjob" is set when the user taps hide_ads; once it is true, later resumes skip
		// the ad request. mPref is already set because onCreateView runs before onResume.
		if (!mPref.getBoolean("closeadsjob", false)) {
			getAdvertisements();
		}
		super.onResume();
	}

	private void getDate() {
		LOGIN_USERNAME = GlobalVariables.LOGIN_USERNAME;
		LOGIN_TOKEN = GlobalVariables.LOGIN_TOKEN;
		LOGIN_USER_ID = GlobalVariables.LOGIN_USER_ID;
		LOGIN_TYPE = GlobalVariables.LOGIN_TYPE;
		LOGIN_COMPANY_NAME = GlobalVariables.LOGIN_COMPANY_NAME;
		LOGIN_COMPANY_CODE = GlobalVariables.LOGIN_COMPANY_CODE;
		GlobalSharedPreferences mGPref = new GlobalSharedPreferences(
				getActivity(), "identity");
		mGPref.editOpen();
		mGPref.putString("token", LOGIN_TOKEN);
		mGPref.putString("username", LOGIN_USERNAME);
		mGPref.putString("id", LOGIN_USER_ID);
		// The company code is stored only when both the login type and the code are non-empty;
		// Integer.valueOf throws NumberFormatException on a non-numeric code, and nothing here
		// catches it.
		if (!IsNullUtils.isNull(LOGIN_TYPE) && !IsNullUtils.isNull(LOGIN_COMPANY_CODE)) {
			mGPref.putInt("company", Integer.valueOf(LOGIN_COMPANY_CODE));
		}
		mGPref.editClose();
	}

	private void initView() {
		myjob = (RelativeLayout) view.findViewById(R.id.myjob);
		available_job = (RelativeLayout) view
				.findViewById(R.id.available_job);
		payment = (RelativeLayout) view.findViewById(R.id.payment);
		referred = (RelativeLayout) view.findViewById(R.id.referred);
		notification = (RelativeLayout) view.findViewById(R.id.notification);
		bookedjob = (RelativeLayout) view.findViewById(R.id.bookedjob);
		RL_wallet = (RelativeLayout) view.findViewById(R.id.RL_wallet);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		adsLayout = (RelativeLayout) view.findViewById(R.id.ads);
		hideAdsImageView = (RelativeLayout) view.findViewById(R.id.hide_ads);
		pointLayout = (LinearLayout) view.findViewById(R.id.point);
		mMyGridView = (MyGridView) view.findViewById(R.id.my_gridView_job);
		hideAdsImageView.setOnClickListener(this);
		RL_wallet.setOnClickListener(this);
		rl_scan = (RelativeLayout) view.findViewById(R.id.rl_scan);
		layout_mna = (LinearLayout) view.findViewById(R.id.modules_MNA);
		layout_rj = (LinearLayout) view.findViewById(R.id.modules_RJ);
		layout_fiance = (LinearLayout) view.findViewById(R.id.modules_fiance);
		layout_opertor = (LinearLayout) view.findViewById(R.id.modules_opertor);
		layout_invoice = (RelativeLayout) view.findViewById(R.id.invoice);
		layout_statemnt = (RelativeLayout) view.findViewById(R.id.statement);
		layout_view_order = (RelativeLayout) view.findViewById(R.id.view_order);
		layout_edit_order = (RelativeLayout) view.findViewById(R.id.edit_order);
		// The constants are on the left, so a null LOGIN_TYPE matches no branch and no module
		// group is shown. Matching is case-insensitive, so "cfin" also shows the finance group.
		// Only the operator types build the JMS grid.
		if("S".equalsIgnoreCase(LOGIN_TYPE)){
			// 显示 MNA和 RestrictedJob
			layout_mna.setVisibility(View.VISIBLE);
			layout_rj.setVisibility(View.VISIBLE);
		}else if("CFIN".equalsIgnoreCase(LOGIN_TYPE)){
			// 财务用户 -. 显示 Finiance
			layout_fiance.setVisibility(View.VISIBLE);
		}else if("OPS_AE".equalsIgnoreCase(LOGIN_TYPE) || "OPS_OE".equalsIgnoreCase(LOGIN_TYPE)){
			// Operator用户  -. 显示 JMS
			view.findViewById(R.id.modules_jms).setVisibility(View.VISIBLE);
			setGridView();
		}
		// Tiles stay visible without a login, but their clicks do nothing. hide_ads and RL_wallet
		// got their listeners above, regardless of login.
		if (!IsNullUtils.isNull(LOGIN_USERNAME) && !IsNullUtils.isNull(LOGIN_TYPE)) {
			bookedjob.setOnClickListener(this);
			notification.setOnClickListener(this);
			referred.setOnClickListener(this);
			rl_scan.setOnClickListener(this);
			payment.setOnClickListener(this);
			available_job.setOnClickListener(this);
			myjob.setOnClickListener(this);
			layout_invoice.setOnClickListener(this);
			layout_statemnt.setOnClickListener(this);
			layout_view_order.setOnClickListener(this);
			layout_edit_order.setOnClickListener(this);
		}
		


	}

	/**
	 * JMS模块
	 */
	private void setGridView() {
		int[] jms_title;
		// TCC_MODE 3 only swaps the place and process job order titles for their _mp strings; the
		// other seven titles are the same in both arrays.
		if (GlobalVariables.TCC_MODE==3) {
			jms_title = new int[] {
					R.string.place_job_order_mp,
					R.string.confirm_job_order,
					R.string.process_job_order_mp,
					R.string.generate_attendance_list,
					R.string.review_no_show,
					R.string.amend_attendance_list_no,
					R.string.salary_disagreement_report,
					R.string.search_staff_assignment,
					R.string.enquire_job_order };
		}else{
			jms_title = new int[] {
					R.string.place_job_order,
					R.string.confirm_job_order,
					R.string.process_job_order,
					R.string.generate_attendance_list,
					R.string.review_no_show,
					R.string.amend_attendance_list_no,
					R.string.salary_disagreement_report,
					R.string.search_staff_assignment,
					R.string.enquire_job_order };
		}
		
		// Icons line up with jms_title by index, so icon_1 goes with the first title.
		int[] jms_icon = new int[] { R.drawable.icon_1, R.drawable.icon_2,
				R.drawable.icon_3, R.drawable.icon_4, R.drawable.icon_5,
				R.drawable.icon_6, R.drawable.icon_7, R.drawable.icon_8,
				R.drawable.icon_9 };
		listItem = new ArrayList<Map<String, Object>>();
		SimpleAdapter mSimpleAdapter = null;
		String name = "name";
		String img = "image";
		String[] from = new String[] { name, img };
		// Builds grid entries for indices 0 through 7, each a map from "name" to the title text
		// and from "image" to the icon resource.
		for (int i = 0; i < 8; i++) {
			Map<String, Object> map = new HashMap<String, Object>();

			map.put(from[0], getResources().getString(jms_title[i]));
			map.put(from[1], jms_icon[i]);
			listItem.add(map);
		}
		// SimpleAdapter binds each map's "name" value to view_order_text and its "image" value to
		// view_order_img in item_job_fragment.
		mSimpleAdapter = new SimpleAdapter(getActivity(), listItem,
				R.layout.item_job_fragment, from, new int[] {
						R.id.view_order_text, R.id.view_order_img });

		mMyGridView.setAdapter(mSimpleAdapter);
		mMyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order of jms_title, so position 0 is the place job order
				// tile; SearchStaffActivity also gets isBack set to false.
				switch (position) {
				case 0:
					startActivity(new Intent(getActivity(),
							PlaceJobOrderActivity.class));
					break;
				case 1:
					startActivity(new Intent(getActivity(),
							ConfirmJobOrderActivity.class));
					break;
				case 2:
					startActivity(new Intent(getActivity(),
							ProcessJobOrderActivity.class));
					break;
				case 3:
					startActivity(new Intent(getActivity(),
							GenerateAttendanceActivity.class));
					break;
				case 4:
					startActivity(new Intent(getActivity(),
							ReviewJobOrderActivity.class));
					break;
				case 5:
					startActivity(new Intent(getActivity(),
							AmendAttendanceActivity.class));
					break;
				case 6:
					startActivity(new Intent(getActivity(),
							SalaryDisagreementActivity.class));
					break;
				case 7:
					startActivity(new Intent(getActivity(),
							SearchStaffActivity.class).putExtra("isBack", false));
					break;
				case 8:
					startActivity(new Intent(getActivity(),
							EnquireJobOrderActivity.class));
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent mIntent = null;
		// Dispatch is by view id; any id without a case, such as RL_wallet's, does nothing.
		switch (v.getId()) {
		case R.id.bookedjob:
			startActivity(new Intent(getActivity(), BookedJobSummaryListActivity.class));
			break;
		case R.id.myjob:
			startActivity(new Intent(getActivity(), ActivityJob.class));
			break;
		case R.id.hide_ads:
			// hide advertisements
			mPref.editOpen();
			mPref.putBoolean("closeadsjob", true);
			mPref.editClose();
			adsLayout.setVisibility(View.GONE);
			break;
		case R.id.payment:
			startActivity(new Intent(getActivity(), ActivityPaymentNew.class));
			break;
		case R.id.referred:
			startActivity(new Intent(getActivity(), ActivityReferred.class));
			break;
		case R.id.notification:
			startActivity(new Intent(getActivity(), ActivityNotifList.class));
			break;
		case R.id.rl_scan:
			Intent mInt = new Intent(getActivity(),QRcodeActivity.class);
			// QRcodeActivity receives its screen title in the "TITLE" extra.
			mInt.putExtra("TITLE",getActivity().getString(R.string.titleQR));
			startActivity(mInt);
			break;
		case R.id.statement:
			mIntent = new Intent(getActivity(),ActivityStatementOfAccount.class);
			startActivity(mIntent);
			break;
		case R.id.invoice:
			mIntent = new Intent(getActivity(),ActivityEnquireInvoice.class);
			startActivity(mIntent);
			break;
		case R.id.view_order:
			mIntent = new Intent(getActivity(),ActivityJobOrderView.class);
			startActivity(mIntent);
			break;
		case R.id.edit_order:
			mIntent = new Intent(getActivity(),ActivityJobOrder.class);
			startActivity(mIntent);
			break;
		case R.id.available_job:
			startActivity(new Intent(getActivity(),
					AvailableJobSummaryListActivity.class));
			break;

		}
	}

	// Get Ad
	private void getAdvertisements() {
		// The login id and token go in the query string, with type campaign and company code 0;
		// the reply reaches the two-argument getCallBack with CODE_GET_ADS.
		String url = "http://jms.example:8087"
				+ "/HiTCC_Backend/MaintainAdvert/get_advertisements.aspx?login_id="
				+ loginId + "&access_token=" + token
				+ "&type=campaign&company_code=0";

		HttpUtils.doGet(getActivity(), url, CODE_GET_ADS, this, "");
	}

	// Click Ad
	private void clickAdvertisements(String adsId, String adsUrl) {
		String url = "http://jms.example:8087"
				+ "/HiTCC_Backend/MaintainAdvert/click_advertisement.aspx?login_id="
				+ loginId + "&access_token=" + token + "&adv_id=" + adsId;
		// adsUrl is passed through doGet so the three-argument callback gets it back as url and
		// can open that ad path.
		HttpUtils.doGet(getActivity(), url, CODE_CLICK_ADS, this, "", adsUrl);
	}

	// Get Callback
	@Override
	public void getCallBack(int returnCode, String response) {
		try {
			// A parse error or missing key falls to the catch below, which only prints the stack
			// trace and leaves the banner as it was.
			JSONObject jsonObject = new JSONObject(response);
			String status = jsonObject.getString("status");
			if ("OK".equalsIgnoreCase(status)) {

				if (returnCode == CODE_GET_ADS) {
					JSONArray array = jsonObject.getJSONArray("advertisements");
					// Clearing first makes each resume replace the ad list rather than append to
					// it: 3 ads, then a reply with 2, leaves 2 in each list.
					ids.clear();
					images.clear();
					urls.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject adObject = array.optJSONObject(i);
						String adsId = adObject.getString("adv_id");
						String adsImage = adObject.getString("adv_photo");
						String adsUrl = adObject.getString("adv_path");
						ids.add(adsId);
						images.add(adsImage);
						urls.add(adsUrl);
					}
					// An empty list hides the whole banner and skips setViewPager, so the pager
					// keeps its previous pages.
					if (array.length() > 0) {
						adsLayout.setVisibility(View.VISIBLE);
						setViewPager();
					} else {
						adsLayout.setVisibility(View.GONE);
					}
				}
			} else if (status.equalsIgnoreCase("FAIL")) {
				String description = jsonObject.getString("description");
				// Only this exact description, ignoring case, logs the user out; any other FAIL is
				// ignored.
				if (description.equalsIgnoreCase("Token is wrong!")) {
					tokenWrong(description);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Click Callback
	@Override
	public void getCallBack(int returnCode, String response, String url) {
		try {
			JSONObject object = new JSONObject(response);
			// Any status other than FAIL counts as success and opens AdsActivity with the ad path
			// in "adv_path".
			if (object.getString("status").equalsIgnoreCase("FAIL")) {
				String description = object.getString("description");
				if (description.equalsIgnoreCase("Your token is wrong!")) {
					tokenWrong(description);
				}
			} else {
				Intent mIntent = new Intent(getActivity(), AdsActivity.class);
				mIntent.putExtra("adv_path", url);
				startActivity(mIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setViewPager() {
		// Dots and image views are cleared before the rebuild so a refetch does not add to the old
		// ones.
		pointLayout.removeAllViews();
		imageViews.clear();
		for (int i = 0; i < images.size(); i++) {
			ImageView image = new ImageView(getActivity());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			image.setLayoutParams(params);
			
			imageViews.add(image);
			View view = new View(getActivity());
			// Each dot's id is its page index.
			view.setId(i);
			view.setBackgroundResource(R.drawable.ads_point);
			// The disabled state marks the selected dot: dot 0 starts disabled for page 0, and the
			// page listener moves this state as pages change.
			if (i == 0) {
				view.setEnabled(false);
			} else {
				view.setEnabled(true);
			}
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Each dot is width_2_80 square, with 2 pixels of margin on the left and right.
			lParams.height = (int) getResources().getDimension(
					R.dimen.width_2_80);
			lParams.width = (int) getResources().getDimension(
					R.dimen.width_2_80);
			lParams.setMargins(2, 0, 2, 0);
			pointLayout.addView(view, lParams);
			// Every image starts loading when its page is built, and onPageSelected loads the
			// selected one again.
			setAdsImage(i);
		}
		
		adapter = new ViewPageAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Remembers the last selected page so its dot can be enabled again. Going from page 0
			// to page 2 disables dot 2, enables dot 0 and sets oldPosition to 2.
			int oldPosition = 0;

			@Override
			public void onPageSelected(int position) {
				pointLayout.getChildAt(position).setEnabled(false);
				pointLayout.getChildAt(oldPosition).setEnabled(true);
				currrentItem = position;
				oldPosition = position;
				setAdsImage(position);
				
	            if (viewPager != null) {
	                viewPager.invalidate();
	            }
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// 当滑动状态改变时调用
	            if (viewPager != null) {
	                viewPager.invalidate();
	            }
			}

		});
	}
	
	private void setAdsImage(int position){
		
		// The ad photo path is relative and is appended to the backend base address;
		// GlobalFunctions.options4 supplies the display options.
		imageLoader.displayImage("http://jms.example:8087/HiTCC_Backend"
				+ images.get(position), imageViews.get(position),
				GlobalFunctions.options4);
		
	}

	/**
	 * Pages are the ImageViews in imageViews, so the adapter creates no views of its own.
	 */
	private class ViewPageAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// A page counts as its own key object because instantiateItem returns the view itself.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = imageViews.get(position);
			// The listener is set again each time the page is instantiated; a tap sends a click
			// request with this page's id and path.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickAdvertisements(ids.get(position), urls.get(position));
				}
			});
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Detaches the page but leaves it in imageViews, so it can be added again when the
			// user swipes back.
			View view = (View) object;
			((ViewPager) container).removeView(view);
		}

		@Override
		public int getCount() {
			// The count follows images, so it changes only after notifyDataSetChanged or a new
			// adapter, as setViewPager provides.
			return images.size();
		}

	}

	/**
	 * Logs the user out. It shows a toast, blanks the stored token, type and company_user_pwd with
	 * a synchronous commit, resets the global running flag and password, disconnects XMPP, deletes
	 * the local user and friend rows, then opens login.
	 */
	private void tokenWrong(String description) {

		MyToast.showToast(getActivity(), getResources().getString(R.string.token_error));
		SharedPreferences pref = getActivity().getSharedPreferences("identity",Context.MODE_PRIVATE);
		pref.edit().putString("token", "").putString("type", "").putString("company_user_pwd", "").commit();
		GlobalVariables.IS_RUNNING = false;
		GlobalVariables.LOGIN_USER_PWD = null;
		XmppConnectionManager.getInstance().disconnect();
		GlobalVariables.LOGIN_USER_PWD = "";
		DBAdapter db = new DBAdapter(getActivity());
		db.open();
		db.deleteUser();
		db.friendsDeleteAllByLoginId();
		startActivity(new Intent(getActivity(), LoginActivity.class));
		// finishAll runs after startActivity so the login screen is already queued when every
		// other activity is closed.
		ActivityManager.finishAll();
	}

}
