/*
 * Runs a one-to-one or group chat screen on top of a local database, an XMPP connection and an
 * HTTP upload endpoint. onCreate builds the room from the launching intent, loads stored pages
 * into chatLists and hands that same list to the adapter. Every outgoing text, image, audio or
 * file message goes through sendMessage, where the notSendImage and isSend flags decide whether it
 * sends the JSON over XMPP, writes a local row, or both. Media is stored first with its device
 * path and uploaded, and postCallBack sends it over XMPP once the server returns its path. Short
 * TimeCount timers then write each message's final status by chat key into the database and
 * chatLists, while two broadcast receivers reload or edit the list from outside.
 */
package com.valvadex.hitcc.chat;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.valvadex.hitcc.ActivityManager;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.ChatMessageAdapter;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.adapter.EmoViewPagerAdapter;
import com.valvadex.hitcc.adapter.EmoteAdapter;
import com.valvadex.hitcc.chat.plugin.FileExplorerActivity;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.http.PostCallBack;
import com.valvadex.hitcc.http.PostCallBackWithMessageId;
import com.valvadex.hitcc.job.model.FaceText;
import com.valvadex.hitcc.model.ObjChat;
import com.valvadex.hitcc.model.ObjChatRoom;
import com.valvadex.hitcc.model.ObjFriend;
import com.valvadex.hitcc.model.ObjMember;
import com.valvadex.hitcc.model.ObjUser;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.FaceTextUtils;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.ImageUtil;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.StringUtil;
import com.valvadex.hitcc.util.XmppConnectionManager;
import com.valvadex.hitcc.util.XmppUtil;
import com.valvadex.hitcc.view.EmoticonsEditText;
import com.hitcc.tcchr.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for view clicks, HTTP GET and upload responses,
 * swipe-to-refresh and paste events from the input box, so all of these callbacks arrive on this
 * one object and share its fields.
 */
