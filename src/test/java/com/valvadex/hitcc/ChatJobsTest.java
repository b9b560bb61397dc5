package com.valvadex.hitcc;

import static com.valvadex.hitcc.AppFlow.click;
import static com.valvadex.hitcc.AppFlow.nextScreen;
import static com.valvadex.hitcc.AppFlow.open;
import static com.valvadex.hitcc.AppFlow.type;
import static com.valvadex.hitcc.AppFlow.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.hitcc.tcchr.R;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.chat.AddMoreFriendActivity;
import com.valvadex.hitcc.chat.AddMoreFriendSearchActivity;
import com.valvadex.hitcc.chat.ChageGroupNameActivity;
import com.valvadex.hitcc.chat.ChatDataManager;
import com.valvadex.hitcc.chat.GroupActivity;
import com.valvadex.hitcc.chat.GroupFriendInfoActivity;
import com.valvadex.hitcc.chat.GroupChatListActivity;
import com.valvadex.hitcc.chat.NearByAcivity;
import com.valvadex.hitcc.chat.NewFriendActivity;
import com.valvadex.hitcc.chat.SearchActivity;
import com.valvadex.hitcc.chat.ChatRoomActivity;
import com.valvadex.hitcc.chat.ForwardActivity;
import com.valvadex.hitcc.chat.GroupChatActivity;
import com.valvadex.hitcc.chat.plugin.FileExplorerActivity;
import com.valvadex.hitcc.model.ObjChat;
import com.valvadex.hitcc.model.ObjChatRoom;
import com.valvadex.hitcc.model.ObjFriend;
import com.valvadex.hitcc.model.ObjGroup;
import com.valvadex.hitcc.model.ObjUser;
import com.valvadex.hitcc.service.IMChatService;
import com.valvadex.hitcc.service.ReConnectService;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.XmppConnectionManager;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import backend.Backend;

