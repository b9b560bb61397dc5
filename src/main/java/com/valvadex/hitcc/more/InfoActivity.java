/*
 * Shows the logged-in user's profile, lets the user edit it, and sends changes to the server.
 * Start-up loads the user and detail records from DBAdapter by login id, fills the rows, and
 * builds a photo popup. Text fields are edited in child screens whose results change only `user`,
 * `userDetail` and the views. The birthday is edited in `cal` through MyDatePickerDialog, whose
 * confirm button calls update(). A new avatar goes camera or gallery, then system crop, then a
 * saved JPEG, then updataAvatar(). Both uploads send every field through createJSON, and onSuccess
 * writes both records back to the database.
 */
package com.valvadex.hitcc.more;

import android.app.DatePickerDialog;
import android.content.ContentUris;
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
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.model.ObjUser;
import com.valvadex.hitcc.model.ObjUserDetail;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.ImageUtil;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every row and popup item shares onClick, and HTTP replies arrive in onSuccess or onFailure keyed
 * by CODE_AVATOR or CODE_INFO. The birthday picker feeds `cal` through
 * MyDatePickerDialog.onDateChanged, so onDateSet has nothing to do.
 */
public class InfoActivity extends BaseActivity implements View.OnClickListener, HttpUtils.HttpCallBack, DatePickerDialog.OnDateSetListener {
    private RelativeLayout info_left, info_layout, avatorLayout, nameLayout, emailLayout, MobLayout, genderLayout, birthdayLayout, addressLayout, postalLayout;
    private RelativeLayout selectPictureLayout, takePhotoLayout, photo_cancelLayout;
    //头像的imageview
    private ImageView avatorImageView;
    //PopuWindow对象
    private PopupWindow mPopWindow;
    private View popView;
    //昵称等资料
    private TextView nickNameTextView, emailTextView, mobTextView, genderTextView, birthdayTextView, addressTextView, postalTextView;
    //照片、属性标识
    private static final int CODE_AVATOR = 1, CODE_INFO = 0, CHANGENAME = 2, CHANGEEMAIL = 3, CHANGEMOB = 4, CHANGADDRESS = 5, CHANGEPOSTAL = 6, CHANGEGENDER = 7;

    /**
     * Cropped avatars are saved here; onClick creates the folder before opening the camera or
     * gallery, so the later save has a place to write.
     */
    private static final String filePath = Environment.getExternalStorageDirectory().toString() + "/HiTcc/Image";
    /**
     * Request codes for onActivityResult: PICTURE for a gallery pick, PHOTO for a camera shot, and
     * the two crop codes for the cropped bitmap coming back.
     */
    private static final int PHOTO = 0x01, PICTURE = 0x00, PHOTO_REQUEST_CUT_PICTURE = 0x08, PHOTO_REQUEST_CUT_PHOTO = 0x09;
    /**
     * Fixed file the camera writes into (set in onCreate); the PHOTO branch hands this same file
     * to crop.
     */
    private File mCameraPictureFile;
    private File picture;
    /**
     * Holds a placeholder file URI string after camera(), then the saved crop path just before
     * updataAvatar(). onSuccess reads it to show, store and persist the new avatar, so it must not
     * change while an upload is in flight.
     */
    private String imgaePath;

    private ObjUser user;
    private ObjUserDetail userDetail;
    private GlobalSharedPreferences mPref;
    private DBAdapter db;
    /**
     * Birthday being edited: seeded from the stored date in initViews, changed live by
     * onDateChanged, reset by the dialog's cancel, and read by createJSON(CODE_INFO). With no
     * stored birthday it keeps the time of creation.
     */
    Calendar cal = Calendar.getInstance();
    String kong = "  ";

