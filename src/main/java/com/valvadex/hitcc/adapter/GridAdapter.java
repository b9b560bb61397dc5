/*
 * Feeds a grid of ObjUser cells in which every position but the last shows a member's avatar and
 * name. The last position is always an add cell with a fixed icon, so the caller's list has to end
 * with an entry reserved for it; getView reads none of that entry's fields. Other members' avatars
 * come from the backend by image path. The logged-in user's own cell, matched by login id, takes
 * its picture from the session avatar in GlobalVariables instead.
 */
package com.valvadex.hitcc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvadex.hitcc.model.ObjUser;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.IsNullUtils;
import com.hitcc.tcchr.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

public class GridAdapter extends BaseAdapter {
	private List<ObjUser> list;
	private LayoutInflater inflator;
	private ViewHolder viewHolder;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public GridAdapter(Context context, List<ObjUser> list) {
		this.list = list;
		inflator = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.group_grid_item, null);
			viewHolder.imageview_item = (ImageView) convertView
					.findViewById(R.id.imageview_item);
			viewHolder.img_file = (TextView) convertView
					.findViewById(R.id.img_file);
			viewHolder.imageview_jia = (ImageView) convertView
					.findViewById(R.id.imageview_jia);
			viewHolder.imageview_rel = (RelativeLayout) convertView
					.findViewById(R.id.imageview_rel);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Positions below size minus one are member cells. For a list of 4, positions 0 to 2 show
		// members and position 3 shows the add cell.
		if (position < list.size() - 1) {
			// The logged-in user's own cell uses the session avatar instead of the item's image
			// path. If LOGIN_AVATAR is empty, the cell is cleared through the loader's empty-URI handling.
			if (GlobalVariables.LOGIN_USERNAME.equals(list.get(position)
					.getLoginId())) {
				// 头像
				if (GlobalVariables.LOGIN_AVATAR.length() >= 8
						&& GlobalVariables.LOGIN_AVATAR.subSequence(0, 8)
								.equals("/uploads")) {
					// An avatar whose first 8 characters are "/uploads" is a server path and gets
					// the backend prefix. Values shorter than 8 fail the length check before
					// subSequence runs, so subSequence cannot go out of range.
					imageLoader.displayImage("http://server.example:8087/backend"+GlobalVariables.LOGIN_AVATAR, viewHolder.imageview_item, GlobalFunctions.options1);
				} else if (!IsNullUtils.isNull(GlobalVariables.LOGIN_AVATAR)) {
					// Avatar is a local file path
					imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(GlobalVariables.LOGIN_AVATAR),
							viewHolder.imageview_item, GlobalFunctions.options1);
				} else {
					imageLoader.displayImage(null, viewHolder.imageview_item, GlobalFunctions.options1);
				}
			}else{
				// Cells for other members always load from the backend using the item's own image
				// path, whatever the session avatar is.
				imageLoader.displayImage("http://server.example:8087/backend"+list.get(position).getImgUrl(), viewHolder.imageview_item, GlobalFunctions.options1);
			}
			// The label falls back to getName when IsNullUtils reports the nickname as empty.
			if (!IsNullUtils.isNull(list.get(position).getNickName())) {
				viewHolder.img_file.setText(list.get(position).getNickName());
			}else{
				viewHolder.img_file.setText(list.get(position).getName());
			}
			// Both visibilities are set on every bind because a recycled view may last have been
			// the add cell, which has the opposite visibilities.
			viewHolder.imageview_item.setVisibility(View.VISIBLE);
			viewHolder.imageview_rel.setVisibility(View.GONE);
		} else {
			// The add cell hides the avatar image and shows the container holding the fixed icon,
			// undoing any member-cell state left on a recycled view.
			viewHolder.imageview_jia.setImageResource(R.drawable.jiahao);
			viewHolder.imageview_rel.setVisibility(View.VISIBLE);
			viewHolder.imageview_item.setVisibility(View.GONE);

		}
		return convertView;
	}

	private class ViewHolder {
		ImageView imageview_item;
		TextView img_file;
		ImageView imageview_jia;
		RelativeLayout imageview_rel;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
