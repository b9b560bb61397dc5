/*
 * Feeds a list of ObjFriend entries into an AdapterView, one horizontal_item row per friend
 * showing the nickname and an avatar. Rows are recycled through a HolderView stored as the view
 * tag. The list passed to the constructor is read directly, so changes to it show after
 * notifyDataSetChanged.
 */
package com.valvadex.hitcc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvadex.hitcc.MyApplication;
import com.valvadex.hitcc.model.ObjFriend;
import com.valvadex.hitcc.util.BitmapUtilsHelp;
import com.valvadex.hitcc.util.IsNullUtils;
import com.hitcc.tcchr.R;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HorizontalAdapter extends BaseAdapter{
	private Context mContext;
	private List<ObjFriend> mList;
	/**
	 * Display settings shared by every avatar request made in getView.
	 */
	DisplayImageOptions options = MyApplication.getDisplayOption();
	public static BitmapUtils bitmapUtils;
	
	public HorizontalAdapter(Context context, List<ObjFriend> list) {
		mContext = context;
		mList = list;
		bitmapUtils = BitmapUtilsHelp.getBitmapUtils(mContext.getApplicationContext());
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		// Only a fresh row inflates the layout and looks up its two child views; recycled rows
		// reuse the holder kept in the tag.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.horizontal_item, parent,false);
			holderView.resImageView = (ImageView) convertView.findViewById(R.id.res_image);
			holderView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		ObjFriend friend = mList.get(position);
		holderView.tv_name.setText(friend.getNickName());
		
		// The stored image path is relative, so it is appended to the fixed API base before
		// Universal Image Loader fetches it.
		if (!IsNullUtils.isNull(friend.getImgUrl())) {
			String imageUrl= "http://hr-server.example:8087/api"+friend.getImgUrl();
			ImageLoader.getInstance().displayImage(imageUrl, holderView.resImageView, options);
		}else {
			// Setting the placeholder here also clears any avatar that an earlier friend left in a
			// recycled row.
			holderView.resImageView.setImageResource(R.drawable.nophoto);
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
		
	class HolderView{
		ImageView resImageView;
		TextView tv_name;
	}

	
}
