/*
 * Runs a shake-to-meet screen. A ShakeListener callback, registered in onResume, stops shake
 * detection, reports the shake to the backend, plays a sound, animates the two image halves and
 * vibrates. When the upper-half animation ends, listening resumes, and a Runnable posted 3 seconds
 * later asks the backend for matches. getCallBack sorts every HTTP reply by its request code.
 * Match data fills up to two result panels and stores their login ids in friend and friend2. An
 * invite reply updates whichever panel's button was pressed, as recorded in invitingSecond.
 */
package com.valvadex.hitcc.chat;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.http.HttpConnectService;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.PlaySound;
import com.hitcc.tcchr.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShakeActiviy extends BaseActivity
		implements GetCallBack, View.OnClickListener {

	private Vibrator vibrator;
	/**
	 * A new listener is created in each onResume; onPause stops it if one exists.
	 */
	private ShakeListener shakeListener = null;
	private RelativeLayout imgUp, imgDown, shakeHint, shakeresult,
			shakeResult2;
	private HttpConnectService httpConnectService;
	/**
	 * Request codes passed to HttpUtils.doGet and handed back to getCallBack, which tells the
	 * replies apart by them.
	 */
	private int CODE_SEND_SHAKE = 1, CODE_SHAKE_DATA = 2, CODE_ADD_FRIEND = 3;
	/**
	 * Login ids of the first and second matched users; each add-friend button sends its own one as
	 * receiver_id.
	 */
	private String friend = "", friend2 = "";

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView avator, genger, xuxianUp, xuxianDown, avator2, genger2;
	private TextView nickname, addStatus, nickname2, addstatus2;
	private Button addFriend, addFriend2;
	private RelativeLayout re_add_friend;
	private Handler handler = new Handler();
	/**
	 * Set to 1 or 2 when match data arrives; nothing else in this class reads it.
	 */
	private int count = 0;
	/**
	 * Set in onClick before an invite is sent, so the CODE_ADD_FRIEND reply updates that panel;
	 * there is only one flag, so the reply goes to whichever button was clicked last.
	 */
	private boolean invitingSecond = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake);
		setTitle(getResources().getString(R.string.shake));
		PlaySound.LoadSound(this);
		httpConnectService = new HttpConnectService();

		imgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
		imgDown = (RelativeLayout) findViewById(R.id.shakeImgDown);
		shakeHint = (RelativeLayout) findViewById(R.id.shakeHint);
		shakeresult = (RelativeLayout) findViewById(R.id.shakeResult);

		avator = (ImageView) findViewById(R.id.avator);
		genger = (ImageView) findViewById(R.id.gender);
		addFriend = (Button) findViewById(R.id.addfriend);
		xuxianUp = (ImageView) findViewById(R.id.xuxian_up);
		xuxianDown = (ImageView) findViewById(R.id.xuxian_down);
		nickname = (TextView) findViewById(R.id.nickname);
		addStatus = (TextView) findViewById(R.id.addstatus);
		addFriend.setOnClickListener(this);

		re_add_friend = (RelativeLayout) findViewById(R.id.re_add_friend);
		shakeResult2 = (RelativeLayout) findViewById(R.id.shakeResult2);
		avator2 = (ImageView) findViewById(R.id.avator2);
		genger2 = (ImageView) findViewById(R.id.gender2);
		nickname2 = (TextView) findViewById(R.id.nickname2);
		addstatus2 = (TextView) findViewById(R.id.addstatus2);
		addFriend2 = (Button) findViewById(R.id.addfriend2);
		addFriend2.setOnClickListener(this);
		// Stays hidden until a shake returns at least one match.
		re_add_friend.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Each button invites the user shown in its own panel.
		switch (v.getId()) {
		case R.id.addfriend:
			invitingSecond = false;
			addFriend(friend);
			break;
		case R.id.addfriend2:
			invitingSecond = true;
			addFriend(friend2);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Vibrator and listener are obtained here, pairing with onPause, which stops the listener.
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		shakeListener = new ShakeListener(this);
		shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				// Detection is stopped so the shake does not fire again during the two-second
				// animation; onAnimationEnd starts it again.
				shakeListener.stop();
				sendSake();
				playSound(R.raw.shake_sound_male);
				startAnim(); // 开始 摇一摇手掌动画
				startVibrato(); // 开始 震动
			}
		});
		super.onResume();
	}

	public void startAnim() {
		// Clears the previous round's results before the new shake round.
		if (re_add_friend.getVisibility() != View.GONE) {
			re_add_friend.setVisibility(View.GONE);
		}
		// The upper half moves up by 30% of its own height over 1000 ms, then a +30% translation
		// starting at 1000 ms plays for another 1000 ms; the two offsets sum to zero and the set
		// lasts 2 s.
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-0.3f);
		mytranslateanim.setDuration(1000);
		TranslateAnimation mytranslateanim1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.3f);
		mytranslateanim1.setDuration(1000);
		mytranslateanim1.setStartOffset(1000);
		animup.addAnimation(mytranslateanim);
		animup.addAnimation(mytranslateanim1);
		imgUp.startAnimation(animup);
		// Only the upper set carries a listener; the lower set has the same 2 s length, so this
		// end event stands for both.
		animup.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				shakeHint.setVisibility(View.GONE);
				shakeresult.setVisibility(View.GONE);
				xuxianUp.setVisibility(View.VISIBLE);
				xuxianDown.setVisibility(View.VISIBLE);
				Toast.makeText(ShakeActiviy.this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);
				// Cancels a data fetch still pending from an earlier shake, so only the latest
				// round asks for results.
				handler.removeCallbacks(runnable);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Stops whatever is left of the vibration pattern, then re-enables detection
				// before the 3 s wait for results begins.
				vibrator.cancel();
				shakeListener.start();
				xuxianUp.setVisibility(View.GONE);
				xuxianDown.setVisibility(View.GONE);
				shakeHint.setVisibility(View.VISIBLE);
				// 3秒后获取摇一摇数据
				handler.postDelayed(runnable, 3000);
			}
		});

		// 向下
		AnimationSet animdn = new AnimationSet(true);
		// Mirror of the upper animation: the lower half moves down 30% over 1000 ms, then a -30%
		// translation follows at 1000 ms.
		TranslateAnimation mytranslateanimdn = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.3f);
		mytranslateanimdn.setDuration(1000);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-0.3f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);
		animdn.addAnimation(mytranslateanimdn);
		animdn.addAnimation(mytranslateanimdn1);
		imgDown.startAnimation(animdn);
	}

	/**
	 * Runs 3 s after the animation ends; the match data it requests comes back to getCallBack
	 * under CODE_SHAKE_DATA.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			shakeHint.setVisibility(View.GONE);
			getShakeData();
		}
	};

	public void startVibrato() {
		// The array alternates off and on times starting with off: wait 500 ms, vibrate 200 ms,
		// wait 500 ms, vibrate 200 ms, about 1.4 s in all.
		vibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); // 节奏数组，-1 为不重复
	}

	private void playSound(int resId) {
		// Each call creates its own player that releases itself on completion, so overlapping
		// sounds do not share an instance.
		MediaPlayer player = MediaPlayer.create(this, resId);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}

	/**
	 * 发送摇一摇
	 */
	private void sendSake() {
		// Credentials from GlobalVariables go in the query string; for CODE_SEND_SHAKE,
		// getCallBack does nothing on OK and only reacts to a wrong-token FAIL.
		String url = "http://backend.example:8087/App_Backend/HappeningManagement/sendShake.aspx?login_id="
				+ GlobalVariables.LOGIN_ID
				+ "&access_token="
				+ GlobalVariables.LOGIN_TOKEN
				+ "&user_id=" + GlobalVariables.USER_ID;
		// The last argument is empty here, while addFriend passes a loading string in that
		// position.
		HttpUtils.doGet(this, url, CODE_SEND_SHAKE, this, "");
	}

	/**
	 * 获得摇一摇数据
	 */
	private void getShakeData() {
		String url = "http://backend.example:8087/App_Backend/HappeningManagement/getShakeData.aspx?login_id="
				+ GlobalVariables.LOGIN_ID
				+ "&access_token="
				+ GlobalVariables.LOGIN_TOKEN
				+ "&user_id=" + GlobalVariables.USER_ID;
		HttpUtils.doGet(this, url, CODE_SHAKE_DATA, this, "");
	}

	/**
	 * 邀请加为好友
	 */
	private void addFriend(String receiverId) {
		// sender_id is the current login id, and receiver_email is always sent empty.
		String url = "http://backend.example:8087/App_Backend/ContactManagement/invite_friend.aspx?login_id="
				+ GlobalVariables.LOGIN_ID
				+ "&access_token="
				+ GlobalVariables.LOGIN_TOKEN
				+ "&sender_id="
				+ GlobalVariables.LOGIN_ID
				+ "&receiver_id="
				+ receiverId
				+ "&receiver_email=" + "&user_id=" + GlobalVariables.USER_ID;
		HttpUtils.doGet(this, url, CODE_ADD_FRIEND, this, getResources().getString(R.string.loading));
	}

	@Override
	protected void onPause() {
		if (shakeListener != null) {
			shakeListener.stop();
		}
		super.onPause();
	}

	@Override
	public void getCallBack(int code, String result) {
		try {
			// Any parse error or missing key is caught at the end and only printed, leaving the
			// screen as it was.
			JSONObject objectRoot = new JSONObject(result);
			String status = objectRoot.getString("status");
			// Status is compared case-insensitively; an OK reply with any other code, such as
			// CODE_SEND_SHAKE, changes nothing.
			if ("OK".equalsIgnoreCase(status)) {
				if (code == CODE_SHAKE_DATA) {
					JSONArray shakeData = objectRoot.getJSONArray("shakeData");
					// Only the first two entries of shakeData are ever displayed; any further ones
					// are ignored.
					if (shakeData.length() > 0) {
						re_add_friend.setVisibility(View.VISIBLE);
						count = 1;
						playSound(R.raw.shake_match);
						JSONObject shake1 = shakeData.optJSONObject(0);
						String loginId = shake1.getString("login_id");
						String avatarLink = shake1.getString("avatar_link");
						String gender = shake1.getString("gender");
						String nickName = shake1.getString("nick_name");
						String friendStatus = shake1.getString("friend_status");
						friend = loginId;

						imageLoader.displayImage(avatarLink, avator,
								GlobalFunctions.options1);
						nickname.setText(nickName);
						// Gender arrives as the string "True" (man icon) or "False" (woman icon),
						// compared case-insensitively; any other value hides the icon.
						if ("True".equalsIgnoreCase(gender)) {
							if (genger.getVisibility() == View.GONE) {
								genger.setVisibility(View.VISIBLE);
							}
							genger.setImageResource(R.drawable.man);
						} else if ("False".equalsIgnoreCase(gender)) {
							if (genger.getVisibility() == View.GONE) {
								genger.setVisibility(View.VISIBLE);
							}
							genger.setImageResource(R.drawable.woman);
						} else {
							genger.setVisibility(View.GONE);
						}
						// An empty friend_status shows the add button, while "friend" and
						// "invited" show a label; any other value leaves both views as the
						// previous round set them.
						if ("".equals(friendStatus)) {
							addFriend.setVisibility(View.VISIBLE);
							addStatus.setVisibility(View.GONE);
						} else if ("friend".equals(friendStatus)) {
							addFriend.setVisibility(View.GONE);
							addStatus.setText("Added");
							addStatus.setVisibility(View.VISIBLE);
						} else if ("invited".equals(friendStatus)) {
							addFriend.setVisibility(View.GONE);
							addStatus.setText("Invited");
							addStatus.setVisibility(View.VISIBLE);
						}
						shakeresult.setVisibility(View.VISIBLE);
						// The second panel is shown only for two or more matches; otherwise it is
						// hidden so an earlier round's second match does not stay on screen.
						if (shakeData.length() > 1) {
							shakeResult2.setVisibility(View.VISIBLE);
							count = 2;
							JSONObject shake2 = shakeData.optJSONObject(1);
							String loginId2 = shake2.getString("login_id");
							String avatarLink2 = shake2
									.getString("avatar_link");
							String gender2 = shake2.getString("gender");
							String nickName2 = shake2.getString("nick_name");
							String friendStatus2 = shake2
									.getString("friend_status");
							friend2 = loginId2;

							imageLoader.displayImage(avatarLink2, avator2,
									GlobalFunctions.options1);
							nickname2.setText(nickName2);
							if ("True".equalsIgnoreCase(gender2)) {
								if (genger2.getVisibility() == View.GONE) {
									genger2.setVisibility(View.VISIBLE);
								}
								genger2.setImageResource(R.drawable.man);
							} else if ("False".equalsIgnoreCase(gender2)) {
								if (genger2.getVisibility() == View.GONE) {
									genger2.setVisibility(View.VISIBLE);
								}
								genger2.setImageResource(R.drawable.woman);
							} else {
								genger2.setVisibility(View.GONE);
							}
							if ("".equals(friendStatus2)) {
								addFriend2.setVisibility(View.VISIBLE);
								addstatus2.setVisibility(View.GONE);
							} else if ("friend".equals(friendStatus2)) {
								addFriend2.setVisibility(View.GONE);
								addstatus2.setText("Added");
								addstatus2.setVisibility(View.VISIBLE);
							} else if ("invited".equals(friendStatus2)) {
								addFriend2.setVisibility(View.GONE);
								addstatus2.setText("Invited");
								addstatus2.setVisibility(View.VISIBLE);
							}
						} else {
							shakeResult2.setVisibility(View.GONE);
						}
					} else {
						// For an empty list, the result panels stay hidden, because startAnim and
						// onAnimationStart already hid them.
						Toast.makeText(this,
								getResources().getString(R.string.no_people), Toast.LENGTH_SHORT)
								.show();
						playSound(R.raw.shake_nomatch);
					}
				} else if (code == CODE_ADD_FRIEND) {
					// Uses the flag set in onClick to pick which panel's button is hidden and
					// which label shows "Invited".
					Button button = invitingSecond ? addFriend2 : addFriend;
					TextView statusView = invitingSecond ? addstatus2 : addStatus;
					button.setVisibility(View.GONE);
					statusView.setText("Invited");
					statusView.setVisibility(View.VISIBLE);
				}
			} else if (status.equalsIgnoreCase("FAIL")) {
				// Only the exact wrong-token description, ignoring case, calls tokenWrong; other
				// FAIL replies show nothing.
				String description = objectRoot.getString("description");
				if (description.equalsIgnoreCase("Your token is wrong!")) {
					tokenWrong(getResources().getString(R.string.token_error));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