    /**
     * Display format for the birthday label: a stored month part of 3 and day part of 7 show as
     * "07/03/" followed by the year.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    SimpleDateFormat sdfIn = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * 判断sdcard是否被挂载
     */
    public static boolean hasSdcard() {
        // Returns true only for the MEDIA_MOUNTED state; read-only or removed storage gives false,
        // and callers then skip the camera or the save.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param context 上下文对象
     * @param image   图像文件
     * @return Uri
     */
    public static Uri getImageContentUri(Context context, File image) {
        // Finds the MediaStore row whose DATA column equals the file's absolute path. The first
        // hit becomes a content Uri by appending its _ID, so _ID 42 gives ".../images/media/42".
        String path = image.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            // No row found: the cursor is closed here too, so neither branch leaks it.
            if (cursor != null) {
                cursor.close();
            }
            // An existing file that MediaStore does not know yet is registered by inserting its
            // path, and the insert's Uri is returned. A missing file gives null, and crop then
            // passes a null data Uri.
            if (image.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The database is opened once here and kept open for onSuccess. Both records are read by
        // GlobalVariables.LOGIN_ID.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        setHeaderGone();
        mPref = new GlobalSharedPreferences(this, "identity");
        db = new DBAdapter(this);
        db.open();
        user = db.userGet(GlobalVariables.LOGIN_ID);
        userDetail = db.userDetailGet(GlobalVariables.LOGIN_ID);
        userDetail = db.userDetailGet(GlobalVariables.LOGIN_ID);
        // Empty placeholder objects stand in for missing rows so initViews and createJSON can call
        // getters on them.
        if (user == null) {
            user = new ObjUser();
        }
        if (userDetail == null) {
            userDetail = new ObjUserDetail();
        }

        initViews();

        // Camera output file on the root of external storage. It is set before any click, so
        // camera() and the PHOTO branch can rely on it.
        mCameraPictureFile = new File(Environment.getExternalStorageDirectory(), "/userPicture.jpg");
    }

    /**
     * Binds the profile rows, fills them from `user` and `userDetail`, seeds `cal` from the stored
     * birthday, and builds the avatar popup. It must run after `user` and `userDetail` have been
     * loaded.
     */
    private void initViews() {
        avatorLayout = (RelativeLayout) findViewById(R.id.avator_layout);
        nameLayout = (RelativeLayout) findViewById(R.id.name_layout);
        emailLayout = (RelativeLayout) findViewById(R.id.email_layout);
        MobLayout = (RelativeLayout) findViewById(R.id.mob_layout);
        genderLayout = (RelativeLayout) findViewById(R.id.gender_layout);
        birthdayLayout = (RelativeLayout) findViewById(R.id.birthday_layout);
        birthdayLayout.setOnClickListener(this);
        addressLayout = (RelativeLayout) findViewById(R.id.address_layout);
        postalLayout = (RelativeLayout) findViewById(R.id.postal_layout);

        info_left = (RelativeLayout) findViewById(R.id.info_left);
        info_left.setOnClickListener(this);
        avatorLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        findViewById(R.id.qr_layout).setOnClickListener(this);
        avatorImageView = (ImageView) findViewById(R.id.avator_imageView);
        nickNameTextView = (TextView) findViewById(R.id.nick_name_textView);
        emailTextView = (TextView) findViewById(R.id.email_textView);
        mobTextView = (TextView) findViewById(R.id.mob_textView);
        genderTextView = (TextView) findViewById(R.id.gender_textView);
        birthdayTextView = (TextView) findViewById(R.id.birthday_textView);
        addressTextView = (TextView) findViewById(R.id.address_textView);
        postalTextView = (TextView) findViewById(R.id.postal_textView);

        // Login type "S" clears the row icons and registers no listeners on the editable rows, so
        // they cannot be clicked. The birthday row keeps the listener set above, so it stays
        // clickable in both branches.
        if (GlobalVariables.LOGIN_TYPE.equalsIgnoreCase("S")) {
            emailTextView.setCompoundDrawables(null, null, null, null);
            mobTextView.setCompoundDrawables(null, null, null, null);
            genderTextView.setCompoundDrawables(null, null, null, null);
            birthdayTextView.setCompoundDrawables(null, null, null, null);
            addressTextView.setCompoundDrawables(null, null, null, null);
            postalTextView.setCompoundDrawables(null, null, null, null);
        } else {
            emailLayout.setOnClickListener(this);
            MobLayout.setOnClickListener(this);
            genderLayout.setOnClickListener(this);
            birthdayLayout.setOnClickListener(this);
            addressLayout.setOnClickListener(this);
            postalLayout.setOnClickListener(this);
        }
        //服务器上的头像用网络地址，否则按本地文件显示
        if (user.getImgUrl() != null && (user.getImgUrl().length() >= 8 && user.getImgUrl().subSequence(0, 8).equals("/uploads"))) {
            ImageLoader.getInstance().displayImage("http://api.example:8087/app_backend" + user.getImgUrl(), avatorImageView, GlobalFunctions.options1);
        } else {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(user.getImgUrl()), avatorImageView, GlobalFunctions.options1);
        }
        // Each value is shown with `kong` appended.
        nickNameTextView.setText(user.getNickName() + kong);
        emailTextView.setText(userDetail.getEmail() + kong);
        mobTextView.setText(userDetail.getTelephone() + kong);
        addressTextView.setText(userDetail.getAddress() + kong);
        postalTextView.setText(userDetail.getPostal() + kong);
        //中文环境
        boolean isChinese = getResources().getConfiguration().locale.getLanguage().endsWith("zh");
        // Gender is stored as the strings "true" or "false". "true" shows male and "false" shows
        // female, in Chinese or English. An empty value shows only `kong`, and any other value
        // leaves the label as laid out.
        if (userDetail.getGender().equalsIgnoreCase("true")) {
            if (isChinese) {
                genderTextView.setText("男" + kong);
            } else {
                genderTextView.setText("Male" + kong);
            }
        } else if (userDetail.getGender().equalsIgnoreCase("false")) {
            if (isChinese) {
                genderTextView.setText("女" + kong);
            } else {
                genderTextView.setText("Female" + kong);
            }
        } else if (IsNullUtils.isNull(userDetail.getGender())) {
            if (isChinese) {
                genderTextView.setText(kong);
            } else {
                genderTextView.setText(kong);
            }
        }
        // The birthday is stored as "year-month-day" without padding, the form createJSON writes.
        // A month part of 3 becomes Calendar.MONTH 2 because Calendar months start at 0. With
        // fewer than three parts the label is blank and `cal` keeps the current date.
        String[] str = userDetail.getDateOfBirth().split("-");

        if (str != null && str.length >= 3) {
            cal.set(Calendar.YEAR, Integer.valueOf(str[0]));
            cal.set(Calendar.MONTH, Integer.valueOf(str[1]) - 1);
            cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(str[2]));
            Date d = cal.getTime();
            if (getLanguage().startsWith("zh")) {
                birthdayTextView.setText(sdf.format(d) + kong);
            } else {
                birthdayTextView.setText(sdf.format(d) + kong);
            }
        } else {
            birthdayTextView.setText(kong);
        }


        // popMenu
        popView = getLayoutInflater().inflate(R.layout.add_picture_popwindow, null);
        //相册
        selectPictureLayout = (RelativeLayout) popView.findViewById(R.id.select_picture);
        //拍照
        takePhotoLayout = (RelativeLayout) popView.findViewById(R.id.take_photo);
        //取消
        photo_cancelLayout = (RelativeLayout) popView.findViewById(R.id.photo_cancel);

        // Popup items go through the same onClick as the profile rows.
        selectPictureLayout.setOnClickListener(this);
        takePhotoLayout.setOnClickListener(this);
        photo_cancelLayout.setOnClickListener(this);

        // Full-width popup anchored to the bottom; it is focusable and does not close on outside
        // touches.
        mPopWindow = new PopupWindow(popView);
        mPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置pop外点击无效
        mPopWindow.setOutsideTouchable(false);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopWindow.setFocusable(true);
        // onClick sets the page alpha to 0.5 when the popup opens, and every dismiss path sets it
        // to 0 here. info_layout is assigned below, before any dismiss can happen, because the
        // listener reads the field only when it fires.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                info_layout.setAlpha(0);
            }

        });
        mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
        mPopWindow.update();
        info_layout = (RelativeLayout) findViewById(R.id.info_layout);

    }

    /**
     * Routes every click by view id: QR screen, date picker, avatar popup, child edit screens,
     * camera, gallery, or closing this screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qr_layout:
                Intent intent = new Intent(this, QRcodeActivity.class);
                startActivity(intent);
                break;

            case R.id.birthday_layout:
                // Opens the picker on the date now in `cal`; DatePickerDialog also takes
                // zero-based months, so no shift is needed.
                new MyDatePickerDialog(this, this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.avator_layout:
                //背景半透明
                info_layout.setAlpha(0.5f);
                mPopWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.name_layout:
                intent = new Intent(this, ChangeNameActivity.class);
                startActivityForResult(intent, CHANGENAME);
                break;
            case R.id.email_layout:
                // Besides the listener set-up, each editable row also checks the stored "type"
                // preference, so login type "S" opens no edit screen even if the row were clicked.
                if (!mPref.getString("type", "").equals("S")) {
                    intent = new Intent(this, ChangeEmailActivity.class);
                    startActivityForResult(intent, CHANGEEMAIL);
                }
                break;
            //电话
            case R.id.mob_layout:
                if (!mPref.getString("type", "").equals("S")) {
                    intent = new Intent(this, ChangeMobActivity.class);
                    startActivityForResult(intent, CHANGEMOB);
                }

                break;
            // 地址
            case R.id.address_layout:
                if (!mPref.getString("type", "").equals("S")) {
                    intent = new Intent(this, ChangeAddressActivity.class);
                    startActivityForResult(intent, CHANGADDRESS);
                }

                break;
            //邮政
            case R.id.postal_layout:
                if (!mPref.getString("type", "").equals("S")) {
                    intent = new Intent(this, ChangePostalActivity.class);
                    startActivityForResult(intent, CHANGEPOSTAL);
                }

                break;
            //性别
            case R.id.gender_layout:
                if (!mPref.getString("type", "").equals("S")) {
                    intent = new Intent(this, ChangeGenderActivity.class);
                    startActivityForResult(intent, CHANGEGENDER);
                }

                break;
            // PopMenu 展示相机
            case R.id.take_photo:
                mPopWindow.dismiss();
                // Creates the avatar folder before the permission check, so the crop result can be
                // saved later.
                File files = new File(filePath);
                if (!files.exists()) {
                    files.mkdirs();
                }
                // Without the camera permissions only a warning toast is shown and no intent is
                // started.
                if (checkPermission(checkTakePhotoPermissions)) {
                    camera();
                } else {
                    MyToast.showToastLong(this, getResources().getString(R.string.warning_msg));
                }

                break;
            // PopMenu 展示相册
            case R.id.select_picture:
                mPopWindow.dismiss();
                File file = new File(filePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                if (checkPermission(checkPhotoAlbumPermissions)) {
                    // Gallery pick for images; the chosen Uri comes back under PICTURE and may be
                    // a document, content or file Uri.
                    Intent intent1 = new Intent(Intent.ACTION_PICK);
                    intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent1, PICTURE);
                } else {
                    MyToast.showToastLong(this, getResources().getString(R.string.warning_msg));
                }


                break;
            // PopMenu 取消
            case R.id.photo_cancel:
                mPopWindow.dismiss();
                break;
            // 左上角返回箭头
            case R.id.info_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Handles every screen started for a result. A cancelled result stops all branches at once,
     * including a cancelled crop, which leaves the avatar unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        // Each text edit comes back as one string extra named after its field. It updates only the
        // label and the in-memory model; nothing is sent or stored until the next update() or
        // updataAvatar() succeeds.
        if (requestCode == CHANGENAME) {
            if (data != null) {
                String name = data.getStringExtra("name");
                nickNameTextView.setText(name + kong);
                user.setNickName(name);
            }
        } else if (requestCode == CHANGEEMAIL) {
            if (data != null) {
                String email = data.getStringExtra("email");
                emailTextView.setText(email + kong);
                userDetail.setEmail(email);
            }
        } else if (requestCode == CHANGEMOB) {
            if (data != null) {
                String mob = data.getStringExtra("mob");
                mobTextView.setText(mob + kong);
                userDetail.setTelephone(mob);
            }
        } else if (requestCode == CHANGADDRESS) {
            if (data != null) {
                String address = data.getStringExtra("address");
                addressTextView.setText(address + kong);
                userDetail.setAddress(address);
            }
        } else if (requestCode == CHANGEPOSTAL) {
            if (data != null) {
                String postal = data.getStringExtra("postal");
                postalTextView.setText(postal + kong);
                userDetail.setPostal(postal);
            }
        } else if (requestCode == CHANGEGENDER) {

            if (data != null) {
                String gender = data.getStringExtra("gender");
                userDetail.setGender(gender);
                //中文环境
                boolean isChinese = getResources().getConfiguration().locale.getLanguage().endsWith("zh");

                // A gender other than "true" or "false" is still stored in userDetail, but the
                // label keeps its old text.
                if (gender.equals("true")) {
                    if (isChinese) {
                        genderTextView.setText("男" + kong);
                    } else {
                        genderTextView.setText("Male" + kong);
                    }
                } else if (gender.equals("false")) {
                    if (isChinese) {
                        genderTextView.setText("女" + kong);
                    } else {
                        genderTextView.setText("Female" + kong);
                    }
                }
            }
        } else if (requestCode == PICTURE) {
            // On API 19 and up the gallery may return a document Uri, which only uriToPath
            // resolves. A path that cannot be resolved ends the flow with no crop.
            if (data != null) {
                Uri uri = data.getData();
                String imagePath = null;
                //版本判断，4.4及以上版本处理方式不同
                if (Build.VERSION.SDK_INT >= 19) {
                    imagePath = uriToPath(uri);
                } else {
                    //4.4以下版本处理方式
                    imagePath = getImagePath(uri, null);
                }
                if (imagePath == null) {
                    return;
                }
                crop(new File(imagePath), PHOTO_REQUEST_CUT_PHOTO);
            } else {
                return;
            }
        } else if (requestCode == PHOTO) {
            try {

                // Camera results are checked for RESULT_OK explicitly. The intent may be null here
                // because EXTRA_OUTPUT was given, so the fixed camera file is cropped instead.
                if (resultCode == RESULT_OK && hasSdcard())

                {

                    // 裁剪图片
                    crop(mCameraPictureFile, PHOTO_REQUEST_CUT_PHOTO);
                }



            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == PHOTO_REQUEST_CUT_PICTURE) {
            // The crop was asked for with return-data, so the cropped bitmap comes back in the
            // "data" extra. It is saved under a 14-digit ddMMyyyyHHmmss name plus ".jpg", so two
            // crops in the same second share one file.
            if (data != null) {
                Bitmap bitmap = data.getParcelableExtra("data");
                if (hasSdcard()) {
                    SimpleDateFormat format = new SimpleDateFormat("ddMMyyyyHHmmss");
                    String fn = format.format(new Date());
                    String fileName = filePath + "/" + fn + ".jpg";
                    try {
                        // If saving fails the method returns before any upload, leaving the old
                        // avatar.
                        ImageUtil.saveBitmapToFile(bitmap, fileName, 1024);
                        bitmap.recycle();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    // imgaePath is set to the saved file before uploading so onSuccess displays
                    // and stores exactly this file.
                    picture = new File(fileName);
                    imgaePath = fileName;
                    updataAvatar(picture);
                }
            }

        } else if (requestCode == PHOTO_REQUEST_CUT_PHOTO) {
            // Same steps as the other crop branch: save the returned bitmap under a timestamped
            // name, then upload it.
            if (data != null) {
                Bitmap bitmap = data.getParcelableExtra("data");

                if (hasSdcard()) {
                    SimpleDateFormat format = new SimpleDateFormat("ddMMyyyyHHmmss");
                    String fn = format.format(new Date());
                    String fileName = filePath + "/" + fn + ".jpg";
                    try {
                        ImageUtil.saveBitmapToFile(bitmap, fileName, 1024);
                        bitmap.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    picture = new File(fileName);
                    imgaePath = fileName;
                    updataAvatar(picture);
                }
            }

        }

    }

    /**
     * Without mounted storage this does nothing at all. Otherwise it opens the camera so that it
     * writes into mCameraPictureFile.
     */
    public void camera() {
        Intent intent;
        if (hasSdcard()) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imgaePath = "file:///sdcard/userPicture.jpg";
            Uri mImgaeUri;
            //版本判断，24及以上通过ContentResolver获取Uri
            if (Build.VERSION.SDK_INT < 24) {
                mImgaeUri = Uri.fromFile(mCameraPictureFile);
            } else {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, mCameraPictureFile.getAbsolutePath());
                mImgaeUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
            //横竖屏适应
            intent.putExtra("orientation", 0);
            // EXTRA_OUTPUT makes the camera write full-size into the given Uri instead of
            // returning a thumbnail.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImgaeUri);
            startActivityForResult(intent, PHOTO);
        }
    }

    /**
     * Multipart upload of all profile fields plus the image under "avatar_photo".
     * createJSON(CODE_AVATOR) leaves the stored birthday as it is. The reply comes to onSuccess
     * with what == CODE_AVATOR.
     */
    private void updataAvatar(File file) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("login_id", GlobalVariables.LOGIN_ID);
            map.put("access_token", GlobalVariables.LOGIN_TOKEN);
            map.put("userinfo", createJSON(CODE_AVATOR).toString());
            map.put("user_id", GlobalVariables.USER_ID);

            HashMap<String, File> fileMap = new HashMap<String, File>();
            fileMap.put("avatar_photo", file);

            HttpUtils.doPost(this, getResources().getString(R.string.loading),
                    "http://api.example:8087/app_backend/SettingManagement/update_user_info.aspx", map, fileMap, CODE_AVATOR, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same upload without a file. createJSON(CODE_INFO) first copies `cal` into userDetail's
     * birthday, so the picked date is what gets sent.
     */
    protected void update() {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("login_id", GlobalVariables.LOGIN_ID);
            map.put("access_token", GlobalVariables.LOGIN_TOKEN);
            map.put("userinfo", createJSON(CODE_INFO).toString());
            map.put("user_id", GlobalVariables.USER_ID);

            HttpUtils.doPost(this, getResources().getString(R.string.loading),
                    "http://api.example:8087/app_backend/SettingManagement/update_user_info.aspx", map, CODE_INFO, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status "ok" (any case) accepts the upload. For an avatar it shows the local file, stores its
     * path in the user, GlobalVariables and the "avator" preference. For both kinds it rewrites
     * the birthday label and saves both records, which also persists any pending text edits.
     */
    @Override
    public void onSuccess(final int what, String returnData) {
        try {
            JSONObject json = new JSONObject(returnData);
            String status = json.getString("status");
            if (status.equalsIgnoreCase("ok")) {
                if (what == CODE_AVATOR) {
                    ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imgaePath), avatorImageView, GlobalFunctions.options1);
                    user.setImgUrl(imgaePath);

                    GlobalVariables.LOGIN_AVATAR = imgaePath;
                    mPref.editOpen();
                    mPref.putString("avator", GlobalVariables.LOGIN_AVATAR);
                    mPref.editClose();
                }

                MyToast.showToast(this, getResources().getString(R.string.updatesuccess));
                // Reparses the birthday createJSON just wrote, so the label matches what was sent.
                String[] str = userDetail.getDateOfBirth().split("-");

                if (str != null && str.length >= 3) {
                    cal.set(Calendar.YEAR, Integer.valueOf(str[0]));
                    cal.set(Calendar.MONTH, Integer.valueOf(str[1]) - 1);
                    cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(str[2]));
                    Date d = cal.getTime();
                    if (getLanguage().startsWith("zh")) {
                        birthdayTextView.setText(sdf.format(d) + kong);
                    } else {
                        birthdayTextView.setText(sdf.format(d) + kong);
                    }
                }
                // db.open is called again before both record updates.
                db.open();
                db.userUpdate(user);
                db.userDetailUpdate(userDetail);

            } else if (status.equalsIgnoreCase("FAIL")) {
                if (json.getString("description").equalsIgnoreCase("Your token is wrong!")) {
                    tokenWrong(context.getResources().getString(R.string.token_error));
                } else {
                    MyToast.showToast(this, getResources().getString(R.string.connect_failed));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Transport failures show the description HttpUtils supplies, without changing any state.
     */
    @Override
    public void onFailure(int what, int status, String description) {
        MyToast.showToast(this, description);
    }

    /**
     * Copies the current in-memory user and detail fields into one JSON object. For CODE_INFO it
     * first writes `cal` into userDetail as "year-month-day" with a one-based month and no
     * padding, so MONTH 2 and day 7 give "...-3-7". Any exception is only logged, and the fields
     * added so far are returned.
     */
    public JSONObject createJSON(int type) {
        JSONObject json = new JSONObject();
        try {
            // Addtional Information:
            if (type == CODE_INFO) {
                int month = cal.get(Calendar.MONTH);
                int year = cal.get(Calendar.YEAR);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                userDetail.setDateOfBirth(year + "-" + (month + 1) + "-" + day);
            }
            json.put("user_account", GlobalVariables.LOGIN_ID);
            json.put("name", user.getName());
            json.put("nick_name", user.getNickName());
            json.put("email", userDetail.getEmail());
            json.put("mobile_no", userDetail.getTelephone());
            json.put("gender", userDetail.getGender());
            json.put("birthday", userDetail.getDateOfBirth());

            json.put("address", userDetail.getAddress());
            json.put("postcode", userDetail.getPostal());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Sends the image to the system crop action as a content Uri, asking for a square 250 by 250
     * JPEG returned inline. The result arrives under the given request code. If no app handles the
     * action, the exception is only logged and nothing happens.
     */
    private void crop(File imageFile, int requestCode) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(getImageContentUri(this, imageFile), "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);// Crop frame as a square
            intent.putExtra("aspectY", 1);

            intent.putExtra("outputX", 250);// Crop into a picture of 250 * 250
            intent.putExtra("outputY", 250);
            intent.putExtra("outputFormat", "JPEG");
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
    }

    /**
     * Inner class, so its buttons read and write the activity's `cal` and `userDetail` directly.
     * Both buttons are replaced to give them custom behaviour.
     */
    public class MyDatePickerDialog extends DatePickerDialog {

        public MyDatePickerDialog(Context context, OnDateSetListener callback,
                                  int year, int month, int day) {
            super(context, callback, year, month, day);

            setButton(BUTTON_POSITIVE, getString(R.string.confirm), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Log.d("time", "1:" + Calendar.getInstance().get(Calendar.YEAR) + ":" + Calendar.getInstance().get(Calendar.MONTH) + ":" + Calendar.getInstance().get(Calendar.DATE));
                    Log.d("time", "2:" + cal.get(Calendar.YEAR) + ":" + cal.get(Calendar.MONTH) + ":" + cal.get(Calendar.DATE));
                    // `cal` keeps the time of day from when it was created, so picking today still
                    // counts as earlier than now and is sent. A later date only shows a toast and
                    // leaves the picked value in `cal`.
                    if (cal.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
                        update();
                    } else {
                        MyToast.showToast(InfoActivity.this, getResources().getString(R.string.timeMore));
                    }

                }
            });

            setButton(BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // Cancel restores `cal` from the stored birthday, so a date left in the picker
                    // is not sent by a later avatar or info upload. With no stored birthday `cal`
                    // keeps the picked values.
                    String[] str = userDetail.getDateOfBirth().split("-");

                    if (str != null && str.length >= 3) {
                        cal.set(Calendar.YEAR, Integer.valueOf(str[0]));
                        cal.set(Calendar.MONTH, Integer.valueOf(str[1]) - 1);
                        cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(str[2]));
                    }

                }
            });
        }

        /**
         * Called as the user moves the picker, so `cal` tracks the choice before any button is
         * pressed; the picker's zero-based month matches Calendar.
         */
        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);
            System.out.println(11);
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);
        }


    }

    /**
     * Reduces the default locale to "zh" for any Chinese variant and "en" for everything else, so
     * "fr" gives "en".
     */
    public String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        if (language.startsWith("zh")) {
            language = "zh";
        } else {
            language = "en";
        }
        return language;
    }

    /*
         * 图片的绝对路径
         */
    private String getImagePath(Uri uri, String selection) {
        //通过Uri和selection来获取真实的图片路径
        String path = null;

        // Reads the DATA column of the first row matching the Uri and selection. It returns null
        // when the query gives no cursor or no rows, and always closes the cursor it got.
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
        String imagePath = null;
        // Document Uris are resolved by provider. For the media provider a document id such as
        // "image:42" keeps "42" and queries the images table by _ID. For the downloads provider
        // the whole id is parsed as a number and appended to the public downloads Uri. Other
        // authorities leave the path null.
        if (DocumentsContract.isDocumentUri(this, uri)) {
            //如果是document类型的uri，则通过documentId处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = getImagePath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            //如果是content类型的uri，则使用普通方式处理
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            //如果是file类型的uri，直接获取图片过去即可
            imagePath = uri.getPath();
        }
        return imagePath;
    }
}
