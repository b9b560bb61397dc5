/*
 * Lists nearby users, each with an avatar, a nickname, a distance in meters, a gender icon, and
 * either a friend-state label or an add button. Tapping the add button sends an invite request. On
 * success getCallBack marks that row as invited in both the view and the backing ObjNearbyData; on
 * a rejected token it clears the stored login and returns to the login screen. The add button's
 * position tag, the last clicked view v and its item objNearbyData link the click to the reply.
 */
package com.valvadex.hitcc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvadex.hitcc.ActivityManager;
import com.valvadex.hitcc.LoginActivity;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.job.model.ObjNearbyData;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.XmppConnectionManager;
import com.hitcc.tcchr.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyAdapter extends BaseAdapter implements View.OnClickListener,GetCallBack{

	private List<ObjNearbyData> data = new ArrayList<ObjNearbyData>();
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The last add button clicked; getCallBack edits this view's row, so only the row of the most
	 * recent click is updated.
	 */
	private View v;
	/**
	 * Item for the last clicked add button; its status is set to invited on success, so later
	 * rebinds keep the label.
	 */
	private ObjNearbyData objNearbyData;
	private Context context;
	
	public NearbyAdapter(Context context,List<ObjNearbyData> data){
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_nearby, null);
			holder.img_avator = (ImageView) convertView.findViewById(R.id.avator);
			holder.tv_name = (TextView) convertView.findViewById(R.id.name);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.distance);
			holder.tv_added = (TextView) convertView.findViewById(R.id.added_textView);
			holder.layout_add = (LinearLayout) convertView.findViewById(R.id.add_layout);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		ObjNearbyData item = data.get(position);
		String status = item.getFriend_status();
		String gender = item.getGender();
		imageLoader.displayImage("http://hr-server.example:8087/api" + item.getAvatar_link(), holder.img_avator, GlobalFunctions.options1);
		holder.tv_name.setText(item.getNick_name());
		holder.tv_distance.setText(item.getDistance()+" "+context.getResources().getString(R.string.meters));
		// "friend" and "invited" hide the add button and show a label; any other status, null
		// included, shows the button.
		if ("friend".equals(status)) {
			holder.layout_add.setVisibility(View.GONE);
			holder.tv_added.setVisibility(View.VISIBLE);
			holder.tv_added.setText(context.getResources().getString(R.string.added));
		}else {
			if ("invited".equals(status)) {
				holder.layout_add.setVisibility(View.GONE);
				holder.tv_added.setVisibility(View.VISIBLE);
				holder.tv_added.setText(context.getResources().getString(R.string.invited));
			}else {
				holder.layout_add.setVisibility(View.VISIBLE);
				holder.tv_added.setVisibility(View.GONE);
				// The position is kept in the tag so the shared click handler can find which item
				// was tapped.
				holder.layout_add.setTag(position);
				holder.layout_add.setOnClickListener(this);
			}
		}
		// Gender arrives as the string "True" or "False"; any other value clears the icon, so a
		// recycled row loses the previous one.
		if ("True".equals(gender)) {
			holder.tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.near_man), null);
		}else if ("False".equals(gender)) {
			holder.tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.near_woman), null);
		}else {
			holder.tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null,  null, null);
		}
		return convertView;
	}
	
	@Override
	public void onClick(View view) {
		v = view;
		addFriend();
	}

	private void addFriend() {
		// getView set the tag to the row position, so it is unboxed here to look up the item.
		int position = (Integer) v.getTag();
		objNearbyData = (ObjNearbyData) getItem(position);
		// Sender id and token come from GlobalVariables; the receiver is identified by login id
		// and the receiver email is left empty.
		String addFriend_url = "http://hr-server.example:8087/api" + "/ContactManagement/invite_friend.aspx?login_id="+GlobalVariables.LOGIN_ID+
				"&access_token="+GlobalVariables.LOGIN_TOKEN+"&sender_id="+GlobalVariables.LOGIN_ID+"&receiver_id="+objNearbyData.getLogin_id()+"&receiver_email=&user_id="+
				GlobalVariables.USER_ID;
		HttpUtils.doGet(context, addFriend_url, 0, this,context.getResources().getString(R.string.loading));
		
	}

	@Override
	public void getCallBack(int callbackCode, String rspJson) {
		try {
			JSONObject jsObj= new JSONObject(rspJson);
			String status =jsObj.getString("status");
			if (status.equalsIgnoreCase("ok")) {
				// Relies on the add button being a direct child of a RelativeLayout whose fifth
				// child is the status TextView.
				RelativeLayout l = (RelativeLayout) v.getParent();
				TextView tv =(TextView) l.getChildAt(4);
				tv.setVisibility(View.VISIBLE);
				tv.setText(context.getResources().getString(R.string.invited));
				v.setVisibility(View.GONE);
				objNearbyData.setFriend_status("invited");
				MyToast.showToast(context, context.getResources().getString(R.string.invitationSended));
			}else if(status.equalsIgnoreCase("FAIL")){
				String description =jsObj.getString("description");
				
				if (description.equalsIgnoreCase("Your token is wrong!")) {
					tokenWrong(context.getResources().getString(R.string.token_error));
				}else {
					MyToast.showToast(context, description);
				}
			}
		} catch (JSONException e) {
			// Unparseable replies are only logged, and the row stays unchanged.
			e.printStackTrace();
		}
	}

	/**
	 * Signs the user out. It blanks the token, type and company password in the "identity"
	 * preferences, disconnects XMPP, and deletes the stored user and friends through DBAdapter. It
	 * then opens LoginActivity and calls ActivityManager.finishAll.
	 */
	protected void tokenWrong(String message) {

		MyToast.showToast(context, message);
		context.getSharedPreferences("identity", Context.MODE_PRIVATE).edit().putString("token", "").putString("type", "")
				.putString("company_user_pwd", "").commit();

		GlobalVariables.IS_RUNNING = false;
		GlobalVariables.LOGIN_USER_PWD = null;
		XmppConnectionManager.getInstance().disconnect();
		GlobalVariables.LOGIN_USER_PWD = "";
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		dbAdapter.deleteUser();
		dbAdapter.friendsDeleteAllByLoginId();
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
		ActivityManager.finishAll();
	}
	
	static class ViewHolder{
		ImageView img_avator;
		TextView tv_name,tv_distance,tv_added;
		LinearLayout layout_add;
	}
}
