/*
 * Bound and started service that, on each start, connects and logs in to an XMPP server on a
 * background thread. It then attaches listeners for one-to-one messages, group-chat messages,
 * connection state and room invitations. Once online, it joins each known group room and, for each
 * room, asks an admin account for the history since the last stored message. The instance
 * reference, the connection and the listener fields are shared by onStartCommand, the worker
 * threads and onDestroy, which removes the group listener and disconnects.
 */
package com.valvadex.hitcc.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.valvadex.hitcc.LoginActivity;
import com.valvadex.hitcc.MainActivity;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.chat.ChatDataManager;
import com.valvadex.hitcc.chat.HomeGetGroupsThread;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.listener.CheckConnectionListener;
import com.valvadex.hitcc.listener.FriendsPacketListener;
import com.valvadex.hitcc.listener.ImGroupChatListener;
import com.valvadex.hitcc.listener.ImSingleChatListener;
import com.valvadex.hitcc.model.ObjChat;
import com.valvadex.hitcc.model.ObjChatRoom;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.XmppConnectionManager;
import com.valvadex.hitcc.util.XmppUtil;
import com.makeramen.R;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 单聊消息接收后台
 */
public class IMChatService extends Service implements GetCallBack {

    private final IBinder binder = new MyBinder();
    private String mUserName;
    private XMPPConnection mXMPPConnection;
    /**
     * Set in onStartCommand rather than onCreate, so getInstance returns null until the service
     * has been started at least once.
     */
    private static IMChatService mInstance = null;
    /**
     * Replaced twice during startup: once in onStartCommand and again in loginXMPP after
     * authentication. joinGroupRunnable attaches whichever instance is current when it runs.
     */
    ImGroupChatListener imGroupChatListener;
    private CheckConnectionListener checkConnectionListener;
    private XmppConnectionManager mXmppConnectionManager;
    private FriendsPacketListener friendsPacketListener;
    /**
     * Every showNotice call posts under this same id, so a new notice replaces the one before it.
     */
    private final int NOTIFY_NEW_MSG = 21;
    // 定义Handler对象
    Handler handler = new Handler();

    public IMChatService() {
    }

    public static IMChatService getInstance() {
        return mInstance;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command reruns the whole setup, including a new connection attempt;
        // ReConnectService reconnects by stopping and then starting this service.
        mInstance = this;
        // The user id is read at start time, so it must be set before the service starts. It
        // serves as both the login name and the room nickname.
        mUserName = GlobalVariables.USER_ID;
        mXmppConnectionManager = XmppConnectionManager.getInstance();
        imGroupChatListener = new ImGroupChatListener(this);
        initXMPPTask();
        return super.onStartCommand(intent, flags, startId);
    }

