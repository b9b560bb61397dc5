/*
 * getView splits each message into its type prefix and content. It then places the row left or
 * right, picks the avatar and name, shows the sending or failure state and fills either the text
 * or the picture bubble. A tap on the bubble goes to open, which enlarges a picture, plays a voice
 * clip through the one MediaPlayer the adapter keeps, or hands a file to another app. A long
 * press, or a tap on the failure mark, goes to the caller's LongClickListener with the bubble and
 * the position. Every avatar, picture, voice and file path is resolved by uri.
 */
package com.valvadex.hitcc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.FileProvider;

import com.hitcc.tcchr.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.valvadex.hitcc.chat.EnlargeImageActivity;
import com.valvadex.hitcc.model.ObjChat;
import com.valvadex.hitcc.model.ObjUser;
import com.valvadex.hitcc.util.FaceTextUtils;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalVariables;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Written from its callers: the message bubbles of a chat room. A message is a 3-letter type plus content:
 * txt (text with face codes), img (picture: tap to enlarge), aud (voice: tap to play), fil (file: tap to open).
 * Received messages sit left with the sender's avatar (and name in a group), mine sit right. Status "0" shows
 * a spinner, "2" a failure mark; a long press (or a tap on the failure mark) opens the caller's resend/copy/forward menu.
 */
public class ChatMessageAdapter extends BaseAdapter {

	public interface LongClickListener {
		void longClick(View v, int position);
	}

	/**
	 * uri prepends this base to server paths that start with /uploads.
	 */
	private static final String SERVER = "http://chat.example:8087/Backend";
	private Context context;
	private Activity activity;
	private ArrayList<ObjChat> chats;
	/**
	 * Senders keyed by sender id; getView looks one up for each message.
	 */
	private HashMap<String, ObjUser> avatarMap;
	private boolean isGroupChat;
	private LongClickListener longClickListener;
	/**
	 * Formats the message time as day, short month name and 24-hour time in the device's default
	 * locale.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, HH:mm");
	/**
	 * The single voice player. Starting another clip releases the previous one, so at most one
	 * clip plays.
	 */
	private MediaPlayer player;

	public ChatMessageAdapter(Context context, ArrayList<ObjChat> chats, Activity activity,
			HashMap<String, ObjUser> avatarMap, boolean isGroupChat, LongClickListener longClickListener) {
		this.context = context;
		this.chats = chats;
		this.activity = activity;
		this.avatarMap = avatarMap;
		this.isGroupChat = isGroupChat;
		this.longClickListener = longClickListener;
	}

	public int getCount() {
		return chats.size();
	}

	public Object getItem(int position) {
		return chats.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/** An http URL as is, a server path under the chat server, anything else a local file. */
	private static String uri(String path) {
		if (path == null || path.startsWith("http")) return path;
		return path.startsWith("/uploads") ? SERVER + path : ImageDownloader.Scheme.FILE.wrap(path);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_message, parent, false);
		}
		final View row = convertView;
		final ObjChat chat = chats.get(position);
		boolean received = chat.getIsReceive();
		String message = chat.getMessage() == null ? "" : chat.getMessage();
		// For example, imgphoto.jpg gives type img and content photo.jpg. A null message becomes
		// empty and, like any message shorter than three characters, is treated as txt with the
		// whole message as content.
		String type = message.length() >= 3 ? message.substring(0, 3) : "txt";
		final String content = message.length() >= 3 ? message.substring(3) : message;

		TextView time = (TextView) row.findViewById(R.id.tv_chat_time);
		time.setVisibility(chat.getIsShowTime() ? View.VISIBLE : View.GONE);
		// The text is set even when the time row is hidden, so a recycled row never keeps an older
		// time.
		time.setText(sdf.format(new Date(chat.getCreateTime())));

		ObjUser user = avatarMap.get(chat.getSenderId());
		// This is the fallback for one-to-one chats. When the sender id is not in the map but the
		// map holds exactly one user, that user is taken as the other party.
		if (user == null && !isGroupChat && avatarMap.size() == 1) {
			user = avatarMap.values().iterator().next();
		}
		ImageView left = (ImageView) row.findViewById(R.id.iv_chat_avatar_left);
		ImageView right = (ImageView) row.findViewById(R.id.iv_chat_avatar_right);
		// The unused avatar is made INVISIBLE rather than GONE, so it keeps its space on that
		// side.
		left.setVisibility(received ? View.VISIBLE : View.INVISIBLE);
		right.setVisibility(received ? View.INVISIBLE : View.VISIBLE);
		// Received rows use the sender's image and own rows use the logged-in user's avatar. An
		// empty or missing path passes null to displayImage instead of a URL.
		String avatar = received ? (user == null ? null : user.getImgUrl()) : GlobalVariables.LOGIN_AVATAR;
		ImageLoader.getInstance().displayImage(avatar == null || avatar.length() == 0 ? null : uri(avatar),
				received ? left : right, GlobalFunctions.options1);

