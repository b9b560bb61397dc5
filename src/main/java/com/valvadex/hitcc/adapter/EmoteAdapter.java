/*
 * Renders each FaceText from the base list adapter as an image in an item_face_text cell. The
 * item's text is turned into a drawable resource name, which is then looked up at runtime in the
 * app's own package.
 */
package com.valvadex.hitcc.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvadex.hitcc.adapter.base.BaseArrayListAdapter;
import com.valvadex.hitcc.job.model.FaceText;
import com.valvadex.hitcc.util.FaceTextUtils;
import com.hitcc.tcchr.R;

import java.util.HashMap;
import java.util.List;

public class EmoteAdapter extends BaseArrayListAdapter {
	HashMap<String, String> map= FaceTextUtils.map;

	public EmoteAdapter(Context context, List<FaceText> mArrayList) {
		super(context, mArrayList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_face_text, null);
			holder = new ViewHolder();
			holder.mIvImage = (ImageView)convertView.findViewById(R.id.v_face_text);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		FaceText name = (FaceText)getItem(position);
		String key = name.text;
		// The default name drops the first and last characters, so text "[abc]" gives "abc", and
		// the text needs at least two characters or substring throws. A non-null entry in
		// FaceTextUtils.map for the full text replaces that name.
		String value = name.text.substring(1, name.text.length()-1);
		if (map.get(key)!=null) {
			value = map.get(key);
		}
		int reId = mContext.getResources().getIdentifier(value, "drawable", mContext.getPackageName());
		Drawable drawable = mContext.getResources().getDrawable(reId);
		holder.mIvImage.setImageDrawable(drawable);
		return convertView;
	}
	
	class ViewHolder{
		ImageView mIvImage;
	}

}
