/*
 * Wraps Smack calls for one-to-one messages, roster entries and multi-user chat rooms, turning
 * each bare id into a JID with the connection's service name. Most methods catch XMPPException,
 * print it and return null or nothing, so callers see failure as a null room or no change;
 * sendMessage throws instead.
 */
package com.valvadex.hitcc.util;

import android.content.Context;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

import java.util.Iterator;
import java.util.List;

/**
 * The XMPP steps of chats, friends and group rooms. Users are "id@service", rooms "id@conference.service".
 */
public class XmppUtil {

    private static String roomJid(Connection connection, String roomId) {
        return roomId + "@conference." + connection.getServiceName();
    }

    /** joins the group room as nick, without its history: the history comes from the history bot */
    public static MultiUserChat receiveTojoinRoom(Connection connection, String roomId, String nick) {
        MultiUserChat muc = new MultiUserChat(connection, roomJid(connection, roomId));
        DiscussionHistory history = new DiscussionHistory();
        // Zero stanzas asks the room to send no past messages on joining.
        history.setMaxStanzas(0);
        try {
            // Waits up to Smack's packet reply timeout; if the join fails, null is returned and
            // the room is not joined.
            muc.join(nick, null, history, SmackConfiguration.getPacketReplyTimeout());
        } catch (XMPPException e) {
            e.printStackTrace();
            return null;
        }
        return muc;
    }

    public static void sendMessage(XMPPConnection connection, String message, String toUserId) throws XMPPException {
        // A new Chat without a message listener is created for each message, so replies are not
        // received through it.
        connection.getChatManager().createChat(toUserId + "@" + connection.getServiceName(), null).sendMessage(message);
    }

    public static void addUsers(Roster roster, String userJid, String name, String groupName) {
        try {
            // userJid is used as given, already a full JID, unlike the bare id removeUser takes;
            // the entry goes into the one named group.
            roster.createEntry(userJid, name, new String[]{groupName});
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }

    public static void removeUser(XMPPConnection connection, Roster roster, String userId) {
        RosterEntry entry = roster.getEntry(userId + "@" + connection.getServiceName());
        // An id that is not in the roster is ignored.
        if (entry == null) {
            return;
        }
        try {
            roster.removeEntry(entry);
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }

    /** creates the persistent group room with the owner in it, then invites the members */
    public static MultiUserChat createRoom(XMPPConnection connection, Context context, String groupId,
                                           List<String> memberUserIds, String ownerUserId, String roomName) {
        if (connection == null) {
            return null;
        }
        MultiUserChat muc = new MultiUserChat(connection, roomJid(connection, groupId));
        try {
            // In multi-user chat, joining a room that does not exist creates it with the joiner as
            // owner; the configuration form below is then sent for it.
            muc.join(ownerUserId);
            Form form = muc.getConfigurationForm();
            Form answer = form.createAnswerForm();
            // Only the room-name and persistent-room fields are answered; every other field keeps
            // its default in the answer form.
            for (Iterator<FormField> fields = form.getFields(); fields.hasNext(); ) {
                String variable = fields.next().getVariable();
                if ("muc#roomconfig_roomname".equals(variable)) {
                    answer.setAnswer(variable, roomName);
                } else if ("muc#roomconfig_persistentroom".equals(variable)) {
                    answer.setAnswer(variable, true);
                }
            }
            muc.sendConfigurationForm(answer);
            for (String member : memberUserIds) {
                // Each invitation carries the room name as its reason; members still have to join
                // themselves.
                muc.invite(member + "@" + connection.getServiceName(), roomName);
            }
        } catch (XMPPException e) {
            e.printStackTrace();
            // Any failure, even one after the room was created, returns null.
            return null;
        }
        return muc;
    }
}
