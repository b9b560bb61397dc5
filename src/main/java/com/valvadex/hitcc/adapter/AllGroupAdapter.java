/*
 * Shows each chat room in the given list as a row with its avatar and name. The avatar path is
 * turned into either a server URL or a local file URI before the image loader draws it.
 */
package com.valvadex.hitcc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hitcc.tcchr.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.valvadex.hitcc.model.ObjChatRoom;
import com.valvadex.hitcc.util.GlobalFunctions;

import java.util.ArrayList;

/** Written from its callers: the list of my group chat rooms (photo and name), as the forward target. */
public class AllGroupAdapter extends BaseAdapter {
	/**
	 * The list is held by reference, so the caller's later changes appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<ObjChatRoom> rooms;
	private LayoutInflater mInflater;

	public AllGroupAdapter(Context context, ArrayList<ObjChatRoom> rooms) {
		mInflater = LayoutInflater.from(context);
		this.rooms = rooms;
	}

	public int getCount() {
		return rooms.size();
	}

	public Object getItem(int position) {
		return rooms.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused, and only new rows are inflated. Inflating without a parent
			// drops the layout parameters of the row layout's root.
			convertView = mInflater.inflate(R.layout.activity_item_group_list, null);
		}
		ObjChatRoom room = rooms.get(position);
		String img = room.getChatRoomAvator();
		// an uploaded photo lives on the server, otherwise it is a local file
		if (img != null && !img.startsWith("/uploads")) {
			img = ImageDownloader.Scheme.FILE.wrap(img);
		} else {
			img = "http://backend.example:8087/Backend" + img;
		}
		ImageLoader.getInstance().displayImage(img, (ImageView) convertView.findViewById(R.id.avator), GlobalFunctions.options3);
		((TextView) convertView.findViewById(R.id.name)).setText(room.getChatRoomName());
		return convertView;
	}
}
