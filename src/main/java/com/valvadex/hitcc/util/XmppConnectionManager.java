package com.valvadex.hitcc.util;

import android.content.Context;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * The one XMPP connection of the app.
 */
public class XmppConnectionManager {

    private static final XmppConnectionManager instance = new XmppConnectionManager();
    private XMPPConnection connection;

    public static XmppConnectionManager getInstance() {
        return instance;
    }

    public synchronized void initialize(String host, int port, Context context) throws XMPPException {
        disconnect();
        ConnectionConfiguration config = new ConnectionConfiguration(host, port);
        config.setSendPresence(false);
        connection = new XMPPConnection(config);
        connection.connect();
    }

    public synchronized XMPPConnection getConnection() {
        return connection;
    }

    public synchronized boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    public synchronized void disconnect() {
        if (connection != null) {
            if (connection.isConnected()) {
                connection.disconnect();
            }
            connection = null;
        }
    }
}