public class ChatRoomActivity extends BaseActivity implements View.OnClickListener, PostCallBack,
        SwipeRefreshLayout.OnRefreshListener, PostCallBackWithMessageId, EmoticonsEditText.IPasteListenser, GetCallBack {

    /**
     * Static handle to the most recently created instance, assigned in onCreate and not cleared
     * anywhere in this class.
     */
    public static AppCompatActivity ChatRoomActivity_2;
    /**
     * Directory for captured photos and re-encoded gallery images; the camera branch of onClick
     * creates it when it is missing.
     */
    private static final String filePath = Environment.getExternalStorageDirectory().toString() + "/HiTcc/Image";

    /**
     * Directory for voice recordings, created on the first press of the talk button when it does
     * not exist yet.
     */
    private static final String audioFilePath = Environment.getExternalStorageDirectory().toString() + "/HiTcc/Audio";
    /**
     * Base of every HTTP endpoint used here: the group-info query and the single upload handler
     * shared by images, audio and files.
     */
    private static final String CHAT_URL = "http://chat.example:8087/Backend/ChatManagement/";
    /**
     * Minimum recording length in seconds; a recording whose measured recodeTime is below it is
     * discarded with a warning toast instead of being sent.
     */
    private static int MIX_TIME = 1;
    /**
     * Recording length in seconds, reset at the start of each imgThread run and advanced by 0.2 on
     * every 200 ms tick.
     */
    private static float recodeTime = 0.0f;
    /**
     * Level used by setDialogImage to pick the volume picture; set by imgThread and reset to 0
     * when a recording ends.
     */
    private static double voiceValue = 0.0;
    /**
     * Equals 300000 ms; a new message shows its timestamp only when the previous stored message is
     * older than this.
     */
    private static long time_interval = 5 * 60 * 1000;//5分钟
    private static int RECORD_NO = 0; // 不在录音
    private static int RECORD_ING = 1; // 正在录音
    private static int RECORD_END = 2; // 完成录音
    /**
     * Static, so every instance shares this state and it outlives the activity; ACTION_DOWN checks
     * only that it is not RECORD_ING, so both RECORD_NO and RECORD_END allow a new recording.
     */
    private static int RECORD_STATE = 0;//状态

    private LinearLayout buttom1Layout, buttom2Layout, buttom3Layout, layout_emo;
    private RelativeLayout photoLayout, pictureLayout;
    private TextView btnForward, btnPaste, btnResend, talkTextView, sendTextView;
    private ImageView voiceImageView, keyBoardImageView;
    private ImageView expressionImageView, moreImageView, more1ImageView;
    private ListView listView;
    private EmoticonsEditText chatEditText;
    private Dialog dialog;
    private LocalBroadcastManager lbm;
    private ChatMessageAdapter chatMessageAdapter;
    private MsgOperReciver msgOperReciver;
    private DBAdapter db;
    private IntentFilter intentFilter;
    private GlobalSharedPreferences mPref;
    private File picture;

    SimpleDateFormat sdfOutput = new SimpleDateFormat(
            "dd MMM, HH:mm");
    SimpleDateFormat sdfInput = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Messages shown by the adapter, oldest first; the same list object is handed to
     * ChatMessageAdapter, so it is always cleared and refilled in place and never replaced.
     */
    private ArrayList<ObjChat> chatLists = new ArrayList<>();
    private ObjChatRoom objChatRoom;
    private ObjChat objNewChat;
    private ClipboardManager clipboardManager;
    /**
     * openfireLoginID comes from GlobalVariables.USER_ID and is written as both sender and
     * receiver id on locally stored outgoing messages.
     */
    private String openfireLoginID, userNickName;

    /**
     * Three-character type codes; every stored and sent message text is one of these followed by
     * its content, and resend and the long-click handler split on the first three characters.
     */
    private String TYPE_TEXT = "txt";
    private String TYPE_IMG = "img";
    private String TYPE_AUDIO = "aud";
    private String TYPE_FILE = "fil";
    /**
     * Request codes for startActivityForResult; CODE_INFO is the return from GroupActivity, which
     * may carry a renamed group.
     */
    private int CODE_CAMERA = 1;
    private int CODE_PHOTO = 2;
    private int CODE_INFO = 10;
    private String mFileName = null;
    private MediaRecorder recorder;
    /**
     * Select the type that postCallBack sends when an upload completes; they are read when the
     * response arrives, so they hold whatever the most recently started upload set.
     */
    private boolean isImage = false, isFile = false;
    /**
     * Avatar lookup handed to the adapter, keyed by user or room id; for group chats it is
     * replaced by the members stored in the database.
     */
    private HashMap<String, ObjUser> map = new HashMap<>();
    private boolean isGroupChat;
    /**
     * Row index of the last long-clicked message, read by resend, paste and forward when they act
     * on the popup.
     */
    private int clickPoition;
    private View popView;
    private PopupWindow popupWindow;
    private AudioManager audioManager;
    private ImageView dialog_img;
    private ListDataReceiver receiver;
    private Thread recordThread;
    private TimeCount time;
    /**
     * Every status timer not yet finished; each timer removes its own key in onFinish, and the
     * back paths cancel whatever is still here.
     */
    private List<TimeCount> times = new ArrayList<>();
    XMPPConnection connection;

    /**
     * Emoji list and the map from emoji text key to drawable name, both taken from FaceTextUtils
     * by initEmoView.
     */
    List<FaceText> emos;
    HashMap<String, String> emojmaps;
    /**
     * Number of database pages loaded; getPageChatMsgs reloads pages 1 through page, and each
     * swipe-to-refresh adds one.
     */
    private int page = 1;
    private int CODE_GET_UNREAD_MESSAGE_FOR_SINGLE = 5;
    private int CODE_GET_UNREAD_MESSAGE_FOR_GROUP = 6;
    private int CODE_DELETE_UNREAD_MESSAGE = 7;
    private String imageUrl = "";
    private String audioUrl = "";

    /**
     * Together these steer sendMessage: notSendImage "yes" stores the message locally without
     * sending it over XMPP, and isSend "yes" sends it without writing a new local row.
     */
    private String notSendImage = "yes";
    private String isSend = "";
    private ViewPager pager_emo;
    /**
     * Set when an already uploaded http message is resent; sendMessage then also stores it locally
     * with isDownLoad false and clears the flag again.
     */
    private boolean isForWord = false;
    /**
     * Request code for the group-info HTTP GET, checked only in getCallBack; it shares the value 3
     * with REQUEST_CODE_FILE, which is used only for activity results.
     */
    private int CODE_GROUP_INFO = 3;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Group room, assigned on the background thread in needJoinRoom and read on other threads by
     * sendMessage; volatile so the assignment becomes visible, and null until that thread has run
     * with a live connection.
     */
    private volatile MultiUserChat muc;

    public static final int REQUEST_CODE_FILE = 3;

    /**
     * Builds the room from the intent, loads history and read state, then creates the adapter
     * before initView, because initView attaches it to the list and may resend a forwarded message
     * straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatroom);

        // Registers this activity with the app's activity tracker; onDestroy removes it again.
        ActivityManager.addBeforeActivity(this);
        // Connection captured once for one-to-one sends; group sends go through muc instead.
        connection = XmppConnectionManager.getInstance().getConnection();
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Routes audio for voice messages: microphone unmuted, speakerphone on, volume keys bound
        // to the music stream and the communication audio mode.
        audioManager.setMicrophoneMute(false);

        audioManager.setSpeakerphoneOn(true);

        ChatRoomActivity.this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        ChatRoomActivity_2 = this;
        mPref = new GlobalSharedPreferences(this, "identity");
        openfireLoginID = GlobalVariables.USER_ID;

        setRightResource(R.drawable.info_men, "image");

        db = new DBAdapter(this);
        db.open();
        Intent intent = getIntent();

        // Receives "com.android.tcc.msgoper" broadcasts that append or edit list rows; it is
        // unregistered in onDestroy.
        msgOperReciver = new MsgOperReciver();
        IntentFilter filter = new IntentFilter("com.android.tcc.msgoper");
        registerReceiver(msgOperReciver, filter);

        // flag "friend" means the object extra is an ObjFriend that is turned into a one-to-one
        // room here; any other value carries an ObjChatRoom that may be one-to-one or a group.
        String flag = intent.getStringExtra("flag");
        if (flag.equals("friend")) {
            ObjFriend objFriend = (ObjFriend) intent.getSerializableExtra("object");
            objChatRoom = new ObjChatRoom();
            objChatRoom.setChatRoomId(objFriend.getUser_id());
            objChatRoom.setChatRoomName(objFriend.getNickName());
            objChatRoom.setChatRoomAvator(objFriend.getImgUrl());
            objChatRoom.setGroup(false);

            ObjUser user = new ObjUser();
            user.setImgUrl(objFriend.getImgUrl());
            // The avatar is keyed by the friend id, while the room id is set from the friend's
            // user id.
            map.put(objFriend.getFriend_id(), user);
            setRightInvisible();
            isGroupChat = false;
        } else {
            objChatRoom = (ObjChatRoom) intent.getSerializableExtra("object");
            if (!objChatRoom.isGroup()) {
                //单聊
                ObjUser user = new ObjUser();
                user.setImgUrl(objChatRoom.getChatRoomAvator());
                map.put(objChatRoom.getChatRoomId(), user);
                setRightInvisible();
                isGroupChat = false;
            } else {
                //群聊
                map = db.getGroupMemberInfo(objChatRoom.getChatRoomId());
                setRightVisible();
                setRightResource(R.drawable.info_men, "image");
                isGroupChat = true;
                needJoinRoom();
                getGroupInfos(objChatRoom.getChatRoomId());
            }
        }

        // Marks this room as the one on screen; onDestroy resets the value to "-1".
        GlobalVariables.CURRENT_CHAT_ID = objChatRoom.getChatRoomId();

        // History and read state are loaded before the adapter exists, so it starts with the
        // stored messages already in chatLists.
        getPageChatMsgs();
        updateRead();

        chatMessageAdapter = new ChatMessageAdapter(this, chatLists, this, map, isGroupChat, new MyLongClikListener());

        userNickName = db.userGet(GlobalVariables.LOGIN_ID).getNickName();

        db.open();

        regisiterReceiver();
        initView();
    }

    /**
     * Requests group details with the login name, token, group id and user id in the query string;
     * the reply comes back through getCallBack under CODE_GROUP_INFO.
     */
    private void getGroupInfos(String chatRoomId) {
        String url = CHAT_URL + "get_group_info.aspx?login_id=" + GlobalVariables.LOGIN_USERNAME
                + "&access_token=" + GlobalVariables.LOGIN_TOKEN
                + "&group_id=" + chatRoomId
                + "&user_id=" + GlobalVariables.USER_ID;

        HttpUtils.doGet(this, url, CODE_GROUP_INFO, this, "");
    }

    /**
     * 更新第page页的消息
     */
    private void getPageChatMsgs() {
        // Rebuilds chatLists from the database: pages are fetched from the highest loaded page
        // down to 1 and each is reversed before appending, so with page 2 the list holds reversed
        // page 2 followed by reversed page 1.
        chatLists.clear();
        for (int p = page; p >= 1; p--) {
            ArrayList<ObjChat> part = db.chatGetByPage(objChatRoom.getChatRoomId(), openfireLoginID, p);
            Collections.reverse(part);
            chatLists.addAll(part);
        }
        // Messages still pending with status "0" are shown as "2", the value TimeCount writes for
        // a failed send; only the in-memory copies change, not the stored rows.
        for (int i = 0; i < chatLists.size(); i++) {
            if ("0".equals(chatLists.get(i).getStatus())) {
                chatLists.get(i).setStatus("2");
            }
        }
    }

    /**
     * Marks this room's stored row read and displayed for the current user; nothing happens when
     * no row exists yet.
     */
    private void updateRead() {//设置chat room 为已读状态
        ObjChatRoom chatRoom = db.chatRoomGetBy(GlobalVariables.USER_ID, objChatRoom.getChatRoomId());
        if (chatRoom != null) {
            chatRoom.setDisplay(true);
            chatRoom.setRead(true);
            db.chatRoomUpdate(chatRoom);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters both receivers and clears CURRENT_CHAT_ID; lbm is always set here because
        // onCreate calls regisiterReceiver before returning.
        ActivityManager.removeBeforeActivity(this);
        if (msgOperReciver != null) {
            unregisterReceiver(msgOperReciver);
        }
        lbm.unregisterReceiver(receiver);
        GlobalVariables.CURRENT_CHAT_ID = "-1";
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Wires the long-press popup, the input panels, the voice button and the emoji pager; it
     * relies on chatMessageAdapter and objChatRoom being set first.
     */
    private void initView() {
        popView = getLayoutInflater().inflate(R.layout.pop_chat, null);
        btnResend = popView.findViewById(R.id.resend);
        btnPaste = popView.findViewById(R.id.paste);
        btnForward = popView.findViewById(R.id.forword);
        btnResend.setOnClickListener(this);
        btnPaste.setOnClickListener(this);
        btnForward.setOnClickListener(this);
        popupWindow = new PopupWindow(popView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));//点外面，popupWindow消失

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeLayout.setOnRefreshListener(this);
        photoLayout = findViewById(R.id.photo);
        pictureLayout = findViewById(R.id.pictue);
        buttom1Layout = findViewById(R.id.buttom1);
        buttom2Layout = findViewById(R.id.buttom2);
        buttom3Layout = findViewById(R.id.buttom3);
        listView = findViewById(R.id.chat_listview);
        talkTextView = findViewById(R.id.talk);
        sendTextView = findViewById(R.id.send);
        voiceImageView = findViewById(R.id.voice);
        expressionImageView = findViewById(R.id.emoticons);
        keyBoardImageView = findViewById(R.id.keyboard);
        moreImageView = findViewById(R.id.more);
        more1ImageView = findViewById(R.id.more1);
        chatEditText = findViewById(R.id.chat);
        layout_emo = findViewById(R.id.layout_emo);

        photoLayout.setOnClickListener(this);
        findViewById(R.id.chose_file).setOnClickListener(this);
        pictureLayout.setOnClickListener(this);
        sendTextView.setOnClickListener(this);
        voiceImageView.setOnClickListener(this);
        keyBoardImageView.setOnClickListener(this);
        expressionImageView.setOnClickListener(this);
        initEmoView();
        moreImageView.setOnClickListener(this);
        more1ImageView.setOnClickListener(this);

        // Attaches the adapter over the shared chatLists and scrolls to the newest message.
        listView.setAdapter(chatMessageAdapter);
        showLatestMessage();

        chatEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        chatEditText.setOnFocusChangeListener(new focusChangeListener());
        chatEditText.addTextChangedListener(new TextChangedListener());
        chatEditText.setiPasteListenser(this);
        // Touching the input closes the more panel and brings up the keyboard, or closes the emoji
        // panel and hides the keyboard; returning false lets the EditText still handle the touch
        // itself.
        chatEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (buttom3Layout.getVisibility() == View.VISIBLE) {
                    if (!chatEditText.hasFocus()) {
                        chatEditText.requestFocus();
                        chatEditText.setFocusableInTouchMode(true);
                    }
                    buttom3Layout.setVisibility(View.GONE);
                    GlobalFunctions.showSoftKeyboard(ChatRoomActivity.this, chatEditText);
                }
                if (layout_emo.getVisibility() == View.VISIBLE) {
                    layout_emo.setVisibility(View.GONE);
                    GlobalFunctions.hideSoftKeyboard(ChatRoomActivity.this);
                }

                return false;
            }
        });
        talkTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 按下开始录音，抬起结束并发送
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Starts only when no recording is running and microphone permission is
                        // granted; each recording gets a new random file name under audioFilePath.
                        if (RECORD_STATE != RECORD_ING && checkPermission(new String[]{Manifest.permission.RECORD_AUDIO})) {
                            File file = new File(audioFilePath);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            String fileName = UUID.randomUUID().toString();
                            mFileName = audioFilePath + "/" + fileName
                                    + ".mp3";
                            recorder = new MediaRecorder();
                            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                            recorder.setOutputFile(mFileName);
                            // A failed prepare or start is only logged; the state still becomes
                            // RECORD_ING and the dialog and timer thread still start.
                            try {
                                recorder.prepare();
                                recorder.start();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The state must be RECORD_ING before mythread runs, because the loop
                            // in imgThread exits as soon as it sees any other value.
                            RECORD_STATE = RECORD_ING;
                            showVoiceDialog();
                            talkTextView.setText(getResources().getString(R.string.Release_send));
                            mythread();
                        }
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        // Only a release that ends a running recording is handled; setting
                        // RECORD_END first stops the imgThread loop before the recorder is torn
                        // down.
                        if (RECORD_STATE == RECORD_ING) {
                            RECORD_STATE = RECORD_END;
                            try {
                                recorder.stop(); // throws when too little was recorded
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                            recorder.release();
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            talkTextView.setText(getResources().getString(R.string.talk));
                            voiceValue = 0.0;
                            try {
                                // recodeTime grows by 0.2 per 200 ms tick, so releasing after
                                // about 0.9 s gives 0.8, which is below MIX_TIME of 1, and the
                                // recording is dropped with a warning.
                                if (recodeTime < MIX_TIME) {
                                    showWarnToast();
                                    RECORD_STATE = RECORD_NO;
                                } else {
                                    // Audio is stored locally with its device path first because
                                    // notSendImage is "yes", then uploaded; postCallBack sends it
                                    // over XMPP under the same statuskey once the server returns
                                    // the remote path.
                                    isImage = false;
                                    isFile = false;
                                    audioUrl = mFileName;
                                    String statuskey = UUID.randomUUID().toString();
                                    notSendImage = "yes";
                                    isSend = "";
                                    sendMessage(TYPE_AUDIO, audioUrl, "", statuskey);
                                    postAudio(mFileName, "photo", statuskey);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    break;
                }
                // Consumes every touch so the talk button keeps receiving the move and up events
                // that follow a press.
                return true;
            }
        });
        setTitle(objChatRoom.getChatRoomName());

        // When launched with forward "yes", the message that paste or forward saved under the
        // "forward" preference is sent to this room.
        if ("yes".equals(getIntent().getStringExtra("forward"))) {
            resend(mPref.getString("forward", ""));
        }
    }

    /**
     * Joins the group's XMPP room off the UI thread; the room address is the room id at the
     * conference subdomain of the service name, and history is capped at zero stanzas so no past
     * messages are replayed. If the connection is missing or not connected, muc stays null and
     * group sends mark their messages "2".
     */
    private void needJoinRoom() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    XMPPConnection con = XmppConnectionManager.getInstance().getConnection();
                    if (con != null && con.isConnected()) {
                        muc = new MultiUserChat(con, objChatRoom.getChatRoomId() + "@conference."
                                + con.getServiceName());
                        DiscussionHistory history = new DiscussionHistory();
                        history.setMaxStanzas(0);
                        history.setSince(new Date(2016, 1, 1));
                        if (!muc.isJoined()) {
                            try {
                                // The nickname is built from USER_ID, the service name and the
                                // Smack resource; a join failure is only logged and leaves muc
                                // assigned but not joined.
                                muc.join(GlobalVariables.USER_ID + "@" + con.getServiceName() + "/"
                                        + "Smack", "", history, SmackConfiguration.getPacketReplyTimeout());
                            } catch (XMPPException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gaining focus in the input closes the more panel if it is open.
     */
    private class focusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && (buttom3Layout.getVisibility() == View.VISIBLE))
                buttom3Layout.setVisibility(View.GONE);

        }
    }

    /**
     * Shows the "too short" layout centred on screen for a short time.
     */
    private void showWarnToast() {
        Toast toast = new Toast(this);
        View view = getLayoutInflater().inflate(R.layout.record_voice_img_failture, null);
        toast.setView(view);
        //设置吐司位置
        toast.setGravity(Gravity.CENTER, 0, 0);
        //设置吐司显示时间
        toast.setDuration(Toast.LENGTH_SHORT);
        //显示吐司
        toast.show();
    }

    /**
     * Starts the background loop that drives the volume picture while a recording runs.
     */
    private void mythread() {
        recordThread = new Thread(imgThread);
        recordThread.start();
    }

    //定义录音不同音量时显示不同的图片
    private Runnable imgThread = new Runnable() {
        // Built when the field initializer runs during construction on the UI thread, so
        // handleMessage updates the dialog picture on that thread.
        private Handler imgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    setDialogImage();
                }
            }
        };

        @Override
        public void run() {
            // Resets the duration, then every 200 ms adds 0.2 s and, while still recording, sends
            // message 1 so the handler refreshes the picture.
            recodeTime = 0.0f;
            while (RECORD_STATE == RECORD_ING) {
                try {
                    Thread.sleep(200);
                    recodeTime += 0.2;
                    if (RECORD_STATE == RECORD_ING) {
                        // The level is drawn at random from 1 to 10, not read from the recorder: 1
                        // to 3 gives 500, 4 to 7 gives 1500 and 8 to 10 gives 2500, so
                        // setDialogImage only reaches its first three pictures.
                        int i = new Random().nextInt(10) + 1;
                        if (i >= 0 && i <= 3) {
                            voiceValue = 500;
                        } else if (i >= 4 && i <= 7) {
                            voiceValue = 1500;
                        } else {
                            voiceValue = 2500;
                        }
                        imgHandler.sendEmptyMessage(1);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Creates a new untitled full-screen dialog for each recording and keeps its image view for
     * setDialogImage; ACTION_UP dismisses it.
     */
    private void showVoiceDialog() {

        dialog = new Dialog(ChatRoomActivity.this, R.style.DialogStyle);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.record_voice_img);
        dialog_img = (ImageView) dialog.findViewById(R.id.dialog_img);

        dialog.show();
    }

    /**
     * Builds three emoji grid pages from FaceTextUtils and hands them to the pager.
     */
    private void initEmoView() {
        pager_emo = (ViewPager) findViewById(R.id.pager_emo);
        emos = FaceTextUtils.faceTexts;
        emojmaps = FaceTextUtils.map;
        List<View> views = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            views.add(getGridView(i));
        }
        EmoViewPagerAdapter adapter = new EmoViewPagerAdapter(views);
        pager_emo.setAdapter(adapter);
    }

    private View getGridView(int index) {
        View view = View.inflate(this, R.layout.include_emo_gridview, null);
        GridView gridview = (GridView) view.findViewById(R.id.gridview);
        final List<FaceText> list = new ArrayList<FaceText>();
        // Page 0 takes emojis 0 to 19, page 1 takes 20 to 39 and page 2 the rest, each followed by
        // a delete key; subList needs at least 40 entries.
        if (index == 0) {
            list.addAll(emos.subList(0, 20));
            list.add(new FaceText("[delete_emoj]"));
        } else if (index == 1) {
            list.addAll(emos.subList(20, 40));
            list.add(new FaceText("[delete_emoj]"));
        } else if (index == 2) {
            list.addAll(emos.subList(40, emos.size()));
            list.add(new FaceText("[delete_emoj]"));
        }

        final EmoteAdapter gridAdapter = new EmoteAdapter(ChatRoomActivity.this, list);
        gridview.setAdapter(gridAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                FaceText name = (FaceText) gridAdapter.getItem(position);
                String key = name.text.toString();
                try {
                    if (chatEditText != null && !TextUtils.isEmpty(key)) {
                        // Delete removes a whole emoji token when the character before the cursor
                        // is "]" and the text back to the previous "[" is a known key with an
                        // existing drawable; with the cursor after "a[xx]" and "[xx]" known, four
                        // characters go, otherwise just one.
                        if ("[delete_emoj]".equals(key)) {
                            int selection = chatEditText.getSelectionStart();
                            String text = chatEditText.getText().toString();
                            if (selection > 0) {
                                String text2 = text.substring(selection - 1, selection);
                                if ("]".equals(text2)) {
                                    int start = text.lastIndexOf("[", selection - 1);
                                    if (start != -1) {
                                        int end = selection;
                                        String st = text.substring(start, end);
                                        if (emojmaps.get(st) != null) {
                                            String emo = emojmaps.get(st);
                                            if(0!=getResources().getIdentifier(emo, "drawable",
                                                    getPackageName())) {
                                                chatEditText.getText()
                                                        .delete(start, end);
                                                return;
                                            }
                                        }
                                    }
                                }
                                // Reached when the token test fails; at cursor position 0 nothing
                                // is deleted at all.
                                chatEditText.getText().delete(selection - 1,
                                        selection);
                            }
                        } else {
                            // Inserts the emoji key at the cursor and sets the text again so the
                            // view redraws it, then puts the cursor after the key, since setText
                            // moves it.
                            int selection = chatEditText.getSelectionStart();
                            Editable editable = chatEditText.getText().insert(
                                    selection, key);
                            chatEditText.setText(editable);
                            // 定位光标位置
                            CharSequence info = chatEditText.getText();
                            if (info instanceof Spannable) {
                                Spannable spanText = (Spannable) info;
                                Selection.setSelection(spanText, selection
                                        + key.length());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /**
     * Sends and stores one message. It returns at once, storing nothing, while XMPP is
     * disconnected. notSendImage "yes" skips the network send, which is how media is first stored
     * locally; otherwise the JSON is sent and a 10 ms TimeCount writes status "" or "2". isSend
     * "yes" returns before the local row, as when postCallBack sends an upload whose row already
     * exists. Plain text uses both flags empty: send and store.
     */
    private void sendMessage(final String type, String content, String imageUrl, final String statuKey) {
        if (!XmppConnectionManager.getInstance().isConnected()) {
            return;
        }
        // text is the type code followed by the content, so "txt" with "hi" gives "txthi"; the
        // JSON carries it with statuKey as chatId.
        String text = type + content;
        if (objChatRoom.isGroup()) {
            final String messages = messageJsonConvert(type, text, imageUrl, statuKey, objChatRoom.getChatRoomId(), "true").toString();
            if (!notSendImage.equals("yes")) {
                // For a forwarded http message the flags are switched after the send decision, so
                // this same call then also stores the message locally.
                if (isForWord) {
                    notSendImage = "yes";
                    isSend = "";
                }
                final MultiUserChat room = muc;
                // muc is copied once so the null test and the send use the same room; without a
                // room the message is marked "2" through a timer at once.
                if (room == null) {
                    time = new TimeCount(10, 10, statuKey, "2");
                    times.add(time);
                    time.start();
                } else new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            room.sendMessage(messages);
                            ChatRoomActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Timers are created on the UI thread so that onFinish, which
                                    // edits chatLists and the adapter, also runs there.
                                    time = new TimeCount(10, 10, statuKey, "");
                                    times.add(time);
                                    time.start();
                                }
                            });
                        } catch (XMPPException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        } else {// send messages
            final String messages = messageJsonConvert(type, text, imageUrl, statuKey, objChatRoom.getChatRoomId(), "false").toString();
            if (!notSendImage.equals("yes")) {
                if (isForWord) {
                    notSendImage = "yes";
                    isSend = "";
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            XmppUtil.sendMessage(connection, messages, objChatRoom.getChatRoomId());

                            ChatRoomActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    time = new TimeCount(10, 10, statuKey, "");
                                    times.add(time);
                                    time.start();
                                }
                            });
                        } catch (Exception e) {
                            ChatRoomActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Any exception from the one-to-one send marks the message "2"
                                    // instead of "".
                                    time = new TimeCount(10, 10, statuKey, "2");
                                    times.add(time);
                                    time.start();
                                }
                            });

                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }

        if (isSend.equalsIgnoreCase("yes")) {
            return;
        }
        // Local row: sender and receiver are both the current user, friendId holds the room id,
        // and status "0" stays until a TimeCount for this key finishes.
        objNewChat = new ObjChat();
        objNewChat.setReceiverId(openfireLoginID);
        objNewChat.setSenderId(openfireLoginID);

        objNewChat.setIsReceive(false);
        String receiveId = objChatRoom.getChatRoomId();
        // isDownLoad is false for messages sent directly and for forwarded http media; for locally
        // recorded media it is true, and audio also keeps its device path.
        if (!notSendImage.equals("yes")) {
            objNewChat.setIsDownLoad(false);
        } else {
            if (isForWord) {
                objNewChat.setIsDownLoad(false);
                isForWord = false;
            } else {
                objNewChat.setIsDownLoad(true);
                if (type.equals(TYPE_AUDIO)) {
                    objNewChat.setLocalPath(content);
                }
            }
        }
        objNewChat.setChatKey(statuKey);
        objNewChat.setFriendId(receiveId);
        objNewChat.setMessage(type + content);
        objNewChat.setStatus("0");
        long currentTime = new Date().getTime();
        objNewChat.setCreateTime(currentTime);

        db.open();
        // The timestamp shows for the room's first message or after a gap longer than
        // time_interval: a last message 6 minutes old gives 360000 > 300000, so the time is shown.
        ObjChat lastMessage = db.getLastestChat(receiveId, openfireLoginID);
        if (lastMessage == null) {
            objNewChat.setShowTime(true);
        } else {
            if (currentTime - lastMessage.getCreateTime() > time_interval) {
                objNewChat.setShowTime(true);
            } else {
                objNewChat.setShowTime(false);
            }
        }
        // A row with the same chat key is updated instead of inserted, and only new keys are
        // appended to chatLists, so a repeated key does not add a second row on screen.
        if (db.chatNewMessageIdGet(objNewChat.getChatKey()) == null) {
            chatLists.add(objNewChat);
            db.chatInsert(objNewChat);
        } else {
            db.chatUpdate(objNewChat);
        }
        chatMessageAdapter.notifyDataSetChanged();
        showLatestMessage();

        // The room row is updated or created with this message as its last message and marked read
        // and displayed, so the room list reflects what was just sent.
        objChatRoom.setReceiverId(openfireLoginID);
        objChatRoom.setLastMessage(objNewChat.getMessage());
        objChatRoom.setUpdateTime(objNewChat.getCreateTime());
        objChatRoom.setRead(true);
        objChatRoom.setDisplay(true);

        if (db.chatRoomGetBy(openfireLoginID, receiveId) == null) {
            db.chatRoomInsert(objChatRoom);
        } else {
            db.chatRoomUpdateMessage(objChatRoom);
        }
    }

    /**
     * Builds the XMPP payload: the fourth argument is stored as chatId and the fifth as
     * chatRoomId, and sendMessage passes the status key and room id there. sendTime is the current
     * clock in milliseconds and is_group a "true" or "false" string. A JSONException is logged and
     * the object is returned as filled so far.
     */
    private JSONObject messageJsonConvert(String messageType, String message, String urlImg, String chatId, String receiverId, String isGroup) {
        JSONObject object = new JSONObject();
        try {
            object.put("chatRoomId", receiverId);
            object.put("chatRoomName", objChatRoom.getChatRoomName());
            object.put("userid", openfireLoginID);
            object.put("chatId", chatId);
            object.put("userAvatar", GlobalVariables.LOGIN_AVATAR);
            object.put("message", message);
            object.put("messageType", messageType);
            object.put("nickName", GlobalVariables.LOGIN_NICK_NAME);
            object.put("is_group", isGroup);//是否群组消息
            object.put("sendTime", System.currentTimeMillis());//发送时间

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Opens GroupActivity for this room; the possibly renamed group comes back in onActivityResult
     * under CODE_INFO.
     */
    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        Intent intent = new Intent(ChatRoomActivity.this, GroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", objChatRoom.getChatRoomId());
        bundle.putString("groupName", objChatRoom.getChatRoomName());
        bundle.putString("groupImg", objChatRoom.getChatRoomAvator());
        intent.putExtras(bundle);
        startActivityForResult(intent, CODE_INFO);
    }

    /**
     * Cancels every pending status timer before closing, so statuses not yet written stay as
     * stored; times is walked only once time has been set by some send.
     */
    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        if (time != null) {
            for (int i = 0; i < times.size(); i++) {
                times.get(i).cancel();
            }
        }
        finish();
        GlobalFunctions.hideSoftKeyboard(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chose_file:
                startActivityForResult(new Intent(this, FileExplorerActivity.class), REQUEST_CODE_FILE);
                break;
            // The emoji button toggles the emoji panel: opening hides the keyboard and the more
            // panel, closing brings the keyboard back.
            case R.id.emoticons:
                if (layout_emo.getVisibility() == View.GONE) {
                    GlobalFunctions.hideSoftKeyboard(ChatRoomActivity.this);
                    if (buttom3Layout.getVisibility() == View.GONE) {
                        chatEditText.requestFocus();
                        chatEditText.setFocusableInTouchMode(true);
                        layout_emo.setVisibility(View.VISIBLE);
                    } else {
                        layout_emo.setVisibility(View.VISIBLE);
                        buttom3Layout.setVisibility(View.GONE);
                    }
                } else {
                    GlobalFunctions.showSoftKeyboard(ChatRoomActivity.this, chatEditText);
                    layout_emo.setVisibility(View.GONE);
                }
                break;
            // The keyboard button swaps the voice row back for the text row and shows the
            // keyboard.
            case R.id.keyboard:
                buttom2Layout.setVisibility(View.GONE);
                buttom1Layout.setVisibility(View.VISIBLE);
                chatEditText.requestFocus();
                GlobalFunctions.showSoftKeyboard(ChatRoomActivity.this, chatEditText);
                break;
            // The voice button hides the keyboard, shows the voice row and closes the more and
            // emoji panels.
            case R.id.voice:
                GlobalFunctions.hideSoftKeyboard(ChatRoomActivity.this);


                buttom1Layout.setVisibility(View.GONE);
                buttom2Layout.setVisibility(View.VISIBLE);

                if (buttom3Layout.getVisibility() == View.VISIBLE) {
                    buttom3Layout.setVisibility(View.GONE);
                }
                if (layout_emo.getVisibility() == View.VISIBLE) {
                    layout_emo.setVisibility(View.GONE);
                }

                break;
            // More toggles the extra panel: opening closes the keyboard or the emoji panel and
            // moves focus to the panel; closing returns focus and the keyboard to the input.
            case R.id.more:

                if (buttom3Layout.getVisibility() == View.GONE) {
                    if (layout_emo.getVisibility() == View.GONE) {
                        GlobalFunctions.hideSoftKeyboard(ChatRoomActivity.this);
                    } else {
                        layout_emo.setVisibility(View.GONE);
                    }
                    buttom3Layout.setVisibility(View.VISIBLE);
                    buttom3Layout.requestFocus();
                    buttom3Layout.setFocusableInTouchMode(true);
                } else {
                    chatEditText.requestFocus();
                    chatEditText.setFocusableInTouchMode(true);

                    GlobalFunctions.showSoftKeyboard(ChatRoomActivity.this, chatEditText);

                    buttom3Layout.setVisibility(View.GONE);
                }
                break;

            case R.id.more1:
                buttom2Layout.setVisibility(View.GONE);
                buttom1Layout.setVisibility(View.VISIBLE);
                buttom3Layout.setVisibility(View.VISIBLE);
                break;
            // Gallery picking needs the album permissions; the chosen image returns under
            // CODE_PHOTO.
            case R.id.pictue:
                if (checkPermission(checkPhotoAlbumPermissions)) {
                    Intent picture = new Intent(Intent.ACTION_PICK);

                    picture.setDataAndType(

                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,

                            "image/*");

                    startActivityForResult(picture, CODE_PHOTO);
                } else {
                    MyToast.showToastLong(this, getResources().getString(R.string.warning_msg));
                }
                break;
            case R.id.photo:
                // Camera capture writes to a time-named JPEG in filePath: below API 24 a file Uri
                // is passed, from 24 on a MediaStore row pointing at that path supplies a content
                // Uri. Nothing happens without mounted external storage.
                if (hasSdcard()) {
                    File file = new File(filePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    if (checkPermission(checkTakePhotoPermissions)) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                        String name = filePath + "/" + format.format(new Date()) + ".jpg";
                        picture = new File(name);
                        Uri imageUri = null;
                        if (Build.VERSION.SDK_INT < 24) {
                            imageUri = Uri.fromFile(picture);
                        } else {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            ContentValues contentValues = new ContentValues(1);
                            contentValues.put(MediaStore.Images.Media.DATA, picture.getAbsolutePath());
                            ContentResolver contentResolver = getContentResolver();
                            imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        }

                        intent.putExtra("orientation", 0);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(intent, CODE_CAMERA);
                    } else {
                        MyToast.showToastLong(this, getResources().getString(R.string.warning_msg));
                    }

                }
                break;
            // Text send: both flags empty, so sendMessage sends over XMPP and stores the row; a
            // new random key ties the row to its status timer.
            case R.id.send:
                String status = UUID.randomUUID().toString();
                notSendImage = "";
                isSend = "";
                sendMessage(TYPE_TEXT, chatEditText.getText().toString(), "", status);
                chatEditText.setText("");
                break;
            // The popup actions all act on the row saved in clickPoition by the long-click
            // handler.
            case R.id.resend:
                resend("");
                break;
            case R.id.paste:
                paste();
                break;
            case R.id.forword:
                forward("");
                break;
            default:
                break;
        }
    }

    /**
     * Pasted text is treated like a stored message: resend takes its first three characters as the
     * type code, so text without a known code sends nothing.
     */
    @Override
    public void pasteListenser(String text) {
        resend(text);
    }

    /**
     * Handles only the group-info reply: on status OK it updates the title and room name, keeps
     * read state, group flag, member count, update time and last message from any existing row,
     * saves the room, and upserts each member as a user plus a member row. Any parse error stops
     * the rest and is logged.
     */
    @Override
    public void getCallBack(int requestCode, String response) {
        if (requestCode == CODE_GROUP_INFO) {
            try {
                String content = StringUtil.blankNulls(response);
                JSONObject object = new JSONObject(content);

                if (object.getString("status").equalsIgnoreCase("OK")) {
                    JSONObject group_info = object.getJSONObject("group_info");
                    ObjChatRoom temp = getChatRoomObject(group_info, false);
                    String groupId = temp.getChatRoomId();
                    String groupName = temp.getChatRoomName();
                    String groupHead = temp.getChatRoomAvator();
                    setTitle(groupName);
                    objChatRoom.setChatRoomName(groupName);
                    ObjChatRoom oldtemp = db.chatRoomGetBy(GlobalVariables.USER_ID, groupId);
                    temp.setDisplay(true);
                    if (oldtemp != null) {
                        temp.setRead(oldtemp.isRead());
                        temp.setGroup(oldtemp.isGroup());
                        temp.setGroupMemers(oldtemp.getGroupMemers());
                        temp.setUpdateTime(oldtemp.getUpdateTime());
                        temp.setLastMessage(oldtemp.getLastMessage());
                    }
                    ArrayList<ObjChatRoom> list = new ArrayList<>();
                    list.add(temp);
                    db.chatGroupRoomsUpdate(list);

                    JSONArray memers = object.getJSONArray("members");
                    for (int i = 0; i < memers.length(); i++) {
                        JSONObject memer = memers.getJSONObject(i);
                        ObjMember objMember = new ObjMember();
                        ObjUser objUser = new ObjUser();
                        objMember.setChatRoomId(groupId);
                        objMember.setMemberId(memer.getString("login_id"));
                        objUser.setLoginId(memer.getString("login_id"));
                        objUser.setName(memer.getString("display_name"));
                        objUser.setNickName(memer.getString("nick_name"));
                        objUser.setImgUrl(memer.getString("avatar_link"));
                        objUser.setUser_id(memer.getString("user_id"));

                        ObjUser mem = db.userGet(objUser.getLoginId());
                        if (mem == null) {
                            db.userInsert(objUser);
                        } else {
                            db.userUpdate(objUser);
                        }
                        db.groupMemberInsert(objMember);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills a group room from server JSON; created_at loses its last three characters before being
     * parsed with the date-time pattern. An exception stops filling at that point and the partly
     * filled room is returned. isRead true also marks it read and displayed.
     */
    private ObjChatRoom getChatRoomObject(JSONObject object, boolean isRead) {
        ObjChatRoom chatRoom = new ObjChatRoom();
        try {
            chatRoom.setChatRoomId(object.getString("group_id"));
            chatRoom.setReceiverId(GlobalVariables.USER_ID);
            chatRoom.setChatRoomName(object.getString("group_name"));
            chatRoom.setChatRoomAvator(object.getString("group_photo"));
            String date = object.getString("created_at");
            date = date.substring(0, date.length() - 3);
            long create_at = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(date).getTime();
            chatRoom.setUpdateTime(create_at);
            chatRoom.setGroup(true);
            chatRoom.setGroupMemers(object.getInt("num_of_participants"));
            if (isRead) {
                chatRoom.setRead(true);
                chatRoom.setDisplay(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return chatRoom;
    }

    /**
     * CODE_INFO reads the possibly renamed group; other codes ignore cancelled results, then
     * handle a chosen file, a camera photo or a gallery image. Each media path stores the message
     * locally through sendMessage with notSendImage "yes", then uploads it under the same key.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CODE_INFO) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            setTitle(bundle.getString("groupName"));
            objChatRoom.setChatRoomName(bundle.getString("groupName"));

        } else {
            if (resultCode == RESULT_CANCELED) {
                return;
            } else if (REQUEST_CODE_FILE == requestCode && data != null) {
                // The flags set here decide which type postCallBack sends when this upload
                // returns.
                isImage = false;
                isFile = true;

                if (data != null && data.hasExtra("choosed_file_path")) {
                    String file_path = data.getStringExtra("choosed_file_path");
                    File file = new File(file_path);
                    if (!file.exists()) {
                        return;
                    }
                    file.length();
                    String statusKey = UUID.randomUUID().toString();
                    notSendImage = "yes";
                    isSend = "";
                    // The file is recorded with its local path first and uploaded through
                    // postImage afterwards, both under statusKey.
                    sendMessage(TYPE_FILE, file_path, "", statusKey);
                    postImage(file, "photo", statusKey);
                }
            } else {
                isImage = true;
                isFile = false;
                if (CODE_CAMERA == requestCode) {

                    // 拍照
                    if (picture != null && picture.exists()) {
                        try {
                            // Downscales toward 600 by 600, rotates by the photo's stored
                            // orientation and writes the result back over the captured file before
                            // it is sent.
                            Bitmap bitmap = ImageUtil.ratio(picture.getPath(), 600, 600);
                            Bitmap bit = ImageUtil.rotateBitmapByDegree(bitmap, ImageUtil.getBitmapDegree(picture.getPath()));
                            ImageUtil.compressAndGenImage(bit, picture.getPath(), 600);
                            bitmap.recycle();
                            bit.recycle();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        imageUrl = picture.getPath();


                        String statusKey = UUID.randomUUID().toString();
                        notSendImage = "yes";
                        isSend = "";
                        sendMessage(TYPE_IMG, imageUrl, "", statusKey);
                        // Camera uploads send an empty clientUrl, unlike postImage, which sends
                        // the local path.
                        postImageForCamera(picture, "photo", statusKey);
                    }

                } else if (CODE_PHOTO == requestCode && data != null) {
                    // 选择本地图片
                    Uri uri = data.getData();
                    // Resolves the picked content Uri to a file path through the MediaStore DATA
                    // column of the first row.
                    Cursor cursor = managedQuery(uri,
                            new String[]{MediaStore.Images.Media.DATA},
                            null, null, null);
                    int index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String fpath = cursor.getString(index);

                    Bitmap bitmap;
                    try {
                        if (hasSdcard()) {

                            bitmap = ImageUtil.ratio(fpath, 600, 600);
                            int readPictureDegree = ImageUtil.readPictureDegree(fpath);
                            Bitmap bit = ImageUtil.rotateBitmap(bitmap, readPictureDegree);

                            // The re-encoded copy is saved under a new time-based name in
                            // filePath, so the picked original is left as it was; this branch runs
                            // only with external storage mounted.
                            SimpleDateFormat format = new SimpleDateFormat("ddMMyyyyHHmmss");
                            String name = format.format(new Date());// 文件名称

                            String tempfName = filePath + "/" + name + ".jpg";

                            ImageUtil.saveBitmapToFile(bit,
                                    tempfName, 600);

                            File f = new File(tempfName);
                            imageUrl = tempfName;

                            String statusKey = UUID.randomUUID().toString();
                            notSendImage = "yes";
                            isSend = "";
                            sendMessage(TYPE_IMG, imageUrl, "", statusKey);
                            postImage(f, "photo", statusKey);

                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Uploads a recording as the multipart field key, with login, token, user id and the local
     * path as clientUrl; the reply returns through postCallBack with statuKey. All three upload
     * methods use the same endpoint and request code 0.
     */
    private void postAudio(String filePath, String key, String statuKey) {
        File file = new File(filePath);
        try {
            HashMap<String, File> fileList = new HashMap<>();
            fileList.put(key, file);
            HashMap<String, String> paramList = new HashMap<>();
            paramList.put("login_id", GlobalVariables.LOGIN_USERNAME);
            paramList.put("access_token", GlobalVariables.LOGIN_TOKEN);
            paramList.put("clientUrl", filePath);
            paramList.put("user_id", GlobalVariables.USER_ID);
            HttpUtils.doPost(this, "", CHAT_URL + "upload_image.aspx",
                    paramList, fileList, 0, this, statuKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for gallery images, chosen files and resent local files; the local path is sent as
     * clientUrl.
     */
    private void postImage(File file, String key, String statuKey) {
        try {
            HashMap<String, File> fileList = new HashMap<>();
            fileList.put(key, file);
            HashMap<String, String> paramList = new HashMap<>();
            paramList.put("login_id", GlobalVariables.LOGIN_USERNAME);
            paramList.put("access_token", GlobalVariables.LOGIN_TOKEN);
            paramList.put("clientUrl", file.getPath());
            paramList.put("user_id", GlobalVariables.USER_ID);
            HttpUtils.doPost(this, "", CHAT_URL + "upload_image.aspx",
                    paramList, fileList, 0, this, statuKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same upload as postImage, used for camera photos, but with an empty clientUrl.
     */
    private void postImageForCamera(File file, String key, String statuKey) {
        try {
            HashMap<String, File> fileList = new HashMap<>();
            fileList.put(key, file);
            HashMap<String, String> paramList = new HashMap<>();
            paramList.put("login_id", GlobalVariables.LOGIN_USERNAME);
            paramList.put("access_token", GlobalVariables.LOGIN_TOKEN);
            paramList.put("clientUrl", "");
            paramList.put("user_id", GlobalVariables.USER_ID);
            HttpUtils.doPost(this, "", CHAT_URL + "upload_image.aspx",
                    paramList, fileList, 0, this, statuKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Upload reply: on OK it sets notSendImage "" and isSend "yes", so sendMessage sends the
     * server path over XMPP without a second local row, picking the type from isImage and isFile.
     * A FAIL with the wrong-token description goes to tokenWrong; other failures leave the row at
     * status "0".
     */
    @Override
    public void postCallBack(int requestCode, String response, String statusKey) {
        try {
            JSONObject object = new JSONObject(response);

            String status = object.getString("status");
            if (status.equalsIgnoreCase("OK")) {
                String filePath = object.getString("path");
                String clientUrl = object.getString("clientUrl");
                notSendImage = "";
                isSend = "yes";

                if (isImage) {
                    sendMessage(TYPE_IMG, filePath, clientUrl, statusKey);
                } else if (isFile) {
                    sendMessage(TYPE_FILE, filePath, clientUrl, statusKey);
                } else {
                    sendMessage(TYPE_AUDIO, filePath, clientUrl, statusKey);
                }
            } else if (status.equalsIgnoreCase("FAIL")) {
                String description = object.getString("description");
                if (description.equalsIgnoreCase("Your token is wrong!")) {
                    tokenWrong(description);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void postCallBack(int requestCode, String response) {

    }

    /**
     * True only when external storage reports MEDIA_MOUNTED.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    //根据录音的音量显示相应的音量图片
    private void setDialogImage() {
        // Maps the level to six pictures by range; values of 16000 and above leave the current
        // picture unchanged.
        if (voiceValue < 1000.0) {
            dialog_img.setImageResource(R.drawable.voice1);
        } else if (voiceValue >= 1000.0 && voiceValue < 2000.0) {
            dialog_img.setImageResource(R.drawable.voice2);
        } else if (voiceValue >= 2000.0 && voiceValue < 3000.0) {
            dialog_img.setImageResource(R.drawable.voice3);
        } else if (voiceValue >= 3000.0 && voiceValue < 6000.0) {
            dialog_img.setImageResource(R.drawable.voice4);
        } else if (voiceValue >= 6000.0 && voiceValue < 10000.0) {
            dialog_img.setImageResource(R.drawable.voice5);
        } else if (voiceValue >= 10000.0 && voiceValue < 16000.0) {
            dialog_img.setImageResource(R.drawable.voice6);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Registers a local receiver for REFRESH_CHAT_MESSAGE_LIST_ACTION that reloads every loaded
     * page, refreshes the adapter and scrolls to the newest message.
     */
    private void regisiterReceiver() {
        receiver = new ListDataReceiver();
        intentFilter = new IntentFilter();

        lbm = LocalBroadcastManager.getInstance(this);
        intentFilter.addAction(GlobalVariables.REFRESH_CHAT_MESSAGE_LIST_ACTION);
        receiver.setJoinChatListener(new ListDataReceiver.JoinChatListener() {
            @Override
            public void joinChat() {
                getPageChatMsgs();
                chatMessageAdapter.notifyDataSetChanged();
                showLatestMessage();
            }
        });

        lbm.registerReceiver(receiver, intentFilter);
    }

    /**
     * Back cancels every status timer and finishes, then still passes the key on to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下键盘上返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            for (int i = 0; i < times.size(); i++) {
                times.get(i).cancel();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Swiping down loads the next older page.
     */
    @Override
    public void onRefresh() {

        getMoreChatMessages();

    }

    /**
     * Loads one older page and puts it in front of the list; page is incremented even when the
     * page comes back empty.
     */
    public void getMoreChatMessages() {

        page++;
        ArrayList<ObjChat> list = new ArrayList<>();
        list = db.chatGetByPage(objChatRoom.getChatRoomId(), openfireLoginID, page);
        Collections.reverse(list);
        // a message sent here since the first page moved the pages down: what they now repeat is shown already
        for (ObjChat shown : chatLists) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(list.get(i).getChatKey(), shown.getChatKey())) list.remove(i);
            }
        }
        int count = list.size();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // As in getPageChatMsgs, pending messages are shown as "2".
                if (list.get(i).getStatus().equals("0")) {
                    list.get(i).setStatus("2");
                }
            }

            chatLists.addAll(0, list);
            chatMessageAdapter.notifyDataSetChanged();

            // Selecting the last prepended row keeps the former top message just below it instead
            // of jumping to the start; with 20 new rows, index 19 is selected.
            listView.setSelection(count - 1);
        }

        mSwipeLayout.setRefreshing(false);// 去除加载进度
    }

    /**
     * Reloads only the single page numbered page, reversed and with pending statuses shown as "2";
     * the adapter refresh and the scroll to the last row are posted to the UI thread.
     */
    private void refreshChat() {
        chatLists.clear();
        chatLists.addAll(db.chatGetByPage(objChatRoom.getChatRoomId(), openfireLoginID, page));
        Collections.reverse(chatLists);
        for (int i = 0; i < chatLists.size(); i++) {
            if ("0".equals(chatLists.get(i).getStatus())) {
                chatLists.get(i).setStatus("2");
            }
        }

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatMessageAdapter.notifyDataSetChanged();
                listView.setSelection(chatLists.size() - 1);
            }
        });
    }

    /**
     * Scrolls to the last row when there is one; does nothing before initView assigns listView.
     */
    private void showLatestMessage() {
        if (chatLists.size() > 0) {
            if (listView != null) {
                listView.setSelection(chatLists.size() - 1);
            }
        }
    }


    /**
     * Swaps the more button for the send button while the input has text, and back again when it
     * is empty.
     */
    private class TextChangedListener implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (s.length() <= 0) {
                moreImageView.setVisibility(View.VISIBLE);
                sendTextView.setVisibility(View.GONE);
            } else {
                moreImageView.setVisibility(View.GONE);
                sendTextView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * Sends a message again: textForward, when given, is a stored message text, otherwise the
     * long-clicked row is used, and its first three characters pick the type. Http content is
     * already on the server and is sent directly with isForWord; local images, audio and files are
     * stored and uploaded again under a new key.
     */
    private void resend(String textForward) {
        String type = "";
        String message = "";
        if (!TextUtils.isEmpty(textForward)) {
            type = textForward.substring(0, 3);
            message = textForward.substring(3);
        } else {
            ObjChat objChat = chatLists.get(clickPoition);
            type = objChat.getMessage().substring(0, 3);
            message = objChat.getMessage().substring(3);
        }
        String status = UUID.randomUUID().toString();

        if (TYPE_TEXT.equals(type)) {
            notSendImage = "";
            isSend = "";
            sendMessage(TYPE_TEXT, message, "", status);
        } else if (TYPE_IMG.equals(type)) {
            File file = new File(message);

            isImage = true;
            // An http prefix means the content is already a server path, so no upload is needed
            // and postCallBack is not involved.
            if (message.startsWith("http")) {
                notSendImage = "";
                isSend = "yes";
                isForWord = true;
                sendMessage(TYPE_IMG, message, "", status);
            } else {
                notSendImage = "yes";
                isSend = "";
                sendMessage(TYPE_IMG, message, "", status);
                postImage(file, "photo", status);
            }
        } else if (TYPE_AUDIO.equals(type)) {
            isImage = false;
            isFile = false;
            if (message.startsWith("http")) {
                notSendImage = "";
                isSend = "yes";
                isForWord = true;
                sendMessage(TYPE_AUDIO, message, "", status);
            } else {
                notSendImage = "yes";
                isSend = "";
                sendMessage(TYPE_AUDIO, message, "", status);
                postAudio(message, "photo", status);
            }
        } else if (TYPE_FILE.equals(type)) {
            if (message.startsWith("http")) {
                notSendImage = "";
                isSend = "yes";
                isForWord = true;
                sendMessage(TYPE_FILE, message, "", status);
            } else {
                File file = new File(message);
                // A missing local file returns here without sending and without dismissing the
                // popup.
                if (!file.exists()) {
                    return;
                }
                notSendImage = "yes";
                isSend = "";
                isImage = false;
                isFile = true;
                sendMessage(TYPE_FILE, message, "", status);
                postImage(file, "photo", status);
            }
        }

        popupWindow.dismiss();
    }

    /**
     * Copies the long-clicked message text, type code included, to the clipboard and to the
     * "forward" preference that initView reads.
     */
    private void paste() {
        ObjChat objChat = chatLists.get(clickPoition);
        ClipData clip = ClipData.newPlainText("text", objChat.getMessage());
        mPref.editOpen();
        mPref.putString("forward", objChat.getMessage());
        mPref.editClose();
        clipboardManager.setPrimaryClip(clip);
        popupWindow.dismiss();
    }

    /**
     * Saves the message the same way as paste, then opens ForwardActivity.
     */
    private void forward(String textForward) {
        ObjChat objChat = chatLists.get(clickPoition);

        ClipData clip = ClipData.newPlainText("text", objChat.getMessage());
        mPref.editOpen();
        mPref.putString("forward", objChat.getMessage());
        mPref.editClose();
        clipboardManager.setPrimaryClip(clip);
        Intent intent = new Intent(ChatRoomActivity.this, ForwardActivity.class);
        startActivity(intent);
        popupWindow.dismiss();
    }

    /**
     * Handles "com.android.tcc.msgoper" broadcasts: type 0 appends the latest stored message
     * between sendFrom and sendTo, type 1 opens a delete or copy menu for the row at position.
     * Nothing happens while chatLists is empty, even for type 0, and an out-of-range position
     * leaves msg null.
     */
    private class MsgOperReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            final int position = intent.getIntExtra("position", 0);
            String sendFrom = intent.getStringExtra("sendFrom");
            String sendTo = intent.getStringExtra("sendTo");
            if (chatLists.size() <= 0) {
                return;
            }
            final ObjChat msg = (position >= 0 && position < chatLists.size()) ? chatLists.get(position) : null;
            switch (type) {
                case 0:
                    ObjChat objChat = db.getLastestChat(sendFrom, sendTo);
                    if (objChat != null) {
                        chatLists.add(objChat);
                        chatMessageAdapter.notifyDataSetChanged();
                        showLatestMessage();
                    }
                    break;
                //操作类型
                case 1:
                    if (msg == null) {
                        break;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChatRoomActivity.this);
                    String[] options = {"删除记录", "删除全部记录", "复制文字"};
                    final String[] options2 = {"删除记录", "删除全部记录"};

                    // Text messages get a third copy option; which indexes into whichever array is
                    // shown.
                    String items[] = msg.getType().equals("txt") ? options : options2;
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            switch (which) {
                                case 0:
                                    // Deleting one removes the row by index and the stored message
                                    // by its chat key.
                                    if (position < chatLists.size()) {
                                        chatLists.remove(position);
                                    }
                                    db.chatDeleteByKey(msg.getChatKey());
                                    chatMessageAdapter.notifyDataSetChanged();
                                    break;
                                // Delete all clears the whole list and calls chatDelete with
                                // sendTo then sendFrom.
                                case 1:
                                    chatLists.removeAll(chatLists);
                                    db.chatDelete(sendTo, sendFrom);
                                    chatMessageAdapter.notifyDataSetChanged();
                                    break;
                                case 2:
                                    android.text.ClipboardManager cm = (android.text.ClipboardManager) ChatRoomActivity
                                            .this.getSystemService(Context.CLIPBOARD_SERVICE);
                                    // Copies getContent through the older text ClipboardManager
                                    // API and confirms with a toast.
                                    cm.setText(msg.getContent());
                                    Toast.makeText(ChatRoomActivity.this.getApplicationContext(),
                                            "已复制到剪切板", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                    builder.show();
                    break;
            }
        }
    }

    /**
     * The type argument is the row position: it is saved in clickPoition for the popup actions,
     * and the popup is shown over the row, shifted up by the row height plus 45 dp so it sits
     * above it.
     */
    public class MyLongClikListener implements ChatMessageAdapter.LongClickListener {

        @Override
        public void longClick(final View view, int type) {
            String messageType = chatLists.get(type).getMessage().substring(0, 3);

            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources()
                    .getDisplayMetrics());
            // A one-shot layout listener dismisses the popup at the next layout pass of the row's
            // view tree and then removes itself.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            popupWindow.showAsDropDown(view, 0, -(padding + view.getHeight()));
            clickPoition = type;
        }

    }

    /**
     * Delayed status writer: after millisInFuture, 10 ms here, onFinish removes this key's timers
     * from times, writes the status by chat key to the database, updates matching rows in
     * chatLists and refreshes the adapter. Status "" follows a completed send and "2" a failed
     * one.
     */
    class TimeCount extends CountDownTimer {
        private String ChatKey;
        private String status;

        public TimeCount(long millisInFuture, long countDownInterval, String ChatKey
                , String status) {
            // 参数依次为总时长,和计时的时间间隔
            super(millisInFuture, countDownInterval);
            this.ChatKey = ChatKey;
            this.status = status;
        }

        public String getChatKey() {
            return ChatKey;
        }

        //计时结束
        @Override
        public void onFinish() {
            // Drops timers with this key so the back paths no longer cancel them once the status
            // is written.
            for (int i = 0; i < times.size(); i++) {
                if (times.get(i).ChatKey.equals(ChatKey)) {
                    Log.d("canleFinish", ChatKey);
                    times.remove(i);
                }
            }

            ObjChat objChat = new ObjChat();
            objChat.setChatKey(ChatKey);
            objChat.setStatus(status);
            db.open();
            db.chatUpdateStatus(objChat);
            // Every row with this chat key takes the new status, so the screen matches the stored
            // row without a reload.
            for (int j = 0; j < chatLists.size(); j++) {
                if (chatLists.get(j).getChatKey().equals(ChatKey)) {
                    chatLists.get(j).setStatus(status);
                }
            }

            chatMessageAdapter.notifyDataSetChanged();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }


    }

}
