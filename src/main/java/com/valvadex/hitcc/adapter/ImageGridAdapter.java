/*
 * Shows a grid of images whose relative paths come from the list given to the constructor. Each
 * one is loaded with Universal Image Loader after the fixed API base is put in front of its path.
 */
package com.valvadex.hitcc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valvadex.hitcc.util.GlobalFunctions;
import com.hitcc.tcchr.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter{
	private List<String> images = new ArrayList<String>();
	private LayoutInflater inflater;
	//利用图片加载框架来加载网络图片
	private ImageLoader imageLoader = ImageLoader.getInstance();
 
	public ImageGridAdapter(Context context,List<String> images){
		this.images = images;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new item_image_gridview view without a parent and binds the image
		// for this position into its picture view.
		View view = inflater.inflate(R.layout.item_image_gridview, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.picture);
		// GlobalFunctions.options2 supplies the display options for these grid images.
		imageLoader.displayImage("http://hr-server.example:8087/api" +images.get(position), imageView,
				GlobalFunctions.options2);
		return view;
	}
}