/** The chat jobs, each from the app's start, against the server stand-in and the XMPP server of stubs/xmpp. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    private static Backend backend;
    private static final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @BeforeClass
    public static void startXmpp() throws Exception {
        xmpp("start.sh");
        SmackConfiguration.setLocalSocks5ProxyEnabled(false);
    }

    @AfterClass
    public static void stopXmpp() throws Exception {
        xmpp("stop.sh");
    }

    /** each test starts from the seed data */
    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(8087);
    }

    /** closes the main screens, so that their tabs stop listening to the app's broadcasts, and logs the app out of XMPP */
    @After
    public void closeApp() {
        backend.stop();
        for (ActivityController<MainActivity> main : mains) main.pause().stop().destroy();
        mains.clear();
        XmppConnectionManager.getInstance().disconnect();
        ChatDataManager.GROUP_CHAT_ROOMS.clear();
        ChatDataManager.ALL_CHAT_ROOMS.clear(); // the home list of the next test starts empty
    }

    private static void xmpp(String script) throws Exception {
        assertEquals(0, new ProcessBuilder("bash", "stubs/xmpp/" + script, "target/xmpp").inheritIO().start().waitFor());
    }

    /** logs in from the app's start and starts the chat service as the system would; returns the main screen once XMPP is in */
    private static MainActivity logIn(String name, String password) {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, AppFlow.logIn(name, password)).setup();
        mains.add(screen);
        MainActivity main = screen.get();
        soon(() -> ChatDataManager.GROUP_CHAT_ROOMS.isEmpty() ? null : ""); // the login's group sync, whose rooms the service joins
        Robolectric.buildService(IMChatService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> XmppConnectionManager.getInstance().isConnected()
                && XmppConnectionManager.getInstance().getConnection().isAuthenticated() ? "" : null);
        return main;
    }

    /** another user's own XMPP client, logged in as that user's user_id */
    private static XMPPConnection peer(String userId, LinkedBlockingQueue<String> inbox) throws Exception {
        XMPPConnection c = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, GlobalVariables.XMPP_HOST));
        c.connect();
        c.login(userId, GlobalVariables.OPEN_FIRE_PWD);
        c.getChatManager().addChatListener((chat, local) -> chat.addMessageListener((ch, m) -> {
            if (String.valueOf(m.getBody()).startsWith("{")) inbox.add(m.getBody()); // not a group invitation left from another test
        }));
        return c;
    }

    private static String body(String from, String to, String text) throws Exception {
        return new JSONObject().put("chatRoomId", to).put("chatRoomName", "").put("userid", from).put("chatId", UUID.randomUUID())
                .put("userAvatar", "").put("message", "txt" + text).put("messageType", "txt").put("nickName", "Fiona")
                .put("is_group", "false").put("sendTime", System.currentTimeMillis()).toString();
    }

    /** waits for the value while the app's clock goes on: its delayed tasks run too */
    private static <T> T soon(Supplier<T> value) {
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return value.get();
        });
    }

    /** the position of the room in the home tab's chat list, once shown there */
    private static Integer room(ListView history, String id) {
        for (int i = 0; i < history.getAdapter().getCount(); i++)
            if (((ObjChatRoom) history.getAdapter().getItem(i)).getChatRoomId().equals(id)) return i;
        return null;
    }

    /** Fiona's own XMPP client sends Sam (logged in) a text; returns it once the home tab lists her chat with it */
    private static XMPPConnection fionaWrites(MainActivity main, String text, LinkedBlockingQueue<String> inbox) throws Exception {
        XMPPConnection fiona = peer("1002", inbox);
        fiona.getChatManager().createChat("1001@" + GlobalVariables.XMPP_HOST, null).sendMessage(body("1002", "1001", text));
        ListView history = main.findViewById(R.id.listview);
        soon(() -> room(history, "1002") != null && ChatDataManager.ALL_CHAT_ROOMS.get(room(history, "1002")).getLastMessage().equals("txt" + text) ? "" : null);
        return fiona;
    }

    /** older messages pulled in after Sam sent one, and a new one after them, show in the open room: each message once, in order */
    @Test
    public void olderMessagesStayInOrderWhenANewOneArrives() throws Exception {
        MainActivity main = logIn("staff1", "staff123");
        DBAdapter db = new DBAdapter(main).open();
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < 21; i++) { // one more than a page, from Fiona
            ObjChat c = new ObjChat();
            c.setChatKey(UUID.randomUUID().toString());
            c.setFriendId("1002");
            c.setSenderId("1002");
            c.setReceiverId("1001");
            c.setMessage("txtm" + i);
            c.setStatus("1");
            c.setIsReceive(true);
            c.setCreateTime(System.currentTimeMillis() - 60000 + i * 1000);
            db.chatInsert(c);
            expected.append("txtm").append(i).append(' ');
        }
        ChatRoomActivity room = chatFromCard(main, 1);
        soon(() -> XmppConnectionManager.getInstance().isConnected() ? "" : null);
        type(room, R.id.chat, "Mine");
        click(room, R.id.send);
        room.onRefresh(); // pulled down: the older page
        ListView chats = room.findViewById(R.id.chat_listview);
        assertEquals(expected + "txtMine", shown(chats).trim());
        XMPPConnection fiona = peer("1002", new LinkedBlockingQueue<>());
        fiona.getChatManager().createChat("1001@" + GlobalVariables.XMPP_HOST, null).sendMessage(body("1002", "1001", "Latest"));
        String listed = soon(() -> shown(chats).contains("txtLatest") ? shown(chats) : null);
        assertEquals(expected + "txtMine txtLatest", listed.trim());
        fiona.disconnect();
    }

    /** the test's messages that the room lists, in order */
    private static String shown(ListView chats) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < chats.getAdapter().getCount(); i++) {
            String m = ((ObjChat) chats.getAdapter().getItem(i)).getMessage();
            if (m.matches("txtm\\d+|txtMine|txtLatest")) s.append(m).append(' '); // not what earlier tests left
        }
        return s.toString();
    }

    /** a group created while the chat server is out of reach still gets the chosen members */
    @Test
    public void groupCreatedWhileChatIsOfflineGetsItsMembers() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, AppFlow.logIn("staff1", "staff123")).setup();
        mains.add(screen);
        soon(() -> new DBAdapter(screen.get()).open().friendsGetBy("fin1")); // the login's friends sync
        assertFalse(XmppConnectionManager.getInstance().isConnected());
        lunch(screen.get());
        assertEquals("[\"fin1\",\"staff1\"]", lunchOnServer().get("members").toString());
    }

    @Test
    public void oneToOneChatBothWaysShowsTheRoomOnHome() throws Exception {
        MainActivity main = logIn("staff1", "staff123");
        LinkedBlockingQueue<String> inbox = new LinkedBlockingQueue<>();
        XMPPConnection fiona = fionaWrites(main, "Hello Sam", inbox);
        ListView history = main.findViewById(R.id.listview);
        shadowOf(history).performItemClick(room(history, "1002"));
        ChatRoomActivity room = open(shadowOf(main).getNextStartedActivity());
        type(room, R.id.chat, "Hi Fiona");
        click(room, R.id.send);
        JSONObject got = new JSONObject(inbox.poll(10, TimeUnit.SECONDS));
        assertEquals("txtHi Fiona", got.getString("message"));
        assertEquals("1001", got.getString("userid"));
        fiona.disconnect();
    }

    /** with the screen off, a message is notified on the channel the app's start created */
    @Test
    public void messageWhileScreenOffIsNotifiedOnTheAppsChannel() throws Exception {
        MainActivity main = logIn("staff1", "staff123");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the app starts its reconnection service after 5 s
        Robolectric.buildService(ReConnectService.class, shadowOf(main).getNextStartedService()).create();
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        XMPPConnection fiona = fionaWrites(main, "Are you there?", new LinkedBlockingQueue<>());
        NotificationManager notices = main.getSystemService(NotificationManager.class);
        Notification shown = soon(() -> shadowOf(notices).getAllNotifications().isEmpty() ? null : shadowOf(notices).getAllNotifications().get(0));
        assertEquals(GlobalVariables.Notification_ChannelId, shown.getChannelId());
        assertNotNull(notices.getNotificationChannel(shown.getChannelId()));
        fiona.disconnect();
    }

    /** a text sent to Fiona, long-pressed and forwarded to Omar: his chat room opens and sends it to him */
    @Test
    public void forwardMessageToFriend() throws Exception {
        MainActivity main = logIn("staff1", "staff123");
        LinkedBlockingQueue<String> inbox = new LinkedBlockingQueue<>();
        XMPPConnection omar = peer("1003", inbox);
        ChatRoomActivity room = chatFromCard(main, 1); // with Fiona
        type(room, R.id.chat, "Meet at 5");
        click(room, R.id.send);
        row(room.findViewById(R.id.chat_listview), 0).findViewById(R.id.tv_chat_message).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.forword).performClick();
        ForwardActivity forward = open(shadowOf(room).getNextStartedActivity());
        ListView friends = forward.findViewById(R.id.contactsList);
        soon(() -> names(friends, 2));
        shadowOf(friends).performItemClick(2); // Omar
        Dialog send = ShadowDialog.getLatestDialog();
        assertEquals("Meet at 5", ((TextView) send.findViewById(R.id.dialogContent)).getText().toString());
        send.findViewById(R.id.dialogBtnSend).performClick();
        open(shadowOf(forward).getNextStartedActivity());
        JSONObject got = new JSONObject(inbox.poll(10, TimeUnit.SECONDS));
        assertEquals("txtMeet at 5", got.getString("message"));
        assertEquals("1003", got.getString("chatRoomId"));
        omar.disconnect();
    }

    /** opens the chat with the friend at the position of the contacts list (1 Fiona, 2 Omar) through the friend's card */
    private static ChatRoomActivity chatFromCard(MainActivity main, int position) {
        click(main, R.id.tab_contact);
        ListView list = soon(() -> main.findViewById(R.id.contactsList));
        soon(() -> names(list, 2));
        shadowOf(list).performItemClick(position);
        GroupFriendInfoActivity card = open(shadowOf(main).getNextStartedActivity());
        click(card, R.id.btnsend);
        return open(shadowOf(card).getNextStartedActivity());
    }

    @Test
    public void deleteChatFromHomeBySwipeMenu() throws Exception {
        MainActivity main = logIn("staff1", "staff123");
        XMPPConnection fiona = fionaWrites(main, "Hello Sam", new LinkedBlockingQueue<>());
        ListView history = main.findViewById(R.id.listview);
        swipeAndTapMenu(history, room(history, "1002"));
        assertNull(room(history, "1002"));
        DBAdapter db = new DBAdapter(main).open();
        assertTrue(db.chatGetByPage("1002", "1001", 1).isEmpty());
        assertFalse(db.chatRoomGetBy("1001", "1002").isDisplay());
        fiona.disconnect();
    }

    /** the app comes back to the front while the chats list refreshes: the refresh ends on the list's new database adapter */
    @Test
    public void chatsListRefreshEndsWhenTheAppComesBackMeanwhile() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, AppFlow.logIn("staff1", "staff123")).setup();
        mains.add(screen);
        AppFlow.settle();
        screen.pause().resume().pause(); // back to the app, which asks for a refresh of the list, and away again
        while (queued(m -> m.getCallback() != null && m.getCallback().getClass().getEnclosingClass() == HomeFragment.class))
            shadowOf(Looper.getMainLooper()).runOneTask(); // up to the refresh's start, on another thread
        for (long end = System.currentTimeMillis() + 10000; !queued(m -> m.getTarget() != null && m.getTarget().getClass().getEnclosingClass() == HomeFragment.class); Thread.sleep(10))
            assertTrue("no refresh", System.currentTimeMillis() < end); // the main thread doesn't run: the refreshed rooms wait for it
        screen.resume(); // back again before they are shown
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.get().notifyHomeImageView.getVisibility()); // no unread chat
    }

    /** true while the main thread's queue holds a message that matches */
    private static boolean queued(Predicate<android.os.Message> which) {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        synchronized (queue) {
            for (android.os.Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
                if (which.test(m)) return true;
        }
        return false;
    }

    /** people nearby: the platform's location goes to the server, which lists those near it; refused the location, the app looks for nobody */
    @Test
    public void peopleNearbyFromTheLocation() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager where = shadowOf(app.getSystemService(LocationManager.class));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity omar = open(AppFlow.logIn("ops1", "operator123"));
        ListView nobody = nearby(omar).findViewById(R.id.listview);
        where.simulateLocation(at(1.2840, 103.8510));
        waitFor(() -> backend.data.has("positions") ? "" : null);
        AppFlow.settle();
        assertEquals(0, nobody.getAdapter().getCount()); // nobody else near yet
        omar.getSharedPreferences("identity", 0).edit().putString("company_user_pwd", "").commit(); // logged out: no auto-login

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity fiona = open(AppFlow.logIn("fin1", "finance123"));
        NearByAcivity refused = nearby(fiona);
        PermissionsRequest asked = shadowOf(refused).getLastRequestedPermission();
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        where.simulateLocation(at(1.2853, 103.8517));
        AppFlow.settle();
        assertFalse(backend.data.getAsJsonObject("positions").has("fin1"));

        NearByAcivity near = nearby(fiona);
        asked = shadowOf(near).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        near.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        where.simulateLocation(at(1.2853, 103.8517));
        View omarNear = AppFlow.row(near, R.id.listview, "Omar");
        assertEquals("164 " + near.getString(R.string.meters), ((TextView) omarNear.findViewById(R.id.distance)).getText().toString());
    }

    /** opens people nearby from the discover tab */
    private static NearByAcivity nearby(MainActivity main) {
        click(main, R.id.tab_discover);
        shadowOf(Looper.getMainLooper()).idle();
        return AppFlow.go(main, R.id.discover_nearby);
    }

    private static Location at(double latitude, double longitude) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** the nick names in a list of friends, once it holds that many */
    private static String names(ListView list, int count) {
        StringBuilder names = new StringBuilder();
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof ObjFriend && ++n > 0)
                names.append(((ObjFriend) list.getAdapter().getItem(i)).getNickName()).append(' ');
        return n == count ? names.toString().trim() : null;
    }

    /** the row view at the position, once the list has laid it out */
    private static View row(ListView list, int position) {
        return soon(() -> {
            shadowOf(list).populateItems();
            return list.getChildAt(position - list.getFirstVisiblePosition());
        });
    }

    /** swipes the row at the position left, as a finger would, and taps the first item of its menu */
    private static void swipeAndTapMenu(ListView list, int position) {
        View row = row(list, position);
        float x = row.getWidth() - 5, y = row.getTop() + row.getHeight() / 2f;
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}})
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], x - step[1], y, 0));
        ((ViewGroup) row).getChildAt(1).performClick();
    }

    /** taps the item with the id in the home tab's "+" menu */
    private static void popupItem(MainActivity main, int id) {
        click(main, R.id.add_layout);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    @Test
    public void contactsTabListsTheFriends() {
        MainActivity main = logIn("staff1", "staff123");
        click(main, R.id.tab_contact);
        assertEquals("Fiona Omar", soon(() -> names(main.findViewById(R.id.contactsList), 2)));
    }

    /** a friend's card: the masked login id, the photos of the friend's posts, and a message button opening the chat */
    @Test
    public void personCardOpensTheChat() {
        MainActivity main = logIn("staff1", "staff123");
        backend.data.getAsJsonArray("posts").get(0).getAsJsonObject().addProperty("photo", "/uploads/p1.jpg"); // Fiona's post
        click(main, R.id.tab_contact);
        ListView list = soon(() -> main.findViewById(R.id.contactsList));
        soon(() -> names(list, 2));
        shadowOf(list).performItemClick(1);
        GroupFriendInfoActivity card = open(shadowOf(main).getNextStartedActivity());
        assertEquals("f*n1", ((TextView) card.findViewById(R.id.loginid)).getText().toString());
        soon(() -> card.findViewById(R.id.img1).getVisibility() == View.VISIBLE ? "" : null);
        assertEquals(View.GONE, card.findViewById(R.id.img2).getVisibility());
        click(card, R.id.btnsend);
        open(shadowOf(card).getNextStartedActivity());
        assertEquals("1002", GlobalVariables.CURRENT_CHAT_ID);
    }

    @Test
    public void deleteFriendBySwipeMenu() {
        MainActivity main = logIn("staff1", "staff123");
        click(main, R.id.tab_contact);
        ListView list = soon(() -> main.findViewById(R.id.contactsList));
        soon(() -> names(list, 2));
        swipeAndTapMenu(list, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Fiona", soon(() -> names(list, 1)));
        assertEquals("[]", backend.data.getAsJsonObject("users").getAsJsonObject("ops1").get("friends").toString());
    }

    @Test
    public void findAndInviteThenAcceptRequest() throws Exception {
        MainActivity fiona = logIn("fin1", "finance123");
        popupItem(fiona, R.id.addNewFriend_layout);
        AddMoreFriendSearchActivity search = open(shadowOf(fiona).getNextStartedActivity());
        click(search, R.id.search_layout);
        AddMoreFriendActivity find = open(shadowOf(search).getNextStartedActivity());
        type(find, R.id.search_editText, "omar");
        ((TextView) find.findViewById(R.id.search_editText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = find.findViewById(R.id.addFriendList);
        assertEquals("Omar", soon(() -> names(found, 1)));
        View row = row(found, 0);
        row.findViewById(R.id.add_layout).performClick();
        assertEquals(find.getString(R.string.invitationSended), AppFlow.toast());
        assertEquals(find.getString(R.string.invited), ((TextView) row.findViewById(R.id.added_textView)).getText());

        fiona.getSharedPreferences("identity", 0).edit().putString("company_user_pwd", "").commit(); // logged out: no auto-login
        MainActivity omar = logIn("ops1", "operator123"); // the server kept Fiona's request and roster subscription for his XMPP account
        soon(() -> omar.notifyChatImageView.getVisibility() == View.VISIBLE ? "" : null); // the contacts tab's red dot
        soon(() -> XmppConnectionManager.getInstance().getConnection().getRoster().getEntry("1002@" + GlobalVariables.XMPP_HOST)); // her subscription, approved
        click(omar, R.id.tab_contact);
        soon(() -> omar.findViewById(R.id.notify_newFriend_imageView) != null
                && omar.findViewById(R.id.notify_newFriend_imageView).getVisibility() == View.VISIBLE ? "" : null);
        click(omar, R.id.newFriends_layout);
        assertEquals(View.GONE, omar.notifyChatImageView.getVisibility());
        NewFriendActivity requests = open(shadowOf(omar).getNextStartedActivity());
        ListView asking = requests.findViewById(R.id.newFriendList);
        assertEquals("Fiona", soon(() -> names(asking, 1)));
        LinkedBlockingQueue<String> inbox = new LinkedBlockingQueue<>();
        XMPPConnection fionaNow = peer("1002", inbox);
        row(asking, 0).findViewById(R.id.add_layout).performClick();
        assertEquals(requests.getString(R.string.added), AppFlow.toast());
        assertTrue(backend.data.getAsJsonObject("users").getAsJsonObject("fin1").get("friends").toString().contains("ops1"));
        assertEquals("Fiona", new DBAdapter(omar).open().friendsGetBy("fin1").getNickName());
        JSONObject accepted = new JSONObject(inbox.poll(10, TimeUnit.SECONDS));
        assertTrue(accepted.getString("message").startsWith("suc"));
        assertEquals("1002", accepted.getString("userid"));

        // a request from someone already a friend lights no dot
        Chat toOmar = fionaNow.getChatManager().createChat("1003@" + GlobalVariables.XMPP_HOST, null);
        toOmar.sendMessage(new JSONObject(body("1002", "1003", "")).put("message", "add").toString());
        toOmar.sendMessage(body("1002", "1003", "Hi Omar"));
        ListView history = omar.findViewById(R.id.listview);
        soon(() -> room(history, "1002") != null && "txtHi Omar".equals(ChatDataManager.ALL_CHAT_ROOMS.get(room(history, "1002")).getLastMessage()) ? "" : null);
        assertEquals(View.GONE, omar.notifyChatImageView.getVisibility());
        fionaNow.disconnect();
    }

    /** creates the group "Lunch" with Fiona from the home tab's "+" menu; returns its chat room */
    private static ChatRoomActivity lunch(MainActivity main) {
        popupItem(main, R.id.createGroup_layout);
        GroupChatActivity create = open(shadowOf(main).getNextStartedActivity());
        Dialog name = ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(R.id.dialog_text)).setText("Lunch");
        name.findViewById(R.id.dialog_button_ok).performClick();
        row(create.findViewById(R.id.contactsList), 0).findViewById(R.id.name_layout).performClick();
        click(create, R.id.confirm);
        return open(nextScreen(create));
    }

    /** Sam's new group "Lunch": its info screen, from the chat room's title button */
    private static GroupActivity lunchInfo(MainActivity main) {
        ChatRoomActivity room = lunch(main);
        room.right.performClick();
        GroupActivity info = open(shadowOf(room).getNextStartedActivity());
        AppFlow.settle(); // the room's and the info screen's group info are in before a test changes the group
        return info;
    }

    private static JsonObject lunchOnServer() {
        return backend.data.getAsJsonObject("groups").getAsJsonObject("g2");
    }

    @Test
    public void groupInfoShowsNameAndMembers() {
        ChatRoomActivity room = lunch(logIn("staff1", "staff123"));
        lunchOnServer().getAsJsonArray("members").add("ops1"); // Omar joins meanwhile: the info screen asks the server
        room.right.performClick();
        GroupActivity info = open(shadowOf(room).getNextStartedActivity());
        GridView grid = info.findViewById(R.id.myGridView);
        assertEquals("Fiona Omar Sam +", soon(() -> {
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                ObjUser u = (ObjUser) grid.getAdapter().getItem(i);
                names.append(u.getLoginId().equals("-1") ? "+" : u.getNickName()).append(' ');
            }
            return grid.getAdapter().getCount() == 4 ? names.toString().trim() : null;
        }));
        assertEquals("Lunch", ((TextView) info.findViewById(R.id.name_statu)).getText().toString());
    }

    /** an empty name is refused; a new one reaches the server, the info screen and the stored chat room */
    @Test
    public void renameGroup() {
        GroupActivity info = lunchInfo(logIn("staff1", "staff123"));
        click(info, R.id.groupname);
        Intent started = shadowOf(info).getNextStartedActivity();
        ChageGroupNameActivity rename = open(started);
        type(rename, R.id.chagename, " ");
        rename.right.performClick();
        assertEquals(rename.getString(R.string.groupname_notnull), AppFlow.toast());
        type(rename, R.id.chagename, "Dinner");
        rename.right.performClick();
        AppFlow.returnResult(info, started, rename);
        assertEquals("Dinner", ((TextView) info.findViewById(R.id.name_statu)).getText().toString());
        assertEquals("Dinner", lunchOnServer().get("group_name").getAsString());
        assertEquals("Dinner", new DBAdapter(info).open().chatRoomGetBy("1001", "g2").getChatRoomName());
    }

    @Test
    public void showThenHideGroupInContacts() {
        GroupActivity info = lunchInfo(logIn("staff1", "staff123"));
        click(info, R.id.switch_img);
        assertEquals(info.getString(R.string.visibleincontacts), AppFlow.toast());
        soon(() -> lunchOnServer().has("in_contact") && lunchOnServer().get("in_contact").toString().equals("[\"staff1\"]") ? "" : null);
        click(info, R.id.switch_img);
        assertEquals(info.getString(R.string.invisibleincontacts), AppFlow.toast());
        soon(() -> lunchOnServer().get("in_contact").toString().equals("[]") ? "" : null);
    }

    @Test
    public void savedGroupsListOpensTheGroupChat() {
        MainActivity main = logIn("staff1", "staff123");
        click(lunchInfo(main), R.id.switch_img); // shown in contacts
        click(main, R.id.tab_contact);
        soon(() -> main.<View>findViewById(R.id.groupChats_layout)).performClick();
        GroupChatListActivity saved = open(shadowOf(main).getNextStartedActivity());
        ListView groups = saved.findViewById(R.id.groupList);
        assertEquals(1, groups.getAdapter().getCount());
        assertEquals("Lunch", ((ObjGroup) groups.getAdapter().getItem(0)).getGroup_name());
        shadowOf(groups).performItemClick(0);
        open(shadowOf(saved).getNextStartedActivity());
        assertEquals("g2", GlobalVariables.CURRENT_CHAT_ID);
    }

    @Test
    public void addMemberToGroup() {
        GroupActivity info = lunchInfo(logIn("staff1", "staff123"));
        GridView grid = info.findViewById(R.id.myGridView);
        shadowOf(grid).performItemClick(soon(() -> grid.getAdapter().getCount() == 3 ? 2 : null)); // the "+" cell
        Intent started = shadowOf(info).getNextStartedActivity();
        GroupChatActivity add = open(started);
        row(add.findViewById(R.id.contactsList), 1).findViewById(R.id.name_layout).performClick(); // Omar
        click(add, R.id.confirm);
        AppFlow.returnResult(info, started, add);
        assertEquals("[\"fin1\",\"staff1\",\"ops1\"]", lunchOnServer().get("members").toString());
        assertEquals(3, new DBAdapter(info).open().getMembersByGroupId("g2").size());
    }

    /** picks the picture of the colour from the gallery for the group's photo, and crops it */
    private static void groupPhoto(GroupActivity info, int color) throws Exception {
        click(info, R.id.groupavatar);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.select_picture).performClick();
        Phone.pick(info, Phone.picture(new File(Environment.getExternalStorageDirectory(), "DCIM/team.jpg"), color));
        Phone.crop(info);
    }

    /**
     * CHAT-14: a gallery picture, cropped, becomes the group's photo on the server, on the info screen and in the stored chat room;
     * the server's refusal (Sam was taken out of the group meanwhile) is shown
     */
    @Test
    public void groupPhotoFromGallery() throws Exception {
        Phone.ready();
        GroupActivity info = lunchInfo(logIn("staff1", "staff123"));
        lunchOnServer().getAsJsonArray("members").remove(new JsonPrimitive("staff1"));
        groupPhoto(info, Color.GREEN);
        assertEquals("Group not found", AppFlow.toast());
        lunchOnServer().getAsJsonArray("members").add("staff1");
        groupPhoto(info, Color.RED);
        String photo = soon(() -> lunchOnServer().get("group_photo").getAsString().isEmpty() ? null : lunchOnServer().get("group_photo").getAsString());
        assertTrue(Phone.near(Color.RED, Phone.middle(backend.files.get(photo))));
        soon(() -> Phone.near(Color.RED, Phone.middle((ImageView) info.findViewById(R.id.avatar_img))) ? "" : null);
        assertEquals(photo, new DBAdapter(info).open().chatRoomGetBy("1001", "g2").getChatRoomAvator());
        assertEquals(2, backend.files.size()); // the refused picture and the red one: no picture is sent again
    }

    @Test
    public void leaveGroup() {
        GroupActivity info = lunchInfo(logIn("staff1", "staff123"));
        click(info, R.id.leave);
        soon(() -> info.isFinishing() ? "" : null);
        assertEquals("[\"fin1\"]", lunchOnServer().get("members").toString());
        assertNull(new DBAdapter(info).open().chatRoomGetBy("1001", "g2"));
    }

    @Test
    public void createGroupAndMessageIt() throws Exception {
        MainActivity main = logIn("staff1", "staff123");
        LinkedBlockingQueue<String> inbox = new LinkedBlockingQueue<>();
        XMPPConnection fiona = peer("1002", new LinkedBlockingQueue<>());
        List<MultiUserChat> joined = new ArrayList<>();
        MultiUserChat.addInvitationListener(fiona, (conn, room, inviter, reason, password, message) -> {
            MultiUserChat muc = new MultiUserChat(conn, room);
            muc.addMessageListener(m -> inbox.add(((Message) m).getBody()));
            try {
                muc.join("1002");
            } catch (XMPPException e) {
                throw new AssertionError(e);
            }
            joined.add(muc);
        });

        ChatRoomActivity room = lunch(main);
        assertEquals("[\"fin1\",\"staff1\"]", backend.data.getAsJsonObject("groups").getAsJsonObject("g2").get("members").toString());

        MultiUserChat lunch = soon(() -> joined.isEmpty() ? null : joined.get(0));
        assertEquals("g2@conference." + GlobalVariables.XMPP_HOST, lunch.getRoom());
        soon(() -> lunch.getOccupantsCount() == 2 ? "" : null); // Fiona and Sam
        type(room, R.id.chat, "Lunch at noon?");
        click(room, R.id.send);
        JSONObject got = new JSONObject(inbox.poll(10, TimeUnit.SECONDS));
        assertEquals("txtLunch at noon?", got.getString("message"));
        assertEquals("g2", got.getString("chatRoomId"));
        lunch.sendMessage(new JSONObject(body("1002", "g2", "Yes, at noon")).put("is_group", "true").toString());
        AppFlow.rowWith(room, R.id.chat_listview, "Yes, at noon"); // Fiona's reply shows in the open room
        fiona.disconnect();
    }

    /** a group Fiona creates after Sam's login, inviting him: the app joins it and her message shows on his chats list */
    @Test
    public void groupCreatedByAnotherUserAfterLoginShowsOnTheChatsList() throws Exception {
        MainActivity main = logIn("staff1", "staff123");
        XMPPConnection fiona = peer("1002", new LinkedBlockingQueue<>());
        backend.data.getAsJsonObject("groups").add("g2", backend.data.getAsJsonObject("groups").get("g1").deepCopy());
        lunchOnServer().addProperty("group_name", "Lunch");
        MultiUserChat lunch = new MultiUserChat(fiona, "g2@conference." + GlobalVariables.XMPP_HOST);
        lunch.join("1002");
        lunch.invite("1001@" + GlobalVariables.XMPP_HOST, "Lunch");
        ListView history = main.findViewById(R.id.listview);
        soon(() -> room(history, "g2")); // the app asked the server for its groups
        soon(() -> lunch.getOccupantsCount() == 2 ? "" : null);
        lunch.sendMessage(new JSONObject(body("1002", "g2", "Pizza?")).put("is_group", "true").toString());
        soon(() -> room(history, "g2") != null && "txtPizza?".equals(ChatDataManager.ALL_CHAT_ROOMS.get(room(history, "g2")).getLastMessage()) ? "" : null);
        fiona.disconnect();
    }

    /** a group message reaches the app twice (room and connection listeners) and the room echoes the app's own: each is stored once */
    @Test
    public void groupMessagesAreStoredOnceAndMarkTheRoomUnread() throws Exception {
        MainActivity main = logIn("staff1", "staff123");
        XMPPConnection fiona = peer("1002", new LinkedBlockingQueue<>());
        MultiUserChat team = new MultiUserChat(fiona, "g1@conference." + GlobalVariables.XMPP_HOST);
        team.join("1002");
        soon(() -> team.getOccupantsCount() == 2 ? "" : null); // the chat service joined the seeded group at login
        team.sendMessage(new JSONObject(body("1002", "g1", "Team lunch")).put("is_group", "true").toString());
        ListView history = main.findViewById(R.id.listview);
        soon(() -> "txtTeam lunch".equals(ChatDataManager.ALL_CHAT_ROOMS.get(room(history, "g1")).getLastMessage()) ? "" : null);
        assertFalse(ChatDataManager.ALL_CHAT_ROOMS.get(room(history, "g1")).isRead());
        assertEquals(View.VISIBLE, main.notifyHomeImageView.getVisibility());

        shadowOf(history).performItemClick(room(history, "g1"));
        ChatRoomActivity room = open(shadowOf(main).getNextStartedActivity());
        soon(() -> team.getOccupantPresence(team.getRoom() + "/1001@" + GlobalVariables.XMPP_HOST + "/Smack")); // its nick in the open room
        LinkedBlockingQueue<String> said = new LinkedBlockingQueue<>();
        team.addMessageListener(m -> said.add(((Message) m).getBody()));
        type(room, R.id.chat, "Count me in");
        click(room, R.id.send);
        assertTrue(said.poll(10, TimeUnit.SECONDS).contains("Count me in"));
        Thread.sleep(500);
        DBAdapter db = new DBAdapter(main).open();
        List<String> stored = new ArrayList<>();
        for (ObjChat c : db.chatGet("g1", "1001")) stored.add(c.getMessage() + (c.getIsReceive() ? " from 1002" : " sent"));
        assertEquals("[txtTeam lunch from 1002, txtCount me in sent]", stored.toString());
        fiona.disconnect();
    }

    /** the chat service listens before it tells the server it is online, when the server hands over what came meanwhile */
    @Test
    public void messageSentWhileOfflineArrivesAfterLogin() throws Exception {
        XMPPConnection fiona = peer("1002", new LinkedBlockingQueue<>());
        fiona.getChatManager().createChat("1001@" + GlobalVariables.XMPP_HOST, null).sendMessage(body("1002", "1001", "Call me"));
        MainActivity main = logIn("staff1", "staff123");
        ListView history = main.findViewById(R.id.listview);
        soon(() -> room(history, "1002") != null && "txtCall me".equals(ChatDataManager.ALL_CHAT_ROOMS.get(room(history, "1002")).getLastMessage()) ? "" : null);
        fiona.disconnect();
    }

    /** the friends' nick names are searched whatever the case; an empty or unmatched term says so */
    @Test
    public void searchMyFriendsOpensTheChat() {
        MainActivity main = logIn("staff1", "staff123");
        click(main, R.id.tab_contact);
        soon(() -> names(main.findViewById(R.id.contactsList), 2));
        main.findViewById(R.id.search_layout).performClick();
        SearchActivity search = open(shadowOf(main).getNextStartedActivity());
        TextView term = search.findViewById(R.id.search_editText);
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.noKeyWord), AppFlow.toast());
        term.setText("xyz");
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, search.findViewById(R.id.noresult_layout).getVisibility());
        term.setText("OM");
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.serach_list);
        assertEquals("Omar", names(found, 1));
        shadowOf(found).performItemClick(0);
        open(shadowOf(search).getNextStartedActivity());
        assertEquals("1003", GlobalVariables.CURRENT_CHAT_ID);
    }

    /** the search marks who is already a friend and offers the others; a search that finds nobody says so */
    @Test
    public void searchMarksFriendsAndTellsWhenNobodyFound() {
        MainActivity omar = logIn("ops1", "operator123");
        popupItem(omar, R.id.addNewFriend_layout);
        AddMoreFriendSearchActivity search = open(shadowOf(omar).getNextStartedActivity());
        click(search, R.id.search_layout);
        AddMoreFriendActivity find = open(shadowOf(search).getNextStartedActivity());
        TextView term = find.findViewById(R.id.search_editText);
        term.setText("a");
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = find.findViewById(R.id.addFriendList);
        assertEquals("Sam Fiona", soon(() -> names(found, 2)));
        assertEquals(find.getString(R.string.added), ((TextView) row(found, 0).findViewById(R.id.added_textView)).getText());
        assertEquals(View.VISIBLE, row(found, 1).findViewById(R.id.add_layout).getVisibility());

        term.setText("nobody");
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(find.getString(R.string.noresult), AppFlow.toast());
        assertEquals("", names(found, 0));
    }

    private XMPPConnection omar;

    /** Sam, on a phone ready for pictures, opens his chat with Omar; Omar's own client's inbox gets what Sam sends */
    private ChatRoomActivity samWritesOmar(LinkedBlockingQueue<String> inbox) throws Exception {
        Phone.ready();
        MainActivity main = logIn("staff1", "staff123");
        omar = peer("1003", inbox);
        return chatFromCard(main, 2);
    }

    /** the file the stand-in stored for a media message ("img", "aud" or "fil" and the URL the upload gave) */
    private static byte[] stored(String message) {
        return backend.files.get(message.substring(3).replaceFirst("^http://[^/]+/[^/]+", ""));
    }

    /** the message of the next chat message that reached the inbox, while the app's answers run on its main thread */
    private static String sent(LinkedBlockingQueue<String> inbox) throws Exception {
        String got = soon(inbox::poll);
        return new JSONObject(got).getString("message");
    }

    /** CHAT-8: a gallery picture goes up to the server and to Omar as its URL; sent back to Sam, his room loads it */
    @Test
    public void galleryPictureReachesOmarAndLoadsWhenSentBack() throws Exception {
        LinkedBlockingQueue<String> inbox = new LinkedBlockingQueue<>();
        ChatRoomActivity room = samWritesOmar(inbox);
        click(room, R.id.pictue);
        Phone.pick(room, Phone.picture(new File(Environment.getExternalStorageDirectory(), "DCIM/site.jpg"), Color.RED));
        String picture = sent(inbox);
        assertTrue(picture, picture.startsWith("imghttp://chat.example:8087/Backend/uploads/photo/"));
        assertTrue(Phone.near(Color.RED, Phone.middle(stored(picture))));

        omar.getChatManager().createChat("1001@" + GlobalVariables.XMPP_HOST, null)
                .sendMessage(new JSONObject(body("1003", "1001", "")).put("message", picture).put("messageType", "img").put("nickName", "Omar").toString());
        ListView chats = room.findViewById(R.id.chat_listview);
        ImageView got = soon(() -> {
            for (int i = 0; i < chats.getAdapter().getCount(); i++)
                if (((ObjChat) chats.getAdapter().getItem(i)).getIsReceive() && picture.equals(((ObjChat) chats.getAdapter().getItem(i)).getMessage()))
                    return row(chats, i).findViewById(R.id.iv_chat_picture);
            return null;
        });
        soon(() -> Phone.near(Color.RED, Phone.middle(got)) ? "" : null);
        omar.disconnect();
    }

    /** CHAT-8: a camera picture and a file (binary bytes kept as they are) reach Omar as the URLs of what the server stored */
    @Test
    public void cameraPictureAndFileReachOmar() throws Exception {
        LinkedBlockingQueue<String> inbox = new LinkedBlockingQueue<>();
        ChatRoomActivity room = samWritesOmar(inbox);
        click(room, R.id.photo);
        Phone.takePhoto(room, Color.BLUE);
        String picture = sent(inbox);
        assertTrue(picture, picture.startsWith("imghttp://chat.example:8087/Backend/uploads/photo/"));
        assertTrue(Phone.near(Color.BLUE, Phone.middle(stored(picture))));

        byte[] sheet = {'%', 'P', 'D', 'F', 0, (byte) 0xff, (byte) 0xe9, '\r', '\n', '-', '-', '%', '2', '5', '&', '='};
        Files.write(new File(Environment.getExternalStorageDirectory(), "timesheet.pdf").toPath(), sheet);
        click(room, R.id.chose_file);
        Intent started = shadowOf(room).getNextStartedActivity();
        FileExplorerActivity files = open(started);
        AppFlow.clickRow(files, R.id.listview, "timesheet.pdf");
        AppFlow.returnResult(room, started, files);
        String file = sent(inbox);
        assertTrue(file, file.startsWith("filhttp://chat.example:8087/Backend/uploads/photo/") && file.endsWith(".pdf"));
        assertArrayEquals(sheet, stored(file));
        AppFlow.row(room, R.id.chat_listview, "[File] timesheet.pdf").findViewById(R.id.tv_chat_message).performClick(); // Sam's own row, the file on his phone
        Uri viewed = shadowOf(room).getNextStartedActivity().getData(); // handed to a viewer as a content Uri, as a file Uri is refused
        assertEquals("content", viewed.getScheme());
        assertArrayEquals(sheet, room.getContentResolver().openInputStream(viewed).readAllBytes());
        omar.disconnect();
    }

    /** CHAT-8 voice: what the microphone took between press and release reaches Omar; a press too short only warns */
    @Test
    @Config(shadows = Phone.Microphone.class)
    public void voiceMessageReachesOmar() throws Exception {
        LinkedBlockingQueue<String> inbox = new LinkedBlockingQueue<>();
        ChatRoomActivity room = samWritesOmar(inbox);
        click(room, R.id.voice);
        View talk = room.findViewById(R.id.talk);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(1, ShadowToast.shownToastCount()); // too short
        assertTrue(backend.files.isEmpty());

        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        long end = System.currentTimeMillis() + 1500;
        soon(() -> System.currentTimeMillis() > end ? "" : null);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        String voice = sent(inbox);
        assertTrue(voice, voice.startsWith("audhttp://chat.example:8087/Backend/uploads/photo/"));
        assertArrayEquals(Phone.Microphone.SOUND, stored(voice));
        omar.disconnect();
    }

    /** pasted over a selection, the text replaces it; a copied message pasted first loses its "txt" mark and the cursor ends after it */
    @Test
    public void pasteReplacesTheSelectionAndPutsTheCursorAfterIt() {
        ChatRoomActivity room = chatFromCard(logIn("staff1", "staff123"), 1); // with Fiona
        android.widget.EditText chat = room.findViewById(R.id.chat);
        android.content.ClipboardManager clipboard = room.getSystemService(android.content.ClipboardManager.class);
        chat.setText("Meet at 5");
        chat.setSelection(8, 9);
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("text", "6"));
        chat.onTextContextMenuItem(android.R.id.paste);
        assertEquals("Meet at 6", chat.getText().toString());

        chat.setText("at noon");
        chat.setSelection(0);
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("text", "txtLunch ")); // as the message menu's copy leaves it
        chat.onTextContextMenuItem(android.R.id.paste);
        assertEquals("Lunch at noon", chat.getText().toString());
        assertEquals(6, chat.getSelectionStart());
    }

    /** a person nearby, once invited, shows as invited when the row is drawn again: no second invitation is offered */
    @Test
    public void personNearbyStaysInvitedWhenTheRowIsDrawnAgain() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        JsonObject omarAt = new JsonObject();
        omarAt.addProperty("longitude", 103.8510);
        omarAt.addProperty("latitude", 1.2840);
        backend.data.add("positions", new JsonObject());
        backend.data.getAsJsonObject("positions").add("ops1", omarAt);
        NearByAcivity near = nearby(open(AppFlow.logIn("fin1", "finance123")));
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(at(1.2853, 103.8517));
        AppFlow.row(near, R.id.listview, "Omar").findViewById(R.id.add_layout).performClick();
        assertEquals(near.getString(R.string.invitationSended), AppFlow.toast());
        View again = AppFlow.row(near, R.id.listview, "Omar");
        assertEquals(View.GONE, again.findViewById(R.id.add_layout).getVisibility());
        assertEquals(near.getString(R.string.invited), ((TextView) again.findViewById(R.id.added_textView)).getText().toString());
    }
}
