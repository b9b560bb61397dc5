/*
 * Turns Firebase Cloud Messaging pushes into local status-bar notifications, and stores each new
 * registration token in the "identity" shared preferences. onMessageReceived takes a title and a
 * body from the notification payload or, failing that, from the data map, then parses the body as
 * JSON. A body containing "CHAT_PUSH_MSG" becomes a chat notification. Any other body becomes an
 * announcement, and its tap target depends on whether PreUtils holds a login token. Each kind of
 * notification is posted under a fixed id, so a newer one replaces the older one of the same kind.
 */
package com.valvadex.hitcc.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valvadex.hitcc.LoginActivity;
import com.valvadex.hitcc.MainActivity;
import com.valvadex.hitcc.job.home.ActivityNotifList;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.PreUtils;
import com.makeramen.R;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Notification ids passed to NotificationManager.notify: announcements always reuse 20 and
     * chat messages reuse 21, so each kind shows at most one entry at a time.
     */
    private static final int NOTIFY_NEW_JMS = 20;
    private static final int NOTIFY_NEW_MSG = 21;



    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("Service","消息服务已启动");
    }

    @Override
    public void onNewToken(final String token) {
        Log.e("NEW_TOKEN", token);
        // The token is only written to local preferences here; nothing in this method contacts a
        // server.
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        Log.i("wstag", "token:" + token);
        GlobalSharedPreferences globalSharedPreferences =
                new GlobalSharedPreferences(getApplicationContext(), "identity");
        // The same token value is written under both "userId" and "channelId", and both puts are
        // bracketed by editOpen and editClose.
        globalSharedPreferences.editOpen();
        globalSharedPreferences.putString("userId", token);
        globalSharedPreferences.putString("channelId", token);
        globalSharedPreferences.editClose();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.i("Service","===============通知来啦=================");
        Log.i("Service", "onMessageReceived: "+remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Log.i("Service", remoteMessage.getData()+"");
        }
        String message = "";
        String customContentString = "";
        // The notification payload takes priority; the data map is read only when it has a "body"
        // key, and if neither applies both strings stay "", which makes the JSON parse below
        // throw.
        if (remoteMessage.getNotification() != null) {
            Log.i("Service", remoteMessage.getNotification().getBody()+"");
            message = remoteMessage.getNotification().getTitle();
            customContentString = remoteMessage.getNotification().getBody();
        } else if (remoteMessage.getData().containsKey("body")) {
            message = (String) remoteMessage.getData().get("title");
            customContentString = (String) remoteMessage.getData().get("body");
        }
        try {
            Log.i("wstag", "透传消息 " + "message=\"" + message + "\" " + "customContentString=" + customContentString);
            // The body must be JSON text with "title" and "description" keys, e.g.
            // {"title":"T","description":"D","type":"CHAT_PUSH_MSG"}; that body contains the
            // marker, so it goes to the chat branch with id 21.
            JSONObject customJson = new JSONObject(customContentString);
            // The marker test is a plain substring search over the raw body, so the text matches
            // even when it appears inside a value rather than as a key.
            if (customContentString != null && customContentString.contains("CHAT_PUSH_MSG")) {
                showMessageNotification(getApplicationContext(), NOTIFY_NEW_MSG,customJson.getString("title"),customJson.getString("description"));
            } else if ("".equals(PreUtils.getToken(getApplicationContext()))) {
                showNotification(getApplicationContext(),NOTIFY_NEW_JMS,customJson.getString("title"),customJson.getString("description"),false);
            } else {
                showNotification(getApplicationContext(),NOTIFY_NEW_JMS,customJson.getString("title"),customJson.getString("description"),true);
            }
        } catch (Exception e) {
            // Parse errors and missing "title" or "description" keys all end here, where the push
            // is logged and no notification is shown.
            Log.i("wstag", e.getMessage(), e);
        }
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
        Log.i("Service","onMessageSent"+s);
    }



    /**
     * The json argument is parsed again for its "description" field; when it is not such a JSON
     * object the text stays "" and only the title is shown.
     */
    private void showMessageNotification(Context context, int notifyId,
                                         String toptitle, String json) {
        String customContentString = "";
        try {
            JSONObject customJson = new JSONObject(json);
            customContentString = customJson.getString("description");
        } catch (Exception e) {
            e.printStackTrace();
        }
        NotificationManager manager = (NotificationManager) context
                .getApplicationContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context.getApplicationContext(), GlobalVariables.Notification_ChannelId);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(toptitle);
        builder.setSmallIcon(com.makeramen.R.drawable.ic_launcher);
        // GlobalVariables.IS_RUNNING picks the tap target: MainActivity while it is set,
        // LoginActivity otherwise.
        Intent notificationIntent =
                GlobalVariables.IS_RUNNING ? new Intent(context.getApplicationContext(),
                        MainActivity.class)
                        : new Intent(context.getApplicationContext(),
                        LoginActivity.class);
        NotificationCompat.Builder mbBuilder = new NotificationCompat.Builder(context, GlobalVariables.Notification_ChannelId);

        // Request code 0 is shared by every PendingIntent in this class, so intents for the same
        // activity match and reuse one pending entry.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);

        mbBuilder.setContentTitle(toptitle);
        mbBuilder.setContentText(customContentString);
        mbBuilder.setSmallIcon(com.makeramen.R.drawable.ic_launcher);
        mbBuilder.setContentIntent(contentIntent);

        // getNotification yields the built Notification; adding FLAG_AUTO_CANCEL removes it from
        // the tray once the user taps it.
        Notification notification = mbBuilder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        manager.notify(notifyId, notification);
    }

    private void showNotification(Context context, int notifyId,
                                  String toptitle, String title, boolean shortcut) {
        NotificationManager manager = (NotificationManager) context
                .getApplicationContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context.getApplicationContext(), GlobalVariables.Notification_ChannelId);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        builder.setTicker(toptitle);
        builder.setSmallIcon(com.makeramen.R.drawable.ic_launcher);

        if (shortcut) {
            Intent shortcutIntent = new Intent(context.getApplicationContext(),
                    MainActivity.class);

            PendingIntent scuContentIntent = PendingIntent.getActivity(context,
                    0, shortcutIntent, 0);
            NotificationCompat.Builder scuMbBuilder = new NotificationCompat.Builder(context, GlobalVariables.Notification_ChannelId);

            scuMbBuilder.setContentTitle(toptitle);
            scuMbBuilder.setContentText(title);
            scuMbBuilder.setSmallIcon(com.makeramen.R.drawable.ic_launcher);
            scuMbBuilder.setContentIntent(scuContentIntent);

            Notification scuNotification = scuMbBuilder.getNotification();
            scuNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        // Logged-in users land on ActivityNotifList, and logged-out users land on LoginActivity.
        Intent notificationIntent = shortcut ? new Intent(
                context.getApplicationContext(), ActivityNotifList.class)
                : new Intent(context.getApplicationContext(),
                LoginActivity.class);
        NotificationCompat.Builder mbBuilder = new NotificationCompat.Builder(context, GlobalVariables.Notification_ChannelId);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);

        mbBuilder.setContentTitle(toptitle);
        mbBuilder.setContentText(title);
        mbBuilder.setSmallIcon(com.makeramen.R.drawable.ic_launcher);
        mbBuilder.setContentIntent(contentIntent);

        // Posted under notifyId, which the caller always passes as 20, so it replaces any earlier
        // announcement.
        Notification notification = mbBuilder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        manager.notify(notifyId, notification);
    }

    /**
     * Picks its id with the same rules as onMessageReceived but reads fields with optString, which
     * returns "" for a missing key instead of throwing. If the JSON itself fails to parse, the
     * title and text stay "" and the id stays 0.
     */
    private void sendNotification(String json) {
        String title = "";
        String description = "";
        int notifyId = 0;
        try {
            JSONObject customJson = new JSONObject(json);
            title = customJson.optString("title");
            description = customJson.optString("description");
            // Both announcement branches give id 20; only the chat marker changes the id, to 21.
            if (json != null && json.contains("CHAT_PUSH_MSG")) {// 说明是新消息推送
                notifyId = 21;
            } else if ("".equals(PreUtils.getToken(getApplicationContext()))) {
                // 说明是公告通知且未登录
                notifyId = 20;
            } else {
                // 说明是公告通知且已登录
                notifyId = 20;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity forward and finishes the activities above it,
        // and FLAG_ONE_SHOT lets the PendingIntent fire only once.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // The system default notification sound is attached to this notification.
        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // setAutoCancel(true) does what the manual FLAG_AUTO_CANCEL does in the other two methods.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                this, GlobalVariables.Notification_ChannelId).setSmallIcon(R.drawable.ic_launcher).setContentTitle(title)
                .setContentText(description).setAutoCancel(true)
                .setSound(defaultSoundUri).setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notifyId, notificationBuilder.build());
    }
}