    private void initXMPPTask() {
        // Connecting does network I/O, so it runs off the main thread, and any exception is only
        // printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    initXMPP();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 初始化xmpp
     */
    void initXMPP() {
        try {
            // A failed initialize is logged and the service stops itself, since the steps below
            // need the connection.
            mXmppConnectionManager.initialize("203.0.113.10", 5222, this);
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
            return;
        }
        // Read back from the manager so that the connection just created by initialize is the one
        // used below.
        mXMPPConnection = XmppConnectionManager.getInstance().getConnection();

        // 发送下线的状态
        Presence presence = new Presence(Presence.Type.unavailable);
        mXMPPConnection.sendPacket(presence);


        // On failure loginXMPP calls stopSelf but does not throw, so the listener setup below
        // still runs. The isConnected check then guards the presence and the room joins.
        loginXMPP(); // 登录

        /** 单聊消息来了。消息监听。 */
        mXMPPConnection.getChatManager().addChatListener(new ChatManagerListener() {
            @Override
            public void chatCreated(Chat chat, boolean createdLocally) {
                // Each new one-to-one chat, whether opened locally or remotely, gets its own
                // single-chat listener bound to this service.
                chat.addMessageListener(new ImSingleChatListener(IMChatService.this));
            }
        });

        /** 群聊消息来了。 */
        // its own listener: Smack keeps one filter per listener, and the rooms' addMessageListener(imGroupChatListener) would narrow it to the last room joined
        MessageTypeFilter filter = new MessageTypeFilter(Message.Type.groupchat);
        mXMPPConnection.addPacketListener(new ImGroupChatListener(this), filter);

        // 告诉服务器，我在线。
        if (XmppConnectionManager.getInstance().isConnected()) {
            mXMPPConnection.sendPacket(new Presence(Presence.Type.available));
            // Room joins run on a further thread, so this thread ends right after announcing
            // presence.
            new Thread(joinGroupRunnable).start();
        }

    }

    Runnable joinGroupRunnable = new Runnable() {
        @Override
        public void run() {
            // Read fresh from the manager rather than from the field; a null connection ends the
            // run before any room is touched.
            mXMPPConnection = XmppConnectionManager.getInstance().getConnection();
            if (mXMPPConnection == null) {

                return;
            }
            // This single chat carries every history request built in the loop below.
            final Chat chat = mXMPPConnection.getChatManager().createChat("admin@203.0.113.10", null);
            // One open database handle is shared by all the per-room threads started in the loop.
            final DBAdapter db = new DBAdapter(IMChatService.this);
            db.open();
            // A room that fails to join is logged and skipped; the loop goes on with the next
            // room. It walks a copy: the group sync threads refill the list meanwhile.
            for (final ObjChatRoom groupChatRoom : new java.util.ArrayList<ObjChatRoom>(ChatDataManager.GROUP_CHAT_ROOMS)) {
                try {
                    // Joins with the user id as nickname. An exception here skips the listener and
                    // the history request for this room only.
                    MultiUserChat multiUserChat = XmppUtil.receiveTojoinRoom(mXMPPConnection, groupChatRoom.getChatRoomId(), mUserName);
                    multiUserChat.addMessageListener(imGroupChatListener);
                    Log.e("IMChatService", "加入" + groupChatRoom.getChatRoomName() + "聊天室成功");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ObjChat objChat = null;
                            // The newest stored message for this room and user sets the start of
                            // the requested history window.
                            objChat = db.getLastestChat(groupChatRoom.getChatRoomId(), GlobalVariables.USER_ID);
                            StringBuffer buffer = new StringBuffer();
                            try {
                                buffer.append("{roomName:" + groupChatRoom.getChatRoomId());
                                if (objChat != null) {
                                    buffer.append(",startTime:" + objChat.getCreateTime());
                                } else {
                                    // With nothing stored, the window reaches back one hour:
                                    // 60*60*1000 = 3,600,000 ms, so at time 10,000,000 the start
                                    // is 6,400,000.
                                    buffer.append(",startTime:" + (System.currentTimeMillis() - 60 * 60 * 1000));
                                }
                                // The clock is read again here, so endTime can be a few
                                // milliseconds later than the time used for startTime.
                                buffer.append(",endTime:" + System.currentTimeMillis() + "}");
                                if (chat != null) {
                                    chat.sendMessage(buffer.toString());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();
                } catch (Exception e) {
                    Log.e("IMChatService", "加入" + groupChatRoom.getChatRoomName() + "聊天室出错");
                    e.printStackTrace();
                }
            }


        }
    };

    void loginXMPP() {
        try {
            // Removes the listener from an earlier login, so repeated starts do not stack
            // connection listeners.
            if (null != checkConnectionListener) {
                mXMPPConnection.removeConnectionListener(checkConnectionListener);
                checkConnectionListener = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Login
            mXMPPConnection.login(mUserName, GlobalVariables.OPEN_FIRE_PWD);
            // Listeners are attached only after authentication succeeds; otherwise the service
            // stops itself.
            if (mXMPPConnection.isAuthenticated()) {
                // 添加连接监听
                checkConnectionListener = new CheckConnectionListener(this);
                mXMPPConnection.addConnectionListener(checkConnectionListener);
                friendsPacketListener = new FriendsPacketListener(this);
                imGroupChatListener = new ImGroupChatListener(this);


                // For each invitation, it starts a group refresh on a new thread and joins the
                // part of the room before the '@' (for "team@conf" it joins "team"). It then
                // attaches the group listener and posts a notice.
                MultiUserChat.addInvitationListener(mXMPPConnection, new InvitationListener() {
                    @Override
                    public void invitationReceived(Connection conn, String room, String inviter, String reason, String password, Message message) {
                        HomeGetGroupsThread groupsThread = new HomeGetGroupsThread(getApplicationContext());
                        groupsThread.start();
                        MultiUserChat multiUserChat = XmppUtil.receiveTojoinRoom(conn, room.split("@")[0], mUserName);
                        // A null result means the join did not happen, so no listener is added,
                        // though the notice is still shown.
                        if (multiUserChat != null)
                            multiUserChat.addMessageListener(imGroupChatListener);
                        showNotice("You have been invited to a group");
                    }
                });


                Log.d("IMChatService", " 连接openfire成功");
            } else {
                Log.d("IMChatService", " 连接openfire失败");
                stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("IMChatService e", " 连接openfire失败");
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        // Cleanup errors are only printed; the finally block makes disconnect run even when
        // getConnection returns null and the removal throws.
        try {
            if (null != imGroupChatListener)
                XmppConnectionManager.getInstance().getConnection().removePacketListener(imGroupChatListener);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            XmppConnectionManager.getInstance().disconnect();
        }
        Log.v("IMChatService", "destory");
        super.onDestroy();
    }

    /**
     * Lets a client bound in the same process call the running service instance directly.
     */
    public class MyBinder extends Binder {
        public IMChatService getService() {
            return IMChatService.this;
        }
    }

    @Override
    public void getCallBack(int statusCode, String contents) {

    }

    public void showNotice(String msgContent) {

        NotificationManager mNM = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, GlobalVariables.Notification_ChannelId)
                .setWhen(System.currentTimeMillis())
                .setTicker(msgContent)
                .setSmallIcon(R.drawable.ic_launcher);

        Intent backIntent = null;
        // A tap opens MainActivity when the global running flag is true, and LoginActivity
        // otherwise.
        if (GlobalVariables.IS_RUNNING) {
            backIntent = new Intent(this, MainActivity.class);
        } else {
            backIntent = new Intent(this, LoginActivity.class);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, GlobalVariables.Notification_ChannelId);
        PendingIntent pi = PendingIntent.getActivity(this, 0, backIntent, 0);
        builder.setContentTitle("Hi-TCC");
        builder.setContentText(msgContent);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentIntent(pi);
        Notification no = builder.getNotification();
        // Auto-cancel removes the notification once the user taps it.
        no.flags |= Notification.FLAG_AUTO_CANCEL;
        mNM.notify(NOTIFY_NEW_MSG, no);
        mNM.notify(NOTIFY_NEW_MSG, no);
    }
}
