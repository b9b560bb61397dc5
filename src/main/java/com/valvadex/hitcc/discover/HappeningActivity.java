/*
 * Shows a scrolling feed of posts (friends' feed, the user's own, or one friend's, chosen by the
 * "flag" extra) and lets the user like, comment on, delete and add posts. Feed pages are fetched
 * by getUpdate using the mutable query state REQUEST_ID, TYPE, OFFSET and COUNT_REFRESH. Replies
 * are parsed into ObjHappeningList, which HappeningAdapter draws, and the list changes in place
 * before each notifyDataSetChanged. Row taps come back through OnClickListen, which edits the list
 * optimistically and then calls the server. New posts go through TalkActivity, whose result sets
 * notiInfo so that onResume reloads the feed.
 */
package com.valvadex.hitcc.discover;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.adapter.HappeningAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.http.PostCallBackWithMessageId;
import com.valvadex.hitcc.model.ObjComment;
import com.valvadex.hitcc.model.ObjHappening;
import com.valvadex.hitcc.model.ObjTalk;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.BitmapUtilsHelp;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.ImageUtil;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.view.XListView;
import com.hitcc.tcchr.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies are routed by request code: feed and like replies land in getCallBack, comment replies
 * in onSuccess, delete replies in postCallBack, and pull gestures in onRefresh and onLoadMore.
 */
public class HappeningActivity extends BaseActivity implements GetCallBack,HttpUtils.HttpCallBack,View.OnClickListener, XListView.IXListViewListener,PostCallBackWithMessageId {
	private XListView happening_list;
	private HappeningAdapter happeningAdapter;
	private RelativeLayout happening_left;
	private RelativeLayout happening_right;
	private TextView happening_title_text;
	private RelativeLayout happening_title;
	private PopupWindow popupWindow;	
	private WindowManager.LayoutParams lp;
	private View view;
	private RelativeLayout edit_comment_rela;
	private EditText edit_comment;
	private Button sendcomment;
	/**
	 * Set false whenever the comment bar is closed here: by an overlay touch, the back key or a
	 * sent comment.
	 */
	public static boolean isEditShow = false;
	private RoundedImageView user_image;
	private TextView username;
	private DBAdapter db;
	public static String user_nikeName;
	public static String user_name;
	private String user_imgUrl;
	
