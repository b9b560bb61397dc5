/*
 * Lets the user write a text or photo post and upload it. The isStatu extra picks the mode: text
 * hides the image view, while photo supplies ImgaePath. In photo mode the bitmap is decoded on a
 * background thread, and the handler rotates and shows it. Send posts the JSON post with
 * credentials, adding the image file as a part in photo mode. The result returned to the caller
 * carries isNoti "yes" after a successful post and "no" when the user backs out.
 */
package com.valvadex.hitcc.discover;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.ImageUtil;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkActivity  extends BaseActivity implements HttpUtils.HttpCallBack{
	private EditText talkEdit;
	private ImageView talkImage;
	private String statu;
	private Bitmap bm;
	private String ImgaePath = "";
	private File file;
	
	/**
	 * This handler runs on the main thread, where it was created during activity construction, so
	 * it can update talkImage; it rotates the bitmap by the file's stored orientation first.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bitmap bitmap = (Bitmap) msg.obj;
			bitmap = ImageUtil.rotateBitmapByDegree(bitmap, ImageUtil.getBitmapDegree(ImgaePath));
			talkImage.setImageBitmap(bitmap);
		}
	};
	
	private List<File> imagesFileList = new ArrayList<File>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_talk);
		setRightVisible();
		setRightResource(R.string.send, "");
		
		initView();
		Bundle bundle = getIntent().getExtras();
		// The intent must carry isStatu, because statu is compared with equals here and again in
		// onRightClick and confirm.
		statu = bundle.getString("isStatu");
		if(statu.equals("text")){
			talkImage.setVisibility(View.INVISIBLE);
		}else if(statu.equals("photo")){
			ImgaePath = bundle.getString("ImgaePath");
		}
		setTitle("");
		// Only photo mode sets ImgaePath, so text mode never starts the decode.
		if(!IsNullUtils.isNull(ImgaePath)){
			new Thread(){
				@Override
				public void run() {
					bm = BitmapFactory.decodeByteArray(ImageUtil.decodeBitmap(ImgaePath), 0, ImageUtil.decodeBitmap(ImgaePath).length);
					// The decoded bitmap crosses to the handler as msg.obj with what 0.
					Message msg1 = handler.obtainMessage(0,bm);
					handler.sendMessage(msg1);
				}
			}.start();
		}
	}
	
	private void initView() {
		talkEdit = (EditText) findViewById(R.id.talkEdit);
		talkImage = (ImageView) findViewById(R.id.talkImage);
	}
	
	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		Intent i = getIntent();
		Bundle bundle = new Bundle();
		// isNoti "no" tells the caller nothing was posted; the result code is still RESULT_OK, so
		// the caller must read the extra to tell the outcomes apart.
		bundle.putString("isNoti", "no");
		i.putExtras(bundle);
		setResult(RESULT_OK, i);
		finish();
	}
	
	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		if(statu.equals("text")){
			// Text mode requires non-empty content, while photo mode sends even with empty text.
			if(!IsNullUtils.isNull(talkEdit.getText().toString())){
				confirm();
			}else{
				MyToast.showToast(TalkActivity.this, getResources().getString(R.string.content_null));
			}
		}else {
			confirm();
		}
	}
	
	private void confirm() {
		if(!IsNullUtils.isNull(ImgaePath)){
			file = new File(ImgaePath);
			imagesFileList.add(file);
		}
		
		JSONObject post = new JSONObject();
		try {
			post.put("login_id", GlobalVariables.LOGIN_USERNAME);
			post.put("post_content", talkEdit.getText().toString());
			post.put("share_post_id", "");
			post.put("post_photo_path", "");
			post.put("action", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HashMap<String,File> fileParams = new HashMap<String,File>();
		// In text mode file stays null, but only the photo branch sends this map.
		fileParams.put("post_photo", file);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("post", post.toString());
		params.put("access_token", GlobalVariables.LOGIN_TOKEN);
		params.put("login_id", GlobalVariables.LOGIN_USERNAME);
		params.put("user_id", GlobalVariables.USER_ID);
		String url = "http://api.example:8087/HiTCC_Backend/HappeningManagement/update_post.aspx";
		if(statu.equals("text")){
			// Text mode sends form fields only; photo mode uses the overload that adds the
			// post_photo file, with request code 0.
			HttpUtils.doPost(TalkActivity.this, getResources().getString(R.string.uploading),url, params, TalkActivity.this);
		}else{
			HttpUtils.doPost(TalkActivity.this, getResources().getString(R.string.uploading),url, params, fileParams,0,TalkActivity.this);
		}						
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns isNoti "no" the same way the left button does.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent i = getIntent();
			Bundle bundle = new Bundle();
			bundle.putString("isNoti", "no");
			i.putExtras(bundle);
			setResult(RESULT_OK, i);
			finish();
		}
		return false;
	}

	@Override
	public void onSuccess(int requestCode,String response) {
		try {
			JSONObject json = new JSONObject(response);
			String status = json.getString("status");
			// On OK the caller receives isNoti "yes", and then the soft keyboard is hidden.
			if(status.equalsIgnoreCase("OK")){
				Intent i = getIntent();
				Bundle bundle = new Bundle();
				bundle.putString("isNoti", "yes");
				i.putExtras(bundle);
				setResult(RESULT_OK, i);
				finish();
				InputMethodManager imm = (InputMethodManager) getSystemService(TalkActivity.INPUT_METHOD_SERVICE);  
			    imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}else if(status.equalsIgnoreCase("FAIL")){
				String description = json.getString("description");
				// The wrong-token message goes to tokenWrong; any other FAIL description is shown
				// as a toast.
				if(description.equalsIgnoreCase("Your token is wrong!"))
					tokenWrong(description);
				else
					MyToast.showToast(TalkActivity.this, description);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Parse errors show a connection-failed toast unless the activity is already
			// finishing.
			if (!isFinishing())
				MyToast.showToast(TalkActivity.this, getResources().getString(R.string.connect_failed));
		}
	}

	@Override
	public void onFailure(int requestCode, int statusCode, String msg) {
		// Request failures show the message from HttpUtils unchanged.
		MyToast.showToast(TalkActivity.this, msg);		
	}

}