		TextView name = (TextView) row.findViewById(R.id.tv_chat_name);
		// The name shows only for received group messages with a known sender. When a user is
		// found, the nickname is used, or the name if the nickname is null or empty.
		name.setVisibility(received && isGroupChat && user != null ? View.VISIBLE : View.GONE);
		if (user != null) {
			name.setText(user.getNickName() == null || user.getNickName().length() == 0 ? user.getName() : user.getNickName());
		}
		((LinearLayout) row.findViewById(R.id.ll_chat_content)).setGravity(received ? Gravity.LEFT : Gravity.RIGHT);

		// Status 0 and 2 matter only for own messages, so received rows never show the spinner or
		// the failure mark, and any other status shows neither.
		row.findViewById(R.id.pb_chat_sending).setVisibility(!received && "0".equals(chat.getStatus()) ? View.VISIBLE : View.GONE);
		View fail = row.findViewById(R.id.iv_chat_fail);
		fail.setVisibility(!received && "2".equals(chat.getStatus()) ? View.VISIBLE : View.GONE);

		TextView text = (TextView) row.findViewById(R.id.tv_chat_message);
		ImageView picture = (ImageView) row.findViewById(R.id.iv_chat_picture);
		boolean isImage = "img".equals(type);
		text.setVisibility(isImage ? View.GONE : View.VISIBLE);
		picture.setVisibility(isImage ? View.VISIBLE : View.GONE);
		// Voice messages show only the voice icon, so their text is cleared. Every other type sets
		// the icon to 0, which matters when a row is recycled.
		text.setCompoundDrawablesWithIntrinsicBounds("aud".equals(type) ? R.drawable.voice6 : 0, 0, 0, 0);
		// Clicks go to whichever view is visible for this type.
		final View bubble = isImage ? picture : text;
		if (isImage) {
			ImageLoader.getInstance().displayImage(uri(content), picture, GlobalFunctions.options2);
		} else if ("aud".equals(type)) {
			text.setText("");
		} else if ("fil".equals(type)) {
			text.setText("[File] " + new File(content).getName());
		} else {
			text.setText(FaceTextUtils.toSpannableString(context, content));
		}
		final String kind = type;
		// The listeners are set again on every bind, so a recycled row never acts on the message
		// it showed before.
		bubble.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				open(kind, content, chat);
			}
		});
		View.OnLongClickListener longClick = new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so no click fires after it.
				longClickListener.longClick(bubble, position);
				return true;
			}
		};
		bubble.setOnLongClickListener(longClick);
		// The failure mark reaches the same menu as a long press and passes the bubble, not the
		// mark itself.
		fail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				longClickListener.longClick(bubble, position);
			}
		});
		return row;
	}

	/**
	 * Runs the tap action for the message type, and txt does nothing. Any exception, such as a bad
	 * data source or no app able to view a file, ends in a short toast.
	 */
	private void open(String type, String content, ObjChat chat) {
		try {
			if ("img".equals(type)) {
				Intent intent = new Intent(activity, EnlargeImageActivity.class);
				// A picture that is not on the server is passed with isDownLoad true and its raw
				// path. Server and http pictures get the resolved URL.
				boolean local = !content.startsWith("http") && !content.startsWith("/uploads");
				intent.putExtra("flag", "chat");
				intent.putExtra("isDownLoad", local);
				intent.putExtra("path", local ? content : uri(content));
				activity.startActivity(intent);
			} else if ("aud".equals(type)) {
				// Releases the previous player, which also stops any clip still playing, so two
				// clips never overlap.
				if (player != null) player.release();
				player = new MediaPlayer();
				String local = chat.getLocalPath();
				player.setDataSource(local != null && new File(local).exists() ? local : uri(content).replace("file://", ""));
				// Playback starts only after the asynchronous preparation finishes, which keeps
				// network clips from blocking the UI thread.
				player.setOnPreparedListener(MediaPlayer::start);
				player.setOnCompletionListener(mp -> {
					mp.release();
					// The field is cleared only if no newer clip has replaced this player, so the
					// newer player is not lost.
					if (player == mp) player = null;
				});
				player.prepareAsync();
			} else if ("fil".equals(type)) {
				String u = uri(content);
				Uri data = u.startsWith("file://") ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(content)) : Uri.parse(u);
				String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(u));
				activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(data, mime == null ? "*/*" : mime)
						.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "Cannot open this message", Toast.LENGTH_SHORT).show();
		}
	}
}
