/*
 * "More" tab showing the logged-in user's name, partly hidden login id and avatar, with rows that
 * open the profile, my-happenings, settings, bank-card, points and change-password screens.
 * initView finds the views, opens a DBAdapter kept for the fragment's lifetime, reads the user row
 * by GlobalVariables.LOGIN_ID and shows the bank-card row only for login types S and CFIN.
 * onResume reopens the database and reads the user again, so name and avatar edits made on other
 * screens appear on return. onClick maps each row id to the activity it starts.
 */
package com.valvadex.hitcc.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.discover.HappeningActivity;
import com.valvadex.hitcc.model.ObjUser;
import com.valvadex.hitcc.util.BitmapUtilsHelp;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.util.UpdateManager;
import com.hitcc.tcchr.R;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class MoreFragment extends Fragment implements View.OnClickListener {

	/**
	 * Root view from onCreateView; initView finds every child through it, so it must be assigned
	 * first.
	 */
	private View view;

	private RelativeLayout infoLayout;// 个人信息

	private RelativeLayout happeningLayout;// 我的动态

	private RelativeLayout settingLayout;// 设置

	private RelativeLayout boundbackLayout;

	/**
	 * Opened in initView and again on every onResume.
	 */
	private DBAdapter db;
	private ObjUser user;

	private RelativeLayout change_password;

	private ImageView avaterImageView;

	BitmapUtils bitUtils;// 图片加载;

	private TextView nickNameTextView;

	private TextView loginIdTextView;
	private UpdateManager updateManager;
	private String version_path;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_more, container, false);
		initView();
		return view;
	}

	private void initView() {
		infoLayout = (RelativeLayout) view.findViewById(R.id.info_layout);
		happeningLayout = (RelativeLayout) view
				.findViewById(R.id.happening_layout);
		settingLayout = (RelativeLayout) view.findViewById(R.id.setting_layout);
		boundbackLayout = (RelativeLayout) view
				.findViewById(R.id.addbank_layout);
		change_password = (RelativeLayout) view
				.findViewById(R.id.change_password);

		change_password.setOnClickListener(this);

		 infoLayout.setOnClickListener(this);
		happeningLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		boundbackLayout.setOnClickListener(this);

		view.findViewById(R.id.integral_layout).setOnClickListener(this);

		avaterImageView = (ImageView) view.findViewById(R.id.avater_imageView);

		nickNameTextView = (TextView) view.findViewById(R.id.nick_name_textView);

		loginIdTextView = (TextView) view.findViewById(R.id.login_id_textView);

		db = new DBAdapter(getActivity());
		db.open();

		// db was constructed just above, so this test always passes.
		if (db != null) {
			user = db.userGet(GlobalVariables.LOGIN_ID);

			if (user == null) {
				user = new ObjUser();
			}
			// The nickname wins; the real name is used when the nickname is null or empty.
			if(!TextUtils.isEmpty(user.getNickName())){
				nickNameTextView.setText(user.getNickName());
			}else{
				nickNameTextView.setText(user.getName());
			}
		}

		// Masks characters 1 to 4 only when the id has more than five characters, so at least one
		// character stays visible after the mask, e.g. "abcdefg" becomes "a****fg"; ids of five or
		// fewer characters are shown as they are.
		if(!TextUtils.isEmpty(GlobalVariables.LOGIN_ID) && GlobalVariables.LOGIN_ID.length() > 5){
			StringBuilder builder = new StringBuilder(GlobalVariables.LOGIN_ID);
			loginIdTextView.setText(builder.replace(1, 5, "****"));
		}else{
			loginIdTextView.setText(GlobalVariables.LOGIN_ID);
		}


		// Image loads that fail through these BitmapUtils fall back to the nophoto drawable.
		bitUtils = BitmapUtilsHelp.getBitmapUtils(getActivity().getApplicationContext());
        bitUtils.configDefaultLoadFailedImage(R.drawable.nophoto);

        bitUtils.configDefaultLoadFailedImage(R.drawable.nophoto);



		//仅S与CFIN角色显示绑定银行卡按钮
		if(GlobalVariables.LOGIN_TYPE.equalsIgnoreCase("S")||GlobalVariables.LOGIN_TYPE.equalsIgnoreCase("CFIN")){
			// Reached only for login types S or CFIN, compared ignoring case; LOGIN_TYPE must be
			// non-null here. The points row is hidden in both branches, so only the bank-card row
			// depends on the role.
			view.findViewById(R.id.addbank_layout).setVisibility(View.VISIBLE);
			view.findViewById(R.id.integral_layout).setVisibility(View.GONE);//积分界面隐藏
			//显示绑卡信息
		}else{
			view.findViewById(R.id.addbank_layout).setVisibility(View.GONE);
			view.findViewById(R.id.integral_layout).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.info_layout://个人信息
			startActivity(new Intent(getActivity(), InfoActivity.class));
			break;
		case R.id.happening_layout://我的动态
			// The extras carry flag "myhappening" for HappeningActivity.
			Intent intent = new Intent(getActivity(), HappeningActivity.class);
			Bundle b = new Bundle();
			b.putString("flag", "myhappening");
			intent.putExtras(b);
			startActivity(intent);
			break;

		case R.id.addbank_layout://添加银行卡
			startActivity(new Intent(getActivity(),BankCardActivity.class));
			break;
		case R.id.integral_layout:
			startActivity(new Intent(getActivity(),
					ScoreInterpretationActivity.class));
			break;
		case R.id.setting_layout://设置

			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		case R.id.change_password:
			startActivity(new Intent(getActivity(), ChangePassword.class));
			break;
		}
	}

	@Override
	public void onResume() {
		

		// onCreateView has already run by now, so db is non-null; it is reopened before each read.
		db.open();

		user = db.userGet(GlobalVariables.LOGIN_ID);

		if (user == null) {
			user = new ObjUser();
		}
		if(!TextUtils.isEmpty(user.getNickName())){
			nickNameTextView.setText(user.getNickName());
		}else{
			nickNameTextView.setText(user.getName());
		}

		String img = user.getImgUrl();
		// An 8-character "/uploads" prefix marks a server-relative path, which gets the backend
		// base address put in front; any other non-empty value is treated as a local file path and
		// wrapped as a file URI. A null or empty value leaves the image view as it was.
		if (img != null && img.length() >= 8
				&& img.subSequence(0, 8).equals("/uploads")) {

			ImageLoader.getInstance().displayImage("http://api.example:8087/HiTCC_Backend" + user.getImgUrl(),
					avaterImageView, GlobalFunctions.options1);
		} else if (!IsNullUtils.isNull(user.getImgUrl())) {
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(user.getImgUrl()),
					avaterImageView, GlobalFunctions.options1);
		}

		// super.onResume runs only after the name and avatar have been refreshed.
		super.onResume();
	}

	/**
	 * 证件号码隐藏
	 */
	private String maskCid(String cid) {
		// Keeps the first character and the last two and stars the rest, e.g. "ABCDEF" becomes
		// "A***EF"; strings of three characters or fewer come back unchanged, and null returns
		// null.
		if (cid == null) {
			return null;
		}

		char[] chars = cid.toCharArray();
		StringBuffer strBuffer = new StringBuffer();
		for (int i = 0, size = chars.length; i < size; i++) {
			if (i <= 0 || i >= chars.length - 2) {
				strBuffer.append(chars[i]);
			} else {
				strBuffer.append('*');
			}
		}
		return strBuffer.toString();
	}

}
