/*
 * Member center page that binds its header views and wires two taps. The title bar's right text is
 * made visible with the sign label and colour; tapping it shows a short "sign" toast, and tapping
 * the points row opens ScoreInterpretationActivity. onCreate looks up the profile views but sets
 * no data on them.
 */
package com.valvadex.hitcc.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvadex.hitcc.BaseActivity;
import com.hitcc.tcchr.R;

//会员中心
public class MemberCenterActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout linMemCenTop;//个人信息
	private ImageView ivMenberCenterImg;//头像
	private TextView tvMenberCenterName;//用户名
	private LinearLayout linMemCenPoints;//当前用户积分
	private TextView tvMenberCenterPoint;//用户积分的分值
	private TextView tvMenberCenterInter;//积分解释
	private ImageView ivMenberCenterGrader;//用户等级

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_center);
		setTitle(R.string.member_center);//页面标题
		// right_textview is inherited from BaseActivity; here it is shown, labelled and coloured.
		right_textview.setVisibility(View.VISIBLE);
		right_textview.setText(getResources().getString(R.string.sign));
		right_textview.setTextColor(getResources().getColor(R.color.paymenmoney));
		linMemCenTop = (LinearLayout) findViewById(R.id.lin_mem_cen_top);
		ivMenberCenterImg = (ImageView) findViewById(R.id.iv_menber_center_img);
		tvMenberCenterName = (TextView) findViewById(R.id.tv_menber_center_name);
		linMemCenPoints = (LinearLayout) findViewById(R.id.lin_mem_cen_points);
		tvMenberCenterPoint = (TextView) findViewById(R.id.tv_menber_center_point);
		tvMenberCenterInter = (TextView) findViewById(R.id.tv_menber_center_inter);
		ivMenberCenterGrader = (ImageView) findViewById(R.id.iv_menber_center_grader);
		
		right_textview.setOnClickListener(this);
		// Looks up the same points row that linMemCenPoints already holds.
		findViewById(R.id.lin_mem_cen_points).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks on ids not listed below fall through and do nothing.
		switch (v.getId()) {
		case R.id.right_textview://签到
			Toast.makeText(MemberCenterActivity.this, "sign", Toast.LENGTH_SHORT).show();
			break;
		case R.id.lin_mem_cen_points://当前积分
			startActivity(new Intent(MemberCenterActivity.this,
					ScoreInterpretationActivity.class));
			break;
		}
	}
}
