/*
 * Shows a QR code for the logged-in user. The title comes from the "TITLE" extra or falls back to
 * a default. initView loads the user and user-detail rows from the local database by LOGIN_ID,
 * swapping in empty objects when a row is missing. setView then encodes the detail's login id as a
 * 400×400 bitmap, passing the launcher icon to CodeUtils. An exception in either step closes the
 * activity.
 */
package com.valvadex.hitcc.more;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.model.ObjUser;
import com.valvadex.hitcc.model.ObjUserDetail;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.zxing.activity.CodeUtils;
import com.hitcc.tcchr.R;

import org.json.JSONObject;

/**
 * 二维码
 * @ClassName: QRcodeActivity 
 */
public class QRcodeActivity extends BaseActivity {

	private DBAdapter db;//创建数据库对象，用来获取数据库中的员工信息；
	private ObjUser user;
	private ObjUserDetail userDetail;
	
	private String QRCODE;
	
	private ImageView ivQrcode;
	private String titleStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_code);

		titleStr = getIntent().getStringExtra("TITLE");
		// A null or empty title extra uses the default string resource.
		if(titleStr == null || "".equalsIgnoreCase(titleStr)){
			setTitle(R.string.qr);//无传入标题时使用默认标题
		} else{
			setTitle(titleStr);
		}
		initView();
	}



	public void initView(){

		try{
			db = new DBAdapter(this);//初始化数据存储对象
			db.open();//打开数据存储

			ivQrcode = (ImageView) findViewById( R.id.iv_membership_qr);

			user = db.userGet(GlobalVariables.LOGIN_ID);//通过用户账号从本地获取User对象


			userDetail = db.userDetailGet(GlobalVariables.LOGIN_ID);//通过用户账号从本地获取UserDetail对象
			userDetail = db.userDetailGet(GlobalVariables.LOGIN_ID);
			// The empty objects keep setView from dereferencing null when no local row exists.
			if(user == null){
				user = new ObjUser();
			}
			if(userDetail == null){
				userDetail = new ObjUserDetail();
			}
			setView();
		}catch(Exception e){
			e.printStackTrace();
			// Closes the page instead of leaving an empty image view after a database or view
			// error.
			finish();
		}

	}
	private void setView(){
		try { 
			//用户信息，Json格式
			JSONObject nnn = new JSONObject();
			nnn.put("loginId", userDetail.getLoginId());
			nnn.put("nickName", user.getNickName());
			nnn.put("company_code", 0);

			//二维码内容为登录账号
			Bitmap bmp = CodeUtils.createImage(""+userDetail.getLoginId(),
					400, 400, 
					BitmapFactory.decodeResource( getResources(), R.drawable.ic_launcher ));

			// The string concatenation above turns the login id into text whatever its type before
			// encoding.
			ivQrcode.setImageBitmap( bmp );

		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

	}

}
