/*
 * Shows a profile screen for the user passed in as the serialized "object" extra: avatar,
 * nickname, a masked login id, up to three images fetched from the server, and either an
 * add-friend or a send-message button. The local friends table decides which of the two buttons is
 * shown. Server replies for the image list and the friend invitation both arrive in getCallBack,
 * which tells them apart by request code. Leaving through the back key, the title bar's left
 * button or the send-message path sets an OK result whose "flag" extra tells the caller what
 * happened.
 */
package com.valvadex.hitcc.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvadex.hitcc.ActivityManager;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.discover.HappeningActivity;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.model.ObjFriend;
import com.valvadex.hitcc.model.ObjUser;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupFriendInfoActivity extends BaseActivity implements
        View.OnClickListener, GetCallBack {

    private ImageView img_avator;
    private TextView tv_nickName, tv_loginId;
    private RelativeLayout layout_happening;
    private RelativeLayout layout_add_friend, layout_send_message;
    private String friendId, friendNickName, friendName, friendAvator;
    private ImageView img1, img2, img3;
    private ObjUser objUser;
    private DBAdapter db;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private List<String> images = new ArrayList<String>();
    /**
     * Request codes passed to HttpUtils.doGet and handed back to getCallBack so one callback can
     * route both replies; they must stay distinct.
     */
    private int CODE_IMAGES = 1, CODE_ADD_FRIEND = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_friend_information);
        setTitle(R.string.information);
        // The caller must supply an ObjUser under "object"; the next lines read it at once, so a
        // missing extra makes onCreate throw.
        objUser = (ObjUser) getIntent().getSerializableExtra("object");
        friendId = objUser.getLoginId();
        friendNickName = objUser.getNickName();
        friendName = objUser.getName();
        friendAvator = objUser.getImgUrl();
        // initView reads the friend fields copied above, so it must run after them.
        initView();
        db = new DBAdapter(this);
        // The adapter is opened before friendsGetBy so the lookup can query the local database.
        db.open();
        ObjFriend friend = db.friendsGetBy(friendId);
        // Your own profile shows only send message. For anyone else, a null friend record means
        // not yet a friend, so add friend is shown instead; only one of the two layouts is made
        // visible here.
        if (GlobalVariables.LOGIN_ID.equals(friendId)) {
            layout_send_message.setVisibility(View.VISIBLE);
        } else {
            if (friend == null) {
                layout_add_friend.setVisibility(View.VISIBLE);
            } else {
                layout_send_message.setVisibility(View.VISIBLE);
            }
        }
        // The image request is sent after initView because its reply fills img1 to img3.
        getImages();
    }

    private void initView() {

        img_avator = (ImageView) findViewById(R.id.avator);
        tv_nickName = (TextView) findViewById(R.id.nickname);
        tv_loginId = (TextView) findViewById(R.id.loginid);

        layout_happening = (RelativeLayout) findViewById(R.id.happening);
        layout_add_friend = (RelativeLayout) findViewById(R.id.btnadd);
        layout_send_message = (RelativeLayout) findViewById(R.id.btnsend);

        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);

        tv_nickName.setText(friendNickName);
        tv_loginId.setText(maskCid(friendId));
        // An avatar path starting with "/uploads" is a server path and gets the backend base
        // address prefixed. Anything else, including null, is treated as a local file and wrapped
        // in the file scheme. The length check keeps subSequence from throwing on paths shorter
        // than eight characters.
        if (friendAvator != null && friendAvator.length() >= 8
                && friendAvator.subSequence(0, 8).equals("/uploads")) {
            String image = "http://api.example:8087/AppBackend"
                    + friendAvator;
            ImageLoader.getInstance().displayImage(image, img_avator,
                    GlobalFunctions.options1);
        } else {
            ImageLoader.getInstance().displayImage(
                    ImageDownloader.Scheme.FILE.wrap(friendAvator), img_avator,
                    GlobalFunctions.options1);
        }

        img_avator.setOnClickListener(this);
        layout_happening.setOnClickListener(this);
        layout_add_friend.setOnClickListener(this);
        layout_send_message.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avator:
                Intent intent = new Intent(this, EnlargeImageActivity.class);
                intent.putExtra("path", friendAvator);
                intent.putExtra("flag", "person");
                startActivity(intent);
                break;
            case R.id.btnadd:
                inviteFriend();
                break;
            case R.id.btnsend:

                // ActivityManager.finishBefore runs before the chat room is started; what it
                // closes is decided in ActivityManager.
                ActivityManager.finishBefore();
                // Builds the friend record ChatRoomActivity reads under "object", alongside "flag"
                // set to "friend" and "forward" set to "no".
                ObjFriend objFriend = new ObjFriend();
                objFriend.setFriend_id(friendId);
                objFriend.setNickName(friendNickName);
                objFriend.setImgUrl(friendAvator);
                objFriend.setUser_id(objUser.getUser_id());
                intent = new Intent(this, ChatRoomActivity.class);
                intent.putExtra("flag", "friend");
                intent.putExtra("forward", "no");
                intent.putExtra("object", objFriend);
                startActivity(intent);
                // The result carries flag false here, while back and left-click pass true, so the
                // caller can tell a move into chat from a plain return.
                returnToContact(false);
                finish();
                break;
            case R.id.happening:
                skipToHappening();
                break;
            default:
                break;
        }
    }

    /**
     * Sends an invitation from the logged-in user to friendId. The reply comes back to getCallBack
     * under CODE_ADD_FRIEND and shows a toast on success.
     */
    private void inviteFriend() {
        String address = "http://api.example:8087/AppBackend/ContactManagement/invite_friend.aspx?"
                + "login_id="
                + GlobalVariables.LOGIN_ID
                + "&access_token="
                + GlobalVariables.LOGIN_TOKEN
                + "&sender_id="
                + GlobalVariables.LOGIN_ID
                + "&receiver_id="
                + friendId
                + "&receiver_email=&user_id="
                + GlobalVariables.USER_ID;
        HttpUtils.doGet(context, address, CODE_ADD_FRIEND, this, "");
    }

    /**
     * Asks for the images tied to this user, keyed by objUser's user_id rather than its login id;
     * the reply is handled under CODE_IMAGES.
     */
    private void getImages() {
        String address = "http://api.example:8087/AppBackend/ContactManagement/get_friend_info_image.aspx?"
                + "&login_id="
                + GlobalVariables.LOGIN_USERNAME
                + "&access_token="
                + GlobalVariables.LOGIN_TOKEN
                + "&friend_id="
                + objUser.getUser_id() + "&user_id=" + GlobalVariables.USER_ID;
        HttpUtils.doGet(this, address, CODE_IMAGES, this, "");
    }

    /**
     * Opens the happenings screen in its friend mode and passes the friend's id, names and avatar
     * in the extras bundle.
     */
    private void skipToHappening() {
        Intent intent = new Intent(this, HappeningActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("flag", "friendhappening");
        bundle.putString("friendId", friendId);
        bundle.putString("friendNickName", friendNickName);
        bundle.putString("friendName", friendName);
        bundle.putString("friendAvator", friendAvator);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    @Override
    public void getCallBack(int temp, String str) {

        try {
            JSONObject json = new JSONObject(str);
            String status = json.getString("status");
            if ("OK".equalsIgnoreCase(status)) {
                JSONArray array = null;
                if (temp == CODE_IMAGES) {
                    array = json.getJSONArray("friendInfo");
                    images.clear();
                    // Only the first three entries are shown, in img1, img2 and img3, and each
                    // slot is made visible as it is filled. For example, a four-item array fills
                    // all three slots and skips the fourth; with fewer than three entries, the
                    // remaining slots keep their layout visibility.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jo = array.optJSONObject(i);
                        String image = jo.getString("imageUrl");
                        if (i == 0) {
                            imageLoader.displayImage(
                                    "http://api.example:8087/AppBackend"
                                            + image, img1,
                                    GlobalFunctions.options2);
                            img1.setVisibility(View.VISIBLE);
                        } else if (i == 1) {
                            imageLoader.displayImage(
                                    "http://api.example:8087/AppBackend"
                                            + image, img2,
                                    GlobalFunctions.options2);
                            img2.setVisibility(View.VISIBLE);
                        } else if (i == 2) {
                            imageLoader.displayImage(
                                    "http://api.example:8087/AppBackend"
                                            + image, img3,
                                    GlobalFunctions.options2);
                            img3.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (temp == CODE_ADD_FRIEND) {
                    MyToast.showToast(
                            GroupFriendInfoActivity.this,
                            getResources()
                                    .getString(R.string.invitationSended));
                }

            } else if (status.equalsIgnoreCase("FAIL")) {
                String message = json.getString("description");
                if (message.equalsIgnoreCase("Your token is wrong!")) {
                    tokenWrong(message);
                } else {
                    MyToast.showToast(GroupFriendInfoActivity.this, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        // Back sets the result with flag true and finishes before the key is passed on to the base
        // class.
        if (paramInt == KeyEvent.KEYCODE_BACK) {
            returnToContact(true);
            finish();
        }
        return super.onKeyDown(paramInt, paramKeyEvent);
    }

    @Override
    public void onLeftClick(View v) {
        // Gives the same result as the back key before the base class handles the click.
        returnToContact(true);
        finish();
        super.onLeftClick(v);
    }

    /**
     * Puts the boolean under "flag" into the activity's own launch intent and returns that intent
     * as an OK result, so the caller also gets the launch extras, such as "object", back.
     */
    private void returnToContact(boolean forward) {
        Intent intent = getIntent();
        Bundle extras = new Bundle();
        extras.putBoolean("flag", forward);
        intent.putExtras(extras);
        setResult(RESULT_OK, intent);
    }

    /**
     * Keeps the first character and the last two and replaces every character between them with
     * '*'. For example, "abcdef" (length 6) has indexes 1 to 3 masked, giving "a***ef". Strings of
     * three or fewer characters come back unchanged, and null stays null.
     */
    private String maskCid(String cid) {
        if (cid == null) {
            return null;
        }
        char[] charArray = cid.toCharArray();
        StringBuffer buffer = new StringBuffer();
        int l = charArray.length;
        for (int i = 0; i < l; i++) {
            if (i > 0 && i < l - 2) {
                buffer.append('*');
            } else {
                buffer.append(charArray[i]);
            }
        }
        return buffer.toString();
    }
}
