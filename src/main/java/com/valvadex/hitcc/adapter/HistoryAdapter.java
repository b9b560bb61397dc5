/*
 * Fills a list of chat rooms. Each row shows the room name, its last update time as dd/MM/yyyy
 * HH:mm, an avatar, a dot while the room is unread, and a preview of the last message. Rows reuse
 * a cached ViewHolder, and the preview is chosen from a three-letter type prefix on the stored
 * message.
 */
package com.valvadex.hitcc.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvadex.hitcc.model.ObjChatRoom;
import com.valvadex.hitcc.util.FaceTextUtils;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalVariables;
import com.hitcc.tcchr.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {
	
	/**
	 * Three-letter prefixes that mark the kind of a stored last message, matched ignoring case;
	 * the rest of the string is the content.
	 */
	final String TYPE_TEXT = "txt";
	final String TYPE_IMG = "img";
	final String TYPE_AUDIO = "aud";
	final String TYPE_FILE = "fil";
	private Context context;
	private ArrayList<ObjChatRoom> alChatRooms;
	private LayoutInflater layoutInflater;
	private ImageLoader imageLoader;

	SimpleDateFormat sdfOutput = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	public HistoryAdapter(Context c, ArrayList<ObjChatRoom> alChatRooms) {
		super();
		this.alChatRooms = new ArrayList<ObjChatRoom>();
		this.imageLoader = ImageLoader.getInstance();
		// The adapter keeps the caller's list itself, so changes made to that list show up after
		// notifyDataSetChanged; the empty list created just before is discarded.
		this.alChatRooms = alChatRooms;
		this.context = c;
		this.layoutInflater = LayoutInflater.from(c);
	}
 
	@Override
	public int getCount() {		
		return alChatRooms.size();
	}

	@Override
	public Object getItem(int position) {	
		return alChatRooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		
		ViewHolder vh;
		if(convertView==null){
			vh= new ViewHolder();
			convertView=layoutInflater.inflate(R.layout.item_histroy_chats, null);

			vh.avator = (ImageView) convertView.findViewById(R.id.avator);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.message = (TextView) convertView.findViewById(com.makeramen.R.id.message);
			vh.time = (TextView) convertView.findViewById(com.makeramen.R.id.time);
			vh.point = (ImageView) convertView.findViewById(R.id.point);
			convertView.setTag(vh);
		}
		else{
			vh = (ViewHolder)convertView.getTag();
		}
		
		if(alChatRooms.size() > 0 )
		{
			final ObjChatRoom obj = alChatRooms.get(position);
			vh.name.setText(obj.getChatRoomName());
			vh.time.setText(sdfOutput.format(obj.getUpdateTime()));
			
			// Group rooms always load their avatar from the server with options3, while one-to-one
			// rooms use options1.
			if(obj.isGroup()){
				imageLoader.displayImage("http://backend.example:8087/Backend" + obj.getChatRoomAvator(), 
						vh.avator, GlobalFunctions.options3);
			}
			else{
				// A room whose id equals the logged-in user's own id can have an avatar that is a
				// local path.
				if(GlobalVariables.USER_ID.equals(obj.getChatRoomId()))
				{
					// an uploaded avatar lives on the server, otherwise it is a local file
					if(obj.getChatRoomAvator()!= null && obj.getChatRoomAvator().length() >= 8 && obj.getChatRoomAvator().subSequence(0, 8).equals("/uploads")){
						// The length check keeps subSequence from throwing on short strings:
						// "/uploads/a.png" loads from the server, while "/storage/a.png" is
						// wrapped as a file URI.
						imageLoader.displayImage("http://backend.example:8087/Backend" + obj.getChatRoomAvator(),
								vh.avator, GlobalFunctions.options1);
					}else{
						imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(obj.getChatRoomAvator()),
								vh.avator, GlobalFunctions.options1);
					}
					
				}else{

					imageLoader.displayImage("http://backend.example:8087/Backend" + obj.getChatRoomAvator(), 
							vh.avator, GlobalFunctions.options1);
				}
			}
			
			if(!obj.isRead()){
				vh.point.setVisibility(View.VISIBLE);
			}
			else{
				vh.point.setVisibility(View.GONE);
			}
			if(obj.getLastMessage() != null && obj.getLastMessage().length() >= 3)
			{
				// Splits off the prefix, so "txtHello" gives type "txt" and body "Hello", which
				// FaceTextUtils turns into a spannable. Image, audio and file messages show a
				// bracketed label instead of their content.
				String strMessageTypeId = obj.getLastMessage().substring(0, 3);
				String strMessage = obj.getLastMessage().substring(3);
				
				if(strMessageTypeId.equalsIgnoreCase(TYPE_TEXT)){
					SpannableString spannableString = FaceTextUtils.toSpannableString(context, strMessage);
					vh.message.setText(spannableString);
				}else if(strMessageTypeId.equalsIgnoreCase(TYPE_IMG)){
					vh.message.setText("[Image]");
				}else if(strMessageTypeId.equalsIgnoreCase(TYPE_AUDIO)){
					vh.message.setText("[Audio]");
				}else if(strMessageTypeId.equalsIgnoreCase(TYPE_FILE)){
					vh.message.setText("[File]");
				}
			}
			else{
				// A null last message, or one shorter than three characters, leaves the preview
				// empty.
				vh.message.setText("");
			}
			
		}
		return convertView;
	}
	
	
static class ViewHolder {
		
		ImageView avator;
		TextView name, time, message;
		ImageView point;
 }
 
}
