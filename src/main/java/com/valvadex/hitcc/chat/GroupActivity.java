/*
 * Shows and edits one group chat's settings: its avatar, name, member grid, a switch for showing
 * the group in contacts, and a leave action. onCreate reads the group id, name and photo from the
 * launching intent and draws the members cached in the local database. It then requests the group
 * info from the server; the reply rewrites the room and member rows and the screen is redrawn from
 * the database. A new avatar goes from the gallery picker or the camera to the system crop screen,
 * is saved as a JPEG and is uploaded, and the success callback updates the view and both group
 * tables. Child screens for renaming and adding members report back through onActivityResult, and
 * the current name goes back to the caller whenever this screen exits.
 */
package com.valvadex.hitcc.chat;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvadex.hitcc.ActivityManager;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.MyApplication;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.adapter.GridAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.http.GetCallBackWithMessageId;
import com.valvadex.hitcc.model.ObjChatRoom;
import com.valvadex.hitcc.model.ObjGroup;
import com.valvadex.hitcc.model.ObjMember;
import com.valvadex.hitcc.model.ObjUser;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.ImageUtil;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.util.MyGridView;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.StringUtil;
import com.hitcc.tcchr.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群消息界面群成员的头像
 *
 */
public class GroupActivity extends BaseActivity implements View.OnClickListener,
        HttpUtils.HttpCallBack, GetCallBackWithMessageId, GetCallBack {
    /**
     * Keyed by groupId; the boolean records whether the group is shown in contacts. It is read
     * once in onCreate and flipped by the switch handler.
     */
    private GlobalSharedPreferences mPref; // 存群的状态
    /**
     * Lets onResume skip its reload on the first resume after onCreate, since onCreate has already
     * loaded the members.
     */
    private boolean isFirstCreate;
    /**
     * The window's own attributes: alpha is dimmed to 0.4 while the photo popup is open and set
     * back to 1 after it closes.
     */
    private WindowManager.LayoutParams lp;
    private View addPicturePopWindow;
    private PopupWindow popupWindow;
    private RelativeLayout selectPictureLayout, takePhotoLayout,
            photo_cancelLayout, groupavatar, groupname, leave;
    private DBAdapter db;

    /**
     * Request codes for the crop screen, so onActivityResult can tell a gallery crop from a camera
     * crop; both branches save the result the same way.
     */
    private static final int PHOTO_REQUEST_CUT_PICTURE = 8;
    private static final int PHOTO_REQUEST_CUT_PHOTO = 9;

    /**
     * Path of the most recently saved cropped avatar. It is set in onActivityResult, sent by
     * updataGroupAvatar, and read again by onSuccess to show the uploaded image.
     */
    private String ImgaePath;
    /**
     * NONE equals RESULT_CANCELED (0); onActivityResult stops before the photo steps when
     * resultCode matches it.
     */
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * Folder on external storage for the cropped avatars; it is created on demand before each pick
     * or capture.
     */
    private static final String filePath = Environment.getExternalStorageDirectory().toString() + "/HiTcc/Image";

    /**
     * Request code for the leave request; onSuccess treats this code as a leave and every other
     * code as the avatar upload, which is sent with 0.
     */
    private final int CODE_LEAVE = 2;
    private ImageView avatar_img, switch_img;
    DisplayImageOptions options = MyApplication.getDisplayOption();
    private File picture;
    private TextView name_statu;
    private String groupId,  group_photo;
    private boolean switch_flag;
    /**
     * Checked in the two-argument getCallBack to pick out the group info reply.
     */
    private int CODE_GROUP_INFO = 3;
    /**
     * Login ids handed to the add-member screen; the loop builds it from every grid entry, so it
     * also holds the trailing "-1" entry.
     */
    private List<String> membersIdList;
    private GridAdapter gridAdapter;
    /**
     * Grid source: copies of the database members followed by one placeholder whose loginId is
     * "-1" for the add tile. The click listener relies on that placeholder being last.
     */
    private List<ObjUser> membersList_jia = new ArrayList<>();
    private MyGridView myGridView;
    private List<ObjUser> membersList = new ArrayList<>();
    private int CODE_SAVE_TO_CONTACTS = 3;
    /**
     * Set to "yes" when the add-member screen (request 101) reports a change. onResume then
     * reloads the members and clears it, so each change triggers a single reload.
     */
    private String notiInfo = ""; // 存聊天信息是否有变化 分为群内内容的变化没有变化
    /**
     * Set from the rename screen's "isNoti" extra and to "yes" after a successful avatar upload.
     */
    private String noti = ""; // 供外界使用
    private String group_name = ""; // 群组名称
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        setTitle(R.string.group);
        ActivityManager.addBeforeActivity(this);
        mPref = new GlobalSharedPreferences(this, "identity");
        isFirstCreate = true;
        lp = getWindow().getAttributes();
        // The launching intent must carry the groupId, groupName and groupImg extras; a null
        // getExtras() would make the next line throw.
        Bundle extras = getIntent().getExtras();
        groupId = extras.getString("groupId");
        group_name = extras.getString("groupName");
        group_photo = extras.getString("groupImg");
        // Read before initView, because initView picks the switch drawable from this flag.
        switch_flag = mPref.getBoolean(groupId, false);
        initView(); // 初始化view
        // The database is opened after initView, so the grid is first bound to the empty initial
        // list; dbGroupMembers below needs the open adapter.
        db = new DBAdapter(this);
        db.open();
        /**
         * 从数据库中取到群成员
         */
        dbGroupMembers();
        // 重网络获取群信息
        getGroupInfos(groupId);
    }

    /**
     * 从 数据库中获取群成员
     */
    private void dbGroupMembers() {
        // Replaces the list with the database rows and copies five fields of each into a fresh
        // ObjUser, so the grid entries are separate objects from the query results.
        membersList = db.getMembersByGroupId(groupId);
        membersList_jia = new ArrayList<>();
        for (int i = 0; i < membersList.size(); i++) {
            ObjUser user = new ObjUser();
            user.setImgUrl(membersList.get(i).getImgUrl());
            user.setLoginId(membersList.get(i).getLoginId());
            user.setName(membersList.get(i).getName());
            user.setUser_id(membersList.get(i).getUser_id());
            user.setNickName(membersList.get(i).getNickName());
            membersList_jia.add(user);
        }
        // Appended after every member, so the add tile is always the last cell; a group with no
        // cached members shows only this tile.
        ObjUser bean = new ObjUser();
        bean.setLoginId("-1"); //  -1 表示 加号头像
        membersList_jia.add(bean);
        // A new adapter is built because membersList_jia was just reassigned and the old adapter
        // still holds the old list. Rebuilding also rebinds the click listener.
        initData(); //  设置群信息
        gridAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only later resumes, for example returning from the add-member screen, reload the
        // members, and only when that screen reported a change.
        if (!isFirstCreate) {
            if (notiInfo.equals("yes")) { // 代表有响应
                membersList = new ArrayList<>();
                membersList_jia = new ArrayList<>();
                dbGroupMembers(); // 重新获取群信息
                gridAdapter.notifyDataSetChanged();
                notiInfo = "";
            }
        } else {
            isFirstCreate = false;
        }
    }

    private void initView() {
        // The popup content is inflated once here and reused each time the avatar row is tapped.
        addPicturePopWindow = getLayoutInflater().inflate(
                R.layout.add_picture_popwindow, null);
        selectPictureLayout = (RelativeLayout) addPicturePopWindow
                .findViewById(R.id.select_picture);
        takePhotoLayout = (RelativeLayout) addPicturePopWindow
                .findViewById(R.id.take_photo);
        photo_cancelLayout = (RelativeLayout) addPicturePopWindow
                .findViewById(R.id.photo_cancel);
        avatar_img = (ImageView) findViewById(R.id.avatar_img);
        name_statu = (TextView) findViewById(R.id.name_statu);
        groupavatar = (RelativeLayout) findViewById(R.id.groupavatar);
        groupname = (RelativeLayout) findViewById(R.id.groupname);
        leave = (RelativeLayout) findViewById(R.id.leave);
        myGridView = (MyGridView) findViewById(R.id.myGridView);
        switch_img = (ImageView) findViewById(R.id.switch_img);

        // 设置群开关的打开和关闭
        if (switch_flag) {
            switch_img.setImageResource(R.drawable.switch_on);
        } else {
            switch_img.setImageResource(R.drawable.switch_off);
        }
        // Binds the grid to the still-empty member list; dbGroupMembers replaces this adapter once
        // the database is open.
        gridAdapter();
        // 监听器
        selectPictureLayout.setOnClickListener(this);
        takePhotoLayout.setOnClickListener(this);
        photo_cancelLayout.setOnClickListener(this);
        groupavatar.setOnClickListener(this);
        groupname.setOnClickListener(this);
        switch_img.setOnClickListener(this);
        leave.setOnClickListener(this);
    }

    private void initData() {
        setTitle(group_name);
        name_statu.setText(group_name);
        // group_photo holds a server-relative path, so it is prefixed with the backend root before
        // the image loader fetches it.
        ImageLoader.getInstance().displayImage(
                "http://chat.example:8087/HiTCC_Backend" + group_photo,
                avatar_img, GlobalFunctions.options3);
    }

    private void gridAdapter() {
        gridAdapter = new GridAdapter(this, membersList_jia);
        myGridView.setAdapter(gridAdapter);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Every position before the last is a member, which opens that member's profile;
                // the last position is the add tile. For example, with 3 members the list size is
                // 4, positions 0–2 open profiles and position 3 opens the add screen. The cast
                // requires ObjUser to be Serializable.
                if (i < membersList_jia.size() - 1) {
                    Intent intent = new Intent(GroupActivity.this, GroupFriendInfoActivity.class);
                    intent.putExtra("object", (Serializable) membersList_jia.get(i));
                    startActivity(intent);
                } else {
                    membersIdList = new ArrayList<>();
                    for (int j = 0; j < membersList_jia.size(); j++) {
                        membersIdList.add(membersList_jia.get(j).getLoginId());
                    }
                    Intent intent = new Intent(GroupActivity.this, GroupChatActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", "notCreat");
                    bundle.putString("groupId", groupId);
                    bundle.putString("groupName", group_name);
                    bundle.putStringArrayList("membersId", (ArrayList<String>) membersIdList);
                    intent.putExtras(bundle);
                    // Request 101 makes onActivityResult read this screen's "isNoti" extra into
                    // notiInfo.
                    startActivityForResult(intent, 101);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.groupavatar:
                // A new PopupWindow is made on each tap. The transparent background together with
                // outside-touchable and focusable lets a tap outside or the back key dismiss it.
                popupWindow = new PopupWindow(this);
                popupWindow.setAnimationStyle(R.style.popwin_anim_style);
                popupWindow.setContentView(addPicturePopWindow);
                popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setOutsideTouchable(true);
                ColorDrawable cd = new ColorDrawable(0x0000000);
                popupWindow.setBackgroundDrawable(cd);
                popupWindow.setFocusable(true);
                lp.alpha = 0.4f;
                getWindow().setAttributes(lp);
                popupWindow.showAtLocation(addPicturePopWindow, Gravity.BOTTOM, 0, 0);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Restores full brightness 500 ms after any dismissal, including
                        // dismissals caused by the three buttons.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lp.alpha = 1f;
                                getWindow().setAttributes(lp);
                            }
                        }, 500);
                    }
                });
                break;
            case R.id.photo_cancel:
                popupWindow.dismiss();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                }, 500);
                break;
            // The gallery pick returns under PHOTOZOOM; checkPermission comes from BaseActivity
            // and a toast is shown when it fails.
            case R.id.select_picture: // 从手机获取照片
                popupWindow.dismiss();
                File file = new File(filePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                if (checkPermission(checkPhotoAlbumPermissions)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                    startActivityForResult(intent, PHOTOZOOM);
                } else {
                    MyToast.showToastLong(GroupActivity.this, getResources().getString(R.string.warning_msg));
                }
                break;
            case R.id.take_photo:
                // 拍照获取照片
                popupWindow.dismiss();
                File file1 = new File(filePath);
                if (!file1.exists()) {
                    file1.mkdirs();
                }
                // The camera writes to this fixed file at the storage root, so each capture
                // overwrites the last one; the PHOTOHRAPH handler crops this same file.
                picture = new File(Environment.getExternalStorageDirectory(),
                        "/groupAvator.jpg");
                if (checkPermission(checkTakePhotoPermissions)) {
                    camera();
                } else {
                    MyToast.showToastLong(GroupActivity.this, getResources().getString(R.string.warning_msg));
                }
                break;
            case R.id.leave: // 离开群
                leave();
                break;
            case R.id.groupname:
                Intent intent = new Intent(GroupActivity.this, ChageGroupNameActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("group_name", group_name);
                bundle.putString("groupId", groupId);
                intent.putExtras(bundle);
                // Request 102 brings back "isNoti" and the new name, which onActivityResult shows
                // at once.
                startActivityForResult(intent, 102);
                break;
            case R.id.switch_img:
                // 切换群开关 是否显示在通讯录
                mPref.editOpen();
                if (switch_flag) { // 已经打开的状态，点击 关闭
                    switch_flag = false;
                    mPref.putBoolean(groupId, false);
                    switch_img.setImageResource(R.drawable.switch_off);
                    saveToContacts("0"); // 将此群从通讯录中隐藏
                    db.GroupDeleteById(groupId);
                    MyToast.showToast(GroupActivity.this, getResources().getString(R.string.invisibleincontacts));
                } else {
                    switch_flag = true;
                    mPref.putBoolean(groupId, true);
                    switch_img.setImageResource(R.drawable.switch_on);
                    saveToContacts("1"); // 将此群保存到通讯录
                    ObjChatRoom room = db.chatRoomGetBy(
                            GlobalVariables.USER_ID, groupId);
                    if (room != null) {
                        ObjGroup group = new ObjGroup();
                        group.setGroup_id(groupId);
                        group.setGroup_name(room.getChatRoomName());
                        group.setGroup_photo(room.getChatRoomAvator());
                        group.setJoin_time(new Date().getTime());
                        db.GroupInsertById(group);
                    }
                    MyToast.showToast(GroupActivity.this, getResources().getString(R.string.visibleincontacts));
                }
                mPref.editClose();
                break;
            default:
                break;
        }
    }

    // 当前时间的字符串
    public static String getStringToday() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HHmmss");
        return formatter.format(currentTime);
    }

    /**
     * True only for MEDIA_MOUNTED, which means readable and writable; a read-only mount or missing
     * storage returns false.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    public void camera() {
        // Without mounted storage nothing is started and the tap has no effect.
        if (hasSdcard()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri;
            // From API 24 a file URI passed in an intent throws FileUriExposedException, so a
            // MediaStore row pointing at the same path is inserted and its content URI is passed,
            // with read permission granted.
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(picture);
            } else {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, picture.getAbsolutePath());
                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, PHOTOHRAPH);
        }
    }

    // 返回
    @Override
    public void onLeftClick(View view) {
        // The group name is put into the result before finishing, so the caller sees a rename made
        // here.
        super.onLeftClick(view);
        returnGroupName();
        finish();
    }

    /**
     * 退群
     */
    private void leave() {
        // Sends the group id as a one-element "group_ids" JSON array in the "group" field,
        // together with the global credentials. CODE_LEAVE routes the reply to the local cleanup
        // in onSuccess.
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(groupId);
            jsonObject.put("group_ids", jsonArray);
            HashMap<String, String> map = new HashMap<>();
            map.put("group", jsonObject.toString());
            map.put("access_token", GlobalVariables.LOGIN_TOKEN);
            map.put("login_id", GlobalVariables.LOGIN_USERNAME);
            map.put("user_id", GlobalVariables.USER_ID);
            HttpUtils.doPost(this, getResources().getString(R.string.loading),
                    "http://chat.example:8087/HiTCC_Backend/ChatManagement/leave_group.aspx",
                    map,
                    CODE_LEAVE, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current name and id with an empty description, plus the cropped file under
     * "group_photo". Request code 0 makes onSuccess take the avatar branch. ImgaePath must be set;
     * the caller checks this first.
     */
    private void updataGroupAvatar() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("group_description", "");
            jsonObject.put("group_name", group_name);
            jsonObject.put("group_id", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        File file = new File(ImgaePath);
        HashMap<String, String> map = new HashMap<>();
        map.put("group", jsonObject.toString());
        map.put("access_token", GlobalVariables.LOGIN_TOKEN);
        map.put("login_id", GlobalVariables.LOGIN_USERNAME);
        map.put("user_id", GlobalVariables.USER_ID);
        HashMap<String, File> fileMap = new HashMap<>();
        fileMap.put("group_photo", file);
        HttpUtils
                .doPost(this, getResources().getString(R.string.loading),
                        "http://chat.example:8087/HiTCC_Backend/SettingManagement/update_user_info.aspx", map,
                        fileMap, 0, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests 101 and 102 are handled before the cancel check, so they run even on cancel.
        // Both dereference data, so those screens are expected to always return an intent with an
        // "isNoti" extra.
        if (requestCode == 102) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                noti = extras.getString("isNoti");
                if (noti.equals("yes")) {
                    group_name = extras.getString("group_name");
                    name_statu.setText(group_name);
                    setTitle(group_name);
                } else {
                    notiInfo = "";
                }
            }
        } else if (requestCode == 101){
            Bundle extras = data.getExtras();
            if (extras != null) {
                if (extras.getString("isNoti").equals("yes")) {
                    notiInfo = "yes";
                } else {
                    notiInfo = "";
                }
            }
        }

        // A cancelled capture, pick or crop stops here, so no crop is started and nothing is
        // uploaded.
        if (resultCode == NONE) {
            return;
        }
        // 拍照
        if (requestCode == PHOTOHRAPH) {
            // A capture is cropped only if the camera actually wrote the fixed file.
            if (picture.exists()) {
                if (hasSdcard()) { // 判断是否存在sd卡
                    crop(picture, PHOTO_REQUEST_CUT_PHOTO);
                }
            }
        }

        if (requestCode == PHOTOZOOM) {
            if (data == null)
                return;
            // 读取相册缩放图片
            Uri uri = data.getData();
            String path = null;
            // From API 19 the picker may return document URIs that a plain query cannot resolve,
            // so uriToPath handles them; older versions query the URI directly. A null path means
            // no crop.
            if (Build.VERSION.SDK_INT >= 19) {
                path = uriToPath(uri);
            } else {
                path = getImagePath(uri, null);
            }
            if (path != null) crop(new File(path), PHOTO_REQUEST_CUT_PICTURE);
        }

        if (requestCode == PHOTO_REQUEST_CUT_PICTURE) { // 从手机获取图片后裁剪
            if (data != null) {
                // 设置文件保存路径
                Bitmap photo = data.getParcelableExtra("data");
                if (hasSdcard()) {
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyyMMddHHmmss");
                    String dateString = formatter.format(new Date());
                    String path = filePath + "/" + dateString + ".jpg";
                    try {
                        ImageUtil.saveBitmapToFile(photo, path,
                                600);
                        ImgaePath = path;
                        photo.recycle();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (requestCode == PHOTO_REQUEST_CUT_PHOTO) { // 拍照裁剪
            if (data != null) {
                Bitmap photo = data.getParcelableExtra("data");
                if (hasSdcard()) {
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyyMMddHHmmss");
                    String dateString = formatter.format(new Date());
                    String path = filePath + "/" + dateString + ".jpg";
                    try {
                        ImageUtil.saveBitmapToFile(photo, path,
                                600);
                        ImgaePath = path;
                        photo.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs after either crop branch, and only when a saved path exists, so an empty ImgaePath
        // never starts an upload.
        if ((requestCode == PHOTO_REQUEST_CUT_PICTURE || requestCode == PHOTO_REQUEST_CUT_PHOTO) && !IsNullUtils.isNull(ImgaePath)) {
            updataGroupAvatar();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also returns the name and finishes; super still receives the event.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            returnGroupName();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void crop(File file, int PHOTO) {
        // 调用系统裁剪图片的方法
        try {
            // The PHOTO argument is passed back as the request code, which tells onActivityResult
            // whether the image came from the camera or the gallery. The crop is square at 250×250
            // and returned inline. If no app handles the action, the exception is caught and
            // printed and nothing happens.
            Intent intent = new Intent("com.android.camera.action.CROP");
            // uri格式
            intent.setDataAndType(getImageContentUri(this, file), "image/*");
            intent.putExtra("crop", "true"); // 设置允许裁剪
            intent.putExtra("aspectX", 1); // 裁剪框比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 250); // 输出图片大小
            intent.putExtra("outputY", 250);
            intent.putExtra("outputFormat", "JPEG"); // 返回格式JPG
            intent.putExtra("noFaceDetection", true); // 关闭人脸识别
            intent.putExtra("return-data", true); // 返回裁剪后的数据
            startActivityForResult(intent, PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存或删除通讯录
     */
    private void saveToContacts(String isInContact) {
        // The query string is built from the global credentials, the group id and the "1"/"0"
        // flag, and isInContact is also passed through to the callback.
        String URL = "http://chat.example:8087/HiTCC_Backend" + "/ChatManagement/set_group_visible_in_contact.aspx?" + "login_id="
                + GlobalVariables.LOGIN_ID + "&" + "access_token=" + GlobalVariables.LOGIN_TOKEN
                + "&" + "group_id=" + groupId + "&" + "is_in_contact=" + isInContact + "&" + "user_id="
                + GlobalVariables.USER_ID;
        HttpUtils.doGet(this, URL, CODE_SAVE_TO_CONTACTS, this, "", isInContact);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.removeBeforeActivity(this);
        super.onDestroy();
    }

    @Override
    public void getCallBack(int code, String str, String isSaveToContacts) {
        // An OK reply needs no action. Only a FAIL with the token message (case-insensitive) calls
        // tokenWrong; other failures and parse errors are only printed.
        try {
            JSONObject jsonObject = new JSONObject(str);
            String status = jsonObject.getString("status");
            if ("OK".equalsIgnoreCase(status)) {
            } else if (status.equalsIgnoreCase("FAIL")) {
                String des = jsonObject.getString("description");
                if (des.equalsIgnoreCase("Your token is wrong!")) {
                    tokenWrong(des);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private void returnGroupName() {
        // Reuses the launching intent and marks it RESULT_OK, so the caller can read "groupName"
        // when this screen finishes.
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putString("groupName", group_name);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 通过聊天室Id获得聊天室的信息
     */
    private void getGroupInfos(String chatRoomId) {
        String GROUP_INFO = "http://chat.example:8087/HiTCC_Backend" + "/ChatManagement/get_group_info.aspx?" + "login_id="
                + GlobalVariables.LOGIN_USERNAME + "&" + "access_token=" + GlobalVariables.LOGIN_TOKEN + "&" + "group_id="
                + chatRoomId + "&" + "user_id=" + GlobalVariables.USER_ID;
        HttpUtils.doGet(this, GROUP_INFO, CODE_GROUP_INFO, this, "");
    }


    @Override
    public void getCallBack(int code, String value) {
        if (code == CODE_GROUP_INFO) {
            try {
                // blankNulls is applied to the raw reply before JSON parsing.
                String result = StringUtil.blankNulls(value);
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                if (status.equalsIgnoreCase("OK")) {
                    JSONObject objectInfo = jsonObject.getJSONObject("group_info");
                    ObjChatRoom room = getChatRoomObject(objectInfo, false);

                    // The name and photo from the server replace the intent values that initData
                    // shows.
                    String chatRoomId = room.getChatRoomId();
                    group_name = room.getChatRoomName();
                    group_photo = room.getChatRoomAvator();
                    ObjChatRoom chatRoom = db.chatRoomGetBy(GlobalVariables.USER_ID, chatRoomId);
                    room.setDisplay(true);
                    // Read state, group flag, member count, update time and last message come from
                    // the existing local row, so a refresh does not reset unread state or the
                    // room's ordering.
                    if (chatRoom != null) {
                        room.setRead(chatRoom.isRead());
                        room.setGroup(chatRoom.isGroup());
                        room.setGroupMemers(chatRoom.getGroupMemers());
                        room.setUpdateTime(chatRoom.getUpdateTime());
                        room.setLastMessage(chatRoom.getLastMessage());
                    }
                    // 删除以前的群成员
                    if (chatRoom == null || chatRoom.isGroup()) {
                        // The old member rows are deleted before the server list is inserted, so
                        // members who have left disappear. This is skipped when an existing local
                        // row is marked as not a group.
                        ArrayList<ObjMember> memberList = db.getGroupMembers(chatRoomId);
                        if (memberList != null && memberList.size() > 0) {
                            for (ObjMember member : memberList) {
                                db.groupMemberDelete(chatRoomId, member.getMemberId());
                            }
                        }
                    }
                    ArrayList<ObjChatRoom> chatRoomList = new ArrayList<>();
                    chatRoomList.add(room);
                    // 插入新的群
                    db.chatGroupRoomsUpdate(chatRoomList);
                    JSONArray members = jsonObject.getJSONArray("members");
                    // 插入新的群成员
                    for (int i = 0; i < members.length(); i++) {
                        JSONObject memberJo = members.getJSONObject(i);
                        ObjMember member = new ObjMember();
                        ObjUser user = new ObjUser();
                        member.setChatRoomId(chatRoomId);
                        member.setMemberId(memberJo.getString("login_id"));
                        user.setLoginId(memberJo.getString("login_id"));
                        user.setName(memberJo.getString("display_name"));
                        user.setNickName(memberJo.getString("nick_name"));
                        user.setImgUrl(memberJo.getString("avatar_link"));
                        user.setUser_id(memberJo.getString("user_id"));
                        // Each member's user record is inserted or updated by login id, and a
                        // fresh membership row is then added.
                        ObjUser temp = db.userGet(user.getLoginId());
                        if (temp == null) {
                            db.userInsert(user);
                        } else {
                            db.userUpdate(user);
                        }
                        db.groupMemberInsert(member);
                    }
                }

                // The redraw also runs when status is not OK, showing whatever the database holds.
                // An exception earlier in the block skips the redraw.
                initData(); // 获取群信息
                dbGroupMembers(); // 获取群成员
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every field is set inside one try block, so a parse failure returns a room with only the
     * fields set before it.
     */
    private ObjChatRoom getChatRoomObject(JSONObject jo, boolean isDisplay) {
        ObjChatRoom room = new ObjChatRoom();
        try {
            room.setChatRoomId(jo.getString("group_id"));
            room.setReceiverId(GlobalVariables.USER_ID);
            room.setChatRoomName(jo.getString("group_name"));
            room.setChatRoomAvator(jo.getString("group_photo"));
            // Three trailing characters are dropped before parsing. A value of the form
            // yyyy-MM-ddTHH:mm:ss followed by three more characters becomes exactly the pattern's
            // length.
            String created_at = jo.getString("created_at");
            SimpleDateFormat timelyy = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date uptimelyy = timelyy.parse(created_at.substring(0,
                    created_at.length() - 3));
            room.setUpdateTime(uptimelyy.getTime());
            room.setGroup(true);
            room.setGroupMemers(jo.getInt("num_of_participants"));
            // The only caller passes false, so read and display are left unset here and the caller
            // sets display itself.
            if (isDisplay) {
                room.setRead(true);
                room.setDisplay(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return room;
    }



    @Override
    public void onSuccess(int code, String str) {
        try {
            JSONObject ob = new JSONObject(str);
            String status = ob.getString("status");
            if (status.equalsIgnoreCase("OK")) {
                // Uses a second DBAdapter instead of the field db, and opens it in both branches.
                DBAdapter dB = new DBAdapter(this);
                if (code == CODE_LEAVE) {
                    dB.open();
                    // Leaving removes the chat room, the contacts group, its messages and this
                    // user's membership. An open ChatRoomActivity_2 is also finished, so going
                    // back cannot land in the left group's chat.
                    dB.chatRoomDelete(groupId, GlobalVariables.USER_ID);
                    dB.GroupDeleteById(groupId);
                    dB.chatDelete(GlobalVariables.USER_ID, groupId);
                    dB.groupMemberDelete(groupId, GlobalVariables.LOGIN_ID);
                    if (ChatRoomActivity.ChatRoomActivity_2 != null) {
                        ChatRoomActivity.ChatRoomActivity_2.finish();
                    }
                    finish();
                } else {
                    dB.open();
                    // Shows the uploaded file from local storage, then stores the server's new
                    // photo path in both the chat room and group tables.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(
                            ImageUtil.decodeBitmap(ImgaePath), 0,
                            ImageUtil.decodeBitmap(ImgaePath).length);
                    avatar_img.setImageBitmap(bitmap);
                    JSONObject jsonObject = ob.getJSONObject("group_info");
                    ObjChatRoom room = new ObjChatRoom();
                    ObjGroup objGroup = new ObjGroup();
                    room.setReceiverId(GlobalVariables.USER_ID);
                    room.setChatRoomId(groupId);
                    room.setChatRoomAvator(jsonObject.getString("group_photo"));
                    objGroup.setGroup_id(groupId);
                    objGroup.setGroup_photo(jsonObject.getString("group_photo"));
                    dB.chatRoomUpdateGroupAvator(room);
                    dB.updateGroupAvator(objGroup);
                    noti = "yes";
                }
            } else if (status.equalsIgnoreCase("FAIL")) {
                // A FAIL with the token message goes to tokenWrong; any other description is shown
                // as a toast.
                String message = ob.getString("description");
                if (message.equalsIgnoreCase("Your token is wrong!")) {
                    tokenWrong(message);
                } else {
                    MyToast.showToast(this, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int code, int statusCode, String str) {
        // Transport failures show the message text only; the request code is not used.
        MyToast.showToast(this, str);
    }

    /**
     * Finds the MediaStore row whose DATA column equals the file path and returns a content URI
     * with its _ID appended as the last path segment. If no row exists, one is inserted when the
     * file exists; otherwise null is returned. The cursor is closed on both paths.
     */
    private Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * 发送的图片路径
     * @param uri
     * @param selection
     * @return
     */
    private String getImagePath(Uri uri, String selection) {
        // Returns the DATA column of the first row matching the selection, or null when the query
        // yields no cursor or no rows; a non-null cursor is always closed.
        String path = null;
        // 通过Uri和selection来获取真实的图片路径
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    private String uriToPath(Uri uri) {
        String path = null;
        // For media documents the id looks like "type:number"; the part after the colon becomes
        // the selection, for example "image:123" gives "_id=123" on the images table. A downloads
        // document id is parsed as a long and appended to the public downloads URI. Document URIs
        // from any other authority return null.
        if (DocumentsContract.isDocumentUri(this, uri)) {
            // 如果是document类型的Uri，则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1]; // 解析出数字格式的id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                path = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                path = getImagePath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是content类型的Uri
            path = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // 如果是file类型的Uri,直接获取图片对应的路径
            path = uri.getPath();
        }
        return path;
    }
}
