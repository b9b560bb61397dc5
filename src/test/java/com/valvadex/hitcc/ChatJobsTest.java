package com.valvadex.hitcc;

import static com.valvadex.hitcc.AppFlow.click;
import static com.valvadex.hitcc.AppFlow.nextScreen;
import static com.valvadex.hitcc.AppFlow.open;
import static com.valvadex.hitcc.AppFlow.type;
import static com.valvadex.hitcc.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.hitcc.tcchr.R;
import com.valvadex.hitcc.chat.ChatDataManager;
import com.valvadex.hitcc.chat.ChatRoomActivity;
import com.valvadex.hitcc.model.ObjChatRoom;
import com.valvadex.hitcc.service.IMChatService;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.XmppConnectionManager;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import backend.Backend;

/** The chat jobs, each from the app's start, against the server stand-in and the XMPP server of stubs/xmpp. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    private static Backend backend;

    @BeforeClass
    public static void startServers() throws Exception {
        backend = Backend.start(8087);
        xmpp("start.sh");
        SmackConfiguration.setLocalSocks5ProxyEnabled(false);
    }

    @AfterClass
    public static void stopServers() throws Exception {
        backend.stop();
        xmpp("stop.sh");
    }

    private static void xmpp(String script) throws Exception {
        assertEquals(0, new ProcessBuilder("bash", "stubs/xmpp/" + script, "target/xmpp").inheritIO().start().waitFor());
    }

    /** logs in from the app's start and starts the chat service as the system would; returns the main screen once XMPP is in */
    private static MainActivity logIn(String name, String password) {
        LoginActivity login = open(AppFlow.after(AppFlow.launch(), 2000));
        type(login, R.id.userName, name);
        type(login, R.id.pwd, password);
        click(login, R.id.login);
        MainActivity main = open(nextScreen(login));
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
        c.getChatManager().addChatListener((chat, local) -> chat.addMessageListener((ch, m) -> inbox.add(m.getBody())));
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

    @Test
    public void oneToOneChatBothWaysShowsTheRoomOnHome() throws Exception {
        MainActivity main = logIn("staff1", "staff123");
        LinkedBlockingQueue<String> inbox = new LinkedBlockingQueue<>();
        XMPPConnection fiona = peer("1002", inbox);
        Chat chat = fiona.getChatManager().createChat("1001@" + GlobalVariables.XMPP_HOST, null);
        chat.sendMessage(body("1002", "1001", "Hello Sam"));

        ListView history = main.findViewById(R.id.listview);
        int at = soon(() -> room(history, "1002"));
        assertEquals("txtHello Sam", ChatDataManager.ALL_CHAT_ROOMS.get(at).getLastMessage());
        shadowOf(history).performItemClick(at);
        ChatRoomActivity room = open(shadowOf(main).getNextStartedActivity());
        type(room, R.id.chat, "Hi Fiona");
        click(room, R.id.send);
        JSONObject got = new JSONObject(inbox.poll(10, TimeUnit.SECONDS));
        assertEquals("txtHi Fiona", got.getString("message"));
        assertEquals("1001", got.getString("userid"));
        fiona.disconnect();
    }
}