	private RelativeLayout photo_pop;
	private RelativeLayout text_pop;
	private RelativeLayout picture_pop;
	private View addHappeningPopWindow;
	public static BitmapUtils bitmapUtils;
	/**
	 * Request codes that each response handler switches on to tell its replies apart.
	 */
	private final int CODE_DELETE = 1;
	private final int CODE_UPDATE = 3;
	private final int CODE_SEND_COMMENT = 5;
	private final int CODE_LIKE = 7;
	String path = "";
	/**
	 * The adapter is built over this very instance, so the list is cleared and appended in place
	 * and never reassigned.
	 */
	private List<ObjHappening> ObjHappeningList = new ArrayList<ObjHappening>();
	/**
	 * Holds "yes" after TalkActivity reports a new post, so that onResume reloads from offset 0
	 * instead of auto refreshing; it is reset to "" afterwards.
	 */
	private String notiInfo="";
	/**
	 * Sent as the page length; each feed reply overwrites it with the number of posts returned, so
	 * a value below 20 tells onLoadMore that the last page has arrived.
	 */
	private int COUNT_REFRESH = 20;
	/**
	 * Start row of the next page: it grows by COUNT_REFRESH on load more, is set to 0 on refresh
	 * and drops by one after a delete.
	 */
	private int OFFSET = 0;
	/**
	 * TYPE and REQUEST_ID are reset from mflag before every feed request; the friends feed uses
	 * "friend" with an empty id, the other modes an empty type with a user id.
	 */
	private String TYPE = "friend";
	private String REQUEST_ID = "";
	private String mflag;
	private Bundle bundle;
	private View headView;
	public static String statusLike = "";
	/**
	 * Index into ObjHappeningList of the post whose comment bar is open; because it is static,
	 * onCreate resets it for each new screen.
	 */
	public static int itemPosition = -1;//-1 非选中状态  >-1选中
	/**
	 * Formats the current time in the device's default zone as year-month-day, a literal T, then
	 * 24-hour time, with no zone suffix.
	 */
	public static String getStringToday() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_happening);
		// A missing extras bundle or flag throws inside this block; the exception is printed and
		// the rest of the setup is skipped.
		try {
			setHeaderGone();
			// Static, so a value left by an earlier instance would otherwise survive.
			itemPosition = -1;
			lp = getWindow().getAttributes();
			bitmapUtils = BitmapUtilsHelp.getBitmapUtils(getApplicationContext());
			bitmapUtils.configMemoryCacheEnabled(true);

			ObjHappeningList.clear();
			// The list must be found before headerView attaches the header, and the header must
			// exist before initView looks up the avatar and name views inside it.
			happening_list = (XListView) findViewById(R.id.happening_list);
			happening_list.setPullLoadEnable(true);

			headerView();
			initView();
			bundle = getIntent().getExtras();
			mflag = bundle.getString("flag");
			// A flag other than these three keeps the defaults, an empty REQUEST_ID and TYPE
			// "friend", and leaves the title unset.
			if (mflag.equals("happening")) {
				REQUEST_ID = "";
				TYPE = "friend";
				happening_title_text.setText(R.string.happening);
			} else if (mflag.equals("myhappening")) {
				REQUEST_ID = GlobalVariables.LOGIN_USERNAME;
				TYPE = "";
				happening_title_text.setText(R.string.myHappening);
			} else if (mflag.equals("friendhappening")) {
				REQUEST_ID = bundle.getString("friendId");
				TYPE = "";
				happening_right.setVisibility(View.GONE);
				happening_title_text.setText(bundle.getString("friendNickName"));
			}
			// Runs after the mode is known, because friend mode takes its avatar and nickname from
			// the extras instead of the local database.
			initProfile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void headerView() {
		headView = LayoutInflater.from(HappeningActivity.this).inflate(
				R.layout.happening_headview, null);
		happening_list.addHeaderView(headView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a new post the feed is reloaded directly; otherwise the list is asked to auto
		// refresh.
		if (notiInfo.equals("yes")) {
			ObjHappeningList.clear();
			happeningAdapter.notifyDataSetChanged();
			// COUNT_REFRESH still holds the size+1 set in onActivityResult, so a single request at
			// offset 0 refetches every shown row plus the new post; with 40 rows shown the length
			// sent is 41.
			OFFSET = 0;
			if (mflag.equals("happening")) {
				REQUEST_ID = "";
				TYPE = "friend";
				getUpdate();
			} else if (mflag.equals("myhappening")) {
				REQUEST_ID = GlobalVariables.LOGIN_USERNAME;
				TYPE = "";
				getUpdate();
			} else if (mflag.equals("friendhappening")) {
				REQUEST_ID = bundle.getString("friendId");
				TYPE = "";
				getUpdate();
			}
			notiInfo = "";
		} else {
			happening_list.autoRefresh();//设置listview自动刷新
		}
	}

	/**
	 * The popup content is inflated once here and reused each time the add button opens a new
	 * PopupWindow.
	 */
	private void initView() {
		addHappeningPopWindow = getLayoutInflater().inflate(
				R.layout.happening_add_popwindow, null);
		photo_pop = (RelativeLayout) addHappeningPopWindow
				.findViewById(R.id.photo);
		picture_pop = (RelativeLayout) addHappeningPopWindow
				.findViewById(R.id.picture);
		text_pop = (RelativeLayout) addHappeningPopWindow
				.findViewById(R.id.text);

		user_image = (RoundedImageView) headView
				.findViewById(R.id.image);
		happening_left = (RelativeLayout) findViewById(R.id.happening_left);
		happening_right = (RelativeLayout) findViewById(R.id.happening_right);
		happening_title_text = (TextView) findViewById(R.id.happening_title_text);
		happening_title = (RelativeLayout) findViewById(R.id.happening_title);
		view = (View) findViewById(R.id.view);
		edit_comment_rela = (RelativeLayout) findViewById(R.id.edit_comment_rela);
		edit_comment = (EditText) findViewById(R.id.edit_comment);
		sendcomment = (Button) findViewById(R.id.sendcomment);
		username = (TextView) headView
				.findViewById(R.id.username);

		sendcomment.setOnClickListener(this);

		photo_pop.setOnClickListener(this);

		text_pop.setOnClickListener(this);

		picture_pop.setOnClickListener(this);

		happening_left.setOnClickListener(this);
		happening_right.setOnClickListener(this);
		// Image loading pauses while the list is flung but not during slow scrolling.
		happening_list.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));

		// Touching the transparent overlay closes the comment bar; returning false lets the touch
		// still reach the views beneath it.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isEditShow) {
					isEditShow = false;
					edit_comment_rela.setVisibility(View.GONE);
					GlobalFunctions.hideSoftKeyboard(HappeningActivity.this);
					happeningAdapter.notifyDataSetChanged();
				}
				return false;
			}
		});
		sethappeningAdapter();

		// Camera shots always go to this one temp file at the root of external storage, and each
		// capture overwrites it.
		ImageName = "/HappeningTemp.jpg";
		String imageFilePath = Environment.getExternalStorageDirectory().getPath()
				+ ImageName;
		mPhotoFile = new File(imageFilePath);
	}

	/**
	 * OnClickListen receives the per-row comment, like, delete, image and more-comments taps from
	 * the adapter.
	 */
	private void sethappeningAdapter() {
		happeningAdapter = new HappeningAdapter(HappeningActivity.this,
				ObjHappeningList, new OnClickListen());
		happening_list.setAdapter(happeningAdapter);
		happening_list.setXListViewListener(this);
	}

	/**
	 * The nickname and name stored here in static fields later label comments added locally in
	 * onSuccess.
	 */
	private void initProfile() {
		db = new DBAdapter(this);
		db.open();
		String friendNickName = bundle.getString("friendNickName");
		user_nikeName = db.userGet(GlobalVariables.LOGIN_USERNAME).getNickName();
		user_name = db.userGet(GlobalVariables.LOGIN_USERNAME).getName();
		if (mflag.equals("friendhappening")) {
			user_imgUrl = bundle.getString("friendAvator");
		} else {
			user_imgUrl = db.userGet(GlobalVariables.LOGIN_USERNAME)
					.getImgUrl();
		}

		username.setText(mflag.equals("friendhappening") ? friendNickName
				: user_nikeName);
		// Paths beginning with "/uploads" are relative to the server and get the backend host
		// prefixed; the length check keeps subSequence from throwing on short strings. Anything
		// else is wrapped as a file URI and loaded from local storage.
		if (user_imgUrl != null && user_imgUrl.length() >= 8
				&& user_imgUrl.subSequence(0, 8).equals("/uploads")) {
			ImageLoader.getInstance().displayImage(
					"http://api.example:8087/backend" + user_imgUrl, user_image,
					GlobalFunctions.options5);
		} else {
			ImageLoader.getInstance().displayImage(
					ImageDownloader.Scheme.FILE.wrap(user_imgUrl), user_image,
					GlobalFunctions.options5);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.happening_left:
			finish();
			GlobalFunctions.hideSoftKeyboard(HappeningActivity.this);// 隐藏软键盘
			break;
		case R.id.happening_right:
			// A new PopupWindow is built on each tap around the same inflated content view.
			popupWindow = new PopupWindow(this);
			popupWindow.setAnimationStyle(R.style.happending_popwin_anim_style);// 动画效果

			popupWindow.setContentView(addHappeningPopWindow);
			popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			popupWindow.setOutsideTouchable(true);
			// 0x000000 has alpha 0, so the background is fully transparent; it is set together
			// with outside-touchable and focusable so taps outside dismiss the popup.
			ColorDrawable cd = new ColorDrawable(0x000000);
			popupWindow.setBackgroundDrawable(cd);
			popupWindow.setFocusable(true);
			// The window is dimmed to 40% while the popup shows; the dismiss listener restores
			// full opacity 500 ms later.
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
			popupWindow.showAsDropDown(happening_title, -1, 0);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							lp.alpha = 1.0f;
							getWindow().setAttributes(lp);
						}
					}, 500);
				}
			});
			break;
		// popupWindow is set here because the photo, text and picture rows exist only inside the
		// popup opened by happening_right.
		case R.id.photo:
			popupWindow.dismiss();
			if(checkPermission(checkTakePhotoPermissions)){
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// Below Android N the camera gets a plain file URI; from N on, a MediaStore row whose
			// DATA is the temp path is inserted and its content URI is passed with read permission
			// granted.
			if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
				mUriPhoto = Uri.fromFile(mPhotoFile);
			} else {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				ContentValues contentValues = new ContentValues(1);
				contentValues.put(MediaStore.Images.Media.DATA, mPhotoFile.getAbsolutePath());
				mUriPhoto = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			}
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriPhoto);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PHOTOHRAPH);
			}else{
				MyToast.showToastLong(this,getResources().getString(R.string.warning_msg));
			}
			break;
		// Request code 101 is shared with openPost, so text and photo posts both report back
		// through the same isNoti check.
		case R.id.text:
			popupWindow.dismiss();
			Intent intent1 = new Intent(HappeningActivity.this,
					TalkActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putString("isStatu", "text");
			intent1.putExtras(bundle1);
			startActivityForResult(intent1, 101);
			break;
		case R.id.picture:
			popupWindow.dismiss();
			if(checkPermission(checkPhotoAlbumPermissions)){
			// The picked image's URI comes back in onActivityResult under PHOTOZOOM.
			Intent intent2 = new Intent(Intent.ACTION_PICK, null);
			intent2.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
			startActivityForResult(intent2, PHOTOZOOM);
			}else{
				MyToast.showToastLong(this,getResources().getString(R.string.warning_msg));
			}
			break;
		case R.id.view:
			if (isEditShow) {
				isEditShow = false;
				edit_comment_rela.setVisibility(View.GONE);
				GlobalFunctions.hideSoftKeyboard(HappeningActivity.this);
				happeningAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.sendcomment:
			// A comment is sent only when a post is selected and the text is not empty according
			// to IsNullUtils.
			if (itemPosition != -1){
				if (!IsNullUtils.isNull(edit_comment.getText().toString())) {
					updateComment();// 发送评论
				} else {
					MyToast.showToast(HappeningActivity.this, getResources().getString(R.string.content_null));
				}
			}
			break;
		}
	}

	/**
	 * Opens TalkActivity in photo mode with the image path; the key spelling "ImgaePath" is what
	 * is sent.
	 */
	private void openPost(String img_path) {
		Intent intent = new Intent(HappeningActivity.this, TalkActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("isStatu", "photo");
		bundle.putString("ImgaePath", img_path);
		intent.putExtras(bundle);
		startActivityForResult(intent, 101);
	}

	// 获取动态和刷新
	public void getUpdate() {
		// Every paging parameter comes from the fields above; the timestamp parameter is sent
		// empty. The reply is handled under CODE_UPDATE.
		HttpUtils.doGet(this,"http://api.example:8087/backend/HappeningManagement/get_posts.aspx"
				+ "?login_id="+ GlobalVariables.LOGIN_USERNAME
				+ "&access_token=" + GlobalVariables.LOGIN_TOKEN
				+ "&request_id=" + REQUEST_ID + "&offset=" + OFFSET
				+ "&timestamp=" + "&length="+ COUNT_REFRESH 
				+ "&type=" + TYPE
				+ "&user_id=" + GlobalVariables.USER_ID, CODE_UPDATE,this,null);
	}

	// 点赞
	private void updateLike(int posiiton) {
		// The action sent is the like status that onLike has already flipped, so the server
		// receives the new state, for example "like-cancel" when unliking.
		HttpUtils.doGet(this,"http://api.example:8087/backend/HappeningManagement/update_post_action.aspx"
				+ "?login_id=" + GlobalVariables.LOGIN_USERNAME
				+ "&access_token="+ GlobalVariables.LOGIN_TOKEN
				+ "&share_post_id="+ ObjHappeningList.get(posiiton).getPost().getShare_post_id()
				+ "&action="+ ObjHappeningList.get(posiiton).getLike_status()
				+ "&user_id=" + GlobalVariables.USER_ID, CODE_LIKE,this,getResources().getString(R.string.loading));
	}

	// 删除
	private void delete(int posiiton) {
		// For a delete, the post JSON carries only the login and post id; content and photo path
		// are blank.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("login_id", GlobalVariables.LOGIN_USERNAME);
			jsonObject.put("post_content", "");
			jsonObject.put("share_post_id", ObjHappeningList.get(posiiton)
					.getPost().getShare_post_id());
			jsonObject.put("post_photo_path", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("post", jsonObject.toString());
		paramsMap.put("access_token", GlobalVariables.LOGIN_TOKEN);
		paramsMap.put("login_id", GlobalVariables.LOGIN_USERNAME);
		paramsMap.put("user_id", GlobalVariables.USER_ID);
		paramsMap.put("action", "delete");
		// The row position travels as the message id string and comes back to postCallBack, which
		// uses it to find the row to remove.
		HttpUtils.doPost(HappeningActivity.this,getResources().getString(R.string.loading),"http://api.example:8087/backend/HappeningManagement/update_post.aspx",
				paramsMap,null,CODE_DELETE,HappeningActivity.this,posiiton+"");
	}

	/**
	 * The text is read again in onSuccess to build the local comment, so the edit box must not be
	 * cleared between sending and the reply.
	 */
	private void updateComment() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("comment_text", edit_comment.getText().toString());
			jsonObject.put("login_id", GlobalVariables.LOGIN_USERNAME);
			jsonObject.put("share_post_id", ObjHappeningList.get(itemPosition)
					.getPost().getShare_post_id());
			jsonObject.put("created_at","");
			jsonObject.put("comment_id","");
			jsonObject.put("action","");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("comment", jsonObject.toString());
		paramsMap.put("access_token", GlobalVariables.LOGIN_TOKEN);
		paramsMap.put("user_id", GlobalVariables.USER_ID);
		paramsMap.put("login_id", GlobalVariables.LOGIN_USERNAME);
		HttpUtils.doPost(HappeningActivity.this,getResources().getString(R.string.loading),
				"http://api.example:8087/backend/HappeningManagement/share_post_comment.aspx",
				paramsMap,CODE_SEND_COMMENT,HappeningActivity.this);
	}

	private class OnClickListen implements HappeningAdapter.OnClickListener {
		@Override
		public void onComment(final int position) {
			// Tapping the same row's comment button again clears the adapter selection to -1, yet
			// the bar below still opens and itemPosition is still set.
			if (happeningAdapter.getSelectPosition() == position){
				happeningAdapter.setSelectPosition(-1);
			}else{
				happeningAdapter.setSelectPosition(position);
			}
			happeningAdapter.notifyDataSetChanged();
			view.setVisibility(View.VISIBLE);
			itemPosition = position;
			edit_comment.setText("");
			edit_comment_rela.setVisibility(View.VISIBLE);
			edit_comment.setFocusable(true);
			edit_comment.setFocusableInTouchMode(true);
			edit_comment.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0,InputMethodManager.SHOW_FORCED);
			// A background thread waits 500 ms and then sends message 0, so mHandler requests
			// focus on the edit box again from the main thread.
			new Thread() {
				public void run() {
					try {
						sleep(500);
						mHandler.sendEmptyMessageDelayed(0, 0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}

		@Override
		public void onLike(int position) {
			// When the status is null the row is left unchanged, but updateLike still runs with a
			// null action.
			if(ObjHappeningList.get(position).getLike_status() != null){
				// For example, a status of "like" with a count of "5" becomes "like-cancel" with
				// "4"; any other status becomes "like" and the count goes up by one.
				if (ObjHappeningList.get(position).getLike_status().equalsIgnoreCase("like")) {
					ObjHappeningList.get(position).setLike_status("like-cancel");
					// The post is replaced by a new ObjTalk copied field by field with the
					// adjusted count; the count string must parse as an integer.
					objtalk = new ObjTalk();
					objtalk.setPost_comment_count(ObjHappeningList.get(position).getPost().getPost_comment_count());
					objtalk.setPost_content(ObjHappeningList.get(position).getPost().getPost_content());
					objtalk.setPost_created_by(ObjHappeningList.get(position).getPost().getPost_created_by());
					objtalk.setPost_created_date(ObjHappeningList.get(position).getPost().getPost_created_date());
					objtalk.setPost_like_count(Integer.valueOf(ObjHappeningList.get(position).getPost().getPost_like_count()) - 1 + "");
					objtalk.setPost_updated_date(ObjHappeningList.get(position).getPost().getPost_updated_date());
					objtalk.setShare_post_id(ObjHappeningList.get(position).getPost().getShare_post_id());
					ObjHappeningList.get(position).setPost(objtalk);
				} else {
					ObjHappeningList.get(position).setLike_status("like");
					objtalk = new ObjTalk();
					objtalk.setPost_comment_count(ObjHappeningList.get(position).getPost().getPost_comment_count());
					objtalk.setPost_content(ObjHappeningList.get(position).getPost().getPost_content());
					objtalk.setPost_created_by(ObjHappeningList.get(position).getPost().getPost_created_by());
					objtalk.setPost_created_date(ObjHappeningList.get(position).getPost().getPost_created_date());
					objtalk.setPost_like_count(Integer.valueOf(ObjHappeningList.get(position).getPost().getPost_like_count()) + 1 + "");
					objtalk.setPost_updated_date(ObjHappeningList.get(position).getPost().getPost_updated_date());
					objtalk.setShare_post_id(ObjHappeningList.get(position).getPost().getShare_post_id());
					ObjHappeningList.get(position).setPost(objtalk);
				}
			}
			updateLike(position);
		}

		@Override
		public void onDelete(final int position) {
			// The delete is sent only from the confirm button; cancel just closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(HappeningActivity.this);
			builder.setMessage(getResources().getString(R.string.is_sure_delete));
			builder.setPositiveButton(getResources().getString(R.string.confirm),new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							delete(position);
							arg0.dismiss();
						}
					});
			builder.setNegativeButton(getResources().getString(R.string.cancel),new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});
			builder.create().show();
		}

		@Override
		public void onImgView(int position) {
			Intent intent = new Intent(HappeningActivity.this,ImgViewActivity.class);
			Bundle bundle = new Bundle();
			// The stored photo path is relative to the server, so the backend host is prefixed.
			bundle.putString("PHONE_PATH","http://api.example:8087/backend"+ ObjHappeningList.get(position).getPost_photo_path());
			intent.putExtras(bundle);
			startActivity(intent);
		}

		@Override
		public void onMoreComment(int position) {
			Intent intent = new Intent(HappeningActivity.this,MoreCommentActivity.class);
			// The post's parsed comment list is passed whole as an extra.
			intent.putExtra("comments", ObjHappeningList.get(position).getCommnets());
			startActivity(intent);
		}
	}

	@Override
	public void getCallBack(int responseType, String response) {
		System.out.println("result is " + response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			String responseStatus = jsonObject.getString("status");
			// Only "OK" and "FAIL" are handled; a FAIL whose description is the wrong-token
			// message goes to tokenWrong, and other failures are ignored. Parse errors are printed
			// and swallowed at the end.
			if (responseStatus.equalsIgnoreCase("OK")) {
				switch (responseType) {
				case CODE_LIKE:
					// The reply's description is kept in the static statusLike before the rows are
					// redrawn.
					statusLike = jsonObject.getString("description");
					happeningAdapter.notifyDataSetChanged();
					break;
				case CODE_UPDATE:
					SimpleDateFormat sdf = new SimpleDateFormat(
							"dd/MM/yyyy'T'HH:mm:ss");
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					// Parsed posts are appended after the existing rows; a refresh has already
					// emptied the list before requesting.
					JSONArray jsonArray = jsonObject.getJSONArray("posts");
					// A full page of 20 leaves load more enabled; a page of 7 makes the next
					// onLoadMore show the no-more-data toast.
					COUNT_REFRESH = jsonArray.length();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);

						objhappening = new ObjHappening();
						// Each field is set only when its key exists and is not JSON null;
						// otherwise the model keeps its default.
						if (!jsonObject2.isNull("nick_name"))
							objhappening.setNick_name(jsonObject2
									.getString("nick_name"));
						if (!jsonObject2.isNull("post_like_nick_name"))
							objhappening.setPost_like_nick_name(jsonObject2
									.getString("post_like_nick_name"));
						if (!jsonObject2.isNull("name"))
							objhappening.setName(jsonObject2.getString("name"));
						// replaceNull turns an empty avatar link or the literal text "null" into
						// "".
						if (!jsonObject2.isNull("avatar_link"))
							objhappening.setAvatar_link(replaceNull(jsonObject2
									.getString("avatar_link")));
						if (!jsonObject2.isNull("like_status"))
							objhappening.setLike_status(jsonObject2
									.getString("like_status"));
						if (!jsonObject2.isNull("post")) {
							JSONObject jsonObject3 = jsonObject2
									.getJSONObject("post");
							objtalk = new ObjTalk();
							if (!jsonObject3.isNull("share_post_id"))
								objtalk.setShare_post_id(jsonObject3
										.getString("share_post_id"));
							if (!jsonObject3.isNull("post_content"))
								objtalk.setPost_content(jsonObject3
										.getString("post_content"));
							if (!jsonObject3.isNull("post_like_count"))
								objtalk.setPost_like_count(jsonObject3
										.getString("post_like_count"));
							if (!jsonObject3.isNull("post_comment_count"))
								objtalk.setPost_comment_count(jsonObject3
										.getString("post_comment_count"));
							if (!jsonObject3.isNull("post_created_by"))
								objtalk.setPost_created_by(jsonObject3
										.getString("post_created_by"));
							if (!jsonObject3.isNull("post_created_date"))
								objtalk.setPost_created_date(jsonObject3
										.getString("post_created_date"));
							if (!jsonObject3.isNull("post_updated_date"))
								objtalk.setPost_updated_date(jsonObject3
										.getString("post_updated_date"));
							objhappening.setPost(objtalk);
						}
						if (!jsonObject2.isNull("comment"))
							objhappening.setCommnet(jsonObject2
									.getString("comment"));
						// A comment list is built only when the "comments" key is present; each
						// entry copies its fields with the same present-and-not-null check.
						if (!jsonObject2.isNull("comments")) {
							JSONArray jsonArray2 = jsonObject2
									.getJSONArray("comments");
							ObjCommentList = new ArrayList<ObjComment>();
							for (int j = 0; j < jsonArray2.length(); j++) {
								JSONObject jsonObject4 = jsonArray2
										.getJSONObject(j);
								objcomment = new ObjComment();
								if (!jsonObject4.isNull("comment_id"))
									objcomment.setComment_id(jsonObject4
											.getString("comment_id"));
								if (!jsonObject4.isNull("share_post_id"))
									objcomment.setShare_post_id(jsonObject4
											.getString("share_post_id"));
								if (!jsonObject4.isNull("commented_by"))
									objcomment.setCommented_by(jsonObject4
											.getString("commented_by"));
								if (!jsonObject4.isNull("comment_text"))
									objcomment.setComment_text(jsonObject4
											.getString("comment_text"));
								if (!jsonObject4.isNull("comment_like_count"))
									objcomment.setComment_like_count(jsonObject4
											.getString("comment_like_count"));
								if (!jsonObject4.isNull("created_at"))
									objcomment.setCreated_at(jsonObject4
											.getString("created_at"));
								if (!jsonObject4.isNull("comment_user_display_name"))
									objcomment.setComment_user_display_name(jsonObject4
											.getString("comment_user_display_name"));
								if (!jsonObject4.isNull("comment_user_nick_name"))
									objcomment.setComment_user_nick_name(jsonObject4
											.getString("comment_user_nick_name"));
								ObjCommentList.add(objcomment);
							}
							objhappening.setCommnets(ObjCommentList);
						}
						// Only the first image's path is kept; any further images are ignored.
						if (!jsonObject2.isNull("images")) {
							JSONArray jsonArray3 = jsonObject2
									.getJSONArray("images");
							if (jsonArray3.length() > 0) {
								JSONObject jsonObject5 = jsonArray3
										.getJSONObject(0);
								if (!jsonObject5.isNull("post_photo_path"))
									objhappening.setPost_photo_path(jsonObject5
											.getString("post_photo_path"));
							}
						}

						ObjHappeningList.add(objhappening);
					}
					happeningAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			} else if (responseStatus.equalsIgnoreCase("FAIL")) {
				String responseDescription = jsonObject
						.getString("description");
				if (responseDescription
						.equalsIgnoreCase("Your token is wrong!")) {
					tokenWrong(responseDescription);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void postCallBack(int resType, String response, String messageID) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String responseStatus = jsonObject.getString("status");
			if (responseStatus.equalsIgnoreCase("OK")) {
				if (resType == CODE_DELETE) {
					// messageID is parsed back to the index the row had when the delete was sent,
					// and the object at that index is removed.
					ObjHappeningList.remove(ObjHappeningList.get(Integer
							.valueOf(messageID)));
					OFFSET--; // the later pages moved up one on the server

					// The redraw is posted to the list's message queue rather than run directly.
					happening_list.post(new Runnable() {
						@Override
						public void run() {
							happeningAdapter.notifyDataSetChanged();
						}
					});
				}
			} else if (responseStatus.equalsIgnoreCase("FAIL")) {
				String responseDescription = jsonObject
						.getString("description");
				if (responseDescription
						.equalsIgnoreCase("Your token is wrong!")) {
					tokenWrong(responseDescription);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * An empty string or any casing of "null" becomes ""; other values pass through unchanged.
	 */
	public String replaceNull(String str) {
		if (str.isEmpty() || str.equalsIgnoreCase("null")) {
			str = "";
		}
		return str;
	}

	/**
	 * NONE is compared with resultCode, while PHOTOZOOM and PHOTOHRAPH are the request codes for
	 * the gallery and the camera.
	 */
	public static final int NONE = 0;
	public static final int PHOTOZOOM = 2;
	public static final int PHOTOHRAPH = 3;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private String ImageName;
	private Uri mUriPhoto;
	private File mPhotoFile;
	final int CODE_CHOOSER = 100;
	/**
	 * Folder for the scaled copies of images picked from the gallery; onActivityResult creates it
	 * if it is missing.
	 */
	private static final String filePath = Environment
			.getExternalStorageDirectory().getPath().toString()
			+ "/HiTcc/Image";
	/**
	 * Scratch references reused by parsing and by the click handlers; every use assigns a new
	 * object first.
	 */
	ObjHappening objhappening;
	ObjTalk objtalk;
	ObjComment objcomment;
	ArrayList<ObjComment> ObjCommentList;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// This applies only while the input method is active. Back with the comment bar open
		// closes it and consumes the key; otherwise the activity finishes and the event still goes
		// to super.
		if (inputManager.isActive() && event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isEditShow) {
				edit_comment_rela.setVisibility(View.GONE);
				isEditShow = false;
				happeningAdapter.notifyDataSetChanged();
				return true;
			} else {
				finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handled for any resultCode. When extras exist they must hold "isNoti", otherwise equals
		// is called on null.
		if (requestCode == 101) {
			Bundle bundle = data != null ? data.getExtras() : null;
			if (bundle != null) {
				if (bundle.getString("isNoti").equals("yes")) {
					notiInfo = "yes";
					COUNT_REFRESH = ObjHappeningList.size()+1; // all that is shown, and the new post
				} else {
					notiInfo = "";
				}
			}
		}
		// RESULT_OK (-1) gets through; 0 (cancelled) and 1 are skipped.
		if (resultCode != NONE && resultCode != 1) {
			if (requestCode == PHOTOHRAPH) {
				Bitmap smallBitmap = null;
				// If the camera returned a "data" thumbnail, it is compressed over the temp file.
				// openPost runs with the temp path even when data is null, relying on the file the
				// camera wrote through EXTRA_OUTPUT.
				if (data != null) {
					smallBitmap = (Bitmap) data.getParcelableExtra("data");
					try {
						ImageUtil.compressAndGenImage(smallBitmap,
								Environment.getExternalStorageDirectory().getPath()
										+ ImageName, 1024);
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
				}
				openPost(Environment.getExternalStorageDirectory().getPath()
						+ ImageName);
			}
			// 读取相册缩放图片
			if (data == null) {
				return;
			}
			if (requestCode == PHOTOZOOM) {
				// The content URI is resolved to a file path through the DATA column of the first
				// row.
				Cursor cursor = managedQuery(data.getData(),
						new String[] { MediaStore.Images.Media.DATA }, null, null,
						null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String string = cursor.getString(column_index);
				Bitmap bitmap = null;
				try {
					bitmap = ImageUtil.ratio(string, 1000, 1000);

					String imageFileFolderPath = filePath;
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());
					String str = formatter.format(curDate);
					File imageFileFolder = new File(imageFileFolderPath);
					if (!imageFileFolder.exists()) {
						imageFileFolder.mkdirs();
					}
					// The file name is the current time to the second, so two picks within the
					// same second write to the same file.
					String imageFileName = imageFileFolderPath + "/" + str + ".jpg";

					ImageUtil.compressAndGenImage(bitmap, imageFileName, 1024);
					openPost(imageFileName);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Created as a field on the main thread, so its messages and delayed runnables run on the UI
	 * thread; message 0 requests focus on the comment box again.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				edit_comment.setFocusable(true);
				edit_comment.setFocusableInTouchMode(true);
				edit_comment.requestFocus();
			}
		}
	};

	@Override
	public void onRefresh() {
		// The rows are cleared at once so old posts vanish, and the request goes out 2000 ms
		// later.
		ObjHappeningList.clear();
		happeningAdapter.notifyDataSetChanged();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				OFFSET = 0;
				// The page size goes back to 20 so a size+1 value or a short last page does not
				// carry into the fresh load.
				COUNT_REFRESH = 20;
				if (mflag.equals("happening")) {
					REQUEST_ID = "";
					TYPE = "friend";
					getUpdate();
				} else if (mflag.equals("myhappening")) {
					REQUEST_ID = GlobalVariables.LOGIN_USERNAME;
					TYPE = "";
					getUpdate();
				} else if (mflag.equals("friendhappening")) {
					REQUEST_ID = bundle.getString("friendId");
					TYPE = "";
					getUpdate();
				}
				// The refresh indicators stop as soon as the request is sent, not when the reply
				// arrives.
				onLoad();
			}
		}, 2000);
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// For example, a last page of 7 rows shows the toast; a page of 20 moves OFFSET
				// from 20 to 40 before the request.
				if (COUNT_REFRESH < 20) {
					MyToast.showToast(HappeningActivity.this, getResources().getString(R.string.no_more_data));
				} else {
					OFFSET = OFFSET + COUNT_REFRESH;
					if (mflag.equals("happening")) {
						REQUEST_ID = "";
						TYPE = "friend";
						getUpdate();
					} else if (mflag.equals("myhappening")) {
						REQUEST_ID = GlobalVariables.LOGIN_USERNAME;
						TYPE = "";
						getUpdate();
					} else if (mflag.equals("friendhappening")) {
						REQUEST_ID = bundle.getString("friendId");
						TYPE = "";
						getUpdate();
					}
				}
				onLoad();
			}
		}, 2000);
	}

	private void onLoad() {
		happening_list.stopRefresh();
		happening_list.stopLoadMore();
	}

	@Override
	public void onSuccess(int requestType, String requestMessage) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(requestMessage);
			String responseStatus = jsonObject.getString("status");
			if (responseStatus.equalsIgnoreCase("OK")) {
				switch (requestType) {
				// Only comment replies are handled here; other codes fall through without action.
				case CODE_SEND_COMMENT:
					isEditShow = false;
					edit_comment_rela.setVisibility(View.GONE);
					GlobalFunctions.hideSoftKeyboard(HappeningActivity.this);

					// The post is rebuilt with its comment count plus one, so "3" becomes "4", and
					// every other field is copied unchanged.
					objtalk = new ObjTalk();
					objtalk.setPost_comment_count((Integer.valueOf(ObjHappeningList.get(itemPosition)
									.getPost().getPost_comment_count()) + 1) + "");
					objtalk.setPost_content(ObjHappeningList.get(itemPosition).getPost().getPost_content());
					objtalk.setPost_created_by(ObjHappeningList.get(itemPosition).getPost().getPost_created_by());
					objtalk.setPost_created_date(ObjHappeningList.get(itemPosition).getPost().getPost_created_date());
					objtalk.setPost_like_count(ObjHappeningList.get(itemPosition).getPost().getPost_like_count());
					objtalk.setPost_updated_date(ObjHappeningList.get(itemPosition).getPost().getPost_updated_date());
					objtalk.setShare_post_id(ObjHappeningList.get(itemPosition).getPost().getShare_post_id());
					ObjHappeningList.get(itemPosition).setPost(objtalk);

					// The local comment carries only text, nickname and display name; the next
					// refresh replaces it with the server's copy.
					objcomment = new ObjComment();
					objcomment.setComment_text(edit_comment.getText().toString());
					objcomment.setComment_user_nick_name(user_nikeName);
					objcomment.setComment_user_display_name(user_name);
					ObjHappeningList.get(itemPosition).getCommnets().add(objcomment);
					happeningAdapter.notifyDataSetChanged();
					break;
				}
			} else if (responseStatus.equalsIgnoreCase("FAIL")) {
				String responseDescription = jsonObject.getString("description");
				if (responseDescription.equalsIgnoreCase("Your token is wrong!")) {
					 tokenWrong(responseDescription);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int requestType, int statusCode,String requestMessage) {
		// Any transport failure just shows the request message as a toast; the list stays as it
		// was.
		MyToast.showToast(HappeningActivity.this, requestMessage);
	}
}
