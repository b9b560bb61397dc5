/*
 * Lists people near the device. Once coarse location permission is held, it asks the network
 * provider for a single position, sends that longitude and latitude to the server, and fills the
 * list from the JSON reply. Without permission, the permission-result callback re-enters
 * InitLocation when access is granted. The location listener is kept in a field so onDestroy can
 * unregister it.
 */
package com.valvadex.hitcc.chat;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.NearbyAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.job.model.ObjNearbyData;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearByAcivity extends BaseActivity implements GetCallBack{
	private ListView listView;
	private NearbyAdapter adapter;
	/**
	 * Shared with the adapter: the callback refills this same list in place and then notifies, so
	 * the adapter must keep this reference.
	 */
	private List<ObjNearbyData> data = new ArrayList<ObjNearbyData>();
	private int CODE_NEARBY = 1;
	private LocationListener locationListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby);
		setTitle(getResources().getString(R.string.nearby));
		listView = (ListView) findViewById(R.id.listview);
		adapter = new NearbyAdapter(context, data);
		listView.setAdapter(adapter);
		InitLocation();
	}
	
	// asks the platform for one position (once the location may be read) and looks for people near it
	private void InitLocation() {
		if (!checkPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})) {
			return; // asked: onRequestPermissionsResult comes back here
		}
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				getNearby(location.getLongitude(), location.getLatitude());
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		// requestSingleUpdate reports one position only; with a null looper, the callback runs on
		// the calling thread's looper, here the main thread.
		manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked, which matches the single permission requested; a
		// denial leaves the list empty and asks nothing further.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			InitLocation();
		}
	}
	
	private void getNearby(double longitude, double latitude) {
		String address = "http://api.example:8087/AppBackend/HappeningManagement/getNearByData.aspx?"
				+ "login_id="
				+ GlobalVariables.LOGIN_ID
				+ "&access_token="
				+ GlobalVariables.LOGIN_TOKEN
				+ "&longitude="
				+ longitude
				+ "&latitude="
				+ latitude
				+ "&user_id="
				+ GlobalVariables.USER_ID;
		HttpUtils.doGet(this, address, CODE_NEARBY, this, "");
	}
	
	 @Override
	 public void getCallBack(int code,String msg){
	        JSONObject json = null;
	        try {
	            json = new JSONObject(msg);
	            String status = json.getString("status");
	            if ("OK".equalsIgnoreCase(status)) {

	                JSONArray array = null;
	                if (code == CODE_NEARBY) {
	                    array = json.getJSONArray("nearByData");
	                    data.clear();
	                    for (int i = 0; i < array.length(); i++) {
	                    	ObjNearbyData objSquare = new ObjNearbyData();
	                        JSONObject jo = array.optJSONObject(i);
	                        Gson g = new Gson();
	                        objSquare = g.fromJson(jo.toString(), ObjNearbyData.class);
	                        data.add(objSquare);
	                    }
	                    adapter.notifyDataSetChanged();
	                }

	            } else if (status.equalsIgnoreCase("FAIL")) {
	                String message = json.getString("description");
	                if (message.equalsIgnoreCase("Your token is wrong!")) {
	                    tokenWrong(message);
	                } else {
	                    MyToast.showToast(NearByAcivity.this, message);
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	 
	 @Override
		protected void onStop() {
			super.onStop();
		}

	@Override
	protected void onDestroy() {
		// The listener exists only if InitLocation got past the permission check, so the null
		// check covers the case where permission was never granted.
		if (locationListener != null) {
			((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
		}
		super.onDestroy();
	}
}
