package com.valvadex.hitcc.listener;

import com.valvadex.hitcc.service.IMChatService;
import com.valvadex.hitcc.util.XmppConnectionManager;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * Accepts the roster subscription a friend sends when the friend adds this user, so that both sides
 * see each other; the friend request itself travels as an "add" chat message.
 */
public class FriendsPacketListener implements PacketListener {

    private final IMChatService context;

    public FriendsPacketListener(IMChatService context) {
        this.context = context;
    }

    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof Presence && ((Presence) packet).getType() == Presence.Type.subscribe) {
            XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
            if (connection != null && connection.isConnected()) {
                Presence subscribed = new Presence(Presence.Type.subscribed);
                subscribed.setTo(packet.getFrom());
                connection.sendPacket(subscribed);
            }
        }
    }
}
